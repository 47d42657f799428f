package ixvobex;
import com.syvavan.aszj.ButtonListener;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.VitualKeyboard;
import com.jalrofen.sking.graphics.AbstractImage;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.util.ArenaAnimationUtil;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Observer;

import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.MosaicItem;
import ixvobex.game.MulRandomArenaData;
import ixvobex.game.MyRole;
import ixvobex.game.NPC;
import ixvobex.game.ObjectManager;
import ixvobex.game.QuickItemKey;
import ixvobex.game.Role;
import ixvobex.game.SkillData;
import ixvobex.hud.HudHeadUpwardInfo;
import ixvobex.model.ArenaModel;
import ixvobex.model.ChatModel;
import ixvobex.model.FindPathModel;
import ixvobex.model.MessageCenterModel;
import ixvobex.windows.BoxScreen;
import ixvobex.windows.PopupMenu;
import ixvobex.windows.SystemNoticeScreen;
import ixvobex.windows.TeamItemDropScreen;
import ixvobex.windows.TradeScreen;
import ixvobex.windows.popbox.ItemDetailScreen;
import ixvobex.windows.popbox.NPCDialog;

/**
 * Central handler for server packets; most game-wide state is kept in static fields so other
 * classes reach it through this class.
 */
public class MyCanvas implements Runnable, EventListener, Observer, ButtonListener {
	/**
	 * Lifetime of head-up text effects, such as the damage text for header 2044; atkSpeed goes
	 * through the same fxThousandValueOf conversion.
	 */
	private static final int FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO = Fx32
			.fxThousandValueOf(450);
	public static EffectsManager effectsManager = new EffectsManager(0, 0);
	public static DigitFont digitFontSmall = null;
	public static MyRole player = null;
	public static ChatModel chatModel = new ChatModel();
	/**
	 * Set to true only at the end of header 2019, after every player field from that packet has
	 * been applied.
	 */
	private static boolean PLAYER_READY_TO_PLAY = false;
	public static VitualKeyboard keyboard = new VitualKeyboard();
	public static GuildScript gscript = null;
	public static SmartGuidingLevelUpScript slscript = null;
	public MulRandomArenaData mulRandomArenaData;

	public SystemNoticeScreen sns;
	/**
	 * Three entries from header 4058: result text, score and money, each held as a string.
	 */
	private String[] tournmentRuesult;
	public int state = 0;
	public ObjectManager objectManager = null;
	public int pkMode;
	public int currentMap;
	public int currentMapFileId;
	public String currentMapName;
	private boolean showNoticeOnce;
	/**
	 * 是否正在显示当前PING值
	 */
	boolean isPingTime;

