/*
 * Displays a scrollable grid of item cells with a movable selection, driven by key codes and
 * pointer events. setGridAmount must run once the size and spacing are known. It allocates the
 * cell array and derives the column count, visible rows, total lines and scroll bar, which every
 * later method relies on. setData fills a cell with an icon, count, popup text and quality or
 * disable marks. draw paints only the rows visible from gridOffSet, the viewport's pixel scroll,
 * and records the focused cell's screen position in curGridX/curGridY for the popup and finger
 * position. Key and touch navigation both keep curGridIndex, curLineIndex and gridOffSet in step
 * and notify the listener.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.game.GameItem;

/**
 * Cells are stored row by row: index = line * gridHorizAmount + column. A line is visible from
 * gridOffSet / (gridHeight + gridInteral) up to that value plus gridVeriAmount.
 */
public class Grid extends ItemBase {
	/**
	 * Set in init when mode bit 1 is on; newCtrl turns that bit on from attribute bit 0x01 and
	 * then calls init again.
	 */
	private boolean isAutoBubble = false;
	/** 视口的状态 */
	private byte state = 0;
	/** 当前选择的格子的索引值 */
	private int curGridIndex = 0;
	/** 当前选择框所在行 */
	private int curLineIndex = 0;
	/** 当前格子的数量 */
	private int maxGridAmount = 0;
	/** 当前行数 */
	private int totalLineCount = 0;
	/** 格子宽度，高度 */
	private int gridWidth = 20, gridHeight = 20;
	/** 视口宽度，高度 */
	private int innerWidth, innerHeight;
	/** 选择框的位置 */
	private int curGridX = 0, curGridY = 0;
	/** 视口顶部的像素偏移 */
	private int gridOffSet;
	/** 格子数据集合 */
	private GridData gridDataAmonut[];
	/** 横向、纵向格子数量及格子间距 */
	private int gridHorizAmount;
	private int gridVeriAmount;
	private int gridInteral;
	private Digit digit;
	private ASpriteInstance gridBgSprite;
	GameImage focusFrameImage = null;// 选择效果图片
	public GameImage selectBarBgImage;

	private boolean hasScrBar;
	private ItemBase scrBar;
	private boolean isDrawQuickKey;

	private final long skiptime = 500;
	private long movetime = 0;
	private byte bSkipType = 1;
	/**
	 * Stores the cell size before init so later layout uses it. Mode bit 0x40000 is added only
	 * after init has run.
	 */
	public Grid(int gridW, int gridH, int w, int h, int m, int boxTypeID) {
		super(w, h, m, boxTypeID);
		this.gridWidth = gridW;
		this.gridHeight = gridH;
		init();
		mode |= 0x40000;
	}

	public int getGridAmount() {
		return maxGridAmount;
	}

	/**
	 * Returns -1 for an empty cell, otherwise the disable state that setData derived from the
	 * cell's item.
	 */
	public byte getCurGridDisableState() {
		int tempIndex = getcurGridIndex();
		return gridDataAmonut[tempIndex] != null ? gridDataAmonut[tempIndex].disableState
				: -1;
	}

	@Override
	public void init() {
		super.init();
		if ((mode & 1) != 0) {
			isAutoBubble = true;
		}
		if (gridImage == null) {
			gridImage = GameImage
					.createScreenGameImageTrue("uires/_gezi_bg");
		}
		// Stays empty until setGridAmount runs; draw returns early on it and isGridData reports
		// false.
		gridDataAmonut = new GridData[0];
		if (digit == null) {
			digit = new Digit(0, 0, 1, "uires/_shuzisS",
					3145728, -1);
		}
		// Images and the digit renderer are created only while still null, so a second init, as
		// newCtrl does, reuses them.
		if (focusFrameImage == null)
			focusFrameImage = GameImage
					.createScreenGameImageTrue("uires/_gezi_xuankuang_04");
		if (selectBarBgImage == null) {
			selectBarBgImage = GameImage
					.createScreenGameImageTrue("uires/_9npcxuanzhong");
		}

		// Reserves 36 pixels on the right for the scroll bar; pointerAerea adds the same 36 back
		// and the bar is drawn at px + width.
		if ((mode & 0x10000) != 0) {
			width = width - 36;
		}
	}

