package com.syvavan.aszj;

import java.io.IOException;

import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.windows.ServerList;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (README, Start): the stand-in game server, and MainActivity from the logo to
 * the title screen and the server list, the frames written to target/frames/; with
 * -Dstart.login=1 it registers an account instead, makes a role and enters the first map. Its name
 * keeps it out of the tests.
 */
@RunWith(GameTestRunner.class)
public class Start {
	@Test
	public void start() throws IOException {
		GameHarness h = new GameHarness();
		// the logo has faded in after a second
		h.waitFor(() -> h.canvas().state == 0 && h.game.mFrameCounter > 0);
		h.frames(30);
		System.out.println("frame: " + h.savePng("logo"));
		h.waitFor(() -> h.isScreen(CtrlManager.LOGOSCREEN));
		h.frames(2);
		System.out.println("frame: " + h.savePng("title"));
		System.out.println("stand-in game server on 127.0.0.1:" + h.server.port());
		if (System.getProperty("start.login") != null) {
			h.enterGame();
			h.frames(2);
			System.out.println("frame: " + h.savePng("map"));
			h.stop();
			return;
		}
		// the server list, as the stand-in game server sends it
		h.tap(10304);
		h.waitFor(() -> h.screen() instanceof ServerList && ((StringList) h.screen().getCtrl(1001)).strVector.size() > 0);
		h.frames(2);
		System.out.println("frame: " + h.savePng("servers"));
		h.stop();
	}
}
