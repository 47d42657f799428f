/*
 * A single paged viewer for a multi-line AdvancedString. setDetailInfo sizes the window to the
 * text width and at most 14 lines, centres it, places the four image boxes and sets the page
 * counter. draw clips to one page and shifts the text up by the current page. update turns touches
 * and keys into page flips or closing. destroy clears the shared instance, so the next getInstance
 * builds a fresh screen.
 */
package ixvobex.windows.popbox;

import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.game.GameItem;
import ixvobex.windows.BoxScreen;

public class ItemDetailScreen extends ScreenBase{

	/**
	 * The instance is created lazily; getItemDetailScreen reports whether one exists without
	 * creating it.
	 */
	public static ItemDetailScreen getInstance() {
		if(instance==null){
			instance=new ItemDetailScreen();
		}
		return instance;
	}	
	
	public static boolean getItemDetailScreen(){
		return instance!=null;
	}
	private static ItemDetailScreen instance;

	public static GameItem currentGameItem = null;
	
	public static GameItem saleGameItem = null;

	public final int UID_CUSTOMSCREEN1 = 500;
	public final int UID_IMAGEBOX2 = 502;
	public final int UID_IMAGEBOX3 = 503;
	public final int UID_STATIC4 = 501;
	public final int UID_IMAGEBOX9 = 504;
	public final int UID_IMAGEBOX10 = 505;
	private Static aStatic ;
	private AdvancedString ad;
	private int curIndex;//当前第几页
	private int len = 0;//总共几页
	private int pageHeight;
	/**
	 * This flag is set when the current screen has ID 5100; update then forwards the frame time to
	 * that BoxScreen's clock.
	 */
	private boolean ifBoxScreen = false;
	private ScreenBase parentScreen;
	
	public ItemDetailScreen() {
		super(0, 0, 0, -1);
	}
	public boolean onInit() {

		// aStatic is read by setDetailInfo, so onInit must run first.
		aStatic = (Static)getCtrl(UID_STATIC4);
		return super.onInit();
	}
	
	public void setDetailInfo(AdvancedString aAdvancedString,ScreenBase parent){
		setDetailInfo(aAdvancedString);
		parentScreen = parent;
		if(CtrlManager.getInstance().getCurScreen()!=null&&CtrlManager.getInstance().getCurScreen().getID()==5100)
			ifBoxScreen = true;
	}	
	public void setDetailInfo(AdvancedString aAdvancedString){
		if(CtrlManager.getInstance().getCurScreen()!=null&&CtrlManager.getInstance().getCurScreen().getID()==5100)
			ifBoxScreen = true;
		if(aAdvancedString!=null) {
			ad = aAdvancedString;
			width = ad.getWidth() + 10;
			// Example: line height 16 and text height 300. 224 < 300, so the height is 224 and the
			// page is 224. One line is added for the counter, giving 240, and the page count is
			// 300 / 224 = 1 plus 1 for the remainder, which is 2.
			height = aAdvancedString.lineHeight * 14 > ad.getHeight()?ad.getHeight():aAdvancedString.lineHeight * 14;
			pageHeight = (height/aAdvancedString.lineHeight)*aAdvancedString.lineHeight;
			height += aAdvancedString.lineHeight;
			len = ad.getHeight()/pageHeight +(ad.getHeight()%pageHeight == 0?0:1);
			
			// Centres the popup on the screen using its final size.
			px = (Const.UI_RES_SCREEN_WIDTH - width)/2;
			py = (Const.UI_RES_SCREEN_HEIGHT - height)/2 ;
			
			((ImageBox) getCtrl(UID_IMAGEBOX2)).px = px+5;
			((ImageBox) getCtrl(UID_IMAGEBOX2)).py = py+5;
			
			
			((ImageBox) getCtrl(UID_IMAGEBOX9)).px = px+5+getCtrl(UID_IMAGEBOX2).width;
			((ImageBox) getCtrl(UID_IMAGEBOX9)).py = py+5;
			
			
			((ImageBox) getCtrl(UID_IMAGEBOX3)).px = px+width-5-getCtrl(UID_IMAGEBOX3).width;
			((ImageBox) getCtrl(UID_IMAGEBOX3)).py = py+5;
			
			((ImageBox) getCtrl(UID_IMAGEBOX10)).px = px+width-5-getCtrl(UID_IMAGEBOX3).width*2;
			((ImageBox) getCtrl(UID_IMAGEBOX10)).py = py+5;
			
			aStatic.setText((curIndex + 1) + "/" + len);
			// Centres the "page/total" label in the popup width using the small font.
			aStatic.px = px + (width - Const.fontSmall.stringWidth((curIndex + 1) + "/" + len))/2;
			aStatic.py = py + 4;
		}
	}
	private int processTouch(int nKeyx, int nKeyy) {
		int KeyTouch = 0;
		// An x of -1 means no touch and gives 0. A touch inside the page area gives 12 (next
		// page), and any other touch gives 17 (close).
		if(nKeyx != -1){
			if(nKeyx>this.px && nKeyx<this.px+this.width
					&& nKeyy>this.py && nKeyy<this.py+this.pageHeight+aStatic.height) 
				KeyTouch = 12;
			else
				KeyTouch = 17;
		}
		return KeyTouch;
	}
	public void update(int key, int clickKey, int nKeyx, int nKeyy,int fxTime) {
		if(ifBoxScreen){
			ScreenBase sb = CtrlManager.getInstance().getCurScreen();
			if(sb!=null&&sb instanceof BoxScreen)
				((BoxScreen)sb).updateClock(fxTime);
		}
		if(clickKey == 0 && Utils.isPointerPressedReleased(nKeyx, nKeyy)){
			int dx = Utils.getPointerX(nKeyx);
			int dy = Utils.getPointerY(nKeyy);
			clickKey = processTouch(dx,dy);
			// For a touch outside the area, the base update receives -1 coordinates.
			if(clickKey == 17){
				nKeyx = -1;
				nKeyy = -1;
			}
		}
		super.update(key, clickKey, nKeyx, nKeyy,fxTime);
		switch(clickKey){
		// 11 moves back and wraps to the last page, 12 moves forward and wraps to the first, and
		// 17, 18 and 19 close the viewer.
		case 11:
			curIndex--;
			if(curIndex < 0) curIndex = len - 1;
			aStatic.setText((curIndex+1) + "/" +len);
			touchDirty();
			break;
		case 12:
			curIndex++;
			if(curIndex >= len) curIndex = 0;
			aStatic.setText((curIndex+1) + "/" +len);
			touchDirty();
			break;
		case 17:		
		case 18:		
		case 19:	
			CtrlManager.getInstance().removePopup(this);
			break;
		
		}
	}
	/**
	 * Loads the detail text of a GameItem; other objects are ignored.
	 */
	public void update(Object object) {
		if(object instanceof GameItem){
			setDetailInfo(((GameItem)object).detailString);
		}
	}
	public void draw(Graphics g) {
		if(ad != null) {
			super.draw(g);
			// Shows only one page below the counter. The text is drawn curIndex * pageHeight
			// higher, so with page 224 and index 1 the second page shows through the clip.
			g.setClip(px + 5, aStatic.py + aStatic.height-3, width, pageHeight);
			ad.draw(g, px + 5, aStatic.py + aStatic.height - curIndex*pageHeight-3, 0xf1c95e, -1);
			g.resetClip();
		}
	}
	
	public void notifyEvent(byte eventType, ItemBase obj) {
		
	}
	public void destroy() {
		super.destroy();
		// Clearing the shared instance lets getInstance build a new screen next time.
		instance = null;
		parentScreen= null;
	}

}
