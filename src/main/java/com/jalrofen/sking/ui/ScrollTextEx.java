/*
 * Scrolls one line of rich text from the right edge of its box to the left, like a marquee.
 * addText or addAdvancedTxt resets the position and turns scrolling on. Each draw paints the text
 * at px+width-pos, clipped to the box, and calls scroll, which advances pos by 2 at most once per
 * second. When the text has fully left the box it restarts, counting passes until scrollTimes is
 * reached. A scrollTimes of -1 repeats forever.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.util.OFileReader;

import javax.microedition.lcdui.Graphics;

public class ScrollTextEx extends ItemBase {
	private AdvancedString txt;

	public boolean doScroll = false;

	private int length;

	private int pos;

	private long timeCount;

	private int scrollTimes = 1; // 滚动的次数,-1表示滚动无限次

	private int curScrollCount = 0;

	private final static int TXT_SCROLL_TIME_INTERVAL = 1000;

	public ScrollTextEx(int w, int h, int m, int boxTypeID) {
		super(w, h, m, boxTypeID);
		init();
		txt = AdvancedString.createAdvancedString("", 0, txtFont, 0);

	}

	public void addAdvancedTxt(AdvancedString as, int setTimes) {
		pos = 0;
		scrollTimes = setTimes;
		curScrollCount = 0;
		doScroll = true;

		txt = as;
		length = txt.getStringLength();

	}

	public void addText(String text, int setTimes) {
		pos = 0;
		scrollTimes = setTimes;
		curScrollCount = 0;
		doScroll = true;

		// addText re-encodes into the existing AdvancedString, which the constructor created empty
		// with txtFont.
		txt.encode(text, 1000);
		length = txt.getStringLength();

	}

	public void scroll() {
		long elapsed = System.currentTimeMillis() - timeCount;
		if (elapsed >= TXT_SCROLL_TIME_INTERVAL && doScroll) {

			pos += 2;
			// The overshoot past the interval is carried into the next wait. For example, elapsed
			// 1200 sets timeCount 200 ms in the past, so the next step comes 800 ms later.
			timeCount = System.currentTimeMillis()
					+ (TXT_SCROLL_TIME_INTERVAL - elapsed);

		}

	}

	@Override
	public void draw(Graphics g) {
		if (doScroll) {

			super.draw(g);
			boolean hasBorder = false;

			// Border types 0 and 5 are drawn after the text so they overlay it. Any other border
			// is drawn first, underneath it.
			if (border != null && border.boxType != 0
					&& border.boxType != 5) {
				super.drawBorder(g);
				hasBorder = true;
			}
			int y = py + ((height - txtFont.getHeight()) >> 1);
			int beginPos = px + width - pos;

			g.setClip(px, py, width, height);

			txt.draw(g, beginPos, y, txtBorderColor, -1);

			// This fires once the text's right end has passed the box's left edge, which means the
			// text has fully scrolled out.
			if (length + beginPos < px) {
				pos = 0;
				curScrollCount++;
				if (curScrollCount >= scrollTimes && scrollTimes != -1) {
					doScroll = false;
				}
			}

			scroll();
			g.resetClip();
			if (!hasBorder) {
				super.drawBorder(g);
			}
		}
	}

	public static ItemBase newCtrl(int idUI, byte classflag, OFileReader fread) {
		ScrollTextEx sb = new ScrollTextEx(0, 0, 0, -1);
		newCtrl(sb, idUI, classflag, fread);
		String s = fread.readUTF();
		// Controls loaded from a stream scroll their text forever.
		sb.addText(s, -1);
		sb.init();
		return sb;
	}

}
