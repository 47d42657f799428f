/*
 * Drives the locally controlled player character on top of Role. It turns key and touch input into
 * manual walking, path-following, aiming, skill use and object interaction, and it reports the
 * character's position to the server. Each frame the caller runs updateKeyPress and then update.
 * update dispatches first on state and subState and then on a separate autoFightState, while the
 * paint methods draw the path markers, the touch marker and the progress bars. State changes go
 * through setState, setWalkSubState and setFightSubState, which also reset the timers, path and
 * aim data that the update handlers read. Positions are world units in 8-bit fixed point (256 =
 * 1.0) with 16-unit grid cells, and movement reaches the server through a one-point buffer in
 * trySendMovePacket and sendMovePacket.
 */
package ixvobex.game;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.algorithm.AStar;
import com.jalrofen.sking.algorithm.Node;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Assert;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.model.FindPathModel;
import ixvobex.model.NpcStoreModel;
import ixvobex.model.RolePropertiesModel;
import ixvobex.windows.PopupMenu;

public class MyRole extends Role {
	/**
	 * Pick duration in fixed point (512 is 2 << 8). updatePick returns to standing once
	 * fxPickTimer reaches it, and paintPicking scales its bar by it.
	 */
	public static final int FX_PICK_TIME_OUT = 512;
	/**
	 * Minimum gap in milliseconds between throttled move packets, compared with
	 * System.currentTimeMillis differences in trySendMovePacket and update.
	 */
	private static final short MOVE_SYN_INTERVAL = 500;
	public static final int SYN_MOVE_PER_STEP = 1;
	public static final int MOVE_CHECK_RATE = 8;
	public static final int MOVE_SPEED_RATE = 2;
	/**
	 * Auto-fight modes held in autoFightState; update and updateKeyPress each dispatch on it after
	 * their main state handling.
	 */
	public static final int STATE_AUTO_FIGHT_NORMAL = 0;
	private static final int STATE_AUTO_FIGHT_ATTACK = 1;
	private static final int STATE_AUTO_FIGHT_VICTIM = 2;
	/**
	 * Victim-mode timeout in whole units; updateAutoFightVictim compares its timer with
	 * AUTO_FIGHT_TIME_OUT << 8 = 5120 fixed point.
	 */
	private static final int AUTO_FIGHT_TIME_OUT = 20;
	/**
	 * Minimum fixed-point time between automatic attacks, shared by all instances;
	 * onCurrentHpMpSpAp sets it from the attack speed field.
	 */
	public static int fxAutoFightInterval = 0;

	/**
	 * Results of skillReady; only SKILL_OK lets useSkill and useCachedSkill enter the fight state.
	 */
	private static final int SKILL_OK = 0;

	private static final int SKILL_FAIL_DIZZY = 1;
	private static final int SKILL_FAIL_SILENCE = 2;
	private static final int SKILL_FAIL_PREPARE = 4;
	private static final int SKILL_FAIL_INVALID_STATE = 5;
	private static final int SKILL_FAIL_NO_ENOUGH_MANNA = 6;
	private static final int SKILL_FAIL_TATAL = 7;
	/**
	 * Interaction kinds returned by getDefaultInteraction and carried out by
	 * interactionOnCloseTarget; getInteractonDistanceFx maps each kind to an arrival distance.
	 */
	public static final int INTERACTION_NONE = 0;
	public static final int INTERACTION_ATTACK = 1;
	public static final int INTERACTION_TALK_NPC = 2;
	public static final int INTERACTION_TALK_OTHER = 3;
	public static final int INTERACTION_OPEN_BOX = 4;
	public static final int INTERACTION_PICK_RES_ITEM = 5;

	/**
	 * AIM_MODE_NEAREST lets updateAutoFightNormal re-pick the target automatically, while
	 * AIM_MODE_SWITCH keeps a target the player chose by touch or key.
	 */
	public static final int AIM_MODE_SWITCH = 0;
	public static final int AIM_MODE_NEAREST = 1;

	private int aimMode = AIM_MODE_NEAREST; //目标的确定方式

	private static final int SKILL_NET_DELAY = 2000;
	/**
	 * Fixed-point period between automatic aim refreshes in updateAim; 128 is half of 256.
	 */
	private static final int FX_AIM_INTERVAL = 128;



	/**
	 * NPC details captured in interactionOnCloseTarget when a talk interaction starts.
	 */
	public String npcContext_npcName;
	public int npcContext_npcId;
	public int npcContext_imageId;
	/**
	 * Icons are keyed by the decimal string of the int key, so addIcon(5, d) stores under "5", and
	 * a repeated key replaces the earlier entry.
	 */
	private Hashtable iconDB = new Hashtable(15);

	public void addIcon(int key, Object data) {
		iconDB.put("" + key, data);
	}



	/**
	 * Target point recorded when the 0x4f chant starts; updateFight uses it instead of the
	 * target's current position when that chant completes.
	 */
	private int staticScopeSkillX = 0;
	private int staticScopeSkillY = 0;

	/**
	 * When true, reaching a move target only stops and aims at something nearby instead of running
	 * the default interaction. Touching ground or a new object sets it; attacks and skills clear
	 * it.
	 */
	public boolean touchIfNoAimMove = false;

	private GameImage pathPointImage_1 = null;
	private GameImage pathPointImage_2 = null;
	
	private Vector pointPath = null; // 逻辑上路径点

	/**
	 * Cleared once the player is within 32 units of the last shown node, or by reSetPointPath. The
	 * next paintPath then empties pointPath and sets this flag back to true.
	 */
	private boolean ifDrawPointPath = true;

	/**
	 * Direction used when the walk animation was last refreshed; -1 forces actorMove to call
	 * updateBaseAction on its next step.
	 */
	public int lastDirection = -1;

	/**
	 * Fixed-point radius for choosing and keeping targets, loaded from player.properties as cells
	 * times 16 times 256.
	 */
	public int fxAimScope = 0;

	public int fxNormalAttackScope = 0;


	/**
	 * Currently targeted object; aimAt and onObjectLostAim keep its onAimed flag in step with this
	 * field.
	 */
	public GameObject aimObject = null;
	public GameObject lastAimNpc = null;
	/**
	 * Target locked by auto-fight attack mode; while it is non-null, updateAutoFightNormal does
	 * not re-pick the nearest target.
	 */
	public GameObject attackObject = null;


	/**
	 * Accumulates frame time until FX_AIM_INTERVAL, at which point updateAim rebuilds the
	 * candidate list.
	 */
	private int fxAimTimer = 0;
	int fxIdleTimer = 0;

	/**
	 * Fixed-point wait before the idle animation, (randNextInt(4) + 5) << 8; a draw of 2 gives 7
	 * << 8 = 1792.
	 */
	int fxIdlePlayInterval = 0;

	int autoFightState = STATE_AUTO_FIGHT_NORMAL;
	int fxAutoFightTimer = 0;
	int fxAutoFightVictimTimer = 0;

	/**
	 * Skill whose data drives range, chant and effects; it is reset to 5001, the id used for the
	 * normal attack, after a skill is released.
	 */
	public int displayID = 0;

	public int atkSpeed;
	public int yuanbao = 0;

	/**
	 * Chant progress in fixed point during fight sub-state 52, clamped there to FX_CHANT_TIME_OUT;
	 * paintChanting draws its bar from it.
	 */
	public int fxChantTimer = 0;

	/**
	 * World point of the last ground touch. paint converts it to screen coordinates each frame, so
	 * the marker stays on the map as the camera moves.
	 */
	public int touchAnimationWorldX;

	public int touchAnimationWorldY;
	
	/**
	 * Loads the two path marker images and starts with an empty shown path, object type 0 and a
	 * fresh properties model.
	 */
	public MyRole(int actorType, int id, int accountId, String name) {
		super(actorType, id, accountId, name);
		pathPointImage_1 = GameImage.createOverAllGameImageTrue("common/pathPoint1");
		pathPointImage_2 = GameImage.createOverAllGameImageTrue("common/pathPoint2");
		pointPath = new Vector(6, 6);
		type = 0;
		property = new RolePropertiesModel();
	}
	
	/**
	 * Runs while a mount is being prepared. paintRising draws its progress and resets it once
	 * rideTimeout is reached, and onRideTerminated resets it early.
	 */
	public StopWatch rideTimer = new StopWatch();
	
	public int rideTimeout = 1000;
	
	/**
	 * Throttles the once-per-second location text refresh and path-arrival check in update.
	 */
	private StopWatch positionTimer = new StopWatch();

	/**
	 * Candidate targets rebuilt by updateAim and forceUpdateAim; setAimManager replaces it when
	 * the safe-area flag changes.
	 */
	private AimActorManager aimManager = new AimActorManager(false, this);

	Vector opponentMovePoints = new Vector();

	/**
	 * The buffer holds one point, because every append in trySendMovePacket is followed by
	 * sendMovePacket, which resets this count to 0.
	 */
	private byte numMovePoints = 0;
	private short movePoints[] = new short[3]; //对每一个点采用3个short,direciton,x,y

	/**
	 * Time in milliseconds of the last appended move point; it drives the 500 ms throttle.
	 */
	private long lastMovePacketTime = 0;

	/**
	 * Fixed-point timer for state 6; update returns to standing once it passes 1280 (5 << 8).
	 */
	int fxTimer = 0;
	
	/**
	 * Last state and position reported to the server; update compares against them to decide
	 * whether a standing player needs a fresh packet.
	 */
	private int lastMoveX = -1;
	private int lastMoveY = -1;
	private int lastMoveState = -1;

	/**
	 * Screen rectangle (x, y, width, height) of the last touch highlight, filled by playerTouch
	 * and outlined by drawTouchPointer.
	 */
	private int touchRect[] = new int[4];

	/**
	 * Set by a ground touch. paint draws the touch animation only while this is set in state 0,
	 * and clears it in any other state.
	 */
	private boolean isTouch = false;
	
	int oldState = -1;// 记录战斗前的状态
	int oldSubState = -1;// 记录战斗前的子状态
	/**
	 * Animation playing when setFightSubState was entered; sub-state 54 restores it when it
	 * resumes an interrupted chant.
	 */
	int oldAction = -1;

	/**
	 * Display id of a skill that failed skillReady in useSkill, or -1 for none. useCachedSkill
	 * retries it, and auto-fight normal mode clears it.
	 */
	public int cachedSkill = -1;
	
	/**
	 * Destination for walking and approaching, set by setMoveTarget, setTaskMoveTarget and by
	 * setState when a skill target is out of reach.
	 */
	public Vector2dFx moveTarget = new Vector2dFx();
	
	/**
	 * Position in fixed-point grid cells from the previous location refresh, used to detect a cell
	 * change.
	 */
	Vector2dFx worldPositionInGrid = new Vector2dFx(0,0);

	StringBuffer sb = new StringBuffer();
	
	/**
	 * Map name followed by cell coordinates, rebuilt by updateWordPositionWithMap when the cell
	 * changes.
	 */
	public String mapNameWithPosition = "皮斯村(0，0)";
	
	/**
	 * Sets identity, vitals and position directly on the fields, so camera and map registration
	 * are not touched here. Level must be positive.
	 */
	public void initialize(String name, int lv, int x, int y, int direction,int hp, int mp, int maxHp, int maxMp) {
		this.name = name;
		this.level = (lv);
		Assert.doAssert(level > 0, "等级不可能小于等于0！");
		setDirection(direction);
		this.hp = (hp);
		this.mp = (mp);
		this.hpMax = (maxHp);
		this.mpMax = (maxMp);
		worldPosition.set(x, y);
		
		// Idle delay is drawn the same way updateStand draws it.
		fxIdlePlayInterval = (Utils.randNextInt(4) + 5) << 8;
		pickingProgressImage = GameImage.createMapGameImageTrue("uires/duqu00");
		chantingProgressImage  = GameImage.createMapGameImageTrue("uires/duqu200");
	}
	

