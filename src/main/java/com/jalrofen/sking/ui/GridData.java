/*
 * Holds the display state of one item grid cell: image and frame index, amount, text, and a
 * disable state that chooses a coloured cover layer. setDisableState works the state out from the
 * player's profession and level, and setNearlyBrokenState from durability. processDisableState
 * then builds the cover from coverLayerColor indexed by that state, so it has to run after the
 * state is set. setDisableStateNormal sets state 1 and its cover in one call.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameTransImageInstance;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

public class GridData  {
	public static final byte DISABLE_NONE = 0;// 显示正常
	public static final byte DISABLE_NORMAL = 1;// 显示一般的蒙版
	public static final byte DISABLED_NEED_HIGHER_LEVEL = 2;// 显示需要等级不足的蒙版
	public static final byte DISABLE_NEARLY = 3;// 表示物品即将损坏

	public int gridDataColor = 0xc2a482;
	public int gridQualityColor = 0xffffffff;
	public int gridBkColor = 0xffffffff;
	/** 表示该格子中的内容是否是被禁用的（如其等级大于角色等级，无法在界面中使用） */
	public byte disableState = DISABLE_NONE;
	/** 格子的图片 */
	public GameImage image;
	/** 格子待显示内容的索引，结合 image 属性，定位具体的格子中的显示内容 */
	public int imgIndex;

	/** 格子中的数量 */
	public int amount;

	public AdvancedString adString;

	public GameTransImageInstance gameTransImg;// 蒙版
	/**
	 * Indexed by disableState; entry 0 is never read because state 0 gets no cover.
	 */
	public int[] coverLayerColor = { 0, 0xd20202, 0x007eff, 0xb77400 };// 覆盖层的颜色，按禁用状态取用

	public GridData() {

	}

	/**
	 * 设置物品栏中格子的禁用状态
	 * 
	 * @param pro
	 *            物品的转职要求
	 * @param lv
	 *            物品的等级要求
	 */
	void setDisableState(int pro, int lv) { 
		// A profession requirement that differs from the player's gives 1 even when the level is
		// also too low; the level is checked only when the profession matches or none is required.
		if (pro != 0) {
			if (pro != MyCanvas.player.profession) {
				this.disableState = 1;
			} else if (lv > MyCanvas.player.level) {
				this.disableState = 2;
			} else {
				this.disableState = 0;
			}
		} else if (lv > MyCanvas.player.level) {
			this.disableState = 2;
		} else {
			this.disableState = 0;
		}
		
	}

	/**
	 * 设置物品栏中格子的损坏状态
	 * <p>
	 * 当前耐久度不足总耐久度的1/10时，格子显示损坏
	 */
	void setNearlyBrokenState(int cur, int max) {
		// This only raises the state to 3 and never clears it. max / 10 is integer division: max
		// 95 marks cur <= 9, and a max below 10 marks only cur <= 0.
		if (cur <= (max / 10)) {
			disableState = DISABLE_NEARLY;
		}
	}

	/**
	 * 设置为一般禁用状态并生成对应的覆盖层
	 */
	void setDisableStateNormal(int w, int h) {
		disableState = 1;
		gameTransImg = new GameTransImageInstance(w, h, Graphics.LEFT,
				coverLayerColor[1], 0xFFFFFFFF);
		gameTransImg.setUsed(true);
	}

	/**
	 * 根据设置的禁用状态生成相应的覆盖层
	 * 
	 * @param w
	 *            格子宽度
	 * @param h
	 *            格子高度
	 */
	void processDisableState(int w, int h) { 
			// State 0 leaves any earlier gameTransImg as it was.
			if ((disableState == 1)) {
				gameTransImg = new GameTransImageInstance(w, h, Graphics.LEFT,
						coverLayerColor[1], 0xFFFFFFFF);
				gameTransImg.setUsed(true);
			}else if ((disableState == 2)) {
				gameTransImg = new GameTransImageInstance(w, h, Graphics.LEFT,
						coverLayerColor[2], 0xFFFFFFFF);
				gameTransImg.setUsed(true);
			}else if ((disableState == 3)) {
				gameTransImg = new GameTransImageInstance(w, h, Graphics.LEFT,
						coverLayerColor[3], 0xFFFFFFFF);
				gameTransImg.setUsed(true);
			}
	}

}
