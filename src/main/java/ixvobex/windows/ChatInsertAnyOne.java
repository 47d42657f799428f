/*
 * Lets the player pick a bag item or a face icon from a grid, then passes the choice to another
 * screen or opens a refining or mosaic screen for it. setState picks the mode and caption, load
 * fills the grid for that mode, and notifyEvent routes taps and keys by mode. In item and email
 * modes a string list opens over the grid: entry 0 inserts or attaches the selected item, entry 1
 * shows its details. Chosen items and faces reach the chat screen through parentScreen, and email
 * attachments reach the previous SendEMailScreen.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.ui.InputForm;
import ixvobex.windows.popbox.ItemDetailScreen;

public class ChatInsertAnyOne extends ScreenBase {
	/**
	 * Shared instance created lazily by getInstance and cleared by destroy, so the next
	 * getInstance builds a fresh screen.
	 */
	private static ChatInsertAnyOne instance;

	public static final byte STATE_ITEM = 0;
	public static final byte STATE_FACE = 1;
	public static final byte STATE_EMAIL = 2;
	public static final byte STATE_ACHIEVEMENT = 3;
	public static final byte STATE_REFINING = 4;
	public static final byte STATE_MOSAIC = 5;
	public static final byte STATE_REFINE_HORSE = 6;
	public static final byte STATE_MOSAIC_SEPARATE = 7;
	
	public final int UID_CUSTOMSCREEN1 = 2000; 
	public final int UID_IMAGEBOX2 = 2001; 
	public final int UID_STRINGLIST4 = 2004; 
	public final int UID_STATIC7 = 2002;
	public final int UID_IMAGEBOX15 = 2005;
	public final int UID_IMAGEBOX16 = 2006;
	public final int UID_IMAGEBOX19 = 2008;
	public final int UID_IMAGEBOX20 = 2009;
	public final int UID_IMAGEBOX17 = 2010;
	public final int UID_IMAGEBOX18 = 2011;
	public final int UID_STATIC19 = 2007; 
	
	public final int UID_GRID3 = 2003;

	private StringList aStringList; 
	private TextEx aText;

	/**
	 * One of the STATE_ constants; load, draw, notifyEvent and update all branch on it.
	 */
	private byte state;

	private Grid aGrid;
	/**
	 * Sprite name prefix for every face cell; loadFace pairs it with image index 0 to 27.
	 */
	private String faceIcon = "uires/biaoqing_";
	/**
	 * Passed on to each MosaicEquip or RefiningEquip screen opened from here.
	 */
	private int npcID=0;
	String message =null;
	InputForm inputForm = null;
	/**
	 * Receives the item and face strings, so setInputContext(ChatInputScreen) must run before
	 * setItemContent or setFace.
	 */
	ChatInputScreen parentScreen= null;

	public ChatInsertAnyOne() {
		super(0, 0, 0, -1);
	}
	public void setNPCID(int npcID){
		this.npcID=npcID;
	}
	public static ChatInsertAnyOne getInstance() {
		if (instance == null) {
			instance = new ChatInsertAnyOne();
		}
		return instance;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte newState,String text) {
		// The caption goes into the control with ID UID_STATIC7, so that control must already
		// exist when this is called.
		state = newState;
		((Static)getCtrl(UID_STATIC7)).setText(text);
	}
	
	public void load() {
		if (state == STATE_ITEM
			||state == STATE_EMAIL) {
			// With an empty bag the grid is not filled here; a request is sent for the player's
			// package, and update reloads the grid when it is passed a Bag.
			if(Bag.getInstance().isEmpty()) {
				RequestMaker.sendReqestPackage(MyCanvas.player.id);
			} else {
				loadItem();
			}
		}else if (state == STATE_FACE) {
			loadFace();
		}else if (state == STATE_ACHIEVEMENT){
			
		}else if (state == STATE_REFINING){
			loadJingLian();
		}else if (state == STATE_MOSAIC){
			loadXiangQian();
		}else if (state == STATE_MOSAIC_SEPARATE){
			loadChaiFen();
		}else if (state == STATE_REFINE_HORSE) {
			loadZuoQi();
		}
	}

	public boolean onInit() {
		aStringList = (StringList) getCtrl(UID_STRINGLIST4);
		aGrid = (Grid) getCtrl(UID_GRID3);
		// The string list is sized as a pop menu and raised above the grid so that it draws on top
		// when it is activated.
		aStringList.setPerfectHeight4PopMenu();	
		moveToTop(aStringList);

		return super.onInit();
	}

	public void draw(Graphics g) {
		super.draw(g);
		if (state == STATE_ITEM
			||state == STATE_EMAIL) {
			// The grid's pop box is skipped while the item detail screen is open, so the two do
			// not draw over each other.
			if (!ItemDetailScreen.getItemDetailScreen()) {
				aGrid.drawPopBox(g);
			}
			// The prompt is cleared and rebuilt on every draw, so it always matches the current
			// state.
			if (aText != null) {
				aText.clean();
				message = AdvancedString.color(53157)+"请选择插入的物品。";
				aText.addString(message);
			}
		}else if (state == STATE_FACE) {
			if (aText != null) {
				aText.clean();
				message = AdvancedString.color(53157)+"请选择插入的表情。";
				aText.addString(message);
			}
		}else if (state == STATE_ACHIEVEMENT){
			
		}else if (state == STATE_REFINING){
			if (aText != null) {
				aText.clean();
				message = AdvancedString.color(53157)+"请选择精炼的装备。";
				aText.addString(message);
			}
		}else if (state == STATE_MOSAIC){
			if (aText != null) {
				aText.clean();
				message = AdvancedString.color(53157)+"请选择镶嵌的装备。";
				aText.addString(message);
			}
		}else if (state == STATE_MOSAIC_SEPARATE){
			if (aText != null) {
				aText.clean();
				message = AdvancedString.color(53157)+"请选择要拆卸的装备。";
				aText.addString(message);
			}
		}else if (state == STATE_REFINE_HORSE) {
			if(aText != null){
				aText.clean();
				message = AdvancedString.color(53157)+"请选择要强化的坐骑。";
				aText.addString(message);
			}
		}
		
	}
	
	/**
	 * 退回输入界面
	 */
	public void returnInputForm(){
		CtrlManager.getInstance().showScreenBack();
	}
	public void openRefinfingOrMosaic(int fileID){
		// The item comes from the grid cell under the cursor; Bag slot and grid index are used as
		// the same number.
		GameItem aItem = Bag.getInstance().getGameItem(aGrid.getcurGridIndex());
		if (aItem != null && aItem.getItemType()==1) {
			// File 13 is opened as a MosaicEquip and file 14 as a RefiningEquip, so fileID picks
			// both the checks and the screen.
			if(fileID==13){
				if (aItem.mosaicMaxHole>0) {
					if (state==STATE_MOSAIC) {
						// Full when the inserted array is as long as the hole count: with
						// mosaicMaxHole 3, a length of 3 shows the popup and a length of 2 opens
						// the add screen.
						if (aItem.mosaicItem!=null &&
								aItem.mosaicItem.length>=aItem.mosaicMaxHole) {
							CtrlManager.openWaittingPopUpBox("此物品镶嵌已满!");
						}else{
							MosaicEquip me=(MosaicEquip) CtrlManager.getInstance().openFile(fileID);
							me.setItemEquip(aItem,MosaicEquip.STATE_MOSAIC_ADD);
							me.setNPCID(npcID);
							me.setPreviousScreen(this);
						}
					}else{
						// Separate mode only needs some inserted gems; a null array means there is
						// nothing to take out.
						if (aItem.mosaicItem == null) {
							CtrlManager.openWaittingPopUpBox("该装备未镶嵌宝石!");
						}else{
							MosaicEquip me= (MosaicEquip) CtrlManager.getInstance().openFile(fileID);
							me.setItemEquip(aItem, MosaicEquip.STATE_MOSAIC_SEPARATE);
							me.setNPCID(npcID);
							me.setPreviousScreen(this);
						}
					}
				}else {
					CtrlManager.openWaittingPopUpBox("该装备没有孔槽!");
				}
			}else if(fileID==14){
				// Level 9 is the cap: an item at level 8 still opens the refining screen, one at 9
				// gets the popup.
				if (aItem.itemRefinepLevel>=9) {
					CtrlManager.openWaittingPopUpBox("此装备升级已满!");
				}else {
					// Equipment with equipPos 6 is turned away with a popup instead of opening the
					// refining screen.
					if(aItem.equipPos != 6){
						RefiningEquip re = (RefiningEquip)CtrlManager.getInstance().openFile(fileID);
						re.updateUi(aItem);
						re.setNPCID(npcID);
						re.setPreviousScreen(this);
					}else{
						CtrlManager.openWaittingPopUpBox("时装不能精炼！");
					}
					
				}
			}
			
		}else{
			if (aItem == null) {
				CtrlManager.openWaittingPopUpBox("此位置没有任何物品!");
			}else{
				CtrlManager.openWaittingPopUpBox("此物品不是装备!");
			}
		}
	}
	private void openRefinfingHorse(){
		GameItem aItem = Bag.getInstance().getGameItem(aGrid.getcurGridIndex());
		// Only item type 7 is accepted here, the same type that loadZuoQi puts in the grid.
		if (aItem == null || aItem.getItemType()!=7) {
			if (aItem == null) {
				CtrlManager.openWaittingPopUpBox("此位置没有任何物品!");
			}else{
				CtrlManager.openWaittingPopUpBox("此物品不是坐骑!");
			}
		}else if(aItem.itemRefinepLevel >= 9){
			CtrlManager.openWaittingPopUpBox("该坐骑已训练到极限。");
		}else {
			RefiningEquip re = (RefiningEquip)CtrlManager.getInstance().openFile(CtrlManager.REFININGEQUIP);
			re.updateUi(aItem);
			re.setNPCID(npcID);
		}
	}

	public void notifyEvent(byte eventType, ItemBase obj) {


		// Event type 7 from control 10397 acts on the current cell by state; the same event from
		// 10313 goes back one screen.
		if (eventType == 7) {
			if (obj.getID() == 10397) {
				System.out.println("aaaaa"+state);
				if (state == STATE_ITEM
						|| state==STATE_EMAIL) {
					// The first press opens the list if the cell holds an item, and the second
					// press runs the selected entry.
					if(aStringList!=null && aStringList.isVisible()) {

						processList();
					}else {

						GameItem aItem = Bag.getInstance().getGameItem(aGrid.getcurGridIndex());
						if(aItem != null) {
							activeStringList();
						}
					}
				}else if (state == STATE_FACE) {
					selectFace();
				}else if (state ==STATE_ACHIEVEMENT){
					
				}else if (state == STATE_REFINING){
					openRefinfingOrMosaic(14);	
				}else if (state == STATE_MOSAIC){
					openRefinfingOrMosaic(13);	
				}else if (state == STATE_MOSAIC_SEPARATE){
					openRefinfingOrMosaic(13);
				}else if (state == STATE_REFINE_HORSE) {
					openRefinfingHorse();
				}
			}
			if (obj.getID()==10313) {
				CtrlManager.getInstance().showScreenBack();
			}
		}
		// The same dispatch as above, for UID_IMAGEBOX15; here the open list is only run when the
		// event type is 23.
		if (obj.getID()== UID_IMAGEBOX15) {
			if (state == STATE_ITEM
					|| state==STATE_EMAIL) {
				if(eventType == 23 && aStringList!=null && aStringList.isVisible()) {

					processList();
				}else {

					GameItem aItem = Bag.getInstance().getGameItem(aGrid.getcurGridIndex());
					if(aItem != null) {
						activeStringList();
					}
				}
			}else if (state == STATE_FACE) {
				selectFace();
			}else if (state ==STATE_ACHIEVEMENT){
				
			}else if (state == STATE_REFINING){
				openRefinfingOrMosaic(14);	
			}else if (state == STATE_MOSAIC){
				openRefinfingOrMosaic(13);	
			}else if (state == STATE_MOSAIC_SEPARATE){
				openRefinfingOrMosaic(13);
			}else if (state == STATE_REFINE_HORSE) {
				openRefinfingHorse();
			}
		}else if (obj.getID()==UID_IMAGEBOX16) {
			if (state == STATE_EMAIL) {
				CtrlManager.getInstance().showScreenBack2();
			}else if (state ==STATE_REFINING
					||state == STATE_MOSAIC
					||state == STATE_MOSAIC_SEPARATE
					||state == STATE_REFINE_HORSE) {
				CtrlManager.getInstance().openFile(-1);
			}else {
				returnInputForm();
			}
		} else if (eventType == 2) {
			if (state == STATE_ITEM
					|| state==STATE_EMAIL) {
				GameItem aItem = Bag.getInstance().getGameItem(aGrid.getcurGridIndex());
				this.showItemDetail(aItem);
			}else if (state == STATE_FACE) {
				selectFace();
			}
		} else  if(eventType == 1){
			processList();
		}
	}

	public void destroy() {
		super.destroy();
		instance = null;
	}




	private void selectFace() {
		// The grid index is the face number, since loadFace gives cell i image index i.
		int index= aGrid.getcurGridIndex();

		setFace(index);
		returnInputForm();
	}

	private void processList() {
		int index = aStringList.getSelIndex();
		GameItem aItem = Bag.getInstance().getGameItem(aGrid.getcurGridIndex());
		// Indexes other than 0 and 1 do nothing.
		switch(index) {
		case 0:{

			if (aItem == null) {
				return;
			}
			if (state!=STATE_EMAIL) {
				setItemContent(aItem);
				returnInputForm();
			}else{
				// A null result means the item may be attached; any other value is the message
				// shown to the player.
				String errorMsg=aItem.checkUseAsEmailAttach();
				if (null==errorMsg) 
				{
					// In email mode the previous screen must be a SendEMailScreen, or this cast
					// fails.
					SendEMailScreen pre=(SendEMailScreen)this.getPreviousScreen();
					pre.setInsertItem(aItem);
					CtrlManager.getInstance().showScreenBack();
				}else{
					CtrlManager.openWaittingPopUpBox(errorMsg);
					// After a rejected attachment or a detail view, the list is hidden and focus
					// goes back to the grid, so the next press reopens the list.
					disactiveStringList();
					setFocusedId(UID_GRID3);
				}
			}
		}
		break;
		case 1:{
			showItemDetail(aItem);
			disactiveStringList();
			setFocusedId(UID_GRID3);
		}
		break;
		}
	}

	private void showItemDetail(GameItem aItem) {
		if (aItem!= null) {
			CtrlManager.getInstance().openItemDetailPopUpBox(aItem.showGameItemDetail(),this);
			ItemDetailScreen.currentGameItem = aItem;
			// Without cached detail text, a detail request is sent and a loading box waits on the
			// id 2513.
			if (aItem.detailString == null) {
				RequestMaker.sendItemDetial(MyCanvas.player.id, aItem.itemTypeId);
				CtrlManager.startLoading("正在请求详细查看信息...", new short[]{2513});
			}
		}
	}


	public void activeStringList() {
		activeCtrl(UID_STRINGLIST4, true);
	}

	public void disactiveStringList() {
		disactiveCtrl(UID_STRINGLIST4);
	}


	/**
	 * 加载精炼的装备
	 */
	private void loadJingLian() {
		int size = Bag.getInstance().size();
		// Each load method sizes the grid to the bag, then clears slot i when it fails the filter;
		// matching items are written at their own itemPlace.
		aGrid.setGridAmount(size);
		for(int i=0;i<size;i++) {
			GameItem aItem = Bag.getInstance().getGameItem(i);
			// Only item type 1 is listed for refining.
			if(aItem != null && aItem.itemType==1) {
				addItemToBagGridAndEquipGridUi(aItem);
			} else {
				aGrid.delGridData(i);
			}
		}
	}
	/**
	 * 加载镶嵌的装备
	 */
	private void loadXiangQian() {
		int size = Bag.getInstance().size();
		aGrid.setGridAmount(size);
		for(int i=0;i<size;i++) {
			GameItem aItem = Bag.getInstance().getGameItem(i);
			// Any item with holes is listed, whether or not they are filled.
			if(aItem != null && aItem.mosaicMaxHole != 0) {
				addItemToBagGridAndEquipGridUi(aItem);
			} else {
				aGrid.delGridData(i);
			}
		}
	}
	/**
	 * 加载拆分镶嵌的装备
	 */
	private void loadChaiFen() {
		int size = Bag.getInstance().size();
		aGrid.setGridAmount(size);
		for(int i=0;i<size;i++) {
			GameItem aItem = Bag.getInstance().getGameItem(i);
			// Only items that currently hold gems are listed, so there is something to separate.
			if(aItem != null && aItem.curMosaicNum != 0) {
				addItemToBagGridAndEquipGridUi(aItem);
			} else {
				aGrid.delGridData(i);
			}
		}
	}
	/**
	 * 加载坐骑
	 */
	private void loadZuoQi() {
		int size = Bag.getInstance().size();
		aGrid.setGridAmount(size);
		for(int i=0;i<size;i++) {
			GameItem aItem = Bag.getInstance().getGameItem(i);
			// Type 7, the only type openRefinfingHorse accepts.
			if(aItem != null && aItem.itemType == 7) {
				addItemToBagGridAndEquipGridUi(aItem);
			} else {
				aGrid.delGridData(i);
			}
		}
	}
	/**
	 * 加载物品
	 */
	private void loadItem() {
		int size = Bag.getInstance().size();
		aGrid.setGridAmount(size);
	
		for(int i=0;i<size;i++) {
			GameItem aItem = Bag.getInstance().getGameItem(i);
			if(aItem != null) {
				addItemToBagGridAndEquipGridUi(aItem);
			} else {
				aGrid.delGridData(i);
			}
		}
	}

	public void update(Object observeable) {
		if(observeable instanceof Bag) {
			// Item and email modes call loadItem directly, because load would send another request
			// if the bag were still empty.
			if (state == STATE_ITEM || state == STATE_EMAIL) {
				loadItem();
			} else {
				load();
			}
		}
	}


	public void addItemToBagGridAndEquipGridUi(GameItem aItem) {
		// Items whose itemPlace is outside the bag's current size are not drawn.
		if(aItem.itemPlace<Bag.getInstance().size()) {
			AdvancedString bubbleString = aItem.makeBubbleString();
			if(aItem.itemType == 17) {
				// items of type 17 are not shown in the grid
			}else if (aItem.getItemType() == 1 || aItem.getItemType() == 9) {
				aGrid.setData(aItem.itemPlace, aItem.itemImageIndex, MyCanvas.getItemSpriteName(aItem.itemType), aItem.itemNum, bubbleString, Const.colorValArray[aItem.itemQuality], aItem);
			}else{
				aGrid.setData(aItem.itemPlace, aItem.itemImageIndex, MyCanvas.getItemSpriteName(aItem.itemType), aItem.itemNum, bubbleString, -1, aItem);
			}
		} 
	}
		
	private void loadFace() {
		// The grid is set to 28 cells and cleared before the faces are written into it.
		aGrid.setGridAmount(28);
		aGrid.clear();
		for(int i=0;i<aGrid.getGridAmount();i++) {
			aGrid.setData(i,i,faceIcon, 0,null,-1,null);
		}
	}
	
	public void setItemContent(GameItem aItem) {
		String str= AdvancedString.setAspriteSmall(aItem.itemType,aItem.itemImageIndex);		
		// Quality 0 or below falls back to white 0xffffff; a higher quality indexes
		// Const.colorValArray.
		str+=AdvancedString.color((aItem.itemQuality>0)?Const.colorValArray[aItem.itemQuality]:0xffffff)
		+ "[ITME_START"+aItem.itemName+","+aItem.itemLowID+","+ aItem.itemHighID+ "/ITME_END]";
		
		parentScreen.setItemString(str,aItem.itemName);
	}
	public void setFace(int index) {
		// The face sprite name is wrapped in an IMGSTART/IMGEND tag, and the chat screen gets an
		// empty second argument.
		String str="[IMGSTART"+MyCanvas.getFaceSpriteNameSmall(index)+"/IMGEND]";
		parentScreen.setFaceString(str,"");
	}
	public void setInputContext(InputForm inputForm) {
		this.inputForm = inputForm;
	}
	/**
	 * This overload sets the chat screen used by setItemContent and setFace; the public overload
	 * only stores an InputForm.
	 */
	void setInputContext(ChatInputScreen parent ) {
		this.parentScreen = parent;

	}
}
