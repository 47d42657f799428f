/*
 * Drives the arena's timed on-screen effects from one shared StopWatch: a one-second VS image, a
 * countdown of up to three seconds, and a one-second end image shown after the countdown when
 * endArena was set. The game loop calls update to advance these states by elapsed time and
 * drawArenaAnimation to paint whichever one is active, centred on screen.
 */
package com.jalrofen.sking.util;

import com.jalrofen.sking.graphics.GameImage;

import javax.microedition.lcdui.Graphics;

/**
 * 竞技场特效
 */
public class ArenaAnimationUtil {

	private static ArenaAnimationUtil instance;
	private StopWatch sw;
	private int second; // 秒
	public boolean drawTime;
	public boolean drawVS;
	private GameImage clock;
	private GameImage vsImg;
	private boolean endArena;
	private boolean bEndArena; // 倒计时结束后显示结束特效
	public ArenaAnimationUtil() {
		sw = StopWatch.getInstance();
	}

	public static ArenaAnimationUtil getInstance() {
		if(instance ==null) {
			instance = new ArenaAnimationUtil();
		}
		return instance;
	}
	
	public void setEndArena(boolean end){
		this.endArena = end;
	}
	
	public void destroy() {
		instance = null;
	}

	public void arenaStart() {
		sw.startTime();
	}
	
	/**
	 * Caps the countdown at 3, so drawing picks clock frame 2 at most.
	 */
	public void setSecond(int second){
		this.second = second;
		if(this.second > 3)
			this.second = 3;
	}
	
	public void resetTime(){
		sw.resetTime();
		second = 0;
		drawTime = false;
		drawVS = false;
		endArena = false;
		bEndArena = false;
	}

	/**
	 * 
	 * 参数:boolean drawVS (true:开始动画，放一遍,false:停止播放)
	 */
	public void setdrawVS(boolean drawVS) {
		// Ignored while a VS display is already running, so repeated calls do not restart its one
		// second; otherwise any running countdown is cleared.
		if(this.drawVS) return;
		this.drawVS = drawVS;
		drawTime = false;
		endArena = false;
		second = 0;
		sw.startTime();
	}

	/**
	 * Branches are checked in priority order: VS, then the end effect, then the countdown. Each
	 * phase ends once the stopwatch reads at least 1000 ms.
	 */
	public void update() {
		if (drawVS && sw.isStarted()) {
			if (sw.getTime() >= 1000 ) {
				sw.resetTime();
				drawVS = false;
			}
		}else if(bEndArena && sw.isStarted()){
			if (sw.getTime() >= 1000 ) {
				sw.resetTime();
				bEndArena = false;
			}
		}else if(second > 0 && sw.isStarted()){
			 drawTime = true;
			 drawVS = false;
			// Example: second = 3 takes three one-second ticks to reach 0. Then, if endArena was
			// set, the end image is armed and timed for another second.
			if (sw.getTime() >= 1000 ) {
				sw.startTime();
				second--;
				if(second < 1){
					second = 0;
					sw.resetTime();
					drawTime = false;
					if(endArena){
						bEndArena = true;
						sw.startTime();
						endArena = false;
					}
				}
			}
		}
	}

	public void drawArenaAnimation(Graphics g) {
		if (drawTime) {
			if(clock == null)
				clock = GameImage.createScreenGameImageFalse("uires/daoshu62");
			// The frame index is second - 1, clamped at 0: second 3 paints frame 2, and seconds 1
			// and 0 both paint frame 0.
			clock.paintImage(g, second - 1 < 1 ? 0 : second - 1, (Const.SCREEN_WIDTH - clock.getImageWidth()) / 2, (Const.SCREEN_HEIGHT - clock.getImageHeight()) / 2, 0);
		} else if (drawVS||bEndArena) {
			if(vsImg == null){
				vsImg = GameImage.createScreenGameImageFalse("uires/VS00");
			}
			vsImg.paintImage(g, (Const.SCREEN_WIDTH - vsImg.getImageWidth()) / 2, (Const.SCREEN_HEIGHT - vsImg.getImageHeight()) / 2);
		}

	}

}
