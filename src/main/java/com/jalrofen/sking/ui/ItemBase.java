/*
 * Base UI control that keeps geometry, colours, a bit-packed mode word, focus and visibility,
 * neighbour ids for key navigation, and a dirty rectangle for partial repaint. Controls are filled
 * from a layout stream by newCtrl, which turns the stored flag bits into mode bits that init, draw
 * and drawFocusBorder later test. A parent screen calls draw, then drawBorder and the focus
 * pieces, and collects repaint areas through addDirtyRect(ScreenBase), which hands over the item's
 * rectangle and clears it. The finger image and the animation counter are static, so every control
 * shares them.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Plain control with a background fill and optional focus highlight; the empty hook methods let
 * subclasses add behaviour while containers treat all controls alike.
 */
public class ItemBase {
	public  static final int FOCUS_COLOR =0xfdedbf;
	public static GameImage fingerImage;
	public static int globalAnimCounter = 0;

	/**
	 * Bit field that holds font size bits (0x70000000), alignment bits, background and
	 * translucency bits (20, 21, 27), focus-border bit 23 and touch bit 0x40000.
	 */
	protected int mode;
	public int width, height;
	protected boolean focused;
	public int px, py, id;
	/**
	 * A value of -1 means there is no neighbour in that direction, so getswitchFocusId returns -1
	 * and focus stays put.
	 */
	public int leftID = -1;
	public int rightID = -1;
	public int upID = -1;
	public int downID = -1;

	public int bkColor, txtColor;

	public Font txtFont = Const.fontSmall;
	public int focusColor = FOCUS_COLOR;
	public int borderW, borderH; // border thickness
	protected EventListener listener = null;
	private boolean isDraw = true;
	public boolean isDrawPointer = false;

	public GameImage backImage = null;
	public int backImageX = 0;
	public int backImageY = 0;
	public int backImageAnchor = 0;
	public int txtBorderColor;
	/**
	 * Stored as {x, y, width, height}; the item counts as dirty while width or height is positive.
	 */
	protected int dirtyRect[] = new int[4];

	protected Box border;
	public GameImage semiImage;
	protected int fingerX = 0;
	protected int fingerY = 0;
	private byte ucnameflag; // control type flag

	public ItemBase(int w, int h, int sMode, int boxTypeID) {
		width = w;
		height = h;
		mode = sMode;
		setBorder(boxTypeID);
		bkColor = 0;
		txtColor = 0xffffff;
		visible = false;
		// The finger image is static and is loaded only by the first control built; later controls
		// reuse it.
		if (fingerImage == null) {
			fingerImage = GameImage.createOverAllGameImageFalse("uires/_zhitou00");
		}
		dirtyRect[0] = 0;
		dirtyRect[1] = 0;
		dirtyRect[2] = 0;
		dirtyRect[3] = 0;
	}

	public ItemBase() {
		this(0, 0, 0, 0);
	}

	public boolean hasTouchPointer() {
		return (mode & 0x40000) != 0;
	}

	public void setDraw(boolean b) {
		isDraw = b;
	}

	public boolean getDraw() {
		return isDraw;
	}

	public void init() {

		// Only one size bit is expected; a word with none or several of the three bits leaves
		// txtFont as it was.
		switch (mode & 0x70000000) {// font size bits
		case 0x1000000 << 4:
			txtFont = Const.fontLarge;
			break;
		case 0x1000000 << 5:
			txtFont = Const.fontMedium;
			break;
		case 0x1000000 << 6:
			txtFont = Const.fontSmall;
			break;
		}
		// Re-reads the border size so it matches a border set after construction.
		if (border != null) {
			borderW = border.getBorderWidth();
			borderH = border.getBorderHeight();
		}
	}

	public boolean isDrawFocuseBorder() {
		return (mode & (1 << 23)) != 0;

	}

	public void setFont(Font f) {
		txtFont = f;
	}

	public void setNameflag(byte nameflag) {
		ucnameflag = nameflag;
	}

	public byte getNameflag() {
		return ucnameflag;
	}

	public void setWH(int w, int h) {
		width = w;
		height = h;
	}

	public void setW(int w) {
		width = w;

	}

