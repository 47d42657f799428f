package com.syvavan.aszj;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.EditText;

import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.syvavan.aszj.activity.InputActivity;
import com.syvavan.aszj.activity.MainActivity;
import com.syvavan.aszj.yibao.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.QuickItemKey;
import ixvobex.windows.BagAndEquipAndRoleAttriBase;
import ixvobex.windows.ServerList;
import ixvobex.windows.SystemNoticeScreen;
import ixvobex.game.ObjectManager;
import ixvobex.model.ChatModel;
import ixvobex.windows.popbox.JiaoXuePop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.ChannelServer;
import standin.GameServer;

/**
 * Starts MainActivity as the host would and drives the game as a user: it plays the part of the
 * surface (a holder whose canvas is an 800x480 bitmap, so the game thread paints every frame
 * itself), taps through the pointer path, types through InputActivity and presses Back. The game
 * runs by Robolectric's clock, which moves only when the main looper idles: each wait moves it on
 * a frame at a time. The stand-in game server runs on a free loopback port, and the stand-in channel
 * server on another, and the settings point the game at them.
 */
public class GameHarness {
	public static final int WIDTH = 800, HEIGHT = 480;
	private static final int MAX_FRAMES = 2000;
	// some waits of the game go by the wall clock (the loading steps, messages), so a wait gives up
	// only when this much time has passed too, and a stalled game after four times as long
	private static final long MAX_MILLIS = 30000;

	public final ActivityController<MainActivity> controller;
	public final Game game;
	public final GameServer server;
	public final ChannelServer channel;
	// the last frame the game posted, and how many it posted
	private final Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private volatile int posted;

	public GameHarness() {
		this(newServer());
	}

	private GameHarness(GameServer server) {
		this(server, true);
	}

