/*
 * Shows one chat channel at a time in a TextEx and pops up a StringList menu of actions on the
 * selected message. onInit restores the last tab and fills the text from the shared ChatModel. Tab
 * changes come from keys 11/15 and 12/16 or from image buttons 10402–10406, and each one runs the
 * same steps: set the tab index, highlight the button, reload all content, mark the screen dirty
 * and reset the scroll. notifyEvent opens the menu through acitveList and runs the chosen entry
 * through processStringList. The static flags PERSON_CHATYN and TEAM_CHATYN drive a flashing
 * border in paint, which clears each flag while its own tab (1 or 3) is showing.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Role;
import ixvobex.model.ChatModel;
import ixvobex.ui.InputListener;

/**
 * 聊天主界面
 * 
 */
public class ChatRoom extends ScreenBase implements InputListener {

	/**
	 * Static, so the flag outlives this screen; update and paint read it, and paint clears it when
	 * tab 1 is current.
	 */
	public static boolean PERSON_CHATYN = false; // 是否有新的私聊
	public static boolean TEAM_CHATYN = false; // 是否有新的队伍聊天
	private ChatModel aChatModel;
	private StringList aStringList;// 弹出菜单列表
	private TextEx aTextEx;
	private TabList titleTab;
	/**
	 * Holds the tab index across screen instances; it is saved only on the back button
	 * (UID_IMAGEBOX100) and restored in onInit.
	 */
	private static int lastTab = 0;
	/**
	 * Control ids in the 1900–1910 range, assigned in the constructor and looked up with getCtrl.
	 */
	public final int UID_CUSTOMSCREEN1;
	public final int UID_IMAGEBOX2;
	public final int UID_IMAGEBOX99;
	public final int UID_IMAGEBOX100;
	public final int UID_TABLIST137;
	public final int UID_IMAGEBOX138;
	public final int UID_IMAGEBOX139;
	public final int UID_IMAGEBOX140;
	public final int UID_IMAGEBOX141;
	public final int UID_TEXTEX20;
	public final int UID_STRINGLIST21;

	public ChatRoom() {
		UID_CUSTOMSCREEN1 = 1900;
		UID_IMAGEBOX2 = 1901;
		UID_IMAGEBOX99 = 1909;
		UID_IMAGEBOX100 = 1910;
		UID_TABLIST137 = 1906;
		UID_IMAGEBOX138 = 1902;
		UID_IMAGEBOX139 = 1903;
		UID_IMAGEBOX140 = 1904;
		UID_IMAGEBOX141 = 1905;
		UID_TEXTEX20 = 1907;
		UID_STRINGLIST21 = 1908;
	}

	/**
	 * Controls and aChatModel must be fetched and the tab index restored before addChatContent
	 * runs, because it reads titleTab, aTextEx and aChatModel and loads the channel at the current
	 * index.
	 */
	public boolean onInit() {
		useDirtyRect = true;// 使用脏矩形
		titleTab = (TabList) getCtrl(UID_TABLIST137);
		titleTab.showIcon4unActiveTab = false;
		aTextEx = (TextEx) getCtrl(UID_TEXTEX20);
		aTextEx.setTypeMode(1);
		aTextEx.focusColor = 0x255D6A;
		aTextEx.advancedStringSpace = 10;
		aStringList = (StringList) getCtrl(UID_STRINGLIST21);
		// Raises the popup list in the control order so the menu is not left beneath the other
		// controls.
		moveToTop(aStringList);
		aChatModel = MyCanvas.chatModel;
		titleTab.setCurIndex(lastTab);
		addChatContent(true);
		aTextEx.resetPos();// reset scroll bar to top
		((ImageBox) getCtrl(10402)).setMode(262144);
		((ImageBox) getCtrl(10403)).setMode(262144);
		((ImageBox) getCtrl(10404)).setMode(262144);
		((ImageBox) getCtrl(10405)).setMode(262144);
		((ImageBox) getCtrl(10406)).setMode(262144);
		// 播放界面音效
		Global.gSoundScript.playEventSound(102, null);
		return super.onInit();
	}

