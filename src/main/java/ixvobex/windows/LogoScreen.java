/*
 * Drives the title menu. onInit fills a five-entry string list, shows the version number, plays
 * the startup sound and hides control 10302. Button presses (event type 7) open the server list,
 * settings or about screens, or an external link. Answers from confirm popups come back through
 * notifyEvent as wrapped confirm codes. Key 19 asks whether to exit. Starting without a saved
 * account first asks about a guest account, and both paths reach the server list with nextScreen
 * 0.
 */
package ixvobex.windows;

import android.content.Intent;
import android.net.Uri;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordManager;

public class LogoScreen extends ScreenBase {
	private static final byte CONFIRM_Ok = 0x01;
	/**
	 * Codes passed to makeMyConfirmEvent for the popups; notifyEvent matches the decoded value
	 * against them.
	 */
	private static final byte CONFIRM_AUTO_REGISTER_OK = 0x05;
	private static final byte CONFIRM_AUTO_REGISTER_CANCEL = 0x06;
	private static final byte CONFIRM_EXIT_GAME_OK = 0x07;
	private static final byte CONFIRM_EXIT_GAME_CANCEL = 0x08;
	private static final byte CONFIRM_Cancel = 0x02;
	private static final byte CONFIRM_YES = 0x03;
	private static final byte CONFIRM_NO = 0x04;
	private static final byte DO_FIX_GAME = (byte) 0x65;
	private static int sendHTTP = 0;
	private boolean isSure;
	private Static version;

	public final int UID_CUSTOMSCREEN43 = 100;
	public final int UID_IMAGEBOX45 = 101;
	public final int UID_IMAGEBOX46 = 104;
	public final int UID_STRINGLIST44 = 102;
	public final int UID_STATIC7 = 10230;
	public final int UID_IMAGEBOX48 = 103;
	
	@Override
	public boolean onInit() {
		MyCanvas.needCreateSns = true;
		super.onInit();
		setFocusedId(UID_STRINGLIST44);
		StringList menu = ((StringList) getCtrl(UID_STRINGLIST44));
		menu.clean();
		menu.addString("开始游戏");
		menu.addString("注册帐号");
		menu.addString("设置游戏");
		menu.addString("离开游戏");
		menu.addString("关于");
		menu.txtShadingMode = 1;
		menu.txtFocusColor = 0xFFD363;
		menu.setSelBarColor(-1);
		menu.setSelPos(0);
		// Five entries are added, but the list is sized to four lines; e.g. a LINEHEIGHT of 20
		// gives 80 pixels.
		menu.height = menu.LINEHEIGHT * 4;
		menu.init();
		version = ((Static)getCtrl(10230));
		version.setText(MyCanvas.VERSION_NUMBER);
		Global.gSoundScript.playEventSound(0,null);//播放开机声音
		getCtrl(10302).hide();
		return true;
	}
	
	@Override
	public void draw(Graphics g) {
		// The clip is reset first so the black fill covers the whole screen before the controls
		// draw on top.
		g.setColor(0x000000);
		g.resetClip();
		g.fillRect(0, 0, Const.UI_SCREEN_WIDTH, Const.UI_SCREEN_HEIGHT);
		super.draw(g);
	}
	
	@Override
	public void keyPressed(int clickKey) {
		switch(clickKey)
        {
        // Only key 19 is handled, by opening the exit confirmation; other keys are ignored and not
        // passed to the base class.
        case 19:
        	CtrlManager.openConfirmPopUpBox(this,
        			"离开游戏",
        			"确实要退出游戏吗？",
        			CtrlManager
        					.makeMyConfirmEvent(CONFIRM_EXIT_GAME_OK),
        			CtrlManager.makeMyConfirmEvent(CONFIRM_EXIT_GAME_CANCEL));
        	break;
        }
	}

	public void notifyEvent(byte eventType, ItemBase obj) {
		if (CtrlManager.isMyConfirmEvent(eventType)) {
			byte p = CtrlManager.makeMyConfirmEvent(eventType);
			switch (p) {
			case CONFIRM_AUTO_REGISTER_OK:{
				ServerList sl = (ServerList)CtrlManager.getInstance().openFile(CtrlManager.SERVERLISTSCREEN);
				// nextScreen 0 is the login path; the register button uses 1 for the same server
				// list.
				sl.nextScreen = 0;
				break;
			}
			case CONFIRM_AUTO_REGISTER_CANCEL:
				break;
			case CONFIRM_EXIT_GAME_OK:
				// Opens screen -1 before the game exits.
				CtrlManager.getInstance().openFile(-1);
				Global.gGame.exit();
				break;
			case CONFIRM_EXIT_GAME_CANCEL:
				break;
				}
			}
		if (eventType == 7) {
			if(obj.getID() == 10302){
				// Opens the address in an external viewer through an ACTION_VIEW intent on the
				// game activity.
				Uri uri = Uri.parse("http://portal.example");
				Intent intent = new Intent( Intent.ACTION_VIEW, uri);
				Global.gGameActivity.startActivity(intent);
			}
			if(obj.getID() == 10303){//开始游戏
				// Without an account, the player is asked first whether the server should make one
				// (quick play); the answer yes continues as this button does.
				if (RecordManager.getInstance("SK2010JKL").getRecord().accountName.length() == 0) {
					CtrlManager.openConfirmPopUpBox(this, "快速体验", "您还没有帐号，是否由系统自动分配游客帐号，快速体验游戏？",
							CtrlManager.makeMyConfirmEvent(CONFIRM_AUTO_REGISTER_OK),
							CtrlManager.makeMyConfirmEvent(CONFIRM_AUTO_REGISTER_CANCEL));
				} else {
					ServerList sl = (ServerList)CtrlManager.getInstance().openFile(CtrlManager.SERVERLISTSCREEN);
					sl.nextScreen = 0;
				}
			}
			if(obj.getID() == 10304){//注册帐号
				ServerList sl = (ServerList)CtrlManager.getInstance().openFile(CtrlManager.SERVERLISTSCREEN);
				sl.nextScreen = 1;
			}
			if(obj.getID() == 10306){//设置游戏
				ScreenBase sb = CtrlManager.getInstance().openFile(CtrlManager.SETTING_SCREEN);
				sb.setPreviousScreen(this);
			}
			// The about screen is built directly and shown with the same "56" argument that
			// LoginScreen uses for it.
			if(obj.getID() == 10305){//关于 
				ScreenBase sb = new AboutScreen();
				sb.setPreviousScreen(this);
				CtrlManager.getInstance().setCurrentScreen(sb,"56");
			}
		}
	}

	private void fixGame() {
	}
}
