package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.game.Bag;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.ConsignmentInputPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;
import standin.Role;

/**
 * The consignment store at 寄卖商 on the first map (J29): refused below level 30; at level 30 the
 * goods found are bought, and goods of the bag listed and taken back.
 */
@RunWith(GameTestRunner.class)
public class ConsignmentTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	/** Talks to 寄卖商 and picks the entry of his menu. */
	private void menu(String entry) {
		GameObject trader = h.object(300200008);
		h.tap(trader);
		h.tap(trader);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		h.pick(1502, entry);
	}

	private void popup(String text) {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals(text, h.text(701));
		h.tap(701);
	}

	/**
	 * The role at level 30, chosen again from the game menu's 更换角色; the bag opened and closed,
	 * so that the client holds it.
	 */
	private void atLevel30(Role role) {
		role.level = 30;
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6122);
		h.pick(1701, "更换角色");
		h.waitFor(() -> h.isScreen(CtrlManager.ACTORSELSCREEN) && !CtrlManager.getInstance().isNetWaiting());
		h.tap(302);
		h.toMap();
		h.hold(40, 30, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		h.tap(10136);
		h.waitFor(() -> h.screen() == null);
	}

	@Test
	public void isRefusedBelowLevel30AndSellsWhatIsFound() {
		h = GameHarness.toTitle();
		h.enterGame();
		Role role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		Items.Held held = h.server.items.held(role);
		menu("寄卖购买");
		popup("等级不足30，无法开启寄卖所");
		atLevel30(role);
		// the goods found (5110 → 5111), a look (5112 → 5113) and the purchase (5108 → 5109)
		menu("寄卖购买");
		h.waitFor(() -> h.isScreen(93) && ((StringList) h.screen().getCtrl(6203)).getLineCount() == 1);
		h.tap(10462);
		h.waitFor(() -> "回到新手村。".equals(ItemDetailScreen.saleGameItem.itemDescription));
		h.tap(5, 475);
		h.tap(10463);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		popup("购买成功");
		assertEquals("回城卷", held.bag[4].name);
		assertEquals(970, held.silver);
		// none left: the store opened again finds nothing, and its 购买, tapped, takes the focus as a
		// button does (a null item failed the tap's events) and asks about nothing
		h.tap(10380);
		h.waitFor(() -> h.screen() == null);
		menu("寄卖购买");
		h.waitFor(() -> h.isScreen(93) && !CtrlManager.getInstance().isNetWaiting());
		assertEquals(0, ((StringList) h.screen().getCtrl(6203)).getLineCount());
		h.tap(10463);
		h.frames(2);
		assertTrue(h.isScreen(93));
		assertEquals(10463, h.screen().focusedCtrl.getID());
		assertNull(CtrlManager.getInstance().getCurrentPopUp());
	}

	@Test
	public void listsGoodsFromTheBagAndTakesThemBack() {
		h = GameHarness.toTitle();
		h.enterGame();
		Role role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		Items.Held held = h.server.items.held(role);
		atLevel30(role);
		// the own listings (5117 → 5118), none yet
		menu("寄卖挂售");
		h.waitFor(() -> h.isScreen(94) && !CtrlManager.getInstance().isNetWaiting());
		// the 金疮药 listed at 50 (5102 → 5103)
		h.tapCell(5204, 0);
		h.pick(5211, "1.挂售");
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConsignmentInputPopUpBox);
		h.type(10191, "50"); // the box takes the typed price as its 确定
		Grid listed = (Grid) h.screen().getCtrl(5216);
		h.waitFor(() -> listed.isGridData() && held.bag[0] == null);
		// taken back (5104 → 5105), into the bag again
		h.tapCell(5216, 0); // the first tap selects the store's cell
		h.tapCell(5216, 0);
		h.pick(5217, "1.取消挂售");
		h.waitFor(() -> !listed.isGridData() && held.bag[0] != null);
		assertEquals("金疮药", held.bag[0].name);
		// discarded from the menu's last row (2509)
		h.tapCell(5204, 0); // the first tap selects the bag's cell
		h.tapCell(5204, 0);
		h.pick(5211, "8.丢弃");
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		h.waitFor(() -> held.bag[0] == null && Bag.getInstance().getGameItem(0) == null);
	}
}
