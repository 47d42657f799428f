package ixvobex;
import com.syvavan.aszj.ButtonListener;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.network.ThreadSocket;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import ixvobex.game.Monster;
import ixvobex.game.MyRole;
import ixvobex.game.NPC;
import ixvobex.game.ObjectManager;
import ixvobex.game.QuickItemKey;
import ixvobex.game.Role;
import ixvobex.hud.HudHeadUpwardInfo;
import ixvobex.hud.HudHurt;
import ixvobex.hud.HudMonsterHp;
import ixvobex.model.TaskDetailModel;
import ixvobex.windows.popbox.NPCDialog;

public class MyCanvas implements Runnable, EventListener, Observer, ButtonListener {

    // 时间显示效果时长
    private static final int FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO = Fx32
	    .fxThousandValueOf(450);

    public static ScrollTextEx sysScrollEx;
    private static MyCanvas instance = null;
    public static TextEx aTextEx;

    public static EffectsManager effectsManager = new EffectsManager(0, 0);
    public static DigitFont digitFontSmall = null;
    public static DigitFont digitFontLarge = null;
    public static DigitFont digitFontLargeEnemy = null;
    public static DigitFont digitFontSmallEnemy = null;
    public static MyRole player = null;
    public static GameSetting sGameSetting = new GameSetting();

    public static ThreadSocket socket = null;
    public static long playTimeInMs = 0;
    
    public static GuildScript gscript = null;
	public static SmartGuidingLevelUpScript slscript = null;
	public static SmartGuidingMapScript smscript = null;
    
    //是否显示调试面板
    public static boolean showDebugInfo = false;

    public HudMonsterHp hudMonsterHp = new HudMonsterHp();

    public int state = 0;
    public ObjectManager objectManager = null;
    private int shortcutLineIndex = 0;

    private int hurtFlickerCounter = 0;
    private int flickerColor = 0xFF0000;
    
    private Vector taskHitVector;
    public String currentMapName;
    
    private boolean showJiaoXueOnce;
    public byte showSkillScreenHelpCount;
	public byte showTaskScreenHelpCount;
	public byte showMakeScreenHelpCount;
	public byte showStoreScreenHelpCount;
    GameMap map;
    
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
	ASpriteInstance skillASprite = ASpriteInstance
		.createMapASpriteInstance(filePath, 0,
			0);
	skillASprite.SetAnim(actionID);
	skillASprite.setMaxPlayTime(1);
	// Buffered effects wait 1000 ms and direct effects wait 500 ms.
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