	/**
	 * Puts the companion back into the object lists at the player's position and sends it toward a
	 * point 24 units to its left at the player's normal speed.
	 */
	public void reStartMyCompanion() {
		if (companion != null) {
			// 重新添加和家族宠物
			ObjectManager.getInstance().reAddCompanion(companion);
			companion.worldPosition.set(worldPosition);
			// 重新添加到坐标列表中
			GameMap.getInstance().addSortedGameObject(companion, this);
			// 设置同服务器坐标
			companion.setMoveTarget((short) (companion.worldPosition.x.intValue() - 24), (short) (companion.worldPosition.y.intValue()), (short) moveSpeedNorm);
		}
	}
	
	/**
	 * Loads the aim and attack scopes for the profession, except when the current screen id is 11
	 * or 6.
	 */
	public void setRoleAnimation(int profession, int dressIndex, int suiteId) {
		super.setRoleAnimation(profession, dressIndex, suiteId);
		int tempId = CtrlManager.getInstance().getCurScreen().getID();
		if (tempId != 11 && tempId != 6) {
			loadRoleConfigure(profession);
		}
	}
	
	public void setAimManager(boolean isSafeArea) {
		aimManager = new AimActorManager(isSafeArea, this);
	}
	
	

	/**
	 * The local player's movement is driven here, so an incoming move packet only logs an error.
	 */
	public void onPlayerMove(Packet ptk) {
		System.out.println("错误：主角不应该收到移动包！！！！！");
	}

	/**
	 * Returns true when the move is clear. The delta is added in fixed point and shifted down to
	 * whole units, then each of the four shadow corner offsets is tested with isBlock; any blocked
	 * corner gives false.
	 */
	public boolean checkBlockWithShadowFx(GameObject actor, int fxDx, int fxDy) {
		int mx = actor.worldPosition.x.fxValue + fxDx;
		int my = actor.worldPosition.y.fxValue + fxDy;
		mx >>= 8;
		my >>= 8;
		GameMap map = GameMap.getInstance();

		for (int i = 0; i < 4; i++) {
			int x = mx + shadowRectOffsetX[i];
			int y = my + shadowRectOffsetY[i];

			if (map.isBlock(x, y))
				return false;
		}

		return true;
	}
	
	/**
	 * Computes this frame's step and, if the step would hit a block, asks the helpers whether to
	 * slide sideways. Directions 0 and 2 try the vertical helper at two shadow corners and get 1
	 * or 3 back; directions 1 and 3 try the horizontal helper and get 0 or 2. The input direction
	 * is returned when the step is clear or no slide is found, and the scaled step is left in
	 * moveSpeed.
	 */
	private int checkChangMove(int direction, int fxDeltaTime) {
		int newDirection = -1;
		moveSpeed.set(MOVE_SPEED_X[direction], MOVE_SPEED_Y[direction]);
		moveSpeed.scale(moveSpeedNorm);

		
		moveSpeed.scaleFx(fxDeltaTime);
		if (!checkBlockWithShadowFx(this, moveSpeed.x.fxValue, moveSpeed.y.fxValue)) {
			switch (direction) {
			case 0:
				newDirection = computeChangeMoveDirectionVertical(
						shadowRectOffsetX[0], shadowRectOffsetY[0], moveSpeed);
				if (newDirection == -1) {
					newDirection = computeChangeMoveDirectionVertical(
							shadowRectOffsetX[1], shadowRectOffsetY[1], moveSpeed);
				}

				break;
			case 1:
				newDirection = computeChangeMoveDirectionHorizontal(
						shadowRectOffsetX[0], shadowRectOffsetY[0], moveSpeed);
				if (newDirection == -1) {
					newDirection = computeChangeMoveDirectionHorizontal(
							shadowRectOffsetX[3], shadowRectOffsetY[3], moveSpeed);
				}
				break;
			case 2:
				newDirection = computeChangeMoveDirectionVertical(
						shadowRectOffsetX[2], shadowRectOffsetY[2], moveSpeed);
				if (newDirection == -1) {
					newDirection = computeChangeMoveDirectionVertical(
							shadowRectOffsetX[3], shadowRectOffsetY[3], moveSpeed);
				}
				break;
			case 3:
				newDirection = computeChangeMoveDirectionHorizontal(
						shadowRectOffsetX[1], shadowRectOffsetY[1], moveSpeed);
				if (newDirection == -1) {
					newDirection = computeChangeMoveDirectionHorizontal(
							shadowRectOffsetX[2], shadowRectOffsetY[2], moveSpeed);
				}
				break;
			};
		}
		if (newDirection == -1) {
			newDirection = direction;
		}
		return newDirection;

	}



	/**
	 * In manual sub-state 101, keys 13, 14, 15 and 16 step in directions 0, 2, 1 and 3 for this
	 * frame, and key 0 returns to standing. In any other walk sub-state, a direction key drops the
	 * find-path request and switches to 101 without moving until the next frame.
	 */
	private void keyPressWalk(int serialKey, int fxDeltaTime) {
		if (subState == 101) {
			switch (serialKey) {
			case 13:
				actorMove(0, fxDeltaTime);
				break;

			case 14:
				actorMove(2, fxDeltaTime);
				break;

			case 15:
				actorMove(1, fxDeltaTime);
				break;

			case 16:
				actorMove(3, fxDeltaTime);
				break;

			case 0:
				setState(1);
				break;

			default:
				break;
			}
		} else {
			switch (serialKey) {
			case 0:
				break;
				
			case 13:
			case 14:
			case 15:
			case 16:
				FindPathModel.getInstance().removeAll();
				subState = 101;
				lastDirection = -1;
			default:

				break;
			}
		}
	}

	/**
	 * Appends the current direction and position to the move buffer and sends it. With sendAtOnce
	 * the packet goes out now. Otherwise it goes out only after 500 ms since the last point and
	 * only if the position differs from the last one sent, so a stationary player sends nothing.
	 */
	private void trySendMovePacket(boolean sendAtOnce) {
		long currentTime = System.currentTimeMillis();
		if (sendAtOnce) { //需立即执行
			movePoints[numMovePoints * 3] = (short) direction;
			movePoints[numMovePoints * 3 + 1] = (short) worldPosition.x.intValue();
			movePoints[numMovePoints * 3 + 2] = (short) worldPosition.y.intValue();
			numMovePoints++;

			lastMoveState = state;
			lastMoveX = worldPosition.x.intValue();
			lastMoveY = worldPosition.y.intValue();

			lastMovePacketTime = currentTime;

			sendMovePacket();

		} else if (currentTime - lastMovePacketTime >= MOVE_SYN_INTERVAL) {
			if (!worldPosition.equalTo(lastMoveX, lastMoveY)) {
			
				movePoints[numMovePoints * 3] = (short) direction;
				movePoints[numMovePoints * 3 + 1] = (short) worldPosition.x.intValue();
				movePoints[numMovePoints * 3 + 2] = (short) worldPosition.y.intValue();
				numMovePoints++;
	
				lastMoveState = state;
				lastMoveX = worldPosition.x.intValue();
				lastMoveY = worldPosition.y.intValue();
	
				lastMovePacketTime = currentTime;
	
				if (numMovePoints == 1) {
					sendMovePacket();
				}
			}
		}
	}

	/**
	 * Packet 2020 carries the id, a byte that is 0 only in state 0, and the buffered point as
	 * cells; for example, world x 200 and y 40 give cells 12 and 2.
	 */
	private void sendMovePacket() {
		DataStream stream = new DataStream();

		stream.writeHeader(2020);
		stream.writeInt(id);
		if (state != 0)
			stream.writeByte(1);
		else
			stream.writeByte(0);

		// 以格子为单位发送坐标
		stream.writeByte(movePoints[1] / 16);
		stream.writeByte(movePoints[2] / 16);

		stream.flush(MyCanvas.socket);
		numMovePoints = 0;
	}

	public void fireSkill(int skillId) {
		
	}

	/**
	 * The shown path is drawn first, so the character paints over it. The touch animation is
	 * advanced here with the canvas frame time only while in state 0.
	 */
	public void paint(Graphics g) {
	    paintPath(g);
		if (state != 0) {
			isTouch = false;
		} else {
			if (isTouch) {
				MyCanvas.getInstance().touchAnimation.setPosition(GameMap.getInstance().getWorldToScreenX(touchAnimationWorldX), GameMap.getInstance().getWorldToScreenY(touchAnimationWorldY));
				MyCanvas.getInstance().touchAnimation.update(MyCanvas.sFxDeltaTime);
				MyCanvas.getInstance().touchAnimation.paint(g);
			}
			
		}
		super.paint(g);
	}

	/**
	 * Runs once per frame in a fixed order: the main state handler, the auto-fight handler,
	 * animations, the move sync and the once-a-second location check. State 0 runs
	 * updateCloseTarget only in sub-state 102, because manual walking moves inside updateKeyPress.
	 */
	public void update(int fxDeltaTime) {
		switch (state) {
		case 1:
			updateStand(fxDeltaTime);
			break;

		case 0:
			if (subState == 102) {
				updateCloseTarget(fxDeltaTime);
			} 
			break;

		case 2:
			updateFight(fxDeltaTime);
			break;

		case 7:
			updatePick(fxDeltaTime);
			break;

		case 6:
			fxTimer += fxDeltaTime;
			// 1280 is 5 << 8. setExitLock sets this timer far above that limit, so the next update
			// leaves state 6.
			if (fxTimer > 1280) {
				setState(1);
				System.out.println("todo:显示传送超时。");
				
			}
			break;
		default:

			break;
		}

		fxAutoFightTimer += fxDeltaTime;
		fxAutoFightTimer = Utils
				.sClampInt(0, fxAutoFightTimer, Integer.MAX_VALUE);
		switch (autoFightState) {
		case STATE_AUTO_FIGHT_NORMAL:
			updateAutoFightNormal(fxDeltaTime);
			break;

		case STATE_AUTO_FIGHT_ATTACK:
			updateAutoFightAttack(fxDeltaTime);
			break;

		case STATE_AUTO_FIGHT_VICTIM:
			updateAutoFightVictim(fxDeltaTime);
			break;
		}
		// The target's name display follows the player's, which fight sub-state 52 turns off and
		// auto-fight normal mode turns back on.
		if (aimObject != null) {
			aimObject.isDrawName = this.isDrawName;
		}
		// In state 3 the body animation is no longer updated once it has ended.
		if (asprite != null)
			if (state != 3)
				asprite.update(fxDeltaTime);
			else if (!asprite.isEnd())
				asprite.update(fxDeltaTime);


		// Hurt and buffer effects are destroyed and released as soon as they finish.
		if (hurtASpriteInstance != null && !hurtASpriteInstance.isEnd()) {
			hurtASpriteInstance.update(fxDeltaTime);
		} else {
			if (hurtASpriteInstance != null)
				hurtASpriteInstance.destroy();
			hurtASpriteInstance = null;
		}

		
		if (hurtASpriteBuffer!= null && !hurtASpriteBuffer.isEnd()) {
			hurtASpriteBuffer.update(fxDeltaTime);
		} else {
			if (hurtASpriteBuffer!= null)
				hurtASpriteBuffer.destroy();
			hurtASpriteBuffer = null;
			
		}

	
		if (upgradeAnimation != null) {
			if (!upgradeAnimation.isEnd()) {
				upgradeAnimation.update(fxDeltaTime);
			} else {
				upgradeAnimation.destroy();
				upgradeAnimation = null;
			}
		}

		// Every 500 ms, except in state 6, a standing player whose state or position differs from
		// the last report is sent at once, and any point still in the buffer is flushed.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastMovePacketTime) >= MOVE_SYN_INTERVAL && state != 6) {
			if (state == 1) {
				if ((lastMoveState != state) || !worldPosition.equalTo(lastMoveX, lastMoveY)) {
					trySendMovePacket(true);
				}
			}
			if (numMovePoints > 0) {
				sendMovePacket();
			}
		}
		
