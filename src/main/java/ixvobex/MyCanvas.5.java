package ixvobex;
import com.syvavan.aszj.ButtonListener;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.SoundScript;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.network.ThreadSocket;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;
import java.util.Vector;

import ixvobex.game.Bag;
import ixvobex.game.Equipment;
import ixvobex.game.GameItem;
import ixvobex.game.MosaicItem;
import ixvobex.game.MyRole;
import ixvobex.game.ObjectManager;
import ixvobex.game.QuickItemKey;
import ixvobex.game.SkillData;
import ixvobex.hud.HudMonsterHp;
import ixvobex.model.ArenaModel;
import ixvobex.model.CompanionPropertiesModel;
import ixvobex.model.MessageCenterModel;
import ixvobex.windows.CompanionGerneralProperties;
import ixvobex.windows.CompanionPointProperties;
import ixvobex.windows.SystemNoticeScreen;
import ixvobex.windows.popbox.ConfirmPopUpBox;

public class MyCanvas implements Runnable, EventListener, Observer, ButtonListener{

	public static MyRole player = null; 
	public static GameSetting sGameSetting = new GameSetting();
	public static ThreadSocket socket = null;
	public static int TargetPlayerId = 0; //角色装备查看
	public static boolean needCreateSns = true;//用来创建系统提示界面，资源较多，仅创建一次，若需重建，设置needCreateSns = true
	
	/**
	 * Loading progress is fixed-point with 8 fraction bits, so 100% is 100 << 8 = 25600.
	 */
	public int fxLoadingProgress; private int fxLoadingProgressTarget;
	public SystemNoticeScreen sns;
	
	public HudMonsterHp hudMonsterHp = new HudMonsterHp();
	public int state = 0;
	public ObjectManager objectManager = null;
	public Vector teamPlayers;
	private Vector taskHitVector;
	public int currentMapFileId;
	private boolean loadLogo2;
	int alpha;
	StopWatch gainItemTimer; 
	GameImage logoImage;
	private int fxTimer;
	int fxScreenEffectTimer;
	SoundScript soundScript;
	
	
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
			// Read as unsigned so levels above 127 stay positive, e.g. byte -56 becomes 200.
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
			// The general properties screen opens only for someone else's companion; the model
			// update is sent in both cases.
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
			// Unsigned read: byte -1 becomes 255 points.
			cpm2.pointUnAdded = (short)(p.readByte() & 0xff);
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
		// Reads must follow the packet layout exactly. Types 1, 5 and 9 carry durability and
		// holes, type 7 carries mount fields, and every other type carries a description string.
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
		GameItem aItem = new GameItem();
		byte getWay = p.readByte();
		aItem.itemLowID = p.readInt();
		// The image index is the low 16 bits of the low ID, e.g. 0x00012345 gives 0x2345.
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
		aItem.itemNum = itemNum;
		
		// The field order here differs from lookUpAwardItem; type 5 reads a mosaic color instead
		// of durability.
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

		if (aItem.itemType == 17) {
			// 装备物品
			Equipment.getInstance().setGameItem(aItem);
		} else {
			// 常规物品
			GameItem it = Bag.getInstance().getGameItem(aItem.itemPlace);
			// With getWay 0 or 1 and an item already in that slot, only the count is added and the
			// rest of the new item is discarded. Otherwise the new item replaces the slot.
			if (it != null && (getWay == 1 || getWay == 0)) {
				it.itemNum += itemNum;
			} else {
				it = aItem;
			}
			if (aItem.getItemType() == 2) {
				QuickItemKey.onGainItem(aItem.itemTypeId, itemNum);
			}
			Bag.getInstance().setGameItem(it);
		}
		// The pickup HUD appears only for getWay 1 or 3. Its width is the text width plus 160
		// pixels for the icon and padding.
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

		// Quality 2 and up gets the screen flash, timer and sound, except while screen 7000 is
		// current.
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
	
	private void updateLogoState(int fxDeltaTime) { 
		fxTimer += fxDeltaTime;
		// Past 1280 ms the logo is dropped and the state moves to 1.
		if (fxTimer > 1280) {
			logoImage = null;
			Global.gGame.clearFrameBuffer();
			loadState(1);
		} 
		else if (fxTimer > 1024) { // fade out logo 2.
			// Fade-out over the last 256 ms: at fxTimer 1152, alpha = 128 * 10 / 256 = 5.
			alpha = (1280 - fxTimer) * 10 / 256;
			alpha = Utils.sClampInt(0, alpha, 10);
		} 
		else if (fxTimer > 768)  {
			// Between 768 and 1024 ms alpha is left unchanged in both branches.
			if (!loadLogo2)
				return;
		} 
		else if (fxTimer > 512)
			return;	
		// wait for logo 2 to display longer. 
		else
		{
			// Fade-in: alpha reaches the clamp of 10 at fxTimer 256, so the logo is fully shown
			// from then until 512.
			alpha = (fxTimer) * 10 / 256;
			alpha = Utils.sClampInt(0, alpha, 10);
		}
	}
	
	private void loadState(int newState) {
		// This switch runs on the new state before state is assigned, so enterGame and the cleanup
		// in case 1 still see the old state.
		switch (newState) { // leaving state.
		case 1:
			freeGameObjects();
			teamPlayers.removeAllElements();				
			CtrlManager.getInstance().openFile(1);
			if (socket != null)       //网络连接
				socket.stop();
			break;
		case 2:
			enterGame(currentMapFileId);
			break;
		}

		state = newState;
		switch (newState) { // entering state.
		case 2:
			hudMonsterHp.show = true;//初始化UI是设置可见
			CtrlManager.getInstance().prepareSceneBuffer();
			break;
		}
	}
	
