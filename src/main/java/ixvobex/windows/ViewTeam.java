/*
 * Lists the current team members in a string list and offers a per-member popup menu whose entries
 * depend on whether the local player leads the team. onInit wires the controls and calls updateUi,
 * which rebuilds the list from the shared MyCanvas team vector and is called again whenever
 * MyCanvas notifies update. notifyEvent toggles the popup, and it records the selected member in
 * currentPlayer before processPopMenu acts on it. makePopMenu and processPopMenu must list actions
 * in the same order, because the chosen index alone selects the action.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.TeamPlayer;

public class ViewTeam extends ScreenBase {
	public final int UID_CUSTOMSCREEN1 = 0x1518;
	public final int UID_IMAGEBOX2     = 0x151f;
	public final int UID_IMAGEBOX4     = 0x151a;
	public final int UID_TEAM_LIST     = 0x151c;
	public final int UID_IMAGEBOX8     = 0x1519;
	public final int UID_LEFT_SOFT_KEY = 0x151d;
	public final int UID_RIGHT_SOFT_KEY= 0x151b;
	public final int UID_STATIC9       = 0x151e;
	public final int UID_POP_MENU      = 0x1520;

	private TeamPlayer currentPlayer = null;
	private Vector teamPlayers = null;
	StringList teamList = null;
	StringList popMenu = null;

	/**
	 * Display flags are set before super.onInit. The popup starts hidden and is raised above the
	 * list so it draws on top when shown.
	 */
	public boolean onInit() {
		fullScreen = false;
		useDirtyRect = true;
		setVisible(true);
		super.onInit();

		getCtrl(UID_POP_MENU).hide();
		this.setFocusedId(UID_TEAM_LIST);
		this.setSysCtrls(UID_LEFT_SOFT_KEY, UID_RIGHT_SOFT_KEY);
		this.teamPlayers = MyCanvas.getInstance().teamPlayers;
		this.teamList = (StringList)getCtrl(UID_TEAM_LIST);
		this.popMenu = (StringList)getCtrl(UID_POP_MENU);
		this.popMenu.setPerfectHeight4PopMenu();
		this.moveToTop(this.popMenu);
		updateUi();
		return true;
	}

	/**
	 * Returns 19 when the y coordinate falls outside the vertical span of control 0x27d5,
	 * otherwise 0. A y of -1 skips the check.
	 */
	private int processTouch(int nKeyx, int nKeyy) {
		if (nKeyy != -1) {
			int py=((Static)getCtrl(0x27d5)).py;
			if ((nKeyy>(py+((Static)getCtrl(0x27d5)).height))||(nKeyy<py))
				return 19;
		}
		return 0;
	}

	/**
	 * Observer callback; only a MyCanvas notifier triggers a rebuild, but the loading indicator is
	 * ended for any notifier.
	 */
	public void update(Object observeable) {
	    if (observeable instanceof MyCanvas) {
			updateUi();
		}
		CtrlManager.getInstance().endLoading();
	}

	public void notifyEvent(byte eventType, ItemBase obj) {
		// While the popup is open, selecting in it runs the action, and the right soft key or
		// selecting in the list closes it. Otherwise a select event or the left soft key opens it.
		if ((obj.getID() == 0x284b) &&
		    (eventType == 7)) {
			CtrlManager.getInstance().openFile(-1);
		}
		else if (this.popMenu.isVisible()) {
			if ((obj == this.popMenu)&&(eventType == 1)) {
				processPopMenu(this.popMenu);
			}
			else if (obj == getCtrl(UID_RIGHT_SOFT_KEY)) {
				this.popMenu.hide();
				this.setFocusedId(UID_TEAM_LIST);
			}
			else if ((obj == this.teamList)&&(eventType == 1)) {
				this.popMenu.hide();
				this.setFocusedId(UID_TEAM_LIST);
			}
		}
		else if ((eventType == 1)||(obj == getCtrl(UID_LEFT_SOFT_KEY))) {
			makePopMenu(this.popMenu);
			this.popMenu.setVisible(true);
			this.setFocusedId(UID_POP_MENU);
			// Captured after the menu is built so processPopMenu acts on the member highlighted
			// when the menu opened.
			this.currentPlayer = (TeamPlayer)this.teamPlayers.elementAt(this.teamList.getSelIndex());
		}
		else if (obj == getCtrl(UID_RIGHT_SOFT_KEY)) {
			CtrlManager.getInstance().openFile(-1);
		}
	}

	/**
	 * Rebuilds the list text from scratch but keeps the selection. With an old index of 4 and
	 * three members, the clamp gives 2. An empty team calls openFile(-1), the same call the right
	 * soft key makes.
	 */
	private void updateUi() {
        Vector v = MyCanvas.getInstance().teamPlayers;
		if(v.size() > 0) {
			ASprite.createScreenSprite("uires/teamIcon", ASprite.CONTEXT_SCALE);

			int oldIndex = this.teamList.getSelIndex();
			this.teamList.clean();
			for (int i = 0; i < v.size(); i++) {
				TeamPlayer tp = (TeamPlayer)v.elementAt(i);
				this.teamList.addString(tp.toString());
			}
            if (this.teamList.getLineCount() > 0) {
				oldIndex = Utils.sClampInt(0, oldIndex, this.teamList.getLineCount() - 1);
				this.teamList.setSelPos(oldIndex);
				this.currentPlayer = (TeamPlayer)v.elementAt(this.teamList.getSelIndex());
            }
			else {
				this.currentPlayer = null;
			}
			// Focus stays on the popup if it is open during a refresh.
			if (!this.popMenu.isVisible()) {
				activeCtrl(this.teamList.getID(), true);
			}
		}
		else {
			CtrlManager.getInstance().openFile(-1);
		}
	}

	/**
	 * Indices 0 and 1 match in both menus; only a leader's menu has 2 and 3, which send the own
	 * player id together with the target's id. Any index ends by hiding the menu and refocusing
	 * the list.
	 */
	private void processPopMenu(StringList popMenu) {
		int index = popMenu.getSelIndex();
		if (MyCanvas.getInstance().isTeamLeader()) {
			switch (index) {
			case 0:
				ChatInputScreen cis = (ChatInputScreen) CtrlManager.getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN);
				// Opens the chat input aimed at the chosen member's name, with a 30 character
				// limit.
				cis.initialize("发送聊天", "(内容少于30个字)", 30, 1, MyCanvas.getInstance(), null, 3, 0, this.currentPlayer.name, true);
				break;
			case 1:
				RequestMaker.sendAddFriend(this.currentPlayer.name, (byte)0);
				break;
			case 2:
				RequestMaker.sendTeamChangeLeader(MyCanvas.player.id, this.currentPlayer.id);
				break;
			case 3:
				RequestMaker.sendTeamDissmiss(MyCanvas.player.id, this.currentPlayer.id);
				break;
			default:
			}
		}
		else {
			switch(index) {
			case 0:
				ChatInputScreen cis = (ChatInputScreen) CtrlManager.getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN);
				cis.initialize("发送聊天", "(内容少于30个字)", 30, 1, MyCanvas.getInstance(), null, 3, 0, this.currentPlayer.name, true);
				break;
			case 1:
				RequestMaker.sendAddFriend(this.currentPlayer.name, (byte)0);
				break;
			default:
			}
		}
		popMenu.hide();
		this.setFocusedId(UID_TEAM_LIST);
	}

	/**
	 * The list is cleaned and resized before init so it lays out with the new height. Four items
	 * with a LINEHEIGHT of 20 and a border of 6 give 86.
	 */
	private void makePopMenu(StringList list) {
		String[] items;
		if (MyCanvas.getInstance().isTeamLeader()) {
			items = new String[] {
					"发送消息",
					"加为好友",
					"转让队长",
					"开除出队"
			};
		}
		else {
			items = new String[] {
					"发送消息",
					"加为好友"
			};
		}
		list.clean();
		list.height = items.length * list.LINEHEIGHT + list.getOffsetBorderH();
		list.init();
		list.addStringArray(items);
	}
}