		if (!positionTimer.isStarted()) {
			positionTimer.startTime();
		}
		// Once the timer passes 1000, the location text is refreshed. The shown path is hidden,
		// and the find-path task id cleared, when the player is within 32 units of its last node
		// on both axes.
		if (positionTimer.getTimeElaps() > 1000) {
			positionTimer.startTime();
			updateWordPositionWithMap();

			if (pointPath != null && !pointPath.isEmpty()) {
				Node lastNode = (Node) pointPath.lastElement();
				if (Math.abs(lastNode.x - worldPosition.x.intValue()) < 32 && Math.abs(lastNode.y - worldPosition.y.intValue()) < 32) {
					ifDrawPointPath = false;
					FindPathModel.getInstance().targetTaskID = 0;
				}
			}
		}
	}

	// 主角死亡,清除寻路等
	public void mySelfDead() {
		updateBaseAction();
		FindPathModel.getInstance().removeAll();
	}

	/**
	 * Sets state and runs its entry actions: 0 enters manual walking, 1 resets to idle sub-state
	 * 11, 3 dismounts and plays a sound, 6 sends the position at once and 7 restarts the pick
	 * timer. State 2 requires aimObject and chooses between approaching and casting.
	 */
	public void setState(int _state) {
		this.state = _state;
		do {
			switch (_state) {
			case 0:
				setWalkSubState(101);
				break;

			case 1:
				updateBaseAction();
				subState = 11;
				fxIdleTimer = 0;
				break;

			case 3:
				onPlayerRideOff();
				updateBaseAction();
				Global.gSoundScript.playEventSound(
						300, new Integer(profession));
				break;

			case 2:
				Assert.doAssert(aimObject != null, "施法对象应该不为空！");
				SkillData aSkillData = null;

				aSkillData = SkillData.getSkillData(displayID);
				// Applies to the normal attack 5001 and to skills of range type 1, 2 or 4; for
				// other types only the state changes. Example: hit distance 3 gives 768, so a
				// target 1024 away is out of reach and the player walks to its server position in
				// sub-state 51.
				if (skillId == 5001 || aSkillData != null
						&& (aSkillData.skillRangeType == 1
						|| aSkillData.skillRangeType == 2
						|| aSkillData.skillRangeType == 4)) {
					int fxDist = 0;
					if (aSkillData != null
							&& (aSkillData.skillAimType == 2
							|| aSkillData.skillAimType == 4)) {
						// Aim types 2 and 4 use distance 0, so these skills start casting at once.
						fxDist = 0;
					} else {
						fxDist = worldPosition.distanceFastFx(aimObject
								.getServerWorldPosition());
					}
					// Without skill data, the configured normal attack range is used.
					int atkScope = fxNormalAttackScope;
					if (aSkillData != null) {
						atkScope = aSkillData.skillHitDistance << 8;
					}
					if (fxDist <= atkScope) {
						setFightSubState(52, 0);
														
					} else {
						moveTarget.set(aimObject.getServerWorldPosition());
						setFightSubState(51, 0);
														
					}
				}
				break;
			case 6:
				lastDirection = -1;
				updateBaseAction();
				fxTimer = 0;
				trySendMovePacket(true);
				break;
				
			case 7:
				fxPickTimer = 0;
				updateBaseAction();
				Global.gSoundScript.playEventSound(7, null);
				break;
			}
		} while (false);
	}

	/**
	 * Sub-state 11 counts idle time, paused while a mount is being prepared, and plays animation 6
	 * when the time runs out and no horse sprite is set. Sub-state 12 waits for that animation to
	 * end and draws a new delay. Sub-state 13 starts a 5001 chant on an aim that checkPk allows,
	 * or else returns to walking.
	 */
	protected void updateStand(int fxDeltaTime) {
		switch (subState) {
		case 11:
			if (!rideTimer.isStarted()) {
				fxIdleTimer += fxDeltaTime;
			}
			if (fxIdleTimer > fxIdlePlayInterval
					&& horseSprite == null) {
				asprite.SetAnim(6);
				subState = 12;
				// The companion follows the idle animation by switching its own state.
				if (companion != null) {
					companion.state = 6;
					companion.updateBaseAction();
				}
				fxIdleTimer = 0;
			}
			break;

		case 12:
			if (asprite.isEnd()) {
				fxIdlePlayInterval = (Utils.randNextInt(4) + 5) << 8; // 随机间隔
				fxIdleTimer = 0;
				subState = 11;
				if (companion != null) {
					companion.state = 1;
					companion.updateBaseAction();
				}
				asprite.SetAnim(1);
			}
			break;

		case 13:
			if (aimObject != null) {
				boolean check = MyCanvas.getInstance().checkPk(aimObject.id);
				if (check) {
					skillId = 5001;
					displayID = 5001;
					playChantSkill(skillId, aimObject.worldPosition.x.intValue(), displayID, FX_CHANT_TIME_OUT);
				} else {
					fxChantTimer = 0;
					setState(0);
				}
			} else {
				fxChantTimer = 0;
				setState(0);
			}
			break;
		}
	}
	
	public boolean isOffline() {
		return this.state == 5;
	}
	
	/**
	 * Names show when isArenaStateBattle is false; otherwise they show only when both the
	 * display-name setting and isDrawName are on.
	 */
	public boolean ifDrawName() {
		return !isArenaStateBattle() || MyCanvas.sGameSetting.displayMyName && isDrawName;
	}

	/**
	 * Handles one frame of manual movement. checkChangMove may turn the request to slide past a
	 * corner; then the player is snapped to the cell edge on the old axis and nudged along the new
	 * one by at most one frame's distance. Otherwise the full step is taken if clear, or the
	 * player is snapped against the obstacle, and then camera and server are updated.
	 */
	public void actorMove(int _direction, int fxDeltaTime) {
		FindPathModel.getInstance().removeAll();
		this.direction = _direction;

		// This holds the requested direction, since direction was just assigned from it.
		int oldDirection = direction;
		direction = checkChangMove(direction, fxDeltaTime);

		setDirection(direction);
		// The animation is refreshed only when the direction changes.
		if (lastDirection != direction) {
			lastDirection = direction;
			updateBaseAction();
		}
		if (isStopMove()) {
			MyCanvas.getInstance().createMoveString("禁止移动！", this);
		} else {


			moveSpeed.set(MOVE_SPEED_X[direction], MOVE_SPEED_Y[direction]);
			moveSpeed.scale(moveSpeedNorm);

			if (oldDirection != direction) {
				this.alignPlayer(oldDirection);
				this.tryAlignPlayer(direction, moveSpeedNorm * fxDeltaTime);
			} else {

				moveSpeed.scaleFx(fxDeltaTime);
				if (checkBlockWithShadowFx(this, moveSpeed.x.fxValue, moveSpeed.y.fxValue)) {
					worldPosition.add(moveSpeed);

				} else {
					this.alignPlayer(direction);
				}
			}
			setPosition(worldPosition);

			trySendMovePacket(false);
		}
	}

	/**
	 * Places the player at the given position; setPosition also moves the camera and refreshes the
	 * view lists.
	 */
	public void onRestorePlayerPos(byte dir, short x, short y) {
		setDirection(dir);
		this.setPosition(new Vector2dFx(x, y));
	}

	
	/**
	 * Reads x and then y from the packet, an order that must match the sender.
	 */
	public void onReliveSameMapPos(Packet ptk) {
		short tempX = ptk.readShort();
		short tempY = ptk.readShort();
		setPosition(new Vector2dFx(tempX, tempY));
		GameMap.getInstance().initMapBuffer();
	}

	/**
	 * Starts the mount preparation timer; paintRising uses ridePrepareTime as the bar's total.
	 */
	public void prepareRiseHorse(int ridePrepareTime) {
		this.rideTimeout = ridePrepareTime;
		rideTimer.startTime();
	}

	/**
	 * Level and maximum experience always update, but the skill point message, effect,
	 * notification and sound are skipped in state 3.
	 */
	public void onPlayerLevelUp(int level, int maxExp, int skillPoint) {
		this.level = level;
		this.maxExperience = maxExp;
		if (state != 3) {
			if (skillPoint > 0) {
				String s = "+获得技能点:" + skillPoint;
				int w = Const.fontSmall.stringWidth(s);
				MyCanvas.getInstance().showGetItemHud(s, w + 10);
			}
			this.upgradeAnimation = ASpriteInstance.createMapASpriteInstance(Const.EFFECT75, -1, -1);
			upgradeAnimation.SetAnim(0);
			this.notifyObservers();

			Global.gSoundScript.playEventSound(304, null);
		}
	}

	public void onBreakSkill(int skillId) {
		super.onBreakSkill(skillId);
		MyCanvas.getInstance().createMoveString("被打断", this);
	}

	

	/**
	 * Moves the player and then updates what depends on it: first the camera, then the map
	 * ordering, the object manager's view lists, and finally the effects scroll, which reads the
	 * camera just updated.
	 */
	public void setPosition(Vector2dFx position) {
		worldPosition.set(position);
		GameMap map = GameMap.getInstance();
		// 更新摄像机
		map.updateCamera(worldPosition.x.intValue(), worldPosition.y.intValue());
		map.updateObject(this);
		ObjectManager.getInstance().onMyRoleMove();
		ObjectManager.getInstance().updateObjectsInView();
		// 更新特效显示位置
		MyCanvas.effectsManager.updateScroll(map.camX, map.camY);
	}

	/**
	 * Rebuilds the candidate list at once and marks the present aim as current, so nextActor
	 * continues from it. The aim itself is not changed.
	 */
	private void forceUpdateAim() {
		fxAimTimer = 0;
		aimManager.removeAll();
		int fxDist = 0;
		GameObject obj = (GameObject) GameMap.getInstance().drawList.getHead();
		for (; obj != null; obj = (GameObject) obj.next) {
			fxDist = worldPosition.distanceFastFx(obj.worldPosition);
			if (obj.isAimable() && fxDist < fxAimScope
					&& obj.isArenaStateBattle() && obj.getState() != 3) {
				aimManager.add(obj);
			}
		}
		if (aimObject != null) {
			aimManager.setCurrent(aimObject);
		}

	}



	/**
	 * The object must be non-null. Only on a change is the old aim released and the new one
	 * marked; type 3 objects are remembered in lastAimNpc, and the default action button is set
	 * for the new target.
	 */
	public void aimAt(GameObject object) {
		Assert.doAssert(object != null, "瞄准对象不能为空！");
		if (aimObject != object) {
			onObjectLostAim();
			aimObject = object;
			aimObject.onAimed(true);
			if (aimObject.type == 3) {
				lastAimNpc = aimObject;
			}
			MyCanvas.getInstance().setDefaultAction(getDefaultInteraction(object));
		}
	}

	/**
	 * Every FX_AIM_INTERVAL, collects aimable objects within fxAimScope that pass
	 * isArenaStateBattle and are not in state 3. It aims at the first candidate of type 2, 3 or 6,
	 * falling back to the first candidate; with types 5 then 2, the loop aims at index 0 and then
	 * index 1, ending on the type 2 object. With no candidates, the aim is dropped.
	 */
	private void updateAim(int fxDeltaTime) {
		fxAimTimer += fxDeltaTime;
		if (fxAimTimer >= FX_AIM_INTERVAL) {
			fxAimTimer = 0;
			aimManager.removeAll();
			int fxDist = 0;
			GameObject obj = (GameObject) GameMap.getInstance().drawList.getHead();
			for (; obj != null; obj = (GameObject) obj.next) {
				fxDist = worldPosition.distanceFastFx(obj.worldPosition);
				if (obj.isAimable() && fxDist < fxAimScope
						&& obj.isArenaStateBattle()
						&& obj.getState() != 3) {
					aimManager.add(obj);
				}
			}
			if (aimManager.size() > 0) {
				for (int i = 0; i < aimManager.size(); i++) {
					GameObject newAimObject = null;
					if (aimManager.getElementAt(i).type == 3
							|| aimManager.getElementAt(i).type == 6
							|| aimManager.getElementAt(i).type == 2) {
						newAimObject = aimManager.getElementAt(i);
						aimAt(newAimObject);

						if (aimManager.getElementAt(0).type == 3
								|| aimManager.getElementAt(0).type == 6
								|| aimManager.getElementAt(0).type == 2) {
							newAimObject = aimManager.getElementAt(0);
							aimAt(newAimObject);
						}
						break;
					} else {
						newAimObject = aimManager.getElementAt(0);
						aimAt(newAimObject);
					}
				}
				// The monster HP display is shown whenever a candidate was aimed at.
				MyCanvas.getInstance().hudMonsterHp.show();
			} else {
				onObjectLostAim();
			}
		}
	}

	
	private GameImage pickingProgressImage = null;
	private GameImage chantingProgressImage = null;
	
	/**
	 * Computes only the displayed route, not the route the player follows.
	 */
	public void showPathPoint(Vector2dFx tempMoveTag) {
		doFindPath(tempMoveTag, false);
	}

	/**
	 * Runs A* from the player's cell to the target's cell, writing into path for real movement or
	 * pointPath for display. Nodes become cell-centre world coordinates, so cell (3, 5) becomes
	 * (56, 88), and the start cell is removed. A result of at most one node is replaced by the
	 * target itself. Returns false only when A* returns null.
	 */
	private boolean doFindPath(Vector2dFx moveTag, boolean ifRealFindPath) {
		boolean result = false;
    	AStar astar = new AStar(10000);
    	int gx = worldPosition.x.intValue() / 16;
    	int gy = worldPosition.y.intValue() / 16;
    	int gx2 = moveTag.x.intValue() / 16;
    	int gy2 = moveTag.y.intValue() / 16;
    	Node begin = new Node(gx, gy);
    	Node end = new Node(gx2, gy2);

    	if (ifRealFindPath) {
	    	path = astar.find(begin, end);
			if (path == null) {
				return result;
			}
			
			if (path.size() > 1) {
				// 格子坐标转换为格子中心的世界坐标
				for (int i = 0; i < path.size(); i++) {
					Node current = (Node) path.elementAt(i);
					current.x = current.x * 16 + 8;
					current.y = current.y * 16 + 8;
				}
				path.removeElementAt(0);
				result = true;
			} else {
				path = new Vector();
				path.addElement(new Node(moveTag));
					
					
			}
    	} else {
    		pointPath = astar.find(begin, end);
			if (pointPath == null) {
				return result;
			}			
			if (pointPath.size() > 1) {
				for (int i = 0; i < pointPath.size(); i++) {
					Node current = (Node) pointPath.elementAt(i);
					current.x = current.x * 16 + 8;
					current.y = current.y * 16 + 8;
				}
				pointPath.removeElementAt(0);
				result = true;
			} else {
				pointPath = new Vector();
				pointPath.addElement(new Node(moveTag));
			}
    	}
		return true;
	}
	
	/**
	 * Outlines the touch rectangle in red while isTouch is set.
	 */
	private void drawTouchPointer(Graphics g) {
		if (isTouch) {
			g.setColor(0xff0000);
			g.drawRect(touchRect[0], touchRect[1], touchRect[2], touchRect[3]);
		}
	}
	
	/**
	 * Draws every other node from index 1 with the first marker and the last node with the second,
	 * offset by the camera and scaled by IMAGE_SCALE. When drawing has been switched off, it
	 * empties the path instead and re-enables drawing for the next route.
	 */
	protected void paintPath(Graphics g) {
		if (pointPath != null && !pointPath.isEmpty()) {
			if (ifDrawPointPath) {
				GameMap map = GameMap.getInstance();
				int camX = map.camX;
				int camY = map.camY;
				Node pathNode;
				for (int i = 1; i < pointPath.size(); i += 2) {
					pathNode = (Node) pointPath.elementAt(i);
					pathPointImage_1.paintImage(g, (pathNode.x - camX) * Const.IMAGE_SCALE, (pathNode.y - camY) * Const.IMAGE_SCALE);
				}
				Node lastNode = (Node) pointPath.elementAt(pointPath.size() - 1);
				pathPointImage_2.paintImage(g, (lastNode.x - camX) * Const.IMAGE_SCALE, (lastNode.y - camY) * Const.IMAGE_SCALE);
			} else {
				pointPath.removeAllElements();
				ifDrawPointPath = true;
			}
		}
	}
	
    /**
     * Handles a press above the skill HUD. A touched aimable object gets a highlight: if it is
     * already the aim it is attacked, unless auto-fight attack mode runs, and otherwise it becomes
     * the aim. Type 5 objects in state 3 are not aimed. Touching ground shows a marker, returns to
     * auto-fight normal mode, drops the aim in normal mode and walks to the touched world point.
     */
    public void playerTouch(int pointerX, int pointerY) {
    	if (Utils.isPointerPressedReleased(pointerX, pointerY) 
    			|| Utils.isPointerPressed(pointerX, pointerY)) {
    		int dx = Utils.getPointerX(pointerX);
        	int dy = Utils.getPointerY(pointerY);

    		if (dy < Const.SCREEN_HEIGHT - Const.HUD_SKILL_HEIGHT
    				&& Utils.isPointerPressed(pointerX, pointerY)) {

    			GameObject touchObj = ObjectManager.getInstance().findObjectByTouch(dx, dy);
    			if (touchObj != null) {
    				if (touchObj.isAimable()) {
    					touchRect[0] = GameMap.getInstance().getWorldToScreenX(touchObj) - touchObj.width / 2;
    					touchRect[1] = GameMap.getInstance().getWorldToScreenY(touchObj) - touchObj.height;
    					touchRect[2]  = touchObj.width; 
    					touchRect[3] = touchObj.height; 
    				}
    			} else {
    				touchRect[0] = dx;
    				touchRect[1] = dy;
    				touchRect[2]  = 5;
    				touchRect[3] = 5;
    				touchAnimationWorldX = GameMap.getInstance().getScreenToWorldX(dx);
    				touchAnimationWorldY = GameMap.getInstance().getScreenToWorldY(dy); 
    				
    				this.setAutoFightState(STATE_AUTO_FIGHT_NORMAL);
    				isTouch = true;
    			}
    			if (touchObj != null) {
    		    	if ((touchObj.type != 5
    		    			|| touchObj.getState() != 3)
    		    			&& touchObj.isAimable()) {
    		    		
        				if (aimObject != touchObj) {// 找当前已选中目标,
        					if (!touchIfNoAimMove) touchIfNoAimMove = true;
    		    			this.aimAt(touchObj);
        				} else {
        					if (touchIfNoAimMove) touchIfNoAimMove = false; //是选中的，肯定是攻击
        					if (autoFightState != STATE_AUTO_FIGHT_ATTACK)
        						normalAttack();
        				}
        				// An object touch never shows the ground marker and switches aiming to
        				// manual.
        				isTouch = false;
        				aimMode = AIM_MODE_SWITCH;
    		    		
    		    	}
    				
    			} else {
    				if (autoFightState == STATE_AUTO_FIGHT_NORMAL) {
    	    			onObjectLostAim();
    				}
    				touchIfNoAimMove = true;
    				Vector2dFx moveTo = new Vector2dFx();
    				moveTo.set(GameMap.getInstance().getScreenToWorldX(dx), GameMap.getInstance().getScreenToWorldY(dy));
    				// 点了地面就不再自动攻击了
    				setMoveTarget(moveTo, AIM_MODE_SWITCH);
    				setAutoFightState(STATE_AUTO_FIGHT_NORMAL);
    			}
    		}
    	}
    }
    
    

	/**
	 * Refused with a message while movement is stopped or the player is dizzy. Otherwise it clears
	 * any find-path request and enters sub-state 102, which clears path so updateCloseTarget
	 * searches a new route on its next frame.
	 */
	public void setMoveTarget(Vector2dFx position, int aimMode) {

		if (isStopMove()) {
			MyCanvas.getInstance().createMoveString("禁止移动！", this);
		} else if (isDizzy()) {
			MyCanvas.getInstance().createMoveString("眩晕，无法移动！", this);
		} else {
			FindPathModel.getInstance().removeAll();
			this.moveTarget.set(position);
			this.setWalkSubState(102);
			this.aimMode = aimMode;
		}

	}
	/**
	 * Like setMoveTarget but without the stop and dizzy checks or the find-path reset; it also
	 * drops the aim and restores nearest aiming.
	 */
	public void setTaskMoveTarget(Vector2dFx position) {
		onObjectLostAim();
		this.moveTarget.set(position);
		this.setWalkSubState(102);
		this.aimMode = AIM_MODE_NEAREST;
	}

	/**
	 * Walks to the aim's server position with the normal attack id set; arriving within attack
	 * scope then starts the fight through the default interaction.
	 */
	private void normalAttack() {
		if (aimObject != null && aimObject.isInteractable()) {
			setMoveTarget(aimObject.getServerWorldPosition(),
					AIM_MODE_SWITCH);
			skillId = 5001;
			displayID = 5001;
		} 
	}

	/**
	 * Any serial key or a non-negative pointer resets the idle timer. Key 17 starts a normal
	 * attack, and keys 13 to 16 start walking in directions 0, 2, 1 and 3.
	 */
	private void keyPressStand(int serialKey, int clickKey, int pointerX, int pointerY, int fxDelayTime) {
		boolean ispressUp = serialKey != 0 
		|| (pointerX > -1 && pointerY > -1);
		if (ispressUp) {
			fxIdleTimer = 0;
		}

		switch (clickKey) {
		case 17: {
			 normalAttack();
			}
			break;

		default:
			break;
		}

		// 方向键
		switch (serialKey) {
		case 13:
			startWalkFromStand(0);
			break;
		case 14:
			startWalkFromStand(2);
			break;
		case 15:
			startWalkFromStand(1);
			break;
		case 16:
			startWalkFromStand(3);
			break;
		}
	}

	/**
	 * Sub-state 51 approaches the target, 52 chants, 53 waits for the cast animation, and 54 waits
	 * for the skill action before resuming what was interrupted.
	 */
	private void updateFight(int fxDeltaTime) {
		switch (subState) {
		case 51:
			updateCloseTarget(fxDeltaTime);
			break;

		case 52:
			// The chant fires when the timeout is reached or the target it needs is gone, and
			// auto-fight attack mode is entered first.
			fxChantTimer += fxDeltaTime;
			fxChantTimer = Utils.sClampInt(0, fxChantTimer, FX_CHANT_TIME_OUT);
			if (fxChantTimer >= FX_CHANT_TIME_OUT || !checkSkillTargetExist()) {
				fxAutoFightTimer = 0;
				this.setAutoFightState(STATE_AUTO_FIGHT_ATTACK);

				if (aimObject != null) {
					SkillData aSkillData = SkillData.getSkillData(displayID);
					
					int x = 0;
					int y = 0;
					if (aSkillData != null && aSkillData.skillID == 0x4f) {// 特别处理，使用吟唱开始时记录的位置
						x = this.staticScopeSkillX;
						y = this.staticScopeSkillY;
					} else {
						x = aimObject.worldPosition.x.intValue();
						y = aimObject.worldPosition.y.intValue();
					}
					if (aSkillData != null) {
						onObjStartSpellSkill(skillId, x, y, displayID, aimObject.id, aSkillData.skillRangeType, 0);
					}
				}

				displayID = 5001;
			}
			break;

		case 53:
			// After the cast animation ends, the player stands; a cached skill is tried next, and
			// otherwise skills not of aim type 2 or 4 continue in stand sub-state 13.
			if (asprite.isEnd()) {
				setState(1);
				if (cachedSkill == -1) {
					SkillData aSkillData = SkillData.getSkillData(displayID);
					int tempInt = aSkillData.skillAimType;
					if (tempInt != 2 && tempInt != 4) {
						subState = 13;
					}
				} else {
					useCachedSkill(cachedSkill);
				}
			}
			break;
			
		case 54:
			// Resumes using the state saved by setFightSubState: walking in 102, the chant with
			// its old animation, or standing.
			if (asprite.isEnd()) {
				if (oldState == 0 && oldSubState == 102) {
					setWalkSubState(102);
				} else if (oldState == 2 && oldSubState == 52) {
					subState = 52;
					asprite.SetAnim(oldAction);
				} else {
					setState(1);
				}
			}
			break;
		}
	}

	// 重新寻路
	public void resetFindPath() {
		// Clearing path makes updateCloseTarget search again on its next frame.
		this.pathIndex = 0;
		this.path = null;
	}

	/**
	 * Enters walking directly, without setState's entry actions. Sub-state 101 resets
	 * lastDirection; 102 clears the path.
	 */
	public void setWalkSubState(int subState) {
		state = 0;
		this.subState = subState;
		switch (subState) {
		case 101:
			lastDirection = -1;
			break;

		case 102:
			pathIndex = 0;
			path = null;
			break;
		}
	}

	/**
	 * Saves the current state, sub-state and animation for sub-state 54, then enters fight. 51
	 * approaches the aim, or stands if there is none. 52 works out the target and point,
	 * dismounts, sends the skill or normal attack, may start auto-fight, then chants or casts at
	 * once. 53 and 54 play the skill action.
	 */
	public void setFightSubState(int _subState, int actionID) {
		oldState = state;
		oldSubState = this.subState;
		oldAction = asprite.getAnim();
		state = 2;
		this.subState = _subState;
		switch (_subState) {
		case 51:
			if (aimObject != null) {
				pathIndex = 0;
				path = null;
			} else {
				setState(1);
			}
			break;

		case 52: {
			// Range type 1 targets the player for aim types 2 and 4 and the aim otherwise. Range
			// type 2 is an area of radius 64 centred on the player or the aim, with target id 0.
			// Other types send id 0 at the aim's position.
			int x = 0, y = 0, targetID = 0, radius = 0;
			SkillData aSkillData = SkillData.getSkillData(displayID);
			if (aSkillData != null) {				
				if (aSkillData.skillRangeType == 1) {
					if (aSkillData.skillAimType == 2 || aSkillData.skillAimType == 4) {
						targetID = id;
						x = worldPosition.x.intValue();
						y = worldPosition.y.intValue();
					} else {
						targetID = aimObject.id;
						x = aimObject.worldPosition.x.intValue();
						y = aimObject.worldPosition.y.intValue();
					}
				} else if (aSkillData.skillRangeType == 2) {
					if (aSkillData.skillAimType == 4 || aSkillData.skillAimType == 2) {
						targetID = 0;
						x = worldPosition.x.intValue();
						y = worldPosition.y.intValue();
					} else {
						targetID = 0;
						x = aimObject.worldPosition.x.intValue();
						y = aimObject.worldPosition.y.intValue();
					}
					radius = 64;
				} else {
					targetID = 0;
					x = aimObject.worldPosition.x.intValue();
					y = aimObject.worldPosition.y.intValue();
				}
			}
			
			// A mounted player dismounts locally and tells the server before acting.
			if (horseSprite != null) {
				onPlayerRideOff();
				RequestMaker.sendRequestPlayerRideOff(id);
			}
			if (skillId != 5001) {
				RequestMaker.sendSkillPacket(targetID, skillId, x, y);
				this.onRideTerminated();

			} else {				
				if (this.touchIfNoAimMove) {
					this.touchIfNoAimMove = false;
				}
				this.doNormalAttack();
			}		
			
			// No skill data, or a skill flagged startAutoFight, starts auto-fight attack mode with
			// the timer at 0.
			if (aSkillData == null || (aSkillData.startAutoFight)) {
				fxAutoFightTimer = 0;
				this.setAutoFightState(STATE_AUTO_FIGHT_ATTACK);
			}

			if (aSkillData.skillAimType == 2 || aSkillData.skillAimType == 4) {
				onObjStartSpellSkill(skillId, x, y, displayID, id, aSkillData.skillRangeType, radius);
			} else {
				if (aimObject != null) {
					if (skillId != 5001 && aSkillData.skillChantActionID != 0) {
						
						// Chant length is stored in the shared static FX_CHANT_TIME_OUT, which
						// updateFight and paintChanting read.
						if (aSkillData.skillID == 0x4f) {
							FX_CHANT_TIME_OUT = Fx32.fxThousandValueOf(1800);
							setAutoFightState(STATE_AUTO_FIGHT_NORMAL);
							fxChantTimer = 0;
							staticScopeSkillX = x;
							staticScopeSkillY = y;
						} else {
							FX_CHANT_TIME_OUT = Fx32.fxThousandValueOf(500);
						}
						
						playChantSkill(skillId, x, displayID, FX_CHANT_TIME_OUT);
					} else {
						onObjStartSpellSkill(skillId, x, y, displayID, aimObject.id, aSkillData.skillRangeType, radius);
						displayID = 5001;
					}
				} else {
					fxChantTimer = 0;
					setState(0);
				}
			}
			if (aSkillData.skillScreenEffect) {
				MyCanvas.getInstance().startScreenEffect();
			}
			// Names are hidden while casting, and auto-fight normal mode shows them again.
			this.isDrawName = false;
			if (aimObject != null) {
				aimObject.isDrawName = false;
			}
		}
			break;

		case 53: {
			updateSkillAction(actionID);
		}
			break;
		case 54: {
			if (horseSprite == null && oldSubState != 53) {
				updateSkillAction(actionID);
			} else {
				int tempEff = oldSubState;
			}
		}
			break;
		}
	}

	/**
	 * Reads the gained amount and then the new current experience, redraws the bar, and returns
	 * the gain.
	 */
	public int onPlayerAddExp(Packet ptk) {

		int exp = ptk.readInt();// experience
		this.curExperience = ptk.readInt();

		MyCanvas.getInstance().paintExpBar(); // 要直接画一下

		return exp;
	}

	// 目标死亡,重新瞄准
	public void notifyActorDead(GameObject object) {
		// Passing FX_AIM_INTERVAL fills the aim timer, so updateAim refreshes now instead of
		// waiting.
		if (aimObject == object) {
			aimObject = null;
			isDrawName = true;
			setState(0);
			updateAim(FX_AIM_INTERVAL);
			aimMode = AIM_MODE_NEAREST;
		}
	}

	/**
	 * Direction click keys abort the approach and return to walking.
	 */
	private void keyPressFightCloseTarget(int clickKey, int fxDeltaTime) {
		switch (clickKey) {
		case 13:
		case 14:
		case 15:
		case 16:
			setState(0);
			break;

		default:
			break;
		}
	}

	/**
	 * Requires a non-empty path. Points moveSpeed at the current node as a unit vector, stores the
	 * remaining distance, turns the character and applies distance carried over from the last
	 * node; a carry of 100 moves the player 100 along the new heading and shortens fxMoveDistance
	 * by 100.
	 */
	private void initCloseTargetSpeed() {
		Assert.doAssert((path != null) && !path.isEmpty(), "至少存在一个路点才可以初始化移动速度！");
		Node node = (Node) path.elementAt(this.pathIndex);
		moveSpeed.set(node.x, node.y);
		moveSpeed.subtract(worldPosition);
		fxMoveDistance = moveSpeed.lengthFx();
		moveSpeed.normalize();
		direction = computeMoveDirection(moveSpeed.x.fxValue, moveSpeed.y.fxValue);
		setDirection(direction);
		updateBaseAction();

		if (fxMoveDistanceAdd > 0) {
			Vector2dFx s = new Vector2dFx();
			s.set(moveSpeed);
			s.scaleFx(fxMoveDistanceAdd);
			worldPosition.add(s);

			fxMoveDistance -= fxMoveDistanceAdd;
			fxMoveDistanceAdd = 0;
		}
	}
	
	/**
	 * Refused while dizzy; otherwise enters manual walking facing the direction and cancels mount
	 * preparation.
	 */
	private void startWalkFromStand(int direction) {
		if (isDizzy()) {
			MyCanvas.getInstance().createMoveString("眩晕，无法移动！", this);
		} else {
			setDirection(direction);
			setState(0);
			onRideTerminated();
		}
	}
	
	/**
	 * Cancels mount preparation if it is running.
	 */
	public void onRideTerminated() {
		if (this.rideTimer.isStarted()) {
			this.rideTimer.resetTime();
		}
    
	}

	/**
	 * Handles keys in a fixed order: state-specific keys, then auto-fight keys, then key 17
	 * clearing touchIfNoAimMove, then touch handling unless the current screen id is 64. A null
	 * screen still allows touch.
	 */
	public void updateKeyPress(int serialKey, int clickKey, int pointerX, 
			int pointerY, int fxDeltaTime) {
		switch (state) {
		case 0:
			keyPressWalk(serialKey, fxDeltaTime);
			break;

		case 1:
			keyPressStand(serialKey, clickKey, pointerX, pointerY, fxDeltaTime);
			break;

		case 2:
			if (subState == 51) {
				keyPressFightCloseTarget(clickKey, fxDeltaTime);
			} else if (subState == 52) {
				keyPressFightPrepare(clickKey, fxDeltaTime);
			}
			break;
		}

		switch (autoFightState) {
		case STATE_AUTO_FIGHT_NORMAL:
			keyPressAutoFightNormal(clickKey);
			break;

		case STATE_AUTO_FIGHT_ATTACK:
			keyPressAutoFightAttack(clickKey);
			break;

		case STATE_AUTO_FIGHT_VICTIM:
			keyPressAutoFightAttack(clickKey);
			break;
		}
		if (clickKey == 17) {
			touchIfNoAimMove = false;
		}
		if (CtrlManager.getInstance().getCurScreen() == null || CtrlManager.getInstance().getCurScreen().id != 64) {
			playerTouch(pointerX, pointerY);
		}
	}

	/**
	 * @param direction 方向
	 * @param fxMoveDistanceMax 最大移动距离
	 */
	private void tryAlignPlayer(int direction, int fxMoveDistanceMax) {
		// Moves the player toward the cell edge on the new direction's axis, using the shadow
		// offset on the leading side and by at most fxMoveDistanceMax; directions 0 and 1
		// subtract, while 2 and 3 add.
		int cellWidth = 16;
		int cellHeight = 16;

		int alignDistance;
		switch (direction) {
		case 0:
			alignDistance = (Math
					.abs(((worldPosition.y.intValue() + shadowRectOffsetY[2]) / cellHeight
							* cellHeight - 1 - (worldPosition.y.intValue() + 7)) << 8));

			alignDistance = Math.min(alignDistance, fxMoveDistanceMax);

			worldPosition.y.subtractFx(alignDistance);
			break;

		case 1:
			alignDistance = (Math
					.abs(((worldPosition.x.intValue() + shadowRectOffsetX[1]) / cellWidth
							* cellWidth - 1 - (worldPosition.x.intValue() + 7)) << 8));

			alignDistance = Math.min(alignDistance, fxMoveDistanceMax);
			worldPosition.x.subtractFx(alignDistance);
			break;

		case 2:
			alignDistance = (((worldPosition.y.intValue() + shadowRectOffsetY[0])
					/ cellHeight + 1)
					* cellHeight - (worldPosition.y.intValue() - 7)) << 8;

			alignDistance = Math.min(alignDistance, fxMoveDistanceMax);
			worldPosition.y.addFx(alignDistance);
			break;

		case 3:
			alignDistance = (((worldPosition.x.intValue() + shadowRectOffsetX[0])
					/ cellWidth + 1)
					* cellWidth - (worldPosition.x.intValue() - 7)) << 8;

			alignDistance = Math.min(alignDistance, fxMoveDistanceMax);

			worldPosition.x.addFx(alignDistance);
			break;
		}
	}

	/**
	 * Snaps one coordinate to the cell edge facing the direction. With y = 37 in cell 2, direction
	 * 0 sets y to 39 and direction 2 sets it to 3 * 16 - 8 = 40.
	 */
	private void alignPlayer(int direction) {
		int cellWidth = 16;
		int cellHeight = 16;
		int gx = worldPosition.x.intValue() / cellWidth;
		int gy = worldPosition.y.intValue() / cellHeight;
		// 纠正坐标
		switch (direction) {
		case 0:
			worldPosition.y.set(gy * cellHeight + 7);
			break;

		case 1:
			worldPosition.x.set(gx * cellWidth + 7);
			break;

		case 2:
			gy++;
			worldPosition.y.set(gy * cellHeight - 7 - 1);
			break;

		case 3:
			gx++;
			worldPosition.x.set(gx * cellWidth - 7 - 1);
			break;
		}
	}

	/**
	 * Probes one cell (4096 = 16 << 8) above and below the shadow corner, before and after the
	 * horizontal step. If both probes on one side are true, it returns that side: 0 above, 2
	 * below. If both sides pass, it picks 0 when the player is above the centre of the corner's
	 * cell. Returns -1 when neither side passes.
	 */
	private int computeChangeMoveDirectionHorizontal(int dx, int dy,
			Vector2dFx moveSpeed) {
		int newDirection = -1;
		GameMap map = GameMap.getInstance();

		int fxDx = dx << 8;
		int fxDy = dy << 8;

		boolean upOffset = map.checkBlockFx(this, fxDx, fxDy - 4096);
		boolean downOffset = map.checkBlockFx(this, fxDx, fxDy + 4096);

		boolean upOffsetMove = map.checkBlockFx(this, fxDx + moveSpeed.x.fxValue, fxDy - 4096);
		boolean downOffsetMove = map.checkBlockFx(this, fxDx + moveSpeed.x.fxValue, fxDy + 4096);

		int y = fxDy + worldPosition.y.fxValue;
		int gy = (y >> 8) / 16;
		y = gy * 16 + 8;

		if ((downOffsetMove && downOffset) && (upOffsetMove && upOffset)) {
			if (worldPosition.y.intValue() < y) { // 垂直位置在中点之上，优先往UP转
				newDirection = 0;
			} else {
				newDirection = 2;
			}
		} else if (downOffsetMove && downOffset) {
			newDirection = 2;
		} else if (upOffsetMove && upOffset) {
			newDirection = 0;
		}

		return newDirection;
	}

	/**
	 * Applies the same test left and right of the corner and returns 3 or 1; on a tie it picks 1
	 * when the player is left of the cell centre, and it returns -1 when neither side passes.
	 */
	private int computeChangeMoveDirectionVertical(int dx, int dy,
			Vector2dFx moveSpeed) {
		int newDirection = -1;

		GameMap map = GameMap.getInstance();

		int fxDx = dx << 8;
		int fxDy = dy << 8;

		boolean leftOffset = map.checkBlockFx(this, fxDx - 4096, fxDy);
		boolean rightOffset = map.checkBlockFx(this, fxDx + 4096, fxDy);

		boolean leftOffsetMove = map.checkBlockFx(this, fxDx - 4096, fxDy + moveSpeed.y.fxValue);
		boolean rightOffsetMove = map.checkBlockFx(this, fxDx + 4096, fxDy + moveSpeed.y.fxValue);

		int cellWidth = 16;

		int x = fxDx + worldPosition.x.fxValue;

		int gx = (x >> 8) / cellWidth;
		x = gx * cellWidth + 8;

		if ((leftOffset && rightOffset) && (leftOffsetMove && rightOffsetMove)) {
			if (worldPosition.x.intValue() < x) {
				newDirection = 1;
			} else {
				newDirection = 3;
			}
		} else if (rightOffsetMove && rightOffset) {
			newDirection = 3;
		} else if (leftOffsetMove && leftOffset) {
			newDirection = 1;
		}

		return newDirection;
	}

	public boolean isChangingMap() {
		return this.state == 6;
	}

	/**
	 * Marks the current position and the standing state as already reported, so update sends
	 * nothing until one of them changes.
	 */
	public void onEnterGame() {
		lastMoveState = 1;
		lastMoveX = worldPosition.x.intValue();
		lastMoveY = worldPosition.y.intValue();
	}

	/**
	 * Because onEnterGame runs before setState(1), the move to the new map's position is not
	 * resent; the aim is cleared without onAimed.
	 */
	public void onChangeMap(short playerX, short playerY) {
		worldPosition.set(playerX, playerY);

		onEnterGame();

		setState(1);
		aimObject = null;
	}

	/**
	 * Key 11 cycles to the next candidate and makes aiming manual, while direction keys restore
	 * nearest aiming.
	 */
	private void keyPressAutoFightNormal(int clickKey) {

		switch (clickKey) {
		// 切换瞄准对象
		case 11: {
			forceUpdateAim();
			// nextActor continues from the aim that forceUpdateAim marked as current.
			GameObject obj = aimManager.nextActor();
			if (obj != null) {
				aimAt(obj);
			}
			aimMode = AIM_MODE_SWITCH;
		}
			break;

		// 方向键恢复为最近瞄准
		case 13:
		case 14:
		case 15:
		case 16:
			aimMode = AIM_MODE_NEAREST;
			break;

		default:
			break;
		}
	}

	// 攻击界面键盘处理
	private void keyPressAutoFightAttack(int clickKey) {
		// Key 11 cycles the target and returns to normal mode; direction keys also return to
		// normal but keep the aim as attackObject.
		switch (clickKey) {
		// 切换瞄准对象
		case 11: {
			forceUpdateAim();
			GameObject obj = aimManager.nextActor();
			if (obj != null) {
				aimAt(obj);
			}
			
			// 切换瞄准对象后，要处于普通状态
			setAutoFightState(STATE_AUTO_FIGHT_NORMAL);

		}break;

		// 方向键
		case 13:
		case 14:
		case 15:
		case 16: {
			setAutoFightState(STATE_AUTO_FIGHT_NORMAL);
			// Assigned after the mode change, because normal mode clears attackObject.
			attackObject = aimObject;
		}
			break;

		default:
			break;
		}
	}

	/**
	 * In states 0, 1 and 2, drops attackObject when the aim is gone, dead or refused by checkPk,
	 * and drops the aim when it leaves fxAimScope. The nearest target is re-picked only without
	 * attackObject and in nearest mode. In any other state, the aim is dropped.
	 */
	private void updateAutoFightNormal(int fxDeltaTime) {
		if (state == 1 || state == 0 || state == 2) {

			// 目标处于已死亡或者已消失
			if (aimObject == null || aimObject.isDead()
					|| !MyCanvas.getInstance().checkPk(aimObject.id)) {
				attackObject = null;
			} else {
				int fxDistance = worldPosition.distanceFastFx(aimObject.worldPosition);
				if (fxDistance > fxAimScope) { // 目标已经跑出范围
					onObjectLostAim();
					attackObject = null;
				}
			}

			if (attackObject == null && aimMode == AIM_MODE_NEAREST) {
				updateAim(fxDeltaTime);
			}
		} else {
			onObjectLostAim();
		}
	}

	/**
	 * Requires aimObject. Sends the attack only after the auto-fight interval has passed and
	 * within fxNormalAttackScope, and otherwise does nothing.
	 */
	private void doNormalAttack() {
		if (fxAutoFightTimer > fxAutoFightInterval) {
			int fxDistance = worldPosition.distanceFastFx(aimObject.worldPosition);
			// 在攻击范围内
			if (fxDistance <= fxNormalAttackScope) {
			    int x = aimObject.worldPosition.x.intValue();
			    int y = aimObject.worldPosition.y.intValue();
	            RequestMaker.sendSkillPacket(aimObject.id, skillId, x, y);
	            this.onRideTerminated();
			} 
		}
	}
	/**
	 * While the target stays valid, each time the interval passes a cached skill is used, or else
	 * a normal attack is sent when in range and the timers restart.
	 */
	private void updateAutoFightAttack(int fxDeltaTime) {
		// 目标处于已死亡,或者已经脱离了攻击范围
		if (!updateAutoFightCommon(fxDeltaTime)) {
			if (fxAutoFightTimer > fxAutoFightInterval) {
				if (cachedSkill != -1) {
					useCachedSkill(cachedSkill);
				} else {
					
					int fxDistance = worldPosition
							.distanceFastFx(aimObject.worldPosition);
					// 在攻击范围内
					if (fxDistance <= fxNormalAttackScope) {
						if (aimObject != null) {
						    skillId = 5001;
	                        displayID = 5001;
	                        int x = aimObject.worldPosition.x.intValue();
	                        int y = aimObject.worldPosition.y.intValue();
						    RequestMaker.sendSkillPacket(aimObject.id, skillId, x, y);
				            this.onRideTerminated();
				            
				            fxAutoFightTimer = 0;
							fxChantTimer = 0;
				            onObjStartSpellSkill(skillId, x, y, displayID, aimObject.id, 1, 0);
						} else {
							fxChantTimer = 0;
							setState(0);
						}
					} 
				}
			}
		}
	}

	// 受攻击状态，主要是攻击自己的那个目标，发动后，进行普通战斗
	private void updateAutoFightVictim(int fxDeltaTime) {
		// When the attacker stays valid but has not hit again within the timeout, the mode returns
		// to normal; onReceiveHurt restarts this timer on each hit.
		fxAutoFightVictimTimer += fxDeltaTime;

		if (!updateAutoFightCommon(fxDeltaTime)) {
			if (fxAutoFightVictimTimer > (AUTO_FIGHT_TIME_OUT << 8)) {
				setAutoFightState(STATE_AUTO_FIGHT_NORMAL);
				fxAutoFightVictimTimer = 0;
			}
		}
	}

	// 自动战斗公共的
	private boolean updateAutoFightCommon(int fxDeltaTime) {

		if (state == 1 || state == 0 || state == 2) {
			// 目标处于已死亡或者已消失
			if (aimObject == null || aimObject.isDead()
					|| !MyCanvas.getInstance().checkPk(aimObject.id)) {
				setAutoFightState(STATE_AUTO_FIGHT_NORMAL);
			} else {
				int fxDistance = worldPosition
						.distanceFastFx(aimObject.worldPosition);
				// 在攻击范围内
				if (fxDistance <= fxAimScope) {
					return false;
				}

				MyCanvas.getInstance().addMissEffects(
						this.id,
						this.id,
						"目标脱离");

				onObjectLostAim();
				setAutoFightState(STATE_AUTO_FIGHT_NORMAL);
			}

		} else {
			onObjectLostAim();
			setAutoFightState(STATE_AUTO_FIGHT_NORMAL);
		}
		return true;
	}

	/**
	 * Normal mode shows names and clears the chant timer, attackObject and the cached skill;
	 * attack mode locks the current aim; victim mode restarts its timeout.
	 */
	private void setAutoFightState(int state) {
		autoFightState = state;

		switch (autoFightState) {
		case STATE_AUTO_FIGHT_NORMAL:
			this.isDrawName = true;// 显示名字
			fxChantTimer = 0;
			attackObject = null;
			cachedSkill = -1;
			break;

		case STATE_AUTO_FIGHT_ATTACK:
			attackObject = aimObject;
			break;

		case STATE_AUTO_FIGHT_VICTIM:
			fxAutoFightVictimTimer = 0;
			break;
		}
	}

	/**
	 * Cancels mount preparation. A known attacker within fxAimScope switches normal mode to victim
	 * mode and is aimed at; in victim mode, a further hit from the current aim restarts the
	 * timeout.
	 */
	public void onReceiveHurt(int speller) {
		// 标识攻击者
		this.onRideTerminated();

		GameObject spellerObject = ObjectManager.getInstance()
				.findObjectById(speller);
		if (spellerObject != null) {
			int fxDistance = worldPosition.distanceFastFx(spellerObject.worldPosition);
			// 在攻击范围内
			if (fxDistance <= fxAimScope) {
				if (autoFightState == STATE_AUTO_FIGHT_NORMAL) {
					setAutoFightState(STATE_AUTO_FIGHT_VICTIM);
					aimAt(spellerObject);
				} else if (autoFightState == STATE_AUTO_FIGHT_VICTIM
						&& spellerObject == aimObject) {
					fxAutoFightVictimTimer = 0;
				}
			} 
		}
	}

	/**
	 * Clears the aim and its onAimed flag and leaves the auto-fight mode unchanged.
	 */
	public void onObjectLostAim() {
		if (aimObject != null) {
			aimObject.onAimed(false);
			aimObject = null;
		}
	}



	/**
	 * Clears the aim without calling onAimed and enters walking.
	 */
	public void setNullAimobject() {
		aimObject = null;
		setState(0);
	}

	public int getAutoState() {
		return autoFightState;
	}


	/**
	 * Carries out the aim's default interaction once the player has reached it; the caller has
	 * already switched to standing.
	 */
	private void interactionOnCloseTarget() {
		int defaultInteraction = this.getDefaultInteraction(aimObject);

		switch (defaultInteraction) {
		case MyRole.INTERACTION_ATTACK:
			// The position is sent first, so it reaches the server before the request sent by
			// fight sub-state 52.
			this.trySendMovePacket(true);
			this.setFightSubState(52, 0);
			break;
		case MyRole.INTERACTION_TALK_NPC:
			npcContext_npcName = aimObject.name;
			npcContext_npcId = aimObject.id;
			npcContext_imageId = ((NPC) aimObject).modelId;
			RequestMaker.sendRequestNpc(aimObject.id);

			NpcStoreModel.npcId = aimObject.id;
			CtrlManager.startLoading(null,new short[]{2802, 2047 });

			Global.gSoundScript.playEventSound(8, npcContext_npcName);

			break;
		case MyRole.INTERACTION_TALK_OTHER: {
			PopupMenu popMenu = (PopupMenu) CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN);
			popMenu.setList(1, aimObject.id, aimObject.name, null);
			break;
		}
		case MyRole.INTERACTION_OPEN_BOX:
			MyCanvas.getInstance().onOpenMapItem(aimObject.id);
			break;
		case MyRole.INTERACTION_PICK_RES_ITEM:
			RequestMaker.sendRequestPickRes(id, aimObject.id);
			this.setState(7);
			this.onRideTerminated();
			break;
		default:
			System.out.println("警告：不知道如何与对象交互，对象名称："+aimObject.name);
			break;
		}
	}
	
	/**
	 * Chooses by object type: 2 attack, 3 NPC talk, 8 box, 6 pick. For type 5, arena state 3 gives
	 * attack if checkPk allows; otherwise attack or talk is chosen only when isArenaStateBattle is
	 * true. Null or other types give INTERACTION_NONE.
	 */
	private int getDefaultInteraction(GameObject object) {
		int interaction = INTERACTION_NONE;
		if (object != null) {
			switch (object.type) {
			case 2:
				interaction = INTERACTION_ATTACK;
				break;
			case 3:
				interaction = INTERACTION_TALK_NPC;
				break;
			case 5: {
					switch (getArenaState()) {
					case 3: 
						if (MyCanvas.getInstance().checkPk(object.id)) {
							interaction = INTERACTION_ATTACK;
						}
						break;
					default:
						if (isArenaStateBattle()) {
							if (MyCanvas.getInstance().checkPk(aimObject.id)) {
								interaction = INTERACTION_ATTACK;
							} else {
								interaction = INTERACTION_TALK_OTHER;
							}
						}
						break;
					}
				}
				break;
			case 8:
				interaction = INTERACTION_OPEN_BOX;
				break;
			case 6:
				interaction = INTERACTION_PICK_RES_ITEM;
				break;
			default:
				break;
			}
		}
		return interaction;
	}
	
	/**
	 * Returns the arrival distance in fixed point: 256 for no interaction, the skill's scope for
	 * attacks, unlimited for talking to another player, and half the player's width otherwise, so
	 * width 32 gives 16 * 256 = 4096.
	 */
	private int getInteractonDistanceFx(int interaction) {
		int fxDistance;
		switch(interaction) {
		case INTERACTION_NONE:
			fxDistance = 256;
			break;
		case INTERACTION_ATTACK:
			fxDistance = getAttackScopeFx(skillId);
			break;
		case INTERACTION_TALK_OTHER:
			fxDistance = Integer.MAX_VALUE;
			break;
		default:
			fxDistance = width / 2 * 256;
			break;
		}
		
		return fxDistance;
	}
	/**
	 * Walks the path toward moveTarget and acts on arrival. The interaction is looked up only when
	 * FindPathModel reports find state 0, and touchIfNoAimMove forces the plain arrival distance.
	 * On arrival the player stands and interacts, or aims at an object near the target; otherwise
	 * it advances along the path, or searches one and stands with a message if none exists.
	 */
	private void updateCloseTarget(int fxDeltaTime) {
		int dist = worldPosition.distanceFastFx(moveTarget); 
		int interaction = INTERACTION_NONE;
		if (FindPathModel.getInstance().getFindState() == 0) {
			interaction = this.getDefaultInteraction(aimObject);
		}
		int fxInteractionDist = getInteractonDistanceFx(touchIfNoAimMove ? INTERACTION_NONE : interaction);
		if (dist < fxInteractionDist) {
			if (touchIfNoAimMove) {
				touchIfNoAimMove = false;
				interaction = INTERACTION_NONE;
			}
			if (interaction != INTERACTION_NONE) {
				this.setState(1);
				interactionOnCloseTarget();
			} else {
				setState(1);
				GameObject obj = ObjectManager.getInstance().findObjectNear(this.moveTarget);
				if (obj != null && obj.isAimable()) {
					aimAt(obj);
				}
			}
		} else {
			if (path != null && pathIndex < path.size()) {
				// If this frame covers 300 and 200 remain to the node, the player moves 200 and
				// fxMoveDistanceAdd keeps 100; the next frame moves to the next node and carries
				// that 100 into initCloseTargetSpeed.
				int fxDx = fxDeltaTime * moveSpeedNorm;

				if (fxMoveDistance > 0) {
					Vector2dFx s = new Vector2dFx(moveSpeed);
					int md = Math.min(fxDx, fxMoveDistance);
					s.scaleFx(md);
					fxMoveDistance -= md;
					if (fxMoveDistance == 0) {
						fxMoveDistanceAdd = fxDx - md;
					}
					worldPosition.add(s);
				} else {
					// The next node is taken on the frame after the previous one was reached.
					pathIndex++;

					if (this.pathIndex < this.path.size()) {
						initCloseTargetSpeed();
					} else {
						// 已走完路径，停在最后一个路点
						Node n = (Node) path.elementAt(path.size() - 1);
						worldPosition.set(n.x, n.y);
					}
				}
				this.setPosition(worldPosition); 

				trySendMovePacket(false);

			} else {
				// 寻路
				pathIndex = 0;
				// 普通寻路
				if (doFindPath(moveTarget, true)) {
					initCloseTargetSpeed();
				} else {
					MyCanvas.getInstance().createMoveString("目标无法到达！", this, 16711680,0);
					this.setState(1);
				}
			}
		}
	}


	/**
	 * The scope depends only on displayID's skill data (hit distance shifted into fixed point),
	 * falling back to the normal range when there is no data.
	 */
	private int getAttackScopeFx(int aimType) {
		int fxScope = 0;

		SkillData aSkillData = SkillData.getSkillData(displayID);
		if (aSkillData != null) {
			fxScope = aSkillData.skillHitDistance << 8;
		} else {
			fxScope = fxNormalAttackScope;//技能没有了，就是普通攻击。
		}
		return fxScope;
	}
	
	
	/**
	 * Scales the position by divideFx(256, 4096) to get fixed-point cells and rebuilds the text
	 * only when those differ from last time; position (200, 40) gives the map name followed by
	 * (12,2).
	 */
	private void updateWordPositionWithMap(){
		 int fxX = worldPositionInGrid.x.fxValue;
		 int fxY = worldPositionInGrid.y.fxValue;
		 worldPositionInGrid.set(worldPosition);
		 worldPositionInGrid.scaleFx(Fx32.divideFx(256, 4096));
		if (!worldPositionInGrid.equalToFx(fxX, fxY)) {
			 sb.delete(0, sb.length());
			 sb.append(MyCanvas.getInstance().currentMapName);
			 sb.append("(");
			 sb.append(worldPosition.x.intValue() / 16);
			 sb.append(",");
			 sb.append(worldPosition.y.intValue() / 16);
			 sb.append(")");
			 mapNameWithPosition = sb.toString();
		}

	}
	
	/**
	 * Shared chant length, overwritten by setFightSubState for each chant; 2048 is 8 << 8.
	 */
	public static int FX_CHANT_TIME_OUT = 2048;
	
	/**
	 * Loaded once for all instances by loadRoleConfigure.
	 */
	private static Properties playerProperties = null;

	/**
	 * Reads the profession's entry of aim range and normal range in cells; profession 3 reads key
	 * player_03, and a value 5,2 gives fxAimScope 5 * 16 * 256 = 20480 and fxNormalAttackScope
	 * 8192. On a load failure the field goes back to null, the scopes keep their values, and the
	 * next call tries again.
	 */
	private void loadRoleConfigure(int profession) {
		if (playerProperties == null) {
			InputStream in = null;
			try {
				playerProperties = new Properties();
				in = Global.gGameActivity.getAssets().open("player.properties");
				playerProperties.load(in);
			} catch (IOException ex) {
				ex.printStackTrace();
				System.out.println("Exception: file not found:loading_tips.properties");
				playerProperties = null;
				return;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		String key = "player_0" + profession;
		String[] tempStr = Utils.splitString(playerProperties.getProperty(key), ',');
		// 配置中以格子为单位
		fxAimScope = Integer.parseInt(tempStr[0]) * 16 * 256;
		fxNormalAttackScope = Integer.parseInt(tempStr[1]) * 16 * 256;
	}
	
	/**
	 * Checks in order and reports the first failure: missing data, too little MP unless bit 0x40
	 * of skillHurtMeState is set, dizziness, bit 8, a chant other than the 5001 chant action in
	 * fight sub-state 52, and finally states other than 0, 1 and 2.
	 */
	private int skillReady(int displayID) {
		int i = SKILL_OK;
		SkillData aSkillData = SkillData.getSkillData(displayID);
		if (aSkillData == null) {
			i = SKILL_FAIL_TATAL;
			return i;
		}
		if ((skillHurtMeState & 0x40) == 0
				&& (mp < aSkillData.usedMP)) {
			MyCanvas.getInstance().createMoveString(
					mpName[profession] + "值不足，无法使用技能!", this, 16711680,0);
			i = SKILL_FAIL_NO_ENOUGH_MANNA;
		} else if (isDizzy()) {
			MyCanvas.getInstance().createMoveString("眩晕中不能攻击", this);
			i = SKILL_FAIL_DIZZY;
		} else if ((skillHurtMeState & 8) != 0) {
			MyCanvas.getInstance().createMoveString("沉默中不能攻击", this);
			i = SKILL_FAIL_SILENCE;
		} else if (this.state == 2
				&& this.subState == 52) {
			SkillData normalAttack = SkillData.getSkillData(5001);
			if (asprite.getAnim() != normalAttack.skillChantActionID) {
				MyCanvas.getInstance().createMoveString("正在吟唱中不能攻击", this);
			}
			if (asprite.getAnim() != normalAttack.skillChantActionID) {
				i = SKILL_FAIL_PREPARE;
			}
		} else if (this.state != 1 
				&& this.state != 2 && this.state != 0) {
			i = SKILL_FAIL_INVALID_STATE;
		}

		return i;
	}
	
	/**
	 * Clears the cache before checking, so a skill that still fails is dropped rather than cached
	 * again. Otherwise it behaves like useSkill.
	 */
	public void useCachedSkill(int displayID) {
		if (cachedSkill != -1) {
			SkillData sd = SkillData.getSkillData(displayID);
			cachedSkill = -1;
			fxAutoFightTimer = 0;
			int r = skillReady(displayID);
			if (r == SKILL_OK) {
				if (this.touchIfNoAimMove) {
					this.touchIfNoAimMove = false;
				}
				FindPathModel.getInstance().removeAll();
				this.skillId = sd.skillID;
				this.displayID = displayID;
				if (sd.skillAimType != 2 && sd.skillAimType != 4) {
					if (aimObject != null) {
						if (MyCanvas.getInstance().checkPk(aimObject.id)) {
							QuickItemKey.setALLColdTime(1000);
							setState(2);
						} else {
							MyCanvas.getInstance().createMoveString("不能攻击",this);
						}
					}
				} else {
					QuickItemKey.setALLColdTime(1000);
					setState(2);
				}
			}
		}
	}
	/**
	 * On success, clears path-finding, stores the skill, calls QuickItemKey.setALLColdTime(1000)
	 * and enters the fight state, which needs an aim allowed by checkPk unless the aim type is 2
	 * or 4. A skill that is not ready is cached for useCachedSkill.
	 */
	public void useSkill(int displayID) {
		SkillData sd = SkillData.getSkillData(displayID);
		int r = skillReady(displayID);
		if (r == SKILL_OK) {
		
			if (this.touchIfNoAimMove) {
				this.touchIfNoAimMove = false;
			}
			FindPathModel.getInstance().removeAll();
			this.skillId = sd.skillID;
			this.displayID = displayID;
			if (sd.skillAimType != 2 && sd.skillAimType != 4) {
				if (aimObject != null) {
					if (MyCanvas.getInstance().checkPk(aimObject.id)) {
						QuickItemKey.setALLColdTime(1000);
						setState(2);
					} else {
						MyCanvas.getInstance().createMoveString("不能攻击",this);
					}
				}
			} else {
				QuickItemKey.setALLColdTime(1000);
				setState(2);
			}
		} else {// 暂时不能使用，缓存起来
			cachedSkill = displayID;
		}

	}

	/**
	 * Fields follow the flag bits in ascending order and are read only when their bit is set, so
	 * flags 0x05 read hp and then mp. The low-HP sound flag is hp < hpMax * 20 / 100, so for hpMax
	 * 500 it is true below 100.
	 */
	public void onCurrentHpMpSpAp(Packet packet) {
		int tempFlags = packet.readShort();
		if ((tempFlags & 1) != 0) {
			int oldHp = hp;
			hp = packet.readInt();
			if (oldHp != hp && hp >= hpMax) {
				Global.gSoundScript.playEventSound(
						301, null);
			}
		}
		if ((tempFlags & 2) != 0) {
			hpMax = packet.readInt();
		}
		
		if ((tempFlags & 4) != 0) {
			mp = packet.readInt();
		}
		if ((tempFlags & 8) != 0) {
			mpMax = packet.readInt();
		}

		Global.gSoundScript.playEventSound(
				302,
				new Boolean(hp < hpMax * 20 / 100));

		if ((tempFlags & 0x10) != 0) {
			atkSpeed = packet.readInt();
			// A new attack speed also restarts the chant timer.
			fxAutoFightInterval = Fx32.fxThousandValueOf(atkSpeed);
			this.fxChantTimer = 0;
		}

		if ((tempFlags & 0x20) != 0) {
			moveSpeedNorm = packet.readInt();
		}

		notifyObservers();
		// Regaining HP while in state 3 returns the player to standing.
		if (hp > 0 && state == 3) {
			this.setState(1);
		}
	}
	/**
	 * Returns to standing once the pick timer reaches FX_PICK_TIME_OUT.
	 */
	private void updatePick(int fxDeltaTime) {
		fxPickTimer += fxDeltaTime;
		if (this.fxPickTimer >= FX_PICK_TIME_OUT) {
			setState(1);
		}
	}
	
	public boolean isPicking() {
		return this.state == 7;
	}
	
	/**
	 * 460800 is 1800 << 8, far past the 1280 limit, so the next update in state 6 returns to
	 * standing.
	 */
	public void setExitLock() {
		fxTimer = 460800;
	}
	
	public int fxPickTimer = 0;
	
	/**
	 * Hides the shown path; paintPath empties it on its next call.
	 */
	public void reSetPointPath() {
		if (pointPath != null && !pointPath.isEmpty()) {
			ifDrawPointPath = false;
		}
	}
	
	/**
	 * Keys are accepted only in arena state -1 or 3.
	 */
	public boolean canInputKey() {
		return arenaState == -1 || arenaState == 3;
	}
	
	/**
	 * Draws the pick bar image and covers the unfinished part in black. With FX_PICK_TIME_OUT 512,
	 * a timer of 256 and scale 1, the cover starts 7 + 19 past x and is 19 wide.
	 */
	public void paintPicking(Graphics g) {
		if (this.isPicking()) {
			GameMap map = GameMap.getInstance();
			g.setColor(0);
    		int x = (worldPosition.x.intValue() - map.camX - 25) * Const.IMAGE_SCALE;
			int y = (worldPosition.y.intValue() - map.camY + 7 + 0) * Const.IMAGE_SCALE;
			pickingProgressImage.paintImage(g, x, y, 0);
			g.fillRect(fxPickTimer * 39 * Const.IMAGE_SCALE / FX_PICK_TIME_OUT + 7 + x, 
					y + 2, (FX_PICK_TIME_OUT - fxPickTimer) * 39 * Const.IMAGE_SCALE / FX_PICK_TIME_OUT, 3);
		}
	}
	
	/**
	 * After the base class, restarts the chant timer and, for skills flagged startAutoFight, sets
	 * the auto-fight timer to the interval minus fxThousandValueOf(1000), floored at 0, so the
	 * next automatic attack comes sooner.
	 */
	public void onObjStartSpellSkill(int skillId, int x, int y, int displayID, int targetID, int skillRangType, int radius) {
		super.onObjStartSpellSkill(skillId, x, y, displayID, targetID, skillRangType, radius);
		fxChantTimer = 0;
		SkillData sd = SkillData.getSkillData(displayID);
		if (sd != null && sd.startAutoFight) {
			fxAutoFightTimer = fxAutoFightInterval - Fx32.fxThousandValueOf(1000);
			fxAutoFightTimer = Math.max(0, fxAutoFightTimer);
		}
	}
	
	/**
	 * Draws mount preparation progress over a 37-wide bar, clamping elapsed time to rideTimeout,
	 * and resets the timer once it is complete.
	 */
	public void paintRising(Graphics g) {
		if (rideTimer.isStarted()) {
			GameMap map = GameMap.getInstance();
			g.setColor(0);
			int x = (worldPosition.x.intValue() - map.camX - 25) * Const.IMAGE_SCALE;
			int y = (worldPosition.y.intValue() - map.camY + 7 + 0) * Const.IMAGE_SCALE;
			chantingProgressImage.paintImage(g, x, y, 0);
			
			int rideTime = rideTimer.getTime();
			rideTime = Utils.sClampInt(0, rideTime, rideTimeout);
			g.fillRect(rideTime * 37 * Const.IMAGE_SCALE / rideTimeout + 7 + x  , 
					y + 6, (rideTimeout - rideTime) * 37 * Const.IMAGE_SCALE / rideTimeout, 3);
			if (rideTime >= rideTimeout) {
				rideTimer.resetTime();
			}

		}
	}
	
	/**
	 * Fixed-point chant time after which paintChanting starts showing a bar.
	 */
	private final static int fxChantDisplayStart = Fx32.fxThousandValueOf(1500);
	
	/**
	 * Shows only the part of the chant past fxChantDisplayStart, as a 37-wide bar covering what is
	 * left, and only in fight sub-state 52.
	 */
	public void paintChanting(Graphics g) {
		if (fxChantTimer > fxChantDisplayStart
				&& this.state == 2 
				&& this.subState == 52) {
			GameMap map = GameMap.getInstance();
			g.setColor(0);
			int x = (worldPosition.x.intValue() - map.camX - 25) * Const.IMAGE_SCALE;
			int y = (worldPosition.y.intValue() - map.camY + 7 + 0) * Const.IMAGE_SCALE;
			chantingProgressImage.paintImage(g, x, y, 0);
			
			int current = fxChantTimer - fxChantDisplayStart;
			int total = FX_CHANT_TIME_OUT - fxChantDisplayStart;
			g.fillRect(current * 37 / total + 7 + x, 
					y + 6, (total - current) * 37 / total, 3);

		}
		
	}
	
	private static final int CHANTING_TIME_2000 = Fx32.fxThousandValueOf(2000);
	private static final int CHANTING_TIME_4000 = Fx32.fxThousandValueOf(4000);
	
	/**
	 * Direction keys abort a chant only when the skill's data allows giving it up.
	 */
	private void keyPressFightPrepare(int clickKey, int fxDeltaTime) {
		SkillData sd = SkillData.getSkillData(displayID);
		if (sd != null && sd.canGiveUpChant) {
			// 技能吟唱中
			switch (clickKey) {

			case 13:
			case 14:
			case 15:
			case 16:
				setState(0);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * False when the skill has no data, or when a range type 1 skill not of aim type 2 or 4 has no
	 * aim.
	 */
	private boolean checkSkillTargetExist() {
		SkillData aSkillData = SkillData.getSkillData(displayID);
		if (aSkillData != null) {
			if (aSkillData.skillRangeType == 1 && aSkillData.skillAimType != 2
					&& aSkillData.skillAimType != 4 && aimObject == null) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Marks the horse as ridden and adds its max HP and rate bonuses, clamping hp into the new
	 * range before refreshing the screen.
	 */
	void setRideProperties(GameItem horse) {
		if (horse != null) {
			horse.horseHasRider = true;
			hpMax += horse.maxHP;
			hp = Utils.sClampInt(0, hp, hpMax);
			property.kangbaoRate += horse.antiCritRate;
			property.shanbiRate += horse.missRate;
			CtrlManager.getInstance().update(this);
		}
	}
	
	/**
	 * The current horse is dismounted first, so its bonuses are removed before the new horse's are
	 * added; the player then stands in auto-fight normal mode.
	 */
	public void onRideOn(short speed, short modelId, short animationId, int lowId, int highId) {
		GameItem horse = Bag.getInstance().findCurrentHorse();

		if (horse != null) {
			onPlayerRideOff();
		}
		horse = Bag.getInstance().findGameItemById64(lowId, highId);
		setRideProperties(horse);
		QuickItemKey.clearPlayerRideOff();
		QuickItemKey.setHorseHasRider(lowId, highId);
		this.setAutoFightState(STATE_AUTO_FIGHT_NORMAL);
		this.setState(1);
		super.onRideOn(speed, modelId, animationId, lowId, highId);
	}
	
	/**
	 * Drops the horse sprite, restores the walk animation (direction 3 uses action 1 mirrored),
	 * and subtracts the current horse's speed, max HP and rates, clamping hp afterwards.
	 */
	public void onPlayerRideOff() {
		 if (horseSprite != null) {
			 horseSprite._sprite.clearCache(true);
			 horseSprite = null;
		 }
		// 方向3使用动作1并镜像
		int action = direction == 3 ? 1 : direction;
	    asprite.SetAnim(action);
	    asprite.setFlags((byte) 1, direction == 3);
	    
	    GameItem horse = Bag.getInstance().findCurrentHorse();
  
	    if (horse != null) {
	    	horse.horseHasRider = false;
	    	moveSpeedNorm -= horse.moveSpeed;
	    	hpMax -= horse.maxHP;
			hp = Utils.sClampInt(0, hp, hpMax);
			property.kangbaoRate -= horse.antiCritRate;
			property.shanbiRate -= horse.missRate;
	    }
	    QuickItemKey.clearPlayerRideOff();
	}
	
	/**
	 * Copies identity, appearance and scopes from another role and shows it standing, facing
	 * direction 1, with its name hidden.
	 */
	public void set(MyRole role) {
		this.roleId = role.roleId;
		this.id = role.id;
		this.name = role.name;
		this.level = role.level;
		this.suiteId = role.suiteId;
		this.setDirection(1);
		setState(1);
		setRoleAnimation(role.profession, 0, role.suiteId);
		this.isDrawName = false;
		this.fxAimScope = role.fxAimScope;
		this.fxNormalAttackScope = role.fxNormalAttackScope;
	}
	
	/**
	 * For item type 7, a pending position change is sent first so the server has it before the
	 * item use.
	 */
	public void beforeItemUsed(byte itemType) {
		if (itemType == 7
				&& !worldPosition.equalTo(lastMoveX, lastMoveY)) {
			trySendMovePacket(true);
		}
	}
	
	/**
	 * Empties the buff icons and sets the buff effect's play time to 0.
	 */
	public void clearBuff() {
		if (bufferIconVector != null) {
			bufferIconVector.removeAllElements();
		}
		if (hurtASpriteBuffer!= null) {
			 hurtASpriteBuffer.setMaxPlayTime(0);
		}
		
	}
	
	/**
	 * When the expiring item is the current horse, the player dismounts and a notice opens.
	 */
	public void onItemExpired(GameItem item) {
		if (item.itemType == 7) {
			GameItem horse = Bag.getInstance().findCurrentHorse();
			if (horse == item) {
				onPlayerRideOff();
				CtrlManager.openWaittingPopUpBox("物品已过期!");
			}
		}
	}
	
	/**
	 * Replaces the properties model with a fresh one.
	 */
	public void clearProperties() {
		property = new RolePropertiesModel();
	}
	
}
