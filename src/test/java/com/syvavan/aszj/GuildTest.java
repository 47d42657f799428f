package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.GuildMemberListScreen;
import ixvobex.windows.GuildSummaryScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.InputPopUpBox;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;
import standin.Role;

/**
 * Guilds with the stand-in game server from the first map (J43): 公会总管 creates them (10000
 * silver), the game menu's 社交, 公会面板 opens the player's own.
 */
@RunWith(GameTestRunner.class)
public class GuildTest {
	private GameHarness h;
	private Role role;

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		role = h.server.accounts.byName.values().iterator().next().roles.get(0);
	}

	@After
	public void stop() {
		h.stop();
	}

	/** Talks to 公会总管 and taps a row of its menu: 0 创建公会, 1 加入公会, 2 取消申请. */
	private void manager(int row) {
		GameObject npc = h.object(300200009);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(npc);
		h.tap(npc);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof NPCDialog);
		StringList menu = (StringList) CtrlManager.getInstance().getCurrentPopUp().getCtrl(1502);
		h.waitFor(() -> menu.strVector.size() == 3);
		h.tap(menu.px + 40, menu.py + menu.LINEHEIGHT * row + menu.LINEHEIGHT / 2 + 2);
	}

	/** The message box's text, once it shows; the box is closed. */
	private String message() {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox
				&& !CtrlManager.getInstance().isNetWaiting());
		String shown = h.text(701);
		h.tap(701);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		return shown;
	}

	/** 创建公会 of the name: its confirm, then the name typed. */
	private void create(String name) {
		manager(0);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof InputPopUpBox);
		h.type(903, name);
		h.tap(10349);
	}

	/** The game menu's 社交, 公会面板. */
	private void panel() {
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6119); // 社交
		h.pick(1701, "公会面板");
	}

	@Test
	public void aGuildIsCreatedAndItsSummaryAndMembersShow() {
		Items.Held held = h.server.items.held(role);
		held.silver = 12000;
		create("青云");
		assertEquals("公会创建成功", message());
		assertEquals(2000, held.silver);
		assertEquals(1, MyCanvas.player.guildPosition);
		panel();
		h.waitFor(() -> h.screen() instanceof GuildSummaryScreen && !CtrlManager.getInstance().isNetWaiting());
		assertEquals("青云", ((Static) h.screen().getCtrl(10178)).getText());
		assertEquals(MyCanvas.player.name, ((Static) h.screen().getCtrl(10179)).getText());
		h.tap(10321); // 成员列表
		h.waitFor(() -> h.screen() instanceof GuildMemberListScreen && !CtrlManager.getInstance().isNetWaiting());
		h.pick(5801, MyCanvas.player.name);
	}
}
