/*
 * Runs the NPC conversation popup. It shows the NPC's speech as paged text, the NPC's name and
 * portrait, and a list of options, each tied to a task id. onInit must run first because it binds
 * the text, list and portrait widgets that every other method uses. setNPCDialog then fills the
 * text and the list, and setNpc refreshes the name and portrait and chooses between the reading
 * state and the option-selection state. notifyEvent receives list selections, input results and
 * confirm answers, and processNPCDialog closes the popup and dispatches on the chosen task id. The
 * static npcId outlives each dialog so that a repeat visit to the same NPC can go straight to its
 * options.
 */
package ixvobex.windows.popbox;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.AbstractImage;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Hashtable;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.MyRole;
import ixvobex.ui.Edit;
import ixvobex.windows.ArenaRankList;
import ixvobex.windows.BagAndEquipAndRoleAttriBase;
import ixvobex.windows.ChatInsertAnyOne;
import ixvobex.windows.CompanionJinghuaScreen;
import ixvobex.windows.CompanionLingxingScreen;
import ixvobex.windows.CompanionPingzhiScreen;
import ixvobex.windows.CompanionSkillForgetScreen;
import ixvobex.windows.CompanionSkillScreen;
import ixvobex.windows.CompanionTiaojiaoScreen;
import ixvobex.windows.MakeEquipScreen;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.RankListScreen;
import ixvobex.windows.TaskDetailScreen;
import ixvobex.windows.WareHouseScreen;

public class NPCDialog extends ScreenBase {
	/**
	 * Holds the NPC id from the previous setNpc call; setNpc compares it with the player's current
	 * NPC before overwriting it.
	 */
	public static int npcId = -1;
	public static int imageId = -1;
	private static boolean showWordsOnce = true;
	/**
	 * The dialog is either reading the NPC's speech (STATE_SAY) or choosing from the option list
	 * (STATE_SELECT_COMMAND).
	 */
	private static final int STATE_SAY = 0;
	private static final int STATE_SELECT_COMMAND = 1;
	private int state;
	private TextEx aTextEx;

	private ImageBox headImage;
	public Static npcName;

	/**
	 * Layout control ids passed to getCtrl to find widgets.
	 */
	public final int UID_CUSTOMSCREEN127 = 1500;
	public final int UID_IMAGEBOX7 = 1503;
	public final int UID_TEXTEX52 = 1501;
	public final int UID_STRINGLIST7 = 1502;
	public final int UID_IMAGEBOX9 = 1504;

	private StringList list;
	private ImageBox downArrow;
	/**
	 * Maps each list row index to the task id of that row, in the same order the rows were added,
	 * so processNPCDialog can turn getSelIndex into a task id.
	 */
	private Hashtable dialog = new Hashtable(10);
	/**
	 * Maps task id to the option label before any color prefix is added, only for ids 2..1000;
	 * rank and warehouse screens use it as their title.
	 */
	private Hashtable content = new Hashtable(10);
	/**
	 * Paging state for the speech text; setNPCDialog derives pageHeight and maxPage.
	 */
	private int currentPage = 0, maxPage = 1, pageHeight = 0;
	/**
	 * Page-turn animation, inserted while reading the speech and removed when the option list has
	 * focus.
	 */
	private ASpriteInstance flipPageAnim;

