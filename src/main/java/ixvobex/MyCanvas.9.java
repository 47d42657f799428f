package ixvobex;

import com.syvavan.aszj.Button;
import com.syvavan.aszj.ButtonListener;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.SoundScript;
import com.syvavan.aszj.VitualJoystick;
import com.syvavan.aszj.VitualKeyboard;
import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.network.ThreadSocket;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Utils;
import java.util.Hashtable;

import ixvobex.game.Bag;
import ixvobex.game.Equipment;
import ixvobex.game.GameItem;
import ixvobex.game.MyRole;
import ixvobex.game.ObjectManager;
import ixvobex.game.QuickItemKey;
import ixvobex.game.TaskDetailSubData;
import ixvobex.model.FindPathModel;
import ixvobex.model.MessageCenterModel;
import ixvobex.model.MessageModel;
import ixvobex.windows.BagAndEquipAndRoleAttriBase;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.ThingsToDoScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;

public class MyCanvas implements Runnable, EventListener, Observer, ButtonListener {

	public static MyRole player = null;
	public static ThreadSocket socket = null;
	public static VitualJoystick joystick = new VitualJoystick();
	public static VitualKeyboard keyboard = new VitualKeyboard();
	public static int sFxDeltaTime = 0;
	public static GuildScript gscript = null;

	public int state = 0; // 游戏状态

	public boolean isLoading(){return state == 3;};
	public boolean isGaming(){return state == 2;};

	public ObjectManager objectManager = null;

	private int shortcutLineIndex = 0; // 物品快捷键的行号

	public int currentMap; // 当前地图的标识
	public String currentMapName; // 当前的地图标签名

	Hashtable taskFindPathTable; // 任务寻路数据
	int[] mapClickArea;
	int[] headClickArea;
	SoundScript soundScript;
	int[] sceneTouchArea;

