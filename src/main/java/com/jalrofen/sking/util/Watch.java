/*
 * A countdown timer that keeps a whole number of seconds and drives it from the StopWatch
 * instance. Callers set the total and text, start the stopwatch, then call updateWatch repeatedly;
 * each elapsed second lowers the count by one. drawWatch draws the optional text in red, then the
 * dial image, then the remaining count.
 */
package com.jalrofen.sking.util;

import com.jalrofen.sking.graphics.GameImage;

import javax.microedition.lcdui.Graphics;

/**
 * 表示游戏中的倒计时器
 */
public class Watch {

	/**表示说明文字*/
	private String text = "";
	/**计时器的总时间*/
	private int totalTime;
	/**计时器是否居中显示*/
	private boolean drawMid = false;
	/**计时器表盘*/
	private GameImage time;
	private StopWatch sw;
	
	public Watch()
	{
		sw = StopWatch.getInstance();
		time = GameImage.createScreenGameImageFalse("uires/_time00");
	}
	public void drawMid(boolean b)
	{
		this.drawMid = b;
	}
	
	public boolean isDrawMid()
	{
		return drawMid;
	}
	
	/**
	 * 返回计时器的宽度
	 * @return 计时器的宽度
	 */
	public int getWidth()
	{
		return time.getImageWidth() + Const.fontLarge.stringWidth(text + totalTime);
	}
	
	/**
	 * 返回计时器的高度
	 * @return 计时器的高度
	 */
	public int getHeight()
	{
		return Const.fontLarge.getHeight();
	} 
	
	/**
	 * 设置计时器的总时间
	 * @param time 计时器总时间
	 */
	public void setTotalTime(int time)
	{
		totalTime = time;
	}
	
	/**
	 * 设置计时器显示的文字
	 * @param str 文字
	 */
	public void setWatchText(String str)
	{
		this.text = str;
	}
	
	/**
	 * 重置计时
	 */
	public void resetTime()
	{
		sw.resetTime();
	}
	
	/**
	 * 是否已开始计时
	 */
	public boolean watchStart()
	{
		return sw.isStarted();
	}
	
	/**
	 * 设置开始计时
	 */
	public void setStartTime()
	{
		sw.startTime();
	}
	
	/**
	 * 每过一秒将总时间减一
	 * @return true:到时    false:没到时
	 */
	public boolean updateWatch()
	{
		// When the count reaches the end it is set to −1, and this check then stops any further
		// counting.
		if(sw.isStarted() && totalTime >= 0)
		{
			//是否已过一秒
			if(sw.getTime() >= 1000)
			{
				totalTime--;
				// Restarting the stopwatch measures each second from the tick just counted, so any
				// time beyond 1000 ms is discarded.
				sw.startTime();
				if(totalTime <= 0)
				{
					// For example, starting from 3 this is reached on the third tick and returns
					// true once; later calls return false.
					totalTime = -1;
					text = "";
					sw.resetTime();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 绘制计时器
	 * @param g 画笔
	 * @param x 绘制位置的x坐标
	 * @param y 绘制位置的y坐标
	 */
	public void drawWatch(Graphics g,int x,int y)
	{
		g.setColor(0xff0000);
		g.setFont(Const.fontLarge);
		if(!text.equals(""))g.drawString(text + "", x, y, 0);
		// The dial sits just after the text, overlapping it by 4 pixels, and is centred vertically
		// within the font height.
		time.paintImage(g, x + Const.fontLarge.stringWidth(text) - 4, y + (Const.fontLarge.getHeight() - time.getImageHeight()) / 2);
		g.drawString( (totalTime) + "",x + Const.fontLarge.stringWidth(text) + time.getImageWidth() - 2,y, 0);
		
	}
}
