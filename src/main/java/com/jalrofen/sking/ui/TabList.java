/*
 * A tab strip control: a row of tabs above a content panel, with one tab active at a time.
 * setImage stores the labels and icon indexes, and mesure then splits the width into one wider
 * active tab and equal, narrower inactive tabs. Arrow-key codes and taps change curIndex, wrapping
 * at both ends, and send event 23 to the listener. draw lays the tabs out left to right using the
 * same widths that the tap hit test walks. This means mesure must run whenever width, height or
 * count change.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabList extends ItemBase
{
	private int count;
	
	private int curIndex = 0;
	private int pageWidth;

	
	private byte[] imageIndex;
	private String[] txtInfo;

	
	// region field
	private GameImage tabImageLeft = null;
	private GameImage tabImageRight = null;
	private GameImage tabImageCenter = null;
	private GameImage tabImageDisactive = null;
	private GameImage contentImage = null;
	private GameImage starPoundImage = null;
	private GameImage iconImage = null;
	
	private int tabWidth;
	private int tabWidthDisactive;
	private int contentHeight;
	
	private Font font = Const.fontSmall;

	//endregion
	
	public TabList(int w, int h, int staticMode, int boxTypeID)
	{
		super(w, h, staticMode, boxTypeID);
		mode |= 0x40000;
		tabImageLeft = GameImage.createScreenGameImageTrue("uires/_9biaoqian_b");
		// the right tab image is drawn from the left one
		Image temp = Image.createImage(tabImageLeft.imgWidth, tabImageLeft.imgHeight, false);
		Graphics g = temp.getGraphics();
		tabImageLeft.paintImage(g, 0, 0, 0, 2);
		tabImageRight = new GameImage(temp);
		
		tabImageCenter = GameImage.createScreenGameImageTrue("uires/_9biaoqian_z");
		tabImageDisactive = GameImage.createScreenGameImageTrue("uires/_9biaoqianw");
		contentImage = GameImage.createScreenGameImageTrue("uires/_9biaoqian");
		starPoundImage = GameImage.createScreenGameImageFalse("uires/_biaoshi14");
		starPoundImage.imgWidth = 14;
		
		iconImage = GameImage.createScreenGameImageFalse("uires/_icon24");
		// draw centres each icon horizontally using this overridden width.
		iconImage.imgWidth = 24;
		
		font = Const.fontSmall;
	}
	
	public void setImage(int width, int count, String[] hints, byte[] imgIndexs)
	{
		// This is an even split used only by drawPointerArea; for example, a width of 200 and a
		// count of 4 give 50.
		pageWidth = width / count;
		this.width = width;
		this.count = count;
		this.txtInfo = hints;
		// A null index array becomes all zeros, so every tab draws icon index 0.
		if(imgIndexs != null)
			this.imageIndex = imgIndexs;
		else
			this.imageIndex = new byte[count];
		curIndex = 0;
		
		mesure();
	}
	
	public int getCurIndex(){
		return curIndex;
	}
	
	public void setCurIndex(int curIndex){
		// The index is stored unchecked; draw reads txtInfo at this index only when it is below
		// txtInfo's length.
		this.curIndex = curIndex;
	}
	
	public void moveLeft(){
		// This wraps around, so with a count of 3, moving left from 0 gives 2.
		curIndex-- ;
		if(curIndex < 0)
			curIndex = count - 1;
	}

	public void moveRight(){
		curIndex++;
		if(curIndex >= count)
			curIndex = 0;
	}

	public boolean pointerAerea(int x, int y){
		x = Utils.getPointerX(x);
		y = Utils.getPointerY(y);
		return Utils.collisionCheck(x, y, 0, 0, px + borderW, py + borderH, width, height);
	}
	
	public void drawPointerArea(Graphics g, int x, int y){
		if(pointerAerea(x, y) && focused && isDrawPointer)
		{
			g.setColor(0xFF0000);
			x = Utils.getPointerX(x);
			// The highlight uses equal pageWidth slices, not the drawn tab widths from mesure.
			int drawIndex = (x - px) / pageWidth;
			g.drawRect(px + pageWidth * drawIndex, py, pageWidth, height);
		}
	}
	
	public int touchItemBase(int _x, int _y, int arg, int user_obj) {
		if(pointerAerea(_x, _y))
		{
			int x = Utils.getPointerX(_x);
			int y = Utils.getPointerY(_y);
			int lastpx = Utils.getPointerX(arg);
			int lastpy = Utils.getPointerY(user_obj);
			// A press turns the highlight on; the release selects a tab and turns the highlight
			// off.
			if(Utils.isPointerPressedReleased(_x, _y))
			{
				isDrawPointer = false;
				// The hit test walks the drawn tab widths. Results outside 0..count-1 wrap around.
				int tx = x - (px + borderW);
				int tapIndex = tx < 0 ? -1 : 0;
				while(tapIndex >= 0 && tapIndex < count)
				{
					// Example after mesure gives an active width of 51 and an inactive width of
					// 48, with curIndex 0: a tx of 60 passes tab 0 (52), leaving 8, which is less
					// than 49, so the tap selects tab 1. A tap beyond the last tab yields count
					// and wraps to 0, while a negative tx yields -1 and wraps to count-1.
					int w = (tapIndex == curIndex ? tabWidth : tabWidthDisactive) + TAB_INNER_SPACE;
					if(tx < w)
						break;
					tx -= w;
					tapIndex++;
				}
				curIndex = tapIndex;
				if(curIndex >= count)
					curIndex = 0;
				if(curIndex < 0)
					curIndex = count - 1;
				
				if(listener != null)
					listener.notifyEvent((byte) 23, this);
			}
			else if(Utils.isPointerPressed(_x, _y))
			{
				isDrawPointer = true;
			}
			
		}
		// The result is 0 whether or not the tap landed.
		return 0;
	}

	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime){
		
		// Codes 11 and 15 step left, 12 and 16 step right, and any other code leaves the tab
		// unchanged.
		switch(clickKey){
		case 11:
		case 15:
			this.moveLeft();
			if(listener != null)
				listener.notifyEvent((byte) 23, this);
			break;
		case 12:
		case 16:
			this.moveRight();
			if(listener != null)
				listener.notifyEvent((byte) 23, this);
			break;
		}
	}

	public void draw(Graphics g) {
		int x = px + 1;
		GameImage tab = null;
		int currentX = 0;
		// Inactive tabs are drawn here, while the active tab only records its x position, so that
		// it can be painted after the panel and overlap it.
		for(int i = 0; i < count; ++i){
			String txt = txtInfo[i];
			if(i != curIndex){
				ImageBox.FillRectWith9PitchImage(g, tabImageDisactive, x, py, tabWidthDisactive, TAB_ITEM_HEIGHT, 6, TAB_ITEM_HEIGHT);
				if(this.showIcon4unActiveTab)
				{
					iconImage.paintImage(g, imageIndex[i], x + (tabWidthDisactive - iconImage.imgWidth) / 2, py + (TAB_ITEM_HEIGHT - iconImage.imgHeight) / 2 + 1, 0);
				}
				else
					if(txtBorderColor != -1)
						Utils.drawStringWithBorder(g, txt, x + tabWidthDisactive / 2, py + TAB_ITEM_HEIGHT - 5, font, txtColor, txtBorderColor, Graphics.HCENTER|Graphics.BOTTOM);
					else
					{
						g.setColor(txtColor);
						g.setFont(font);
						g.drawString(txt, x + tabWidthDisactive / 2, py + TAB_ITEM_HEIGHT - 5, Graphics.HCENTER|Graphics.BOTTOM);
					}
				x += tabWidthDisactive + TAB_INNER_SPACE;
			}
			else{
				currentX = x;
				// The first tab uses left-edge art, the last uses right-edge art, and the others
				// use centre art; a single tab gets the left art.
				if(i == 0)
					tab = tabImageLeft;
				else if(i == count - 1)
					tab = tabImageRight;
				else
					tab = tabImageCenter;
				x += tabWidth + TAB_INNER_SPACE;
			}
		}
		ImageBox.FillRectWith9PitchImage(g, contentImage, px + 1, py + TAB_ITEM_HEIGHT, width - 2, contentHeight, 7, 7);
		// The active tab is 6 px taller than the inactive row, so it covers the top edge of the
		// content panel.
		ImageBox.FillRectWith9PitchImage(g, tab, currentX, py, tabWidth, TAB_ITEM_HEIGHT_ACTIVE, 6, TAB_ITEM_HEIGHT_ACTIVE);
		if(curIndex < txtInfo.length)
		{
			String txt = txtInfo[curIndex];
			if(txtBorderColor != -1)
				Utils.drawStringWithBorder(g, txt, currentX + tabWidth / 2, py + TAB_ITEM_HEIGHT - 5, font, txtColor, txtBorderColor, Graphics.HCENTER|Graphics.BOTTOM);
			else
			{
				g.setColor(txtColor);
				g.setFont(font);
				g.drawString(txt, currentX + tabWidth / 2, py + TAB_ITEM_HEIGHT - 5, Graphics.HCENTER|Graphics.BOTTOM);
			}
		}
		// The finger marker sits three quarters of the way across the active tab.
		fingerX = currentX + tabWidth - tabWidth / 4;
		fingerY = py + TAB_ITEM_HEIGHT - 10;
	}
	

	private static final int TAB_ACTIVE_ITEM_MIN_WIDTH = 49;
	/**
	 * This is two glyphs of the small font plus 2 px.
	 */
	private static final int TAB_ITEM_MIN_WIDTH = (Const.fontSmall.stringWidth("国")) * 2 + 2;
	private static final int TAB_ITEM_HEIGHT = 26;
	private static final int TAB_ITEM_HEIGHT_ACTIVE = 32;
	private static final int TAB_INNER_SPACE = 1;

	public void mesure(){
		// Example: with a width of 200 and a count of 4, (198)/4 = 49 for the active tab, and the
		// inactive width is (200-49-3-2)/3 = 48 when the minimum is lower.
		int width = (this.width - 2) / count;
		tabWidth = Math.max(TAB_ACTIVE_ITEM_MIN_WIDTH, width);
		tabWidthDisactive = this.width - tabWidth - (count - 1) * TAB_INNER_SPACE - 2;
		if(count > 1)
		{
			tabWidthDisactive /= count - 1;
			tabWidthDisactive = Math.max(tabWidthDisactive, TAB_ITEM_MIN_WIDTH);
		}
		else
			tabWidthDisactive = TAB_ITEM_MIN_WIDTH;
		// The active tab takes the leftover width, 200-3*49-2 = 51, so any rounding remainder goes
		// to it and the row fills the width.
		tabWidth = this.width - (count - 1) * (tabWidthDisactive + TAB_INNER_SPACE) - 2; 
		tabWidth = Math.max(tabWidth, TAB_ACTIVE_ITEM_MIN_WIDTH);
		// The panel fills the height below the inactive-tab row.
		contentHeight = height - TAB_ITEM_HEIGHT;
	}
	
	
	public static ItemBase newCtrl(int idUI, byte classFlag, OFileReader reader){
		TabList tabList = new TabList(0, 0, 0, -1);
		ItemBase.newCtrl(tabList, idUI, classFlag, reader);
		String strInfo = reader.readUTF();
		int count = reader.readInteger();
		String[] strs = Utils.splitString(strInfo, '_');
		
		tabList.setImage(tabList.width, count, strs, null);
		tabList.init();
		tabList.mesure();
		return tabList;
	}
	
	/**
	 * When true, inactive tabs show their icon; when false, they show their label.
	 */
	public boolean showIcon4unActiveTab = true; 
}