	public void setBorder(int boxTypeID) {
		border = Box.getInstance(boxTypeID);
		if (border != null) {
			borderW = border.getBorderWidth();
			borderH = border.getBorderHeight();
		} else {
			borderW = borderH = 0;
		}
	}

	/**
	 * Returns the id of the neighbouring control for a direction key
	 * (13 up, 14 down, 15 left, 16 right), or -1 if there is none.
	 */
	public int getswitchFocusId(int clickKey) {
		int nNewfocusedCtrlid = -1;
		if (clickKey == 15 && leftID != -1) {
			nNewfocusedCtrlid = leftID;
		} else if (clickKey == 16 && rightID != -1) {
			nNewfocusedCtrlid = rightID;
		} else if (clickKey == 13 && upID != -1) {
			nNewfocusedCtrlid = upID;
		} else if (clickKey == 14 && downID != -1) {
			nNewfocusedCtrlid = downID;
		}
		return nNewfocusedCtrlid;

	}

	public void setMode(int m) {
		mode = m;
	}

	public void setMode(int m, boolean addFlag) {
		if (addFlag) {
			mode |= m;
		} else {
			mode &= ~m;
		}
	}

	public void setProps(int x, int y, int txtClr, int bkClr) {
		px = x;
		py = y;
		// Equal colours are taken as "unset", so the current colours stay; for example setProps(x,
		// y, 0, 0) keeps the defaults of black background and white text.
		if (txtClr != bkClr) {
			bkColor = bkClr;
			txtColor = txtClr;
		}

	}

	public int getbordertype() {
		return border.boxType;
	}

	public boolean isHasMode(int m) {
		return (mode & m) != 0;
	}

	public void draw(Graphics g) {

		// Equivalent to: bit 20 set and (nameflag not 3 or not focused). A type-3 control with bit
		// 20 set therefore gets its background only while focused.
		boolean skipBackground = ((ucnameflag != 3)
				&& (mode & (1 << 20)) != 0)
				|| (ucnameflag == 3
				&& (mode & (1 << 20)) != 0 && !isFocused());

		if (!skipBackground) {
			int x = px;
			int y = py;
			int w = width;
			int h = height;
			boolean bDraw = false;
			if (border != null && border.boxType == 2) {
				// For box type 2 the fill reaches 5 px into each border: width 100 with borderW 8
				// gives w = 100 - 16 + 10 = 94, starting at px + 3.
				x = px + this.borderW - 5;
				y = py + this.borderH - 5;
				w = width - (borderW << 1) + 10;
				h = height - (borderH << 1) + 10;
				bDraw = true;
			} else if (border != null && border.boxType == 1) {
				x = px + 4;
				y = py + 4;
				w = width - 8;
				h = height - 8;
				bDraw = true;
			} else if (border != null && border.boxType == 5) {
				x = px + 1;
				y = py + 1;
				w = width - 2;
				h = height - 2;
				bDraw = true;
			} else if (ucnameflag == 7
					|| ucnameflag == 3) {
				if ((mode & (1 << 21)) == 0 && bkColor == 0x030706) {
					if (bgNormalBorder == null) {
						bgNormalBorder = GameImage
								.createScreenGameImageFalse("uires/tiankuang09");
					}
					Utils.drawSelBar(g, bgNormalBorder, px, py, width, height);
				} else if ((mode & (1 << 21)) == 0 && bkColor == 0xccb79a) {
					if (bgNormalBorder == null) {
						bgNormalBorder = GameImage
								.createScreenGameImageFalse("uires/tianrukuang06");
					}
					Utils.drawSelBar(g, bgNormalBorder, px, py, width, height);
				} else if (ucnameflag == 3
						&& (mode & (1 << 21)) != 0) {
					// With bit 21 set, px/py act as an anchor point and the alignment bit moves
					// the top-left corner; for bit 26, width 80 at px 100 gives x_static 60.
					int x_static = px;
					int y_static = py;
					if ((mode & (1 << 26)) != 0) {
						x_static = px - (width >> 1);
					} else if ((mode & (1 << 24)) != 0) {
						x_static = px - width;
					} else if ((mode & 0x80000000) != 0) {
						y_static = py - height;
					} else if ((mode & (1 << 9)) != 0) {
						x_static = px - width / 2;
						y_static = py - height;
					} else if ((mode & (1 << 22)) != 0) {
						x_static = px - width;
						y_static = py - height;
					}
					x = x_static + borderW;
					y = y_static + borderH;
					w = width - (borderW << 1);
					h = height - (borderH << 1);
					bDraw = true;
				} else {
					x = px + this.borderW;
					y = py + this.borderH;
					w = width - (borderW << 1);
					h = height - (borderH << 1);
					bDraw = true;
				}
			} else {
				x = px + this.borderW;
				y = py + this.borderH;
				w = width - (borderW << 1);
				h = height - (borderH << 1);
				bDraw = true;
			}
			if (bDraw) {
				if ((mode & (1 << 27)) != 0) {
					// Bit 27 paints a translucent fill in place of the solid rectangle.
					GameImage.paintTransImage(g, x, y, w, h, 6, bkColor);
				} else {
					// Bit 20 turns off the solid fill even where a box shape was chosen.
					if ((mode & (1 << 20)) == 0) {
						g.setColor(bkColor);
						g.fillRect(x, y, w, h);

					}
				}
			}
		}
		if (focused && this.isDrawFocuseBorder()) {
			drawFocusBorder(g);
		}

		// Places the finger at the inner bottom-right corner, clamped to the inner top-left: width
		// 100, borderW 4, image 20 wide gives px + 76; width 10 gives 10 - 4 - 20 = -14, clamped
		// to px + 4.
		fingerX = width - borderW - fingerImage.getImageWidth();
		fingerX = Math.max(borderW, fingerX);
		fingerX += px;
		fingerY = height - borderH - fingerImage.getImageHeight();
		fingerY = Math.max(borderH, fingerY);
		fingerY += py;

	}

