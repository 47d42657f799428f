/*
 * A scrollable, selectable list control. Its rows live in strVector, and optional parallel vectors
 * hold tail texts, shortcut codes and head images or sprite modules, all addressed by the same row
 * index. init rebuilds the layout from the mode bits, border type, width and height, then align
 * fixes the text anchor. currentIndex (the selected row) and listOffSet (scroll in pixels, first
 * visible row = listOffSet / LINEHEIGHT) are shared state that key moves, touch, number-key
 * shortcuts and focus hand-over all update, and drawEx paints the visible window of rows from it.
 * newCtrl builds a list from a serialized UI description, reading fields in a fixed order and
 * re-running init once the modes are set.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.AbstractImage;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Reads and rewrites the ItemBase fields px, py, width, height, border, mode, txtFont and
 * listener, so any change to those must be followed by init.
 */
public class StringList extends ItemBase {

	// 字符串列表默认一行的高度
	public static int DEFAULT_LINEHEIGHT = 0;
	// 字符串内快捷键标识
	private static String SHORTCUT = "-";

	// 每行的高度
	public int LINEHEIGHT = DEFAULT_LINEHEIGHT;
	/**
	 * Holds String rows, or AdvancedString rows when the 0x400 mode is on, because drawEx and
	 * stopAdvancedScroll then cast every entry to AdvancedString.
	 */
	public Vector strVector; // 内容向量
	/**
	 * Indexed in step with strVector, and drawn right-anchored at tailtextPosition.
	 */
	public Vector strTailVector;// 尾部信息向量
	public Vector headImageVector;//条目的头像
	/**
	 * Frame or module number for each entry of headImageVector, at the same index.
	 */
	public Vector headImageIndexVector;//条目的头像的索引
	public ScrollBar scrollBar;
	// 可以显示的最大字符串数
	private int max_lineCount;
	// 内容行的上部距离外框顶的偏移量
	private int listOffSet;
	// 字符串的对齐方式
	private int textAlign = Graphics.LEFT | Graphics.TOP;
	// 尾部的字符串的位置，x
	private int tailtextPosition;
	// 字符串的位置，x
	private int textPosition;
	// 指示现在选择哪一行字符串
	private int currentIndex = 0;
	/**
	 * Assigned 1 here and in init, so each move and delete steps exactly one row.
	 */
	private byte lineSpan = 1; // 每一个字符串占的行数
	/**
	 * Scroll bar content size: row count times lineHeight.
	 */
	private int totalHeight;
	private boolean hasScrBar;
	/**
	 * Width minus 2 * borderW, then adjusted per border type in init; the clip and separator width
	 * use it.
	 */
	public int innerWidth = 0; // 不算边框的整个对象的宽度
	public int innerHeight = 0; // 不算边框的整个对象的高
	private boolean hasHeadImage;
	private boolean hasTailTxt;

	private GameImage headImg; // 头像显示的背景
	private int headH = 0; // 单个头像的高度
	private int modifyStringX = 0; // 字符串列表中的字符串左右单独偏移
	private int modifyStringY = 0; // 字符串列表中的字符串上下单独偏移
	private int modifyTailStringX = 0;//字符串的尾部的修改的x
	private int modifyTailStringY = 0;//字符串尾部的修改的Y
	/**
	 * Offset that centres text vertically inside lineHeight; align sets it, and it stays 0 when no
	 * alignment case matches.
	 */
	private int tempY = 0;
	
	/**
	 * Selection bar colour; drawEx skips the bar when this is below 0.
	 */
	private int selBarCorlor = 0;  // 选择条颜色
	public int txtFocusColor = 0x00ffffff; // 文字字体对焦点（颜色）
	private GameImage addBorder; // 行间分割图
	private boolean isAddBorderOne; //用分割图逐行绘制
	private boolean isAddBorderTwo; //用分割图拉伸绘制
	
	/**
	 * Text row height used for centring and scroll totals; init lowers it by the separator image
	 * height, while LINEHEIGHT stays the row pitch.
	 */
	private int lineHeight;
	/**
	 * Only ever set to true, in init; nothing in this class sets it back to false.
	 */
	private boolean isAdvanced = false; // 如果有超过行数的字符串，是否超出部分动态显示
	
	
	private boolean unableDisplayHead = false; // 不显示默认的头像
	

	public GameImage selectBarBgImage; // 选择条目的边框背景
	private boolean hasASprite;

	public int txtShadingMode = 0;
	
	/**
	 * When true, keyboard moves also send event 17 to the listener.
	 */
	private boolean bMove = false; // 列表的翻页通知
	
	private boolean bDrawFocusIcon = true; // 是否绘制焦点图标
	
	/**
	 * Row under the pressed pointer, or -1 for none.
	 */
	private int drawPointerIndex = -1;

	private boolean hasShortcut;

	/**
	 * Holds one code string per row, with "-1" meaning the row has no shortcut.
	 */
	private Vector shortcutVector = new Vector(); // 快捷键向量
	
	private boolean isMenu = false;
	public boolean useFocusColor = true;//是否使用 焦点颜色
	
	public int iconOffsetX = 0; // 图标距离修正值X
	public int iconOffsetY = 0; // 图标距离修正值Y
	
	/**
	 * Y of the focused row from the last drawEx; if no row was focused it keeps the top of the
	 * first row.
	 */
	private int focusedY = 0; // 焦点Y
	
	public boolean isMenu() {
		return isMenu;
	}
	public void setMenu(boolean bMenu){
		isMenu = bMenu;
	}
	
	public int getBorderW(){
		return borderW;
	}
	
	public int getBorderH(){
		return borderH;
	}
	
	/**
	 * The two shrunken box types take 3 or 4 off each side. Example with borderH 6: type 4 gives
	 * 6, type 5 gives 4, and any other type gives 12.
	 */
	public int getOffsetBorderH(){
		if(border != null && border.boxType == 4){ return (borderH - 3) * 2;}
		else if( border != null && border.boxType == 5) return (borderH - 4) * 2;
		return borderH * 2;
	}

