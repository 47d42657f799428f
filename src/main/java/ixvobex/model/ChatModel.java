/*
 * Buffers incoming chat lines per channel and turns server packets into either chat text or item
 * and task detail screens. For packet 2032, handle reads a chat message and builds a coloured
 * prefix. It maps the message type to one of five channel buffers through addMsg, records that
 * channel in curChatType, notifies CtrlManager and echoes the line to the canvas text widgets;
 * addChatRoomMsg later copies a buffer into a chat room view. For packet 2050, it decodes a
 * looked-up item into a popup or a task into a TaskDetailScreen. The buffers are static, so every
 * instance shares them.
 */
package ixvobex.model;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.StopWatch;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.GameItem;
import ixvobex.game.MosaicItem;
import ixvobex.windows.ChatRoom;
import ixvobex.windows.TaskDetailScreen;

public class ChatModel extends AbstractModel {
	private int curChatType;
	/**
	 * One Vector of message strings per channel index 0 to 4. It is static, so running the
	 * constructor again replaces all five and drops every stored line.
	 */
	static private Vector[] chatMsgVector = new Vector[5];
	public static final int SYNTHESIZE_CHAT = 0;
	public static final int PRIVATE_CHAT = 1;
	public static final int UNION_CHAT = 2;
	public static final int TEAM_CHAT = 3;
	public static final int SYSTEM_CHAT = 4;
	public StopWatch sw = StopWatch.getInstance();

	public ChatModel(){
		for(int i =0;i<chatMsgVector.length;i++){
			// chatBufferSize is only the initial capacity here; the actual cap is applied in
			// addMsg.
			chatMsgVector[i] = new Vector(MyCanvas.sGameSetting.chatBufferSize);
		}
    	sw.startTime();
	}
	public int getCurChatType(){
		return this.curChatType;
	}

	public void addMsg(int msgType,String chatMsg){
		// Keeps each buffer as a sliding window: with chatBufferSize 3 and three stored lines, the
		// oldest at index 0 is dropped before appending, leaving three. A size of zero or less
		// disables the cap. msgType must be 0 to 4 or the array index throws.
		if(chatMsgVector[msgType].size()>=MyCanvas.sGameSetting.chatBufferSize&&MyCanvas.sGameSetting.chatBufferSize>0)
			chatMsgVector[msgType].removeElementAt(0);
		chatMsgVector[msgType].addElement(chatMsg);
	}
	public void rmvAllMsg(){
		for(int i = 0;i<chatMsgVector.length;i++){
			chatMsgVector[i].removeAllElements();
		}
	}
	/**
	 * With all true, replays every buffered line of typeMsg in order. Otherwise it appends only
	 * the newest line, and only when the last handled message went to that same channel, so
	 * calling it after each update adds each line once to the view showing that channel.
	 */
	public void addChatRoomMsg(int typeMsg,TextEx aTextEx,boolean all){
		 int size = chatMsgVector[typeMsg].size();
		if(all){
			for(int i =0;i<size;i++){
				String str = (String)chatMsgVector[typeMsg].elementAt(i);
				aTextEx.addStringForChart(str);
			}
			return;
		}
		if(size>0 && curChatType == typeMsg ){
					String str = (String)chatMsgVector[typeMsg].lastElement();
					aTextEx.addStringForChart(str);
		}
	}

