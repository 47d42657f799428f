/*
 * Builds and owns the touch buttons of the in-game HUD and keeps them in one ordered list that is
 * drawn and hit-tested in insertion order. initialize() clears everything, adds the fixed buttons
 * at positions chosen by Const.HUD_RES_VERSION, and creates fourteen empty skill buttons.
 * initSkillButtons() then configures those skill buttons and appends them after the fixed ones.
 * The skill buttons form two rows of seven, and setShortcutLineIndex() puts one row on screen and
 * parks the other off screen. Callers find buttons again by their action string, or through the
 * public fields for the few kept directly.
 */
package com.syvavan.aszj;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Const;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;
import ixvobex.game.QuickItemKey;

public class VitualKeyboard {
	/**
	 * Every button that is painted and clickable; list order is paint order and decides which of
	 * two overlapping buttons takes a tap.
	 */
	Vector buttons = new Vector(8);
	/**
	 * Two shortcut rows of seven, one slot per entry of the seven-entry offset tables; slots stay
	 * null until initialize() fills them.
	 */
	SkillButton[] skillButtons = new SkillButton[14];
	/**
	 * These fields point at buttons that also sit in the buttons list, so callers can reach them
	 * without a getButton() search; they are null until initialize() runs.
	 */
	public Button emailButton = null;
	public Button messageButton = null;
	public Button attackModeButton = null;
	public Button attackButton = null;
	
	/**
	 * The fresh skill array holds only nulls, so initialize() must run before initSkillButtons()
	 * or setShortcutLineIndex().
	 */
	public void cleanButtons()
	{
		buttons.removeAllElements();
		skillButtons = new SkillButton[14];
		emailButton = null;
		messageButton = null;
		attackModeButton = null;
		attackButton = null;
		
	}
	
	/**
	 * Linear search that returns the first button whose action equals the given string, or null if
	 * none matches; skill buttons answer to their slot number as text, e.g. "9".
	 */
	public Button getButton(String action){
		Button bt = null;
		for (int i = 0; i < buttons.size(); i++) {
			bt = (Button) buttons.elementAt(i);
			if (bt.action.equals(action)) {
				return bt;
			}
		}
		return null;
	}
	
	public void paint(Graphics g){
		for (int i = 0; i < buttons.size(); i++) {
			Button bt = (Button) buttons.elementAt(i);
			bt.paint(g);
		}	
	}
	
	/**
	 * Offers the tap to each button in list order and stops at the first one that accepts it;
	 * false means no button claimed the point.
	 */
	public boolean pointerPressed(int x, int y){
		for (int i = 0; i < buttons.size(); i++) {
			Button bt = (Button) buttons.elementAt(i);
			if(bt.processClicked(x,y)) return true;
		}
		return false;
	}
	
