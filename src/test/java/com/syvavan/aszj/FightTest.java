package com.syvavan.aszj;

import com.jalrofen.sking.graphics.GameObject;

import ixvobex.MyCanvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * Fighting on the first map (J17): a monster attacked until it dies gives experience and a level;
 * the PK mode.
 */
@RunWith(GameTestRunner.class)
public class FightTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void killsTheWolfForALevel() {
		h = GameHarness.toTitle();
		h.enterGame();
		Role role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		// a tap aims at the wolf, a second attacks it (2201 → 2202, 2203, 2031) until it dies
		// (2021), which brings experience and the second level (2033, 2034)
		GameObject wolf = h.object(300000001);
		h.tap(wolf);
		h.tap(wolf);
		h.waitFor(() -> MyCanvas.player.level == 2 && role.level == 2 && MyCanvas.player.curExperience == role.exp);
		// the HUD's 菜单 opens the game menu (61), whose 模式 changes the PK mode (2073 → 2074)
		h.hold(327, 433, 1);
		h.waitFor(() -> h.isScreen(61));
		h.tap(6127);
		h.waitFor(() -> h.canvas().pkMode == 1 && role.pkMode == 1);
	}
}
