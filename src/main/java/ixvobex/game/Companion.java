/*
 * A map object that trails the Role whose id is stored in owner. Each update looks the owner up
 * through ObjectManager and destroys the companion when the owner is gone. Otherwise a frame
 * counter retunes moveSpeed from the current distance and periodically calls checkIfMove, which
 * starts a walk toward a point 24 pixels from the owner once it is more than 36 pixels away. The
 * walk state then steps worldPosition toward that point in fixed-point units. initialize and
 * onChangeShow load the sprite and size, and initialize also builds the title string from three
 * lookup arrays.
 */
package ixvobex.game;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

public class Companion extends GameObject {
	
	public static final int ACTION_STAND_BEGIN = 0;
	public static final int ACTION_WALK_BEGIN = 1;
	public static final int ACTION_FIGHT_BEGIN = 2;
	public static final int ACTION_HURT_BEGIN = 3;
	public static final int MOVE_CHECK_RATE = 8;
    public static final int MOVE_SPEED_RATE = 2;

    public static int isaim = 0;
    public static final int STATE_WALK = 0;
   public static final int STATE_STAND = 1;
	public static final int STATE_FIGHTING = 2;
	public static final int STATE_IN = 3;
	public static final int STATE_OUT=4;
	public static final int STATE_DESTROY = 5;
	public static final int STATE_STAND_IDLE = 6;
	/**
	 * Id of the owning Role; update looks it up every frame.
	 */
	public int owner;
	private int subState;
	
	private String titleName;

	public int hpMax = 0;
	public int hp = 0;
	public byte level = 0;

	/**
	 * Multiplied by fxDeltaTime in the walk step; written by setMoveTarget when its speed argument
	 * is positive and by the periodic retune in update.
	 */
	int moveSpeed = 0 ; //速度
	/**
	 * Fixed-point distance left to the current target; the walk step ends when it is exactly 0.
	 */
	private int fxMoveDistance = 0;
	Vector2dFx moveTarget = new Vector2dFx();
	/**
	 * Unit direction toward the target once setMoveTarget has normalized it; s is scratch,
	 * overwritten each step.
	 */
	Vector2dFx speed = new Vector2dFx();
	Vector2dFx s = new Vector2dFx();

	private ASpriteInstance aCompanion;
	/**
	 * Set by setState(STATE_IN); the next update runs companionIN, which clears it again.
	 */
	private boolean isIN=false;
	
	public byte companionQuelity=0;
	public byte companionLingXing=0;
	public byte companionEvolution=0;
	/**
	 * Indexed by companionQuelity, companionLingXing and companionEvolution respectively; any
	 * value past an array's length throws in initialize.
	 */
	private String [] companionQuelityTitle={"","普通","优秀","杰出","卓越","完美","究极"};
	private String [] companionLingXingTitle={"","","","大","大","大","魂","魂","魂","炽"};
	private String [] companionEvolutionTitle={"英灵","英灵","英灵","魔将","魔将","魔将","圣使","圣使","圣使","神王"};
	public int direction = 1;
	
	short state = 1;
	int animationOffset = 0;
	private byte palette = 0;
	public byte suiteId = 0;
	
	public Companion(int _id, String _name) {
		this.type = 10;
		this.id = _id;
		this.name = _name;
		setNameLength();
		

	}

	public void initialize( String _name, byte _modelId, byte _quelity,byte _palette, byte _lingxing,byte _evolution,int _ownerID) {
		
		this.aimCircleColor = getDefaultAimColor();
		
		name = _name;
		setNameLength();
		this.palette = _palette;	
		owner=_ownerID;
		suiteId = _modelId;
		companionQuelity=_quelity;
		companionLingXing=_lingxing;
		companionEvolution=_evolution;
		// There is no title when both lingxing and evolution are 0, whatever the quality;
		// otherwise the three pieces are concatenated.
		if(companionLingXing==0&&companionEvolution==0)
		titleName=null;
		else
		titleName=companionQuelityTitle[companionQuelity]+companionLingXingTitle[companionLingXing]+companionEvolutionTitle[companionEvolution];

		String strId = Utils.fillZero2(_modelId, 2);
		String sprite = "monster/mon" + strId;
		
		asprite = ASpriteInstance.createMapASpriteInstance(sprite, -1 , -1);

		asprite.SetAnim(0);
		
		// Width and height come from the sprite rect as rect[2]-rect[0] and rect[3]-rect[1].
		int [] rect = asprite.GetRect();
		width = rect[2] - rect[0];
		height = rect[3] - rect[1];
		setState(Companion.STATE_STAND);
		inViewScope = true;
		
		initialized = true;
	}