	/**
	 * On a repeat visit to the same NPC with options already loaded, focuses the list and enters
	 * selection mode; otherwise it restarts at the first speech page with the flip animation. It
	 * then refreshes the name and portrait from the player's NPC context.
	 */
	public void setNpc() {
		MyRole p = MyCanvas.player;

		// This check must come before npcId is overwritten below, or every call would count as a
		// repeat visit.
		if (npcId == p.npcContext_npcId && list.getLineCount() > 0) {
			list.setVisible(true);
			setCtrlFocus(list);
			state = STATE_SELECT_COMMAND;
			// In this branch the state is always selection, so the finger shows and the flip
			// animation is removed.
			showFinger = (state == STATE_SELECT_COMMAND);
			if (showFinger) {
				removeASpriteInstance(flipPageAnim);
			} else {
				insertASpriteInstance(flipPageAnim);
			}
		} else {
			showWordsOnce = false;
			npcId = npcId;
			currentPage = 0;
			state = STATE_SAY;
			showFinger = (state == STATE_SELECT_COMMAND);

			if (showFinger) {
				removeASpriteInstance(flipPageAnim);
			} else {
				insertASpriteInstance(flipPageAnim);
			}
		}

		npcName.setText(p.npcContext_npcName);

		// Stored after the comparison so the next call compares against this NPC.
		npcId = p.npcContext_npcId;
		imageId = p.npcContext_imageId;

		GameImage image = getHeadImage(imageId);
		if (image == null) {
			// getHeadImage returns null for NPCs without a portrait, so the box is hidden rather
			// than drawn empty.
			headImage.hide();
		} else {
			headImage.image = null;
			headImage.image = image;
			// Sizes the box to the image so the placement below uses its real height.
			headImage.width = image.imgWidth;
			headImage.height = image.imgHeight;

			// Puts the portrait's bottom edge on the top of control 10163: with an anchor py of
			// 400 and an image height of 120, the portrait's py becomes 280.
			headImage.px = ((ImageBox) getCtrl(10163)).px;
			headImage.py = ((ImageBox) getCtrl(10163)).py
					- headImage.height;
			headImage.setVisible(true);
		}

		CtrlManager.getInstance().prepareSceneBuffer();
	}

	/**
	 * Drops the portrait and resets the npcOffset that onInit set to 160 before screen resources
	 * are cleaned.
	 */
	public void destroy() {
		super.destroy();
		headImage.image = null;
		MyCanvas.getInstance().npcOffset = 0;
		AbstractImage.cleanScreenResource();
	}

	/**
	 * True when there is speech text or at least one option.
	 */
	public boolean hasContent() {
		return (!aTextEx.isEmpty()) || list.getLineCount() > 0;
	}

	/**
	 * npcContent[0] is read even when empty, so the array must have at least one entry, and taskID
	 * needs an entry for each option. For ids 2..1000 the caller's npcContent entries are
	 * rewritten in place with a color prefix.
	 */
	public void setNPCDialog(EventListener li, int[] taskID, String[] npcContent) {
		touchDirty();
		aTextEx = (TextEx) getCtrl(UID_TEXTEX52);
		aTextEx.clean();
		dialog.clear();
		content.clear();
		list.clean();
		list.setunableDisplayHead(true);
		// npcContent[0] is the NPC's speech, the remaining entries are menu items
		if (npcContent.length - 1 > 0) {
			int len = npcContent.length - 1;
			final int listTxtColor = 0x282829;
			for (int i = 0; i < len; i++) {
				// The plain label is stored before the color prefix is added, so screen titles get
				// text without color codes.
				if ((taskID[i] >= 2) && (taskID[i] <= 1000)) {
					content.put(new Integer(taskID[i]), npcContent[i + 1]);

					npcContent[i + 1] = AdvancedString.color(listTxtColor)
							+ npcContent[i + 1];

				}

				list.addAdvancedString(AdvancedString.createAdvancedString(
						npcContent[i + 1], list.width));

				dialog.put(new Integer(i), new Integer(taskID[i]));
			}
		}

		// With no options, the text box is widened to 710 and re-initialised to fill the space the
		// list would use.
		if (npcContent.length - 1 == 0) {
			aTextEx.width = 710;
			aTextEx.init();
		}

		showFinger = false;
		if (npcContent[0].length() != 0) {
			AdvancedString ad = aTextEx
					.addString(AdvancedString.color(7886146)
							+ npcContent[0]);

			int h = aTextEx.height;
			// Text shorter than the box fits on one page of its own height; otherwise a page is
			// the box height rounded down to whole small-font lines. With a box of 100, a font
			// height of 18 and text 200 high, the page is 90 and maxPage is 2 plus 1 for the
			// remainder, which makes 3.
			pageHeight = ad.getHeight() < h ? ad.getHeight() : h
					/ Const.fontSmall.getHeight() * Const.fontSmall.getHeight();
			maxPage = ad.getHeight() / pageHeight
					+ (ad.getHeight() % pageHeight == 0 ? 0 : 1);
			currentPage = 0;
		} else {
			// An empty speech string shows the previous popup again instead of paging text.
			CtrlManager.getInstance().showPopBack();

		}
	}