	private GameHarness(GameServer server, boolean newProcess) {
		this.server = server;
		RequestMaker.settings.setProperty("login.host", "127.0.0.1");
		RequestMaker.settings.setProperty("login.port", "" + server.port());
		try {
			channel = new ChannelServer(server, 0);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		RequestMaker.settings.setProperty("channel.url", "http://127.0.0.1:" + channel.port() + "/sk-channel/");
		// Robolectric's MediaPlayer plays only sources it knows
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
		if (newProcess) {
			newProcess();
		}
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = Global.gGame;
		game.mHolder = new FrameHolder();
	}

	private static void newProcess() {
		// a fresh process: the record is read from the save file again, and no login is known
		RecordManager.getInstance(RecordData.RECORD_NAME).record = new RecordData();
		MyCanvas.accountId = -1;
		// nor the guide scripts of an earlier game, whose steps and hints would go on from there
		MyCanvas.gscript = null;
		MyCanvas.slscript = null;
		MyCanvas.smscript = null;
		// nor a bag, which the bag screen would show instead of asking for it: a new process's Bag
		// has its 30 empty cells, where an item gained before the bag is asked for goes
		Bag.getInstance().initialize(new GameItem[30]);
		// nor chat: the messages of an earlier game (which only a change of role or a fatal error clears)
		// and its last message's time (on a clock each test starts again), which the 5 s rule reads
		MyCanvas.chatModel = new ChatModel();
	}

	/**
	 * Starts the game and waits for the title screen.
	 */
	public static GameHarness toTitle() {
		// a fresh install: the save file of an earlier test (its settings) is gone
		RuntimeEnvironment.getApplication().deleteFile("sking_2012a.sav");
		return toTitle(newServer());
	}

	private static GameHarness toTitle(GameServer server) {
		return toTitle(new GameHarness(server));
	}

	private static GameHarness toTitle(GameHarness h) {
		h.waitFor(() -> h.canvas().state == 1 && h.isScreen(CtrlManager.LOGOSCREEN));
		return h;
	}

	private static GameServer newServer() {
		try {
			return new GameServer(0).start();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Ends the game and starts it again to the title, with the same server.
	 */
	public GameHarness restart() {
		endGame();
		return toTitle(server);
	}

	/**
	 * Once the game has ended itself, starts it again to the title in the same process: nothing is
	 * reset as for a new process.
	 */
	public GameHarness startAgain() {
		endGame();
		return toTitle(new GameHarness(server, false));
	}

	/** From the title: the first server's login screen. */
	public void toLogin() {
		tap(10303);
		pickServer(0);
		waitFor(() -> isScreen(CtrlManager.LOGIN_SCREEN));
	}

	/** From the title: logs in with the saved account, to the character screen. */
	public void toRoles() {
		toLogin();
		tap(2402);
		waitFor(() -> isScreen(CtrlManager.ACTORSELSCREEN) && !CtrlManager.getInstance().isNetWaiting());
	}

	/**
	 * From the map: 菜单, 技能, 快捷, and the first skill, 重击, on the bar's second key (2601 → 2603
	 * brings its data); back to the map.
	 */
	public void skillOnSecondKey() {
		hold(327, 433, 1);
		waitFor(() -> isScreen(61));
		tap(6113);
		waitFor(() -> isScreen(CtrlManager.SKILL_SCREEN) && !CtrlManager.getInstance().isNetWaiting());
		tap(10168);
		waitFor(() -> screen().getCtrl(6).isVisible());
		tapCell(6, 1);
		tapCell(6, 1);
		waitFor(() -> QuickItemKey.quickKey[1] != null && QuickItemKey.quickKey[1].displayID == 1);
		tap(10166);
		waitFor(() -> !CtrlManager.getInstance().hasUiDisplaying());
	}

	/** Opens the bag by the head portrait, once the bag has come. */
	public BagAndEquipAndRoleAttriBase bag() {
		hold(40, 30, 1);
		waitFor(() -> isScreen(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE) && !Bag.getInstance().isEmpty()
				&& !CtrlManager.getInstance().isNetWaiting());
		return (BagAndEquipAndRoleAttriBase) screen();
	}

	/** Opens the menu of a bag cell and taps one of its rows. */
	public void bagMenu(int place, int row) {
		tapCell(1130, place);
		tapCell(1130, place);
		waitFor(() -> screen().getCtrl(1131).isVisible());
		tapRow(1131, row);
	}

	/**
	 * The client asks for its bag again (2503), as a screen does while it holds none: the stand-in
	 * sends the items that a test has put in the role's bag since it entered (2504).
	 */
	public void askBag() {
		betweenFrames(() -> RequestMaker.sendReqestPackage(MyCanvas.player.id));
	}

	/**
	 * From the title: registers a new account on the first server, which brings the game to the
	 * character screen once the role list has come; returns the account's name.
	 */
	public String newAccount() {
		String name = toRegister();
		tap(208);
		waitFor(() -> isScreen(CtrlManager.ACTORSELSCREEN) && !CtrlManager.getInstance().isNetWaiting());
		return name;
	}

	/**
	 * From the title: the first server's register screen, filled in for a new account; returns the
	 * account's name.
	 */
	public String toRegister() {
		String name = "player" + (server.accounts.byName.size() + 1);
		tap(10304);
		pickServer(0);
		waitFor(() -> isScreen(CtrlManager.REGIST_SCREEN));
		type(216, name);
		type(217, PASSWORD);
		type(226, PASSWORD);
		return name;
	}

	public static final String PASSWORD = "secret1";

	/**
	 * From the title: a new account makes a role, which enters the game on the first map; the
	 * tutorial and the notice are closed. Returns the role's name.
	 */
	public String enterGame() {
		newAccount();
		String name = "hero" + server.accounts.byName.size();
		createRole(name);
		toMap();
		return name;
	}

	/**
	 * On the character screen: taps the first slot, empty, and makes a role of the first
	 * profession with the name.
	 */
	public void createRole(String name) {
		tap(302);
		waitFor(() -> isScreen(CtrlManager.CREAREACTORSCREEN));
		type(412, name);
		tap(404);
	}

	/**
	 * While a role goes into the game: waits for the notice screen, closing the tutorial that a
	 * first run shows before it, until the notices have come; tells whether the tutorial showed.
	 */
	public boolean toNotice() {
		waitFor(() -> CtrlManager.getInstance().getCurrentPopUp() instanceof JiaoXuePop || noticeCame());
		if (!(CtrlManager.getInstance().getCurrentPopUp() instanceof JiaoXuePop)) {
			return false;
		}
		tap(400, 240);
		waitFor(this::noticeCame);
		return true;
	}

	// the screen read once: the game thread may change it between two reads
	private boolean noticeCame() {
		ScreenBase s = screen();
		return s instanceof SystemNoticeScreen && !((SystemNoticeScreen) s).isEmpty();
	}

	/**
	 * While a role goes into the game: on to the map, with the notice closed; tells whether the
	 * tutorial showed.
	 */
	public boolean toMap() {
		boolean tutorial = toNotice();
		tap(10132);
		waitFor(() -> canvas().state == 2 && !CtrlManager.getInstance().hasUiDisplaying());
		return tutorial;
	}

	/**
	 * Taps a row of the server list once the list has come.
	 */
	public void pickServer(int row) {
		waitFor(() -> screen() instanceof ServerList && ((StringList) screen().getCtrl(1001)).strVector.size() > row
				&& !CtrlManager.getInstance().isNetWaiting());
		StringList list = (StringList) screen().getCtrl(1001);
		tap(list.px + 40, list.py + list.LINEHEIGHT * row + list.LINEHEIGHT / 2 + 2);
	}

	/** Taps an edit control and gives back the InputActivity that the tap opens. */
	public ActivityController<InputActivity> input(int ctrlId) {
		shadowOf(controller.get()).clearNextStartedActivities();
		tap(ctrlId);
		return Robolectric.buildActivity(InputActivity.class, shadowOf(controller.get()).getNextStartedActivity())
				.setup();
	}

	/**
	 * Types text into an edit control: a tap opens InputActivity, which is given the text and
	 * closed with its button.
	 */
	public void type(int ctrlId, String text) {
		ActivityController<InputActivity> input = input(ctrlId);
		((EditText) input.get().findViewById(R.id.editText1)).setText(text);
		// its answer may paint (a message box paints the scene under it)
		betweenFrames(() -> input.get().findViewById(R.id.button1).performClick());
		input.pause().stop().destroy();
		frames(1);
	}

	/**
	 * The game's MyCanvas, while the game runs: once it has ended, getInstance makes a new one.
	 */
	public MyCanvas canvas() {
		return MyCanvas.getInstance();
	}

	public ScreenBase screen() {
		return CtrlManager.getInstance().getCurScreen();
	}

	public boolean isScreen(int id) {
		return CtrlManager.getInstance().isCurScreen(id);
	}

	/**
	 * Lets the game run frame by frame until cond holds.
	 */
	public void waitFor(Callable<Boolean> cond) {
		long start = System.currentTimeMillis();
		Exception last = null;
		for (int i = 0;; i++) {
			try {
				if (cond.call()) {
					return;
				}
			} catch (Exception e) {
				// read while another thread of the game (the loading) changed the screens: read again
				last = e;
			}
			if (!game.isAlive()) {
				throw new AssertionError("the game ended", last);
			}
			long spent = System.currentTimeMillis() - start;
			if (i >= MAX_FRAMES && spent > MAX_MILLIS || spent > 4 * MAX_MILLIS) {
				throw new AssertionError("the game did not get there: state " + canvas().state + ", screen "
						+ screen() + ", popup " + CtrlManager.getInstance().getCurrentPopUp(), last);
			}
			frames(1);
		}
	}

	/**
	 * Moves the clock on by a frame's time, which lets the game thread run its next frame, and
	 * waits until that frame is posted; so the game stands still between two frames here.
	 */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame(500);
		}
	}

	/** One frame, waiting up to limit ms of real time for the game thread to post it. */
	private void frame(int limit) {
		int seen = posted;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(game.mFrameTime));
		for (int ms = 0; ms < limit && posted == seen && game.isAlive(); ms++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A tap at (x, y) in the 800x480 UI space, pressed and released in separate frames (on a
	 * busy machine a frame may take longer than frames() waits).
	 */
	public void tap(int x, int y) {
		float sx = (x - 400) * Const.UI_SCALE + Const.UI_SCREEN_WIDTH / 2;
		float sy = (y - 240) * Const.UI_SCALE + Const.UI_SCREEN_HEIGHT / 2;
		// the press while the game waits after a frame, so the next frame it posts has seen it
		betweenFrames(() -> touch(MotionEvent.ACTION_DOWN, sx, sy));
		frame(5000);
		touch(MotionEvent.ACTION_UP, sx, sy);
		frame(5000);
	}

	/**
	 * A tap on the middle of a control of the popup on top, or else of the current screen.
	 */
	public void tap(int ctrlId) {
		ScreenBase s = CtrlManager.getInstance().getCurrentPopUp();
		ItemBase c = (s != null ? s : screen()).getCtrl(ctrlId);
		tap(c.px + c.width / 2, c.py + c.height / 2);
	}

	/**
	 * The text a TextEx of the popup on top, or else of the current screen, shows.
	 */
	public String text(int ctrlId) {
		ScreenBase s = CtrlManager.getInstance().getCurrentPopUp();
		StringBuilder shown = new StringBuilder();
		for (Object line : ((TextEx) (s != null ? s : screen()).getCtrl(ctrlId)).strVector) {
			AdvancedString a = (AdvancedString) line;
			for (int i = 0; i < a.contentVector.size(); i++) {
				shown.append(a.getStrAt(i));
			}
		}
		return shown.toString();
	}

	/**
	 * A touch at (x, y) on the screen, held for n frames.
	 */
	public void hold(float x, float y, int n) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(n);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** A touch event (a MotionEvent action: a press, release or cancel) at (x, y) on the screen. */
	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		Global.gGameView.dispatchTouchEvent(e);
		e.recycle();
	}

	public void back() {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Writes the last frame to target/frames/name.png.
	 */
	public File savePng(String name) throws IOException {
		File f = new File("target/frames/" + name + ".png");
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			synchronized (frame) {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return f;
	}

	public int pixel(int x, int y) {
		synchronized (frame) {
			return frame.getPixel(x, y);
		}
	}

	/**
	 * Ends the game and stops the server.
	 */
	public void stop() {
		endGame();
		try {
			server.stop();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Ends the activity; its onDestroy ends the game thread and saves. CtrlManager lives on in the
	 * process, so once the thread has ended, its screens, popups and network wait are closed for
	 * the next start; and the thread of a loading bar still filling ends as with the process.
	 */
	private void endGame() {
		MyCanvas loading = canvas();
		channel.stop();
		controller.pause().stop().destroy();
		try {
			game.join(10000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		CtrlManager.getInstance().openFile(-1);
		CtrlManager.getInstance().clearPopup();
		CtrlManager.endLoading();
		loading.fxLoadingProgress = 100 << 8;
	}

	/**
	 * Waits until the thing of the id is on the map, and returns it.
	 */
	public GameObject object(int id) {
		waitFor(() -> ObjectManager.getInstance().findObjectById(id) != null);
		return ObjectManager.getInstance().findObjectById(id);
	}

	/**
	 * A tap on the middle of a thing on the map.
	 */
	public void tap(GameObject o) {
		hold(GameMap.getInstance().getWorldToScreenX(o) * Const.VIEW_PORT_SCALE,
				(GameMap.getInstance().getWorldToScreenY(o) - o.height / 2) * Const.VIEW_PORT_SCALE, 1);
	}

	/**
	 * Taps the row of a list of the popup on top, or else of the current screen, that shows the
	 * text (a menu row "-n-text" too), once the row is there.
	 */
	public void pick(int listId, String text) {
		int[] row = { -1 };
		waitFor(() -> {
			ScreenBase s = CtrlManager.getInstance().getCurrentPopUp();
			ItemBase c = (s != null ? s : screen()).getCtrl(listId);
			if (c instanceof StringList) {
				java.util.Vector rows = ((StringList) c).strVector;
				for (row[0] = 0; row[0] < rows.size(); row[0]++) {
					Object line = rows.elementAt(row[0]);
					String shown = "";
					if (line instanceof AdvancedString) {
						for (int i = 0; i < ((AdvancedString) line).contentVector.size(); i++) {
							shown += ((AdvancedString) line).getStrAt(i);
						}
					} else {
						shown = String.valueOf(line);
					}
					if (shown.startsWith(text) || shown.endsWith("-" + text)) {
						return true;
					}
				}
			}
			return false;
		});
		tapRow(listId, row[0]);
	}

	/**
	 * Taps a cell of a grid of the popup on top, or else of the current screen.
	 */
	public void tapCell(int gridId, int index) {
		ScreenBase s = CtrlManager.getInstance().getCurrentPopUp();
		Grid g = (Grid) (s != null ? s : screen()).getCtrl(gridId);
		tap(g.getGridPosX(index) + g.borderW + 4, g.getGridPosY(index) + g.borderH + 4);
	}

	/**
	 * The local record as the game saved it.
	 */
	public RecordData savedRecord() {
		RecordData r = new RecordData();
		r.read(new DataInputStream(controller.get().openSaveFileInputStream("sking_2012a.sav")));
		return r;
	}

	/**
	 * Taps a row of a list of the popup on top, or else of the current screen.
	 */
	public void tapRow(int listId, int row) {
		ScreenBase s = CtrlManager.getInstance().getCurrentPopUp();
		StringList list = (StringList) (s != null ? s : screen()).getCtrl(listId);
		tap(list.px + 40, list.py + list.LINEHEIGHT * row + list.LINEHEIGHT / 2 + 2);
	}

	// while held, the game thread waits after posting its frame (parked) instead of going on
	private final Object gate = new Object();
	private boolean held, parked;

	/**
	 * Runs an answer of the UI thread, which may paint as the game thread does, while the game
	 * thread waits after posting its next frame: so the two never paint at once, even when a
	 * frame outlasts the wait in frames.
	 */
	private void betweenFrames(Runnable answer) {
		synchronized (gate) {
			held = true;
		}
		try {
			frames(1);
			synchronized (gate) {
				while (!parked && game.isAlive()) {
					gate.wait(10);
				}
			}
			answer.run();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		} finally {
			synchronized (gate) {
				held = false;
				gate.notifyAll();
			}
		}
	}

	/**
	 * Another player in the game: a connection of its own registers the account and makes a role,
	 * which enters the first map where a new role stands; it returns once the role is made. Closing
	 * the socket takes it out.
	 */
	public Socket otherPlayer(String name) throws IOException {
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.port());
		ByteArrayOutputStream register = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(register);
		d.writeShort(1);
		d.writeInt(server.accounts.serverIds[0]);
		d.writeUTF(name);
		d.writeUTF(PASSWORD);
		d.writeByte(0);
		d.writeShort(0);
		d.writeShort(99);
		d.writeShort(99);
		ByteArrayOutputStream create = new ByteArrayOutputStream();
		d = new DataOutputStream(create);
		d.writeShort(2008);
		d.writeInt(0);
		d.writeUTF("role" + name);
		d.writeByte(1);
		d.writeByte(0);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		for (ByteArrayOutputStream b : new ByteArrayOutputStream[] { register, create }) {
			out.writeShort(0x2002);
			out.writeShort(b.size());
			out.writeByte(0);
			b.writeTo(out);
		}
		out.flush();
		waitFor(() -> server.accounts.byName.containsKey(name) && !server.accounts.byName.get(name).roles.isEmpty());
		return socket;
	}

	/**
	 * The surface: lockCanvas hands out a canvas over a bitmap, and a posted frame is copied for
	 * the test to read.
	 */
	private class FrameHolder implements SurfaceHolder {
		private final Bitmap drawing = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (frame) {
				frame.eraseColor(0);
				new Canvas(frame).drawBitmap(drawing, 0, 0, null);
			}
			posted++;
			synchronized (gate) {
				while (held) {
					parked = true;
					try {
						gate.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				parked = false;
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, WIDTH, HEIGHT);
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}

	/**
	 * A press of the HUD button of the action (its image, which gives it its size, is missing),
	 * between frames.
	 */
	public void hud(String action) {
		betweenFrames(() -> {
			for (Object b : MyCanvas.keyboard.buttons) {
				if (((Button) b).action.equals(action)) {
					canvas().onButtonClicked((Button) b);
				}
			}
		});
	}

	/** The event a tap on a control of the current screen gives it (notifyEvent 7), between frames. */
	public void event(int ctrlId) {
		betweenFrames(() -> screen().notifyEvent((byte) 7, screen().getCtrl(ctrlId)));
	}

	/**
	 * The event a tap on a control of the popup on top gives it, between frames, the game kept
	 * still until done holds: a thread the event starts, which draws on the game's buffers (the
	 * recharge's HTTP answer), then doesn't draw while a frame does.
	 */
	public void event(int ctrlId, Callable<Boolean> done) {
		betweenFrames(() -> {
			ScreenBase s = CtrlManager.getInstance().getCurrentPopUp();
			s.notifyEvent((byte) 7, s.getCtrl(ctrlId));
			try {
				for (long end = System.currentTimeMillis() + MAX_MILLIS; !done.call();) {
					if (System.currentTimeMillis() > end) {
						throw new AssertionError("the event's work did not end");
					}
					Thread.sleep(1);
				}
			} catch (AssertionError e) {
				throw e;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