	/**
	 * Each fixed button gets the same listener, MyCanvas.getInstance(), and its own action string,
	 * which is what tells them apart.
	 */
	public void initialize(){
		cleanButtons();
		Button attackBt = new Button();
		// The attack button is centred near the bottom-right corner; on a 480x320 screen, version
		// 1 puts it at (436, 274).
		if(Const.HUD_RES_VERSION==1)attackBt.setPosition(Const.UI_SCREEN_WIDTH - 44, Const.UI_SCREEN_HEIGHT - 46);
		else attackBt.setPosition(Const.UI_SCREEN_WIDTH - 60, Const.UI_SCREEN_HEIGHT - 60);
		attackBt.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		attackBt.setButtonListener(MyCanvas.getInstance());
		GameImage img = GameImage.createOverAllGameImageTrue(Const.HUD + "anjian_dh");
		attackBt.setImage(0, img);
		attackBt.action = "attack";
		buttons.add(attackBt);
		attackButton = attackBt;
		// The touch area is set explicitly with the same origin as the position: 54x54 for version
		// 1, 76x76 otherwise.
		if(Const.HUD_RES_VERSION==1) attackButton.setBoundary(Const.UI_SCREEN_WIDTH - 44, Const.UI_SCREEN_HEIGHT - 46, 54, 54);
		else attackButton.setBoundary(Const.UI_SCREEN_WIDTH - 60, Const.UI_SCREEN_HEIGHT - 60, 76, 76);
		
		//切换快捷栏按钮
		Button changeSkillBarButton = new Button();
		// The bottom-bar buttons step leftwards from one anchor right of centre. For version 1 the
		// five centres are at width/2 + 48, +10, -28, -66 and -108, 38 apart with a wider last
		// gap; otherwise they are at +107, +47, -13, -73 and -138.
		if(Const.HUD_RES_VERSION==1) changeSkillBarButton.setPosition(Const.UI_SCREEN_WIDTH / 2 + 48, Const.UI_SCREEN_HEIGHT - 30);
		else changeSkillBarButton.setPosition(Const.UI_SCREEN_WIDTH / 2 + 107, Const.UI_SCREEN_HEIGHT - 47);
		changeSkillBarButton.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		changeSkillBarButton.setButtonListener(MyCanvas.getInstance());
		img = GameImage.createOverAllGameImageTrue(Const.HUD + "icon_qh");
		changeSkillBarButton.setImage(0, img);
		changeSkillBarButton.action = "switch_shortcut";
		buttons.add(changeSkillBarButton);
		
		//消息中心按钮
		Button messageBt = new Button();
		if(Const.HUD_RES_VERSION==1) messageBt.setPosition(Const.UI_SCREEN_WIDTH / 2 + 48 - 38, Const.UI_SCREEN_HEIGHT - 30);
		else messageBt.setPosition(Const.UI_SCREEN_WIDTH / 2 + 107 - 60, Const.UI_SCREEN_HEIGHT - 47);

		messageBt.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		messageBt.setButtonListener(MyCanvas.getInstance());
		img = GameImage.createOverAllGameImageTrue(Const.HUD + "icon_xx");
		messageBt.setImage(0, img);
		messageBt.action = "message_center";
		buttons.add(messageBt);
		messageButton = messageBt;

		//聊天室按钮
		Button chatButton = new Button();
		if(Const.HUD_RES_VERSION==1) chatButton.setPosition(Const.UI_SCREEN_WIDTH / 2 + 48 - 76, Const.UI_SCREEN_HEIGHT - 30);
		else chatButton.setPosition(Const.UI_SCREEN_WIDTH / 2 + 107 - 120, Const.UI_SCREEN_HEIGHT - 47);
		chatButton.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		chatButton.setButtonListener(MyCanvas.getInstance());
		img = GameImage.createOverAllGameImageTrue(Const.HUD + "icon_lt");
		chatButton.setImage(0, img);
		chatButton.action = "chat_room";
		buttons.add(chatButton);
		
		//系统菜单按钮
		Button menuButton = new Button();
		if(Const.HUD_RES_VERSION==1) menuButton.setPosition(Const.UI_SCREEN_WIDTH / 2 + 48 - 114, Const.UI_SCREEN_HEIGHT - 30);
		else menuButton.setPosition(Const.UI_SCREEN_WIDTH / 2 + 107 - 180, Const.UI_SCREEN_HEIGHT - 47);
		menuButton.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		menuButton.setButtonListener(MyCanvas.getInstance());
		img = GameImage.createOverAllGameImageTrue(Const.HUD + "icon_cd");
		menuButton.setImage(0, img);
		menuButton.action = "game_menu";
		buttons.add(menuButton);
		
		//VIP按钮
		menuButton = new Button();
		if(Const.HUD_RES_VERSION==1) menuButton.setPosition(Const.UI_SCREEN_WIDTH / 2 + 48 - 114 - 42, Const.UI_SCREEN_HEIGHT - 30);
		else menuButton.setPosition(Const.UI_SCREEN_WIDTH / 2 + 107 - 245, Const.UI_SCREEN_HEIGHT - 47);
		menuButton.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		menuButton.setButtonListener(MyCanvas.getInstance());
		if(Const.HUD_RES_VERSION==1) img = GameImage.createOverAllGameImageFalse(Const.HUD + "icon_sc45");
		else img = GameImage.createOverAllGameImageFalse(Const.HUD + "icon_sc70");
		menuButton.setImage(0, img);
		menuButton.action = "vip_shop";
		buttons.add(menuButton);		
		// 切换目标按钮

		Button autoAttackBt = new Button();
		// This button and the next share a fixed y and are measured from the right edge, 48 apart
		// for version 1 and 56 otherwise.
		if(Const.HUD_RES_VERSION==1) autoAttackBt.setPosition(Const.UI_SCREEN_WIDTH - 24, 108);
		else autoAttackBt.setPosition(Const.UI_SCREEN_WIDTH - 30, 160);
		autoAttackBt.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		autoAttackBt.setButtonListener(MyCanvas.getInstance());
		img = GameImage.createOverAllGameImageFalse(Const.HUD + "icon_mb");
		autoAttackBt.setImage(0, img);
		autoAttackBt.action = "switch_aim";
		buttons.add(autoAttackBt);
		
		//本地任务按钮
		autoAttackBt = new Button();
		if(Const.HUD_RES_VERSION==1) autoAttackBt.setPosition(Const.UI_SCREEN_WIDTH - 24 - 48, 108);
		else autoAttackBt.setPosition(Const.UI_SCREEN_WIDTH - 30 - 56, 160);
		autoAttackBt.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		autoAttackBt.setButtonListener(MyCanvas.getInstance());
		img = GameImage.createOverAllGameImageFalse(Const.HUD + "icon_rw");
		autoAttackBt.setImage(0, img);
		autoAttackBt.action = "task_screen";
		buttons.add(autoAttackBt);
		
		//收件箱按钮
		autoAttackBt = new Button();
		if(Const.HUD_RES_VERSION==1) autoAttackBt.setPosition(Const.UI_SCREEN_WIDTH - 118, 28);
		else autoAttackBt.setPosition(Const.UI_SCREEN_WIDTH - 163, 21);
		// Anchored by its top edge instead of its centre, unlike the buttons above.
		autoAttackBt.setAlign(Graphics.HCENTER | Graphics.TOP);
		autoAttackBt.setButtonListener(MyCanvas.getInstance());
		img = GameImage.createOverAllGameImageFalse(Const.HUD + "icon_yj");//邮件按钮
		autoAttackBt.setImage(0, img);
		autoAttackBt.action = "email";
		buttons.add(autoAttackBt);
		emailButton = autoAttackBt;
		
		autoAttackBt = new Button();
		// Absolute coordinates from the top-left corner, not derived from the screen size.
		if(Const.HUD_RES_VERSION==1)autoAttackBt.setPosition(178, 4);
		else autoAttackBt.setPosition(238, 14);
		autoAttackBt.setAlign(Graphics.TOP | Graphics.LEFT);
		autoAttackBt.setButtonListener(MyCanvas.getInstance());
		img = GameImage.createOverAllGameImageFalse(Const.HUD + "zdhp");
		autoAttackBt.setImage(0, img);
		autoAttackBt.action = "switch_attack_mode";
		buttons.add(autoAttackBt);
		attackModeButton = autoAttackBt;
		
		// Only the objects are created here; initSkillButtons() later sets their position,
		// listener, key and action.
		for (int i = 0; i < skillButtons.length; i++) {
			skillButtons[i] = new SkillButton();
		}
	}
	