	public boolean tempRefreshThreadRun;
	/**
	 * Only clears the flag; any thread reading it has to check it to stop.
	 */
	public void stopTempRefreshThread() {
		tempRefreshThreadRun = false;
	}
	
	public void startLoading() {
		setLoadingInfo(1, "");
		CtrlManager.getInstance().clearPopup();

		// The notice screen is built once. To rebuild it, sns must be null and needCreateSns set
		// back to true.
		if(sns == null && needCreateSns){
			// 系统提示
			sns = new SystemNoticeScreen();
			CtrlManager.getInstance().loadData(sns, "36");
			sns.onInit();	
			needCreateSns = false;
		}

		CtrlManager.getInstance().openFile(64);
		state = 3;
		CtrlManager.getInstance().prepareSceneBuffer();
		new Thread() {
			public void run() {
				// Loop runs until progress reaches 100 << 8 (25600). Each pass moves a third of
				// the way toward the target, e.g. 0 toward 25600 gives 8533, then 14222; once
				// within 256 it snaps to the target. The thread exits only when the target or
				// forceEndLoading brings progress to 25600.
				while (fxLoadingProgress < 100 << 8) {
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
	
	public void endLoadingUi() {
		// Acts only while loading (state 3) and returns to state 1.
		if (state == 3) {
			resetLoading();
			state = 1;
			destroy();
			CtrlManager.getInstance().openFile(1);
		}
	}
	/**
	 * Jumps straight to the end value, which ends both the easing thread and the wait in
	 * endLoading.
	 */
	private void forceEndLoading() {
		fxLoadingProgress = 100 << 8;
	}
	
	public void endLoading() {
			// Blocks the caller until progress is exactly 100 << 8, then zeroes it for the next
			// load.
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
	 * taskHitVector and teamPlayers must be set before any switch to state 1.
	 */
	private void freeGameObjects() {
		objectManager.freeGameObjects();
		GameMap.drawList.removeAllElements();
		taskHitVector.removeAllElements();
	}
	
	@Override
	public void notifyEvent(byte eventType, ItemBase obj) {
		MessageCenterModel mc = MessageCenterModel.getInstance();
		// Events 3 and 4 either answer the arena prompt or choose a relive type: 3 sends type 1
		// and 4 sends type 2.
		if(eventType == 3 || eventType == 4) {
			if(ArenaModel.getInstance().arenaState == 2) {
				int tempTime = -1;
				if(ArenaModel.getInstance().ifSenfArenaEnterance) {
					ArenaModel.getInstance().ifSenfArenaEnterance = false;
					RequestMaker.sendArenaMatch(ArenaModel.getInstance().arena_id, (byte) 0x01);
				}
				else {
					// Clears the value-2 bit; with arenaState exactly 2 this leaves 0, so the
					// prompt is not handled again.
					ArenaModel.getInstance().arenaState &= ~2;
					// In this path obj must be a ConfirmPopUpBox, or the cast throws.
					tempTime = ((ConfirmPopUpBox)obj).getTime();
					if(tempTime > 0) {
						ArenaModel.getInstance().myWatch.setWatchText("倒计时");
						ArenaModel.getInstance().myWatch.drawMid(true);
						ArenaModel.getInstance().myWatch.setTotalTime(tempTime);
						ArenaModel.getInstance().myWatch.setStartTime();
					}
				}
			} else {
				int reliveType = 1;
				if(eventType != 3) {
					reliveType = 2;
				}
				RequestMaker.sendPlayerRelive(MyCanvas.player.id, reliveType);
			}
		} else if(eventType == 9 || eventType == 10 || eventType == 11
				|| eventType == 14) {
			mc.onAcceptMessage(mc.getCurrentMessage());
		} else if(eventType == 15 || eventType == 16 || eventType == 17
				|| eventType == 20) {
			mc.onRefuseMessage(mc.getCurrentMessage());
		} else if(CtrlManager.isMyConfirmEvent(eventType)) {
			processConfirmEvent(eventType);
		}
	}
	
	private void onObjSpellDmg(Packet p) {
		int speller, skillImageIndex, times;
		speller = p.readInt();
		skillImageIndex = p.readShort();
		int i, victim, missTimes;
		short hurt;
		times = p.readByte();
		
		// Three lists are read in order, each with a one-byte count: normal hits, misses, then
		// strong hits.
		for (i = 0; i < times; i++) {
			victim = p.readInt();
			hurt = p.readShort();
			// A hurt of 0 shows no number, but the skill effect still plays.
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
				// The screen flash on a strong hit happens only when the local player dealt it to
				// someone else.
				if (speller == player.id)
					startScreenEffect();
			}
		}
	}
	
	public void startScreenEffect() {
		fxScreenEffectTimer = -100;
	}
	
	/**
	 * 人物复活信息
	 * 
	 * @param p
	 */
	private void onPlayerDeadInfo(Packet p) {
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
		// With displayOpponentBattle off, effects are hidden when the victim is another player, or
		// when the caster is another player unless the victim is the local player. Negative
		// display IDs are never shown.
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
						// Serial buffers play without limit, and the target remembers the display
						// ID.
						if (aSkillData.skillIsSerial == 1) { // 持续显示
							sprite.setMaxPlayTime(-1);
							targetObj.bufferdisplayID = displayID;
						}
					}
				}
			}
		}
	}
	
	
}
