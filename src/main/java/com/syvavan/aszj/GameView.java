package com.syvavan.aszj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import javax.microedition.lcdui.Graphics;

import ixvobex.ui.Edit;

/**
 * The view of layout main. It creates the game, registers both in Global and starts the game
 * thread, which paints each frame onto the surface; touches and Back go to the game.
 */
public class GameView extends SurfaceView {
	public Game mGame;
	// The Edit the soft keyboard types into. Nothing sets it yet: Edit opens InputActivity.
	private Edit mEditObserver;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		Global.gGameView = this;
		mGame = new Game();
		Global.gGame = mGame;
		Global.gGraphics = new Graphics();
		mGame.initialize(getHolder());
		mGame.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGame.onTouchEvent(event);
	}

	/**
	 * Android's Back; the game thread takes it as the UI's back key in its next frame.
	 */
	public void onBackButtonPressed() {
		mGame.backPressed = true;
	}

	public Edit getEditObserver() {
		return mEditObserver;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new MyInputConnection(this, false);
	}
}