	public StringList(int w, int h, int listMode, int boxTypeID) {
		super(w, h, listMode, boxTypeID);
		// Takes the current LINEHEIGHT as the text row height; init lowers it again when a
		// separator mode is on.
		lineHeight = LINEHEIGHT;
		strVector = new Vector(0, 0);
		strTailVector = new Vector(0, 0);
		init();
		this.mode |= 0x40000;
	}

	public StringList(int w, int h, int add_lineHeight, int headImgWH,
			int listMode, int boxTypeID) {
		super(w, h, listMode, boxTypeID);
		// The row height becomes the font height plus the extra spacing, and headImgWH is kept as
		// the head image height.
		lineHeight = txtFont.getHeight() + add_lineHeight;
		headH = headImgWH;
		strVector = new Vector(0, 0);
		strTailVector = new Vector(0, 0);
		init();
		this.mode |= 0x40000;
	}

	/**
	 * Recomputes the whole layout from width, height and mode. The setmodify offsets stay.
	 */
	public void init() {
		super.init();
		// 2 * borderW is taken from both inner sizes, so innerHeight also shrinks by borderW
		// rather than borderH.
		int hb = borderW << 1;
		innerWidth = width;
		innerHeight = height;
		innerWidth -= hb;
		innerHeight -= hb;	

		// Box types 4 and 5 give back part of the border, and type 3 marks the list as a menu with
		// a slightly shorter, wider area.
		if (border != null && border.boxType == 4) {
			innerWidth += 12;
			innerHeight += 12;
		}else if (border != null && border.boxType == 5) {
			innerWidth += 8;
			innerHeight += 8;
		}else if(border != null && border.boxType == 3){
			isMenu = true;
			innerHeight -= 2;
			innerWidth += 4;
		}
		
		// Fresh vectors are made on every init in head-image mode, so any re-init (setHeight,
		// restList, setPerfectHeight…) drops head images already added.
		if ((this.mode & 0x10) != 0) {
			headImageVector = new Vector(0,0);
			headImageIndexVector = new Vector(0,0);
			hasHeadImage = true;
			headImg = GameImage.createScreenGameImageTrue("uires/_gezi_bg");
		} else
			hasHeadImage = false;

		if ((this.mode & 0x20) != 0)
			hasTailTxt = true;
		else
			hasTailTxt = false;

			
		// The scroll bar is created once with the height at that time and is only resynced on
		// later passes.
		if ((this.mode & 0x10000) != 0) {
			hasScrBar = true;
			if (scrollBar == null)
				scrollBar = new ScrollBar(height);
			updateScrBar();
		} else
			hasScrBar = false;

		if ((this.mode & 0x400) != 0) // 判断是否超出行数
			isAdvanced = true;

		if ((this.mode & 0x100) != 0) {
			isAddBorderOne = true;
			addBorder = GameImage
					.createScreenGameImageFalse("uires/jinshutiao00");
			// lineHeight shrinks by the separator height so text centring accounts for it; if both
			// separator bits are set, the mode 1 branch below runs last and its image wins.
			lineHeight = LINEHEIGHT - addBorder.getImageHeight();
		} else {
			isAddBorderOne = false;
		}

		if ((this.mode & 1) != 0) {
			addBorder = GameImage.createScreenGameImageFalse("uires/bian05");
			lineHeight = LINEHEIGHT - addBorder.getImageHeight();
			isAddBorderTwo = true;
		} else {
			isAddBorderTwo = false;
		}

		// Separator modes add 2 pixels of slack. Example: innerHeight 118 and LINEHEIGHT 30 give
		// 120 / 30 = 4 rows with a separator, or 118 / 30 = 3 rows without.
		max_lineCount = (innerHeight + ((isAddBorderTwo || isAddBorderOne) ? 2
				: 0))
				/ LINEHEIGHT;
		if (max_lineCount <= 0)
			max_lineCount = 1;

		lineSpan = 1;

		align();
	}
	
	/**
	 * Moves and resizes the list vertically, then clears the selection because the old scroll no
	 * longer fits.
	 */
	public void restList(int y, int h){
		height = h;
		this.py = y;
		init();
		resetPos();
	}

	/**
	 * 文本的对齐的设置
	 */
	public void align() {
		tempY = 0;
		// Matches only when exactly one of the three alignment bits is set under the mask. Any
		// other value, including 0x200 or 0x400000 alone, leaves textAlign and textPosition as
		// they were and tempY at 0.
		switch (mode & 0x87400200) {
		case 16777216: // 右对齐
			textAlign = Graphics.RIGHT | Graphics.TOP;
			if (hasTailTxt) {
				textPosition = px + innerWidth - 2;
				tailtextPosition = px + innerWidth - 2;
			} else
				textPosition = px + width - borderW;

			// Example: lineHeight 30 with a 16-pixel font gives tempY 7.
			tempY = (lineHeight - txtFont.getHeight()) / 2;
			break;
		case 33554432: // 左对齐
			textAlign = Graphics.LEFT | Graphics.TOP;
			if (hasHeadImage)
				textPosition = px + getOffsetBorderH() + 25;
			else
				textPosition = px + getOffsetBorderH();

			if (hasTailTxt)
				tailtextPosition = px + innerWidth - 2;
			tempY = (lineHeight - txtFont.getHeight()) / 2;
			break;

		case 67108864: // 居中
			textAlign = Graphics.TOP | Graphics.HCENTER;
			if (hasTailTxt) {
				tailtextPosition = px + innerWidth - 2;
				if (hasHeadImage)
					textPosition = px + borderW + 12 + (innerWidth - 5) / 2;
				else
					textPosition = px + borderW + (innerWidth - 5) / 2;
			} else {
				if (hasHeadImage)
					textPosition = px + 12 + width / 2;
				else
					textPosition = px + width / 2;
			}
			tempY = (lineHeight - txtFont.getHeight()) / 2;
			break;
		}
	}
	/**
	 * 内容偏移的设置
	 * @param nx 内容的x
	 * @param nxEx 内容的y
	 * @param nTailx 尾部的x
	 * @param nTailxEx 尾部的y
	 */
	public void setmodify(int nx, int nxEx, int nTailx, int nTailxEx) {

		// These offsets are added at draw time on top of the computed positions, and init does not
		// reset them.
		modifyStringX = nx;
		modifyStringY = nxEx;
		modifyTailStringX = nTailx;
		modifyTailStringY = nTailxEx;
	}

