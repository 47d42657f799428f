package com.jalrofen.sking.util;

import javax.microedition.lcdui.Font;

/**
 * Engine-wide values. The screen metrics and fonts are set by AbstractGame.initViewPort from the
 * device size; the rest are fixed.
 */
public class Const {
	// ===== Screen metrics, set in AbstractGame.initViewPort =====
	// Device size in landscape (HUD space, pixels).
	public static int UI_SCREEN_WIDTH;
	public static int UI_SCREEN_HEIGHT;
	// Scene-to-device scale, and the scene size (device size divided by it).
	public static float VIEW_PORT_SCALE;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	// Scale from the 800x480 UI space to the device.
	public static float UI_SCALE;
	// 1: small screens, HUD art in "hud320/"; 2: larger screens, HUD art in the folder below.
	public static int HUD_RES_VERSION;
	// initViewPort sets "hud320/" for version 1 only, so this holds the version 2 folder. Its name
	// is not in the code; "hud/" is the plain one.
	public static String HUD = "hud/";

	// ===== Fonts, set in AbstractGame.initViewPort =====
	public static Font fontSmall;
	public static Font fontMedium;
	public static Font fontLarge;
	public static Font fontSmallForMapName;
	// Names above characters, sized for the scene space.
	public static Font fontSmallForName;
	public static int fontSmallHeight;
	public static int fontSmallHeightForName;

	// ===== UI space (the layout of every .ui screen) =====
	public static final int UI_RES_SCREEN_WIDTH = 800;
	public static final int UI_RES_SCREEN_HEIGHT = 480;
	// Wrap width of item-detail text (GameItem, MakeEquipScreen). Not in the code: the detail
	// popup is as wide as its text and centred in the 800-wide UI, so any width well inside 800
	// works; 300 is a plain one.
	public static final int UI_DETAIL_INFO_WIDTH = 300;
	// Touch areas of a popup's soft keys (ConsignmentInputPopUpBox). The soft-key art
	// uires/_zuoyoujian50 is a strip of 50-pixel frames; the height is not in the code, so the
	// area is square.
	public static final int SOFTKEY_WIDTH = 50;
	public static final int SOFTKEY_HEIGHT = 50;
	// Outline colour of the "item gained" HUD text. Not in the code; black outlines the coloured
	// text plainly.
	public static final int ITEM_BORDER_COLOR = 0x000000;
	// Milliseconds a network wait may last before CtrlManager.endNetWaiting ends it. Not in the
	// code; 10 s is a plain wait.
	public static final int UI_RESPONSE_TIME_OUT = 10000;

	// ===== Input =====
	public static final boolean touchScreen = true;
	// Bits ORed into both pointer coordinates (MyCanvas, Utils.isPointer*). They must be single
	// bits above any coordinate and below the sign bit, since -1 means "no pointer".
	public static final int FLAG_POINTER_PRESSED = 1 << 16;
	public static final int FLAG_POINTER_DRAGGED = 1 << 17;
	public static final int FLAG_POINTER_PRESSED_RELEASED = 1 << 18;

	// ===== Scene and game data =====
	// Scale of the art; the scene is scaled by VIEW_PORT_SCALE instead, and tiles are 16 pixels.
	public static final int IMAGE_SCALE = 1;
	// Bottom strip of the scene that taps on objects leave to the HUD (MyRole.playerTouch). Not in
	// the code; 47 is the bottom strip the version 1 HUD keeps (MyCanvas.showGetItemHud), where
	// scene and device pixels are about equal.
	public static final int HUD_SKILL_HEIGHT = 47;
	// Shared effects sprite (lock-on ring, portal, death puff) and the level-up animation, named
	// like the other effect sprites ("effect/effect_76").
	public static final String EFFECT0 = "effect/effect_0";
	public static final String EFFECT75 = "effect/effect_75";
	// Battlefield ids sent with RequestMaker.sendEnterBattleField for the solo melee and the guild
	// capture-the-flag events. The server's ids are not in the code; 1 and 2 are plain ones.
	public static final int ID_MulRandomArena = 1;
	public static final int ID_MulRandomArenaUnion = 2;
	// Item-quality colours, indexed by GameItem.itemQuality. The names come from
	// MakeEquipScreen.colorValChineseArray: normal (white, as callers draw quality 0), yellow,
	// green, blue, purple, aqua, red.
	// 7..11 are read by no caller; 12 is the bag guide's text (orange).
	public static final int[] colorValArray = { 0xFFFFFF, 0xFFFF00, 0x00FF00, 0x0000FF, 0xFF00FF,
			0x00FFFF, 0xFF0000, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFF9900 };

	// Distribution channel id, sent at registration, in channel logins and payments. It belongs
	// to a build, not to the code; 0 is the plain one.
	public static final short channel = 0;
}