	/**
	 * Dispatches a server packet by its header.
	 */
	public boolean handle(Packet packet) {
		// Every header reaches notifyPacketReceived first, including packets that CtrlManager then
		// consumes and that never reach the switch.
		short header = packet.getHeader();
		CtrlManager.getInstance().notifyPacketReceived(header);
		if (CtrlManager.getInstance().handle(packet))
			return true;

		// In the code shown, every path returns true. Only headers 2054 and 2753 leave the switch
		// and go on to path finding; unknown headers stop at default.
		switch (header) {
		case 2:
			loadingProcessMsg(packet);
			return true;
		case 7:
			loadingProcessMsg(packet);
			return true;
		case 15:
			// The leading short is skipped; a login state of 0 is fatal.
			packet.readShort();
			byte loginState = packet.readByte();
			if (loginState == 0)
				onFatalError("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
			return true;
		case 13:
			String mes = packet.readString();
			onFatalError(mes);
			return true;
		case 9:
			onVisitorRegMsg(packet);
			return true;
		case 2019: {
            // Images are cleared before the player's animation is reloaded, so the new animation
            // is loaded after the clear.
            AbstractImage.cleanAllObject();
            player.asprite = Role.loadRoleAnimation(player.suiteId, player.profession, true);
            // The fields below must be read in exactly the order they are sent, because each read
            // moves the packet position.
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
            // Masking with 255 reads the byte as unsigned (0..255), so a raw byte of -56 becomes a
            // speed of 200.
            short moveSpeed = (short) ((int) packet.readByte() & 255);
            this.pkMode = (int) packet.readByte();

            int i = 0;
            int pid;
            short nextMapId;
            short portalX;
            short portalY;
            String description;
            // The count is a signed byte, so a negative count reads no portals.
            for (byte numPortals = packet.readByte(); i < numPortals; ++i) {
                pid = packet.readShort();
                nextMapId = packet.readShort();
                portalX = packet.readShort();
                portalY = packet.readShort();
                description = packet.readString();
                this.objectManager.generatePortal(pid, nextMapId, portalX, portalY, description);
            }

            byte shortcut = packet.readByte();
            // The 18-slot table is created only once and kept across later 2019 packets, so each
            // quickId must fall in 0..17.
            if (QuickItemKey.quickKey == null) {
                QuickItemKey.quickKey = new QuickItemKey[18];
            }

            for (i = 0; i < shortcut; ++i) {
                QuickItemKey quickItemKey = new QuickItemKey();
                quickItemKey.handle(packet);
                QuickItemKey.quickKey[quickItemKey.quickId] = quickItemKey;
            }

            // Skill buttons are rebuilt only after the shortcut slots above are filled.
            keyboard.initSkillButtons();
            byte flags = packet.readByte();
            MessageCenterModel.getInstance().setFlags(flags);
            String titleName = packet.readString();
            byte evil = packet.readByte();
            byte vipLevel = packet.readByte();
            short horseModelId = packet.readShort();
            short horseAnimationId = packet.readShort();
            byte companionSuitID = packet.readByte();
            // Name and level keep their current values; only position, direction and HP/MP come
            // from this packet.
            player.initialize(player.name, player.level, x, y, direction, blood, magic, bloodMax, magicMax);
            player.isDrawName = true;
            player.curExperience = exp;
            player.maxExperience = maxExperience;
            player.getProperty().silverCoin = gold;
            player.yuanbao = yuanbao;
            player.atkSpeed = atkSpeed;
            player.moveSpeedNorm = moveSpeed;
            MyRole.fxAutoFightInterval = Fx32.fxThousandValueOf(atkSpeed);
            // A title of "0" sends no title, and any title already set is left unchanged.
            if (!titleName.equals("0")) {
                player.titleName = titleName;
                player.getProperty().socialityTitle = titleName;
            }

            player.evil = evil != 0;
            player.vipLevel = vipLevel;
            player.setNameLength();
            // The six companion fields are present only when companionSuitID is non-zero; reading
            // them in any other case would misalign every later read.
            if (companionSuitID != 0) {
                byte companionId = packet.readByte();
                byte companionPalette = packet.readByte();
                String companionName = packet.readString();
                byte companionQuelity = packet.readByte();
                byte companionLingXing = packet.readByte();
                byte companionEvolution = packet.readByte();
                player.startMyCompanion(companionName, companionSuitID, companionQuelity, companionPalette, companionLingXing, companionEvolution, companionId);
            }

            if (horseModelId != 0) {
                player.onRideOn(moveSpeed, horseModelId, horseAnimationId, -1, -1);
            }

            SkillData.addNormalAttackData(player);
            this.currentMap = mapId;
            this.setLoadingInfo(30, "\u68c0\u67e5\u66f4\u65b0");
            this.cteateMainScrollText();
            // The ready flag is set last, after all other state from the packet is in place.
            PLAYER_READY_TO_PLAY = true;
            this.showNoticeOnce = true;
            return true;
		}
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
		case 2033: {
			int expGot = player.onPlayerAddExp(packet);
			displayPlayerHeadUpInfo("A" + expGot, digitFontSmall, 3,
					player.worldPosition);
			return true;
		}
		case 2034: {
			int id = packet.readInt();
			byte level = packet.readByte();
			if (id == player.id) {
				// Max experience and skill points are sent only when the level-up is for the local
				// player.
				int maxExp = packet.readInt();
				byte skillPoints = packet.readByte();
				player.onPlayerLevelUp(level, maxExp, (byte) skillPoints);

				if (slscript != null && !slscript.isOver()) {
					// The script becomes active once level >= currentCmdLevel; with
					// currentCmdLevel 10, it activates at level 10.
					if (player.level > slscript.currentCmdLevel - 1) {
						slscript.setActive();
					} else if (slscript.isScriptActive()) {
						slscript.setInactive();
					}
				}
			} else {
				// This local variable hides the static player field for the rest of this branch.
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
		case 2044:
			String info = packet.readString();
			HudHeadUpwardInfo hurtEffect = new HudHeadUpwardInfo(info,
					Const.fontSmall, 0xFF0000, 80,
					FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO);
			// The y position is offset upward from the player. With fontSmallHeight 12, height 40
			// and IMAGE_SCALE 2, the text is drawn at y + 12 - 80, which is y - 68.
			MyCanvas.effectsManager.addEffects(hurtEffect,
					player.worldPosition.x.intValue(),
					player.worldPosition.y.intValue() + Const.fontSmallHeight
							- player.height * Const.IMAGE_SCALE);
			addResponseToBag(info);
			return true;
		case 2101: {
			PopupMenu popMenu = (PopupMenu) CtrlManager.getInstance().openFile(
					17);
			popMenu.setList(5, -1, "", null);
			// The previous screen is recorded before the packet fills the menu, so closing the
			// menu returns to the current screen.
			popMenu.setPreviousScreen(CtrlManager.getInstance().getCurScreen());
			popMenu.handle(packet);
			return true;
		}
		case 2047:
		case 4507:
		case 4607:
			String msgInfo = packet.readString();
			CtrlManager.openWaittingPopUpBox(msgInfo);
			return true;
		case 2057:
			objectManager.setResItemLockstate(packet.readInt(),
					packet.readByte() == 0);
			return true;
		case 2054:
			break;
		case 2074: {
			int mode = packet.readByte();
			setPkMode(mode);
			byte result = packet.readByte();
			final String[] messages = { "", "\u653b\u51fb\u6a21\u5f0f\u5df2\u5207\u6362\uff01", "\u653b\u51fb\u6a21\u5f0f\u65e0\u6cd5\u5207\u6362!" };
			// result indexes messages directly, so only 0, 1 and 2 are valid.
			String str = messages[result];
			createMoveString(str, player, 0xFF0000, 0);
			return true;
		}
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
			byte cdType = packet.readByte();
			byte num = packet.readByte();
			// The single cdType read above applies to every skill entry in the list.
			for (int k = 0; k < num; k++) {
				int skillID = packet.readInt();
				int coldTime = packet.readInt();
				QuickItemKey.setColdTime(cdType, skillID, coldTime);
			}
			return true;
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
		case 2210:
			int player_id = packet.readInt();
			int buff_id = packet.readInt();
			int display_id = packet.readShort();
			GameObject object = objectManager.findObjectById(player_id);
			if (object != null) {
				object.removeBufferIcon(buff_id);
				// The buff animation is stopped only when it belongs to this display id; other
				// buff animations keep playing.
				if (object.bufferdisplayID == display_id) {
					if (object.hurtASpriteBuffer != null)
						object.hurtASpriteBuffer.setMaxPlayTime(0);
				}
			}
			return true;
		case 2211:
			objectManager.playerSkillState(packet);
			return true;
		case 2753:
			// After this byte is read, the packet goes on to path finding with its position
			// already past it.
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
		case 2811:
			int npcID = packet.readInt();
			byte npcTaskType = packet.readByte();
			NPC npc = (NPC) ObjectManager.getInstance().findObjectById(npcID);
			if (npc != null) {
				npc.setNPCTaskType(npcTaskType);
			}
			return true;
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
		case 2506:
			packet.readInt();
			return true;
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
					.openFile(51);
			boxScreen.handle(packet);
			return true;

		case 4408:
			player.yuanbao = packet.readInt();
			CtrlManager.getInstance().update(player);
			return true;

		case 4065:
			int killingGainMoney = packet.readInt();
			int killedGainMoney = packet.readInt();
			// Both amounts are always read so the packet is fully consumed, but they are stored
			// only when state is 2.
			if (state == 2) {
				if (mulRandomArenaData == null) {
					mulRandomArenaData = new MulRandomArenaData();
				}
				mulRandomArenaData.killingGainMoney = killingGainMoney;
				mulRandomArenaData.killedGainMoney = killedGainMoney;
				mulRandomArenaData.timer = 0;
			}
			return true;
		case 4069:
			if (mulRandomArenaData == null) {
				mulRandomArenaData = new MulRandomArenaData();
			}
			mulRandomArenaData.ifShow = packet.readByte();
			// The three counters are present only when ifShow is 0; they are stored as strings.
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
					.openFile(30);
			teamItemDropScreen.handle(packet);
			return true;

		case 4322:
			MyCanvas.player.guildId = packet.readInt();
			// A guild id of 0 means no guild; in that case the name and position are not sent and
			// are cleared here.
			if (MyCanvas.player.guildId != 0) {
				MyCanvas.player.guildName = packet.readString();
				MyCanvas.player.guildPosition = (byte) packet.readByte();
			} else {
				MyCanvas.player.guildName = null;
				MyCanvas.player.guildPosition = 0;
			}
			return true;

		case 5113:
			String itemDescription = "";
			CtrlManager.getInstance().endLoading();
			packet.readByte();
			// The shared item held by ItemDetailScreen is refilled in place; delitionalProperties
			// runs first, before new properties are read into it.
			GameItem oneItem = ItemDetailScreen.saleGameItem;
			oneItem.delitionalProperties();
			oneItem.itemBuySell_LowID = packet.readInt();
			oneItem.itemBuySell_HighID = packet.readInt();
			oneItem.itemLowID = packet.readInt();
			// The image index is the low 16 bits of itemLowID, so 0x00030012 gives 0x0012, which
			// is 18.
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
			// The tail of the packet depends on item type: 1 or 9, 5 and 7 each send their own
			// fields, and any other type sends only a description string.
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
					oneItem.mosaicItem[i].additionalProperties(packet);
					oneItem.mosaicItem[i].additionalProperties(packet);
				}
			} else if (oneItem.getItemType() == 5) {
				oneItem.mosaicColor = packet.readByte();
				oneItem.additionalProperties(packet);
			} else if (oneItem.getItemType() == 7) {
				oneItem.horseHasRider = packet.readByte() != 0;
				oneItem.itemRefinepLevel = packet.readByte();
				// Read as unsigned, so values up to 65535 keep their sign.
				oneItem.horsePrepareTime = packet.readUnsignedShort();
				oneItem.horseCanRefine = packet.readByte() != 0;
				oneItem.additionalProperties(packet);
			} else {
				itemDescription = packet.readString();
			}
			oneItem.addSaleGameItemDetail(itemDescription);
			CtrlManager.getInstance().update(oneItem);
			return true;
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
		case 2855:
			int userId = packet.readInt();
			String tradeName = packet.readString();
			TradeScreen tradeScreen = (TradeScreen) CtrlManager.getInstance()
					.openFile(16);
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
			// Path points for the tracked task are refreshed before the task event is dispatched.
			FindPathModel.getInstance().reShowFindPathPoint(
					FindPathModel.getInstance().targetTaskID, false);
			onTaskEvent(taskId, 3);
			if (gscript != null) {
				gscript.onTaskEvent(taskId, 3);
			}
			return true;
		case 4003:
			int roleID1 = packet.readInt();
			byte suc1 = packet.readByte();
			// The title string is sent only when suc1 is 1; otherwise the role's title is cleared.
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

		case 4058: {

			byte result = packet.readByte();
			String arenaName = "";
			int score = 0;
			int getMoney = 0;
			// Only results 0, 1 and 2 carry a score; any other result leaves an empty name and
			// zero score and money. Money is sent only with result 1.
			switch (result) {
			case 0:
				arenaName = "\u6bd4\u8d5b\u5931\u8d25";
				// & 0xFFFF widens the short as unsigned, so a raw -1 becomes a score of 65535.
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
		case 2105:
		case 2107:
			if (sns != null) {
				sns.handle(packet);
			}
			return true;
		case 4060:
			byte arenaState = packet.readByte();
			int second = packet.readInt();
			player.setArenaState(arenaState);
			if (arenaState == 3) {

				// Clears only the bit with value 2 in arenaState; all other bits are kept.
				ArenaModel.getInstance().arenaState &= (~2);

				ArenaModel.getInstance().myWatch.setWatchText("");
				ArenaModel.getInstance().myWatch.drawMid(false);
				// second is divided by 1000 before use, so 30000 gives 30.
				ArenaModel.getInstance().myWatch.setTotalTime(second / 1000);
				ArenaModel.getInstance().myWatch.setStartTime();
				ArenaAnimationUtil.getInstance().setdrawVS(true);

			} else if (arenaState == 2) {
				ArenaModel.getInstance().myWatch.setWatchText("");
				ArenaModel.getInstance().myWatch.drawMid(false);
				ArenaAnimationUtil.getInstance().setSecond(second / 1000);
				ArenaAnimationUtil.getInstance().arenaStart();
			}

			// States 4 and 5 return early, so the state-0 notice below never shows for them.
			if (arenaState == 4) {
				ArenaModel.getInstance().myWatch.setTotalTime(0);
				ArenaModel.getInstance().myWatch.resetTime();
				ArenaAnimationUtil.getInstance().setSecond(second / 1000);
				ArenaAnimationUtil.getInstance().arenaStart();
				ArenaAnimationUtil.getInstance().setEndArena(true);
				return true;
			}
			if (arenaState == 5) {
				// The arena state applied above is replaced with -1 before being passed to
				// ArenaModel.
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
		case 4052:
		case 4053:
		case 4054:
		case 4055:
		case 4057:
		case 4059:
			ArenaModel.getInstance().handle(packet);
			return true;

		default:
			return true;

		}
		// packets that leave the switch are passed on to path finding
		FindPathModel.getInstance().handle(packet);
		return true;
	}

}
