/*
 * Runs a screen that inserts gems into an equipment item's holes, or removes them, depending on
 * the state passed to setItemEquip. setItemEquip must run before the screen draws, because draw
 * and most handlers read equip. In add state, the user focuses a hole grid and picks a gem from a
 * popup picker grid, which sets mosaicItem. The user then picks one of two menu entries;
 * checkBeforeAddMosaic validates the choice and a confirm popup sends packet 2520. The 2521 reply
 * reloads the item from the Bag. In remove state, a focused hole sets hole, a menu choice stores
 * the remover type, and confirming sends 2526, answered by 2527. The fields hole, mosaicItem,
 * lastFocusedID and sw carry state between these steps.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.MosaicItem;

public class MosaicEquip extends ScreenBase{

	/**
	 * Event code passed to the first confirm popup of an advanced insert; notifyEvent answers it
	 * by opening the final confirm popup.
	 */
	private static final byte EVENT_VIPITEM = 10;

	public  static byte STATE_MOSAIC_ADD = 0;
	
	public static byte STATE_MOSAIC_SEPARATE = 1;
	
	/**
	 * The equipment being worked on; it is reloaded from the Bag by itemPlace after each server
	 * reply, so it always reflects the server's gem list.
	 */
	private GameItem equip;
	
	/**
	 * The gem currently chosen in the picker, or null; most paths that finish or cancel an insert
	 * reset it.
	 */
	private GameItem mosaicItem;
	
	/**
	 * Gems in the bag, refilled by Bag.getMosaicVector before each picker refresh; picker cell
	 * index equals vector index.
	 */
	private Vector mosaicVector = new Vector(10);
	
	private Grid mosaicGrid;
	
	private Grid[] grid = new Grid[3];
	
	/**
	 * Target hole index: in add state it is the number of gems already inserted, in remove state
	 * it is the focused hole that holds a gem.
	 */
	private int hole = 0;
	
	private int lastFocusedID;//上一个获得焦点的控件ID
	
	private StringList stringList;
	
	private Static sucessRate;
	
	private Static useMoney;
		
	//-----------控件ID-------------
	public final int UID_CUSTOMSCREEN1 = 1300; 
	public final int UID_IMAGEBOX2 = 1301; 
	public final int UID_IMAGEBOX91 = 1335; 
	public final int UID_IMAGEBOX92 = 1336; 
	public final int UID_STATIC6 = 1333; 
	public final int UID_STATIC8 = 1305; 
	public final int UID_IMAGEBOX22 = 1303; 
	public final int UID_GRID89 = 1304; 
	public final int UID_STATIC81 = 1339; 
	public final int UID_STATIC34 = 1309; 
	public final int UID_STATIC36 = 1313; 
	public final int UID_DIGIT47 = 1312; 
	public final int UID_STATIC33 = 1307;
	public final int UID_STATIC35 = 1311;
	public final int UID_DIGIT45 = 1308;
	public final int UID_DIGIT46 = 1310;
	public final int UID_DIGIT48 = 1314;
	public final int UID_IMAGEBOX11 = 1302;
	/**
	 * Each hole grid ID is followed by eight consecutive IDs, alternating Static and Digit, that
	 * activeMosiac fills with property name/value pairs; for this grid they are 1307 to 1314.
	 */
	public final int UID_GRID158 = 1306;
	public final int UID_STATIC83 = 1340;
	public final int UID_STATIC37 = 1316;
	public final int UID_STATIC39 = 1320;
	public final int UID_DIGIT50 = 1319;
	public final int UID_DIGIT51 = 1321;
	public final int UID_DIGIT52 = 1323;
	public final int UID_STATIC40 = 1322;
	public final int UID_GRID159 = 1315;
	public final int UID_STATIC38 = 1318;
	public final int UID_STATIC84 = 1341;
	public final int UID_STATIC41 = 1325;
	public final int UID_DIGIT55 = 1330;
	public final int UID_STATIC42 = 1327;
	public final int UID_DIGIT49 = 1317;
	public final int UID_GRID160 = 1324;
	public final int UID_STATIC43 = 1329;
	public final int UID_DIGIT56 = 1332;
	public final int UID_DIGIT53 = 1326;
	public final int UID_DIGIT54 = 1328;
	public final int UID_STATIC44 = 1331;
	public final int UID_GRID79 = 1337;
	public final int UID_STATIC80 = 1338;
	public final int UID_STATIC85 = 1342;
	public final int UID_STATIC86 = 1343;
	public final int UID_STRINGLIST89 = 1344;
	public final int UID_IMAGEBOX94 = 1345;
	public final int UID_IMAGEBOX93 = 1346;
	public final int UID_IMAGEBOX281 = 10164;
	public final int UID_IMAGEBOX282 = 10165;
	public final int UID_IMAGEBOX283 = 10166;
	public final int UID_STATIC94 = 1347;
	public final int UID_STATIC67 = 10107;
	public final int UID_STATIC68 = 10108;
	public final int UID_DIGIT60 = 10141;


	
	/**
	 * Either STATE_MOSAIC_ADD or STATE_MOSAIC_SEPARATE, set only by setItemEquip.
	 */
	private byte state = 0;
	/**
	 * Started when an insert request is sent and reset when its reply is handled, so key code 18
	 * cannot open the menu again while a request is pending.
	 */
	private StopWatch sw = StopWatch.getInstance();
	
	
	//宝石印生成成功率。
	private int[] sucRate = new int[] { 50, 50, 50 };
	private String[] normalItemName = new String[]{"低级镶嵌符","中级镶嵌符", "高级镶嵌符"};
	/**
	 * Indexed by mosaic level, meaning the count of gems already inserted (0 to 2); findNormalItem
	 * looks for these unbound types before the bound ones in normalMosaicItemBind.
	 */
	private int[] normalMosaicItem = new int[]{11199, 11200, 11201}; 
	
	private String[] vipItemName = new String[]{"神佑宝石工艺","神佑宝石工艺", "神佑宝石工艺"};
	private int[] vipMosaicItem = new int[]{11211, 11211, 11211}; 
	/**
	 * processRemoveMosaicList overwrites this with the remover actually chosen; the confirm
	 * handler sends it, and processRemoveResult compares it to choose the message.
	 */
	private int removeMosaicItemTypeID = 11212;//拆卸物品
	
	//绑定物品拆卸，和镶嵌。
	private int[] normalMosaicItemBind = new int[]{11336, 11337, 11338}; 
	private int[] vipMosaicItemBind = new int[]{11341, 11341, 11341};
	private int removeMosaicItemTypeIDBind = 11342;//拆卸物品
	
	private int npcID = 0;
	private String menuName = "";
	private String removeName = "";
	/**
	 * Maps hole index 0, 1 and 2 to the grid control showing that hole.
	 */
	int[] ui;
	/**
	 * Set by checkBeforeAddMosaic; read on confirm to decide whether an advanced item type is sent
	 * or 0.
	 */
	boolean isAdvanceMosaicAdd = false;
	public MosaicEquip(){
		ui=new int[]{UID_GRID158,UID_GRID159,UID_GRID160};
	}
	
	public void setNPCID(int npcID){
		this.npcID = npcID;
	}
	
	public boolean onInit(){
		
		((Static) getCtrl(UID_STATIC8)).setText("");
		super.onInit();
		useDirtyRect = true;
		
		Bag.getInstance().getMosaicVector(mosaicVector);
		mosaicGrid = (Grid)getCtrl(UID_GRID79);
		grid[0] = (Grid)getCtrl(UID_GRID158);
		grid[1] = (Grid)getCtrl(UID_GRID159);
		grid[2] = (Grid)getCtrl(UID_GRID160);
		stringList = (StringList)getCtrl(UID_STRINGLIST89);
		sucessRate = (Static)getCtrl(UID_STATIC85);
		useMoney = (Static)getCtrl(UID_STATIC86);
		
		setMosaicGrid();
		
		// Raises the menu list above the other controls so it is not hidden when shown.
		moveToTop(stringList);
		grid[0].setMode(262144, true);
		grid[1].setMode(262144, true);
		grid[2].setMode(262144, true);
		return true;
	}
	

	
	public void draw(Graphics g){
		// Refreshed every frame from the current gem count; for example, with one gem inserted it
		// shows 7380 and 60%.
		int hole = getCurHolePos();
		((Static) getCtrl(UID_STATIC86)).setText("消耗银币:" + getMosaicMoney(hole));
		((Digit) getCtrl(UID_DIGIT60)).setText(String.valueOf(getMosaicRate(hole)) + "%");
		
		super.draw(g);
	
		// The picker's popup box is drawn after super.draw so it covers the hole grids.
		if(mosaicGrid.isVisible()){
			mosaicGrid.drawPopBox(g);
			
		}
		if(state == STATE_MOSAIC_SEPARATE && stringList.isVisible()){
			
		}
	}
	

	/**
	 * 获取镶嵌孔的坐标，比如没孔时，返回0,一孔时返回1。
	 */
	private byte getCurHolePos(){	
		// Holes fill from index 0 upward, so the gem count doubles as the next free hole; for
		// example, two gems give 2.
		byte pos = 0;
		if(equip.mosaicItem != null){
			
			Utils.println("getCurHolePos：：：：：：：：：:"+equip.mosaicItem.length);
			pos = (byte)equip.mosaicItem.length;
		}else{
			Utils.println("getCurHolePos：：：：：：：：：:"+0);
		}	
		return pos;
	}
	
	public void keyPressed(int clickKey){
		switch(clickKey){
			case 18:
				// Without a chosen gem in add state, this key either confirms the picker cell or
				// opens the picker for the next free hole.
				if(mosaicItem == null && state == STATE_MOSAIC_ADD){
					if(mosaicGrid.isVisible()){
						processMosaicGrid();
						return;
					}
					
					if(state == STATE_MOSAIC_ADD){
						// The hole value is zero-based; with mosaicMaxHole 2 and hole 2, the item
						// counts as full.
						if(this.hole != 0 && this.hole > equip.mosaicMaxHole - 1){
							CtrlManager.openWaittingPopUpBox("此装备镶嵌已满!");
							return;
						}
						int mosaicCount = 0;
						if(equip.mosaicItem != null){
							mosaicCount = equip.mosaicItem.length;
						}
						openMosaicGrid(mosaicCount);
					}else{
						CtrlManager.openWaittingPopUpBox("此位置没有镶嵌宝石!");			
					}
				}else{
					// With a gem chosen, or in remove state, this key opens the action menu
					// instead.
					byte holePos = 0;
					if(state == STATE_MOSAIC_ADD){
							// Skipped while an insert request is pending, so the menu cannot be
							// reopened before the reply arrives.
							if(!sw.isStarted()){
								if (equip.mosaicItem != null) {
									holePos = getCurHolePos();
									if (holePos >= equip.mosaicMaxHole) {
										CtrlManager.openWaittingPopUpBox("此装备镶嵌已满!");
										return;
									}
								}
								hole = holePos;
								activeAddMosaicList(holePos);
							}
						
					}else{
						activeRemoveList();
					}
					
				}
				
				break;
				
			case 19:
				if(mosaicGrid.isVisible()){
					disactiveMosaicGrid();
				}else if(stringList.isVisible()){
					disactiveRemoveList();
				}else{
					CtrlManager.getInstance().showScreenBack2();
				}
				break;
			
		}
		
	}
	
	public void notifyEvent(byte event, ItemBase ctrl) {
		// Marks the screen for redraw before any event is handled, because useDirtyRect is on.
		touchDirty();
		
		// Buttons 10363 and 10426 act like menu entries 0 and 1, choosing the insert type in add
		// state or the remover type in remove state.
		if(event == 7){
			if (ctrl.getID() == 10363) {
				if(state == STATE_MOSAIC_ADD)
				{	

					menuName = "普通镶嵌";
					
					processAddMosiacList();
				}
				else
				{
					processRemoveMosaicList(0);
				}
			}
			if (ctrl.getID() == 10426) {
				if(state == STATE_MOSAIC_ADD)
				{
					menuName = "幸运镶嵌";
					processAddMosiacList();
				}else
				{
					processRemoveMosaicList(1);
				}
			}
			if (ctrl.getID() == 10364) {
				CtrlManager.getInstance().showScreenBack2();
			}
		}
		
		if(event == 2){
			// A tap on a hole grid records it for later focus restore. In add state, it opens the
			// picker only if the hole is the next free one; for example, tapping the second grid
			// with one gem inserted.
			if(ctrl.getID() == UID_GRID158){
				lastFocusedID = ctrl.getID();
				if(state == STATE_MOSAIC_ADD){
					openMosaicGrid(0);
				}else{
					activeCtrl(ctrl, true);
					activeRemoveList();
				}
			}else if(ctrl.getID() == UID_GRID159){
				lastFocusedID = ctrl.getID();
				if(state == STATE_MOSAIC_ADD){
					if(hole != 0 && hole > equip.mosaicMaxHole - 1){
						CtrlManager.getInstance().openWaittingPopUpBox("此装备镶嵌已满!");
					}else if(getCurHolePos() == 1){
						openMosaicGrid(1);
					}
				}else{
					activeCtrl(ctrl, true);
					activeRemoveList();
				}
			}else if(ctrl.getID() == UID_GRID160){
				lastFocusedID = ctrl.getID();
				if(state == STATE_MOSAIC_ADD){
					if(hole != 0 && hole > equip.mosaicMaxHole - 1){
						CtrlManager.getInstance().openWaittingPopUpBox("此装备镶嵌已满!");
					}else if(getCurHolePos() == 2){
						openMosaicGrid(2);
					}
				}else{
					activeCtrl(ctrl, true);
					activeRemoveList();
				}
			}else if(ctrl.getID() == UID_GRID79){
				processMosaicGrid();
			}
		}else if(event == 1 && ctrl.getID() == UID_STRINGLIST89){
			if(state != STATE_MOSAIC_ADD){
				int index = ((StringList)getCtrl(UID_STRINGLIST89)).getSelIndex();
				processRemoveMosaicList(index);
			}else{
				int index = ((StringList)getCtrl(UID_STRINGLIST89)).getSelIndex();
				menuName = index == 0 ? "普通镶嵌" : index == 1 ? "幸运镶嵌" : "";
				processAddMosiacList();
			}
		}else if(event == 3){// 弹出框中确定按钮

				// Fullness is checked again here because the confirm popup may have been open
				// while the item changed.
				if (state == STATE_MOSAIC_ADD) {
					byte holePos = 0;
					if (equip.mosaicItem != null) {
						holePos = getCurHolePos();
						if (holePos >= equip.mosaicMaxHole) {
							CtrlManager.getInstance().openWaittingPopUpBox("此装备镶嵌已满!");
							return;
						}
					}
					hole = holePos;
					sw.startTime();
					CtrlManager.getInstance().startLoading("镶嵌物品", new short[]{2521});

					// The gem count picks the cost item tier; for example, with one gem inserted,
					// level 1 selects type 11200, or 11337 if only the bound one is in the bag.
					int mosaicLevel = computeMosaicLevel();
					int normalItem = findNormalItem(mosaicLevel);
					int vipItem = 0;
					if(isAdvanceMosaicAdd){
						vipItem = findVipItemId(mosaicLevel);
					}
					
					// Sends the gem's bag slot, not its index in the picker, as the gem position.
					sendMosaicItem(equip, mosaicItem.itemPlace, (byte)hole,
							normalItem, vipItem,
							npcID);
				} else {
					// Sends the stored hole's server-side position together with the remover type
					// chosen in processRemoveMosaicList.
					sendRemoveMosaicItem(equip,
							equip.mosaicItem[hole].mosaicHolePos,
							removeMosaicItemTypeID);
				}

		}else if(event == 4){// 弹出框中取消按钮
				hole = 0;// 恢复宝石孔的位置。
		}else if(event == EVENT_VIPITEM){// VIP道具确认后，再确认镶嵌

				// Second step of an advanced insert, reached after the first popup's extra
				// confirmation; its confirm goes through the normal confirm path.
				CtrlManager.getInstance().openConfirmPopUpBox(this, "镶嵌宝石", "你确定把"+mosaicItem.itemName+"镶嵌到"+equip.itemName+"吗？");

		}
	}
	
	private int computeMosaicLevel(){
		return equip.mosaicItem == null ? 0 :equip.mosaicItem.length;
	}
	
	public void processAddMosiacList(){
		disactiveRemoveList();
		// The label set by a button or menu choice decides the path; any other label, including
		// the empty one, does nothing after the menu closes.
		String type = menuName;
		int mosaicLevel = computeMosaicLevel();
		if(type.equals("普通镶嵌")){
			if (checkBeforeAddMosaic(false,mosaicLevel)) {
				
				CtrlManager.getInstance().openConfirmPopUpBox(this, "镶嵌宝石", "你确定把"+mosaicItem.itemName+"镶嵌到"+equip.itemName+"吗？");
			}
		}else if(type.equals("幸运镶嵌")) {
			if(checkBeforeAddMosaic(true, mosaicLevel)){
				// Advanced inserts ask first about using the extra item and pass EVENT_VIPITEM, so
				// a second popup follows before anything is sent.
				CtrlManager.getInstance()
						.openConfirmPopUpBox(this, "VIP道具","需要“" + vipItemName[mosaicLevel] + "”NEWLINE你确定使用些宝石吗?",
								EVENT_VIPITEM);
			}
		}
		
	}
	
	public void processRemoveMosaicList(int index){
		// Guards against a focused hole with no gem, for example hole 2 when only two gems are
		// inserted.
		if (equip.mosaicItem == null || hole >= equip.mosaicItem.length) {
			disactiveRemoveList();
			CtrlManager.openWaittingPopUpBox("此位置没有镶嵌宝石!");
			return;
		}
		removeName = equip.mosaicItem[hole].mosaicName;
		switch(index){
			case 0:
			
				// Uses the unbound remover if the bag has one, otherwise the bound one.
				int removeItem = findNormalRemoveItem();
				if (removeItem == -1) {
					CtrlManager.openWaittingPopUpBox(
							"你的背包里没有“宝石拆卸工艺”，无法进行普通拆卸");
					break;
				}
				removeMosaicItemTypeID = removeItem;
				CtrlManager
						.getInstance()
						.openConfirmPopUpBox(
								this,
								"普通拆缷",
								"普通拆卸需要消耗“宝石拆卸工艺”1个，被拆下的宝石会返还到背包，确定要拆掉"
										+ equip.mosaicItem[hole].mosaicName + "么？");
				break;
			
			case 1:
				// The master remover has a single fixed type with no bound variant checked.
				removeMosaicItemTypeID = 11213;
				GameItem removeBagItem = Bag.getInstance().findGameItemByTypeID(removeMosaicItemTypeID);
				if (removeBagItem == null) {
					CtrlManager.openWaittingPopUpBox(
									"你的背包里没有“大师拆卸工艺”，无法进行大师拆卸");
					break;
				}
				CtrlManager
						.getInstance()
						.openConfirmPopUpBox(
								this,
								"大师拆卸",
								"大师拆卸需要消耗“大师拆卸工艺”1个，被拆下的宝石会返还到背包，确定要拆掉"
										+ equip.mosaicItem[hole].mosaicName + "么？");
					
				break;
		}
		// The menu is always hidden and focus restored, whether or not a confirm popup opened.
		disactiveRemoveList();
	}
	
	public void processMosaicGrid(){
		
		int size = mosaicVector.size();
		// A tap on an empty padding cell past the last gem does nothing and leaves the picker
		// open.
		if(mosaicGrid.getcurGridIndex() < size){
			GameItem item = (GameItem)mosaicVector.elementAt(mosaicGrid.getcurGridIndex());
			Utils.println("baoshi position is::::::::"+mosaicGrid.getcurGridIndex());
			if (item != null) {
				// Choosing the already chosen gem again (same low and high ID) deselects it and
				// clears the hole display.
				if (mosaicItem != null && mosaicItem.itemLowID == item.itemLowID
						&& mosaicItem.itemHighID == item.itemHighID) {
					mosaicItem = null;
					activeMosiac(null,lastFocusedID, -1, -1, null); 
				} else {
					mosaicItem = item;
					// Shows the gem's properties in the hole grid that had focus before the picker
					// opened, drawn with sprite type 5.
					activeMosiac(mosaicItem.getItemProperties(),lastFocusedID, mosaicItem.itemImageIndex, 5, mosaicItem);
				}
			}
			disactiveMosaicGrid();
		}
	}
	
	public void activeRemoveList(){
		if(equip.mosaicItem != null){
			for(int i = 0;i < ui.length;i++)
			{
				// Finds which hole grid has focus and accepts it only if that hole holds a gem;
				// otherwise hole keeps its previous value.
				if(ui[i] == focusedCtrl.getID())
				{
					if(i<equip.mosaicItem.length)
					{
						lastFocusedID = focusedCtrl.getID();
						hole = i;
					}
					break;
				}
			}
	
		}
		Utils.println("hole ::::::::::::" + hole);
		
	}
	
	public void activeAddMosaicList(int mosaicLen){
		// Opens the menu only while a free hole remains and the menu is not already showing, so
		// lastFocusedID is not overwritten by the menu itself.
		if(mosaicLen < ui.length){			
			if(!stringList.isVisible()){
				lastFocusedID = focusedCtrl.getID();
				activeCtrl(UID_STRINGLIST89, true);
				String[] menuItems = new String[]{
						"普通镶嵌", "幸运镶嵌"};
				stringList.clean();
				stringList.addStringArray(menuItems);
			}
		}
	}
	
	public void disactiveRemoveList(){
		disactiveCtrl(UID_STRINGLIST89);
		setFocusedId(lastFocusedID);
	}
	
	public void openMosaicGrid(int i){
		// A hole that already holds a gem cannot take a new one.
		if(equip.mosaicItem != null && equip.mosaicItem.length > i && equip.mosaicItem[i] != null){
			CtrlManager.getInstance().openWaittingPopUpBox("此孔已有镶嵌物品!");
			return;
		}
		
		// If a gem is already chosen, this call cancels it instead of reopening the picker,
		// clearing the hole grid.
		if(mosaicItem != null){
			activeMosiac(null,lastFocusedID, -1, -1, null);
			disactiveMosaicGrid();
			((Grid)getCtrl(ui[i])).delGridData(0);
			mosaicItem = null;
			return;
		}
		
		// Reloads bag gems first, so counts reflect any change since onInit.
		Bag.getInstance().getMosaicVector(mosaicVector);
		setMosaicGrid();
		activeMosaicGrid();
	}
		
	public void setMosaicGrid(){
		mosaicGrid.clear();
		mosaicGrid.reset();
		
		// The picker always shows at least nine cells; for example, four gems give nine cells and
		// twelve gems give twelve.
		int minAmount = 9;
		int size = mosaicVector.size();
		if(size > 0){
			mosaicGrid.setGridAmount(size >= minAmount ? size : minAmount);
			int gridRow = size / 9 + (size % 9 == 0 ? 0 : 1);
			
			// Moves the picker's label to six pixels above the grid's bottom edge.
			getCtrl(UID_STATIC80).setProps(getCtrl(UID_STATIC80).px, mosaicGrid.py + mosaicGrid.height - 6, -1, -1);
		
			for(int index= 0;index < size;index++){
				GameItem item = (GameItem)mosaicVector.elementAt(index);
				AdvancedString ad = getDescription(item);
				mosaicGrid.setData(index, item.itemImageIndex, MyCanvas.getItemSpriteName(item.itemType),
						item.itemNum, ad, Const.colorValArray[item.itemQuality], null);
			}
		}		
	}
	
	/**
	 * Builds the popup text: the name line, then one "name:value" line per property pair joined by
	 * NEWLINE markers, with the box width set to the widest line plus 10 pixels.
	 */
	public AdvancedString getDescription(Object item){
		String desc;
		int strWidth;
		Vector vector;
		// In add state the argument must be a GameItem; otherwise it must be a MosaicItem, or the
		// cast fails.
		if(state == STATE_MOSAIC_ADD){
			desc = ((GameItem)item).itemName + "NEWLINE";
			strWidth = txtFont.stringWidth(((GameItem)item).itemName);
			vector = ((GameItem)item).getItemProperties();
		}else{
			desc = ((MosaicItem)item).mosaicName + "NEWLINE";
			strWidth = txtFont.stringWidth(((MosaicItem)item).mosaicName);
			vector = ((MosaicItem)item).getMosiacItemProperties();
		}
		
		 int count = vector.size();	
		 // Properties come as name and value pairs, so an odd count would read past the end.
		 for(int j = 0;j < count;j+=2){
			 String name = (String)vector.elementAt(j);
			 String mosiac = name + ":";
			 String value = (String)vector.elementAt(j+1);
			 mosiac += value;	
			 int textWidth = txtFont.stringWidth(mosiac);
			 if(strWidth <= textWidth){
			       strWidth = textWidth;
			 }
			 // No NEWLINE after the last pair, so the text has no trailing empty line.
			 if (j != count - 2) {
					mosiac += "NEWLINE";
			}
			 desc += mosiac;
		}		 
		 AdvancedString ad = AdvancedString.createAdvancedString(desc,strWidth + 10);
		 return ad;	
	}
	
	/**
	 * Activates the picker's label, then the picker itself with focus.
	 */
	public void activeMosaicGrid(){
		activeCtrl(UID_STATIC80);
		activeCtrl(UID_GRID79, true);
	}
	
	public void disactiveMosaicGrid(){
		disactiveCtrl(UID_STATIC80);
		disactiveCtrl(UID_GRID79);
		// Focus returns to the hole grid that opened the picker.
		setFocusedId(lastFocusedID);
	}
		
	public void update(Object object){
		// A bag change refreshes the bag view on the previous screen when that is the bag screen.
		if (object instanceof Bag) {
			if (getPreviousScreen() instanceof BagAndEquipAndRoleAttriBase) {
				((BagAndEquipAndRoleAttriBase) getPreviousScreen()).updateBagUi();
			}			
		}
	}
	
	private int getMosaicRate(int hole){
		// Indexed by gem count; slot 3 stays 0, so an item with three gems shows 0% and costs 0.
		int[] rate = new int[4];
		rate[0] = 70;
		rate[1] = 60;
		rate[2] = 50;
		return rate[hole];
	}
	
	private int getMosaicMoney(int hole){
		int[]  money = new int[4];
		money[0] = 1680;
		money[1] = 7380;
		money[2] = 12465;
		return money[hole];
	}
	
	/**
	 * 当前宝石界面有两种状态，镶嵌与拆卸，所以把传入参数进行区分。
	 */
	public void setItemEquip(GameItem aItem, byte status) {
		this.equip = aItem;
		this.state = status;
		 
		((Grid) getCtrl(UID_GRID89)).setData(0, aItem.itemImageIndex,
				MyCanvas.getItemSpriteName(aItem.itemType), 1, null, 
				Const.colorValArray[aItem.itemQuality], aItem);
		((Static) getCtrl(UID_STATIC8)).setText(aItem.itemName);
		
		int hole = getCurHolePos();
		((Static) getCtrl(UID_STATIC86)).setText("消耗银币:" + getMosaicMoney(hole));
		((Digit) getCtrl(UID_DIGIT60)).setText(String.valueOf(getMosaicRate(hole)) + "%");
		
		int index = 0;
		for(index =0;index<equip.mosaicHoleColor.length;index++)
		{
			if(equip.mosaicHoleColor[index] ==2)
			{
				((ImageBox)getCtrl(UID_IMAGEBOX281+index)).imgIndex = 0;
			}
			else{
				((ImageBox)getCtrl(UID_IMAGEBOX281+index)).imgIndex = 1;
			}
		
		}
		
		
		if(equip.mosaicHoleColor.length<3)
		{//孔的个数小于3时，隐藏多余的孔
			
			// For example, an item with two holes hides only the third slot image.
			for(index = equip.mosaicHoleColor.length;index<3;index++)
			{
				((ImageBox)getCtrl(UID_IMAGEBOX281+index)).setVisible( false);
			}
		}
		if(state == STATE_MOSAIC_ADD){
			title = "镶嵌";
		}else{
			
			title = "拆卸";
			// Remove state hides the cost and rate labels and swaps the two buttons' text images
			// to the remover versions.
			disactiveCtrl(UID_STATIC85);
			disactiveCtrl(UID_STATIC86);
			leftSoftKeyImageIndex = 1;
			((Static) getCtrl(UID_STATIC67)).setText("普通拆卸成功率：");
			((Static) getCtrl(UID_STATIC68)).setText("大师拆卸成功率：");
			imgOneBround = GameImage.createScreenGameImageFalse("uires/on_aniu_45_00");
			imgTwoBround = GameImage.createScreenGameImageFalse("uires/on_aniu_46_00");
			buttonOne = (Button)getCtrl(10363);
			buttonTwo = (Button)getCtrl(10426);
			buttonOne.pTxtImg = imgOneBround;
			buttonTwo.pTxtImg = imgTwoBround;
			
		}
		setEquipMaosiacProperties();
		// Resets hole to the next free slot, which is the add-state target.
		hole = getCurHolePos();
		int index1	= equip.mosaicItem != null ? equip.mosaicItem.length : 0; 
		setSucessRate(index1);
	}
	
	GameImage imgOneBround;
	GameImage imgTwoBround;
	Button buttonOne;
	Button buttonTwo;
	
	public void setSucessRate(int index){	
		// Clamps the index into the table; for example, 3 gems read slot 2, 50%.
		if(index < 0){
			index = 0;
		}else if(index >= sucRate.length){
			index=sucRate.length-1;
		}	
			sucessRate.setText("成功率:" + sucRate[index] + "%");	
		}
		
	/**
	 * Shows each inserted gem's image and properties in its hole grid. In add state, it focuses
	 * the next free hole (capped at 2) and clears its up/down links. It then blanks the remaining
	 * holes and returns the focused hole index.
	 */
	public int setEquipMaosiacProperties(){
		int index = 0;
		int count = ui.length;
		if(equip.mosaicItem != null){
			index = equip.mosaicItem.length;
			for(int i =0;i < index;i++){
				if(equip.mosaicItem[i] != null){
					activeMosiac(equip.mosaicItem[i].getMosiacItemProperties(),
							ui[i], equip.mosaicItem[i].mosaicImgIndex,5, equip.mosaicItem[i]);
				}
			}
			// count becomes the number of empty holes, which are blanked starting at ui[index].
			count -= index;
		}
		
		if(state == STATE_MOSAIC_ADD){
			
			if(index >= 3)
				index = 2;
			setFocusedId(ui[index]);
			getCtrl(ui[index]).upID = -1;
			getCtrl(ui[index]).downID = -1;
		}
		for(int i = 0;i < count;i++){			
			activeMosiac(null, ui[i + index], -1, -1, null);
			
			if(state == STATE_MOSAIC_ADD){
			}
		}
		return index;
	}
	
	//(vector可以为null)
	
	public void activeMosiac(Vector vector, int UIid ,int imgIndex, int type, Object currentItem){
		int size = 0;
		int i = 0;
		if(vector != null){
			size = vector.size();
			// Only eight controls follow each grid, so extra properties are dropped.
			if(size > 8){
				size = 8;
			}
			for( i =0;i< size+1;i++)
			{
				activeCtrl(UIid + i);
				String text="";
				if(i == 0)
				{
					AdvancedString ad = null;
					// Only remove state attaches a popup description to the hole image.
					if(state == STATE_MOSAIC_SEPARATE)
					{
						ad = getDescription(currentItem);
					}
					((Grid)getCtrl(UIid+i)).setData( 0,imgIndex, MyCanvas.getItemSpriteName(type),
							1, ad, Const.colorValArray[equip.itemQuality], null);
				}
				else if(i % 2 == 1)
				{
					text = (String)vector.elementAt(i - 1);
					((Static)getCtrl(UIid+i)).setText(text);
				}
				else
				{
					text = (String)vector.elementAt(i - 1);
					((Digit)getCtrl(UIid+i)).setText(text);
				}
			}
		}
		
		// With a null vector, size is 0, so offsets 1 to 8 are hidden while the grid keeps its
		// current contents.
		for(i = size+1;i<9;i++)
		{			
			if (i != 0) {				
				disactiveCtrl(UIid+i);
			}
		}
	}
	
	public void processRemoveResult(int state){
		String message = "";
		// Status 2 is success; the text differs between the normal removers (unbound or bound) and
		// the master remover.
		if(state == 2){//2表示拆卸成功。
			if (removeMosaicItemTypeID == 11212 || removeMosaicItemTypeID == removeMosaicItemTypeIDBind) {
				message = "拆卸成功NEWLINE" + equip.itemName
						+ "附加属性消失" +removeName+"已返还至背包";
			} else {
				message = "大师拆卸成功NEWLINE" + equip.itemName
						+ "附加属性消失." +removeName+"已返还至背包";
			}
		}else if(state == 3){
			message = "拆除失败";
		}
		
		CtrlManager.openWaittingPopUpBox(message);
	}
	
	public void sendMosaicItem(GameItem aItem, byte mosaicPos, byte hole, int normalMosaicItem, int vipItemTypeID,
			int npcId) {
		Utils.println("aItem::::::::" + aItem
				+ " normalMosaicItem::::::::" + normalMosaicItem);
		Utils.println("mosaicPos::::::::" + mosaicPos
				+ " holePos::::::::" + hole);
		Utils.println("vipItemTypeID::::::::" + vipItemTypeID
				+ " npcId::::::::" + npcId);
		
		DataStream stream = new DataStream();
		// Request 2520; its reply is 2521, which the loading screen started by the confirm handler
		// waits for.
		stream.writeHeader(2520);
		stream.writeInt(MyCanvas.player.id);
		stream.writeInt(npcId);
		stream.writeByte(aItem.itemPlace);
		stream.writeByte(aItem.itemType);
		stream.writeByte(mosaicPos);
		stream.writeByte(hole);
		stream.writeInt(normalMosaicItem);
		// The advanced item type is 0 when a normal insert was chosen.
		stream.writeInt(vipItemTypeID);
		stream.flush(MyCanvas.socket);
	}
	
	public void sendRemoveMosaicItem(GameItem aItem,byte mosaicPos,int vipItemTypeID){
		Utils.println("拆卸孔位："+mosaicPos);
		DataStream stream = new DataStream();
		// Request 2526, whose reply 2527 the loading screen below waits for.
		stream.writeHeader(2526);
		stream.writeInt(MyCanvas.player.id);
		stream.writeByte(aItem.itemPlace);
		stream.writeByte(mosaicPos);
		stream.writeInt(vipItemTypeID);
		stream.flush(MyCanvas.socket);
		CtrlManager.getInstance().startLoading("正在拆除宝石...",new short[]{2527});
	}
	
	public boolean handle(Packet packet) {
		short header = packet.getHeader();
		switch(header){
			
			case 2521:					
				// This local status byte shadows the field state, so the screen mode stays
				// unchanged.
				byte state = packet.readByte();
				mosaicItem = null;
				// The picker is refreshed on any outcome, since a gem may have been consumed.
				Bag.getInstance().getMosaicVector(mosaicVector);
				setMosaicGrid();
				//成功，返回1，否则错误提示。
				if(state == 1){
					// Reloads equip by its place so mosaicItem includes the new gem at index hole.
					equip = Bag.getInstance().getGameItem(equip.itemPlace);
				
					String message = "镶嵌成功NEWLINE" + equip.itemName + "NEWLINE";
					if (equip.mosaicItem[hole] != null) {
						Vector props = equip.mosaicItem[hole].getMosiacItemProperties();
						if (hole <= equip.mosaicMaxHole - 1) {
							setEquipMaosiacProperties();
						}
						// Lists each property of the new gem as "name+value" lines.
						for (int i = 0; i < props.size(); i += 2) {
							String name = "";
							name += (String) props.elementAt(i); // 属性名字

							name += "+" + (String) props.elementAt(i + 1); // 属性值

							name += "NEWLINE";

							message += name;
						}
					}

					CtrlManager.openWaittingPopUpBox(
							message);
					// After success the next free hole becomes the new target.
					hole = getCurHolePos();

					setSucessRate(equip.mosaicItem != null ? equip.mosaicItem.length : 0);
				}else{
					((Grid)focusedCtrl).delGridData(0);
					if(this.hole < equip.mosaicMaxHole){
						setEquipMaosiacProperties();
					}
					mosaicItem = null;
					String content = packet.readString();
					CtrlManager.getInstance().openWaittingPopUpBox(content);
				}
				// Allows key code 18 to open the menu again.
				sw.resetTime();
				break;
				
			case 2527:
				// Two bytes ahead of the status are read and discarded to reach it.
				packet.readByte();
				packet.readByte();
				state = packet.readByte();
				processRemoveResult(state);

				equip = Bag.getInstance().getGameItem(equip.itemPlace);
				
				int grindex = 0;
				
				// All three hole grids are cleared first, since the removed gem's hole would
				// otherwise keep its old image.
				for(grindex = 0; grindex < ui.length; grindex++){
					(	(Grid)getCtrl(ui[grindex])).delGridData(0);
				}		
				setEquipMaosiacProperties();
				
				mosaicItem = null;
				break;
					
			default:
				return false;
		}
		
		return true;
	}
	

	

	
	private boolean checkBeforeAddMosaic(boolean advanced,int mosaicLevel) {
		boolean canAdd = false;
		// The flag is recorded even when validation fails; the confirm handler reads it later.
		isAdvanceMosaicAdd = advanced;
		if (mosaicItem == null) {
			return canAdd;
		}
		int mosaicColor = mosaicItem.mosaicColor;
		int holeIndex = getCurHolePos();
		// No free hole remains when the gem count reaches the number of hole colors.
		if (holeIndex >= equip.mosaicHoleColor.length) {
			CtrlManager.openWaittingPopUpBox("此装备镶嵌已满!");
			return canAdd;
		}
		int holeColor = equip.mosaicHoleColor[holeIndex];
		// The gem's color must equal the color of the next free hole.
		if(mosaicColor != holeColor){
			CtrlManager.openWaittingPopUpBox("镶嵌孔和宝石不同色，不能镶嵌！");
			return canAdd;
		}

		int mosaicCostItem = findNormalItem(mosaicLevel);
		
		// The tier cost item is required for both insert types; the advanced type also needs the
		// advanced item.
		if(mosaicCostItem == -1){
			CtrlManager.openWaittingPopUpBox("你的背包里没有"+normalItemName[mosaicLevel]+"请到商城购买!");	
		}else{
			
			if (advanced && findVipItemId(mosaicLevel) == -1) {
				CtrlManager.openWaittingPopUpBox("你的背包里没有" + vipItemName[mosaicLevel] + "请到商城购买!");
			}else{
				canAdd = true;
			}
			
		}
		return canAdd;
	}
	
	private int findNormalItem(int mosaicLevel){
		
		
		int normalItem = normalMosaicItem[mosaicLevel];
		int normalItemBind = normalMosaicItemBind[mosaicLevel];
		
		
		
		GameItem item = Bag.getInstance().findGameItemByTypeID(normalItem);
		GameItem itemBind = Bag.getInstance().findGameItemByTypeID(normalItemBind);

		// Returns the type ID found in the bag, preferring unbound over bound, or -1 if neither is
		// present.
		return item != null ? item.itemTypeId : 
			itemBind != null ? itemBind.itemTypeId : -1;
	}
	
	private int findVipItemId(int mosaicLevel){
		int vipItem = vipMosaicItem[mosaicLevel];
		GameItem item = Bag.getInstance().findGameItemByTypeID(vipItem);
		
		int vipItemBind = vipMosaicItemBind[mosaicLevel];
		
		GameItem itemBind = Bag.getInstance().findGameItemByTypeID(vipItemBind);
		
		return item != null ? item.itemTypeId : 
			itemBind != null ? itemBind.itemTypeId : -1;
	}
	
	private int findNormalRemoveItem(){
		// Uses the literal 11212 because removeMosaicItemTypeID may already hold a different
		// remover type.
		GameItem removeItem = Bag.getInstance().findGameItemByTypeID(11212);
		GameItem removeItemBind = Bag.getInstance().findGameItemByTypeID(removeMosaicItemTypeIDBind);
		return removeItem !=null ? removeItem.itemTypeId : 
			removeItemBind != null ? removeItemBind.itemTypeId : -1;
	}
}
