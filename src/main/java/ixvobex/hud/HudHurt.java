/*
 * A damage number that is thrown sideways and upward, falls under gravity and bounces on a floor
 * line at bottomY. After an optional delay and then a fixed show delay, update adds gravity to the
 * velocity, moves the position and reflects the vertical speed at the floor. paint stays blank
 * until both delays are over, and isEnd is true once fxTimeMax of moving time has passed.
 */
package ixvobex.hud;

import com.jalrofen.sking.graphics.Animation;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//受伤产生的标志，数字
public class HudHurt implements Animation {

	private static final  int FX_SHOW_DELAY  = Fx32.fxThousandValueOf(167); 
	static int fxTimeMax = Fx32.fxThousandValueOf(750);
	static int speedX = 12;
	static int speedY = 135;
	static  int randLength = 4;
	
	private int delayTime;
	String value = "";
	Vector2dFx position = new Vector2dFx(); 
	Vector2dFx speed  = new  Vector2dFx();
	int fxAcc = Fx32.fxThousandValueOf(198000);
	int fxSpeedLostFactor = 128;
	int bottomY = 0;
	int fxTimer = 0;
	private int fxShowTimer=0;
	DigitFont digitFont=null;
	int palette = 0;
	Font sysFont=null; 
	int color=0;
	//构造,传入字符串
	public HudHurt(String value,DigitFont font,int palette,int bottomY,boolean dir) {
		this.value = value;  
		this.bottomY = bottomY;
		this.digitFont = font;
		 this.palette = palette;
		 // Horizontal speed is 12 plus ten times Utils.randNextInt(randLength), so numbers spread
		 // apart; dir true throws the number left.
		 int sx=speedX + Utils.randNextInt(randLength)*10;
		if(dir) {
			speed.set(-sx, -speedY);
		} else {
			speed.set(sx, -speedY);
		}
		
	}
	public HudHurt(String value, Font font, int color, int bottomY,
			boolean dir) {
		this.value = value; 
		this.bottomY = bottomY;
		this.sysFont = font;
		this.color = color;	 
		int sx=speedX + Utils.randNextInt(randLength)*10;
		if(dir) {
			speed.set(-sx, -speedY);
		} else {
			speed.set(sx, -speedY);
		}
	}
	
	public void setDelayTime(int time) {
		delayTime = Fx32.fxThousandValueOf(time);
	}

	public void destroy() {
	}
	
	public boolean isEnd() {
		return fxTimer>=fxTimeMax;
	}
	
	/**
	 * Reused each frame to hold that frame's displacement.
	 */
	Vector2dFx s=new Vector2dFx();
	public void update(int fxDeltaTime) { 
		if((delayTime-=fxDeltaTime)>0) {
			return;
		}
		delayTime = 0;
		fxShowTimer+=fxDeltaTime;
		if(fxShowTimer>= FX_SHOW_DELAY) {
			fxTimer+=fxDeltaTime;
			// Gravity: fxAcc times the frame time, shifted right 8 to stay in fixed point, is
			// added to the vertical speed.
			speed.addFx(0, (fxAcc*fxDeltaTime)>>8);
			s.set(speed);
			s.scaleFx(fxDeltaTime);
			position.add(s);
			// On reaching the floor, the number is snapped to bottomY, its vertical speed is
			// flipped upward, and the whole velocity is scaled by fxSpeedLostFactor.
			if(position.y.intValue()>=bottomY) {
				position.y.set((short)bottomY);
				speed.y.negative();
				speed.scaleFx(fxSpeedLostFactor);
			}
		} 
	}
	
	public void move(int dx, int dy) {
		position.x.add(dx);
		position.y.add(dy);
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

	public void paint(Graphics graphics, int x, int y) { 
		if(delayTime>0) {
			return;
		}
		if(fxShowTimer<FX_SHOW_DELAY) {
			return;
		}
		if(digitFont != null) {
			digitFont.setPalette(palette);
			digitFont.drawString(graphics, value, x, y,Graphics.HCENTER|Graphics.BOTTOM);
		} else {
			graphics.setColor(color);
			graphics.setFont(sysFont);
			graphics.drawString(value, x, y,Graphics.HCENTER|Graphics.BOTTOM);
		}
	}

}