	/**
	 * 每行的高度
	 * @return
	 */
	public int getHeightPerLine() {
		return lineHeight;
	}

	/**
	 * 获取只能显示的最大行数
	 * @return
	 */
	public int getDisplayableLineCount() {
		return max_lineCount;
	}

	/**
	 * 计算显示的第一个条目在List中的index
	 * @return
	 */
	public int getDisplayableLineIndex() {
		// Example: listOffSet 90 with LINEHEIGHT 30 makes row 3 the first visible row.
		return listOffSet / (LINEHEIGHT);
	}

	/**
	 * 获取选择的index
	 * @return
	 */
	public int getSelIndex() {
		return currentIndex;
	}

	/**
	 * 根据选择的内容的index获取内容的字符串
	 * @return
	 */
	public String getSelString() {

		// Returns null for an empty list or an out-of-range index instead of throwing.
		if (currentIndex >= 0 && currentIndex < strVector.size())
			return (String) strVector.elementAt(currentIndex);
		return null;
	}
	/**
	 * 根据尾部内容的index获取尾部内容的字符串
	 * @return
	 */
	public String getSelTailString(int index){
		if (strTailVector != null && index < strTailVector.size()){
			return (String) strTailVector.elementAt(index);
		}
		return null;
	}
	/**
	 * 删除某一行字符串
	 * @param index
	 */
	public void delete(int index) {
		if (strVector.size() == 0) {
			return;
		}
		// Removes the row from every parallel vector it is present in, so the indexes stay
		// aligned.
		if (index < strVector.size()) {
			for (int i = 0; i < lineSpan; i++) {
				strVector.removeElementAt(index);
				if(hasShortcut && index < shortcutVector.size()){
					shortcutVector.removeElementAt(index);
				}
				if(hasHeadImage){
					if(headImageVector != null && index < headImageVector.size()){
						headImageVector.removeElementAt(index);	
						headImageIndexVector.removeElementAt(index);
					}
				}
				if(hasTailTxt){
					strTailVector.removeElementAt(index);	
				}
			}
		}
		// The selection moves back one row whichever row was removed, and is clamped at 0; the
		// scroll and scroll bar are left alone.
		currentIndex -= lineSpan;
		if (currentIndex < 0) {
			currentIndex = 0;
		}
	}

	/**
	 * 每一行的高度
	 * @return
	 */
	public int getLineHeight() {
		return lineHeight;
	}

	/**
	 * 字符串的条数
	 * @return
	 */
	public int getLineCount() {
		return strVector.size();
	}

	/**
	 * 获取最大行数
	 *
	 * @return
	 */
	public int getMaxlineCount() {
		return max_lineCount;
	}

	/**
	 * 查找对应的字符串
	 *
	 * @param str
	 */
	public void searchString(String str) {
		int length = strVector.size();
		for (int i = 0; i < length; i++) {
			String s = (String) strVector.elementAt(i);
			// Selects the first equal row; with no match the selection is unchanged, and
			// listOffSet is not adjusted either way.
			if (s.equals(str)) {
				currentIndex = i;
				break;
			}
		}
	}

	public void setTailString(String str) {
		// Overwrites the tail at the selected row, which must already exist in strTailVector.
		strTailVector.setElementAt(str, currentIndex);
	}

	public void cleanTailStringArray() {
		strTailVector.removeAllElements();
	}

	/**
	 * 设置字符串
	 *
	 * @param str
	 */
	public void setString(String str) {
		strVector.setElementAt(str, currentIndex);
	}
	
	private void addShortcut(String str) {
		
		boolean bEnter = false;
		// Every branch breaks, so only position 0 is tested: a row is treated as having a shortcut
		// only when it starts with the marker.
		for (int j = 0; j < str.length(); j++) {
			if (str.startsWith(SHORTCUT, j)) {// 有快捷方式
				int start = str.indexOf(SHORTCUT, j) + SHORTCUT.length();
				int end = str.indexOf(SHORTCUT, start);
				// With an opening marker but no closing one, the whole row, markers included, is
				// shown as text.
				if(end == -1){ // 没有结束标识，整体作为内容
					strVector.addElement(str);
					break;
				}
				// Example: "-3-Attack" stores code "3" and shows "Attack".
				String shortcut = str.substring(start, end);
				String destStr = str.substring(end + 1, str.length());
				shortcutVector.addElement(shortcut);
				strVector.addElement(destStr);
				bEnter = true;
				break;
			}else{
				strVector.addElement(str);
				break;
			}
		}
		
		// Rows without a parsed code still push "-1", so shortcutVector keeps one entry per added
		// row.
		if(bEnter == false){
			shortcutVector.addElement("-1"); // 没有快捷鍵
		}

		updateScrBar();
	}
	
	public int getShortcut(int index){
		
		int shortcut = -1;
		
		if(hasShortcut){
			String str = (String)shortcutVector.elementAt(index);
			// Stored codes are parsed with Integer.parseInt, which throws NumberFormatException on
			// any code that isn't a decimal integer; the result is -1 whenever shortcuts are off.
			shortcut = Integer.parseInt(str);	
		}
		
		return shortcut;
	}
	
	private boolean processShortcut(int click){

		boolean bInvoke = false;
		int size = strVector.size();

		// The first row whose code equals click is selected; "-1" entries never match, because
		// click is at least 0.
		for (int i = 0; i < size; i++) {
			String str = (String) shortcutVector.elementAt(i);
	
			int shortcutValue = Integer.parseInt(str);
			if(click == shortcutValue){
				bInvoke = true;
				setSelPos(i);
				break;
			}
		}
		return bInvoke;
	}

	public void setTouchListIndex(int y) {
		// Pixel offset from the top of the content. Example: py 100, borderH 6, y 170, LINEHEIGHT
		// 30 gives (170 - 106) / 30 = 2, and with listOffSet 60 selects row 4.
		int indexV = y - (py + borderH);
		indexV = indexV / LINEHEIGHT;
		// Taps below the last visible row are ignored, and a row past the end clamps to the last
		// row.
		if (indexV < max_lineCount) {
			currentIndex = listOffSet / LINEHEIGHT + indexV;
			if (currentIndex >= strVector.size()) {
				if (strVector.size() > 0)
					currentIndex = strVector.size() - 1;
				else
					currentIndex = 0;
			}
		}

	}

