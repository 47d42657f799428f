/*
 * Shows a popup list of team loot drops in which the player ticks the items to roll for and gives
 * up the rest, with a 60-second countdown on each item. Packet 4221 builds a GameItem from the
 * server data and addTeamItemDrop appends it to dropVector and to the head-image, text and tail
 * vectors of itemList in the same order, so a selected row index can be used directly on
 * dropVector. Each frame, update calls updateLogic, which rewrites every row's seconds and tick
 * image and gives up all items once every timer has run out. Packet 4224 attaches item detail text
 * and reopens the detail popup, and chat-model updates of chat type 3 feed a short chat box.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.GameItem;
import ixvobex.game.TeamItemDropData;
import ixvobex.model.ChatModel;

public class TeamItemDropScreen extends ScreenBase{
	private ChatModel				aChatModel;
	private TextEx		aTextEx;
	private StringList	itemList;
	private StringList	menu;
	private int			time = 60;	// 剩余时间  
	/**
	 * Holds one TeamItemDropData per list row, in itemList row order.
	 */
	private Vector dropVector = new Vector();
	
	
	/**
	 * Countdown length in milliseconds: 60000 ms is 60 s, which matches the "60" tail text a new
	 * row starts with.
	 */
	private final static int SELECT_TIME_OUT = 60000;
	private boolean bOpen = false;
	
	/**
	 * Chosen action: 0 roll, 1 view detail, 2 chat, matching the menu rows added in onInit. It is
	 * read by processList and by the 4224 handler.
	 */
	private   int	menuId = 0;

	/**
	 * Per-item command bytes sent by sendTeamDropItem: 1 takes part in the roll, 2 gives the item
	 * up.
	 */
	private final static byte COMMAND_SELECT  		= 1;
	private final static byte COMMAND_GIVE_UP		= 2;

	
	
 	public boolean onInit(){
		
		fullScreen = false;useDirtyRect = false;
		
		// The order of these rows fixes menuId: row 0 rolls, row 1 views, row 2 opens chat.
		menu = (StringList) getCtrl(1136);
		menu.clean();
		menu.addString("掷骰");
		menu.addString("-2-查看");
		menu.addString("-0-聊天");
		menu.setShortcut( true );
		menu.setPerfectHeight4PopMenu();
		
		moveToTop(menu);
		
		itemList = (StringList)getCtrl(10066);
		itemList.clean();
		
		
		aTextEx = (TextEx) getCtrl(3012);
		
		aChatModel = MyCanvas.chatModel;
		// Registered here and removed in destroy, so update(Object) receives chat changes only
		// while the screen is open.
		aChatModel.addObserver(this, false);
		
		bOpen = true;
		
		itemList.LINEHEIGHT = 60;
		
		
		return super.onInit( );
	}
	
	/**
	 * Removes the chat observer added in onInit.
	 */
	public void destroy() {
		super.destroy();
		aChatModel.removeObserver(this);
	}
	
	public boolean isOpen() {
		return bOpen;
	}
	
	/**
	 * A new drop starts checked, so its head image index is 0, and its timer starts now. Appending
	 * one entry to each itemList vector keeps them index-aligned with dropVector, which
	 * updateLogic relies on when it writes by index.
	 */
	public void addTeamItemDrop(GameItem aItem, int id) {
		TeamItemDropData tid = new TeamItemDropData();
		tid.dropID = id;
		tid.aItem = aItem;
		tid.timer.startTime();
		tid.checked = true;
		dropVector.addElement(tid);
		
		GameImage headImage = GameImage.createScreenGameImageFalse("uires/_gouxuan22");
		itemList.addHeadImage(headImage, new Integer(tid.checked ? 0 : 1));
		
		String str = AdvancedString.locate(2) + AdvancedString.getGameItemIcon(aItem) + AdvancedString.locate(124) + aItem.itemName + AdvancedString.locate(146) + AdvancedString.setWholeImage("uires/_time00");
		itemList.addAdvancedString(AdvancedString.createAdvancedString(str, itemList.width));
		// Placeholder only: updateLogic overwrites this tail text with the real remaining seconds
		// on the next frame.
		itemList.addTailText("60");
		
		touchDirty();
	}

	/**
	 * With no cached detail text, asks the server for it and waits for packet 4224. The 4224
	 * handler then calls this again, and the popup opens if the type matched. A null item does
	 * nothing.
	 */
	public void loadItemDetail(GameItem aItem) {
		if (aItem != null) {
			if (aItem.detailString == null) {
				RequestMaker.sendTeamDropItemDetail(aItem.itemTypeId);
				CtrlManager.startLoading("物品详情描述..", new short[]{4224});
			} else {
				CtrlManager.getInstance().openItemDetailPopUpBox(aItem.showGameItemDetail(), this);
			}
		}
	}
	
	/**
	 * Stores the text only on the selected row's item, and only if its type id matches. A reply
	 * that arrives after the selection has moved to another type is dropped. This needs a selected
	 * row that lies inside dropVector.
	 */
	public void addItemDetail(String str, int itemTypeID) {
		int index = itemList.getSelIndex();
		TeamItemDropData tid = (TeamItemDropData)dropVector.elementAt(index);
		GameItem aItem = tid.aItem;
		if (aItem != null && aItem.itemTypeId == itemTypeID) {
			aItem.addGameItemDetail(str);
		}
	}
	
	/**
	 * clickKey 1 opens chat input. updateLogic always returns false, so super.update is skipped
	 * only in the frame that opened chat.
	 */
	public void update(int key,int clickKey,int nKeyx,int nKeyy,int fxTime)
	{
		boolean b = false;
		if(clickKey == 1){
			ChatInputScreen cis = (ChatInputScreen)(CtrlManager.getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN));
			cis.initialize("发送聊天", "(内容少于30个字)", 30,1, MyCanvas.getInstance(), null, 3, 0, "", false);
			b = true;
		}
		
		boolean bend = updateLogic();
		if (b || bend) {
			return;
		}
		
		super.update(key, clickKey, nKeyx, nKeyy, fxTime);
	}
	
	
	public void keyPressed( int clickKey ) {
		
		// Key 18 opens the menu, or runs the highlighted entry if the menu is already shown. Key
		// 19 closes the menu, or leaves the screen if it is hidden.
		if ( clickKey == 18 ){
			if ( menu.isVisible( ) ){
				menuId = menu.getSelIndex();
				processList();
			}
			else{
				menu.setVisible(true);
				
				setCtrlFocus(menu);
			}
		}
		else if ( clickKey == 19 ){
			if ( menu.isVisible( ) ) {
				menu.hide();
				setCtrlFocus(itemList);
			}
			else{
				CtrlManager.getInstance().showScreenBack2( );
			}
		}
	}
	
	/**
	 * Returns true only for packets 4221 and 4224, so every other header is left to other
	 * handlers.
	 */
	public boolean handle(Packet p) {
		boolean z = true;
		switch(p.getHeader()){
		case 4221:
			{
				int id = p.readInt();
				GameItem aItem = new GameItem();
				aItem.itemLowID = p.readInt();
				// The image index is the low 16 bits of itemLowID. For example, 0x00030012 gives
				// 0x0012, which is 18.
				aItem.itemImageIndex = (short) (aItem.itemLowID & 0xFFFF);
				aItem.itemHighID = p.readInt();
				aItem.itemTypeId = p.readInt();
				aItem.itemName = p.readString();
				aItem.itemNum = p.readByte();
				aItem.itemQuality = p.readByte();
				aItem.itemUseLevel = p.readByte();
				aItem.itemType = p.readByte();
				aItem.itemBinding = p.readByte();
				aItem.itemPrice = p.readInt();
				aItem.itemProfession = p.readByte();

				// The read order must match the packet layout. Types 1 and 9 go on to carry refine
				// level, durability, slot and hole data, and type 5 carries a mosaic color. Any
				// other type ends after the profession byte.
				if (aItem.getItemType() == 1 || aItem.getItemType() == 9) {
					aItem.itemRefinepLevel = p.readByte();
					aItem.maxDurability = p.readShort();
					// The packet sends only one durability value, so current durability starts out
					// full.
					aItem.curDurability = aItem.maxDurability;
					aItem.equipPos = p.readByte();
					aItem.mosaicMaxHole = p.readByte();
					aItem.readMosaicHoleColor(p, aItem.mosaicMaxHole);
					aItem.additionalProperties(p);
					
				}
				else if (aItem.getItemType() == 5) {
					aItem.mosaicColor = p.readByte();
					aItem.additionalProperties(p);
				}
				addTeamItemDrop(aItem, id);
			}
			break;
		case 4224:
			{
				// item_type_id(int), string描述
				int itemType_id = p.readInt();
				String str = p.readString();
				addItemDetail(str, itemType_id);
				// Redraws the whole screen so the new detail state appears.
				CtrlManager.getInstance().touchDirty();
				
				// When "查看" asked for it, detail is reopened. If the type matched,
				// detailString is now set and the popup shows without a new request.
				if ( menuId == 1 ) {
					setCtrlFocus(itemList);
					menu.hide();
					TeamItemDropData tid = (TeamItemDropData)dropVector.elementAt(itemList.getSelIndex());
					loadItemDetail(tid.aItem);
				}
			}
			break;
		default:
		    z = false;
		    break;
		}
		return z;
	}
	public void notifyEvent(byte eventType, ItemBase obj) {
		// For button events, 10375 rolls, 10373 views detail, 10374 acts as the back key, and
		// 10372 gives up every item and leaves.
		if( eventType == 0x07 ){
			if ( obj.getID( ) == 10375 ){				
				menuId = 0;
				processList();
			}
			if ( obj.getID( ) == 10373 ){
				menuId = 1;
				processList();
			}
			if ( obj.getID( ) == 10374 ){
				keyPressed( 19 );
			}
			if ( obj.getID( ) == 10372 ){
				onGiveUpAll();
				CtrlManager.getInstance().showScreenBack2();
			}
		}
		
		// Event 1 on the menu runs the highlighted row. On the item list it flips that row's
		// checked flag, which the next updateLogic shows by switching the head image between index
		// 0 and 1.
		if ( obj == menu && eventType == 1 ){
			menuId = menu.getSelIndex();
			
			processList();
		}else if (obj == itemList && eventType == 1) {
			TeamItemDropData tid = (TeamItemDropData)dropVector.elementAt(itemList.getSelIndex());
			tid.checked = tid.checked ? false : true;
		}
		
	}
	/**
	 * The action comes from menuId, which the buttons set. A menu selection sets it from the
	 * selected menu row.
	 */
	private void processList( ) {
		
		setCtrlFocus(itemList);
		menu.hide();
		int index = menuId;
		// The selected drop is fetched before the switch for every action, so even roll and chat
		// need a valid selected row.
		TeamItemDropData tid = (TeamItemDropData)dropVector.elementAt(itemList.getSelIndex()); 
		switch ( index ) {
		case 0:
			// 掷骰
			onConfirm();
			break;
		case 1:
			// 查看
			loadItemDetail(tid.aItem);
			break;
		case 2:
		{
			ChatInputScreen cis = ( ChatInputScreen ) ( CtrlManager.getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN));
			cis.initialize("发送聊天", "(内容少于30个字)", 30,1, MyCanvas.getInstance(), null, 3, 0, "", false);
			break;
		}
		default:
		
		}
		
		
	}
	
	
	public void loadTeamItemDrop() {
		
	}
	
	/**
	 * Mirrors team chat while chat type 3 is current. When the box already has more than 4 lines,
	 * the oldest is removed before one is appended. For example, 5 lines drop to 4 and then grow
	 * back to 5.
	 */
	public void update(Object observeable) {
		if (aChatModel != null && aChatModel.getCurChatType() == 3 &&
				observeable == aChatModel) {
			if ( aTextEx.getTextExSize() > 4 )
				aTextEx.removeText(0);
			aChatModel.addChatRoomMsg(aChatModel.getCurChatType(), aTextEx, false);
		}
	}

	public void autoUpdate(ScreenBase sub)	{
		
	}
	/**
	 * For each drop, remaining = 60000 - elapsed ms, which is then bounded and cut to whole
	 * seconds. For example, 12500 ms elapsed gives 47500 and shows 47, and 999 ms left shows 0.
	 * allItemTimeout stays true only if no row has time left. The size check keeps an empty list
	 * from counting as timed out. The method always returns false.
	 */
	private boolean updateLogic() {
		boolean allItemTimeout = true;
		for (int i = 0; i < dropVector.size(); i++) {
			TeamItemDropData tid = (TeamItemDropData)dropVector.elementAt(i);
			int seconds = SELECT_TIME_OUT - tid.timer.getTimeElaps();
			if (seconds > 0) {
				allItemTimeout = false;
			}
			
			seconds = Utils.sClampInt(0, seconds, SELECT_TIME_OUT); 
			seconds /= 1000;
			itemList.strTailVector.setElementAt(""+seconds, i);
			itemList.headImageIndexVector.setElementAt(new Integer(tid.checked ? 0 : 1), i);
		}
		touchDirty();
		
		// Once every timer has run out, all drops are given up whatever their checked state, and
		// the screen closes.
		if (allItemTimeout && dropVector.size() > 0) {
			onGiveUpAll();
			
			CtrlManager.openWaittingPopUpBox("计时结束，放弃所有道具！");
			CtrlManager.getInstance().showScreenBack2();
		}
		return false;
	}
	
	/**
	 * Sends the give-up command for every drop, ticked or not.
	 */
	private void onGiveUpAll() {
		for (int i = 0; i < dropVector.size(); i++) {
			TeamItemDropData tid = (TeamItemDropData)dropVector.elementAt(i);
			RequestMaker.sendTeamDropItem(tid.dropID, tid.aItem.itemLowID, tid.aItem.itemHighID, (byte)COMMAND_GIVE_UP);
		}
	}
	
	/**
	 * Sends one request per drop: command 1 for checked rows and command 2 for unchecked rows. The
	 * screen then closes.
	 */
	private void onConfirm() {
		for (int i = 0; i < dropVector.size(); i++) {
			TeamItemDropData tid = (TeamItemDropData)dropVector.elementAt(i);
			RequestMaker.sendTeamDropItem(tid.dropID, tid.aItem.itemLowID, tid.aItem.itemHighID, (byte)(tid.checked ? COMMAND_SELECT : COMMAND_GIVE_UP));
		}
		
		CtrlManager.getInstance().showScreenBack2();
	}
}
