/*
 * Draws a value bar as a nine-patch frame, then a black rectangle over the share of the width that
 * matches the missing amount (max minus current), then optionally the numbers in a digit font.
 * setMaxValue and setCurValue store each value with its decimal string for draw; setCurValue also
 * derives curBarLength from the inner span chosen by the mode. newCtrl builds the control from a
 * UI resource stream in a fixed field order, maps resource mode bits to control bits, may replace
 * the bar image and font, and calls init last so the inner sizes match the loaded mode.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.OFileReader;

import javax.microedition.lcdui.Graphics;

/**
 * 经验条
 * 
 */
public class ExpBar extends ItemBase {
	/**
	 * 血量数字显示方式：显示当前血量和最大血量
	 */
	public static final byte NUMBER_DISPLAY_ALL = 0;
	/**
	 * 血量数字显示方式：只显示当前血量
	 */
	public static final byte NUMBER_DISPLAY_CURRENT = 1;
	/** 最大值 */
	private int maxValue;
	/** 当前值 */
	private int curValue;

	/** 最大值的字符串显示 */
	private String maxValueStr;
	/** 当前值的字符串显示 */
	private String curValueStr;

	/** 扩展填充图案,仅在模式位8设置时加载 */
	private GameImage patternImage;

	/** 长度变化时的变化幅度 */
	private final int interval = 1;
	/** 是否要在血条上显示数字 */
	private boolean withNumber=false;
	/** 当前血条的长度 */
	private int curBarLength;
	/** 血条的颜色 */
	private int barColor = 0xff;

	/** 图案索引 */
	private int nImgIndex=0;
	/** 图案的翻转模式 */
	private int nImgFlip=0;
	/** innerWidth代表条形区域的宽,innerHeight代表条形区域的高 */
	private int innerWidth, innerHeight;
	private final long skiptime = 30;
	private long movetime = 0;
	
	public GameImage barImage;
	
	public byte curValueColor = 0;// 血量的颜色
	public byte maxValueColor = 0;// 最大血量的颜色
	public byte sepCharColor = 0;// 分隔符的颜色
	public byte numberDisplayMode = NUMBER_DISPLAY_ALL;//血量数字显示方式
	 
	private boolean bchangflag=false;
	
	/** 数字字体 */
		private DigitFont digitFont;
		
	/**
	 * init runs before the bar image and font are loaded, with the size and mode passed in here.
	 */
	public ExpBar(int w,int h,int m,int boxTypeID) {
		super(w, h, m, boxTypeID);
		init();
		
		bchangflag=false;
		barImage = GameImage.createScreenGameImageFalse("uires/_hp_tiao_11");
		
		digitFont = new DigitFont("uires/_shuzisG");
	}

	public void init() {
		super.init();
		// The inner span leaves out the border plus one pixel on each side: width 100 with borderW
		// 2 gives 100 - (3 << 1) = 94.
		innerWidth = width - ((borderW + 1) << 1);
		innerHeight = height - ((borderH + 1) << 1);
		if (((mode & 8) != 0)) {// 指定了背景填充图案
			patternImage = GameImage.createScreenGameImageFalse("uires/");
			// 如果高度不够，则显示出全部的图案
			height = patternImage.getImageHeight();
			innerHeight = height - ((borderH + 1) << 1);
		}
		// Every init turns the numbers on.
		withNumber = true;
	}

	public void setWH(int w, int h) {
		width = w;
		height = h;
		innerWidth = width - ((borderW + 1) << 1);
		innerHeight = height - ((borderH + 1) << 1);
		// Re-applies the current value so curBarLength is rescaled to the new inner span.
		setCurValue(curValue);
	}

	public void setProps(int x, int y, int txtClr, int bkClr) {
		super.setProps(x, y, txtClr, bkClr);
	}

	/**
	 * 设置图形的翻转
	 */

	public void setImgFlip(int nFlip) {
		// -1 keeps the current flip.
		if (nFlip == -1)
			return;
		nImgFlip = nFlip;

	}

	/**
	 * 血条是否已经满了
	 */

	public boolean isFull() {
		// A current value equal to or above the maximum counts as full, which includes 0 of 0.
		if (maxValue <= curValue) {
			return true;
		} else
			return false;
	}

	/**
	 * 设置血条图形
	 */

	public void setImgIndex(int imgIndex) {
		nImgIndex = imgIndex;
	}

	/**
	 * 血条的颜色
	 */
	public void setBarColor(int clr) {
		barColor = clr;
	}

	/**
	 * 背景的颜色
	 */
	public void setBkColor(int clr) {
		bkColor = clr;
	}

	/**
	 * 血条的最大值
	 * 
	 * @return 最大值
	 */
	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * 设置血条的最大值
	 * 
	 * @param value
	 */
	public void setMaxValue(int value) {
		maxValue = value;
		// draw prints this string, so it has to change together with maxValue.
		maxValueStr = value + "";
	}

	/**
	 * 血条的当前值
	 * 
	 * @return 当前值
	 */
	public int getCurValue() {
		return curValue;
	}

	/**
	 * 设置血条的当前值，同时刷新剩余值的显示
	 * 
	 * @param value
	 */
	public void setCurValue(int value) {
		curValue = value;
		curValueStr = value + "";
		int barSpan;
		// Mode bit 4 measures the bar along innerHeight instead of innerWidth.
		if ((mode & 4) != 0) {
			barSpan = innerHeight;
		} else
			barSpan = innerWidth;

		// At or above max the bar is the full span; a max of zero or less gives 0, which avoids
		// dividing by zero. Example: value 30, max 120, span 94 gives 2820 / 120 = 23 after
		// integer division.
		if (maxValue <= curValue)
			curBarLength = barSpan;
		else if (maxValue > 0)
			curBarLength = (value * barSpan) / maxValue;
		else
			curBarLength = 0;
	}