	public boolean pointerAerea(int x, int y) {
		if (hasScrBar) {
			// Widened by 36 pixels to take in the scroll bar drawn just right of the list,
			// matching the 36 that newCtrl subtracts from width.
			return Utils.isPointerInArea(Utils.getPointerX(x), Utils
					.getPointerY(y), px, py, width + 36, height);
		}
		return super.pointerAerea(x, y);
	}

	public int touchItemBase(int pointerX, int pointerY, int pressedPointerX,
			int pressedPointerY) {
		int clickKey = 0;
		if (strVector.size() > 0) {
			// Scroll-bar arrow hits are tested relative to the bar origin (px + width, py); they
			// move one row and return 0, so no selection tap is reported.
			if (scrollBar != null && Utils.isPointerPressedReleased(pointerX, pointerY)) {
				int tx = px + width;
				if (scrollBar.pointerUpAerea(pointerX - tx, pointerY - py)) {
					moveUp();
					if (listener != null)
						listener.notifyEvent((byte) 17, this);
					return clickKey;
				} else if (scrollBar.pointerDownAerea(pointerX - tx, pointerY
						- py)) {
					moveDown();
					if (listener != null)
						listener.notifyEvent((byte) 17, this);
					return clickKey;
				}
			}

			if (pointerAerea(pointerX, pointerY)) {
				Utils.getPointerX(pointerX);
				int y = Utils.getPointerY(pointerY);

				// 绘制指针
				if (Utils.isPointerPressed(pressedPointerX, pressedPointerY)) {
					// Row under the pressed point, counted from the scrolled top; rows past the
					// end give -1.
					drawPointerIndex = (listOffSet + (y - py - borderH)) / LINEHEIGHT;
					if(drawPointerIndex >= strVector.size()){
						drawPointerIndex = -1;
					}
					isDrawPointer = true;
				}
				
				if (Utils.isPointerPressed(pressedPointerX, pressedPointerY)) {
					drawPointerIndex = -1;
					if(Utils.isPointerDragged(pointerX, pointerY) == false){
						
						// Selects the tapped row unless the pointer was dragged. Example: y - py -
						// borderH = 50, listOffSet 30, LINEHEIGHT 30 gives (50 + 30) / 30 = 2.
						currentIndex = (y - py - borderH + listOffSet) / LINEHEIGHT;
						
						if (currentIndex < 0)
							currentIndex = 0;
						else if (currentIndex >= strVector.size()) {
							currentIndex = strVector.size() - 1;
						}
						// 17 is the same code update reacts to by sending event 1 to the listener.
						clickKey = 17;
					}
				}
			}
		}

		return clickKey;
	}

	public void update(int index, int behavior, int deltaTime, int currentFrame,
			int deltaTimeSubstep) {
		// Left and right do nothing on their own here; they only return early on an empty list.
		if (behavior == 15 || behavior == 16) {
			if (strVector.size() == 0){
				return;
			}
		}else if (behavior == 13) {
			moveUp();
			touchDirty();
			if (hasScrBar) {
				// Resyncs the bar with innerHeight as the visible size, whereas updateScrBar uses
				// height minus both borderH.
				scrollBar.setMaxPosAndBarSize(totalHeight, innerHeight);
				scrollBar.moveBar(1, listOffSet);
			}
			if(listener != null && bMove)
				listener.notifyEvent((byte) 17, this);
		} else if (behavior == 14) {
			moveDown();
			touchDirty();
			if (hasScrBar) {
				scrollBar.setMaxPosAndBarSize(totalHeight, innerHeight);
				scrollBar.moveBar(1, listOffSet);
			}
			if(listener != null && bMove)
				listener.notifyEvent((byte) 17, this);
		}
		
		if (behavior == 17) {
			if (listener != null)
				listener.notifyEvent((byte) 1, this);
		}
		
		// 数字键 1~12 对应快捷键 0~11
		if (behavior >= 1 && behavior <= 12 && hasShortcut) {
			// Keys 1 to 12 map to codes 0 to 11, so behavior 4 selects the row whose code is "3".
			boolean bShortcut =  processShortcut(behavior - 1);
			if (listener != null && bShortcut){
				listener.notifyEvent((byte) 1, this);
			}
		}
	}

	public void setSelPos(int p) {
		currentIndex = p;
		// An index past the end goes to row 0, not to the last row.
		if(currentIndex >= strVector.size()){
			currentIndex = 0;
		}
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		if (currentIndex < max_lineCount) {
			listOffSet = 0;
		} else {
			// Scrolls so the chosen row is the last visible one. Example: max_lineCount 4,
			// LINEHEIGHT 30, p 6 gives (6 - 3) * 30 = 90, showing rows 3 to 6.
			listOffSet = (currentIndex - (max_lineCount - 1)) * LINEHEIGHT;
		}
		if(listOffSet < 0){
			listOffSet = 0;
		}
	}

	public void resetPos() {
		currentIndex = 0;
		listOffSet = 0;
	}
	
	public void show(boolean visible) {
		resetPos();
		super.show(visible);
	}

	public void moveDown() {
		int size = strVector.size();
		// setAdvancedScroll is called on the row being left before the index changes, and
		// resetOffsetVal on the newly selected row after it.
		stopAdvancedScroll(false);
		currentIndex += lineSpan;
		// Stepping past the last row wraps to the top and clears the scroll.
		if (currentIndex == size) {
			resetPos();
		}
		stopAdvancedScroll(true);
		// Scrolls one row when the selection falls just below the window. Example: max_lineCount
		// 4, listOffSet 0, currentIndex 4 gives 4 - 0 == 4, so listOffSet becomes 30.
		if (currentIndex - listOffSet / LINEHEIGHT == max_lineCount) {
			// 焦点超出最后一行，向下滚动一行
			listOffSet += LINEHEIGHT;
		}
	}

