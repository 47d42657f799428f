/*
 * Drives the game through GameHarness from its start to the title menu, one path per test: the
 * logo with its sound and then the title music, the start and register buttons reaching the server
 * list, a setting saved on leaving and read after a restart, the about text, and exit by Back.
 * Each test builds its own harness, so the shared @After only stops the one that test set.
 */
package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syvavan.aszj.yibao.R;

import java.io.IOException;
import java.net.ServerSocket;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.windows.ServerList;
import ixvobex.windows.popbox.ConfirmPopUpBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start and the title menu (jobs J1, J2, J58, J60, J61).
 */
@RunWith(GameTestRunner.class)
public class TitleTest {
	private GameHarness h;

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void logoWithItsSoundThenTitleMusic() {
		h = new GameHarness();
		// The logo counts as drawn once the canvas is in state 0 and the screen's centre pixel,
		// with alpha masked off, is no longer black.
		h.waitFor(() -> h.canvas().state == 0 && (h.pixel(400, 240) & 0xFFFFFF) != 0);
		assertTrue(shadowOf(Global.gSoundScript.soundEngine.mSoundPool).wasResourcePlayed(R.raw.e_saii));
		// The music player exists only after the title screen starts it, so the wait covers both
		// before its shadow is read.
		h.waitFor(() -> h.isScreen(CtrlManager.LOGOSCREEN) && Global.gSoundScript.soundEngine.mMusicPlayer != null);
		ShadowMediaPlayer music = shadowOf(Global.gSoundScript.soundEngine.mMusicPlayer);
		assertEquals(R.raw.m_denglu, music.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
	}

	@Test
	public void startAndRegisterOpenTheServerList() throws IOException {
		h = GameHarness.toTitle();
		// the login server's port is closed, so the connection fails at once
		try (ServerSocket closed = new ServerSocket(0)) {
			RequestMaker.settings.setProperty("login.port", "" + closed.getLocalPort());
		}
		// with no account yet, starting asks about quick play first
		h.tap(10303);
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		// The same ServerList class serves both buttons; nextScreen tells them apart, 0 after
		// start and 1 after register below.
		h.waitFor(() -> h.screen() instanceof ServerList && ((ServerList) h.screen()).nextScreen == 0);
		// back on the title, with a message that closes itself
		h.waitFor(() -> h.isScreen(CtrlManager.LOGOSCREEN) && CtrlManager.getInstance().getCurrentPopUp() == null);
		h.tap(10304);
		h.waitFor(() -> h.screen() instanceof ServerList && ((ServerList) h.screen()).nextScreen == 1);
	}

	@Test
	public void aChangedSettingIsSavedOnLeavingAndReadAtTheNextStart() {
		h = GameHarness.toTitle();
		h.tap(10306);
		h.waitFor(() -> h.isScreen(55));
		// A new record starts at 5 players on screen, so the single tap below must move it to 10.
		assertEquals(5, MyCanvas.sGameSetting.numMaxPlayersOnScreen);
		// row 1 of the 40 px rows: players on screen, 5 to 10
		h.tap(400, 70 + 40 + 20);
		h.tap(10369);
		h.waitFor(() -> h.isScreen(CtrlManager.LOGOSCREEN));
		// Leaving through 10369 writes the record, so the stored value is checked first, then
		// restart shows the next start reads it back.
		assertEquals(10, h.savedRecord().gameSetting.numMaxPlayersOnScreen);
		h = h.restart();
		assertEquals(10, MyCanvas.sGameSetting.numMaxPlayersOnScreen);
	}

	@Test
	public void aboutShowsTheAboutText() {
		h = GameHarness.toTitle();
		h.tap(10305);
		h.waitFor(() -> h.isScreen(56));
		assertTrue(h.text(5608), h.text(5608).contains("版本：1.0"));
	}

	@Test
	public void backOnTheTitleAsksThenExitsAndSaves() {
		h = GameHarness.toTitle();
		h.back();
		h.waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof ConfirmPopUpBox);
		h.tap(801);
		// Confirming ends the game thread; the finishing activity and a positive play time show
		// the exit also saved.
		h.waitFor(() -> !h.game.isAlive());
		assertTrue(h.controller.get().isFinishing());
		assertTrue(h.savedRecord().playTimeInMs > 0);
	}
}