	public boolean isIN() {
		if(state==STATE_IN)
		return true;
		else
		return false;
	}
	private long starttime = 0;
	private long endtime = 0;
	private int moveCheckRateCounter = 0;
	public void update(int fxDeltaTime) {
		super.update(fxDeltaTime);
		// If the owner is gone, state becomes STATE_DESTROY, so the walk case below does not run
		// this frame.
		Role r = (Role) ObjectManager.getInstance().findObjectById(owner);
		if(r == null) {
			setState(STATE_DESTROY);
		} else {
			
			
			// The counter cycles through 0..12: at 0, 4 and 8 the speed is retuned, and at 12 it
			// resets and checkIfMove runs, so one check happens every 13 updates.
			if(moveCheckRateCounter == 12) {
			moveCheckRateCounter = 0;
			checkIfMove( r );
		} else if(moveCheckRateCounter % 4 == 0) {
			// Dividing by 256 turns the fixed-point distance into whole pixels, which is then
			// capped at 36.
			int tempDistance = worldPosition.distanceFastFx(r.worldPosition) / 256;
			int speedDelta = r.moveSpeedNorm - 3;
			if(tempDistance > 36) {
				tempDistance = 36;
			}
	        // Speed is 3 at 24 pixels and grows with the gap; e.g. distance 36 and owner
	        // moveSpeedNorm 6 give 12*3/12+3 = 6, while distance 0 gives 24*3/12+3 = 9.
	        moveSpeed = (short) ( Math.abs((tempDistance - 24) * speedDelta / 12) + 3 );
	        moveCheckRateCounter++;
		} else {
			moveCheckRateCounter++;
		}
			
		}
		 switch(state) {
		 case STATE_WALK:
		        // The step is clamped to the remaining distance so fxMoveDistance lands exactly on
		        // 0; e.g. 100 left with a 300 step moves 100.
		        int fxDx = fxDeltaTime * moveSpeed;
		        int fxSpeedNorm = Math.min(fxDx, fxMoveDistance);			
				s.set(speed);		
				s.scaleFx(fxSpeedNorm);
				fxMoveDistance -= fxSpeedNorm;
				worldPosition.add(s);
				setPosition(worldPosition);
				// On arrival, checkIfMove either sets a new target or the companion falls back to
				// standing.
				if(fxMoveDistance == 0 ) { //已经到达
					if(r == null) {
						setState(STATE_DESTROY);
					} else {
						if(!checkIfMove(r)) {
							setState(STATE_STAND);
						}
					}
		        }
			 break;
		 default:
			 break;
		 }
		 // A pending STATE_IN is completed only after this frame's walk step.
		 if(isIN){
			 companionIN();
		 }
	}
	public void onChangeShow(byte palette, byte suiteId) {
		this.palette = palette;
		this.suiteId = suiteId;
		String strId = Utils.fillZero2(suiteId, 2);
		String sprite = "monster/mon" + strId;
		asprite = ASpriteInstance.createMapASpriteInstance(sprite, -1 , -1);
		asprite.SetAnim(0);
		
		int [] rect = asprite.GetRect();
		width = rect[2] - rect[0];
		height = rect[3] - rect[1];
		setState(Companion.STATE_STAND);
		updateBaseAction();
	}

