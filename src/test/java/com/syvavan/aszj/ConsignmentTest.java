package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.game.Bag;
import ixvobex.windows.popbox.ConfirmPopUpBox;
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
 * goods found are bought.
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
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof NPCDialog);
		h.pick(1502, entry);
	}

	private void popup(String text) {
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals(text, h.text(701));
		h.tap(701);
	}

	@Test
	public void isRefusedBelowLevel30AndSellsWhatIsFound() {
		h = GameHarness.toTitle();
		h.enterGame();
		Role role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		Items.Held held = h.server.items.held(role);
		menu("寄卖购买");
		popup("等级不足30，无法开启寄卖所");
		// the role at level 30, chosen again from the game menu's 更换角色
		role.level = 30;
		h.back();
		h.waitFor(() -> h.isScreen(CtrlManager.SHORTCUT_SCREEN));
		h.tap(6122);
		h.pick(1701, "更换角色");
		h.waitFor(() -> h.isScreen(CtrlManager.ACTORSELSCREEN) && !CtrlManager.getInstance().isNetWaiting());
		h.tap(302);
		h.toMap();
		// the bag opened and closed, so that the client holds it
		h.hold(40, 30, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		h.tap(10136);
		h.waitFor(() -> h.screen() == null);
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
	}
}
