/*
 * Animates a single bubble that rises and sways, cycling through images held in a shared Vector,
 * which must contain at least four GameImage entries. Each update(int) call moves it up by a
 * shrinking step, drifts it sideways, and swaps the image as the tick count grows. reset reuses
 * the object for a new start point and image. draw paints whichever image update or reset last
 * chose, and paints nothing before either has run.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.GameImage;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Bubble  extends ItemBase {
	
	private GameImage PBubbleImg;
	private int nMaxIndex;
	private int nIndex;
	Vector BubbleVct;
	
	private int nTimes;
	private final int MAX_MINTIMES1 = 5;
	private final int MAX_MINTIMES2 = 9;
	private final int MAX_MINTIMES3 = 12;
	private int g = 9 ,v0 = 0;
	int nx,ny;
	private boolean bSetX = false;
	/**
	 * Half-width of the current swing around nTemX. It grows by one on every reversal, so the sway
	 * slowly widens.
	 */
	private int OffsetX = 24;
	private int nTemX = 0;
	
	public Bubble(int x, int y,Vector BubbleVector,int nIdx,int nMaxIdx,int nSetX)
	{
		super(x, y, 0, -1);
		BubbleVct = BubbleVector;
		nTimes = 0;
		nMaxIndex = nMaxIdx;
		nIndex = nIdx;
		nx=x;
		ny=y;
		nTemX = nx;
		// A positive nSetX starts the drift to the right. Otherwise the initial direction stays as
		// the field default.
		if(nSetX>0)
			bSetX = true;
	}

	public void update(int key, int clickKey) {
	}

	@Override
	public void draw(Graphics g) {
		if (PBubbleImg != null) {
			PBubbleImg.paintImage(g, nx, ny);
		}
	}
	
	/**
	 * Returns the current y position, not a size.
	 */
	public int getHeight() {
		return ny;
    }

	/**
	 * The image picked by nIdx shows only until the next update, which always starts again from
	 * element 0.
	 */
	public void reset(int x, int y, int nIdx, int nSetX)
	{
		nTimes = 0;
		nIndex = nIdx;
		nx = x;
		ny= y;
		nTemX = nx;
		if(nSetX>0)
			bSetX = true;
		PBubbleImg = (GameImage)BubbleVct.elementAt(nIndex);
		this.setProps(nx, ny, 0, 0);
	}
	
	/**
	 * Sway moves 4 px per tick, and the tick that reverses direction does not move. Example: with
	 * nTemX 100, drifting right reaches 124 after six ticks, then flips and OffsetX becomes 25.
	 * Rise is 11 px for ticks 1 to 5, 10 for ticks 6 to 9 (image 1), 9 for ticks 10 to 12 (image
	 * 2), and 8 from tick 13 on (image 3).
	 */
	public void update(int nTime)
	{
		PBubbleImg = (GameImage)BubbleVct.elementAt(0);
		nTimes++;
		//扭摆处理
		if (bSetX)
		{
			if(nx>=nTemX+OffsetX)
			{
				bSetX = false;
				OffsetX++;
			}
			else
			{
				nx+=4;
			}
		}
		else
		{
			if(nx<=nTemX-OffsetX)
			{
				bSetX = true;
				OffsetX++;
			}
			else
			{
				nx-=4;
			}
		}
		if(nTimes>MAX_MINTIMES3)
		{
			PBubbleImg = (GameImage)BubbleVct.elementAt(3);
			ny-=8;
		}
		else if(nTimes>MAX_MINTIMES2)
		{
			PBubbleImg = (GameImage)BubbleVct.elementAt(2);
			ny-=9;
		}
		else if(nTimes>MAX_MINTIMES1)
		{
			PBubbleImg = (GameImage)BubbleVct.elementAt(1);
			ny-=10;
		}
		else
			ny-=11;
		//自身属性调整
		this.setProps(nx, ny, 0, 0);
	}

}
