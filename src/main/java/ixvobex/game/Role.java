/*
 * Models a character on the game map and turns server messages about movement, mounting,
 * level-ups, looks, HP/MP and skill casts into local state, which it then animates and paints
 * every frame. Each move packet adds a waypoint at a tile centre to `path`. `update` walks the
 * role along those points at `moveSpeedNorm`, using fixed-point vectors and carrying any overshoot
 * into the next segment, then switches to the state the packet asked for. `setState` and
 * `setFightSubStateRole` choose the state, and `updateBaseAction` and `updateSkillAction` turn it
 * into body and horse animations. `paint` draws the shadow, aim marker, horse, hit effects and
 * body, lifting the body by a rise height that `horse.properties` gives for each frame.
 */
package ixvobex.game;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;
import ixvobex.hud.HitEffectASpriteInstance;
import ixvobex.model.RolePropertiesModel;

public class Role extends com.jalrofen.sking.graphics.GameObject {
	public static final int RECORD_MOVE_INTERVAL = 500;
	public static final int MOVE_SPEED_RATE = 4;
	public static final int MOVE_CHECK_RATE = 12;
	public static final int MAX_MOVE_SPEED = 120;
	public static final int MAX_LEVEL = 60;

	/**
	 * Horse animations come in groups of three for each animation id, and these values are the
	 * offset inside a group, so `horseAnimationId` 2 while walking plays animation 2*3+1 = 7.
	 */
	public static final int HORSE_ACTION_STAND = 0;
	public static final int HORSE_ACTION_WALK = 1;
	public static final int HORSE_ACTION_IDLE = 2;

	/**
	 * These values are used in order as indexes into `STATE_NAME`.
	 */
	public static final int STATE_WALK = 0;
	public static final int STATE_STAND = 1;
	public static final int STATE_FIGHT = 2;
	public static final int STATE_DEAD = 3;
	public static final int STATE_RESPAWN = 4;
	public static final int STATE_DESTROY = 5;
	public static final int STATE_CHANGE_MAP = 6;
	public static final int STATE_PICK = 7;
	public static final int STATE_LOCK = 8;

	/**
	 * These are base body animation indexes. A facing of 0 to 2 is added to them, and facing 3
	 * reuses facing 1 mirrored, so walking with direction 2 plays 3+2 = 5.
	 */
	public static final int ACTION_STAND_UP = 0;
	public static final int ACTION_WALK_UP = 3;
	protected static final int ACTION_SKILL_BEGIN = 8;
	public static final int ACTION_IDLE = 6;
	public static final int ACTION_DEAD = 7;
	public static final int ACTION_HURT = 14;
	public static final int ACTION_RISE = 20;

	/**
	 * Of these sub-states, only the fight values change behaviour in `updateFight`,
	 * `updateSkillAction` and `setFightSubStateRole`.
	 */
	public static final int SUB_STATE_STAND_NORMAL = 11;
	public static final int SUB_STATE_STAND_IDLE = 12;
	public static final int SUB_STATE_STAND_PREPARE=13;
	public static final int SUB_STATE_FIGHT_CLOSE_TARGET = 51;
	public static final int SUB_STATE_FIGHT_PREPARE=52;
	public static final int SUB_STATE_FIGHT_ATTACK = 53;
	public static final int SUB_STATE_FIGHT_HURT=54;
	public static final int SUB_STATE_WALK_MANUAL = 101;
	public static final int SUB_STATE_WALK_CLOSE_TARGET = 102;

	public static final int SUIT_MAX = 8;
	public static final int NORMAL_ATK = 5001;

	/**
	 * These are arena phases. `isArenaStateBattle` returns false only for `AS_START`, `AS_BATTLE`
	 * and `AS_END`.
	 */
	public static final int AS_NULL = -1;
	public static final int AS_WAIT = 0;
	public static final int AS_PRESTART = 1;
	public static final int AS_START = 2;
	public static final int AS_BATTLE = 3;
	public static final int AS_END = 4;
	public static final int AS_ABORT = 5;

	/**
	 * These are the corner offsets of a 14x14 shadow square in pairs (x[i], y[i]), going from
	 * top-left to top-right, then bottom-right, then bottom-left.
	 */
	static public int[] shadowRectOffsetX = new int[] { -7, 7, 7, -7 };
	static public int[] shadowRectOffsetY = new int[] { -7, -7, 7, 7 };
	/**
	 * These are unit steps indexed by direction 0 to 3: 0 is up (y-1), 1 is left (x-1), 2 is down
	 * (y+1) and 3 is right (x+1).
	 */
	protected final byte[] MOVE_SPEED_X = new byte[] { 0, -1, 0, 1 };
	protected final byte[] MOVE_SPEED_Y = new byte[] { -1, 0, 1, 0 };
	public static final String[] STATE_NAME = new String[] { "[走]", "[站]",
			"[打]", "[死]", "[复]", "[毁]", "[换]", "[拾]", "[锁]" };

	/**
	 * These are sprite base names indexed by profession. `loadRoleAnimation` puts them into the
	 * asset path, so a profession must be 0 to 3.
	 */
	protected static String[] spriteBaseName = new String[] { "", "zhanshi",
			"yuansushi", "gongjianshou" };

	public static String[] professionName = new String[] { "通用", "战士", "法师",
			"弓手" };

	/**
	 * This is the label of the second resource bar, indexed by profession like the arrays above.
	 */
	protected static String[] mpName = new String[] { "MP", "AP", "MP", "SP" };
	
	protected ASpriteInstance horseSprite;

	/**
	 * `profession` must be 0 to 3, or the array index throws.
	 */
	public static String getProfessionName(int profession) {
		return professionName[profession];
	}

	/**
	 * Picks one of four fixed animation indexes, with equal chance for each.
	 */
	public static int getDemoRandomAction() {
		int[] randAction = new int[] { 4, 8, 9, 10 };
		int index = Utils.randNextInt((randAction.length));
		return randAction[index];
	}

	/**
	 * Returns false only for change-map and destroy, the two states in which the role leaves the
	 * current map view.
	 */
	static public boolean needCreateInstanceWithState(byte state) {
		return state != STATE_CHANGE_MAP && state != STATE_DESTROY;
	}

