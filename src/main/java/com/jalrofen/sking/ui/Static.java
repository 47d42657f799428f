/*
 * A text label that places a plain string or an AdvancedString inside its box, using alignment
 * bits in mode. align computes the anchor and the offsets from the box origin. With bit 0x200000
 * set, the box is resized to fit the text and the anchor stays near the origin, so pointerAerea
 * shifts its hit rectangle back to cover the text. draw paints the optional focus bar, then the
 * text with or without an outline, then the border, before or after the text depending on its
 * type. newCtrl builds a label from a stream: the text, an alignment attribute, then an optional
 * font name.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Static extends ItemBase {
	public static Font font = null;
	private String text = "";
	String fontName = "";
	private int textAlign;
	private int textX;
	private int textY;
	public GameImage selectBarBgImage;
	public boolean drawSelectBar = false;
	private AdvancedString ad;

	public Static(String txt, int w, int h, int staticMode, int boxTypeID) {
		super(w, h, staticMode, boxTypeID);
		text = txt;
		// Bit 0x40000 is cleared whatever staticMode passes in.
		mode &= ~0x40000;
		// font is static, so this assignment changes the font for every Static. The advanced
		// constructor leaves it untouched.
		font = Const.fontSmall;
	}

	public Static(String txt, int w, int h, int staticMode, int boxTypeID,
			boolean advanced) {
		super(w, h, staticMode, boxTypeID);
		if (advanced) {
			ad = AdvancedString.createAdvancedString(txt, w);
		} else {
			text = txt;
		}
		mode &= ~0x40000;
	}

	@Override
	public void init() {
		super.init();
		align();
	}

	public void align() {
		textX = 0;
		textY = 0;
		// 0x200000: size follows the text; 0x87400200 masks the alignment bits
		if ((mode & 0x200000) != 0 && text != null) {
			// In fit-to-text mode the size is the text plus a border on each side, for example a
			// string 60 wide with borderW 4 gives width 68.
			width = txtFont.stringWidth(text) + (borderW << 1);
			height = txtFont.getHeight() + (borderH << 1);
			// A mode that combines several alignment bits matches no case and keeps the previous
			// textAlign.
			switch (mode & 0x87400200) {
			// Horizontal offsets stay 0 here, so a centred or right anchor makes the text extend
			// left of px, and pointerAerea shifts to compensate.
			case 0x80000000:
				textAlign = Graphics.BOTTOM | Graphics.LEFT;
				textY = 3;
				break;

			case 0x200:
				textAlign = Graphics.BOTTOM | Graphics.HCENTER;
				textY = 3;
				break;

			case 0x400000:
				textAlign = Graphics.BOTTOM | Graphics.RIGHT;
				textY = 3;
				break;

			case 0x1000000:
				textAlign = Graphics.TOP | Graphics.RIGHT;
				break;

			case 0x2000000:
				textAlign = Graphics.TOP | Graphics.LEFT;
				break;

			case 0x4000000:
				textAlign = Graphics.TOP | Graphics.HCENTER;
				textY = 3;
				break;

			}
		} else {
			// Here the box keeps its size and the anchor moves inside it. For example, width 100
			// and borderW 5 give a centred textX of 45, and draw adds borderW to reach 50.
			switch (mode & 0x87400200) {
			case 0x80000000:
				textAlign = Graphics.BOTTOM | Graphics.LEFT;
				textY = height - borderH;
				break;

			case 0x200:
				textAlign = Graphics.BOTTOM | Graphics.HCENTER;
				textX = (width - (borderW << 1)) / 2;
				textY = height - borderH;
				break;

			case 0x400000:
				textAlign = Graphics.BOTTOM | Graphics.RIGHT;
				textX = width - (borderW << 1);
				textY = height - borderH;
				break;

			case 0x1000000:
				textAlign = Graphics.TOP | Graphics.RIGHT;
				textX = width - (borderW << 1);
				break;

			case 0x2000000:
				textAlign = Graphics.TOP | Graphics.LEFT;
				break;

			case 0x4000000:
				textAlign = Graphics.TOP | Graphics.HCENTER;
				textX = (width - (borderW << 1)) / 2;
				// Top-centred text is also centred vertically, for example height 30 with a
				// 14-pixel font gives textY 8.
				textY = (height - txtFont.getHeight()) >> 1;
				break;

			}
		}

	}

	@Override
	public boolean pointerAerea(int pointerX, int pointerY) {
		// Only in fit-to-text mode does the hit box move left or up to cover text drawn around a
		// right, centred or bottom anchor. Case 0x2000000 is left-top and needs no shift.
		int valueY = 0;
		int valueX = 0;
		if ((mode & 0x200000) != 0 && text != null) {
			switch (mode & 0x87400200) {
			case 0x80000000:
				valueY += textY + height;
				break;

			case 0x200:
				valueX = width / 2;
				valueY += textY + height;
				break;

			case 0x400000:
				valueX = width;
				valueY += textY + height;
				break;

			case 0x1000000:
				valueX = width;
				break;

			case 0x4000000:
				valueX = width / 2;
				valueY += textY + height / 2;
				break;

			}
		}
		return Utils.collisionCheck(Utils.getPointerX(pointerX), Utils
				.getPointerY(pointerY), 0, 0, px - valueX, py - valueY, width,
				height);
	}

	public void setText(String txt) {
		if (txt != null) {
			text = txt;
		} else {
			// A null text is replaced by a fixed placeholder string.
			text = "暂无";
		}

		align();

	}

	public void setAdvancedString(AdvancedString aAdvancedString) {
		ad = aAdvancedString;
	}

	public String getText() {
		return text;
	}

	/**
	 * On null, this version keeps both the text and the colour but still realigns.
	 */
	public void setText(String s, int txtClr) {
		if (s != null) {
			text = s;
			txtColor = txtClr;
		}

		align();

	}

	@Override
	public void update(int key, int clickKey, int nKeyx, int nKeyy,
			int fxDeltatTime) {
		// Only clickKey 17 raises event 7, and only when a listener is set.
		if (clickKey == 17 && listener != null) {
			listener.notifyEvent((byte) 7, this);
		}

	}

	public int getHeight() {
		// An AdvancedString reports its own laid-out height instead of the box height.
		return ad != null ? ad.getHeight() : height;
	}

	@Override
	public void draw(Graphics g) {
		super.draw(g);
		boolean drawnBorder = false;

		// Border types 0 and 5 are drawn after the text so they overlay it. Any other border is
		// drawn first, underneath it.
		if (border != null && border.boxType != 0
				&& border.boxType != 5) {
			super.drawBorder(g);
			drawnBorder = true;
		}

		int x = px + textX + borderW;
		int y = py + textY;
		this.fingerY = this.py + this.height - 10;
		int color = txtColor;
		if (isFocused() && focusColor != -1) {
			color = focusColor;
		}
		if (isFocused() && drawSelectBar) {
			// The selection background is loaded on the first focused draw that asks for it, and
			// then reused.
			if (selectBarBgImage == null) {
				selectBarBgImage = GameImage
						.createScreenGameImageTrue("uires/_9NPCxuankuang");
			}
			ImageBox.FillRectWith9PitchImage(g, selectBarBgImage, px + 1,
					py - 1, width - 2, height, 6, 7);
		}
		g.setFont(txtFont);
		if (ad == null) {
			// An empty fontName uses the control's txtFont. Any other name switches to the shared
			// static font.
			if (fontName.length() <= 0) {
				if (txtBorderColor > -1 && text != null) {
					Utils.drawStringWithBorder(g, text, x, y, txtFont, color,
							txtBorderColor, textAlign);
				} else if (text != null) {
					g.setColor(color);
					g.drawString(text, x, y, textAlign);
				}
			} else {
				if (txtBorderColor > -1 && text != null) {
					Utils.drawStringWithBorder(g, text, x, y, font, color,
							txtBorderColor, textAlign);
				} else if (text != null) {
					g.setColor(color);
					g.setFont(font);
					g.drawString(text, x, y, textAlign);
				}
			}
		} else {
			if (isFocused()) {
				ad.draw(g, x, y, txtBorderColor, focusColor);
			} else {
				ad.draw(g, x, y, txtBorderColor, -1);
			}
		}

		if (!drawnBorder) {
			super.drawBorder(g);
		}
	}

	public static ItemBase newCtrl(int idUI, byte classflag, OFileReader fread) {
		Static sb = new Static("", 0, 0, 0, -1);
		newCtrl(sb, idUI, classflag, fread);
		String txt = fread.readUTF();
		int attr = fread.readInteger();
		// The first bit set among 1, 2, 4, 8, 0x10 and 0x20, in that order, picks the alignment.
		// For example, attr 3 picks 0x4000000 because bit 1 is tested first. With none set, it
		// falls back to 0x4000000, top-centred.
		if ((attr & 1) != 0)
			sb.setMode(0x4000000, true);
		else if ((attr & 2) != 0)
			sb.setMode(0x2000000, true);
		else if ((attr & 4) != 0)
			sb.setMode(0x1000000, true);
		else if ((attr & 8) != 0)
			sb.setMode(Integer.MIN_VALUE, true);
		else if ((attr & 0x10) != 0)
			sb.setMode(0x400000, true);
		else if ((attr & 0x20) != 0)
			sb.setMode(0x200, true);
		else
			sb.setMode(0x4000000, true);
		// setText aligns before the fit-to-text flag is applied, so init at the end realigns with
		// the final mode.
		sb.setText(txt);
		if ((attr & 0x40) != 0)
			sb.setMode(0x200000, true);
		// The trailing integer and font name are optional. Any exception while reading them is
		// logged, and the label keeps an empty fontName. A stored "null" also counts as no font.
		try {
			fread.readInteger();
			sb.fontName = fread.readUTF();
			if (sb.fontName == null || sb.fontName.equals("null")) {
				sb.fontName = "";
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
			System.out.println("Warnning:read extend Static data error.");
		}
		sb.init();
		return sb;
	}

	public void fireClickedEvent() {
		// Raises the same event 7 as a click, without checking the key.
		listener.notifyEvent((byte) 7, this);
	}
}
