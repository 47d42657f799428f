package com.syvavan.aszj;

import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.popbox.SmartGuiding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * The guides a new character meets on the first map (J48): the tutorial pop-up of the first
 * login and a level-up hint (68).
 */
@RunWith(GameTestRunner.class)
public class GuideTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void showsTheTutorialAndALevelUpHint() {
		h = GameHarness.toTitle();
		h.newAccount();
		h.createRole("hero1");
		assertTrue(h.toMap()); // the tutorial pop-up (67) of the first login
		// a wolf's experience brings the tenth level, and its hint (68) shows
		Role role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		role.exp = 4380;
		GameObject wolf = h.object(300000001);
		h.tap(wolf);
		h.tap(wolf);
		h.waitFor(() -> MyCanvas.player.level == 10 && CtrlManager.getInstance().getCurrentPopUp() instanceof SmartGuiding
				&& h.text(1501).contains("10级"));
	}
}
