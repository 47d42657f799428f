package com.syvavan.aszj;

import com.jalrofen.sking.graphics.GameObject;

import ixvobex.CtrlManager;
import ixvobex.game.ObjectManager;
import ixvobex.model.BoxModel;
import ixvobex.windows.BoxScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Gathering a resource on the first map, and opening a box (J19).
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
		// its cell shows the detail (2706 → 2707); taken (2702 → 2703); closed, the box is gone (2704)
		h.tap(90, 130);
		h.waitFor(() -> model.boxItem[0].detailString != null);
		h.back();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10353);
		h.waitFor(() -> model.boxItem[0] == null);
		h.tap(10355);
		h.waitFor(() -> ObjectManager.getInstance().findObjectById(500600001) == null
				&& h.server.world.thing(500600001) == null);
	}
}
