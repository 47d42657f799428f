/*
 * Collects a recharge card number and password, checks them locally and posts them with the
 * player, role, server, channel code and amount to an HTTP charge URL. The request runs on a new
 * thread while a loading indicator shows, and the loading ends after the response is handled.
 * initialize must supply channelCode and money before OK is pressed.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.HttpRequest;
import com.jalrofen.sking.network.HttpResponse;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Hashtable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.ui.Edit;

public class ChargeInputPopScreen extends ScreenBase {

	Button closeButton = null;
	Button okButton = null;
	Button cancelButton = null;
	Edit cardNumberText = null;
	Edit passwordText = null;
	Static errorInfo = null;
	
	/**
	 * Set by initialize and passed unchanged into the charge request.
	 */
	String channelCode;
	short money;

	// 构造方法
	public ChargeInputPopScreen() {

	}
	
	public void initialize(String channelCode,short money){
		this.channelCode=channelCode;
		this.money=money;
	}

	// 初始化数据
	public boolean onInit() {

		okButton = (Button) getCtrl(10406);
		cancelButton = (Button) getCtrl(10407);
		closeButton = (Button) getCtrl(10351);
		cardNumberText = (Edit) getCtrl(10430);
		passwordText = (Edit) getCtrl(10431);
		cardNumberText.setCharLimit(30);
		passwordText.setCharLimit(30);
		errorInfo = (Static) getCtrl(904);

		return super.onInit();
	}


	public void notifyEvent(byte eventType, ItemBase obj) {
		if (eventType == 7 && obj == okButton) {
			final String strCardNo=cardNumberText.getString();
			final String strCardPass=passwordText.getString();
			
			if(checkInput(strCardNo,strCardPass)){

				CtrlManager.getInstance().startLoading("等待http响应", (short) 0x3e7);
				// The HTTP call runs off the event handler's thread, so notifyEvent returns right
				// away.
				new Thread(){
					public void run(){

						
						doSendHttpCharge(MyCanvas.player.id,MyCanvas.player.roleId,MyCanvas.serverID,channelCode,money,strCardNo,strCardPass,Const.channel);
						// Runs after doSendHttpCharge returns, on every response path.
						CtrlManager.getInstance().endLoading();
					}
				}.start();

			}

		} else if (eventType == 7 && obj == cancelButton) {
			CtrlManager.getInstance().showPopBack();
		} else if (eventType == 7 && obj == closeButton) {
			CtrlManager.getInstance().showPopBack();
		}
	}
	
	
	private void doSendHttpCharge(int id,int roleId,int serverId,String channelCode,short money,String strCardNo,String strCardPass,short channel){
		
		HttpRequest hreq=new HttpRequest();//调用http请求
		HttpResponse hres=hreq.doSendRequestPost(RequestMaker.makeUrlYiBaoCharge(), new String[]{""+id, ""+roleId, ""+serverId, channelCode, ""+money,strCardNo,strCardPass,""+channel});
		
		// With no response, a network error is shown and this popup stays open.
		if(hres==null){
			CtrlManager.getInstance().openWaittingPopUpBox("网络异常，请稍候再试。");
		}else{
			
			// The response body is parsed into key/value pairs; check_result "0" means failure and
			// msg carries the error code shown.
			Hashtable table=Utils.parseKeyValueContent(hres.content);
			String checkResult=(String)table.get("check_result");

			Utils.println("hres.content:"+hres.content);
			Utils.println("checkResult:"+checkResult);
			
			// The popup is closed before the result is checked, so on any result other than "0" it
			// simply closes.
			CtrlManager.getInstance().showPopBack();
			
			if(checkResult.equals("0")){
				
				final String msg=(String)table.get("msg");
				
				
				CtrlManager.getInstance().openConfirmPopUpBox(null, "充值失败", "充值失败，请稍候再试。错误码："+msg, (byte)-1, (byte)-1).setSoftKey("", "关闭");
				
				
			}
			
			
		}
		
	}

	
	/**
	 * Checks run in order and only the first failure is shown: the card number must be non-empty,
	 * at least 6 characters long and all digits, and the password must be non-empty and all
	 * digits. For example, "12345" fails as too short.
	 */
	private boolean checkInput(String name,String pass){
		boolean ok=false;
		
		if(name.length()<=0){
			CtrlManager.openWaittingPopUpBox("充值卡号不能为空！");
		}else if(name.length()<6){
			CtrlManager.openWaittingPopUpBox("充值卡号太短！");
		}else if(!Utils.isNum(name)){
			CtrlManager.openWaittingPopUpBox("充值卡号只能是数字！");
		}else if(pass.length()<=0){
			CtrlManager.openWaittingPopUpBox("充值卡密码不能为空！");
		}else if(!Utils.isNum(pass)){
			CtrlManager.openWaittingPopUpBox("充值卡密码只能是数字！");
		}else{
			ok=true;
		}
		
		return ok;
	}

	
	
	
	
}
