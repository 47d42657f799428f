/*
 * Shows a companion's spirit-level upgrade screen. onInit looks up and resets the controls, then
 * starts loading while asking for packet 2817. handle parses that packet into the pet id, icon,
 * level, spirit points, boost ratios and silver cost, and updateUi redraws the icons and texts
 * from those fields. A soft key or the upgrade button only opens a confirm popup. The request is
 * sent when the confirm event returns to notifyEvent and checkBeforeRefine passes, and loading
 * then waits for a fresh 2817 reply. setPet supplies the companion whose name is shown; while it
 * is null, only the icons are drawn.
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

public class CompanionLingxingScreen extends ScreenBase {

	
	public final int UID_CUSTOMSCREEN1 = 1400;
	public final int UID_IMAGEBOX229 = 1407;
	public final int UID_IMAGEBOX230 = 1424;
	public final int UID_IMAGEBOX231 = 1425;
	public final int UID_STATIC13 = 1406;
	public final int UID_STATIC12 = 1422;
	public final int UID_SCROLLTEXTEX10 = 1423;
	public final int UID_GRID52 = 1420;
	public final int UID_STATIC18 = 1416;
	public final int UID_DIGIT55 = 1417;
	public final int UID_DIGIT56 = 1418;
	public final int UID_IMAGEBOX59 = 1410;
	public final int UID_STATIC6 = 1405;
	public final int UID_STATIC5 = 1404;
	public final int UID_GRID49 = 1411;
	public final int UID_GRID50 = 1412;
	public final int UID_STATIC63 = 1414;
	public final int UID_STATIC61 = 1413;
	public final int UID_IMAGEBOX154 = 1403;
	public final int UID_IMAGEBOX153 = 1402;
	public final int UID_STATIC769 = 1401;
	public final int UID_DIGIT53 = 1415;
	public final int UID_IMAGEBOX155 = 1408;
	public final int UID_IMAGEBOX156 = 1409;
	public final int UID_STATIC11 = 1421;
	public final int UID_IMAGEBOX61 = 1419;
	public final int UID_STRINGLIST53 = 1426;
	public final int UID_GRID54 = 1427;
	public final int UID_DIGIT111 = 1428;
	
	/**
	 * Null until setPet is called; updateUi skips every text while it stays null.
	 */
	Companion companion;
	Digit lingxingAddDigit;
	Static currentName;
	Static refineName;
	Grid currentGrid;
	Grid refineGrid;
	Static attribute;
	Static uessome;
	
	private byte Lingxing;//灵性等级
	private short maxLingqi;//灵气上限
	private short nowLingqi;//当前灵气
	private short nowProportion;
	private short nextProportion;//下一级的属性提升比例
	private int npcID = 0;
    /**
     * Stays -1 until a 2817 packet supplies the pet id, and checkBeforeRefine refuses to send
     * while it is still -1.
     */
    private byte petId = -1;
    
	/**
	 * Raw codes that makeMyConfirmEvent wraps for the two popup buttons and that notifyEvent
	 * matches again when the popup answers.
	 */
	final byte CONFIRM_LING_XING = 0;
    final byte CONFIRM_CANCEL = 1;
    
    private int imageIndex = -1;
    /**
     * Silver cost. It starts at 300 and is replaced by the int at the end of each 2817 packet,
     * then checked in checkBeforeRefine and displayed by updateUi.
     */
    private int money = 300;
    
    
    public CompanionLingxingScreen()
	{
		
	}
	public void setNPCID(int id)
	{
		npcID = id;
	}
	@Override
	public boolean onInit()
	{
		super.onInit();
		useDirtyRect = true;
		
		((Digit)getCtrl(10141)).setText("");
		((Digit)getCtrl(10144)).setText("");
		((Static)getCtrl(UID_STATIC61)).setText("");
		((Static)getCtrl(UID_STATIC63)).setText("");
		((Static)getCtrl(10138)).setText("");
		disactiveCtrl(UID_SCROLLTEXTEX10);
		getCtrl(10141).hide();
		getCtrl(10142).hide();
		getCtrl(10144).hide();
		getCtrl(UID_DIGIT53).hide();
		getCtrl(UID_DIGIT111).hide();
		getCtrl(UID_DIGIT55).hide();
		
		
		((Static)getCtrl(UID_STATIC18)).setText("");
		attribute =(Static)getCtrl(UID_STATIC18);//属性提升值
		currentName = (Static)getCtrl(UID_STATIC61);	//伙伴名称及当前灵性等级
		refineName =(Static)getCtrl(UID_STATIC63);
		currentGrid =(Grid)getCtrl(UID_GRID49);//左边底部
		refineGrid =(Grid)getCtrl(UID_GRID50);//右边底部
		uessome = (Static)getCtrl(10138);
		title = "伙伴培养";
		leftSoftKeyImageIndex = 17;

		lingxingAddDigit = ((Digit)getCtrl(UID_DIGIT56));	//下一级属性提升比例的增量
		lingxingAddDigit.hide();
		// The list includes 2817, the header that handle parses, so the screen fills in once that
		// reply arrives.
		CtrlManager.startLoading("", new short[]{2817, 4607});
		
		((Static)getCtrl(10214)).px = 100;
		((Static)getCtrl(10214)).py -= 5;
		attribute.px -= 10;
		lingxingAddDigit.px += 10;
		
		((Button)getCtrl(10358)).setVisible(false);
		((Button)getCtrl(10360)).setVisible(false);
		GameImage imgTwo = GameImage.createScreenGameImageFalse("uires/on_aniu_56_00");
        ((Button)getCtrl(10359)).pTxtImg = imgTwo;
        
		return true;
	}
	private boolean checkBeforeRefine()
	{
		// The popup appears only when coins fall short, while a missing pet id (-1) fails without
		// a message; e.g. 250 coins against a cost of 300 shows the popup and returns false.
		if(MyCanvas.player.getProperty().silverCoin < money)
		{
			CtrlManager.openWaittingPopUpBox("银币不足！");
		}
		return petId != -1 && MyCanvas.player.getProperty().silverCoin >= money;		
	}
	
	
	@Override
	public void keyPressed(int clickKey)
	{
		// Keys 17 and 18 only open the confirm popup, and key 19 leaves the screen.
		if(clickKey == 18 || clickKey == 17)
		{
			//提升伙伴灵性
			touchDirty();
			CtrlManager.openConfirmPopUpBox(this,	"灵性提升确认", "提升伙伴灵性需要消耗灵性药和500银币，你确认提升吗？",
					CtrlManager.makeMyConfirmEvent(CONFIRM_LING_XING),
					CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));
		}
		else if(clickKey == 19)
		{
			CtrlManager.getInstance().showScreenBack2();
		}
	}
	
	@Override
	public void notifyEvent(byte eventSrc, ItemBase obj)
	{
		if(eventSrc == 7)
		{
			if(obj.getID() == 10361)
			{
				CtrlManager.getInstance().showScreenBack2();
			}
			if(obj.getID() == 10359){
				touchDirty();
				CtrlManager.openConfirmPopUpBox(this,	"灵性提升确认", "提升伙伴灵性需要消耗灵性药和500银币，你确认提升吗？",
						CtrlManager.makeMyConfirmEvent(CONFIRM_LING_XING),
						CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));
			}
		}
		
		
		// Popup results are checked apart from the button branch above. The code is passed back
		// through makeMyConfirmEvent and compared with the raw CONFIRM_ constants, so cancel and
		// any unknown code do nothing.
		if(CtrlManager.isMyConfirmEvent(eventSrc))
		{
			byte eventMask = CtrlManager.makeMyConfirmEvent(eventSrc);
			switch(eventMask)
			{
			case CONFIRM_LING_XING:
				if(checkBeforeRefine())
				{
					RequestMaker.sendPetResetLingxing(MyCanvas.player.id, petId);
					// Loading restarts on 2817 so the new level comes back through handle.
					CtrlManager.startLoading("", new short[]{2817, 4607});
				}
				break;
			case CONFIRM_CANCEL:
				break;
			}
		}
		else if(eventSrc == 1)
		{
			// Event 1 reuses the soft-key path and opens the same confirm popup.
			keyPressed(18);
		}
	}
	
	public void setPet(Companion companion)
	{
		this.companion = companion;
		updateUi();
	}
	public void updateUi()
	{
		touchDirty();
	    // imageIndex is -1 until the first packet, so both grids stay empty before then; after
	    // that they show the same icon.
	    if(imageIndex != -1){
	    	currentGrid.setData(0, imageIndex, MyCanvas.getItemSpriteName(8), 1, null, -1, null);
	    	refineGrid.setData(0, imageIndex, MyCanvas.getItemSpriteName(8), 1, null, -1, null);
	    }

	    if(companion != null)
	    {
			// The decimal text of a byte is never empty, so the +level suffix is always added:
			// level 2 shows name+2 on the left and name+3 on the right.
			AdvancedString text = AdvancedString.createAdvancedString(AdvancedString.color(0xffffff)
					+ companion.name
					+ ((Lingxing + "").length() > 0 ? ("+" + Lingxing) : ""), 240);
			currentName.setAdvancedString(text);
		
	    	text = AdvancedString.createAdvancedString(AdvancedString.color(0xffffff)
	    			+ companion.name
	    			+ ((Lingxing + "").length() > 0 ? ("+" + (Lingxing + 1)) : ""), 240);
	      refineName.setAdvancedString(text);
			// Proportions are cut by integer division by 100: nowProportion 1250 shows 12%, and
			// with nextProportion 1500 the digit shows (1500-1250)/100 = 2%.
			text = AdvancedString.createAdvancedString(AdvancedString.color(0xffffff)
					+ "提升全属性:"
					+ (nowProportion/100)
					+ "%",
					240);
			attribute.setAdvancedString(text);
			int couls = (nextProportion - nowProportion);
			lingxingAddDigit.setText((couls)/100 + "%");
			
			String some = "";
			// Levels 0-2, 3-5 and 6-8 pick the low, middle and high grade spirit potion; any other
			// level leaves the item name blank.
			switch(Lingxing){
			case 0:
			case 1:
			case 2:some = "低级灵气药";break;
			case 3:
			case 4:
			case 5:some = "中级灵气药";break;
			case 6:
			case 7:
			case 8:some = "高级灵气药";break;
			}
			
			text = AdvancedString.createAdvancedString(AdvancedString.color(0)
					+ "当前灵气:" + nowLingqi
					+ "/" + maxLingqi
					+ "充满后升级"
					+ "NEWLINE" + "消耗道具:" + some
					+ "NEWLINE" + "消耗银币:"+ money,
					200);
		((Static)getCtrl(10214)).setAdvancedString(text);
	    }
	}
	@Override
	public boolean handle(Packet packet)
	{
		boolean dealWithOk = true;
		short packetID = packet.getHeader();
		switch(packetID)
		{
		// Reads must keep this order and width (byte, short, byte, four shorts, int) to line up
		// with the packet, and updateUi then redraws from the new fields.
		case 2817://灵性
			petId = packet.readByte();
			imageIndex = packet.readShort();
			Lingxing = packet.readByte();
			nowLingqi = packet.readShort();
			maxLingqi = packet.readShort();
			nowProportion = packet.readShort();
			nextProportion = packet.readShort();
			money = packet.readInt();
			updateUi();
			break;
		// Other headers are left unread and reported as not handled by returning false.
		default:
			dealWithOk = false;
			break;
		}
		return dealWithOk;
	}
}
