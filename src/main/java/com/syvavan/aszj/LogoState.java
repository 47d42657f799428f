/*
 * A game state whose every lifecycle, drawing and pointer hook is empty, so while it is active it
 * draws nothing and ignores both input and elapsed time.
 */
package com.syvavan.aszj;

import javax.microedition.lcdui.Graphics;

public class LogoState extends GameState {

	@Override
	public void destroy() {
	}

	@Override
	public void initialize() {
	}

	@Override
	public void paint(Graphics g) {
	}

	@Override
	public void pointerDragged(int x, int y, Object userData) {
	}

	@Override
	public void pointerPressed(int x, int y, Object userData) {
	}

	@Override
	public void pointerReleased(int x, int y, Object userData) {

	}

	@Override
	public void update(float timeElapsed) {
		
	}
	
}
