/*
 * Wraps a fixed-size image created with an alpha channel. draw paints other images onto it through
 * its own Graphics, clearColor erases its backing bitmap to transparent, and paint draws the whole
 * result onto another Graphics.
 */
package com.jalrofen.sking.graphics;

import android.graphics.Color;

import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 可修改背景透明度的图片
 */
public class ImageEx {
	
	private int width;
	private int height;
	private Image image;
	public ImageEx(int width, int height) {
		this.width = width;
		this.height = height;
		image = Image.createImage(width, height, true);
	}
	
	public void paint(Graphics g, int x, int y, int anchor) {
		Utils.getAnchorOffset(width, height, anchor);
		g.drawImage(image, x, y, anchor);
	}
	
	public void draw(Image image, int x, int y, int anchor) {
		Graphics g = getGraphics();
		g.drawImage(image, x, y, anchor);
	}
	
	
	/**
	 * 获取Graphics图形
	 * @return
	 */
	public Graphics getGraphics() {
		return image.getGraphics();
	}
	
	public void clearColor() {
		// Resets every pixel to fully transparent, so later draws begin from an empty image.
		image.mBitmap.eraseColor(Color.TRANSPARENT);
	}
}