	public void updateBaseAction() {	
		if(asprite  != null) {
			int action = asprite.getAnim();
			switch(state) {
			case STATE_WALK:
				// Walk animation is direction+1, with direction 3 treated as 1; e.g. direction 0
				// gives 1, directions 1 and 3 give 2, and direction 2 gives 3.
				action = (direction == 3 ? 1 : direction) + 1;
				break;
			case STATE_STAND:
				action = 0;
				break;
			case STATE_STAND_IDLE:
				action = 2;
				break;
			}
			asprite.SetAnim(action);		
			// Flag 1 is set only when facing direction 3.
			asprite.setFlags((byte)1,(direction == 3));
		}
	}
	
	 
    private void setPosition(Vector2dFx position) {
		worldPosition.set(position);
		GameMap.getInstance().updateObject(this);
		// After the position is written, the map index, the view-scope flag and ObjectManager are
		// updated in turn.
		inViewScope = ObjectManager.getInstance().isInViewScope(worldPosition);
		ObjectManager.getInstance().onObjectMove(this);
	}
	public void setMoveTarget(short _tx, short _ty, short _speed) {
		// Calls made before initialize has run are ignored.
		if(this.initialized) {
		moveTarget.set( _tx, _ty );
		if (_speed > 0) {
			this.moveSpeed = _speed;
		}
		speed.set(moveTarget);
		speed.subtract(worldPosition);			
		
		// The length is taken before normalize and becomes the distance the walk step consumes.
		fxMoveDistance = speed.lengthFx();			
		speed.normalize();	
		// Only the horizontal sign sets facing: a positive x gives 3, and a negative or zero x
		// gives 1.
		direction = ((speed.x.fxValue > 0) ? 3 : 1);
		setWalkAction();
		}
	}
	
	//设置移动动作
	public void setWalkAction(){
		direction = ((speed.x.fxValue > 0) ? 3 : 1);
		setAction(animationOffset + 1, (speed.x.fxValue > 0));
		state = STATE_WALK;
	}
	public String toString() {
		return "Monster ID:" + id + " Name:" + name + " @:" + worldPosition;
	}
	
	public void companionIN(){
		removeAllObservers();
		// Plays effect id 4 at the current position, removes the actor through MyCanvas, and
		// leaves state as STATE_IN with the pending flag cleared.
		MyCanvas.getInstance().addEffect(4,worldPosition.x.intValue(), worldPosition.y.intValue(),false);
		MyCanvas.getInstance().onActorDestroy(this);
		resetSubState();
		state=STATE_IN;
		isIN=false;
	}
	//设置状态   //一般动作的状态调用此方法
	public void setState(int state) {
		// The switch tests the argument, and the final line stores whatever the argument holds at
		// that point.
		switch(state) {
		case STATE_STAND:
			setAction(animationOffset + 0, ((direction == 3)? true : false) );
			resetSubState();
			break;
		case STATE_WALK:
			break;
		case STATE_IN:
			// This assigns the parameter, not the field, so STATE_IN is stored as STATE_WALK with
			// isIN set.
			state=STATE_WALK;
			isIN=true;
			break;
		case STATE_DESTROY: {
			ObjectManager.getInstance().deleteObject(this);
			};
			break;
		default:
			resetSubState();
			break;
		}
		this.state = (short)state;
	}
	
	public void onObjStartSpellSkill( int skillId, int x, int y, int displayID,  int targetID, int skillRangType, int radious )  {
		
		if(asprite  != null) {
			// x is in pixels and shifted left by 8 to compare with the fixed-point position; a
			// target to the right makes the companion face direction 3.
			direction = worldPosition.x.fxValue < (x << 8) ? 3 : 1;
			
			setAction(animationOffset + 2, ((direction == 3) ? true : false) );
			state = STATE_FIGHTING;
			
		}
		
	}

	

	public void setOwner(int ownerId) {
		this.owner = ownerId;
	}
	
	public void addBufferIcon(int bufferID, int num)
	{
		// Each entry is {bufferID, num}; the buff sprite is loaded on the first add and then kept.
		bufferIconVector.addElement(new int[]{bufferID, num});
		if(bufferIcon == null) {
			bufferIcon = ASprite.createMapSprite("item/BUFF", 1);
		}
	}
	
	public void removeBufferIcon(int bufferID)
	{
		int i, size = bufferIconVector.size();
		for(i=0; i<size; i++) {
			int bufferId = ((int[])bufferIconVector.elementAt(i))[0];
			if(bufferId == bufferID) {//相同ID 的BUFFER之可能一次出现，要么是叠加过的，要不就是没叠加过的
				bufferIconVector.removeElementAt(i);
				break;
			}
		}
	}
	
