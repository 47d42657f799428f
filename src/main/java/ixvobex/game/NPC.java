/*
 * Represents a non-player map object. initialize loads its sprite by model id, and the server
 * position is kept as moveTarget. A small state machine runs it: update only advances walking and
 * fighting, while standing and death trigger side effects in setState. Packets update HP and hpMax
 * and notify observers; the monster HP HUD becomes one only while the object is aimed. paintName
 * draws the base name, then a red text line, then a task-status icon above it.
 */
package ixvobex.game;

import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

public class NPC extends GameObject {
	public static final int ACTION_STAND_BEGIN = 0;
	public static final int STATE_WALK = 0;
	public static final int STATE_STAND = 1;
	public static final int STATE_FIGHTING = 2;
	public static final int STATE_DEAD = 3;
	public static final int STATE_RESPAWN = 4;
	
	public int hpMax = 100;
	public int hp = 100;
	public byte level = 1;
	
	public int modelId;
	/**所有者*/
	public int owner;
	int moveSpeed = 1;
	
	private int fxMoveDistance = 0;	
	Vector2dFx moveTarget = new Vector2dFx();	
	Vector2dFx speed = new Vector2dFx();
	public int direction = 1;
	
	short state = STATE_STAND;
	//npc 功能类型 是否军团战 etc
	private int npcFuntionType;
	public static final int ARENA_SCORE_FIRST = 1;//军团战
	private int npcTaskFlag;//任务状态 1未完成 2未接受 3已完成
	public static final int TASK_UNFINISH = 1;
	public static final int TASK_NOT_ACC = 2;
	public static final int TASK_FINISH = 3;
	public static final int TASK_NONE = 0;//所有任务完成

	public static final int TASK_SUBMIT = 4;
	private GameImage npcFlag;
	private int npcFlagIndex = -1;
	private int npcFlagW = 0;
	private int npcFlagH = 0;
	private String arenaString = "每周积分冠军";
	private boolean initialized = false;
	int animationOffset = 0;
	/**
	 * The constructor only stores type, id and name, so asprite stays null until initialize runs.
	 * initialize must come before update or painting.
	 */
	public NPC(int _id,String _name){
		this.type = 3;
		this.id = _id;
		this.name = _name;
	}
	public void initialize(String _name,int _modelId,int _animationId,int direction,int _x,int _y,byte npcTaskType){
		// npcFuntionType is read here, so setNPCFuntionType must be called first for an
		// arena-score NPC to keep its default text. Any other NPC gets a hint below player level
		// 10 and null from then on, and null hides the text line in drawNPCFuntionType.
		if(this.npcFuntionType != NPC.ARENA_SCORE_FIRST){
			if(MyCanvas.player.level < 10)
				this.arenaString = "选中点击“对话”按钮";
			else
				this.arenaString = null;
		}

	    this.aimCircleColor = getDefaultAimColor();
		this.name = _name;
		this.setServerWorldPosition(_x,_y);
		this.modelId = _modelId;		
		// The sprite file under npc/ is named from the model id as formatted by Utils.fillZero2.
		String tempId = Utils.fillZero2(_modelId,2);
		this.asprite = ASpriteInstance.createMapASpriteInstance("npc/npc"+tempId,-1,-1);
		
		this.animationOffset  = _animationId;
		this.direction = direction;
		this.asprite.SetAnim(0);
		// Size comes from animation 0's rect as right minus left and bottom minus top. For
		// example, a rect of {-10,-40,10,0} gives 20 wide by 40 high.
		int[] rect = this.asprite.GetRect();
		this.width = rect[2] - rect[0];
		this.height = rect[3] - rect[1];	
		// setState uses animationOffset and direction, so both must be assigned before this call.
		this.setState(STATE_STAND);
		this.inViewScope = true;
		this.initialized = true;
		this.npcTaskFlag = npcTaskType;
		// Only a positive task type loads the flag image. With 0, npcFlag stays null and
		// drawNpcFlag draws nothing.
		if(npcTaskType > 0)
			this.setNPCTaskType(npcTaskType);
	}
	
