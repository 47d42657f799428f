/*
 * Map object whose closed and open states select sprite animations 0 and 1, and whose destroy
 * state hands it to MyCanvas.onBoxDestroy. A countdown set in the same fixed-point scale as the
 * frame delta clears the visible flag when it runs out.
 */
package ixvobex.game;

import com.jalrofen.sking.graphics.GameObject;

import ixvobex.MyCanvas;

public class Box extends GameObject {


	public static final int STATE_BOX_CLOSED = 1;
	public static final int STATE_BOX_OPEN = 2;
	public static final int STATE_DESTROY = 5;
	
	private int state = 1;
	private int timer = 0;
	
	private boolean visible = true;
	
	public void setState( int state ) {
		this.state = state;
		// States 1 and 2 map to animation state-1; any other value only stores the state.
		switch (state) {
		case STATE_BOX_CLOSED:
		case STATE_BOX_OPEN:
			// 出现宝箱
			asprite.SetAnim(state - 1);
			break;
		case STATE_DESTROY:
			MyCanvas.getInstance().onBoxDestroy(this);
			break;
		}
	}
	public void update(int fxDeltatTime) {
		super.update(fxDeltatTime);
		// Once the timer goes below zero, visible stays false; nothing here sets it back.
		timer -= fxDeltatTime;
		if(timer < 0) {
			visible = false;
		}		
	}
	public void setTimeout(short timeout) {
		// Shifting left by 8 puts the timeout in the fixed-point scale that update subtracts; e.g.
		// a timeout of 3 becomes 768.
		timer = timeout<<8;
	}
}
