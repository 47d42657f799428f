/*
 * Runs the game's UI screens. It builds each screen from a numeric id and fills it with controls
 * read from a "ui/NN.ui" resource file. It tracks one current full screen plus a stack of pop-up
 * boxes that take input and draw on top of it. Each frame, update sends input to the topmost
 * pop-up if there is one, otherwise to the current screen. draw layers a snapshot of the game
 * scene, the screen and pop-up rendered into an 800x480 offscreen buffer that is scaled onto the
 * display, and a wait animation while a network wait is active. A wait starts with one or more
 * expected packet headers and ends when notifyPacketReceived sees one of them or when
 * endNetWaiting finds the timeout passed, and the stacks and wait state are static fields shared
 * through the getInstance singleton.
 */
package ixvobex;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ExpBar;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Assert;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ixvobex.game.GameItem;
import ixvobex.ui.Edit;
import ixvobex.windows.ActorSelScreen;
import ixvobex.windows.ArenaRankList;
import ixvobex.windows.BagAndEquipAndRoleAttriBase;
import ixvobex.windows.BoxScreen;
import ixvobex.windows.ChangePasswordScreen;
import ixvobex.windows.ChargeInputPopScreen;
import ixvobex.windows.ChatChannelScreen;
import ixvobex.windows.ChatInputScreen;
import ixvobex.windows.ChatInsertAnyOne;
import ixvobex.windows.ChatRoom;
import ixvobex.windows.CompanionSkillScreen;
import ixvobex.windows.ConsignmentStoreScreen;
import ixvobex.windows.ConsignmentStoreSellScreen;
import ixvobex.windows.CreateActorScreen;
import ixvobex.windows.EMailDetailScreen;
import ixvobex.windows.EMailScreen;
import ixvobex.windows.EnterArenaScreen;
import ixvobex.windows.GuildApplicationListScreen;
import ixvobex.windows.GuildMemberListScreen;
import ixvobex.windows.GuildSummaryScreen;
import ixvobex.windows.JoinGuildScreen;
import ixvobex.windows.LoadingScreen;
import ixvobex.windows.LoginScreen;
import ixvobex.windows.LogoScreen;
import ixvobex.windows.MakeEquipScreen;
import ixvobex.windows.MessageCenterScreen;
import ixvobex.windows.MosaicEquip;
import ixvobex.windows.NpcListScreen;
import ixvobex.windows.NpcStoreScreen;
import ixvobex.windows.OperateTournamentPlayer;
import ixvobex.windows.PartnerList;
import ixvobex.windows.PlayerListScreen;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.RankListScreen;
import ixvobex.windows.RefiningEquip;
import ixvobex.windows.RegistScreen;
import ixvobex.windows.SendEMailScreen;
import ixvobex.windows.ServerList;
import ixvobex.windows.SettingScreen;
import ixvobex.windows.ShortcutScreen;
import ixvobex.windows.SkillScreen;
import ixvobex.windows.SocialityScreen;
import ixvobex.windows.SystemNoticeScreen;
import ixvobex.windows.TaskAwardSelect;
import ixvobex.windows.TaskDetailScreen;
import ixvobex.windows.TaskListScreen;
import ixvobex.windows.TeamItemDropScreen;
import ixvobex.windows.ThingsToDoScreen;
import ixvobex.windows.TitleScreen;
import ixvobex.windows.TournamentResult;
import ixvobex.windows.TradeScreen;
import ixvobex.windows.ViewTeam;
import ixvobex.windows.VipShopScreen;
import ixvobex.windows.WareHouseScreen;
import ixvobex.windows.WorldMapScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;
import ixvobex.windows.popbox.ConsignmentInputPopUpBox;
import ixvobex.windows.popbox.InputPopUpBox;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.JiaoXuePop;
import ixvobex.windows.popbox.NPCDialog;
import ixvobex.windows.popbox.SmartGuiding;
import ixvobex.windows.popbox.WaittingPopUpBox;

/**
 * Also an Observer: update(Object) passes each notification to both the current screen and the top
 * pop-up and marks both for repaint.
 */
public class CtrlManager implements Observer {
	public static boolean showAlphaOnScene = false;
	public static final boolean DEBUG_THREAD_LOCK = false;
	
	public final static int SHOW_HELP_TIME = 10;

	// popup box
	public final static int POPUPBOX1 = 7;
	/**
	 * POPUPBOX1, POPUPBOX2 and POPUPBOX3 (7, 8, 9) are built by createScreen as the waiting,
	 * confirm and input boxes respectively.
	 */
	public final static int POPUPBOX2 = 8;
	public final static int POPUPBOX3 = 9;

	/**
	 * Screen ids double as resource names: they are zero-padded to two digits, so SERVERLISTSCREEN
	 * 10 loads ui/10.ui and ITEMDETAILSCREEN 5 loads ui/05.ui.
	 */
	public final static int SERVERLISTSCREEN = 10;
	
