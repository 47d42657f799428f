package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.VipChargeScreen;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;

/**
 * The VIP menu (J33), with the 10 gold and 1000 silver of a new role: VIP costs 10 gold a month
 * and lets the role repair its worn 铁剑 (40 of 100) from the menu.
 */
@RunWith(GameTestRunner.class)
public class VipTest {
	private GameHarness h;
	private Items.Held held;

	@Before
	public void enter() {
		h = GameHarness.toTitle();
		h.enterGame();
		held = h.server.items.held(h.server.accounts.byName.values().iterator().next().roles.get(0));
	}

	@After
	public void stop() {
		h.stop();
	}

	/** Waits for a message box showing the text, and for it to close. */
	private void message(String text) {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals(text, h.text(701));
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
	}

	/** The game menu's entry. */
	private void menu(int entry) {
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(entry);
	}

	@Test
	public void vipMembershipIsBoughtWithGoldAndRepairs() {
		menu(6129); // VIP (4452 → 4456)
		h.pick(1701, "随身修理");
		message("非VIP用户请先选择\"VIP充值\"取得VIP权限。");
		h.pick(1701, "VIP充值"); // (4455 → 4454)
		h.waitFor(() -> h.screen() instanceof VipChargeScreen);
		h.pick(3608, "VIP三个月");
		message("金币余额不足！");
		h.pick(3608, "VIP一个月"); // (4453 → 4408, 4461, 4462)
		message("开通成功：VIP一个月(10金币)");
		assertEquals(0, MyCanvas.player.yuanbao);
		menu(6129);
		h.pick(1701, "随身修理"); // (4455 → 4458)
		h.pick(1701, "修理身上装备"); // (2529 → 2528, 2501)
		h.waitFor(() -> MyCanvas.player.getProperty().silverCoin == 940);
		assertEquals(100, held.worn[0].curDur);
	}
}
