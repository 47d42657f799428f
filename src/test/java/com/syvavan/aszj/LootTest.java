package com.syvavan.aszj;

import com.jalrofen.sking.graphics.GameObject;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.game.ObjectManager;
import ixvobex.model.BoxModel;
import ixvobex.windows.BoxScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Items;

/**
 * Gathering a resource on the first map, and opening a box (J19); riding a horse (J20).
 */
@RunWith(GameTestRunner.class)
public class LootTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void gathersTheHerb() {
		h = GameHarness.toTitle();
		h.enterGame();
		// the herb, aimed and tapped again, is gathered (2752 → 2753) and gone (2021)
		GameObject herb = h.object(300500001);
		h.tap(herb);
		h.tap(herb);
		h.waitFor(() -> ObjectManager.getInstance().findObjectById(300500001) == null
				&& h.server.world.thing(300500001) == null);
	}

	@Test
	public void opensTheBoxAndTakesTheHorse() {
		h = GameHarness.toTitle();
		h.enterGame();
		// the box, aimed and tapped again, opens (2708 → 2701, 2705) on BoxScreen with the horse
		GameObject box = h.object(500600001);
		h.tap(box);
		h.tap(box);
		h.waitFor(() -> h.isScreen(51) && ((BoxScreen) h.screen()).getModel().boxItem[0] != null);
		BoxModel model = ((BoxScreen) h.screen()).getModel();
		// its cell shows the detail (2706 → 2707); taken (2702 → 2703), into the bag (2502); closed,
		// the box is gone (2704)
		h.tap(90, 130);
		h.waitFor(() -> model.boxItem[0].detailString != null);
		h.back();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10353);
		h.waitFor(() -> model.boxItem[0] == null && Bag.getInstance().getGameItem(4) != null);
		h.tap(10355);
		h.waitFor(() -> ObjectManager.getInstance().findObjectById(500600001) == null
				&& h.server.world.thing(500600001) == null);
	}

	@Test
	public void ridesTheHorseAndGetsOffToFight() {
		h = GameHarness.toTitle();
		h.enterGame();
		Items.Item horse = new Items.Item(6001, "小马", 7, 0, "");
		horse.place = 4;
		h.server.items.held(h.server.accounts.byName.values().iterator().next().roles.get(0)).bag[4] = horse;
		h.askBag();
		// the bag, by the head portrait: the horse's 骑乘 mounts it (2505 → 4481)
		h.hold(40, 30, 1);
		h.waitFor(() -> h.isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && Bag.getInstance().getGameItem(4) != null);
		h.bagMenu(4, 0); // 骑乘
		h.waitFor(() -> Bag.getInstance().findCurrentHorse() != null && MyCanvas.player.moveSpeedNorm == 80 && horse.rider == 1);
		// back on the map, an attack gets it off (4482 → 4483)
		h.back();
		h.waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
		GameObject wolf = h.object(300000001);
		h.tap(wolf);
		h.tap(wolf);
		h.waitFor(() -> Bag.getInstance().findCurrentHorse() == null && horse.rider == 0 && MyCanvas.player.moveSpeedNorm == 50);
	}
}
