/*
 * Central game loop and server-packet dispatcher for the client. It is kept as a lazily built
 * singleton, and its static fields (player, socket, fonts, settings, joystick, keyboard) are read
 * across the program. Each run() call is one frame: it measures elapsed time, drains complete
 * packets from the socket's receive queue through handle(), advances the current state (logo fade,
 * login UI, in-game world, loading), and then flushes queued requests. Touch callbacks only record
 * a flagged pointerX/pointerY pair, which the next frame hands to the UI or the player and then
 * clears or downgrades. Login replies (headers 7 and 2010) are acted on here only while the state
 * is loading. Header 2019 then fills in the player so that run() can call loadState(2), which
 * loads the map in enterGame, while onFatalError tears everything back down to the login state.
 */
package ixvobex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import com.syvavan.aszj.Button;
import com.syvavan.aszj.ButtonListener;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.SoundScript;
import com.syvavan.aszj.TouchEvent;
import com.syvavan.aszj.VitualJoystick;
import com.syvavan.aszj.VitualKeyboard;
import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.AbstractImage;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.graphics.ImageEx;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.network.SinglePacket;
import com.jalrofen.sking.network.ThreadSocket;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.ui.Transition;
import com.jalrofen.sking.ui.TransitionLinear;
import com.jalrofen.sking.util.ArenaAnimationUtil;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ixvobex.game.Bag;
import ixvobex.game.Box;
import ixvobex.game.Equipment;
import ixvobex.game.GameItem;
import ixvobex.game.Monster;
import ixvobex.game.MosaicItem;
import ixvobex.game.MulRandomArenaData;
import ixvobex.game.MyRole;
import ixvobex.game.NPC;
import ixvobex.game.ObjectManager;
import ixvobex.game.QuickItemKey;
import ixvobex.game.Role;
import ixvobex.game.SkillData;
import ixvobex.game.TaskDetailSubData;
import ixvobex.game.TeamPlayer;
import ixvobex.hud.HudHeadUpwardInfo;
import ixvobex.hud.HudHurt;
import ixvobex.hud.HudMonsterHp;
import ixvobex.hud.HudPlayerHeadPanel;
import ixvobex.hud.HudString;
import ixvobex.model.ArenaModel;
import ixvobex.model.ChatModel;
import ixvobex.model.CompanionPropertiesModel;
import ixvobex.model.FindPathModel;
import ixvobex.model.MessageCenterModel;
import ixvobex.model.MessageModel;
import ixvobex.model.RolePropertiesModel;
import ixvobex.model.TaskDetailModel;
import ixvobex.windows.ActorSelScreen;
import ixvobex.windows.BagAndEquipAndRoleAttriBase;
import ixvobex.windows.BoxScreen;
import ixvobex.windows.ChangePasswordScreen;
import ixvobex.windows.CompanionGerneralProperties;
import ixvobex.windows.CompanionPointProperties;
import ixvobex.windows.CreateActorScreen;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.SystemNoticeScreen;
import ixvobex.windows.TeamItemDropScreen;
import ixvobex.windows.ThingsToDoScreen;
import ixvobex.windows.TournamentResult;
import ixvobex.windows.TradeScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.NPCDialog;

/**
 * This class holds the main game state, updates the player, portals and HUD, and reads and writes
 * shortcut, money and stat packets.
 *
 * Central handler for server packets; most game-wide state is kept in static fields so other
 * classes reach it through this class.
 */