	private void stopAdvancedScroll(boolean reset) {
		// Only acts in advanced mode and only when the selection is a real row, so calls on an
		// empty list or past the end do nothing.
		if (isAdvanced && (currentIndex < strVector.size())) {
			AdvancedString ad = (AdvancedString) strVector
					.elementAt(currentIndex);
			if (reset)
				ad.resetOffsetVal(); // 文字停止滚动
			else
				ad.setAdvancedScroll(ad.getWidth() - innerWidth); // 文字开始滚动
			
		}
	}

	public void moveUp() {
		int size = strVector.size();
		stopAdvancedScroll(false);
		// 如果向上移动的话
		currentIndex -= lineSpan;
		if (currentIndex < 0) {
			// Wrapping from the top selects the last row and scrolls to the last page. Example:
			// size 10, max_lineCount 4, LINEHEIGHT 30 gives index 9 and offset 180 (rows 6 to 9).
			currentIndex = size - lineSpan;
			listOffSet = (size - max_lineCount) * LINEHEIGHT;
			if(listOffSet < 0){
				listOffSet = 0;
			}
			if (currentIndex < 0) {
				currentIndex = 0;
			}
		}
		stopAdvancedScroll(true);
		// Scrolls up one row when the selection sits just above the first visible row.
		if ((listOffSet / LINEHEIGHT) == (currentIndex + lineSpan)) {
			// 焦点超出第一行，向上滚动一行
			listOffSet -= LINEHEIGHT;
		}
		if(listOffSet < 0){
			listOffSet = 0;
		}
	}

	/**
	 * 添加一个字符串
	 *
	 * @param str
	 */
	public void addString(String str) {
		// With shortcuts on, the marker prefix is parsed off and the shortcut vector grows with
		// it.
		if(hasShortcut){
			addShortcut(str); // 有快捷方式
		}else{
			strVector.addElement(str);
		}

		updateScrBar();
	}
	
	public void addAdvancedString(AdvancedString str) {
		// Needed in advanced mode, where every row must be an AdvancedString.
		strVector.addElement(str);
		updateScrBar();
	}

	public void setAdvancedString(AdvancedString str) {
		strVector.setElementAt(str, currentIndex);
		updateScrBar();
	}
	
	public void insertAdvancedString(AdvancedString str, int tempIndex) {
		// Selects the inserted row but leaves listOffSet unchanged.
		strVector.insertElementAt(str, tempIndex);
		updateScrBar();
		currentIndex = tempIndex;
	}

	public void setHeight() {
		// Sizes the list to show every row, adding 12 pixels for the scroll bar, then re-runs
		// layout.
		height = strVector.size() * LINEHEIGHT + getOffsetBorderH();
		if (hasScrBar)
			height += 12;
		 
		init();
	}

	/**
	 * 添加头像的图片数组
	 */
	public void addHeadImageArray(GameImage[] imgArray,Integer[]imgIndexArray) {
		// Needs the 0x10 mode, because the head vectors exist only after init has seen it; old
		// images are released before the new ones are added.
		if(headImageVector.size() > 0){
			cleanHeadImgArray();
		}
		headImageIndexVector.removeAllElements();
		if (imgArray != null) {
			for (int i = 0; i < imgArray.length; i++) {
				addHeadImage(imgArray[i],imgIndexArray[i]);
			}
		}
	}
	/**
	 * 添加头像的精灵图的数组
	 */
	public void addHeadASpriteArray(ASprite[] imgArray,Integer[]imgIndexArray) {
		
		headImageIndexVector.removeAllElements();
		if(headImageVector.size() > 0){
			cleanHeadImgArray();
		}
		if (imgArray != null) {
			for (int i = 0; i < imgArray.length; i++) {
				addHeadASprite(imgArray[i],imgIndexArray[i]);
			}
			// From here on, drawEx casts head entries to ASprite and paints modules instead of
			// images.
			hasASprite = true;
		}
	}
	
	public void addHeadImage(GameImage img,Integer index) {
		if (hasHeadImage){
			headImageVector.addElement(img);
			headImageIndexVector.addElement(index);
		}
	}
	
	public void addHeadASprite(ASprite img,Integer index) {
		// Sets the sprite flag first, so the check below always passes and the entry is stored
		// even without the head-image mode.
		hasASprite = true;
		if (hasASprite){
			headImageVector.addElement(img);
			headImageIndexVector.addElement(index);
		}
	}

	public void addTailTextArray(String[] strTailArray) {
		if (strTailArray != null) {
			// A null array keeps the existing tails; otherwise they are replaced wholesale.
			strTailVector.removeAllElements();
			for (int i = 0; i < strTailArray.length; i++) {
				addTailText(strTailArray[i]);
			}
		}

	}

	public void addTailText(String s) {
		strTailVector.addElement(s);
	}

	/**
	 * 添加一串字符串
	 *
	 * @param strArray
	 */
	public void addStringArray(String[] strArray) {
		if (strArray != null) {
			shortcutVector.removeAllElements();
			strVector.removeAllElements();
			// Auto-size mode sets width from the longest row in characters and height from the row
			// count, then re-runs layout before the rows are added.
			if ((mode & 0x200000) != 0) {
				
				int charCount = 0;
				for (int i = 0; i < strArray.length; i++) {
					if(charCount < strArray[i].length()){
						charCount = strArray[i].length();	
					}
				}
				
				resetPos();
				int hb = borderW << 1;
				// Uses one wide glyph as the character width. Example: longest row 4 chars, glyph
				// 12 pixels, borderW 6 gives 4 * 12 + 12 = 60.
				width = (txtFont.charWidth('国')) * (charCount) + hb;
				height = (lineHeight * strArray.length)	+ (borderH << 1) ;
				init();
			}

			for (int i = 0; i < strArray.length; i++) {

				addString(strArray[i]);
				updateScrBar();
			}
			
			// Pop-up menus are then resized again, which overrides the auto width with the fixed
			// menu width.
			if(border != null && border.boxType == 3){
				setPerfectHeight4PopMenu();
			}
		}
	}

	private int getMaxLenString(String[] array) {
		// Pixel width of the widest string in txtFont, or 0 for an empty array.
		int len = 0;
		for (int i = 0; i < array.length; i++) {
			int x = txtFont.stringWidth(array[i]);
			if (len < x) {
				len = x;
			}
		}
		return len;
	}

