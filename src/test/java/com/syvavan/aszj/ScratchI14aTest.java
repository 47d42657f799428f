package com.syvavan.aszj;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.game.Equipment;
import ixvobex.game.GameItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

// scratch: not committed
@RunWith(GameTestRunner.class)
public class ScratchI14aTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	static GameItem item(int place, int type, int icon, int num, String name) {
		GameItem g = new GameItem();
		g.itemPlace = (byte) place;
		g.itemType = (byte) type;
		g.itemLowID = icon;
		g.itemImageIndex = (short) icon;
		g.itemNum = (byte) num;
		g.itemName = name;
		g.itemQuality = 1;
		g.curDurability = 10;
		g.maxDurability = 10;
		return g;
	}

	@Test
	public void bag() throws Exception {
		h = GameHarness.toTitle();
		h.enterGame();
		GameItem[] items = new GameItem[30];
		int[][] d = { { 1, 1 }, { 1, 2 }, { 1, 3 }, { 2, 1 }, { 2, 2 }, { 2, 3 }, { 2, 4 }, { 3, 1 }, { 7, 1 } };
		for (int i = 0; i < d.length; i++)
			items[i] = item(i, d[i][0], d[i][1], i + 1, "item" + i);
		Bag.getInstance().initialize(items);
		GameItem[] eq = new GameItem[10];
		eq[0] = item(0, 17, 1, 1, "sword");
		eq[4] = item(4, 17, 2, 1, "armour");
		Equipment.getInstance().initialize(eq);
		CtrlManager.getInstance().openFile(11);
		h.frames(10);
		h.savePng("i14a_bag");
		h.tap(1130);
		h.frames(5);
		h.tap(1130);
		h.frames(5);
		h.savePng("i14a_bag_menu");
	}
}
