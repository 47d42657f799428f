/*
 * A confirmation popup with up to two soft keys that grows to fit its message and can click a
 * default key itself when a countdown runs out. The short setPopupBox2 fills the title and wrapped
 * text, resizes the content area and moves the keys down by the same amount. The long form adds
 * key labels, the timer, the default command and the button style. update advances an 8.8
 * fixed-point timer and fires the default key when it expires, while notifyEvent and keyPressed
 * turn key clicks into listener events and remove the popup. onInit must run before any layout
 * call, because it sets the background image fields that updateBgImages moves.
 */
package ixvobex.windows.popbox;

import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

public class ConfirmPopUpBox extends ScreenBase {
	
	/**
	 * defaultCommand is compared against 0 (COMMAND_YES) to pick soft key 1; any other value picks
	 * soft key 2.
	 */
	public static final int COMMAND_YES = 0;
	public static final int COMMAND_NO = 1;
	
	public static final int STYLE_YES = 0;  //只有确定
	public static final int STYLE_NO = 1;   //只有取消
	public static final int STYLE_YES_NO = 2;  //有确定和取消两个按钮
	public static final int STYLE_NONE = 3; //没有按钮
	
	public static Object confirmContext=null;
	
	final public int UID_CUSTOMSCREEN2 =800;
	public final int UID_SOFT_KEY1 = 801;
	public final int UID_SOFT_KEY2 = 802;
	public final int UID_CONTENT = 803;
	/**
	 * Event codes passed to the listener for the confirm and cancel keys; setPopupBox2 replaces
	 * both defaults.
	 */
	private byte event = 3;//消息
	private byte eventCancel = 4;
	
	private ImageBox screenBgImage = null;
	private ImageBox leftButtonBgImage = null;
	private ImageBox rightButtonBgImage = null;
	
	public int timeLeft = 0;
	String defaultKeyText = "";
	/**
	 * Elapsed and total display time in 8.8 fixed point; update runs the countdown only when the
	 * total is positive, so the default of -1 leaves the popup waiting for a key.
	 */
	int fxDisplayTimer = 0;//显示时间
	int fxDisplayTime = -1;
	int interalTime=0;
	int defaultCommand = 0;
	boolean showTimer = true;
	int style = STYLE_YES_NO;
	
	public void setPopupBox2(EventListener listener, String title, String text,byte eventOk, byte eventCancel) {
		this.event = eventOk;
		this.eventCancel = eventCancel;
		((Static)getCtrl(10172)).setText(title);
		setMode(1048576, true);
		
		((TextEx) getCtrl(UID_CONTENT)).clean();
		int www = getCtrl(UID_CONTENT).width;
		int hhh = getCtrl(UID_CONTENT).height;
		www = Utils.computePerfectStringWidth(www);
		AdvancedString ad = AdvancedString.createAdvancedString(AdvancedString.color(0xffffff) + text,www);
		((TextEx) getCtrl(UID_CONTENT)).addString(ad);
		
		int contentH = ad.getHeight();
		
		// Worked example: text height 30, small font height 12, current box height 20 gives
		// max(30, 24) - 20 = 10 extra pixels; a box taller than its text gives a negative dy and
		// shrinks the popup.
		int dy = Math.max(contentH, Const.fontSmallHeight*2)-hhh;//讓至少能容納兩行小字
		height += dy;
		((TextEx) getCtrl(UID_CONTENT)).setWH(www,hhh+dy);
		int yyy = ((TextEx) getCtrl(UID_CONTENT)).py;
		((TextEx) getCtrl(UID_CONTENT)).setProps((Const.UI_RES_SCREEN_WIDTH - www) / 2, yyy, -1, -1);
		((TextEx) getCtrl(UID_CONTENT)).init();
		((TextEx) getCtrl(UID_CONTENT)).txtBorderColor = 0xffffffff;
		this.listener = listener;
		
		int py = getCtrl(10169).py;

		int py1 = getCtrl(UID_SOFT_KEY1).py;
		// Everything below the text moves down by dy, and the whole popup is then moved by half of
		// dy in the opposite direction.
		getCtrl(10169).py += dy;
		getCtrl(UID_SOFT_KEY1).py += dy;
		getCtrl(UID_SOFT_KEY2).py += dy;
		moveUpDown(-dy/2);
		// The key backgrounds must be realigned after the keys have moved.
		updateBgImages();
 	}
	public int getTime(){
		return timeLeft;
		}
	public boolean onInit() {
		if(MyCanvas.gscript == null || MyCanvas.gscript.isOver())
		{
			((Static)getCtrl(SpriteUID)).hide();
		}
		getCtrl(UID_SOFT_KEY1).setMode(262144, true);
		getCtrl(UID_SOFT_KEY2).setMode(262144, true);
		// Pushes the two soft keys apart, key 1 by 14 pixels to the left and key 2 by 6 pixels to
		// the right.
		getCtrl(UID_SOFT_KEY1).px -=14;
		getCtrl(UID_SOFT_KEY2).px +=6;
		screenBgImage = (ImageBox) getCtrl(SCREEN_BACKGROUND_IMAGE);
		leftButtonBgImage = (ImageBox) getCtrl(BUTTON_BACKGROUND_IMAGE);
		rightButtonBgImage = (ImageBox) getCtrl(RIGHT_BUTTON_BACKGROUND_IMAGE);
		return super.onInit();
	}
	
