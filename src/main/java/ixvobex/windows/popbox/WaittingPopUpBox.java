/*
 * Shows a centered waiting message sized to its text, which removes itself on a tap inside it, on
 * any key, or two seconds after setText started the stopwatch. setText must run first: it sizes
 * and places the box and text control and starts the timer that update checks.
 */
package ixvobex.windows.popbox;

import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;

public class WaittingPopUpBox extends ScreenBase {

	public final int UID_CUSTOMSCREEN1 = 700;

	public final int UID_TEXTEX5 = 701;

	private final int interalTime = 2 * 1000;

	private StopWatch sw = StopWatch.getInstance();

	public boolean onInit() {
		useDirtyRect = true;
		return super.onInit();
	}

	public void setText(String str) {
		if (str == null) {
			str = "\u5b57\u7b26\u4e32\u4e3a\u7a7a";
		}
		width = Const.UI_RES_SCREEN_WIDTH - 40;
		TextEx exctrl = (TextEx) getCtrl(UID_TEXTEX5);
		int swidth = Const.fontSmall.stringWidth(str);
		int pw = Utils.computePerfectStringWidth(Math.min(swidth, width - 20));
		AdvancedString ad = AdvancedString.createAdvancedString(AdvancedString
				.color(exctrl.txtColor)
				+ str, pw);
		// Six pixels beyond the two borders are added, then the result is raised to the border's
		// minimum: text 40 high with 10-pixel borders gives 66.
		height = ad.getHeight() + border.getBorderHeight() * 2 + 6;
		int minHeight = border.getMinHeight();
		height = Math.max(minHeight, height);
		int x = (Const.UI_RES_SCREEN_WIDTH - width) / 2;
		int y = (Const.UI_RES_SCREEN_HEIGHT - height) / 2;
		setProps(x, y, -1, -1);
		exctrl.clean();
		exctrl.setWH(pw, ad.getHeight());
		exctrl.setProps((Const.UI_RES_SCREEN_WIDTH - exctrl.width) / 2,
				border.getBorderHeight() + y, -1, -1);
		exctrl.init();
		exctrl.addString(ad);
		sw.startTime();
	}


	public void update(int key, int clickKey,int nKeyx,int nKeyy,int fxDeltaTime) {
		// The base update runs before the close check, so it still handles this frame even when
		// the box is removed.
		super.update(key, clickKey,nKeyx,nKeyy,fxDeltaTime);
		// close on a tap inside, any key, or after the timeout
		if ((Utils.isPointerPressedReleased(nKeyx, nKeyy) && pointerAerea(
				nKeyx, nKeyy)) || clickKey != 0
				|| (sw.isStarted() && sw.getTime() >= interalTime)) {
			CtrlManager.getInstance().removePopup(this);
		}
	}

}
