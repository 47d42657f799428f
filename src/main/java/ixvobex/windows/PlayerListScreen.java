/*
 * Shows the players near the local player and lets the user act on one of them. onInit sends the
 * nearby-player request and keeps painting off until the 0x844 reply arrives. handle fills the
 * list and two tables keyed by row index with each player's id and name. In notifyEvent, the
 * options button opens a popup menu, and picking from it runs processList, which uses the selected
 * row's id or name to send a request or open another screen.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;

import java.util.Hashtable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.ObjectManager;
import ixvobex.game.Role;

// 玩家列表界面
public class PlayerListScreen extends ScreenBase {

	private StringList playerList;
	private StringList popupMenu;
    
	/**
	 * Row index to player id; handle fills it in the same order rows are added to playerList, so
	 * the list's selected index is the lookup key.
	 */
	Hashtable playerIdTable = new Hashtable();
    Hashtable playerNameTable = new Hashtable();
    
    public boolean onInit() {
    	useDirtyRect = true;
    	
    	readyToPaint = false; // 收到附近玩家的回包后才设置为true
    	
    	playerList = (StringList) getCtrl(2708);
    	setCtrlFocus(playerList);
    	
        // 菜单
        popupMenu = (StringList) getCtrl(2709);
        popupMenu.setPerfectHeight4PopMenu();
        moveToTop(popupMenu);
        // 发请求
        RequestMaker.sendRequestAroundPlayer(MyCanvas.player.id);
        // The loading indicator uses header 0x844, the same header handle waits for.
        CtrlManager.startLoading(null, (short) 0x844);
        
        return super.onInit();
    }
    
    public void notifyEvent(byte eventType, ItemBase obj) {
		// Event 7 on 0x2856 leaves the screen; event 7 on 0x28E2 shows the menu only when hidden
		// and moves focus to it, so its selection arrives as event 1.
		if ( eventType == 7 && obj.getID() == 0x2856 ) { // 返回
			
			CtrlManager.getInstance().showScreenBack2();
			
		} else if ( eventType == 7 && obj.getID() == 0x28E2 ) { // 选项
			
			if ( !popupMenu.isVisible() ) {
				popupMenu.setVisible(true);
				setCtrlFocus(popupMenu);
			}
			
		} else if ( eventType == 1 && obj == popupMenu ) { // 选定了某一项
			
			processList();
		
		}
    }

	// 处理数据包
	public boolean handle(Packet p) {
		int header = p.getHeader();
	    boolean result = true;
	    
		switch ( header ) {
		
		    case 0x844: // 回传附近玩家的信息
		    {
		        byte numPlayer = p.readByte(); // 数目
		        
		        // With no players the list is left as it was and readyToPaint stays false; the
		        // screen goes back and a popup says why.
		        if ( numPlayer == 0 ) { // 周围没有玩家
		            
		        	CtrlManager.getInstance().showScreenBack2();
		        	CtrlManager.openWaittingPopUpBox("你周围没有其他玩家！");
		        	
		        	break;
		        }
		        
		        playerList.clean();
		        
		        // Each record is read in fixed order: int id, string name, byte job, byte level,
		        // byte team flag, where any nonzero flag marks a team member.
		        for ( int i = 0; i < numPlayer; i ++ ) {
		            int id = p.readInt();            // id
		            String name = p.readString();    // name
		            byte  job = p.readByte();        // job
		            byte  level = p.readByte();      // level
		            boolean isTeamMember = false;    // isTeam
		            if ( p.readByte() != 0 )
		            	isTeamMember = true;
		            
		            StringBuffer sb = new StringBuffer();
		            sb.append(AdvancedString.color(playerList.txtColor));
		            // Fields sit at fixed x offsets 11, 91, 171 and 331; a level of 5 is drawn as
		            // "5级" starting at 91.
		            sb.append(AdvancedString.locate(11));
		            sb.append(AdvancedString.getProfessionIcon(job));
		            sb.append(AdvancedString.locate(91));
		            sb.append(level+"级");
		            sb.append(AdvancedString.locate(171));
		            sb.append(name);
		            sb.append(AdvancedString.locate(331));
		            sb.append(isTeamMember? AdvancedString.getTeamIcon():""); // 显示队员标志
		            
		            AdvancedString ad = AdvancedString.createAdvancedString(sb.toString(), playerList.width);
		            playerList.addAdvancedString(ad);
		            
		            // Key i equals the row's index in playerList, which is what processList looks
		            // up.
		            playerIdTable.put(new Integer(i), new Integer(id));
		            playerNameTable.put(new Integer(i), name);
		        }
		        
		        readyToPaint = true; // 可以绘制
		    }
		    break;
		    
		    default:
		    {
		        // False tells the caller this screen did not consume the packet.
		        result = false;
		    }
		    break;
		}
		
		return result;
	}

	private void processList() {
		String command = popupMenu.getSelString();
        
        // 从列表上取当前选项
		int index = playerList.getSelIndex();
		Integer id  = (Integer) playerIdTable.get(new Integer(index));
		String name= (String) playerNameTable.get(new Integer(index));
		
		if ( command.equals("查看") ) {
			
			// The property screen opens only if the player object exists locally; otherwise
			// nothing opens, but the menu still closes below.
			Role player = (Role) ObjectManager.getInstance().findObjectById(id.intValue());
		    if ( player !=  null ) {
				CtrlManager.getInstance().setCurrentScreen(new RoleFightProperties(player), "06_1");
		
				// The current screen is read back right after being set, so the back link goes to
				// the screen just shown.
				RoleFightProperties rfp = (RoleFightProperties) CtrlManager.getInstance().getCurScreen();
				rfp.setPreviousScreen(this);
		    }
		      
		} else if ( command.equals("组队") ) {
			
		    RequestMaker.sendTeamRequestJoin(MyCanvas.player.id, id.intValue());
		      
		} else if ( command.equals("交易") ) {

			RequestMaker.sendTradeRequest(id.intValue());
		      
		} else if ( command.equals("好友") ) {

		    // Friends are added by name, not id.
		    RequestMaker.sendAddFriend(name, (byte) 0);
		      
		} else if ( command.equals("邮件") ) {
			
			SendEMailScreen ses = (SendEMailScreen) CtrlManager.getInstance().openFile(CtrlManager.SEND_EMAIL_SCREEN);
			ses.setPreviousScreen(this);
			ses.setReceiveName(name);
			
		}
    
		// 收起下拉列表
		popupMenu.hide();
		
		// 恢复焦点
		setCtrlFocus(playerList);
    }
}
