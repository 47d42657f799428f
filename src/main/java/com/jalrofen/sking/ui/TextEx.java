/*
 * Scrollable multi-line text box holding wrapped AdvancedString entries in strVector, newest at
 * index 0, with totalHeight kept as the sum of each entry's height plus advancedStringSpace. In
 * chat mode a selected row currentIndex and a pixel offset textExOffset move together through
 * moveDown, moveUp and drags; other modes shift content by the non-positive offsetHeight through
 * moveString, flipPage or the timed scrollText. update turns key codes 13, 14 and 17 into these
 * moves and listener events, touchItemBase maps touches to the same codes, and draw places entries
 * from both offsets. init must rerun whenever the mode bits change.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.ui.InputListener;

// 文本编者控件，可以输入和显示字符串
public class TextEx extends ItemBase implements InputListener {
	
	/**
	 * typeMode picks the scrolling scheme: TYPE_CHAT_ROOM uses currentIndex with textExOffset, the
	 * others use offsetHeight; TYPE_TIME also starts the stopwatch in addString.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_CHAT_ROOM = 1;
	public static final int TYPE_TIME = 2;
	private int typeMode = TYPE_NONE;
	
	private int currentIndex = 0;
	/**
	 * Chat-mode pixels scrolled from the top; touch drags and moveDown keep it within 0 to
	 * totalHeight - innerHeight.
	 */
	private int textExOffset = 0;
	private int innerWidth;
	private int innerHeight;
	private boolean hasScrBar;
	private ScrollBarEx scrBarEx;
	private boolean isAutoScroll;
	/**
	 * Must track every add and remove; removals subtract with the current advancedStringSpace, so
	 * the spacing has to be set before entries are added.
	 */
	private int totalHeight;
	/**
	 * Zero or negative pixel shift of the content; moveString keeps it between innerHeight -
	 * totalHeight and 0, e.g. innerHeight 100 and totalHeight 250 give -150 to 0.
	 */
	private int offsetHeight = 0; // 滚动相对偏移的高度
	/**
	 * Pixels per scroll step, one font line at first; addString sets it to 5 when auto-scrolling.
	 */
	private int moveSpeed = txtFont.getHeight();
	private StopWatch sw = StopWatch.getInstance();
	/**
	 * Milliseconds between scrollText steps on the shared stopwatch; addString lowers it to 1000
	 * when auto-scrolling.
	 */
	private int time = 3000;
	/**
	 * Entry outlined by drawPointerArea; -1 means none.
	 */
	public int drawPointerIndex = -1;
	public int currentPage = 0, maxPage = 0, linesPerPage = 4;// 分页参数
	public int advancedStringSpace = 0;// 单行的间距
	public boolean editable = false; // 是否可编辑
	public Vector strVector = new Vector(30); // 文本集
	/**
	 * Entry cap; addString drops the last (oldest) entry when the count exceeds it.
	 */
	private int max_Count = 30;

	/**
	 * 
	 * @param w
	 * @param h
	 * @param maxCount
	 * @param m
	 *            控件模式
	 * @param boxID
	 *            背景框id
	 */
	public TextEx(int w, int h, int maxCount, int m, int boxID) {
		super(w, h, m, boxID);
		max_Count = maxCount;
		init();
		mode |= 0x40000;
	}

	public void init() {
		super.init();
		// Inner area is the size less a border on each side, e.g. width 100 and borderW 5 give 90.
		innerWidth = width - (borderW << 1);// 扣掉2边框
		if (border != null && border.boxType == 3) {
			innerWidth += 2;
		}
		innerHeight = height - (borderH << 1);// 扣掉上下边框
		// With the scroll bar bit set, two scroll bar image heights are reserved, one above and
		// one below the text.
		if ((mode & 0x10000) != 0) {
			hasScrBar = true;
			scrBarEx = null;
			scrBarEx = new ScrollBarEx(width, height, 2,
					borderW, borderH);
			innerHeight -= scrBarEx.getImageHeight() * 2;
		} else {
			hasScrBar = false;
		}
		// Mode bit 4 turns auto-scrolling off.
		if ((mode & 4) != 0) {
			isAutoScroll = false;
		} else {
			isAutoScroll = true;
		}

	}

	public int getCurIndex() {
		return currentIndex;
	}

	public void setCurIndex(int index) {
		currentIndex = index;
	}

	// 返回0 表示不处理
	public int touchItemBase(int pointerX, int pointerY, int lastPointerX, int lastPointerY) {
		// A tap with a scroll bar present: in chat mode the up and down arrow areas yield 13 and
		// 14; in other modes any tap inside yields 14.
		if (scrBarEx != null && Utils.isPointerPressedReleased(pointerX, pointerY)) {
			if (typeMode == TYPE_CHAT_ROOM) {
				if (scrBarEx.pointerUpAerea(pointerX, pointerY)) {
					return 13;
				} else if (scrBarEx.pointerDownAerea(pointerX, pointerY)) {
					return 14;
				}
			} else {
				if (pointerAerea(pointerX, pointerY)) {
					return 14;
				}
			}
		}
		if (pointerAerea(pointerX, pointerY)) {

			Utils.getPointerX(pointerX);
			int y = Utils.getPointerY(pointerY);
			Utils.getPointerX(lastPointerX);
			int lastY = Utils.getPointerY(lastPointerY);
			// On press, getCurDisplay counts entries whose top is at or above the content-relative
			// y, so minus one is the entry under the finger; with 20 px entries and y 30 the count
			// is 2, giving index 1.
			if (Utils.isPointerPressed(pointerX, pointerY)) {
				drawPointerIndex = getCurDisplay(0, textExOffset + y
						- (py + borderH))
						- 1;
				if (drawPointerIndex >= strVector.size()) {
					drawPointerIndex = -1;
				}
			}
			if (Utils.isPointerDragged(pointerX, pointerY)) {// 拖动屏幕
				drawPointerIndex = -1;
				if (typeMode == TYPE_CHAT_ROOM) {// 聊天的方式
					// Content shorter than the view has nothing to drag.
					if ((totalHeight - innerHeight) < 0) {
						return 0;
					}
					// The finger's movement is added straight to the offset, then clamped to 0 and
					// to the bottom limit, which is not negative after the check above.
					textExOffset += (y - lastY);
					if (textExOffset < 0) {
						textExOffset = 0;
					}
					if (textExOffset >= totalHeight - innerHeight) {
						textExOffset = totalHeight - innerHeight;
					}
					if (hasScrBar) {
						scrBarEx.moveBar(1, textExOffset);
					}
				} else {
					// A 10 px drag downward subtracts 10 from offsetHeight, drawing the text 10 px
					// higher.
					moveString(-(y - lastY));
				}
			} else if (Utils.isPointerPressedReleased(pointerX, pointerY)) {
				drawPointerIndex = -1;
				if (Utils.isPointerDragged(pointerX, pointerY)) {
					return 0;
				}
				int tempInt = getCurDisplay(0, y - py - borderH + textExOffset)
						- 1;
				// Tapping the selected entry yields 17; a tap above the list sets currentIndex to
				// 1 and yields 13 so moveUp lands on 0; otherwise the index is set one short and
				// 14 is returned, so update's moveDown in chat mode steps onto the tapped entry.
				if (tempInt == currentIndex) {
					return 17;
				} else {
					currentIndex = tempInt;
					if (currentIndex < 0) {
						currentIndex = 1;
						return 13;
					}
					if (currentIndex >= strVector.size()) {
						currentIndex = strVector.size() - 1;
						return 14;
					}
				}
				--currentIndex;
				return 14;
			}

		}
		return 0;
	}

	/**
	 * Selects the entry under screen y dy, clamped to the list; a point below the inner area is
	 * ignored, and with no entries currentIndex ends at -1.
	 */
	public void setTouchTextExIndex(int dy) {
		if (strVector.size() >= 0) {
			int touchPy = dy - (py + borderH);
			if (touchPy < innerHeight) {
				currentIndex = getCurDisplay(0, textExOffset + touchPy) - 1;
				if (currentIndex < 0) {
					currentIndex = 0;
				} else if (currentIndex >= strVector.size()) {
					currentIndex = strVector.size() - 1;
				}			
			}
		}
	}

	// 滚动字符
	public boolean scrollText() {
		boolean ret = false;
		// Each time the stopwatch passes time, the text moves up by moveSpeed and the timer
		// restarts.
		if (sw.isStarted() && sw.getTime() >= time) {
			offsetHeight -= moveSpeed;
			sw.startTime();
			if (strVector.size() > 0) {
				AdvancedString ad = (AdvancedString) strVector.elementAt(0);
				// An entry taller than the view resets only after scrolling past its bottom: with
				// height 150, view 100 and speed 5, that is after 11 steps (offset -55); a shorter
				// entry resets at once. Without auto-scroll the shown entry is then removed.
				if (ad.getHeight() + advancedStringSpace > innerHeight) {
					if ((-offsetHeight + innerHeight) > (ad.getHeight() + advancedStringSpace)) {
						offsetHeight = 0;
						if (!isAutoScroll) {
							strVector.removeElement(ad);
							totalHeight -= ad.getHeight() + advancedStringSpace;
						}
					}
				} else {
					offsetHeight = 0;
					if (!isAutoScroll) {
						strVector.removeElement(ad);
						totalHeight -= ad.getHeight() + advancedStringSpace;
					}
				}
			} else {
				offsetHeight = 0;
				sw.resetTime();
			}
		}
		// Returns whether entries remain; once empty, a non-auto-scrolling box stops its timer.
		if (strVector.size() > 0) {
			ret = true;
		} else {
			if (!isAutoScroll) {
				offsetHeight = 0;
				sw.resetTime();
			}
		}
		return ret;
	}

	public void setMaxCount(int nCount) {
		max_Count = nCount;
	}

	public int getTextExSize() {
		return strVector.size();
	}

	public void removeText(int i) {
		// An index at or beyond the size is ignored.
		if (strVector.size() > 0 && i < strVector.size()) {
			AdvancedString temp = (AdvancedString) strVector.elementAt(i);
			totalHeight -= temp.getHeight() + advancedStringSpace;
			strVector.removeElementAt(i);
		}
	}

	public void clean() {
		int i = 0;
		for (i = 0; i < strVector.size(); i++) {
			AdvancedString string = (AdvancedString) strVector.elementAt(i);
		}
		totalHeight = 0;
		offsetHeight = 0;
		strVector.removeAllElements();
	}

	public AdvancedString addString(String txt) {
		try {
			if (innerWidth > 0) {
				// Wraps to a width Utils computes from the inner width less the 4 px inset that
				// draw uses, and makes that the control width; returns null when innerWidth is not
				// positive or wrapping throws.
				int pw = Utils.computePerfectStringWidth(innerWidth - 4);
				AdvancedString aString = AdvancedString.createAdvancedString(txt, pw);
				width = pw;
				addString(aString);
				return aString;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public AdvancedString addStringForChart(String txt) {
		try {
			if (innerWidth > 0) {
				// Wraps to the inner width less 4 px with the control font, leaving width
				// unchanged.
				int pw = innerWidth - 4;
				AdvancedString aString = AdvancedString.createAdvancedString(txt, pw, txtFont,
						0);

				addString(aString);
				return aString;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isEmpty() {
		return strVector.isEmpty();
	}

	public void addString(AdvancedString as) {
		// Newest first at index 0, so draw shows it on top.
		strVector.insertElementAt(as, 0);
		// 判断启动滚动的定时器
		if ((typeMode == TYPE_TIME) || isAutoScroll) {
			if (!sw.isStarted()) {
				sw.startTime();
			}
		}
		if (isAutoScroll) {
			moveSpeed = 5;
			time = 1 * 1000;
		}
		// Only one entry is dropped per call, which keeps the count at the cap.
		if (strVector.size() > max_Count) {// 超过最大条数时删除最后一条
			AdvancedString temp = (AdvancedString) strVector.lastElement();
			strVector.removeElement(temp);
			totalHeight -= (temp.getHeight() + advancedStringSpace);
		}
		totalHeight += as.getHeight() + advancedStringSpace;
		// 聊天模式
		if (typeMode == TYPE_CHAT_ROOM) {
			moveDown();
		}
		// Mode bit 8 grows the control to fit all text instead of scrolling.
		if ((mode & 8) != 0) {
			innerHeight = totalHeight;
			height = innerHeight + (borderH << 1);
		}
		scrollBar();
	}

	/**
	 * Unlike init, this applies no box type 3 widening and no scroll bar space.
	 */
	public void setWH(int w, int h) {
		width = w;
		innerWidth = width - (borderW << 1);// 扣掉2边框
		height = h;
		innerHeight = height - (borderH << 1);// 扣掉上下边框
	}

	public void setProps(int x, int y, int txtClr, int bkClr) {
		super.setProps(x, y, txtClr, bkClr);
	}

	public void resetPos() {
		currentIndex = 0;
		textExOffset = 0;
	}

	public void show(boolean focused) {
		// Selection and chat offset return to the top each time the box is shown.
		resetPos();
		super.show(focused);
	}

	public int getInnerWidth() {
		return innerWidth;
	}

	public int getInnerHeight() {
		return innerHeight;
	}

	// 取到指定段的高度
	public int getCurHeight(int index, int size) {
		int i;
		int h = 0;
		for (i = index; i < size; i++) {
			AdvancedString ad = (AdvancedString) strVector.elementAt(i);
			h += ad.getHeight() + advancedStringSpace;
		}
		return h;
	}

	/*
	 ==================================================
	 取得指定行的行高
	 */
	private int getAdvancedStringHeight(int nIndex) {

		// Yields 0 for an out-of-range index, so moveDown and moveUp can ask for the entry past
		// either end.
		int h = 0;

		if (nIndex > -1 && nIndex < strVector.size() ) {
			AdvancedString ad = (AdvancedString) strVector.elementAt(nIndex);
			h = ad.getHeight() + advancedStringSpace;
		}
		return h;
	}

	public void moveDown() {
		int size = strVector.size();
		if (size > 0) {
			if (typeMode == TYPE_CHAT_ROOM) {// 聊天的方式
				// Pulls an out-of-range selection back to the last entry before using it.
				if (strVector.size() < currentIndex + 1) {
					currentIndex = strVector.size() - 1;
				}
				// If the selected entry's bottom reaches the view bottom, the view scrolls by the
				// next entry's height, capped at the bottom limit.
				int h1 = getCurHeight(0, currentIndex + 1);
				if ((h1 - textExOffset) >= innerHeight) {
					textExOffset += getAdvancedStringHeight(currentIndex + 1);
					if (textExOffset >= totalHeight - innerHeight) {
						textExOffset = totalHeight - innerHeight;
					}
				}
				currentIndex++;
				// Past the end, selection stays on the last entry and the view snaps to the
				// bottom, or to 0 when everything fits.
				if (currentIndex == size) {
					currentIndex = size - 1;
					textExOffset = totalHeight - innerHeight; // 总共的行高-内部可以绘制的
					if (textExOffset < 0) {
						textExOffset = 0;
					}
					if (currentIndex < 0) {
						currentIndex = 0;
					}
				}
			} else {
				moveString(-moveSpeed);
			}
		}
	}
	// 可支持起点，高度，取得显示的个数

	private int getCurDisplay(int from, int h) {
		// index starts at from but the running height i starts at 0; a scroll bar's top image
		// height is taken off h first, and h of 0 or less gives 0.
		int index = from, i, count = 0;
		AdvancedString ad;
		if (hasScrBar) {
			h -= scrBarEx.getImageHeight();
		}

		if (h > 0) {
			for (i = 0; i <= h && index < strVector.size(); count++) {
				ad = (AdvancedString) strVector.elementAt(index);
				i += ad.getHeight() + advancedStringSpace;
				index++;
			}
			return count;
		}
		return 0;
	}

	// 向上移动
	public void moveUp() {
		int size = strVector.size();
		if (size > 0) {
			if (typeMode == TYPE_CHAT_ROOM) {// 聊天的方式
				currentIndex--;
				if (currentIndex < 0) {
					currentIndex = 0;
					textExOffset = 0;
					currentIndex = 0;
				} else {
					// When the new selection's bottom sits above the view top, the view scrolls up
					// by the height of the entry just left.
					if (getCurHeight(0, currentIndex + 1) < textExOffset) {
						textExOffset -= getAdvancedStringHeight(currentIndex + 1);
					}
					if (textExOffset < 0) {
						textExOffset = 0;
					}
				}
			} else {
				moveString(moveSpeed);
			}
		}
	}

	// 向上向下切换控件
	public int getswitchFocusId(int clickKey) {
		int nNewfocusedCtrlid = -1;// 下个控件id

		// Auto-scroll and chat modes use the base rule; other modes let focus leave upward only at
		// the top (offsetHeight 0) and downward only at the bottom (innerHeight - totalHeight).
		if (isAutoScroll || typeMode == TYPE_CHAT_ROOM) {
			nNewfocusedCtrlid = super.getswitchFocusId(clickKey);
		} else {
			if (clickKey == 13 && upID != -1
					&& offsetHeight == 0) {
				nNewfocusedCtrlid = upID;
			} else if (clickKey == 14 && downID != -1
					&& offsetHeight == innerHeight - totalHeight) {
				nNewfocusedCtrlid = downID;
			}
		}

		return nNewfocusedCtrlid;
	}

	public void setswitchSel(int nswitchSel,int clickKey) {
		if (clickKey == 14 || clickKey == 13) {
			// A box left at the bottom returns to the top when focus moves on with 13 or 14.
			if (offsetHeight == innerHeight - totalHeight) {
				offsetHeight = 0;
			}
			if (offsetHeight > 0) {
				offsetHeight = 0;
			}
			scrollBar();
		}
	}

	public void scrollBar() {
		if (hasScrBar && strVector.size() > 0) {
			// The bar's range is totalHeight against innerHeight; its position is pixels from the
			// top, textExOffset in chat mode or -offsetHeight otherwise.
			scrBarEx.setMaxPosAndBarSize(totalHeight, innerHeight);
			if (typeMode == TYPE_CHAT_ROOM) {
				scrBarEx.moveBar(1, textExOffset);
			} else {
				scrBarEx.moveBar(1, -offsetHeight);
			}
		}
	}

	public void update(int key, int clickKey,int nKeyx,int nKeyy, int fxDeltatTime) {
		// Does nothing while empty; auto-scroll mode only advances scrollText and ignores keys.
		// Key input calls listener with no null check, so one must be set.
		if (strVector.size() > 0) {
			if (isAutoScroll) {// 自动滚动
				scrollText();
			} else {
				if (clickKey == 14) {
					if (typeMode == TYPE_CHAT_ROOM) {// 聊天的方式
						moveDown();
						scrollBar();
						listener.notifyEvent((byte) 14,
								this);
					} else {
						flipPage();
					}
				} else if (clickKey == 13) {
					moveUp();
					scrollBar();
					listener.notifyEvent((byte) 14,
							this);
				}
				if (clickKey == 17) {
					listener.notifyEvent((byte) 15,
							this);
				}
				// On touch screens an editable box sends event 15 for any valid touch point.
				if (editable && Const.touchScreen && nKeyx > -1 && nKeyy > -1) {
					listener.notifyEvent((byte) 15,
							this);
				}

			}
		}
	}

	private void flipPage() {
		int size = strVector.size();
		if (size > 0) {
			AdvancedString as = (AdvancedString) strVector.elementAt(0);
			// Pages by one view height and wraps to 0 once past the first entry's height: view 100
			// and entry 250 give 0, -100, -200, then -300 wraps to 0.
			offsetHeight -= innerHeight;
			if (Math.abs(offsetHeight) >= as.getHeight() + advancedStringSpace) {
				offsetHeight = 0;
			}
			listener.notifyEvent((byte) 14, this);
		}
	}

	public int getTypeMode() {
		return typeMode;
	}

	public void setTypeMode(int type) {
		typeMode = type;
	}

	public void drawPointerArea(Graphics g, int x, int y) {
		if (pointerAerea(x, y) && focused && isDrawPointer) {
			g.setColor(0xFF0000);
			g.setColor(0xFF0000);
			if (drawPointerIndex > -1 && drawPointerIndex < strVector.size()) {
				AdvancedString as = (AdvancedString) strVector
						.elementAt(drawPointerIndex);
				g.setColor(0xFF0000);
				// Uses the same y as draw: inner top plus scroll bar image, less textExOffset,
				// plus offsetHeight and the heights of earlier entries.
				g.drawRect(px, py + borderH
						+ (scrBarEx != null ? scrBarEx.getImageHeight() : 0)
						- textExOffset + offsetHeight + getCurHeight(0, drawPointerIndex), as.getWidth(), as
						.getHeight()
						+ advancedStringSpace);
			}
		}
	}

	public void draw(Graphics g) {
		super.draw(g);
		g.setFont(txtFont);
		int i;
		boolean b = false;
		// Box types other than 0 and 5 draw their border before the text; others draw it after.
		if (border != null) {
			if (border.boxType != 0
					&& border.boxType != 5) {
				super.drawBorder(g);
				b = true;
			}
		}
		// 内框的绘制框架
		int x = px + borderW;
		int y = py + borderH;
		int drawX = x + 2;
		int drawY = y + (scrBarEx != null ? scrBarEx.getImageHeight() : 0);
		int drawHeight = innerHeight;
		int i1 = innerWidth - 4;
		g.setClip(drawX, drawY, width + 16, drawHeight);
		int type = typeMode;
		// In chat mode offsetHeight is recomputed each frame so the selected entry's bottom fits:
		// if the heights from the first visible entry through the selection exceed the view, the
		// text moves up by the overflow.
		if (type == TYPE_CHAT_ROOM && strVector.size() > 0
				&& currentIndex < strVector.size()) {
			int nIndex = getCurDisplay(0, textExOffset);
			int sleY2 = getCurHeight(nIndex, currentIndex);
			AdvancedString as = (AdvancedString) strVector
					.elementAt(currentIndex);
			if (as.getHeight() + advancedStringSpace + sleY2 > drawHeight) {
				offsetHeight = drawHeight
						- (as.getHeight() + advancedStringSpace + sleY2);
			} else {
				offsetHeight = 0;
			}
		}
		int drawTextExY = drawY - textExOffset + offsetHeight;
		for (i = 0; i < strVector.size(); i++) {
			AdvancedString as = (AdvancedString) strVector.elementAt(i);
			// 在可见区域之上，跳过
			if ((as.getHeight() + advancedStringSpace + drawTextExY) <= drawY) {
				drawTextExY += as.getHeight() + advancedStringSpace;
			} else if (drawTextExY >= innerHeight + drawY) {
				break;
			} else {
				if (type == TYPE_CHAT_ROOM && i == currentIndex) {
					g.setColor(focusColor);
					g.fillRect(drawX, drawTextExY, as.getWidth(), as
							.getHeight()
							+ advancedStringSpace);
				} else {
					g.setColor(bkColor);
				}
				as.draw(g, drawX, drawTextExY, txtBorderColor, -1);
				drawTextExY += as.getHeight() + advancedStringSpace;
				if (i == currentIndex) {
					fingerY = drawTextExY - fingerImage.getImageHeight();
				}
			}
		}
		g.resetClip();
		if (hasScrBar) {
			scrBarEx.draw(g, px, py);
		}
		if (!b) {
			super.drawBorder(g);
		}

		fingerX = -10000;
		fingerY = -10000;
	}

	public void moveString(int h) {
		// Clamps the lower bound first, then to 0, so content shorter than the view stays at 0.
		offsetHeight += h;
		if (offsetHeight < innerHeight - totalHeight) {
			offsetHeight = innerHeight - totalHeight;
		}
		if (offsetHeight > 0) {
			offsetHeight = 0;
		}
	}

	public AdvancedString getCurAdvancedString() {
		AdvancedString ad = null;
		// currentIndex must be within the list when entries exist.
		if (strVector.size() > 0) {
			ad = (AdvancedString) strVector.elementAt(currentIndex);
		}
		return ad;
	}

	public static ItemBase newCtrl(int idUI, byte classflag, OFileReader fread) {
		// Reads must follow the stored layout: base fields, an auto-scroll flag where 1 clears
		// mode bit 4 (auto-scroll on), then the text; init reruns so sizes and isAutoScroll follow
		// the read mode.
		TextEx sb = new TextEx(0, 0, 1000, 4, -1);
		newCtrl(sb, idUI, classflag, fread);
		byte bauto_scroll = (byte)fread.readInteger();
		if (bauto_scroll == 1) {
			sb.setMode(4, false);
		} else {
			sb.setMode(4, true);
		}

		sb.init();
		
		String txt = fread.readUTF();
		sb.addContent(txt);
		return (ItemBase) sb;
	}

	public void addContent(String s) {
		if (s == null || s.length() <= 0)
			return;
		// Each '_'-separated piece becomes its own entry; since each is inserted at index 0, the
		// last piece shows first.
		String[] ss = Utils.splitString(s, '_');
		for (int i = 0; i < ss.length; i++) {
			addString(ss[i]);
		}
	}
	
	public void processInput(String txt,int param) {
		// Outside chat mode, input replaces all text and sends event 18; chat mode ignores it.
		if (typeMode != TextEx.TYPE_CHAT_ROOM) {
			clean();
			addString(txt);
			touchDirty();
			if (listener != null) {
				listener.notifyEvent((byte) 18, this);
			}
		}
	}
}
