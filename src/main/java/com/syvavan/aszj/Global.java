package com.syvavan.aszj;

import com.syvavan.aszj.activity.DJoyActivity;
import com.syvavan.aszj.activity.InputActivity;
import com.syvavan.aszj.activity.MainActivity;

import javax.microedition.lcdui.Graphics;

/**
 * The objects every part of the game reaches: the activities, the view, the game loop, the device
 * canvas's Graphics and the sound script. MainActivity, GameView and MyCanvas.initialize set them.
 */
public class Global {
	public static MainActivity gGameActivity;
	public static DJoyActivity gDJoyActivity;
	public static InputActivity gInputActivity;
	public static GameView gGameView;
	public static Game gGame;
	public static Graphics gGraphics;
	public static SoundScript gSoundScript;
	public static Camera gCamera;

	// What Edit and the screens with a text field hand to InputActivity: length limit, type (2 is a
	// number) and the text to start from.
	public static int charInputLimit;
	public static int inputTxtType;
	public static String initContent;
}
