/*
 * Shows arrows that say whether there is more content in each direction, rather than a
 * proportional thumb. moveBar compares the scroll offset with maxPos and barSize and sets or
 * clears the SBFLAG_TOP and SBFLAG_BOTTOM bits. draw shows the up arrow only while TOP is set and
 * the down arrow only while BOTTOM is set, when mode bit 2 is on. Mode bit 1 draws left and right
 * arrows with no flag check. draw also records px and py, which every pointer test reads, so hit
 * areas follow the last drawn position. reset clears both flags until the next moveBar.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;

public class ScrollBarEx extends ItemBase {
	public static final byte SBFLAG_MOVE = 0x01;
	public static final byte SBFLAG_TOP = 0x02;
	public static final byte SBFLAG_BOTTOM = 0x04;
	private int barSize; // 条的尺寸
	private int maxPos; // 最大位置
	public GameImage arrowImg;

	private final long skiptime = 500;
	private long movetime = 0;
	private byte bFlag; /* scrollbar draw type */

	public ScrollBarEx(int w, int h, int m, int borderW, int borderH) {
		super(w, h, m, -1);
		arrowImg = GameImage.createScreenGameImageTrue("uires/_xia");
		this.borderW = borderW;
		// Only the vertical border is multiplied by IMAGE_SCALE. The horizontal border stays
		// unscaled.
		this.borderH = Const.IMAGE_SCALE * borderH;
		bFlag = 0;
	}

	public int getImageWidth() {
		return arrowImg.getImageWidth();
	}

	public int getImageHeight() {
		// The height is multiplied by IMAGE_SCALE so hit areas match the scaled arrow, while the
		// width is returned as is.
		return arrowImg.getImageHeight() * Const.IMAGE_SCALE;
	}

	@Override
	public void setMaxPosAndBarSize(int mp, int bs) {
		barSize = bs;
		maxPos = mp;
	}

	public boolean pointerUpAerea(int pointerX, int pointerY)
	{
		
		// The up hit area is a full-width strip one scaled arrow tall at the top. The down hit
		// area is the same strip at the bottom.
		return Utils.isPointerInArea(Utils.getPointerX(pointerX),
				Utils.getPointerY(pointerY), px, py, width, getImageHeight());
	}

	public boolean pointerDownAerea(int pointerX, int pointerY)
	{
		return Utils.isPointerInArea(Utils.getPointerX(pointerX),
				Utils.getPointerY(pointerY), px, py + height
						- getImageHeight(), width, getImageHeight());
	}

	public boolean pointerUpAereaForGridChange(int pointerX, int pointerY)
	{

		// The grid-change variants narrow the hit box to the arrow image plus 4 pixels on each
		// side, centred in the bar.
		return Utils.isPointerInArea(Utils.getPointerX(pointerX),
				Utils.getPointerY(pointerY), px + width / 2
						- arrowImg.imgWidth / 2 - 4, py, arrowImg.imgWidth
						+ 8, getImageHeight());
	}

	public boolean pointerDownAereaForGridChange(int pointerX, int pointerY)
	{
		return Utils.isPointerInArea(Utils.getPointerX(pointerX),
				Utils.getPointerY(pointerY), px + width / 2
						- arrowImg.imgWidth / 2 - 4, py + height
						- getImageHeight(), arrowImg.imgWidth + 8,
				getImageHeight());
	}

	public void reset() {/* Reset the draw flag */
		bFlag = 0;
	}

	@Override
	public void moveBar(int offsetPer, int pos) {
		// 左右 暂时不处理
		if (maxPos <= barSize) {
			bFlag = (byte) (bFlag & (~SBFLAG_TOP));
			bFlag = (byte) (bFlag & (~SBFLAG_BOTTOM));
		} else if (offsetPer * pos <= 0) {
			bFlag = (byte) (bFlag & (~SBFLAG_TOP));
			bFlag = (byte) (bFlag | SBFLAG_BOTTOM);
		} else if ((offsetPer * pos + barSize) >= maxPos) {
			bFlag = (byte) (bFlag | SBFLAG_TOP);
			bFlag = (byte) (bFlag & (~SBFLAG_BOTTOM));
		} else {
			bFlag = (byte) (bFlag | SBFLAG_TOP);
			bFlag = (byte) (bFlag | SBFLAG_BOTTOM);
		}

	}

	public void draw(Graphics g, int x, int y) {
		px = x;
		py = y;
		// mode bit 2: vertical arrows
		if ((mode & 2) != 0) {
			int nOffset1 = 0;
			int nOffset2 = 0;
			// draw up arrow image
			if ((bFlag & SBFLAG_TOP) != 0) {
				// Screen 19 draws the up arrow right at the border. Other screens push it down by
				// the extra height the scaling adds, arrow height times (IMAGE_SCALE - 1).
				if (CtrlManager.getInstance().isCurScreen(19)) {
					arrowImg.paintImage(g, 0, x
							+ ((width - arrowImg.getImageWidth()) >> 1),
							y + borderH + nOffset1, 0);
				} else {
					arrowImg.paintImage(g, 0, x
							+ ((width - arrowImg.getImageWidth()) >> 1), y
							+ borderH + nOffset1
							+ arrowImg.getImageHeight()
							* (Const.IMAGE_SCALE - 1), 0);
				}
			}
			// draw down arrow image
			if ((bFlag & SBFLAG_BOTTOM) != 0) {
				// The down arrow sits one unscaled image height above the bottom border.
				arrowImg.paintImage(g, 0, x
						+ ((width - arrowImg.getImageWidth()) >> 1), y
						+ height - borderH + nOffset2
						- arrowImg.getImageHeight(), 3);
			}
		}
		// mode bit 1: horizontal arrows
		if ((mode & 1) != 0) {
			// The horizontal arrows are centred vertically and inset by borderW from each side.
			arrowImg.paintImage(g, 0, x + borderW, y
					+ ((height - arrowImg.getImageHeight()) >> 1),
					2);
			arrowImg.paintImage(g, 0, x + width - arrowImg.getImageWidth()
					- borderW, y + ((height - arrowImg.getImageHeight()) >> 1),
					4);
		}
	}

};
