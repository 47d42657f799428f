/*
 * Lets the player re-roll a companion's personality for a fixed cost of 2000 silver coins plus an
 * item. setPet stores the companion, and a 2819 packet supplies the pet id, the grid image and the
 * current personality code. updateUi then draws the current personality beside a "?" for the new
 * one. A key press, a button or event 1 opens a confirmation box, and its confirm event checks the
 * coins before sending the reset request and starting the loading state again.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Companion;

public class CompanionTiaojiaoScreen extends ScreenBase
{
    /**
     * Codes wrapped by CtrlManager.makeMyConfirmEvent for the two popup buttons, then unwrapped
     * and matched in notifyEvent.
     */
    private static final byte CONFIRM_CANCEL = 2;
    private static final byte CONFIRM_TIAO_JIAO = 1;

    /**
     * Each UID is 1400 plus a fixed offset set in the constructor and passed to getCtrl; other
     * controls are reached through literal ids such as 10141.
     */
    public final int UID_CUSTOMSCREEN1;
    public final int UID_IMAGEBOX229;
    public final int UID_IMAGEBOX230;
    public final int UID_IMAGEBOX231;
    public final int UID_STATIC13;
    public final int UID_STATIC12;
    public final int UID_SCROLLTEXTEX10;
    public final int UID_GRID52;
    public final int UID_STATIC18;
    public final int UID_DIGIT55;
    public final int UID_DIGIT56;
    public final int UID_IMAGEBOX59;
    public final int UID_STATIC6;
    public final int UID_STATIC5;
    public final int UID_GRID49;
    public final int UID_GRID50;
    public final int UID_STATIC63;
    public final int UID_STATIC61;
    public final int UID_IMAGEBOX154;
    public final int UID_IMAGEBOX153;
    public final int UID_STATIC769;
    public final int UID_DIGIT53;
    public final int UID_IMAGEBOX155;
    public final int UID_IMAGEBOX156;
    public final int UID_STATIC11;
    public final int UID_IMAGEBOX61;
    public final int UID_STRINGLIST53;
    public final int UID_GRID54;
    public final int UID_DIGIT111;

    public CompanionTiaojiaoScreen()
    {
        this.UID_CUSTOMSCREEN1 = 1400;
        this.UID_IMAGEBOX229 = 1400+7;
        this.UID_IMAGEBOX230 = 1400+24;
        this.UID_IMAGEBOX231 = 1400+25;
        this.UID_STATIC13 = 1400+6;
        this.UID_STATIC12 = 1400+22;
        this.UID_SCROLLTEXTEX10 = 1400+23;
        this.UID_GRID52 = 1400+20;
        this.UID_STATIC18 = 1400+16;
        this.UID_DIGIT55 = 1400+17;
        this.UID_DIGIT56 = 1400+18;
        this.UID_IMAGEBOX59 = 1400+10;

        this.UID_STATIC6 = 1400+5;
        this.UID_STATIC5 = 1400+4;
        this.UID_GRID49 = 1400+11;
        this.UID_GRID50 = 1400+12;

        this.UID_STATIC63 = 1400+14;
        this.UID_STATIC61 = 1400+13;
        this.UID_IMAGEBOX154 = 1400+3;
        this.UID_IMAGEBOX153 = 1400+2;
        this.UID_STATIC769 = 1400+1;
        this.UID_DIGIT53 = 1400+15;
        this.UID_IMAGEBOX155 = 1400+8;
        this.UID_IMAGEBOX156 = 1400+9;
        this.UID_STATIC11 = 1400+21;
        this.UID_IMAGEBOX61 = 1400+19;
        this.UID_STRINGLIST53 = 1400+26;
        this.UID_GRID54 = 1400+27;
        this.UID_DIGIT111 = 1400+28;
    }
    
    /**
     * Stored by setNPCID.
     */
    private int npcID = 0;
    
    public void setNPCID(int npcID){
    	this.npcID = npcID;
    }
    
    @Override
	public boolean onInit()
	{
		super.onInit();
		useDirtyRect = true;

		((Digit) getCtrl(10141)).setText("");
		((Digit) getCtrl(10144)).setText("");
		((Static) getCtrl(UID_STATIC61)).setText("");
		((Static) getCtrl(UID_STATIC63)).setText("");
		disactiveCtrl(UID_SCROLLTEXTEX10);
		getCtrl(10141).hide();
		getCtrl(10142).hide();
		getCtrl(10144).hide();
		getCtrl(10138).hide();
		getCtrl(UID_DIGIT53).hide();
        getCtrl(UID_DIGIT111).hide();
		getCtrl(UID_DIGIT56).hide();
		getCtrl(UID_DIGIT56).hide();
        ((Static) getCtrl(UID_STATIC18)).setText("消耗银币：");
		((Digit) getCtrl(UID_DIGIT55)).setText("2000");
		
		// These cached controls are used by updateUi, so setPet must not run before onInit, or
		// currentName is still null.
		currentName = (Static) getCtrl(UID_STATIC61);
		refineName = (Static) getCtrl(UID_STATIC63);
		currentGrid = (Grid) getCtrl(UID_GRID49);
		refineGrid = (Grid) getCtrl(UID_GRID50);
		
		
		
		this.title = "伙伴调教";
		this.leftSoftKeyImageIndex = 15;
	    String str = "性格：凶猛、睿智、机敏、憨厚、乖巧。性格对伙伴属性有不同方向的数值加成。";
		
		AdvancedString ad = AdvancedString.createAdvancedString(str,235);
		((Static) getCtrl(10214)).setAdvancedString(ad);
		((Static) getCtrl(10214)).px = 100;
		((Static) getCtrl(10214)).py -= 10;
		this.moveToTop(getCtrl(10214));
		// Header 2819 is the packet that handle() reads to fill petId, imageIndex and xingge.
		CtrlManager.startLoading("", new short[]{2819, 4607});
		
		((Button) getCtrl(10358)).setVisible(false);
		((Button) getCtrl(10360)).setVisible(false); 
		GameImage imgTwo = GameImage.createScreenGameImageFalse("uires/on_aniu_52_00");
		((Button) getCtrl(10359)).pTxtImg =imgTwo;
		
		return true;
	}
    
    /**
     * Returns true only when the player has at least 2000 silver coins and a 2819 packet has set
     * petId. With 1999 coins it shows the shortage popup and returns false; with no pet id it
     * returns false without a message.
     */
    private boolean checkBeforeRefine(){
    	boolean canRefine = false;
	    	if(MyCanvas.player.getProperty().silverCoin < 2000){
	    		CtrlManager.openWaittingPopUpBox("银币不足！");
	    	}else if(petId != -1){
	    		canRefine = true;
	    	}
    	
    	return canRefine;
    }
    
    @Override
    public void keyPressed(int keyCode)
    {
        // Keys 17 and 18 both open the cost confirmation, and key 19 returns to the previous
        // screen.
        switch (keyCode)
        {
            case 18:
            case 17: {
            	this.touchDirty();
            	
    			CtrlManager.openConfirmPopUpBox(this, "道具消耗确认", "调教需要消耗道具“伙伴调教药”和2000银币。确实要调教吗？", CtrlManager.makeMyConfirmEvent(CONFIRM_TIAO_JIAO), CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));
                break;
            }
    
            case 19: {
                CtrlManager.getInstance().showScreenBack2();
                break;
            }
          
        }
    }
   

    @Override
    public void notifyEvent(byte event_src, ItemBase e)
    {
        // Source 7 is a control press: 10361 goes back and 10359 opens the same confirmation as
        // the keys.
        if (event_src == 7)
        {
            if (e.getID() == 10361)
            {
                CtrlManager.getInstance().showScreenBack2();
            }
            if(e.getID() == 10359){
            	this.touchDirty();
            	CtrlManager.openConfirmPopUpBox(this, "道具消耗确认", "调教需要消耗道具“伙伴调教药”和2000银币。确实要调教吗？", CtrlManager.makeMyConfirmEvent(CONFIRM_TIAO_JIAO), CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));
            }
        }
        if (CtrlManager.isMyConfirmEvent(event_src))
        {
            // Recovers the CONFIRM_* code from the wrapped event source.
            byte index = CtrlManager.makeMyConfirmEvent(event_src);
            switch (index)
            {
                case CONFIRM_TIAO_JIAO:
                {
                	// The request goes out only after the check passes. Loading restarts on 2819
                	// so the reply can redraw the screen with the new personality.
                	if(checkBeforeRefine()){
                        RequestMaker.sendPetResetXinge(MyCanvas.player.id, petId);
                        CtrlManager.startLoading("", new short[] {2819, 4607});
                	}
                	break;
                }
                    
                // Cancel has no body and leaves the screen unchanged.
                case CONFIRM_CANCEL:
                    
            }
        }
        else
        if (event_src == 1)
        {
            // Source 1 is routed through key 18, so it also opens the confirmation.
            keyPressed(18);
        }
    }
    Companion companion;
    private String xingge = "";
    /**
     * Indexed by personality code minus one, which getXingge maps from the range 1 to 5.
     */
    private static final String[] XING_GE_TABLE = new String[]{
	"凶猛",
	"睿智",
	"机敏",
	"憨厚",
	"乖巧"
	};
    
    public void setPet(Companion pet){
       
        this.companion = pet;
        updateUi();
    }
    Static currentName;
    Static refineName;
    Grid currentGrid;
    Grid refineGrid;
    /**
     * Stays -1 until a 2819 packet arrives, and until then updateUi leaves both grids untouched.
     */
    private int imageIndex = -1;
    
    public  void updateUi(){
    	this.touchDirty();
    	if(imageIndex != -1){
        	// Both grids show the same item image, since the companion itself does not change,
        	// only its personality.
        	currentGrid.setData(0, imageIndex, MyCanvas.getItemSpriteName(8), 1, null, -1, null);
        	refineGrid.setData(0, imageIndex, MyCanvas.getItemSpriteName(8), 1, null, -1, null);
    	}
    	
    	
    	if(companion != null){
    		// locate(80) places the personality in a second column. Before any packet xingge is
    		// empty, so only the name shows.
    		AdvancedString ad = AdvancedString.createAdvancedString(AdvancedString.color(0xffffff) + companion.name+AdvancedString.locate(80)+(xingge.length() > 0 ? xingge : ""), 240);
    		currentName.setAdvancedString(ad);
            ad = AdvancedString.createAdvancedString(AdvancedString.color(0xffffff) + companion.name+AdvancedString.locate(80)+"?", 240);
    		refineName.setAdvancedString(ad);
    	}


    }
    
    /**
     * Stays -1 until the first 2819 packet, and checkBeforeRefine blocks the request while it is
     * -1.
     */
    private byte petId = -1;
    
    @Override
	public boolean handle(Packet pkg)
	{
	    short header = pkg.getHeader();
	    boolean handled = false;
        switch (header)
	        {
	        // The fields must be read in packet order: a byte pet id, a short image index, then a
	        // byte personality code.
	        case 2819:
	        {        	
	        	petId = pkg.readByte();
	        	imageIndex = pkg.readShort();
	        	xingge = getXingge(pkg.readByte());
	        	updateUi();
	        	handled = true;
	            break;
	        }
	        
	        }
	    	return handled;
	}
    
    /**
     * Maps codes 1 to 5 onto the table, so code 3 gives the third entry, XING_GE_TABLE[2]. Any
     * other code, such as 0 or 6, gets the fallback string.
     */
    private String getXingge(byte code){
    	if(1 <= code && code <= 5){
    		return XING_GE_TABLE[code - 1];
    	}
    	
    	return "未知";
    }
    	
	   
}
