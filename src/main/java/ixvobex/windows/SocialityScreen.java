/*
 * Shows the player's friend list on a tabbed screen, with a pop-up action menu for the selected
 * friend. onInit creates a FriendModel, registers this screen as its observer, requests all
 * friends and starts a loading indicator. Packets go through handle into the model, and its
 * notification calls update(Object), which rebuilds the rows through moveTab and loadFriend while
 * tab 0 is current. Selecting any other tab puts the list back on tab 0 and shows a not-open
 * notice. Button events set menuType, and processMenuString then acts on that label.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.util.Const;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.FriendData;
import ixvobex.game.Role;
import ixvobex.model.FriendModel;
import ixvobex.ui.Edit;
import ixvobex.ui.InputListener;

public class SocialityScreen extends ScreenBase implements InputListener {

	private FriendModel aFriendModel;

	private TabList aTabList;

	private StringList friendList;

	private StringList menuString;

	public final int UID_CUSTOMSCREEN1 = 2700;

	public final int UID_IMAGEBOX36 = 2701;

	public final int UID_IMAGEBOX37 = 2702;

	public final int UID_STATIC38 = 2703;

	public final int UID_TABLIST39 = 2710;

	public final int UID_IMAGEBOX40 = 2704;

	public final int UID_IMAGEBOX41 = 2705;

	public final int UID_IMAGEBOX42 = 2706;

	public final int UID_STRINGLIST43 = 2708;

	public final int UID_STRINGLIST44 = 2709;

	public final int UID_IMAGEBOX55 = 2711;

	public final int UID_IMAGEBOX56 = 2712;

	public final int UID_IMAGEBOX57 = 2713;

	public final int UID_IMAGEBOX58 = 2714;

	public final int UID_IMAGEBOX59 = 2715;

	public final int UID_SCROLLTEXTEX31 = 2716;

	/**
	 * processMenuString compares this label against literal menu strings, so it must match them
	 * exactly; the empty default matches no branch, so only the menu-closing steps run.
	 */
	private String menuType = "";// 选择的列表类型

	/**
	 * The observer is registered before the friend request is sent, so the model's notification
	 * for the reply reaches this screen; moveToTop keeps the menu list drawn above the friend
	 * list.
	 */
	public boolean onInit() {
		useDirtyRect = true;
		aFriendModel = new FriendModel();
		aFriendModel.addObserver(this, false);
		aTabList = (TabList) getCtrl(UID_TABLIST39);
		aTabList.showIcon4unActiveTab = false;
		friendList = (StringList) getCtrl(UID_STRINGLIST43);
		menuString = (StringList) getCtrl(UID_STRINGLIST44);
		moveToTop(menuString);
		friendList.clean();
		ScrollTextEx stx = ((ScrollTextEx) getCtrl(UID_SCROLLTEXTEX31));
		stx.addText(AdvancedString.color(16711935)
				+ "好友可以通过组队来积累友好度！", -1);
		// 请求好友列表
		RequestMaker.sendAddFriendAll();
		CtrlManager.getInstance().startLoading("请求好友列表",
				new short[] { 3058 });
		return super.onInit();
	}

	/**
	 * The entries depend on the selected friend: "添加好友" alone when there are no friends, eight
	 * actions when onLine is 1, and three otherwise. Width is the pixel width of "添加好友" plus the
	 * border offset, and height is LINEHEIGHT times the entry count plus the same offset; with
	 * LINEHEIGHT 20, offset 8 and three entries that is 68. The box is then centred on the screen.
	 */
	private void activeMenu() {
		String menu[] = new String[] { "添加好友", };
		if (aFriendModel.aFriendDataVec.size() > 0) {
			FriendData data = (FriendData) aFriendModel.aFriendDataVec
					.elementAt(friendList.getSelIndex());
			if (data.onLine == 1) {
				menu = new String[] { "添加好友", "私聊", "邀请入会", "邀请组队", "查看此人",
						"发送邮件", "好友位置", "删除好友" };
			} else {
				menu = new String[] { "添加好友", "发送邮件", "删除好友" };
			}
		}
		menuString.resetPos();
		menuString.width = txtFont.stringWidth("添加好友")
				+ menuString.getOffsetBorderH();
		menuString.height = menuString.LINEHEIGHT * menu.length
				+ menuString.getOffsetBorderH();
		menuString.setProps(
				(Const.UI_RES_SCREEN_WIDTH - menuString.width) / 2,
				(Const.UI_RES_SCREEN_HEIGHT - menuString.height) / 2, 0, 0);
		menuString.init();
		menuString.addStringArray(menu);
		activeCtrl(UID_STRINGLIST44, true);
	}

	private void disacitveMenu() {
		disactiveCtrl(UID_STRINGLIST44);
	}

	/**
	 * The friend record is looked up only when the list has lines; the mail and delete branches
	 * also require that record to be present.
	 */
	private void processMenuString() {
		String str = menuType;
		FriendData data = null;
		if (friendList.getLineCount() > 0) {
			data = (FriendData) aFriendModel.aFriendDataVec
					.elementAt(friendList.getSelIndex());
		}
		if (str.equals("添加好友")) {
			CtrlManager.getInstance().openInputPopUpBox(this, "添加好友，最多5个字符。",
					1, 5, 0);
		} else if (str.equals("私聊")) {
			String strName = data.friendName;
			// 打开聊天
			ChatInputScreen cis = (ChatInputScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.CHAT_INPUT_SCREEN);
			cis.initialize("发送聊天", "(内容少于30个字)", 30, 1,
					MyCanvas.getInstance(), null, 1, 0,
					strName, true);
		} else if (str.equals("邀请入会")) {
			// Only a guild position of 2 or lower may send an invitation; any other value gets a
			// pop-up instead.
			if (MyCanvas.player.guildPosition <= 2) {
				RequestMaker.sendGuildRequestJoin(MyCanvas.player.id, data.id);
			} else {
				CtrlManager.openWaittingPopUpBox("你没有权限");
			}
		} else if (str.equals("邀请组队")) {
			RequestMaker.sendTeamRequestJoin(MyCanvas.player.id, data.id);
		} else if (str.equals("查看此人")) {
			Role player = new Role((byte) 5, data.id, data.id, "");
			if (player != null) {
				CtrlManager.getInstance().setCurrentScreen(
						new RoleFightProperties(player), "06_1");
			}
		} else if (str.equals("发送邮件") && data != null) {
			SendEMailScreen ses = (SendEMailScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.SEND_EMAIL_SCREEN);
			ses.setPreviousScreen(this);
			ses.setReceiveName(data.friendName);
		} else if (str.equals("好友位置")) {
			CtrlManager.openWaittingPopUpBox("本版本暂不开放此功能");
		} else if (str.equals("删除好友") && data != null) {
			String strName = data.friendName;
			// The confirmation returns to notifyEvent as event type 3, which sends the delete
			// request for the friend still selected in the list.
			CtrlManager.getInstance().openConfirmPopUpBox(
					SocialityScreen.this,
					"删除好友",
					"你确认删除好友" + strName + "?NEWLINE"
							+ "这样做会清除友好度!");
		}
		// Every branch ends here, so the menu is closed and focus goes back to the friend list.
		disacitveMenu();
		setFocusedId(UID_STRINGLIST43);
	}

	/**
	 * While the menu is hidden, click codes 11/15 and 12/16 put the tab list back on tab 0 and
	 * show a notice; the input is then passed on to the base screen.
	 */
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
		if (clickKey != 0) {
			touchDirty();
		}
		boolean b = false;
		if (menuString != null && !menuString.isVisible()) {
			switch (clickKey) {
			case 11:
			case 15:
				aTabList.setCurIndex(0);
				setFocusedId(UID_TABLIST39);
				CtrlManager.openWaittingPopUpBox("暂不开放");
				break;
			case 12:
			case 16:
				aTabList.setCurIndex(0);
				setFocusedId(UID_TABLIST39);
				CtrlManager.openWaittingPopUpBox("暂不开放");
				break;
			}
		}
		if (!b)
			super.update(key, clickKey, nKeyx, nKeyy, fxTime);
	}

	/**
	 * Only tab 0 fills the list; tabs 1 to 4 leave it empty.
	 */
	private void moveTab() {
		int index = aTabList.getCurIndex();
		switch (index) {
		case 0:
			loadFriend();
			break;
		case 1:
			friendList.clean();
			break;
		case 2:
			friendList.clean();
			break;
		case 3:
			friendList.clean();
			break;
		case 4:
			friendList.clean();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one AdvancedString row per friend, in model order. Each column is placed at the x of
	 * header control 10159–10163 minus 100; for a header at px 180 the column starts at 80. The
	 * name column moves a further 10 left and the progress column a further 20. Offline friends
	 * show only the profession icon and a name in the offline colour. Online friends also show
	 * level, friendliness and a progress percentage.
	 */
	private void loadFriend() {
		friendList.clean();
		if (aFriendModel.aFriendDataVec.size() > 0) {
			int len = aFriendModel.aFriendDataVec.size();
			int offsetX = 100;
			for (int i = 0; i < len; i++) {
				String strName = "";
				FriendData data = (FriendData) aFriendModel.aFriendDataVec
						.elementAt(i);
				strName += AdvancedString
						.locate(getCtrl(10159).px - offsetX);// 职业
				strName += AdvancedString
						.getProfessionIcon(data.frienFroession);
				int color = 0;// 好友颜色
				if (data.onLine == 0) {
					color = 8158332;
				} else {
					color = 2388027;
				}
				if (data.onLine == 1) {
					strName += AdvancedString
							.locate(getCtrl(10160).px - offsetX);// 等级
					strName += AdvancedString.font(17);
					strName += AdvancedString
							.color(15391680)
							+ data.friendLevel;
				}
				strName += AdvancedString
						.locate(getCtrl(10161).px - 10 - offsetX);// 名字
				strName += AdvancedString.font(0);
				strName += AdvancedString.color(color) + data.friendName;
				if (data.onLine == 1) {
					strName += AdvancedString
							.locate(getCtrl(10162).px - offsetX);// 和我友好度
					strName += AdvancedString.font(17);
					strName += AdvancedString
							.color(12260864)
							+ data.freindlyLevel;
					strName += AdvancedString
							.locate(getCtrl(10163).px - 20 - offsetX);// 经验
					strName += AdvancedString.font(16);
					strName += AdvancedString
							.color(12260864)
							+ data.progress + "%";
				}
				AdvancedString ad = AdvancedString.createAdvancedString(strName,
						friendList.width);
				friendList.addAdvancedString(ad);
			}
		}
	}

	/**
	 * Event type 5 carries the text from the input box. Other events are dispatched by control ID:
	 * 10326–10328 run the add, delete and mail actions directly, and 10329 calls openFile(-1).
	 * IMAGEBOX41 opens the menu, or runs processMenuString if the menu is already showing.
	 * IMAGEBOX42 closes an open menu, or otherwise calls openFile(-1).
	 */
	public void notifyEvent(byte eventType, ItemBase obj) {
		if (eventType == 5) {
			String name = ((Edit) obj).getString();
			processInput(name, -1);
		} else {
			if (obj.getID() == 10326) {
				menuType = "添加好友";
				processMenuString();
			}
			if (obj.getID() == 10327) {
				menuType = "删除好友";
				processMenuString();
			}
			if (obj.getID() == 10328) {
				menuType = "发送邮件";
				processMenuString();
			}
			if (obj.getID() == 10329) {
				CtrlManager.getInstance().openFile(-1);
			}
			if (obj.getID() == UID_IMAGEBOX41) {
				if (aTabList.getCurIndex() == 0) {
					if (!menuString.isVisible()) {
						activeMenu();
					} else {
						processMenuString();
					}
				}
			} else if (obj.getID() == UID_IMAGEBOX42) {
				if (aTabList.getCurIndex() == 0) {
					if (!menuString.isVisible()) {
						CtrlManager.getInstance().openFile(-1);
					} else {
						disacitveMenu();
						setFocusedId(UID_STRINGLIST43);
					}
				} else {
					CtrlManager.getInstance().openFile(-1);
				}
			} else if (eventType == 3) {
				// Reached only for objects other than the two image boxes; this is the reply from
				// the delete confirmation.
				if (aTabList.getCurIndex() == 0) {
					FriendData data = (FriendData) aFriendModel.aFriendDataVec
							.elementAt(friendList.getSelIndex());
					RequestMaker.sendDelFriend(data.friendName);
					CtrlManager.getInstance().startLoading("删除好友",
							new short[] { 3054 });
				}
			} else if (obj.getID() == UID_TABLIST39) {
				if (eventType != 19) {
					aTabList.setCurIndex(0);
					setFocusedId(UID_TABLIST39);
					CtrlManager.openWaittingPopUpBox("暂不开放");
				}
			}
		}
	}

	// 1 添加好友
	public void processInput(String name, int value) {
		// Input is used only on tab 0, and the player's own name is refused. The loading indicator
		// waits for reply headers 3052 and 2047.
		if (aTabList.getCurIndex() == 0) {
			if (!MyCanvas.player.name.equals(name)) {
				RequestMaker.sendAddFriend(name, (byte) 1);
				CtrlManager.getInstance().startLoading("添加好友",
						new short[] { 3052, 2047 });
			} else {
				CtrlManager.openWaittingPopUpBox("不能加自己为好友");
			}
		}
		touchDirty();
	}

	// 接到数据
	public void update(Object observeable) {
		// Other tabs ignore model changes, because only tab 0 displays friend data.
		if (observeable instanceof FriendModel) {
			if (aTabList.getCurIndex() == 0) {
				moveTab();
				return;
			}
		}
	}

	/**
	 * Every packet goes to the model, and its result tells the caller whether the packet was
	 * consumed.
	 */
	public boolean handle(Packet p) {
		return aFriendModel.handle(p);
	}

}