	/**
	 * Appends every slot after the fixed buttons, so skill buttons paint on top of them and are
	 * hit-tested after them, then shows the row MyCanvas currently selects. Each call appends all
	 * fourteen again, so it should follow a fresh initialize().
	 */
	public void initSkillButtons(){
		for (int i = 0; i < skillButtons.length; i++) {
			SkillButton bt = skillButtons[i];
			initSkillButton(bt, i);
			buttons.add(bt);
		}
		setShortcutLineIndex(MyCanvas.getInstance().shortcutLineIndex);
	}
	
	/**
	 * Distances of each slot from the bottom-right corner for the larger HUD; slot i of either row
	 * uses entry i.
	 */
	private int[] skillButtonOffsetX = { 151, 128, 47, 230, 208, 127, 47 };
	private int[] skillButtonOffsetY = { 42, 126, 150, 41, 127, 205, 225 };
	/**
	 * The same layout with smaller distances, used when HUD_RES_VERSION is 1.
	 */
	private int[] skillButtonOffsetX2 = { 101, 87, 29, 148, 134, 87, 29 };
	private int[] skillButtonOffsetY2 = { 28, 90, 107, 28, 84, 135, 149 };
	
	/**
	 * index must be 0 or 1, because row index fills slots 7*index to 7*index+6 and 1-index names
	 * the other row. For example, index 1 places slots 7-13 on screen and moves slots 0-6 to
	 * (-100, -100), where they still exist but lie outside the screen.
	 */
	public void setShortcutLineIndex(int index) {
		for (int i = 0; i < skillButtonOffsetX.length; i++) {
			Button bt = skillButtons[skillButtonOffsetX.length * index + i];
			if(Const.HUD_RES_VERSION==1) bt.setPosition(
					Const.UI_SCREEN_WIDTH - skillButtonOffsetX2[i],
					Const.UI_SCREEN_HEIGHT - skillButtonOffsetY2[i]);
			else bt.setPosition(
					Const.UI_SCREEN_WIDTH - skillButtonOffsetX[i],
					Const.UI_SCREEN_HEIGHT - skillButtonOffsetY[i]);
		}
		// 另一行快捷键移出屏幕
		int index2 = 1 - index;
		for (int i = 0; i < skillButtonOffsetX.length; i++) {
			Button bt = skillButtons[skillButtonOffsetX.length * index2 + i];
			bt.setPosition(-100, -100);
		}

	}

	/**
	 * Both rows share the offsets of index mod 7, so slot 9 takes entry 2: (width-47, height-150),
	 * or (width-29, height-107) for version 1.
	 */
	private void initSkillButton(SkillButton skillButton, int index) {
		int i = index % skillButtonOffsetX.length;
		if(Const.HUD_RES_VERSION==1) skillButton.setPosition(
				Const.UI_SCREEN_WIDTH - skillButtonOffsetX2[i],
				Const.UI_SCREEN_HEIGHT - skillButtonOffsetY2[i]);
		else skillButton.setPosition(
				Const.UI_SCREEN_WIDTH - skillButtonOffsetX[i],
				Const.UI_SCREEN_HEIGHT - skillButtonOffsetY[i]);
		skillButton.setAlign(Graphics.HCENTER | Graphics.VCENTER);
		skillButton.setButtonListener(MyCanvas.getInstance());

		// Binds the slot to the quick key with the same index, so QuickItemKey.quickKey needs at
		// least fourteen entries; the action is the slot number as text.
		skillButton.setQuickItemKey(QuickItemKey.quickKey[index]);
		skillButton.action = String.valueOf(index);
	}
}