public class MyCanvas implements Runnable, EventListener, Observer,
		ButtonListener {

	/**
	 * Replaced by the installed package's versionName in the constructor and left at "0.0.0" if
	 * that lookup throws; its first two dot-separated parts become VERSION_NOW and VERSION_OLD.
	 */
	public static String VERSION_NUMBER = "0.0.0";

	/**
	 * First dot-separated part of VERSION_NUMBER, parsed in the constructor; for "3.1.7" this is
	 * 3.
	 */
	public static short VERSION_NOW = 0;

	/**
	 * Second dot-separated part of VERSION_NUMBER; for "3.1.7" this is 1.
	 */
	public static short VERSION_OLD = 0;

	public static int serverID = 0;

	/**
	 * The STATE_* values are the codes held in state. run(), paintGame and paintUiLayer switch on
	 * the literal numbers 0 to 3, and destroy() sets 4.
	 */
	public static final int STATE_LOGO = 0;

	public static final int STATE_LOGIN = 1;

	public static final int STATE_GAME = 2;

	public static final int STATE_LOADING = 3;

	public static final int STATE_DESTROY = 4;

	/**
	 * Values of pkMode. setPkMode accepts only 0 to 2, and those values also index attackModeImage
	 * for the attack-mode button.
	 */
	public static final int ATTACK_MODE_PEACE = 0;

	public static final int ATTACK_MODE_TEAM = 1;

	public static final int ATTACK_MODE_GUILD = 2;

	/** 动画帧计数器 */
	public static int globalAnimCounter = 61440;

	/**
	 * 上一帧指针按下坐标
	 */
	private static int pointerX = -1, pointerY = -1;

	/**
	 * PK模式悬浮文字显示时间。
	 */
	private static final int FX_PK_MODE_SHOW_TIME = 5120;

	/**
	 * 玩家头像副信息（HP/MP进度条等）平滑改变速度。
	 */
	private static final int HUD_SPEED_PLAYER_HEAD_UP_INFO = 80;

	/**
	 * Lifetime of head-up text effects, such as the damage text for header 2044; atkSpeed goes
	 * through the same fxThousandValueOf conversion.
	 * The Fx32 value of 450 thousandths.
	 */
	private static final int FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO = Fx32
			.fxThousandValueOf(450);

	private static final int PING_DISPLAY_MAX = 5000;

	private static final int PING_INTERVAL = 10000;

	/**
	 * Frames counted since frameTime last restarted; once more than 1000 ms have passed, run()
	 * copies the count into maxFPS and starts again from zero.
	 */
	private int fps;

	private int maxFPS;

	/**
	 * 文字的管理器
	 */
	public static TextEx aTextEx;

	/**
	 * One-line bottom scroller created together with aTextEx in cteateMainScrollText; paintHud
	 * draws it only when bottom chat is enabled and no full-screen screen is open, and destroy()
	 * drops both.
	 */
	public static ScrollTextEx sysScrollEx;

	/**
	 * 特效管理类
	 */
	public static EffectsManager effectsManager = new EffectsManager(0, 0);

	/**
	 * 道具上的数字（数量等）
	 */
	public static Digit gameItemNum;

	/**
	 * 面板数字字体
	 */
	public static DigitFont panelFont = null;

	/**
	 * Digit fonts for floating numbers: the plain fonts are used for the local player's values and
	 * the Enemy fonts for other objects; the constructor gives each a negative NUMBER_SPACE.
	 */
	public static DigitFont digitFontSmall = null;

	public static DigitFont digitFontLarge = null;

	public static DigitFont digitFontLargeEnemy = null;

	public static DigitFont digitFontSmallEnemy = null;

	/**
	 * 本地玩家对象
	 */
	public static MyRole player = null;
	
	/**
	 * Replaced in the constructor by the settings stored in the record, and read throughout for
	 * display toggles, script ids and radar rate.
	 */
	public static GameSetting sGameSetting = new GameSetting();

	/**
	 * Shared connection: null before login and after onFatalError or onDestroyApp. Every
	 * DataStream.flush in this class writes to it, and run() checks isReady() before flushing or
	 * timing it out.
	 */
	public static ThreadSocket socket = null;

	/**
	 * Account id taken from the login reply (header 7, result 8) and used when building the
	 * selected MyRole from the role list.
	 */
	public static int accountId = -1;

	/**
	 * Set from the first field of companion packet 0x1203, so it names the player whose companion
	 * was last described.
	 */
	public static int TargetPlayerId = 0; //角色装备查看

	/**
	 * 菜单中关于服务器列表的数据
	 */
	public static int selectedGameServer = -1;

	/**
	 * Default port, overwritten by createLoginSocket with the port actually used.
	 */
	public static int port = 24894;

	/**
	 * 是否关闭正式服务器
	 */
	public static final boolean OFFLINE_MODE = false;

	/**
	 * 被踢时IP存储
	 */
	public static String LoginAgainIP = "";

	/**
	 * Parses chat packets (headers 2032 and 2050); clearGame removes all its messages.
	 */
	public static ChatModel chatModel = new ChatModel();

	private static final String[] ATTACK_MODE_NAMES = { "和平模式", "组队模式",
			"公会模式", "国家模式" };

	/**
	 * 是否成功登录游戏服务器。
	 */
	public static boolean LOG_IN_GAME_SERVER_SUCCESS = false;

	/**
	 * 表示配置数据计算和更新是否完成。
	 */
	public static boolean ONLINE_UPDATE_OK = false;

	/**
	 * 玩家对象是否准备好。 true，可以进入游戏了。
	 * Set to true only at the end of header 2019, after every player field from that packet has
	 * been applied.
	 */
	private static boolean PLAYER_READY_TO_PLAY = false;

	public static boolean needCreateSns = true;//用来创建系统提示界面，资源较多，仅创建一次，若需重建，设置needCreateSns = true

	/**
	 * The joystick and keyboard get first claim on touches outside UI screens in pointerPressed;
	 * clearGame swaps the keyboard for a fresh, initialized one.
	 */
	public static VitualJoystick joystick = new VitualJoystick();

	public static VitualKeyboard keyboard = new VitualKeyboard();

	/**
	 * Loaded from the record, grown by each frame's deltaTime in run(), and written back in
	 * onDestroyApp.
	 */
	public static long playTimeInMs = 0L;

	/**
	 * Last frame's elapsed milliseconds as an Fx32 count of thousandths, so 48 ms gives the Fx32
	 * value 0.048; paint code reads it to advance its own timers.
	 */
	public static int sFxDeltaTime = 0;

	/**
	 * Ceiling of fxScreenEffectTimer. startScreenEffect drops the timer to -100, and paintScene
	 * raises it back toward this value, shaking the camera only while the timer is above 0.
	 */
	static int FX_SCREEN_EFFECT_TIME = 75;

	/**
	 * True only for 0, 1 and 2; any other mode, such as 3, makes setPkMode log a warning and
	 * change nothing.
	 */
	private static boolean isValidPkMode(int pm) {
		if (pm >= 0 && pm <= 2)
			return true;
		else
			return false;
	}

	/**
	 * Singleton slot. onDestroyApp clears it, so the next getInstance builds a fresh canvas and
	 * reruns all constructor loading.
	 */
	private static MyCanvas instance;

	/**
	 * Loading progress as percent shifted left 8 bits, so 100 << 8 = 25600 means done.
	 * startLoading's thread eases it toward fxLoadingProgressTarget, endLoading spins until it
	 * reaches 25600, and both endLoading and resetLoading set it back to 0.
	 */
	public int fxLoadingProgress;
	/**
	 * Target written by setLoadingInfo as percent << 8; for example 30 becomes 7680.
	 */
	private int fxLoadingProgressTarget;

	/**
	 * Builds the canvas on first use. The constructor loads fonts, the skill script, the version
	 * and the saved record, so the first call is expensive.
	 */
	public static MyCanvas getInstance() {
		if (instance == null) {
			instance = new MyCanvas();
		}
		return instance;
	}

	/**
	 * Caption shown with the progress bar; setLoadingInfo replaces it.
	 */
	public String loadingProgressString = "";

	public HudMonsterHp hudMonsterHp = new HudMonsterHp();

	/**
	 * 获取本地角色的头像面板信息提示
	 */
	HudPlayerHeadPanel hudPlayerHeadHp = new HudPlayerHeadPanel();

	/**
	 * 获得道具提示
	 */
	Vector hudGetItemVector = new Vector();

	/**
	 * 是否进入了游戏
	 */
	boolean isInGame = false;

	/**
	 * One of the STATE_* codes: 0 logo, 1 login/UI, 2 in game, 3 loading, 4 destroyed. run()
	 * switches on it every frame.
	 */
	public int state = 0; // 游戏状态

	private int substate = 0;

	/**
	 * The ObjectManager singleton, which holds portals, monsters and other roles that packets add,
	 * move and remove.
	 */
	public ObjectManager objectManager = null;
	
	/**
	 * Either 0 or 1, flipped by the switch_shortcut button, pushed to the keyboard in enterGame,
	 * and saved in the record.
	 */
	public int shortcutLineIndex = 0; // 物品快捷键的行号

	private Vector2dFx hudEmailIconPosition = new Vector2dFx();

	private Vector2dFx hudMessageIconPosition = new Vector2dFx();

	private Vector2dFx hudMessageHintPosition = new Vector2dFx();

	/** HUD精灵 */
	public ASprite hudSprite = null;

	/**
	 * Frames left in the screen-border flash; showHurtFlicker sets it to 12 and paintHurtFlicker
	 * counts it down by one per paint.
	 */
	private int hurtFlickerCounter = 0;

	/**
	 * Color of the current flash. A hit of a different color restarts the flash even while one is
	 * running.
	 */
	private int flickerColor = 0x00FF0000;

	/**
	 * Restarted each time more than 1000 ms have passed, giving run() its one-second fps windows.
	 */
	private StopWatch frameTime = StopWatch.getInstance();

	/**
	 * 过渡效果
	 */
	private Vector transitions = new Vector();

	/**
	 * Offscreen radar image of GameMap.MINI_MAP_SIZE_X by MINI_MAP_SIZE_Y, repainted by paintRadar
	 * only when fxMinimapTimer allows.
	 */
	private ImageEx miniMapBuffer = null;

	/**
	 * Grows by sFxDeltaTime in each paintHud. paintRadar redraws the radar once it reaches
	 * radarRate * 128 and then resets it to 0.
	 */
	private int fxMinimapTimer = 0;

	private final int FX_MINIMAP_UPDATE_INTERVAL = 128;

	// 队伍
	public Vector teamPlayers = new Vector();

	/**
	 * Set from the first entry of each team packet (header 2906), which may be the local player
	 * even though that entry is left out of teamPlayers.
	 */
	public TeamPlayer teamLeader = null;

	/**
	 * Queue of kill-progress strings such as "Wolf(3/10)"; drawTaskHit shows the head of the queue
	 * and drops it after 2500 ms.
	 */
	private Vector taskHitVector = new Vector();

	private StopWatch aStopWatch = StopWatch.getInstance();

	/**
	 * Current attack mode (0 to 2 when set through setPkMode). Header 2019 stores the raw byte
	 * here, and enterGame passes it through setPkMode.
	 */
	public int pkMode = 0;
	
	public int currentMap = 1; // 当前地图的标识
	/**
	 * Map file id that loadState(2) passes to enterGame for loading. currentMap is the logical id
	 * that the scripts compare against.
	 */
	public int currentMapFileId= 1;
	public String currentMapName = ""; // 当前的地图标签名

	/**
	 * Frames per second from the settings; setFps keeps FRAME_TIME in step with it.
	 */
	public static byte FPS = 21;

	/**
	 * Integer milliseconds per frame: 1000 / 21 = 47. run()'s connection timeout multiplies it by
	 * the elapsed animation-counter ticks.
	 */
	public static int FRAME_TIME = 1000 / FPS;

	/**
	 * Tutorial script, created in enterGame only while guildScriptId is not -1 and the player is
	 * below level 15; updated only while no UI is open.
	 */
	public static GuildScript gscript = null;

	/**
	 * Level-based guidance script; enterGame and the level-up packet turn it on or off by
	 * comparing the player's level with currentCmdLevel.
	 */
	public static SmartGuidingLevelUpScript slscript = null;

	/**
	 * Map guidance script; a timer of 0 means it should run once on this map, and -1 means it is
	 * idle.
	 */
	public static SmartGuidingMapScript smscript = null;

	/**
	 * Milliseconds since the game was entered. Once it passes 768, run() shows the tutorial pop-up
	 * or the notice screen once and parks the value at -1; clearGame sets it back to 0.
	 */
	private int gonggaoTimer = 0;

	//是否显示调试面板
	public static boolean showDebugInfo = false;

	Image moneyImage;

	/**
	 * Multi-player random arena counters and result. The timer is -1 while idle; header 4065
	 * starts it at 0, and run() shows the result 768 ms later.
	 */
	public MulRandomArenaData mulRandomArenaData;

	/**
	 * System notice screen, built once in startLoading while needCreateSns is set and fed by
	 * headers 2105 and 2107.
	 */
	public SystemNoticeScreen sns;

	/**
	 * Pending arena result (name, score, money) from header 4058, shown and cleared by the next
	 * enterGame.
	 */
	private String[] tournmentRuesult;

	/**
	 * Wall-clock time of the previous frame, which is the base for deltaTime; the loading state
	 * also moves it forward so load time is not counted as one huge frame.
	 */
	long timeStamp = System.currentTimeMillis();

	int deltaTime = 0;

	/**
	 * Copy of sFxDeltaTime capped at 25 Fx units, so the player's movement step stays bounded
	 * after a long frame.
	 */
	int fxPlayerDeltaTime = sFxDeltaTime;

	/**
	 * Milliseconds accumulated toward the next globalAnimCounter tick, which happens once it
	 * passes 83.
	 */
	int animationTimer = 0;

	private int frameTick = 0;

	public int npcOffset = 0;

	/**
	 * Loaded from the record; when true, the first notice slot after entering the game opens pop
	 * file 67 instead of the notice screen, and the flag is then cleared.
	 */
	private boolean showJiaoXueOnce = false;

	/**
	 * While true, paintHud keeps the bottom chat scroller hidden; showNotice clears it.
	 */
	private boolean hasJiaoxuePop = true;

	/**
	 * Help-display counters that are kept across runs through the record.
	 */
	public byte showSkillScreenHelpCount = 0;

	public byte showTaskScreenHelpCount = 0;

	public byte showMakeScreenHelpCount = 0;

	public byte showStoreScreenHelpCount = 0;

	private Updater onlineResUpdater = null;

	/**
	 * Current GameMap, set in enterGame and destroyed on a map change or in destroy().
	 */
	GameMap map = null;

	/**
	 * Restarted when an item of quality 2 or more arrives; paintHudInGameLayer plays the gain
	 * animation for 3000 ms after that.
	 */
	StopWatch gainItemTimer = new StopWatch();

	GameImage expBorderImage = null;

	/**
	 * Set to 5120 by each accepted setPkMode.
	 */
	private int fxPkModeTimer = 0;

	private GameImage radarBorderImage = null;

	public boolean tempRefreshThreadRun = true;

	/**
	 * Screen-shake timer; see FX_SCREEN_EFFECT_TIME. It starts at the ceiling, so there is no
	 * shake until startScreenEffect is called.
	 */
	int fxScreenEffectTimer = FX_SCREEN_EFFECT_TIME;

	/**
	 * Single reusable packet object that createPacket rebinds to the receive queue for each
	 * incoming message.
	 */
	SinglePacket singlePacket = null;

	/**
	 * Allows the notice screen to be shown once per login; header 2019 and clearGame set it, and
	 * showNotice clears it.
	 */
	private boolean showNoticeOnce = false;

	/**
	 * Restarted whenever a ping is sent; once more than 10 s have elapsed, run() sends the next
	 * one.
	 */
	StopWatch pingStartTimer = new StopWatch();

	/**
	 * Runs from a ping request until the reply (header 2111) or the next send, and
	 * updatePingDisplay turns its elapsed time into netDelay.
	 */
	StopWatch pingDelayTimer = new StopWatch();

	StopWatch pingBeginTime = new StopWatch();

	/**
	 * 是否正在显示当前PING值
	 */
	boolean isPingTime = true;

	/**
	 * Ping bucket from 0 to 4 computed in updatePingDisplay; netDelay keeps the raw milliseconds.
	 */
	public int netDelayLevel = 0;

	public int netDelay = 200;

	/**
	 * Becomes Global.gSoundScript in initialize(); enterGame plays the map event on it and
	 * startLoading stops its sounds.
	 */
	SoundScript soundScript = new SoundScript();

	/**
	 * Scene tap rectangle as x, y, width, height, filled in initialize(); only presses inside it
	 * reach the player as a world-space pointer.
	 */
	int[] sceneTouchArea = new int[4];

	/**
	 * Trimmed by one entry on frames where globalAnimCounter is a multiple of 5.
	 */
	Vector debugVector = new Vector();

	ASpriteInstance gainItemAnimation = ASpriteInstance
			.createOverAllASpriteInstance("effect/effect_76", 0, 0);

	public ASpriteInstance touchAnimation = ASpriteInstance
			.createOverAllASpriteInstance("effect/effect_77", 0, 0);

	/**
	 * Only clears the running flag; onDestroyApp calls it after saving.
	 */
	public void stopMaiThread() {
		running = false;
	}

	private MyCanvas() {

		panelFont = new DigitFont("uires/ashuzisS");
		digitFontSmall = new DigitFont("uires/ashuzixiao");
		// Negative spacing values pull digits closer together; the large enemy font uses -3 and
		// the others -2.
		digitFontSmall.NUMBER_SPACE = -2;
		digitFontLarge = new DigitFont("uires/ashuzi_gongjida");
		digitFontLarge.NUMBER_SPACE = -2;
		digitFontSmallEnemy = new DigitFont("uires/ashuzi_gongjixiao");
		digitFontSmallEnemy.NUMBER_SPACE = -2;
		digitFontLargeEnemy = new DigitFont("uires/ashuzi_gongjida");
		digitFontLargeEnemy.NUMBER_SPACE = -3;

		// Starts the first one-second fps window.
		frameTime.startTime();

		// 创建本地Player
		MyCanvas.player = new MyRole(0, 1, 1, "");
		// Placeholder role so code that reads player works before a real role arrives in the role
		// list (header 2010) or the role details (header 2019).
		MyCanvas.player.initialize("", 1, 1, 1, 1, 1, 1, 1, 1);
		MyCanvas.player.maxExperience = 100;
		MyCanvas.player.setState(1);

		SkillData.loadSkillLua();

		objectManager = ObjectManager.getInstance();

		// CtrlManager observes bag and equipment changes, so screens refresh when packets change
		// them.
		Bag.getInstance().addObserver(CtrlManager.getInstance());
		Equipment.getInstance().addObserver(CtrlManager.getInstance());

		logoImage = GameImage.createScreenGameImageFalse("uires/clogo00");

		gainItemTimer.startTime();

		// Allocated once here and reused for every radar redraw.
		miniMapBuffer = new ImageEx(GameMap.MINI_MAP_SIZE_X,
				GameMap.MINI_MAP_SIZE_Y);

		try {
			
			//获取packagemanager的实例   
			PackageManager packageManager = Global.gGameActivity.getPackageManager();
			//getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(Global.gGameActivity.getPackageName(), 
				PackageManager.GET_CONFIGURATIONS);  
			VERSION_NUMBER = packInfo.versionName; 
			System.out.println("VERSION_NUMBER on mycanvas:" + VERSION_NUMBER );
		} catch (Exception e) {
			System.out.println("读取版本号异常。");
			e.printStackTrace();
		}
		// The version string must have at least two dot-separated numeric parts; "2.5.1" gives
		// VERSION_NOW 2 and VERSION_OLD 5.
		String vs[] = Utils.splitString(VERSION_NUMBER,'.');
		VERSION_NOW = (short) Integer.parseInt( vs[0] );
		VERSION_OLD = (short) Integer.parseInt( vs[1] );
		
		Utils.setRandomSeed(System.currentTimeMillis());

		pingStartTimer.startTime();

		testResourceBundle();
		
		// Every record access in this class uses this same store name, so load and save here act
		// on one record.
		RecordManager rm = RecordManager.getInstance("SK2010JKL");

		rm.load();

		RecordData rmsData = rm.getRecord();
		playTimeInMs = rmsData.playTimeInMs;
		MyCanvas.showDebugInfo = rmsData.showDebugInfo;
		shortcutLineIndex = rmsData.shortcutLineIndex;
		showJiaoXueOnce = rmsData.showJiaoXueOnce;
		showSkillScreenHelpCount = rmsData.showSkillScreenHelpCount;
		showTaskScreenHelpCount  = rmsData.showTaskScreenHelpCount;
		showMakeScreenHelpCount  = rmsData.showMakeScreenHelpCount;
		showStoreScreenHelpCount = rmsData.showStoreScreenHelpCount;
		MyCanvas.sGameSetting = rmsData.gameSetting;
		// Applies the saved frame rate, which recomputes FRAME_TIME.
		MyCanvas.setFps(sGameSetting.fps);
		
	}

	/**
	 * Runs this canvas's run() on a new thread; running is set before the thread starts.
	 */
	public void startThread() {
		running = true;
		thread = new Thread(this);
		thread.start();
		System.out.println("强制启动主线程！ =============================================");
	}

	/**
	 * Opens the zh_CN string table from the APK assets, closes the stream in finally, and prints
	 * key "aaa" (empty if missing); a read failure leaves the table empty.
	 */
	public void testResourceBundle() {
		AssetManager assets = Global.gGameActivity.getAssets();
		
		Properties prop = new Properties();
		InputStream in = null;
		try {
			in = assets.open("i18n/strings_zh_CN.properties");
			prop.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println(prop.getProperty("aaa", ""));
	}

	/**
	 * Starts a ThreadSocket that reports connection changes to observer (update() when this canvas
	 * is passed), and remembers the host and port for a later login; it always returns true.
	 */
	public boolean createLoginSocket(String serverIp, int port, Observer observer) {
		socket = new ThreadSocket(serverIp, port, 2, observer);
		socket.start();
		LoginAgainIP = serverIp;
		MyCanvas.port = port;
		return true;
	}

	/**
	 * Handles every packet that is fully received at the time of the call. Each one is bound to
	 * the shared SinglePacket, its header is read, it goes through handle(), and it is discarded.
	 * An exception stops the loop, so the rest wait for the next frame.
	 */
	public void processMsgData() {

		if (socket != null && socket.receiveQueue.isCurrentPacketFinished()) {

			Packet p = null;

			int i = 0;
			try {
				while (socket != null && socket.receiveQueue.isCurrentPacketFinished()) {
					p = createPacket();
					// The header must be read before handle(), which switches on getHeader().
					p.readHeader();
					
					handle(p);

					// Frees the packet's buffer before the next one is bound to the same
					// SinglePacket.
					p.discard(); // 包的数据不再使用，可以释放

					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (p != null) {
					p.discard();
				}
			}
		}
	}

	/**
	 * Drops any pointer input recorded while a network wait was open, so taps made during the wait
	 * have no effect, then ends the wait on every frame.
	 */
	public void resetKey() {
		if (CtrlManager.getInstance().isNetWaiting()) {
			pointerX = -1;
			pointerY = -1;
		}

		CtrlManager.getInstance().endNetWaiting();
	}

	/**
	 * Button image names indexed by pkMode 0 to 2.
	 */
	private static final String[] attackModeImage = { "zdhp", "zddw", "zdgh" };

	/**
	 * Minimap tap rectangle (x, y, width, height) in the top-right corner, filled in initialize().
	 */
	int[] mapClickArea = new int[4];

	/**
	 * Player head panel tap rectangle; initialize() shrinks it to 126 by 67 for HUD version 1.
	 */
	int[] headClickArea = new int[] { 0, 0, 164, 72 };

	/**
	 * Overwritten by isTeamHudPressed for each test, because its height depends on the team size.
	 */
	int[] teamClickArea = new int[] { 2, 170, 45, 30 };

	// the touch whose press the HUD took and opened a screen with: its release goes to no screen; a
	// new press of its pointer (after a cancel, which brings no release) clears it
	private int hudPointerId = -1;

	GameImage logoImage = null;

	/**
	 * Logo timer in Fx units, driven by updateLogoState.
	 */
	private int fxTimer = 0;

	private boolean loadStart = false;

	private final int quickGridInteral = 23;

	private Thread thread;

	private boolean running = true;

	private boolean loadLogo2 = true;

	Hashtable taskFindPathTable = new Hashtable(); // 任务寻路数据

	/** 寻路 */
	public static final byte CONFIRM_TASK_FIND_PATH = 100;

	/** 弹出任务列表 */
	public static final byte CONFIRM_TASK_LIST = 101;

	/** 确认续期 */
	public static final byte EVENT_RENEW_OK = 102;

	/** 进入充值界面 */
	public static final byte EVENT_ENTER_RECHARGE = 103;

	/**
	 * Confirm code that makes processConfirmEvent walk to the task's done coordinates on its
	 * mapID.
	 */
	public static final byte CONFIRM_TASK_FIND_PATH_ACCEPT = 104;

	/**
	 * Logo brightness from 0 to 10; paintGame draws a darkening overlay of strength 10 - alpha.
	 */
	int alpha = 0;

	/**
	 * Makes the logo paint preload sounds and play event 4 only on the first frame.
	 */
	private boolean playLogoSound = false;

	/**
	 * One frame of work. Timing and packets come first, so each state sees this frame's server
	 * data. After the state switch, the pointer flags are aged, the connection is checked and
	 * sent, and fps is counted. Any exception is printed and the frame ends.
	 */
	public void run() {
		try {
			deltaTime = (int) (System.currentTimeMillis() - timeStamp);

			sFxDeltaTime = Fx32.fxThousandValueOf(deltaTime);
			fxPlayerDeltaTime = sFxDeltaTime;

			// Only the player's copy is capped; world objects still receive the full sFxDeltaTime.
			if (fxPlayerDeltaTime > 25) {
				fxPlayerDeltaTime = 25;
			}
			timeStamp = System.currentTimeMillis();

			playTimeInMs += deltaTime;
			resetKey();
			animationTimer += deltaTime;
			// The shared animation counter ticks at most once every 84 ms or more and wraps at 16
			// bits; from its start of 61440 it reaches 0 after 4096 ticks.
			if (animationTimer > 83) {
				globalAnimCounter++;
				globalAnimCounter &= 0x0000FFFF;
				animationTimer = 0;
			}
			// Packets run before the state switch, so a packet that changes state (loading, fatal
			// error) takes effect in this same frame.
			processMsgData();
			switch (state) {
			case 0:
				// logo
				updateLogoState(sFxDeltaTime);
				break;
			case 1:
				// create player info
				CtrlManager.getInstance().update(0, 0, pointerX, pointerY,
						sFxDeltaTime);
				pointerX = -1;
				pointerY = -1;
				break;
			case 2:
				// game play
				if (pingStartTimer.getTimeElaps() > 10 * 1000) {
					if (pingDelayTimer.isStarted()) {
						updatePingDisplay();
					}
					RequestMaker.sendReqPing();
					pingStartTimer.startTime();
					pingDelayTimer.startTime();
				}

				// gonggaoTimer counts in milliseconds while it is not -1; after 768 ms the
				// one-time notice or tutorial is shown.
				if (gonggaoTimer != -1) {
					gonggaoTimer += deltaTime;
				}

				if (gonggaoTimer > 256 * 3) {
					gonggaoTimer = -1;
					if (showJiaoXueOnce) {
						CtrlManager.getInstance().openPopFile(67);
						showJiaoXueOnce = false;
						hasJiaoxuePop = true;
						CtrlManager.showAlphaOnScene = false;
						CtrlManager.getInstance().prepareSceneBuffer();
					} else {
						showNotice();
					}

				} else {
					// Level guidance advances only while no UI is open and the player is idle
					// (auto state 0, state 1); otherwise its timer is reset to 0, so it restarts
					// counting later.
					if (slscript != null && slscript.isScriptActive()) {
						if (!CtrlManager.getInstance().hasUiDisplaying()
								&& (player.getAutoState() == 0 && player
										.getState() == 1)) {
							slscript.update(sFxDeltaTime);
						} else if (slscript.timer != 0) {
							slscript.timer = 0;
						}
					}
					// The tutorial script and the map hint run while no UI is open; a map hint shows once.
					if (gscript != null && !CtrlManager.getInstance().hasUiDisplaying()) {
						gscript.update(sFxDeltaTime);
					}
					if (smscript != null && smscript.timer == 0 && !CtrlManager.getInstance().hasUiDisplaying()) {
						smscript.timer = -1;
						smscript.executeScript();
					}
				}

				// After header 4065 starts the timer, the arena result pops up once 768 ms have
				// passed and no UI is open; the data is then dropped.
				if (mulRandomArenaData != null && mulRandomArenaData.timer != -1) {
					mulRandomArenaData.timer += deltaTime;
					if (mulRandomArenaData.timer > 256 * 3
							&& !CtrlManager.getInstance().hasUiDisplaying()) {
						mulRandomArenaData.timer = -1;
						mulRandomArenaData.showResult();
						mulRandomArenaData = null;
					}
				}

				// With no screen or popup open, input drives the player: a joystick that is not
				// centered becomes a direction key, passed as both key codes together with the
				// scene pointer. Otherwise the UI consumes the pointer.
				if (CtrlManager.getInstance().getCurScreen() == null
						&& CtrlManager.getInstance().getCurrentPopUp() == null) {

					boolean click = keyPressedSystemMenu();
					if (!click) {

						int key = 0;
						if (!joystick.getDirection().equals(Vector2dFx.ZERO)) {
							key = joystick.convertToKey();
						}
						player.updateKeyPress(key, key, pointerX, pointerY,
								fxPlayerDeltaTime);
					}

				} else {
					try {
						CtrlManager.getInstance().update(0, 0, pointerX,
								pointerY, sFxDeltaTime);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Since the counter changes only about every 84 ms, several consecutive frames can
				// each remove an entry.
				if (globalAnimCounter % 5 == 0) {
					if (!debugVector.isEmpty()) {
						debugVector.remove(0);
					}
				}
				// The state is read again so the world update runs only if the UI and script steps
				// above left the game state in place.
				if (2 == state) {
					updateTransImage(fxPlayerDeltaTime);
					// update game object
					MessageCenterModel.getInstance().update(sFxDeltaTime);

					updatePlayers(sFxDeltaTime);

					Bag.getInstance().update(sFxDeltaTime);
					
					Equipment.getInstance().update(sFxDeltaTime);
					
					effectsManager.update(sFxDeltaTime);
					updateHud(sFxDeltaTime);
					updateTransition(sFxDeltaTime);
					soundScript.update(sFxDeltaTime);
				}

				break;
			case 3:
				// enter confirm
				if (LOG_IN_GAME_SERVER_SUCCESS && PLAYER_READY_TO_PLAY) {
					loadState(2);
				}
				// Moves the frame base forward so time spent loading is not counted as one long
				// delta on the next frame.
				timeStamp = System.currentTimeMillis();
				break;

			default:
				break;
			}
			// A press-and-release is seen for one frame only. Otherwise the PRESSED bit is
			// removed, so a press counts once while drag and release flags stay.
			if (Utils.isPointerPressedReleased(pointerX, pointerY)) {
				pointerX = pointerY = -1;
			} else if (pointerX != -1 && pointerY != -1) {
				// 去除PRESSED标志
				pointerX = pointerX & ~Const.FLAG_POINTER_PRESSED;
				pointerY = pointerY & ~Const.FLAG_POINTER_PRESSED;
			}
			if (socket != null && socket.isReady()) {
				// Ticks since the last received packet, with the 16-bit counter wrap undone; a
				// counter of 3 after a read at 65530 gives 3 - 65530 + 65535 = 8.
				int t = globalAnimCounter
						- socket.receiveQueue.lastReadFrameTime;
				if (t < 0) {
					t += 65535;// 帧计数最大时要回滚
				}
				// check if the connection alive
				if (socket.receiveQueue.lastReadFrameTime != -1
						&& FRAME_TIME * t > 300 * 1000) {
					getInstance().onFatalError("服务器无法连接！");
				}
			}
			// 发送消息队列
			if (socket != null && socket.isReady()) {
				socket.flushRequestData();
			}
			if (frameTime.getTime() > 1000) {
				frameTime.startTime();
				maxFPS = fps;
				fps = 0;
			} else {
				fps++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Integer division, so 21 fps gives 47 ms and 30 fps gives 33 ms.
	 */
	public static void setFps(byte fps) {
		FPS = fps;
		FRAME_TIME = 1000 / FPS;
	}

	/**
	 * Ignored during the logo. With a UI open, the press is converted to UI coordinates and stored
	 * as a flagged pointer. Otherwise the joystick and keyboard are tried first, then the head,
	 * minimap and team HUD areas that open screens, and finally the scene area that feeds the
	 * player.
	 */
	public void pointerPressed(int x, int y, Object touch) {
		if (state == 0)
			return;
		// A new press from the pointer whose earlier press opened a screen clears the swallow
		// marker; a cancel brings no release, so this is where it ends.
		if (((TouchEvent) touch).pointerId == hudPointerId) {
			hudPointerId = -1;
		}
		boolean joystickPressed = false;
		boolean keyboardPressed = false;
		if (CtrlManager.getInstance().hasUiDisplaying()) {
			// 将屏幕上的坐标转换为UI坐标
			x = (int) ((x - Const.UI_SCREEN_WIDTH / 2) / Const.UI_SCALE + 400);
			y = (int) ((y - Const.UI_SCREEN_HEIGHT / 2) / Const.UI_SCALE + 240);
			pointerX = x | Const.FLAG_POINTER_PRESSED;
			pointerY = y | Const.FLAG_POINTER_PRESSED;
		} else {
			// A press the joystick or keyboard takes never reaches the HUD areas or the scene.
			joystickPressed = joystick.pointerPressed(x, y, touch);
			keyboardPressed = keyboard.pointerPressed(x, y);
			if (!joystickPressed && !keyboardPressed) {
				if (Utils.isPointerInArea(x, y, headClickArea[0],
						headClickArea[1], headClickArea[2], headClickArea[3])) {
					CtrlManager.getInstance().openFile(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE);
					Global.gSoundScript.playEventSound(100, null);
				} else if (Utils.isPointerInArea(x, y, mapClickArea[0],
						mapClickArea[1], mapClickArea[2], mapClickArea[3])) {
					((PopupMenu) CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN))
							.setList(69, -1, "", null);// 游历
					Global.gSoundScript.playEventSound(100, null);
				} else if (isTeamHudPressed(x, y)) {
					((PopupMenu) CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN))
							.setList(71, -1, "", null);// 组队
					Global.gSoundScript.playEventSound(100, null);
				} else if (Utils.isPointerInArea(x, y, sceneTouchArea[0],
						sceneTouchArea[1], sceneTouchArea[2], sceneTouchArea[3])) {
					// Scene coordinates are divided by VIEW_PORT_SCALE before being stored with
					// the PRESSED flag for player.updateKeyPress.
					x /= Const.VIEW_PORT_SCALE;
					y /= Const.VIEW_PORT_SCALE;
					pointerX = x | Const.FLAG_POINTER_PRESSED;
					pointerY = y | Const.FLAG_POINTER_PRESSED;
				}
			}
			// If this press just opened a screen, remember its pointer so its release is not
			// delivered to that screen.
			if (CtrlManager.getInstance().hasUiDisplaying()) {
				hudPointerId = ((TouchEvent) touch).pointerId;
			}
		}
	}

	/**
	 * True only when the player has teammates and the point lies in the column of team portraits:
	 * x 6, y 137, width 100, 52 px per teammate, or x 0, y 70, width 70, 40 px each for HUD
	 * version 1; three teammates give a 156 px tall area.
	 */
	private boolean isTeamHudPressed(int x, int y) {
		boolean z = false;
		// For the local player's own id, isTeamPlayer reports whether the team list is non-empty.
		if (isTeamPlayer(player.id)) {
			int xx = 6;
			int yy = 137;
			teamClickArea[0] = xx;
			teamClickArea[1] = yy;
			teamClickArea[2] = 100;
			teamClickArea[3] = teamPlayers.size() * 52;
			if (Const.HUD_RES_VERSION == 1) {
				xx = 0;
				yy = 70;
				teamClickArea[0] = xx;
				teamClickArea[1] = yy;
				teamClickArea[2] = 70;
				teamClickArea[3] = teamPlayers.size() * 40;
			}
			z = Utils.isPointerInArea(x, y, teamClickArea[0], teamClickArea[1],
					teamClickArea[2], teamClickArea[3]);
		}
		return z;
	}

	/**
	 * With a UI open, the drag replaces the pointer with UI coordinates and the DRAGGED flag;
	 * otherwise only the joystick follows the drag.
	 */
	public void pointerDragged(int x, int y, Object touch) {

		if (state == 0)
			return;
		if (CtrlManager.getInstance().hasUiDisplaying()) {
			// 将屏幕上的坐标转换为UI坐标
			x = (int) ((x - Const.UI_SCREEN_WIDTH / 2) / Const.UI_SCALE + 400);
			y = (int) ((y - Const.UI_SCREEN_HEIGHT / 2) / Const.UI_SCALE + 240);
			pointerX = x | Const.FLAG_POINTER_DRAGGED;
			pointerY = y | Const.FLAG_POINTER_DRAGGED;
		} else {
			joystick.pointerDragged(x, y, touch);

		}
	}

	/**
	 * A release from the pointer whose press opened a screen is swallowed. Otherwise a release
	 * over UI becomes a PRESSED_RELEASED pointer, and in the scene only the joystick sees it.
	 */
	public void pointerReleased(int x, int y, Object touch) {

		if (state == 0)
			return;
		if (((TouchEvent) touch).pointerId == hudPointerId) {
			hudPointerId = -1;
		} else if (CtrlManager.getInstance().hasUiDisplaying()) {
			// 将屏幕上的坐标转换为UI坐标
			x = (int) ((x - Const.UI_SCREEN_WIDTH / 2) / Const.UI_SCALE + 400);
			y = (int) ((y - Const.UI_SCREEN_HEIGHT / 2) / Const.UI_SCALE + 240);

			// After a drag, the last dragged position is kept and the release flag is added; after
			// a plain press, the release position replaces it.
			if (Utils.isPointerDragged(pointerX, pointerY)) {
				// DRAGGED--->RELEASED
				pointerX |= Const.FLAG_POINTER_PRESSED_RELEASED;
				pointerY |= Const.FLAG_POINTER_PRESSED_RELEASED;
			} else {
				// PRESSED--->RELEASED
				pointerX = x | Const.FLAG_POINTER_PRESSED_RELEASED;
				pointerY = y | Const.FLAG_POINTER_PRESSED_RELEASED;
			}
		} else {
			joystick.pointerReleased(x, y, touch);
		}

	}

	/**
	 * Static way for other classes to discard any pending pointer input.
	 */
	public static void sResetKey() {

		pointerX = -1;
		pointerY = -1;
	}

	/**
	 * In the logo state it draws the logo with its fade overlay. In game it paints the scene only
	 * when no UI covers it (or when forced) and always draws the hurt border. Other states paint
	 * nothing here.
	 */
	public void paintGame(Graphics g, boolean forcePaintScene) {
		try {
			switch (state) {

			case 0:
				if (logoImage != null) {
					if (logoImage != null && logoImage.image != null) {
						g.setColor(0x000000);
						g.fillRect(0, 0, Const.SCREEN_WIDTH,
								Const.SCREEN_HEIGHT);
						g.drawImage(logoImage.image, Const.SCREEN_WIDTH / 2,
								Const.SCREEN_HEIGHT / 2, Graphics.HCENTER
										| Graphics.VCENTER);
						// Overlay strength 10 - alpha, so alpha 10 shows the logo fully and alpha
						// 0 hides it.
						GameImage.paintTransImage(g, 0, 0, Const.SCREEN_WIDTH,
								Const.SCREEN_HEIGHT, 10 - alpha, 0);
					}

				}
				// Sound preload and the logo sound happen on the first logo paint only.
				if (!playLogoSound) {
					playLogoSound = true;
					Global.gSoundScript.preload();
					Global.gSoundScript.playEventSound(4, null);
				}
				break;

			case 2:
				if (!CtrlManager.getInstance().hasUiDisplaying()
						|| forcePaintScene) {
					paintScene(g);
				}
				paintHurtFlicker(g);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showNotify() {
	}

	/**
	 * Clears the pointer so a touch held while the view was hidden is not replayed.
	 */
	public void hideNotify() {
		pointerX = pointerY = -1;
	}

	/**
	 * Handles header 2041. It starts the loading screen, frees the old world and reads the new
	 * map, spawn point and portals in the server's field order. Because startLoading sets state 3
	 * and both ready flags are still set, the next run() calls loadState(2), which loads
	 * currentMapFileId in enterGame.
	 */
	public void onChangeMap(Packet p) {

		startLoading();
		// Like every setLoadingInfo call, this blocks the frame thread for about a second while
		// repainting.
		setLoadingInfo(30, "检查更新");
		sResetKey();

		freeGameObjects();
		// The old map is destroyed and then two item sprite sheets are requested again through
		// getASprite.
		if (map != null) {
			map.destroy();
			getASprite(2);
			getASprite(88);
		}

		// Field order must match the server: map id, x, y, map name, map file id, portal count,
		// then each portal.
		int mapId = p.readInt();
		short playerX = p.readShort();
		short playerY = p.readShort();
		currentMapName = p.readString();
		currentMapFileId = p.readShort();

		CtrlManager.getInstance().update(this);

		// portal number
		byte numPortals = p.readByte();
		for (int i = 0; i < numPortals; i++) {
			int id = p.readShort();
			int groupId = p.readShort();
			short portalX = p.readShort();
			short portalY = p.readShort();
			String description = p.readString();

			objectManager.generatePortal(id, groupId, portalX, portalY,
					description);
		}
		// Monster configuration is cleared before the player is moved onto the new map.
		objectManager.clearMonsterConfigure();
		currentMap = mapId;
		player.onChangeMap(playerX, playerY);

		// Resumes cross-map path finding toward the stored target map.
		FindPathModel.getInstance().findPath(
				FindPathModel.getInstance().targetMapID, 0, 0, false);

	}

	/**
	 * Loads mapId and prepares the world. It cleans caches, sets up the guidance scripts, loads
	 * the map and places the player and camera, builds the HUD, completes loading, then restores
	 * arena, PK-mode, path-finding, companion and map-script state. It runs from loadState(2),
	 * before state becomes 2.
	 */
	public void enterGame(int mapId) {
		if (ActorSelScreen.instance != null) {
			ActorSelScreen.instance.destroyActorSel();
		}

		GameImage.cleanMapResources();
		GameImage.cleanScreenResource();
		GameImage.cleanBspriteCache();
		// Tutorial script only below level 15 and while a saved script id exists; otherwise it is
		// dropped.
		if (sGameSetting.guildScriptId != -1 && player.level < 15) {
			if (gscript == null) {
				gscript = new GuildScript();
				gscript.loadScript("jiaocheng.properties");
				gscript.initialize(sGameSetting.guildScriptId);
			}

		} else {
			gscript = null;
		}
		// The level script is active once the player's level is at least currentCmdLevel. With
		// currentCmdLevel 10, level 10 activates it and level 9 deactivates it on a later entry.
		if (sGameSetting.smartGuidingScriptLevelUpId != -1) {
			if (slscript == null) {
				slscript = new SmartGuidingLevelUpScript();
				slscript.loadScript("smartguiding_levelup.properties");
				if (slscript.isScriptActive()) {
					if (slscript.scriptId != -1) {
						slscript.initialize(sGameSetting.smartGuidingScriptLevelUpId);
					}
					if (player.level < slscript.currentCmdLevel - 1) {
						slscript.setInactive();
					}
				}

			} else if (slscript.scriptId != -1) {
				if (player.level > slscript.currentCmdLevel - 1) {
					slscript.setActive();
				} else if (slscript.isScriptActive()) {
					slscript.setInactive();
				}
			}

		}

		// The player is registered with the map before loadMap, and the camera is then centered on
		// the player's world position.
		map = GameMap.getInstance();

		map.updateObject(player);
		map.loadMap(mapId, sGameSetting.minimapScale);
		map.enableScenenAnimation = sGameSetting.enableScenenAnimation;
		player.setAimManager(true);
		// 起始位置
		map.updateCamera(player.worldPosition.x.intValue(),
				player.worldPosition.y.intValue());
		map.addSortedGameObject(player);
		setLoadingInfo(90, "加载地图");

		effectsManager.updateScroll(map.camX, map.camY);

		objectManager.updateObjectsInView();
		objectManager.onMyRoleMove();
		player.onEnterGame();
		initHud();

		// make sure that the minimap will be updated
		fxMinimapTimer = 256 * 2;
		setLoadingInfo(100, "finish");
		// Waits for the progress thread to reach 100 percent, then resets progress to 0.
		endLoading();
		CtrlManager.getInstance().openFile(-1);
		CtrlManager.getInstance().showPopBack();
		// Arena state 3 shows the versus animation on entry.
		if (player.getArenaState() == 3) {
			ArenaAnimationUtil.getInstance().setdrawVS(true);
		}

		// 比武通知
		if (tournmentRuesult != null) {
			getTournmentResult();
		}
		// 更新PK模式
		setPkMode(pkMode);
		// gonggaoTimer is not -1 only on the first entry after login, when the notice is still
		// due; later map changes restore path points, the companion and the map script instead.
		if (gonggaoTimer != -1) {
			paintWhenLogining();
		} else {
			// 显示寻路目标点
			FindPathModel
					.getInstance()
					.reShowFindPathPoint(
							FindPathModel.getInstance().targetTaskID,
							FindPathModel.getInstance().ifFinishorNot);
			// 伙伴跟随
			player.reStartMyCompanion();

			if (sGameSetting.smartGuidingScriptMapId != -1) {
				if (smscript == null) {
					smscript = new SmartGuidingMapScript();
					smscript.loadScript("smartguiding_map.properties");
					smscript.initialize(sGameSetting.smartGuidingScriptMapId);
				}
				// The map script fires (timer 0) only when the entered map is the one its current
				// command names.
				if (currentMap == smscript.currentCmdMap) {
					smscript.timer = 0;
				} else {
					smscript.timer = -1;
				}
			}
		}
		// Restores the saved shortcut row on the keyboard.
		keyboard.setShortcutLineIndex(shortcutLineIndex);

		soundScript.playEventSound(1,
				new Integer(mapId));

		System.gc();

	}

	/**
	 * Shows the stored arena result on the result screen and clears it, so it appears once.
	 */
	private void getTournmentResult() {
		TournamentResult tr = ((TournamentResult) CtrlManager.getInstance()
				.openFile(CtrlManager.TOURNAMENT_RESULT));
		tr.setTitleName(tournmentRuesult[0], tournmentRuesult[1],
				tournmentRuesult[2]);
		tournmentRuesult = null;
	}

	/**
	 * Dispatches a server packet by its header.
	 */
	public boolean handle(Packet packet) {
		// CtrlManager is told about every header and gets the first chance to consume the packet.
		// The method returns true in every case, including headers it does not know.
		short header = packet.getHeader();
		CtrlManager.getInstance().notifyPacketReceived(header);
		if (CtrlManager.getInstance().handle(packet))
			return true;

		switch (header) {
		// Login-phase packets are processed only while the state is loading; see
		// loadingProcessMsg.
		case 2:
			loadingProcessMsg(packet);
			return true;
		case 7:
			loadingProcessMsg(packet);
			return true;
		// A short is skipped, then a login state of 0 is treated as a fatal connection error.
		case 15:
			packet.readShort();
			byte loginState = packet.readByte();
			if (loginState == 0)
				onFatalError("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
			return true;
		// The server's text is shown and the game is reset to login.
		case 13:
			String mes = packet.readString();
			onFatalError(mes);
			return true;
		case 9:
			onVisitorRegMsg(packet);
			return true;
		// Full description of the local role after selection. Each field is read in server order
		// and the player is rebuilt from it. PLAYER_READY_TO_PLAY is raised last, which lets the
		// loading state enter the game.
		case 2019: {
            // Image caches are cleared before the role animation for the player's suite and
            // profession is loaded.
            AbstractImage.cleanAllObject();
            player.asprite = Role.loadRoleAnimation(player.suiteId, player.profession, true);
            int bloodMax = packet.readInt();
            int blood = packet.readInt();
            int magicMax = packet.readInt();
            int magic = packet.readInt();
            int mapId = packet.readInt();
            short x = packet.readShort();
            short y = packet.readShort();
            currentMapName = packet.readString();
            currentMapFileId = packet.readShort();
            byte direction = packet.readByte();
            int exp = packet.readInt();
            int maxExperience = packet.readInt();
            int gold = packet.readInt();
            int yuanbao = packet.readInt();
            short atkSpeed = packet.readShort();
            // Move speed arrives as an unsigned byte, so -56 on the wire becomes 200.
            short moveSpeed = (short) ((int) packet.readByte() & 255);
            this.pkMode = (int) packet.readByte();

            int i = 0;
            int pid;
            short nextMapId;
            short portalX;
            short portalY;
            String description;
            // Portals listed in the packet are created now, before the map loads in enterGame.
            for (byte numPortals = packet.readByte(); i < numPortals; ++i) {
                pid = packet.readShort();
                nextMapId = packet.readShort();
                portalX = packet.readShort();
                portalY = packet.readShort();
                description = packet.readString();
                this.objectManager.generatePortal(pid, nextMapId, portalX, portalY, description);
            }

            byte shortcut = packet.readByte();
            // The 18-slot shortcut array is created once; each entry read places itself at its own
            // quickId, overwriting that slot.
            if (QuickItemKey.quickKey == null) {
                QuickItemKey.quickKey = new QuickItemKey[18];
            }

            for (i = 0; i < shortcut; ++i) {
                QuickItemKey quickItemKey = new QuickItemKey();
                quickItemKey.handle(packet);
                QuickItemKey.quickKey[quickItemKey.quickId] = quickItemKey;
            }

            // Skill buttons are rebuilt after the shortcut slots are filled.
            keyboard.initSkillButtons();
            byte flags = packet.readByte();
            MessageCenterModel.getInstance().setFlags(flags);
            String titleName = packet.readString();
            byte evil = packet.readByte();
            byte vipLevel = packet.readByte();
            short horseModelId = packet.readShort();
            short horseAnimationId = packet.readShort();
            byte companionSuitID = packet.readByte();
            // Name and level stay as the role list set them; position, direction, HP and MP come
            // from this packet.
            player.initialize(player.name, player.level, x, y, direction, blood, magic, bloodMax, magicMax);
            player.isDrawName = true;
            player.curExperience = exp;
            player.maxExperience = maxExperience;
            player.getProperty().silverCoin = gold;
            player.yuanbao = yuanbao;
            player.atkSpeed = atkSpeed;
            player.moveSpeedNorm = moveSpeed;
            // The auto-fight interval uses the same thousandths conversion, so an atkSpeed of 800
            // gives the Fx32 value 0.8.
            MyRole.fxAutoFightInterval = Fx32.fxThousandValueOf(atkSpeed);
            // A title of "0" means no title, so the previous title is kept.
            if (!titleName.equals("0")) {
                player.titleName = titleName;
                player.getProperty().socialityTitle = titleName;
            }

            player.evil = evil != 0;
            player.vipLevel = vipLevel;
            player.setNameLength();
            // Companion fields follow on the wire only when the suit id is non-zero.
            if (companionSuitID != 0) {
                byte companionId = packet.readByte();
                byte companionPalette = packet.readByte();
                String companionName = packet.readString();
                byte companionQuelity = packet.readByte();
                byte companionLingXing = packet.readByte();
                byte companionEvolution = packet.readByte();
                player.startMyCompanion(companionName, companionSuitID, companionQuelity, companionPalette, companionLingXing, companionEvolution, companionId);
            }

            // A horse model id of 0 means not mounted.
            if (horseModelId != 0) {
                player.onRideOn(moveSpeed, horseModelId, horseAnimationId, -1, -1);
            }

            SkillData.addNormalAttackData(player);
            this.currentMap = mapId;
            // Blocks about one second to show 30 percent, then creates the bottom chat and system
            // scrollers before the ready flag is raised.
            this.setLoadingInfo(30, "\u68c0\u67e5\u66f4\u65b0");
            this.cteateMainScrollText();
            PLAYER_READY_TO_PLAY = true;
            this.showNoticeOnce = true;
            return true;
		}
		// Object updates are parsed by ObjectManager, which reads the rest of each packet.
		case 2022:
			objectManager.onRoleMove(packet);
			return true;
		case 2024:
			objectManager.onUpdateObject(packet);
			return true;
		case 2021:
			objectManager.onObjectState(packet);
			return true;
		case 2026:
			objectManager.onUpdateSceneObject(packet);
			return true;
		case 2027:
			objectManager.onRestorePlayerPos(packet);
			return true;
		case 2028:
			objectManager.onUpdateSelfToOther(packet);
			return true;
		case 2029:
			objectManager.onMonsterMove(packet);
			return true;
		case 2031:
			objectManager.onCurrentHpMp(packet);
			return true;
		case 2032:
		case 2050:
			chatModel.handle(packet);
			return true;
		case 2039:
			addMyRoleProperties(packet);
			return true;
		// Experience gain: the player applies it and a floating number with the amount rises above
		// the player.
		case 2033: {
			int expGot = player.onPlayerAddExp(packet);
			displayPlayerHeadUpInfo("A" + expGot, digitFontSmall, 3,
					player.worldPosition);
			return true;
		}
		// Level-up of any role. For the local player, the new max experience and skill points
		// follow, and the level script is re-evaluated with the same rule as in enterGame. Other
		// roles get only the level, and unknown ids are ignored.
		case 2034: {
			int id = packet.readInt();
			byte level = packet.readByte();
			if (id == player.id) {
				int maxExp = packet.readInt();
				byte skillPoints = packet.readByte();
				player.onPlayerLevelUp(level, maxExp, (byte) skillPoints);

				if (slscript != null && !slscript.isOver()) {
					if (player.level > slscript.currentCmdLevel - 1) {
						slscript.setActive();
					} else if (slscript.isScriptActive()) {
						slscript.setInactive();
					}
				}
			} else {
				// This local variable hides the static player inside the else branch only.
				Role player = (Role) objectManager.findObjectById(id);
				if (player != null)
					player.onPlayerLevelUp(level, 0, (byte) 0);
			}
			return true;
		}
		case 2042:
			onPlayerDeadInfo(packet);
			return true;
		case 2041:
			onChangeMap(packet);
			return true;
		// Text effect above the player in red, placed from the player's height; while the bag
		// screen is open, cooldown messages are also shown as a popup.
		case 2044:
			String info = packet.readString();
			HudHeadUpwardInfo hurtEffect = new HudHeadUpwardInfo(info,
					Const.fontSmall, 0xFF0000, 80,
					FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO);
			MyCanvas.effectsManager.addEffects(hurtEffect,
					player.worldPosition.x.intValue(),
					player.worldPosition.y.intValue() + Const.fontSmallHeight
							- player.height * Const.IMAGE_SCALE);
			addResponseToBag(info);
			return true;
		// Opens the selection popup on list 5 over the current screen and lets it read the rest of
		// the packet.
		case 2101: {
			PopupMenu popMenu = (PopupMenu) CtrlManager.getInstance().openFile(
					CtrlManager.SELECT_INFO_SCREEN);
			popMenu.setList(5, -1, "", null);
			popMenu.setPreviousScreen(CtrlManager.getInstance().getCurScreen());
			popMenu.handle(packet);
			return true;
		}
		// Any of these three headers carries one message string that is shown in a waiting popup.
		case 2047:
		case 4507:
		case 4607:
			String msgInfo = packet.readString();
			CtrlManager.openWaittingPopUpBox(msgInfo);
			return true;
		// The second byte being 0 means the resource item is locked.
		case 2057:
			objectManager.setResItemLockstate(packet.readInt(),
					packet.readByte() == 0);
			return true;
		// Nothing is read here; the packet leaves the switch.
		case 2054:
			break;
		// Attack mode reply: the mode is applied through setPkMode, and the result byte indexes
		// the three messages, 0 giving empty text, 1 switched and 2 refused, shown as red floating
		// text.
		case 2074: {
			int mode = packet.readByte();
			setPkMode(mode);
			byte result = packet.readByte();
			final String[] messages = { "", "\u653b\u51fb\u6a21\u5f0f\u5df2\u5207\u6362\uff01", "\u653b\u51fb\u6a21\u5f0f\u65e0\u6cd5\u5207\u6362!" };
			String str = messages[result];
			createMoveString(str, player, 0xFF0000, 0);
			return true;
		}
		// Mode update without a message, for example when the server changes it.
		case 2075:
			int mode2 = packet.readByte();
			setPkMode(mode2);
			return true;
		case 2080:
            this.objectManager.onPlayerEvilState(packet);
            return true;
        case 2089:
            this.onAccountChangeResult(packet);
            return true;
        case 2092:
            this.onDisplayHpEp(packet);
            return true;
        case 2096:
            this.onGcTranspotInfo(packet);
            return true;
        // Ping reply: the elapsed request time becomes netDelay and netDelayLevel.
        case 2111:
            this.isPingTime = true;
            updatePingDisplay();
            return true;
        case 2072:
			onFatalError("\u91cd\u590d\u767b\u5f55\uff0c\u4f60\u5df2\u7ecf\u88ab\u5f3a\u5236\u4e0b\u7ebf\uff01");
			return true;
		case 2122:
			MyCanvas.player.onReliveSameMapPos(packet);
			return true;
		case 2202:
			objectManager.onObjectStartSpellSkill(packet);
			return true;
		case 2203:
			onObjSpellDmg(packet);
			return true;
		case 2205:
			objectManager.onObjOwner(packet);
			return true;
		case 2206:
			objectManager.playChantPlaySkill(packet);
			return true;
		case 2207:
			// Cooldown list: a type shared by all entries, then skill id and cooldown pairs passed
			// to QuickItemKey.
			byte cdType = packet.readByte();
			byte num = packet.readByte();
			for (int k = 0; k < num; k++) {
				int skillID = packet.readInt();
				int coldTime = packet.readInt();
				QuickItemKey.setColdTime(cdType, skillID, coldTime);
			}
			return true;
		// Buff icon added to the object with that id if it is present.
		case 2208:
			int playerID = packet.readInt();
			int buffid = packet.readInt();
			short buffIndex = packet.readShort();
			GameObject obj = objectManager.findObjectById(playerID);
			if (obj != null) {
				obj.addBufferIcon(buffid, buffIndex);
			}
			return true;
		case 2209:
			ObjectManager.getInstance().displaySkillBuffer(packet);
			return true;
		// Buff removal. If the removed buff is the one whose looping sprite this object shows
		// (recorded in displaySkillHurtEffects), that sprite's play time is set to 0 to stop it.
		case 2210:
			int player_id = packet.readInt();
			int buff_id = packet.readInt();
			int display_id = packet.readShort();
			GameObject object = objectManager.findObjectById(player_id);
			if (object != null) {
				object.removeBufferIcon(buff_id);
				if (object.bufferdisplayID == display_id) {
					if (object.hurtASpriteBuffer != null)
						object.hurtASpriteBuffer.setMaxPlayTime(0);
				}
			}
			return true;
		case 2211:
			objectManager.playerSkillState(packet);
			return true;
		// Item pickup failures 3 to 5 show a popup, other codes show nothing, and the packet then
		// leaves the switch.
		case 2753:
			switch (packet.readByte()) {
			case 3:
				CtrlManager.openWaittingPopUpBox("\u80cc\u5305\u5df2\u6ee1");
				break;
			case 4:
				CtrlManager.openWaittingPopUpBox("\u8be5\u7269\u54c1\u5df2\u4e0d\u5b58\u5728");
				break;
			case 5:
				CtrlManager.openWaittingPopUpBox("\u88ab\u6253\u65ad");
				break;
			default:
				break;
			}
			break;
		case 2220:
			objectManager.onBreakSkill(packet);
			return true;
		case 2222:
			objectManager.onBreakSpell(packet);
			return true;
		case 2802:
			onTalkWithNpc(packet);
			return true;
		// Sets the task marker type on an NPC that is currently known.
		case 2811:
			int npcID = packet.readInt();
			byte npcTaskType = packet.readByte();
			NPC npc = (NPC) ObjectManager.getInstance().findObjectById(npcID);
			if (npc != null) {
				npc.setNPCTaskType(npcTaskType);
			}
			return true;
		// One-line NPC dialog without task entries.
		case 2813:
			String strContent = packet.readString();
			NPCDialog npcDialog = (NPCDialog) CtrlManager.getInstance()
					.openNPCDialog(this, null, new String[] { strContent });
			npcDialog.setNpc();
			return true;
		case 2501:
			onGainMoney(packet);
			return true;
		case 2502:
			onGainItem(packet);
			return true;
		// An int is read and ignored.
		case 2506:
			packet.readInt();
			return true;
		// Bag and equipment headers are parsed in BagEquipmentHandle.
		case 2504:
		case 2511:
		case 2514:
		case 2528:
			BagEquipmentHandle(packet);
			return true;
		case 2513:
			BagEquipmentHandle(packet);
			return true;
		case 2507:
			Bag.getInstance().handle(packet);
			return true;
		case 2508:
			Bag.getInstance().handle(packet);
			return true;
		// Bag capacity change followed by a screen refresh.
		case 2532:
			byte cap = packet.readByte();
			Bag.getInstance().enlarge(cap);
			CtrlManager.getInstance().update(Bag.getInstance());
			return true;
		case 2536:
			onItemExpireReturn(packet);
			return true;
		case 2537:
			renewItem(packet);
			return true;
		case 2603:
			settingShortcut(packet);
			return true;
		case 2604:
			updateAutoShortcut(packet);
			return true;
		case 2701:
			BoxScreen boxScreen = (BoxScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.BOX_SCREEN);
			boxScreen.handle(packet);
			return true;

		// New yuanbao total, pushed to screens that show the player.
		case 4408:
			player.yuanbao = packet.readInt();
			CtrlManager.getInstance().update(player);
			return true;

		// Arena reward amounts are stored only in game state, and the result timer starts at 0 so
		// run() shows it after 768 ms.
		case 4065:
			int killingGainMoney = packet.readInt();
			int killedGainMoney = packet.readInt();
			if (state == 2) {
				if (mulRandomArenaData == null) {
					mulRandomArenaData = new MulRandomArenaData();
				}
				mulRandomArenaData.killingGainMoney = killingGainMoney;
				mulRandomArenaData.killedGainMoney = killedGainMoney;
				mulRandomArenaData.timer = 0;
			}
			return true;
		// Live arena counters. ifShow 0 means three ints follow and are kept as strings for the
		// HUD.
		case 4069:
			if (mulRandomArenaData == null) {
				mulRandomArenaData = new MulRandomArenaData();
			}
			mulRandomArenaData.ifShow = packet.readByte();
			if (mulRandomArenaData.ifShow == 0) {
				mulRandomArenaData.killCount = Integer.toString(packet
						.readInt());
				mulRandomArenaData.chainKillCount = Integer.toString(packet
						.readInt());
				mulRandomArenaData.killedCount = Integer.toString(packet
						.readInt());
			}
			return true;
		case 4221:
		case 4224:
			TeamItemDropScreen teamItemDropScreen = (TeamItemDropScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.TEAM_ITEM_DROP_SCREEN);
			teamItemDropScreen.handle(packet);
			return true;

		// Guild id 0 means no guild, in which case name and position are cleared and nothing more
		// is read.
		case 4322:
			MyCanvas.player.guildId = packet.readInt();
			if (MyCanvas.player.guildId != 0) {
				MyCanvas.player.guildName = packet.readString();
				MyCanvas.player.guildPosition = (byte) packet.readByte();
			} else {
				MyCanvas.player.guildName = null;
				MyCanvas.player.guildPosition = 0;
			}
			return true;

		// Detail of a sale item written into the shared ItemDetailScreen.saleGameItem, which must
		// already be set. Loading is ended first, fields are read in the server's order, and the
		// extra block depends on the item type.
		case 5113:
			String itemDescription = "";
			CtrlManager.getInstance().endLoading();
			packet.readByte();
			GameItem oneItem = ItemDetailScreen.saleGameItem;
			oneItem.delitionalProperties();
			oneItem.itemBuySell_LowID = packet.readInt();
			oneItem.itemBuySell_HighID = packet.readInt();
			oneItem.itemLowID = packet.readInt();
			// The icon index is the low 16 bits of the low id; 0x0003002A gives 0x2A = 42.
			oneItem.itemImageIndex = (short) (oneItem.itemLowID & 0X0000FFFF);
			oneItem.itemHighID = packet.readInt();
			oneItem.itemTypeId = packet.readInt();
			oneItem.itemName = packet.readString();
			oneItem.itemNum = packet.readByte();
			oneItem.itemQuality = packet.readByte();
			oneItem.itemUseLevel = packet.readByte();
			oneItem.itemType = packet.readByte();
			oneItem.itemBinding = packet.readByte();
			oneItem.itemSalePrice = packet.readInt();
			oneItem.itemProfession = packet.readByte();
			byte expireType = packet.readByte();
			int expire = packet.readInt();
			oneItem.setExpireTime(expireType, expire);
			int sellTime = packet.readInt();
			oneItem.setSaleTime(sellTime);
			// Types 1 and 9 carry refine level, durability, slot, socket colors, properties and
			// socketed gems; type 5 carries a color; type 7 carries horse data; other types carry
			// only a description string.
			if (oneItem.getItemType() == 1 || oneItem.getItemType() == 9) {
				oneItem.itemRefinepLevel = packet.readByte();
				oneItem.curDurability = packet.readShort();
				oneItem.maxDurability = packet.readShort();
				oneItem.equipPos = packet.readByte();
				oneItem.mosaicMaxHole = packet.readByte();
				oneItem.readMosaicHoleColor(packet, oneItem.mosaicMaxHole);
				oneItem.additionalProperties(packet);
				byte curMosaicNum = packet.readByte();
				oneItem.setCurMosaicNum(curMosaicNum);
				for (int i = 0; i < curMosaicNum; i++) {
					oneItem.mosaicItem[i] = new MosaicItem();
					oneItem.mosaicItem[i].mosaicImgIndex = packet.readShort();
					oneItem.mosaicItem[i].mosaicName = packet.readString();
					oneItem.mosaicItem[i].mosaicHolePos = packet.readByte();
					// Each gem reads two property blocks in a row, so both calls are needed to
					// stay aligned with the packet.
					oneItem.mosaicItem[i].additionalProperties(packet);
					oneItem.mosaicItem[i].additionalProperties(packet);
				}
			} else if (oneItem.getItemType() == 5) {
				oneItem.mosaicColor = packet.readByte();
				oneItem.additionalProperties(packet);
			} else if (oneItem.getItemType() == 7) {
				oneItem.horseHasRider = packet.readByte() != 0;
				oneItem.itemRefinepLevel = packet.readByte();
				oneItem.horsePrepareTime = packet.readUnsignedShort();
				oneItem.horseCanRefine = packet.readByte() != 0;
				oneItem.additionalProperties(packet);
			} else {
				itemDescription = packet.readString();
			}
			oneItem.addSaleGameItemDetail(itemDescription);
			CtrlManager.getInstance().update(oneItem);
			return true;
		// Message center headers, including team, mail and guild notices, parsed by
		// MessageCenterModel.
		case 2852:
		case 2905:
		case 4159:
		case 4328:

			MessageCenterModel.getInstance().handle(packet);
			return true;
		case 2854:
			String tradeInfo = packet.readString();
			CtrlManager.openWaittingPopUpBox(tradeInfo);
			return true;
		// Trade request: opens the trade screen labelled with the other player's id and name.
		case 2855:
			int userId = packet.readInt();
			String tradeName = packet.readString();
			TradeScreen tradeScreen = (TradeScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.TRADESCREEN);
			tradeScreen.setTradeName(userId, tradeName);
			return true;
		case 2864:
			objectManager.onChangeShow(packet);
			return true;
		case 2906:
			onUpdateTeam(packet);
			return true;
			// 请求组队响应
		case 2907:
			onTeamResponse(packet);
			return true;
		// Shows the message and calls setExitLock on the player.
		case 3002:
			String msg = packet.readString();
			CtrlManager.openWaittingPopUpBox(msg);
			MyCanvas.player.setExitLock();
			return true;
		case 2961:
			lookUpAwardItem(packet);
			return true;
		case 2962:
			taskHitMonterDisplay(packet);
			return true;
			// 任务事件
		case 2969:
			int taskId = packet.readInt();
			// Refreshes the path marker for the tracked task, then offers path finding for the
			// task that is now ready to hand in.
			FindPathModel.getInstance().reShowFindPathPoint(
					FindPathModel.getInstance().targetTaskID, false);
			onTaskEvent(taskId, 3);
			if (gscript != null) {
				gscript.onTaskEvent(taskId, 3);
			}
			return true;
		// Title result for a role: success carries the new title, failure clears it; unknown ids
		// are skipped.
		case 4003:
			int roleID1 = packet.readInt();
			byte suc1 = packet.readByte();
			if (suc1 == 1) {
				String roleTitleName = packet.readString();
				Role otherPlayer = (Role) objectManager.findObjectById(roleID1);
				if (otherPlayer != null) {
					otherPlayer.titleName = roleTitleName;
				}
			} else {
				Role otherPlayer = (Role) objectManager.findObjectById(roleID1);
				if (otherPlayer != null) {
					otherPlayer.titleName = null;
				}
			}
			return true;
		case 4323:
			onPlayerGuildBroadcast(packet);
			return true;
		case 2010:
			loadingProcessMsg(packet);
			return true;
		case 4451:
			objectManager.onPlayerVipInfo(packet);
			return true;
		case 4462:
			CtrlManager.openWaittingPopUpBox(packet.readString());
			return true;
		case 4461:
			objectManager.onPlayerSelfInfo(packet);
			return true;
		case 4606:
			objectManager.onCompanionState(packet);
			return true;
		case 4611:
		case 4613:
			addCompanionProperties(packet);
			return true;
		case 4481:
			objectManager.onPlayerRideOn(packet);
			return true;
		case 4483:
			objectManager.onPlayerRideOff(packet);
			return true;

		// Arena result: 0 lost with score, 1 won with score and money, 2 draw with score. The
		// score is read as unsigned 16-bit. Other codes store empty text and zeros. The result is
		// kept until the next enterGame.
		case 4058: {

			byte result = packet.readByte();
			String arenaName = "";
			int score = 0;
			int getMoney = 0;
			switch (result) {
			case 0:
				arenaName = "\u6bd4\u8d5b\u5931\u8d25";
				score = packet.readShort() & 0xFFFF;
				Global.gSoundScript.playEventSound(106, null);
				break;
			case 1:
				arenaName = "\u6bd4\u8d5b\u80dc\u5229";
				score = packet.readShort() & 0xFFFF;
				getMoney = packet.readInt();
				Global.gSoundScript.playEventSound(105, null);
				break;
			case 2:
				score = packet.readShort() & 0xFFFF;
				arenaName = "\u6bd4\u8d5b\u5e73\u5c40";
				Global.gSoundScript.playEventSound(105, null);
				break;
			}

			tournmentRuesult = new String[] { arenaName, score + "", getMoney+ "" };
			return true;
		}
		// Passed on only once the notice screen exists.
		case 2105:
		case 2107:
			if (sns != null) {
				sns.handle(packet);
			}
			return true;
		// Arena phase change. The int is divided by 1000 before use, so 30000 becomes 30. States 4
		// and 5 return early; 0 only confirms registration.
		case 4060:
			byte arenaState = packet.readByte();
			int second = packet.readInt();
			player.setArenaState(arenaState);
			if (arenaState == 3) {

				// Clears the bit worth 2 in arenaState, the same bit notifyEvent tests and clears
				// for the entry countdown.
				ArenaModel.getInstance().arenaState &= (~2);

				ArenaModel.getInstance().myWatch.setWatchText("");
				ArenaModel.getInstance().myWatch.drawMid(false);
				ArenaModel.getInstance().myWatch.setTotalTime(second / 1000);
				ArenaModel.getInstance().myWatch.setStartTime();
				ArenaAnimationUtil.getInstance().setdrawVS(true);

			} else if (arenaState == 2) {
				ArenaModel.getInstance().myWatch.setWatchText("");
				ArenaModel.getInstance().myWatch.drawMid(false);
				ArenaAnimationUtil.getInstance().setSecond(second / 1000);
				ArenaAnimationUtil.getInstance().arenaStart();
			}

			// End of match: the watch is reset and the closing animation starts with the remaining
			// time.
			if (arenaState == 4) {
				ArenaModel.getInstance().myWatch.setTotalTime(0);
				ArenaModel.getInstance().myWatch.resetTime();
				ArenaAnimationUtil.getInstance().setSecond(second / 1000);
				ArenaAnimationUtil.getInstance().arenaStart();
				ArenaAnimationUtil.getInstance().setEndArena(true);
				return true;
			}
			// Leaves the arena: the player's arena state becomes -1 and the model is told.
			if (arenaState == 5) {
				player.setArenaState(-1);
				ArenaModel.getInstance().setRoleArenaState(
						player.getArenaState());
				ArenaAnimationUtil.getInstance().resetTime();
				return true;
			}
			if (arenaState == 0) {
				String messageInfo = "\u7ade\u6280\u573a\u62a5\u540d\u5b8c\u6210.";
				CtrlManager.openWaittingPopUpBox(messageInfo);
			}

			return true;
		// Remaining arena packets are parsed by ArenaModel.
		case 4052:
		case 4053:
		case 4054:
		case 4055:
		case 4057:
		case 4059:
			ArenaModel.getInstance().handle(packet);
			return true;

		// Unknown headers are consumed without reading and do not reach path finding.
		default:
			return true;

		}
		// packets that leave the switch are passed on to path finding
		FindPathModel.getInstance().handle(packet);
		return true;
	}

	/**
	 * Sets one shortcut slot from a packet. The slot index, type and image are always read; the
	 * slot is skipped when the shortcut array is missing or the index is outside it. Type 0 is an
	 * item with a count; any other type is a skill whose data is copied into the shared SkillData
	 * for its display id.
	 */
	public void settingShortcut(Packet p)
	{
		byte shortcutIndex = p.readByte();
        byte shortcutType = p.readByte();
        short shortcutImageIndex = p.readShort();
        if (QuickItemKey.quickKey == null || shortcutIndex < 0 || shortcutIndex >= QuickItemKey.quickKey.length)
        {
            return;
        }
        QuickItemKey.quickKey[shortcutIndex] = new QuickItemKey();
        QuickItemKey.quickKey[shortcutIndex].type = shortcutType;
        QuickItemKey.quickKey[shortcutIndex].quickId = shortcutIndex;
        QuickItemKey.quickKey[shortcutIndex].imgIndex = shortcutImageIndex;
        if (shortcutType == 0)
        {
            short itemNum = p.readShort();
            QuickItemKey.quickKey[shortcutIndex].itemNum = itemNum;
        }
        else
        {
            int skill_id = p.readInt();
            byte skill_type = p.readByte();
            short skill_display_id = p.readShort();
            byte aimType = p.readByte();
            short atkDistance = p.readShort();
            byte skillScopeType = p.readByte();
            short usedMP = p.readShort();
            QuickItemKey.quickKey[shortcutIndex].displayID = skill_display_id;
            QuickItemKey.quickKey[shortcutIndex].itemTypeId = skill_id;
            // SkillData entries are shared per display id, so these values reach every user of
            // that skill's data.
            SkillData aSkillData = SkillData.getSkillData(skill_display_id);
            aSkillData.skill_type = skill_type;
            aSkillData.skillID = skill_id;
            aSkillData.skillAimType = aimType;
            aSkillData.skillHitDistance = atkDistance;
            aSkillData.skillRangeType = skillScopeType;
            aSkillData.usedMP = usedMP;
        }
        // The keyboard's skill buttons are rebuilt to show the new slot.
        paintShortCutLine();
	}

	/**
	 * Updates range and MP cost for the first shortcut that holds the skill id, then stops. It
	 * relies on the array that header 2019 creates.
	 */
	public void updateAutoShortcut(Packet p)
	{
		int skillid = p.readInt();
	    short distance = p.readShort();
	    short usedMP = p.readShort();
	    for (int i = 0; i < QuickItemKey.quickKey.length; i++)
	    {
	        if (QuickItemKey.quickKey[i] != null && QuickItemKey.quickKey[i].itemTypeId == skillid)
	        {
	            SkillData aSkillData = SkillData.getSkillData(QuickItemKey.quickKey[i].displayID);
	            if (aSkillData != null)
	            {
	                aSkillData.skillHitDistance = distance;
	                aSkillData.usedMP = usedMP;
	                return;
	            }
	        }
	    }
	}

	/**
	 * Per-frame world update: moves the player with a step capped at 25, checks portals, then
	 * updates all objects, map animations and, when scene animation is on, the portals themselves.
	 */
	private void updatePlayers(int fxDeltaTime) {

		if (player != null) {
			int fxPlayerDeltaTime = fxDeltaTime;
			if (fxPlayerDeltaTime > 25 ) {
				fxPlayerDeltaTime =  25 ;
			}
			player.update(fxPlayerDeltaTime);
			Vector portals = objectManager.portals;
		
			// No portal checks while a map change is in progress, so one portal triggers one
			// request.
			if( !player.isChangingMap() ) {
				for (int i = 0; i < portals.size(); i++) {
					GameObject object = (GameObject) portals.elementAt(i);
					int dist = player.worldPosition.distanceTrueFx(object.worldPosition.x.fxValue, object.worldPosition.y.fxValue);
					// Within 2560 (Fx distance) the portal fires; within 25600 its name is shown;
					// farther away the name is hidden. Only the first portal in range fires each
					// frame.
					if( dist <= 2560 ){
						// reached a portal: stop, ask the server to move, and step back out of the portal radius
						player.setState(6);
						DataStream p = new DataStream();
						p.writeHeader(2040);
						p.writeInt(player.id) ;
						p.writeShort(object.worldPosition.x.intValue());
						p.writeShort(object.worldPosition.y.intValue());
						p.flush(socket);
						
						Vector2dFx pos = new Vector2dFx(player.worldPosition );
						pos.subtract(object.worldPosition) ;
						pos.normalize() ;
						// Places the player 2816 from the portal center along the portal-to-player
						// line, just outside the 2560 trigger radius, so the next frame does not
						// fire again; a player 1000 to the right ends 2816 to the right.
						pos.scaleFx(2816) ;
						pos.add( object.worldPosition) ;
						player.worldPosition.set(pos) ;
						
						break;
					}else if( dist < 25600 ){
						object.isDrawName = true ;
					}else{
						object.isDrawName = false ;
					}
				}
			}
			
			objectManager.update(fxDeltaTime);
			
			if (map != null) {
				map.updateMapObjectASprite(fxDeltaTime,sGameSetting.enableScenenAnimation);
			}
			if (sGameSetting.enableScenenAnimation) {
				for (int i = 0; i < portals.size(); i++) {
					GameObject object = (GameObject) portals.elementAt(i);
					object.update(fxDeltaTime);
				}
			}
		}
	}

	/**
	 * Sheet prefix for an item type: type 88 uses the skill icon sheet; other types use itemicon_
	 * with the item catalog clamped to 1..10.
	 */
	public static String getItemSpriteName(int type) {
		int ct = GameItem.getItemCatlogByType(type);
		String strId = Utils.fillZero2(Utils.sClampInt(1, ct, 10), 0);
		return type == 88 ? "uires/jinengtubiao_" :  "uires/itemicon_" + strId + "_";
	}

	public static String getItemSpriteName(int type, int moduleIndex) {
		int ct = GameItem.getItemCatlogByType(type);
		String strId = Utils.fillZero2(Utils.sClampInt(1, ct, 10), 0);
		// Module index plus 0x1000 in upper-case hex always gives four digits for indexes below
		// 0xF000: 42 becomes "102A" and 0 becomes "1000".
		String moduleStriId = Integer.toHexString(moduleIndex + 0x1000).toUpperCase() ;
		return type == 88 ? "uires/jinengtubiao_" + moduleStriId : "uires/itemicon_" + strId + "_" + moduleStriId;
	}

	public static String getItemSpriteNameSmall(int type, int moduleIndex) {
		int ct = GameItem.getItemCatlogByType(type);
		String strId = Utils.fillZero2(Utils.sClampInt(1, ct, 10), 0);
		String moduleStriId = Integer.toHexString(moduleIndex + 0x1000).toUpperCase() ;
		return type == 88 ? "uires/s_nengtubiao_" + moduleStriId : "uires/s_emicon_" + strId + "_" + moduleStriId;
	}

	/**
	 * Same four-digit hex naming for the small face images.
	 */
	public static String getFaceSpriteNameSmall(int moduleIndex) {
		String moduleStriId = Integer.toHexString(moduleIndex + 0x1000).toUpperCase() ;
		
			String str= "uires/biaoqing_" + moduleStriId;
		
		return str;
	}

	/**
	 * Loads the whole sprite sheet for an item type, with type 88 again mapped to the skill icons.
	 */
	public static ASprite getASprite(int type) {
		return type == 88 ? ASprite.createOverAllSprite("item/jinengtubiao", 1) : 
			ASprite.createOverAllSprite(GameItem.getItemCatlogFileName(type), 1) ;
	}

	/**
	 * Advances only the shortcut slots whose isCoolDown() is false; onQuickKeyPressed acts only on
	 * slots where it is true.
	 */
	public void updateTransImage(int fxDelayTime)
	{
		if (QuickItemKey.quickKey != null)
	    {
	        for (int i = 0; i < QuickItemKey.quickKey.length; i++)
	        {
	            QuickItemKey aQuickItemKey = QuickItemKey.quickKey[i];
	            if (aQuickItemKey != null && !aQuickItemKey.isCoolDown())
	            {
	                aQuickItemKey.update(fxDelayTime);
	            }
	        }
	    }
	}

	private void paintExpBG(){}

	private void paintHudSkillGI(){}

	public void paintOneHudSkillGI(int index)
	{
		paintShortCutLine();
	}

	/**
	 * The shortcut row is drawn by the keyboard buttons, so refreshing it means rebuilding them.
	 */
	public void paintShortCutLine()
	{
		 MyCanvas.keyboard.initSkillButtons();
	}

	public void paintExpBar(){}

	public void paintWorldQuickKey(){}

	/**
	 * Login and loading states get a black background; the UI is drawn in every state except logo,
	 * and in game only while some UI is open.
	 */
	public void paintUiLayer(Graphics g){
		if( state == 1 || state == 3)
		{
			g.setColor(0x0);
			g.resetClip();
			g.fillRect(0,0,Const.UI_SCREEN_WIDTH,Const.UI_SCREEN_HEIGHT) ;
		}
		if(state != 2 && state != 0 )
		CtrlManager.getInstance().draw(g);
		else if( state == 2 ){
			if( CtrlManager.getInstance().hasUiDisplaying() ) CtrlManager.getInstance().draw(g);
		}
	}

	/**
	 * Draws the in-game HUD: monster and player panels, radar, the oldest item message, map name,
	 * experience bar, team portraits, joystick and keyboard, then the bottom chat unless a
	 * full-screen screen is open.
	 */
	public void paintHud(Graphics g){
		if( state != 2 ) return;
		
		// The radar timer is advanced here, so the radar refresh rate follows HUD paints rather
		// than frames.
		fxMinimapTimer += sFxDeltaTime ;
		hudMonsterHp.paint(g);
		hudPlayerHeadHp.paint(g) ;
		
		if( sGameSetting.enableRadar ){
			paintRadar(g) ;
		}
		
		// only the oldest pending item message is shown
		int i = 0;
		if (i < hudGetItemVector.size()) {
			HudString hud = (HudString)hudGetItemVector.elementAt(i);
			hud.paint(g);
		}

		// Map name and position, right-aligned to the UI width at the top edge.
		Utils.drawStringWithBorder(g, player.mapNameWithPosition, Const.UI_SCREEN_WIDTH, 0, Const.fontSmallForMapName, 0xffffff,0,24);
	
		/* bottom */
		if( expBorderImage == null )
			expBorderImage = GameImage.createOverAllGameImageFalse(Const.HUD + "exp");
		if ( Const.HUD_RES_VERSION == 1 ) {
			// Bar width is the experience fraction of 480 px (HUD version 1) or 800 px; 250 of
			// 1000 gives 120 px or 200 px. Ten border tiles are drawn over it.
			int expFill = (int)((float)player.curExperience / (float)player.maxExperience * 480.f);
			g.setColor(0x0b82d6);
			g.fillRect(0, Const.UI_SCREEN_HEIGHT - expBorderImage.getImageHeight() + 2, expFill, 3);
			for (i =0; i<10; i++ ) {
				expBorderImage.paintImage(g,expBorderImage.getImageWidth()*i, Const.UI_SCREEN_HEIGHT - expBorderImage.getImageHeight() );
			}
		} else {
			int expFill = (int)((float)player.curExperience / (float)player.maxExperience * 800.f);
			g.setColor(0x0b82d6);
			g.fillRect(0, Const.UI_SCREEN_HEIGHT - expBorderImage.getImageHeight() + 2, expFill, 3);
			for (i =0; i<10; i++ ) {
				expBorderImage.paintImage(g,expBorderImage.getImageWidth()*i, Const.UI_SCREEN_HEIGHT - expBorderImage.getImageHeight() );
			}
		}

		g.setColor(0);
		paintSocialIcons(g) ;
		
		joystick.paint(g);
		keyboard.paint(g);
		if( CtrlManager.getInstance().getCurScreen() == null || !CtrlManager.getInstance().getCurScreen().isFullScreen()) {
			if (this.npcOffset != 0) {
				int npcOffset = this.npcOffset;
			}
			// The chat text is drawn only after the tutorial pop has been cleared, when
			// scrollText() reports text, and when bottom chat is enabled.
			if (!hasJiaoxuePop && aTextEx != null && aTextEx.scrollText()
				&& sGameSetting.enableBottomChatMsg) {
					aTextEx.draw(g);
			}
			
			if(sysScrollEx != null && sGameSetting.enableBottomChatMsg) {
				sysScrollEx.draw(g);
			}
		} 
		else {
			// Under a full-screen screen the chat still scrolls so it keeps pace, but it is not
			// drawn.
			if( !hasJiaoxuePop ) aTextEx.scrollText();
		}
	}

	/**
	 * Draws the radar frame, repaints the cached minimap when fxMinimapTimer allows, and blits it
	 * at 60 percent alpha at an offset that depends on the HUD version.
	 */
	private void paintRadar(Graphics g){
		if( radarBorderImage == null )
			radarBorderImage = GameImage.createOverAllGameImageTrue(Const.HUD + "mapk");
		
		radarBorderImage.paintImage(g, Const.UI_SCREEN_WIDTH, 0, Graphics.RIGHT|Graphics.TOP);
		// redraw the minimap buffer only at the configured radar rate
		if( fxMinimapTimer >= sGameSetting.radarRate * 128 ){
			fxMinimapTimer = 0 ;
			miniMapBuffer.clearColor();
			paintMinimap(miniMapBuffer,0,0);
		}
		
		g.setAlpha(0.6f);
		if ( Const.HUD_RES_VERSION == 1 ) {
			miniMapBuffer.paint(g,Const.UI_SCREEN_WIDTH - 4, 24, Graphics.RIGHT|Graphics.TOP);
		} else {
			miniMapBuffer.paint(g,Const.UI_SCREEN_WIDTH - 5, 26, Graphics.RIGHT|Graphics.TOP);
		}
		g.setAlpha(1.0f);
	}

	/**
	 * Paints the minimap frame shifted by the minimap camera, the objects and a player marker.
	 * World coordinates are divided by 16 / zoom, so at zoom 2 the divisor is 8 and x 800 maps to
	 * 100.
	 */
	public void paintMinimap(ImageEx graphics, int x, int y)
	{
		GameMap map = GameMap.getInstance();
	    if (map.minimapSprite != null)
	    {
	        int left = -map.miniCamX;
	        int top = -map.miniCamY;
	        map.minimapSprite.PaintFrame(graphics.getGraphics(), 0, left, top, 0, 0, 0);
	        ObjectManager.getInstance().paintMinimap(graphics, 16 / map.zoom, 16 / map.zoom, left, top);
	        int px = player.worldPosition.x.intValue() / (16 / map.zoom);
	        int py = player.worldPosition.y.intValue() / (16 / map.zoom);
	        // The marker is HUD module 15, drawn 3 px up and left so it sits centered on the
	        // player.
	        MyCanvas.getInstance().hudSprite.PaintModule(graphics.getGraphics(), 15, px + left - 3 ,py + top - 3,255);
	    }
	}

	/**
	 * Advances the two panels and only the oldest item message; a message whose update returns
	 * true is removed, so the next one starts on a later frame.
	 */
	private void updateHud(int fxDeltaTime){
		hudMonsterHp.update(fxDeltaTime);
		hudPlayerHeadHp.update(fxDeltaTime);
		// only the oldest pending item message is advanced
		int i = 0;
		if (i < hudGetItemVector.size()) {
			HudString hud = (HudString)hudGetItemVector.elementAt(i);
			if (hud.update(fxDeltaTime)) {
				hudGetItemVector.removeElementAt(i);
			} else {
				i++;
			}
		}
	}

	private boolean keyPressedSystemMenu(){
		return false;
	}

	/**
	 * Adds the signed amount to silver, with the total kept at 0 or above. Only gains show a HUD
	 * message, while every change refreshes screens and plays the money sound.
	 */
	private void onGainMoney(Packet p) {	
		int money = p.readInt();
		player.getProperty().silverCoin += money;
		if( player.getProperty().silverCoin <0 ) {player.getProperty().silverCoin =0;}
		if( money > 0 ) {
			String s = "+"+money+"\u94f6\u5e01";
			// The width reserves IMAGE_SCALE * 160 beyond the text for the coin image.
			int w = Const.fontSmall.stringWidth(s)+ Const.IMAGE_SCALE * 160;
			showGetItemHud(AdvancedString.setWholeImage("uires/_money") + s, w);
		}
		CtrlManager.getInstance().update(player);
		Global.gSoundScript.playEventSound(103, null);
	}

	/**
	 * Queues an item message of width w; version 1 HUD uses the medium font at a fixed x of 157,
	 * the other centers it, and both stack it four font lines above the bottom controls.
	 */
	public void showGetItemHud(String stringInfo, int w) {
		HudString hudGetItem;
		if( Const.HUD_RES_VERSION == 1 ) {
			hudGetItem = new HudString(AdvancedString.createAdvancedString(stringInfo,w, Const.fontMedium, 0), w);
			int x = 157;
			int y = Const.UI_SCREEN_HEIGHT-47-Const.fontMedium.getHeight()*4;
			hudGetItem.position.set(x,y);
			hudGetItem.transition = null;
			// Each message stays up for 768 (the HudString display time unit).
			hudGetItem.setDisplayTime(768);
			hudGetItem.bkColor = Const.ITEM_BORDER_COLOR;
			hudGetItemVector.addElement(hudGetItem);
		} else {
			hudGetItem = new HudString(AdvancedString.createAdvancedString(stringInfo,w), w);
			int x = Const.UI_SCREEN_WIDTH / 2 - w / 2;
			int y = Const.UI_SCREEN_HEIGHT-74+1-Const.fontSmall.getHeight()*4;
			hudGetItem.position.set(x,y);
			hudGetItem.transition = null;
			hudGetItem.setDisplayTime(768);
			hudGetItem.bkColor = Const.ITEM_BORDER_COLOR;
			hudGetItemVector.addElement(hudGetItem);
		}
			
	}

	/**
	 * Asks the server to use shortcut slot index for the local player.
	 */
	public void sendUseQuickKey(int index)
	{
		DataStream p = new DataStream();
		p.writeHeader(2602);
	    p.writeInt(player.id);
	    p.writeByte(index);
	    p.flush(socket);
	}

	/**
	 * Role statistics (header 2039). For the local player's id they are written into its own
	 * model; for any other id a new model is filled. Screens then receive the model.
	 */
	public void addMyRoleProperties(Packet p)
	{
		int header = p.getHeader();
	    switch (header)
	    {
	        case 2039:
	        {
	        	int id = p.readInt();
				RolePropertiesModel rpm;
				if( id == player.id) rpm = player.getProperty();
				else rpm = new RolePropertiesModel();
				rpm.id = id;
				rpm.atk = p.readUnsignedShort();
				rpm.physicalDefense = p.readUnsignedShort();
				rpm.magicDefense = p.readUnsignedShort();
				rpm.critRate = p.readUnsignedShort();
				rpm.shanbiRate = p.readUnsignedShort();
				rpm.hitRate = p.readUnsignedShort();
				rpm.kangbaoRate = p.readShort();
				rpm.fireDefenseRate = p.readShort();
				rpm.iceDefenseRate = p.readShort();
				rpm.fatigueRate = p.readByte();
				rpm.tournamentFatigue = p.readByte();
				rpm.thunderDefense = p.readShort();
				rpm.hp = p.readUnsignedShort();
				rpm.hpMax = p.readUnsignedShort();
				rpm.mp = p.readUnsignedShort();
				rpm.mpMax = p.readUnsignedShort();
				rpm.exp = p.readInt();
				rpm.expMax = p.readInt();
				rpm.level = p.readByte();
				CtrlManager.getInstance().update(rpm);
	            break;
	        }
	    }
	}

	/**
	 * Companion details. 0x1203 (4611) is the general sheet and 0x1205 (4613) the attribute
	 * points, the same headers handle() routes here.
	 */
	public void addCompanionProperties(Packet p){
		switch(p.getHeader()){
		case (short)0x1203:{
			//****************SC_COMPANIONPROPERTIES_FIRST             = 0x1203, ****************
			int tpi = p.readInt();
			TargetPlayerId = tpi; //角色装备查看
			byte tempId = p.readByte();
			CompanionPropertiesModel cpm = new CompanionPropertiesModel();
			cpm.CompanionID = tempId;
			cpm.name = p.readString();
			cpm.qulity = p.readByte();
			cpm.linxing = p.readByte();
			cpm.revolution = p.readByte();
			// Level arrives as an unsigned byte, so -1 on the wire becomes 255.
			cpm.level = (short)(p.readByte() & 0xff);
			cpm.catigories = p.readString();
			cpm.curExp = p.readInt();
			cpm.maxExp = p.readInt();
			cpm.personality = p.readByte();
			cpm.feedDegree = p.readByte();
			cpm.growUpDegree = p.readUnsignedShort();
			cpm.energyDegree = p.readUnsignedShort();
			cpm.maxEnergyDegree = p.readUnsignedShort();
			cpm.huoliDegree = p.readUnsignedShort();
			cpm.maxHuoliDegree = p.readUnsignedShort();
			cpm.modelId = p.readByte();
			cpm.palette = p.readByte();
			// A companion that belongs to another player opens the general properties screen
			// before the data is pushed.
			if(tpi != MyCanvas.getInstance().player.id){
				CompanionGerneralProperties cpp = new CompanionGerneralProperties(
						cpm.CompanionID, cpm.modelId, cpm.palette);
				CtrlManager.getInstance().setCurrentScreen(cpp, "73_1");
			}
			CtrlManager.getInstance().update(cpm);
		}break;
		//****************SC_COMPANIONPOINTPROPERTIES            = 0x1205, ****************
		case (short)0x1205:{
			byte tempID = p.readByte();
			CompanionPropertiesModel cpm2 = new CompanionPropertiesModel();
			cpm2.CompanionID = tempID;
			cpm2.pointUnAdded = (short)(p.readByte() & 0xff);
			// The unspent point count is also kept in a static on the points screen.
			CompanionPointProperties.CurPointUnAdded = cpm2.pointUnAdded;
			cpm2.linxingPercentage = p.readShort();
			cpm2.revolutionPercentage = p.readShort();
			cpm2.HP = p.readInt();
			cpm2.physicalAtt = p.readInt();
			cpm2.magicAtt = p.readInt();
			cpm2.physicalDefence = p.readInt();
			cpm2.magicDefence = p.readInt();
			cpm2.hitRate = (short)p.readUnsignedShort();
			cpm2.dodgeRate = (short)p.readUnsignedShort();
			cpm2.critRate = (short) p.readUnsignedShort();
			cpm2.antiCritRate = (short)p.readUnsignedShort();
			CtrlManager.getInstance().update(cpm2);
		}break;
		}
	}

	/*****
	 * 物品信息显示
	 */		
	private void lookUpAwardItem(Packet p){
		
		// Builds a detail popup for a reward item. Types 1, 5 and 9 read one durability value for
		// both current and max plus socket data, type 7 reads horse data, and others read a
		// description.
		String des = "";
		GameItem aGameItem = new GameItem();
		aGameItem.itemLowID = p.readInt();
		aGameItem.itemImageIndex = (short)p.readShort();
		aGameItem.itemName = p.readString();
		aGameItem.itemQuality = p.readByte();
		aGameItem.itemUseLevel = p.readByte();
		aGameItem.itemType = p.readByte();
		aGameItem.itemBinding = p.readByte();
		aGameItem.itemProfession = p.readByte();
		aGameItem.itemPrice = p.readInt();
		if(aGameItem.getItemType()==1||aGameItem.getItemType()==5||aGameItem.getItemType()==9){
			aGameItem.curDurability = aGameItem.maxDurability = p.readShort();
			aGameItem.mosaicMaxHole = p.readByte();
			aGameItem.readMosaicHoleColor(p, aGameItem.mosaicMaxHole);
			aGameItem.additionalProperties(p);
		}else if(aGameItem.getItemType()==7){
			aGameItem.horseHasRider = (p.readByte()!=0);
			aGameItem.itemRefinepLevel = p.readByte();
			aGameItem.horsePrepareTime = p.readUnsignedShort();
			aGameItem.horseCanRefine = (p.readByte()!=0);
			aGameItem.additionalProperties(p);
		}else{
			des = p.readString();
		}
		aGameItem.addGameItemDetail(des);
		CtrlManager.getInstance().openItemDetailPopUpBox(aGameItem.showGameItemDetail(),CtrlManager.getInstance().getCurScreen());
	}

	/**
	 * 获得物品
	 * 
	 * @param p
	 *            包含物品信息的报文
	 */
	private void onGainItem(Packet p) {
		// Item gained (header 2502). All fields are read in wire order, the item is stored in
		// equipment or the bag, a HUD line is shown for some acquisition ways, and quality 2 or
		// higher adds a shake, the gain animation and a sound.
		GameItem aItem = new GameItem();
		byte getWay = p.readByte();
		aItem.itemLowID = p.readInt();
		// As in the detail packet, the icon index is the low 16 bits of the low id.
		aItem.itemImageIndex = (short) (aItem.itemLowID & 0xffff);
		aItem.itemHighID = p.readInt();
		aItem.itemTypeId = p.readInt();
		aItem.itemName = p.readString();
		byte itemNum = p.readByte();
		aItem.itemQuality = p.readByte();
		aItem.itemPlace = p.readByte();
		aItem.itemUseLevel = p.readByte();
		aItem.itemType = p.readByte();
		aItem.itemBinding = p.readByte();
		aItem.itemPrice = p.readInt();
		aItem.itemProfession = p.readByte();
		byte expireType = p.readByte();
		int expire = p.readInt();
		aItem.setExpireTime(expireType, expire);
		// The count is kept from the wire before the type-specific block is read.
		aItem.itemNum = itemNum;
		
		if (aItem.getItemType() == 1 || aItem.getItemType() == 9) {
			
			aItem.itemRefinepLevel = p.readByte();
			aItem.curDurability = p.readShort();
			aItem.maxDurability = p.readShort();
			aItem.equipPos = p.readByte();
			aItem.mosaicMaxHole = p.readByte();
			aItem.readMosaicHoleColor(p, aItem.mosaicMaxHole);
			aItem.additionalProperties(p);
			byte curMosaicNum = p.readByte();
			aItem.setCurMosaicNum(curMosaicNum);
			for (int i = 0; i < curMosaicNum; i++) {
				aItem.mosaicItem[i] = new MosaicItem();
				aItem.mosaicItem[i].mosaicImgIndex = p.readShort();
				aItem.mosaicItem[i].mosaicName = p.readString();
				aItem.mosaicItem[i].mosaicHolePos = p.readByte();
				aItem.mosaicItem[i].additionalProperties(p);
				aItem.mosaicItem[i].additionalProperties(p);
			}

		} else if (aItem.getItemType() == 5) {
			aItem.itemNum = itemNum;
			aItem.mosaicColor = p.readByte();
			aItem.additionalProperties(p);
		} else if (aItem.getItemType() == 7) {
			aItem.horseHasRider = (p.readByte() != 0);
			aItem.itemRefinepLevel = p.readByte();
			aItem.horsePrepareTime = p.readUnsignedShort();
			aItem.horseCanRefine = (p.readByte() != 0);
			aItem.additionalProperties(p);
		}

		// itemType 17 is the location code that the bag and equipment handlers treat as worn
		// equipment.
		if (aItem.itemType == 17) {
			// 装备物品
			Equipment.getInstance().setGameItem(aItem);
		} else {
			// 常规物品
			GameItem it = Bag.getInstance().getGameItem(aItem.itemPlace);
			// Acquisition ways 0 and 1 stack the count onto the item already in that bag slot;
			// other ways, or an empty slot, store the new item.
			if (it != null && (getWay == 1 || getWay == 0)) {
				it.itemNum += itemNum;
			} else {
				it = aItem;
			}
			// Consumables (type 2) also update the counts on shortcut keys for the same item type.
			if (aItem.getItemType() == 2) {
				QuickItemKey.onGainItem(aItem.itemTypeId, itemNum);
			}
			Bag.getInstance().setGameItem(it);
		}
		// Only ways 1 and 3 show a message; equipment types 1 and 9 omit the count.
		if (getWay == 1 || getWay == 3) {
			String s;
			int w;
			if (aItem.getItemType() != 1
					&& aItem.getItemType() != 9) {
				s = AdvancedString.setAsprite(aItem.itemType,aItem.itemImageIndex)
						+ AdvancedString.color(Const.colorValArray[aItem.itemQuality]) 
						+ aItem.itemName
						+ "+" + (int) itemNum;
				if(Const.HUD_RES_VERSION == 1){
					//普通资源中无icon
					 s = AdvancedString.setAspriteSmall(aItem.itemType,aItem.itemImageIndex)
							+ AdvancedString.color(Const.colorValArray[aItem.itemQuality]) 
							+ aItem.itemName
							+ "+" + (int) itemNum;
				}
				// 160 px are added to the text width for the icon.
				w = Const.fontSmall.stringWidth("+" + (int)itemNum + aItem.itemName) + 160;
			} else {
				s = AdvancedString.setAsprite(aItem.itemType,aItem.itemImageIndex)
						+ AdvancedString.color(Const.colorValArray[aItem.itemQuality]) 
						+ "+"+ aItem.itemName;
				if(Const.HUD_RES_VERSION == 1){
					//普通资源中无icon
					 s = AdvancedString.setAspriteSmall(aItem.itemType,aItem.itemImageIndex)
							+ AdvancedString.color(Const.colorValArray[aItem.itemQuality]) 
							+ "+"+ aItem.itemName;
				}
				w = Const.fontSmall.stringWidth("+" + aItem.itemName) + 160;
			}
			showGetItemHud(s, w);
		}

		// The effect is skipped while screen 7000 is the current screen.
		if (aItem.itemQuality >= 2) {
			if(CtrlManager.getInstance().getCurScreen() == null
					|| CtrlManager.getInstance().getCurScreen().getID() != 7000)
			{
				startScreenEffect();
				gainItemTimer.startTime();
				Global.gSoundScript.playEventSound(6, null);
			}
		}
	}

	/**
	 * Logo timeline in Fx units: fade in up to 512 (alpha reaches 10 at 256), hold until 1024,
	 * fade out until 1280, then drop the logo and go to the login state. At 1152, alpha is (1280 -
	 * 1152) * 10 / 256 = 5.
	 */
	private void updateLogoState(int fxDeltaTime) { 
		fxTimer += fxDeltaTime;
		if (fxTimer > 1280) {
			logoImage = null;
			Global.gGame.clearFrameBuffer();
			loadState(1);
		} 
		else if (fxTimer > 1024) { // fade out logo 2.
			alpha = (1280 - fxTimer) * 10 / 256;
			alpha = Utils.sClampInt(0, alpha, 10);
		} 
		else if (fxTimer > 768)  {
			if (!loadLogo2)
				return;
		} 
		else if (fxTimer > 512)
			return;	
		// wait for logo 2 to display longer. 
		else
		{
			// Fade-in brightness, clamped to 0..10.
			alpha = (fxTimer) * 10 / 256;
			alpha = Utils.sClampInt(0, alpha, 10);
		}
	}

	/**
	 * Performs the leaving work for the new state, then sets state and performs the entering work.
	 * For 2, enterGame runs while state is still the loading code 3; entering 1 frees the world,
	 * clears the team, opens the logo screen and stops the socket.
	 */
	private void loadState(int newState) {
		switch (newState) { // leaving state.
		case 1:
			freeGameObjects();
			teamPlayers.removeAllElements();				
			CtrlManager.getInstance().openFile(CtrlManager.LOGOSCREEN);
			if (socket != null)       //网络连接
				socket.stop();
			break;
		case 2:
			enterGame(currentMapFileId);
			break;
		}

		// state changes only after the leaving work, so code run by enterGame still sees the old
		// state.
		state = newState;
		switch (newState) { // entering state.
		case 2:
			hudMonsterHp.show = true;//初始化UI是设置可见
			CtrlManager.getInstance().prepareSceneBuffer();
			break;
		}
	}

	public void stopTempRefreshThread() {
		tempRefreshThreadRun = false;
	}

	/**
	 * Shows the loading screen. It first blocks about a second at 1 percent, builds the notice
	 * screen once, sets state 3, and starts a thread that eases progress toward its target every
	 * 200 ms until it reaches 100 percent; sounds are then stopped.
	 */
	public void startLoading() {
		setLoadingInfo(1, "");
		CtrlManager.getInstance().clearPopup();

		// needCreateSns is cleared after building, so the screen is built once unless another
		// class sets it again.
		if(sns == null && needCreateSns){
			// 系统提示
			sns = new SystemNoticeScreen();
			CtrlManager.getInstance().loadData(sns, "36");
			sns.onInit();	
			needCreateSns = false;
		}

		CtrlManager.getInstance().openFile(CtrlManager.LOADING_SCREEN);
		state = 3;
		CtrlManager.getInstance().prepareSceneBuffer();
		new Thread() {
			public void run() {
				while (fxLoadingProgress < 100 << 8) {
					// Each step closes a third of the gap: from 0 toward 7680 it goes 2560, 4266,
					// 5404 and so on, and it snaps to the target once within 256 (one percent).
					fxLoadingProgress = fxLoadingProgress * 2 / 3
					+ fxLoadingProgressTarget / 3;
					if (Math.abs(fxLoadingProgress - fxLoadingProgressTarget) < 256)
						fxLoadingProgress = fxLoadingProgressTarget;
					Global.gGameView.postInvalidate(); // 加载动画，最后为重绘前台
					try {
						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		soundScript.stopSounds();
	}

	/**
	 * Abandons loading: progress is forced to 100 percent, the world is destroyed and the logo
	 * screen opens in state 1. It does nothing outside the loading state.
	 */
	public void endLoadingUi() {
		if (state == 3) {
			forceEndLoading();
			state = 1;
			destroy();
			CtrlManager.getInstance().openFile(CtrlManager.LOGOSCREEN);
		}
	}

	/**
	 * Lets the loading thread and endLoading finish at once.
	 */
	private void forceEndLoading() {
		fxLoadingProgress = 100 << 8;
	}

	/**
	 * Busy-waits until the loading thread reaches 100 percent, so a target of 100 must already be
	 * set; afterwards progress is reset for the next load.
	 */
	public void endLoading() {
			while (fxLoadingProgress != 100 << 8)
			{
				Thread.yield();
			}
		fxLoadingProgress = 0;
	}

	public void resetLoading() {
		fxLoadingProgress = 0;
	}

	/**
	 * Drops all world objects, the draw list and queued task hints.
	 */
	private void freeGameObjects() {
		objectManager.freeGameObjects();
		GameMap.drawList.removeAllElements();
		taskHitVector.removeAllElements();
	}

	/**
	 * Reacts to popup choices. Events 3 and 4 are either the arena entry confirm (arena state 2)
	 * or the relive choice; 9, 10, 11 and 14 accept and 15, 16, 17 and 20 refuse the current
	 * message; this class's own confirm codes go to processConfirmEvent.
	 */
	@Override
	public void notifyEvent(byte eventType, ItemBase obj) {
		MessageCenterModel mc = MessageCenterModel.getInstance();
		if(eventType == 3 || eventType == 4) {
			if(ArenaModel.getInstance().arenaState == 2) {
				int tempTime = -1;
				// The first confirm in this arena state sends the match entry request; later ones
				// clear the state bit and start a countdown when the popup reports time left.
				if(ArenaModel.getInstance().ifSenfArenaEnterance) {
					ArenaModel.getInstance().ifSenfArenaEnterance = false;
					RequestMaker.sendArenaMatch(ArenaModel.getInstance().arena_id, (byte) 0x01);
				}
				else {
					ArenaModel.getInstance().arenaState &= ~2;
					tempTime = ((ConfirmPopUpBox)obj).getTime();
					if(tempTime > 0) {
						ArenaModel.getInstance().myWatch.setWatchText("倒计时");
						ArenaModel.getInstance().myWatch.drawMid(true);
						ArenaModel.getInstance().myWatch.setTotalTime(tempTime);
						ArenaModel.getInstance().myWatch.setStartTime();
					}
				}
			} else {
				// Event 3 asks for relive type 1 and event 4 for type 2.
				int reliveType = 1;
				if(eventType != 3) {
					reliveType = 2;
				}
				RequestMaker.sendPlayerRelive(MyCanvas.player.id, reliveType);
			}
		} else if(eventType == 9 || eventType == 10 || eventType == 11
				|| eventType == 14) {
			// The message center confirm uses type + 9 and type + 15, so message types 0, 1, 2 and
			// 5 produce these accept and refuse pairs.
			mc.onAcceptMessage(mc.getCurrentMessage());
		} else if(eventType == 15 || eventType == 16 || eventType == 17
				|| eventType == 20) {
			mc.onRefuseMessage(mc.getCurrentMessage());
		} else if(CtrlManager.isMyConfirmEvent(eventType)) {
			processConfirmEvent(eventType);
		}
	}

	/**
	 * Skill damage, read in three lists: hits with damage, misses, then strong hits. Zero damage
	 * skips the number but still plays the hit effect. A hit on the local player flashes the
	 * border red, and a strong hit by the player on another target shakes the screen.
	 */
	private void onObjSpellDmg(Packet p) {
		int speller, skillImageIndex, times;
		speller = p.readInt();
		skillImageIndex = p.readShort();
		int i, victim, missTimes;
		short hurt;
		times = p.readByte();
		
		for (i = 0; i < times; i++) {
			victim = p.readInt();
			hurt = p.readShort();
			if (hurt != 0)
				addHurtEffects(speller, victim, hurt);
			displaySkillHurtEffects(speller, victim, 0, skillImageIndex, false);
			if (victim == player.id) {
				player.onReceiveHurt(speller);
				showHurtFlicker(0xFF0000, true);
			}
		}
		
		missTimes = p.readByte();
		for (i = 0; i < missTimes; i++) {
			victim = p.readInt();
			addMissEffects(speller, victim, "未命中");
		}
		
		int pTimes = p.readByte();
		for (i = 0; i < pTimes; i++) {
			victim = p.readInt();
			hurt = p.readShort();
			if (hurt != 0)
				addPowerfulHurtEffects(speller, victim, hurt);
			displaySkillHurtEffects(speller, victim, 0, skillImageIndex, false);
			if (victim == player.id) {
				player.onReceiveHurt(speller);
				showHurtFlicker(0xFF0000, true);
			} else {
				if (speller == player.id)
					startScreenEffect();
			}
		}
	}

	/**
	 * The shake runs while paintScene moves the timer from -100 up toward FX_SCREEN_EFFECT_TIME.
	 */
	public void startScreenEffect() {
		fxScreenEffectTimer = -100;
	}

	/**
	 * 人物复活信息
	 * 
	 * @param p
	 */
	private void onPlayerDeadInfo(Packet p) {
		// Death notice: lost money, relive count, killer and items dropped fill a confirm box
		// whose choices send relive type 1 or 2 through notifyEvent, and the player is then marked
		// dead.
		int lostMoney = p.readInt();
		short number = p.readShort();
		String killer = p.readString();
		int itemLost = p.readByte();
		CtrlManager.getInstance()
				.openConfirmPopUpBox(
						this,
						"选择复活方式",
						"你被 " + AdvancedString.color(0xFF0000) + killer
								+ AdvancedString.color(0) + " 杀死！NEWLINE"
								+ "银币损失:" + AdvancedString.color(0xFF0000)
								+ lostMoney + AdvancedString.color(0)
								+ " 物品掉落:" + AdvancedString.color(0xFF0000)
								+ itemLost + AdvancedString.color(0) + " 个",
						"复活(" + number + ")", "回城",
						20, 1,
						number > 0 ? 2 : 1);
		CtrlManager.getInstance().openFile(-1);
		player.mySelfDead();
	}

	/**
	 * 受到技能攻击的效果显示(玩家角色,怪物,NPC);
	 * @param speller
	 * @param victim
	 * @param times
	 * @param displayID
	 * @param buffer
	 */
	public void displaySkillHurtEffects(int speller, int victim, int times, int displayID, boolean buffer){
		// Shows a skill effect on the victim unless battle display is off and either the victim is
		// another player or another player cast it on someone other than the local player. A
		// negative display id shows nothing.
		if ((sGameSetting.displayOpponentBattle || !isOtherPlayer(victim))
				&& (sGameSetting.displayOpponentBattle || !isOtherPlayer(speller)
						|| (victim == player.id)) && displayID >= 0) {
			GameObject targetObj = objectManager.findObjectById(victim);

			if (targetObj != null) { //目标非技能伤害效果显示目标，如玩家，怪物... ...
				SkillData aSkillData = SkillData.getSkillData(displayID);
				if (!buffer) { // 非持续buffer的技能效果显示(被攻击效果显示)，可同时显示多个
					if (aSkillData != null) {
						// 空效果路径不显示
						if (aSkillData.skillHurtEffectName.equals("effect/")) {
							return;
						}
						
						/* 技能施放目标对自己施放的技能，怪物则不加此判断 */
						if (aSkillData.skillHitOnSelf) {
							// Skills marked as hitting the caster show their effect on the local
							// player instead of the target.
							targetObj = player;
						}

						createASpriteInstance(targetObj,
								aSkillData.skillHurtEffectName,
								aSkillData.skillHurtEffectID, times, false);
					}
				} else {
					if (aSkillData != null) {
						// 空效果路径不显示
						if (aSkillData.skillBufferName.equals("effect/")) {
							return;
						}

						ASpriteInstance sprite = createASpriteInstance(
								targetObj, aSkillData.skillBufferName,
								aSkillData.skillBufferID, times, true);
						// Serial buffs loop without end, and the display id is stored on the
						// target so the buff-removal packet (2210) can stop the loop.
						if (aSkillData.skillIsSerial == 1) { // 持续显示
							sprite.setMaxPlayTime(-1);
							targetObj.bufferdisplayID = displayID;
						}
					}
				}
			}
		}
	}

    /**
     * 创建一个动画快照
     * 
     * @param obj
     * @param filePath
     * @param actionID
     * @param times
     * @param buffer
     */
    public ASpriteInstance createASpriteInstance(GameObject obj,
	    String filePath, int actionID, int times, boolean buffer) {
	// Creates a one-play map sprite on the given animation. The delay is 500, or 1000 for buffs,
	// and it is attached to the object's effect or buff list when an object is given.
	ASpriteInstance skillASprite = ASpriteInstance
		.createMapASpriteInstance(filePath, 0,
			0);
	skillASprite.SetAnim(actionID);
	skillASprite.setMaxPlayTime(1);
	int delayTime = 500 + (buffer==true? 500:0);
	skillASprite.setDelayTime(delayTime);
	if (obj != null) {
	    if (buffer == false) {
		obj.addEffect(skillASprite, 1);
	    } else {
		obj.addEffectBuffer(skillASprite, 1);
	    }
	}
	return skillASprite;
    }

    /**
     * 怪物头顶伤害数字动画
     * 
     * @param hurt
     * @param digitFont
     * @param digitType
     * @param worldPosition
     * @param totalHeight
     */
    public void displayMonsterHeadUpInfo(String hurt, DigitFont digitFont,
	    int digitType, Vector2dFx worldPosition, int totalHeight) {

	// Floating damage for non-player targets: a random side and a delay from 500 to 999, since
	// (rand & 0xffff) % 500 is 0..499.
	HudHurt hurtEffect = new HudHurt(hurt, digitFont, digitType,
		totalHeight, (Utils.randNextInt() & 1) == 1);
	int delayTime = 500 + (Utils.randNextInt() & 0xffff) % 500;
	hurtEffect.setDelayTime(delayTime);

	effectsManager.addEffects(hurtEffect, worldPosition.x.intValue(),
		worldPosition.y.intValue());
    }

    /**
     * 自己头顶数字动画
     * 
     * @param hurt
     * @param digitFont
     * @param digitType
     * @param worldPosition
     */
    public void displayPlayerHeadUpInfo(String hurt, DigitFont digitFont,
	    int digitType, Vector2dFx worldPosition) {
	// Player-side floating text with the same 500 to 999 delay and the fixed head-up lifetime.
	int delayTime = 500 + (Utils.randNextInt() & 0xffff) % 500;
	HudHeadUpwardInfo hurtEffect = new HudHeadUpwardInfo(hurt, digitFont,
		digitType, 80, FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO

		);
	hurtEffect.setDelayTime(delayTime);
	effectsManager.addEffects(hurtEffect, worldPosition.x.intValue(),
		worldPosition.y.intValue());

    }

    public boolean isOtherPlayer(int id) {
	// Other players are ids of object type 5, the type that the damage code casts to Role.
	return id != player.id && GameObject.getObjectType(id) == 5;
    }

    /**
     * @param speller
     *            攻击者 id
     * @param victim
     *            目标id
     * @param hurt
     *            伤害值
     */
    private void addHurtEffects(int speller, int victim, int hurt) {

	// Normal damage number. It uses the same battle-display filter as displaySkillHurtEffects;
	// damage to the local player rises above it and sets fight sub-state 54. Damage to others
	// floats at the victim, with roles set to sub-state 54 and monsters (type 2) to sub-state 1.
	if (!sGameSetting.displayOpponentBattle && isOtherPlayer(victim)) {
	    return;
	}
	if (!sGameSetting.displayOpponentBattle) {
	    if (isOtherPlayer(speller) && victim != player.id) {
		return;
	    }
	}

	int delayTime = 500 + (Utils.randNextInt() & 0xffff) % 500;

	if (victim == player.id) {
	    displayPlayerHeadUpInfo(String.valueOf(hurt), digitFontSmall, 0,
		    player.worldPosition);
	    player.setFightSubState(54, 0);
	    return;
	}
	GameObject victimObj = objectManager.findObjectById(victim);
	if (victimObj != null) {
	    HudHurt hurtEffect = new HudHurt(String.valueOf(hurt),
		    digitFontSmallEnemy, 0, victimObj.getBottomY(),
		    (Utils.randNextInt() & 1) == 1);
	    hurtEffect.setDelayTime(delayTime);

	    effectsManager.addEffects(hurtEffect,
		    victimObj.worldPosition.x.intValue(),
		    victimObj.worldPosition.y.intValue());
	    if (victimObj.type == 5) {
		((Role) victimObj).setFightSubStateRole(54,
			0, 0);
	    } else if (victimObj.type == 2) {
		((Monster) victimObj).setSubState(1);
	    }
	}
    }

    /**
     * Miss marker, shown with the same filter and placement rules as damage but without changing
     * any fight state.
     */
    public void addMissEffects(int speller, int victim, String info) {
	if (!sGameSetting.displayOpponentBattle && isOtherPlayer(victim)) {
	    return;
	}
	if (!sGameSetting.displayOpponentBattle) {
	    if (isOtherPlayer(speller) && victim != player.id) {
		return;
	    }
	}

	int delayTime = 500 + (Utils.randNextInt() & 0xffff) % 500;

	if (victim == player.id) {
	    displayPlayerHeadUpInfo("A", digitFontSmallEnemy, 0,
		    player.worldPosition);
	    return;
	}
	GameObject victimObj = objectManager.findObjectById(victim);
	if (victimObj != null) {
	    HudHurt hurtEffect = new HudHurt("A", digitFontSmallEnemy, 0,
		    victimObj.getBottomY(),
		    (Utils.randNextInt() & 1) == 1 ? true : false);
	    hurtEffect.setDelayTime(delayTime);
	    effectsManager.addEffects(hurtEffect,
		    victimObj.worldPosition.x.intValue(),
		    victimObj.worldPosition.y.intValue());

	}
    }

    /**
     * Strong-hit version of addHurtEffects that uses the large fonts.
     */
    private void addPowerfulHurtEffects(int speller, int victim, int hurt) {

	if (!sGameSetting.displayOpponentBattle && isOtherPlayer(victim)) {
	    return;
	}
	if (!sGameSetting.displayOpponentBattle) {
	    if (isOtherPlayer(speller) && victim != player.id) {
		return;
	    }
	}

	int delayTime = 500 + (Utils.randNextInt() & 0xffff) % 500;

	if (victim == player.id) {
	    displayPlayerHeadUpInfo(String.valueOf(hurt), digitFontLarge, 0,
		    player.worldPosition);
	    player.setFightSubState(54, 0);
	    return;
	}
	GameObject victimObj = objectManager.findObjectById(victim);
	if (victimObj != null) {
	    HudHurt hurtEffect = new HudHurt(hurt + "", digitFontLargeEnemy, 0,
		    victimObj.getBottomY(), (Utils.randNextInt() & 1) == 1);
	    hurtEffect.setDelayTime(delayTime);
	    effectsManager.addEffects(hurtEffect,
		    victimObj.worldPosition.x.intValue(),
		    victimObj.worldPosition.y.intValue());

	    if (victimObj.type == 5) {
		((Role) victimObj).setFightSubStateRole(54,
			0, 0);
	    } else if (victimObj.type == 2) {
		((Monster) victimObj).setSubState(1);
	    }
	}
    }

    /**
     * Plays a single animation from the shared effect sheet at a map position, optionally
     * mirrored.
     */
    public ASpriteInstance addEffect(int effect, int x, int y, boolean flipX) {
	ASpriteInstance noticeEffect = ASpriteInstance.createMapASpriteInstance(
		Const.EFFECT0, -1,
		-1);
	noticeEffect.SetAnim(effect);
	noticeEffect.setFlags((byte) 1, flipX);
	effectsManager.addEffects(noticeEffect, x, y);
	return noticeEffect;
    }

    /**
     * Shutdown: closes the socket, clears the ready flag, writes play time, traffic, flags and
     * script progress to the record and saves it, then destroys the world and drops the singleton.
     */
    public void onDestroyApp() {
	GameMap.getInstance().initOk = false;
	if (socket != null){
		socket.stop();
	    socket = null;
	}
	// Cleared so that a later start in the same process waits for its role (2019), as the first does.
	PLAYER_READY_TO_PLAY = false;
	RecordData record = RecordManager.getInstance("SK2010JKL").getRecord();
	record.playTimeInMs = playTimeInMs;
	record.totalBytes = ThreadSocket.totalByte;
	record.showDebugInfo = showDebugInfo;
	record.shortcutLineIndex = shortcutLineIndex;
	record.lastMapName = this.currentMapName;
	record.showJiaoXueOnce = this.showJiaoXueOnce;
	record.showSkillScreenHelpCount=this.showSkillScreenHelpCount;
	record.showTaskScreenHelpCount=this.showTaskScreenHelpCount;
	record.showMakeScreenHelpCount=this.showMakeScreenHelpCount;
	record.showStoreScreenHelpCount=this.showStoreScreenHelpCount;
	
	if(gscript != null){
		// A finished script is saved as -1, so it is not created again on the next run.
		record.gameSetting.guildScriptId = gscript.isOver()?-1: (short)gscript.scriptId;
		record.gameSetting.bagGuildingScriptId = gscript.isOver()?-1: (short)gscript.bagScriptID;
	}
	if(slscript != null)
		record.gameSetting.smartGuidingScriptLevelUpId = slscript.isOver() ? -1 : (short)slscript.scriptId;
	if(smscript != null)
		record.gameSetting.smartGuidingScriptMapId = smscript.isOver() ? -1 : (short)smscript.scriptId;
	
	RecordManager.getInstance("SK2010JKL").save();
	destroy();
	stopMaiThread();
	instance = null;
	System.out.println("信息：：：退出程序的时候调用onDestroyApp！！！！！！");
    }

    /**
     * Removes a destroyed actor, tells the player so it can drop it as a target, and hides the
     * monster HP panel if it showed that actor.
     */
    public void onActorDestroy(GameObject object) {
	objectManager.deleteObject(object);
	player.notifyActorDead(object);
	onObjectLostAim(object);
    }

    /**
     * Releases the world: state 4, map, chat scrollers, shortcut slots, objects and map and screen
     * images. The shortcut array must exist.
     */
    public void destroy() {
	state = 4;

	if (map != null) {
	    map.destroy();
	    map = null;
	}

	if (aTextEx != null) {
	    aTextEx = null;
	}
	if (sysScrollEx != null) {
	    sysScrollEx = null;
	}

	for (int i = 0; i < QuickItemKey.quickKey.length; i++) {
	    QuickItemKey.quickKey[i] = null;
	}

	ObjectManager.getInstance().freeGameObjects();

	GameImage.cleanMapResources();// 地图资源

	GameImage.cleanScreenResource();// 界面资源

    }

    /**
     * Starts a 12-frame flash when none is running or the color differs. With checkUi set and no
     * screen open, only the color is recorded and no flash starts.
     */
    private void showHurtFlicker(int color, boolean checkUi) {
	if (hurtFlickerCounter <= 0 || color != flickerColor) {
	    flickerColor = color;
	    if (checkUi && CtrlManager.getInstance().getCurScreen() == null) {
		return;
	    }
	    hurtFlickerCounter = 12;
	}

    }

    /**
     * Draws a two-pixel black border, plus the flash color on alternate three-frame spans (counter
     * 11 to 9 and 5 to 3), and asks the UI to redraw once the flash ends; returns whether anything
     * was drawn.
     */
    private boolean paintHurtFlicker(Graphics g) {
	if (hurtFlickerCounter > 0) {
	    g.setColor(0x000000);
	    g.drawRect(0, 0, Const.SCREEN_WIDTH - 1, Const.SCREEN_HEIGHT - 1);
	    g.drawRect(1, 1, Const.SCREEN_WIDTH - 3, Const.SCREEN_HEIGHT - 3);
	    if (hurtFlickerCounter % 6 >= 3) {
		g.setColor(flickerColor);
		g.drawRect(0, 0, Const.SCREEN_WIDTH - 1, Const.SCREEN_HEIGHT - 1);
		g.drawRect(1, 1, Const.SCREEN_WIDTH - 3, Const.SCREEN_HEIGHT - 3);
	    }

	    --hurtFlickerCounter;
	    if (hurtFlickerCounter <= 0) {
		CtrlManager.getInstance().touchDirty();
	    }
	    return true;
	}
	return false;

    }

    /**
     * NPC dialog. The greeting is entry 0, each option follows with its id, task options (id >
     * 1000) are formatted from state, type, level and name, and ids 2 to 80 are collected in the
     * order Utils.checkInsertPosition gives and then placed into the slots the loop left empty.
     */
    private void onTalkWithNpc(Packet p) {
	String content = p.readString();
	int numContent = p.readByte() & 0xff;
	int[] taskID = new int[numContent];
	// str holds one more entry than taskID because str[0] is the greeting; option i sits at str[i
	// + 1] and taskID[i].
	String[] str = new String[numContent + 1];
	int tempIntID = -2;
	int[] temptaskID = new int[numContent];
	int tempCount = 0;
	str[0] = content;
	Vector tempVectorStr = new Vector();
	for (int i = 0; i < numContent; i++) {
	    content = "";
	    int contentId = p.readInt();
	    // Ids 81 to 1000 are plain text kept in place.
	    if (contentId > 80) {
		if (contentId > 1000) {
		    byte taskMainType = p.readByte();
		    String taskName = p.readString();
		    byte taskLevel = p.readByte();
		    byte taskState = p.readByte();

		    content = content
			    + NPC.getNpcTaskType(taskState) + AdvancedString.color(0xC44133);
		    content = content
			    + TaskDetailModel.getMainType(taskMainType);
		    content = content

		    + "[" + taskLevel + "]" + AdvancedString.color(0x282829) + taskName;
		} else {
		    content = content + p.readString();
		}
		taskID[i] = contentId;
		str[i + 1] = content;
	    } else if (contentId >= 2 && contentId <= 80) {

		// 需要排序的
		content = content + p.readString();
		tempIntID = Utils
			.checkInsertPosition(tempCount, contentId, temptaskID);
		if (tempIntID != -1) {
		    for (int h = tempCount - 1; h >= tempIntID; h--) {
			temptaskID[h + 1] = temptaskID[h];
		    }
		    temptaskID[tempIntID] = contentId;
		    tempVectorStr.insertElementAt(content, tempIntID);
		} else {
		    temptaskID[tempCount] = contentId;
		    tempVectorStr.addElement(content);
		}

		tempCount++;
	    }

	}
	// tempIntID stays -2 only if no ids 2 to 80 arrived; otherwise the buffered entries fill the
	// empty slots from left to right.
	if (tempIntID != -2) {
	    int tempInt = 0;
	    for (int j = 0; j < str.length; j++) {
		if (str[j] == null) {
		    taskID[j - 1] = temptaskID[tempInt];
		    str[j] = (String) tempVectorStr.elementAt(tempInt);
		    tempInt++;
		}
	    }
	}

	NPCDialog nd = (NPCDialog) CtrlManager.getInstance().openNPCDialog(this,
		taskID, str);
	nd.setNpc();
    }

    /**
     * Asks the server to open a map box for the local player.
     */
    public void onOpenMapItem(int boxId) {
	RequestMaker.sendOpenMapItem(player.id, boxId);
    }

    public void onObjectLostAim(GameObject object) {

	if (hudMonsterHp.currentObserveable == object) {
	    hudMonsterHp.hide();
	}
    }

    /**
     * Queues a kill-progress hint such as "Wolf(3/10)" for drawTaskHit.
     */
    private void taskHitMonterDisplay(Packet p) {
	String szName = p.readString();
	byte curNum = p.readByte();
	byte totalNum = p.readByte();
	szName += "(" + curNum + "/" + totalNum + ")";
	taskHitVector.addElement(szName);
    }

    /**
     * Creates the bottom chat (three lines, 320 px wide, or 45 percent of the UI width for HUD
     * version 2) and the one-line system scroller along the bottom edge.
     */
    public void cteateMainScrollText() {
        Font f = Const.fontMedium;
        int ww = 320;
        if (Const.HUD_RES_VERSION == 2) {
            // The width is divided before it is multiplied, so an 800 px UI gives (800 / 100) * 45
            // = 360.
            ww = (Const.UI_SCREEN_WIDTH / 100) * 45;
        }
        aTextEx = new TextEx(ww, f.getHeight() * 3, 1000, 671088640, -1);
        aTextEx.setTypeMode(2);
        aTextEx.setMode(4, true);
        if (Const.HUD_RES_VERSION == 1) {
            aTextEx.setProps((Const.UI_SCREEN_WIDTH - ww) / 2, Const.UI_SCREEN_HEIGHT - 47
                    - f.getHeight() * 2, 0, 0);
        }
        else {
            aTextEx.setProps((Const.UI_SCREEN_WIDTH - ww) / 2, Const.UI_SCREEN_HEIGHT - 75
                    - f.getHeight() * 2, 0, 0);
        }
        aTextEx.init();

        sysScrollEx = new ScrollTextEx(Const.UI_SCREEN_WIDTH, f.getHeight(),
                671088644, -1);
        sysScrollEx.setProps(0, Const.UI_SCREEN_HEIGHT - f.getHeight(), 0, 0);
    }

    /**
     * Bag and equipment packets: 2504 full contents, 2511 failure text, 2513 item description,
     * 2514 moving an item between bag and equipment, 2528 durability change.
     */
    private void BagEquipmentHandle(Packet p) {
        int header = p.getHeader();

        if (header == 2504) { // 发送背包属性
            byte curBagLen = (byte) p.readByte();
            // Bag and equipment are rebuilt only when the packet gives a positive bag size, with
            // equipment fixed at 10 slots.
            if (curBagLen > 0) {
                Bag.getInstance().initialize(new GameItem[curBagLen]);
                Equipment.getInstance().initialize(
                        new GameItem[10]);
            }

            byte bagItemNum = (byte) p.readByte();
            for (int j = 0; j < bagItemNum; j++) {
                // 解析道具属性
                GameItem aItem = new GameItem();

                aItem.itemLowID = p.readInt();

                aItem.itemImageIndex = (short) ((aItem.itemLowID) & 0xffff);
                aItem.itemHighID = p.readInt();
                aItem.itemTypeId = p.readInt();
                aItem.itemName = p.readString();
                aItem.itemNum = (byte) p.readByte();
                aItem.itemQuality = p.readByte();
                aItem.itemPlace = (byte) p.readByte();
                aItem.itemUseLevel = (byte) p.readByte();
                aItem.itemType = (byte) p.readByte();
                aItem.itemBinding = (byte) p.readByte();
                aItem.itemPrice = p.readInt();
                aItem.itemProfession = p.readByte();
                byte expireType = (byte) p.readByte();
                int expire = p.readInt();
                aItem.setExpireTime(expireType, expire);

                if (aItem.getItemType() == 1
                        || aItem.getItemType() == 9) {
                    aItem.itemRefinepLevel = (byte) p.readByte();
                    aItem.curDurability = p.readShort();
                    aItem.maxDurability = p.readShort();
                    aItem.equipPos = (byte) p.readByte();
                    aItem.mosaicMaxHole = (byte) p.readByte();
                    aItem.readMosaicHoleColor(p, aItem.mosaicMaxHole);
                    aItem.additionalProperties(p);
                    byte curMosaicNum = (byte) p.readByte();
                    aItem.setCurMosaicNum(curMosaicNum);
                    for (int i = 0; i < curMosaicNum; i++) {
                        MosaicItem mosaic = new MosaicItem();
                        mosaic.mosaicImgIndex = p.readShort();
                        mosaic.mosaicName = p.readString();
                        mosaic.mosaicHolePos = (byte) p.readByte();
                        mosaic.additionalProperties(p);
                        mosaic.additionalProperties(p);
                        // A gem is stored only if the item's gem array has room; otherwise it is
                        // still read so the packet stays aligned.
                        if (aItem.mosaicItem != null
                                && i < aItem.mosaicItem.length) {
                            aItem.mosaicItem[i] = mosaic;
                        }
                    }
                }
                else if (aItem.getItemType() == 5) {
                    aItem.mosaicColor = (byte) p.readByte();
                    aItem.additionalProperties(p);
                }
                else if (aItem.getItemType() == 7) {
                    aItem.horseHasRider = p.readByte() != 0;
                    aItem.itemRefinepLevel = (byte) p.readByte();
                    aItem.horsePrepareTime = p.readUnsignedShort();
                    aItem.horseCanRefine = p.readByte() != 0;
                    aItem.additionalProperties(p);
                }
                // 分别装到背包和身上
                if (aItem.itemType == 17) {
                    // Location 17 goes to equipment, everything else to the bag.
                    Equipment.getInstance().setGameItem(aItem);
                }
                else {
                    Bag.getInstance().setGameItem(aItem);
                }

            }

        }
        else if (header == 2511) { // 道具操作失败

            String failInfo = p.readString(); // 操作失败的理由

            // Failure text goes to a popup over UI, or floats above the player in the scene.
            if (CtrlManager.getInstance().hasUiDisplaying()) {
                CtrlManager.openWaittingPopUpBox(failInfo);
            }
            else {
                createMoveString(failInfo, player);
            }

        }
        else if (header == 2513) { // 返回道具详情
            int playerID = p.readInt();
            int itemTypeID = p.readInt();
            String descriptionInfo = p.readString();
            GameItem it = null;

            // For the local player the description is attached to the equipped item of that type
            // if there is one; otherwise, and for other players, it is written into the shared
            // ItemDetailScreen.currentGameItem.
            if (playerID == player.id) // 当前玩家
            {
                it = Equipment.getInstance().getEquipItem(itemTypeID);
                if (it != null) {
                    it.addGameItemDetail(descriptionInfo);
                }
                else {// 背包的道具
                    if (Bag.getInstance().findGameItemByTypeID(itemTypeID) != null) {
                        it = ItemDetailScreen.currentGameItem;
                        it.itemTypeId = itemTypeID;
                        it.itemDescription = descriptionInfo;
                        it.addGameItemDetail(descriptionInfo);
                    }
                    else {// 其他的道具
                        it = ItemDetailScreen.currentGameItem;
                        it.itemTypeId = itemTypeID;
                        it.itemDescription = descriptionInfo;
                        it.addGameItemDetail(descriptionInfo);
                    }
                }
            }
            else { // 其他的玩家
                it = ItemDetailScreen.currentGameItem;
                it.itemTypeId = itemTypeID;
                it.itemDescription = descriptionInfo;
                // For another player's item, the low id field is set to that player's id.
                it.itemLowID = playerID;
            }
            CtrlManager.getInstance().update(it);

        }
        else if (header == 2514) { // 调整道具位置

            // Five bytes: source location, old index, destination location, new index, binding.
            byte src = p.readByte(), oldIndex = p.readByte(), dest = p
                    .readByte(), aindex = p.readByte(), bindValue = p.readByte();
            GameItem item;

            // Source 17 moves an item from equipment to the bag; any other source moves it from
            // the bag to equipment. A missing item is ignored.
            if (src == 17) // 玩家是从身上往背包拿东西 背包
            {
                item = Equipment.getInstance().getGameItem(oldIndex);
                if (item != null) {
                    item.itemType = dest;
                    item.itemPlace = aindex;
                    Bag.getInstance().setGameItem(item);
                    item.itemBinding = bindValue;
                    Equipment.getInstance().deleteItem(oldIndex);
                }

            }
            else { // 背包 ： 身上
                item = Bag.getInstance().getGameItem(oldIndex);
                if (item != null) {
                    item.itemType = dest;
                    item.itemPlace = aindex;
                    item.itemBinding = bindValue;
                    Equipment.getInstance().setGameItem(item);
                    Bag.getInstance().deleteItem(oldIndex);
                    item.addGameItemDetail(item.itemDescription);
                }
            }

        }
        else if (header == 2528) { // 道具耐久变化
            byte type = p.readByte();
            byte itemPos = (byte) p.readByte();
            short durability = p.readShort();

            if (type == 17) {// 身上的装备

                GameItem aItem = Equipment.getInstance().getGameItem(itemPos);
                if (aItem != null) {
                    aItem.curDurability = durability;
                    if (aItem.detailString != null) {
                        aItem.detailString = null;
                    }
                    Equipment.getInstance().firePropertyChanged();
                    // The warning fires only at exactly one tenth of max durability; max 200 warns
                    // at 20.
                    if (aItem.curDurability == aItem.maxDurability / 10) {
                        CtrlManager.openWaittingPopUpBox("你的装备耐久即将用尽！");
                    }
                }
                else {
                    System.out.println("\u7269\u54c1\u4e3a\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                }
            }
            else {// 背包的道具
                GameItem aItem = Bag.getInstance().getGameItem(itemPos);
                if (aItem != null) {
                    aItem.curDurability = durability;
                    Bag.getInstance().firePropertyChanged();
                }
            }

        }

    }

    /**
     * Loads the HUD sprite, initializes the player panel (shown) and the monster panel (hidden),
     * and sets the notice icon positions using module 6's width.
     */
    private void initHud() {

        hudSprite = ASprite.createOverAllSprite(new StringBuilder().append(
                Const.HUD).append("hud").toString(), 1);
        hudPlayerHeadHp.initialize(player, hudSprite, panelFont.getSprite(),
                panelFont);
        hudPlayerHeadHp.show();
        hudMonsterHp.initialize(hudSprite);
        hudMonsterHp.hide();
        int sizeX = hudSprite.GetModuleWidth(6);
        hudEmailIconPosition.set(2, 49);
        hudMessageIconPosition.set(-sizeX + 2, 64);
        hudMessageHintPosition.set(Const.SCREEN_WIDTH - 35 - 8, Const.SCREEN_HEIGHT
                - 33);

    }

    private void updateTransition(int sFxDeltaTime) {
        for (int i = 0; i < transitions.size(); i++) {
            Transition trans = (Transition) transitions.elementAt(i);
            trans.update(sFxDeltaTime);
            if (trans.isEnd()) {
                transitions.removeElementAt(i);
                // Stepping back one index after a removal keeps the next transition from being
                // skipped.
                i--;
            }
        }
    }

    /**
     * Sets the notify animation on the mail and message buttons, then draws one portrait row per
     * teammate with level, HP and MP bars, marking the leader. HUD version 1 uses its own offsets
     * and returns early.
     */
    private void paintSocialIcons(Graphics g) {
        // 邮件
        keyboard.emailButton
                .setNotifyAnimationState(MessageCenterModel.getInstance()
                        .getMailSize() > 0);

        keyboard.messageButton.setNotifyAnimationState(MessageCenterModel
                .getInstance().isInFreshTime());

        // 组队头像

        int x = 6;
        int y = 137;
        TeamPlayer tp;
        g.setColor(0);
        if (Const.HUD_RES_VERSION == 1) {
            x = 0;
            y = 70;
            for (int i = 0; i < teamPlayers.size(); i++) {
                tp = (TeamPlayer) teamPlayers.elementAt(i);

                GameImage bgImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder()
                                .append(Const.HUD).append("txkduiwu")
                                .toString());
                g.drawImage(bgImage.image, x, y, 0);
                GameImage headImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder()
                                .append(Const.HUD).append("txdw")
                                .append(tp.profession).toString());
                g.drawImage(headImage.image, x + 15, y + 28, Graphics.BOTTOM
                        | Graphics.HCENTER);

                GameImage bloodImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder()
                                .append(Const.HUD).append("xuetiao2")
                                .toString());
                // Bar fill is the percent of the bar image width; 75 percent of a 60 px bar fills
                // 45 px.
                int fillLength = tp.hpPercentage * bloodImage.getImageWidth()
                        / 100;
                ImageBox.FillRectWith9PitchImage(g, bloodImage, x + 35, y + 13,
                        fillLength, bloodImage.imgHeight, 2, 2);

                GameImage magicImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder()
                                .append(Const.HUD).append("lantiao2")
                                .toString());
                fillLength = tp.mpPercentage * magicImage.getImageWidth() / 100;
                ImageBox.FillRectWith9PitchImage(g, magicImage, x + 46,
                        y + 25, fillLength, 5, 2, 1);

                panelFont.drawString(g, String.valueOf(tp.level), x + 34,
                        y + 30, Graphics.VCENTER | Graphics.HCENTER);
                if (tp == teamLeader) {
                    GameImage leaderImage = GameImage
                            .createOverAllGameImageTrue(new StringBuilder()
                                    .append(Const.HUD).append("dztu")
                                    .toString());
                    g.drawImage(leaderImage.image, x,
                            bgImage.imgHeight + y, Graphics.LEFT
                                    | Graphics.BOTTOM);
                }
                // Rows stack downward by the background height.
                y += bgImage.imgHeight;

            }
            return;
        }

        for (int i = 0; i < teamPlayers.size(); i++) {
            tp = (TeamPlayer) teamPlayers.elementAt(i);

            GameImage bgImage = GameImage
                    .createOverAllGameImageTrue(new StringBuilder().append(
                            Const.HUD).append("txkduiwu").toString());
            g.drawImage(bgImage.image, x, y, 0);
            GameImage headImage = GameImage
                    .createOverAllGameImageTrue(new StringBuilder().append(
                            Const.HUD).append("txdw").append(tp.profession).toString());
            g.drawImage(headImage.image, 29, y + 44, Graphics.BOTTOM
                    | Graphics.HCENTER);

            GameImage bloodImage = GameImage
                    .createOverAllGameImageTrue(new StringBuilder().append(
                            Const.HUD).append("xuetiao2").toString());
            int fillLength = tp.hpPercentage * bloodImage.getImageWidth() / 100;
            ImageBox.FillRectWith9PitchImage(g, bloodImage, 56, y + 11,
                    fillLength, bloodImage.imgHeight, 2, 2);

            GameImage magicImage = GameImage
                    .createOverAllGameImageTrue(new StringBuilder().append(
                            Const.HUD).append("lantiao2").toString());
            fillLength = tp.mpPercentage * magicImage.getImageWidth() / 100;
            ImageBox.FillRectWith9PitchImage(g, magicImage, 58, y + 24,
                    fillLength, bloodImage.imgHeight, 2, 1);

            panelFont.drawString(g, String.valueOf(tp.level), 63, y + 43,
                    Graphics.VCENTER | Graphics.HCENTER);
            if (tp == teamLeader) {
                GameImage leaderImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder().append(
                                Const.HUD).append("dztu").toString());
                g.drawImage(leaderImage.image, x, bgImage.imgHeight + y,
                        Graphics.LEFT | Graphics.BOTTOM);
            }
            y += bgImage.imgHeight;

        }

    }

    // Slides the message icon in from the left edge
    public void onEnterMessageFreshTime() {
        // Places the message icon just off the left edge and adds a linear transition on its x
        // toward 2, then plays the notice sound.
        int sizeX = hudSprite.GetModuleWidth(6);
        hudMessageIconPosition.set(-sizeX + 2, 64);
        TransitionLinear transition = new TransitionLinear(
                hudMessageIconPosition.x, new Fx32(2),
                50);
        transitions.addElement(transition);
        Global.gSoundScript.playEventSound(2, null);
    }

    /**
     * Floating text above an object, raised by the local player's height whatever object is given;
     * this overload takes explicit text and border colors.
     */
    public void createMoveString(String info, GameObject aGameObject, int color, int borderColor) {
        HudHeadUpwardInfo hurtEffect = new HudHeadUpwardInfo(info,
                Const.fontSmall, color, borderColor, 80,
                FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO);
        effectsManager.addEffects(hurtEffect,
                aGameObject.worldPosition.x.intValue(),
                aGameObject.worldPosition.y.intValue() + Const.fontSmallHeight
                        - player.height * Const.IMAGE_SCALE);
    }

    /**
     * Same placement with the fixed color 6117973.
     */
    public void createMoveString(String info, GameObject aGameObject) {
        HudHeadUpwardInfo hurtEffect = new HudHeadUpwardInfo(info,
                Const.fontSmall, 6117973, 80,
                FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO);
        effectsManager.addEffects(hurtEffect,
                aGameObject.worldPosition.x.intValue(),
                aGameObject.worldPosition.y.intValue() + Const.fontSmallHeight
                        - player.height * Const.IMAGE_SCALE);
    }

    /**
     * Removes the box and, if box screen 51 is open on that box, goes back from it.
     */
    public void onBoxDestroy(Box box) {
        objectManager.deleteObject(box);

        if (CtrlManager.getInstance().isCurScreen(51)) {
            BoxScreen bs = (BoxScreen) CtrlManager.getInstance()
                    .getCurScreen();
            if (bs.getModel().boxId == box.id) {
                CtrlManager.getInstance().showScreenBack();
            }
        }

    }

    /**
     * Rebuilds the team from the packet. The first listed member becomes leader and the local
     * player is left out of the list. A sound plays when a team forms from nothing; a count of 0
     * or below shows a disband or leave popup.
     */
    private void onUpdateTeam(Packet p) {
        int oldTeamMenbers = teamPlayers.size();
        teamPlayers.removeAllElements();

        byte numPlayers = (byte) p.readByte();
        if (oldTeamMenbers == 0 && numPlayers != 0) {
            Global.gSoundScript.playEventSound(5, null);
        }
        for (int i = 0; i < numPlayers; i++) {
            TeamPlayer tp = new TeamPlayer();
            tp.id = p.readInt();
            tp.name = p.readString();
            tp.profession = (byte) p.readByte();
            tp.level = String.valueOf(p.readByte());
            tp.hpPercentage = (byte) p.readByte();
            tp.mpPercentage = (byte) p.readByte();
            if (i == 0) {
                teamLeader = tp;
            }
            if (tp.id != player.id) {
                teamPlayers.addElement(tp);
            }

        }
        // 0 means the team was disbanded; a negative count means the player left it.
        if (numPlayers <= 0) {
            CtrlManager
                    .getInstance()
                    .openWaittingPopUpBox(
                            numPlayers == 0 ? "队伍已解散！"
                                    : "你已经离开队伍！");
            Global.gSoundScript.playEventSound(5, null);

        }
        CtrlManager.getInstance().update(this);
    }

    /**
     * Team request failure codes 1 to 11 index the messages; 0 or any code outside the table shows
     * nothing.
     */
    private void onTeamResponse(Packet p) {
        byte errorCode = p.readByte();
        String[] errorInfo = {
                "",
                "对手屏蔽了组队请求",
                "对方拒绝了你的组队请求",
                "对方已达最大组队请求数量",
                "该玩家已经下线",
                "该玩家已在队伍中",
                "组队请求超时",
                "队伍已满，组队失败",
                "对方在不同的副本中",
                "",
                "玩家在竞技场中",
                "自己在竞技场中",

        };

        if (errorCode > 0 && errorCode < errorInfo.length) {
            CtrlManager.getInstance().openWaittingPopUpBox(
                    errorInfo[errorCode]);
        }
    }

    /**
     * False for null, for a player without a guild (id 0), and for other guilds.
     */
    public boolean isGuildMember(Role other) {
        return other != null && player.guildId != 0
                && player.guildId == other.guildId;
    }

	/**
	 * For another id, true when that id is in the team list; for the local player's own id, true
	 * when it has any teammates, since it is never in the list.
	 */
	public boolean isTeamPlayer(int id)
	{ 
		if (id != player.id) {
			for (int i = 0; i < teamPlayers.size(); ++i) {
				if (((TeamPlayer) (teamPlayers.elementAt(i))).id == id) {
					return true;
				}
			}

			return false;
		}

		return !teamPlayers.isEmpty();
	}

	/**
	 * Compares with teamLeader, which must have been set by a team packet.
	 */
	public boolean isTeamLeader()
	{
		return player.id == teamLeader.id;
	}

	/**
	 * Shows the oldest task hint centered near the top and drops it after 2500 ms on its shared
	 * stopwatch.
	 */
	private void drawTaskHit(Graphics g)
	{ // 任务提示
		int size = taskHitVector.size();
		if (size <= 0) {
			return;
		}
		String str = (String) taskHitVector.firstElement();
		if (!aStopWatch.isStarted()) {
			aStopWatch.startTime();
		}
		else if (aStopWatch.getTime() >= 2500) {
			aStopWatch.resetTime();
			taskHitVector.removeElementAt(0);
		}

		Utils.drawStringWithBorder(g, str,
				(Const.SCREEN_WIDTH - Const.fontSmallForMapName.stringWidth(str)) / 2,
				60, Const.fontSmallForMapName, 0, 0xFFFFFF, 0);
	}

	/**
	 * Sets the progress target (percent << 8) and caption, then keeps the calling thread in a
	 * one-second loop of lockAndPaint and yield so the bar can animate. Every call therefore
	 * delays its caller by about a second.
	 */
	public void setLoadingInfo(int loadingTarget, String info)
	{
		fxLoadingProgressTarget = ((loadingTarget << 8));
		loadingProgressString = info;
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 1000) {
			Global.gGame.lockAndPaint();
			Thread.yield();
		}
	}

	/**
	 * Login replies handled only while loading; in other states the packet is passed to
	 * CtrlManager instead.
	 */
	private void loadingProcessMsg(Packet packet)
	{ // 登陆阶段
		if (state != 3) {
			CtrlManager.getInstance ().handle (packet);
		}
		else {
			switch (packet.getHeader()) {
			case 7:
				int accountId = packet.readInt();
				int verifyCode = packet.readInt();
				int result = packet.readShort();
				packet.readString();
				packet.readShort();
				// Result 8 is success: login is marked and the role list is requested. Result 9
				// means the server is full and returns to login. Other results are ignored.
				switch (result) {
				case 8:
					setLoadingInfo(15, "连接游戏服务器");
					LOG_IN_GAME_SERVER_SUCCESS = true;
					setLoadingInfo(20, "下载角色");
					MyCanvas.accountId = accountId;
					RecordManager.getInstance("SK2010JKL").getRecord();
					ActorSelScreen.requestActor(accountId, verifyCode);
					break;
				case 9:
					CtrlManager.openWaittingPopUpBox("服务器满员人数达到上限!");
					loadState(1);

					break;
				default:
					break;
				}

				break;
			case 2010: // 角色列表

				// Role list. Only the role matching the saved last role id becomes the player.
				// With no saved role (-1) the selection screen opens; otherwise that role is
				// selected on the server. No roles at all opens role creation.
				byte numRole = packet.readByte();

				if (numRole > 0) {

					int lastRoleId = RecordManager.getInstance("SK2010JKL").getRecord().lastRoleId;

					for (int i = 0; i < numRole; i++) {
						int roleId = packet.readInt();
						String roleName = packet.readString();
						int level = packet.readByte();
						int profession = packet.readByte();
						int color = packet.readByte();
						int suiteId = packet.readByte() & 0xFF;
						packet.readString();

						// Roles other than the saved one are still read in full so the next entry
						// lines up.
						if (roleId != lastRoleId) {

							continue;
						}
						player = new MyRole(0, roleId, MyCanvas.accountId, roleName);

						player.level = level;
						player.suiteId = suiteId;
						// A level of 0 or below is shown as 1.
						if (player.level <= 0) {
							player.level = 1;
						}

						player.setDirection(1);
						player.setState(1);
						player.setRoleAnimation(profession, color, suiteId);
						player.isDrawName = false;
						break;
					}

					if (lastRoleId == -1) {
						state = 1;
						ActorSelScreen screen = (ActorSelScreen) CtrlManager.getInstance().openFile(CtrlManager.ACTORSELSCREEN);
					}
					else {
						RequestMaker.sendSelectActor(player.id, player.roleId); // 登录
					}
				}
				else {
					// 创建角色
					CreateActorScreen cas = new CreateActorScreen();
					CtrlManager.getInstance().setCurrentScreen(cas, "04");
					state = 1;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Guest registration reply: on success the server, account and password are saved and login
	 * progress moves to 10 percent; on failure a popup is shown and the game returns to login.
	 */
	private void onVisitorRegMsg(Packet packet)
	{
		byte result = packet.readByte();
		if (result == 1) {
			int server = packet.readInt();
			String account = packet.readString();
			String password = packet.readString();
			RecordData r = RecordManager.getInstance("SK2010JKL").getRecord();
			r.accountName = account;
			r.accountPassWord = password;
			r.lastServerId = server;
			RecordManager.getInstance("SK2010JKL").save();

			setLoadingInfo(10, "登录服务器");
		}
		else {
			CtrlManager.getInstance();
			CtrlManager.openWaittingPopUpBox("注册失败，请稍候重试！");
			loadState(1);
		}
	}

	/**
	 * Binds the one shared SinglePacket to the receive queue; a packet is valid only until the
	 * next call.
	 */
	private Packet createPacket()
	{
		if (singlePacket == null) {
			singlePacket = new SinglePacket();
		}
		singlePacket.initialize(socket.receiveQueue);
		return singlePacket;
	}

	/**
	 * Whether the local player may attack the id. Other players depend on pkMode outside the arena
	 * (0 never, 1 non-teammates, 2 neither guild nor team) and on arena teams in arena state 3.
	 * Other objects use their own isAttackable, and unknown ids give false.
	 */
	public boolean checkPk(int id)
	{
		boolean z;
		if (GameObject.getObjectType(id) == 5) {
			z = false;
			if (player.getArenaState()!= 3)
				switch (pkMode) {
				case 1:
					z = !isTeamPlayer(id);
					break;
				case 2:

					Role role = (Role) objectManager.findObjectById(id);
					z = !isGuildMember(role) && !isTeamPlayer(id);
					break;
				default:
					break;
				}
			else{
				z = !ArenaModel.getInstance().isArenaTeamPlayer(id);
			}
		}
		else {
			GameObject obj = objectManager.findObjectById(id);
			z = obj!=null ? obj.isAttackable() : false;
		}
		return z;
	}

	/**
	 * Resets client state for a new login or role: chat, readiness, messages, camera, notice
	 * timers, world objects, team, arena data and path finding. It then installs a fresh
	 * placeholder player and keyboard and destroys the world.
	 */
	private void clearGame()
	{
		chatModel.rmvAllMsg();
		PLAYER_READY_TO_PLAY = false;
		
	    MessageCenterModel.destroy();  //  清楚消息中心的数据
		
		GameMap.getInstance().camX = 0;
		GameMap.getInstance().camY = 0;
		showNoticeOnce = true;
		gonggaoTimer = 0;

		freeGameObjects();
		getInstance().teamPlayers.removeAllElements();//  每次要清楚玩家队伍
		mulRandomArenaData=null;
		FindPathModel.getInstance().targetTaskID = 0;
		FindPathModel.getInstance().removeAll();

		player = new MyRole(0,1,1,"");
		player.initialize("",1,1,1,1,1,1,1,1);

		player.maxExperience = 100;
		player.setState(1);

		keyboard = new VitualKeyboard();
		keyboard.initialize();

		Global.gGame.clearFrameBuffer();
		CtrlManager.getInstance().clearPopup();
		destroy();
	}

	/**
	 * Returns to role selection: the change is sent, the game is cleared, state becomes 1 and the
	 * UI waits for the role list (header 2010).
	 */
	public void changeCharactor()
	{
		CtrlManager.getInstance ().openFile(CtrlManager.ACTORSELSCREEN);
		// send message
		RequestMaker.sendRequestChangeCharactor(player.id);
		clearGame();
		state = 1;
		CtrlManager.startLoading(null, (short) 2010);
	}

	/**
	 * Applies a server-confirmed mode: stores it, starts the 5120 display timer and swaps the
	 * attack-mode button image.
	 */
	private void setPkMode(int pm)
	{
		if (!isValidPkMode(pm))
		{
			System.out.println("Warrning:invalid pk mode:" + pm);
		}else{
			pkMode = pm;
			fxPkModeTimer = 5120;
			keyboard.attackModeButton.setImage(0, GameImage.createOverAllGameImageTrue(Const.HUD+attackModeImage[pm]));
		}
	}

	/**
	 * Guild broadcast for a known role: a non-zero flag is followed by the guild name; zero clears
	 * name and id.
	 */
	private void onPlayerGuildBroadcast(Packet packet)
	{
		int id = packet.readInt();
		Role role = (Role) objectManager.findObjectById(id);
		if (role != null) {
			boolean hasGuild = (packet.readByte() != 0);
			if (hasGuild) {
				role.guildName = packet.readString();
			}
			else {
				role.guildName = null;
				role.guildId = 0;
			}
		}
	}

	/**
	 * Requests the next mode, kept within 0..2 by Utils.sClampIntLoop; pkMode changes only when
	 * the reply (header 2074) arrives.
	 */
	public void togglePkMode()
	{
		int pm = pkMode + 1;
		pm = Utils.sClampIntLoop(0, pm, 2);
		RequestMaker.sendChangeAttackMode(player.id, pm);
	}

	/**
	 * HP or EP change (type 1 or 2). For other objects, values of 0 or less use the damage style
	 * and positive values the player style; for the local player, positive HP uses digit type 1
	 * and others type 0.
	 */
	private void onDisplayHpEp(Packet packet)
	{
		
		int i=0;
		int id = packet.readInt();
		byte type = packet.readByte();
		int hpep = packet.readInt();
		if (id != player.id) {
			GameObject obj = objectManager.findObjectById(id);
			if (obj != null) {
				if (type == 1) {
					if (hpep <= 0) {
						displayMonsterHeadUpInfo(String.valueOf(Math.abs(hpep)),
								digitFontSmallEnemy, 0,
								obj.worldPosition, obj.getBottomY());
					}
					else {
						displayPlayerHeadUpInfo(String.valueOf(Math.abs(hpep)),
								digitFontSmall, 1,
								obj.worldPosition);
					}
				}
				else if (type == 2) {
					if (hpep <= 0) {
						displayMonsterHeadUpInfo(String.valueOf(hpep), digitFontSmall,
								2,
								obj.worldPosition, obj.getBottomY());
					}
					else {
						displayPlayerHeadUpInfo(String.valueOf(hpep), digitFontSmall,
								2,
								obj.worldPosition);
					}
				}
			}

		}
		else {
			if (type == 1) {
				displayPlayerHeadUpInfo(String.valueOf(Math.abs(hpep)),
						digitFontSmall, hpep > 0 ? 1 : i,
						player.worldPosition);
			}
			else if (type == 2) {
				displayPlayerHeadUpInfo(String.valueOf(hpep), digitFontSmall, 2,
						player.worldPosition);
			}
		}
	}

	/**
	 * Results 1 (password) and 2 (account) save the changed credentials through
	 * ChangePasswordScreen.
	 */
	private void onAccountChangeResult(Packet packet)
	{
		byte result = packet.readByte();
		if (result == 1 || result == 2)
		// 1 password 2 account
		{
			ChangePasswordScreen.save();
		}
	}

	/**
	 * Renewal offer. The bag item index and price are stored first; a price or duration of 0 or
	 * below shows an error popup, and otherwise the seconds are split into days, hours and minutes
	 * for the confirm box (event 102).
	 */
	public void renewItem(Packet packet)
	{
		int lowId = packet.readInt();
		int highId = packet.readInt();
		int timeExtended = packet.readInt();
		int coinNeeded = packet.readInt();
		GameItem tempItem = Bag.getInstance().findGameItemById64(lowId, highId);
		if (tempItem != null) {
			Bag.getInstance().setRenewItemIndex(tempItem.itemPlace);
		}
		Bag.getInstance().setRenewItemCoin(coinNeeded);
		if(coinNeeded<=0 || timeExtended<=0)
		{
			CtrlManager.openWaittingPopUpBox("RENEW_COIN_NEGETIVE_EXCEPTION");
			return ;
		}

		if (tempItem != null) {
			// For example, 93784 s is 1563 min, which is 3 min, 26 h, and 26 h is 1 day 2 h.
			int tempInt = timeExtended / 60;
			int minite = tempInt % 60;
			tempInt = tempInt / 60;
			int hour = tempInt % 24;
			tempInt = tempInt / 24;
			
			CtrlManager.getInstance().openConfirmPopUpBox(this, "是否需要续费",
					tempItem.itemName + "续费需要消耗" + coinNeeded
							+ "金币，续费后可增加" + tempInt + "天" + hour + "时" + minite
							+ "分的使用时间", CtrlManager.makeMyConfirmEvent((byte) 102),
					"确定", "取消", 1, 2);
		}
	}

	/**
	 * Portal changes: each listed portal is applied with the shared operation mode.
	 */
	private void onGcTranspotInfo(Packet packet)
	{
		byte opMode = packet.readByte();
		byte numPortals = packet.readByte();
		for (int i = 0; i < numPortals; i += 1) {
			int id = packet.readShort();
			int targetMap = packet.readShort();
			short x = packet.readShort();
			short y = packet.readShort();
			String info = packet.readString();

			objectManager.changePortal(opMode, id, targetMap, x, y,
					info);
		}

	}

	/**
	 *刷新ping并显示
	 */
	private void updatePingDisplay()
	{
		// netDelay is the elapsed request time. The clamped value maps to 0..4: 1500 ms gives 6000
		// / 4000 = 1, and 4000 ms or more gives 4.
		netDelay = (pingDelayTimer.getTimeElaps());
		pingDelayTimer.resetTime();
		int delay = Utils.sClampInt(0, netDelay, 4000);

		netDelayLevel = (delay*4)/4000;
	}

	/** 场景绘制*/
	public void paintScene(Graphics g)
	{
		// In game it paints the map, shaken by 0 or 2 px in x and y while the shake timer is
		// between 0 and its ceiling, then effects, the in-game HUD layer and the task hint.
		if (state == 2) {
			if (fxScreenEffectTimer < FX_SCREEN_EFFECT_TIME) {
				if (fxScreenEffectTimer > 0) {
					// A random value from 0 to 3 picks the offset: 1 gives (2, 0), 2 gives (0, 2),
					// 3 gives (2, 2).
					int r = Utils.randNextIntEx(4);
					int x = (r & 1) << 1;
					int y = (r >> 1) << 1;
					GameMap map = GameMap.getInstance();
					int cx = map.camX;
					int cy = map.camY;
					map.camX += x;
					map.camY += y;
					GameMap.getInstance().paint(g);
					// The camera is restored so the shake never moves the real view.
					map.camX = cx;
					map.camY = cy;
				}
				else {
					GameMap.getInstance().paint(g);
				}
				fxScreenEffectTimer += sFxDeltaTime;
				// The timer is clamped only from above, to the ceiling.
				fxScreenEffectTimer   = Utils.sClampInt(fxScreenEffectTimer,
						fxScreenEffectTimer,
						FX_SCREEN_EFFECT_TIME);
			}
			else {
				GameMap.getInstance().paint(g);
			}
			if (effectsManager != null) {
				effectsManager.paint(g);
			}
			paintHudInGameLayer(g);
			drawTaskHit(g);
		} // end if is ingame

	}

	/**
	 * Draws the gain-item animation for 3000 ms after gainItemTimer restarts, the arena counters
	 * in rows 1, 4 and 7 half icon heights down, the player's pick, chant and mount bars, the
	 * arena countdown and the arena animation.
	 */
	private void paintHudInGameLayer(Graphics g)
	{
		gainItemTimer.endTime();
		if (gainItemTimer.getTime() < 3000) {
			int xxx = Const.SCREEN_WIDTH - 60;
			int yyy = Const.SCREEN_HEIGHT - 35;
			gainItemAnimation.setPosition(xxx, yyy);
			gainItemAnimation.update(sFxDeltaTime);
			gainItemAnimation.paint(g);
		}
		
		if(mulRandomArenaData != null && mulRandomArenaData.ifShow == 0){
			panelFont.drawString(g, mulRandomArenaData.killCount, mulRandomArenaData.drawNumPx, mulRandomArenaData.drawNumPy + mulRandomArenaData.iconHalfModuleHeight, 0);
			hudSprite.PaintModule(g, 16, mulRandomArenaData.drawPx, mulRandomArenaData.iconHalfModuleHeight, 0);
			 
			panelFont.drawString(g, mulRandomArenaData.chainKillCount, mulRandomArenaData.drawNumPx, mulRandomArenaData.drawNumPy + 4*mulRandomArenaData.iconHalfModuleHeight, 0);
			hudSprite.PaintModule(g, 17, mulRandomArenaData.drawPx, 4*mulRandomArenaData.iconHalfModuleHeight, 0); 			
		
			panelFont.drawString(g, mulRandomArenaData.killedCount, mulRandomArenaData.drawNumPx, mulRandomArenaData.drawNumPy + 7*mulRandomArenaData.iconHalfModuleHeight, 0);
			hudSprite.PaintModule(g, 18, mulRandomArenaData.drawPx, 7*mulRandomArenaData.iconHalfModuleHeight, 0); 
		}
		player.paintPicking(g);
		
		player.paintChanting(g);
		
		player.paintRising(g);
		//绘制倒计时
		if(ArenaModel.getInstance().myWatch.watchStart())
		{
			ArenaModel.getInstance().myWatch.updateWatch();
			if(!ArenaModel.getInstance().myWatch.isDrawMid())
			{
				ArenaModel.getInstance().myWatch.drawWatch(g, Const.SCREEN_WIDTH-ArenaModel.getInstance().myWatch.getWidth(), 1);
			}
			else
			{
				ArenaModel.getInstance().myWatch.drawWatch(g, (Const.SCREEN_WIDTH-ArenaModel.getInstance().myWatch.getWidth())/2, (Const.SCREEN_HEIGHT-ArenaModel.getInstance().myWatch.getHeight())/2);
			}
			
		}
		//竞技场动画
		ArenaAnimationUtil.getInstance().update();
		ArenaAnimationUtil.getInstance().drawArenaAnimation(g);
	}

	/**
	 * Shows the message, stops any loading, resets the game, closes the socket, clears both ready
	 * flags and returns to the login state. The message is shown again after loadState(1) opens
	 * the logo screen.
	 */
	public void onFatalError(String info)
	{
		System.out.println("FATAL ERROR:::::::::::::::::::::::::::" + info);
		CtrlManager.openWaittingPopUpBox(info);
		CtrlManager.endLoading();
		forceEndLoading();
		Thread.yield();
		clearGame();

		if (socket != null) {
			socket.stop();
			socket = null;
		}
		LOG_IN_GAME_SERVER_SUCCESS = false;
		PLAYER_READY_TO_PLAY = false;
		loadState(1);
		CtrlManager.openWaittingPopUpBox(info);
	}

	/**
	 * Shows the system notice screen once per login if it exists, enables scene alpha, allows the
	 * bottom chat and hides the monster HP panel.
	 */
	public void showNotice()
	{
		if(sns!=null&&showNoticeOnce)
			CtrlManager.getInstance ().setCurScreen(sns, false);
		showNoticeOnce = false;

			CtrlManager.showAlphaOnScene =true;
			hasJiaoxuePop =false;
		hudMonsterHp.show = false;
	}

	public boolean isLoading(){return state == 3;};

	public boolean isGaming(){return state == 2;};

	@Override
	public void update(Object observeable) {
		// Called when the login socket changes. Once it is ready, a new install registers a guest
		// account (reply header 9) and a saved one logs in with its stored password; without a
		// saved password, only a popup is shown.
		if (observeable instanceof ThreadSocket) {
			if (socket.isReady()) {

				RecordData record = RecordManager.getInstance("SK2010JKL").getRecord();

				boolean isNewAccount = false;
				if (record == null || record.accountName == null || record.accountName.length() <= 0 || record.accountName.equals("")) {// 新帐号
					isNewAccount = true;
				}

				if (isNewAccount) {
					RequestMaker.sendVisitorRegisterMsg(); // 提交帐号申请请求
					setLoadingInfo(5, "注册帐号");
				} else {
					if (record.savePassword) {
						RequestMaker.sendAccountLogin(record.lastServerId, record.accountName, // 提交帐号密码请求
								record.accountPassWord);

						currentMapName = record.lastMapName;
						setLoadingInfo(10, "登录服务器");
					} else {
						CtrlManager.openWaittingPopUpBox("没有保存密码");
					}
				}

			}
		}
	}

	// 剧情对话框
	void scriptShowStory(String caption, String str) {
		// Story text in a one-button confirm box with no listener.
		CtrlManager.getInstance().openConfirmPopUpBox(null, //
				caption, //
				str, "确定", "", 0,
				3, 0);
	}

	// 点击 Npc
	void scriptClickNpc(String name) {
		// Targets the named NPC and walks to it; an unknown name does nothing.
		GameObject npc = objectManager.findObjectByName(name);
		if (npc != null) {
			player.aimAt(npc);
			player.setMoveTarget(npc.worldPosition, 0);
		}
	}

	// 寻路到某一坐标点
	void scriptFindPath(int mapId, int x, int y) {
		// Starts path finding to the given map point and calls openFile(-1) on the UI.
		FindPathModel.getInstance().findPath(mapId, x, y, true);
		CtrlManager.getInstance().openFile(-1);
	}

	// 测试是否在某坐标附近的范围内
	boolean scriptCheckNearPosition(int mapId, int worldX, int worldY) {
		// World coordinates are scaled by 16 before the Fx distance test, so the radius 12288
		// equals 768 in world units.
		final int DIST_SCALE = 16;
		return currentMap == mapId && player.worldPosition.distanceFastFx(worldX * DIST_SCALE, worldY * DIST_SCALE) <= 12288;
	}

	/** 预缓存 uires 资源 */
	private void preloadUiImage() {

		// Loads many UI images and the common item and digit sheets ahead of use so their first
		// display does not stall.
		String img_path = "uires/";
		GameImage.createOverAllGameImageFalse(img_path + "_anniu18");
		GameImage.createOverAllGameImageFalse(img_path + "_zhujue_bg_42");
		GameImage.createOverAllGameImageFalse(img_path + "_jinbi_yuanbao_14");
		GameImage.createOverAllGameImageFalse(img_path + "_biaoshi07");
		GameImage.createOverAllGameImageFalse(img_path + "_xp _tiao_11");
		GameImage.createOverAllGameImageFalse(img_path + "_fb _tiao_11");
		GameImage.createOverAllGameImageFalse(img_path + "_zhujue_bg_42");
		GameImage.createOverAllGameImageFalse(img_path + "_border_2_27");
		GameImage.createOverAllGameImageFalse(img_path + "_gezi_bg");
		GameImage.createOverAllGameImageFalse(img_path + "jinengkuang00");
		GameImage.createOverAllGameImageFalse(img_path + "_9tanchukuang00");
		GameImage.createOverAllGameImageFalse(img_path + "_huawen200");
		GameImage.createOverAllGameImageFalse(img_path + "_huawen200");
		GameImage.createOverAllGameImageFalse(img_path + "_9tanchukuang_xuanzhong00");
		GameImage.createOverAllGameImageFalse(img_path + "_9biankuang_01");
		GameImage.createOverAllGameImageFalse(img_path + "_9tanchu_biankuang");
		GameImage.createOverAllGameImageFalse(img_path + "_gezi_bg");
		GameImage.createOverAllGameImageTrue(img_path + "_gezi_xuankuang_04");
		GameImage.createOverAllGameImageFalse(img_path + "_9npcxuanzhong");
		GameImage.createOverAllGameImageFalse(img_path + "_9biankuang_03");
		GameImage.createOverAllGameImageFalse(img_path + "_9biankuang_02");
		GameImage.createOverAllGameImageFalse(img_path + "_hp_tiao_11");
		GameImage.createOverAllGameImageFalse(img_path + "_mp_tiao_10");
		GameImage.createOverAllGameImageFalse(img_path + "_9tanchu_xuanzhong");
		GameImage.createOverAllGameImageFalse(img_path + "_9NPCxuankuang");
		GameImage.createOverAllGameImageFalse(img_path + "_zuoyou_ruanjian_bg_06");
		GameImage.createOverAllGameImageFalse(img_path + "_9biankuang_01");
		GameImage.createOverAllGameImageFalse(img_path + "_9biankuang_03");
		GameImage.createOverAllGameImageFalse(img_path + "_9kuang");
		GameImage.createOverAllGameImageFalse(img_path + "_huawen00");
		GameImage.createOverAllGameImageFalse(img_path + "_gezi_bg");
		GameImage.createOverAllGameImageFalse(img_path + "_9tanchu_biankuang");
		GameImage.createOverAllGameImageFalse(img_path + "_xia");
		GameImage.createOverAllGameImageFalse(img_path + "_zuoyou_ruanjian_bg_06");
		GameImage.createOverAllGameImageFalse(img_path + "_9biankuang_03");
		GameImage.createOverAllGameImageFalse(img_path + "_border_2_27");
		GameImage.createOverAllGameImageFalse(img_path + "_xia");
		GameImage.createOverAllGameImageFalse(img_path + "_9biaoqian_b");
		GameImage.createOverAllGameImageFalse(img_path + "_9biaoqian_z");
		GameImage.createOverAllGameImageFalse(img_path + "_9biaoqianw");
		GameImage.createOverAllGameImageFalse(img_path + "_9biaoqian");
		GameImage.createOverAllGameImageFalse(img_path + "_9tanchu_biankuang");
		GameImage.createOverAllGameImageFalse(img_path + "_9fenjie00");
		GameImage.createOverAllGameImageFalse(img_path + "_zuoyou_ruanjian_bg_06");
		GameImage.createOverAllGameImageFalse(img_path + "_9biaoqian_b");
		GameImage.createOverAllGameImageFalse(img_path + "_9biaoqian_z");
		GameImage.createOverAllGameImageFalse(img_path + "_9biaoqianw");
		GameImage.createOverAllGameImageFalse(img_path + "_9biaoqian");
		GameImage.createOverAllGameImageFalse(img_path + "_border_2_27");
		GameImage.createOverAllGameImageFalse(img_path + "_9biankuang_03");
		GameImage.createOverAllGameImageFalse(img_path + "_9biankuang_02");
		GameImage.createOverAllGameImageFalse(img_path + "_9tanchu_biankuang");
		GameImage.createOverAllGameImageFalse(img_path + "_hp_tiao_11");
		GameImage.createOverAllGameImageFalse(img_path + "_mp_tiao_10");
		GameImage.createOverAllGameImageFalse(img_path + "_9fenjie00");
		GameImage.createOverAllGameImageFalse(img_path + "_zuoyou_ruanjian_bg_06");
		GameImage.createOverAllGameImageFalse(img_path + "_gezi_bg");
		GameImage.createOverAllGameImageTrue(img_path + "_gezi_xuankuang_04");
		GameImage.createOverAllGameImageFalse(img_path + "_9npcxuanzhong");
		GameImage.createOverAllGameImageFalse(img_path + "_9NPC00");
		GameImage.createOverAllGameImageFalse(img_path + "_huawen300");
		GameImage.createOverAllGameImageFalse(img_path + "_NPCname00");
		GameImage.createOverAllGameImageFalse(img_path + "wenhao14");

		getASprite(88);
		getASprite(2);
		getASprite(3);
		getASprite(6);
		getASprite(7);

		ASprite.createOverAllSprite(img_path + "_shuzi", 1);
		ASprite.createOverAllSprite(img_path + "_shuzisS", 1);
		ASprite.createOverAllSprite(img_path + "_shuzisG", 1);

	}

	/**
	 * With the horse already ridden, the player dismounts; otherwise the horse item is looked up
	 * in the bag and its prepare time starts the mount, and a missing item only logs. The horse
	 * sound plays in both cases.
	 */
	private void onHorseQuickKeyPressed(QuickItemKey quickItemKey) {
		if (quickItemKey.horseHasRider) { // 已骑乘则下马
			player.onPlayerRideOff();
		} else {
			GameItem aItem = Bag.getInstance().findGameItemById64(quickItemKey.itemLowID, quickItemKey.itemHighID);
			if (aItem != null) {
				int prepareTime = aItem.horsePrepareTime;
				player.prepareRiseHorse(prepareTime); // 骑马前摇已启动
			} else {
				System.out.println("Warnning：horse item not found，Can't ride on！");
			}
		}

		Global.gSoundScript.playEventSound(303, null);
	}

	/** 物品到期返回 */
	private void onItemExpireReturn(Packet packet) {
		// Expiry notice for an item found in equipment first, then in the bag: 0 expires it, a
		// positive value sets the new remaining time, and a negative value or unknown item does
		// nothing.
		int lowId = packet.readInt();
		int highId = packet.readInt();
		int timeLeft = packet.readInt();

		GameItem equip = Equipment.getInstance().findEquipItem(lowId, highId);
		if (equip == null) {
			equip = Bag.getInstance().findGameItemById64(lowId, highId);
		}

		if (equip != null) {
			if (timeLeft == 0) { // 时间到
				equip.onExpire();
				player.onItemExpired(equip);
			} else if (timeLeft > 0) {
				equip.setExpireTime(equip.expireType, timeLeft);
			}
		}
	}

	/** 将任务寻路数据放到表中 */
	public void addTaskFindPathData(TaskDetailSubData value) {
		// Keyed by task id; a later entry for the same task replaces the earlier one.
		taskFindPathTable.put(new Integer(value.taskId), value);
	}

	/** 取得指定任务的寻路数据 */
	public TaskDetailSubData getTaskFindPathData(int tempTaskId) {
		return (TaskDetailSubData) taskFindPathTable.get(new Integer(tempTaskId));
	}

	/** 任务事件，3 为可交付 */
	private void onTaskEvent(int taskId, int taskEvent) {
		// A task that is ready to hand in (event 3) with path data offers to walk there, and the
		// data is kept as the confirm context for processConfirmEvent. The table entry is removed
		// either way.
		if (taskEvent == 3) { // 可提交
			TaskDetailSubData data = getTaskFindPathData(taskId);
			if (data != null && data.triggerPathFinding()) { // 可以立刻寻路
				CtrlManager.openConfirmPopUpBox(this, data.taskName, "是否立即交付任务？", CtrlManager.makeMyConfirmEvent((byte) 100),
						CtrlManager.makeMyConfirmEvent((byte) 101)).setSoftKey("寻路", "取消");

				ConfirmPopUpBox.confirmContext = data;
			}
		}

		taskFindPathTable.remove(new Integer(taskId));
	}

	/**
	 * Handles this class's confirm codes: 100 walks to the hand-in point on mapID2, 104 walks to
	 * the done point on mapID, 102 renews the stored bag item or offers a top-up when yuanbao is
	 * short, and 103 opens the top-up menu (list 66).
	 */
	private void processConfirmEvent(byte opType) {
		switch (CtrlManager.makeMyConfirmEvent(opType)) {
		case 100:
			TaskDetailSubData data1 = (TaskDetailSubData) ConfirmPopUpBox.confirmContext;
			FindPathModel.getInstance().findPath(data1.mapID2, data1.submitCoordinateX, data1.submitCoordinateY, true);
			break;
			
		case 104:
			TaskDetailSubData data2 = (TaskDetailSubData) ConfirmPopUpBox.confirmContext;
			FindPathModel.getInstance().findPath(data2.mapID, data2.doneCoordinateX, data2.doneCoordinateY, true);
			break;

			// 续费物品，金币不足时提示充值
		case 102:
			// The stored renewal price is compared with yuanbao, so the recharge prompt appears
			// when the price is higher.
			if (Bag.getInstance().getRenewItemCoin() > player.yuanbao) {
				CtrlManager.getInstance().openConfirmPopUpBox(this, "金币不足", "金币不足，请先充值,按确认键进入充值界面.", CtrlManager.makeMyConfirmEvent((byte) 103));
				return;
			}

			GameItem tempItem = Bag.getInstance().getGameItem(Bag.getInstance().getRenewItemIndex());
			RequestMaker.sendActiveItem(tempItem.itemLowID, tempItem.itemHighID);
			break;

		case 103: {
			if (CtrlManager.getInstance().hasUiDisplaying()) {
				CtrlManager.getInstance().openFile(-1);
			}

			PopupMenu menu = (PopupMenu) CtrlManager.getInstance().openFile(CtrlManager.SELECT_INFO_SCREEN);
			menu.setList(66, -1, "", null);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Lets the tutorial script react to an NPC dialog opening.
	 */
	void onNpcDialogOpen() {
		if (gscript != null) {
			gscript.onNpcDialogOpen();
		}
	}

	// 背包界面打开时提示物品冷却信息
	private void addResponseToBag(String info) {
		// Only cooldown messages, and only while the bag screen is current, become popups.
		ScreenBase currentScreen = CtrlManager.getInstance().getCurScreen();
		if (currentScreen instanceof BagAndEquipAndRoleAttriBase && info.startsWith("物品还未冷却")) {
			CtrlManager.openWaittingPopUpBox(info);
		}
	}

	private void paintWhenLogining() {
	}

	/**
	 * Sets HUD layout for the HUD version: joystick center, keyboard, scene, minimap and head tap
	 * areas. It then clears the scene image and makes this canvas's sound script the global one.
	 */
	public void initialize() {
		if (Const.HUD_RES_VERSION == 1) {
			joystick.initialze(68, Const.UI_SCREEN_HEIGHT - 69);
		} else {
			joystick.initialze(115, Const.UI_SCREEN_HEIGHT - 115);
		}
		keyboard.initialize();

		// Default scene area: x 0, y 65, width UI width - 181, height UI height - 170; version 1
		// widens and moves it.
		sceneTouchArea[2] = Const.UI_SCREEN_WIDTH - 181;
		sceneTouchArea[3] = Const.UI_SCREEN_HEIGHT - 170;
		sceneTouchArea[0] = 0;
		sceneTouchArea[1] = 65;

		mapClickArea[0] = Const.UI_SCREEN_WIDTH - GameMap.MINI_MAP_SIZE_X;
		mapClickArea[1] = 0;
		mapClickArea[2] = GameMap.MINI_MAP_SIZE_X;
		mapClickArea[3] = GameMap.MINI_MAP_SIZE_Y;

		if (Const.HUD_RES_VERSION == 1) {
			sceneTouchArea[2] = Const.UI_SCREEN_WIDTH - 122;
			sceneTouchArea[3] = Const.UI_SCREEN_HEIGHT - 50 - 27;
			sceneTouchArea[0] = 0;
			sceneTouchArea[1] = 27;
			headClickArea[0] = 0;
			headClickArea[1] = 0;
			headClickArea[2] = 126;
			headClickArea[3] = 67;
		}

		CtrlManager.getInstance().clearSceneImage();
		soundScript.initialize();
		Global.gSoundScript = soundScript;
	}

	/**
	 * Runs the action named by the button: attack and aim keys go to the player, several buttons
	 * open screens, switch_shortcut flips the row, and a numeric action is a shortcut slot index.
	 */
	@Override
	public void onButtonClicked(Button button) {
		if (button.action.equals("attack")) {
			player.updateKeyPress(17, 17, -1, -1, sFxDeltaTime);
		} else if (button.action.equals("message_center")) {
			// The message center button responds only when isArenaStateBattle() returns true.
			if (player.isArenaStateBattle()) {
				if (!MessageCenterModel.getInstance().isInFreshTime()) {
					CtrlManager.getInstance().openFile(CtrlManager.MESSAGE_CENTER_SCREEN);
				} else {
					MessageModel msg = MessageCenterModel.getInstance().getCurrentMessage();
					// Confirm codes type + 9 and type + 15 come back through notifyEvent as accept
					// or refuse.
					CtrlManager.openConfirmPopUpBox(this, msg.title, msg.content, (byte) (msg.type + 9),
							(byte) (msg.type + 15));
					MessageCenterModel.getInstance().exitFreshTime();
				}
				Global.gSoundScript.playEventSound(100, null);
			}
		} else if (button.action.equals("game_menu")) {
			CtrlManager.getInstance().openFile(CtrlManager.SHORTCUT_SCREEN);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("vip_shop")) {
			CtrlManager.getInstance().openFile(CtrlManager.VIP_SHOP_SCREEN);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("chat_room")) {
			CtrlManager.getInstance().openFile(CtrlManager.CHAT_ROOM);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("switch_shortcut")) {
			// Rows 0 and 1 swap: 0 becomes 1 and 1 becomes 0.
			shortcutLineIndex = 1 - shortcutLineIndex; // 在两行快捷键之间切换
			keyboard.setShortcutLineIndex(shortcutLineIndex);
			Global.gSoundScript.playEventSound(3, null);
		} else if (button.action.equals("switch_aim")) {
			player.updateKeyPress(11, 11, -1, -1, sFxDeltaTime);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("task_screen")) {
			if (CtrlManager.getInstance().hasUiDisplaying()) {
				CtrlManager.getInstance().openFile(-1);
			}
			((ThingsToDoScreen) CtrlManager.getInstance().openFile(CtrlManager.TASK_ACTIVITY_SCREEN)).setCurTabIndex(0);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("email")) {
			CtrlManager.getInstance().openFile(CtrlManager.EMAIL_SCREEN);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("switch_attack_mode")) {
			togglePkMode();
			Global.gSoundScript.playEventSound(100, null);
		} else if (Utils.isNum(button.action)) { // 数字为快捷键序号
			int quickIndex = Integer.parseInt(button.action);
			onQuickKeyPressed(quickIndex);
		} else if (button.action.equals("uc_center")) {
		} else if (button.action.equals("91_center")) {
		}
	}

	// 打开91账号中心
	private void open91Center(){
		Global.gGameActivity.sendUiMessage(4);
	}

	// 打开UC账号中心
	private void openUcCenter(){

	}

	/** 点击快捷键 */
	private void onQuickKeyPressed(int index) {
		// Uses a shortcut slot whose isCoolDown() is true. Items are sent to the server with a
		// local 1000 cooldown, and a horse item is refused while the player is dead. Skills are
		// cast through the player; both end riding first.
		QuickItemKey aQuickItemKey = QuickItemKey.quickKey[index];
		if (aQuickItemKey == null) {
			return;
		}

		if (aQuickItemKey.isCoolDown()) {
			if (aQuickItemKey.type == 0) {
				GameItem aItem = Bag.getInstance().findGameItemById64(aQuickItemKey.itemLowID, aQuickItemKey.itemHighID);
				// 已死状态
				if (aItem != null && aItem.itemType == 7 && player.isDead()) {
					CtrlManager.openWaittingPopUpBox("人物已死亡!");
					return;
				}
				player.beforeItemUsed(aQuickItemKey.itemType);
				sendUseQuickKey(index);
				player.onRideTerminated();

				if (aQuickItemKey.itemType == 7) {
					onHorseQuickKeyPressed(aQuickItemKey);
				}
				// The local cooldown covers the wait until the server's cooldown packet (header
				// 2207) arrives.
				QuickItemKey.setColdTime((byte) aQuickItemKey.type, aQuickItemKey.itemTypeId, 1000);
			} else {
				player.onRideTerminated();
				player.useSkill(aQuickItemKey.displayID);
			}
		}
	}

	/** 修改默认交互的标记 */
	public void setDefaultAction(int defaultInteraction) {
		// Interaction 1 shows the attack image on the attack button; any other value shows the
		// dialog image.
		if (defaultInteraction == 1) {
			keyboard.attackButton.setImageOnly(0, GameImage.createOverAllGameImageTrue(Const.HUD + "anjian_gj"));
		} else {
			keyboard.attackButton.setImageOnly(0, GameImage.createOverAllGameImageTrue(Const.HUD + "anjian_dh"));
		}
	}

	public void showDebugString(String str) {

	}
}
