/*
 * Shows a loading screen whose progress bar, percent text and map name follow the shared progress
 * and map fields on MyCanvas, under a random tip read from loading_tips.properties in the assets.
 * onInit resets the progress, remembers the bar's full width and shrinks the bar to zero, then
 * sets initOk last. draw calls update on every frame, and update does nothing until initOk is set.
 * If the bar has not grown for more than 20 seconds, update raises a fatal error through MyCanvas.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

public class LoadingScreen extends ScreenBase{
	ImageBox barImage;
	int barTotalLength;
	Digit loadingDigit;
	Static mapName;
	boolean initOk=false;
	
	private String tipStr = null;
	/**
	 * Time the bar last grew; update compares it against the current time for the 20-second stall
	 * check.
	 */
	private long lastUpdateTime = System.currentTimeMillis();

	@Override
	public boolean onInit() {
		MyCanvas.getInstance().fxLoadingProgress = 0;
		((TextEx)(getCtrl(10151))).clean();
		((Static)getCtrl(10245)).setText("");
		barImage = (ImageBox)getCtrl(10244);
		loadingDigit = (Digit)getCtrl(10246);
		// The designed width is the length at 100%; the control's own width then becomes the drawn
		// length.
		barTotalLength = barImage.width;
		barImage.width = 0;
		loadingDigit.setText("0%");
		this.touchDirty();
		//关于地图
		mapName = (Static)getCtrl(10245);
		mapName.setText(MyCanvas.getInstance().currentMapName);
		Properties tscript=null;
		try {
			tscript = new Properties();
			InputStream in = Global.gGameActivity.getAssets().open("loading_tips.properties");
			tscript.load(in);
			in.close();
		}catch (IOException e) {
			e.printStackTrace();
			System.out.println("Exception: file not found:"+ "loading_tips.properties");
		}
		// Keys are taken as the decimal strings of 0 to size-1, so a file of three entries yields
		// key "0", "1" or "2".
		tipStr = tscript.getProperty("" + Utils.randNextInt(tscript.size()));
		TextEx tips = (TextEx)(getCtrl(10151));
		tips.clean();
		tips.addString(AdvancedString.createAdvancedString(AdvancedString.color(14010008) + tipStr, tips.width));
		super.onInit();
		// Set only after every control is fetched, since update dereferences barImage,
		// loadingDigit and mapName.
		initOk = true;
		return true;
	}
	

	@Override
	public void draw(Graphics g){
		update(null);
		super.draw(g);
	}
	

	@Override
	public void update(Object observeable) {
		if(initOk){
			// Progress is held scaled by 256: a value of 12800 >> 8 gives 50, and a 200-pixel bar
			// then draws 100 pixels.
			int perc = MyCanvas.getInstance().fxLoadingProgress>>8;
			int barLength = barTotalLength * perc / 100;
			barLength = Utils.sClampInt(0, barLength, barTotalLength);
			long cur = System.currentTimeMillis();
			// Only growth of the bar restarts the stall timer; a constant or falling value lets it
			// run out.
			if(barImage.width < barLength){
				lastUpdateTime = cur;
			}
			barImage.width = barLength;
			loadingDigit.setText(perc+"%");
			if(!mapName.getText().equals(MyCanvas.getInstance().currentMapName))
				mapName.setText(MyCanvas.getInstance().currentMapName);
			touchDirty();
			if(cur - lastUpdateTime > 20000){
				MyCanvas.getInstance().onFatalError("系统无响应，请稍候再试！");
			}
		}
	}
}
