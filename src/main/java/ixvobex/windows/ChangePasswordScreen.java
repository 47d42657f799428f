/*
 * Lets the player change the account password: the old, new and confirmation fields are read on
 * OK, checked for a match and a 6-to-16 character length, and then sent to the server. The new
 * password is then kept in the static accountPassword, which save writes into the local record.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.RequestMaker;
import ixvobex.ui.Edit;

/**
 * 修改密码界面
 */
public class ChangePasswordScreen extends ScreenBase {
	
	/**
	 * 密码最大长度值
	 */
	private static final int PASSWORD_LENGTH = 16;
	
	public static boolean changeName=false;
	
	public static String accountName="";
	public static String accountPassword="";
	
	Button closeButton=null;
	Button okButton=null;
	Button cancelButton=null;
	Edit oldPasswordText=null;
	Edit passwordText=null;
	Edit confirmPasswordText=null;
	Static errorInfo=null;
	
	
  	public ChangePasswordScreen () {
		  
	
  	}
  	
	
	
	
	/**
	 * 初始化所有ui
	 */
	public boolean onInit() {
		
		// Each edit is capped at PASSWORD_LENGTH characters, the same upper bound onOkPressed
		// checks.
		okButton = (Button)getCtrl(10406);
		cancelButton = (Button)getCtrl(10407);
		closeButton = (Button)getCtrl(10351);
		oldPasswordText = (Edit)getCtrl(903);
		passwordText = (Edit)getCtrl(10430);
		confirmPasswordText=(Edit)getCtrl(10431);
		oldPasswordText.setCharLimit(PASSWORD_LENGTH);
		passwordText.setCharLimit(PASSWORD_LENGTH);
		confirmPasswordText.setCharLimit(PASSWORD_LENGTH);
		errorInfo=(Static)getCtrl(10432);
		useDirtyRect=true;
		return super.onInit();
	}
	
	/**
	 * 处理事件
	 */
	public void notifyEvent(byte eventType, ItemBase obj) {
		// Every event marks the screen dirty, so a new errorInfo text gets redrawn.
		touchDirty();
		if(eventType==7)
		{
			if (obj == closeButton||obj==cancelButton) {
				CtrlManager.getInstance().showPopBack();
				return;
				
			}
			if(obj==okButton){
				onOkPressed();
			}
			
		}
	}
	
	
	
	/**
	 * 保存密码
	 */
	public static void save()
	{
		// Overwrites only the password in the stored record, then saves the store under the same
		// name.
		RecordData rd = RecordManager.getInstance("SK2010JKL").getRecord();
		rd.accountPassWord = accountPassword;
		RecordManager.getInstance("SK2010JKL").save();
	}
	
	
	private void onOkPressed(){
		String oldPass=oldPasswordText.getString();
		String pass1=passwordText.getString();
		String pass2=confirmPasswordText.getString();
		
		// The match check comes first, so mismatched passwords report the mismatch even when both
		// are too short.
		if(!pass1.equals(pass2)){
			errorInfo.setText("两次输入的密码不一致！");
		}else if(pass1.length()<6||pass1.length()>16){
			errorInfo.setText("密码长度必须在6位到16位之间");
		}else{
			RequestMaker.sendRequestPasswordChange(MyCanvas.player.id,oldPass,pass1);
			// accountPassword is updated as soon as the request is sent, before any server reply.
			accountPassword=pass1;
			CtrlManager.getInstance().showPopBack();
		}

	
	}
	

	

	

}
