/*
 * A game object that plays a sprite effect at a map point and can fly toward a target point.
 * setHitProperties fixes the direction, the remaining distance and an optional homing target. Each
 * frame, update steps the sprite along that direction and tests it against the target. isEnd
 * reports when the effect is finished, and paint draws it at its screen position with the stored
 * flip flag.
 */
package ixvobex.hud;

import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import javax.microedition.lcdui.Graphics;

import ixvobex.game.ObjectManager;

/**
 * 特效子弹
 *
 */
public class HitEffectASpriteInstance  extends GameObject {
	/**
	 * Construct HitEffectASpriteInstance
	 * @param pathName resource path
	 * @param posX pos x
	 * @param posY pos y
	 */
	public HitEffectASpriteInstance(String pathName, int posX, int posY) {
		asprite= ASpriteInstance.createMapASpriteInstance(pathName, posX, posY);
		// GetRect gives left, top, right and bottom, so width and height are their differences;
		// update uses them as the collision box.
		int[] rects = asprite.GetRect();
		this.width = rects[2]-rects[0];
		this.height = rects[3]-rects[1];
		this.type = 9;
	}
	/** The reach property */
	private int isHitTarget,targer_id;
	private boolean hit;
	/** Real time vector */
	private Vector2dFx effectSpeed = new Vector2dFx();
	/** The target point vector */
	private Vector2dFx target = new Vector2dFx();
	/** is end*/
	public boolean isEnd() {
		// Ends when a targeted effect has hit, when a still, untargeted effect shows the last
		// frame of its animation, when the sprite is more than 50 pixels past the right or bottom
		// screen edge, or when a moving effect has covered its whole distance.
		return isHitTarget==1&&hit||moveSpeed==0&&isHitTarget==0&&asprite.getFrame()==(asprite._sprite.GetAFrames(asprite.getAnim())-1)
		||GameMap.getInstance().getWorldToScreenX(asprite.getPositionX())>Const.SCREEN_WIDTH+50
		||GameMap.getInstance().getWorldToScreenY(asprite.getPositionY())>Const.SCREEN_HEIGHT+50
		||moveSpeed>0&&distance==0;
		
	}
	/**
	 * 设置子弹属性
	 */
	public void setHitProperties(int targetID, int moSpeed,int hitTarget, int distX, int distY, Vector2dFx user,int flip) {
		GameObject targe = ObjectManager.getInstance().findObjectById(targetID);
		// A target is recorded only when it exists now and hitTarget is 1; otherwise the effect
		// moves without collision checks.
		if(targe !=null &&hitTarget==1) {
			isHitTarget = hitTarget;
			targer_id= targetID;
		}
		
		this.flip = flip;
		
		if(moSpeed>0) {
			target.set(distX,distY);
			this.moveSpeed = moSpeed;
			effectSpeed.set(target);
			effectSpeed.subtract(user);
			// The direction is target minus user; distance keeps that fixed-point length before
			// the vector is normalized to unit length.
			distance = effectSpeed.lengthFx();
			effectSpeed.normalize();
		}
	}

	/**
	 * Modify or bullet actions 
	 */
	public void update(int fxDeltaTime) {
		super.update(fxDeltaTime);
		//moving to target by movespeed unit
		if(moveSpeed>0) {
			if(GameMap.getInstance().isBlock(asprite.getPositionX(), asprite.getPositionY())) {
				// A blocked map cell moves the sprite to a far-off point and skips this frame's
				// movement and collision.
				asprite.setPosition(10000, 10000);
				return;
			}
			//按一定的速度移动世界坐标
     		int fx =moveSpeed<<8; 
     		//获得moveSpeed速度的移动距离
     		int normal =Math.min(fx, distance);
     		//得到移动的horizontal坐标和vertical坐标
     		Vector2dFx f = new Vector2dFx(effectSpeed);
     		// Each step is moveSpeed in fixed point (shifted left 8), capped by what remains, so
     		// the last step lands exactly on the target. For example, moveSpeed 6 gives 1536, and
     		// a distance of 4000 is covered in steps of 1536, 1536 and 928.
     		f.scaleFx(normal);
     		distance -= normal;
     		asprite.moveASprite(f.x.fxValue,f.y.fxValue);
     		if(distance<0){
     			distance =0;
     		}
		}
		
		if(targer_id>0&&moveSpeed>0) {
			///检查碰撞
			GameObject targer = ObjectManager.getInstance().findObjectById(targer_id);
    		if(targer ==null) { //target is gone, treat as hit
    			hit=true;
    		} else {
				if(Utils.collisionCheck(
    					asprite.getPositionX(),
    					asprite.getPositionY(), 
    					width, 
    					height, targer.worldPosition.x.intValue(),
    					targer.worldPosition.y.intValue(),targer.width,targer.height)
    					){
					hit=true;
    			}
    		}
		}
		
	}
	/**
	 *  for flip
	 */
	private int flip;
	/**
	 * Paint all graphic about bullet
	 */
	public void paint(Graphics g) {
		if(asprite!=null) {
			int ox= GameMap.getInstance().getWorldToScreenX(asprite.getPositionX());
			int oy= GameMap.getInstance().getWorldToScreenY(asprite.getPositionY());
			asprite.setFlag((byte)flip);
			asprite.paint(g, ox, oy);
		}
	}
	private int distance = 0;
	private int moveSpeed;
	
}
