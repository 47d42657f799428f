/*
 * Runs the exchange's sell screen, where the player lists bag items for sale and manages up to
 * five active listings. A bag grid and a sale grid each open their own popup menu. Menu choices
 * send requests through RequestMaker, and the server's replies arrive in handle, which updates the
 * sale slots in gameItem and the counter sellIngGoodsNum. Key presses and notifyEvent share
 * typeState, bagItem, sellItem and ADVANCE_MSGBOX, so a menu must be opened on a cell before its
 * entries can act on that cell's item.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.MosaicItem;
import ixvobex.ui.Edit;
import ixvobex.windows.popbox.ItemDetailScreen;

public class ConsignmentStoreSellScreen extends ScreenBase {
	/**
	 * Singleton slot filled lazily by getInstance and cleared in destroy.
	 */
	private static ConsignmentStoreSellScreen instance;
	
	private StringList bagList;
	public Grid gridUi;
	public Grid sellGridUi;
	private StringList sellList;	
	
	/**
	 * Control ids looked up through getCtrl to reach the screen's grids, menus and digit displays.
	 */
	public final int UID_CUSTOMSCREEN103	= 5200;
	public final int UID_IMAGEBOX135			= 10163;
	public final int UID_GRIDSTORE			= 5216;
	public final int UID_IMAGEBOX134			= 10162;
	public final int UID_GRIDBAG			= 5204;
	public final int UID_SCROLLTEXT	= 5205;
	public final int UID_IMAGEBOX41			= 5208;
	public final int UID_DIGITDIAMOND			= 5209;
	public final int UID_DIGITX			= 5210;
	public final int UID_STRINGPOPUPBAG			= 5211;
	public final int UID_STRINGPOPUPSTORE			= 5217;
	public final int UID_IMAGEBOX47			= 5218;
	public final int UID_DIGITGOLD				= 5219;
	public final int UID_TABTITLE				= 5223;
	public final int UID_IMAGEBOX136			= 10164;	
	public final int UID_IMAGEBOX281			= 10170;
	public final int UID_STATIC92			= 10187;
	
	/**
	 * processSellMenu matches the selected entry against these exact strings, so a label edited
	 * here must also be edited there.
	 */
	private String[] sellString = new String[]{"1.取消挂售","2.查看"};
	/**
	 * processBagMenu compares these labels literally with equals, so the text and the checks must
	 * stay identical.
	 */
	private String[] bagString = new String[]{"1.挂售","2.查看","3.分拆","5.整理","8.丢弃"};	
	/**
	 * 0 means a grid has focus and the confirm key opens a menu, and 1 means a menu is open and
	 * the confirm key runs its selected entry.
	 */
	int typeState = 0;
	
	/**
	 * Five sale slots whose indices are the same as the sale grid's cells, with null marking an
	 * empty slot.
	 */
	private GameItem[] gameItem = new GameItem[5];
	/**
	 * Price typed for the pending listing, kept here because the 5103 acceptance reply does not
	 * carry it.
	 */
	private int salePrice = 0;	
	
	public static ConsignmentStoreSellScreen getInstance(){
		if(instance == null){
			instance = new ConsignmentStoreSellScreen();
		}
		return instance;
	}
	/**
	 * Tells the type-5 input event which popup produced the number: 1 is the split count and 2 is
	 * the sale price.
	 */
	int ADVANCE_MSGBOX = 0;
	public ConsignmentStoreSellScreen() {
		super(0,0,0,-1);
	}	
		
	/**
	 * Fills both menus, links the two grids for vertical navigation, draws the bag, requests the
	 * current listings and shows both coin balances.
	 */
	public boolean onInit(){
		title = "交易所挂售";
		  
		sellList = (StringList)getCtrl(UID_STRINGPOPUPSTORE);
		sellList.clean();
		sellList.addStringArray(sellString);
		
		bagList = (StringList)getCtrl(UID_STRINGPOPUPBAG);
		bagList.clean();
		bagList.addStringArray(bagString);
		bagList.setVisible(false);
		
		gridUi=(Grid)getCtrl(UID_GRIDBAG);
		gridUi.setMode(65536, true);
		gridUi.setDrawPopBox(true);
		setCtrlFocus(gridUi);
		// Up and down on either grid point at the other grid, so vertical movement toggles between
		// the bag and the listings.
		gridUi.downID = UID_GRIDSTORE;
		gridUi.upID = UID_GRIDSTORE;
				
		sellGridUi=(Grid)getCtrl(UID_GRIDSTORE);
		sellGridUi.setMode(65536, true);
		sellGridUi.setDrawPopBox(true);
		sellGridUi.setGridAmount(10);
		sellGridUi.downID = UID_GRIDBAG;
		sellGridUi.upID = UID_GRIDBAG;	
		
		updateBagUi();
		
		// The server answers this request with packet 5118, which handle parses into the sale
		// slots.
		RequestMaker.sendMyGoods(MyCanvas.player.id, (byte) 1);				
		((Digit)getCtrl(UID_DIGITGOLD)).setText(String.valueOf(MyCanvas.player.getProperty().silverCoin));
		((Digit)getCtrl(UID_DIGITDIAMOND)).setText(String.valueOf(MyCanvas.player.yuanbao));
		return super.onInit();
	}
	
	/**
	 * Count of active listings: 5118 sets it, addItemToSellGridAndEquipGridUi raises it and
	 * delSell lowers it. A new listing is refused once it exceeds 4.
	 */
	byte sellIngGoodsNum=0;	
	/**
	 * Redraws cells 0 to num-1 from gameItem, drawing a filled slot and clearing an empty one. A
	 * num above five skips the redraw entirely.
	 */
	public void updateSellGridUi(byte num){
		if(num<=gameItem.length){
			for(int i=0;i<num;i++){
				if(gameItem[i]!= null){
					AdvancedString ad = gameItem[i].makeSaleBubbleString();
					// Items of type 1, 9 or 26 get a colour from Const.colorValArray indexed by
					// their quality, and all other items get -1.
					sellGridUi.setData(i, gameItem[i].itemImageIndex, MyCanvas.getItemSpriteName(gameItem[i].itemType), gameItem[i].itemNum,ad,
							gameItem[i].getItemType() == 1 ||
							gameItem[i].getItemType() == 9 ||
							gameItem[i].itemType == 26 ? Const.colorValArray[gameItem[i].itemQuality]:-1,gameItem[i]);
					}else{
					sellGridUi.delGridData(i);
				}
			}
		}
	}
	
	/**
	 * Items under the cursor when a menu was opened. Later menu actions and popup replies act on
	 * these saved references.
	 */
	GameItem bagItem = null;
    GameItem sellItem = null;
	/**
	 * Sizes the bag grid to the bag's capacity and draws or clears every slot. It then shows the
	 * used count against the capacity, for example "7 / 30".
	 */
	public void updateBagUi(){
		int size = Bag.getInstance().size();
		gridUi.setGridAmount(size);
		for (int i = 0; i <size; i++) {
			GameItem aItem = Bag.getInstance().getGameItem(i);
			if(aItem!= null){
				addItemToBagGridAndEquipGridUi(aItem);
			}else{
				gridUi.delGridData(i);
			}
		}
		((Digit)getCtrl(UID_DIGITX)).setText(new StringBuilder(String.valueOf(Bag.getInstance().count())).append(" / ").append(Bag.getInstance().size()).toString());
	}
	
	/**
	 * Places the item by its own itemPlace rather than by a loop index. An item whose place is not
	 * below the bag size is only logged.
	 */
	public void addItemToBagGridAndEquipGridUi(GameItem aItem){
		if (aItem.itemPlace < Bag.getInstance().size()) {
			AdvancedString ad = aItem.makeBubbleString();
			gridUi.setData(aItem.itemPlace, aItem.itemImageIndex, MyCanvas.getItemSpriteName(aItem.itemType), aItem.itemNum,ad,
					aItem.getItemType() == 1 ||
					aItem.getItemType() == 9 ||
					aItem.itemType == 26  ? Const.colorValArray[aItem.itemQuality]:-1,aItem);
		}else {
			Utils.println("物品位置有错BAG*******"+aItem.itemPlace);
		}
	}
	
	/**
	 * Draws the item into the given sale cell, stores it in that slot and counts it. This is
	 * refused once five listings are already held.
	 */
	public void addItemToSellGridAndEquipGridUi(GameItem aItem,int place){
		if (sellIngGoodsNum<gameItem.length) {
			AdvancedString ad = aItem.makeBubbleString();
			sellGridUi.setData(place, aItem.itemImageIndex, MyCanvas.getItemSpriteName(aItem.itemType), aItem.itemNum,ad,
					aItem.getItemType() == 1 ||
					aItem.getItemType() == 9 ||
					aItem.itemType == 26  ? Const.colorValArray[aItem.itemQuality]:-1,aItem);
			addItem(aItem,place);
			sellIngGoodsNum++;			
		}else {
			Utils.println("物品位置有错SELL*******"+aItem.itemPlace);
		}
	}
	
	/**
	 * Observer callback: a Bag notification redraws the bag grid, and any notification refreshes
	 * both coin displays.
	 */
	public void update(Object observeable){
		if (observeable instanceof Bag) {
			updateBagUi();
		}		
		((Digit)getCtrl(UID_DIGITGOLD)).setText(String.valueOf(MyCanvas.player.getProperty().silverCoin));
		((Digit)getCtrl(UID_DIGITDIAMOND)).setText(String.valueOf(MyCanvas.player.yuanbao));
	}	
	
	public void update(int key, int clickKey,int nKeyx, int nKeyy, int fxTime){
		  super.update(key, clickKey, nKeyx, nKeyy, fxTime);
	  }
	
	/**
	 * Acts on the sale cell under the cursor. A cancel request is answered by 5105 or 5114, and
	 * that reply clears the slot.
	 */
	public void processSellMenu(){
		int sellIndex = sellGridUi.getcurGridIndex();
		String menuName = sellList.getSelString();
		if (menuName.equals("1.取消挂售")) {
			//取消掛售
            RequestMaker.sendCancelGoods(MyCanvas.player.id, (byte) 1, readItem(sellIndex));
            disSellList();
		}
		if (menuName.equals("2.查看")) {
			//查看
			showSaleDetailInfo(readItem(sellIndex));
			disSellList();
		}
		if (menuName.equals("3.切换")) {
			//切换
			sellList.setVisible(false);
			setCtrlFocus(gridUi);
			typeState = 0;
		}
	}
	
	/**
	 * Opens the popup from local data first. Types 1, 5 and 7 show only that data, while type 9
	 * and all other types also ask the server and keep loading until 5113 arrives.
	 */
	private void showSaleDetailInfo(GameItem aItem){
		if(aItem != null){
			CtrlManager.getInstance().openItemDetailPopUpBox(aItem.showSaleGameItemDetail(),this);
			ItemDetailScreen.saleGameItem = aItem;
			if(aItem.getItemType() != 1 &&
					aItem.getItemType() != 9 &&
					aItem.getItemType() != 5 &&
					aItem.getItemType() != 7){
				RequestMaker.sendSeeGoods(MyCanvas.player.id, (byte) 1, (byte) 1, aItem.itemBuySell_LowID, aItem.itemBuySell_HighID);
				CtrlManager.getInstance().startLoading("正在请求详细查看信息...",new short[]{5113});
			}
			if(aItem.getItemType() == 9){
				RequestMaker.sendSeeGoods(MyCanvas.player.id, (byte) 1, (byte) 1, aItem.itemBuySell_LowID, aItem.itemBuySell_HighID);
				CtrlManager.getInstance().startLoading("正在请求详细查看信息...",new short[]{5113});
			}
		}
	}
	/**
	 * Requests the bag item's details when none are cached, and always for type 9, then waits for
	 * reply 2513.
	 */
	private void showDetailInfo(GameItem aItem){
		if(aItem != null){
			CtrlManager.getInstance().openItemDetailPopUpBox(aItem.showGameItemDetail(),this);
			ItemDetailScreen.currentGameItem = aItem;
			if(aItem.detailString == null){
				RequestMaker.sendItemDetial(MyCanvas.player.id, aItem.itemTypeId);
				CtrlManager.getInstance().startLoading("正在请求详细查看信息...",new short[]{2513});
			}else{
				if(aItem.getItemType() == 9){
					RequestMaker.sendItemDetial(MyCanvas.player.id, aItem.itemTypeId);
					CtrlManager.getInstance().startLoading("正在请求详细查看信息...",new short[]{2513});
				}
			}
		}
	}
	
	/**
	 * Acts on bagItem. Listing and splitting open input popups whose numbers come back as
	 * notifyEvent type 5, tagged by ADVANCE_MSGBOX.
	 */
	public void processBagMenu(){
		String menuName = bagList.getSelString();
		if (menuName.equals("1.挂售")) {
			//掛售
			CtrlManager.getInstance().openConsignmentInputPopUpBox(this,2,7);
			ADVANCE_MSGBOX = 2;
		}
		if (menuName.equals("2.查看")) {
			//查看
			showDetailInfo(bagItem);
			disBagList();
		}
		if (menuName.equals("3.分拆")) {
			//分拆
			activeCtrl(gridUi.getID(), true);
			// A split needs a stack of at least two, since a single item cannot be divided.
			if (bagItem !=null&&bagItem.itemNum > 1) {
				CtrlManager.getInstance().openInputPopUpBox(this,
								"请输入分拆数量"+"("+bagItem.itemNum+")", "",
								-1, -1);
				ADVANCE_MSGBOX = 1;
			} else {
				CtrlManager.openWaittingPopUpBox("拆分数量应大于1");
			}
		}
		if (menuName.equals("5.整理")) {
			//整理 
			sendFinishItem();												
			disBagList();
		}
		// Only opens a confirmation box. The discard itself happens when notifyEvent receives type
		// 3, and bagItem is non-null because the menu opens only on a filled cell.
		if (menuName.equals("8.丢弃")) {
			
			//丢弃背包中的物品
			CtrlManager.getInstance().openConfirmPopUpBox(this, "丢弃物品", "是否丢弃"+
							AdvancedString.color(16711680) + bagItem.itemName +
							AdvancedString.color(16777215) + "？");
		}
		if (menuName.equals("0.切换")) {
			setCtrlFocus(sellGridUi);
			bagList.setVisible(false);
			typeState = 0;
		}
	}
	/**
	 * Closes the bag menu, refocuses the bag grid and resets typeState, so the next confirm key
	 * opens a menu again.
	 */
	public void disBagList(){
		disactiveCtrl(bagList);
		setFocusedId(UID_GRIDBAG);
        typeState = 0;
	}
	public void disSellList(){
		disactiveCtrl(sellList);
		setFocusedId(UID_GRIDSTORE);
        typeState = 0;
	}
	  /**
	   * Keys 17 and 18 act as confirm and key 19 as back. Back closes whichever menu is visible,
	   * or closes the screen through openFile(-1) when neither is.
	   */
	  public void keyPressed(int key){
		  if(key == 18 || key == 17){		  
			  switch(typeState){
			  	case 0:
			  		if(focusedCtrl.getID() == UID_GRIDSTORE){
						sellItem = readItem(sellGridUi.getcurGridIndex());
						if(sellItem != null){
							activeCtrl(sellList, true);
							sellList.setSelPos(0);
				        	typeState =1;
				        }else{
				        	CtrlManager.getInstance();
				        	CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
				        }
			  		}
			  		if(focusedCtrl.getID() == UID_GRIDBAG){
			  			bagItem = null;
			  			// With an empty bag the lookup is skipped, so bagItem stays null and the
			  			// empty-slot message is shown.
			  			if(Bag.getInstance().count() > 0){
							bagItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
			  			}			  			 
						if(bagItem != null){
							activeCtrl(bagList, true);
							bagList.setSelPos(0);
				        	typeState =1;
				        }else{
				        	CtrlManager.getInstance();
				        	CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
				        }			  			
			  		}
			  		break;
			  	case 1:
			  		if(sellList.isFocused()){
			  			processSellMenu();
			  		}
					if(bagList.isFocused()){
						processBagMenu();
					}														
			  		break;
			  }			  			  
		  }
		  if(key == 19){
			if(sellList.isVisible()){
				sellList.setVisible(false);
				setCtrlFocus(sellGridUi);
				typeState = 0;
			}else if(bagList.isVisible()){
				bagList.setVisible(false);
				setCtrlFocus(gridUi);
				typeState = 0;
			}else{
			  CtrlManager.getInstance().openFile(-1);
			}
		  }
	  }

	public void draw(Graphics g) {
		super.draw(g);
	}
	

	/**
	 * Clears only the bag grid cell and leaves the Bag data as it is.
	 */
	public void deleteItem(byte itemPos){
		gridUi.delGridData(itemPos);
	}
	  /**
	   * Pointer and popup events: 2 selects a grid cell, 1 picks a menu entry, 5 returns an input
	   * number, 3 confirms a discard, and 4 or 6 close the bag menu. Control 10378 closes the
	   * screen.
	   */
	  public void notifyEvent(byte eventType, ItemBase obj) {
		  if(obj.getID() == 10378){
			  CtrlManager.getInstance().openFile(-1);
		  }	
		  if(eventType == 2){
			  if(obj == sellGridUi ){
				  sellItem = readItem(sellGridUi.getcurGridIndex());
				  if(sellItem != null){
					  activeCtrl(sellList, true);
			          sellList.setSelPos(0);	        		
				        	typeState = 1;
				        }else{
				        	CtrlManager.getInstance();
				        	CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
				        }
			  }
			  if(obj ==  gridUi ){
				  bagItem = null;
				  if(Bag.getInstance().count() > 0){
					  bagItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
				  }
				  if(bagItem != null){
					  activeCtrl(bagList, true);
			          bagList.setSelPos(0);
				        	typeState = 1;
				        }else{
				        	CtrlManager.getInstance();
				        	CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
				        }
			  }
		  }
		  if(eventType == 1){
			  	if(sellList.isFocused()){
					  processSellMenu();
				  }
				  if(bagList.isFocused()){
					  processBagMenu();
				  }			  
		  }
		  if(eventType == 5){
			  if(ADVANCE_MSGBOX == 1){			  
				  // Zero or negative split counts are rejected before any request is sent.
				  int num = ((Edit)obj).getNumberString();
				  if (num <= 0) {
					  CtrlManager.openWaittingPopUpBox("分拆失败,分拆数量不能为0");
				  }else{				  
					  RequestMaker.sendSplitItem(bagItem.itemPlace, num);
					  CtrlManager.startLoading("正在发送物品...",new short[]{2502,2511});
					  disBagList();
				  }
			  }else if(ADVANCE_MSGBOX == 2){			  
				  int num = ((Edit)obj).getNumberString();
				  if (num <= 0) {
					  CtrlManager.openWaittingPopUpBox("寄售失败,寄售价格不能为0");
				  }else{
				  // More than four means all five sale slots are already used.
				  if(sellIngGoodsNum>4){
					  CtrlManager.openWaittingPopUpBox("寄售失败，当前寄售物品个数达到上限");
				  }else{
					  // Saved so the 5103 reply can stamp this price on the listed item.
					  salePrice = num;
					  RequestMaker.sendAddGoods(MyCanvas.player.id, (byte) 1,bagItem.itemPlace,  num);
					  CtrlManager.startLoading("正在挂售物品...",new short[]{5103});				
					  disBagList();
				  }
				  }
			  }
		  }
		  else if(eventType == 6){
			  disBagList();
		  }
		  else if(eventType == 3){
			  setCtrlFocus(gridUi);
			  // checkDiscard returns null when the item may be dropped, or otherwise a message
			  // that is shown instead.
			  String errorMsg = bagItem.checkDiscard();
			  if(errorMsg == null){
				  RequestMaker.sendDeleteItem(bagItem.itemPlace);
				  CtrlManager.startLoading("正在发送物品...",new short[]{2508,2511});
			  }else{
				  CtrlManager.openWaittingPopUpBox(errorMsg);
			  }
			  disBagList();
		  }
		  else if(eventType == 4){
			  disBagList();
		  }
	  }	

	/**
	 * Finds the slot whose low and high listing ids both match, then clears it and its cell and
	 * lowers the counter. It returns true whether or not a match is found.
	 */
	public boolean delSell(int downId,int upId){
		for(int i=0;i<gameItem.length;i++){
			if(readItem(i) !=null ){
				int itemDownID = readItem(i).itemBuySell_LowID;
				int itemUpID = readItem(i).itemBuySell_HighID;
				if(downId == itemDownID && upId == itemUpID){
					gameItem[i] = null;
					sellGridUi.delGridData(i);
					sellIngGoodsNum--;
					return true;
				}
			}
		}
		return true;
	}
	
	/**
	 * Dispatches server replies for this screen by packet header. Every path returns false.
	 */
	public boolean handle(Packet p) {
		short handle = p.getHeader();
		switch (handle) {			
		// Listing accepted: a leading byte is skipped, then the bag place, the two listing ids and
		// the sale time are read. The bag item moves into the first empty sale slot.
		case 5103:
			p.readByte();
			int itemPlace = p.readInt();
			GameItem theItem = Bag.getInstance().getGameItem(itemPlace);
			theItem.itemBuySell_LowID = p.readInt();
			theItem.itemBuySell_HighID = p.readInt();
			int itemSaleTime = p.readInt();
			theItem.setSaleTime(itemSaleTime);
			theItem.itemSalePrice = salePrice;
			// Only the bag grid cell is cleared here, and updateBagUi is not called.
			deleteItem((byte)itemPlace);
			for(int i=0;i< gameItem.length;i++){
				if(gameItem[i] == null){
					addItemToSellGridAndEquipGridUi(theItem,i);		
					break;
				}
			}
			break;
		// Cancellation confirmed: the matching slot is removed and the remaining count of cells is
		// redrawn.
		case 5105:
			int downId = p.readInt();
			int upId = p.readInt();
			delSell(downId, upId);
			updateSellGridUi(sellIngGoodsNum);
			break;		
		// Result message: loading ends and the text is shown. Types 1 and 2 also remove the
		// listing from the slots.
		case 5114:
			byte theType = p.readByte();
			int theDownId = p.readInt();
			int theUpId = p.readInt();
			String message = p.readString();
			CtrlManager.getInstance().endLoading();
			CtrlManager.getInstance().openWaittingPopUpBox(message);
			if(theType == 1 || theType == 2){
				delSell(theDownId, theUpId);
			}
			break;
		// Full list of current listings. Fields must be read in exactly this order, because every
		// later item depends on the stream position left by the one before.
		case 5118:
			byte goodsNum = p.readByte();
			// The server's count replaces the local counter, so listings already held are
			// overwritten slot by slot from index 0.
			sellIngGoodsNum = goodsNum;
			for(int i=0;i<goodsNum;i++){
				GameItem oneItem = new GameItem();
				oneItem.itemBuySell_LowID= p.readInt();
				oneItem.itemBuySell_HighID= p.readInt();
				oneItem.itemLowID= p.readInt();
				// The image index is the low 16 bits of itemLowID, so 0x00030012 gives 0x0012,
				// which is 18.
				oneItem.itemImageIndex = (short) (oneItem.itemLowID & 0xFFFF);
				oneItem.itemHighID= p.readInt();
				oneItem.itemTypeId = p.readInt();
				oneItem.itemName= p.readString();
				oneItem.itemNum= p.readByte();
				oneItem.itemQuality = p.readByte();
				oneItem.itemUseLevel = p.readByte();
				oneItem.itemType = p.readByte();
		        oneItem.itemBinding = p.readByte();		        
		        oneItem.itemSalePrice = p.readInt();
		        oneItem.itemProfession = p.readByte();
		        byte expireType = p.readByte();
				int expire = p.readInt();
				oneItem.setExpireTime(expireType,expire);
		        itemSaleTime = p.readInt();
				oneItem.setSaleTime(itemSaleTime);
				
				// Types 1 and 9 carry refine level, durability, equip position, mosaic holes and
				// inlaid gems. Type 5 carries a colour and type 7 carries mount fields.
				if(oneItem.getItemType() == 1 || 	 
						oneItem.getItemType() == 9 ){
					oneItem.itemRefinepLevel= p.readByte();
					oneItem.curDurability = p.readShort();
					oneItem.maxDurability = p.readShort();
					oneItem.equipPos = p.readByte();
					oneItem.mosaicMaxHole= p.readByte();
					oneItem.readMosaicHoleColor(p, oneItem.mosaicMaxHole);	
					oneItem.additionalProperties(p);
					byte curMosaicNum = p.readByte();
					oneItem.setCurMosaicNum(curMosaicNum);
					// One record per inlaid gem, giving its image, name, hole position and
					// property blocks.
					for (int s = 0; s < curMosaicNum; s++) {
						oneItem.mosaicItem[s] = new MosaicItem();
						oneItem.mosaicItem[s].mosaicImgIndex = p.readShort();
						oneItem.mosaicItem[s].mosaicName = p.readString();
						oneItem.mosaicItem[s].mosaicHolePos = p.readByte();
						oneItem.mosaicItem[s].additionalProperties(p);
						oneItem.mosaicItem[s].additionalProperties(p);
					}
				}
				else if(oneItem.getItemType() == 5){
					oneItem.mosaicColor= p.readByte();
					oneItem.additionalProperties(p);
				}
				else if(oneItem.getItemType() == 7){
					oneItem.horseHasRider = p.readByte()==0?false:true;
					oneItem.itemRefinepLevel = p.readByte();
	            	oneItem.horsePrepareTime = p.readUnsignedShort();
	            	oneItem.horseCanRefine = (p.readByte()==0?false:true);
	            	oneItem.additionalProperties(p);
				}
				// Items at index five or higher are still fully read, which keeps the stream
				// aligned, but addItem does not store them.
				addItem(oneItem,i);				
			}
			updateSellGridUi(goodsNum);
			updateBagUi();
			break;
		default:
			break;
		}
		return false;
	}
	

	/**
	 * Sends request 2515 with the player id and waits for 2504 while the bag is tidied.
	 */
	public void sendFinishItem() {
		DataStream p = new DataStream();
		p.writeHeader(2515);
		p.writeInt(MyCanvas.player.id);
		p.flush(MyCanvas.socket);
		CtrlManager.getInstance().startLoading("正在整理物品...",new short[]{2504});
	}	
	 
	/**
	 * Stores the item in slot num. A num of five or more is ignored without any message.
	 */
	public void addItem(GameItem aItem,int num){	
		if(num<gameItem.length){
			gameItem[num]=aItem;
		}
	}
	/**
	 * Returns null for an empty slot or for an index of five or more.
	 */
	public GameItem readItem(int indexID){
		GameItem aItem=null;
		if(indexID<gameItem.length){
			aItem=gameItem[indexID];
		}
		return aItem;
	}
	
	
	/**
	 * Clearing the singleton makes the next getInstance build a fresh screen with empty slots and
	 * a zero counter.
	 */
	public void destroy(){
		super.destroy();
		instance = null;
	}
}
