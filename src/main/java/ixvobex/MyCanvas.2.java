package ixvobex;
import com.syvavan.aszj.ButtonListener;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.SoundScript;
import com.syvavan.aszj.VitualJoystick;
import com.syvavan.aszj.VitualKeyboard;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.network.ThreadSocket;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.util.ArenaAnimationUtil;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

import ixvobex.game.Bag;
import ixvobex.game.Equipment;
import ixvobex.game.MulRandomArenaData;
import ixvobex.game.MyRole;
import ixvobex.game.ObjectManager;
import ixvobex.model.FindPathModel;
import ixvobex.model.MessageCenterModel;
import ixvobex.windows.ActorSelScreen;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.TournamentResult;

public class MyCanvas implements Runnable, EventListener, Observer,
		ButtonListener {
	public static int globalAnimCounter = 0x0000F000;
	private static int pointerX = -1;
	private static int pointerY = -1;
	public static EffectsManager effectsManager = new EffectsManager(0, 0);

	public static MyRole player = null;
	public static GameSetting sGameSetting = new GameSetting();

	public static ThreadSocket socket = null;
	public static boolean LOG_IN_GAME_SERVER_SUCCESS = false;
	private static boolean PLAYER_READY_TO_PLAY = false;

	public static VitualJoystick joystick = new VitualJoystick();

	public static VitualKeyboard keyboard = new VitualKeyboard();

	public int state = 0;

	public static long playTimeInMs = 0;

	public static int sFxDeltaTime = 0;

	public static byte FPS = 21;

	/**
	 * Integer division: at 21 FPS this gives 47, not 47.6.
	 */
	public static int FRAME_TIME = 1000 / FPS;

	public static GuildScript gscript = null;

	public static SmartGuidingLevelUpScript slscript = null;

	public static SmartGuidingMapScript smscript = null;

	public ObjectManager objectManager = null;

	private int shortcutLineIndex = 0;

	private StopWatch frameTime = StopWatch.getInstance();

	private int fps;
	private int maxFPS;

	private int fxMinimapTimer = 0;

	public Vector teamPlayers;

	public int pkMode;

	public MulRandomArenaData mulRandomArenaData;

	public int currentMap;

	public int currentMapFileId;

	public String currentMapName;

	private String[] tournmentRuesult;

	private int gonggaoTimer;

	long timeStamp;

	int deltaTime;

	int fxPlayerDeltaTime;

	int animationTimer;

	private boolean playLogoSound;

	int alpha;

	private boolean showJiaoXueOnce;

	private boolean hasJiaoxuePop;

	GameMap map;

	int[] mapClickArea;

	int[] headClickArea;

	int[] teamClickArea;

	GameImage logoImage;

	StopWatch pingStartTimer;

	StopWatch pingDelayTimer;

	SoundScript soundScript;

	int[] sceneTouchArea;

	Vector debugVector;

	public void run() {
		try {
			deltaTime = (int) (System.currentTimeMillis() - timeStamp);

			sFxDeltaTime = Fx32.fxThousandValueOf(deltaTime);
			fxPlayerDeltaTime = sFxDeltaTime;

			// Only the player's movement step is capped at 25 in these fixed-point units, so one
			// long frame cannot move the role far; every other system still gets the full
			// sFxDeltaTime.
			if (fxPlayerDeltaTime > 25) {
				fxPlayerDeltaTime = 25;
			}
			timeStamp = System.currentTimeMillis();

			playTimeInMs += deltaTime;
			resetKey();
			animationTimer += deltaTime;
			// The counter ticks at most once per call once 83 ms have built up, and the remainder
			// is dropped. At 21 FPS (about 47 ms a frame) it ticks about every second frame.
			if (animationTimer > 83) {
				globalAnimCounter++;
				// Keeps the counter to 16 bits, so 0xFFFF wraps to 0.
				globalAnimCounter &= 0x0000FFFF;
				animationTimer = 0;
			}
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

				// -1 means the notice timer is off. Otherwise it fires once after 768 ms, showing
				// the tutorial popup on the first run and the notice after that.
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
					// The level-up guide only advances while no UI is open and the role has auto
					// state 0 and state 1. Otherwise its timer goes back to 0.
					if (slscript != null && slscript.isScriptActive()) {
						if (!CtrlManager.getInstance().hasUiDisplaying()
								&& (player.getAutoState() == 0 && player
										.getState() == 1)) {
							slscript.update(sFxDeltaTime);
						} else if (slscript.timer != 0) {
							slscript.timer = 0;
						}
					}
				}

				// The arena result waits at least 768 ms and also until no UI is open. It is then
				// shown once and the data is dropped.
				if (mulRandomArenaData != null && mulRandomArenaData.timer != -1) {
					mulRandomArenaData.timer += deltaTime;
					if (mulRandomArenaData.timer > 256 * 3
							&& !CtrlManager.getInstance().hasUiDisplaying()) {
						mulRandomArenaData.timer = -1;
						mulRandomArenaData.showResult();
						mulRandomArenaData = null;
					}
				}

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

				// This runs on every frame where the counter is a multiple of 5, so several
				// entries can go during one tick.
				if (globalAnimCounter % 5 == 0) {
					if (!debugVector.isEmpty()) {
						debugVector.remove(0);
					}
				}
				// State can change during the updates above, so the world update runs only if the
				// game is still in play.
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
				// Reset after a possible loadState(2), so the first play frame's delta leaves out
				// the loading time.
				timeStamp = System.currentTimeMillis();
				break;

			default:
				break;
			}
			// A release is consumed after one frame. A press loses only its flag, so it is handled
			// once while its position is kept.
			if (Utils.isPointerPressedReleased(pointerX, pointerY)) {
				pointerX = pointerY = -1;
			} else if (pointerX != -1 && pointerY != -1) {
				// 去除PRESSED标志
				pointerX = pointerX & ~Const.FLAG_POINTER_PRESSED;
				pointerY = pointerY & ~Const.FLAG_POINTER_PRESSED;
			}
			// lastReadFrameTime of -1 means nothing has been read yet, so no timeout applies.
			if (socket != null && socket.isReady()) {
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
			// maxFPS holds the frame count of the last full second.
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
	 * fps must not be 0, or the division throws.
	 */
	public static void setFps(byte fps) {
		FPS = fps;
		FRAME_TIME = 1000 / FPS;
	}

	public void pointerPressed(int x, int y, Object touch) {
		if (state == 0)
			return;
		boolean joystickPressed = false;
		boolean keyboardPressed = false;
		if (CtrlManager.getInstance().hasUiDisplaying()) {
			// 将屏幕上的坐标转换为UI坐标
			x = (int) ((x - Const.UI_SCREEN_WIDTH / 2) / Const.UI_SCALE + 400);
			y = (int) ((y - Const.UI_SCREEN_HEIGHT / 2) / Const.UI_SCALE + 240);
			pointerX = x | Const.FLAG_POINTER_PRESSED;
			pointerY = y | Const.FLAG_POINTER_PRESSED;
		} else {
			joystickPressed = joystick.pointerPressed(x, y, touch);
			keyboardPressed = keyboard.pointerPressed(x, y);
			if (!joystickPressed && !keyboardPressed) {
				if (Utils.isPointerInArea(x, y, headClickArea[0],
						headClickArea[1], headClickArea[2], headClickArea[3])) {
					CtrlManager.getInstance().openFile(11);
					Global.gSoundScript.playEventSound(100, null);
				} else if (Utils.isPointerInArea(x, y, mapClickArea[0],
						mapClickArea[1], mapClickArea[2], mapClickArea[3])) {
					((PopupMenu) CtrlManager.getInstance().openFile(17))
							.setList(69, -1, "", null);// 游历
					Global.gSoundScript.playEventSound(100, null);
				} else if (isTeamHudPressed(x, y)) {
					((PopupMenu) CtrlManager.getInstance().openFile(17))
							.setList(71, -1, "", null);// 组队
					Global.gSoundScript.playEventSound(100, null);
				} else if (Utils.isPointerInArea(x, y, sceneTouchArea[0],
						sceneTouchArea[1], sceneTouchArea[2], sceneTouchArea[3])) {
					// Scene touches are scaled into viewport coordinates before they are flagged.
					// HUD hits above take priority and set no pointer.
					x /= Const.VIEW_PORT_SCALE;
					y /= Const.VIEW_PORT_SCALE;
					pointerX = x | Const.FLAG_POINTER_PRESSED;
					pointerY = y | Const.FLAG_POINTER_PRESSED;
				}
			}
		}
	}

	/**
	 * The area is rebuilt on every call. Its height grows per team member, 52 px each (40 for
	 * HUD_RES_VERSION 1), so 3 members give 156 px.
	 */
	private boolean isTeamHudPressed(int x, int y) {
		boolean z = false;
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

	public void pointerReleased(int x, int y, Object touch) {

		if (state == 0)
			return;
		if (CtrlManager.getInstance().hasUiDisplaying()) {
			// 将屏幕上的坐标转换为UI坐标
			x = (int) ((x - Const.UI_SCREEN_WIDTH / 2) / Const.UI_SCALE + 400);
			y = (int) ((y - Const.UI_SCREEN_HEIGHT / 2) / Const.UI_SCALE + 240);

			// A drag that ends keeps its last dragged coordinates and only adds the released flag.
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

	public static void sResetKey() {

		pointerX = -1;
		pointerY = -1;
	}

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
						// Draws the fade overlay over the logo at level 10 - alpha.
						GameImage.paintTransImage(g, 0, 0, Const.SCREEN_WIDTH,
								Const.SCREEN_HEIGHT, 10 - alpha, 0);
					}

				}
				// The logo sound plays once, on the first logo paint.
				if (!playLogoSound) {
					playLogoSound = true;
					Global.gSoundScript.preload();
					Global.gSoundScript.playEventSound(4, null);
				}
				break;

			case 2:
				// The scene is skipped under open UI unless forced, while the hurt flicker is
				// always drawn.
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

	public void hideNotify() {
		pointerX = pointerY = -1;
	}

	/**
	 * The reads must follow the packet layout exactly: int map id, short x, short y, string name,
	 * short file id, byte portal count, then each portal's fields.
	 */
	public void onChangeMap(Packet p) {

		startLoading();
		setLoadingInfo(30, "检查更新");
		sResetKey();

		freeGameObjects();
		if (map != null) {
			map.destroy();
			getASprite(2);
			getASprite(88);
		}

		int mapId = p.readInt();
		short playerX = p.readShort();
		short playerY = p.readShort();
		currentMapName = p.readString();
		currentMapFileId = p.readShort();

		CtrlManager.getInstance().update(this);

		// portal number
		byte numPortals = p.readByte();
		// The count is a signed byte, so a negative value adds no portals.
		for (int i = 0; i < numPortals; i++) {
			int id = p.readShort();
			int groupId = p.readShort();
			short portalX = p.readShort();
			short portalY = p.readShort();
			String description = p.readString();

			objectManager.generatePortal(id, groupId, portalX, portalY,
					description);
		}
		objectManager.clearMonsterConfigure();
		// currentMap changes only after the portals are built from the packet.
		currentMap = mapId;
		player.onChangeMap(playerX, playerY);

		FindPathModel.getInstance().findPath(
				FindPathModel.getInstance().targetMapID, 0, 0, false);

	}

	/**
	 * Old resources are freed before the map loads. The guide scripts are set up from the saved
	 * ids and the player level.
	 */
	public void enterGame(int mapId) {
		if (ActorSelScreen.instance != null) {
			ActorSelScreen.instance.destroyActorSel();
		}

		GameImage.cleanMapResources();
		GameImage.cleanScreenResource();
		GameImage.cleanBspriteCache();
		if (sGameSetting.guildScriptId != -1 && player.level < 15) {
			if (gscript == null) {
				gscript = new GuildScript();
				gscript.loadScript("jiaocheng.properties");
				gscript.initialize(sGameSetting.guildScriptId);
			}

		} else {
			gscript = null;
		}
		if (sGameSetting.smartGuidingScriptLevelUpId != -1) {
			if (slscript == null) {
				slscript = new SmartGuidingLevelUpScript();
				slscript.loadScript("smartguiding_levelup.properties");
				if (slscript.isScriptActive()) {
					if (slscript.scriptId != -1) {
						slscript.initialize(sGameSetting.smartGuidingScriptLevelUpId);
					}
					// The level-up guide stays inactive while the player is below one level under
					// the current command's level.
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

		map = GameMap.getInstance();

		// The player is registered with the map before loadMap, and the camera is placed on the
		// player before the effects scroll is synced.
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
		endLoading();
		CtrlManager.getInstance().openFile(-1);
		CtrlManager.getInstance().showPopBack();
		if (player.getArenaState() == 3) {
			ArenaAnimationUtil.getInstance().setdrawVS(true);
		}

		// 比武通知
		if (tournmentRuesult != null) {
			getTournmentResult();
		}
		// 更新PK模式
		setPkMode(pkMode);
		// While the login notice timer is running, path points, companion and map guide are
		// skipped for this entry.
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
				// The map guide runs (timer 0) only on its command's map. A timer of -1 holds it.
				if (currentMap == smscript.currentCmdMap) {
					smscript.timer = 0;
				} else {
					smscript.timer = -1;
				}
			}
		}
		keyboard.setShortcutLineIndex(shortcutLineIndex);

		soundScript.playEventSound(1,
				new Integer(mapId));

		System.gc();

	}

	private void getTournmentResult() {
		TournamentResult tr = ((TournamentResult) CtrlManager.getInstance()
				.openFile(33));
		// Expects three entries. The array is cleared so the result shows once.
		tr.setTitleName(tournmentRuesult[0], tournmentRuesult[1],
				tournmentRuesult[2]);
		tournmentRuesult = null;
	}

}