	HudHurt hurtEffect = new HudHurt(hurt, digitFont, digitType,
		totalHeight, (Utils.randNextInt() & 1) == 1);
	// Masking to 16 bits makes the value non-negative before the modulo, so the delay is always
	// 500 to 999 ms.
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
	int delayTime = 500 + (Utils.randNextInt() & 0xffff) % 500;
	HudHeadUpwardInfo hurtEffect = new HudHeadUpwardInfo(hurt, digitFont,
		digitType, 80, FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO

		);
	hurtEffect.setDelayTime(delayTime);
	effectsManager.addEffects(hurtEffect, worldPosition.x.intValue(),
		worldPosition.y.intValue());

    }

    public boolean isOtherPlayer(int id) {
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

	// With displayOpponentBattle off, hits on other players are hidden. Hits dealt by other
	// players are also hidden unless the local player is the victim.
	if (!sGameSetting.displayOpponentBattle && isOtherPlayer(victim)) {
	    return;
	}
	if (!sGameSetting.displayOpponentBattle) {
	    if (isOtherPlayer(speller) && victim != player.id) {
		return;
	    }
	}

	int delayTime = 500 + (Utils.randNextInt() & 0xffff) % 500;

	// The local player's own number shows as rising head-up text rather than a HudHurt.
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
	    // Type 5 is handled as a Role and type 2 as a Monster. Other types only get the number.
	    if (victimObj.type == 5) {
		((Role) victimObj).setFightSubStateRole(54,
			0, 0);
	    } else if (victimObj.type == 2) {
		((Monster) victimObj).setSubState(1);
	    }
	}
    }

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
	    // A miss shows the string "A" in a digit font instead of a number.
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
    

    public ASpriteInstance addEffect(int effect, int x, int y, boolean flipX) {
	ASpriteInstance noticeEffect = ASpriteInstance.createMapASpriteInstance(
		Const.EFFECT0, -1,
		-1);
	noticeEffect.SetAnim(effect);
	noticeEffect.setFlags((byte) 1, flipX);
	effectsManager.addEffects(noticeEffect, x, y);
	return noticeEffect;
    }
    
    public void onDestroyApp() {
	GameMap.getInstance().initOk = false;
	if (socket != null){
		socket.stop();
	    socket = null;
	}
	// The record is filled and saved before destroy() frees the objects and scripts it reads.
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
		// A finished script is stored as -1. Otherwise its id is narrowed to a short.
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

    

    public void onActorDestroy(GameObject object) {
	// The object is removed first, then the player is told. Finally the HP bar is hidden if it was
	// observing this object.
	objectManager.deleteObject(object);
	player.notifyActorDead(object);
	onObjectLostAim(object);
    }

    public void destroy() {
	// state is set to 4 before any resources are freed.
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
     * A running flicker is restarted only when it has finished or the colour changes. When checkUi
     * is set and no screen is open, the colour is still stored but no flicker starts.
     */
    private void showHurtFlicker(int color, boolean checkUi) {
	if (hurtFlickerCounter <= 0 || color != flickerColor) {
	    flickerColor = color;
	    if (checkUi && CtrlManager.getInstance().getCurScreen() == null) {
		return;
	    }
	    // 12 frames give two blinks: the colour shows while counter % 6 is 3 to 5, that is at
	    // counters 11 to 9 and 5 to 3.
	    hurtFlickerCounter = 12;
	}

    }

    private boolean paintHurtFlicker(Graphics g) {
	if (hurtFlickerCounter > 0) {
	    // Two nested rectangles make a 2-pixel border. Black is drawn every frame so that the
	    // coloured frames alternate with dark ones.
	    g.setColor(0x000000);
	    g.drawRect(0, 0, Const.SCREEN_WIDTH - 1, Const.SCREEN_HEIGHT - 1);
	    g.drawRect(1, 1, Const.SCREEN_WIDTH - 3, Const.SCREEN_HEIGHT - 3);
	    if (hurtFlickerCounter % 6 >= 3) {
		g.setColor(flickerColor);
		g.drawRect(0, 0, Const.SCREEN_WIDTH - 1, Const.SCREEN_HEIGHT - 1);
		g.drawRect(1, 1, Const.SCREEN_WIDTH - 3, Const.SCREEN_HEIGHT - 3);
	    }

	    --hurtFlickerCounter;
	    // When the flicker ends, the screen is marked dirty so the border is repainted away.
	    if (hurtFlickerCounter <= 0) {
		CtrlManager.getInstance().touchDirty();
	    }
	    return true;
	}
	return false;

    }

    /**
     * Builds the NPC dialog lists from the packet. Slot 0 of str holds the greeting and slot i+1
     * holds entry i, so str is one longer than taskID. The field reads below must stay in the same
     * order the packet carries them.
     */
    private void onTalkWithNpc(Packet p) {
	String content = p.readString();
	int numContent = p.readByte() & 0xff;
	int[] taskID = new int[numContent];
	String[] str = new String[numContent + 1];
	int tempIntID = -2;
	int[] temptaskID = new int[numContent];
	int tempCount = 0;
	str[0] = content;
	Vector tempVectorStr = new Vector();
	for (int i = 0; i < numContent; i++) {
	    content = "";
	    int contentId = p.readInt();
	    // Ids above 80 keep their arrival position. Ids from 2 to 80 are gathered and sorted, then
	    // fill the empty slots.
	    if (contentId > 80) {
		// Ids above 1000 carry four fields (main type, name, level, state) and show as a coloured
		// task line. Ids from 81 to 1000 carry only a text.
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
		// An insertion sort on the ids read so far. Shifting to h + 1 stays in bounds because
		// tempCount is always less than numContent here.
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
	// tempIntID stays -2 only when no entry from 2 to 80 arrived, so the merge is skipped. The
	// sorted entries then fill the null slots of str in ascending id order.
	if (tempIntID != -2) {
	    int tempInt = 0;
	    for (int j = 0; j < str.length; j++) {
		if (str[j] == null) {
		    // taskID lags str by one because str[0] is the greeting.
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

    public void onOpenMapItem(int boxId) {
	RequestMaker.sendOpenMapItem(player.id, boxId);
    }

    public void onObjectLostAim(GameObject object) {

	if (hudMonsterHp.currentObserveable == object) {
	    hudMonsterHp.hide();
	}
    }

    private void taskHitMonterDisplay(Packet p) {
	String szName = p.readString();
	byte curNum = p.readByte();
	byte totalNum = p.readByte();
	// For example, curNum 3 and totalNum 10 append "(3/10)" to the name.
	szName += "(" + curNum + "/" + totalNum + ")";
	taskHitVector.addElement(szName);
    }
}
