package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.util.Const;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.QuickItemKey;
import ixvobex.windows.popbox.ConfirmPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;
import standin.Thing;

/**
 * Fighting on the first map (J17): a monster attacked until it dies gives experience and a level;
 * the PK mode; a skill and its cool-down; death and relive.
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

	/** A touch on the first key (slot 0) of the HUD's quick bar. */
	static void firstKey(GameHarness h) {
		h.hold(Const.UI_SCREEN_WIDTH - (Const.HUD_RES_VERSION == 1 ? 101 : 151),
				Const.UI_SCREEN_HEIGHT - (Const.HUD_RES_VERSION == 1 ? 28 : 42), 1);
	}

	@Test
	public void theTigerKillsTheRoleAfterItsSkillAndTheRoleRelives() {
		h = GameHarness.toTitle();
		h.enterGame();
		Role role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		Thing tiger = h.server.world.thing(300000002);
		// with the bar's second row shown (切换), a key set from 技能 (快捷, the second slot: 2601)
		// brings the map back with that row, and one tap of 切换 shows the first
		h.hold(507, 433, 1);
		h.skillOnSecondKey();
		assertTrue(MyCanvas.keyboard.skillButtons[0].rect[0] < 0); // the first row is off the screen
		h.hold(507, 433, 1);
		// aimed at the tiger, the skill key (slot 0) uses skill 1001 (2201 → 2202, 2203, its
		// cool-down 2207); the tiger hits back and kills the role (2021, 2042: the relive box)
		h.tap(h.object(300000002));
		h.waitFor(() -> MyCanvas.player.aimObject != null && MyCanvas.player.aimObject.id == 300000002);
		QuickItemKey key = QuickItemKey.quickKey[0];
		firstKey(h);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox && MyCanvas.player.isDead());
		assertEquals(0, role.hp);
		assertEquals(45, MyCanvas.player.mp);
		assertEquals(tiger.hpMax - 60, tiger.hp);
		assertFalse(key.isCoolDown());
		// 复活 relives where the role fell (2043 → 2021, 2031, 2122)
		h.tap(801);
		h.waitFor(() -> !MyCanvas.player.isDead() && MyCanvas.player.hp == 100 && role.hp == 100
				&& MyCanvas.player.worldPosition.x.intValue() == role.cellX * 16 + 8
				&& MyCanvas.player.worldPosition.y.intValue() == role.cellY * 16 + 8);
		// the key does nothing while it cools down, and is ready once the 3 s have passed
		firstKey(h);
		h.frames(5);
		assertEquals(tiger.hpMax - 60, tiger.hp);
		h.waitFor(key::isCoolDown);
	}
}
