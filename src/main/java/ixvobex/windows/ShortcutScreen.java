/*
 * Shows a grid of twelve text labels whose actions are chosen by their text. onInit wires the
 * labels into a three-column grid for directional focus. notifyEvent then dispatches on the
 * selected label's text, not its control ID, so changing a label's text changes what it does. Most
 * menu entries close any displayed UI and open the shared selection menu with a list number, while
 * others send server requests and start a loading indicator. The redeem-code entry opens a text
 * input activity with this screen as listener, and the typed code comes back through processInput
 * to be checked before it is sent.
 */
package ixvobex.windows;

import android.content.Intent;

import com.nd.commplatform.NdCommplatform;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.activity.DJoyActivity;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Hashtable;
import java.util.UUID;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.ui.InputListener;

public class ShortcutScreen extends ScreenBase implements InputListener{
	String[] listNames;
	byte numMenuItems;
	String vipDesc;
	int vipDescMenuId;

	public final int UID_CUSTOMSCREEN1 = 6100;
	public final int UID_STATIC6 = 6101;
	public final int UID_IMAGEBOX9 = 6102;
	public final int UID_IMAGEBOX10 = 6103;
	public final int UID_IMAGEBOX11 = 6104;
	public final int UID_IMAGEBOX13 = 6105;
	public final int UID_IMAGEBOX14 = 6106;
	public final int UID_IMAGEBOX15 = 6107;
	public final int UID_IMAGEBOX16 = 6108;
	public final int UID_IMAGEBOX17 = 6109;
	public final int UID_IMAGEBOX18 = 6110;
	public final int UID_STATIC19 = 6111;
	public final int UID_STATIC25 = 6112;
	public final int UID_STATIC28 = 6113;
	public final int UID_STATIC23 = 6114;
	public final int UID_STATIC26 = 6115;
	public final int UID_STATIC29 = 6116;
	public final int UID_STATIC24 = 6117;
	public final int UID_STATIC27 = 6118;
	public final int UID_STATIC30 = 6119;
	public final int UID_STATIC32 = 6120;
	public final int UID_STATIC34 = 6121;
	public final int UID_STATIC36 = 6122;
	public final int UID_IMAGEBOX31 = 6123;
	public final int UID_IMAGEBOX33 = 6124;
	public final int UID_IMAGEBOX35 = 6125;
	
	@Override
    public boolean onInit() {
    	// Both flags are assigned before super.onInit() runs, so any use of them during base
    	// initialisation sees these values.
    	fullScreen = false;
    	useDirtyRect = true;
    	super.onInit();        
        	selectBg = (ImageBox)getCtrl( 10074 );
        	selectBg.setVisible(true);
         // Labels 6111 to 6122 form four rows of three columns: i % 3 is the column, and
         // upMin..upMax spans that column's four IDs (upMin plus 0, 3, 6 and 9).
         for( int i = 0 ; i < 12 ; i++ ) {
         	int index = i+ UID_STATIC19;
            Static lable = (Static)getCtrl( index );
            int upMin = i%3+UID_STATIC19
            		,upMax = i%3+9+UID_STATIC19;
            lable.setMode( 8388608, false );
            lable.setMode( 262144, true );
            // Left and right step through all twelve IDs, bounded by UID_STATIC19 and
            // UID_STATIC36, while up and down step by 3 within the column's bounds. Example: i = 4
            // gives index 6115, column range 6112..6121, up 6112 and down 6118.
            lable.leftID = Utils.sClampIntLoop( UID_STATIC19, index - 1, UID_STATIC36 );
            lable.rightID = Utils.sClampIntLoop( UID_STATIC19, index + 1, UID_STATIC36 );
            lable.upID = Utils.sClampIntLoop( upMin, index - 3, upMax );
            lable.downID = Utils.sClampIntLoop( upMin, index + 3, upMax );
         }
         
        getCtrl(10348).setMode(262144, true);
        return true;
    }

	ImageBox selectBg;
	
