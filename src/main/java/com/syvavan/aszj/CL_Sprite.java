/*
 * Advances a frame-based animation over time, using the frame count, per-frame speed and looping
 * flag from a shared CL_SpriteConfigure. Several sprites can use one configuration.
 */
package com.syvavan.aszj;

public class CL_Sprite {
    public CL_Sprite(CL_SpriteConfigure mSpriteConfigure) {
		super();
		this.mSpriteConfigure = mSpriteConfigure;
		initialize(this.mSpriteConfigure);
	}

	public CL_Sprite(CL_Sprite it) {
		super();
		initialize(it);
	}

	public boolean is_finished()
	{
		if (mSpriteConfigure.mLooped)
			return false;
		else if (mTimer > mSpriteConfigure.getDuration())
			return true;
		else
			return false;
	}

	public void update(float time_elapsed)
	{
		mTimer += time_elapsed;

		// Advances at most one frame per call. For example, with speed 0.1 and a timer of 0.15, it
		// moves to frame 1 and sets mLastFrameTime to 0.1.
		if (mTimer > mLastFrameTime + mSpriteConfigure.mSpeed)
		{
			mCurrentFrame ++;

			if (mSpriteConfigure.mLooped)
			{
				if (mCurrentFrame >= mSpriteConfigure.mFrameCount)
				{
					// A looped sprite resets its timer at the wrap, so the timer never grows
					// without bound.
					mCurrentFrame = 0;
					mLastFrameTime = 0;
					mTimer = 0.0f;
				}
				else
				{
					mLastFrameTime += mSpriteConfigure.mSpeed;
				}
			}
			else
			{
				if (mCurrentFrame >= mSpriteConfigure.mFrameCount)
				{
					// This sprite lasts one loop, and we are at the end of it: hold the last frame
					{
						// With 3 frames at speed 0.1, the sprite holds frame 2 and sets
						// mLastFrameTime to the 0.3 duration.
						mCurrentFrame = mSpriteConfigure.mFrameCount - 1;
						mLastFrameTime = mSpriteConfigure.getDuration();
					}
				}
				else
				{
					mLastFrameTime += mSpriteConfigure.mSpeed;
				}
			}
		}
	}

	// CL_Sprite Attributes
	public float x, y;
	public int mCurrentFrame;
	public float mTimer;
	public float mLastFrameTime;
	

	public CL_SpriteConfigure  mSpriteConfigure;
	
	public final static int show_last_frame = 0;
	public void set_show_on_finish(int frame) { }

	public void initialize() {
		x = 0;
		y = 0;
		mLastFrameTime = 0.0f;
		mCurrentFrame = 0;
		mTimer = 0.0f;
		mSpriteConfigure = null;
	}
	public void initialize(CL_SpriteConfigure b) {
		this.mSpriteConfigure = b;
		restart();
	}
	/**
	 * Copies the animation state but shares the same configuration object.
	 */
	public void initialize(CL_Sprite it) {
		x = it.x;
		y = it.y;
		mLastFrameTime = it.mLastFrameTime;
		mCurrentFrame = it.mCurrentFrame;
		mTimer = it.mTimer;
		this.mSpriteConfigure = it.mSpriteConfigure;
	}
	public void restart() {
		mTimer = 0.0f;
		mLastFrameTime = 0.0f;
		mCurrentFrame = 0;
	}
	
	
	public CL_Sprite() {
		initialize();
	}

	public void finish()
	{
		// Pushes the timer past any normal duration, so is_finished turns true for a sprite that
		// is not looped.
		mTimer = 999999.0f;
	}
}
