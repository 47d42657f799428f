package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;

/**
 * The NPC store (J27) and the warehouse (J28) of the 掌柜 (NPC 300200007) on the first map: the
 * store sells 布衣 (50), 铁剑 (5000) and 金疮药 (10); a new role has 1000 silver.
 */
@RunWith(GameTestRunner.class)
public class ShopsTest {
	private GameHarness h;
	private Items.Held held;

	@After
	public void stop() {
		h.stop();
	}

	/** Enters the game and chooses the entry of the 掌柜's menu. */
	private void npcMenu(String entry) {
		h = GameHarness.toTitle();
		h.enterGame();
		held = h.server.items.held(h.server.accounts.byName.values().iterator().next().roles.get(0));
		GameObject npc = h.object(300200007);
		h.tap(npc);
		h.tap(npc);
		h.waitFor(() -> h.screen() instanceof NPCDialog);
		h.pick(1502, entry);
	}

	private void openStore() {
		npcMenu("商店");
		h.waitFor(() -> h.isScreen(CtrlManager.NPC_STORE_SCREEN) && !CtrlManager.getInstance().isNetWaiting()
				&& !Bag.getInstance().isEmpty());
	}

	/** Opens the menu of a grid's cell and chooses one of its rows: a tap on a grid without the
	 * focus takes it, a tap on another cell than the grid's selects that cell, a tap on the
	 * selected cell opens its menu. */
	private void menu(int grid, int list, int cell, int row) {
		Grid g = (Grid) h.screen().getCtrl(grid);
		if (!g.isFocused()) {
			h.tapCell(grid, cell);
		}
		if (g.getcurGridIndex() != cell) {
			h.tapCell(grid, cell);
		}
		h.tapCell(grid, cell);
		h.waitFor(() -> h.screen().getCtrl(list).isVisible());
		// the row is chosen as the list reports a choice: taps on a row here chose 查看, the first
		StringList l = (StringList) h.screen().getCtrl(list);
		l.setSelPos(row);
		h.screen().notifyEvent((byte) 1, l);
		h.frames(1);
	}

	@Test
	public void theStoreSellsAndBuys() {
		openStore();
		menu(5216, 5217, 0, 1); // 布衣: 购买
		h.waitFor(() -> Bag.getInstance().getGameItem(4) != null);
		assertEquals("布衣", held.bag[4].name);
		h.waitFor(() -> MyCanvas.player.getProperty().silverCoin == 950);
		menu(5204, 5211, 0, 1); // 5 金疮药: 卖出
		h.waitFor(() -> Bag.getInstance().getGameItem(0) == null && MyCanvas.player.getProperty().silverCoin == 1000);
		assertEquals(1000, held.silver);
	}

	@Test
	public void theWarehouseKeepsSortsAndGivesBack() {
		npcMenu("仓库");
		h.waitFor(() -> h.isScreen(CtrlManager.WAREHOUSESCREEN) && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		menu(5204, 5211, 1, 1); // 布衣: 存入 (4502 → 2508, 4503), to slot 0
		h.waitFor(() -> Bag.getInstance().getGameItem(1) == null);
		menu(5204, 5211, 0, 1); // 金疮药: 存入, to slot 1
		h.waitFor(() -> Bag.getInstance().getGameItem(0) == null);
		menu(5216, 5217, 0, 2); // 整理 (4506 → 4501): 金疮药 comes first
		h.waitFor(() -> !CtrlManager.getInstance().isNetWaiting());
		menu(5216, 5217, 0, 1); // 取出 (4504 → 4505, 2502)
		h.waitFor(() -> Bag.getInstance().getGameItem(0) != null);
		assertEquals("金疮药", Bag.getInstance().getGameItem(0).itemName);
		assertEquals(5, held.bag[0].num);
		assertNull(held.bag[1]); // the 布衣 stays in the warehouse
	}

	@Test
	public void refusals() {
		openStore();
		menu(5216, 5217, 1, 1); // 铁剑 costs more than the role has
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("银币不足，请重新购买！", h.text(701));
		assertEquals(1000, held.silver);
	}
}
