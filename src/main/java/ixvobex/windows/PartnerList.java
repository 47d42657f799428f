/*
 * Shows the local player's companions as rows of a list and keeps that list in step with server
 * packets. handle rebuilds seven parallel eight-slot arrays and the rows from packet 4604. It
 * removes one entry and shifts the rest up on 4609, and redraws rows when a companion is summoned
 * or recalled on 4606. Array slot i and list row i describe the same companion, and a roleID of 0
 * marks an empty slot. notifyEvent reads the selected row, sends the request for the pressed
 * button, and starts loading until the reply packet arrives. curOUTcompanion holds the row
 * currently drawn as summoned.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.ObjectManager;
import ixvobex.game.Role;

public class PartnerList extends ScreenBase 
{
	protected static final byte ARENA_SCORE_RANKING = 1;
	protected static final byte ARENA_LEVEL_RANKING = 2;
	protected static final byte LEVEL_RANKING = 3;
	/**
	 * Local confirm codes; makeMyConfirmEvent wraps them into the events the expand pop-up sends
	 * back, and the same call unwraps them in notifyEvent.
	 */
	private static final byte CONFIRM_KUOJIAN = 1;
	private static final byte CONFIRM_CANCEL = 2;
	
	// List 框
	private StringList rankList;
	// 菜单项
	private StringList menuString;

	private Static myRank;
	
	public byte[] level;
	/** 侠客名称 */
	private String[] roleName;
	/** 侠客ID */
	private int[] roleID;
	/** 侠客头像 */
	private short[] companionIconID;
	/**饱食度*/
	private byte[] companionFeedDegree;
	
	private byte[] suitID;
	private byte[] palette;
	/** 当前招出的伙伴在列表中的位置 */
	private byte curOUTcompanion;
	
	private byte listType = 1;
	
	
	public final int UID_CUSTOMSCREEN1 = 2700;// 游戏屏幕
	public final int UID_IMAGEBOX421 = 10067;// 人物图像背景
	public final int UID_IMAGEBOX185 = 10103;// 轴
	public final int UID_IMAGEBOX293 = 10104;// 轴
	public final int UID_IMAGEBOX39 = 10158;// 轴
	public final int UID_IMAGEBOX42 = 2706;// 底板 	
	public final int UID_STRINGLIST43 = 2708;// 列表框
	public final int UID_SCROLLTEXTEX31 = 2716;
	public final int UID_STATIC41 = 10160;
	public final int UID_STATIC42 = 10161;
	public final int UID_STATIC44 = 10163;
	public final int UID_IMAGEBOX43 = 10068;// 人物面板背景
	public final int UID_STRINGLIST44 = 2709;// 人物面板列表
	public final int UID_STATIC39 = 10159;// 侠名
	public final int UID_STATIC40 = 10066;// 饱食
	public final int UID_STATIC10 = 3508;
	public final int UID_STRINGLIST21 = 1908;// 菜单
	
	public final int UID_IMAGEBOX6 = 5405;// 底板
	public final int UID_IMAGEBOX7 = 5403;// 底板
	public final int UID_STATIC231 = 10294;
	public final int UID_BUTTON232 = 10295; // 属性
	public final int UID_BUTTON233 = 10296; // 解除
	public final int UID_BUTTON234 = 10297; // 扩建
	public final int UID_BUTTON235 = 10298; //返回
	public final int UID_IMAGEBOX237 = 10300;
	public final int UID_IMAGEBOX238 = 10301;
	public final int UID_BUTTON236 = 10299; // 招出/回
	private Button liftButton;
	boolean enableMenu = true;
	/**
	 * Companion count from the last 4604 packet, shown with the slot count in myRank.
	 */
	private byte PetNum = 0;
	
	
	
	
	public boolean onInit() 
	{
		// 界面保存背景
		this.useDirtyRect = true;

		this.myRank = (Static) this.getCtrl(UID_STATIC10);
		this.myRank.txtColor = 0;
		
		rankList = (StringList) this.getCtrl(UID_STRINGLIST43);
		rankList.clean();

		this.menuString = (StringList) this.getCtrl(UID_STRINGLIST21);
		this.moveToTop(menuString);
		this.setFocusedId(this.UID_STRINGLIST43);

		this.liftButton = (Button) this.getCtrl(UID_BUTTON232);
		
		liftButton.px -=15;
		this.leftSoftKeyImageIndex = -1;
		this.rightSoftKeyImageIndex = -1;
		((Static) this.getCtrl(UID_STATIC231)).setText("最大可扩建至8栏");
		return super.onInit();
	}

	/**
	 * 通知事件的接口方法
	 */
	public void notifyEvent(byte eventType, ItemBase t) 
	{
		if (eventType == 7)
		{
			// Summon/recall and properties act only when the selected slot holds a companion,
			// since empty slots keep ID 0.
			if (t.getID() == UID_BUTTON236 && roleID[this.rankList.getSelIndex()] != 0)
			{// 招出/回
				RequestMaker.sendRequestPetChageState((byte)roleID[this.rankList.getSelIndex()]);
				CtrlManager.startLoading("招出/回", new short[]{4606, 4607});
			}
			if (t.getID() == UID_BUTTON232 && roleID[this.rankList.getSelIndex()] != 0)
			{// 属性
				CompanionGerneralProperties.writeable = true;
				CompanionGerneralProperties cgp = new CompanionGerneralProperties(
						(byte) roleID[this.rankList.getSelIndex()],
						suitID[this.rankList.getSelIndex()], palette[this.rankList.getSelIndex()]);
				CtrlManager.getInstance().setCurrentScreen(
						cgp, "73_1");
				cgp.setPreviousScreen(this);
			}
			if (t.getID() == UID_BUTTON233)
			{// 解除伙伴
				this.setCtrlFocus(this.rankList);
				if (roleID[this.rankList.getSelIndex()] != 0)
				{
					// Release goes through a confirm pop-up; the request itself is sent in the
					// branch for event type 3 below.
					CtrlManager.getInstance().openConfirmPopUpBox(this, "解除伙伴", "选择解除后，该伙伴将" + AdvancedString.color(0xff0000) + "永久离开" + AdvancedString.color(0xffffff) + "，你确定要这么做吗？" );
				}
			}

			if (t.getID() == UID_BUTTON234)
			{// 扩建
				CtrlManager.getInstance().openConfirmPopUpBox(this, "扩建", 
						"选择扩建后，将消耗伙伴扩展卷，开启请点确定。",
						CtrlManager.makeMyConfirmEvent(CONFIRM_KUOJIAN),
						CtrlManager.makeMyConfirmEvent(this.CONFIRM_CANCEL));
			}
			if (t.getID() == UID_BUTTON235)
			{// 返回
				CtrlManager.getInstance().openFile(-1);
			}
			
			
		}
		// Checked after the button block without else, so confirm events from the expand pop-up
		// are decoded here whatever button code ran before.
		if (CtrlManager.isMyConfirmEvent(eventType))
		{
			// Unwraps the event back into CONFIRM_KUOJIAN or CONFIRM_CANCEL; expanding sends the
			// request and waits, and cancel does nothing.
			byte e = CtrlManager.makeMyConfirmEvent(eventType);
			switch (e)
			{
				case CONFIRM_KUOJIAN:
					RequestMaker.sendPetExpandList();
					CtrlManager.startLoading("", new short[]{4638, 4607});
					break;
				case CONFIRM_CANCEL:

					break;
			}

		} else if (eventType == 3) {
			// Releases the companion in the selected row; the list is updated when the 4609 reply
			// arrives.
			RequestMaker.sendRequestPetRelease((byte)roleID[this.rankList.getSelIndex()]);
			CtrlManager.startLoading("解除", new short[]{4609, 4607});
		} else if (!menuString.isVisible() && eventType == 1) 
		{
			if (this.rankList == null)
			{
				CtrlManager.openWaittingPopUpBox("没有宠物！");
			}
		}
	}
	
	/**
	 * 底部Menu Key 响应函数
	 */
	public void keyPressed(int key) 
	{
		if (key == 18) 
		{
			if ( enableMenu && this.rankList == null)
			{
				CtrlManager.openWaittingPopUpBox("没有宠物！");
			}
		}
		else if (key == 19) 
		{
			// Key 19 closes a visible menu and refocuses the list; with no menu showing it opens
			// file -1.
			if (!menuString.isVisible()) 
			{
				CtrlManager.getInstance().openFile(-1);
			} else 
			{
				disacitveMenu();
				this.setFocusedId(this.UID_STRINGLIST43);
			}
		}
	}
	
	public void setTitleName(String str) 
	{
		this.title = str;
	}
	
	public boolean handle(Packet p) 
	{
		int packetH = p.getHeader();

		switch (packetH) 
		{
		case 4638:
			// Only the slot count changes here; PetNum keeps the count from the last 4604 packet.
			byte curPetListNum = p.readByte();
			this.myRank.setText(PetNum+"/"+curPetListNum+"("+"宠物个数"+"/"+"宠物栏个数"+")");
			System.out.println("多少个："+curPetListNum);
			break;
		case 4604:
			MyCanvas.TargetPlayerId = MyCanvas.player.id;
			// Fresh eight-slot arrays replace any earlier data, so a 4604 packet always rebuilds
			// the whole list from empty.
			roleID = new int[8];
			roleName = new String[8];
			companionIconID = new short[8];
			companionFeedDegree = new byte[8];
			level = new byte[8];
			suitID = new byte[8];
			palette = new byte[8];
			listType = 5;
			this.title = "伙伴";
			menuString.clean();
			rankList.clean();
			this.menuString.addStringArray(new String[] {"招出/回","属性","装配","派遣","解除", "扩建" });
			byte listNum =  p.readByte();
			byte num4 = p.readByte();

			PetNum = num4;
			
			this.myRank.setText(PetNum+"/"+listNum+"("+"宠物个数"+"/"+"宠物栏个数"+")");
			
			
			System.out.println("多:"+PetNum+"少:"+listNum);

			// Each record is read in full before the bounds check, so records past the eighth are
			// consumed to keep the packet position right but are not stored or shown. For example,
			// with PetNum 10, records 8 and 9 are read and dropped.
			for (int i = 0; i < PetNum; i++) {
				byte companionID = p.readByte();
				short tempIconID = p.readShort();
				String tempName = p.readString();
				byte feedDegree = p.readByte();
				byte isOutorIn =p.readByte();
				// Two short fields in each record are read only to move past them.
				p.readShort();
				p.readShort();
				byte companionLevel =p.readByte();
				byte tempSuitID = p.readByte();
				byte tempPalette = p.readByte();
				
				if (i >= this.roleID.length)
				{
					continue;
				}
				
				this.roleID[i] = companionID;
				this.roleName[i] = tempName;
				this.companionIconID[i] = tempIconID;
				this.companionFeedDegree[i] = feedDegree;
				this.suitID[i] = tempSuitID;
				this.palette [i] = tempPalette;
				this.level[i] = companionLevel;
				// A nonzero flag marks the summoned companion; if several records set it, the last
				// one wins.
				if (isOutorIn != 0)
				{
					curOUTcompanion = (byte)i;
				}
				
				loadCompanionRankList(tempIconID, tempName, feedDegree,isOutorIn);
			}
			break;
		case 4609:
			byte companionID = p.readByte();
			int tempIndex  = this.findIndexByID(companionID);
			if (tempIndex < 0)
			{
				break;
			}
			rankList.delete(tempIndex);
			// Rows after the removed one move up by one, so the summoned row index drops with
			// them; if the removed row was the summoned one, the index stays.
			if (curOUTcompanion > tempIndex)
			{
				curOUTcompanion--;
			}
			int tempInt  = roleID.length;
			// shift the following entries up and clear the last slot
			for ( int i = tempIndex;i<tempInt;i++)
				{
				if ( i != tempInt -1 )
				{
				roleID[i] = roleID[i+1];
				roleName[i] = roleName[i+1];
				companionIconID[i] = companionIconID[i+1];
				companionFeedDegree[i] = companionFeedDegree[i+1];
				suitID[i] = suitID[i+1];
				palette [i] = palette[i+1];
				level[i] = level[i+1];
				
				
				}
				else
				{
				roleID[i] = 0;
				roleName[i] = "";
				companionIconID[i] = 0;
				companionFeedDegree[i] = 0;
				suitID[i] = 0;
				palette [i] = 0;
				level[i] = 0;
				}
			}
			break;
		case 4606:
			int playerID = p.readInt();
			companionID = p.readByte();
			byte companionSuitID = p.readByte();
			Role r=(Role)ObjectManager.getInstance().findObjectById(playerID);
			boolean tempBoolean;
			// A suit ID of 0 means the companion was recalled; any other value means it was
			// summoned and more fields follow.
			if ( companionSuitID == 0)
			{
				tempBoolean = false;
			}
			else
			{
				tempBoolean = true;
			}
			if ( r!=null)
			{
				
				// The extra companion fields are read only when the player's role is found
				// locally.
				if ( tempBoolean )
				{
					byte companionPalette = p.readByte();
					String companionName = p.readString();
					byte companionQuelity = p.readByte();
					byte companionLingXing = p.readByte();
					byte companionEvolution = p.readByte();
					r.startMyCompanion(companionName, companionSuitID, companionQuelity, companionPalette, companionLingXing, companionEvolution,companionID);
				}
				else
				{
					r.destroyCompanion();
				}
				
			}
			// Only the local player's own companions change rows in this list.
			if ( playerID == MyCanvas.player.id)
			{
				loadCurCompanionRankList(companionID, tempBoolean);
			}
			
			
			
			break;
		default:
			return false;
		}
		return true;
	}


	private void activeMenu() 
	{
		this.menuString.resetPos();
		// Centres the menu on the screen, for example (240 - 100) / 2 = 70 for a menu 100 wide on
		// a 240-wide screen.
		menuString.setProps((Const.UI_RES_SCREEN_WIDTH -this.menuString.width)/2, (Const.UI_RES_SCREEN_HEIGHT -this.menuString.height)/2, 0, 0);
		menuString.init();
		activeCtrl(UID_STRINGLIST21, true);
	}

	private void disacitveMenu() 
	{
		disactiveCtrl(UID_STRINGLIST21);
	}
	
	private void loadCompanionRankList(short tempIconID, String tempName,
			byte feedDegree , byte outorIn) {
		AdvancedString ad = cteateCompanionAdvancedString(tempIconID,
				 tempName, feedDegree, outorIn);
		rankList.addAdvancedString(ad);
	}
	
	/**
	 * Scans all eight slots by ID and returns -1 when none matches; an ID of 0 matches the first
	 * empty slot.
	 */
	private byte findIndexByID(byte tempID)
	{
		for (int i = 0 ; i <8 ; i++)
		{
			if ( tempID == this.roleID[i])
			{
				return (byte) i ;
			}
		}
		return (byte) -1;
	}

	private void loadCurCompanionRankList(byte tempID, boolean ifOUT)
	{
		int tempListID = this.findIndexByID(tempID);
		if ( tempListID != -1)
		{
			// On a summon, the old summoned row is redrawn as resting before curOUTcompanion moves
			// to the new row. On a recall, only the target row is redrawn and curOUTcompanion is
			// kept.
			if ( ifOUT)
			{
				// the previously summoned companion goes back to rest
				AdvancedString ad = cteateCompanionAdvancedString(companionIconID[curOUTcompanion],
						roleName[curOUTcompanion], companionFeedDegree[curOUTcompanion] , (byte) 0);
				this.rankList.delete(curOUTcompanion);
				this.rankList.insertAdvancedString(ad,curOUTcompanion);
				this.curOUTcompanion = (byte) tempListID;
			}
			
			AdvancedString ad = cteateCompanionAdvancedString(companionIconID[tempListID],
					roleName[tempListID], companionFeedDegree[tempListID] , (byte) ( (ifOUT ) ? 1 : 0 ));
			// Rows are replaced by deleting and reinserting at the same index, which keeps list
			// order equal to array order.
			this.rankList.delete(tempListID);
			this.rankList.insertAdvancedString(ad,tempListID);
		}
		

	}
	

	private AdvancedString cteateCompanionAdvancedString(short tempIconID,
			String tempName, byte feedDegree , byte outorIn)
	{
		
		String str;
		// All x positions are relative to control UID_STATIC10, the width the string is built for;
		// the icon starts at the name column's offset.
		str = AdvancedString.locate((this.getCtrl(UID_STATIC39).px - this.getCtrl(UID_STATIC10).px));
		str += AdvancedString.setAsprite(8, tempIconID);  
		// Text is centred in its column: column x minus base x minus half of (text width minus
		// column width). With column x 100, base x 20, width 40 and text 30 wide, this gives 80 -
		// (-10)/2 = 85.
		str += AdvancedString.locate((this.getCtrl(UID_STATIC40).px - this.getCtrl(UID_STATIC10).px - (Const.fontSmall.stringWidth(tempName)-this.getCtrl(UID_STATIC40).width)/2)) +  tempName;
		// Fullness is shown out of a fixed 99.
		str += AdvancedString.locate((this.getCtrl(UID_STATIC42).px - this.getCtrl(UID_STATIC10).px - (Const.fontSmall.stringWidth(Integer.toString(feedDegree)+ "/99")-this.getCtrl(UID_STATIC42).width)/2)) +  feedDegree +"/99";
		// A state of 0 shows the resting label; any other value shows the summoned label, each
		// centred in column UID_STATIC41.
		if ( outorIn == 0)
		{
			str += AdvancedString.locate((this.getCtrl(UID_STATIC41).px - this.getCtrl(UID_STATIC10).px - (Const.fontSmall.stringWidth("休息")-this.getCtrl(UID_STATIC41).width)/2)) +  "休息";
		}
		else
		{
			str += AdvancedString.locate((this.getCtrl(UID_STATIC41).px - this.getCtrl(UID_STATIC10).px - (Const.fontSmall.stringWidth("招出中")-this.getCtrl(UID_STATIC41).width)/2)) +  "招出中";
		}
		return AdvancedString.createAdvancedString(str,this.getCtrl(UID_STATIC10).width);
	}
}
