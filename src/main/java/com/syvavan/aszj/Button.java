/*
 * A clickable image button. It draws one GameImage at an anchored position and keeps a hit
 * rectangle in rect, stored as x, y, width and height, that matches it. processClicked tests a
 * touch against that rectangle and calls the ButtonListener.
 */
package com.syvavan.aszj;

import com.calcexp.jessy.Util;
import com.calcexp.jessy.Vector2D;
import com.jalrofen.sking.graphics.GameImage;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

public class Button {
	protected GameImage images = null;
	protected Vector2D position = new Vector2D();
	protected ButtonListener listener = null;
	protected int []rect = new int[4];
	protected int anchor = 0;
	
	public String action = "";
	
	private boolean playNotifyAnimation = false;
	
	public void setNotifyAnimationState(boolean enabled) {
		playNotifyAnimation = enabled;
	}
	
	public void setPosition(int x, int y) {
		position.set(x, y);
		updateBoundary();
	}
	
	/**
	 * With no image, the hit area falls back to a 5x5 box around the anchored position.
	 */
	protected void updateBoundary() {
		if(images == null) {
			final int []offsets = Util.getAnchorOffset(5, 5, anchor);
			rect[0] = (int)(position.x) + offsets[0];
			rect[1] = (int)(position.y) + offsets[1];
			rect[2] = 5;
			rect[3] = 5;
		} else {
			final int []offsets = Util.getAnchorOffset(images.imgWidth, images.imgHeight, anchor);
			rect[0] = (int)(position.x) + offsets[0];
			rect[1] = (int)(position.y) + offsets[1];
			rect[2] = images.imgWidth;
			rect[3] = images.imgHeight;
		} 
	}
	
	/**
	 * Sets the hit area directly. It lasts until the next setPosition, setImage or setAlign
	 * recomputes it from the image.
	 */
	public void setBoundary(int x, int y, int w, int h) {
		final int []offsets = Util.getAnchorOffset(w, h, anchor);
		rect[0] = x + offsets[0];
		rect[1] = y + offsets[1];
		rect[2] = w;
		rect[3] = h;
	}
	
	public void setButtonListener(ButtonListener listener) {
		this.listener = listener;
	}
	
	public void setImage(int state, GameImage img) {
		images = img;
		updateBoundary();
	}

	/**
	 * Unlike setImage, this leaves rect untouched, so the hit area keeps its previous size.
	 */
	public void setImageOnly(int i, GameImage image) {
		images = image;
	}

	public boolean processClicked(int x, int y) {
		// A button without a listener never consumes a click.
		if(listener == null) return false;
		
		if(Util.sPointInRect(x, y, rect)) {
			this.listener.onButtonClicked(this);
			return true;
		} else {
			return false;
		}
	}
	
	public void paint(Graphics g) {
		if(playNotifyAnimation) {
			// While notifying, the image is drawn only on even animation counts, so it blinks.
			if((MyCanvas.globalAnimCounter & 1) == 0) {
				if(images != null) {
					images.paintImage(g, 0, (int)position.x, (int)position.y, 0, anchor);
				}
			}
		} else {
			if(images != null) {
				images.paintImage(g, 0, (int)position.x, (int)position.y, 0, anchor);
			}
		}
	}

	public void setAlign(int anchor) {
		this.anchor = anchor;
		updateBoundary();
	}	
}
