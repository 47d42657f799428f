/*
 * Moves one fixed-point value toward a target at a constant speed, changing the caller's Fx32 in
 * place. initialize stores the remaining distance and a direction of +256 or -256 raw units;
 * update moves by speed times elapsed time, capped at the distance left. Example: from 0 to 1000
 * at speed 2 with delta 100 steps 200, leaving 800.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.util.Fx32;

/**
 * @功能:  一个线性变化类，
 */
public class TransitionLinear implements Transition {

	private int fxDistance;
	private Fx32 to = new Fx32();
	private Fx32 current = null;
	private Fx32 speedNormalized = new Fx32();
	private int speedNorm;

	public TransitionLinear(Fx32 from, Fx32 to, int speed) {
		current = from;
		this.to.set(to);
		speedNorm = speed;
		initialize();
	}

	public void setToValue(Object to) {
		this.to = (Fx32)to;
		initialize();
	}
	
	public boolean isEnd() {
		return fxDistance == 0;
	}
	
	public void update(int fxDeltaTime) {
		if(fxDistance > 0) {
			Fx32 speed = new Fx32(speedNormalized);
			int fxDist = Math.min(speedNorm * fxDeltaTime, fxDistance);
			speed.multiplyFx(fxDist);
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
		fxDistance = Math.abs(current.fxValue - to.fxValue);
		if(to.fxValue > current.fxValue)
			speedNormalized.setFx(256);
		else
			speedNormalized.setFx(-256);
	}

	public void setCurrentValue(Object source) {
		current = (Fx32) source;
		initialize();
	}
}
