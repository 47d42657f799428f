/*
 * Runs DJoyActivity over a game started by GameHarness, once for sign-in from the register screen
 * and once for payment from the map. Each run must end with the activity finishing and starting
 * MainActivity again. Sign-in is checked by the account the canvas holds, and payment by the game
 * being back on the map with no UI showing.
 */
package com.syvavan.aszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.syvavan.aszj.activity.DJoyActivity;
import com.syvavan.aszj.activity.MainActivity;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The DJoy sign-in, checked by the stand-in channel server, and the DJoy payment (jobs J7, J32).
 */
@RunWith(GameTestRunner.class)
public class DJoyTest {
	private GameHarness h;

	@After
	public void stop() {
		// DJoyActivity.CONTEXT is static and outlives the test, so the CONTEXT_PAY set by the
		// payment test is put back to the sign-in mode before the next test.
		DJoyActivity.CONTEXT = DJoyActivity.CONTEXT_LOGIN;
		h.stop();
	}

	/** DJoyActivity runs to its end and asks for MainActivity again. */
	private void runDJoy() {
		ActivityController<DJoyActivity> djoy = Robolectric.buildActivity(DJoyActivity.class).setup();
		// setup() only starts the activity, and waitFor moves the clock frame by frame until the
		// activity has called finish.
		h.waitFor(() -> djoy.get().isFinishing());
		Intent back = shadowOf(djoy.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertNull(Global.gDJoyActivity);
		djoy.pause().stop().destroy();
	}

	@Test
	public void djoySignInLogsInTheChannelsAccount() {
		h = GameHarness.toTitle();
		h.tap(10304);
		h.pickServer(0);
		h.waitFor(() -> h.isScreen(CtrlManager.REGIST_SCREEN));
		runDJoy();
		h.waitFor(() -> h.isScreen(CtrlManager.ACTORSELSCREEN) && !CtrlManager.getInstance().isNetWaiting());
		assertEquals(h.server.accounts.byName.get("dj10001").id, MyCanvas.accountId);
	}

	@Test
	public void djoyPaymentGoesBackToTheGameUnpaid() {
		h = GameHarness.toTitle();
		h.enterGame();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		DJoyActivity.CONTEXT = DJoyActivity.CONTEXT_PAY;
		runDJoy();
		h.frames(5);
		assertTrue(h.canvas().state == 2 && !CtrlManager.getInstance().hasUiDisplaying());
	}
}
