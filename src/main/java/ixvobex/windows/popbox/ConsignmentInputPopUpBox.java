/*
 * A quantity input popup with an edit field and two buttons. When a unit price is given, every
 * change to the edited number recomputes the total and shows it with two decimal places. Button 6
 * reports event 5 and button 7 reports event 6 to the listener, both passing the edit control; the
 * popup then removes itself, and an event from the edit field counts as pressing button 6.
 */
package ixvobex.windows.popbox;

import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.ui.Edit;

public class ConsignmentInputPopUpBox extends ScreenBase{
	public static final byte NOTIFY_YES = 0;
	public static final byte NOTIFY_NO = 1;
	public static int context=0;
	EventListener popListener;
	EventListener popListenerTwoYes; 
	 
	final public int UID_CUSTOMSCREEN5 = 900;
	final public int UID_BUTTON6 = 10097;
	final public int UID_BUTTON7 = 10098;
	final public int UID_EDIT8 = 10191;
	final public int UID_STATIC17 = 10113; 
	final public int UID_STATIC20 = 904;
	final public int UID_STATIC25 = 10164;
	final public int UID_STATIC26 = 10165;
	final public int UID_STATIC27 = 10166;
	/**
	 * A value of -1 means no price was given, and then update does no total calculation.
	 */
	private int pricePerOne=-1;
	private int currentCount=-1;
	public ConsignmentInputPopUpBox() {
		super(0, 0, 0, -1);
	}
	public boolean onInit(){
		setFocusedId(UID_EDIT8);
		return super.onInit();
	}
	
	
	
	public void setPopupBox3(EventListener listener,int inputType,int charLimit,int tempPricePerOne) {
		this.context=context;
		if(tempPricePerOne>-1)
		{
			pricePerOne=tempPricePerOne;
			// The count starts at 1, so no total is shown until the edited number differs from 1.
			currentCount=1;
		}
		((Edit) getCtrl(UID_EDIT8)).setInputType(inputType);
		((Edit) getCtrl(UID_EDIT8)).setCharLimit(charLimit);
		popListener = listener;
		popListenerTwoYes = listener;
	}
	
	public void draw(Graphics g) {
		super.draw(g);
		return;
	}
	/**
	 * The soft-key touch areas are SOFTKEY_WIDTH by SOFTKEY_HEIGHT rectangles in the popup's
	 * bottom-left and bottom-right corners.
	 */
	protected boolean isLeftSoftKeyTouch(int x, int y) {
	    int x1 = px;
	    int y1 = py + height - Const.SOFTKEY_HEIGHT;
	    int w1 = Const.SOFTKEY_WIDTH;
	    int h1 = Const.SOFTKEY_HEIGHT;
	    return Utils.isPointerInArea(x, y, x1, y1, w1, h1);
	}
	
	protected boolean isRightSoftKeyTouch(int x, int y) {
	    int x1 = px + width - Const.SOFTKEY_WIDTH;
	    int y1 = py + height - Const.SOFTKEY_HEIGHT;
	    int w1 = Const.SOFTKEY_WIDTH;
	    int h1 = Const.SOFTKEY_HEIGHT;
	    return Utils.isPointerInArea(x, y, x1, y1, w1, h1);
	}
	
	public void update(int key, int clickKey, int nKeyx, int nKeyy,int fxDeltatTime) {
		if (pricePerOne!=-1&&((Edit) getCtrl(UID_EDIT8)).getNumberString()!=currentCount) {
			currentCount=((Edit) getCtrl(UID_EDIT8)).getNumberString();
			// When the count changes, the base update receives click key 16 in place of the real
			// key.
			clickKey=16;
			// Example: 3 items at 250 give 750, split into 750 / 100 = 7 and 750 % 100 = 50, shown
			// as "7.50".
			int s=currentCount*pricePerOne;
			String d = (s/100)+"."+Utils.fillZero2(s%100,2);
			((Static)getCtrl(UID_STATIC27)).setText("共"+d, 0);
			
		}
		super.update(key, clickKey, nKeyx, nKeyy, fxDeltatTime);
		
	}
	
	
	public void notifyEvent(byte eventType, ItemBase obj) {
		// The event type is not checked, so any event from these controls counts.
		if(obj.getID()==UID_BUTTON6){
			if (popListener != null) {
				
				popListener.notifyEvent((byte)5, getCtrl(UID_EDIT8));
			}
			CtrlManager.getInstance().removePopup(this);
		}
		else if(obj.getID()==UID_BUTTON7){
			if (popListener != null) {
				
				popListener.notifyEvent((byte)6, getCtrl(UID_EDIT8));
			}
			CtrlManager.getInstance().removePopup(this);

		}
		else if(obj.getID()==UID_EDIT8){
			notifyEvent(NOTIFY_YES,getCtrl(UID_BUTTON6));
			
		}
	}
	
	public void destroy() {
		super.destroy();
		// Clearing the listener after destroy means no callback can reach it later.
		popListener = null;
	}
	
}