	public void draw(Graphics g) {
		int fillLen = 0;
		// The 4-pixel border is used for the nine-patch corners and to inset the black fill, whose
		// height imgHeight - 8 leaves 4 pixels above and below.
		int image9RadiusX=4;
		ImageBox.FillRectWith9PitchImage(g, barImage, px, py, width, height, 
				image9RadiusX, barImage.imgHeight);
		
		
		
		g.setColor(0);
		// The missing share is scaled to width - 8, not innerWidth: max 200, cur 150 and width 108
		// give 50 * 100 / 200 = 25 pixels. A current value above max gives a negative width, and
		// fillRect then draws nothing.
		if (maxValue != 0) {
			fillLen = ((maxValue - curValue) )*( width-8) / maxValue;
			
		}
		// Mode bit 2 puts the black fill against the right border: px 0, width 108 and fillLen 25
		// give startX 79.
		if ((mode & 2) != 0) {
			int startX = px +width-image9RadiusX - fillLen;
			g.fillRect(startX, py  + image9RadiusX
					 , fillLen, barImage.imgHeight-8);
		} else
			g.fillRect(px + image9RadiusX, 
					 py  + image9RadiusX, fillLen, barImage.imgHeight-8);
		
		// 显示人物血条数值
				if (withNumber) {
					// The current value is right-aligned 5 pixels left of centre, the slash is
					// centred, and the max is right-aligned 5 pixels from the right edge, all with
					// bottoms one pixel above the middle.
					if (numberDisplayMode == NUMBER_DISPLAY_ALL) {
						// 显示当前值
						digitFont.setPalette(curValueColor);
						digitFont.drawString(g, curValueStr, px + width / 2
								- 5, py + height / 2
								- 1, Graphics.RIGHT
								|Graphics.BOTTOM);
						digitFont.setPalette(sepCharColor);
						digitFont.drawString(g, "/", px + width / 2, py + height
								/ 2 - 1,
								Graphics.HCENTER | Graphics.BOTTOM);
						digitFont.setPalette(maxValueColor);
						digitFont.drawString(g, maxValueStr, px + width
								- 5, py + height / 2
								- 1, Graphics.RIGHT
								| Graphics.BOTTOM);
					} else {
						digitFont.setPalette(curValueColor);
						digitFont.drawString(g, curValueStr, px + width
								- 5, py + height / 2
								- 1, Graphics.RIGHT |Graphics.BOTTOM);
					}
				}
 
	}

	/**
	 * The fields after the base ones are read in this order: max, current, bar colour, background
	 * colour, image index, mode, then two UTF names. setMaxValue has to come before setCurValue,
	 * which scales by maxValue.
	 */
	public static ItemBase newCtrl(int idUI, byte classflag, OFileReader fread) {
		ExpBar t_ctrl = new ExpBar(0, 0, 0, -1);
		ItemBase.newCtrl(t_ctrl, idUI, classflag, fread);
		t_ctrl.setMaxValue(fread.readInteger());
		t_ctrl.setCurValue(fread.readInteger());
		t_ctrl.setBarColor(fread.readInteger());
		t_ctrl.setBkColor(fread.readInteger());
		t_ctrl.setImgIndex(fread.readInteger());
		int mode = fread.readInteger();
		// 资源中的模式位映射到控件的模式位
		if ((mode & 0x01) != 0) {
			// Resource bits 0x01, 0x02, 0x04 and 0x08 become control bits 4, 2, 8 and 16, so
			// resource bit 0x04 turns on the pattern branch in init.
			t_ctrl.setMode(4, true);
		}
		if ((mode & 0x02) != 0) {
			t_ctrl.setMode(2, true);
		}
		if ((mode & 0x04) != 0) {
			t_ctrl.setMode(8, true);
		}
		if ((mode & 0x08) != 0) {
			t_ctrl.setMode(16, true);
		}
		// Both flip bits give flip 2, 0x10 alone gives 0, and 0x20 alone gives 1; with neither bit
		// set the flip stays at its default of 0.
		if ((mode & 0x10) != 0 && (mode & 0x20) != 0) {
			t_ctrl.setImgFlip(2);
		} else if ((mode & 0x10) != 0) {
			t_ctrl.setImgFlip(0);
		} else if ((mode & 0x20) != 0) {
			t_ctrl.setImgFlip(1);
		}
		// If reading either name fails, the error is printed and the defaults are kept; init still
		// runs.
		try {
			String fileName = fread.readUTF();
			// The text "null" means no override. ".png" is cut at its first occurrence, so
			// "bar.png" becomes "bar".
			if (!fileName.equals("null")) {
	 					if(fileName.endsWith(".png")){
	 					int index=fileName.indexOf(".png");
	 					fileName = fileName.substring(0,index);
	 				  }
				t_ctrl.barImage = GameImage
						.createScreenGameImageFalse("uires/" + fileName);
			} 
			fileName=fread.readUTF();
			if (!fileName.equals("null")) {
				int index=fileName.indexOf(".");
				// Everything from the first dot is dropped, so "digits.a.b" becomes "digits".
				if(index!=-1) fileName=fileName.substring(0, index);
				t_ctrl.digitFont = new DigitFont("uires/"+fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		t_ctrl.init();
		return t_ctrl;
	}
	
}