	/**
	 * This is a pixel-space waypoint in `path`. `onPlayerMove` creates them at tile centres.
	 */
	public class MovePoint {
		public MovePoint(byte direction, short x, short y) {
			this.x = x;
			this.y = y;
		}

		public short x;
		public short y;

		public String toString() {
			return "[" + x + "," + y + "]";
		}
	}

	public int profession;
	public boolean evil;

	public int evilValue;

	public int getArenaState() {
		return arenaState;
	}

	public void setArenaState(int arena) {
		this.arenaState = arena;
	}

	/**
	 * The default is `AS_NULL`, so `isArenaStateBattle` returns true until an arena phase is set.
	 */
	protected int arenaState = AS_NULL;

	public String titleName;

	public Companion companion = null;

	protected int state = STATE_WALK;

	protected int subState = 0;

	public int hp = 0;

	public int mp = 0;

	public int hpMax = 0;

	public int mpMax = 1000;

	public int level = 0;

	public int levelMax = MAX_LEVEL;

	public int curExperience = 0;

	public int maxExperience = 1000;

	/**
	 * The move speed multiplier for `fxDeltaTime`. `onPlayerMove` and `onRideOn` keep only its low
	 * 8 bits, so from the server it is 0 to 255.
	 */
	public int moveSpeedNorm = 50;

	public RolePropertiesModel property = null;

	/**
	 * Holds the unit vector from the current position toward `path[pathIndex]`.
	 * `initCloseTargetSpeed` recomputes it.
	 */
	public Vector2dFx moveSpeed = new Vector2dFx();

	/**
	 * The facing is 0 to 3. Only 1 and 3 are horizontal, and 3 is drawn as animation 1 mirrored.
	 */
	protected int direction = 1;

	/**
	 * Changes only on facing 1 or 3, so when the role moves up or down the mount keeps its last
	 * sideways facing.
	 */
	public int horseDirction = 1;

	public int roleId = -1;

	public int skillId = NORMAL_ATK;

	/**
	 * The state taken from the last move packet. `update` applies it once every waypoint has been
	 * reached.
	 */
	private int stateAtEndOfMovePoints = STATE_STAND;

	protected int moduleMapping = 0;

	public int suiteId = 0; // 服装外形

	public int palette = 0; // 染色

	public int guildPosition = -1;

	public int guildId;

	public byte vipLevel = 0; // vip级别

	/**
	 * The cached pixel width of `name` in the name font. `paintName` uses it to place the VIP icon
	 * just left of the centred name.
	 */
	private int nameLength = 0;

	public String guildName;

	public ASpriteInstance upgradeAnimation = null;

	/**
	 * Replaced by the first stand rise value when mounting. `paintName` lifts the name by
	 * (`horseHeight` - 20) * `IMAGE_SCALE` while mounted.
	 */
	protected int horseHeight = 33; // 座骑高度

	protected short horseAnimationId = 0; // 座骑动作id
	
	/**
	 * Shared by all roles and loaded lazily the first time any role mounts.
	 */
	protected static Properties horseProp = null;
	
	/**
	 * Rise offsets in pixels for each frame, read by frame number modulo the array length. If
	 * loading fails, both arrays become {0}.
	 */
	protected int[] horseRiseWaveStand = null;
	
	protected int[] horseRiseWaveWalk = null;

	/**
	 * Waypoints reported by the server. Entries before `pathIndex` have already been reached, and
	 * the next move packet drops them.
	 */
	protected Vector path = new Vector(6, 6);

	protected int pathIndex = 0;

	/**
	 * The fixed-point distance still left to travel to `path[pathIndex]`.
	 */
	protected int fxMoveDistance = 0;

	/**
	 * The part of a frame's step budget left over after reaching a waypoint. It is spent on the
	 * next segment so that speed does not drop at corners.
	 */
	protected int fxMoveDistanceAdd = 0;

	/**
	 * A scratch vector reused for each movement step, so no vector is allocated per frame.
	 */
	Vector2dFx moveStep = new Vector2dFx();

	/**
	 * The width and height set here are placeholders until `initialize`, `onChangeShow` or
	 * `setRoleAnimation` measure the real sprite. The buff sprite loaded here also provides the
	 * VIP icons drawn in `paintName`.
	 */
	public Role(int actorType, int actorId, int accountId, String accountName) {
		super();
		roleId = actorId;
		this.name = accountName;
		setNameLength();
		this.width = 24;
		this.height = 47;
		id = accountId;
		type = 5;
		bufferIcon = ASprite.createMapSprite("item/BUFF", 1); // 加载状态图标
	}

	/**
	 * `level` and `maxExperience` are always updated. A dead role skips the skill-point HUD and
	 * the level-up effect; `paint` plays that effect until it ends.
	 */
	public void onPlayerLevelUp(int level, int maxExp, int skillPoint) {
		this.level = level;
		maxExperience = maxExp;
		if (state != STATE_DEAD) {
			if (skillPoint > 0) {
				String s = "+获得技能点:" + skillPoint;
				int w = Const.fontSmall.stringWidth(s);
				MyCanvas.getInstance().showGetItemHud(s, w + 10);
			}
			upgradeAnimation = ASpriteInstance.createMapASpriteInstance(
					Const.EFFECT75, -1, -1);
			upgradeAnimation.SetAnim(0);
		}
	}

	/**
	 * Registering the target HP HUD as an observer lets `notifyObservers` in `onCurrentHpMpSpAp`
	 * refresh it live. Losing aim unregisters it and tells the canvas.
	 */
	protected void onAfterAim(boolean isAim) {
		if (isAim) {
			addObserver(MyCanvas.getInstance().hudMonsterHp);
			MyCanvas.getInstance().hudMonsterHp.stopInterpolation();
			MyCanvas.getInstance().hudMonsterHp.show();

		} else {
			removeObserver(MyCanvas.getInstance().hudMonsterHp);
			MyCanvas.getInstance().onObjectLostAim(this);
		}
	}

	/**
	 * Moves the role straight to the given pixel without touching the queued `path`.
	 */
	public void onRestorePlayerPos(byte dir, short x, short y) {
		setDirection(dir);
		worldPosition.set(x, y);
		setPosition(worldPosition);
	}

