package com.syvavan.aszj;

import java.io.IOException;

import ixvobex.CtrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (README, Start): MainActivity from the logo to the title screen, the frames
 * written to target/frames/. Its name keeps it out of the tests.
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
		h.stop();
	}
}
