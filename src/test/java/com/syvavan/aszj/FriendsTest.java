/*
 * Checks the friend list reached from the game menu's 社交 against the test server, using a second
 * role planted in the same account as the friend. open reaches the list, add drives the add popup
 * and returns its closed message, and rows counts the list's lines.
 */
package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.windows.SocialityScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * The friend list with the stand-in game server from the first map (J39): the game menu's 社交,
 * 关系列表. The account has a second role, 友人, to befriend.
 */
@RunWith(GameTestRunner.class)
public class FriendsTest {
	private GameHarness h;

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		Role other = new Role();
		other.name = "友人";
		// Added to the account's roles on the server only, after the first role has entered the
		// game.
		h.server.accounts.byName.values().iterator().next().roles.add(other);
	}

	@After
	public void stop() {
		h.stop();
	}

	private void open() {
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6119); // 社交
		h.pick(1701, "关系列表");
		h.waitFor(() -> h.screen() instanceof SocialityScreen && !CtrlManager.getInstance().isNetWaiting());
	}

	private int rows() {
		return ((StringList) h.screen().getCtrl(2708)).getLineCount();
	}

	/** 添加 with the name typed; returns the popup's message, closed. */
	private String add(String name) {
		h.tap(10326);
		// Any popup will do here, because the next step types into control 903 of whatever popup
		// is on top.
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() != null);
		h.type(903, name);
		h.tap(10349);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		String shown = h.text(701);
		h.tap(701);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		return shown;
	}

	@Test
	public void aFriendIsAddedListedAndRemoved() {
		open();
		assertEquals(0, rows());
		assertEquals("添加好友成功!", add("友人"));
		// The screen is closed and opened again, so the count comes from the list as the reopened
		// screen loads it.
		h.tap(10329);
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		open();
		h.waitFor(() -> rows() == 1);
		// Selects the friend's row first. The next button asks for confirmation, and 801 accepts
		// it.
		h.tapRow(2708, 0);
		h.tap(10327);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("删除成功!", h.text(701));
		assertEquals(0, rows());
	}

	@Test
	public void noSuchRoleNorAFriendTwiceNorOneself() {
		open();
		assertEquals("角色不存在!", add("无此人"));
		assertEquals("添加好友成功!", add("友人"));
		assertEquals("已经在好友列表中!", add("友人"));
		assertEquals("不能加自己为好友", add(ixvobex.MyCanvas.player.name));
		// Only the second add succeeded. The three refusals leave the list at one row.
		assertEquals(1, rows());
	}
}
