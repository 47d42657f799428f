package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixvobex.MyCanvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * Walking on the first map, by tapping the map (path finding round a wall) and by the joystick;
 * the moves tell the stand-in game server where the player stands (job J15).
 */
@RunWith(GameTestRunner.class)
public class WalkTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	private static int cellX() {
		return MyCanvas.player.worldPosition.x.intValue() / 16;
	}

	private static int cellY() {
		return MyCanvas.player.worldPosition.y.intValue() / 16;
	}

	@Test
	public void aTapWalksRoundTheWallAndTheJoystickWalksOn() {
		h = GameHarness.toTitle();
		h.enterGame();
		Role role = h.server.accounts.byName.values().iterator().next().roles.get(0);
		// the wall on column 20, rows 1 to 20, stands between the player (10,10) and (24,10)
		h.hold(590, 253, 1);
		int[] lowest = { 0 };
		h.waitFor(() -> {
			lowest[0] = Math.max(lowest[0], cellY());
			return cellX() == 24 && cellY() == 10 && role.cellX == 24 && role.cellY == 10;
		});
		assertTrue(lowest[0] >= 21);
		VitualJoystick joystick = MyCanvas.joystick;
		h.hold(joystick.center.x.intValue() + joystick.radius, joystick.center.y.intValue(), 60);
		h.waitFor(() -> role.cellX == cellX() && role.cellY == 10);
		assertTrue(cellX() > 24);
		assertEquals(10, cellY());
	}
}