	public void onRideOn(short speed, short modelId,
			short animationId, int lowId, int highId) {
		// Only the low byte of the speed is kept, giving a range of 0 to 255.
		moveSpeedNorm = (short) (speed & 0xff);
		// The horse animation group id is passed through `Utils.sClampInt` with the bounds 0 and
		// 3.
		horseAnimationId = (short) Utils.sClampInt(0, animationId,
				3);
		String strId = Utils.fillZero3(modelId, 3);
		horseSprite = ASpriteInstance.createMapASpriteInstance("horse/horse_"
				+ strId, -1, -1);
		// Models are grouped in fours that share one set of rise values. For example, `modelId` 7
		// gives i = 6, 6 % 4 = 2, and a base of 7 - 2 = 5, so models 5 to 8 all read the entries
		// for base model 5.
		int i = modelId - 1;
		try {
			String strBaseModelId = Utils.fillZero3(modelId - i % 4, 3);
			// The properties file is read only once for all roles, and the stream is closed in
			// `finally` even when loading fails.
			if(horseProp == null) {
				horseProp = new Properties();
				java.io.InputStream in = Global.gGameActivity.getAssets().open("horse.properties");
				try {
					horseProp.load(in);
				} finally {
					in.close();
				}
			}
			// Values are separated by '.'. The first stand value also serves as the mount height
			// used when painting the name.
			horseRiseWaveStand = Utils.spliteInteger(horseProp.getProperty("horse"+strBaseModelId+"_height"), '.');
			horseHeight = horseRiseWaveStand[0];
			horseRiseWaveWalk = Utils.spliteInteger(horseProp.getProperty("horse"+strBaseModelId+"_height_diff"), '.');
		} catch(Exception nfe) {
			System.out.println("WARNNING: horse ride height is wrong in horse property file.");
			horseRiseWaveStand = horseRiseWaveWalk = new int[] { 0 };
			nfe.printStackTrace();
		}
		// Switches the body to the riding animation and the horse to the animation for the current
		// state.
		updateBaseAction();
	}

	/**
	 * The packet is read in a fixed order: state byte, speed byte, tile x byte, tile y byte.
	 * Reading them in a different order would misparse it.
	 */
	public void onPlayerMove(Packet p) {
		byte actorState;
		actorState = p.readByte();
		moveSpeedNorm = (short) (p.readByte() & 255);
		stateAtEndOfMovePoints = actorState;
		// Drops the waypoints already reached so that `path[0]` becomes the current target and
		// `pathIndex` can restart at 0.
		if (path.size() > 0) {
			for (int i = 0; i < pathIndex; i++) {
				path.removeElementAt(0);
			}
		}
		pathIndex = 0;
		// Converts a tile index to the pixel at its centre. For example, tile 3 gives 3*16+8 = 56.
		short x = (short) (((p.readByte() & 255) * 16) + 8);
		short y = (short) (((p.readByte() & 255) * 16) + 8);
		// A point is queued if it differs from the current position. It is also queued if points
		// are already pending, so that it becomes the final target. A stationary role with an
		// empty path queues nothing.
		if (!worldPosition.equalTo(x, y)) {
			MovePoint n = new MovePoint((byte) 0, x, y);
			path.addElement(n);
		} else {
			if (!path.isEmpty()) {
				MovePoint n = new MovePoint((byte) 0, x, y);
				path.addElement(n);
			}
		}
		// While the hurt sub-state plays, the waypoint is queued but the state and animation are
		// left alone.
		if(subState != SUB_STATE_FIGHT_HURT) {
		if (!path.isEmpty()) {
			// Computes the direction and distance to `path[0]`. A zero distance means the role is
			// already there, so only the animation is refreshed.
			initCloseTargetSpeed();
			if (fxMoveDistance > 0) {
				setState(Role.STATE_WALK);
			} else {
				updateBaseAction();
			}
		} else {
			updateBaseAction();
		}
		}
	}

	/**
	 * The suit number in the file name is 1-based and zero-filled, so `suiteId` 0 with profession
	 * 1 builds "actor/1/zhanshi_" followed by the two-digit form of 1. The local player's sprite
	 * is created with the overall loader and all others with the map loader.
	 */
	public static ASpriteInstance loadRoleAnimation(int suiteId,
			int profession, boolean isMyRole) {
		String strSuitId = Utils.fillZero2(suiteId + 1, 2);
		tempStringBuffer.delete(0, tempStringBuffer.length());
		tempStringBuffer.append("actor/");
		tempStringBuffer.append(profession);
		tempStringBuffer.append('/');
		tempStringBuffer.append(spriteBaseName[profession]);
		tempStringBuffer.append('_');
		tempStringBuffer.append(strSuitId);

		String sprite = tempStringBuffer.toString();
		ASpriteInstance asprite;
		if (isMyRole) {
			asprite = ASpriteInstance.createOverAllASpriteInstance(sprite, -1,
					-1);
		} else {
			asprite = ASpriteInstance.createMapASpriteInstance(sprite, -1, -1);
		}
		return asprite;
	}

	/**
	 * Reloads the body sprite for the new suit and measures the size from the rectangle of
	 * animation 0 as (x1 - x0, y1 - y0).
	 */
	public void onChangeShow(byte palette, int suiteId) {
		this.palette = palette;
		this.suiteId = suiteId;
		asprite = loadRoleAnimation(suiteId, profession, this instanceof MyRole);
		asprite.SetAnim(0);
		int[] rect = asprite.GetRect();
		width = (rect[2] - rect[0]);
		height = (rect[3] - rect[1]);
		updateBaseAction();
	}

	/**
	 * A scratch buffer shared by every call to `loadRoleAnimation`, which clears it before each
	 * use.
	 */
	private static StringBuffer tempStringBuffer = new StringBuffer();

	/**
	 * The value "0" means no title. In that case the previous `titleName` is kept rather than
	 * cleared.
	 */
	public void setTitleName(String titleName) {
		if (!titleName.equals("0")) {
			this.titleName = titleName;
		}
	}

	public RolePropertiesModel getProperty() {
		return property;
	}

	public void setDirection(int dir) {
		direction = dir;
		// 座骑只记录横向朝向
		if (dir == 1) {
			horseDirction = 1;
		} else if (dir == 3) {
			horseDirction = 3;
		}
	}

