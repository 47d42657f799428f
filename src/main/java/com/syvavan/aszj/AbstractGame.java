/*
 * Runs the game loop on its own thread and bridges Android input and drawing to a scene that is
 * drawn at a scaled logical size. initialize must run before the thread starts. It derives screen,
 * font and minimap sizes from the display, fills the touch ring buffer, and builds the scale
 * matrix from the resulting VIEW_PORT_SCALE. The UI thread pushes touch events into the ring
 * buffer through synchronized addTouchEvent. Each pass of run drains that buffer under the same
 * lock, updates the game and paints, then waits out the rest of the frame. paint records the scene
 * into an off-screen Graphics at logical size, replays it scaled to the canvas, and then draws the
 * HUD and UI layers at physical pixels.
 */
package com.syvavan.aszj;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.calcexp.jessy.IGame;
import com.calcexp.jessy.Util;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.util.Const;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

public abstract class AbstractGame extends Thread implements IGame {

	/**
	 * This is the capacity of the touch ring buffer. One slot is always kept free to tell a full
	 * buffer from an empty one, so at most 31 events are pending at once.
	 */
	protected static final byte TOUCH_EVENT_BUFFER_SIZE = 32;
	public static final boolean ENABLE_DEBUG = false;
	
	/**
	 * This is the frame budget in milliseconds, about 24 frames per second (1000 / 41 ≈ 24.4). It
	 * also caps the time step passed to updateGame.
	 */
	protected int mFrameTime = 41;
	
	float fpsTime = 0;
	int fps = 0;
	int fpsCount = 0;
	
	public int mFrameCounter;
	
	public boolean mRunning = true;
		
	protected Rect[] blackRects = new Rect[4];
		
	/**
	 * Starts as true, so run only idles until onGameStart clears it.
	 */
	public boolean mGameThreadPaused = true;
	
	PaintFlagsDrawFilter pfdfAA = null;
	PaintFlagsDrawFilter pfdfNormal = null;
	
	Matrix matrix = new Matrix();
	
	public SurfaceHolder mHolder;
	
	private Object TOUCH_LOCK = new Object();
	
	long mLastPressTime = -1;
	long mLastDragTime = -1;
	long mLastReleaseTime = -1;
	
	protected TouchEvent []mTouchEventArray = new TouchEvent[TOUCH_EVENT_BUFFER_SIZE];
	protected int mTouchArrayStartIndex = 0;
	protected int mTouchArrayInsertIndex = 0;
	
	protected int resumeCount = 0;
	

	int dipWidth = 0;	// dip width of current screen
	int dipHeight = 0;	// dip height of current screen
	
	@Override
	public void initialize(SurfaceHolder holder) {
		// initViewPort has to come before the matrix scale below, because it sets
		// Const.VIEW_PORT_SCALE.
		final DisplayMetrics dm = Global.gGameActivity.getResources().getDisplayMetrics();
		initViewPort(dm.widthPixels, dm.heightPixels);
		for(int i = 0; i < TOUCH_EVENT_BUFFER_SIZE; ++i) {
			mTouchEventArray[i] = new TouchEvent();
		}
		
		mHolder = holder;
		buffGraphics = new Graphics();
		
		// The matrix maps the logical SCREEN_WIDTH x SCREEN_HEIGHT scene up to the physical
		// surface.
		matrix.postScale(Const.VIEW_PORT_SCALE, Const.VIEW_PORT_SCALE);
		
		
		// pfdfAA turns antialiasing and bitmap filtering on, and pfdfNormal clears both flags.
		pfdfAA = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		pfdfNormal = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG,0);
		mRunning = true;
		
