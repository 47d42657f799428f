/*
 * Contract for a value moved toward a target by timed update steps.
 */
package com.jalrofen.sking.ui;

public interface Transition {

	void setToValue(Object to);
	
	boolean isEnd();
	
	void update(int fxDeltaTime);
	
	Object getCurrentValue();
	
	Object getToValue();

	void setCurrentValue(Object source);
}