	/**
	 * Returns a rich-text clip tag. Unfinished maps to frame 1, not accepted to frame 2, and
	 * finished or any other value to frame 0. These frames differ from the ones setNPCTaskType
	 * uses for the world icon.
	 */
	public static String getNpcTaskType(int npcTaskType){
		int npcFlagIndex = 0;
		
		if(npcTaskType == NPC.TASK_UNFINISH){//当前任务未完成
			npcFlagIndex = 1;
		}else if(npcTaskType == NPC.TASK_NOT_ACC){//任务可接受(可直接交) 
			npcFlagIndex = 2;
		}else if(npcTaskType == NPC.TASK_FINISH){
			npcFlagIndex = 0;
		}
		
		return AdvancedString.setClipImage("uires/wenhao14" , npcFlagIndex);
	}
	
	public int getNpcTaskFlag(){
		return npcTaskFlag;
	}
	
	/**
	 * Reloads the flag image on every call. The frame is 2 for unfinished, 0 for not accepted, 1
	 * for finished, and -1 otherwise, which hides the icon.
	 */
	public void setNPCTaskType(int npcTaskType){
		this.npcTaskFlag = npcTaskType;
		
		this.npcFlag = GameImage.createScreenGameImageFalse("uires/_wenhao27");
		this.npcFlagW = this.npcFlag.getImageWidth();
		this.npcFlagH = this.npcFlag.getImageHeight();
		
		if(npcTaskType == NPC.TASK_UNFINISH){//当前任务未完成
			this.npcFlagIndex = 2;
		}else if(npcTaskType == NPC.TASK_NOT_ACC){//任务可接受(可直接交) 
			this.npcFlagIndex = 0;
		}else if(npcTaskType == NPC.TASK_FINISH){
			this.npcFlagIndex = 1;
		}else{
			this.npcFlagIndex = -1;
		}
	}
	/**军团战显示标志**/
	public static int getNpcFlagIndex(int npcTaskType){
		// Maps 1, 2 and 3 to 12, 10 and 11; every other value maps to 9.
		return npcTaskType == NPC.TASK_UNFINISH ? 12 : (npcTaskType == NPC.TASK_NOT_ACC ? 10 : (npcTaskType == NPC.TASK_FINISH ? 11 : 9));
	}

	/**
	 * 与玩家对话
	 */
	public void onTalkWithPlayer(){
	}
	
	public void update(int fxDeltaTime){
		super.update(fxDeltaTime);
		switch(this.state){
		case STATE_WALK:
			{
				// The fixed-point step is delta times moveSpeed, capped at the remaining distance.
				// For example, with 5 left and a step of 8 the object moves 5. Distance then
				// reaches 0, the position snaps exactly to moveTarget to drop rounding drift, and
				// the object stands.
				int fxDx = fxDeltaTime * moveSpeed;
				int fxSpeedNorm = Math.min(fxDx,fxMoveDistance);
				Vector2dFx s = new Vector2dFx(speed);
				s.scaleFx(fxSpeedNorm);
				fxMoveDistance -= fxSpeedNorm;
				this.worldPosition.add(s);	
				// The map's object bookkeeping and the view-scope flag are refreshed on every
				// step, because the position has changed.
				GameMap.getInstance().updateObject(this);
				inViewScope = ObjectManager.getInstance().isInViewScope(this.worldPosition);
				if(fxMoveDistance == 0){
					this.worldPosition.set(moveTarget);
					this.setState(STATE_STAND);
					}
			}
			break;
		case STATE_FIGHTING:
			// A fighting NPC drops back to standing once its current animation finishes.
			if(this.asprite.isEnd())
				setState(STATE_STAND);			
			break;
		}
	}	
	
	public int getHp(){
		return this.hp;
	}
	
	public int getHpMax(){
		return this.hpMax;
	}
	
	public int getLevel(){
		return this.level;
	}
	
	/**
	 * Returns the last server-given position, not the drawn position, which can lag behind while
	 * walking.
	 */
	public Vector2dFx getServerWorldPosition() {
		return moveTarget;
	}	

	/**
	 * Keeps the base world position and moveTarget equal, so no walk offset remains.
	 */
	public void setServerWorldPosition(int x, int y) {
		super.setServerWorldPosition(x,y);
		moveTarget.set(x,y);
	}
	
	public void setMoveTarget(short _tx,short _ty,short _speed){
	}
	
	public String toString(){
		return "Monster ID:"+this.id+" Name:"+this.name+" @:"+this.worldPosition;
	}
	
