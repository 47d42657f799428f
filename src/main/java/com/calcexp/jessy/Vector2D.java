/*
 * A mutable float pair: set copies values or another vector in, add shifts it in place.
 */
package com.calcexp.jessy;

/**
 * A float 2-D vector.
 */
public class Vector2D {
	public float x;
	public float y;

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(Vector2D v) {
		set(v.x, v.y);
	}

	public void add(float dx, float dy) {
		x += dx;
		y += dy;
	}
}
