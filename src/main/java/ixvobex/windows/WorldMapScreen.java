/*
 * Shows a full-screen world map with the title and softkeys hidden. Its own draw adds a hint
 * telling the player to touch the screen to exit. A pointer press inside the screen bounds is
 * turned into event 19 before it reaches the base update. keyPressed leaves the screen through
 * openFile(-1) on key 19.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;

public class WorldMapScreen extends ScreenBase {
	public final int UID_CUSTOMSCREEN1                    = 3600;        
	/**
	 * These ids work out to 10099 and 10100, and Map1 is bound to the second one.
	 */
	public final int UID_IMAGEBOX25                       = 1 + UID_CUSTOMSCREEN1 + 6498;
	public final int UID_IMAGEBOX5                        = 1 + UID_IMAGEBOX25;
	private ImageBox Map1 = null;
	private ImageBox Map2 = null;
	
	public WorldMapScreen() {
		super(0, 0, 0, -1);
	}
	public boolean onInit(){
		Map1 = (ImageBox) this.getCtrl(UID_IMAGEBOX5);
		Map2 = (ImageBox) this.getCtrl(UID_IMAGEBOX25);
		this.titleVisible = false;
		this.softkeyVisible = false;
		return super.onInit();
	}
	private int processTouch(int nKeyx, int nKeyy) {
		// Only points from 0 up to, but not including, the screen width and height count. Any
		// other press becomes event 0.
		if (nKeyx > -1 && nKeyy > -1 && nKeyx < Const.UI_RES_SCREEN_WIDTH && nKeyy < Const.UI_RES_SCREEN_HEIGHT) {
			return 19;
		} else {
			return 0;
		}

	}
	@Override
	public void update(int sid, int eventType, int nKeyx, int nKeyy, int fxtime) {
		if( eventType==0 && Utils.isPointerPressed( nKeyx,nKeyy ) )
		{        
			eventType = processTouch(Utils.getPointerX(nKeyx),Utils.getPointerY(nKeyy));
			if( eventType==19 )
			  nKeyx = nKeyy = -1;
		}
		super.update(sid, eventType, nKeyx, nKeyy, fxtime);
	}
	@Override
	public void draw(Graphics g) {
		super.draw(g);
		// Draw Click Hint
		Utils.drawStringWithBorder(g, "触摸屏幕退出", 
				Const.UI_RES_SCREEN_WIDTH>>1, 
				Const.UI_RES_SCREEN_HEIGHT-10, 
				Const.fontSmall, 0xff0000, 0xffffff, 
				Graphics.BOTTOM | Graphics.HCENTER);
	}
		
	public void keyPressed(int key) {
		if( key==19 ){
			CtrlManager.getInstance().openFile(-1);
		} 
	}
}
