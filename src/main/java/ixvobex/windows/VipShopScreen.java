/*
 * Runs a paged VIP shop screen: it asks the server for the shop's categories, builds one tab per
 * category, then fetches items 30 at a time and lists them with name, quality colour and price.
 * The flow is onInit → type request → onVipShopType (header 4407) builds the per-tab arrays and
 * asks for page 1 of the first tab → onVipShopInfo (4403) appends items and redraws via updateUi,
 * and the first such reply also shows the screen. Tabs, page turns, the item popup and a quantity
 * input box all route through notifyEvent and keyPressed. They share the current tab index, which
 * selects the entry in every per-tab array.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.MyRole;
import ixvobex.ui.Edit;

public class VipShopScreen extends ScreenBase { 

	/**
	 * Control ids for this screen's layout, looked up with getCtrl; several controls below are
	 * fetched by literal ids instead.
	 */
	public final int UID_CUSTOMSCREEN1 = 6200;
	public final int UID_IMAGEBOX36 = 6201;
	public final int UID_TABLIST39 = 6202;
	public final int UID_STRINGLIST43 = 6203;
	
	public final int UID_IMAGEBOX55 = 6204; 
	public final int UID_IMAGEBOX56 = 6205;
	public final int UID_IMAGEBOX57 = 6206;
	public final int UID_IMAGEBOX58 = 6207;
	public final int UID_IMAGEBOX59 = 6208;
	
	public final int UID_STRINGLIST44 = 6209;
	public final int UID_DIGIT33 = 6210;
	public final int UID_DIGIT34 = 6211;
	public final int UID_IMAGEBOX35 = 6212;
	public final int UID_IMAGEBOX40 = 6213;
	public final int UID_IMAGEBOX41 = 6214;
	
	public final int UID_IMAGEBOX37 = 6215;
	public final int UID_STATIC38 = 6216;
	public final int UID_IMAGEBOX42 = 6217;
	public final int UID_DIGIT37 = 6218;
		
	private TabList tabList = null;
	private StringList itemList = null;
	private StringList popupMenu = null;
	private Digit pageDigit = null;
	private Digit goldDigit = null;
	private Digit bagDigit = null;

	
	/**
	 * One item list per tab, holding every page fetched so far in request order, so page n's items
	 * sit at offsets n*30 up to n*30+29.
	 */
	private Vector itemVectors[] = null;
	Button button0,button1,button2,button3,button4,button5;
	/**
	 * Per-tab state, all sized to the category count in onVipShopType: the page being shown, the
	 * page count the server last reported, and the highest page index already requested, where -1
	 * means none.
	 */
	private byte pageIndex[];
	private byte pageTotal[];
	private byte pageRequested[] = null;
	private int numItemsPerPage = 30;

	GameItem currentItem = null;
	/**
	 * Server category id (boxed Byte) for each tab position; buy and list requests send this id,
	 * not the tab index.
	 */
	private Vector tabVector = new Vector();
	/**
	 * Items whose detail has already been requested, so showItemDetail asks the server only once
	 * per item.
	 */
	Hashtable	requestTable = new Hashtable();

	@Override
	public boolean onInit()
	{
		Digit vipDigit;
		vipDigit=(Digit)getCtrl(6211);
		vipDigit.setText(""+"");
		// Nothing paints and the screen stays hidden (hide() below) until the first item-list
		// reply reaches handle.
		readyToPaint = false;
		super.onInit();
		useDirtyRect = true;

		tabList = (TabList)getCtrl(UID_TABLIST39);
		tabList.setMode(8388608, false);

		itemList = (StringList)getCtrl(UID_STRINGLIST43);

		popupMenu = (StringList)getCtrl(UID_STRINGLIST44);
		popupMenu.addString("关闭");

		pageDigit = (Digit)getCtrl(6218);
		goldDigit = (Digit)getCtrl(UID_DIGIT34);
		bagDigit = (Digit)getCtrl(UID_DIGIT33);

		popupMenu.hide();

		itemList.setbMove(true);
		
		// Starts the chain described above; the tab list is filled only once the category reply
		// arrives.
		CtrlManager.startLoading("123",(short)4403);
		RequestMaker.sendRequestVipShopType(MyCanvas.player.id);

		tabList.setCurIndex(0);
		hide();
		itemList.LINEHEIGHT=60;
		button0=(Button)getCtrl(10384);
		button1=(Button)getCtrl(10385);
		button2=(Button)getCtrl(10386);
		button3=(Button)getCtrl(10387);
		button4=(Button)getCtrl(10388);
		button5=(Button)getCtrl(10389);

		
		return true;
	}

	private void updateCoin()
	{
		goldDigit.setText("" + MyCanvas.player.yuanbao);		
	}

	/**
	 * Rebuilds the visible rows for the current tab's page. Example: pageIndex 1 reads entries
	 * 30..59, stopping early when the tab's vector is shorter.
	 */
	private void updateUi(){
		itemList.clean();
		String str;
		AdvancedString ads;
		for (int i = 0; i < numItemsPerPage; i++) {
			int tmp_pageIndex = i + numItemsPerPage * pageIndex[tabList.getCurIndex()];
			if (tmp_pageIndex >= itemVectors[tabList.getCurIndex()].size()) {
				break;
			}
			GameItem item = (GameItem) itemVectors[tabList.getCurIndex()].elementAt(tmp_pageIndex);
			// Each row is icon, quality colour, name, then the price placed five small-font
			// character widths from the list's right edge.
			str =
					AdvancedString.setAsprite(item.itemType, item.itemImageIndex)
							+ AdvancedString.color(Const.colorValArray[item.itemQuality])
							+ item.itemName
							+ AdvancedString.locate(itemList.width - Const.fontSmall.stringWidth("国") * 5)
							+ " 价格:" + item.itemPrice;

			ads = AdvancedString.createAdvancedString(str, txtFont.stringWidth(str) + 10);
			itemList.addAdvancedString(ads);
		}

		// Shown as 1-based page over total, e.g. pageIndex 1 with pageTotal 3 gives "2/3".
		pageDigit.setText((pageIndex[tabList.getCurIndex()] + 1) + "/" + pageTotal[tabList.getCurIndex()]);
		bagDigit.setText(Bag.getInstance().count() + "/" + Bag.getInstance().size());

		updateCoin();
	}

	@Override
	public boolean handle(Packet pk) {
		boolean ret = true;
		int nHeader = pk.getHeader();
		switch (nHeader) {
			case 4407:
				onVipShopType(pk);
				break;

			// Each list reply refreshes the items; showing and enabling painting here is what
			// makes the screen appear after onInit hid it.
			case 4403:
				onVipShopInfo(pk);
				show(true);
				readyToPaint=true;
				break;
		
			case 2806:
				onGameItemDetail(pk);
				break;
			case 4401:
				onErrorResponse(pk);
				break;
			default:
				// Unrecognised headers return false so the caller knows this screen did not
				// consume the packet.
				ret = false;
		}

		return ret;
	}
	 /**
	  * Turns a release inside the y band 105..145 into a page key: x below 160 gives 15 (previous
	  * page), x above 200 gives 16 (next page). It returns 0 when the popup menu is visible, for x
	  * from 160 to 200, or for y equal to 1.
	  */
	 private int processTouch(int nKeyx, int nKeyy) {
		 	
	        if (nKeyy == 1) return 0;
	        // touches on the left or right of this band turn the page
	        if(nKeyy>105&&nKeyy<145)
	        {
	            if(nKeyx<160)
	            {
	            	
	                if (!popupMenu.isVisible()) {
	                	setFocusedId(UID_STRINGLIST43);
	                    return 15;
	                }
	            }
	            else
	                if(nKeyx>200)
	                {
	                    
	                    if (!popupMenu.isVisible()) {
	                    	setFocusedId(UID_STRINGLIST43);
	                        return 16;
	                    }
	                }
	        }
	        return 0;
	    }

	 @Override
	 public void update(int lastKey, int KeyPress, int nKeyx, int nKeyy, int rfsh){
		int px, py;
	        
	        if(KeyPress == 0)
	        {
	        	if (Utils.isPointerPressedReleased(nKeyx, nKeyy)) {
	                px = Utils.getPointerX(nKeyx);
	                py = Utils.getPointerY(nKeyy);

	                // A touch that maps to a page key becomes a key press, and the coordinates are
	                // set to -1 so the base class does not also treat it as a touch.
	                KeyPress = processTouch(px, py);
	                if (KeyPress != 0) {
	                    nKeyy = -1;
	                    nKeyx = -1;
	                }
	            }
	        }
	  
		super.update(lastKey,KeyPress, nKeyx, nKeyy, rfsh);
	 }

	@Override
	public void update(Object observeable){
		if (observeable instanceof MyRole) {
			updateCoin();
		}
	}

	@Override
	public void draw(Graphics g){
		super.draw(g);
	}

	@Override
	public void destroy(){
		super.destroy();
		// Clears the sprite cache the item icons drew from once the screen is torn down.
		GameImage.cleanBspriteCache();
	}

	@Override
	public void keyPressed(int lastKey){
		switch(lastKey){
	    	// Keys 11 and 12 switch tabs only while the popup menu is closed; 15 and 16 move back
	    	// or forward a page.
	    	case 11:
				if (!popupMenu.isVisible()) {
					tabList.moveLeft();
					onTabChanged();
				}
				break;
	    	case 12:
				if (!popupMenu.isVisible()) {
					tabList.moveRight();
					onTabChanged();
				}
				break;
			case 15:
				changePage(true);
				break;
			case 16:
				changePage(false);
				break;			
			case 18:
				popupMenu.isFocused();
				break;
			case 19:
				if (popupMenu.isFocused()) {
					popupMenu.hide();
					setFocusedId(itemList.getID());
				}
				break;
		}
		// Any real key marks the screen dirty, since useDirtyRect is on and it would not repaint
		// otherwise.
		if (lastKey != 0) {
		touchDirty();
		}
		
	}

	@Override
	public void notifyEvent(byte e, ItemBase obj)
	{
		// Event 7 is a control activation. Ids 10463 and 10462 are buy and view: the selected row
		// plus pageIndex*30 finds the item in the tab's vector.
		if (e == 7){
			if (obj.getID() == 10463) {
				int index = itemList.getSelIndex();
				currentItem = (GameItem) itemVectors[tabList.getCurIndex()].elementAt(pageIndex[tabList.getCurIndex()] * numItemsPerPage + index);
				processPopupMenu(0);
				return;
			}
			if (obj.getID() == 10462) {
				int index = itemList.getSelIndex();
				currentItem = (GameItem) itemVectors[tabList.getCurIndex()].elementAt(pageIndex[tabList.getCurIndex()] * numItemsPerPage + index);
				processPopupMenu(1);
				return;
			}
			
			if (obj.getID() == 10380) {
				CtrlManager.getInstance().showScreenBack();
			}
			// Buttons 10384–10389 select tabs 0–5, but not in id order: 10389 maps to tab 3 and
			// 10387/10388 to tabs 4/5.
			if (obj.getID() == 10384) {
				tabList.setCurIndex(0);
				touchDirty();
				onTabChanged();
				
			}
			if (obj.getID() == 10385) {
				tabList.setCurIndex(1);
				touchDirty();
				onTabChanged();
			}
			if (obj.getID() == 10386) {
				tabList.setCurIndex(2);
				touchDirty();
				onTabChanged();
			}
			
			if (obj.getID() == 10389) {
				tabList.setCurIndex(3);
				touchDirty();
				onTabChanged();
			}
			
			if (obj.getID() == 10387) {
				tabList.setCurIndex(4);
				touchDirty();
				onTabChanged();
			}
			if (obj.getID() == 10388) {
				tabList.setCurIndex(5);
				touchDirty();
				onTabChanged();
			}
			if (obj.getID() == 10391) {
				keyPressed(15);
			}
			if (obj.getID() == 10390) {
				keyPressed(16);
			}
			if (obj.getID() == 10381) {
				ShortcutScreen.showChargeScreen();
			}
		}

		// Event 5 returns the quantity from the input box opened in processPopupMenu; only
		// 1..itemMaxNum is sent as a buy for currentItem in the current tab's category.
		if (e == 5) {
			int num = ((Edit) obj).getNumberString();
			if (num > 0 && num <= currentItem.itemMaxNum) {
				byte tab = ((Byte)tabVector.elementAt(tabList.getCurIndex())).byteValue();
				RequestMaker.sendRequestVipShopBuy(MyCanvas.player.id, tab, currentItem.itemTypeId, (byte) num);
			} else {
				CtrlManager.openWaittingPopUpBox("输入数量不合法");
			}
		    return;
		}
		else {
		if (obj.getID() == UID_TABLIST39) {
			touchDirty();
			onTabChanged();
		}
		
		}
	}

	/**
	 * Hides the popup and returns focus to the list before acting; index 0 buys and index 1 shows
	 * details.
	 */
	private void processPopupMenu(int index)
	{
		popupMenu.hide();
		setFocusedId(itemList.getID());
		switch (index)
		{
			case 0:				//购买
				// Item types 1 and 9 are bought one at a time after a bag-full check; other types
				// ask for a quantity, which comes back through notifyEvent event 5.
				if (currentItem.getItemType() == 1 || currentItem.getItemType() == 9)
				{
					if (Bag.getInstance().isFull() == false)
					{
						byte tab = ((Byte)tabVector.elementAt(tabList.getCurIndex())).byteValue();
						RequestMaker.sendRequestVipShopBuy(MyCanvas.player.id, tab, currentItem.itemTypeId, (byte)1);
					}
					else
						CtrlManager.openWaittingPopUpBox("背包已满，请清理背包！");
				}
				else {
					CtrlManager
							.getInstance()
							.openInputPopUpBox(
									this,
									"购买数量(" + "1-" + currentItem.itemMaxNum
											+ ")",
									currentItem.itemName,
									0,
									currentItem.itemPrice);
				}
				break;
			case 1:		//查看
				showItemDetail(currentItem);
				break;
		}
	}

	/**
	 * Reads, for each category, its name, tab image index and server id, and sizes all per-tab
	 * arrays to that count.
	 */
	private void onVipShopType(Packet pk)
	{
		byte typeNum = pk.readByte();
		String typeNames[] = new String[typeNum];
		byte typeImagIndexes[] = new byte[typeNum];
		for (int i = 0; i < typeNum; i++)
		{
			typeNames[i] = pk.readString();
			typeImagIndexes[i] = pk.readByte();
			byte typeId = pk.readByte();
			tabVector.addElement(new Byte(typeId));
		}
		tabList.setImage(tabList.width, typeNum, typeNames, typeImagIndexes);

		itemVectors = new Vector[typeNum];
		pageRequested = new byte[typeNum];
		pageIndex = new byte[typeNum];
		pageTotal = new byte[typeNum];
		for (int i = 0; i < typeNum; i++)
		{
			itemVectors[i] = new Vector();
			pageRequested[i] = -1;
			pageIndex[i] = 0;
			pageTotal[i] = 0;
		}

		// Immediately loads page 1 of the first tab, marked as requested. The screen stays hidden
		// until that reply arrives.
		pageRequested[0] = 0;
		RequestMaker.sendRequestVipShopInfo(MyCanvas.player.id, ((Byte)tabVector.elementAt(0)).byteValue(), (byte)1, (byte)numItemsPerPage);
	}

	/**
	 * The page count and items are stored under whichever tab is current when the reply arrives,
	 * not under the tab the request named.
	 */
	private void onVipShopInfo(Packet pk) {
		pageTotal[tabList.getCurIndex()] = pk.readByte();

		byte itemNum = pk.readByte();
		for (int i = 0; i < itemNum; i++) {
			GameItem item = new GameItem();
			item.itemTypeId = pk.readInt();		//物品ID
			item.itemImageIndex = pk.readShort();	//icon
			item.itemType = pk.readByte();	//物品类型
			item.itemUseLevel = pk.readByte();	//等级
			item.itemMaxNum = pk.readByte();	//可购买数量
			item.prestige = pk.readInt();
			item.itemQuality = pk.readByte(); //品质
			item.itemName = pk.readString(); //物品名字
			item.vipShopState = pk.readByte();
			item.itemPrice = pk.readInt();
			
			// An item equal to one already held, by GameItem's equality, is skipped so a repeated
			// reply does not add duplicate rows.
			if (!itemVectors[tabList.getCurIndex()].contains(item)) {
				itemVectors[tabList.getCurIndex()].addElement(item);
			}
		}
		updateUi();
	}

	/**
	 * The first byte is skipped, and a message string follows only when the second byte is
	 * non-zero; the popup opens in both cases.
	 */
	private void onErrorResponse(Packet pk)
	{
		pk.readByte();

		boolean hasError = pk.readByte() != 0;
		String errorStr = "";
		if (hasError)
			errorStr = pk.readString();
		CtrlManager.getInstance().openWaittingPopUpBox(errorStr);
	}

	/**
	 * Fills currentItem from an item-detail reply, so it assumes the item viewed in showItemDetail
	 * is still current.
	 */
	private void onGameItemDetail(Packet pk)
	{
		int id = pk.readInt();
		byte itemQuality = pk.readByte();
		byte itemUseLevel = pk.readByte();
		byte itemType = pk.readByte();
		byte itemBinding = pk.readByte();
		byte profession = pk.readByte();

		String descriptionInfo = pk.readString();

		// The type is stored before the branch because it decides which extra fields follow in the
		// packet: durability and socket data for 1/9, a socket colour for 5, mount fields for 7.
		currentItem.itemType = itemType;
		if (currentItem.getItemType() == 1 || currentItem.getItemType() == 9)
		{
			short maxDurability = pk.readShort();
			currentItem.mosaicMaxHole = pk.readByte();
			currentItem.readMosaicHoleColor(pk, currentItem.mosaicMaxHole);
			currentItem.additionalProperties(pk);
			currentItem.maxDurability = maxDurability;
		}
		else if (currentItem.getItemType() == 5)
		{
			currentItem.mosaicColor = pk.readByte();
			currentItem.additionalProperties(pk);
		}
		else if (currentItem.getItemType() == 7)
		{
			currentItem.horsePrepareTime = pk.readUnsignedShort();
			currentItem.horseCanRefine = pk.readByte() != 0;
			currentItem.additionalProperties(pk);
		}

		currentItem.itemTypeId = id;
		currentItem.itemQuality = itemQuality;
		currentItem.itemUseLevel = itemUseLevel;		
		currentItem.itemBinding = itemBinding;
		currentItem.itemProfession = profession;
		currentItem.addGameItemDetail(descriptionInfo);
		
		// Pushes the filled item to the controller so the open detail popup can refresh.
		CtrlManager.getInstance().update(currentItem);
	}

	private void showItemDetail(GameItem item)
	{
		// The popup opens at once with whatever detail the item already has; the server request
		// below happens only the first time that item is viewed.
		CtrlManager.getInstance().openItemDetailPopUpBox(item.showGameItemDetail(), this);
		if (requestTable.get(item) == null) {
			requestTable.put(item, new Integer(0));
			CtrlManager.startLoading(null, (short)2806);
			RequestMaker.sendRequestVipShopItemCheck(MyCanvas.player.id, currentItem.itemTypeId);
		}
	}

	private void onTabChanged()
	{
		// Each tab switch returns to page 0. Example: a tab never loaded has pageRequested -1, so
		// 0 > -1 sends a request for page 1; a loaded tab just redraws from its cached vector.
		pageIndex[tabList.getCurIndex()] = 0;
		if (pageIndex[tabList.getCurIndex()] > pageRequested[tabList.getCurIndex()])
		{
			pageRequested[tabList.getCurIndex()] = pageIndex[tabList.getCurIndex()];
			byte typeVid = (byte)tabList.getCurIndex();
			byte tab = ((Byte)tabVector.elementAt(typeVid)).byteValue();
			CtrlManager.getInstance().startLoading("123", (short)4403);
			RequestMaker.sendRequestVipShopInfo(MyCanvas.player.id, tab, (byte)1, (byte)numItemsPerPage);
		}
		else
		{
			updateUi();
		}
	}

	private void changePage(boolean bBack)
	{
		// bBack true steps back one page and false steps forward.
		pageIndex[tabList.getCurIndex()] += bBack ? -1 : 1;
		if (pageIndex[tabList.getCurIndex()] < 0 || pageIndex[tabList.getCurIndex()] >= pageTotal[tabList.getCurIndex()])
		{
			// An out-of-range step passes 0 and pageTotal-1 as the bounds to Utils.sClampInt and
			// skips the redraw. Example: pageTotal 3 at index 2, forward gives 3, which is clamped
			// and nothing is requested.
			pageIndex[tabList.getCurIndex()] = (byte)Utils.sClampInt(0, pageIndex[tabList.getCurIndex()], pageTotal[tabList.getCurIndex()] - 1);
		}
		else
		{
			// Pages advance one at a time, so each new page requested is the next one after those
			// held, which keeps the offsets in itemVectors in page order.
			if (pageIndex[tabList.getCurIndex()] > pageRequested[tabList.getCurIndex()])
			{
				pageRequested[tabList.getCurIndex()] = pageIndex[tabList.getCurIndex()];
				byte typeVid = (byte)tabList.getCurIndex();
				byte tab = ((Byte)tabVector.elementAt(typeVid)).byteValue();
				CtrlManager.getInstance().startLoading("123", (short)4403);
				// The server's page number is 1-based, hence pageIndex + 1.
				RequestMaker.sendRequestVipShopInfo(MyCanvas.player.id, tab, (byte)(pageIndex[tabList.getCurIndex()] + 1), (byte)numItemsPerPage);
			}
			else
			{
				updateUi();
			}
		}
	}

}
