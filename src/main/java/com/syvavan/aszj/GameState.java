package com.syvavan.aszj;

import javax.microedition.lcdui.Graphics;

/**
 * A state of the game with its own lifecycle, drawing, update and pointer input.
 */
public abstract class GameState {
	public abstract void destroy();

	public abstract void initialize();

	public abstract void paint(Graphics g);

	public abstract void pointerDragged(int x, int y, Object userData);

	public abstract void pointerPressed(int x, int y, Object userData);

	public abstract void pointerReleased(int x, int y, Object userData);

	public abstract void update(float timeElapsed);
}
