/*
 * Lists the chat channels with an on or off label on each row, taken from
 * MyCanvas.sGameSetting.chatChannel. A selection event flips the selected row's label and writes 1
 * or 0 back into that array; ID 10407 and the two image boxes close the screen.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;

public class ChatChannelScreen extends ScreenBase
{
 	private static ChatChannelScreen instance=null;
	public final int UID_CUSTOMSCREEN1=0x9c4;
	public final int UID_IMAGEBOX2=0x9c5;
	public final int UID_IMAGEBOX3=0x9c6;
	public final int UID_IMAGEBOX4=0x9c7;
	public final int UID_IMAGEBOX5=0x9c8;
	public final int UID_STATIC6=0x9c9;
	public final int UID_STRINGLIST7=0x9ca;
	public final int UID_IMAGEBOX8=0x9cb;
	public final int UID_IMAGEBOX9=0x9cc;
	

	
	private StringList aStringList;
	/**
	 * Index 0 is the label for an enabled channel (value 1), index 1 for a disabled one.
	 */
	private String[] openOrClose=new String[]{"开","关" };

	public ChatChannelScreen(){
		
	}
	
	
	
	
	public boolean onInit()
	{
		aStringList=(StringList)getCtrl(UID_STRINGLIST7);
		
		// The line count is read before the tail strings are cleared, and one tail is added per
		// line; chatChannel needs at least that many entries.
		int size=aStringList.getLineCount();
		aStringList.cleanTailStringArray();
		aStringList.setPerfectHeightNoBoader();
		for(int i=0;i<size;i++){
			if(MyCanvas.sGameSetting.chatChannel[i]==1)
			aStringList.addTailText(openOrClose[0]);
			else
				aStringList.addTailText(openOrClose[1]);
		}

		return super.onInit();
	}
	

	
	/**
	 * 处理返回按钮与频道开关切换
	 */
	
	public void notifyEvent(byte eventType, ItemBase obj)
	{
		if(obj.getID()==10407&&eventType==7)
		{
			CtrlManager.getInstance().showScreenBack();
		}
		
		// After 10407 closes the screen, this branch can fire again, but only for the two image
		// boxes.
		if((obj.getID()==UID_IMAGEBOX8||obj.getID()==UID_IMAGEBOX9)&&eventType==7){
			CtrlManager.getInstance().showScreenBack();
		}
		else if(eventType==1)
		{
			processChannel();
		}
		
		
	}
	
	
	/**
	 * Toggles by the current label: "开" becomes "关" and stores 0, and any other label becomes "开"
	 * and stores 1 at the selected row's index.
	 */
	private void processChannel(){
		int index=aStringList.getSelIndex();
		String str=aStringList.getSelTailString(index);
		if(str.equals(openOrClose[0])){
			aStringList.setTailString(openOrClose[1]);
			MyCanvas.sGameSetting.chatChannel[index]=0;
		}
		else{
			aStringList.setTailString(openOrClose[0]);
			MyCanvas.sGameSetting.chatChannel[index]=1;
		}
		
		
		
		
	}
	
	
	

}