	public void updateScrBar() {
		if (hasScrBar) {
			// Visible size is height minus both borderH, and content size is rows times
			// lineHeight.
			int bh = height - (borderH << 1);
			totalHeight = strVector.size() * lineHeight;
			scrollBar.setMaxPosAndBarSize(totalHeight, bh);
			scrollBar.moveBar(1, listOffSet);
		}
	}

	/**
	 * 清除列表内容
	 *
	 */
	public void clean() {
		if (strVector != null)
			strVector.removeAllElements();
		if (strTailVector != null)
			strTailVector.removeAllElements();
		shortcutVector.removeAllElements();
		
		// Releases each head image by its objName before the vector is emptied.
		cleanHeadImgArray();
		
		if(headImageIndexVector != null){
			headImageIndexVector.removeAllElements();
		}

		resetPos();
	}

	private void cleanHeadImgArray() {
		if (headImageVector != null){
			for (int i = 0; i < headImageVector.size(); i++) {
				AbstractImage img = (AbstractImage)headImageVector.elementAt(i);
				if(img != null){
					GameImage.removeScreenGameImage(img.objName);
				}
			}
			headImageVector.removeAllElements();
		}
	}

	public void draw(Graphics g) {
		
		// Box type 3 skips the base draw step.
		if(border != null && border.boxType == 3){
		}else
			super.draw(g);
		
		boolean bSkipBorder = false;
		// Box types other than 0 and 5 get their border before the rows; otherwise, including when
		// border is null, the border is drawn after the rows, over them.
		if (border != null && border.boxType != 0 && border.boxType != 5) {
			super.drawBorder(g);
			bSkipBorder = true;
		}

		if (border != null && border.boxType == 2) {
			if (backImage != null) {
				// The background image is clipped to the area inside the border so it does not
				// spill over it.
				g.setClip(px + border.getBorderWidth(), py
						+ border.getBorderHeight(), width - 2
						* border.getBorderWidth(), height - 2
						* border.getBorderWidth());
				backImage.paintImage(g, backImageX + px, backImageY + py,
						backImageAnchor);
				g.resetClip();
			}
		}
		
		drawEx(g);
		
		if (bSkipBorder == false) super.drawBorder(g);

		// The focus icon sits at the right edge of the inner area, on the row found by the last
		// drawEx.
		fingerX = px + innerWidth - fingerImage.getImageWidth();
		fingerY = getFocusIconY();
	}
	
	public void drawHeadImgs(Graphics g,GameImage headImg,GameImage headImg2,int x, int y,int imgNum){
		if(headImg != null){
			// Paints frame imgNum of the image at the given point.
			headImg.paintImage(g, imgNum,  x, y, 0);
		}
	}

	public void drawPointerArea(Graphics g, int x, int y) {
	}
	
