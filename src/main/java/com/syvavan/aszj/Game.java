package com.syvavan.aszj;

import android.view.SurfaceHolder;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

/**
 * The game loop of this game: each frame runs and paints MyCanvas.
 */
public class Game extends AbstractGame {
	// set by GameView on Android's Back, taken by the next frame
	volatile boolean backPressed;
	// kept, because MyCanvas.getInstance() would build a new one after onDestroyApp
	private MyCanvas canvas;
	private boolean destroyed;

	/**
	 * MyCanvas reads the viewport that super sets, so it is made after it; its frame rate, from the
	 * saved settings, sets the loop's.
	 */
	@Override
	public void initialize(SurfaceHolder holder) {
		super.initialize(holder);
		canvas = MyCanvas.getInstance();
		canvas.initialize();
		mFrameTime = MyCanvas.FRAME_TIME;
	}

	@Override
	protected void updateGame(float timeElapsed) {
		if (backPressed) {
			backPressed = false;
			// the back key of the screen or popup on top; on the map it opens the game menu
			if (CtrlManager.getInstance().hasUiDisplaying()) {
				CtrlManager.getInstance().update(0, 19, -1, -1, 0);
			} else if (canvas.state == 2) {
				CtrlManager.getInstance().openFile(CtrlManager.SHORTCUT_SCREEN);
			}
		}
		canvas.run();
	}

	@Override
	protected void paintGame(Graphics g, boolean forcePaintScene) {
		canvas.paintGame(g, forcePaintScene);
	}

	@Override
	protected void paintHudLayer(Graphics g) {
		canvas.paintHud(g);
	}

	@Override
	protected void paintUiLayer(Graphics g) {
		canvas.paintUiLayer(g);
	}

	@Override
	public void pointerPressed(int x, int y, Object userData) {
		canvas.pointerPressed(x, y, userData);
	}

	@Override
	public void pointerReleased(int x, int y, Object userData) {
		canvas.pointerReleased(x, y, userData);
	}

	@Override
	public void pointerDragged(int x, int y, Object userData) {
		canvas.pointerDragged(x, y, userData);
	}

	/**
	 * Quits: saves and ends the loop, then finishes the activity. Called on the game thread by the
	 * screens and on the UI thread by MainActivity.
	 */
	public void exit() {
		onActiveDestroy();
		Global.gGameActivity.finish();
	}

	/**
	 * Ends the loop (waiting for its frame unless called from it), then, once, saves and frees
	 * MyCanvas and releases the sounds.
	 */
	public void onActiveDestroy() {
		mRunning = false;
		if (currentThread() != this) {
			try {
				join();
			} catch (InterruptedException e) {
			}
		}
		synchronized (this) {
			if (destroyed) {
				return;
			}
			destroyed = true;
		}
		canvas.onDestroyApp();
		Global.gSoundScript.soundEngine.closeMusic();
		Global.gSoundScript.soundEngine.closeSounds();
	}
}
