/*
 * Fills one scrollable text control with text from one of two asset property files. If the
 * previous screen has ID 2400 or 200, it loads the agreement file, retitles the screen and adds
 * the channel number. Any other origin, including no previous screen, gets the about file. The two
 * arrow controls scroll the text by forwarding key codes to it, and both key 19 and control 5604
 * go back through CtrlManager.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Properties;

import java.io.IOException;
import java.io.InputStream;

import ixvobex.CtrlManager;

//class : AboutScreen
// about.properties, agreement.properties
public class AboutScreen extends ScreenBase
{
	//---------------------------------------------------------------------------------------------------------------------------
	// 创造函数
	//---------------------------------------------------------------------------------------------------------------------------
	@Override
    public boolean onInit() 
	{
		super.onInit();
		showFinger = false;
		TextEx te = (TextEx)getCtrl(5608);
		te.clean();
		String aboutKey = "about";
		Properties aboutScript = null;
		boolean showChannel = false;	
		try 
		{
			aboutScript = new Properties();
			// Only arrivals from screens 2400 or 200 get the agreement text and the channel line;
			// every other case falls to the about text.
			if((getPreviousScreen() != null) && (getPreviousScreen().getID() == 2400 || getPreviousScreen().getID() == 200))
			{
				InputStream in = Global.gGameActivity.getAssets().open("agreement.properties");
				aboutScript.load(in);
				in.close();
				this.title = "用户协议";
				showChannel = true;
			}
			else
			{
				InputStream in = Global.gGameActivity.getAssets().open("about.properties");
				aboutScript.load(in);
				in.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.out.println("Exception: file not found:" + "loading_tips.properties");
		}
		// Both files are read through the same key, "about", and the text control's colour code
		// goes in front.
		String str = AdvancedString.color(te.txtColor) + aboutScript.getProperty(aboutKey);
		if (showChannel)
		{
			str += "NEWLINE" + "渠道号：" + Const.channel;
		}
		System.out.println("渠道号：" + (int) Const.channel);
		// The marked-up string is wrapped to the text control's width before it is added.
		te.addString(AdvancedString.createAdvancedString(str, te.width));
		showUpDownArrow(false);
		return true;
	}
	
	public void showUpDownArrow(boolean b)
	{
		this.getCtrl(10466).setVisible(b);
		this.getCtrl(10467).setVisible(b);
	}
	
	public void notifyEvent(byte uiEvent, ItemBase item) 
	{
		if ((item.getID() == 10466) && (uiEvent == 7) ) 
		{
			TextEx te = (TextEx)getCtrl(5608);
			// Event 7 on the up arrow forwards click key 13 to the text control and the down arrow
			// forwards 14, so the control scrolls itself.
			te.update(0, 13, -1, -1, 1);
		}
		else if ((item.getID() == 10467) && (uiEvent == 7) ) 
		{
			TextEx te = (TextEx)getCtrl(5608);
			te.update(0, 14, -1, -1, 1);
		}
		else if ((uiEvent == 7) && (item.getID() == 5604)) 
		{
			// Pressing control 5604 is routed through the same path as hardware key 19.
			this.keyPressed(19);
		}
	}
	
	public void keyPressed(int clickKey)
	{
		switch (clickKey) 
		{
			case 19:
			{
				CtrlManager.getInstance().showScreenBack2();

			}
			break;
		}
	}
}