	public final static int BAGANDEQUIPANDROLEATTRIBASE = 11;
	public final static int MAKEEQUIPSCREEN = 12;
	public final static int MOSAICEQUIP = 13;
	public final static int REFININGEQUIP = 14;
	public final static int NPCDIALOG = 15;
	public final static int TRADESCREEN = 16;
	public final static int SELECT_INFO_SCREEN = 17;
	public final static int SKILL_SCREEN = 18;
	public final static int CHAT_ROOM = 19;
	public final static int CHAT_INSERT_ANYONE = 20;
	public final static int TASK_LIST_SCREEN = 21;
	public final static int TASK_DETAIL_SCREEN = 22;
	public final static int TASK_AWARD_SWLECT = 23;
	public final static int LOGIN_SCREEN = 24;
	public final static int CHAT_CHANNEL_SCREEN = 25;
	public final static int TITLE_SCREEN = 26;
	public final static int SOCIALITY_SCREEN = 27;
	public final static int EMAIL_SCREEN = 28;
	public final static int EMAIL_DETAIL_SCREEN = 29;
	public final static int TEAM_ITEM_DROP_SCREEN = 30;
	public final static int SEND_EMAIL_SCREEN = 31;
	public final static int ENTER_ARENA_SCREEN = 32;
	public final static int TOURNAMENT_RESULT = 33;
	public final static int OPERATETOURNAMENTPLAYER = 34;
	public final static int ARENARANKLIST = 35;
	public final static int NOTICE_SCREEN = 36;
	/**
	 * The ids are not contiguous; values such as 37 to 50 and 63 have no constant here, so keep
	 * new ids unique and matched to an existing ui file.
	 */
	public static final int BOX_SCREEN = 51;
	public static final int NPC_STORE_SCREEN = 52;
	public static final int MESSAGE_CENTER_SCREEN = 53;
	public static final int VIEW_TEAM_SCREEN = 54;
	public static final int SETTING_SCREEN = 55;
	public static final int ABOUT_SCREEN = 56;
	public static final int JOIN_GUILD_SCREEN = 57;
	public static final int GUILD_MEMBER_LIST_SCREEN = 58;
	public static final int GUILD_SUMMARY_SCREEN = 59;
	public static final int GUILD_APPLICATION_LIST_SCREEN = 60;
	public static final int SHORTCUT_SCREEN = 61;
	public static final int VIP_SHOP_SCREEN = 62;
	public static final int LOADING_SCREEN = 64;
	public static final int MAP_NPC_LIST_SCREEN = 65;
	public static final int MAP_PLAYER_LIST_SCREEN = 66;
	public static final int JIAOXUE_SCREEN = 67;
	public static final int SMARTGUIDING_SCREEN = 68;
	public static final int RANKLIST_SCREEN = 69;
	public static final int WAREHOUSESCREEN = 70;
	
	public static final int TASK_ACTIVITY_SCREEN = 72;
	public static final int COMPANION_PROPERTIES = 73; //伙伴属性 
	public static final int COMPANION_BAG = 74; //伙伴
	public static final int COMPANION_TIAOJIAO = 75; //调教
	public static final int COMPANION_RESET_QULITY = 76; //资质洗点
	public static final int COMPANION_LINGXING = 77; //灵性洗点
	public static final int COMPANION_EVOLUTION = 78; //影分身
	public static final int COMPANION_SKILL = 79; //伙伴技能
	public static final int WORLD_MAP = 80;
	public static final int COMPANION_JIEMIAN = 85; //认伙伴列表
	public static final int CHAT_INPUT_SCREEN = 91;
	public static final int CHANGE_PASSWORD = 90;
	public static final int CONSIGNMENT_BUY = 93;
	public static final int CONSIGNMENT_INPUT = 95;
	public static final int CONSIGNMENT_SELL = 94;
	public static final int CHARGE_INPUT_POP_SCREEN = 92;
	/**
	 * LOGOSCREEN 1 is opened through openFile and loads ui/01.ui.
	 */
	public static final int LOGOSCREEN = 1;
	public static final int LOGOSCREEN_DJOY = 96;

	public static final int REGIST_SCREEN = 2;

	/**
	 * openFile treats id 3 specially: it takes the singleton instance and makes it current without
	 * loading a ui file or calling onInit.
	 */
	public final static int ACTORSELSCREEN = 3;

	public final static int CREAREACTORSCREEN = 4;

	public final static int ITEMDETAILSCREEN = 5;

	public final static int ROLEPROPERTIES = 6; //换装

	/**
	 * The one non-pop-up screen. It gets input and packets only while popStack is empty, and it is
	 * painted under any pop-up.
	 */
	private ScreenBase curScreen;
	/**
	 * Holds the Integer ids of type-0 screens loaded through loadData(int), capped at five entries
	 * by dropping the oldest.
	 */
	private static Stack normalStack = new Stack(); // 普通页面
	/**
	 * Holds ScreenBase objects whose ui file declares screen type 1. Only the top entry receives
	 * input and is painted.
	 */
	private static Stack popStack = new Stack(); // 弹出页面

	private static CtrlManager instance;

	private static final short MSG_OPEN_FILE_SUCCESS = 0;

	/**
	 * Creates the manager on first call. Its constructor allocates the render buffers and the wait
	 * animation, so the first call must come after the graphics environment is available.
	 */
	public static CtrlManager getInstance() {
		if (instance == null)
			instance = new CtrlManager();
		return instance;
	}
	
    //私有也要获取焦点的 
	public ScreenBase openPopFile(int id) {
		// Clears pending key input before the new screen exists, so keys from the previous frame
		// are not handled by it.
		MyCanvas.sResetKey();
		//1.创建界面
		ScreenBase ui = createScreen(id);
		if (ui == null)
			return null;
		
		//2.加载数据
		ScreenBase screen = loadData(ui, id);
		// loadData returns null for an empty file or a root that failed to parse; onInit is called
		// only on success.
		if (screen != null) {
			//3.初始化界面,把界面的数据显示在ui上,刷新一下
			screen.onInit();
		}
		return screen;
	}
	
	
	// 主界面 设置当前界面
	public void setCurrentScreen(ScreenBase screen, String uiFile) {
		// loadData has already made a type-0 result current; the assignment below also makes a
		// type-1 result current while it sits on popStack.
		if (loadData(screen, uiFile) == null) // 界面数据读好了
			return;
		screen.onInit(); // 写在这里 统一处理剩余非空引用对象的初始化
		curScreen = screen;
	}

	/**
	 * Same parsing as loadData(int), but the file is named directly ("ui/<uiFile>.ui") and type-0
	 * screens are not recorded in normalStack. The first line builds the root screen; each later
	 * line builds one control.
	 */
	public ScreenBase loadData(ScreenBase screen, String uiFile) {
		MyCanvas.getInstance().resetKey();
		MyCanvas.getInstance().joystick.reset();
		ScreenBase mainScreen = null;
		OFileReader fread = null;
		String UiPath = "ui/" + uiFile + ".ui";
		try {
			// A missing file surfaces as a RuntimeException carrying the path, not as a null
			// return.
			fread = new OFileReader(UiPath);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("UI文件没有找到:" + UiPath);
		}
		if (fread == null) {
			return mainScreen;
		}

		// False here means the file has no first line, so the reader is closed and null returned.
		if (fread.skipToNextLine()) {
			try {
				mainScreen = loadMainScreen(screen, fread);
				// Type 0 replaces the current screen, type 1 goes onto popStack, and any other
				// type is returned without being placed in either.
				if (mainScreen.getScreenType() == 0) {
					curScreen = null;
					curScreen = mainScreen;
				} else if (mainScreen.getScreenType() == 1) {
					popStack.push(mainScreen);
				}
			} catch (Exception e) {
				e.printStackTrace();
				e.printStackTrace();
			}
		} else {
			fread.close();
			return null;
		}
		if (mainScreen == null) {
			fread.close();
			return null;
		}

		// Each remaining line is one control description, appended to the root in file order.
		while (fread.skipToNextLine())
			loadScreen(mainScreen, fread);
		fread.close();
		return mainScreen;
	}
	