	/**
	 * Drops the horse sprite and its cached images, then sets the standing animation for the
	 * current facing. Facing 3 plays animation 1 mirrored.
	 */
	public void onRideOff(short speed) {
		moveSpeedNorm = speed;
		if (horseSprite != null) {
			horseSprite._sprite.clearCache(true);
			horseSprite = null;
		}
		int action = (direction == 3 ? 1 : direction) + 0;
		asprite.SetAnim(action);
		asprite.setFlags((byte) 1, (direction == 3));
	}

	/**
	 * Skills aimed at the caster face only sideways: any facing other than 3 becomes 1.
	 */
	private int computeSelfSkillDirection(int direction) {
		return direction != 3 ? 1 : 3;
	}

	/**
	 * Sets up another player's role from spawn data. It always loads the map sprite variant, and
	 * it marks the role in view until the next `setPosition` rechecks that.
	 */
	public void initialize(String name, int typeId, int level, int palette,
			int x, int y, int direction, int hp, int hpMax, int suiteId) {
		aimCircleColor = getDefaultAimColor();
		this.name = name;
		setNameLength();
		this.profession = typeId;
		this.level = level;
		setDirection(direction);
		this.hp = hp;
		this.hpMax = hpMax;
		this.suiteId = suiteId;
		worldPosition.set(x, y);
		this.palette = palette;// 其他人的染色
		asprite = loadRoleAnimation(suiteId, profession, false);
		asprite.SetAnim(0);
		int[] rect = asprite.GetRect();
		width = (rect[2] - rect[0]);
		height = (rect[3] - rect[1]);
		updateBaseAction();
		inViewScope = true;
	}

	/**
	 * Any existing companion is destroyed first. The new one may be null if `ObjectManager` cannot
	 * create it. If created, it spawns on the role and is sent 24 pixels to the left at the role's
	 * speed.
	 */
	public void startMyCompanion(String _name, byte _modelId, byte _quelity,
			byte _palette, byte _lingxing, byte _evolution, byte petId) {
		destroyCompanion();
		companion = (Companion) ObjectManager.getInstance().createCompanion(
				petId);
		if (companion != null) {
			companion.worldPosition.set(this.worldPosition);
			companion.initialize(_name, _modelId, _quelity, _palette, _lingxing,
					_evolution, this.id);
			GameMap.getInstance().addSortedGameObject(companion, this);
			companion.setMoveTarget((short) (companion.worldPosition.x
					.intValue() - 24), (short) companion.worldPosition.y
					.intValue(), (short) moveSpeedNorm);
		}

	}

	/**
	 * The companion is put into `STATE_DESTROY` so it can clean itself up, and this role drops its
	 * reference to it.
	 */
	public void destroyCompanion() {
		if (companion != null) {
			companion.setState(STATE_DESTROY);
			companion = null;
		}

	}

	/**
	 * While the local player is in the arena start, battle or end phase, names are always drawn.
	 * Otherwise the decision is left to the superclass.
	 */
	public boolean ifDrawName() {
		if (MyCanvas.player.isArenaStateBattle()) {
			return super.ifDrawName();
		} else {
			return true;
		}
	}

	/**
	 * Same as `onChangeShow`, but it also sets the profession and always loads the overall sprite
	 * variant used for the local player.
	 */
	public void setRoleAnimation(int profession, int palette, int suiteId) {
		this.profession = profession;
		this.palette = palette;
		this.suiteId = suiteId;
		asprite = loadRoleAnimation(suiteId, profession, true);
		asprite.SetAnim(0);
		int[] rect = asprite.GetRect();
		width = (rect[2] - rect[0]);
		height = (rect[3] - rect[1]);
		updateBaseAction();
	}

	/**
	 * Returns true for `AS_NULL`, `AS_WAIT`, `AS_PRESTART`, `AS_ABORT` and any unlisted value.
	 */
	public boolean isArenaStateBattle() {
		boolean b = true;
		switch (arenaState) {
		case AS_START:
			b = false;
			break;
		case AS_BATTLE:
			b = false;
			break;
		case AS_END:
			b = false;
			break;
		}
		return b;
	}

	/**
	 * Must be called again whenever `name` changes, because `paintName` relies on the cached
	 * width.
	 */
	public final void setNameLength() {
		nameLength = Const.fontSmallForName.stringWidth(name);
	}

	/**
	 * Anchor 33 is `Graphics.HCENTER` | `Graphics.BOTTOM`. The name, title and guild lines stack
	 * upward, each one font height above the last, and all of them rise while mounted.
	 */
	public void paintName(javax.microedition.lcdui.Graphics g) {
		if (ifDrawName()) {
			int screenX = GameMap.getInstance().getWorldToScreenX(this);
			int screenY = GameMap.getInstance().getWorldToScreenY(this);
			if (this.horseSprite != null) {
				screenY -= (horseHeight - 20)*Const.IMAGE_SCALE;
			}
			int color = getDefaultColor();
			int actuallyHeight = height * Const.IMAGE_SCALE;
			Utils.drawStringWithBorder(g, name, screenX, screenY
					- actuallyHeight, Const.fontSmallForName, color, 0,
					33);
			// VIP icons start at module 29, so `vipLevel` 2 paints module 30. All VIP icons are
			// positioned using module 29's size, just above and to the left of the name.
			int moduleWidth = bufferIcon.GetModuleWidth(29);
			int moduleHeight = bufferIcon.GetModuleHeight(29);
			int protectIconX = screenX - nameLength / 2 - moduleWidth;
			int protectIconY = screenY - actuallyHeight - moduleHeight;
			if (vipLevel != 0) {
				bufferIcon.PaintModule(g, vipLevel - 1 + 29, protectIconX,
						protectIconY, 0);
			}
			int offset= 0;
			if (titleName != null) {
				offset -= Const.fontSmallHeightForName;
				Utils.drawStringWithBorder(g, titleName, screenX, screenY
						- actuallyHeight+offset, Const.fontSmallForName, color,
						0, 33);
			}
			if (guildName != null) {
				offset -= Const.fontSmallHeightForName;
				Utils.drawStringWithBorder(g, guildName, screenX, screenY
						- actuallyHeight+offset, Const.fontSmallForName, color,
						0, 33);
			}
		}
	}