	public void setBackgroundImage(GameImage backImage, int x, int y, int anchor) {
		this.backImage = backImage;
		this.backImageX = x;
		this.backImageY = y;
		this.backImageAnchor = anchor;
	}

	public void drawBorder(Graphics g) {
		if (border != null) {
			// Position and size are set on each call, so the border follows any move or resize of
			// the item.
			border.setPos(px, py);
			border.setWH(width, height);
			border.drawBox(g);
		}
	}

	public void update(int key, int clickKey, int nKeyx, int nKeyy,
			int fxDeltatTime) {

	}

	public boolean isDirty() {
		return dirtyRect[2] > 0 || dirtyRect[3] > 0;
	}

	public int[] getDirtyRect() {
		dirtyRect[0] = this.px;
		dirtyRect[1] = this.py;
		dirtyRect[2] = this.width;
		dirtyRect[3] = this.height;
		return dirtyRect;
	}

	public void touchDirty() {
		dirtyRect[0] = this.px;
		dirtyRect[1] = this.py;
		dirtyRect[2] = this.width;
		dirtyRect[3] = this.height;
	}

	public void clearDirtyRect() {
		dirtyRect[2] = 0;
		dirtyRect[3] = 0;
	}

	public void addDirtyRect(int[] dr) {

		addDirtyRect(dr[0], dr[1], dr[2], dr[3]);
	}

	/**
	 * Grows the stored rectangle to the bounding box of both; the stored origin counts even when
	 * its size is zero. Stored (0,0,20,20) plus (10,10,20,20) gives (0,0,30,30).
	 */
	public void addDirtyRect(int x, int y, int width, int height) {
		int left = Math.min(x, dirtyRect[0]);
		int right = Math.max(x + width, dirtyRect[0] + dirtyRect[2]);
		int top = Math.min(y, dirtyRect[1]);
		int bottom = Math.max(y + height, dirtyRect[1] + dirtyRect[3]);

		dirtyRect[0] = left;
		dirtyRect[1] = top;
		dirtyRect[2] = right - left;
		dirtyRect[3] = bottom - top;
	}

	private boolean visible;

	/**
	 * Unlike setVisible, show and hide do not mark the item dirty; the caller must request a
	 * repaint.
	 */
	protected void show(boolean focus) {
		setFocus(focus);

		if (!visible) {
			visible = true;
		}
	}