	public void onCurrentHpMpSpAp(Packet packet) {
		// The short is a bit mask read in a fixed order: bit 0 means an hp int follows, then bit 1
		// means an hpMax int. For example, flags 3 reads hp then hpMax, while flags 2 reads only
		// hpMax. Observers are notified even when neither bit is set.
		int flags = packet.readShort();
		if ((flags & 0x1) != 0) {
			this.hp = packet.readInt();
		}
		if ((flags & 0x2) != 0) {		
			this.hpMax = packet.readInt();
		}
		notifyObservers();
	}
	
	protected void onAfterAim(boolean aim){
		
		// On gaining aim, the HUD bar subscribes and its interpolation is stopped before it is
		// shown. On losing aim, it unsubscribes and the canvas is told.
		if(aim){
			addObserver(MyCanvas.getInstance().hudMonsterHp);
			MyCanvas.getInstance().hudMonsterHp.stopInterpolation();
			MyCanvas.getInstance().hudMonsterHp.show();
		}else{
			removeObserver(MyCanvas.getInstance().hudMonsterHp);
			MyCanvas.getInstance().onObjectLostAim(this);
		}
	}
	
	/**
	 * 状态改变
	 * @param state
	 */
	public void setState(int state){
		// The state is stored even for values the switch does not handle, and those only log a
		// warning. Standing plays the stand action flipped when direction is 3.
		this.state = (short)state;
		switch (state)
		{
		case STATE_STAND:
			this.setAction(animationOffset+ACTION_STAND_BEGIN,direction==3?true:false);
			break;
		case STATE_DEAD:
			// Observers are dropped before the canvas destroys the actor, so no HUD keeps
			// listening to a dead object.
			removeAllObservers();			
			MyCanvas.getInstance().addEffect(4, this.worldPosition.x.intValue(), this.worldPosition.y.intValue(), false);
			MyCanvas.getInstance().onActorDestroy(this);
			break;
		default:
			System.out.println("警告：怪物忽略了状态广播，状态：" + state);
			break;
		}
	}
	
	public void onObjStartSpellSkill(int skillId,int x,int y,int actionId) {
	}
	
	public void setOwner(int ownerId){
		this.owner = ownerId;
	}
	
	public void setArenaString(String str){
		this.arenaString = str;
	}
	
	public void setNPCFuntionType(int type){
		this.npcFuntionType = type;
	}
	
	private void drawNPCFuntionType(Graphics g){
		if(this.ifDrawName() && this.arenaString != null){
			// The text is centered on the NPC's screen x. It sits above the sprite's scaled
			// height, raised two font lines when the name is shown and aimState is 1, and one line
			// otherwise.
			int drawX = GameMap.getInstance().getWorldToScreenX( NPC.this ) - Const.fontSmallForName.stringWidth(this.arenaString)/2;
			int drawY = GameMap.getInstance().getWorldToScreenY( NPC.this ) - height * Const.IMAGE_SCALE + ((this.isDrawName && this.aimState==1 ) ?  -Const.fontSmallHeightForName*2 : -Const.fontSmallHeightForName);
			Utils.drawStringWithBorder(g, this.arenaString, drawX, drawY, Const.fontSmallForName, 0xFF0000, 0x000000, 0);	
		}
	}
		
	public void paintName(Graphics g){
		super.paintName(g);
		// Drawing order matters: the name, then the text, then the flag, so the icon stacks above
		// both.
		drawNPCFuntionType(g);
		drawNpcFlag(g);
	}
	
	public void drawNpcFlag(Graphics g){
		if(this.npcFlag!=null && this.npcFlagIndex!=-1 ){
			// The icon is centered and placed above the sprite. It rises further only when the
			// name is shown and aimed: two font lines if an arena string exists, one if not.
			int drawX = GameMap.getInstance().getWorldToScreenX( NPC.this ) - this.npcFlagW/2;
			int drawY = GameMap.getInstance().getWorldToScreenY( NPC.this ) 
						- this.npcFlagH  
						- height * Const.IMAGE_SCALE 
						+ (this.isDrawName 
							&& this.aimState==1 ? (this.arenaString != null?-Const.fontSmallHeightForName*2 : -Const.fontSmallHeightForName):0 );
			this.npcFlag.paintImage(g, this.npcFlagIndex, drawX, drawY, 0);
		}
	}
	
}
