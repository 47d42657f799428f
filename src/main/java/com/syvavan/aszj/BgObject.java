/*
 * A static background image positioned in world space and drawn relative to the camera's top-left
 * corner. Most types move one-to-one with the camera, while BG_OBJ3 uses a slow parallax.
 */
package com.syvavan.aszj;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BgObject extends GameObject {

	public static final int BG_STONE = 0;
	public static final int BG_OBJ1 = 1;
	public static final int BG_OBJ2 = 2;
	public static final int BG_OBJ3 = 3;
	
	public byte type = BG_STONE;
	
	public Image image = null;
	
	@Override
	public void update(float timeElapsed) {
		
	}
	
	public int width() {
		return image != null ? image.getWidth() : 0;
	}
	
	public int height() {
		return image != null ? image.getHeight() : 0;
	}

	@Override
	public void paint(Graphics g) {
		if(image != null) {
			
			if(type != BgObject.BG_OBJ3) {
				// Converts the world position to screen space. For example, an object at x 300
				// with the camera at x 200 draws at x 100.
				final int offsetX = (int)(position.x - Global.gCamera.leftTop().x);
				final int offsetY = (int)(position.y - Global.gCamera.leftTop().y);
				
				g.drawImage(image, offsetX, offsetY);
			} else {
				// far layer scrolls at 5% of the camera movement
				final int offsetX = (int)(position.x - Global.gCamera.leftTop().x * 5.0f / 100.0f);
				final int offsetY = (int)(position.y - Global.gCamera.leftTop().y * 5.0f / 100.0f);
				
				g.drawImage(image, offsetX, offsetY);
			}
		}
	}
}