	/**
	 * Drawing order sets the layering: level-up effect, shadow, aim marker, horse, back hit
	 * effects, body, then front hit effects.
	 */
	public void paint(javax.microedition.lcdui.Graphics g) {
		int screenX = GameMap.getInstance().getWorldToScreenX(this);
		int screenY = GameMap.getInstance().getWorldToScreenY(this);
		// The level-up effect is advanced here rather than in `update`, so it progresses only
		// while the role is painted.
		if (upgradeAnimation != null) {
			// 升级后的角色动画
			if (!upgradeAnimation.isEnd()) {
				upgradeAnimation.setPosition(screenX, screenY);
				upgradeAnimation.update(MyCanvas.sFxDeltaTime);
				upgradeAnimation.paint(g, screenX, screenY);
			}
		}
		// The dye palette is set on the sprite right before drawing, so the body is drawn with
		// this role's palette.
		if (asprite != null) {
			asprite._sprite.SetCurrentPalette(palette);
		}
		drawShadow(g, screenX, screenY);

		if (aimState == 1) {
			aimSprite.setPosition(screenX, screenY);
			aimSprite.paint(g);
		}
		if (this.horseSprite != null) {
			this.horseSprite.update(MyCanvas.sFxDeltaTime);
			this.horseSprite.paint(g, screenX, screenY);
		}
		// The effects and body are lifted by the horse's rise for the current frame, scaled to
		// screen pixels. The horse itself stays at the ground position.
		int riseHeight = getRiseHeight();
		screenY -= riseHeight*Const.IMAGE_SCALE;

		// `playFront` true draws the hit effect before the body, so the body covers it. Otherwise
		// the effect is drawn after the body, on top of it.
		if (hurtASpriteInstance != null) {
			if (playFront) {
				hurtASpriteInstance.setPosition(screenX, screenY);
				hurtASpriteInstance.paint(g);
			}
		}
		if (hurtASpriteBuffer != null) {
			if (playFrontBuffer) {
				hurtASpriteBuffer.setPosition(screenX, screenY);
				hurtASpriteBuffer.paint(g);
			}
		}
		asprite.setPosition(screenX, screenY);
		asprite.paint(g);
		if (hurtASpriteInstance != null) {
			if (!playFront) {
				hurtASpriteInstance.setPosition(screenX, screenY);
				hurtASpriteInstance.paint(g);
			}
		}
		if (hurtASpriteBuffer != null) {
			if (!playFrontBuffer) {
				hurtASpriteBuffer.setPosition(screenX, screenY);
				hurtASpriteBuffer.paint(g);
			}
		}
	}

	/**
	 * `anim % 3` gives the action within the horse's group. Stand uses the stand wave, while walk
	 * and idle use the walk wave. For example, frame 5 with a 4-entry wave reads index 1.
	 */
	private int getRiseHeight() {
		int i;
		if(this.horseSprite != null) {
			int frame = horseSprite.getFrame();
			int anim = horseSprite.getAnim() % 3;
			if(anim == HORSE_ACTION_STAND) {
				i = horseRiseWaveStand[0 + frame % horseRiseWaveStand.length];
			} else {
				i = horseRiseWaveWalk[0 + frame % horseRiseWaveWalk.length];
			}
		} else {
			i = 0;
		}
		return i;
	}

	/**
	 * Evil roles are red. The local player, teammates and guild members are 0x00CCFF. Everyone
	 * else is yellow.
	 */
	public int getDefaultColor() {
		return (evil ? 0xFF0000
				: (id == MyCanvas.player.id
						|| MyCanvas.getInstance().isTeamPlayer(id) || MyCanvas
						.getInstance().isGuildMember(this)) ? 0xCCFF : 0xFFFF00);
	}

	/**
	 * Uses the same rule as `getDefaultColor`, but returns aim-circle color indexes: 0, 3 or 1.
	 */
	public int getDefaultAimColor() {
		return (evil ? 0 : (id == MyCanvas.player.id
				|| MyCanvas.getInstance().isTeamPlayer(id) || MyCanvas
				.getInstance().isGuildMember(this)) ? 3 : 1);
	}

	/**
	 * Draws a small 3x3 cross at each queued waypoint, shifted by the camera.
	 */
	protected void paintPath(Graphics g) {
		Graphics graphics = g;
		GameMap map = GameMap.getInstance();
		int camX = map.camX;
		int camY = map.camY;
		if (!path.isEmpty()) {
			MovePoint mp0 = (MovePoint) path.elementAt(0);
			graphics.setColor(0x0);
			graphics.fillRect(mp0.x - camX, mp0.y - 1 - camY, 1, 3);
			graphics.fillRect(mp0.x - 1 - camX, mp0.y - camY, 3, 1);
		}
		for (int i = 1; i < path.size(); i++) {
			MovePoint mp0 = (MovePoint) path.elementAt(i - 1);
			MovePoint mp1 = (MovePoint) path.elementAt(i);
			graphics.setColor(0xFF0000);
			graphics.setColor(0x0);
			graphics.fillRect(mp0.x - camX, mp0.y - 1 - camY, 1, 3);
			graphics.fillRect(mp0.x - 1 - camX, mp0.y - camY, 3, 1);
			graphics.fillRect(mp1.x - camX, mp1.y - 1 - camY, 1, 3);
			graphics.fillRect(mp1.x - 1 - camX, mp1.y - camY, 3, 1);
		}
	}