	/**
	 * Replaces the cell at posIndex after clearing the old entry. The icon name is baseName plus
	 * the upper-case hex of moduleIndex + 4096, e.g. 5 gives 4101 = 0x1005, so the name ends in
	 * "1005". Quality 3 gets a fixed outline colour and higher qualities one from
	 * Const.colorValArray. Item types 2 and 6 are checked for profession and level; types 1, 17
	 * and 9 also for durability. Returns false when posIndex lies beyond the array.
	 */
	public boolean setData(int posIndex,int moduleIndex,String baseName, int amount, AdvancedString adString, int gridDataColor, GameItem gi) {
		delGridData(posIndex);
		GridData gd = new GridData();
		String idStr = Integer.toHexString(moduleIndex + 4096).toUpperCase();
		gd.image = GameImage.createOverAllGameImageTrue(baseName + idStr);
		gd.imgIndex = moduleIndex;
		gd.adString = adString;
		gd.amount = amount;
		gd.gridDataColor = gridDataColor;
		if (gi != null) {
			if (gi.itemQuality > 2) {
				if (gi.itemQuality == 3) {
					gd.gridQualityColor = Integer.parseInt("00A2FF", 16);
				} else
					gd.gridQualityColor = Const.colorValArray[gi.itemQuality];
			}
			if (gi.getItemType() == 2 || gi.getItemType() == 6) {
				gd.setDisableState(gi.itemProfession, gi.itemUseLevel);
				if (gd.disableState != 0) {
					gd.processDisableState(gridWidth, gridHeight);
				}
			} else if (gi.getItemType() == 1 || gi.getItemType() == 17
					|| gi.getItemType() == 9) {
				gd.setDisableState(gi.itemProfession, gi.itemUseLevel);
				if (gd.disableState != 0) {
					gd.processDisableState(gridWidth, gridHeight);
				} else if (gi.maxDurability != 0) {
					gd.setNearlyBrokenState(gi.curDurability,
							gi.maxDurability);
					if (gd.disableState != 0)
						gd.processDisableState(gridWidth, gridHeight);
				}
			}
		}

		if (gridDataAmonut != null && posIndex < gridDataAmonut.length) {
			gridDataAmonut[posIndex] = gd;
			return true;
		}
		return false;
	}

	/**
	 * Drops only the selected cell's transient image; other cells keep theirs.
	 */
	public void delTransImage() {
		if (gridDataAmonut != null
				&& gridDataAmonut[curGridIndex] != null
				&& gridDataAmonut[curGridIndex].gameTransImg != null) {
			gridDataAmonut[curGridIndex].gameTransImg = null;
		}
	}

	/**
	 * Counts of zero or below are ignored, and the slot must already hold data.
	 */
	public void setGridDataAmount(int pos, int num) {
		if (pos < gridDataAmonut.length && num > 0)
			gridDataAmonut[pos].amount = num;
	}

	public void clear() {
		if (gridDataAmonut != null)
			Utils.delArray(gridDataAmonut);
	}

	/**
	 * Releases the cell's popup text through destroy before emptying the slot; positions at or
	 * beyond maxGridAmount are ignored.
	 */
	public void delGridData(int pos) {
		if (pos < maxGridAmount) {
			if (gridDataAmonut[pos] != null) {
				gridDataAmonut[pos].gameTransImg = null;
				if (gridDataAmonut[pos].adString != null) {
					gridDataAmonut[pos].adString.destroy();
					gridDataAmonut[pos].adString = null;
				}
			}
			gridDataAmonut[pos] = null;
		}
	}

	/**
	 * Empties every slot but keeps the array and its size, whereas setGridAmount reallocates it.
	 */
	public void resetGridAmount() {
		if (gridDataAmonut != null)
			for (int i = 0; i < gridDataAmonut.length; i++) {
				delGridData(i);
			}
	}

	/**
	 * 设置单格背景颜色，颜色小于0时清除格子
	 * */
	public void delGridData(int pos, int bkColor) {
		// A colour of -1 or less, or an already empty slot, empties the slot without calling
		// destroy on its text; otherwise only the background colour changes.
		if (pos < maxGridAmount) {
			if (gridDataAmonut[pos] != null && bkColor > -1)
				gridDataAmonut[pos].gridBkColor = bkColor;
			// 格子数据不存在或则要清除格子
			else if (gridDataAmonut[pos] == null || bkColor <= -1)
				gridDataAmonut[pos] = null;
		}
	}

	public void setGridDataBkColor(int pos, int color) {
		gridDataAmonut[pos].gridBkColor = color;
	}

	public int getGridDataBkColor(int pos) {
		return (gridDataAmonut == null || gridDataAmonut[pos] == null) ? -1
				: gridDataAmonut[pos].gridBkColor;
	}

	/**
	 * True only when cells exist and the selected one holds data; the cursor position getters
	 * return 0 otherwise.
	 */
	public boolean isGridData() {
		return gridDataAmonut.length > 0 && gridDataAmonut[curGridIndex] != null;
	}

	/**
	 * 重置
	 * */
	public void reset() {
		// Puts the selection on the first cell and the view at the top; the scroll bar is not
		// moved here.
		curLineIndex = 0;
		gridOffSet = 0;
		curGridIndex = 0;
		state = 0;
	}

	/**
	 * 获得格子在当前视图中的x坐标
	 * */
	public int getGridPosX(int index) {
		// The column is index % gridHorizAmount, measured from px without border or scroll. For
		// example, index 5 with 3 columns and a pitch of 64 gives px + 128. Out-of-range indexes
		// return 0.
		if (index < 0 | index > maxGridAmount)
			return 0;
		index %= gridHorizAmount;
		return px + index * (gridWidth + gridInteral);
	}