	// 增加普通对话框
	private ScreenBase newScreen(int id) {
		// 创建新对话框实例
		ScreenBase newScreen = null;
		newScreen = createScreen(id);
		if (newScreen == null)
			return null;
		ScreenBase screen = loadData(newScreen, id);
		if (screen != null) {
			screen.onInit();
		}
		return screen;
	}

	/**
	 * 屏幕ID转化,屏幕ID*100; 其目的在于将每个屏幕的ID都与指定的对话框ID不同;
	 * 
	 * @return int
	 */
	public static int getScreenID(int id) {
		// Screens store their id multiplied by 100, so isCurScreen compares against this value;
		// for example SETTING_SCREEN 55 matches getID() 5500, and draw tests LOADING_SCREEN * 100
		// = 6400.
		return id * 100;
	}
	
	/**
	 * 根据ID创建对话框实例(还原)
	 * @param 	id - 对话框
	 * @return 	对话框对象
	 */
	public ScreenBase createScreen(int id){
		// Only pop-up kinds are built here. ITEMDETAILSCREEN reuses a shared instance and the
		// others are new objects. Any other id, including every full screen handled by openFile,
		// yields null.
		ScreenBase obj = null;
		switch (id) {
			case POPUPBOX1:
				obj = new WaittingPopUpBox();
				break;
			case POPUPBOX2:
				obj = new ConfirmPopUpBox();
				break;
			case POPUPBOX3:
				obj = new InputPopUpBox();
				break;
			case ITEMDETAILSCREEN:
				obj = ItemDetailScreen.getInstance();
				break;
			case CHARGE_INPUT_POP_SCREEN:
				obj = new ChargeInputPopScreen();
				break;
			case CONSIGNMENT_INPUT:
				obj = new ConsignmentInputPopUpBox();
				break;
			case CHANGE_PASSWORD:
				obj = new ChangePasswordScreen();
				break;
			case JIAOXUE_SCREEN:
				obj = new JiaoXuePop();
				break;
			case SMARTGUIDING_SCREEN:
				obj = new SmartGuiding();
				break;
		}
		return obj;
	}

