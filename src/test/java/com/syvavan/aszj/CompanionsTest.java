package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.ConfirmPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Companions;
import standin.Items;
import standin.Role;

/**
 * The companions with the stand-in game server: a new role has one, 小狼, in 2 slots (jobs J53-J57).
 */
@RunWith(GameTestRunner.class)
public class CompanionsTest {
	private GameHarness h;
	private Role role;

	@After
	public void stop() {
		h.stop();
	}

	/** Enters the game and opens the roster from the game menu, once it has come. */
	private StringList roster() {
		h = GameHarness.toTitle();
		h.enterGame();
		role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		for (Object b : MyCanvas.keyboard.buttons) {
			if (((Button) b).action.equals("game_menu")) {
				h.canvas().onButtonClicked((Button) b);
			}
		}
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6115); // 伙伴
		h.waitFor(() -> h.isScreen(CtrlManager.COMPANION_JIEMIAN) && !CtrlManager.getInstance().isNetWaiting());
		return (StringList) h.screen().getCtrl(2708);
	}

	private void confirm() {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
	}

	@Test
	public void theRosterSummonsRecallsExpandsAndReleases() {
		StringList list = roster();
		assertEquals(1, list.strVector.size());
		assertEquals("1/2(宠物个数/宠物栏个数)", h.text(3508));
		h.tapRow(2708, 0);
		h.tap(10299); // 招出
		h.waitFor(() -> MyCanvas.player.companion != null);
		assertTrue(h.server.companions.roster(role).pets.get(0).out);
		h.tap(10299); // 收回
		h.waitFor(() -> MyCanvas.player.companion == null);
		Items.Held held = h.server.items.held(role);
		held.bag[10] = new Items.Item(Companions.EXPAND, "伙伴扩展卷", 2, 5, "多开一个伙伴栏。");
		held.bag[10].place = 10;
		h.tap(10297); // 扩建
		confirm();
		h.waitFor(() -> h.text(3508).startsWith("1/3"));
		assertNull(held.bag[10]);
		h.tap(10296); // 解除
		confirm();
		h.waitFor(() -> list.strVector.isEmpty());
		assertTrue(h.server.companions.roster(role).pets.isEmpty());
	}

	@Test
	public void theNpcServicesAreRefusedWithoutASummonedCompanion() {
		h = GameHarness.toTitle();
		h.enterGame();
		GameObject npc = h.object(300200005); // 伙伴使者
		for (String service : new String[] { "技能开格", "遗忘技能", "进化升级", "灵性升级", "品质重置", "性格调教" }) {
			h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
			h.tap(npc);
			h.tap(npc);
			h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof NPCDialog);
			h.pick(1502, service);
			h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
			assertEquals("未放出宠物！", h.text(803));
			h.tap(802);
		}
	}
}