	/** 获得格子在当前视图中的y坐标 */
	public int getGridPosY(int index) {
		if (index < 0 | index > maxGridAmount)
			return 0;
		// The row is index / gridHorizAmount, so index 5 with 3 columns is row 1, py + 64 for a
		// pitch of 64.
		index /= gridHorizAmount;
		return py + index * (gridHeight + gridInteral);
	}

	/**
	 * Right edge of the selected cell as last painted by drawSelectedBorder; 0 when the cell is
	 * empty.
	 */
	public int getCurGridPosX() {
		return isGridData() ? (curGridX + gridWidth) : 0;
	}

	/**
	 * fingerX/fingerY are refreshed at the end of each draw from curGridX/curGridY.
	 */
	public int getFingerX(){
		return fingerX;
	}
	
	public int getFingerY(){
		return fingerY;
	}

	public int getCurGridPosY() {
		return isGridData() ? (curGridY + gridHeight) : 0;
	}

	/**
	 * With a scroll bar, the hit area is widened by the 36 pixels that init took from width, so
	 * taps on the bar count as inside.
	 */
	public boolean pointerAerea(int pointerX, int pointerY) {
		if (hasScrBar) {
			return Utils.isPointerInArea(Utils.getPointerX(pointerX), Utils
					.getPointerY(pointerY), px, py, width + 36, height);
		} else {
			return super.pointerAerea(pointerX, pointerY);
		}
	}

