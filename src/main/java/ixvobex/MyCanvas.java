package ixvobex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import com.syvavan.aszj.ButtonListener;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.SoundScript;
import com.syvavan.aszj.VitualJoystick;
import com.syvavan.aszj.VitualKeyboard;
import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.ImageEx;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.network.SinglePacket;
import com.jalrofen.sking.network.ThreadSocket;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

import ixvobex.game.Bag;
import ixvobex.game.Equipment;
import ixvobex.game.MulRandomArenaData;
import ixvobex.game.MyRole;
import ixvobex.game.ObjectManager;
import ixvobex.game.SkillData;
import ixvobex.game.TeamPlayer;
import ixvobex.hud.HudMonsterHp;
import ixvobex.hud.HudPlayerHeadPanel;
import ixvobex.model.ChatModel;
import ixvobex.windows.SystemNoticeScreen;

public class MyCanvas implements Runnable, EventListener, Observer,
		ButtonListener {

	public static String VERSION_NUMBER = "0.0.0";

	public static short VERSION_NOW = 0;

	public static short VERSION_OLD = 0;

	public static int serverID = 0;

	public static final int STATE_LOGO = 0;

	public static final int STATE_LOGIN = 1;

	public static final int STATE_GAME = 2;

	public static final int STATE_LOADING = 3;

	public static final int STATE_DESTROY = 4;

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
	 * The Fx32 value of 450 thousandths.
	 */
	private static final int FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO = Fx32
			.fxThousandValueOf(450);

	private static final int PING_DISPLAY_MAX = 5000;

	private static final int PING_INTERVAL = 10000;

	private int fps;

	private int maxFPS;

	/**
	 * 文字的管理器
	 */
	public static TextEx aTextEx;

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

	public static DigitFont digitFontSmall = null;

	public static DigitFont digitFontLarge = null;

	public static DigitFont digitFontLargeEnemy = null;

	public static DigitFont digitFontSmallEnemy = null;

	/**
	 * 本地玩家对象
	 */
	public static MyRole player = null;
	
	public static GameSetting sGameSetting = new GameSetting();

	public static ThreadSocket socket = null;

	public static int accountId = -1;

	public static int TargetPlayerId = 0;

	/**
	 * 菜单中关于服务器列表的数据
	 */
	public static int selectedGameServer = -1;

	public static int port = 24894;

	/**
	 * 是否关闭正式服务器
	 */
	public static final boolean OFFLINE_MODE = false;

	/**
	 * 被踢时IP存储
	 */
	public static String LoginAgainIP = "";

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
	 */
	private static boolean PLAYER_READY_TO_PLAY = false;

	public static boolean needCreateSns = true;

	public static VitualJoystick joystick = new VitualJoystick();

	public static VitualKeyboard keyboard = new VitualKeyboard();

	public static long playTimeInMs = 0L;

	public static int sFxDeltaTime = 0;

	static int FX_SCREEN_EFFECT_TIME = 75;

	/**
	 * Accepts only 0 to 2, which are ATTACK_MODE_PEACE through ATTACK_MODE_GUILD.
	 * ATTACK_MODE_NAMES has a fourth entry at index 3 that this rejects, and attackModeImage has
	 * only three entries.
	 */
	private static boolean isValidPkMode(int pm) {
		if (pm >= 0 && pm <= 2)
			return true;
		else
			return false;
	}

	private static MyCanvas instance;
	public int fxLoadingProgress;
	private int fxLoadingProgressTarget;

	/**
	 * The first call runs the constructor, which loads fonts, the skill script and saved records
	 * and reads Global.gGameActivity, so that activity must already be set.
	 */
	public static MyCanvas getInstance() {
		if (instance == null) {
			instance = new MyCanvas();
		}
		return instance;
	}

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

	public int state = 0;

	private int substate = 0;

	public ObjectManager objectManager = null;
	
	private int shortcutLineIndex = 0;

	private Vector2dFx hudEmailIconPosition = new Vector2dFx();

	private Vector2dFx hudMessageIconPosition = new Vector2dFx();

	private Vector2dFx hudMessageHintPosition = new Vector2dFx();

	/** HUD精灵 */
	public ASprite hudSprite = null;

	private int hurtFlickerCounter = 0;

	private int flickerColor = 0x00FF0000;

	private StopWatch frameTime = StopWatch.getInstance();

	/**
	 * 过渡效果
	 */
	private Vector transitions = new Vector();

	private ImageEx miniMapBuffer = null;

	private int fxMinimapTimer = 0;

	private final int FX_MINIMAP_UPDATE_INTERVAL = 128;

	public Vector teamPlayers = new Vector();

	public TeamPlayer teamLeader = null;

	private Vector taskHitVector = new Vector();

	private StopWatch aStopWatch = StopWatch.getInstance();

	public int pkMode = 0;
	
	public int currentMap = 1;
	public int currentMapFileId= 1;
	public String currentMapName = "";

	public static byte FPS = 21;

	/**
	 * Integer division, so FPS 21 gives 47 ms, not 47.6. It is computed once when the class loads.
	 */
	public static int FRAME_TIME = 1000 / FPS;

	public static GuildScript gscript = null;

	public static SmartGuidingLevelUpScript slscript = null;

	public static SmartGuidingMapScript smscript = null;

	private int gonggaoTimer = 0;

	public static boolean showDebugInfo = false;

	Image moneyImage;

	public MulRandomArenaData mulRandomArenaData;

	public SystemNoticeScreen sns;

	private String[] tournmentRuesult;

	long timeStamp = System.currentTimeMillis();

	int deltaTime = 0;

	/**
	 * Copies sFxDeltaTime when the object is built, which is 0 at that point.
	 */
	int fxPlayerDeltaTime = sFxDeltaTime;

	int animationTimer = 0;

	private int frameTick = 0;

	public int npcOffset = 0;

	private boolean showJiaoXueOnce = false;

	private boolean hasJiaoxuePop = true;

	public byte showSkillScreenHelpCount = 0;

	public byte showTaskScreenHelpCount = 0;

	public byte showMakeScreenHelpCount = 0;

	public byte showStoreScreenHelpCount = 0;

	private Updater onlineResUpdater = null;

	GameMap map = null;

	StopWatch gainItemTimer = new StopWatch();

	GameImage expBorderImage = null;

	private int fxPkModeTimer = 0;

	private GameImage radarBorderImage = null;

	public boolean tempRefreshThreadRun = true;

	int fxScreenEffectTimer = FX_SCREEN_EFFECT_TIME;

	SinglePacket singlePacket = null;

	private boolean showNoticeOnce = false;

	StopWatch pingStartTimer = new StopWatch();

	StopWatch pingDelayTimer = new StopWatch();

	StopWatch pingBeginTime = new StopWatch();

	boolean isPingTime = true;

	public int netDelayLevel = 0;

	public int netDelay = 200;

	SoundScript soundScript = new SoundScript();

	int[] sceneTouchArea = new int[4];

	Vector debugVector = new Vector();

	ASpriteInstance gainItemAnimation = ASpriteInstance
			.createOverAllASpriteInstance("effect/effect_76", 0, 0);

	public ASpriteInstance touchAnimation = ASpriteInstance
			.createOverAllASpriteInstance("effect/effect_77", 0, 0);

	/**
	 * Only clears the flag; the thread is not joined here.
	 */
	public void stopMaiThread() {
		running = false;
	}

	private MyCanvas() {

		panelFont = new DigitFont("uires/ashuzisS");
		digitFontSmall = new DigitFont("uires/ashuzixiao");
		digitFontSmall.NUMBER_SPACE = -2;
		digitFontLarge = new DigitFont("uires/ashuzi_gongjida");
		digitFontLarge.NUMBER_SPACE = -2;
		digitFontSmallEnemy = new DigitFont("uires/ashuzi_gongjixiao");
		digitFontSmallEnemy.NUMBER_SPACE = -2;
		// Loads the same image as digitFontLarge but uses different spacing.
		digitFontLargeEnemy = new DigitFont("uires/ashuzi_gongjida");
		digitFontLargeEnemy.NUMBER_SPACE = -3;

		frameTime.startTime();

		// 创建本地Player
		MyCanvas.player = new MyRole(0, 1, 1, "");
		MyCanvas.player.initialize("", 1, 1, 1, 1, 1, 1, 1, 1);
		MyCanvas.player.maxExperience = 100;
		MyCanvas.player.setState(1);

		SkillData.loadSkillLua();

		objectManager = ObjectManager.getInstance();

		Bag.getInstance().addObserver(CtrlManager.getInstance());
		Equipment.getInstance().addObserver(CtrlManager.getInstance());

		logoImage = GameImage.createScreenGameImageFalse("uires/clogo00");

		gainItemTimer.startTime();

		miniMapBuffer = new ImageEx(GameMap.MINI_MAP_SIZE_X,
				GameMap.MINI_MAP_SIZE_Y);

		// If the package lookup fails, the error is only printed and VERSION_NUMBER keeps its
		// previous value, which is "0.0.0" on first use.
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
		// The version name must have at least two dot-separated numeric parts, or the indexing or
		// parseInt throws out of the constructor. For example, "2.5.1" gives VERSION_NOW 2 and
		// VERSION_OLD 5, and the default "0.0.0" gives 0 and 0.
		String vs[] = Utils.splitString(VERSION_NUMBER,'.');
		VERSION_NOW = (short) Integer.parseInt( vs[0] );
		VERSION_OLD = (short) Integer.parseInt( vs[1] );
		
		Utils.setRandomSeed(System.currentTimeMillis());

		pingStartTimer.startTime();

		testResourceBundle();
		
		// Saved values replace the defaults set above, including sGameSetting. setFps is then
		// called with the stored frame rate, so it must come after this assignment.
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
		MyCanvas.setFps(sGameSetting.fps);
		
	}

	public void startThread() {
		// The flag is set before start so the new thread does not see a stale false. Each call
		// creates a new Thread.
		running = true;
		thread = new Thread(this);
		thread.start();
		System.out.println("强制启动主线程！ =============================================");
	}

	public void testResourceBundle() {
		AssetManager assets = Global.gGameActivity.getAssets();
		
		Properties prop = new Properties();
		// On IOException the error is only printed and prop stays empty, so the lookup prints "".
		try {
			prop.load(assets.open("i18n/strings_zh_CN.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(prop.getProperty("aaa", ""));
	}

	/**
	 * Keeps the IP and port so the login can be made again after being kicked. This always returns
	 * true.
	 */
	public boolean createLoginSocket(String serverIp, int port, Observer observer) {
		socket = new ThreadSocket(serverIp, port, 2, observer);
		socket.start();
		LoginAgainIP = serverIp;
		MyCanvas.port = port;
		return true;
	}

	public void processMsgData() {

		// Handles every packet that has fully arrived, not just one per call.
		if (socket != null && socket.receiveQueue.isCurrentPacketFinished()) {

			Packet p = null;

			int i = 0;
			try {
				// The socket is checked again on every pass, so draining stops if it becomes null
				// while packets are being handled. An exception ends draining for this call, and
				// any complete packets left over wait for the next call.
				while (socket != null && socket.receiveQueue.isCurrentPacketFinished()) {
					p = createPacket();
					p.readHeader();
					
					handle(p);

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

	public void resetKey() {
		// The pointer is cleared only if a network wait was active, but the wait is ended either
		// way.
		if (CtrlManager.getInstance().isNetWaiting()) {
			pointerX = -1;
			pointerY = -1;
		}

		CtrlManager.getInstance().endNetWaiting();
	}

	private static final String[] attackModeImage = { "zdhp", "zddw", "zdgh" };

	int[] mapClickArea = new int[4];

	int[] headClickArea = new int[] { 0, 0, 164, 72 };

	int[] teamClickArea = new int[] { 2, 170, 45, 30 };

	GameImage logoImage = null;

	private int fxTimer = 0;

	private boolean loadStart = false;

	private final int quickGridInteral = 23;

	private Thread thread;

	private boolean running = true;

	private boolean loadLogo2 = true;

	Hashtable taskFindPathTable = new Hashtable();

	/** 寻路 */
	public static final byte CONFIRM_TASK_FIND_PATH = 100;

	/** 弹出任务列表 */
	public static final byte CONFIRM_TASK_LIST = 101;

	/** 确认续期 */
	public static final byte EVENT_RENEW_OK = 102;

	/** 进入充值界面 */
	public static final byte EVENT_ENTER_RECHARGE = 103;

	public static final byte CONFIRM_TASK_FIND_PATH_ACCEPT = 104;

	int alpha = 0;

	private boolean playLogoSound = false;

}