	/**
	 * Clears the text and name before super.onInit and shifts the canvas by npcOffset 160, which
	 * destroy resets to 0.
	 */
	public boolean onInit() {
		fullScreen = true;
		((TextEx) getCtrl(UID_TEXTEX52)).clean();
		((Static) getCtrl(10106)).setText("");
		MyCanvas.getInstance().npcOffset = 160;
		super.onInit();

		useDirtyRect = true;
		headImage = (ImageBox) getCtrl(10164);
		headImage.hide();
		npcName = (Static) getCtrl(10106);
		list = (StringList) getCtrl(UID_STRINGLIST7);
		list.setPerfectHeight4NpcCmdList(3);
		list.txtFocusColor = (0x5e0020);
		list.txtBorderColor = 0xdbb25f;
		list.useFocusColor = false;
		list.clean();
		aTextEx = (TextEx) getCtrl(UID_TEXTEX52);
		aTextEx.clean();
		aTextEx.setMode(262144, true);

		// CONTEXT_SCALE is global, so it is forced to 1 only while the animation is built and then
		// restored for other sprites.
		int s = ASprite.CONTEXT_SCALE;
		ASprite.CONTEXT_SCALE = 1;
		flipPageAnim = ASpriteInstance.createOverAllASpriteInstance(
				"uires/_fanye", 310, 598);
		ASprite.CONTEXT_SCALE = s;
		// Control 99999 is hidden when no game script exists or the script has finished.
		if (MyCanvas.gscript == null || MyCanvas.gscript.isOver()) {
			((Static) getCtrl(99999)).hide();
		}
		// Clears any earlier portrait and removes the screen image stored under the key
		// getHeadImage builds for NPC id 0.
		headImage.image = null;
		GameImage
				.removeScreenGameImage("uires/_NPC_head0000");
		return true;
	}

	/**
	 * Key code 19 triggers the same openFile(-1) call as event type 7 in notifyEvent.
	 */
	public void keyPressed(int clickKey) {
		if (clickKey == 19) {

			CtrlManager.getInstance().openFile(-1);
		}
	}

	/**
	 * Local confirm codes are wrapped by makeMyConfirmEvent before they go to a popup, and
	 * unwrapped in notifyEvent.
	 */
	private static final byte CONFIRM_CREATE_GUILD_OK = 1;
	private static final byte CONFIRM_CREATE_GUILD_CANCEL = 2;
	private static final byte CONFIRM_CANCEL_JOIN_GUILD_OK = 3;
	private static final byte CONFIRM_CANCEL_JOIN_GUILD_CANCEL = 4;
	private static final byte CONFIRM_BIND = 5;

	/**
	 * Task ids that the option list rows carry, as compared in processNPCDialog.
	 */
	private static final int TASK_CREATE_GUILD = 87;
	private static final int TASK_JOIN_GUILD = 86;
	private static final int TASK_CANCEL_JOIN_GUILD = 85;
	private static final int TASK_ACCOUNT_BIND_EMAIL = 81;
	private static final int TASK_ACCOUNT_BIND_PHONE_NUMBER = 82;
	private static final int TASK_ACCOUNT_BIND_SHENFENZHENG = 83;
	private static final int TASK_CONSIGNMENTSTORESCREEN_BUY = 69;
	private static final int TASK_CONSIGNMENTSTORESCREEN_SELL = 70;
	private static final int TASK_PET_SKILL_CLEAR = 71;
	private static final int TASK_PET_SKILL_SLOT = 72;
	private static final int TASK_PET_REFINE = 73;
	private static final int TASK_PET_CHANGE_LINGXING = 74;
	private static final int TASK_PET_CHANGE_PINGZHI = 75;
	private static final int TASK_PET_CHANGE_XINGGE = 76;

	/**
	 * Tells notifyEvent which request an input popup was answering, through InputPopUpBox.context.
	 */
	private static final int INPUT_CONTEXT_GUILD_NAME = 1;
	private static final int INPUT_CONTEXT_BIND_INFO = 2;
	private static final int INPUT_CONTEXT_DUIHUANMA = 3;