	/**
	 * Handles one pointer event and returns 17 when a release lands on the already selected cell,
	 * otherwise 0. Scroll bar arrow taps are checked first and step the selection a whole row with
	 * wrap-around. Inside the grid, a press selects the cell under the pointer and marks it for
	 * the red frame. A drag scrolls by the vertical movement. A release selects the tapped cell
	 * and sends event 16.
	 */
	public int touchItemBase(int pointerX, int pointerY, int lastPointerX,
			int lastPointerY) {
		if (scrBar != null && Utils.isPointerPressedReleased(pointerX, pointerY)) {
			// The bar is drawn at the grid's right edge, so pointer coordinates are made relative
			// to that point.
			int tx = px + width;
			if (((ScrollBar) scrBar).pointerUpAerea(pointerX - tx, pointerY - py)) {
				moveUpLoop();
				touchDirty();
				if (null != listener) {
					listener.notifyEvent((byte) 16, this);
				}
				return 0;
			} else if (((ScrollBar) scrBar).pointerDownAerea(pointerX - tx, pointerY - py)) {
				moveDownLoop();
				touchDirty();
				if (null != listener) {
					listener.notifyEvent((byte) 16, this);
				}
				return 0;
			}
		}

		if (pointerAerea(pointerX, pointerY)) {
			int dx = Utils.getPointerX(pointerX);
			int dy = Utils.getPointerY(pointerY);
			Utils.getPointerX(lastPointerX);
			int lastY = Utils.getPointerY(lastPointerY);

			if (Utils.isPointerPressed(pointerX, pointerY)) {
				isDrawPointer = true;
				setTouchGridIndex(dx, dy);
				
				int hIndex = (dx - (px + borderW)) / (gridWidth + gridInteral);
				int vIndex = (dy - (py + borderH)) / (gridHeight + gridInteral);
				drawPointerIndex = (gridOffSet / (gridHeight + gridInteral)
						+ vIndex)
						* gridHorizAmount + hIndex;
				// Presses past the last cell give -1, so drawPointerArea draws nothing.
				if (drawPointerIndex >= maxGridAmount) {
					drawPointerIndex = -1;
				}
			}

			if (Utils.isPointerDragged(pointerX, pointerY)) {
				isDrawPointer = false;
				drawPointerIndex = -1;

				// Dragging down by d pixels raises gridOffSet by d. It is then kept between 0 and
				// the offset that shows the last line at the bottom, or 0 when all lines fit.
				gridOffSet += (dy - lastY);

				if (gridOffSet < 0) {
					gridOffSet = 0;
				}
				if (gridOffSet >= (totalLineCount - gridVeriAmount)
						* (gridHeight + gridInteral)) {
					gridOffSet = Math.max(0, (totalLineCount - gridVeriAmount)
							* (gridHeight + gridInteral));
				}
				if (hasScrBar) {
					scrBar.moveBar(1, gridOffSet);
				}
			} else if (Utils.isPointerPressedReleased(pointerX, pointerY)) {
				isDrawPointer = false;
				drawPointerIndex = -1;

				if (Utils.isPointerDragged(pointerX, pointerY)) {
					return 0;
				}
				int indexH = (dx - (px + borderW)) / (gridWidth + gridInteral);
				int indexV = (dy - (py + borderH)) / (gridHeight + gridInteral);

				int oldIndex = curGridIndex;

				curLineIndex = gridOffSet / (gridHeight + gridInteral) + indexV;
				// The column is clamped to the last one, so taps in spare width on the right still
				// map to a cell; the index is then kept within 0..maxGridAmount-1.
				curGridIndex = curLineIndex * gridHorizAmount + Math.min(indexH, gridHorizAmount - 1);

				if (curGridIndex >= maxGridAmount) {
					curGridIndex = maxGridAmount - 1;
				}

				if (curGridIndex < 0) {
					curGridIndex = 0;
				}
				// A tap that changes the selection, or lands in the spare width, goes through
				// setGridIndex to rescroll and notify. A tap on the same cell returns 17, the same
				// code updataGrid treats as confirm.
				if (indexH >= gridHorizAmount || curGridIndex >= maxGridAmount
						|| oldIndex != curGridIndex) {
					setGridIndex(curGridIndex);
					if (null != listener) {
						listener.notifyEvent((byte) 16,
								this);
					}
				} else {
					return 17;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Ignores positions beyond the visible columns or rows; unlike a release, it neither rescrolls
	 * nor notifies.
	 */
	public void setTouchGridIndex(int dx, int dy)
	{
		int hIndex = (dx - (px + borderW)) / (gridWidth + gridInteral);
		int vIndex = (dy - (py + borderH)) / (gridHeight + gridInteral);
		if (hIndex < gridHorizAmount && vIndex < gridVeriAmount) {
			curLineIndex = gridOffSet / (gridHeight + gridInteral) + vIndex;
			curGridIndex = curLineIndex * gridHorizAmount + hIndex;
			if (curGridIndex >= maxGridAmount) {
				curGridIndex = maxGridAmount - 1;
			}
		}
	}

	/**
	 * Key codes 13, 14, 15 and 16 move up, down, left and right and send event 16; 17 sends event
	 * 2 without moving. Each marks the control dirty.
	 */
	private void updataGrid(int key, int clickKey, int nKeyx,
			int nKeyy) {

		if (clickKey == 13) {
			moveUp();
			touchDirty();
			if (null != listener) {
				listener.notifyEvent((byte) 16, this);
			}
		} else if (clickKey == 14) {
			moveDown();
			touchDirty();
			if (null != listener) {
				listener.notifyEvent((byte) 16, this);
			}
		} else if (clickKey == 15) {
			moveLeft();
			touchDirty();
			if (null != listener) {
				listener.notifyEvent((byte) 16, this);
			}
		} else if (clickKey == 16) {
			moveRight();
			touchDirty();
			if (null != listener) {
				listener.notifyEvent((byte) 16, this);
			}
		}
		if (clickKey == 17) {
			touchDirty();
			if (null != listener) {
				listener.notifyEvent((byte) 2, this);
			}
		}
	}

	@Override
	public void update(int key, int clickKey, int nKeyx,
			int nKeyy, int frameTime) {
		updataGrid(key, clickKey, nKeyx, nKeyy);
	}

	/**
	 * Wraps from the first cell to the last; setGridIndex then recomputes the line and the scroll
	 * offset from the new index.
	 */
	private void moveLeft() {
		curGridIndex--;
		if (curGridIndex < 0)
			curGridIndex = maxGridAmount - 1;
		curLineIndex = curGridIndex / gridHorizAmount;
		int lineCount = 0;
		lineCount = (this.totalLineCount < this.gridVeriAmount) ? this.totalLineCount
				: this.gridVeriAmount;

		setGridIndex(curGridIndex);
	}

	/**
	 * Wraps past the last cell to the first and resets the scroll before setGridIndex rescrolls.
	 */
	private void moveRight() {
		curGridIndex++;
		if (curGridIndex >= maxGridAmount) {
			curGridIndex = 0;
			gridOffSet = 0;
		}
		curLineIndex = curGridIndex / gridHorizAmount;
		int lineCount = 0;
		lineCount = (this.totalLineCount < this.gridVeriAmount) ? this.totalLineCount
				: this.gridVeriAmount;

		setGridIndex(curGridIndex);
	}

	private void moveDown() {
		curLineIndex++;
		if (curLineIndex >= totalLineCount)
			curLineIndex = totalLineCount - 1;
		curGridIndex = curGridIndex + gridHorizAmount;
		if (curGridIndex >= maxGridAmount) {
			curGridIndex = maxGridAmount - 1;
		}
		int lineCount = 0;
		lineCount = (this.totalLineCount < this.gridVeriAmount) ? this.totalLineCount
				: this.gridVeriAmount;
		if (curLineIndex - gridOffSet / (gridHeight + gridInteral) == lineCount)
			gridOffSet += gridHeight + gridInteral;
		if (gridOffSet >= (totalLineCount - gridVeriAmount)
				* (gridHeight + gridInteral))
			gridOffSet = Math.max(0, (totalLineCount - gridVeriAmount)
					* (gridHeight + gridInteral));
		if (hasScrBar)
			scrBar.moveBar(1, gridOffSet);

	}

	private void moveUp() {
		curLineIndex--;
		curGridIndex = curGridIndex - gridHorizAmount;
		if (curLineIndex < 0)
			curLineIndex = 0;
		if (curGridIndex <= 0)
			curGridIndex = 0;
		if (gridOffSet / (gridHeight + gridInteral) == curLineIndex + 1) {
			gridOffSet -= gridHeight + gridInteral;
		}
		if (gridOffSet < 0) {
			gridOffSet = 0;
		}
		if (hasScrBar)
			scrBar.moveBar(1, gridOffSet);

	}

	public int getswitchFocusId(int clickKey) {
		int nNewfocusedCtrlid = -1;
		if (clickKey == 15 && leftID != -1
				&& curGridIndex <= 0) {
			nNewfocusedCtrlid = leftID;
		} else if (clickKey == 16 && rightID != -1
				&& (curGridIndex + 1) >= maxGridAmount) {
			nNewfocusedCtrlid = rightID;
		} else if (clickKey == 13 && upID != -1
				&& curLineIndex <= 0) {
			nNewfocusedCtrlid = upID;
		} else if (clickKey == 14 && downID != -1
				&& (curLineIndex + 1) >= totalLineCount
				&& (curGridIndex + gridHorizAmount) >= maxGridAmount) {
			nNewfocusedCtrlid = downID;
		}
		return nNewfocusedCtrlid;
	}

	/**
	 * For left or right it hands over the current line. For up or down it hands over the column,
	 * taken modulo the visible row count when there is a single column.
	 */
	public int getswitchSel(int clickKey) {
		int nswitchSel = -1;
		if (clickKey == 15
				|| clickKey == 16) {
			nswitchSel = curLineIndex;
		} else if (clickKey == 13
				|| clickKey == 14) {

			if (gridHorizAmount == 1)
				nswitchSel = curGridIndex % gridVeriAmount;
			else
				nswitchSel = curGridIndex % gridHorizAmount;
		}

		return nswitchSel;
	}

	/**
	 * Steps a whole row with wrap-around; going above the top jumps to the last cell rather than
	 * keeping the column. The scroll bar arrows use these loops.
	 */
	public void moveUpLoop() {
		curGridIndex -= gridHorizAmount;
		if (curGridIndex < 0)
			curGridIndex = maxGridAmount - 1;

		curLineIndex = curGridIndex / gridHorizAmount;
		setCurDisplayeIndex();
	}

	public void moveDownLoop() {
		curGridIndex += gridHorizAmount;
		if (curGridIndex >= maxGridAmount) {
			curGridIndex = 0;
		}
		curLineIndex = curGridIndex / gridHorizAmount;
		setCurDisplayeIndex();
	}

	/**
	 * Places the selection when focus arrives from a neighbour. Key 15 puts it on the last column
	 * of line nswitchSel and key 16 on the first; key 13 picks the bottom line at column
	 * nswitchSel and key 14 the top line. For key 13 with 10 cells in 3 columns the last line
	 * holds one cell, so column 2 lands on (4 - 2) * 3 + 2 = 8, while column 0 gives 9.
	 */
	public void setswitchSel(int nswitchSel, int clickKey) {
		if (clickKey == 15) {
			curGridIndex = (nswitchSel + 1) * gridHorizAmount - 1;
			if (curGridIndex >= maxGridAmount)
				curGridIndex = maxGridAmount - 1;
		} else if (clickKey == 16) {
			curGridIndex = gridHorizAmount * nswitchSel;
			if (curGridIndex >= maxGridAmount)
				curGridIndex = maxGridAmount - 1;
		} else if (clickKey == 13) {
			int nMaxSel = maxGridAmount % gridHorizAmount;
			if (nMaxSel == 0)
				nMaxSel = gridHorizAmount;
			if (nswitchSel >= nMaxSel && totalLineCount > 1)
				curGridIndex = (totalLineCount - 2) * gridHorizAmount
						+ nswitchSel;
			else if (gridHorizAmount == 1 && gridHorizAmount == 1) {
				curGridIndex = 0;
			} else
				curGridIndex = (totalLineCount - 1) * gridHorizAmount
						+ nswitchSel;
		} else if (clickKey == 14) {
			if (nswitchSel >= gridHorizAmount)
				curGridIndex = gridHorizAmount - 1;
			else
				curGridIndex = nswitchSel;
		}
		curLineIndex = curGridIndex / gridHorizAmount;
		setCurDisplayeIndex();
	}

	/**
	 * Reallocates the cell array, dropping all earlier data; an amount of zero is ignored. The
	 * inner size excludes the borders, and 2 more pixels for a plain background frame. Columns are
	 * (innerWidth + spacing) / (cell + spacing), at least 1. Example: innerWidth 190, cell 60 and
	 * spacing 4 give 194 / 64 = 3 columns, so 10 cells make 4 lines.
	 */
	public void setGridAmount(int amount) {
		if (amount == 0)
			return;
		maxGridAmount = amount;
		gridDataAmonut = new GridData[maxGridAmount];

		innerWidth = (width - (borderW << 1))
				- (border == null && bkColor > -1 ? 2 : 0);
		innerHeight = (height - (borderH << 1))
				- (border == null && bkColor > -1 ? 2 : 0);
		gridHorizAmount = (innerWidth + (gridInteral > 0 ? gridInteral : 0))
				/ (gridWidth + gridInteral);
		gridVeriAmount = (innerHeight + (gridInteral > 0 ? gridInteral : 0))
				/ (gridHeight + gridInteral);
		if (gridHorizAmount <= 0)
			gridHorizAmount = 1;
		if (gridVeriAmount <= 0)
			gridVeriAmount = 1;
		totalLineCount = maxGridAmount / gridHorizAmount;
		if (maxGridAmount % gridHorizAmount != 0)
			totalLineCount += 1;

		if ((mode & 0x10000) != 0) {
			hasScrBar = true;
			if (scrBar == null) {
				int temp = gridInteral;
				temp = txtBorderColor <= -1 ? temp - 2 : temp;
				temp = bkColor > -1 ? temp + 2 : temp;
				// Created once and kept across later calls.
				scrBar = new ScrollBar(height);
			}
		} else
			hasScrBar = false;
		if (hasScrBar) {
			// The bar range is the total line height against the visible height, and the bar ends
			// at position 0; gridOffSet itself is left as it was.
			scrBar.setMaxPosAndBarSize(totalLineCount * gridHeight, innerHeight);
			scrBar.moveBar(1, gridOffSet);
			scrBar.moveBar(1, 0);
		}
	}

	public void setQuickKey(boolean quickKey) {
		isDrawQuickKey = quickKey;
	}

	/**
	 * Cell under a held pointer, or -1; set by presses and cleared by drags and releases.
	 */
	private int drawPointerIndex = -1;

	@Override
	public void drawPointerArea(Graphics g, int pointerX, int pointerY) {
		if (pointerAerea(pointerX, pointerY) && focused
				&& isDrawPointer == true && drawPointerIndex > -1
				&& drawPointerIndex < maxGridAmount) {
			g.setColor(0xff0000);
			g
					.drawRect(px
							+ borderW
							+ drawPointerIndex % gridHorizAmount
							* (gridWidth + gridInteral), py
							+ borderH
							+ drawPointerIndex / gridHorizAmount
							* (gridHeight + gridInteral) - gridOffSet,
							gridWidth, gridHeight);
		}
	}

	/**
	 * Paints lines from the one at gridOffSet to one past the visible count, so a partly scrolled
	 * line still shows. The focused cell's position is remembered and its frame painted after the
	 * clip is reset. curGridX/curGridY are zeroed when the selection is off screen.
	 */
	public void draw(Graphics g) {
		super.draw(g);
		// 矩形x，y坐标
		int x = px + borderW, y = py + borderH;

		int tempadd = gridInteral;
		// Returns before setGridAmount has sized the array, leaving only the base control painted.
		if (gridDataAmonut != null && gridDataAmonut.length == 0)
			return;
		if (border != null
				&& border.boxType != 0
				&& border.boxType != 5) {
			super.drawBorder(g);
		}

		int i = gridOffSet / (gridHeight + gridInteral) * gridHorizAmount;
		int e = (gridOffSet / (gridHeight + gridInteral) + gridVeriAmount + 1)
				* gridHorizAmount;
		if (i < 0) {
			i = 0;
		}
		if (e > maxGridAmount) {
			e = maxGridAmount;
		}

		// 无边框时画外框
		if (border == null && bkColor > -1) {
			g.setColor(bkColor);
			g.drawRect(x + 1, y + 1, gridHorizAmount * gridWidth + 1 + (gridHorizAmount - 1) * tempadd, gridVeriAmount
					* gridHeight + 1 + (gridVeriAmount - 1) * tempadd);
			x += 2;
			y += 2;
		}
		int x1 = x;
		int y1 = y;

		// 设置裁剪区域
		x = x + 0;
		// Raises the first row by the part of a pitch already scrolled past, 100 % 64 = 36 pixels
		// in that example.
		y = y + 0 + -(gridOffSet % (gridHeight + gridInteral));
		int num = 0;
		g.setClip(px + borderW, py + borderH, gridHorizAmount * (gridWidth + gridInteral), gridVeriAmount
				* (gridHeight + gridInteral));

		// 绘制格子
		int focusedX = 0;
		int focusedY = 0;
		// When a row is full, the else branch moves to the next row and decrements a, so the same
		// cell is drawn on the next pass.
		for (int a = i; a < e; a++) {
			if (num < gridHorizAmount) {
				GridData gd = gridDataAmonut[a];
				if (a == curGridIndex) {
					focusedX = x;
					focusedY = y;
					// 选中格子在可见范围内时绘制选择框底部
					if (focusedX > 0 && focusedY >= y1
							&& focusedY <= gridVeriAmount
									* (gridHeight + gridInteral) + y1) {
						drawFouceBottom(g, x, y, tempadd);
					} else {
						curGridY = 0;
						curGridX = 0;
					}
				}
				drawIcon(g, x, y, gd);
				if (isDrawQuickKey) {
					// Quick key numbers restart at 1 on each row.
					digit.setText(String.valueOf(num + 1) + "");
					digit.setProps(x + 1, y + 1, 0, 0x52A1BD);
					digit.draw(g);
				}
				x = x + gridWidth + tempadd;
				num++;
			} else {
				num = 0;
				x = x1;
				y = y + gridHeight + tempadd;
				a--;
			}
		}
		// A selection outside [i, e) was never reached by the loop, so its remembered position is
		// cleared.
		if (curGridIndex < i || curGridIndex >= e) {
			curGridY = 0;
			curGridX = 0;
		}

		g.setClip(0, 0, Const.UI_RES_SCREEN_WIDTH, Const.UI_RES_SCREEN_HEIGHT);
		// 绘制滚动条
		if (hasScrBar)
			((ScrollBar) scrBar).draw(g, px + width, py);
		// 绘制选择框
		if (focusedX > 0 && focusedY >= y1
				&& focusedY <= gridVeriAmount * (gridHeight + gridInteral) + y1) {
			drawSelectedBorder(g, focusedX, focusedY, tempadd);
		}
		
		// Taken after drawSelectedBorder, so they follow the frame painted in this draw, or a
		// fixed offset from 0 when none was painted.
		fingerX = curGridX+17;
		fingerY = curGridY+17-9;
	}

	/**
	 * Centres a cell's text vertically, 10 pixels from the left. The selected cell uses the focus
	 * colour, others -1.
	 */
	private void drawTypeChange(Graphics g, int x, int y, GridData gd) {
		if (gd != null) {
			if (gd.adString != null) {
				int tempH = (gridHeight - txtFont.getHeight()) / 2;
				int color = -1;
				if (gd == gridDataAmonut[curGridIndex]) {
					color = txtFocusColor;
				}
				gd.adString.draw(g, x + 10, y
						+ tempH, txtBorderColor, color);
			}
		}
	}

	private boolean drawPop = false;
	public int curPopPointX = 0, curPopPointY = 0;// 信息提示框默认位置
	private int txtFocusColor = 0xffffff;
	public AdvancedString defaultPopInfo = null;
	private Box typeFourBox = Box.getInstance(3);

	private void drawFouceBottom(Graphics g, int x, int y, int temp) {
	}

	/**
	 * Paints the background, optional fill, centred icon, transient image, quality outline and
	 * count within a clip strip around this column. The clip is reset to the full screen
	 * afterwards.
	 */
	private void drawIcon(Graphics g, int x, int y, GridData gd) {
		g.setClip(x - 1, py - 1, 62, height + 2);

		drawGridDataBg(g, x, y, gd);

		if (gd != null && gd.image != null) {
			if (gd != null && gd.gridDataColor > -1) {
				g.setColor(gd.gridDataColor);
				g.fillRect(x + 1, y + 1, gridWidth - 2, gridHeight - 2);
			}

			g.drawImage(gd.image.image, x + this.gridWidth / 2, y
					+ this.gridHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

			if (gd.gameTransImg != null) {
				gd.gameTransImg.setPos(x, y);
				// The transient image is painted only when its 60-pixel height ends inside the
				// control.
				if ((y + 60 - 1) < (py + height))
					gd.gameTransImg.paint(g);
			}

			if (gd != null && gd.gridQualityColor > -1) {
				g.setColor(gd.gridQualityColor);
				g.drawRect(x, y, 59, 59);
				g.drawRect(x - 1, y - 1, 61, 61);
			}
			// The count sits at the bottom right; drawDigit skips counts of 0 or 1.
			drawDigit(g, x + gridWidth - gridLeftOffset - 2, y + gridHeight
					- gridTopOffset - 1, gd.amount);
		}

		g.setClip(0, 0, Const.UI_RES_SCREEN_WIDTH, Const.UI_RES_SCREEN_HEIGHT);
	}

	public void drawGridDataBg(Graphics g, int x, int y, GridData gd) {
		// Mode bit 0x100000 hides the cell backgrounds.
		if (gridImage != null && (mode & 0x100000) == 0) {
			gridImage.paintImage(g, x, y);
		}
	}

	private void drawDigit(Graphics g, int x, int y, int amount) {
		if (amount > 1) {
			digit.setText(String.valueOf(amount));
			digit.setProps(x - digit.width, y - digit.height, 0, 0x52A1BD);
			digit.draw(g);
		}
	}

	public void setDrawPopBox(boolean pop) {
		drawPop = pop;
	}

	/**
	 * Returns true whenever the grid is focused or forced to pop up, even if nothing is drawn. The
	 * box goes below-right of the selected cell and moves left or above when it would cross the
	 * screen edge. It is centred on an axis when that also passes 0. curPopPointX/Y record 2 for
	 * default, 1 for flipped and 3 for centred.
	 */
	public boolean drawPopBox(Graphics g) {
		if (focused || drawPop) {
			// Requires the last draw to have left the selection frame inside the visible rows.
			if (curGridIndex >= 0 && curGridIndex < gridDataAmonut.length
					&& curGridX > 0 && curGridY >= (py + borderH)
					&& curGridY <= py + borderH + gridVeriAmount
							* (gridHeight + gridInteral)) {
				GridData gd = gridDataAmonut[curGridIndex];
				if (gd != null && gd.adString != null) {
					int rectW = gd.adString.getWidth() + 10;
					int rectH = gd.adString.getHeight() + 10;
					int yy = curGridY;
					int xx = curGridX;
					int x = xx + gridWidth;
					int y = yy + gridHeight;
					curPopPointX = 2;
					curPopPointY = 2;
					if (x + rectW > Const.UI_RES_SCREEN_WIDTH) {
						x = xx - rectW;
						curPopPointX = 1;
						if (x < 0) {
							curPopPointX = 3;
							x = (Const.UI_RES_SCREEN_WIDTH - rectW) / 2;
						}
					}
					if (y + rectH > Const.UI_RES_SCREEN_HEIGHT) {
						y = yy - rectH;
						curPopPointY = 1;
						if (y < 0) {
							curPopPointY = 3;
							y = (Const.UI_RES_SCREEN_HEIGHT - rectH) / 2;
						}
					}
					drawGridPop(g, gd.adString, x, y, rectW, rectH);
				} else {
					if (defaultPopInfo != null) {
						int rectW = defaultPopInfo.getWidth() + 10;
						int rectH = defaultPopInfo.getHeight() + 10;
						drawGridPop(g, defaultPopInfo, curGridX + gridWidth,
								curGridY + gridHeight, rectW, rectH);
					}
				}
			}
			return true;
		}
		return false;
	}

	private void drawGridPop(Graphics g, AdvancedString adString, int x, int y,
			int w, int h) {
		typeFourBox.setPos(x, y);
		typeFourBox.setWH(w, h);
		typeFourBox.drawBox(g);
		adString.draw(g, x + (w + 6 - adString.getWidth()) / 2, y
				+ (h - 5 - adString.getHeight()) / 2, 0xF1C95E, -1);
		return;
	}

	private GameImage gridImage;// 格子背景图片

	/**
	 * Only a focused grid paints the frame and records its position; otherwise curGridX/curGridY
	 * keep their earlier values.
	 */
	private void drawSelectedBorder(Graphics g, int x, int y, int temp) {
		if (focused) {
			focusFrameImage.paintImage(g, x - 2, y - 2);
			curGridX = x;
			curGridY = y;
		}
	}

	public int getcurGridIndex() {
		return curGridIndex;
	}

	/**
	 * Clamps the index to 0..maxGridAmount-1, derives its line and scrolls it into view.
	 */
	public void setGridIndex(int index) {
		curGridIndex = index;
		if (curGridIndex < 0)
			curGridIndex = 0;
		if (curGridIndex >= maxGridAmount)
			curGridIndex = maxGridAmount - 1;
		curLineIndex = curGridIndex / gridHorizAmount;
		setCurDisplayeIndex();

		touchDirty();
	}

	public void setCurDisplayeIndex() {
		if (totalLineCount < gridVeriAmount)
			gridOffSet = 0;
		else {
			gridOffSet = (curLineIndex - (gridVeriAmount - 1))
					* (gridHeight + gridInteral);
			if (gridOffSet < 0)
				gridOffSet = 0;
		}

		if (hasScrBar)
			scrBar.moveBar(1, gridOffSet);
	}

	private int gridTopOffset;
	private int gridLeftOffset;

	/**
	 * The shift binds after the subtraction, so each value is half the spare space around module
	 * 0; drawIcon uses them to place the count.
	 */
	private void getTopLeftOffset(ASprite pointer) {
		gridTopOffset = gridHeight - pointer.GetModuleHeight(0) >> 1;
		gridLeftOffset = gridWidth - pointer.GetModuleWidth(0) >> 1;
	}

	/**
	 * Builds a grid with 60x60 cells from a UI resource. After the base fields it reads the cell
	 * count, the spacing and an attribute word whose bits 0x01 and 0x02 set mode bits 1 and 2, so
	 * the reads must follow that order. init runs again so the new mode bits apply before
	 * setGridAmount computes the layout.
	 */
	public static ItemBase newCtrl(int idUI, byte classflag, OFileReader fread) {
		Grid sb = new Grid(60, 60, 10, 10, 0, -1);
		ItemBase.newCtrl(sb, idUI, classflag, fread);

		int nGridAmount = fread.readInteger();
		sb.gridInteral = fread.readInteger();
		int attr = fread.readInteger();
		if ((attr & 0x01) != 0) {
			sb.setMode(1, true);
		}
		if ((attr & 0x02) != 0) {
			sb.setMode(2, true);
		}
		sb.init();
		sb.setGridAmount(nGridAmount);

		return sb;
	}
}
