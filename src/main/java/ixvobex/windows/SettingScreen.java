/*
 * Shows seven game options as rows of a string list and flips or cycles the matching field of the
 * shared GameSetting object when a row is picked. onInit takes MyCanvas.sGameSetting, and
 * updateUiBigJava builds every row from it. notifyEvent changes one field by the selected row
 * index and then rebuilds the list. The row order in updateUiBigJava must match the case numbers
 * in notifyEvent. Edits stay in the shared object until the back-key path saves through
 * RecordManager and returns to the previous screen.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;
import ixvobex.GameSetting;
import ixvobex.MyCanvas;
import ixvobex.RecordManager;

public class SettingScreen extends ScreenBase {

	public final int UID_CUSTOMSCREEN209 = 5500;
	public final int UID_IMAGEBOX319 = 5501;
	public final int UID_BUTTON321 = 5502;
	public final int UID_IMAGEBOX44 = 5503;
	public final int UID_BUTTON322 = 5504;
	public final int UID_IMAGEBOX45 = 5505;
	public final int UID_IMAGEBOX46 = 5506;
	public final int UID_STATIC48 = 5507;
	public final int UID_STRINGLIST32 = 5508;

	@Override
    public boolean onInit() {
    	super.onInit();
    	StringList list = (StringList)getCtrl(UID_STRINGLIST32);
    	list.setMode(65536, false);
    	// Must come before updateUiBigJava, which reads every field of setting; setting refers to
    	// the shared object, so edits made here are seen wherever MyCanvas.sGameSetting is read.
    	setting = MyCanvas.sGameSetting;
    	updateUiBigJava();
    	return true;
    }
    
    @Override
    public void keyPressed( int clickKey ) {
    	switch (clickKey) {
    	case 19: 
    		// This is the only save call in this screen, and it runs before the screen switch.
    		RecordManager.getInstance("SK2010JKL").save();
    		CtrlManager.getInstance().showScreenBack();
    		break;
    	}
    }
    

    @Override
    public void notifyEvent( byte eventType, ItemBase obj ) {
    	// Event 7 from control 10369 reuses the keyPressed path, so it also saves before going
    	// back.
    	if( eventType == 7 && obj.getID() == 10369 ){
            keyPressed( 19 );
        }else if( obj.getID() == UID_STRINGLIST32 ) {
			final StringList s = (StringList)getCtrl(UID_STRINGLIST32);
			// The selected row index picks the setting, which relies on updateUiBigJava adding the
			// rows in the order of cases 0 to 6.
			final int id = s.getSelIndex();
			switch(id) {
				// 1 - netType flips 0 to 1 and 1 to 0.
				case 0: setting.netType = (byte)(1-setting.netType);break;
				case 1:
					// Doubling cycles 5, 10, 20: 20 doubles to 40, which is over 20 and wraps to
					// 0, and the next press doubles 0 to 0, which is replaced by 5. A value
					// outside the cycle, such as 3, goes 6, 12, 24 and then resets to 0.
					setting.numMaxPlayersOnScreen *= 2;
					if( setting.numMaxPlayersOnScreen > 20 ) setting.numMaxPlayersOnScreen = 0;
					else if( setting.numMaxPlayersOnScreen == 0 ) setting.numMaxPlayersOnScreen = 5;
				break;
				case 2:
					setting.displayOpponentBattle = !setting.displayOpponentBattle;
					break;
				case 3:
					setting.displayMyName = !setting.displayMyName;
					break;
				case 4:
					// Uses the same 5, 10, 20, 0 cycle as the player count, and the new volume is
					// pushed to the sound script at once rather than waiting for the save.
					setting.soundVolume *= 2;
					if( setting.soundVolume > 20 ) setting.soundVolume = 0;
					else if( setting.soundVolume == 0 ) setting.soundVolume = 5;
					Global.gSoundScript.setSoundVolume( setting.soundVolume );
					break;
				case 5:
					setting.enableBottomChatMsg = !setting.enableBottomChatMsg;
					break;
				case 6:
					setting.displayPetName = !setting.displayPetName;
					break;
			}
			
			// Rebuilds every row so the changed row shows its new image frame.
			updateUiBigJava();
		}
    }    
    /**
     * 高级文本版本 
     */
    private void updateUiBigJava() {
    	StringList s = (StringList)getCtrl(UID_STRINGLIST32);
    	// The selection is read before clean() empties the list and is restored with setSelPos at
    	// the end, so the cursor stays on the row just changed.
    	int index = s.getSelIndex();
		s.setMode(1024, true);
		s.LINEHEIGHT= 40;
		s.init();
		s.clean();
		// Rows are added in the order 0 to 6 that the switch in notifyEvent expects.
		s.addAdvancedString( makeNetTypeItem(setting.netType) );    		
		s.addAdvancedString( makePlayerNumberItem(setting.numMaxPlayersOnScreen) );    			
		s.addAdvancedString( makeBooleanItem( "他人战斗", setting.displayOpponentBattle ) );
		s.addAdvancedString( makeBooleanItem( "自己头顶", setting.displayMyName ) );
		s.addAdvancedString( this.makeSoundVolmueNumberItem(setting.soundVolume) );
		s.addAdvancedString( makeBooleanItem( "聊天开关", setting.enableBottomChatMsg ) );
		s.addAdvancedString( makeBooleanItem( "伙伴头顶", setting.displayPetName ) );
		s.setSelPos(index);    		
	}

	/**
	 * Shared by the player-count and volume rows: the values 20, 10, 5 and 0 sit at positions 0 to
	 * 3, and the lookup result is used as the clip image frame.
	 */
	int[] levelTable = {20,10,5,0};
    private AdvancedString makePlayerNumberItem( int numMaxPlayersOnScreen ) {
    	Utils.println("同屏玩家数"+numMaxPlayersOnScreen);
    	int level = Utils.findInArray(numMaxPlayersOnScreen, levelTable);
		// Bounds 0 and levelTable.length - 1 (3) keep the frame index inside the table's range.
		level = Utils.sClampInt(0, level,levelTable.length-1);
		return AdvancedString.createAdvancedString(
    			AdvancedString.color(0xffffff)+
    			"同屏玩家数"+
    			AdvancedString.locate(450)+             				
    			AdvancedString.setClipImage("uires/shezhianniu09_99",level)
    			,800
    			);
	}

	private AdvancedString makeSoundVolmueNumberItem( int value ) {
    	Utils.println("音量等级"+value);
    	int level = Utils.findInArray(value, levelTable);
		level = Utils.sClampInt(0, level,levelTable.length-1);
		return AdvancedString.createAdvancedString(
    			AdvancedString.color(0xffffff)+
    			"音量等级"+
    			AdvancedString.locate(450)+             				
    			AdvancedString.setClipImage("uires/shezhianniu09_99",level)
    			,800
    			);
	}

	private AdvancedString makeChatNumberItem( int chatBufferSize ) {
    	Utils.println("聊天覆盖数"+chatBufferSize);
    	// Integer division maps a buffer size to a frame: 10 gives 2 - 0 = 2, 30 gives 2 - 1 = 1,
    	// and 50 gives 2 - 2 = 0.
    	int level = 2 - (chatBufferSize-10)/20;
		return AdvancedString.createAdvancedString(
    			AdvancedString.color(0xffffff)+
    			"聊天覆盖数"+
    			AdvancedString.locate(450)+             				
    			AdvancedString.setClipImage("uires/shezhianniu08_99",level)
    			,800
    			);
	}

	/**
	 * Frame 0 of the switch image marks true and frame 1 marks false.
	 */
	private AdvancedString makeBooleanItem( String string, boolean b ) {
		Utils.println(string+b);
		return AdvancedString.createAdvancedString(
    			AdvancedString.color(0xffffff)+
    			string+
    			AdvancedString.locate(450)+
    			AdvancedString.setClipImage("uires/shezhianniu03_99",b?0:1)
    			,800
    			);
	}

	private AdvancedString makeQualityItem( String string, int level ) {
    	Utils.println(string+level);
		return AdvancedString.createAdvancedString(
    			AdvancedString.color(0xffffff)+
    			string+
    			AdvancedString.locate(450)+            
    			AdvancedString.setClipImage("uires/shezhianniu04_99",level)
    			,800
    			);
	}

	/**
	 * The frame is 2 - (fps - 15) / 3 with integer division, so 15 gives 2, 18 gives 1 and 21
	 * gives 0. The label is fixed and does not use the string argument.
	 */
	private AdvancedString makeFpsItem( String string, byte fps ) {
    	Utils.println(string+fps);		
		return AdvancedString.createAdvancedString(
    			AdvancedString.color(0xffffff)+
    			"帧速(FPS)"+
    			AdvancedString.locate(450)+
    			AdvancedString.setClipImage("uires/shezhianniu06_99", 2 - ((fps-15)/3))
    			,800
    			);
	}

    private AdvancedString makeNetTypeItem( byte netType ) {
    	Utils.println( (netType == 0) ? "cmnet" : "cmwap" );
		// The frame index is 1 - netType, so netType 0 shows frame 1 and netType 1 shows frame 0.
		return AdvancedString.createAdvancedString(
    			AdvancedString.color(0xffffff)+
    			"联网方式"+
    			AdvancedString.locate(450)+
    			AdvancedString.setClipImage( "uires/shezhianniu01_99", 1-netType )
    			,800
    			);
	}
    
    private GameSetting setting = null;
}
