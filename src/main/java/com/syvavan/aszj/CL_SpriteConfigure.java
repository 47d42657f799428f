/*
 * Holds a sprite's frame images and timing: up to 100 frames, a per-frame speed and a looping
 * flag. CL_Sprite reads these values while it animates.
 */
package com.syvavan.aszj;

import com.calcexp.jessy.Util;

import javax.microedition.lcdui.Image;

public class CL_SpriteConfigure {

	private static final int SPRITE_FRAME_MAX = 100;

	Image [] mFrames = new Image[SPRITE_FRAME_MAX];
	int mFrameCount;
	float mSpeed;
	int mTranslationOrigin;
	int mRotationOrigin;
	boolean mLooped;
	String mName;

	public CL_SpriteConfigure() {
		reset();
	}
	
	public void setFrame(int index, Image image) {
		mFrames[index] = image;
	}
	
	public float getDuration() {
		// Looped animations report −1. Otherwise the duration is frames times speed, e.g. 4 × 0.1
		// = 0.4 s.
		return mLooped ? -1 : mFrameCount * mSpeed;
	}
	
	public void reset() {
		Util.sMemsetRef(mFrames, null);
		mFrameCount = 0;
		mName = "";
		mTranslationOrigin = 0;
		mRotationOrigin = 0;
		mLooped = false;
		mSpeed = 0.0f;
	}
}
