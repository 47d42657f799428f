/*
 * Decodes server replies about one mail: its details, and the results of fetching its attachment,
 * deleting it and storing it. Each success sets mailInfoState to record which reply arrived, then
 * notifies observers, which read the public fields. Failures only show a popup.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

import ixvobex.CtrlManager;
import ixvobex.game.GameItem;

public class EmailDetailModel extends AbstractModel{
		public static final int STATE_MAIL_INFO = 1;
		public static final int STATE_MAIL_FETCH = 2;
		public static final int MAIL_STATE_DEL_MAIL = 3;
		public static final int MAIL_STATE_STORE_MAIL = 4;
	// 服务器和client端需要的数据
		public int mailID;//邮件id
		public String mailName;//邮件名称
		public boolean isRead;//是否已读邮件
		public boolean isSys;//是否系统邮件
		public String senderName;
		public String sendMailDate;//发送日期
		public boolean isStore;//是否收藏
		public String expiresDate;//过期时间
		public GameItem aItem;//邮件道具
		public int money;//邮件金钱
		public String receiveContent;
	// 本地数据
		public int mailInfoState;
	public EmailDetailModel() {
	}
	public boolean handle(Packet p) {

		int topicNum = p.getHeader();
		byte mailRead,mailSys,hasStoreMail,hasText,hasMailItem;
		switch (topicNum) {
			// Several fields are optional and read only when a flag byte asks for them: the sender
			// name for player mail, the expiry days for mail not stored, the item block, and the
			// text. If no item is present, aItem keeps its earlier value.
			case 4158:
				mailID = p.readInt();
				mailName = p.readString();
				mailRead = p.readByte();
				// A byte of 0 means the mail is read; for the system flag, 0 means system mail.
				isRead = (mailRead==0);
				mailSys = p.readByte();// 0 系统邮件  1 玩家邮件
				isSys = (mailSys==0);
				senderName = "系统";
				if(mailSys==1)
				senderName =p.readString();
				sendMailDate = p.readString();
				hasStoreMail = p.readByte();
				isStore = (hasStoreMail==1);
				expiresDate ="永久";
				if(hasStoreMail==0)
				expiresDate =p.readInt()+"天";

				hasMailItem = p.readByte();//邮件中是否有物品 0 没有 1 有
				if(hasMailItem==1){
					short imageIndex =p.readShort();
					imageIndex=(short) (0xffff & imageIndex);
					String itemName =p.readString();
					byte type =p.readByte();
					byte num =p.readByte();
					aItem = new GameItem();
					aItem.itemImageIndex=imageIndex;
					aItem.itemName=itemName;
					aItem.itemType=type;
					aItem.itemNum=num;
				}
				money=p.readInt();
				hasText = p.readByte();
				receiveContent="无内容";
				if(hasText==1)
				receiveContent = p.readString();
				if(isSys)
					senderName = "系统";
				mailInfoState = STATE_MAIL_INFO;
				notifyObservers();
				break;
			case 4168:
				byte fecthResult = p.readByte();//提取结果
				if(fecthResult==0){
					CtrlManager.getInstance().openWaittingPopUpBox("提取失败.");
					break;
				}
				mailInfoState = STATE_MAIL_FETCH;
				// The attachment and money are cleared locally so the view shows them as taken.
				aItem =null;
				money=0;
				 CtrlManager.getInstance().openWaittingPopUpBox("提取成功.");
				notifyObservers();
				break;
			case 4162:
				byte result_del = p.readByte();//删除结果
				if(result_del==1){
					// The trailing int is read and discarded to consume the rest of the reply.
					p.readInt();
					CtrlManager.getInstance().openWaittingPopUpBox("删除成功.");
					mailInfoState = MAIL_STATE_DEL_MAIL;
					notifyObservers();
				}else
					CtrlManager.getInstance().openWaittingPopUpBox("删除失败.");
				break;
			case 4166:
				byte mailStore = p.readByte();//保存结果
				if(mailStore==0){
					CtrlManager.getInstance().openWaittingPopUpBox("保存失败.");
					break;
				}
				p.readInt();//保存成功
				CtrlManager.getInstance().openWaittingPopUpBox("保存成功.");
				mailInfoState = MAIL_STATE_STORE_MAIL;
				notifyObservers();
				break;
			default:
				return false;
		}
		return true;
	}
}
