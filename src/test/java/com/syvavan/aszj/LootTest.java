package com.syvavan.aszj;

import com.jalrofen.sking.graphics.GameObject;

import ixvobex.game.ObjectManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Gathering a resource on the first map (J19).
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
}
