/*
 * A vertical scroll bar whose thumb size and offset follow the content. setMaxPosAndBarSize stores
 * the content extent and visible size and derives the thumb height; moveBar then turns a scroll
 * position into a thumb offset clamped to the track. draw paints a nine-slice track between an up
 * arrow and its flipped copy. Touches are split into the upper and lower halves of the bar.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

public class ScrollBar extends ItemBase {

	private int maxPos; // 最大位置

	private int curPos = 0; // 当前的位置

	private int barHeight; // 滑动条高度

	private int barSize; // 条的尺寸

	GameImage upArrowImage;

	GameImage barBgImage;

	public ScrollBar(int h) {
		super(0, h, 0, -1);
		height = h;
		// The width passed to super is 0 and is replaced here by a fixed 36.
		width = 36;
		upArrowImage = GameImage.createOverAllGameImageTrue("uires/jiantou00");
		barBgImage = GameImage.createOverAllGameImageTrue("uires/jiantou_ditu00");
	}

	@Override
	public void setMaxPosAndBarSize(int mp, int bs) {
		barSize = bs;
		maxPos = mp;
		evaluateBarHeight();
	}

	public boolean pointerUpAerea(int pointerX, int pointerY)
	{
		// Both hit tests use the bar's own 0,0 origin, not the x and y passed to draw.
		return Utils.isPointerInArea(Utils.getPointerX(pointerX),
				Utils.getPointerY(pointerY), 0, 0, width, height / 2);
	}

	public boolean pointerDownAerea(int pointerX, int pointerY)
	{
		return Utils.isPointerInArea(Utils.getPointerX(pointerX),
				Utils.getPointerY(pointerY), 0, height / 2, width, height / 2);
	}

	public void evaluateBarHeight() {      
		// The thumb takes the visible share of the track, for example height 200, barSize 50,
		// maxPos 400 gives 25. It never drops below 10, and it fills the track when all content
		// fits, which isHidden reports.
		if (maxPos <= barSize)
			barHeight = height;
		else if (maxPos == 0) {/* Don't do any*/
		} else {
			barHeight = (barSize * height) / maxPos;
			if (barHeight < 10)
				barHeight = 10;
		}
	}

	@Override
	public void moveBar(int offsetPer, int pos) {
		int temp = maxPos - barSize;
		if (temp != 0) {
			// The scaled position maps onto the free track, for example offsetPer 1, pos 175,
			// height 200, thumb 25, maxPos minus barSize 350 gives 87.
			curPos = (offsetPer * pos * (height - barHeight)) / (maxPos - barSize);

		}

		if (curPos < 0) {
			curPos = 0;
		}

		// Keeps the thumb's bottom edge inside the track.
		if (curPos + barHeight >= height) {
			curPos = height - barHeight;
		}
	}

	public boolean isHidden() {
		return barHeight == height;
	}

	public void draw(Graphics g, int x, int y) {
		// The track starts below the up arrow and is shortened by two arrow heights to leave room
		// for both arrows.
		ImageBox.FillRectWith9PitchImage(g, barBgImage, x, y
				+ upArrowImage.imgHeight, width, height - upArrowImage.imgHeight
				* 2, 4, 4);

		g.drawImage(upArrowImage.image, width / 2 + x, y, Graphics.TOP
				| Graphics.HCENTER);

		// transform 1: mirrored and rotated by 180 degrees
		g
				.drawImageTransform(upArrowImage.image,
						upArrowImage.imgWidth, upArrowImage.imgHeight,
						1, x + width / 2, y + height,
						Graphics.BOTTOM | Graphics.HCENTER);

	}
}
