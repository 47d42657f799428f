package com.jalrofen.sking.graphics;

import com.jalrofen.sking.util.Fx32;

import javax.microedition.lcdui.Graphics;

/**
 * One playing of an ASprite: animation, frame, time, loops, start delay, position and flags are
 * the instance's own, the sprite and its palette are shared. Time is in 1/256 s.
 */
public class ASpriteInstance implements Animation {
	public ASprite _sprite;
	private int _anim;
	private int _frame;
	// time shown of the current frame
	private int _time;
	// loops played, and the loops isEnd waits for (negative: none)
	private int _loops;
	private int _maxLoops = 1;
	// a loop has ended on the last frame, which shows until the next update
	private boolean _looped;
	// start delay left
	private int _delay;
	// position in 8.8 fixed point
	private int _x;
	private int _y;
	private byte _flags;

	ASpriteInstance(ASprite sprite, int x, int y) {
		_sprite = sprite;
		setPosition(x, y);
	}

	/**
	 * Each call makes a new instance at (x, y), playing animation 0, of the sprite cached under
	 * name and loaded with ASprite.CONTEXT_SCALE; null when the sprite cannot be loaded.
	 */
	public static ASpriteInstance createOverAllASpriteInstance(String name, int x, int y) {
		return create(ASprite.createOverAllSprite(name, ASprite.CONTEXT_SCALE), x, y);
	}

	public static ASpriteInstance createMapASpriteInstance(String name, int x, int y) {
		return create(ASprite.createMapSprite(name, ASprite.CONTEXT_SCALE), x, y);
	}

	/**
	 * The use of the sprite it counts is given back by destroy.
	 */
	public static ASpriteInstance createScreenASpriteInstance(String name, int x, int y) {
		return create(ASprite.createScreenSprite(name, ASprite.CONTEXT_SCALE), x, y);
	}

	private static ASpriteInstance create(ASprite sprite, int x, int y) {
		return sprite == null ? null : new ASpriteInstance(sprite, x, y);
	}

	/**
	 * Plays animation a from its start, to end after one loop, even when a is playing already.
	 */
	public void SetAnim(int a) {
		_anim = a;
		_frame = 0;
		_time = 0;
		_loops = 0;
		_maxLoops = 1;
		_looped = false;
	}

	public int getAnim() {
		return _anim;
	}

	/**
	 * The index of the current frame within the animation.
	 */
	public int getFrame() {
		return _frame;
	}

	/**
	 * isEnd turns true after n loops; never when n is negative, at once when it is 0.
	 */
	public void setMaxPlayTime(int n) {
		_maxLoops = n;
	}

	/**
	 * Nothing plays or shows until ms milliseconds of updates have passed.
	 */
	public void setDelayTime(int ms) {
		_delay = Fx32.fxThousandValueOf(ms);
	}

	/**
	 * Moves on by delta (1/256 s), frame by frame, and loops. The update that ends a loop leaves
	 * the last frame showing; the next one goes on from the first, so an animation its caller
	 * stops updating at isEnd holds its last frame.
	 */
	public void update(int delta) {
		if (_delay > 0) {
			_delay -= delta;
			return;
		}
		int[] anim = _sprite._anims[_anim];
		if (_looped) {
			_frame = 0;
			_looped = false;
		}
		_time += delta;
		while (anim[_frame * 2 + 1] > 0 && _time >= anim[_frame * 2 + 1]) {
			_time -= anim[_frame * 2 + 1];
			if (_frame * 2 + 2 < anim.length) {
				_frame++;
			} else {
				_loops++;
				_looped = true;
				return;
			}
		}
	}

	public boolean isEnd() {
		return _delay <= 0 && _maxLoops >= 0 && _loops >= _maxLoops;
	}

	public void paint(Graphics g) {
		paint(g, _x >> 8, _y >> 8);
	}

	/**
	 * Draws the current frame with its anchor at (x, y), whatever the position.
	 */
	public void paint(Graphics g, int x, int y) {
		if (_delay > 0) {
			return;
		}
		_sprite.PaintFrame(g, _sprite._anims[_anim][_frame * 2], x, y, _flags, 0, 0);
	}

	/**
	 * {left, top, right, bottom} in pixels about the anchor of all frames of the animation.
	 */
	public int[] GetRect() {
		int[] anim = _sprite._anims[_anim];
		int[] rc = new int[4];
		int[] f = new int[4];
		for (int i = 0; i < anim.length; i += 2) {
			_sprite.GetFrameRect(f, anim[i], 0, 0, _flags, 0, 0);
			for (int k = 0; k < 4; k++) {
				f[k] >>= 8;
				if (i == 0 || (k < 2 ? f[k] < rc[k] : f[k] > rc[k])) {
					rc[k] = f[k];
				}
			}
		}
		return rc;
	}

	public void setFlag(byte flags) {
		_flags = flags;
	}

	public void setFlags(byte mask, boolean on) {
		_flags = (byte) (on ? _flags | mask : _flags & ~mask);
	}

	public void setPosition(int x, int y) {
		_x = x << 8;
		_y = y << 8;
	}

	public void move(int dx, int dy) {
		_x += dx << 8;
		_y += dy << 8;
	}

	/**
	 * Moves by 8.8 fixed-point distances.
	 */
	public void moveASprite(int fxDx, int fxDy) {
		_x += fxDx;
		_y += fxDy;
	}

	public int getPositionX() {
		return _x >> 8;
	}

	public int getPositionY() {
		return _y >> 8;
	}

	/**
	 * Gives back the use a screen instance counted; the sprite stays cached elsewhere.
	 */
	public void destroy() {
		ASprite.removeScreenSprite(_sprite.objName);
	}
}
