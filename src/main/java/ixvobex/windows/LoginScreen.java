/*
 * Runs the account login form. onInit restores the saved name, password and save-password flag
 * from the "SK2010JKL" record store into the edits and checkboxes. The login button is honoured
 * only when the agreement checkbox 10119 is ticked; isLogin checks field lengths, and sendLogin
 * sends the request and starts a loading overlay. handle then reads the server's replies by packet
 * header: 5 for login errors, 7 for the game server result, and 10 for the queue position. On
 * success the form is saved back to the same record and the actor selection screen opens.
 */
package ixvobex.windows;

import android.view.inputmethod.InputMethodManager;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.RequestMaker;
import ixvobex.ui.Edit;

public class LoginScreen extends ScreenBase {
	/**
	 * Agreement checkbox (10119); index 0 means ticked, and login is refused otherwise.
	 */
	private Button save2;

	public final int UID_CUSTOMSCREEN209 = 2400;
	public final int UID_IMAGEBOX319 = 2401;
	public final int UID_BUTTON321 = 2402;
	public final int UID_IMAGEBOX44 = 2403;
	public final int UID_BUTTON322 = 2404;
	public final int UID_IMAGEBOX45 = 2405;
	public final int UID_IMAGEBOX46 = 2406;
	public final int UID_STATIC48 = 2407;
	public final int UID_STATIC50 = 2408;
	public final int UID_STATIC160 = 2409;
	public final int UID_STATIC159 = 2410;
	public final int UID_EDIT13 = 2411;
	public final int UID_EDIT336 = 2412;
	public final int UID_STATIC51 = 2413;
	public final int UID_BUTTON53 = 2414;
	public final int UID_BUTTON110 = 10119;
	public final int UID_BUTTON44 = 888;
	/**
	 * Confirm code for the queue popup's cancel button, wrapped by makeMyConfirmEvent in handle
	 * and decoded again in notifyEvent.
	 */
	private static final byte CANCEL_LOGIN_QUEUE = 1;
	int loginState = RegistScreen.LOGIN_TRY_IT;
	public int serverID;