	public void paintBuffer( Graphics g, int x, int y) 
	{
		if(bufferIcon != null) {
			int i, size = bufferIconVector.size(), 
			w = bufferIcon.GetModuleWidth(0), h = bufferIcon.GetModuleHeight(0);
			int[] num;
			for(i=0; i<size; i++) {
				num = (int[])bufferIconVector.elementAt(i);
				// Paint coordinates are multiplied by Const.IMAGE_SCALE while the x advance is
				// divided by it, so x stays in unscaled units.
				bufferIcon.PaintModule(g, num[1], x * Const.IMAGE_SCALE, y * Const.IMAGE_SCALE, 0);
				// 图标依次向右排列
				x += w/Const.IMAGE_SCALE;
			}
		}
	}
	
	private int nameLength = 0;
	public final void setNameLength() {
		this.nameLength = Const.fontSmall.stringWidth(this.name);
	}
	private ImageBox bg = null;
	private boolean initialized = false;
	//是否绘制名字
	public boolean ifDrawName() {
		// Both the global pet-name setting and this object's isDrawName must be on.
		return MyCanvas.sGameSetting.displayPetName && isDrawName;
	}

	public void paintName(Graphics g) {
		if (ifDrawName()) {
			int x = GameMap.getInstance().getWorldToScreenX(this);
			int y = GameMap.getInstance().getWorldToScreenY(this);
			int c = getDefaultColor();
			int actuallyHeight = height * Const.IMAGE_SCALE;
			// The name is drawn bottom-anchored above the sprite's scaled height, and the title,
			// if any, one name-font line lower.
			y = y - actuallyHeight;
			Utils.drawStringWithBorder(g, this.name, x,y, Const.fontSmallForName, c, 0,Graphics.BOTTOM | Graphics.HCENTER);
			if(titleName!=null)
			Utils.drawStringWithBorder(g, this.titleName, x,y+Const.fontSmallHeightForName, Const.fontSmallForName, c, 0,Graphics.BOTTOM | Graphics.HCENTER);
			
		}
	}
	
	public void setSubState(int monsterState) {
		// Forces STATE_WALK without changing the move target and plays action offset 3, facing by
		// the sign of the last speed.
		state=STATE_WALK;
		
		subState = monsterState;
		direction = ((speed.x.fxValue > 0) ? 3 : 1);
		setAction(animationOffset + 3, ((direction == 3)? true : false) );
	}
	
	public void resetSubState() {
		subState = 0;
	}


    public boolean checkIfMove(Role tempR) {
    	// Returns false within 36 pixels and leaves movement alone; farther away it aims at a
    	// point 24 pixels from the owner on the owner's facing axis and starts a walk.
    	int tempDistance = worldPosition.distanceFastFx(tempR.worldPosition) / 256;
	if(tempDistance > 36) {
		int speedDelta = tempR.moveSpeedNorm - 3;
        // tempDistance is always above 36 here, so the cap makes this |12*(moveSpeedNorm-3)/12|+3;
        // e.g. moveSpeedNorm 5 gives 5.
        int tempSpeed = Math.abs(((tempDistance > 36 ? 36 : tempDistance) - 24) * speedDelta / 12) + 3;
														
		short tempX = (short)tempR.worldPosition.x.intValue();
		short tempY = (short)tempR.worldPosition.y.intValue();
		// 目标点设在主人身后24像素处
		if(tempR.direction % 2 == 0) {
			// Even directions shift y (0 adds 24, others subtract it); odd directions shift x (1
			// adds 24, others subtract it).
			if(tempR.direction == 0) {
				tempY += 24;
			} else {
				tempY -= 24;
			}		
		} else {
			if(tempR.direction == 1) {
				tempX += 24; 
			} else {
				tempX -= 24;
			}
		}
		// Beyond 100 pixels the position jumps straight to the target, so setMoveTarget finds zero
		// distance, and the map is told through setPosition on the next walk step.
		if(tempDistance > 100) {
			//瞬移
			worldPosition.set(tempX, tempY);
		}
		// tempSpeed is at least 3 after the +3, so it always passes setMoveTarget's positive-speed
		// check.
		setMoveTarget(tempX, tempY, (short)Math.max(tempSpeed, 0));
		return true;
    	} else  {
    		return false;
    	}
    }
}