	public void drawEx(Graphics g) {
		int size = strVector.size();
		int x = px + borderW;
		int y = py + borderH;
		// First visible row index, from the scroll in whole rows.
		int index = listOffSet / LINEHEIGHT;
		
		if(border != null && border.boxType == 4){
			y -= 6;
		}else if(border != null && border.boxType == 5){
			y -= 4;
		}else if(border != null && border.boxType == 3){
			y+=1;
		}
		g.setClip(x, y, innerWidth, innerHeight);
		// Shifts rows up by any part-row scroll, so a listOffSet of 45 with LINEHEIGHT 30 starts
		// row 1 fifteen pixels above the top.
		y += -(listOffSet % LINEHEIGHT);
		g.setColor(txtColor);
		g.setFont(txtFont);

		GameImage pImg = null;
		GameImage pImgEx = null;
		
		int imgCount = 0;
		if(headImageVector != null){
			imgCount = headImageVector.size();
		}
		
		int tempXx = x;
		int tempYy = y;
		
		int offsetX = 0;
		
		focusedY = y;

		// One pass per row slot. Example: innerHeight 118 and LINEHEIGHT 30 give passes at 0, 30,
		// 60 and 90, so four slots.
		for (int i = 0; i < innerHeight; i += LINEHEIGHT){
			if(size == 0){
				break;
			}
			if (size != 0 && focused && index == currentIndex) {
				int fy = y;
				
				focusedY = y;
				
				// The bar is skipped when mode bit 4 is set or the bar colour is negative; it is
				// filled from the nine-patch image.
				if ((mode & 4) == 0 && this.selBarCorlor > -1) {

					g.setColor(this.selBarCorlor);
					
					int xx = x;
					int yy = fy;
					int ww = innerWidth;
					int hh = LINEHEIGHT * lineSpan;
					
					// Box type 1 trims the bar to one pixel under lineHeight, and type 4 pulls it
					// 6 pixels left to cover the wider inner area.
					if (border != null && border.boxType == 1) {

						hh = (lineHeight-1) * lineSpan;	
					}else if(border != null && border.boxType == 4){
						xx = x -6;
					}
					
					// 填充九宫格
				    ImageBox.FillRectWith9PitchImage(g, selectBarBgImage, xx, yy, ww, hh,6,10);			    
				}
			}
			// A separator is drawn under every slot, including empty slots past the last row.
			if (isAddBorderOne) {
				
				addBorder.paintImage(g, tempXx -6, tempYy + i + lineHeight);
				
			} else if (isAddBorderTwo) {
				paintAddBorderTwo(g, tempXx -4, tempYy + i + lineHeight,
						innerWidth);
			}

			if (index < size) {
				// Rows beyond the supplied head entries get the default background, unless it was
				// turned off.
				if(hasASprite || hasHeadImage){
					int xx = x + iconOffsetX;
					int yy = y + modifyStringY + iconOffsetY;
					if (index < imgCount){
						if(hasASprite){
							ASprite pASpImg = (ASprite)headImageVector.elementAt(index);
							Integer integer = (Integer)headImageIndexVector.elementAt(index);
							
							// The sprite module is centred vertically in LINEHEIGHT using its
							// module width.
							pASpImg.PaintModule(g, integer, xx + 1,
									yy + (LINEHEIGHT - pASpImg.GetModuleWidth(integer)) / 2, 0);
						}else{
							pImg = (GameImage) headImageVector.elementAt(index);
							Integer integer = (Integer)headImageIndexVector.elementAt(index);
							if(pImg != null){
								drawHeadImgs(g,pImg,pImgEx, xx + 1, yy + (LINEHEIGHT - pImg.getImageHeight())/2,integer);
							}	
						}
					} else {
						if(!unableDisplayHead){
							headImg.paintImage(g, xx + 2,(LINEHEIGHT - headImg.getImageWidth())/2 + yy);
						}
					}
				}

				if (hasTailTxt && strTailVector.size() > 0 && index < strTailVector.size()) {
					String str = (String) strTailVector.elementAt(index);
					if (str != null) {
						int t = Graphics.RIGHT | Graphics.TOP;
						// The tail anchor switches to bottom when the main text uses a bottom
						// anchor.
						if(textAlign == (Graphics.RIGHT|Graphics.BOTTOM) || textAlign == (Graphics.LEFT|Graphics.BOTTOM)){
							t = Graphics.RIGHT|Graphics.BOTTOM;
						}
						int strcolor = this.txtColor;
						if (index == currentIndex && focused) {
							strcolor = txtFocusColor;
						}
						g.setColor(strcolor);
						if (txtBorderColor > -1) {
							if (txtShadingMode == 0) {
								Utils.drawStringWithBorder(g, str,
										tailtextPosition + modifyTailStringX,
										tempY + y  + modifyTailStringY, txtFont,
										strcolor, txtBorderColor, t);
							} else {
								Utils.drawStringWithBorder(g, str,
										tailtextPosition + modifyTailStringX,
										tempY + y  + modifyTailStringY, txtFont, strcolor,txtBorderColor,t);
							}
						} else {
							g.drawString(str, tailtextPosition + modifyTailStringX,
									tempY + y  + modifyTailStringY, t);
						}
					}

				}
				if (isAdvanced == false) {
					String str = (String) strVector.elementAt(index);
					if (str != null) {
						int strcolor = this.txtColor;
						if (index == currentIndex && focused) {
							strcolor = txtFocusColor;
						}
						if (txtBorderColor > -1) {
							Utils.drawStringWithBorder(g, str, textPosition + modifyStringX + offsetX,
									tempY + y + modifyStringY, txtFont, strcolor,
									txtBorderColor, textAlign);
						} else {
							g.setColor(strcolor);
							g.drawString(str, textPosition + modifyStringX + offsetX, tempY + y
									+ modifyStringY, textAlign);
						}

					}
				} else {
					AdvancedString ad = (AdvancedString) strVector
							.elementAt(index);
					if (ad != null) {
						int strcolor = -1;
						// Advanced rows receive -1 as the colour unless they are focused and
						// useFocusColor is on.
						if (useFocusColor && index == currentIndex && this.isFocused()) {
							strcolor = txtFocusColor;
						}
						ad.draw(g, textPosition + modifyStringX + offsetX, tempY + y
								+ modifyStringY, txtBorderColor, strcolor);
					}
				}
				// y and index only advance for real rows, so later slots only draw separators.
				y += LINEHEIGHT;
				index++;
			}
		}
		g.resetClip();
		if (hasScrBar  && size > 0)
			scrollBar.draw(g, px + width, py);
	}
	
	public int getFocusIconY(){
		// Example: focusedY 130 and LINEHEIGHT 30 put the icon at 153.
		return (focusedY + LINEHEIGHT - 7);
	}

	public void paintAddBorderTwo(Graphics g, int x, int y, int width) {
		// 先按整张图片宽度平铺
		int i = 0;
		// Tiles whole copies, then crops the remainder. Example: width 100 with a 30-pixel image
		// gives tiles at x, x+30 and x+60, plus a 10-pixel strip at x+90.
		while (i < width / addBorder.getImageWidth()) {
			addBorder.paintImage(g, 0, x + addBorder.getImageWidth() * i, y, 0);
			i++;
			if (!(i < width / addBorder.getImageWidth())) {
				// When width is narrower than one tile the loop never runs and nothing is painted.
				int w = width - addBorder.getImageWidth() * i;
				if (w <= 0)
					break;
				// 剩余宽度截取绘制
				addBorder.paintImage(g, 0, 0, w,
						addBorder.getImageHeight(), x + addBorder.getImageWidth()
						* i, y, 0, 0);
			}
		}
	}

	public void reset() {
	}

	public static ItemBase newCtrl(int idUI, byte classflag,
			OFileReader fread) {
		StringList sb = new StringList(0, 0, 0, -1);
		ItemBase.newCtrl(sb, idUI, classflag, fread);
		// The stored width includes the 36-pixel scroll bar strip, which is taken off here and
		// added back in pointerAerea.
		if((sb.mode & 0x10000) != 0){
			sb.width -= 36;
		}
		// Row texts are one UTF string split on '_'; an empty string adds no rows. They are added
		// before any mode is applied, so no shortcut parsing happens.
		String strlist = fread.readUTF();
		if (strlist.length() > 0) {
			String[] ss = Utils.splitString(strlist, '_');
			for (int i = 0; i < ss.length; i++) {
				sb.addString(ss[i]);
			}
		}
		String strlisttail = fread.readUTF();
		if (strlisttail.length() > 0) {
			String[] ss = Utils.splitString(strlisttail, '_');
			for (int i = 0; i < ss.length; i++) {
				sb.addTailText(ss[i]);
			}
		}

		// Java evaluates the arguments left to right, so the four integers are read as text x,
		// text y, tail x, tail y.
		sb.setmodify(fread.readInteger(), fread.readInteger(), fread.readInteger(),
				fread.readInteger());
		sb.selBarCorlor = fread.readInteger();

		// Feature bits in attr map to mode bits: 0x01 to 512, 0x02 to 64, 0x04 to mode 1
		// (stretched separator), 0x08 to head image, 0x10 to tail text, 0x800 to advanced, 0x20 to
		// mode 256 (per-row separator).
		int attr = fread.readInteger();
		if ((attr & 0x01) != 0) {
			sb.setMode(512, true);
		}
		if ((attr & 0x02) != 0) {
			sb.setMode(64, true);
		}
		if ((attr & 0x04) != 0) {
			sb.setMode(1, true);
		}
		if ((attr & 0x08) != 0) {
			sb.setMode(16, true);
		}
		if ((attr & 0x10) != 0) {
			sb.setMode(32, true);
		}
		if ((attr & 0x800) != 0) {
			sb.setMode(1024, true);
		}
		if ((attr & 0x10) != 0) {
			sb.setMode(32, true);
		}
		if ((attr & 0x20) != 0) {
			sb.setMode(256, true);
		}
		// Only the first alignment bit found applies; with none set, centred is used.
		if ((attr & 0x40) != 0) {
			sb.setMode(67108864, true);
		} else if ((attr & 0x80) != 0) {
			sb.setMode(33554432, true);
		} else if ((attr & 0x100) != 0) {
			sb.setMode(16777216, true);
		} else if ((attr & 0x200) != 0) {
			sb.setMode(Integer.MIN_VALUE, true);
		} else if ((attr & 0x400) != 0) {
			sb.setMode(4194304, true);
		} else {
			sb.setMode(67108864, true);
		}
		// Runs layout again now that the modes are known, then loads the selection bar image.
		sb.init();
		sb.initSelectBgImage();
		return sb;
	}

