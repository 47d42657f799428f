/*
 * Callback a Button invokes from processClicked when a touch lands inside its bounds.
 */
package com.syvavan.aszj;

public interface ButtonListener {
	public void onButtonClicked(Button btn);
}
