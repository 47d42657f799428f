package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.VipChargeScreen;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;

/**
 * The VIP shop (J31) and the VIP menu (J33), with the 10 gold and 1000 silver of a new role: the
 * shop's 装备 tab sells 精钢剑 (5 gold) and 锦袍 (50), its 材料 tab 35 宝石 over two pages; VIP
 * costs 10 gold a month and lets the role repair its worn 铁剑 (40 of 100) from the menu.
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

	private StringList goods() {
		return (StringList) h.screen().getCtrl(6203);
	}

	/** The client asks for the bag, so that it holds the items put there; then opens the shop
	 * from Menu → 系统 → 道具商城 and waits for the first page of 装备. */
	private void openShop() {
		h.askBag();
		menu(6121);
		h.pick(1701, "道具商城");
		h.waitFor(() -> h.isScreen(CtrlManager.VIP_SHOP_SCREEN) && goods().getLineCount() == 2
				&& !CtrlManager.getInstance().isNetWaiting());
	}

	@Test
	public void theShopShowsItsTabsAndPagesAndSellsForGold() {
		openShop();
		h.tapRow(6203, 0); // 精钢剑
		h.tap(10462); // 查看 (4404 → 2806)
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ItemDetailScreen
				&& !CtrlManager.getInstance().isNetWaiting());
		h.tap(5, 475);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10463); // 购买 (4405 → 4408, 2502, 4401)
		message("购买成功");
		assertEquals(5, MyCanvas.player.yuanbao);
		assertEquals("精钢剑", held.bag[4].name);
		h.tapRow(6203, 1); // 锦袍, 50 gold: the first tap takes the focus from 购买
		h.tapRow(6203, 1);
		h.tap(10463);
		message("金币不足");
		assertEquals(5, held.yuanbao);
		h.tap(440, 75); // the 材料 tab (4402 → 4403): one tap, while another control has the focus
		h.waitFor(() -> goods().getLineCount() == 30 && !CtrlManager.getInstance().isNetWaiting());
		h.tap(300, 125); // 下一页 (4402 of page 2)
		h.waitFor(() -> goods().getLineCount() == 5 && !CtrlManager.getInstance().isNetWaiting());
	}

	@Test
	public void theShopRefusesAFullBag() {
		for (int i = 4; i < held.bag.length; i++) {
			held.bag[i] = new Items.Item(1101, "金疮药", 2, 1, "");
			held.bag[i].place = i;
		}
		openShop();
		h.tapRow(6203, 0);
		h.tap(10463);
		message("背包已满，请清理背包！");
		assertEquals(10, held.yuanbao);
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