	public int getswitchFocusId(int behavior) {
		int nNewfocusedCtrlid = -1;
		// Left and right always hand focus to a set neighbour, while up and down leave the list
		// only from its first or last row; -1 means focus stays here.
		if (behavior == 15 && leftID != -1) {
			nNewfocusedCtrlid = this.leftID;
		} else if (behavior == 16 && rightID != -1) {
			nNewfocusedCtrlid = this.rightID;
		} else if (behavior == 13 && upID != -1) {
			if (currentIndex <= 0) {
				nNewfocusedCtrlid = this.upID;
			}
		} else if (behavior == 14 && downID != -1) {
			if (currentIndex + 1 >= this.strVector.size()) {
				nNewfocusedCtrlid = downID;
			}
		}
		return nNewfocusedCtrlid;
	}

	public int getswitchSel(int behavior) {
		int nswitchSel = -1;
		
		// Reports the selection for any of the four directions, and -1 otherwise.
		if (behavior == 15
				|| behavior == 16) {
			nswitchSel = this.currentIndex;
		} else if (behavior == 13 || behavior == 14) {// 点击到移交控件
			nswitchSel = this.currentIndex;
		} 
		return nswitchSel;
	}

	public void setswitchSel(int nswitchSel, int behavior) {
		if (behavior == 15
				|| behavior == 16) {
			// Wraps the selection into range with modulo, then scrolls as setSelPos does. Example:
			// size 5 and currentIndex 7 give row 2.
			currentIndex = currentIndex % this.strVector.size();
			if (currentIndex < max_lineCount) {
				listOffSet = 0;
			} else {
				listOffSet = (currentIndex - max_lineCount + 1) * LINEHEIGHT;
			}
		} else if (behavior == 13 || behavior == 14) {	
			currentIndex = currentIndex % this.strVector.size();
			if (currentIndex < max_lineCount) {
				listOffSet = 0;
			} else {
				listOffSet = (currentIndex - max_lineCount + 1) * LINEHEIGHT;
			}
		}
	}
	
	/**
	 * 选择条目的颜色
	 * 
	 */
	public void setSelBarColor(int color){
		selBarCorlor = color;
	}
	/**
	 * 是否不显示默认头像
	 * 
	 */
	public void setunableDisplayHead(boolean head){
		unableDisplayHead = head;
	}
	/**
	 * 是否通知实现翻页
	 * 
	 */
	public void setbMove(boolean b){
		bMove = b;
	}
	
	public boolean HasShortcut() {
		return hasShortcut;
	}
	
	public void setShortcut(boolean bKeyNum) {
		hasShortcut = bKeyNum;
	}
	
	public void setPerfectHeight(int numShowLines) {
		// 保持4边框高度 并且将条目显示完整区域
		height = LINEHEIGHT * numShowLines + 12;
		// Re-runs layout so max_lineCount matches the new height.
		init();
	}
	
	public void setPerfectHeightNoBoader(int numShowLines) {
		// 保持 将条目显示完整区域 不要4边框高度
		height = LINEHEIGHT * numShowLines;
		init();
	}
	
	public void setPerfectHeight4PopMenu() {
		// The menu width is six wide glyphs of the small font, and the height is the rows plus
		// both borders plus 8.
		width = Const.fontSmall.stringWidth("国") * 6; // 菜单宽度
		int numLines = strVector.size();
		// 保持上下4边框高度
		height = LINEHEIGHT * numLines + borderH * 2 + 2 + 6; // 菜单高度
		init();
	}
	
	public void setPerfectHeightNoBoader() {
		int numLines = strVector.size();
		// Fits all rows plus 10 pixels, with no border allowance.
		height = LINEHEIGHT * numLines + 2 + 8;
		
		init();
	}
	
	public void setPerfectHeight4PopMenuOnly() {
		// Same height rule as setPerfectHeight4PopMenu, but the width is kept.
		int numLines = strVector.size();
		// 保持上下4边框高度
		height = LINEHEIGHT * numLines + borderH * 2 + 2 + 6; // 菜单高度
		init();
	}
	
	public void setPerfectHeight4NpcCmdList(int numShowLines) {
		// 自身高度12 + 连线高2
		int nHDeta = 12 + 2;
		// 保持上下4边框高度
		height = LINEHEIGHT * numShowLines + borderH * 2 + nHDeta; // NPC命令列表高度
		// The height is the rows, both borders and 14 extra pixels.
		init();
	}
	
	private void initSelectBgImage() {
		// Loads the nine-patch only once; box type 3 gets its own image.
		if(this.selectBarBgImage == null){
			if(border != null && border.boxType == 3){
				this.selectBarBgImage = GameImage.createOverAllGameImageTrue("uires/_9tanchu_xuanzhong");	
			}else{
				this.selectBarBgImage = GameImage.createOverAllGameImageTrue("uires/_9NPCxuankuang");
			}
		}
	}
}
