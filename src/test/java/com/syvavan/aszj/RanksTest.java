package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.windows.ArenaRankList;
import ixvobex.windows.RankListScreen;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.WaittingPopUpBox;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * The rank lists with the stand-in game server from the first map (J52): 排行官 offers them. A second
 * player, rival, of level 5, ranks first.
 */
@RunWith(GameTestRunner.class)
public class RanksTest {
	private GameHarness h;
	private Socket other;
	private Role rival;

	@Before
	public void enter() throws IOException {
		h = GameHarness.toTitle();
		h.enterGame();
		other = h.otherPlayer("rival");
		rival = h.server.accounts.byName.get("rival").roles.get(0);
		rival.level = 5;
	}

	@After
	public void stop() throws IOException {
		other.close();
		h.stop();
	}

	/**
	 * Talks to 排行官 and taps a row of its menu (in the order of the ids): 0 乱斗, 1 击杀, 2 等级,
	 * 3 竞技等级, 4 竞技积分; a tap on the down arrow of its scroll bar moves the choice on.
	 */
	private void ranks(int row) {
		GameObject npc = h.object(300200010);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(npc);
		h.tap(npc);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		StringList menu = (StringList) h.screen().getCtrl(1502);
		h.waitFor(() -> menu.strVector.size() == 5);
		for (int i = 0; row > 2 && i < row; i++) {
			h.tap(menu.px + menu.width + 18, menu.py + 100);
		}
		h.tap(menu.px + 40, menu.py + menu.LINEHEIGHT * Math.min(row, 2) + menu.LINEHEIGHT / 2 + 2);
		h.waitFor(() -> !CtrlManager.getInstance().isNetWaiting() && CtrlManager.getInstance().getCurrentPopUp() == null);
	}

	private int rows(int listId) {
		return ((StringList) h.screen().getCtrl(listId)).getLineCount();
	}

	/** A row of the level list tapped, then an action of its menu; returns the message shown, closed. */
	private String act(int row, String action) {
		h.tapRow(2708, row);
		h.pick(1908, action);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox
				&& !CtrlManager.getInstance().isNetWaiting());
		String shown = h.text(701);
		h.tap(701);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		return shown;
	}

	@Test
	public void theListsShowTheRolesAndARowIsBefriended() {
		ranks(4); // 竞技积分排行
		h.waitFor(() -> h.screen() instanceof ArenaRankList);
		assertEquals(2, rows(3504));
		h.tap(10377);
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		ranks(2); // 等级排行
		h.waitFor(() -> h.screen() instanceof RankListScreen);
		assertEquals(2, rows(2708));
		h.tapRow(2708, 0);
		h.pick(1908, "添加好友"); // 3051 (its answer shows only in the friend list)
		h.waitFor(() -> h.server.friends.friends.values().contains(Arrays.asList(rival)));
	}

	@Test
	public void noActionOnOneselfNorAGuildInviteWithoutAGuild() {
		ranks(2);
		h.waitFor(() -> h.screen() instanceof RankListScreen);
		assertEquals("不能和自己互动", act(1, "添加好友"));
		assertEquals("当前还未加入任何公会！", act(0, "邀请入会"));
	}
}
