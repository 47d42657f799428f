/*
 * Parses the server's replies to sending mail: header 4152 answers the send request and header
 * 4154 gives the final outcome. On success each reply sets stateSendMail (STATE_SEND_MAIL, then
 * STATE_SEND_MAIL_RESULT) before notifying observers, so they can tell which step finished;
 * failures only open a popup. Unknown headers return false.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

import ixvobex.CtrlManager;

public class SendMailModel extends AbstractModel {
	public static final int STATE_SEND_MAIL = 1;
	public static final int STATE_SEND_MAIL_RESULT = 2;
	public int stateSendMail;
	public int receiveID;			//接受邮件的用户ID
	public int codeID;				//发送邮件的代号
	@Override
	public boolean handle(Packet packet) {
		boolean processed = true;
		int header = packet.getHeader();
		switch (header) {
		case 4152:
			byte result = packet.readByte();
			//发送的邮件超出对方邮箱的上限，不能发送
			final byte E_MAIL_INBOX_FULL = 2 ;
			//链接遇到错误，找不到发送邮件的角色，不可以发送邮件
			final byte E_MAIL_NO_ROLE = 3 ;
			//服务器繁忙，无法发送邮件
			final byte E_MAIL_SERVER_BUSY = 4 ;
			//钱币不足，不能发送邮件
			final byte E_MAIL_LACK_MONEY = 5 ;
			//不能给自己发送邮件
			final byte E_MAIL_SEND_SELF =6 ;
			//未知错误
			final byte E_MAIL_UNKONW_ERROR =7; 
			// Result 1 carries the mail code ID followed by the receiver ID; any result from 2 to
			// 7 picks a popup, and any other value is ignored.
			if( result == 1){
				codeID=packet.readInt();
                receiveID=packet.readInt();
                stateSendMail=STATE_SEND_MAIL;
                notifyObservers();
			}else if(result ==E_MAIL_INBOX_FULL){
				CtrlManager.getInstance().openWaittingPopUpBox("目标邮箱已满,不能发送.");
			}else if(result==E_MAIL_NO_ROLE){
				CtrlManager.getInstance().openWaittingPopUpBox("玩家不存在");
			}else if(result==E_MAIL_SERVER_BUSY){
				CtrlManager.getInstance().openWaittingPopUpBox("服务器繁忙,请稍后在试!");
			}else if(result==E_MAIL_LACK_MONEY){
				CtrlManager.getInstance().openWaittingPopUpBox("没有足够的银币!");
			}else if(result==E_MAIL_SEND_SELF){
				CtrlManager.getInstance().openWaittingPopUpBox("邮件无法发送!");
			}else if(result==E_MAIL_UNKONW_ERROR){
				CtrlManager.getInstance().openWaittingPopUpBox("无法发送!");
			}
			
			break;
		case 4154:
			byte result_mail = packet.readByte();
			// Observers are notified before the success popup opens; a failed result leaves
			// stateSendMail unchanged.
			if(result_mail==1){
				stateSendMail=STATE_SEND_MAIL_RESULT;
				notifyObservers();
				CtrlManager.getInstance().openWaittingPopUpBox("邮件发送成功!");
			}else{
				CtrlManager.getInstance().openWaittingPopUpBox("邮件发送失败!");
			}
			break;
		default:
			processed = false;
			break;
		}
		return processed;
	}
}