	@Override
	public void update(Object observeable) {
		// Only ThreadSocket notifications are handled, and only once the socket is ready. A
		// missing record or an empty account name leads to visitor registration instead of login.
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

						// The last map name comes from the record before any server reply arrives.
						currentMapName = record.lastMapName;
						setLoadingInfo(10, "登录服务器");
					} else {
						// Without a saved password no login request is sent, and only a popup is
						// shown.
						CtrlManager.openWaittingPopUpBox("没有保存密码");
					}
				}

			}
		}
	}

	// 剧情对话框
	void scriptShowStory(String caption, String str) {
		CtrlManager.getInstance().openConfirmPopUpBox(null, //
				caption, //
				str, "确定", "", 0,
				3, 0);
	}

	// 点击 Npc
	void scriptClickNpc(String name) {
		GameObject npc = objectManager.findObjectByName(name);
		if (npc != null) {
			player.aimAt(npc);
			player.setMoveTarget(npc.worldPosition, 0);
		}
	}

	// 寻路到某一坐标点
	void scriptFindPath(int mapId, int x, int y) {
		FindPathModel.getInstance().findPath(mapId, x, y, true);
		CtrlManager.getInstance().openFile(-1);
	}

	// 测试是否在某坐标附近的范围内
	boolean scriptCheckNearPosition(int mapId, int worldX, int worldY) {
		final int DIST_SCALE = 16;
		// Both target coordinates are scaled by 16 before the check, so (10, 20) becomes (160,
		// 320). The scaled distance must be at most 12288, and a different mapId always fails.
		return currentMap == mapId && player.worldPosition.distanceFastFx(worldX * DIST_SCALE, worldY * DIST_SCALE) <= 12288;
	}

	/** 预缓存 uires 资源 */
	private void preloadUiImage() {

		String img_path = "uires/";
		// Images are created ahead of use. Only _gezi_xuankuang_04 goes through the True variant.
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

		// This sound plays on every call, even when the horse item is missing and no ride starts.
		Global.gSoundScript.playEventSound(303, null);
	}

	/** 物品到期返回 */
	private void onItemExpireReturn(Packet packet) {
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
		// Entries are keyed by the boxed task id, so a second put for the same task replaces the
		// first. taskFindPathTable must be set before this is called.
		taskFindPathTable.put(new Integer(value.taskId), value);
	}

	/** 取得指定任务的寻路数据 */
	public TaskDetailSubData getTaskFindPathData(int tempTaskId) {
		return (TaskDetailSubData) taskFindPathTable.get(new Integer(tempTaskId));
	}

	/** 任务事件，3 为可交付 */
	private void onTaskEvent(int taskId, int taskEvent) {
		if (taskEvent == 3) { // 可提交
			TaskDetailSubData data = getTaskFindPathData(taskId);
			if (data != null && data.triggerPathFinding()) { // 可以立刻寻路
				CtrlManager.openConfirmPopUpBox(this, data.taskName, "是否立即交付任务？", CtrlManager.makeMyConfirmEvent((byte) 100),
						CtrlManager.makeMyConfirmEvent((byte) 101)).setSoftKey("寻路", "取消");

				// confirmContext is assigned after the popup opens. processConfirmEvent reads it
				// back and casts it to TaskDetailSubData for cases 100 and 104.
				ConfirmPopUpBox.confirmContext = data;
			}
		}

		// The entry is removed after every event, not only event 3, so later lookups for this task
		// return null. Case 100 later reads the data from ConfirmPopUpBox.confirmContext, not from
		// this table.
		taskFindPathTable.remove(new Integer(taskId));
	}
	
	/**
	 * Both the stored event codes and the cases here pass through makeMyConfirmEvent, so they
	 * compare in the same mapped form. Case 100 goes to the submit point (mapID2, submit
	 * coordinates) and case 104 to the done point (mapID, done coordinates).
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
			// If the renew cost is above player.yuanbao, a popup whose confirm is event 103 opens
			// and nothing is sent.
			if (Bag.getInstance().getRenewItemCoin() > player.yuanbao) {
				CtrlManager.getInstance().openConfirmPopUpBox(this, "金币不足", "金币不足，请先充值,按确认键进入充值界面.", CtrlManager.makeMyConfirmEvent((byte) 103));
				return;
			}

			GameItem tempItem = Bag.getInstance().getGameItem(Bag.getInstance().getRenewItemIndex());
			RequestMaker.sendActiveItem(tempItem.itemLowID, tempItem.itemHighID);
			break;

		// Any open UI is closed first, then file 17 is cast to PopupMenu and given list 66.
		case 103: {
			if (CtrlManager.getInstance().hasUiDisplaying()) {
				CtrlManager.getInstance().openFile(-1);
			}

			PopupMenu menu = (PopupMenu) CtrlManager.getInstance().openFile(17);
			menu.setList(66, -1, "", null);
		}
			break;

		default:
			break;
		}
	}

	void onNpcDialogOpen() {
		if (gscript != null) {
			gscript.onNpcDialogOpen();
		}
	}

	// 背包界面打开时提示物品冷却信息
	private void addResponseToBag(String info) {
		ScreenBase currentScreen = CtrlManager.getInstance().getCurScreen();
		// The popup appears only when the bag screen is current and the text starts with the
		// cooldown prefix.
		if (currentScreen instanceof BagAndEquipAndRoleAttriBase && info.startsWith("物品还未冷却")) {
			CtrlManager.openWaittingPopUpBox(info);
		}
	}

	private void paintWhenLogining() {
	}

	public void initialize() {
		if (Const.HUD_RES_VERSION == 1) {
			joystick.initialze(68, Const.UI_SCREEN_HEIGHT - 69);
		} else {
			joystick.initialze(115, Const.UI_SCREEN_HEIGHT - 115);
		}
		keyboard.initialize();

		// The areas are laid out as [x, y, width, height]. For example, mapClickArea starts
		// MINI_MAP_SIZE_X from the right edge. The arrays need at least four slots before this
		// runs.
		sceneTouchArea[2] = Const.UI_SCREEN_WIDTH - 181;
		sceneTouchArea[3] = Const.UI_SCREEN_HEIGHT - 170;
		sceneTouchArea[0] = 0;
		sceneTouchArea[1] = 65;

		mapClickArea[0] = Const.UI_SCREEN_WIDTH - GameMap.MINI_MAP_SIZE_X;
		mapClickArea[1] = 0;
		mapClickArea[2] = GameMap.MINI_MAP_SIZE_X;
		mapClickArea[3] = GameMap.MINI_MAP_SIZE_Y;

		// HUD version 1 overwrites sceneTouchArea and is the only path that fills headClickArea.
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
		// Button and quick-key handlers play sounds through Global.gSoundScript, so it is assigned
		// here at the end of initialize.
		Global.gSoundScript = soundScript;
	}

	@Override
	public void onButtonClicked(Button button) {
		if (button.action.equals("attack")) {
			player.updateKeyPress(17, 17, -1, -1, sFxDeltaTime);
		} else if (button.action.equals("message_center")) {
			// Outside the arena battle state this button does nothing and plays no sound.
			if (player.isArenaStateBattle()) {
				if (!MessageCenterModel.getInstance().isInFreshTime()) {
					CtrlManager.getInstance().openFile(53);
				} else {
					MessageModel msg = MessageCenterModel.getInstance().getCurrentMessage();
					// The confirm and cancel event codes are derived from the message type: type 1
					// gives 10 and 16.
					CtrlManager.openConfirmPopUpBox(this, msg.title, msg.content, (byte) (msg.type + 9),
							(byte) (msg.type + 15));
					MessageCenterModel.getInstance().exitFreshTime();
				}
				Global.gSoundScript.playEventSound(100, null);
			}
		} else if (button.action.equals("game_menu")) {
			CtrlManager.getInstance().openFile(61);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("vip_shop")) {
			CtrlManager.getInstance().openFile(62);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("chat_room")) {
			CtrlManager.getInstance().openFile(19);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("switch_shortcut")) {
			// This toggles between rows 0 and 1 (0 becomes 1, 1 becomes 0) and relies on the index
			// starting at 0.
			shortcutLineIndex = 1 - shortcutLineIndex; // 在两行快捷键之间切换
			keyboard.setShortcutLineIndex(shortcutLineIndex);
			Global.gSoundScript.playEventSound(3, null);
		} else if (button.action.equals("switch_aim")) {
			player.updateKeyPress(11, 11, -1, -1, sFxDeltaTime);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("task_screen")) {
			// Any open UI is closed before the task screen opens, and file 72 is cast to
			// ThingsToDoScreen.
			if (CtrlManager.getInstance().hasUiDisplaying()) {
				CtrlManager.getInstance().openFile(-1);
			}
			((ThingsToDoScreen) CtrlManager.getInstance().openFile(72)).setCurTabIndex(0);
			Global.gSoundScript.playEventSound(100, null);
		} else if (button.action.equals("email")) {
			CtrlManager.getInstance().openFile(28);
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
		// The index must lie within QuickItemKey.quickKey. An empty slot does nothing.
		QuickItemKey aQuickItemKey = QuickItemKey.quickKey[index];
		if (aQuickItemKey == null) {
			return;
		}

		// Type 0 is an item and any other type is a skill. For items the order is: before-use
		// hook, send, end the ride, horse handling, then a 1000 cooldown on the item's type id.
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
				QuickItemKey.setColdTime((byte) aQuickItemKey.type, aQuickItemKey.itemTypeId, 1000);
			} else {
				player.onRideTerminated();
				player.useSkill(aQuickItemKey.displayID);
			}
		}
	}

	/** 修改默认交互的标记 */
	public void setDefaultAction(int defaultInteraction) {
		// Only 1 selects the anjian_gj image, and every other value selects anjian_dh.
		if (defaultInteraction == 1) {
			keyboard.attackButton.setImageOnly(0, GameImage.createOverAllGameImageTrue(Const.HUD + "anjian_gj"));
		} else {
			keyboard.attackButton.setImageOnly(0, GameImage.createOverAllGameImageTrue(Const.HUD + "anjian_dh"));
		}
	}

	public void showDebugString(String str) {

	}

}