	public boolean handle(Packet p) {
		int topicNum = p.getHeader();
		String chatContent = "";
		switch (topicNum) {

			case 2032 :
				byte chatType = p.readByte();
				String str = "";
				// Type 0 is private chat. The prefix names the other party: the target when the
				// local player sent it, the source otherwise. Only incoming private messages play
				// a sound.
				if(chatType==0){
					ChatRoom.PERSON_CHATYN = true;
					int srcID = p.readInt();
					String srcName = p.readString();
					int distID = p.readInt();
					String distName = p.readString();
					if (MyCanvas.player.name.equals(srcName)) {
						str = AdvancedString.color(0x00ccff)
								+ "[ROLE_NAME_START" + distName + ","
								+ distID + "/ROLE_NAME_END]";
						str = AdvancedString.color(0x00ccff) + "[私]你对"
								+ str + "说:";
					} else {
						str = AdvancedString.color(0xffffff)
								+ "[ROLE_NAME_START" + srcName + ","
								+ srcID + "/ROLE_NAME_END]";
						str = AdvancedString.color(0xffffff) + "[私]"+ str +"对你说:";
						// 有人对我说话，播放音效。
						Global.gSoundScript.playEventSound(2, null);
					}
				}else if(chatType==5){
					byte t = p.readByte();
					str = AdvancedString.color(0xffffff)+ "[系]";
					if(t==1){
						str = AdvancedString.color(0xff0000)+ "[系]";
						chatType = 1;
					}else if(t==2)
						chatType=2;
					else if(t==3)
						chatType=3;
					else if(t==4)
						chatType=4;
					else if(t==5)
						str = AdvancedString.color(0xff0000)+ "[系]";
				}
				// Types other than 0 and 5 get no prefix, so str is just the content.
				chatContent = p.readString();
				str += chatContent;
				// Each branch stores and shows the line only if the matching chatChannel setting
				// is 1. Otherwise the line is dropped and curChatType is left unchanged.
				if(chatType==0){
					if(MyCanvas.sGameSetting.chatChannel[PRIVATE_CHAT]==1){
						this.curChatType = PRIVATE_CHAT;
						addMsg(curChatType, str);
						CtrlManager.getInstance().update(this);
						if(MyCanvas.aTextEx!=null)
							MyCanvas.aTextEx.addStringForChart(str);
					}
				}else if(chatType==2){
					// The team flag is set even when the team channel is switched off.
					ChatRoom.TEAM_CHATYN = true;
					if(MyCanvas.sGameSetting.chatChannel[TEAM_CHAT]==1){
						this.curChatType = TEAM_CHAT;
						addMsg(curChatType, str);
						CtrlManager.getInstance().update(this);
						if(MyCanvas.aTextEx!=null)
							MyCanvas.aTextEx.addStringForChart(str);
					}
				}
				else if(chatType==4){
					if(MyCanvas.sGameSetting.chatChannel[UNION_CHAT]==1){
						this.curChatType = UNION_CHAT;
						addMsg(curChatType, str);
						CtrlManager.getInstance().update(this);
						if(MyCanvas.aTextEx!=null)
							MyCanvas.aTextEx.addStringForChart(str);
					}
				}
				else if(chatType==1 || chatType==3){
					if(MyCanvas.sGameSetting.chatChannel[SYNTHESIZE_CHAT]==1){
						this.curChatType = SYNTHESIZE_CHAT;
						addMsg(curChatType, str);
						CtrlManager.getInstance().update(this);
						if(MyCanvas.aTextEx!=null)
							MyCanvas.aTextEx.addStringForChart(str);
					}
				}
				// System lines are always buffered, regardless of channel settings, and they go to
				// the system scroll widget rather than aTextEx.
				if(chatType==5){
					this.curChatType = SYSTEM_CHAT;
					addMsg(curChatType, str);
					CtrlManager.getInstance().update(this);
					if(MyCanvas.sysScrollEx!=null)
						MyCanvas.sysScrollEx.addText(str,1);
				}
				break;

			case 2050:
				String des = "";
				// Field order must match the server layout exactly, since each read advances the
				// packet cursor.
				byte lookType = p.readByte();
				switch (lookType) {
					case 1://道具信息
						GameItem aGameItem = new GameItem();
						aGameItem.itemLowID = p.readInt();
						aGameItem.itemHighID = p.readInt();
						aGameItem.itemTypeId = p.readInt();
						aGameItem.itemName = p.readString();
						aGameItem.itemNum = p.readByte();
						aGameItem.itemQuality = p.readByte();
						aGameItem.itemPlace = p.readByte();
						aGameItem.itemUseLevel = p.readByte();
						aGameItem.itemType = p.readByte();
						aGameItem.itemBinding = p.readByte();
						aGameItem.itemPrice = p.readInt();
						aGameItem.itemProfession = p.readByte();
						byte expireType = p.readByte();
						int expire = p.readInt();
						aGameItem.setExpireTime(expireType,expire);
						// The image index is the low 16 bits of itemLowID, e.g. 0x00012345 gives
						// 0x2345.
						aGameItem.itemImageIndex =(short)(aGameItem.itemLowID&0xffff);
						// Types 1 and 9 carry refine level, durability, sockets and inlaid gems;
						// type 5 carries a gem colour; type 7 carries mount data. Any other type
						// carries a description string, which is the only case that fills des.
						if (aGameItem.getItemType() == 1
								|| aGameItem.getItemType() == 9) {
							byte curItemLevel = p.readByte();
							short curDurability = p.readShort();
							short maxDurability = p.readShort();

							byte equipPos = p.readByte();
							aGameItem.mosaicMaxHole = p.readByte();
							aGameItem
									.readMosaicHoleColor(p, aGameItem.mosaicMaxHole);
							aGameItem.equipPos = equipPos;
							aGameItem.curDurability = curDurability;
							aGameItem.maxDurability = maxDurability;
							aGameItem.itemRefinepLevel = curItemLevel;
							aGameItem.additionalProperties(p);
							byte curMosaicNum = p.readByte();
							aGameItem.setCurMosaicNum(curMosaicNum);
							for (int i = 0; i < curMosaicNum; i++) {
								aGameItem.mosaicItem[i] = new MosaicItem();
								aGameItem.mosaicItem[i].mosaicImgIndex = p
										.readShort();
								aGameItem.mosaicItem[i].mosaicName = p
										.readString();
								aGameItem.mosaicItem[i].mosaicHolePos = p
										.readByte();
								aGameItem.mosaicItem[i]
										.additionalProperties(p);
								aGameItem.mosaicItem[i]
										.additionalProperties(p);
							}

						} else if (aGameItem.getItemType() == 5) {
							//宝石
							aGameItem.mosaicColor =p.readByte();
							aGameItem.additionalProperties(p);
						}else if(aGameItem.getItemType() == 7){
							//坐骑
							aGameItem.horseHasRider =p.readByte()!=0;
							aGameItem.itemRefinepLevel = p.readByte();
							aGameItem.horsePrepareTime = p.readUnsignedShort();
							aGameItem.horseCanRefine = p.readByte()!= 0;
							aGameItem.additionalProperties(p);
						}else{
							des = p.readString();
						}
						aGameItem.addGameItemDetail(des);
						CtrlManager.getInstance().openItemDetailPopUpBox(aGameItem.showGameItemDetail(),CtrlManager.getInstance().getCurScreen());
						break;
					case 2://技能信息
						break;
					case 3://任务信息
						// Remembers the current screen so the detail screen can return to it.
						ScreenBase tempSB = CtrlManager.getInstance().getCurScreen();
						TaskDetailScreen tds = (TaskDetailScreen) CtrlManager.getInstance().openFile(
								CtrlManager.TASK_DETAIL_SCREEN);
						tds.setPreviousScreen(tempSB);
						tds.setState(3);
						TaskDetailModel tdm = tds.getTaskDetailModel();
						tdm.curTaskID = p.readInt();
						tdm.taskMainType = p.readByte();
						tdm.taskName = p.readString();
						tdm.taskLevel = p.readByte();
						tdm.taskDescription = p.readString();
						byte awardNum = p.readByte();
						// Each award entry starts with a type byte: 1 sets gold, 2 sets
						// experience, 3 adds an item, and 7 adds an item and marks the task as
						// offering a choice of rewards.
						for (int i = 0; i < awardNum; i++) {
						 byte awardType = p.readByte();
						 switch(awardType){
						 	case 1:
						 		tdm.gold = p.readShort();
						 	break;
						 	case 2:
						 		tdm.exp = p.readInt();
						 	break;
						 	case 3:
						 		GameItem aItem = new GameItem();
						 		aItem.readTaskItem(p);
						 		tdm.ItemVector.addElement(aItem);
						 	break;
						 	case 7://可选奖励的内容
						 		tdm.isSelAward=1;
						 		GameItem aItem7 = new GameItem();
						 		aItem7.readTaskItem(p);
						 		tdm.ItemVector.addElement(aItem7);
						 	break;
						 }
						}
						tdm.notifyObservers();
					break;
					// Unknown look types leave the packet unhandled, while skill type 2 returns
					// true without reading anything further.
					default:
						return false;
				}
				break;
		}
		// Any header other than 2032 and 2050 also returns true.
		return true;
	}

	

}
