/*
 * Shows a companion quality reroll screen. onInit fills a two-entry pop menu and starts loading
 * while asking for packet 2820. handle stores the pet id, icon and current quality tier from that
 * packet, and updateUi redraws the names and help text. The user picks normal or tier-keeping
 * reroll either from the menu by soft key or with two buttons, and processMenu stores the matching
 * mode and opens a confirm popup. Only a non-cancel confirm event sends the reroll request with
 * the stored mode, and loading restarts so the next 2820 reply updates the tier.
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
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Companion;

public class CompanionPingzhiScreen extends ScreenBase {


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
	 * Popup codes. notifyEvent treats every code except CONFIRM_CANCEL1 as a go-ahead, so the two
	 * mode codes only tell the dialogs apart.
	 */
	private static final byte CONFIRM_CANCEL1 = 4;
	private static final byte CONFIRM_XI_PING_NORMAL = 1;
	private static final byte CONFIRM_XI_PING_BAOJI = 2 ;
	Companion companion;
	Grid currentGrid;
	Grid refineGrid;
	Static currentName;
	Static refineName;
	private StringList menu;


	private int npcID = 0;
	int silverCoinNeeded = 0;
	/**
	 * 1 for normal and 2 for tier-keeping. processMenu sets it before its popup opens, and the
	 * request sends it unchanged on confirm; it stays 0 until a mode is chosen.
	 */
	private byte xiPingMode;//洗品模式
	/**
	 * Stays -1 until a 2820 packet arrives, and checkBeforeJingHua blocks the request while it is
	 * still -1.
	 */
	private byte petId = -1;
	/**洗品需要的银币数量*/
	private int moneyNeeded = 500;
	/**
	 * Name of the chosen entry. processMenu compares it with the two menu strings, so the button
	 * handlers must set exactly the same text.
	 */
	private String MenuName = "";
	private int imageIndex = -1;
	private byte nowPingzhi = 0;//当前品质

	public CompanionPingzhiScreen()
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
		((Digit)getCtrl(UID_DIGIT55)).setText("");
		((Static)getCtrl(UID_STATIC18)).setText("");
		disactiveCtrl(UID_SCROLLTEXTEX10);
		getCtrl(10141).hide();
		getCtrl(10142).hide();
		getCtrl(10144).hide();
		getCtrl(10138).hide();
		getCtrl(UID_DIGIT56).hide();
		getCtrl(UID_DIGIT53).hide();
		getCtrl(UID_DIGIT111).hide();
		getCtrl(UID_DIGIT55).hide();


		currentName = (Static)getCtrl(UID_STATIC61);	//伙伴名称及当前品质
		refineName =(Static)getCtrl(UID_STATIC63);
		currentGrid =(Grid)getCtrl(UID_GRID49);//改洗之前//左边底部
		refineGrid =(Grid)getCtrl(UID_GRID50);//改洗之后	//右边底部
		title = "伙伴洗品";
		
		leftSoftKeyImageIndex = 16;

		((Static)getCtrl(10214)).setText("");


		menu = (StringList)getCtrl(UID_STRINGLIST53);
		// Clearing first leaves exactly the two entries added below, and their text matches the
		// names processMenu checks.
		menu.clean();
		menu.addString("普通洗品");
		menu.addString("保级洗品");

		menu.setPerfectHeight4PopMenu();
		moveToTop(menu);

		currentName.px -= 30;
		refineName.px -= 30;

		((Static)getCtrl(UID_STATIC18)).px += 30;
		((Static)getCtrl(10214)).px = 100;
		((Static)getCtrl(10214)).py -= 10;
		// The list includes 2820, the header handle parses, so the tier is shown once that reply
		// arrives.
		CtrlManager.startLoading("", new short[]{2820, 4607});
		
		
		((Button)getCtrl(10360)).setVisible(false);
		GameImage imgOne = GameImage.createScreenGameImageFalse("uires/on_aniu_50_00");
		GameImage imgTwo = GameImage.createScreenGameImageFalse("uires/on_aniu_51_00");
        ((Button)getCtrl(10358)).pTxtImg = imgOne;
        ((Button)getCtrl(10359)).pTxtImg = imgTwo;

		return true;
	}
	private boolean checkBeforeJingHua()
	{
		int money = MyCanvas.player.getProperty().silverCoin;
		// The coin check runs before the pet check, so with too few coins the popup shows even
		// when no pet is loaded; e.g. 400 coins against 500 fails here.
		if(money < moneyNeeded)
		{
			CtrlManager.openWaittingPopUpBox("银币不足！");
			return false;
		}
		if(petId == -1)
			return false;
		return true;
	}

	@Override
	public void keyPressed(int clickKey)
	{
		// With the menu hidden, keys 17 and 18 activate it. Key 19 first closes an open menu and
		// leaves the screen only when the menu is already hidden.
		if(clickKey == 18 || clickKey == 17)
		{
			//打开菜单
			touchDirty();
			// With the menu open, the soft key acts on the highlighted entry, then closes the menu.
			if(menu.isVisible())
			{
				MenuName = menu.getSelString();
				processMenu();
				menu.hide();
				touchDirty();
			}
			else
			{
				activeCtrl(menu, true);
			}
		}
		else if(clickKey == 19)
		{
			if(!menu.isVisible())
			{
				CtrlManager.getInstance().showScreenBack2();
			}
			else
			{
				menu.hide();
				touchDirty();
			}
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
			// The buttons skip the menu and set MenuName directly, which leads to the same confirm
			// popup as choosing that entry.
			if(obj.getID()==10358){
					MenuName = "普通洗品";
					processMenu();
			}
			if(obj.getID() == 10359){
					MenuName = "保级洗品";
					processMenu();
			}
		}

		if(CtrlManager.isMyConfirmEvent(eventSrc))
		{
			byte eventMask = CtrlManager.makeMyConfirmEvent(eventSrc);
			switch(eventMask)
			{
			case CONFIRM_CANCEL1:
				break;
			default:
				// Any other code, the two mode codes included, sends the request after the coin
				// and pet checks, using xiPingMode as processMenu last set it.
				if(checkBeforeJingHua())
				{
					RequestMaker.sendPetXiping(MyCanvas.player.id, petId, xiPingMode);
					CtrlManager.startLoading("", new short[]{2820, 4607});
				}
				break;
			}
		}
		else if(eventSrc == 1)
		{
			// Event 1 goes through the soft-key path, which either opens the menu or acts on its
			// current selection.
			keyPressed(18);
		}
	}

	private void processMenu()
	{
		  // A name that matches neither entry leaves the mode unchanged and opens no popup.
		  String menuName = MenuName;
		  touchDirty();
		  //普通洗品
	        if(menuName.equals("普通洗品"))
	        {
	        	xiPingMode = 1;
				CtrlManager.openConfirmPopUpBox(this,	"道具消耗确认", "普通洗品——消耗伙伴洗品药和500银币。确实要洗品吗？",
	           			CtrlManager.makeMyConfirmEvent(CONFIRM_XI_PING_NORMAL),
						CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL1));
	        }
	        //保级洗品
	        else if(menuName.equals("保级洗品"))
	        {
	        	xiPingMode = 2;
	        	CtrlManager.openConfirmPopUpBox(this,	"道具消耗确认", "保级洗品——消耗保级洗品药和500银币。确实要洗品吗？",
		           			CtrlManager.makeMyConfirmEvent(CONFIRM_XI_PING_BAOJI),
							CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL1));
	        }
	}

	/**<伙伴属性*/
	public void setPet(Companion companion)
	{
		this.companion = companion;
		updateUi();
	}
	public void updateUi()
	{
		touchDirty();
		AdvancedString text ;
		// Both grids get the same icon, and only after a packet has set imageIndex.
		if(imageIndex != -1){
			currentGrid.setData(0, imageIndex, MyCanvas.getItemSpriteName(8), 1, null, -1, null);
			refineGrid.setData(0, imageIndex, MyCanvas.getItemSpriteName(8), 1, null, -1, null);
		}
		if(companion != null)
		{
			text = AdvancedString.createAdvancedString(AdvancedString.color(0xffffff)
					+ companion.name
					+ AdvancedString.locate(80) + nowPingzhi(nowPingzhi), 240);
			currentName.setAdvancedString(text);

			// The right side pairs the name with a question mark instead of a tier name.
			text = AdvancedString.createAdvancedString(AdvancedString.color(0xffffff)
					+ companion.name
					+ AdvancedString.locate(80) + "?", 240);
			refineName.setAdvancedString(text);
		}

		((Static)getCtrl(UID_STATIC18)).setText("消耗银币: 500");
		text = AdvancedString.createAdvancedString(AdvancedString.color(0)
				+"品质分为：普通、优秀、杰出、卓越、完美、究极。"
				+"NEWLINE"+"保级洗品：当前到最高品质随机。", 235);
		((Static)getCtrl(10214)).setAdvancedString(text);
		moveToTop(getCtrl(10214));

	}
	/**
	 * Maps tiers 1 to 6 to the six names in the order the help text lists them; 0 (the starting
	 * value) and any other number give an empty string.
	 */
	public String nowPingzhi(byte pingzhi){
		String nowPingzhi="";
		switch(pingzhi){
		case 1:nowPingzhi = "普通";break;
		case 2:nowPingzhi = "优秀";break;
		case 3:nowPingzhi = "杰出";break;
		case 4:nowPingzhi = "卓越";break;
		case 5:nowPingzhi = "完美";break;
		case 6:nowPingzhi = "究极";break;
		}
		return nowPingzhi;
	}
	@Override
	public boolean handle(Packet packet)
	{
		boolean dealWithOk = true;
		short packetID = packet.getHeader();
		switch(packetID)
		{
		case 2820://洗品
			// Reads byte, short, byte in this order to line up with the packet, then redraws. The
			// reply carries no mode, so xiPingMode keeps its last value.
			petId = packet.readByte();
			imageIndex = packet.readShort();
			nowPingzhi = packet.readByte();//当前品质
			updateUi();
			break;
		default:
			// Other headers are left unread and reported as not handled by returning false.
			dealWithOk = false;
			break;
		}
		return dealWithOk;
	}

}
