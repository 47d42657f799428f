/*
 * Shows a guidance text with a close button that, after three seconds, is replaced by a continue
 * button which advances the running script. setText fills the text and starts the shared
 * stopwatch, and update compares the elapsed time against that start to choose which button is
 * active.
 */
package ixvobex.windows.popbox;

import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

public class SmartGuiding extends ScreenBase {

	public final int UID_CUSTOMSCREEN1 = 1500;

	public final int UID_TEXTEX52 = 1501;
	
	public final int UID_STATIC836=10106;
	public final int UID_IMAGEBOX12=10162;
	public final int UID_IMAGEBOX13=10159;
	public final int UID_IMAGEBOX14=10163;
	public final int UID_IMAGEBOX15=10164;
	public final int UID_IMAGEBOX21=10112;
	public final int UID_IMAGEBOX22=10165;
	

	private final static int interalTime = 3 * 1000;

	private StopWatch sw = StopWatch.getInstance();

	public boolean onInit() {
		return super.onInit();
	}

	public void setText(String str) {
		if (str == null) {
			str = "\u5b57\u7b26\u4e32\u4e3a\u7a7a";
		}
		TextEx exctrl = (TextEx) getCtrl(UID_TEXTEX52);
		// Text wraps at the control's inner width, so the string is laid out to fit inside it.
		exctrl.setW(exctrl.getInnerWidth());
		AdvancedString ad = AdvancedString.createAdvancedString(str,
				exctrl.width);
		exctrl.clean();
		exctrl.init();
		exctrl.addString(ad);
		sw.startTime();
	}
	
	// returns the key code of the visible button hit by the pointer, or 0
	private int processTouch(int pointerX, int pointerY) 
	{
		// Only one button is tested: while UID_IMAGEBOX14 is visible, UID_IMAGEBOX22 is not
		// checked, and the bounds test is strict, so a tap exactly on an edge misses.
		if(getCtrl(UID_IMAGEBOX14).isVisible())
		{
			if (pointerX > getCtrl(UID_IMAGEBOX14).px
					&& pointerY > getCtrl(UID_IMAGEBOX14).py
					&& pointerX < getCtrl(UID_IMAGEBOX14).px
							+ getCtrl(UID_IMAGEBOX14).width
					&& pointerY < getCtrl(UID_IMAGEBOX14).py
							+ getCtrl(UID_IMAGEBOX14).height) {
				return 18;
			}
		}else if(getCtrl(UID_IMAGEBOX22).isVisible())
		{
			if (pointerX > getCtrl(UID_IMAGEBOX22).px
					&& pointerY > getCtrl(UID_IMAGEBOX22).py
					&& pointerX < getCtrl(UID_IMAGEBOX22).px
							+ getCtrl(UID_IMAGEBOX22).width
					&& pointerY < getCtrl(UID_IMAGEBOX22).py
							+ getCtrl(UID_IMAGEBOX22).height) {
				return 19;
			}
		}
		
		return 0;
	}

	public void update(int key, int clickKey,int nKeyx,int nKeyy,int fxDeltaTime) {
		if (sw.isStarted() && sw.getTime() >= interalTime) {
			// The swap runs only on the first update past the timeout, because it hides
			// UID_IMAGEBOX14 itself.
			if (getCtrl(UID_IMAGEBOX14).isVisible()) {
				getCtrl(UID_IMAGEBOX14).setVisible(false);
				getCtrl(UID_IMAGEBOX22).setVisible(true);
				touchDirty();
			}
			if (clickKey == 19
					|| (Utils.isPointerPressedReleased(nKeyx, nKeyy) && processTouch(Utils
							.getPointerX(nKeyx), Utils.getPointerY(nKeyy)) == 19)) {
				MyCanvas.slscript.prepareNextCommand();
				CtrlManager.getInstance().showPopBack();
			}
		}else if(clickKey == 18||(clickKey == 0&&processTouch(Utils.getPointerX(nKeyx), Utils.getPointerY(nKeyy))==18))
		{
			// Before the timeout, or if setText never started the stopwatch, only code 18 closes,
			// from a key or a tap on UID_IMAGEBOX14, and the script is not advanced.
			CtrlManager.getInstance().showPopBack();
		}
	}
}