	public boolean onInit() {
		if(getCtrl(10128) != null)
			((Static)getCtrl(10128)).setMode(262144, true);
		super.onInit();
		// 2412 is the account name edit and 2411 the password edit, as isLogin and saveAccount
		// read them.
		setFocusedId(2412);
		//get saved account data
		RecordManager rm = RecordManager.getInstance("SK2010JKL");
		rm.load();
		RecordData aRecordData = rm.getRecord();
		String accountName = aRecordData.accountName;
		String accountPassWord = aRecordData.accountPassWord;
		boolean saveAccount = aRecordData.savePassword;
		Edit userName = ((Edit)getCtrl(2412));
		userName.setEditString(accountName);
		userName.focusColor = 0;
		Edit password = ((Edit)getCtrl(2411));
		password.setEditString(accountPassWord);
		password.focusColor = 0;
		Button save = ((Button)getCtrl(2414));
		// Index 0 marks the save-password checkbox as set, matching the test in saveAccount.
		save.setimgtxtIndex(saveAccount?0:1);
		save.focusColor = 0;
		save2 = ((Button)getCtrl(10119));
		// Starts ticked on every init; this is not restored from the record.
		save2.setimgtxtIndex(0);
		save2.focusColor = 0;
		((Button)getCtrl(2402)).py -= 2;
		((Button)getCtrl(2402)).setimgtxtIndex(1);
		((ImageBox)getCtrl(2401)).setMode(262144, true);
		((Static)getCtrl(10264)).setVisible(false);
		((Button)getCtrl(10265)).setVisible(false);
		((Static)getCtrl(10266)).setVisible(false);
		((Static)getCtrl(10248)).setMode(262144, true);
		return true;
	}
	
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
		boolean b = false;
		switch (clickKey) {
			default:
				break;
			case 17:
				// Key 17 is routed to the login button as event type 0 unless focus is on the save
				// checkbox, button 888 or the agreement checkbox; b then keeps super.update from
				// also seeing the key.
				if (focusedCtrl.getID() != UID_BUTTON53 && focusedCtrl.getID() != UID_BUTTON44 && focusedCtrl.getID() != 10119) {
					notifyEvent((byte) 0, getCtrl(UID_BUTTON321));
					b = true;
				}
				break;
		}
		if (!b){
			// While control 10128 has focus, the key is replayed as key 17 on button 888, and
			// focus is then put back, so 10128 acts as that button.
			if(focusedCtrl.getID() == 10128){
				setFocusedId(UID_BUTTON44);
				super.update(key, 17, nKeyx, nKeyy, fxTime);
				setFocusedId(10128);
			}else{
				super.update(key, clickKey, nKeyx, nKeyy, fxTime);
			}
		}
	}

	/**
	 * The checks run in order and stop at the first failure, which shows a popup. The name must be
	 * 3 to 10 characters (e.g. "ab" fails), and the password 6 to 16. Only when all pass does it
	 * call sendLogin and return true.
	 */
	public boolean isLogin()
	{
		boolean z;
		//判断用户名
		if(((Edit)getCtrl(2412)).getString() == null || ((Edit)getCtrl(2412)).getString().equals(""))
		{
			CtrlManager.openWaittingPopUpBox("用户名不能为空");
			z = false;
		}else if(((Edit)getCtrl(2412)).getString().length() < 3 || ((Edit)getCtrl(2412)).getString().length()>10)
		{
			CtrlManager.openWaittingPopUpBox("用户名应大于3位数字,小于10位数字");
			z = false;
		}
		//判断密码
		else if(((Edit)getCtrl(2411)).getString() == null || ((Edit)getCtrl(2411)).getString().equals("") ||((Edit)getCtrl(2411)).getString().length() > 16 || ((Edit)getCtrl(2411)).getString().length() < 6)
		{
			CtrlManager.openWaittingPopUpBox("密码不能为空,并且密码长度不能小于6位数字，密码长度不能大于16位数字!");
			z = false;
		}else{
			sendLogin();
			z = true;
		}
		return z;
	}

	public void notifyEvent(byte eventType, ItemBase obj) {
		//若用户点了电信服务与隐私协议,跳转到相关页面
		if(eventType == 7 && obj.getID() == 10248){
			AboutScreen sb = new AboutScreen();
			sb.setPreviousScreen(this);
			CtrlManager.getInstance().setCurrentScreen(sb,"56");
			sb.showUpDownArrow(true);
		}
		//点击登录
		if(obj.getID() == UID_BUTTON321 && eventType == 7)
		{
				// saveAccount runs after isLogin whether or not validation passed, since the
				// result of isLogin is not used.
				if(save2.getTxtImgIndex() == 0){
					isLogin();
					saveAccount();
				}else{
					CtrlManager.openWaittingPopUpBox("不同意《用户协议》无法进入游戏");
				}
		}
		//点击断开连接
		else if(obj.getID() == UID_BUTTON322 && eventType == 7)
		{
			// Stops the socket if one is open, saves the form, then returns to the logo screen.
			if(MyCanvas.socket!=null)
				MyCanvas.socket.stop();
			saveAccount();
			CtrlManager.getInstance().openFile(CtrlManager.LOGOSCREEN);
		}
		//点击复选框
		else if (eventType == 7)
		{
			if(obj.getID() == UID_BUTTON53)
			{
				 Button button = (Button)obj;
	             int index = button.getTxtImgIndex();
	             // 1 - index toggles the checkbox between 0 and 1.
	             index = 1-index;
	             button.setimgtxtIndex(index);
			}else if(obj.getID() == 10119){
				Button button = (Button)obj;
	             int index = button.getTxtImgIndex();
	             index = 1-index;
	             button.setimgtxtIndex(index);
			}else if(obj.getID() == 2401){
				// A tap on image 2401 hides the soft keyboard from the game view's window.
				InputMethodManager input =
						(InputMethodManager) Global.gGameView.getContext().getSystemService("input_method");
						input.hideSoftInputFromWindow(Global.gGameView.getWindowToken(),0);
			}
		}
		else if (CtrlManager.isMyConfirmEvent(eventType)) {
			// Decodes the confirm code; cancelling the queue sends the cancel request, closes the
			// popup and returns to the logo screen.
			int c = CtrlManager.makeMyConfirmEvent(eventType);
			switch (c) {
			default:
				break;
			case CANCEL_LOGIN_QUEUE:
				RequestMaker.sendRequestListCancelMsg();
				CtrlManager.getInstance().showPopBack();
				CtrlManager.getInstance().openFile(CtrlManager.LOGOSCREEN);
				break;
				}
			}
	}

	/**
	 * Reads the same edits as isLogin but only rejects empty values. It logs in to
	 * MyCanvas.serverID, not this screen's serverID field.
	 */
	public void sendLogin() {
		String accountName = ((Edit) getCtrl(UID_EDIT336)).getString();
		if (accountName.length() == 0) {
			CtrlManager.openWaittingPopUpBox("未填写用户名！");
		} else {
			String accountPassword = ((Edit) getCtrl(UID_EDIT13)).getString();
			if (accountPassword.length() == 0) {
				CtrlManager.openWaittingPopUpBox("未填写密码！");
			} else {
				RequestMaker.sendAccountLogin(MyCanvas.serverID, accountName, accountPassword);
				// The loading overlay is given headers 0x05 and 0x0a, the same values that handle
				// treats as a login error and a queue position.
				CtrlManager.startLoading("登录中,请稍后......", new short[] {0x05,0x0a});
			}
		}
	}
	
	/**
	 * Returns false for headers it does not know, so other handlers can see the packet; every
	 * handled header returns true.
	 */
	public boolean handle(Packet packet) {
		short header = packet.getHeader();
		switch(header)
        {
        default:
            return false;

        case 5: // '\005'
            short codeLogin = packet.readShort();
            String infoLoing = packet.readString().trim();
            switch (codeLogin) {
            // Only 1006 records the account-not-exists state. 1008 has no break and falls into
            // 1007, so the loading UI is ended twice there. For every code, the server's message
            // is shown next.
            case 1006:
            	MyCanvas.getInstance().endLoadingUi();
                loginState = RegistScreen.LOGIN_ACCOUNT_NOT_EXISTS;
                break;

            case 1008:
				MyCanvas.getInstance().endLoadingUi();
            case 1007:
            	MyCanvas.getInstance().endLoadingUi();
            	break;
            }
            CtrlManager.openWaittingPopUpBox(infoLoing);
            break;

        case 7: // '\007'
        	int accountId = packet.readInt();
        	int verifyCode = packet.readInt();
            int result = packet.readShort();
            // The trailing string and short are read and discarded so the whole reply is consumed.
            packet.readString();
            packet.readShort();
            switch(result){
            // The account is saved before switching screens. The actor request goes out with the
            // received id and code, and the calling thread then sleeps 500 ms before accountId is
            // stored on MyCanvas.
            case 8:
            //登陆游戏服务器成功
            	saveAccount();
            	MyCanvas.LOG_IN_GAME_SERVER_SUCCESS = true;
            	ActorSelScreen screen = (ActorSelScreen)CtrlManager.getInstance().openFile(CtrlManager.ACTORSELSCREEN);
            	
            	ActorSelScreen.requestActor(accountId, verifyCode);
            	try {
    				Thread.sleep(500);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
            	
            	MyCanvas.accountId = accountId;
            	break;
            // A full server returns at once, so the common clearPopup below is skipped here.
            case 9:
            	CtrlManager.getInstance().clearPopup();
            	CtrlManager.openWaittingPopUpBox("服务器满员人数达到上限!");
            	return true;
            }
            CtrlManager.getInstance().clearPopup();
            break;
            
        case 10: // '\n'
			// index is the number of players ahead in the queue. The popup's cancel button sends
			// CANCEL_LOGIN_QUEUE back to notifyEvent.
			int index = packet.readInt();
			// 弹出一个提示信息
			CtrlManager.getInstance().clearPopup();
			CtrlManager.getInstance().openConfirmPopUpBox(this,
					"登录排队",
					"你前面有NEWLINE" + index + "名玩家NEWLINE排队等待登录，请稍候。",
					(byte) 3,
					CtrlManager
							.makeMyConfirmEvent(CANCEL_LOGIN_QUEUE),
					"", "取消", -1,
					1, 1);
			break;
		}
		return true;
	}

	/**
	 * The name is always written. The password is written only when checkbox 2414 has index 0 and
	 * is blanked otherwise, so an unticked box erases a password stored earlier.
	 */
	private void saveAccount(){
		Button saveButton = ((Button)getCtrl(2414));
		//保存账号
		RecordManager rm = RecordManager.getInstance("SK2010JKL");
		RecordData aRecord=rm.getRecord();
		aRecord.accountName = ((Edit)getCtrl(2412)).getString();
		aRecord.savePassword = saveButton.getTxtImgIndex()==0;
		if(aRecord.savePassword)
			aRecord.accountPassWord = ((Edit)getCtrl(2411)).getString();
		else
			aRecord.accountPassWord = "";
		rm.save();
	}
}