    @Override
    public void notifyEvent( byte eventType, ItemBase obj ) {
    	// Only event 7 from Static labels is handled, and the label text picks the action in the
    	// chain below.
    	if(obj instanceof Static && eventType == 7){
    		Static lable = (Static)obj;
    		String str = lable.getText();
    		if(str.equals("背包")){
    			CtrlManager.getInstance().openFile(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE);
    		}else if(str.equals("人物")){
	    		RoleFightProperties rfp = new RoleFightProperties(MyCanvas.player);
	    		CtrlManager.getInstance().setCurrentScreen(rfp, "06_1");
    		}else if(str.equals("角色")){
	    		RoleFightProperties rfp = new RoleFightProperties(MyCanvas.player);
	    		CtrlManager.getInstance().setCurrentScreen(rfp, "06_1");
    		}else if(str.equals("导航")){
    			// When a UI is already shown, openFile(-1) is called before the selection menu
    			// opens; the other menu branches below follow the same pattern.
    			if(CtrlManager.getInstance().hasUiDisplaying())
    				CtrlManager.getInstance().openFile(-1);
    			PopupMenu dld = (PopupMenu)CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN);
    			dld.setList(69, -1, "", null);
    		}else if(str.equals("社交")){
    			if(CtrlManager.getInstance().hasUiDisplaying())
    				CtrlManager.getInstance().openFile(-1);
    			PopupMenu dld = (PopupMenu)CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN);
    			dld.setList(70, -1, "", null);
    		}else if(str.equals("系统")){
    			if(CtrlManager.getInstance().hasUiDisplaying())
    				CtrlManager.getInstance().openFile(-1);
    			PopupMenu dld = (PopupMenu)CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN);
    			dld.setList(4, -1, "", null);
    		}else if(str.equals("技能")){
    			CtrlManager.getInstance().openFile(CtrlManager.SKILL_SCREEN);
    		}else if(str.equals("伙伴")){
    			// Opens the partner list titled with the label text, asks the server for partner
    			// data and starts the loading indicator.
    			PartnerList dld = (PartnerList)CtrlManager.getInstance().openFile(CtrlManager.COMPANION_JIEMIAN);
    			dld.setTitleName(str);
    			RequestMaker.sendRequestPetMGR();
    			CtrlManager.startLoading("伙伴", new short[]{ 4604 } );
    		}else if(str.equals("队伍")){
    			if(CtrlManager.getInstance().hasUiDisplaying())
    				CtrlManager.getInstance().openFile(-1);
    			PopupMenu dld = (PopupMenu)CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN);
    			dld.setList(71, -1, "", null);
    		}else if(str.equals("状态")){
    			CtrlManager.openWaittingPopUpBox("暂不开放");
    		}else if(str.equals("邮件")){
    			CtrlManager.getInstance().openFile(CtrlManager.EMAIL_SCREEN);
    		}else if(str.equals("模式")){
    			MyCanvas.getInstance().togglePkMode();
    		}else if(str.equals("任务")){
    			if(CtrlManager.getInstance().hasUiDisplaying())
    				CtrlManager.getInstance().openFile(-1);
    			ThingsToDoScreen ttds = (ThingsToDoScreen)CtrlManager.getInstance().openFile(CtrlManager.TASK_ACTIVITY_SCREEN);
    			ttds.setCurTabIndex(0);
    		}else if(str.equals("伙伴")){
    			PartnerList dld = (PartnerList)CtrlManager.getInstance().openFile(CtrlManager.COMPANION_JIEMIAN);
    			dld.setTitleName(str);
    			RequestMaker.sendRequestPetMGR();
    			CtrlManager.startLoading("伙伴", new short[]{ 4604 } );
    		}else if(str.equals("屏蔽")){
    			// Hiding stores the current count in temp_numMaxPlayersOnScreen and sets the count
    			// to 0, then renames the label so its next selection takes the restore branch
    			// below. Example: count 10 becomes temp 10 and count 0, and restoring gives count
    			// 10 and temp 0.
    			MyCanvas.sGameSetting.temp_numMaxPlayersOnScreen = MyCanvas.sGameSetting.numMaxPlayersOnScreen;
    			MyCanvas.sGameSetting.numMaxPlayersOnScreen = 0;
    			((Static)getCtrl(UID_STATIC32)).setText("显示");
    		}else if(str.equals("显示")){
    			MyCanvas.sGameSetting.numMaxPlayersOnScreen = MyCanvas.sGameSetting.temp_numMaxPlayersOnScreen;
    			MyCanvas.sGameSetting.temp_numMaxPlayersOnScreen = 0;
    			((Static)getCtrl(UID_STATIC32)).setText("屏蔽");
    		}else if(str.equals("聊天")){
    			CtrlManager.getInstance().openFile(CtrlManager.CHAT_ROOM);
    		}else if(str.equals("跟踪")){
    			CtrlManager.openWaittingPopUpBox("暂不开放");
    		}else if(str.equals("兑换")){
    			// The Global input limits are set before the input activity starts, and its result
    			// reaches processInput because this screen is passed as the listener.
    			Global.charInputLimit = 10;
    			Global.inputTxtType = 1;
    			Global.initContent = "";
    			Global.gGameActivity.startInputActivity(
    					"输入兑换码", "请输入10个字符", 10, 8,
    					MyCanvas.getInstance(), this,
    					0, 3, null, false);
    		}else if(str.equals("设置")){
    			PopupMenu pm = (PopupMenu)CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN);
    			pm.setList(67,-1,"",null);//直接显示设置
    		}else if(str.equals("VIP")){
    			PopupMenu pm = (PopupMenu)CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN);
    			pm.setList(-1,-1,"",null);
    			// The menu opens with list -1 first, then the VIP menu request is sent for the
    			// player's ID and a loading indicator starts.
    			RequestMaker.sendRequestVipMenu(MyCanvas.player.id);
    			CtrlManager.startLoading("1", (short)4456 );
    		}else if(str.equals("充值")){
    			showChargeScreen();
    		}else if(str.equals("个人乱斗")){
        		String tempStr = "，传送失败";
        		// Both arena entries refuse the transfer while the player is dead, or while arena
        		// data exists with ifShow equal to 0, and show a message ending in the failure
        		// suffix. Otherwise each requests entry with its own battlefield ID.
        		if(!MyCanvas.player.isDead()){
        			if(MyCanvas.getInstance().mulRandomArenaData!=null&&MyCanvas.getInstance().mulRandomArenaData.ifShow==0)
        				CtrlManager.openWaittingPopUpBox("已在活动地图中"+tempStr);
        			else
        				RequestMaker.sendEnterBattleField(MyCanvas.player.id, Const.ID_MulRandomArena);
        		}else{
        			CtrlManager.openWaittingPopUpBox("人物处于死亡状态"+tempStr);
        		}
    		}else if(str.equals("公会夺旗")){
        		String tempStr = "，传送失败";
        		if(!MyCanvas.player.isDead()){
        			if(MyCanvas.getInstance().mulRandomArenaData!=null&&MyCanvas.getInstance().mulRandomArenaData.ifShow==0)
        				CtrlManager.openWaittingPopUpBox("已在活动地图中"+tempStr);
        			else
        				RequestMaker.sendEnterBattleField(MyCanvas.player.id, Const.ID_MulRandomArenaUnion);
        		}else{
        			CtrlManager.openWaittingPopUpBox("人物处于死亡状态"+tempStr);
        		}
    		}
    		// Checked after the text dispatch for any Static label event; when the label is
    		// control 10348, openFile(-1) is called as well.
    		if( obj.getID() == 10348 ) {
    			CtrlManager.getInstance().openFile(-1);
    		}
    	}
    }
    
    public static void showChargeScreen() {
    	// Opens the shared selection menu directly at list 66; the top-up label branch calls this.
    	PopupMenu pm = (PopupMenu)CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN);
    	pm.setList(66,-1,"",null);//直接显示充值
    }

    public static void do91Pay(){
    	String money = "0";
    	// The order serial is a random UUID with its hyphens removed, leaving 32 hexadecimal
    	// characters. The description joins player ID, role ID, channel and server ID with
    	// hyphens, such as 12-3-ch-7.
    	UUID guid = UUID.randomUUID();  
    	String cooOrderSerial = guid.toString();  
    	cooOrderSerial = cooOrderSerial.replace("-", "".trim());  
    	String payDescription = MyCanvas.player.id+"-"+MyCanvas.player.roleId+"-"+Const.channel+"-"+MyCanvas.serverID;
    	NdCommplatform.getInstance().ndUniPayForCoin(cooOrderSerial, Integer.parseInt(money), payDescription, Global.gGameActivity);
    }
    
    private static void doDJoyPay(){
	    // The static CONTEXT is set before the explicit Intent launches DJoyActivity from the game
	    // activity.
	    DJoyActivity.CONTEXT = 1;
		Intent intent = new Intent(Global.gGameActivity, DJoyActivity.class);
		Global.gGameActivity.startActivity(intent);
	}
    private static void doUcPay(){
	}

    Hashtable data = new Hashtable();

	@Override
	public void processInput(String input, int resultCode) {
		// Accepts only a non-null code of exactly 10 characters that passes Utils.isNumOrLetter.
		// Null is checked first so the later calls never receive it, and any failure shows the
		// format message instead of sending.
		if(input ==null || !Utils.isNumOrLetter(input) || input.length()!=10){
			CtrlManager.openWaittingPopUpBox("输入错误，请输入10位字母与数字组成的兑换码");
		}else{
			// Sends the code and shows the in-progress message.
			RequestMaker.sendExchangeEvent(input);
			CtrlManager.openWaittingPopUpBox("输入成功，正在获取兑换品");
		}
	}
}
