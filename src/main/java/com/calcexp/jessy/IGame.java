package com.calcexp.jessy;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The game loop as the view and the activity drive it (AbstractGame).
 */
public interface IGame {
	void initialize(SurfaceHolder holder);

	void onGameStart();

	boolean onTouchEvent(MotionEvent e);

	void onActivityPause();

	void onActivityResume();

	void paint(Canvas c);
}