	private static final int SCREEN_BACKGROUND_IMAGE = 10074,
	SpriteUID = 99999,
	BUTTON_BACKGROUND_IMAGE = 10080,
	RIGHT_BUTTON_BACKGROUND_IMAGE = 10081; 
	private void updateBgImages() {
		
		Static sk1 = (Static) getCtrl(UID_SOFT_KEY1);
		// Centres each background image on its key and shifts it 2 pixels down; for example, key
		// px 100 and width 60 with a 40-pixel image gives 100 + 30 - 20 = 110.
		leftButtonBgImage.px = sk1.px + sk1.width/2 - (leftButtonBgImage.image.imgWidth)/2;
		leftButtonBgImage.py = sk1.py + sk1.height/2 - (leftButtonBgImage.image.imgHeight)/2 + 2;
		
		Static sk2 = (Static) getCtrl(UID_SOFT_KEY2);
		rightButtonBgImage.px = sk2.px + sk2.width/2 - (rightButtonBgImage.image.imgWidth)/2;
		rightButtonBgImage.py = sk2.py + sk2.height/2 - (rightButtonBgImage.image.imgHeight)/2 + 2;
		// The screen background copies the popup's current bounds, so it follows any resize.
		screenBgImage.px = px;
		screenBgImage.py = py;
		screenBgImage.width = width;
		screenBgImage.height = height;
	}
	@Override
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxDeltaTime) {
		// With STYLE_NONE, key 19 closes the popup only after the timer has run out, by moving the
		// script to its next command and showing the previous popup.
		if (style == STYLE_NONE && fxDisplayTimer >= fxDisplayTime && clickKey == 19) {
	    	MyCanvas.smscript.prepareNextCommand();
	    	CtrlManager.getInstance().showPopBack();
		}
		super.update(key, clickKey, nKeyx, nKeyy, fxDeltaTime);
		
		
		// Click key 17 is handled as a click on soft key 1, so it goes through notifyEvent.
		if (clickKey == 17) ((Static) getCtrl(UID_SOFT_KEY1)).fireClickedEvent();
		
		if (fxDisplayTime > 0) {
			if (showTimer) {
				// For a total of 1280 (5 units) with 980 left, the result is 980 >> 8 = 3. The
				// label only changes when timeLeft is exactly one above this value, so it steps
				// down once per whole unit and shows "(n)" after the default key's text.
				int tempInt = (fxDisplayTime - fxDisplayTimer) >> 8;
				if (timeLeft == tempInt + 1) {
					if(timeLeft >= 0) {
						timeLeft = tempInt;
						timeLeft = Utils.sClampInt(0, timeLeft, (fxDisplayTime >> 8));
						(defaultCommand == 0 ? (Static) getCtrl(UID_SOFT_KEY1) : (Static) getCtrl(UID_SOFT_KEY2)).setText(defaultKeyText + "(" + timeLeft + ")");
					}
				}
			}
			
			// The timer advances after the label check, so the label shows the time from the
			// previous frame.
			fxDisplayTimer += fxDeltaTime;
			
			// After expiry the default key is clicked for every style except STYLE_NONE.
			if (style != STYLE_NONE && fxDisplayTimer >= fxDisplayTime) {
				if (defaultCommand == 0) ((Static) getCtrl(UID_SOFT_KEY1)).fireClickedEvent();
				else ((Static) getCtrl(UID_SOFT_KEY2)).fireClickedEvent();
			}
		}

		touchDirty();
	}
	
	public void notifyEvent(byte eventType, ItemBase obj) {
		// Only event type 7 is handled. Soft key 2 goes through keyPressed(19) so that the cancel
		// logic exists in one place.
		if (eventType != 7) return;
		if (obj.getID() == UID_SOFT_KEY1) {
			if (style == STYLE_YES || style == STYLE_YES_NO) {
				if (listener != null) listener.notifyEvent(event, this);
				// Clearing showTimer stops any further label updates once the popup is closing.
				showTimer = false;
				CtrlManager.getInstance().removePopup(this);
			}
		} else if (obj.getID() == UID_SOFT_KEY2)
			keyPressed(19);
	}
	
	public void keyPressed(int clickKey) {
		// Cancel works only for styles that show a cancel key.
		if (clickKey == 19 && (style == STYLE_NO || style == STYLE_YES_NO)) {
			if (listener != null) listener.notifyEvent(eventCancel, this);
			showTimer = false;
			CtrlManager.getInstance().removePopup(this);
		}
	}
	public void setPopupBox2(EventListener listener, String title, String text,byte eventOk, byte eventCancel, String softKey1, String softKey2, int displayTime, int defaultCommand, boolean showTimer,int style) {
		setPopupBox2(listener, title, text, eventOk, eventCancel);
		((Static) getCtrl(UID_SOFT_KEY1)).setText(softKey1);
		((Static) getCtrl(UID_SOFT_KEY2)).setText(softKey2);
		((Static) getCtrl(SpriteUID)).setVisible(false);
		// Stores the time in 8.8 fixed point; for example, 5 becomes 1280.
		fxDisplayTime = displayTime * 256;
		this.defaultCommand = defaultCommand;
		fxDisplayTimer = 0;
		this.showTimer = showTimer;
		// Keeps the default key's plain label so that update can add the count to it.
		this.defaultKeyText = defaultCommand != 0 ? softKey2 : softKey1;
		this.style = style; 
		switch (style) {
		case STYLE_YES:
			((Static) getCtrl(UID_SOFT_KEY2)).hide();
			break;
		case STYLE_NO:
			((Static) getCtrl(UID_SOFT_KEY1)).hide();
			break;
		default:
			break;
		}
		// Starts the count in whole units, so a total of 1280 gives 5.
		timeLeft = (int) (fxDisplayTime - fxDisplayTimer) >> 8;
		updateBgImages();
	}
	
	public void setSoftKey(String softKey1, String softKey2) {
		((Static) getCtrl(UID_SOFT_KEY1)).setText(softKey1);
		((Static) getCtrl(UID_SOFT_KEY2)).setText(softKey2);
		updateBgImages();
	}
	
	/**
	 * Example: screen width 240 and tempWidth 200 give margin 10. With px 30 the keys move 20
	 * pixels outward each, px becomes 10, width becomes 220 and the content starts at 20.
	 */
	public void setADStringSidth(int tempWidth) {
		int tempInt = (Const.UI_RES_SCREEN_WIDTH - tempWidth) / 4;
		int tempMoveInt = px - tempInt;
		getCtrl(UID_SOFT_KEY1).px -= tempMoveInt;
		getCtrl(UID_SOFT_KEY2).px += tempMoveInt;
		px = tempInt;
		width = tempInt + tempInt + tempWidth;
		((TextEx) getCtrl(UID_CONTENT)).px = tempInt + tempInt; 
		((TextEx) getCtrl(UID_CONTENT)).setW(tempWidth);
		updateBgImages();
	}
	
	/**
	 * Sends the confirm event without closing the popup.
	 */
	public void sendEventOk() {
		if (listener != null) listener.notifyEvent(event, this);
	}
}