	// 主界面 加载当前界面
	private ScreenBase loadData(ScreenBase screen, int id) {
		// Pads the id to two digits: 7 becomes "07" and loads ui/07.ui, while 95 stays "95".
		String idName = Utils.fillZero(String.valueOf(id), 2);
		ScreenBase mainScreen = null;
		OFileReader fread = null;
		String UiPath = "ui/" + idName + ".ui";
		try {
			fread = new OFileReader(UiPath);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("UI文件没有找到:" + UiPath);
		}
		if (fread == null) {
			return mainScreen;
		}

		if (fread.skipToNextLine()) {
			try {
				mainScreen = loadMainScreen(screen, fread);
				if (mainScreen.getScreenType() == 0) {
					curScreen = null;
					curScreen = mainScreen;
					// Remembers the id of each type-0 screen opened this way; on the sixth push
					// the oldest entry at index 0 is removed, so five remain.
					normalStack.push(new Integer(id));
					// 只保持5个
					if (normalStack.size() > 5)
						normalStack.removeElementAt(0);
				} else if (mainScreen.getScreenType() == 1) {
					popStack.push(mainScreen);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			fread.close();
			return null;
		}
		if (mainScreen == null) {
			fread.close();
			return null;
		}

		while (fread.skipToNextLine())
			loadScreen(mainScreen, fread);
		fread.close();
		return mainScreen;
	}

	public ScreenBase loadMainScreen(ScreenBase screen, OFileReader fread) {
		// ScreenBase.newCtrl fills the given screen from the reader's current line and returns the
		// root that later controls are added to.
		return ScreenBase.newCtrl(screen, fread);
	}

	private void loadScreen(ScreenBase mainScreen, OFileReader fread) {
		// Each control line starts with two integers, the control id and a class flag; the flag
		// picks the control type and the rest of the line is left to that type's newCtrl.
		int sid = fread.readInteger();
		byte nameflag = (byte) fread.readInteger();
		ItemBase sb = newScreen(sid, nameflag, fread);
		if (sb != null) {
			mainScreen.addCtrl(sb);
		}
	}

	/**
	 * Maps class flags to control factories: 2 Button, 3 Static, 4 StringList, 5 ImageBox, 6
	 * Digit, 7 Edit, 8 ExpBar, 11 TextEx, 12 Grid, 16 ScrollTextEx, 18 TabList. Flags 9 and 17,
	 * and any unlisted flag, return null and nothing is added.
	 */
	public static ItemBase newScreen(int idUI, byte classflag, OFileReader fread) {
		ItemBase c = null;
		if (classflag == 2) {
			c = Button.newCtrl(idUI, classflag, fread);
		} else if (classflag == 3) {
			c = Static.newCtrl(idUI, classflag, fread);
		} else if (classflag == 4) {
			c = StringList.newCtrl(idUI, classflag, fread);
		} else if (classflag == 5) {
			c = ImageBox.newCtrl(idUI, classflag, fread);
		} else if (classflag == 6) {
			c = Digit.newCtrl(idUI, classflag, fread);
		} else if (classflag == 7) {
			c = Edit.newCtrl(idUI, classflag, fread);
		} else if (classflag == 8) {
			c = ExpBar.newCtrl(idUI, classflag, fread);
		} else if (classflag == 9) {
			// 不需要此控件
		} else if (classflag == 11) {
			c = TextEx.newCtrl(idUI, classflag, fread);
		} else if (classflag == 12) {
			c = Grid.newCtrl(idUI, classflag, fread);
		} else if (classflag == 16) {
			c = ScrollTextEx.newCtrl(idUI, classflag, fread);
		} else if (classflag == 17) {
			// 不需要此控件
		} else if (classflag == 18) {
			c = TabList.newCtrl(idUI, classflag, fread);
		}
		return c;
	}


	private void closePopScreen() {
		// Stack.pop throws on an empty stack, so callers check emptiness first, as showPopBack
		// does.
		ScreenBase pop = (ScreenBase) popStack.pop();
		if (pop != null) {
			pop.destroy();
			// The screen under the closed pop-up is marked dirty so it repaints over the area the
			// pop-up covered.
			if (curScreen != null)
				curScreen.touchDirty();
		}
	}
	
	/**
	 * Clears the wait flag, timer, text and expected-header count. Setting numReceiveMsg to 0
	 * makes later calls to notifyPacketReceived match nothing until the next startLoading.
	 */
	public static void endLoading()
	{
		netWaiting = false;
		loadingSW.resetTime();
		loadingStr = null;
		numReceiveMsg = 0;
		
		// When no screen, pop-up or wait remains, the map buffer is redrawn in full, since the UI
		// had been covering it.
		if (!getInstance().hasUiDisplaying())
			GameMap.getInstance().mapBuffer.renderWholeMapBuffer = true;
	}
	
	/**
	 * Capacity of receiveMsg, the most headers one wait can end on.
	 */
	private final static int MAX_END_LOADING_MSG = 7;
	
	public boolean getNetWaiting() {
		return netWaiting;
	}
	private static boolean netWaiting = false;
	private static String loadingStr = null;
	
	/**
	 * Only the first numReceiveMsg entries are meaningful; they are the headers that end the
	 * current wait.
	 */
	private static short[] receiveMsg = new short[MAX_END_LOADING_MSG];
	private static int numReceiveMsg = 0;
	/**
	 * Started by startLoading and reset by endLoading; endNetWaiting compares its elapsed time
	 * with Const.UI_RESPONSE_TIME_OUT.
	 */
	private static StopWatch loadingSW = StopWatch.getInstance();
	
	// 开始等待
	public static void startLoading(String loadingString, short msg)
	{		
		loadingStr = loadingString;
		netWaiting = true;
		loadingSW.startTime();
		numReceiveMsg = 1;
		receiveMsg[0] = msg;

		getInstance().prepareSceneBuffer();
	}
	
	/**
	 * Array form: any of the given headers ends the wait. The headers are copied into receiveMsg,
	 * so later changes to the caller's array do not affect it.
	 */
	public static void startLoading(String loadingString, short[] msg)
	{		
		loadingStr = loadingString;
		netWaiting = true;
		loadingSW.startTime();	
		numReceiveMsg = msg.length;
		Assert.doAssert(numReceiveMsg <= MAX_END_LOADING_MSG, "最多设置5个结束消息头");
		System.arraycopy(msg, 0, receiveMsg, 0, numReceiveMsg);

		getInstance().prepareSceneBuffer();
	}

	/**
	 * Ends the wait when the header is one of those given to startLoading.
	 */
	public void notifyPacketReceived(short header) {
		// Linear scan of the active headers. For example, after startLoading(s, new short[]{a,
		// b}), receiving b ends the wait and a repeated b then matches nothing.
		for (int i = 0; i < numReceiveMsg; i++) {
			if (receiveMsg[i] == header) {
				endLoading();
				return;
			}
		}
	}
	
	/**
	 * Sets only the flag: the timer, text and expected headers are left as they are, so
	 * endNetWaiting can still end the wait on timeout.
	 */
	public void setWaiting(boolean waiting)
	{
		netWaiting = waiting;
	}

	public boolean isNetWaiting() {
		return netWaiting;
	}

	public static void endNetWaiting() {
		// Ends the wait only when the timer was started and its elapsed time exceeds
		// Const.UI_RESPONSE_TIME_OUT, as measured by StopWatch.getTime.
		if (loadingSW.isStarted() && loadingSW.getTime() > Const.UI_RESPONSE_TIME_OUT)
		{
			endLoading();
		}
	}

	public void update(int key, int clickKey, int keyx, int keyy, int fxDeltaTime) {

		// Copies the canvas animation counter into the controls so all controls animate in step
		// with the canvas.
		ItemBase.globalAnimCounter = MyCanvas.globalAnimCounter;
		try {
			// While any pop-up is open, only the top one receives input and the current screen
			// does not update at all.
			if (!popStack.empty()) {
				ScreenBase bs = (ScreenBase) popStack.peek();
				if (bs != null) {
					bs.update(key, clickKey, keyx, keyy, fxDeltaTime);
				}
			}else if (curScreen != null) {
				curScreen.update(key, clickKey, keyx, keyy, fxDeltaTime);
			}
		} catch (Exception e) {
			// Exceptions from a screen's update are printed and not rethrown, so one failing frame
			// does not end the game loop.
			e.printStackTrace();
		}

	}

	/**
	 * pictureGraphics records paint calls between beginRecording and serviceRepaints, which
	 * replays them into the offscreen buffer. With a pop-up open, the current screen is drawn
	 * first and the pop-up on top. A pop-up using dirty rects is redrawn only when dirty, and
	 * otherwise every frame.
	 */
	public void draw(Graphics g) {
		ScreenBase bs = null;
		
		if (!popStack.empty()) {
			bs = (ScreenBase) popStack.peek();
		}
		
		if (bs == null)
		{
			drawCurrentScreen(pictureGraphics);
		}
		else
		{
			if (bs.useDirtyRect)
			{
				if (bs.isDirty())
				{
					drawCurrentScreen(pictureGraphics);
					bs.clearDirtyRect();
					pictureGraphics.beginRecording(800, 480);
					bs.paint(pictureGraphics);
					pictureGraphics.serviceRepaints(bufferGraphics.getCanvas());
				}
			}
			else
			{
				drawCurrentScreen(pictureGraphics);
				pictureGraphics.beginRecording(800, 480);
				bs.paint(pictureGraphics);
				pictureGraphics.serviceRepaints(bufferGraphics.getCanvas());
			}
		}

		// In canvas state 2 the game scene snapshot, dimmed by prepareSceneBuffer, is drawn first
		// as the backdrop for the UI.
		if (MyCanvas.getInstance().state == 2)
			g.drawImage(sceneImage, 0, 0, 0);

		// save and restoreToCount confine the scaling matrix to the buffer blit, so the wait
		// animation below is drawn unscaled.
		int sc = g.getCanvas().save();
		g.getCanvas().setMatrix(uiScaleMatrix);
		g.drawImage(bufferImage, 0, 0, 0);
		g.getCanvas().restoreToCount(sc);
		
		// The loading screen (id 6400) covers the whole display, so the wait animation is not
		// drawn over it.
		if(curScreen!=null && curScreen.getID()==LOADING_SCREEN * 100)
		{
			//全屏的,不需要
		}else{
		    if (netWaiting) {
			    animation.update(MyCanvas.sFxDeltaTime);
			    animation.paint(g);
		    }
		}
	}

	public ScreenBase getCurScreen() {
		return curScreen;
	}
	
	public ScreenBase getCurrentPopUp() {
		// Top of popStack, or null when no pop-up is open.
		return (!popStack.isEmpty()) ? ((ScreenBase) popStack.peek()) : null;
	}

	/**
	 * Replaces the current screen without destroying the previous one, unlike openFile. screen
	 * must not be null because touchDirty is called on it.
	 */
	public void setCurScreen(ScreenBase screen, boolean callInit) {
		curScreen = screen;
		if (callInit)
			screen.onInit();
		screen.touchDirty();
	}
	
	/**
	 * Goes back to the screen recorded as previous, destroying the current one. Without a previous
	 * screen, openFile(-1) destroys the current screen and leaves none.
	 */
	public void showScreenBack() {
		
		GameMap.getInstance().mapBuffer.renderWholeMapBuffer = true;
		
		if (getCurScreen() != null && getCurScreen().getPreviousScreen() != null) {
			curScreen.destroy();
			curScreen = curScreen.getPreviousScreen();
			curScreen.touchDirty();
			prepareSceneBuffer();
		} else {
			openFile(-1);
		}
	}
	
	public void showScreenBack2() {
		showScreenBack();
	}

	public void showPopBack() {
		// Does nothing when no pop-up is open; otherwise closes the top one and rebuilds the map
		// and scene backdrop it covered.
		if (!popStack.empty()) {
			closePopScreen();
			GameMap.getInstance().mapBuffer.renderWholeMapBuffer = true;
			prepareSceneBuffer();
		}
	}
	
	/**
	 * bufferImage is the 800x480 layer that all UI painting is replayed into before it is scaled
	 * to the display. pictureGraphics is the recorder and bufferGraphics the target. sceneImage
	 * holds a display-sized snapshot of the game scene.
	 */
	Image bufferImage;
	Graphics bufferGraphics, pictureGraphics;
	Image sceneImage;

    public CtrlManager() {
    	// The wait animation is centred on the display and drawn only while netWaiting is true.
    	animation = ASpriteInstance.createOverAllASpriteInstance(
    			"uires/waitting", -1, -1);
    	animation.setPosition(Const.UI_SCREEN_WIDTH / 2, Const.UI_SCREEN_HEIGHT / 2);
    	// Sets the default StringList line height for every list built afterwards.
    	StringList.DEFAULT_LINEHEIGHT = 48;
    	bufferImage = Image.createImage(800, 480, true);
    	bufferGraphics = bufferImage.getGraphics();
    	pictureGraphics = new Graphics();
    	// Anti-aliasing and bitmap filtering are turned on for the buffer's canvas, which keeps
    	// drawing smooth once the buffer is scaled.
    	PaintFlagsDrawFilter pfdfNormal = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG, 0);
    	
    	bufferGraphics.getCanvas().setDrawFilter(pfdfNormal);
   
    	sceneImage = Image.createImage(
    			Const.UI_SCREEN_WIDTH, Const.UI_SCREEN_HEIGHT, false);

    	// The matrix maps the 800x480 buffer onto the display. Translating by (-400, -240) moves
    	// the buffer's centre to the origin, scaling applies UI_SCALE, and the last translate
    	// moves the origin to the display centre, so buffer point (400, 240) lands at
    	// (UI_SCREEN_WIDTH / 2, UI_SCREEN_HEIGHT / 2).
    	uiScaleMatrix.reset();
    	
    	uiScaleMatrix.postTranslate(-400, -240);
    	uiScaleMatrix.postScale(Const.UI_SCALE, Const.UI_SCALE);
    	uiScaleMatrix.postTranslate(Const.UI_SCREEN_WIDTH / 2, Const.UI_SCREEN_HEIGHT / 2);
    }

	/**
	 * Maps each screen id given to openFile to the number of times it has been opened; the count
	 * is handed to the screen as helpDisplayCount, so the third opening of 55 gets 3.
	 */
	private Hashtable helpTable = new Hashtable();
	ASpriteInstance animation = null;
	private Matrix uiScaleMatrix = new Matrix();

	/**
	 * Item details reuse the shared ItemDetailScreen instance, which is filled with the content
	 * and told which screen opened it.
	 */
	public void openItemDetailPopUpBox(AdvancedString content,
			ScreenBase parentScreen) {// 私有也要获取焦点的
		((ItemDetailScreen) getInstance().openPopFile(ITEMDETAILSCREEN))
				.setDetailInfo(content, parentScreen);
	}

	public static void openWaittingPopUpBox(String text) {
		// When the canvas is not loading, the waiting box always opens. While it is loading, it
		// opens only for texts starting with one of the four fixed prefixes below, and each
		// opening plays event sound 108.
		if (!MyCanvas.getInstance().isLoading()) {
			((WaittingPopUpBox) getInstance().openPopFile(POPUPBOX1))
					.setText(text);
			getInstance().prepareSceneBuffer();
            Global.gSoundScript.playEventSound(108, null);
		}
		else if (text.startsWith("服务器无法连接") || text.startsWith("服务器无响应") ||
				text.startsWith("重复登录") || text.startsWith("系统无响应"))
		{
			((WaittingPopUpBox) getInstance().openPopFile(POPUPBOX1)).setText(text);
			getInstance().prepareSceneBuffer();
            Global.gSoundScript.playEventSound(108, null);

		}
	}

	/**
	 * Opens the consignment input box with the caller's input type and character limit, passing -1
	 * as the last setting.
	 */
	public void openConsignmentInputPopUpBox(EventListener listener, int inputType, int charLimit){
		((ConsignmentInputPopUpBox)getInstance().openPopFile(CONSIGNMENT_INPUT)).setPopupBox3(listener, inputType,charLimit, -1);
	    prepareSceneBuffer();
	}
	
	/**
	 * The only confirm opener that is static and returns the box, letting the caller choose both
	 * the confirm event and the cancel event.
	 */
	public static ConfirmPopUpBox openConfirmPopUpBox(EventListener listener, String title, String text
			,byte event, byte eventCancel)
	{
		ConfirmPopUpBox sb = ((ConfirmPopUpBox) getInstance().openPopFile(
				POPUPBOX2));
		sb.setPopupBox2(listener, title, text,event,eventCancel);
		getInstance().prepareSceneBuffer();
		return sb;
	}	
	
	
	
	/**
	 * The caller chooses the confirm event; the cancel event is fixed at 4.
	 */
	public void openConfirmPopUpBox(EventListener listener, String title,
			String text,byte event) {
		((ConfirmPopUpBox) getInstance().openPopFile(POPUPBOX2)).setPopupBox2(
				listener, title, text,event,(byte) 4);
		prepareSceneBuffer();
	}

	/**
	 * Uses the default events, 3 for confirm and 4 for cancel.
	 */
	public void openConfirmPopUpBox(EventListener listener, String title,
			String text) {
		((ConfirmPopUpBox) getInstance().openPopFile(POPUPBOX2)).setPopupBox2(
				listener, title, text,(byte) 3,(byte) 4);
		prepareSceneBuffer();
	}
	
	/**
	 * The width is applied before setPopupBox2 so the text is laid out at that width.
	 */
	public void openConfirmPopUpBox(EventListener listener, String title, String text, int tempWidth ){
		ConfirmPopUpBox cpuBox = (ConfirmPopUpBox) getInstance().openPopFile(CtrlManager.POPUPBOX2);
		cpuBox.setADStringSidth(tempWidth);
		cpuBox.setPopupBox2(listener, title, text, (byte) 3, (byte) 4);
		prepareSceneBuffer();
	}

	/**
	 * Adds soft-key labels, a display time, a default command and a style, with events 3 and 4 and
	 * the flag set to true.
	 */
	public void openConfirmPopUpBox(EventListener listener, String title,
			String text, String softKey1, String softKey2,
			int displayTime, int defaultCommand,int style) {
		((ConfirmPopUpBox) getInstance().openPopFile(POPUPBOX2)).setPopupBox2(
				listener, title, text,(byte) 3,(byte) 4,
				softKey1, softKey2, displayTime, defaultCommand, true,style);
		prepareSceneBuffer();
	}
    
	/**
	 * Same setup as the previous opener, then fires the box's ok event straight away, so the
	 * listener receives confirm as soon as the box opens.
	 */
	public void openConfirmPopUpBoxForArena(EventListener listener, String title,
			String text, String softKey1, String softKey2,
			int displayTime, int defaultCommand,int style) {
		final ConfirmPopUpBox cpuBox = (ConfirmPopUpBox) getInstance().openPopFile(POPUPBOX2);
		cpuBox.setPopupBox2(
				listener, title, text,(byte) 3,(byte) 4,
				softKey1, softKey2, displayTime, defaultCommand, true,style);
		cpuBox.sendEventOk();
		prepareSceneBuffer();
	}
	

	public void openConfirmPopUpBox(EventListener listener, String title,
			String text, byte event, String softKey1, String softKey2,
			int displayTime, int defaultCommand,int style) {
		((ConfirmPopUpBox) getInstance().openPopFile(POPUPBOX2)).setPopupBox2(
				listener, title, text,event,(byte) 4,
				softKey1, softKey2, displayTime, defaultCommand, true,style);
		prepareSceneBuffer();
	}

	/**
	 * Same as the opener above but passes a display time of 0 and the flag false.
	 */
	public void openConfirmPopUpBox(EventListener listener, String title,
			String text, byte event, String softKey1, String softKey2,
			int defaultCommand,int style) {
		
		((ConfirmPopUpBox) getInstance().openPopFile(POPUPBOX2)).setPopupBox2(
				listener, title, text,event,(byte) 4 ,softKey1,
				softKey2, 0, defaultCommand, false,style);
		prepareSceneBuffer();
	}
	
	
	/**
	 * Full form: the caller sets both events, the labels, the display time, the default command
	 * and the style.
	 */
	public void openConfirmPopUpBox(EventListener listener, String title, String text, byte event,
			byte eventCancel,String softKey1, String softKey2, int displayTime,
			int defaultCommand, int style) {
		
		((ConfirmPopUpBox) getInstance().openPopFile(POPUPBOX2)).setPopupBox2(
				listener, title, text,event,eventCancel,softKey1,
				softKey2, displayTime, defaultCommand, true,style);
		prepareSceneBuffer();
	}

	/**
	 * Price input for an item: input type 2, character limit 2, context -1, plus the item name,
	 * money type and unit price.
	 */
	public void openInputPopUpBox(EventListener listener, String text,
			String itemName, int moneyType, int tempPricePerOne) {
		((InputPopUpBox) getInstance().openPopFile(POPUPBOX3)).setPopupBox3(
				listener, text, 2,
				2, -1, itemName, moneyType,
				tempPricePerOne);
		prepareSceneBuffer();
	}

	/**
	 * Plain input with the given type, a character limit of 2, and no item name, money type or
	 * price.
	 */
	public void openInputPopUpBox(EventListener listener, String text,
			int inputType) {

		((InputPopUpBox) getInstance().openPopFile(POPUPBOX3)).setPopupBox3(
				listener, text, inputType, 2,
				-1, "", -1, -1);
		prepareSceneBuffer();
	}

	/**
	 * Input box whose character limit and context value are chosen by the caller.
	 */
	public void openInputPopUpBox(EventListener listener, String text,
			int inputType, int charLimit, int context) {
		((InputPopUpBox) getInstance().openPopFile(POPUPBOX3)).setPopupBox3(
				listener, text, inputType, charLimit, context, "", -1, -1);
		prepareSceneBuffer();
	}

	/**
	 * Unlike the other openers, the scene snapshot is refreshed before loading. The dialog is read
	 * by name ("15", giving ui/15.ui), so it is not recorded in normalStack, and its file's screen
	 * type decides whether it becomes current or goes on popStack.
	 */
	public ScreenBase openNPCDialog(EventListener listener, int[] taskID, String[] text) {
		prepareSceneBuffer();
		NPCDialog nd = new NPCDialog();
		loadData(nd, ""+NPCDIALOG);
		nd.onInit();
		nd.setNPCDialog(listener, taskID, text);
		MyCanvas.getInstance().onNpcDialogOpen();
		return nd;
	}

	@Override
	public void update(Object observeable) {
		ScreenBase current = getCurScreen();
		if (current != null) {
			// Both layers receive the notification and are marked dirty so the change appears on
			// the next draw.
			current.update(observeable);
			current.touchDirty();
		}
		ScreenBase popup = getCurrentPopUp();
		if (popup != null) {
			popup.update(observeable);
			popup.touchDirty();
		}
	}
	
	public boolean isCurScreen(int id) {
		// False when no screen is current; otherwise compares the stored id with id * 100.
		return (curScreen != null && curScreen.getID() == getScreenID(id));
	}
	
	/**
	 * Packets go only to the current screen, not to pop-ups. curScreen is checked again afterwards
	 * because handling a packet may clear it.
	 */
	public boolean handle(Packet packet) {
		boolean handle = false;
		if (curScreen != null){
			handle = curScreen.handle(packet);
			if (handle && curScreen != null)
				curScreen.touchDirty();
		}
		return handle;
	}
	
	/**
	 * Removes the given pop-up from any position in popStack, not just the top, and destroys it.
	 * An NPCDialog that is current is dropped as well, and the backdrop is rebuilt unless the
	 * current screen is full-screen.
	 */
	public void removePopup(ScreenBase popup) {
		
		GameMap.getInstance().mapBuffer.renderWholeMapBuffer = true;
		
		if (popup != null) {
			popStack.removeElement(popup);
			popup.destroy();
			if (curScreen instanceof NPCDialog) {
				curScreen = null;
			}
			if (curScreen != null) {
				curScreen.touchDirty();
				if (!curScreen.isFullScreen())
					getInstance().prepareSceneBuffer();
			}
		}
	}
	
	/**
	 * Empties popStack; unlike removePopup, destroy is not called on the removed pop-ups.
	 */
	public void clearPopup() {
		popStack.removeAllElements();
		if (curScreen != null) {
			curScreen.touchDirty();
		}
	}
	
	/**
	 * Events in -128..-1 are custom confirm events, the range that makeMyConfirmEvent produces
	 * from non-negative inputs.
	 */
	public static boolean isMyConfirmEvent(byte event) {
		return -128 <= event
				&& event <= -1;
	}
	
	/**
	 * Computes -1 - n in byte range: 0 gives -1, 5 gives -6 and 127 gives -128. A negative input
	 * such as -1 gives 0, which lies outside isMyConfirmEvent's range.
	 */
	public static byte makeMyConfirmEvent(byte customConfirmEvent) {
		return (byte)(-1 - customConfirmEvent);
	}
	
	/**
	 * Empties the UI buffer, then repaints the game into sceneImage. In state 2 the scene is
	 * darkened with half-alpha black before the alpha is restored to 1; otherwise it is filled
	 * with colour 0. touchDirty then forces every screen to repaint into the cleared buffer.
	 */
	public void prepareSceneBuffer() { 
		bufferImage.mBitmap.eraseColor(Color.TRANSPARENT);
		if (MyCanvas.getInstance().state == 2) {
			Graphics g = sceneImage.getGraphics();
			Global.gGame.paint(g.mCanvas, false, true, false);
			g.setColor(0, 0.5f);
			g.fillRect(0, 0, Const.UI_SCREEN_WIDTH, Const.UI_SCREEN_HEIGHT);
			g.setAlpha(1);
		}
		else
		{
			Graphics g = sceneImage.getGraphics();
			Global.gGame.paint(g.mCanvas, false, true, false);
			g.setColor(0);
			g.fillRect(0, 0, Const.UI_SCREEN_WIDTH, Const.UI_SCREEN_HEIGHT);
		}
		
		touchDirty();
	}

	/**
	 * Switches the full screen: the current screen is destroyed first, and id -1 stops there,
	 * leaving no screen and asking for a full map redraw. Other ids bump the help count, build the
	 * screen class for that id, and load ui/NN.ui through setCurrentScreen.
	 */
	public ScreenBase openFile(int screen){

		ScreenBase sb = null;
		MyCanvas.sResetKey();
		ScreenBase preScreen = curScreen;
		if (curScreen != null) {
			curScreen.destroy();
			curScreen = null;
		}
		if (screen == -1) {
			GameMap.getInstance().mapBuffer.renderWholeMapBuffer = true;
			return sb;
		} else {
			Integer helpDisplayCount = (Integer) helpTable.get(new Integer(
					screen));
			if (helpDisplayCount == null)
				helpDisplayCount = new Integer(1);
			else
				helpDisplayCount = new Integer(helpDisplayCount.intValue() + 1);

			helpTable.put(new Integer(screen), helpDisplayCount);

		// Two-digit resource name, so 1 becomes "01".
		String uiResName = Utils.fillZero(String.valueOf(screen), 2);
		switch (screen) {
		case LOGOSCREEN: // 服务器列表 logo界面
			sb = new LogoScreen();
			break;
		case REGIST_SCREEN: // 创建用户
			sb = new RegistScreen();
			break;
		case SERVERLISTSCREEN:
			sb = new ServerList();
			break;
		case ACTORSELSCREEN:
			sb = ActorSelScreen.getInstance();
			// This shared instance becomes current directly; the check below skips loading and
			// onInit for it.
			curScreen = sb;
			break;
		case CREAREACTORSCREEN:
			sb = new CreateActorScreen();
			break;
		case BAGANDEQUIPANDROLEATTRIBASE:
			sb = new BagAndEquipAndRoleAttriBase();
			break;
		case MAKEEQUIPSCREEN:
			sb = new MakeEquipScreen();
			break;
		case MOSAICEQUIP:
			sb = new MosaicEquip();
			break;
		case REFININGEQUIP:
			sb = new RefiningEquip();
			break;

		case TRADESCREEN:
			sb = new TradeScreen();
			break;
		case SELECT_INFO_SCREEN:
			sb = new PopupMenu();
			break;
		case SKILL_SCREEN:
			sb = new SkillScreen();
			break;
		case CHAT_ROOM:
			sb = new ChatRoom();
			break;
		case CHAT_INSERT_ANYONE:
			sb = new ChatInsertAnyOne();
			break;
		case TASK_LIST_SCREEN:
			sb = new TaskListScreen();
			break;
		case TASK_DETAIL_SCREEN:
			sb = new TaskDetailScreen();
			break;
		case TASK_AWARD_SWLECT:
			sb = new TaskAwardSelect();
			break;
		case LOGIN_SCREEN:
			sb = new LoginScreen();
			break;
		case CHAT_CHANNEL_SCREEN:
			sb = new ChatChannelScreen();
			break;
		case EMAIL_SCREEN:
			sb = new EMailScreen();
			break;
		case EMAIL_DETAIL_SCREEN:
			sb = new EMailDetailScreen();
			break;
		case SOCIALITY_SCREEN: //社交查看
			sb = new SocialityScreen();
			break;
		case TEAM_ITEM_DROP_SCREEN:
			sb = new TeamItemDropScreen();
			break;
		case SEND_EMAIL_SCREEN:
			sb = new SendEMailScreen();
			break;
		case ENTER_ARENA_SCREEN:
			sb = new EnterArenaScreen();
			break;
		case TOURNAMENT_RESULT:
			sb = new TournamentResult();
			break;
		case OPERATETOURNAMENTPLAYER:
			sb = new OperateTournamentPlayer();
			break;
		case ARENARANKLIST:
			sb = new ArenaRankList();
			break;
		case BOX_SCREEN:
			sb = new BoxScreen();
			break;
		case NOTICE_SCREEN:
			sb = new SystemNoticeScreen();
			break;
		case TITLE_SCREEN:
			sb = new TitleScreen();
			break;
		case NPC_STORE_SCREEN:
			sb = new NpcStoreScreen();
			break;
		case MESSAGE_CENTER_SCREEN:
			sb = new MessageCenterScreen();
			break;
		case VIEW_TEAM_SCREEN:
			sb = new ViewTeam();
			break;
		case SETTING_SCREEN:
			sb = new SettingScreen();
			break;
		case JOIN_GUILD_SCREEN:
			sb = new JoinGuildScreen();
			break;
		case GUILD_MEMBER_LIST_SCREEN:
			sb = new GuildMemberListScreen();
			break;
		case GUILD_SUMMARY_SCREEN:
			sb = new GuildSummaryScreen();
			break;
		case GUILD_APPLICATION_LIST_SCREEN:
			sb = new GuildApplicationListScreen();
			break;
		case SHORTCUT_SCREEN:
			sb = new ShortcutScreen();
			break;
		case VIP_SHOP_SCREEN:
			sb = new VipShopScreen();
			break;
		case WAREHOUSESCREEN:
			sb = new WareHouseScreen();
			break;
		case LOADING_SCREEN:
			sb = new LoadingScreen();
			break;
		case MAP_NPC_LIST_SCREEN:
		    sb = new NpcListScreen();
		    break;
		case MAP_PLAYER_LIST_SCREEN:
			sb = new PlayerListScreen();
			break;
		case TASK_ACTIVITY_SCREEN:
			sb = new ThingsToDoScreen();
			break;
		case RANKLIST_SCREEN:
			sb = new RankListScreen();
			break;
		case COMPANION_SKILL:
			sb = new CompanionSkillScreen();
			break;
		case CHAT_INPUT_SCREEN:
			sb = new ChatInputScreen();
			// The chat input screen records the screen that was current before, which
			// showScreenBack returns to.
			sb.setPreviousScreen(preScreen);
			break;
		case WORLD_MAP:
			sb = new WorldMapScreen();
			break;
		case COMPANION_JIEMIAN:
			sb = new PartnerList();
			break;
		case CONSIGNMENT_BUY:
			sb = new ConsignmentStoreScreen();
			break;
		case CONSIGNMENT_SELL:
			sb = new ConsignmentStoreSellScreen();
			break;
		default:
			break;
		}
		if(screen!=3){
			sb.helpDisplayCount=helpDisplayCount;
			setCurrentScreen(sb, uiResName);
		}
		}
		// Every id except -1 ends here, so the backdrop and buffer are refreshed for the newly
		// opened screen.
		prepareSceneBuffer();
		return sb;
	}
	
	 
	public static void setGridData(Grid grid, int index, GameItem item, AdvancedString ad)
	{
		// Fills grid cell index from the item's image index, its type's sprite name, its count and
		// the given text, passing -1 and the item itself.
		grid.setData(index, item.itemImageIndex, MyCanvas.getItemSpriteName(item.getItemType()), item.itemNum, ad, -1, item);
	}	
	
	public boolean hasUiDisplaying()
	{
		// True while any screen, pop-up or network wait is showing; endLoading uses it to decide
		// whether the map needs a full redraw.
		return curScreen != null || getCurrentPopUp() != null || netWaiting;
	}
	
	public void touchDirty()
	{
		if (curScreen != null)
			curScreen.touchDirty();
		// Only the top pop-up is marked; lower pop-ups are not drawn while covered.
		if (getCurrentPopUp() != null)
			getCurrentPopUp().touchDirty();
	}

	private void drawCurrentScreen(Graphics g)
	{
		// Nothing is painted until the screen sets readyToPaint. A dirty-rect screen that is not
		// dirty is skipped, leaving its earlier output in the buffer.
		if (curScreen != null && curScreen.readyToPaint)
		{
			if (curScreen.useDirtyRect)
			{
				if (curScreen.isDirty())
				{
					curScreen.clearDirtyRect();
					g.beginRecording(800, 480);
					curScreen.paint(g);
					g.serviceRepaints(bufferGraphics.getCanvas());
				}
			}
			else
			{
				g.beginRecording(800, 480);
				curScreen.paint(g);
				g.serviceRepaints(bufferGraphics.getCanvas());
			}
		}
	}
	
	public void clearSceneImage()
	{
		// Clears the scene snapshot to transparent; it is refilled on the next prepareSceneBuffer.
		sceneImage.mBitmap.eraseColor(Color.TRANSPARENT);
	}
}