	/**
	 * Indexed by taskId - 81, so tasks 81, 82 and 83 use entries 0, 1 and 2.
	 */
	public static final String[] BIND_TYPE_NAME = { "邮箱", "手机号码", "身份证号" };
	/**
	 * Remembers the bind task between the input popup and its confirmation.
	 */
	private int taskId;
	/**
	 * Trimmed user input, kept until CONFIRM_BIND sends it.
	 */
	String bind = "";

	/**
	 * Confirm answers arrive as wrapped events and are handled first; all other event types are
	 * raw UI events.
	 */
	public void notifyEvent(byte eventType, ItemBase obj) {
		touchDirty();
		if (CtrlManager.isMyConfirmEvent(eventType)) {

			byte myConfirmEvent = CtrlManager.makeMyConfirmEvent(eventType);
			switch (myConfirmEvent) {
			// 请求创建帮派
			case CONFIRM_CREATE_GUILD_OK:

				// Asks for a guild name of 1 to 5 characters and tags the input with the
				// guild-name context.
				CtrlManager.getInstance().openInputPopUpBox(this, "取名吧，最多5个字符。", 1, 5,
						INPUT_CONTEXT_GUILD_NAME);
				break;
			case CONFIRM_CREATE_GUILD_CANCEL:
				break;

			// 取消加入帮派
			case CONFIRM_CANCEL_JOIN_GUILD_OK:
				CtrlManager.startLoading("正在取消加入公会申请", new short[] { 0x10ce });
				RequestMaker.sendRequestCancelJoinGuild(MyCanvas.player.id);
				break;
			case CONFIRM_CANCEL_JOIN_GUILD_CANCEL:
				break;
			case CONFIRM_BIND:
				// Sends the bind type and value that were saved when the input was accepted.
				RequestMaker.sendRequestAccountBind(MyCanvas.player.id,
						taskId, bind);
				break;
			}
		} else {
			switch (eventType) {
			// Event 1 is a list selection.
			case 1:
				processNPCDialog();
				break;
			case 7:
				CtrlManager.getInstance().openFile(-1);
				break;
			case 5:
				// Event 5 is a finished text input, routed by the context its popup was opened
				// with.
				if (InputPopUpBox.context == INPUT_CONTEXT_GUILD_NAME) {
					String guildName = ((Edit) obj).getString();
					int len = guildName.length();
					// The length is checked again here, and a name outside 1..5 only shows an
					// error.
					if (1 <= len && len <= 5) {
						CtrlManager.startLoading("正在创建公会", new short[] { 0x10ce,
								0x07ff });

						RequestMaker.sendCreateGuild(MyCanvas.player.id,
								guildName);
					} else {
						CtrlManager.openWaittingPopUpBox("名称不符合规范。");
					}
				} else if (InputPopUpBox.context == INPUT_CONTEXT_BIND_INFO) {
					bind = ((Edit) obj).getString();
					bind = bind.trim();
					// Input that is empty after trimming is rejected; otherwise the user confirms
					// the value before CONFIRM_BIND sends it.
					if (bind.length() > 0) {
						CtrlManager.getInstance().openConfirmPopUpBox(this,
								"绑定确认",
								"您输入的" + BIND_TYPE_NAME[taskId - 81] + "是："
										+ bind + "请确认是否正确？",

								CtrlManager.makeMyConfirmEvent(CONFIRM_BIND));

					} else {
						CtrlManager.openWaittingPopUpBox("输入不能为空！");
					}
				} else if (InputPopUpBox.context == INPUT_CONTEXT_DUIHUANMA) {
					bind = ((Edit) obj).getString();
					bind = bind.trim();
					processInput(bind, 0);
				}
				break;
			}
		}
	}

	/**
	 * Accepts only a code of exactly 10 characters that passes Utils.isNumOrLetter; anything else,
	 * null included, only shows an error.
	 */
	public void processInput(String tempStr, int tempInt) {
		if (tempStr != null && Utils.isNumOrLetter(tempStr)
				&& tempStr.length() == 10) {

			RequestMaker.sendExchangeEvent(tempStr);
			CtrlManager.openWaittingPopUpBox("输入成功，正在获取兑换品");
		} else {
			CtrlManager.openWaittingPopUpBox("输入错误，请输入10位字母与数字组成的兑换码");
		}
	}

