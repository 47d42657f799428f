/*
 * Floating text that rises at a constant speed, drawn either with a digit font and palette or with
 * a system font and color. update first runs down an optional delay, then moves the position up
 * and advances the lifetime timer. paint draws nothing while the delay lasts, and isEnd turns true
 * once fxDisplayTime of lifetime has passed.
 */
package ixvobex.hud;

import com.jalrofen.sking.graphics.Animation;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Hud头顶飘字(物理公式) 
 * 
 */
public class HudHeadUpwardInfo implements Animation {
	Vector2dFx position = new Vector2dFx(); 
	int fxTimer = 0;
	int fxDisplayTime = 0;
	String text;
	int speedY=0;
	DigitFont digitFont=null;
	int palette = 0;
	
	Font sysFont=null; 
	int color=0;
	/**
	 * With the default of 1, paint draws plain text; only a bordcolor of 0 switches to bordered
	 * drawing.
	 */
	int bordcolor=1;
	//构造,传入字符串
	public HudHeadUpwardInfo(String value,DigitFont font,int palette,int speedY,int fxTimeMax) {
		this.text = value; 
		this.digitFont = font;
		this.palette = palette;
		this.speedY = speedY;
		this.fxDisplayTime = fxTimeMax;
		
	}
	
	public HudHeadUpwardInfo(String value, Font font, int color, int speedY,
			int fxTimeMax) {
		this.text = value; 
		this.sysFont = font;
		this.color = color;
		this.speedY = speedY;
		this.fxDisplayTime = fxTimeMax;
	}
	
	public HudHeadUpwardInfo(String value, Font font, int color,int bordcolor, int speedY,
			int fxTimeMax) {
		this.text = value; 
		this.sysFont = font;
		this.color = color;
		this.bordcolor = bordcolor;
		this.speedY = speedY;
		this.fxDisplayTime = fxTimeMax;
	}

	private int delayTime;
	public void setDelayTime(int time) {
		// The delay is stored in the same fixed-point units that update subtracts fxDeltaTime
		// from.
		delayTime = Fx32.fxThousandValueOf(time);
	}
	
	public void destroy() {
	}
	
	public boolean isEnd() {
		return fxTimer>=fxDisplayTime;
	}
	
	private static final  int FX_SHOW_DELAY  = 0; 
	private int fxShowTimer=0;
	public void update(int fxDeltaTime) { 
		// The delay is consumed first, so lifetime and movement start counting only after it.
		// Resetting it to 0 lets the delay check in paint pass.
		if((delayTime-=fxDeltaTime)>0) {
			return;
		}
		delayTime = 0;
		fxShowTimer+=fxDeltaTime;
		if(fxShowTimer>= FX_SHOW_DELAY) {
			fxTimer+=fxDeltaTime;
			// A negative y moves the text up by speedY for each unit of fixed-point time.
			Vector2dFx fs = new Vector2dFx(0,-speedY);
			fs.scaleFx(fxDeltaTime);
			position.add(fs);
		} 
	}
	
	public void move(int dx, int dy) {
		position.add(dx, dy);
	}
	
	public void setPosition(int x, int y) {
		position.set(x,y);
	}
	
	public int getPositionY() {
		return position.y.intValue();
	}
	
	public int getPositionX() {
		return position.x.intValue();
	}
	
	/**
	 * x and y give where to draw, not the stored position; the text's bottom center sits on that
	 * point.
	 */
	public void paint(Graphics graphics, int x, int y) { 
		if(delayTime>0) {
			return;
		}
		if(fxShowTimer<FX_SHOW_DELAY) {
			return;
		}
		if(digitFont != null) {
			digitFont.setPalette(palette);
			digitFont.drawString(graphics, text, x, y,Graphics.HCENTER|Graphics.BOTTOM);
		} else {
			if(bordcolor==0) {
				graphics.setFont(sysFont);
				Utils.drawStringWithBorder(graphics, text, x, y, sysFont, color,bordcolor,Graphics.HCENTER|Graphics.BOTTOM);
				
			} else {
				graphics.setFont(sysFont);
				graphics.setColor(color);
				graphics.drawString(text, x, y,Graphics.HCENTER|Graphics.BOTTOM);
			}
			
			
		}
		
	}

}