		System.out.println("AbstractGame initialized ok ...................................");
	}

	public void clearFrameBuffer() {
		
	}

	@Override
	public void onGameStart() {
		mGameThreadPaused = false;
		
		if(Global.gSoundScript != null) {
			Global.gSoundScript.resume();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the pointer that caused the action is queued. For ACTION_MOVE, Android reports
		// index 0, so only the first pointer's drag is recorded.
		int index = event.getActionIndex();
		addTouchEvent(event.getActionMasked(), event.getX(index), event.getY(index), event.getPointerId(index));
		return true;
	}
	
	/**
	 * Synchronized on this, like the drain block in run, so the UI thread and the game thread
	 * never move the indices at the same time.
	 */
	protected synchronized void addTouchEvent(int type, float x, float y, int pointerId) {
		// drags are dropped while a UI is displayed
		if(type != MotionEvent.ACTION_MOVE || !CtrlManager.getInstance().hasUiDisplaying()) {
			final TouchEvent e = mTouchEventArray[mTouchArrayInsertIndex++];

			e.set(type, x, y, pointerId);
			// After the write, the insert index advances and wraps. If it would catch up with the
			// start index, it steps back, so the newest event sits in the unread slot and the next
			// event overwrites it.
			mTouchArrayInsertIndex = Util.sClampIntLoop(0, mTouchArrayInsertIndex, TOUCH_EVENT_BUFFER_SIZE - 1);
			if (mTouchArrayInsertIndex == mTouchArrayStartIndex) {
				--mTouchArrayInsertIndex;
				mTouchArrayInsertIndex = Util.sClampIntLoop(0, mTouchArrayInsertIndex, TOUCH_EVENT_BUFFER_SIZE - 1);
			}
		}
	}

	@Override
	public void onActivityPause() {
		System.out.println("on active pause.");
		mGameThreadPaused = true;
		if(Global.gSoundScript != null) {
			Global.gSoundScript.pause();
		}
	}

	@Override
	public void onActivityResume() {
		System.out.println("on active resume.");
		onGameStart();
	}
	
	protected long lastTime = 0;
	protected long newTime = 0;
	protected TouchEvent mFinalDragEvent = null;
	
	@Override
	public void run() {
		
		System.out.println("Thread Start.");
		
		lastTime = System.currentTimeMillis();
		
		
		while(mRunning) {
			
			long t = System.currentTimeMillis();
			
			if(mGameThreadPaused) {
				System.out.println("Thread Paused...");
				try {
					// Each paused pass sleeps up to 500 ms, or until notified, and then still
					// continues through the rest of the frame below.
					synchronized (this) {
						this.wait(500);
					}
				} catch(Exception e) {
				}
			}
			
			newTime = System.currentTimeMillis();
			long deltaTime = newTime - lastTime;
			lastTime = newTime;
			
			// Long gaps are capped, so the game never jumps ahead. For example, 500 ms after a
			// pause becomes 41 ms, and timeElapsed is 0.041.
			if(deltaTime > mFrameTime) {
				deltaTime = mFrameTime;
			}
			
			final float timeElapsed = deltaTime * 0.001f;
			
			
			++mFrameCounter;
			// Keeps the frame counter within 0..65535.
			mFrameCounter &= 0xFFFF;
			
			// fps amount:
			fpsTime += timeElapsed;
			fpsCount++;
						
			// fps post handle:
			if(fpsTime > 1.0f) {
				fpsTime = 0;
				fps = fpsCount;
				fpsCount = 0;
			}
			
			synchronized (this) {
				mFinalDragEvent = null;
				// All queued presses and releases are dispatched in order, but a drag is only
				// remembered, and just the last one is sent below.
				while(mTouchArrayStartIndex != mTouchArrayInsertIndex) {
					processTouchEvent();
				}
			
				if(mFinalDragEvent != null) {
					this.pointerDragged((int)mFinalDragEvent.x, (int)mFinalDragEvent.y, mFinalDragEvent);
				}
			}
			
			updateGame(timeElapsed);
			
			lockAndPaint();
			
			// Busy-yields until the whole frame budget has passed since t, measured from the start
			// of this pass.
			while(System.currentTimeMillis() - t < mFrameTime) {
				yield();
			}
		}
		
		System.out.println("Thread Killed.");
	}
	
	public void lockAndPaint() {
		// lockCanvas returns null when the surface is not ready, and then this frame is skipped
		// without painting.
		final Canvas c = mHolder.lockCanvas(null);
		
		if(c != null) {
			paint(c);
			mHolder.unlockCanvasAndPost(c);
		}
	}
	
	/**
	 * Treats the longer side as the width, for landscape. Example for 800x480: HUD version 2,
	 * VIEW_PORT_SCALE = 480 / 319.2 ≈ 1.504, UI_SCALE = min(800/800, 480/480) = 1, SCREEN = 532 x
	 * 319. For 480x320: hud320 assets, scale 1.0, UI_SCALE = min(0.6, 0.667) = 0.6.
	 */
	private void initViewPort(int uiScreenWidth, int uiScreenHeight) {
		Const.UI_SCREEN_WIDTH = Math.max(uiScreenWidth, uiScreenHeight);
		Const.UI_SCREEN_HEIGHT = Math.min(uiScreenWidth, uiScreenHeight);
		
		if(Math.min(uiScreenWidth, uiScreenHeight) < 320) {
			Toast.makeText(Global.gGameActivity, "您的手机分辨率太低，需要480*320或更高！", Toast.LENGTH_SHORT).show();
		}
		
		if(Const.UI_SCREEN_WIDTH <= 640) {
			Const.HUD_RES_VERSION = 1;
			Const.HUD = "hud320/";
		} else {
			Const.HUD_RES_VERSION = 2;
		}
		
		if(Const.UI_SCREEN_WIDTH <= 480) {
			Const.VIEW_PORT_SCALE = 1.0f;
		} else {
			Const.VIEW_PORT_SCALE = Const.UI_SCREEN_HEIGHT / 319.2f;
		}
		
		Const.UI_SCALE = Math.min((float)Const.UI_SCREEN_WIDTH / 800.0f, (float)Const.UI_SCREEN_HEIGHT / 480.0f);
		
		Const.SCREEN_WIDTH = (int)((float)Const.UI_SCREEN_WIDTH / Const.VIEW_PORT_SCALE + 0.5f);
		Const.SCREEN_HEIGHT = (int)((float)Const.UI_SCREEN_HEIGHT / Const.VIEW_PORT_SCALE + 0.5f);
		
		if(Const.HUD_RES_VERSION == 1) {
			Font.SIZE_SMALL = 24;
			Font.SIZE_SMALL_MAP_NAME = 14;
			Font.SIZE_MEDIUM = 18;
			Font.SIZE_LARGE = 24;
		} else {
			Font.SIZE_SMALL = 22;
			Font.SIZE_SMALL_MAP_NAME = 16;
			Font.SIZE_MEDIUM = (int)(22.0f * Const.UI_SCALE);
			Font.SIZE_LARGE = 24;
		}
		
		Const.fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Const.fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Const.fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Const.fontSmallForMapName = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL_MAP_NAME);
		Const.fontSmallHeight = Font.SIZE_SMALL;
		
		if(Const.HUD_RES_VERSION == 1) {
			Const.fontSmallForName = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL_MAP_NAME);
		} else {
			// The name font is sized down by the viewport scale. At 800x480, 22 / 1.504 gives 14.
			Const.fontSmallForName = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, (int)(Font.SIZE_SMALL / Const.VIEW_PORT_SCALE));
		}
		
		Const.fontSmallHeightForName = (int)(Const.fontSmallHeight / Const.VIEW_PORT_SCALE);
		
		if(Const.HUD_RES_VERSION == 1) {
			GameMap.MINI_MAP_SIZE_X = 100;
			GameMap.MINI_MAP_SIZE_Y = 63;
		} else {
			GameMap.MINI_MAP_SIZE_X = 129;
			GameMap.MINI_MAP_SIZE_Y = 105;
		}
	}

	@Override
	public void paint(Canvas c) {
		paint(c, true, false, true);
	}
	
	protected Graphics buffGraphics = null;
	
	public void paint(Canvas c, boolean paintUiLayer, boolean forcePaintScene, boolean useSceneAA) {
		if(c == null) return;
		
		Global.gGraphics.setCanvas(c);
		
		// The scene is recorded at logical size first and replayed onto the real canvas only after
		// the scale matrix is set.
		buffGraphics.beginRecording(Const.SCREEN_WIDTH, Const.SCREEN_HEIGHT);
		
		paintGame(buffGraphics, forcePaintScene);
		
		// save and restoreToCount confine the scale matrix to the scene. The HUD and UI layers
		// that follow are drawn unscaled.
		final int sc = c.save();
		
		c.setMatrix(matrix);
		c.setDrawFilter(useSceneAA ? pfdfAA : pfdfNormal);
		
		buffGraphics.serviceRepaints(Global.gGraphics.getCanvas());
		
		c.restoreToCount(sc);
		

		// The HUD is hidden while a UI is on screen, unless the caller forces the scene.
		if(!CtrlManager.getInstance().hasUiDisplaying() || forcePaintScene) {
			c.setDrawFilter(pfdfNormal);
			
			paintHudLayer(Global.gGraphics);
		}
	
		if(paintUiLayer) {
			c.setDrawFilter(pfdfAA);
			paintUiLayer(Global.gGraphics);
		}
	}
	
	
	protected void processTouchEvent() {
		// Counts pending events across the wrap. For example, with insert 2 and start 30, the
		// count is 2 − 30 + 32 = 4.
		int eventLength = mTouchArrayInsertIndex - mTouchArrayStartIndex;
		if(eventLength < 0) {
			eventLength += TOUCH_EVENT_BUFFER_SIZE;
		}
		if(eventLength > 0) {
			final TouchEvent e = mTouchEventArray[mTouchArrayStartIndex++];
			if(mTouchArrayStartIndex >= TOUCH_EVENT_BUFFER_SIZE) {
				mTouchArrayStartIndex -= TOUCH_EVENT_BUFFER_SIZE;
			}
			
			switch(e.type) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				this.pointerPressed((int)e.x, (int)e.y, e);
				MyCanvas.getInstance().showDebugString("pressed:" + (int)e.x + "," + (int)e.y + ":" + e.pointerId);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				this.pointerReleased((int)e.x, (int)e.y, e);
				MyCanvas.getInstance().showDebugString("released:" + (int)e.x + "," + (int)e.y + ":" + e.pointerId);
				break;
			case MotionEvent.ACTION_MOVE:
				// only the last drag of a frame is dispatched, from run()
				mFinalDragEvent = e;
				MyCanvas.getInstance().showDebugString("dragged:" + (int)e.x + "," + (int)e.y + ":" + e.pointerId);
				break;
			default:
				break;
			}
		}
	}
	
	protected abstract void paintGame(Graphics g, boolean forcePaintScene);
	protected abstract void paintHudLayer(Graphics g);
	protected abstract void paintUiLayer(Graphics g);
	protected abstract void updateGame(float timeElapsed);
	
	public abstract void pointerPressed(int x, int y, Object userData);
	public abstract void pointerReleased(int x, int y, Object userData);
	public abstract void pointerDragged(int x, int y, Object userData);
}