	/**
	 * A dead role's animation stops advancing once it ends, so it stays on its last frame.
	 */
	public void update(int fxDeltaTime) {
		super.update(fxDeltaTime);
		if (asprite != null) {
			if (state != STATE_DEAD) {
				asprite.update(MyCanvas.sFxDeltaTime);
			} else if (!asprite.isEnd()) {
				asprite.update(MyCanvas.sFxDeltaTime);
			}
		}
		switch (state) {
		case STATE_WALK:
			if (pathIndex < path.size()) {
				// The frame's step budget is `fxDeltaTime` * `moveSpeedNorm`. The role moves by
				// the smaller of the budget and the distance left. For example, with a budget of
				// 10 and 4 left, it moves 4 and carries 6 forward as `fxMoveDistanceAdd`.
				int fxDx = fxDeltaTime * moveSpeedNorm;
				if (fxMoveDistance > 0) {
					moveStep.set(moveSpeed);
					int md = Math.min(fxDx, fxMoveDistance);
					moveStep.scaleFx(md);
					fxMoveDistance -= md;
					worldPosition.add(moveStep);
					setPosition(worldPosition);
					if (fxMoveDistance == 0) {
						fxMoveDistanceAdd = fxDx - md;
					}
					break;
				}
				// When a waypoint is reached, the next one is targeted and the carried leftover is
				// applied. After the last waypoint, the role snaps exactly onto it to remove
				// fixed-point drift.
				pathIndex++;
				if (pathIndex < path.size()) {
					initCloseTargetSpeed();
					break;
				}
				MovePoint n = (MovePoint) path
						.elementAt(path.size() - 1);
				worldPosition.set(n.x, n.y);
				setPosition(worldPosition);
				break;
			} else {
				// All waypoints have been reached, so the state from the last move packet takes
				// over.
				state = stateAtEndOfMovePoints;
			}
			// An end state of walk or fight turns into stand. Any other end state is applied
			// through `setState` so its side effects run.
			if (state != Role.STATE_FIGHT && (stateAtEndOfMovePoints != Role.STATE_WALK)) {
				setState(state);
				break;
			}
			setState(Role.STATE_STAND);
			break;

		// Fight sub-states end when their animation finishes, as handled in `updateFight`.
		case STATE_FIGHT:
			updateFight(fxDeltaTime);
			break;
		}
	}

	public boolean isDead() {
		return state == STATE_DEAD;
	}

	/**
	 * Takes the vector from the current position to `path[pathIndex]`, stores its fixed-point
	 * length as the distance left, normalizes it, and derives the facing from it. Any leftover
	 * carried from the previous segment is then applied at once.
	 */
	private void initCloseTargetSpeed() {
		MovePoint movePoint = (MovePoint) path.elementAt(pathIndex);
		moveSpeed.set(movePoint.x, movePoint.y);
		moveSpeed.subtract(worldPosition);
		fxMoveDistance = moveSpeed.lengthFx();
		moveSpeed.normalize();
		int dir = computeMoveDirection(moveSpeed.x.fxValue, moveSpeed.y.fxValue);
		setDirection(dir);
		updateBaseAction();
		if (fxMoveDistanceAdd > 0) {
			moveStep.set(moveSpeed);
			moveStep.scaleFx(fxMoveDistanceAdd);
			worldPosition.add(moveStep);
			setPosition(worldPosition);
			fxMoveDistance -= fxMoveDistanceAdd;
			fxMoveDistanceAdd = 0;
		}
	}

	/**
	 * Every position change should pass through here, so that the map's object ordering, the
	 * in-view flag and `ObjectManager`'s move handling stay in step with `worldPosition`.
	 */
	private void setPosition(Vector2dFx position) {
		worldPosition.set(position);
		GameMap.getInstance().updateObject(this);
		inViewScope = ObjectManager.getInstance().isInViewScope(worldPosition);
		ObjectManager.getInstance().onObjectMove(this);
	}

	/**
	 * Chant and hurt return to standing when their animation ends. An attack resumes walking if
	 * waypoints are queued, and stands otherwise.
	 */
	private void updateFight(int fxDeltaTime) {
		switch (subState) {
		case SUB_STATE_FIGHT_PREPARE:
		case SUB_STATE_FIGHT_HURT:
			if (asprite.isEnd())
				setState(STATE_STAND);
			break;
		case SUB_STATE_FIGHT_ATTACK:
			if (asprite.isEnd()) {
				if (path.isEmpty()) {
					setState(STATE_STAND);
				} else
					setState(STATE_WALK);
			}
			break;
		}
	}

	/**
	 * Side effects run before the new state is stored: death forces a dismount, and destroy or map
	 * change tells the canvas the actor is gone. The animation is then refreshed for the new
	 * state.
	 */
	public void setState(int state) {
		switch (state) {
		case STATE_WALK:
			subState = SUB_STATE_WALK_MANUAL;
			break;
		case STATE_STAND:
			subState = SUB_STATE_STAND_NORMAL;
			break;
		case STATE_DEAD:
			onRideOff((short) moveSpeedNorm);
			break;
		case Role.STATE_DESTROY:
			MyCanvas.getInstance().onActorDestroy(this);
			break;
		case Role.STATE_CHANGE_MAP:
			MyCanvas.getInstance().onActorDestroy(this);
			break;
		}

		this.state = state;

		updateBaseAction();
	}

	public boolean isOffline() {
		return state == STATE_DESTROY;
	}

	public int getGuildId() {
		return guildId;
	}