	/**
	 * Left and right tab keys are swallowed while the popup menu is visible, so they neither
	 * switch tabs nor reach super.update. Any other key is forwarded, and input with a y
	 * coordinate other than -1 forces a repaint.
	 */
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
		boolean handled = false;
		switch (clickKey) {
		case 11:
		case 15:
			if (!aStringList.isVisible()) {
				titleTab.moveLeft();
				// Tab index i lights button 10402+i, so tab 2 lights 10404.
				setButtonPressedDown(titleTab.getCurIndex());
				addChatContent(true);
				touchDirty();
				aTextEx.resetPos();// reset scroll bar to top
			}
			handled = true;
			break;
		case 12:
		case 16:
			if (!aStringList.isVisible()) {
				titleTab.moveRight();
				setButtonPressedDown(titleTab.getCurIndex());
				addChatContent(true);
				touchDirty();
				aTextEx.resetPos();// reset scroll bar to top
			}
			handled = true;
			break;
		}
		if (!handled) {
			super.update(key, clickKey, nKeyx, nKeyy, fxTime);
			if (nKeyy != -1) {
				touchDirty();
			}
		}

		// While either flag is set, every update repaints so the border in paint keeps flashing.
		if (PERSON_CHATYN || TEAM_CHATYN) {
			touchDirty();
		}
	}

	/**
	 * Builds the popup menu for the selected message. The channel-speak entry is left out on tab
	 * 4, and the seven role entries are added only when the message carries a role-name array.
	 * Item, task and achievement entries depend on their own arrays.
	 */
	public void acitveList() {
		Vector listVector = new Vector();
		if (titleTab.getCurIndex() != 4)
			listVector.addElement("频道发言");
		
		AdvancedString ad = aTextEx.getCurAdvancedString();
		if (ad != null) {
			ad.getStrAt(1);
				if (ad.getRolNameArray() != null) {
						listVector.addElement("私聊");
						listVector.addElement("查看此人");
						listVector.addElement("邀请组队");
						listVector.addElement("邀请入会");
						listVector.addElement("加为好友");
						listVector.addElement("发送邮件");
						listVector.addElement("屏蔽此人");
				}
			if (ad.getItemNameArray() != null)
				listVector.addElement("查看物品");
			if (ad.getTaskNameArray() != null)
				listVector.addElement("查看任务");
			if (ad.getAchievementNameArray() != null)
				listVector.addElement("查看成就");
		}
		// Always added, so the menu has at least one entry.
		listVector.addElement("聊天设置");
		
		// 私聊频道且未选中消息时不弹出菜单
		if (titleTab.getCurIndex() != 1 || ad != null) {
				String[] menu = new String[listVector.size()];
				for (int i = 0; i < menu.length; i++) {
					String name = (String) listVector.elementAt(i);
					menu[i] = name;
				}
				// The old entries and scroll position are cleared first so the new menu starts
				// empty and at the top.
				aStringList.clean();
				aStringList.resetPos();
				// The width comes from the widest entry, plus both borders.
				int maxW = 0;
				for (int i = 0; i < menu.length; i++) {
					maxW = Math.max(maxW, txtFont.stringWidth(menu[i]));
				}
				aStringList.width = maxW
						+ (aStringList.borderW * 2);
				// Centres the menu; for example a 240-wide screen and a 100-wide menu give px =
				// (240-100)>>1 = 70.
				aStringList.px = ((Const.UI_RES_SCREEN_WIDTH - aStringList.width) >> 1);
				// Each entry takes LINEHEIGHT, so five entries with borderH 4 give 5*LINEHEIGHT+8.
				aStringList.height = (aStringList.LINEHEIGHT * menu.length)
						+ (aStringList.borderH * 2);
				aStringList.py = ((Const.UI_RES_SCREEN_HEIGHT - aStringList.height) >> 1);
			
					aStringList.init();
					aStringList.addStringArray(menu);
					activeCtrl(UID_STRINGLIST21, true);
					}
				else
				{
					CtrlManager m = CtrlManager.getInstance();
					m.openWaittingPopUpBox("没有私聊玩家");
				}
	}

	public void disActiveList() {
		disactiveCtrl(UID_STRINGLIST21);
	}

	/**
	 * Runs the action for the selected menu string, matched by exact text, so the labels here must
	 * match those built in acitveList. In the role-name array, index 0 is parsed as the role id
	 * and index 1 is compared with the player name. The method always ends by closing the menu and
	 * focusing the text.
	 */
	private void processStringList() {
		String selName = aStringList.getSelString();
		AdvancedString ad = aTextEx.getCurAdvancedString();
			if (selName.equals("频道发言")) {
				// On the private tab (1), channel speech goes to the role of the selected message
				// instead of to the channel.
				if (titleTab.getCurIndex() != 1) {
					if (titleTab.getCurIndex() == 2) {
						// Guild chat on tab 2 needs a non-zero guildId; other tabs open the input
						// screen at once with the current tab index as the channel.
						if (MyCanvas.player.guildId == 0) {
							CtrlManager m = CtrlManager.getInstance();
							m.openWaittingPopUpBox("未加入公会！");
						} else {
							ChatInputScreen cis = (ChatInputScreen) CtrlManager
									.getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN);
							cis.initialize("发送聊天", "(内容少于30个字)", 30,
									1, MyCanvas.getInstance(), this,
									titleTab.getCurIndex(), 0, "", true);
						}
					} else {
						ChatInputScreen cis = (ChatInputScreen) CtrlManager
								.getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN);
						cis.initialize("发送聊天", "(内容少于30个字)", 30,
								1, MyCanvas.getInstance(), this,
								titleTab.getCurIndex(), 0, "", true);
					}
				} else {
					if (ad.getRolNameArray() == null) {
						CtrlManager m = CtrlManager.getInstance();
						m.openWaittingPopUpBox("没有私聊玩家");
					} else if (ad.getRolNameArray()[1].equals(MyCanvas.player.name)) {
						CtrlManager m = CtrlManager.getInstance();
						m.openWaittingPopUpBox("不能对自己聊天");
					} else {
						ChatInputScreen cis = (ChatInputScreen) CtrlManager
								.getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN);
						cis.initialize("发送聊天", "(内容少于30个字)", 30,
								1, MyCanvas.getInstance(), this, 1,
								0, ad.getRolNameArray()[1], true);
					}
				}
			} else if (selName.equals("私聊")) {
				if (ad.getRolNameArray()[1].equals(MyCanvas.player.name)) {
					CtrlManager m = CtrlManager.getInstance();
					m.openWaittingPopUpBox("不能对自己聊天");
				} else {
					ChatInputScreen cis = (ChatInputScreen) CtrlManager
							.getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN);
					cis.initialize("发送聊天", "(内容少于30个字)", 30, 1,
							MyCanvas.getInstance(), this, 1, 0, ad
									.getRolNameArray()[1], true);
				}
			} else if (selName.equals("查看此人")) {
				int id = Integer.parseInt(ad.getRolNameArray()[0]);
				Role player = new Role(5, id, id, "");
				player.profession = 1;
				if (player != null)
					CtrlManager.getInstance().setCurrentScreen(
							new RoleFightProperties(player), "06_1");
			} else if (selName.equals("邀请组队")) {
				if (ad.getRolNameArray()[1].equals(MyCanvas.player.name)) {
					CtrlManager m = CtrlManager.getInstance();
					m.openWaittingPopUpBox("不能邀请自己");
				} else {
					RequestMaker.sendTeamRequestJoin(MyCanvas.player.id,
							Integer.parseInt(ad.getRolNameArray()[0]));
				}
			} else if (selName.equals("邀请入会")) {
				// Only guild positions 0 to 2 may send an invitation; a higher value shows a
				// message instead.
				if (MyCanvas.player.guildPosition <= 2) {
					RequestMaker.sendGuildRequestJoin(MyCanvas.player.id,
							Integer.parseInt(ad.getRolNameArray()[0]));
				} else {
					CtrlManager m = CtrlManager.getInstance();
					m.openWaittingPopUpBox("你没有权限");
				}
			} else if (selName.equals("加为好友")) {
				if (ad.getRolNameArray()[1].equals(MyCanvas.player.name)) {
					CtrlManager m = CtrlManager.getInstance();
					m.openWaittingPopUpBox("不能加自己为好友");
				} else {
					RequestMaker.sendAddFriend(ad.getRolNameArray()[1],
							(byte) 0);
				}
			} else if (selName.equals("发送邮件")) {
				SendEMailScreen ses = (SendEMailScreen) CtrlManager
						.getInstance().openFile(CtrlManager.SEND_EMAIL_SCREEN);
				ses.setPreviousScreen(this);
				ses.setReceiveName(ad.getRolNameArray()[1]);
			} else if (selName.equals("屏蔽此人")) {
				CtrlManager m = CtrlManager.getInstance();
				m.openWaittingPopUpBox("暂不开放");
			} else if (selName.equals("查看物品")) {
				String tempChar = ad.getStrAt(1);
				// If the fourth character of the message's second string is '你', the lookup uses
				// the local player's id and name; otherwise it uses the role from the message.
				if (tempChar.length() >= 4 && tempChar.charAt(3) == '你') {
					// Type byte 1 asks for an item and passes both fields of the item-name array
					// as ints.
					RequestMaker.sendLookUpChatPlayer(MyCanvas.player.id,
							 MyCanvas.player.name,(byte)1,Integer.parseInt(ad.getItemNameArray()[0]),Integer.parseInt(ad.getItemNameArray()[1]));
				} else{
					RequestMaker.sendLookUpChatPlayer(Integer
							.parseInt(ad.getRolNameArray()[0]), ad
							.getRolNameArray()[1],(byte)1,Integer.parseInt(ad.getItemNameArray()[0]),Integer.parseInt(ad.getItemNameArray()[1]));
				}
				CtrlManager.startLoading("正在查看物品...", new short[] {
						2050,
						2047 });
			} else if (selName.equals("查看任务")) {
				String tempChar = ad.getStrAt(1);
				if (tempChar.length() >= 4 && tempChar.charAt(3) == '你') {
					// Type byte 3 asks for a task and passes the task id with 0 as the second
					// field.
					RequestMaker.sendLookUpChatPlayer(MyCanvas.player.id,
							 MyCanvas.player.name,(byte)3,Integer.parseInt(ad.getTaskNameArray()[0]),0);
				} else{
					RequestMaker.sendLookUpChatPlayer(Integer
							.parseInt(ad.getRolNameArray()[0]), ad
							.getRolNameArray()[1],(byte)3,Integer.parseInt(ad.getTaskNameArray()[0]),0);
				}
				CtrlManager.startLoading("正在查看任务...", new short[] {
						2050,
						2047 });
			} else if (selName.equals("查看成就")) {
				CtrlManager m = CtrlManager.getInstance();
				m.openWaittingPopUpBox("暂不开放");
			} else if (selName.equals("聊天设置")) {
				ChatChannelScreen ccs = (ChatChannelScreen) CtrlManager
						.getInstance().openFile(CtrlManager.CHAT_CHANNEL_SCREEN);
				ccs.setPreviousScreen(this);
			}
		// Runs after every branch, including unmatched text, so the menu never stays open after a
		// selection.
		disActiveList();
		setFocusedId(UID_TEXTEX20);
	}

	public void paint(Graphics g) {
		super.paint(g);
		// 这里显示闪烁的边框
		if (PERSON_CHATYN) {
			// The parity of the global counter swaps the colour every frame, and the two
			// rectangles one pixel apart make a 2-pixel border.
			g.setColor((MyCanvas.globalAnimCounter & 1) == 0 ? 0x0DB4FB
					: 0x0DFB23);
			g.drawRect(30, 124, 95, 50);
			g.drawRect(31, 125, 95, 50);
		}
		if (TEAM_CHATYN) {
			g.setColor((MyCanvas.globalAnimCounter & 1) == 0 ? 0x0DB4FB
					: 0x0DFB23);
			g.drawRect(30, 245, 95, 50);
			g.drawRect(31, 246, 95, 50);
		}
		// The flags are cleared after drawing, so a flag is dropped once its tab has been shown.
		if (titleTab.getCurIndex() == 1)
			PERSON_CHATYN = false;
		if (titleTab.getCurIndex() == 3)
			TEAM_CHATYN = false;
	}

	public void draw(Graphics g) {
		super.draw(g);
	}

	public void notifyEvent(byte eventType, ItemBase obj) {
		// Id checks 10461, 10459 and 10460 react only to event 7; all other events fall into the
		// else branch below.
		if (obj.getID() == 10461 && eventType == 7) {
			touchDirty();
			acitveList();
		} else if (obj.getID() == 10459 && eventType == 7) {
			// Ids 10459 and 10460 pass click keys 13 and 14 to the text control with no
			// coordinates (-1, -1).
			aTextEx.update(0, 13, -1, -1, 1);
		} else if (obj.getID() == 10460 && eventType == 7) {
			aTextEx.update(0, 14, -1, -1, 1);
		} else {
			if(eventType==7&&obj.getID()==10408){
				CtrlManager.getInstance().openFile(-1);
			}
			// The tab buttons react to any event type and map ids 10402–10406 to tab indexes 0–4.
			if (obj.getID() == 10403) {// 私聊
				titleTab.setCurIndex(1);
				setButtonPressedDown(1);
				addChatContent(true);
				touchDirty();
				aTextEx.resetPos();// reset scroll bar to top
			}
			if (obj.getID() == 10402) {// 系统
				titleTab.setCurIndex(0);
				setButtonPressedDown(0);
				addChatContent(true);
				touchDirty();
				aTextEx.resetPos();// reset scroll bar to top
			}
			if (obj.getID() == 10404) {// 公会
				titleTab.setCurIndex(2);
				setButtonPressedDown(2);
				addChatContent(true);
				touchDirty();
				aTextEx.resetPos();// reset scroll bar to top
			}
			if (obj.getID() == 10405) {// 组队
				titleTab.setCurIndex(3);
				setButtonPressedDown(3);
				addChatContent(true);
				touchDirty();
				aTextEx.resetPos();// reset scroll bar to top
			}
			if (obj.getID() == 10406) {// 聊天
				titleTab.setCurIndex(4);
				setButtonPressedDown(4);
				addChatContent(true);
				touchDirty();
				aTextEx.resetPos();// reset scroll bar to top
			}
			if (obj.getID() == UID_IMAGEBOX99) { // 弹出聊天交互菜单
				if(aTextEx.isFocused()){
					acitveList();
				}
				
				touchDirty();
			} else if (obj.getID() == UID_IMAGEBOX100 && eventType == 7) { // 返回
				touchDirty();
				if (aStringList.isVisible()) {
					disActiveList();
					setFocusedId(UID_TEXTEX20);
				} else { 
					lastTab = titleTab.getCurIndex();
					CtrlManager.getInstance().openFile(-1);

				}
			} else if (eventType == 15) {
				touchDirty();
				acitveList();
			} else if (eventType == 1) {// 选中菜单项
				touchDirty();
				processStringList();
			}
			// 每收到聊天或其他频道
			else if (eventType == 23) {
				//直接添加信息
				touchDirty();
				addChatContent(true);
				setFocusedId(UID_TEXTEX20);
				aTextEx.resetPos();// reset scroll bar to top
			}
		}
	}

	/**
	 * Resets all five tab buttons to image 0, then sets the chosen one to 1; index must be 0–4 or
	 * a different control id is looked up.
	 */
	private void setButtonPressedDown(int index) {
		((ImageBox) getCtrl(10402)).imgIndex = 0;
		((ImageBox) getCtrl(10403)).imgIndex = 0;
		((ImageBox) getCtrl(10404)).imgIndex = 0;
		((ImageBox) getCtrl(10405)).imgIndex = 0;
		((ImageBox) getCtrl(10406)).imgIndex = 0;
		((ImageBox) getCtrl(index + 10402)).imgIndex = 1;
	}

	/**
	 * Observer callback: changes from the chat model append only the new messages (all is false),
	 * and notices from other objects are ignored.
	 */
	public void update(Object observeable) {
		if (observeable == aChatModel) {
			addChatContent(false);
			touchDirty();
		}
	}

	/**
	 * 添加聊天内容
	 * 
	 * @param all
	 *            是否从model中取所有聊天内容
	 */
	private void addChatContent(boolean all) {
		// With all set, the text is cleared before the model refills it; without it, the model
		// appends to the current content.
		int index = titleTab.getCurIndex();
		if (all)
			aTextEx.clean();
		aChatModel.addChatRoomMsg(index, aTextEx, all);
	}

	/**
	 * 输入回调，将文本加入聊天内容
	 */
	public void processInput(String txt, int param1) {
		// The entered text is appended straight to the display without going through the model,
		// and param1 is not used.
		aTextEx.addString(txt);
		touchDirty();
	}
}
