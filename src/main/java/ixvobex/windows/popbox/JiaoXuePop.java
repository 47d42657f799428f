/*
 * Shows a centered message box sized to its text and closes it on a confirm-style key or a tap,
 * after which the canvas is told to show its notice. setText must run before the box is displayed,
 * because it computes the box size and position and fills the text control.
 */
package ixvobex.windows.popbox;

import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

public class JiaoXuePop extends ScreenBase {

	public final int UID_CUSTOMSCREEN1 = 700;

	public final int UID_TEXTEX5 = 701;

	private final int interalTime = 2 * 1000;

	private StopWatch sw = StopWatch.getInstance();

	public boolean onInit() {
		return super.onInit();
	}

	public void setText(String str) {
		if (str == null) {
			str = "\u5b57\u7b26\u4e32\u4e3a\u7a7a";
		}
		width = Const.UI_RES_SCREEN_WIDTH - 40;
		TextEx exctrl = (TextEx) getCtrl(UID_TEXTEX5);
		int swidth = Const.fontSmall.stringWidth(str);
		// Text wraps at the string's own width or at the box width minus 20, whichever is smaller,
		// so short strings get a narrow text control.
		int pw = Utils.computePerfectStringWidth(Math.min(swidth,width - 20));
		AdvancedString ad = AdvancedString.createAdvancedString(AdvancedString
				.color(exctrl.txtColor)
				+ str, pw);
		height = ad.getHeight() + border.getBorderHeight() * 2;
		int minHeight = border.getMinHeight();
		height = Math.max(minHeight, height);
		// Centers the box: with a 240-wide screen the box is 200 wide and x is 20.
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
		// a tap anywhere counts as confirm
		if (clickKey == 0 && Utils.isPointerPressedReleased(nKeyx, nKeyy)) {
			clickKey = 19;
		}
		if (clickKey == 18 || clickKey == 19||clickKey == 17) {
			CtrlManager.getInstance().showPopBack();
			MyCanvas.getInstance().showNotice();
		}
	}
}
