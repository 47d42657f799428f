/*
 * Shows up to three character slots from the server's role list and lets the player enter the
 * game, create a role or delete one. handle fills the shared roles array from packet 2010, and
 * draw and update animate the sprites held in it. A delete sends request 2015, and the 2030 reply
 * clears the slot and calls delActor. Slot i uses controls i*10 to i*10+4 (portrait, name, level,
 * map, frame), plus i+10150 and an empty label at i+10070. The focused slot static (302, 303 or
 * 304) decides which role every action targets, through getActorIndex. getInstance keeps one
 * shared instance, loads its UI data only on the first call, and reruns onInit on every call.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.RequestMaker;
import ixvobex.game.MyRole;

//class : ActorSelScreen
public class ActorSelScreen extends ScreenBase 
{
	/**
	 * Sizes the slot loops and the role array, and is the upper bound when the server's role count
	 * is clamped.
	 */
	private static final int MAX_CHARACTOR_NUMBER = 3;//最多角色数目
	public static ActorSelScreen instance = null;	//实例

	public final int UID_CUSTOMSCREEN2 = 300;

	public final int UID_IMAGEBOX35 = 320;
	public final int UID_IMAGEBOX36 = 321;
	public final int UID_IMAGEBOX4 = 301;
	public final int UID_STATIC6 = 302;
	public final int UID_STATIC8 = 303;
	public final int UID_STATIC9 = 304;
	public final int UID_STATIC12 = 306;
	public final int UID_STATIC13 = 307;
	public final int UID_STATIC31 = 308;
	public final int UID_STATIC33 = 309;
	public final int UID_STATIC34 = 310;
	public final int UID_STATIC35 = 311;
	public final int UID_STATIC36 = 312;
	public final int UID_STATIC37 = 313;
	public final int UID_BUTTON304 = 315;
	public final int UID_BUTTON305 = 316;
	public final int UID_STRINGLIST29 = 314;
	public final int UID_IMAGEBOX75 = 330;
	public final int UID_IMAGEBOX76 = 331;
	public final int UID_STATIC77 = 332;
	public final int UID_STRINGLIST45 = 333;

	
	/**
	 * Index i matches slot i. A null entry means the slot is empty, and draw, update and the
	 * delete paths all check for that.
	 */
	private MyRole[] roles = new MyRole[3]; // 服务器返回的角色信息
	private int listY;
	private StringList list;	
	private Button softKeyL;
	private ItemBase tempItemBase;
	private Button[] deleteActorButtons = new Button[3];

	/**
	 * The UI resource name comes from MAX_CHARACTOR_NUMBER padded by Utils.fillZero. onInit runs
	 * again on every call, so each fetch clears the slots.
	 */
	public static ActorSelScreen getInstance() 
	{
		if (instance == null) {
			instance = new ActorSelScreen();
			String uiResName = Utils.fillZero(String.valueOf(MAX_CHARACTOR_NUMBER),2);
			CtrlManager.getInstance().loadData(instance, uiResName);
		}
		instance.onInit();
		return instance;
	}

	/**
	 * Clearing instance makes the next getInstance build a new screen and reload its UI data.
	 */
	public void destroyActorSel() {
		super.destroy();
		instance = null;
	}
	
	//---------------------------------------------------------------------------------------------------------------------------
	// 初始部分
	//---------------------------------------------------------------------------------------------------------------------------
	int[] selectIdList = 
	{
		UID_STATIC6,UID_STATIC8,UID_STATIC9
	};
	
	/**
	 * Clears all three slots to their empty look before any role packet arrives, and handle fills
	 * them in later.
	 */
	public boolean onInit()
	{
		MyCanvas.needCreateSns = true;
		for (int i=0; i<MAX_CHARACTOR_NUMBER; i++)
		{
			((Static)this.getCtrl(i*10+1)).setText("");
			((Static)this.getCtrl(i*10+3)).setText("");
			((Digit)this.getCtrl(i*10+2)).setText("");
		}
		// A fresh array drops roles from an earlier visit, so their sprites are no longer drawn or
		// animated.
		roles = new MyRole[MAX_CHARACTOR_NUMBER];
		// The three delete buttons, 10445 to 10447, start hidden. notifyEvent turns a button's ID
		// offset from 10445 into its slot index.
		deleteActorButtons[0] = (Button)this.getCtrl(10445);
		deleteActorButtons[0].hide();
		deleteActorButtons[0].setMode(262144, true);
		deleteActorButtons[1] = (Button)this.getCtrl(10446);
		deleteActorButtons[1].hide();
		deleteActorButtons[1].setMode(262144, true);
		deleteActorButtons[2] = (Button)this.getCtrl(10447);
		deleteActorButtons[2].hide();
		deleteActorButtons[2].setMode(262144, true);
		listY = 222;
		((Static)getCtrl(UID_STATIC6)).focusColor = 0x0C0420;
		( (Static)getCtrl(UID_STATIC6) ).setMode( 8388608, false);
		((Static)getCtrl(UID_STATIC8)).focusColor = 0x0C0420;
		( (Static)getCtrl(UID_STATIC8) ).setMode( 8388608, false);
		((Static)getCtrl(UID_STATIC9)).focusColor = 0x0C0420;
		( (Static)getCtrl(UID_STATIC9) ).setMode( 8388608, false);
		(getCtrl(UID_STATIC6)).setMode(262144, true);
		(getCtrl(UID_STATIC8)).setMode(262144, true);
		(getCtrl(UID_STATIC9)).setMode(262144, true);
		// Only the first slot gets the focus-colour overlay here. Events 18 and 19 later swap each
		// slot's overlay between focusColor and bkColor.
		Static obj = ((Static)getCtrl(UID_STATIC6));
		obj.semiImage = GameImage.createScreenGameTransImage(6, obj.focusColor);
		// Every slot control is hidden and its "empty" label at 10070+i is shown until handle
		// fills that slot.
		for(int i=0;i<MAX_CHARACTOR_NUMBER;i++)
		{
			((ImageBox)getCtrl(i*10)).hide();
			((Static)getCtrl(i*10+1)).hide();
			((Digit)getCtrl(i*10+2)).hide();
			((Static)getCtrl(i*10+3)).hide();
			((ImageBox)getCtrl(i*10+4)).hide();
			((ImageBox)getCtrl(i+10150)).hide();
			((Static)getCtrl(i+10070)).setVisible(true);
		}

		// The popup action list is raised above the other controls so that it draws over the slots
		// when opened.
		list = (StringList)getCtrl( UID_STRINGLIST45 );
		list.setPerfectHeight4PopMenu();
		moveToTop(list);
		super.onInit();
		softKeyL = (Button)this.getCtrl(UID_BUTTON304);
		// Soft key image 1 is the no-role state; handle switches to 0 once roles arrive, and
		// delActor goes back to 1 when the count reaches zero.
		softKeyL.txtImgIndex = 1;
		// 上次上线的服务器
		RecordData rd = RecordManager.getInstance("SK2010JKL").getRecord();
		Static object = (Static)this.getCtrl(47586);
		object.setText(rd.lastServerName);
		object.semiImage = GameImage.createScreenGameTransImage(6, object.bkColor);

		return true;
	}

	//---------------------------------------------------------------------------------------------------------------------------
	// 帧处理部分
	//---------------------------------------------------------------------------------------------------------------------------
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxDeltaTime) 
	{
		boolean doDefault = false;
		switch (clickKey) 
		{
			// While the popup list is hidden, key 17 acts as an event-0 press of the left soft
			// key, and the base update is skipped for that frame.
			case 17:
			{
				if(!getCtrl(UID_STRINGLIST45).isVisible())				
				{
					notifyEvent((byte) 0, this.getCtrl(UID_BUTTON304));
					doDefault = true;
				}
			}
			break;
		}

		if(!doDefault)
		{
			super.update(key, clickKey, nKeyx, nKeyy, fxDeltaTime);
		}

		// Advances each loaded role's sprite animation by the frame's elapsed time; empty slots
		// are skipped.
		for(int i = 0;roles != null && i < roles.length; i++)
		{
			if(roles[i] != null)
			{
				roles[i].asprite.update(fxDeltaTime);
			}
		} 
	}

	public void draw(Graphics g)
	{
		super.draw(g);
		for (int i = 0; i < roles.length; i++) 
		{
			if (roles[i] != null) 
			{
				ASpriteInstance sprite = roles[i].asprite;
				// Each sprite is placed 40 right of and 60 below its slot static. The shadow is
				// drawn first so the sprite covers it.
				int x = this.getCtrl(i + UID_STATIC6).px + 40;
				int y = this.getCtrl(i + UID_STATIC6).py + 60;
				roles[i].drawShadow(g,x,y);
				sprite.setPosition(x, y);
				sprite.paint(g);
			}
		}
	}

	//---------------------------------------------------------------------------------------------------------------------------
	// 指令响应部分
	//---------------------------------------------------------------------------------------------------------------------------
	private void processList() 
	{
		// The popup list is closed and the control saved in tempItemBase, if any, is re-activated
		// before the chosen action runs.
		String listIndex = (((StringList)getCtrl(UID_STRINGLIST45)).getSelString());
		disactiveCtrl( UID_STRINGLIST45 );
		if (tempItemBase != null) activeCtrl(tempItemBase.getID(), true);
		tempItemBase = null;
		// The action is chosen by the selected entry's display text, so these strings must match
		// the list entries exactly.
		if(listIndex.equals("进入游戏"))
		{
			sendSelActor();
		}
		else if(listIndex.equals("删除角色"))
		{
			// The confirm box opens only for a slot that holds a role. Its later event 3 reaches
			// sendDelActor.
			if (roles[this.getActorIndex()] != null)
			{
				CtrlManager.getInstance().openConfirmPopUpBox(this, "删除角色", "是否确定删除选中角色？（[CT16711680/CD]注意：该角色持有的金币也将会删除！[CT5456437/CD]）");
			}
			else
			{
				CtrlManager.getInstance().openWaittingPopUpBox("此处无角色!");
			}
		}
	}

	public void notifyEvent(byte sourceId, ItemBase sourceCtrl) 
	{
		// Button 10346 toggles the delete buttons, with button 0's visibility as the toggle state.
		// Showing them only shows the buttons of slots that hold a role.
		if (sourceId == 7){
			if (sourceCtrl.getID() == 10346)
			{
				if (roles.length > 0)
				{
					if (deleteActorButtons[0].isVisible())
					{
						deleteActorButtons[0].hide();
						deleteActorButtons[1].hide();
						deleteActorButtons[2].hide();
					}
					else
					{
						for (int i=0; i< roles.length; i++)
						{
							if (roles[i] != null)
							{
								deleteActorButtons[i].setVisible( true );
							}
						}
					}
				}
			}
			else if (sourceCtrl == deleteActorButtons[0] || sourceCtrl == deleteActorButtons[1]
					|| sourceCtrl == deleteActorButtons[2]) 
			{
				// The slot index is the ID offset from button 10445, so 10447 gives 2. Focus moves
				// to that slot so the confirm path deletes the right role.
				int index = sourceCtrl.getID() - deleteActorButtons[0].getID();
				deleteActorButtons[index].hide();
				setFocusedId(selectIdList[index]);
				CtrlManager.getInstance().openConfirmPopUpBox(this, "删除角色", "是否确定删除选中角色？（[CT16711680/CD]注意：该角色持有的金币也将会删除！[CT5456437/CD]）");
			}
			
		}
		int objId = sourceCtrl.getID();
		// A slot static or the left soft key, for any event except the focus changes 18 and 19,
		// enters the game with the slot's role. An empty slot opens the create screen instead,
		// with this screen as its previous screen.
		if((sourceCtrl.getID() == UID_BUTTON304 ||
				objId == UID_STATIC6 ||
				objId == UID_STATIC8 ||
				objId == UID_STATIC9 )
				&& sourceId != 19 && sourceId != 18)
		{
			if( !getCtrl(UID_STRINGLIST45).isVisible() )
			{
				if (roles[this.getActorIndex()] != null)
				{
					sendSelActor();
				}
				else
				{
					CreateActorScreen cas = (CreateActorScreen)CtrlManager.getInstance().openFile(CtrlManager.CREAREACTORSCREEN);
					cas.setPreviousScreen(this);
				}
			}
		}
		else if (sourceCtrl.getID() == UID_BUTTON305 && sourceId == 7)
		{
			// The right soft key first closes an open popup list and restores the saved control.
			// Otherwise it stops the socket and returns to the logo screen.
			if( getCtrl(UID_STRINGLIST45).isVisible() )
			{
				disactiveCtrl( UID_STRINGLIST45 );
				if (tempItemBase != null) activeCtrl(tempItemBase.getID(), true);
				tempItemBase = null;
			}
			else
			{
				MyCanvas.getInstance();
				if(MyCanvas.socket != null )
				{
					MyCanvas.getInstance();
					MyCanvas.socket.stop();
				}

				CtrlManager.getInstance().openFile(CtrlManager.LOGOSCREEN);
			}
		}
		else if (sourceCtrl.getID() == UID_STRINGLIST45 && sourceId == 1) 
		{
			processList();
		}
		else if( sourceId == 3)
		{
			// Event 3 from any source deletes the role in the focused slot.
			sendDelActor();
		}
		else if(sourceId == 18)
		{
			if(objId == UID_STATIC6 || 
					objId == UID_STATIC8 || 
					objId == UID_STATIC9 )				
			{
				// Event 18 gives the slot the focus-colour overlay and event 19 restores the
				// background-colour one.
				sourceCtrl.semiImage = GameImage.createScreenGameTransImage(6, sourceCtrl.focusColor);
			}
		}
		else if(sourceId == 19)
		{
			if(objId == UID_STATIC6 || 
					objId == UID_STATIC8 || 
					objId == UID_STATIC9 )				
			{
				sourceCtrl.semiImage = GameImage.createScreenGameTransImage(6, sourceCtrl.bkColor);
			}
		}
	}

	//---------------------------------------------------------------------------------------------------------------------------
	// 角色返回部分
	//---------------------------------------------------------------------------------------------------------------------------
	/**
	 * 请求选择角色
	 * @param accountID 帐号id
	 */
	public static void requestActor(int accountID,int backCode)
	{	
		// Sends header 2005 with the account ID and backCode, then shows a loading box that waits
		// for reply 2010.
		DataStream p = new DataStream();
		p.writeHeader(2005);
		p.writeInt(accountID);
		p.writeInt(backCode);
		p.flush(MyCanvas.socket);
		CtrlManager.startLoading("正在登录游戏服务器", new short[]{2010});
	}

	/**
	 * Maps focus on 303 to 1 and on 304 to 2. Focus on 302 or on any other control gives 0.
	 */
	public int getActorIndex()
	{
		int index = 0;
		if(this.getfocusedID() != UID_STATIC6 )
		{
			if(this.getfocusedID() == UID_STATIC8 )
			{
				index = 1;
			}
			else if(this.getfocusedID() == UID_STATIC9 )
			{
				index = 2;
			}
		}
		return index;
	}

	//---------------------------------------------------------------------------------------------------------------------------
	//             接口部分
	//---------------------------------------------------------------------------------------------------------------------------
	// 新选角色
	public void sendSelActor()
	{
		// Shows a loading box that waits for reply 2019, then copies the focused role into the
		// player. The map name is taken from that slot's map control.
		CtrlManager.getInstance().startLoading("正在下载角色列表,请稍后......", new short[]{2019});
		Global.gSoundScript.playEventSound(100,null);
		MyCanvas.getInstance().startLoading();
		MyCanvas.getInstance().setLoadingInfo(30, "检查更新");
		MyRole role = roles[this.getActorIndex()];
		MyCanvas.player.set(role);
		MyCanvas.getInstance().currentMapName = ((Static)this.getCtrl(this.getActorIndex()*10+3)).getText();
		RequestMaker.sendSelectActor(MyCanvas.player.id, MyCanvas.player.roleId);
		// The chosen role ID is saved as the last role in the record store.
		RecordData rd = RecordManager.getInstance("SK2010JKL").getRecord();
		rd.lastRoleId = MyCanvas.player.roleId;
		RecordManager.getInstance("SK2010JKL").save();
	}
	
	// 请求删除
	public void sendDelActor()
	{
		// The request carries the account ID and the focused role's ID, and loading waits for
		// reply 2030.
		MyRole role = roles[this.getActorIndex()];
		DataStream p = new DataStream();
		p.writeHeader(2015);
		p.writeInt(MyCanvas.accountId);
		p.writeInt( role.roleId );
		p.flush(MyCanvas.socket);		
		CtrlManager.getInstance().startLoading("正在删除角色,请稍后......", new short[]{2030});
		
		RecordManager rm = RecordManager.getInstance("SK2010JKL");
		RecordData rd = rm.getRecord();
		// If the deleted role was the last one played, the stored last-role ID is reset to -1. The
		// record is saved either way.
		if (rd.lastRoleId == role.roleId)
		{
			rd.lastRoleId = -1;
		}
		rm.save();
	}
	
	// 服务器返回删除成功
	public void delActor( int actorID )
	{
		// Only the first role with a matching ID is cleared. A miss leaves roles untouched, but
		// numRole is still decremented.
		for (int i=0; i<roles.length; i++)
		{
			if (roles[i] != null && roles[i].roleId == actorID)
			{
				roles[i] = null;
				break;
			}
		}
		if (--this.numRole == 0){softKeyL.txtImgIndex = 1;}
	}
	
	// 显示的英雄数目
	int numRole = 0;

	// 角色初始服务器返回
	public boolean handle(Packet p) 
	{
		boolean br = true;

		switch (p.getHeader())
		{
		case 2010:// 服务器返回所有角色信息
		{
			int index = 0;
			int roleId, level, suiteId, profession;
			String roleName, mapName;
			int color;
			// 将数据赋值到客户端
			numRole = p.readByte();

			// The count is clamped to 0 through 3. A count of 5 becomes 3, so only the first three
			// entries are parsed, and a negative count becomes 0.
			numRole = Utils.sClampByte((byte)0, (byte)numRole, (byte)MAX_CHARACTOR_NUMBER);

			if (numRole > 0)
			{
				for (; index < numRole; index++)
				{
					// 服务器交互
					roleId = p.readInt();
					roleName = p.readString();
					level = p.readByte();
					profession = p.readByte();
					color = p.readByte();
					// The suite byte is masked to an unsigned value, so a byte of -1 becomes 255.
					suiteId = ((int)p.readByte()) & 0xff;
					mapName = p.readString();

					roles[index] = new MyRole(0, roleId, MyCanvas.accountId, roleName);
					roles[index].level = level;
					roles[index].suiteId = suiteId;
					// A level of zero or less from the server is shown as 1.
					if (roles[index].level <= 0)
					{
						roles[index].level = 1;
					}

					roles[index].setDirection(1);
					roles[index].setState(1);

					// 创建动画
					roles[index].setRoleAnimation(profession, color, suiteId);

					roles[index].isDrawName = false;

					ImageBox ib1 = (ImageBox)getCtrl((index)*10);
					// Profession is 1-based while image indices start at 0, so profession 2 shows
					// image 1.
					ib1.imgIndex = profession-1;
					ib1.setVisible( true );

					Static s1 = (Static)getCtrl((index)*10+1);
					s1.setText( roleName );

					Digit d1 = (Digit)getCtrl( (index)*10+2);
					d1.setText("" + level);

					Static s2 = (Static)getCtrl((index)*10+3);
					s2.setText( mapName );
					
					ImageBox ib3 = (ImageBox)getCtrl((index)*10+4);
					ib3.setVisible( true );
					
					// The filled slot shows its 10150+i image and hides its empty label, the
					// reverse of what onInit set.
					ImageBox ib2 = (ImageBox)getCtrl((index)+10150);
					ib2.setVisible( true );
					
					Static s3 = (Static)getCtrl((index)+10070);
					s3.setVisible( false );
					
					getCtrl((index)*10).setVisible( true );
					getCtrl((index)*10+1).setVisible( true );
					getCtrl((index)*10+2).setVisible( true );
					getCtrl((index)*10+3).setVisible( true );
					getCtrl((index)*10+4).setVisible( true );
				}
				softKeyL.txtImgIndex = 0;
			}
		}
			break;
		case 2030:
		{int charID = p.readInt();
			int type = p.readShort();
			//成功
			if (type == 2031)
			{
				// On result 2031, the focused slot's controls are cleared and not the ones found
				// by charID. delActor then removes the role by charID.
				int index = this.getActorIndex()*10;
				
				ImageBox ib1 = (ImageBox)getCtrl(index);
				ib1.hide();
				
				Static s1 = (Static)getCtrl(index+1);
				s1.setText( "" );

				Digit d1 = (Digit)getCtrl(index+2);
				d1.setText("" );
				
				Static s2 = (Static)getCtrl(index+3);
				s2.setText( "" );
				
				ImageBox ib2 = (ImageBox)getCtrl(index+4);
				ib2.hide();
				
				ImageBox ib3 = (ImageBox)getCtrl(this.getActorIndex()+10150);
				ib3.hide();
				
				Static s3 = (Static)getCtrl(this.getActorIndex()+10070);
				s3.setVisible( true );
				
				this.delActor(charID);
			}
		}
			break;
		default:
			// Any other header returns false.
			br = false;

		}

		return br;
	}
}