	/**
	 * With no options it just closes. Otherwise it maps the selected row to its task id, removes
	 * this popup first, and then opens the next screen or sends the request for that task.
	 */
	public void processNPCDialog() {
		if (dialog.size() <= 0) {
			CtrlManager.getInstance().removePopup(this);
			return;
		}
		int index = list.getSelIndex();
		int taskID = ((Integer) dialog.get(new Integer(index))).intValue();

		CtrlManager.getInstance().removePopup(this);
		switch (taskID) {
		case TASK_ACCOUNT_BIND_EMAIL:
		case TASK_ACCOUNT_BIND_PHONE_NUMBER:
		case TASK_ACCOUNT_BIND_SHENFENZHENG:
			taskId = taskID;
			CtrlManager.getInstance().openInputPopUpBox(this,
					"请输入" + BIND_TYPE_NAME[taskID - 81], 1, 20,
					INPUT_CONTEXT_BIND_INFO);
			break;
		// Arena entry: leaves for the arena screen and reports the menu click for the last
		// targeted NPC.
		case 90: {
			CtrlManager.getInstance().showScreenBack();

			CtrlManager.getInstance().openFile(CtrlManager.ENTER_ARENA_SCREEN);

			MyRole p = MyCanvas.player;
			int npc_id = p.lastAimNpc.id;

			RequestMaker.sendClickNpcMenu(p.id, npc_id, taskID);

			CtrlManager.startLoading("竞技", new short[] { 4057 });
		}
			break;
		// Arena rank lists: 88 asks for rank type 2 and 89 for type 1, each titled with its stored
		// label.
		case 88: {

			ArenaRankList ar = (ArenaRankList) CtrlManager.getInstance()
					.openFile(CtrlManager.ARENARANKLIST);
			String strt = (String) content.get(new Integer(taskID));
			ar.setTitleName(strt);
			RequestMaker.sendRequestRankList((byte) 2);
			CtrlManager.startLoading("竞技", new short[] { 0x1008 });
		}
			break;
		case 89: {
			ArenaRankList ar = (ArenaRankList) CtrlManager.getInstance()
					.openFile(CtrlManager.ARENARANKLIST);
			String str = (String) content.get(new Integer(taskID));
			ar.setTitleName(str);
			RequestMaker.sendRequestRankList((byte) 1);
			CtrlManager.startLoading("竞技", new short[] { 0x1008 });
		}
			break;
		// Rank ids 58, 59 and 60 ask for rank types 5, 4 and 3.
		case 58: {

			// 排名信息
			RankListScreen dld = (RankListScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.RANKLIST_SCREEN);

			String strt2 = (String) content.get(new Integer(taskID));
			dld.setTitleName(strt2);
			RequestMaker.sendRequestRankList((byte) 5);
			CtrlManager.startLoading("乱斗", new short[] { 0x1008 });

		}
			break;
		case 59: {

			// 排名信息
			RankListScreen dld = (RankListScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.RANKLIST_SCREEN);

			String strt2 = (String) content.get(new Integer(taskID));
			dld.setTitleName(strt2);
			RequestMaker.sendRequestRankList((byte) 4);
			CtrlManager.startLoading("乱斗", new short[] { 0x1008 });

		}
			break;
		case 60: {

			// 排名信息
			RankListScreen arl = (RankListScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.RANKLIST_SCREEN);

			String strtl = (String) content.get(new Integer(taskID));
			arl.setTitleName(strtl);
			RequestMaker.sendRequestRankList((byte) 3);
			CtrlManager.startLoading("竞技", new short[] { 0x1008 });

		}
			break;
		// The consignment buy and sell screens open only at player level 30 or above.
		case 69: {
			if (MyCanvas.player.level < 30) {
				CtrlManager.getInstance().openWaittingPopUpBox(
						"等级不足30，无法开启寄卖所");
			} else {
				CtrlManager.getInstance().openFile(
						CtrlManager.CONSIGNMENT_BUY);
			}
		}
			break;
		case 70: {
			if (MyCanvas.player.level < 30) {
				CtrlManager.getInstance().openWaittingPopUpBox(
						"等级不足30，无法开启寄卖所");
			} else {
				CtrlManager.getInstance().openFile(
						CtrlManager.CONSIGNMENT_SELL);
			}
		}
			break;
		// Each companion task needs a companion out; it opens the matching screen before telling
		// the server about the menu click.
		case TASK_PET_SKILL_CLEAR: {
			if (MyCanvas.player.companion == null) {
				CtrlManager.getInstance().openConfirmPopUpBox(this, "遗忘技能",
						"未放出宠物！");
			} else {
				openPetSkillForget();
				RequestMaker.sendClickNpcMenu(MyCanvas.player.id,
						MyCanvas.player.lastAimNpc.id, taskID);
			}
		}
			break;
		case TASK_PET_SKILL_SLOT: {
			if (MyCanvas.player.companion == null) {
				CtrlManager.getInstance().openConfirmPopUpBox(this, "技能开格",
						"未放出宠物！");
			} else {
				CompanionSkillScreen css = (CompanionSkillScreen) CtrlManager
						.getInstance().openFile(CtrlManager.COMPANION_SKILL);
				css.setCompanion(MyCanvas.getInstance().player.companion);
				RequestMaker.sendClickNpcMenu(MyCanvas.player.id,
						MyCanvas.player.lastAimNpc.id, taskID);
			}

		}
			break;
		case TASK_PET_REFINE: {
			if (MyCanvas.player.companion == null) {
				CtrlManager.getInstance().openConfirmPopUpBox(this, "进化升级",
						"未放出宠物！");
			} else {
				openPetJinghua();
				RequestMaker.sendClickNpcMenu(MyCanvas.player.id,
						MyCanvas.player.lastAimNpc.id, taskID);
			}
		}
			break;
		case TASK_PET_CHANGE_LINGXING: {
			if (MyCanvas.player.companion == null) {
				CtrlManager.getInstance().openConfirmPopUpBox(this, "灵性升级",
						"未放出宠物！");
			} else {
				openPetChangeLingxing();
				RequestMaker.sendClickNpcMenu(MyCanvas.player.id,
						MyCanvas.player.lastAimNpc.id, taskID);
			}

		}
			break;
		case TASK_PET_CHANGE_PINGZHI: {
			if (MyCanvas.player.companion == null) {
				CtrlManager.getInstance().openConfirmPopUpBox(this, "品质重置",
						"未放出宠物！");
			} else {
				openPetChangePingzhi();
				RequestMaker.sendClickNpcMenu(MyCanvas.player.id,
						MyCanvas.player.lastAimNpc.id, taskID);
			}
		}
			break;
		case TASK_PET_CHANGE_XINGGE: {
			if (MyCanvas.player.companion == null) {
				CtrlManager.getInstance().openConfirmPopUpBox(this, "性格调教",
						"未放出宠物！");
			} else {
				openPetChangeXingge();
				RequestMaker.sendClickNpcMenu(MyCanvas.player.id,
						MyCanvas.player.lastAimNpc.id, taskID);
			}
		}
			break;
		// A redeem code input of up to 10 characters; the answer returns through notifyEvent to
		// processInput.
		case 77:
			CtrlManager.getInstance().openInputPopUpBox(this,
					"输入兑换码，最多10个字符。", 1, 10, INPUT_CONTEXT_DUIHUANMA);
			break;
		// Opens the equipment screen in random mode with left key 20, unlike task 99 below, which
		// only sets the NPC.
		case 78: {
			MakeEquipScreen rmes = (MakeEquipScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.MAKEEQUIPSCREEN);
			rmes.setTitleName("打造");
			rmes.setLeftkey(20);
			rmes.setRandomType(true);
			rmes.setNPCID(MyCanvas.player.lastAimNpc.id);
		}
			break;

		// 打造装备
		case 99: {
			MakeEquipScreen mes = (MakeEquipScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.MAKEEQUIPSCREEN);
			mes.setNPCID(MyCanvas.player.lastAimNpc.id);
		}
			break;
		// Tasks 98, 97, 96 and 100 open the same attachment screen and differ only in its state
		// byte: 5, 6, 7 and 4.
		case 98: {
			ChatInsertAnyOne cia = (ChatInsertAnyOne) CtrlManager.getInstance()
					.openFile(CtrlManager.CHAT_INSERT_ANYONE);
			cia.setPreviousScreen(this);
			cia.setState((byte) 5, "插入附件");
			cia.load();
			cia.setNPCID(MyCanvas.player.lastAimNpc.id);
		}
			break;
		case 97: {
			ChatInsertAnyOne cia = (ChatInsertAnyOne) CtrlManager.getInstance()
					.openFile(CtrlManager.CHAT_INSERT_ANYONE);
			cia.setPreviousScreen(this);
			cia.setState((byte) 6, "插入附件");
			cia.load();
			cia.setNPCID(MyCanvas.player.lastAimNpc.id);
		}
			break;
		case 96: {
			ChatInsertAnyOne cia = (ChatInsertAnyOne) CtrlManager.getInstance()
					.openFile(CtrlManager.CHAT_INSERT_ANYONE);
			cia.setPreviousScreen(this);
			cia.setState((byte) 7, "插入附件");
			cia.load();
			cia.setNPCID(MyCanvas.player.lastAimNpc.id);
		}
			break;

		case 95: {
			BagAndEquipAndRoleAttriBase taebs = (BagAndEquipAndRoleAttriBase) CtrlManager
					.getInstance().openFile(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE);
			((BagAndEquipAndRoleAttriBase) CtrlManager
					.getInstance().openFile(CtrlManager.BAGANDEQUIPANDROLEATTRIBASE)).setState(4);
		}
			break;

		// Repair request with mode 3 here and mode 2 for task 93.
		case 94:
			RequestMaker.sendRepairEquip((byte) 3, (byte) 0, (byte) 0);
			break;

		case 93:
			RequestMaker.sendRepairEquip((byte) 2, (byte) 0, (byte) 0);
			break;
		case 92:
			// Healing is requested only when hp or mp is below its maximum.
			if (MyCanvas.player.hp >= MyCanvas.player.hpMax
					&& MyCanvas.player.mp >= MyCanvas.player.mpMax) {
				CtrlManager.openWaittingPopUpBox("体力满值，不需要恢复。");
			} else {
				RequestMaker.sendClickNpcMenu(MyCanvas.player.id,
						MyCanvas.player.lastAimNpc.id, taskID);
			}
			break;
		case 100:
			ChatInsertAnyOne cia = (ChatInsertAnyOne) CtrlManager.getInstance()
					.openFile(CtrlManager.CHAT_INSERT_ANYONE);
			cia.setPreviousScreen(this);
			cia.setState((byte) 4, "插入附件");
			cia.load();
			cia.setNPCID(MyCanvas.player.lastAimNpc.id);
			break;

		case 79: {
			WareHouseScreen awh = (WareHouseScreen) CtrlManager.getInstance()
					.openFile(CtrlManager.WAREHOUSESCREEN);
			String tempStr = (String) content.get(new Integer(taskID));
			awh.setTitleName(tempStr);
			RequestMaker.sendClickNpcMenu(MyCanvas.player.id,
					MyCanvas.player.lastAimNpc.id, taskID);
			CtrlManager.startLoading("仓库", new short[] { 0x1195, 0x119b });
		}

			break;
		// 取消申请
		case TASK_CANCEL_JOIN_GUILD:
			CtrlManager.openConfirmPopUpBox(this, "",
					"取消申请加入此公会？", CtrlManager.makeMyConfirmEvent(
							CONFIRM_CANCEL_JOIN_GUILD_OK),
					CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL_JOIN_GUILD_CANCEL));

			break;
		// 加入帮派
		case TASK_JOIN_GUILD: {
			CtrlManager.getInstance().openFile(CtrlManager.JOIN_GUILD_SCREEN);
		}
			break;
		// 创建公会
		case TASK_CREATE_GUILD: {
			CtrlManager.getInstance();
			CtrlManager.openConfirmPopUpBox(this, "公会创建说明", "消耗10000银币NEWLINE"
					+ "等级要求30NEWLINE" + "声望要求10NEWLINE" + "创建自己的公会吗？",
					CtrlManager
							.makeMyConfirmEvent(CONFIRM_CREATE_GUILD_OK),
					CtrlManager
							.makeMyConfirmEvent(CONFIRM_CREATE_GUILD_CANCEL));
		}
			break;

		// Named cases are matched first, so ids such as 71..79 never reach these ranges. Ids
		// 900..1000 open the store, ids above 1000 open task details with the option count, ids
		// 2..80 send a plain menu click with loading, and 84 opens a selection menu. Any id that
		// matches nothing, such as 1 or 91, only closes the dialog.
		default:
			if ((900 <= taskID) && (taskID <= 1000)) {
				CtrlManager.getInstance().openFile(CtrlManager.NPC_STORE_SCREEN);

				MyRole p = MyCanvas.player;
				int npcId = MyCanvas.player.lastAimNpc.id;

				RequestMaker.sendClickNpcMenu(p.id, npcId, taskID);

			} else if (taskID > 1000) {
				TaskDetailScreen tds = (TaskDetailScreen) CtrlManager
						.getInstance().openFile(CtrlManager.TASK_DETAIL_SCREEN);
				int npcId = MyCanvas.player.lastAimNpc.id;
				tds.setTaskID(npcId, taskID, dialog.size());
			} else if ((2 <= taskID) && (taskID <= 80)) {
				int npcId = MyCanvas.player.lastAimNpc.id;
				RequestMaker.sendClickNpcMenu(MyCanvas.player.id, npcId, taskID);
				CtrlManager.startLoading(null, new short[] { 0x0afd, 0x07ff });
			} else if (taskID == 84) {
				PopupMenu popMenu = (PopupMenu) CtrlManager.getInstance()
						.openFile(CtrlManager.SELECT_INFO_SCREEN);
				popMenu.setList(5, -1, "",
						null);
				RequestMaker.sendClickNpcMenu(MyCanvas.player.id,
						MyCanvas.player.lastAimNpc.id, taskID);
				CtrlManager.startLoading(null, (short) 0x0835);
			}
			break;
		}

	}

	/**
	 * Only the listed NPC ids have portraits; any other id returns null. The id is padded by
	 * Utils.fillZero2 and placed between "uires/_NPC_head" and "00".
	 */
	private GameImage getHeadImage(int npcId) {
		GameImage image = null;
		if (npcId == 0 || npcId == 5 || npcId == 8 || npcId == 12 || npcId == 14
				|| npcId == 18 || npcId == 33 || npcId == 35 || npcId == 36
				|| npcId == 46) {
			String id = Utils.fillZero2(npcId, 2);

			image = GameImage.createScreenGameImageTrue("uires/_NPC_head" + id + "00");
		}
		return image;
	}

	/**
	 * Companion screens are created directly and made current through setCurrentScreen; the
	 * companion is set after the screen is installed.
	 */
	private void openPetSkillForget() {
		CompanionSkillForgetScreen csfs = new CompanionSkillForgetScreen();
		CtrlManager.getInstance().setCurrentScreen(csfs, "79");
		csfs.setCompanion(MyCanvas.getInstance().player.companion);
	}

	private void openPetChangeXingge() {
		CompanionTiaojiaoScreen rsp = new CompanionTiaojiaoScreen();
		CtrlManager.getInstance().setCurrentScreen(rsp, "14");
		rsp.setPet(MyCanvas.getInstance().player.companion);
	}

	private void openPetChangePingzhi() {
		CompanionPingzhiScreen rsp = new CompanionPingzhiScreen();
		CtrlManager.getInstance().setCurrentScreen(rsp, "14");
		rsp.setPet(MyCanvas.getInstance().player.companion);
	}

	private void openPetChangeLingxing() {
		CompanionLingxingScreen rsp = new CompanionLingxingScreen();
		CtrlManager.getInstance().setCurrentScreen(rsp, "14");
		rsp.setPet(MyCanvas.getInstance().player.companion);
	}

	private void openPetJinghua() {
		CompanionJinghuaScreen cjs = new CompanionJinghuaScreen();
		CtrlManager.getInstance().setCurrentScreen(cjs, "14");
		cjs.setPet(MyCanvas.getInstance().player.companion);
	}
}
