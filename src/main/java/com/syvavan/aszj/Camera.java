/*
 * A camera with a top-left corner and a size in bound. position always holds the center, which is
 * leftTop plus half the bound. lookAt moves it at once, while lookAtV sets a vertical target that
 * update eases toward.
 */
package com.syvavan.aszj;

import com.calcexp.jessy.Vector2D;

public class Camera extends GameObject {
	private Vector2D leftTop = new Vector2D();
	private Vector2D leftTopTarget = new Vector2D();
	
	public Camera(int x, int y, int width, int height) {
		leftTop.set(x, y);
		bound.set(width, height);
		position.set((width / 2) + x, (height / 2) + y);
	}
	
	/**
	 * This jump leaves leftTopTarget unchanged, so later updates ease back toward the previous
	 * target.
	 */
	public void lookAt(float x, float y) {
		leftTop.x = x - bound.x / 2;
		leftTop.y = y - bound.y / 2;
		
		position.set(leftTop);
		position.add(bound.x / 2, bound.y / 2);
	}
	
	public void lookAtV(float y) {
		leftTopTarget.x = leftTop.x;
		leftTopTarget.y = y - bound.y / 2;
	}

	@Override
	public void update(float timeElapsed) {
		// ease a quarter of the way towards the target each update
		leftTop.x = leftTop.x * 3 / 4 + leftTopTarget.x * 1 / 4;
		// For example, from a top of 0 toward a target of 100, successive updates give 25, then
		// 43.75.
		leftTop.y = leftTop.y * 3 / 4 + leftTopTarget.y * 1 / 4;
		
		position.set(leftTop);
		position.add(bound.x / 2, bound.y / 2);
	}
	
	public Vector2D center() {
		return position;
	}
	
	public Vector2D leftTop() {
		return leftTop;
	}
	
	public Vector2D bound() {
		return bound;
	}
}
