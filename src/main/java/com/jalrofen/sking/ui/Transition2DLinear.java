/*
 * Moves a 2D fixed-point vector in a straight line toward a target at a fixed speed. initialize
 * stores the remaining distance and a unit direction; each update adds direction times speed times
 * elapsed time, capped at what remains, and isEnd reports when nothing remains. current is the
 * caller's object and changes in place.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.util.Vector2dFx;

/**
 * @功能:  一个2D的线性变化类，
 */
public class Transition2DLinear implements Transition {

	private int fxDistance;
	private Vector2dFx to = new Vector2dFx();
	private Vector2dFx current = null;
	private Vector2dFx speedNormalized = new Vector2dFx();
	private int speedNorm;

	public Transition2DLinear(Vector2dFx from, Vector2dFx to, int speed) {
		current = from;
		this.to.set(to);
		speedNorm = speed;
		initialize();
	}

	public void setToValue(Object to) {
		// Unlike the constructor, which copies the target, this keeps the given object.
		this.to = (Vector2dFx)to;
		initialize();
	}
	
	public boolean isEnd() {
		return fxDistance == 0;
	}
	
	public void update(int fxDeltaTime) {
		if(fxDistance > 0) {
			Vector2dFx speed = new Vector2dFx(speedNormalized);
			int fxDist = Math.min(speedNorm * fxDeltaTime, fxDistance);
			speed.scaleFx(fxDist);
			current.add(speed);
			fxDistance -= fxDist;
		}
	}

	public Object getCurrentValue() {
		return current;
	}
	
	public Object getToValue() {
		return to;
	}

	private void initialize() {
		fxDistance = current.distanceTrueFx(to.x.fxValue, to.y.fxValue);
		speedNormalized.set(to);
		speedNormalized.subtract(current);
		speedNormalized.normalize();		
	}

	public void setCurrentValue(Object source) {
		current = (Vector2dFx) source;
		initialize();
	}
}
