/*
 * Mirrors the player's mailbox from server replies. handle rebuilds the mail list, deletes one
 * mail or all read mails, or marks a mail stored, then ORs a bit into mailState and notifies
 * observers, so views can tell which action ran. mailCount tracks the mailbox size and never goes
 * below zero, and the unread count is pushed to the MessageCenterModel singleton. getMail is the
 * linear search by id that storeMail, changeFetchFlag and removeMail share.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.game.MailData;

public class MailModel extends AbstractModel{
	
	/**
	 * These are powers of two so several can be set in mailState at once; nothing shown here
	 * clears them.
	 */
	public static final int MAIL_STATE_GET_MAILS = 1;

	public static final int MAIL_STATE_DEL_MAIL = 2;

	public static final int MAIL_STATE_DEL_DETAIL_MAIL = 4;

	public static final int MAIL_STATE_STORE_MAIL = 8;

	public static final int MAIL_STATE_HAD_READ_MAIL = 16;

	public Vector aMailDataVector = new Vector(); // 所有邮件

	public int mailCount; // 邮箱邮件数量

	public int mailState;

	public boolean handle(Packet packet) {

		int header = packet.getHeader();
		switch (header) {
		case 0x103c: // 申请邮件列表
			// The count is read unsigned, 0 to 65535. A count of 0 keeps the old list and leaves
			// the unread number unchanged.
			int count = packet.readShort() & 0xffff;
			mailCount = count;
			int unreadMsg = 0;
			if (count > 0) {
				aMailDataVector.removeAllElements();
				for (int i = 0; i < count; i++) {
					int mailId = packet.readInt(); // 邮件ID
					byte isRead = packet.readByte(); // 是否已读
					byte sysBoard = packet.readByte(); //系统公告
					String senderName = "系统";
					// A sender name is present on the wire only when this flag is 1, so the read
					// order depends on it.
					if (sysBoard == 1){
						senderName = packet.readString(); // 邮件撰写者
					} 
					String mailTitle = packet.readString(); // 邮件主题
					byte attach = packet.readByte(); // 附带物品
					byte isStore = packet.readByte(); //  是否保存
					
					MailData aMailData = new MailData();
					aMailData.senderName = senderName; // 邮件撰写者
					aMailData.mailID = mailId; // 邮件ID
					aMailData.isStoreMail = (isStore == 1) ? true : false; // 是否保存
					// The wire flag is inverted: 1 means unread, so unread mails go to the front,
					// read ones are appended, and each unread one is counted.
					aMailData.isRead = (isRead == 1) ? false : true; // 是否已读
					aMailData.mailName = mailTitle; // 邮件主题
					aMailData.hasMailItem = (attach == 1) ? true : false; // 附带物品
					aMailData.mailSys = (sysBoard == 1) ? false : true; 
					if (isRead == 1)
						aMailDataVector.insertElementAt(aMailData, 0);
					else
						aMailDataVector.addElement(aMailData);
					if (!aMailData.isRead)
						unreadMsg ++;
				}
				MessageCenterModel.getInstance().setMailNum(unreadMsg);
			}
			mailState |= 1;
			notifyObservers();
			break;
		case 0x1042: // 返回删除邮件消息
			byte result_del = packet.readByte();
			if (result_del == 1) {
				int curMailID = packet.readInt();
				// The count is decremented and floored at zero even when the id is not in the
				// list.
				--mailCount;
				if (mailCount <= 0)
					mailCount = 0;
				removeMail(curMailID);
				CtrlManager.getInstance().openWaittingPopUpBox("删除成功.");
				mailState |= MAIL_STATE_DEL_MAIL;
				mailState |= MAIL_STATE_DEL_DETAIL_MAIL;
				notifyObservers();
			}else{
				CtrlManager.getInstance().openWaittingPopUpBox("删除失败.");
			}
			break;

		case 0x1044: // 返回删除已读邮件消息
			byte result_delAll = packet.readByte();
			if (result_delAll == 1) {
				mailState |= MAIL_STATE_HAD_READ_MAIL;
				cleanHasReadMail();
				notifyObservers();
				CtrlManager.getInstance().openWaittingPopUpBox("删除所有已读成功.");
			}else{
				CtrlManager.getInstance().openWaittingPopUpBox("删除失败.");
			}
			break;
		case 0x1046: // 保存邮件
			byte mailStore = packet.readByte();
			// Only 2 means failure, and it carries no id; any other value is treated as success,
			// with an id following.
			if (mailStore == 2) {
				CtrlManager.getInstance().openWaittingPopUpBox("保存失败.");
				break;
			}
			int mailStoreID = packet.readInt();
			storeMail(mailStoreID);
			mailState |= 8;
			notifyObservers();
			CtrlManager.getInstance().openWaittingPopUpBox("保存成功.");
			break;
		default:
			return false;
		}
		return true;
	}
	
	public void cleanHasReadMail(){
		for(int i = 0; i<aMailDataVector.size(); ++i){
			MailData mail = (MailData) aMailDataVector.elementAt(i);
			if(mail != null && mail.isRead){
				--mailCount;
				if (mailCount <= 0)
					mailCount = 0;
				aMailDataVector.removeElement(mail);
				// Stepping i back after a removal makes the loop revisit the element that shifted
				// into this slot, so it is not skipped.
				--i;
			}
		}
		
	}
	
	public void storeMail(int id){
		MailData md = getMail(id);
		if(md != null)
			md.isStoreMail = true;
	}

	public MailData getMail(int mailID){
		MailData mail;
		final int size = aMailDataVector.size();
		for(int i = 0; i < size; ++i){
			mail = (MailData) aMailDataVector.elementAt(i);
			if(mail != null && mail.mailID == mailID)
				return mail;
		}
		return null;
	}
	
	public void changeFetchFlag(int id){
		MailData md = getMail(id);
		if(md != null)
			md.hasMailItem = false;
	}
	
	public void removeMail(int mailID){
		MailData md = getMail(mailID);
		if(md != null){
			// Only an unread mail lowers the message center's count, by one and floored at zero
			// there.
			if(!md.isRead){
				MessageCenterModel.getInstance().removeMail(-1);
			}
			aMailDataVector.removeElement(md);
		}
	}

}
