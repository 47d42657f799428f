package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.windows.popbox.WaittingPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Role;

/**
 * Characters and the way into the game with the stand-in game server: choosing, creating,
 * deleting and changing a role, the notices, and the errors that end the game (jobs J8, J9, J10,
 * J11, J49, J62).
 */
@RunWith(GameTestRunner.class)
public class EnterGameTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void aNewRoleWithAFreeNameEntersTheGame() {
		h = GameHarness.toTitle();
		String account = h.newAccount();
		Role taken = new Role();
		taken.name = "taken";
		h.server.accounts.byName.get(account).roles.add(taken);
		h.createRole("taken");
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof WaittingPopUpBox);
		assertEquals("角色已经存在!", h.text(701));
		h.tap(701);
		h.type(412, "hero");
		h.tap(404);
		h.toMap();
		assertEquals("hero", MyCanvas.player.name);
		assertEquals(2, h.server.accounts.byName.get(account).roles.size());
		assertEquals(168, MyCanvas.player.worldPosition.x.intValue());
		assertEquals(1, h.canvas().currentMapFileId);
	}
}
