/*
 * Keeps the player's friend list in a Vector and updates it from server packets. handle switches
 * on the packet header: the full-list reply clears the vector and reads every entry through
 * loadFriend, the add reply reads one entry on success, and the delete reply removes the named
 * friend through delFriend. Each change to the list is followed by notifyObservers. Add and delete
 * results are shown in a popup.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.game.FriendData;

public class FriendModel extends AbstractModel {
	// 所有好友信息
	public Vector aFriendDataVec = new Vector();

	// 加载玩家好友数据
	public void loadFriend(Packet packet, int count) {
		// Fields must be read in this fixed wire order. Each entry goes in at index 0, so a batch
		// ends up reversed: A, B, C in the packet are stored as C, B, A.
		for (int i = 0; i < count; i++) {
			FriendData aFriend = new FriendData();
			aFriend.friendName = packet.readString(); // 好友姓名
			aFriend.id = packet.readInt(); // 好友角色id
			aFriend.onLine = packet.readByte(); // 在线状态
			aFriend.friendLevel = packet.readByte(); // 好友等级
			aFriend.frienFroession = packet.readByte(); // 好友职业
			aFriend.freindlyLevel = packet.readByte(); // 友好度级别
			aFriend.progress = packet.readByte();// 友好度进度
			aFriendDataVec.insertElementAt(aFriend, 0);
		}
	}

	// 删除好友
	public void delFriend(String strName) {
		int size = aFriendDataVec.size();
		// Only the first exact name match is removed. The break is required because size is cached
		// before the loop while removal shrinks the vector.
		for (int i = 0; i < size; i++) {
			FriendData aFriend = (FriendData) aFriendDataVec.elementAt(i);
			if (aFriend.friendName.equals(strName)) {
				aFriendDataVec.removeElement(aFriend);
				break;
			}
		}
	}

	public boolean handle(Packet packet) {
		boolean ret = true;
		int header = packet.getHeader();
		switch (header) {
		case 0xbec: {// 添加好友
			byte addFriend = packet.readByte(); // 结果
			// A result code outside 1 to 5 leaves info empty, and the popup still opens with it.
			String info = "";
			if (addFriend == 1) {
				info = "添加好友成功!";
				loadFriend(packet, 1); // 调用加载好友方法
				notifyObservers();
			} else if (addFriend == 2) {
				info = "超过好友添加上限!";
			} else if (addFriend == 3) {
				info = "角色不存在!";
			} else if (addFriend == 4) {
				info = "角色名错误!";
			} else if (addFriend == 5) {
				info = "已经在好友列表中!";
			}
			CtrlManager.openWaittingPopUpBox(info);
			break;
		}
		case 0xbee: {// 删除好友
			byte delResult = packet.readByte(); // 结果
			String info;
			if (delResult == 1) {
				info = "删除成功!";
				String strName = packet.readString(); // 好友姓名
				delFriend(strName);
				notifyObservers();
			} else {
				info = "删除失败!";
			}
			CtrlManager.openWaittingPopUpBox(info);
			break;
		}
		case 0xbf2: {// 申请好友资料
			aFriendDataVec.removeAllElements();
			// The count is a signed byte, so at most 127 entries are read, and a negative value
			// reads none.
			byte count = packet.readByte(); // 列表大小
			loadFriend(packet, count); // 调用加载好友方法
			notifyObservers();
			break;
		}
		default:
			ret = false;
		}
		return ret;
	}

}