	/**
	 * While mounted, the body always plays the riding animation, and the horse plays stand or walk
	 * from its group, both mirrored by `horseDirction`. On foot, states not listed keep the
	 * current animation, for example respawn and destroy.
	 */
	public void updateBaseAction() {
		if (this.horseSprite != null) {
				int action = ACTION_RISE;
				int horseAction;
				this.horseSprite.getAnim();
				switch (state) {
				case STATE_WALK:
					horseAction = horseAnimationId * 3 + HORSE_ACTION_WALK;
					break;
				case STATE_STAND:
				default:
					horseAction = horseAnimationId * 3 + HORSE_ACTION_STAND;
					break;
				}
				if (asprite != null) {
					asprite.SetAnim(action);
					asprite.setFlags((byte) 1, (this.horseDirction == 3));
				}
				this.horseSprite.SetAnim(horseAction);
				this.horseSprite.setFlags((byte) 1, (this.horseDirction == 3));
		} else {
			if (asprite != null) {
				int action = asprite.getAnim();
				switch (state) {
				case STATE_STAND:
				case STATE_CHANGE_MAP:
				case STATE_PICK:
				case STATE_LOCK:
					action = (direction == 3 ? 1
							: direction)
							+ ACTION_STAND_UP;
					break;
				case STATE_WALK:
					action = (direction == 3 ? 1 : direction)
							+ ACTION_WALK_UP;
					break;
				case STATE_FIGHT:
					action = (direction == 3 ? 1
							: direction) + ACTION_WALK_UP;
					break;
				case STATE_DEAD:
					action = ACTION_DEAD;
					break;
				default:
					break;
				}
				asprite.SetAnim(action);
				asprite.setFlags((byte) 1, (direction == 3));
			}
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * When `aniId` is 0 or less, a random index of 0 to 2 is picked (0 to 1 for profession 2). An
	 * attack with `aniId` 0 plays `ACTION_SKILL_BEGIN` + index, so index 1 plays 9. A positive
	 * `aniId` is played as given. Hurt plays 14, or 11 for profession 3.
	 */
	protected void updateSkillAction(int aniId) {
		int action = asprite.getAnim();
		int skill;
		if (aniId <= 0)
			skill = Utils.randNextInt(3);
		else
			skill = aniId;
		if (profession == 2) {
			if (aniId <= 0) {
				skill = Utils.randNextInt(2);
			} else
				skill = aniId;
		}
		switch (subState) {
		case SUB_STATE_FIGHT_ATTACK:
			if (aniId == 0)
				action = skill + ACTION_SKILL_BEGIN;
			else
				action = skill;
			break;
		case SUB_STATE_FIGHT_PREPARE:
			action = aniId;
			break;
		case SUB_STATE_FIGHT_HURT:
			action = ACTION_HURT;
			if (profession == 3)
				action = 11;
			break;
		}

		asprite.SetAnim(action);
		asprite.setFlags((byte) 1, (direction == 3));

	}

	/**
	 * This is an empty hook in this class. It is protected so that subclasses can override it.
	 */
	protected void addHurtAnim(int skill) {
	}

	/**
	 * Mask bits 1, 2, 4 and 8 select hp, hpMax, mp and mpMax, and an int is read for each set bit
	 * in that order. For example, mask 0x05 reads hp and then mp. A positive hp revives a dead
	 * role to standing.
	 */
	public void onCurrentHpMpSpAp(Packet p) {
		short mask = p.readShort();
		if ((mask & 0x01) != 0) {
			hp = p.readInt();
		}
		if ((mask & 0x02) != 0) {
			hpMax = p.readInt();
		}
		if ((mask & 0x04) != 0) {
			mp = p.readInt();
		}
		if ((mask & 0x08) != 0) {
			mpMax = p.readInt();
		}
		notifyObservers();
		if (hp > 0 && state == Role.STATE_DEAD) {
			setState(Role.STATE_STAND);
		}
	}

	public int getHp() {
		return hp;
	}

	public int getHpMax() {
		return hpMax;
	}

	public int getLevel() {
		return level;
	}

	public void onBreakSkill(int skillId) {
		if (state == STATE_FIGHT && subState == SUB_STATE_FIGHT_PREPARE) {
			setState(STATE_STAND);
		}
	}

	/**
	 * The cast is shown only when opponent battles are enabled in the settings, or when the local
	 * player is the caster or the target. A normal attack plays the attack animation and sound
	 * event 200 and spawns no effect. Other skills spawn effects by range type: 2 at a ground
	 * point, 1 toward a target, and anything else from the caster.
	 */
	public void onObjStartSpellSkill(int skillId, int x, int y, int displayID,
			int targetID, int skillRangType, int radius) {
		SkillData aSkillData = SkillData.getSkillData(displayID);
		if (aSkillData != null) {
			if (MyCanvas.sGameSetting.displayOpponentBattle || id == MyCanvas.player.id
					|| targetID == MyCanvas.player.id) {
				this.skillId = skillId;
				// 角色参与的打斗才能显示
				if (targetID == id || aSkillData.skillHitOnSelf) {
					direction = computeSelfSkillDirection(direction);
					setDirection(direction);
				} else {
					GameObject obj = ObjectManager.getInstance()
							.findObjectById(targetID);
					if (obj != null) {
						x = obj.worldPosition.x.intValue();
						y = obj.worldPosition.y.intValue();
					}
					// The caster faces left (1) when the target is to its left, and right (3)
					// otherwise, including when both have the same x.
					direction = worldPosition.x.intValue() > x ? 1
							: 3;
					setDirection(direction);
				}
				if (skillId == NORMAL_ATK) {
					setFightSubStateRole(SUB_STATE_FIGHT_ATTACK, 0, 0);
					Global.gSoundScript.playEventSound(200,
							new Integer(profession));
					return;
				}

				if (aSkillData.skillHitActioinID > 0) {
					setFightSubStateRole(SUB_STATE_FIGHT_ATTACK,
							aSkillData.skillHitActioinID, 0);
				}
				// 特效为"effect/" 表示没有特效
				if (!aSkillData.skillHitEffectName.equals("effect/")) {
					// For range type 2, typed effects go through `SkillEfx`. An untyped effect is
					// either placed as a map object at the point or attached to the caster for
					// self-hitting skills.
					if (skillRangType == 2) {
						if (aSkillData.skillEffectType >= 1) {
							// 非本玩家释放的类型9特效改用类型3
							if(aSkillData.skillEffectType == 9 && this.id != MyCanvas.player.id){
								SkillEfx.createEffect(3, aSkillData.skillHitEffectName, aSkillData.skillHitEffectID, x, y, radius, 0);
							}else{
								SkillEfx.createEffect(aSkillData.skillEffectType,
									aSkillData.skillHitEffectName,
									aSkillData.skillHitEffectID, x, y, radius, 0);
							}
						} else {
							if (!aSkillData.skillHitOnSelf) {
								HitEffectASpriteInstance
										hitEffect = new HitEffectASpriteInstance(
												aSkillData.skillHitEffectName,
												-1, -1);
								hitEffect.asprite
										.SetAnim(aSkillData.skillHitEffectID);
								hitEffect.asprite.setPosition(x, y);
								hitEffect.worldPosition.set(x, y);
								GameMap.getInstance().addSortedGameObject(
										hitEffect, this);
							} else {
								MyCanvas.getInstance().createASpriteInstance(
										this, aSkillData.skillHitEffectName,
										aSkillData.skillHitEffectID, 1, false);
							}
						}
					} else if (skillRangType == 1) {
						// A skill that neither hits nor moves plays a one-off effect on the
						// target. Otherwise a `HitEffectASpriteInstance` starts at the caster and
						// is given the target, speed and hit flag. The speed is zeroed when the
						// skill does not move.
						int hit = aSkillData.skillNeedHitActor;
						int isMove = aSkillData.skillNeedMoveTarget;
						int moveSpeed = aSkillData.skillSpeed;
						if (isMove == 0) {
							moveSpeed = 0;
						}
						if (hit == 0 && isMove == 0) {
							// 播放受击特效
							GameObject obj = ObjectManager.getInstance()
									.findObjectById(targetID);
							if (obj != null) {
								ASpriteInstance hitEffect = ASpriteInstance
										.createMapASpriteInstance(
												aSkillData.skillHitEffectName,
												-1, -1);
								hitEffect.SetAnim(aSkillData.skillHitEffectID);
								x = obj.worldPosition.x.intValue();
								y = obj.worldPosition.y.intValue();
								hitEffect.setPosition(x, y);
								MyCanvas.getInstance().effectsManager
										.addEffects(hitEffect, x, y);
							}
						} else {

							GameObject obj = ObjectManager.getInstance()
									.findObjectById(targetID);
							if (obj != null) {
								x = obj.worldPosition.x.intValue();
								y = obj.worldPosition.y.intValue();
							}

							HitEffectASpriteInstance hitEffect = new HitEffectASpriteInstance(
									aSkillData.skillHitEffectName, -1, -1);
							hitEffect.asprite
									.SetAnim(aSkillData.skillHitEffectID);
							hitEffect.asprite.setPosition(worldPosition.x.intValue(),
									worldPosition.y.intValue());
							hitEffect.setHitProperties(targetID, moveSpeed,
									hit, x, y, worldPosition,
									(this.direction == 1 ? 1
											: 0));
							GameMap.getInstance().addSortedGameObject(
									hitEffect, this);
						}
					} else {// 角色效果
						int hit = aSkillData.skillNeedHitActor;
						int isMove = aSkillData.skillNeedMoveTarget;
						int moveSpeed = aSkillData.skillSpeed;
						if (isMove == 0) {
							moveSpeed = 0;
						}

						// A typed effect that does not move is drawn from the caster toward (x,
						// y). In every other case a `HitEffectASpriteInstance` starting at the
						// caster is used instead.
						if (isMove == 0
								&& aSkillData.skillEffectType >= 1) {
							// 不需要移动，播放特效
							SkillEfx.createEffect(aSkillData.skillEffectType,
									aSkillData.skillHitEffectName,
									aSkillData.skillHitEffectID, worldPosition.x.intValue(),
									worldPosition.y.intValue(), x, y);
						} else {
							HitEffectASpriteInstance hitEffect = new HitEffectASpriteInstance(
									aSkillData.skillHitEffectName, -1, -1);
							hitEffect.asprite
									.SetAnim(aSkillData.skillHitEffectID);
							hitEffect.asprite.setPosition(worldPosition.x.intValue(),
									worldPosition.y.intValue());
							hitEffect.setHitProperties(targetID, moveSpeed,
									hit, x, y, worldPosition,
									(this.direction == 1 ? 1
											: 0));
							GameMap.getInstance().addSortedGameObject(
									hitEffect, this);
						}
					}
				}
			}
		}
	}

	/**
	 * Turns the caster toward x, or sideways for self skills, and plays the chant animation with
	 * its play time raised to at least 3000.
	 */
	public void playChantSkill(int skillId, int x, int displayID, int time) {
		SkillData aSkillData = SkillData.getSkillData(displayID);
		if (aSkillData != null) {
			this.skillId = skillId;
			//吟唱的时候 自己释放的技能，方向不需要发生变化
			if (!aSkillData.skillHitOnSelf) {
				direction = worldPosition.x.intValue() > x ? 1
						: 3;
			} else {
				direction = computeSelfSkillDirection(direction);
			}
			setDirection(direction);
			if (time < 3000)
				time = 3000;
			if (aSkillData.skillChantActionID > 0) {
				setFightSubStateRole(SUB_STATE_FIGHT_PREPARE,
						aSkillData.skillChantActionID, time);
			}
		}
	}

	/**
	 * Returns the last queued waypoint, which is where the server last placed the role, or the
	 * current position if nothing is queued. A new vector is built on every call.
	 */
	public Vector2dFx getServerWorldPosition() {
		int size = path.size();
		Vector2dFx serverPosition = new Vector2dFx();
		if (size > 0) {
			MovePoint mp = (MovePoint) path.elementAt(size - 1);
			serverPosition.set(mp.x, mp.y);
		} else {
			serverPosition.set(worldPosition);
		}
		return serverPosition;
	}

	/**
	 * Teleports the role and discards all queued waypoints, so `update` has nothing left to walk.
	 */
	public void setServerWorldPosition(int x, int y) {
		worldPosition.set(x, y);
		setPosition(worldPosition);
		path.removeAllElements();
		pathIndex = 0;
	}

	/**
	 * Sets the state field directly instead of calling `setState`, so no side effects or base
	 * animation refresh happen. The hurt animation is skipped while mounted or when it would cut
	 * into an attack that is playing.
	 */
	public void setFightSubStateRole(int subState, int aniID, int time) {
		this.state = STATE_FIGHT;

		int oldSubState = this.subState;
		this.subState = subState;
		switch (subState) {
		case SUB_STATE_FIGHT_PREPARE:
			updateSkillAction(aniID);
			asprite.setMaxPlayTime(time);
			break;
		case SUB_STATE_FIGHT_ATTACK:
			updateSkillAction(aniID);
			break;
		case SUB_STATE_FIGHT_HURT:
			// 骑乘时或攻击动作中不播放受击动作
			if(horseSprite == null && oldSubState != SUB_STATE_FIGHT_ATTACK) {
				updateSkillAction(aniID);
			}
			break;
		}
	}

	/**
	 * Cancels only a chant that is in progress, returning the role to standing. Attacks and hurt
	 * animations are left to finish.
	 */
	public void interruptPrepare() {
		if (state == STATE_FIGHT && subState == SUB_STATE_FIGHT_PREPARE) {
			this.setState(STATE_STAND);
		}
	}
}
