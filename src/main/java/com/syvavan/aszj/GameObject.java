package com.syvavan.aszj;

import com.calcexp.jessy.Vector2D;

import javax.microedition.lcdui.Graphics;

/**
 * An object of a Scene: a position and a size (bound), updated and painted each frame.
 */
public abstract class GameObject {
	public Vector2D position = new Vector2D();
	public Vector2D bound = new Vector2D();

	public abstract void update(float timeElapsed);

	public void paint(Graphics g) {
	}
}