	public static void hide(ItemBase screen) {
		if (screen != null) {
			screen.hide();
		}
	}

	public void hide() {
		if (visible) {
			visible = false;
		}
		// Focus is dropped even if the item was already hidden.
		setFocus(false);
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Marks the whole item dirty so the change is repainted.
	 */
	public void setVisible(boolean act) {
		visible = act;
		touchDirty();

	}

	protected void setFocus(boolean fs) {
		focused = fs;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setListener(EventListener ltr) {
		listener = ltr;
	}

	private GameImage bgNormalBorder;
	private GameImage bgSelBorder;

	public void drawFocusBorder(Graphics g) {

		if ((mode & (1 << 23)) != 0) {

			g.setColor(focusColor);
			if (ucnameflag == 7
					|| ucnameflag == 3) {

				// Same colour and bit-21 test as the normal frame in draw, so the selected frame
				// image replaces the normal one for the same controls.
				if ((mode & (1 << 21)) == 0 && bkColor == 0x030706) {
					if (bgSelBorder == null) {
						bgSelBorder = GameImage
								.createScreenGameImageFalse("uires/tiankuang209");
					}
					Utils.drawSelBar(g, bgSelBorder, px, py, width, height);
				} else if (border != null && border.boxType == 1) {
					g.fillRect(px + 4, py + 4, width - 8, height - 8);
				}
			}
		}
	}

	public void setMaxPosAndBarSize(int mp, int bs) {

	}

	public void moveBar(int offsetPer, int pos) {

	}

	public void setDrawFocuseIcon(boolean bRender) {

	}

	public void setID(int cid) {
		id = cid;
	}

	public int getID() {
		return id;
	}

	public boolean pointerAerea(int pointerX, int pointerY) {

		// Pointer coordinates go through Utils conversion before the hit test against the item
		// bounds.
		return Utils.isPointerInArea(Utils.getPointerX(pointerX),
				Utils.getPointerY(pointerY), px, py, width, height);
	}

	public int touchItemBase(int pointerX, int pointerY, int pressedPointerX,
			int pressedPointerY) {

		return 0;
	}

	public void drawPointerArea(Graphics g, int pointerX, int pointerY) {
		// Outline is drawn only when the pointer is over a focused item that has isDrawPointer
		// set.
		if (pointerAerea(pointerX, pointerY) && focused && isDrawPointer) {
			g.setColor(0xff0000);
			g.drawRect(px, py, width, height);
		}
	}

	public static void newCtrl(ItemBase sb, int sId, byte cnameflag,
			OFileReader fread) {

		int nId = sId;
		byte nameflag = cnameflag; 
		// Reads twelve integers in fixed order: left, right, up, down ids, x, y, width, height,
		// text colour, text border colour, background colour, flags; the stream must match this
		// order.
		sb.leftID = fread.readInteger(); 
		sb.rightID = fread.readInteger(); 
		sb.upID = fread.readInteger(); 
		sb.downID = fread.readInteger(); 
		int npx = fread.readInteger(); 
		int npy = fread.readInteger(); 
		int nwidth = fread.readInteger();
		int nheight = fread.readInteger(); 
		int ntxtColor = fread.readInteger(); 
		int txtBorderColor = fread.readInteger(); 
		int nbkColor = fread.readInteger(); 
		int flags = fread.readInteger(); 
		sb.setMode(getFontType(flags), true); 
		sb.txtBorderColor = txtBorderColor;
		sb.setID(nId);
		sb.setNameflag(nameflag); 
		sb.setWH(nwidth, nheight);
		sb.setProps(npx, npy, ntxtColor, nbkColor);
		// Box type is taken from the flag word, and setBorder refreshes borderW and borderH.
		sb.setBorder(getBorderTypeID(flags));
		// getBorderFocused ignores its argument, so every control built here gets focus-border bit
		// 23.
		sb.setMode(getBorderFocused(flags), true);

		// Size and position are already set, so the dirty rectangle made by setVisible covers the
		// right area.
		if ((flags & 2) != 0) {
			sb.setVisible(true);
		} else {
			sb.setVisible(false);
		}
		// Each flag bit maps to a mode bit: 32 to 0x10000, 1 to bit 20 (no solid background), 64
		// to bit 27 (translucent), 128 to the touch bit 0x40000. Bits 64 and 128 only ever add.
		if ((flags & 32) != 0) {
			sb.setMode(0x10000, true);
		} else {
			sb.setMode(0x10000, false);
		}
		if ((flags & 1) != 0) {
			sb.setMode(1 << 20, true);
		} else {
			sb.setMode(1 << 20, false);
		}
		if ((flags & 64) != 0) {
			sb.setMode(1 << 27, true);
		} 
		if ((flags & 128) != 0) {
			sb.setMode(0x40000, true);
		} 

		sb.dirtyRect[0] = sb.px;
		sb.dirtyRect[1] = sb.py;
		sb.dirtyRect[2] = sb.width;
		sb.dirtyRect[3] = sb.height;
	}

	public static void newCtrl(ItemBase sb, OFileReader fread) {
		// Stream variant that reads the id and nameflag first, then the same twelve integers.
		int nId = fread.readInteger(); 
		byte nameflag = (byte) fread.readInteger(); 
		newCtrl(sb, nId, nameflag, fread);
	}

	public static ItemBase newCtrl() {
		ItemBase sscb = null;
		return sscb;
	}

	public static int getBorderTypeID(int ntypeBorderID) {
		// Flag bits are tested in priority order; bit 2 wins over all others, and no matching bit
		// yields -1, which Box.getInstance receives.
		return (ntypeBorderID & 4) != 0 ? 0
				: (ntypeBorderID & (1 << 9)) != 0 ? 1
						: (ntypeBorderID & (1 << 10)) != 0 ? 2
								: (ntypeBorderID & (1 << 11)) != 0 ? 3
										: (ntypeBorderID & (1 << 13)) != 0 ? 4
												: (ntypeBorderID & (1 << 14)) != 0 ? 5
														: -1;

	}

	public static int getBorderFocused(int ntypeFocused) {
		return 1 << 23;
	}

	public static int getImageFlip(int nFlipFlag) {
		// Flag 1 maps to 2, flag 2 maps to 3, any other value maps to 0.
		return (nFlipFlag == 1) ? 2
				: (nFlipFlag == 2 ? 3
						: 0);
	}

	public Font getFont() {
		return (mode & 0x100) != 0 ? Const.fontMedium
				: ((mode & 0x1000) != 0 ? Const.fontLarge
						: Const.fontSmall);

	}

	public static int getFontType(int nbytefont) {
		// Flag bit 8 selects the medium font bit and bit 12 the large one; with neither, the small
		// bit is used, matching the cases in init.
		return ((nbytefont & (1 << 8)) != 0) ? 0x20000000
				: ((nbytefont & (1 << 12)) != 0 ? 0x10000000
						: 0x40000000);
	}

	public static int getTxtAlgin(byte typeflag) {
		// Unknown values fall back to 1 << 26, the same as case 0.
		int i = 1 << 26;
		switch (typeflag) {
		case 0:
			i = 1 << 26;
			break;
		case 1:
			i = 1 << 25;

			break;
		case 2:
			i = 1 << 24;

			break;
		case 3:
			i = 0x80000000;

			break;
		case 4:
			i = 1 << 22;

			break;
		case 5:
			i = 1 << 9;

			break;
		}
		return i;
	}

	public void paintFinger(Graphics g) {

		// bob the finger up and down by 0..3 pixels
		int oy = (globalAnimCounter % 7);
		// The counter modulo 7 gives 0..6, folded to the offsets 0,1,2,3,2,1,0 for a smooth
		// bounce.
		if (oy > 3)
			oy = 6 - oy;
		fingerImage.paintImage(g, fingerX, fingerY + oy);

	}

	public boolean drawPopBox(Graphics g) {
		return false;

	}

	public void addDirtyRect(ScreenBase father) {

		// Passes the rectangle to the parent only once; clearing it stops the same area from being
		// added again until the item is touched.
		if (isDirty()) {
			father.addDirtyRect(dirtyRect);
			clearDirtyRect();
		}

	}

}
