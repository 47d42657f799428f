/*
 * A button whose hit rectangle and drawing depend on an optional quick-item binding: unbound, it
 * keeps a 5-pixel box and draws nothing; bound, it draws the item at its position.
 */
package com.syvavan.aszj;

import com.calcexp.jessy.Util;
import com.jalrofen.sking.util.Const;

import javax.microedition.lcdui.Graphics;

import ixvobex.game.QuickItemKey;

//技能按钮
public class SkillButton extends Button {
	private QuickItemKey	quickItemKey	= null;

	/**
	 * Fills rect as left, top, width, height, shifting the position by the anchor offset; bound
	 * buttons use 60 pixels, or 30 when the HUD resource version is 1.
	 */
	@Override
	protected void updateBoundary() {
		// rect
		if (this.quickItemKey == null) {
			int size = 5;
			int[] foffset = Util.getAnchorOffset(size, size, anchor);
			rect[0] = (int) position.x + foffset[0];
			rect[1] = (int) position.y + foffset[1];
			rect[2] = size;
			rect[3] = size;
		} else {
			int width = 60;
			int height = 60;
			if (Const.HUD_RES_VERSION == 1) {
				width = 30;
				height = 30;
			}
			int[] offset = Util.getAnchorOffset(width, height, anchor);
			rect[0] = (int) position.x + offset[0];
			rect[1] = (int) position.y + offset[1];
			rect[2] = width;
			rect[3] = height;
		}
	}

	@Override
	public void paint(Graphics g) {
		if (this.quickItemKey != null) {
			quickItemKey.paint(g, (int) position.x, (int) position.y, 58);
		}
	}

	public void setQuickItemKey(QuickItemKey quickItemKey) {
		this.quickItemKey = quickItemKey;
	}
}
