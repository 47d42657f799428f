/*
 * Draws a rectangular frame around a region in one of several border styles, picked by an integer
 * type given at construction. The constructor loads only the image that type needs. setPos and
 * setWH store the rectangle, and drawBox reads those fields directly, so they must be set before
 * drawing. Types 1 and 5 are painted by tiling pieces of a single image, while types 2 and 3 are
 * handed to ImageBox's nine-piece fill. getBorderWidth, getBorderHeight and getMinHeight report
 * the frame thickness per type, so callers can inset their content.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.GameImage;

import javax.microedition.lcdui.Graphics;

public class Box {
	public GameImage border_1;
	public GameImage border_2;
	public GameImage border_3;
	public GameImage border_4;
	public GameImage border_5;
	public GameImage border_6;
	public GameImage border_9;
	public GameImage border_10;
	public GameImage border_11;
	public GameImage border_13 ;

	public int width;
	public int height;
	public int left;
	public int top;
	public boolean show = false;
	public int boxType = -1; //无边框
	/**
	 * Loads an image only for types 1, 2, 3 and 5. For any other type no image field is set, so
	 * drawBox paints nothing.
	 */
	public Box(int bt) {
		boxType = bt;
		if (boxType == 1) {
			border_6 = GameImage.createScreenGameImageFalse("uires/_border_2_27");
		} else if (boxType == 2) {
			border_10 = GameImage.createScreenGameImageFalse("uires/_9tanchukuang00");
		} else if (boxType == 3){
			border_11 = GameImage.createScreenGameImageTrue("uires/_9tanchu_biankuang");
		} else if (boxType == 5){
			border_13 = GameImage.createScreenGameImageFalse("uires/tanchucaidan08");
		}		
	}

	/**
	 * Returns null only for -1, so "no border" is represented by a missing object. Any other
	 * value, including an unknown type, yields a Box.
	 */
	public static Box getInstance(int bt) {
        Box box = null;
        if(bt != -1) {
            box = new Box(bt);
        }
		return box;
	}

	/**
	 * Types 1 to 3 use fixed pixel insets, while type 5 uses the width reported by its loaded
	 * image. Type 0 and unknown types give 0.
	 */
	public int getBorderWidth() {
        int bw = 0;
        if (boxType == 0) {
            bw = 0;
        } else if (boxType == 1) {
            bw = 5;
        } else if (boxType == 2) {
            bw = 8;
        } else if (boxType == 3) {
            bw = 6;
        }else if (boxType == 5) {
            bw = border_13.getImageWidth();
        }
        return bw;
	}

	/**
	 * Vertical counterpart of getBorderWidth. The values differ per axis: type 2 is 8 wide but 7
	 * high, and type 3 is 6 wide but 4 high.
	 */
	public int getBorderHeight() {
        int hw = 0;
        if (boxType == 0) {
            hw = 0;
        } else if (boxType == 1) {
            hw = 5;
        } else if (boxType == 2) {
            hw = 7;
        } else if (boxType == 3) {
            hw = 4;
        }else if (boxType == 5) {
            hw = border_13.getImageHeight();
        }
        return hw;
	}

	public void setPos(int dx, int dy) {
		left = dx;
		top = dy;
	}

	public void setWH(int dw, int dh) {
		width = dw;
		height = dh;
	}

	/**
	 * For types 1 and 5, frame 0 is painted at the top corners and frame 3 at the bottom corners,
	 * with flip 2 on the right-hand ones. Frame 1 tiles the top and bottom edges (the bottom uses
	 * flip 1), and frame 2 tiles the left and right edges (the right uses flip 2).
	 */
	public void drawBox(Graphics g) {
		int last_width;
		int last_height;
		if (boxType == 1 || boxType == 5) {// 复杂的边框
			GameImage border;
			if (boxType == 5) {
				border = border_13;
			} else {
				border = border_6;
			}
			int lw = border.getImageWidth();				//四角
			int lh = border.getImageHeight();
			border.paintImage(g, 0, left, top, 0);
			border.paintImage(g, 0, left + width - lw, top, 2);
			border.paintImage(g, 3, left, top + height - lh, 0);
			border.paintImage(g, 3, left + width - lw, top + height - lh, 2);
			// w is the span between the two corners, filled with whole tiles plus one cropped
			// slice. Example: width 50, lw 8 gives w 34 and length 4. On i=3, last_w = 34-32 = 2,
			// so a 2-pixel slice is drawn at left+40. An exact multiple gives last_w 0 and only
			// the break.
			int w = width - lw * 2;
			int length = w / border.getImageWidth();
			for(int i=0 ;i<length;i++){			//上下边框贴图
				border.paintImage(g, 1, left+border.getImageWidth() + border.getImageWidth()*i, top, 0);
				border.paintImage(g, 1, left+border.getImageWidth() + border.getImageWidth()*i, top + height - border.getImageHeight(), 1);
				if(i>=length-1){
					int last_w = w-border.getImageWidth()*(i+1);
					if(last_w<=0){
						break;
					}
					border.paintImage(g, border.getImageWidth(), 0, last_w, border.getImageHeight(), left+border.getImageWidth() + border.getImageWidth()*(i+1), top, 0, 0);
					border.paintImage(g, border.getImageWidth(), 0, last_w, border.getImageHeight(), left+border.getImageWidth() + border.getImageWidth()*(i+1), top + height - border.getImageHeight(), 0, 1);
					break;
				}
			}
		    // When w is positive but narrower than one tile, length is 0 and the loop draws
		    // nothing, so the gap is cropped here instead. Example: width 20 with lw 8 gives a
		    // 4-pixel slice.
		    if(w>0 && w<border.getImageWidth()){
		    	last_width = w;
				border.paintImage(g, border.getImageWidth(), 0, last_width, border.getImageHeight(), left+border.getImageWidth(), top, 0, 0);
				border.paintImage(g, border.getImageWidth(), 0, last_width, border.getImageHeight(), left+border.getImageWidth(), top+ height -border.getImageHeight(), 0, 1);
			}
			// Same scheme for the sides. Example: height 30, lh 8 gives h 14 and length 1, so one
			// tile is drawn and then a 6-pixel-high slice at top+16.
			int h = height - lh * 2;
			length = h / border.getImageHeight();
			for(int i=0; i<length; i++)				//左右两边贴图
			{
				border.paintImage(g, 2, left, top+border.getImageHeight()+border.getImageHeight()*i, 0);
				border.paintImage(g, 2, left+width - border.getImageWidth(), top+border.getImageHeight()+border.getImageHeight()*i, 2);
				if(i>=length-1){
					int last_h = h-border.getImageHeight()*(i+1);
					if(last_h<=0){
						break;
					}
					border.paintImage(g, border.getImageWidth()*2, 0, border.getImageWidth(), last_h, left, top+border.getImageHeight() + border.getImageHeight()*(i+1), 0,0);
					border.paintImage(g, border.getImageWidth()*2, 0, border.getImageWidth(), last_h, left+width - border.getImageWidth(), top+border.getImageHeight() + border.getImageHeight()*(i+1), 0, 2);
					break;
				}
			}
		    if(h>0 && h<border.getImageHeight()){
		    	last_height = h;
				border.paintImage(g, border.getImageWidth()*2, 0, border.getImageWidth(), last_height, left, top+border.getImageHeight(), 0,0);
				border.paintImage(g, border.getImageWidth()*2, 0, border.getImageWidth(), last_height, left+width - border.getImageWidth(), top+border.getImageHeight(), 0, 2);
			}
		} else if (boxType == 2) {
			ImageBox.FillRectWith9PitchImage(g, border_10, left, top, width, height,17, 23, -1, true);

		} else if (boxType == 3) {
			// Type 3 passes a rectangle 6 pixels larger in each dimension, so the drawn frame
			// reaches past width and height on the right and bottom.
			ImageBox.FillRectWith9PitchImage(g, border_11, left, top, width + 6,
					height + 6, 10, 10, -1, true);

		}

	}

    /**
     * Returns the height of one border piece. Types 1, 3 and 5 read the image loaded for that
     * type. Type 0 falls back to 0 when border_5 is null, and type 2 uses the same fixed 7 as
     * getBorderHeight.
     */
    public int getMinHeight() {
        int hh = 0;
        if (boxType == 0) {
            hh = border_5 != null ? border_5.getImageHeight() : 0;
        } else if (boxType == 1) {
            hh = border_6.getImageHeight();
        } else if (boxType == 2) {
           hh = 7;
        } else if (boxType == 3) {
            hh = border_11.getImageHeight();
        } else if (boxType == 5) {
            hh = border_13.getImageHeight();
        }		
        return hh;
	}
}
