/*
 * A popup that asks for input about an item. It shows a prompt, the item name, an edit field and,
 * when a money type is set, a currency icon and a total. With a unit price, update recomputes
 * count times price into the total digit whenever the edited number changes. Button 6 reports
 * event 5, and button 7 or key 19 reports event 6; both pass the edit control to the listener and
 * remove the popup.
 */
package ixvobex.windows.popbox;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.ui.Edit;

public class InputPopUpBox extends ScreenBase{
	/**
	 * The context is static, so the last value set is shared by every instance.
	 */
	public static int context=0;
		EventListener popListener; 
	 
	final public int UID_CUSTOMSCREEN5 = 900;
	final public int UID_BUTTON6 = 10349;
	final public int UID_BUTTON7 = 10350;
	final public int UID_EDIT8 = 903;
	final public int UID_IMAGEBOX24 = 10116;
	final public int UID_DIGIT20 = 10114;
	final public int UID_DIGIT23 = 10115;
	final public int UID_STATIC17 = 10113; 
	final public int UID_STATIC20 = 904;
	private int pricePerOne=-1;
	private int currentCount=-1;
	public InputPopUpBox() {
		super(0, 0, 0, -1);
	}
	/**
	 * The total and the currency controls start hidden and empty; setPopupBox3 shows them unless
	 * moneyType is -1.
	 */
	public boolean onInit(){
		((Digit) getCtrl(UID_DIGIT23)).setText("");
		((Digit) getCtrl(UID_DIGIT20)).setVisible(false);
		((ImageBox) getCtrl(UID_IMAGEBOX24)).setVisible(false);

		
		return super.onInit();
	}
	
	
	
	public void setPopupBox3(EventListener listener,String text,int inputType,int charLimit,int context,String itemName,int moneyType,int tempPricePerOne) {
		this.context=context;
		
		if(tempPricePerOne>-1)
		{
			pricePerOne=tempPricePerOne;
			// The total starts as 1 times the price, and the count starts at 1 to match.
			currentCount=1;
			((Digit) getCtrl(UID_DIGIT23)).setText(Integer.toString(currentCount*pricePerOne));
			((Digit) getCtrl(UID_DIGIT23)).touchDirty();
		}
		
		
		
		((Static) getCtrl(UID_STATIC20)).setText(text);
		((Edit) getCtrl(UID_EDIT8)).setInputType(inputType);
		((Edit) getCtrl(UID_EDIT8)).setCharLimit(charLimit);
		popListener = listener;
		((Static) getCtrl(UID_STATIC17)).setText(itemName);
		// moneyType 0 and 2 select frames of the current icon image. Type 1 loads a separate image
		// and sets the box to its width. Any other value keeps the icon, and it is still shown
		// unless the value is -1.
		switch (moneyType) {
		case 0:
			((ImageBox) getCtrl(UID_IMAGEBOX24)).imgIndex=1;
			break;
		case 1:
			((ImageBox) getCtrl(UID_IMAGEBOX24)).image=GameImage.createOverAllGameImageFalse("uires/_biaoshi60");
			((ImageBox) getCtrl(UID_IMAGEBOX24)).width=((ImageBox) getCtrl(UID_IMAGEBOX24)).image.getImageWidth();
			((ImageBox) getCtrl(UID_IMAGEBOX24)).imgIndex=10;
			break;
		case 2:
			((ImageBox) getCtrl(UID_IMAGEBOX24)).imgIndex=0;
			break;
		default:
			break;
		}
		
		
		if(moneyType!=-1)
		{
			((ImageBox) getCtrl(UID_IMAGEBOX24)).setVisible(true);
			((Digit) getCtrl(UID_DIGIT20)).setVisible(true);
		}
		
		
	}
	
	public void draw(Graphics g) {
		super.draw(g);
		return;
	}
	public void update(int key, int clickKey, int nKeyx, int nKeyy,int fxDeltatTime) {
		// The total is recomputed only when the edited number differs from the last count, and its
		// area is marked for redraw.
		if (pricePerOne!=-1&&((Edit) getCtrl(UID_EDIT8)).getNumberString()!=currentCount) {
			currentCount=((Edit) getCtrl(UID_EDIT8)).getNumberString();
			((Digit) getCtrl(UID_DIGIT23)).setText(Integer.toString(currentCount*pricePerOne));
			clickKey=16;
			((Digit) getCtrl(UID_DIGIT23)).touchDirty();
			((Digit) getCtrl(UID_DIGIT23)).addDirtyRect(this);
		}
		super.update(key, clickKey, nKeyx, nKeyy, fxDeltatTime);
		
	}
	public void keyPressed(int clickKey){
		// Key 19 cancels: it sends event 6 with the edit control and closes the popup.
		if (clickKey == 19){
			if (popListener != null) {
				
				popListener.notifyEvent((byte)6, getCtrl(UID_EDIT8));
			}
			CtrlManager.getInstance().removePopup(this);
		}
		
	}
	
	public void notifyEvent(byte eventType, ItemBase obj) {
		// Only event type 7 is handled; button 7 goes through the same path as key 19.
		if (eventType != 7) return;
		if(obj.getID()==UID_BUTTON6){
			if (popListener != null) {
				
				popListener.notifyEvent((byte)5, getCtrl(UID_EDIT8));
			}
			CtrlManager.getInstance().removePopup(this);
		}
		else if(obj.getID()==UID_BUTTON7){
			keyPressed(19);
		}
	}
	
	public void destroy() {
		super.destroy();
		popListener = null;
	}
	
}
