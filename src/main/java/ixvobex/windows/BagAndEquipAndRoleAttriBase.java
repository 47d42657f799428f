/*
 * Runs the character screen that shows the bag grid, the ten equipment slots and the player's
 * attributes, and sends the item actions chosen there to the server. onInit binds controls by
 * numeric ID, sends requests for any data not yet loaded, and fills the screen. Later changes to
 * Bag, Equipment, MyRole, RolePropertiesModel or the guide script come back through
 * update(Object), which redraws the affected parts. Key presses and touch events enter through
 * update, keyPressed and notifyEvent, which pick a menu label that processMenu then carries out.
 * The state field switches between the full item menu and the limited menus used by NPC mosaic,
 * refining and repair work. A BagGuildingScript, for players under level 15, moves a hint box over
 * the current selection.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ExpBar;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.StopWatch;

import javax.microedition.lcdui.Graphics;

import ixvobex.BagGuildingScript;
import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.Equipment;
import ixvobex.game.GameItem;
import ixvobex.game.MyRole;
import ixvobex.game.QuickItemKey;
import ixvobex.game.Role;
import ixvobex.model.ArenaModel;
import ixvobex.model.RolePropertiesModel;
import ixvobex.ui.Edit;
import ixvobex.windows.popbox.ItemDetailScreen;

/**
 * Finds each control with getCtrl and a numeric ID. The UID_ fields name some of these IDs, and
 * other code in the class passes raw literals for the rest.
 */
public class BagAndEquipAndRoleAttriBase extends ScreenBase{
	/**
	 * STATE_NORMAL enables every bag and equipment action. The other five states share one branch
	 * that allows only viewing, sorting and discarding, and in STATE_REPAIR_EQUIP the confirm key
	 * repairs the selected item.
	 */
	public static final int STATE_NORMAL=0;
	public static final int STATE_MOSAIC=1;
	public static final int STATE_REFINING=2;
	public static final int STATE_REFINE_HORSE=5;
	public static final int STATE_MOSAIC_SEPARATE=3;
	public static final int STATE_REPAIR_EQUIP=4;
	public final int UID_CUSTOMSCREEN103=1100;
	public final int UID_IMAGE_EQUIP_BG=1101;
	public final int UID_STATIC109 = 10105;
	public final int UID_IMAGE_BAG_BG=1180;
	
	public final int UID_IMAGEBOX116=1158;
	public final int UID_IMAGEBOX91=1119;
	public final int UID_IMAGEBOX92 = 1120; 
	public final int UID_IMAGEBOX534=1134;
	public final int UID_IMAGEBOX535=1135;
	
	public final int UID_STATIC113=1133;
	public final int UID_STATIC114=1137;
	public final int UID_IMAGEBOX70=1104;
	public final int UID_IMAGE_PROP_BG=1102;
	public final int UID_STATIC408 = 1125;
	public final int UID_STATIC194=1146;
	public final int UID_STATIC61=1147;
	public final int UID_STATIC62 = 1148; 
	public final int UID_STATIC63 = 1149; 
	public final int UID_STATIC64=1150;

	public final int UID_DIGIT69=1157;
	public final int UID_DIGIT78=1164;
	public final int UID_DIGIT77 = 1163;
	public final int UID_DIGIT68 =1156;
	public final int UID_DIGIT76 = 1162;
	public final int UID_DIGIT67=1155;
	public final int UID_DIGIT75 = 1161;
	public final int UID_DIGIT65=1154;
	/**
	 * UID_DIGIT74..UID_DIGIT78 must stay the consecutive IDs 1160..1164, because onInit and
	 * disactiveDigitCtrl loop over that numeric range.
	 */
	public final int UID_DIGIT74 = 1160;
	public final int UID_DIGIT66=1153;
	public final int UID_DIGIT414=1138;
	public final int UID_DIGIT412=1127;
	public final int UID_IMAGEBOX83=1183;
	public final int UID_IMAGEBOX89 = 1184; 
	public final int UID_IMAGEBOX94=1187;
	public final int UID_IMAGEBOX93=1188;
	public final int UID_DIGIT95=1189;
	public final int UID_DIGIT96=1190;
	public final int UID_DIGIT97=1191;
	
	public final int UID_STATIC105=10051;
	public final int UID_GRID_BAG=1130;
	public final int UID_GRID_SHORTCUT=1151;
	/**
	 * UID_GRID93..UID_GRID102 span ten consecutive IDs (10216..10225), one per entry of
	 * equipGridUI. Range checks throughout the class treat any focused ID in this span as an
	 * equipment slot.
	 */
	public final int UID_GRID93=10216;
	public final int UID_GRID102 = 10225;
	public final int UID_STRINGLIST113=1136;
	public final int UID_STRINGLIST107=1152;
	public final int UID_STRINGLIST114=1131;
	public final int UID_STRINGLIST111=1132;
	public final int UID_TEXTEX107=10119;
	
	/**
	 * Holds the attribute-difference readouts. Index 0 is the attack digit UID_DIGIT414 and
	 * indices 1..5 are UID_DIGIT74..78. onInit never fills slot 6, so any loop over the array has
	 * to skip nulls.
	 */
	private Digit []aDigit=new Digit[7];
	private ImageBox bg;
	/**
	 * The role sprite drawn on the background image. It is removed while a popup list is open
	 * under guidance and inserted again when the list closes or when processMenu runs.
	 */
	private ASpriteInstance aMyRole;
	public Grid gridUi;
	/**
	 * Stores the equipment grid that had focus when equipListMid opened. getEquipGridItem uses it
	 * to find the item that list acts on, and disactiveEquipList gives focus back to it.
	 */
	private int lastFocusID;
	private Digit conts;
	/**
	 * The bag item's action menu, rebuilt for each item by activeLeftSoftList. While it is
	 * visible, input handlers treat the bag grid's current cell as the target.
	 */
	private StringList leftSoftList;
	private StopWatch sw = StopWatch.getInstance();
	/**
	 * Entry i has control ID UID_GRID93 + i and shows Equipment slot i in its single cell 0.
	 */
	private Grid[] equipGridUI=new Grid[10];
	private ExpBar hpBar;
	private ExpBar mpBar;
	private StringList equipListMid;
	/**
	 * The item type the bag must contain before processMenu offers binding. The same ID is sent
	 * with the bind request in notifyEvent.
	 */
	private final int bindItemID=11215;
	private int state;
	/**
	 * Passed on to the MosaicEquip and RefiningEquip screens that this screen opens.
	 */
	private int npcID=0;
	public void setNPCID(int id){
		npcID=id;
	}
	/**
	 * Any state other than 0 drops the guide script. Because onInit also creates the guide only in
	 * state 0, the guide stays off in NPC modes whether setState is called before or after onInit.
	 */
	public void setState(int state) {
		this.state = state;
		if(this.state!=0){
			if(this.bgScript!=null){
				this.bgScript=null;
			}
		}
	}
	/**
	 * Clears every attribute digit, binds the controls, and places the role sprite. It then
	 * requests role properties or bag contents when they look unloaded, fills the UI with what is
	 * already known, and may start the bag guide.
	 */
	@Override
	public boolean onInit() {
		
		// Blanks UID_DIGIT74..78 here, and UID_DIGIT414, UID_DIGIT412 and UID_DIGIT65..69 below,
		// so no stale values show before data arrives.
		for (int i=1160;i<=1164;i++){
			((Digit)getCtrl(i)).setText("");
		}
		((Digit)getCtrl(1138)).setText("");
		((Digit)getCtrl(1127)).setText("");
		((Digit)getCtrl(1153)).setText("");
		((Digit)getCtrl(1154)).setText("");
		((Digit)getCtrl(1155)).setText("");
		((Digit)getCtrl(1156)).setText("");
		((Digit)getCtrl(1157)).setText("");
		
		((ImageBox)getCtrl(10284)).px-=10;
		
		imgBox=(ImageBox)getCtrl(UID_IMAGEBOX93);
		conts=(Digit)getCtrl(1190);
		// Dirty-rect redraw is switched on before super.onInit. updateGuidingUIMove later calls
		// touchDirty after it moves the hint box.
		useDirtyRect=true;
		super.onInit();
		guildingTextex=(TextEx)getCtrl(UID_TEXTEX107);
		guildingTextex.setVisible(false);
		((Static)getCtrl(UID_STATIC408)).setText(MyCanvas.player.profession==2?"魔攻":"物攻");
		// The attack label above reads magic attack for profession 2 and physical attack
		// otherwise, the same split lookUpEquipTemp uses. Image box 1120 switches to image 5 for
		// profession 1 and image 6 for profession 3, and other professions keep the layout's
		// image.
		if(MyCanvas.player.profession==1){
			((ImageBox)getCtrl(1120)).imgIndex=5;
		}
		else if(MyCanvas.player.profession==3){
			((ImageBox)getCtrl(1120)).imgIndex=6;
		}
		
		// Filled by updatePlayerUi from the player's current and maximum hp and mp.
		hpBar=(ExpBar)getCtrl(10226);
		mpBar=(ExpBar)getCtrl(10227);
		
		// Binds slot i to control UID_GRID93 + i and gives it Equipment.DEFAULT_EQUIP_POP[i] as
		// defaultPopInfo, coloured with colorValArray[0] and wrapped at the text's small-font
		// width. DEFAULT_EQUIP_POP therefore needs at least ten entries.
		for (int i=0;i<equipGridUI.length;i++){
			equipGridUI[i]=(Grid)getCtrl(i+UID_GRID93);
			String popText=Equipment.DEFAULT_EQUIP_POP[i];
			equipGridUI[i].defaultPopInfo=AdvancedString.createAdvancedString(AdvancedString.color(Const.colorValArray[0])+popText , Const.fontSmall.stringWidth(popText));
		}
		
		equipListMid=(StringList)getCtrl(UID_STRINGLIST107);
		equipListMid.clean();
		// processMenu strips the digit prefix and dispatches on the text, so reordering these
		// entries does not change what they do. keyPressed does report the raw selection index to
		// the guide, though.
		equipListMid.addStringArray(new String[]{"2.查看","1.卸下","0.切换"});
		equipListMid.setPerfectHeight4PopMenu();
		moveToTop(equipListMid);
		
		bg=(ImageBox)getCtrl(10060);
		// Pairs the arrays so that aDigit[0] is UID_DIGIT414 and aDigit[1..5] are UID_DIGIT74..78
		// in order. lookUpEquipTemp relies on this pairing when it activates an ID and then writes
		// the aDigit entry at the same position. All six readouts start inactive.
		int digitIdx=0;
		aDigit[digitIdx++]=(Digit)getCtrl(UID_DIGIT414);
		disactiveCtrl(UID_DIGIT414);
		for (int i=UID_DIGIT74;i<=UID_DIGIT78;i++){
			aDigit[digitIdx++]=(Digit)getCtrl(i);
			disactiveCtrl(i);
		}
		gridUi=(Grid)getCtrl(UID_GRID_BAG);
		gridUi.setMode(65536, true);
		leftSoftList=(StringList)getCtrl(UID_STRINGLIST114);
		aMyRole = Role.loadRoleAnimation(MyCanvas.player.suiteId, MyCanvas.player.profession, false);
		aMyRole.SetAnim(1);
		insertASpriteInstance(aMyRole);
		// Centres the sprite horizontally on bg and places it 11 px above bg's bottom edge. For
		// example, bg at px 20 with width 100 gives x = 70.
		aMyRole.setPosition(bg.px+bg.width/2, bg.py+bg.height-11);
		// An attack value of 0 or less is treated as not yet received. The reply comes back as a
		// RolePropertiesModel in update(Object), which stores it and calls moveBaseProperties.
		if(MyCanvas.player.getProperty().atk<=0){//欠一个角色属性数据包
			RequestMaker.sendRoleProperties(MyCanvas.player.id);
		}
		else{
			moveBaseProperties();
		}
		// An empty bag triggers a request for its contents. The answer arrives as a Bag
		// notification, which runs updateUi.
		if(Bag.getInstance().isEmpty()){
			RequestMaker.sendReqestPackage(MyCanvas.player.id);
		}
		// Fills the screen with whatever is already loaded, so it is drawn before any requested
		// data comes back.
		updateUi();
		quickGrid=(Grid)getCtrl(UID_GRID_SHORTCUT);
		quickGrid.setQuickKey(true);
		gridUi.setDrawPopBox(true);
		
		// The guide starts only in normal state, with no guide already running, a global guide
		// script present, and a player below level 15. If the script has not started, bgScript is
		// set back to null so every later bgScript != null check skips the guide. When it has
		// started, the hint box is shown on top and onBagScreenChanged(0, 0) reports grid index 0
		// as the first selection.
		if(state==0&&bgScript==null&&MyCanvas.gscript!=null&&MyCanvas.player.level<15){
			bgScript=new BagGuildingScript();
			bgScript.setGScripttoScriptID();
			if(bgScript.isStarted()){
				guildingTextex.setVisible(true);
				moveToTop(guildingTextex);
				guildingTextex.setMode(8, true);
				gridUi.setMode(1, false);
				bgScript.loadScript();
				if(bgScript!=null){
					bgScript.onBagScreenChanged(0, 0);
				}
			}
			else{
				bgScript=null;
			}
		}
			return true;
	}
	
	/**
	 * Undoes activeQuickGrid. It sets mode 262144 on the bag grid, hides the shortcut grid, its
	 * two labels and controls 10318 and 10337, and gives focus back to the bag grid.
	 */
	public void disactiveQuickGrid(){
		gridUi.setMode(262144, true);
		disactiveCtrl(UID_GRID_SHORTCUT);
		disactiveCtrl(UID_STATIC113);
		disactiveCtrl(UID_STATIC114);
		activeCtrl(gridUi.getID(), true);
		disactiveCtrl(10318);
		disactiveCtrl(10337);
	}
	
	public Grid quickGrid;
	/**
	 * The bag item being assigned to a shortcut slot. Only activeQuickGrid sets it, and only for
	 * item types 2 and 7. processQuickGrid reads it when filling an empty slot.
	 */
	public GameItem quickItem;
	
	
	/**
	 * Clears mode 262144 on the bag grid first, for every item. Items of type 2 or 7 open the
	 * shortcut grid, and any other type just returns focus to the bag grid.
	 */
	public void activeQuickGrid(GameItem aItem){
		gridUi.setMode(262144, false);
		if (aItem.getItemType() == 2 || aItem.getItemType()==7 ) {
			quickItem = aItem;
			activeCtrl(UID_GRID_SHORTCUT, true);
			activeCtrl(UID_STATIC113);
			activeCtrl(UID_STATIC114);
			activeCtrl(10318, true);
            activeCtrl(10337, true);
			((Static) getCtrl(UID_STATIC114)).setText("中键 设置/取消 右键 完成");
			quickGrid.clear();
			boolean found=false;
			// Redraws each filled QuickItemKey slot and puts the cursor on the first slot that
			// already holds this item's itemTypeId. Example: slot 1 holds a type-0 key with
			// itemType 2 and slot 3 holds a type-1 key; slot 1 gets sprite 2, slot 3 gets sprite
			// 88, and the cursor lands on slot 1 if its itemTypeId matches.
			for (int i = 0; i < QuickItemKey.quickKey.length; i++) {
				QuickItemKey aQuickItemKey=QuickItemKey.quickKey[i];
				if(aQuickItemKey!=null){
					if(!found){
						if(quickItem.itemTypeId==aQuickItemKey.itemTypeId){
							found=true;
							quickGrid.setGridIndex(i);
						}
							
					}
					int spriteIndex=88;
					if(aQuickItemKey.type==0){
						spriteIndex=aQuickItemKey.itemType;
					}
					quickGrid.setData(i, aQuickItemKey.imgIndex, MyCanvas.getItemSpriteName(spriteIndex), aQuickItemKey.itemNum,null,-1,aItem);
				}
				
			}
		} else {
			activeCtrl(gridUi.getID(), true);
		}
	}
	
	/**
	 * Toggles one shortcut slot. An occupied slot is sent with its stored IDs, removed from the
	 * grid and nulled. An empty slot is filled from quickItem, so activeQuickGrid must have run
	 * first. Either way the shortcut line on the main canvas is repainted afterwards.
	 */
	public void processQuickGrid(int index){
		
		QuickItemKey aQuickItemKey=QuickItemKey.quickKey[index];
		if(aQuickItemKey!=null){
			RequestMaker.sendQuickKey(aQuickItemKey, aQuickItemKey.itemLowID, aQuickItemKey.itemHighID);
			quickGrid.delGridData(index);
			QuickItemKey.quickKey[index]=null;
		}
		else{
			QuickItemKey.quickKey[index]=new QuickItemKey();
			QuickItemKey.quickKey[index].imgIndex=quickItem.itemImageIndex;
			QuickItemKey.quickKey[index].itemTypeId=quickItem.itemTypeId;
			QuickItemKey.quickKey[index].itemHighID=quickItem.itemHighID;
			QuickItemKey.quickKey[index].quickId=index;
			QuickItemKey.quickKey[index].type=0;
			QuickItemKey.quickKey[index].itemType=quickItem.itemType;

			// Takes the item count from Bag.countItem. A horse (type 7) always counts as 1, is
			// keyed by itemLowID instead of itemTypeId, and keeps its rider state.
			int itemNum=Bag.getInstance().countItem(quickItem.itemTypeId);
			if(quickItem.getItemType()==7){
				itemNum=1;
				QuickItemKey.quickKey[index].itemTypeId=quickItem.itemLowID;
				QuickItemKey.quickKey[index].itemLowID=quickItem.itemLowID;
				QuickItemKey.quickKey[index].horseHasRider=quickItem.horseHasRider;
			}
			QuickItemKey.quickKey[index].itemNum=itemNum;
			quickGrid.setData(index, quickItem.itemImageIndex,MyCanvas.getItemSpriteName(quickItem.itemType), itemNum,null,-1,quickItem);
			
			RequestMaker.sendQuickKey(QuickItemKey.quickKey[index], quickItem.itemLowID, quickItem.itemHighID);
		}
		MyCanvas.getInstance().paintShortCutLine();
	}
	
	/**
	 * Inserts the role sprite again, which activeMidEquipList removes under guidance, hides the
	 * slot menu and gives focus back to the slot it was opened from.
	 */
	public void disactiveEquipList(){
		insertASpriteInstance(aMyRole);
		if(equipListMid.isVisible()){
			disactiveCtrl(equipListMid);
		}
		setFocusedId(lastFocusID);
	}
	
	/**
	 * Must be called while an equipment slot has focus, because lastFocusID is read from
	 * focusedCtrl. The guide receives a 1-based slot number; for example, focus 10218 gives 10218
	 * + 1 - 10216 = 3.
	 */
	public void activeMidEquipList(){
		if(bgScript!=null){
			removeASpriteInstance(aMyRole);
		}
		// Keeps the list's position and passes -1 for width and height before init and resetPos
		// reset it.
		equipListMid.setProps(equipListMid.px,equipListMid.py,-1,-1);
		equipListMid.init();
		equipListMid.resetPos();
		lastFocusID=focusedCtrl.getID();
		activeCtrl(equipListMid, true);
		if(bgScript!=null){
			bgScript.onBagScreenChanged(6, lastFocusID+1-UID_GRID93);
		}
	}
	
	/**
	 * Looks up the slot index by a linear search of equipGridUI. An ID outside the ten slots
	 * returns null, and so does an empty slot. For example, ID 10220 gives index 4 and Equipment
	 * slot 4.
	 */
	public GameItem getEquipGridItem(int gridId){
		int equipIndex=-1;
		for (int i=0;i<equipGridUI.length;i++){
			if(equipGridUI[i].getID()==gridId){
				equipIndex=i;
				break;
			}
		}
		return equipIndex<0?null:Equipment.getInstance().getGameItem(equipIndex);
	}
	/**
	 * Copies the player's attack and two defences as plain numbers. The three rates pass through
	 * GameItem.percentage2Int first.
	 */
	public void moveBaseProperties(){
		((Digit)getCtrl(UID_DIGIT412)).setText(MyCanvas.player.getProperty().atk+"");
		((Digit)getCtrl(UID_DIGIT66)).setText(MyCanvas.player.getProperty().physicalDefense+"");
		((Digit)getCtrl(UID_DIGIT65)).setText(MyCanvas.player.getProperty().magicDefense+"");
		((Digit)getCtrl(UID_DIGIT67)).setText(GameItem.percentage2Int(MyCanvas.player.getProperty().hitRate)+"");
		((Digit)getCtrl(UID_DIGIT68)).setText(GameItem.percentage2Int(MyCanvas.player.getProperty().shanbiRate)+"");
		((Digit)getCtrl(UID_DIGIT69)).setText(GameItem.percentage2Int(MyCanvas.player.getProperty().critRate)+"");
	}
	/**
	 * Returns the candidate's value minus the equipped value. For example, equipped 30 and
	 * candidate 45 gives 15.
	 */
	public int getLessVal(int equipItemVaule,int itemValue){
		return itemValue-equipItemVaule;
	}
	public void disactiveDigitCtrl(){
		for (int i=UID_DIGIT74;i<=UID_DIGIT78;i++){
			disactiveCtrl(i);
		}	
	}
	/**
	 * A positive value gets palette 1 and a leading "+", and anything else gets palette 2. Zero
	 * would show as "0", but lookUpEquipTemp never passes zero, and a negative value such as -7
	 * already carries its sign.
	 */
	private void setDigitColor(Digit aDigit,int val){
		String text = "";
		if(val>0){
			aDigit.setDigitPlatte(1);
			text="+";
		}
		else{
			aDigit.setDigitPlatte(2);
		}
		text+=val;
		aDigit.setText(text);
	}
	/**
	 * Shows the rate converted by percentage2Int with no "+" prefix. The palette is chosen from
	 * the sign of the raw value.
	 */
	private void setDigitColorRate(Digit aDigit,int val){
		String s="";
		s= GameItem.percentage2Int(val)+"";
		aDigit.setText(s);
		aDigit.setDigitPlatte(val>0?1:2);
	}
	/**
	 * Shows how the selected bag equipment would change attributes against the item equipped at
	 * the same equipPos. The guide is told the grid index before the empty-bag return, and every
	 * readout is hidden before any is shown again.
	 */
	public void lookUpEquipTemp(){
		if(bgScript!=null){
			bgScript.onBagScreenChanged(0, gridUi.getcurGridIndex());
		}
		if(Bag.getInstance().isEmpty()){
			return;
		}
		GameItem aItem=Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
		for (int i=0;i<aDigit.length;i++){
			if(aDigit[i]!=null){
				disactiveCtrl(aDigit[i]);
			}
		}
		// Comparison runs only for items usable by any profession (0) or by the player's own
		// profession, and only while the bag grid has focus or its menu is open. A missing
		// equipped item counts as 0 for every property.
		if(	aItem!=null&&(aItem.itemProfession==0||aItem.itemProfession==MyCanvas.player.profession)&&(gridUi.isFocused()||leftSoftList.isVisible()) ){
			if(aItem!=null&&aItem.getItemType()==1){
			GameItem equipItem=Equipment.getInstance().findEquipItem(aItem.equipPos);
			
			int equipVal=0;int itemVal=0;
			// Profession 2 compares addMagicAtk, and all other professions compare addPhycialAtk.
			// Both results go into the single attack readout.
			if(MyCanvas.player.profession!=2){
				equipVal=equipItem==null?0:equipItem.getProperty("addPhycialAtk");
				itemVal=aItem.getProperty("addPhycialAtk");
				if(getLessVal(equipVal,itemVal)!=0){
					activeCtrl(UID_DIGIT414);
					setDigitColor(aDigit[0], getLessVal(equipVal,itemVal));
				}
			}
			else{
				equipVal=equipItem==null?0:equipItem.getProperty("addMagicAtk");
				itemVal=aItem.getProperty("addMagicAtk");
				if(getLessVal(equipVal,itemVal)!=0){
					activeCtrl(UID_DIGIT414);
					setDigitColor(aDigit[0], getLessVal(equipVal,itemVal));
				}
			}
			 equipVal=equipItem==null?0:equipItem.getProperty("addPhycialDef");
			 itemVal=aItem.getProperty("addPhycialDef");
			// Each property is shown only when the difference is nonzero. For example,
			// addPhycialDef of 12 against an equipped 20 shows "-8" in palette 2 on UID_DIGIT74.
			if(getLessVal(equipVal,itemVal)!=0){
				activeCtrl(UID_DIGIT74);
				setDigitColor(aDigit[1], getLessVal(equipVal,itemVal));
			}
			 equipVal=equipItem==null?0:equipItem.getProperty("magicDefencese");
			 itemVal=aItem.getProperty("magicDefencese");
			if(getLessVal(equipVal,itemVal)!=0){
				activeCtrl(UID_DIGIT75);
				setDigitColor(aDigit[2], getLessVal(equipVal,itemVal));
			}
			 equipVal=equipItem==null?0:equipItem.getProperty("hitRate");
			 itemVal=aItem.getProperty("hitRate");
			if(getLessVal(equipVal,itemVal)!=0){
				activeCtrl(UID_DIGIT76);
				setDigitColor(aDigit[3], getLessVal(equipVal,itemVal));
			}
			 equipVal=equipItem==null?0:equipItem.getProperty("missRate");
			 itemVal=aItem.getProperty("missRate");
			if(getLessVal(equipVal,itemVal)!=0){
				activeCtrl(UID_DIGIT77);
				setDigitColor(aDigit[4], getLessVal(equipVal,itemVal));
			}
			 equipVal=equipItem==null?0:equipItem.getProperty("critRate");
			 itemVal=aItem.getProperty("critRate");
			if(getLessVal(equipVal,itemVal)!=0){
				activeCtrl(UID_DIGIT78);
				setDigitColor(aDigit[5], getLessVal(equipVal,itemVal));
			}
			}
		}
	}
	/**
	 * Advances the arena watch if it is running, then maps shortcut keys to menu actions by state.
	 * Any nonzero clickKey then refreshes the comparison, and the guide's CheckUpdate runs on
	 * every call.
	 */
	@Override
	public void update(int key, int clickKey, int nKeyx, int nKeyy,int fxDeltaTime) {
		if (ArenaModel.getInstance().myWatch.watchStart()) {
			ArenaModel.getInstance().myWatch.updateWatch();
		}
		// clickKey 1 toggles focus between the bag grid and the first equipment slot. It matches
		// no state branch below, so it also goes on to super.update.
		if(clickKey==1){
		if(gridUi.isFocused()||leftSoftList.isFocused()){
			disactiveCtrl(leftSoftList);
			activeCtrl(UID_GRID93, true);
			lookUpEquipTemp();
		}else{
			disactiveEquipList();
			setFocusedId(gridUi.getID());			
			lookUpEquipTemp();
		}

		}
		
		if(state==STATE_NORMAL){
			if(clickKey==2){
				// The equipment context applies when the slot menu is open, in which case the slot
				// is lastFocusID, or when a slot has focus, in which case it is the focused ID.
				// Otherwise the bag's current item is used.
				if(equipListMid.isVisible()||(focusedCtrl!=null&&focusedCtrl.getID()>=UID_GRID93&&focusedCtrl.getID()<=UID_GRID102)){
					processMenu("1.卸下", getEquipGridItem(equipListMid.isVisible()?lastFocusID:focusedCtrl.getID()));
				}
				else if(leftSoftList.isVisible()||gridUi.isFocused()){
					GameItem aGameItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
					if(aGameItem!=null){
						if(aGameItem.getItemType()==1){
							processMenu("1.装备", aGameItem);
						}
						else if(aGameItem.getItemType()==2||aGameItem.getItemType()==6||aGameItem.getItemType()==7||aGameItem.getItemType()==8){
							processMenu("1.使用", aGameItem);
						}
					}
					else{
						CtrlManager.openWaittingPopUpBox("此位置没有物品!");
					}
				}
			}else if(clickKey==3){
				if(equipListMid.isVisible()||(focusedCtrl!=null&&focusedCtrl.getID()>=UID_GRID93&&focusedCtrl.getID()<=UID_GRID102)){
					processMenu("2.查看", getEquipGridItem(equipListMid.isVisible()?lastFocusID:focusedCtrl.getID()));
				}
				else if(leftSoftList.isVisible()||gridUi.isFocused()){
					processMenu("2.查看", Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
				}
			}else if(clickKey==4){
				if(leftSoftList.isVisible()||gridUi.isFocused()){
					processMenu("3.分拆", Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
				}
			}else if(clickKey==5){
				if(leftSoftList.isVisible()||gridUi.isFocused()){
					processMenu("4.绑定", Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
				}
			}else if(clickKey==6){
				if(!Bag.getInstance().isEmpty()){
					processMenu("5.整理", null);
				}

			}else if(clickKey==8){
				if(leftSoftList.isVisible()||gridUi.isFocused()){
					GameItem aItem=Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
					if(aItem==null){
						CtrlManager.getInstance().openWaittingPopUpBox("此位置没有任何物品.");
					}
					// The shortcut grid opens only for item types 7 or 2 whose grid cell has
					// disable state 0.
					if(aItem!=null&&(aItem.getItemType()==7||aItem.getItemType()==2)&&gridUi.getCurGridDisableState()==0){
						disactiveCtrl(leftSoftList);
						activeQuickGrid(aItem);
					}
					else{
						CtrlManager.openWaittingPopUpBox("当前无法使用的物品不能设置快捷键");
						this.setCtrlFocus(gridUi);
					}
				}
			}else if(clickKey==9){
				if(leftSoftList.isVisible()||gridUi.isFocused()){
					processMenu("8.丢弃", Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
				}
			} else{
				super.update(key, clickKey, nKeyx, nKeyy,fxDeltaTime);
			} 
			
		}		
		else if(state==STATE_MOSAIC||state==STATE_REFINING||state==STATE_REFINE_HORSE||state==STATE_MOSAIC_SEPARATE||state==STATE_REPAIR_EQUIP){
			if(clickKey==3){
				if(leftSoftList.isVisible()||gridUi.isFocused()){
					processMenu("2.查看", Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
				}
			}else if(clickKey==6){
				if(!Bag.getInstance().isEmpty()){
					sendFinishItem();
				}
			}else if(clickKey==9){
				if(leftSoftList.isVisible()||gridUi.isFocused()){
					processMenu("8.丢弃", Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
				}
			} 
			else{
				super.update(key, clickKey, nKeyx, nKeyy,fxDeltaTime);
			} 
		}
		else{
			super.update(key, clickKey, nKeyx, nKeyy,fxDeltaTime);
		}
		
		
		if(gridUi!=null&&clickKey!=0){
			lookUpEquipTemp();
		}
		
		if(bgScript!=null){
			bgScript.CheckUpdate();
		}
	}
    /**
     * After the base draw, draws the focused equipment slot a second time so it lies above
     * everything else. At most one slot is drawn again because of the break.
     */
    @Override
    public void draw(Graphics g) {
    	super.draw(g);
    	for(int i=0;i<equipGridUI.length;i++){
    		if(equipGridUI[i].isFocused()){
    			equipGridUI[i].draw(g);
    			break;
    		}
    	}
    }
    
	
	/**
	 * Acts only while the bag grid has focus and only on equipment. fileID 13 opens a MosaicEquip
	 * screen, which adds a gem in state 1 and separates gems otherwise. fileID 14 opens a
	 * RefiningEquip screen. Each screen opened receives the item, npcID and this screen as
	 * previous screen.
	 */
	public void openRefinfingOrMosaic(int fileID){
		GameItem aItem=Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
		if(gridUi.isFocused()){
			if(aItem!=null&&aItem.getItemType()==1){
				if(fileID==13){
					if(aItem.mosaicMaxHole>0){
						if(state==1){
							// Counts the equipment as full when the number of set gems is at least
							// mosaicMaxHole. For example, 2 gems in 2 holes is full, and a null
							// gem array always allows adding.
							if(aItem.mosaicItem!=null&&aItem.mosaicItem.length>=aItem.mosaicMaxHole){
								CtrlManager.openWaittingPopUpBox("此物品镶嵌已满!");
							}
							else{
								MosaicEquip mosaicEquip=(MosaicEquip)CtrlManager.getInstance().openFile(fileID);
								mosaicEquip.setItemEquip(aItem, MosaicEquip.STATE_MOSAIC_ADD);
								mosaicEquip.setNPCID(npcID);
								mosaicEquip.setPreviousScreen(this);
							}
						}
						else{
							if(aItem.mosaicItem==null){
								CtrlManager.getInstance().openWaittingPopUpBox("该装备未镶嵌宝石!");
							}else{
								MosaicEquip mosaicEquip=(MosaicEquip)CtrlManager.getInstance().openFile(fileID);
								mosaicEquip.setItemEquip(aItem, MosaicEquip.STATE_MOSAIC_SEPARATE);
								mosaicEquip.setNPCID(npcID);
								mosaicEquip.setPreviousScreen(this);
							}
						}
					}
					else{
						CtrlManager.getInstance().openWaittingPopUpBox("该装备没有孔槽!");
					}
				}
				else if(fileID==14){
					// 精炼
					if(aItem.itemRefinepLevel>=9){
						CtrlManager.getInstance().openWaittingPopUpBox("此装备升级已满!");
					}
					else if(aItem.equipPos!=6){
						
						RefiningEquip refiningEquip=(RefiningEquip)CtrlManager.getInstance().openFile(fileID);
						refiningEquip.updateUi(aItem);
						refiningEquip.setNPCID(npcID);
						refiningEquip.setPreviousScreen(this);
					}
					else{
						CtrlManager.getInstance().openWaittingPopUpBox("时装不能精炼！");
					}
				}
			}
			else if(aItem==null){
				CtrlManager.getInstance().openWaittingPopUpBox("此位置没有任何物品!");
			}
			else{
				CtrlManager.getInstance().openWaittingPopUpBox("此物品不是装备!");
			}
		}
	}
	/**
	 * Scans every shortcut slot and calls MyCanvas.getASprite(2) at most once for item keys (type
	 * 0) and getASprite(88) at most once for type-1 keys. These are the sprite indices
	 * activeQuickGrid draws with.
	 */
	public void activeMyCanvasQuickGrid() {
		boolean b=false;
		boolean isSkill=false;
		for (int i = 0; i < QuickItemKey.quickKey.length; i++) {
			QuickItemKey aQuickItemKey=QuickItemKey.quickKey[i];
			if(aQuickItemKey!=null){
				if(aQuickItemKey.type==0&&!b){
					MyCanvas.getASprite(2);
					b=true;
				}
				else if(aQuickItemKey.type==1&&!isSkill){
					isSkill=true;
					MyCanvas.getASprite(88);
				}
				
			}
			
		}
	}
	/**
	 * aItem is the bag's current item only when the bag holds something. Keys 13 and 14 report the
	 * open list's selection index to the guide. Key 18 confirms and key 19 goes back.
	 */
	@Override
	public void keyPressed(int clickKey) {
		GameItem aItem=null;
		if(Bag.getInstance().count()>0){
			aItem=Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
		}
		if(bgScript!=null&&(clickKey==14||clickKey==13)){
			if(equipListMid.isVisible()){
				bgScript.onBagScreenChanged(4, equipListMid.getSelIndex());
			}
			else if(leftSoftList.isVisible()){
				bgScript.onBagScreenChanged(4, leftSoftList.getSelIndex());
			}
		}
		// The state branch handles the bag grid, its menu and the shortcut grid. The equipment
		// checks after it run in every state: a focused slot is repaired or opens its menu, and an
		// open slot menu runs its selected entry on the slot stored in lastFocusID.
		if(clickKey==18){
			if(state==STATE_NORMAL){
				if(gridUi.isFocused()){
					if(aItem!=null){
						activeCtrl(leftSoftList, true);
						activeLeftSoftList();
						if(bgScript!=null){
							bgScript.onBagScreenChanged(2, gridUi.getcurGridIndex());
						}
					}
					else{
						CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
					}
				}
				else if(leftSoftList.isVisible()){
					if(bgScript!=null){
						bgScript.onBagScreenChanged(3, leftSoftList.getSelIndex());
					}
					processMenu(leftSoftList.getSelString(), Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
				}
				else if(quickGrid.isVisible()){
					processQuickGrid(quickGrid.getcurGridIndex());
				}
			}
			else if(state==STATE_REPAIR_EQUIP){
				if(gridUi.isFocused()){
					repairEquip(aItem);
				}
			}
			if(focusedCtrl!=null&&(focusedCtrl.getID()>=UID_GRID93&&focusedCtrl.getID()<=UID_GRID102)){
				aItem=getEquipGridItem(focusedCtrl.getID());
				if(aItem==null){
					CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
				}
				else{
					if(state==STATE_REPAIR_EQUIP){
						repairEquip(aItem);
					}
					else{
						activeMidEquipList();
					}
				}
			}
			else if(equipListMid.isVisible()){
				String equipMenuName="";
				if(equipListMid.isVisible()){
					equipMenuName=equipListMid.getSelString();
				}
				processMenu(equipMenuName, getEquipGridItem(lastFocusID));
			}
		}
		else if(clickKey==19){
			if(leftSoftList.isVisible()){
				insertASpriteInstance(aMyRole);
				disactiveCtrl(leftSoftList);
				setCtrlFocus(gridUi);
				if(bgScript!=null){
					bgScript.onBagScreenChanged(7, 0);
				}
			}
			else if(equipListMid.isVisible()){
				disactiveEquipList();
				if(bgScript!=null){
					bgScript.onBagScreenChanged(7, 1);
				}
			}
			else if(quickGrid.isVisible()){
				disactiveQuickGrid();
			}
			else{
				CtrlManager.getInstance().openFile(-1);
				activeMyCanvasQuickGrid();
			}
		}
	}
	
  /**
   * Handles control events. Type 7 is back, 2 is confirm, 1 is a list choice, and 5, 3, 20 and 22
   * are answers from the input and confirm popups. Types 4, 6 and 16 just refresh, and 18 tracks
   * focus for the guide. aItem is taken from the bag's current cell once, before dispatch.
   */
  @Override
  public void notifyEvent(byte eventType, ItemBase obj) {
	    GameItem aItem=null;
		if(Bag.getInstance().count()>0){
			aItem=Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
		}
	  if(eventType==7){//后退事件
		  // Back from control 10136 closes the screen, from 10126 sorts the bag, and from 10318
		  // acts exactly like the back key.
		  if(obj.getID()==10136){
			  CtrlManager.getInstance().openFile(-1);
			  return;
		  }
		  else if(obj.getID()==10126){
			  sendFinishItem();
			  disactiveEquipList();
			  setCtrlFocus(gridUi);
			  return;
		  }
		  else if(obj.getID()==10318){
			  keyPressed(19);
			  return;
		  }
	  }
	  if(eventType==2){//确定事件
		  if(state==STATE_REPAIR_EQUIP){
			  // A tap confirms as the confirm key does: the item tapped is repaired.
			  keyPressed(18);
			  return;
		  }
		  if(state==STATE_NORMAL){
				if(gridUi.isFocused()){
					if(aItem!=null){
						activeCtrl(leftSoftList, true);
						activeLeftSoftList();
						if(bgScript!=null){
							bgScript.onBagScreenChanged(2, gridUi.getcurGridIndex());
						}
					}
					else{
						CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
					}
				}
				else if(quickGrid.isVisible()){
					processQuickGrid(quickGrid.getcurGridIndex());
				}
			}
		  else if(state==STATE_MOSAIC||state==STATE_REFINING||state==STATE_REFINE_HORSE||state==STATE_MOSAIC_SEPARATE||state==STATE_REPAIR_EQUIP){
				if(gridUi.isFocused()){
					if(aItem!=null){
						String menu[]={"2.查看","5.整理","8.丢弃"};
						
						leftSoftList.clean();
						// Sets the height to rows times line height plus two borders before init;
						// for example, 3 × 20 + 2 × 4 = 68. setPerfectHeight4PopMenu then adjusts
						// it.
						leftSoftList.height = menu.length * leftSoftList.LINEHEIGHT + leftSoftList.getBorderH() * 2;
						leftSoftList.init();
						leftSoftList.addStringArray(menu);
						leftSoftList.setPerfectHeight4PopMenu();
						moveToTop(leftSoftList);
						activeCtrl(leftSoftList, true);
						if(bgScript!=null){
							bgScript.onBagScreenChanged(2, gridUi.getcurGridIndex());
						}
					}
					else{
						CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
					}
				}
			}
		 if(focusedCtrl!=null&&(focusedCtrl.getID()>=UID_GRID93&&focusedCtrl.getID()<=UID_GRID102)){
			// Checks the tapped control's own ID, not the focused one, for an equipped item.
			if(getEquipGridItem(obj.getID())==null){
				CtrlManager.getInstance().openWaittingPopUpBox("此位置没有任何物品");
			}
			else{
				activeMidEquipList();
			}
		 }
	  }
	  else if(eventType==1){
		  if(bgScript!=null){
			bgScript.onBagScreenChanged(3, leftSoftList.getSelIndex());
		  }
		  if(leftSoftList.isVisible()){
			  processMenu(leftSoftList.getSelString(), Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
		  }
		  else if(equipListMid.isVisible()){
			  String equipMenuName="";
				if(equipListMid.isVisible()){
					equipMenuName=equipListMid.getSelString();
				}
				processMenu(equipMenuName, getEquipGridItem(lastFocusID));
		    }
		  insertASpriteInstance(aMyRole);
	  }else if(eventType==5){
			// Receives the number typed into the split popup that processMenu opened. Zero or a
			// negative number is refused. Otherwise the split request is sent for the item's bag
			// place, a wait is opened for replies 2502 and 2511, and focus goes back to the bag
			// grid.
			int num =((Edit) obj).getNumberString();
			if(num<=0){
				CtrlManager.openWaittingPopUpBox("分拆失败,分拆数量不能为0");
			}
			else{
				RequestMaker.sendSplitItem(aItem.itemPlace, num);
				CtrlManager.startLoading("正在发送物品...", new short[]{2502,2511});
				setCtrlFocus(gridUi);
			}
			
		}
		else if(eventType==6){
			setCtrlFocus(gridUi);
			lookUpEquipTemp();
		}
		else if(eventType==3){
			setCtrlFocus(gridUi); 
			// checkDiscard returns null when the item may be dropped, and otherwise the message
			// shown in place of the delete request.
			String errorMsg=aItem.checkDiscard();
			if(errorMsg==null){
				RequestMaker.sendDeleteItem(aItem.itemPlace);
				CtrlManager.startLoading("正在发送物品...", new short[]{2508, 2511});
			}
			else{
				CtrlManager.openWaittingPopUpBox(errorMsg);
			}
		}
		else if(eventType==4){
			setCtrlFocus(gridUi);
			lookUpEquipTemp();
		}
		else if(eventType==20){
			// Event 20 is the answer to the bind confirmation processMenu opens with (byte)20. It
			// sends the bind request with bindItemID and waits for 2507 or 2511.
			RequestMaker.sendBindItem(aItem.itemPlace, bindItemID);
			CtrlManager.getInstance().startLoading("正在绑定物品...", new short[]{2507, 2511});
		}
		else if(eventType==22){
			// Event 22 is the answer to the purchase popup from processMenu. It closes this screen
			// before opening the VIP shop.
			CtrlManager.getInstance().openFile(-1);
			CtrlManager.getInstance().openFile(CtrlManager.VIP_SHOP_SCREEN);
		}
		else if(eventType==16){
			lookUpEquipTemp();
		}
		else if(eventType==18){
			// While guiding, focus on an equipment slot hides the role sprite and reports the
			// 1-based slot number with event 5. Focus anywhere else brings the sprite back.
			if(bgScript!=null){
				int tempID=focusedCtrl.getID();
				if(tempID>=UID_GRID93&&tempID<=UID_GRID102){
					removeASpriteInstance(aMyRole);
					bgScript.onBagScreenChanged(5, tempID+1-UID_GRID93);
				}
				else{
					insertASpriteInstance(aMyRole);
				}
			}
			
		}
  }
  /**
   * Repairs only equipment whose current durability is below its maximum. For example, 40/50 sends
   * the repair request, and 50/50 shows the durability-full message.
   */
  private void repairEquip(GameItem aItem){
	  if(aItem!=null){
			if(aItem.getItemType()==1){
				if(aItem.curDurability<aItem.maxDurability){
					RequestMaker.sendRepairEquip((byte)1, aItem.itemType,aItem.itemPlace);
				}
				else{
					CtrlManager.getInstance().openWaittingPopUpBox("耐久已满，不需要修理!");
				}
			}
			else{
				CtrlManager.getInstance().openWaittingPopUpBox("请选修理的装备!");
			}
		}
		else{
			CtrlManager.openWaittingPopUpBox("此位置没有物品!");
		}
  }
  /**
   * Rebuilds the item menu for the bag's current item by type. Types 1 and 9 get the equipment
   * menus, 2, 6 and 8 the use menu, 3, 4, 5 and 10 the task-item menu, and 7 the horse menu. Any
   * other type throws a RuntimeException, and an empty cell leaves the list cleared.
   */
  public void activeLeftSoftList(){
  	if(bgScript!=null){
  		removeASpriteInstance(aMyRole);
  	}
	leftSoftList.clean();
	GameItem aItem=Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
	if(aItem!=null){
		switch (aItem.getItemType()) {
		case 1:
			makeEquipMenu(aItem);
			break;
		case 2:
		case 6:
		case 8:
			makeUsingMenu(aItem);
			break;
		case 3:
		case 4:
		case 5:
		case 10:
			makeTaskItemMenu(aItem);
			break;
		case 7:
			makeHorseMenu(aItem);
			break;
		case 9:
			makeCompanionEquipMenu(aItem);
			break;
		default:
			throw new RuntimeException("无法处理左键菜单，对道具类型：" + aItem.getItemType());
		}
		// Sizes the list to its rows; for example, the five-entry use menu gives 5 × line height +
		// 2 × borderH.
		int listHeight = leftSoftList.getLineCount();
		leftSoftList.height = leftSoftList.getLineHeight() * listHeight
				+ leftSoftList.borderH * 2;
		leftSoftList.init();
		leftSoftList.setPerfectHeight4PopMenu();
		moveToTop(leftSoftList);
	} 
  }
	/**
	 * Sends one use request for use, ride, walk, equip and unequip alike. Riding is ended first. A
	 * horse with a rider is dismounted locally and gets no loading wait, and a horse without one
	 * starts mounting with its horsePrepareTime. The loading wait is opened before message 2505
	 * carries the player id, item type byte and bag place byte.
	 */
	public void sendUsedItem(GameItem aItem) {
		MyCanvas.player.onRideTerminated();
		if (aItem.getItemType() == 7) {
			if (aItem.horseHasRider) {// 下坐骑
				MyCanvas.player.onPlayerRideOff();
				CtrlManager.getInstance().update(MyCanvas.player);
			} else {// 上坐骑
				int prepareTime = aItem.horsePrepareTime;
				MyCanvas.player.prepareRiseHorse(prepareTime);
				CtrlManager.startLoading("正在发送物品...", new short[] {
						2507, 2508,
						2511, 2514,
						4481, 2537, 2047});
			}
		} else {
			CtrlManager.startLoading("正在发送物品...", new short[] {
					2507, 2508,
					2511, 2514,
					2044, 2537, 2047});
		}
		DataStream stream = new DataStream();
		stream.writeHeader(2505);
		stream.writeInt(MyCanvas.player.id);
		stream.writeByte(aItem.itemType);
		stream.writeByte(aItem.itemPlace);
		stream.flush(MyCanvas.socket);
	}
	/**
	 * Sends message 2515 with the player id to sort the bag and waits for reply 2504.
	 */
	public void sendFinishItem(){
		DataStream stream=new DataStream();
		stream.writeHeader(2515);
		stream.writeInt(MyCanvas.player.id);
		stream.flush(MyCanvas.socket);
		CtrlManager.getInstance().startLoading("正在整理物品...", new short[]{2504});
	}
	/**
	 * Gives the script ID back to the global guide with setScriptIDtoGScript, which pairs with
	 * setGScripttoScriptID in onInit, before the base teardown.
	 */
	@Override
	public void destroy() {
		if(bgScript!=null){
			bgScript.setScriptIDtoGScript();
		}
		super.destroy();
	}
	/**
	 * Places an item by its itemType alone, not by the container it came from. itemType 17 goes
	 * into cell 0 of equipment slot itemPlace with count 0, and anything else goes into bag cell
	 * itemPlace with its count. Equipment is coloured by colorValArray[itemQuality] and other
	 * items get -1. Items whose place is not below the bag size are skipped.
	 */
	public void addItemToBagGridAndEquipGridUi(GameItem aItem){
		AdvancedString bubble=null;
		int col=-1;
		if(aItem.itemPlace<Bag.getInstance().size()){
			bubble=aItem.makeBubbleString();
			if(aItem.itemType==17){
				equipGridUI[aItem.itemPlace].setData(0, aItem.itemImageIndex,
						MyCanvas.getItemSpriteName(aItem.itemType), 0, bubble,
						-1, aItem);
			}
			else{
				gridUi.setData(aItem.itemPlace, aItem.itemImageIndex,MyCanvas.getItemSpriteName(aItem.itemType), aItem.itemNum,bubble,aItem.getItemType()==1?(Const.colorValArray[aItem.itemQuality]):col,aItem);
			}
		}
		
	}
	/**
	 * Receives observer notifications. Bag and Equipment changes redraw everything. A MyRole
	 * change rebuilds the role sprite from the new suit and profession, 5 px above bg's bottom,
	 * before the redraw. Properties are taken only for the player's own id. Guide notifications
	 * move the hint when the script's state is 1 and rebuild its text otherwise.
	 */
	@Override
	public void update(Object observeable) {
		if(observeable instanceof Bag){
			updateUi();
		}
		else if(observeable instanceof Equipment){
			updateUi();
		}
		else if(observeable instanceof MyRole){
			removeASpriteInstance(aMyRole);
			MyRole player=(MyRole)observeable;
			aMyRole = Role.loadRoleAnimation(player.suiteId, player.profession, false);
			aMyRole.SetAnim(1);
			aMyRole.setPosition(bg.px+bg.width/2, bg.py + bg.height-5);
			insertASpriteInstance(aMyRole);
			updateUi();
		}
		else if(observeable instanceof RolePropertiesModel){
			RolePropertiesModel props=(RolePropertiesModel)observeable;
			if(props.id==MyCanvas.player.id){
				MyCanvas.player.property=props;
				moveBaseProperties();
			}
		}
		else if(observeable instanceof BagGuildingScript){
			if(bgScript!=null){
				if(bgScript.getState()==1){
					updateGuidingUIMove();
				}
				else{
					updateGuidingUi();
				}
			}
			
		}
	}
	
	/**
	 * Resizes the grid to the bag size and fills or clears every cell, so items moved or removed
	 * leave no stale icons. The counter reads count over size, for example "12 / 30".
	 */
	public void updateBagUi(){
		int size = Bag.getInstance().size();
		gridUi.setGridAmount(size);
		for (int i = 0; i < size; i++) {
			GameItem aItem = Bag.getInstance().getGameItem(i);
			if(aItem != null){
				addItemToBagGridAndEquipGridUi(aItem);
			} else {
				gridUi.delGridData(i);
			}
		}
		((Digit)getCtrl(UID_DIGIT97)).setText(Bag.getInstance().count()+" / "+Bag.getInstance().size());
	}
	/**
	 * Clears empty slots through equipGridUI[i], so Equipment.size() must not exceed the ten slot
	 * grids.
	 */
	private void updateEquipmentUi() {
		int size = Equipment.getInstance().size();
		for (int i = 0; i < size; i++) {
			GameItem aItem = Equipment.getInstance().getGameItem(i);
			if (aItem != null) {
				addItemToBagGridAndEquipGridUi(aItem);
			} else {
				equipGridUI[i].delGridData(0);
			}
		}
	}
	private BagGuildingScript bgScript;
	private ImageBox imgBox;
	private TextEx guildingTextex;
	/**
	 * Finds the rectangle of the current selection: the selected row of whichever list is open, a
	 * 60 × 60 bag cell, or the focused control. It then places the hint box next to it on screen.
	 * A list row's y is py + height × selIndex / lineCount; for example, py 100, height 80, 4 rows
	 * and selection 2 gives y 140 and a row height of 20.
	 */
	private void updateGuidingUIMove() {

		int rectW = guildingTextex.width;
		int rectH = guildingTextex.height;
		int x,y,drawX, drawY, itemWidth, itemHeight;
		if (equipListMid.isVisible()) {// 是中间弹出列表
			drawX = equipListMid.px;
			drawY = equipListMid.py
					+ equipListMid.height * equipListMid.getSelIndex()
					/ equipListMid.getLineCount();
			itemWidth = equipListMid.width;
			itemHeight = equipListMid.height / equipListMid.getLineCount();
		} else if (leftSoftList.isVisible()) {
			drawX = leftSoftList.px;
			drawY = leftSoftList.py
					+ leftSoftList.height * leftSoftList.getSelIndex()
					/ leftSoftList.getLineCount();
			itemWidth = leftSoftList.width;
			itemHeight = leftSoftList.height / leftSoftList.getLineCount();
		} else if (gridUi.isFocused()) {
			drawX = gridUi.getGridPosX(gridUi.getcurGridIndex());
			drawY = gridUi.getGridPosY(gridUi.getcurGridIndex());
			itemWidth = 60;
			itemHeight = 60;
		}else{
			drawX =getCtrl(getfocusedID()).px;
			drawY = getCtrl(getfocusedID()).py;
			itemWidth = getCtrl(getfocusedID()).width;
			itemHeight = getCtrl(getfocusedID()).height;
		}

		// Next to a list row, the hint goes to the right of and below the row. It flips to the
		// left when it would pass the right edge and is centred if that goes below 0. It flips
		// above when it would pass the bottom and is centred if that rises above the equipment
		// background. Example with screen width 240, drawX 150, row width 60 and box width 80: x
		// is 210, 290 exceeds 240, so x becomes 70.
		if (equipListMid.isVisible()||leftSoftList.isVisible()) {
			bgScript.firstUpdate=false;
			x = drawX + itemWidth;
			y = drawY + itemHeight;
			if (x + rectW > Const.UI_RES_SCREEN_WIDTH)
				if ((x = drawX - rectW) < 0)
					x = (Const.UI_RES_SCREEN_WIDTH - rectW) / 2;
			if (y + rectH > Const.UI_RES_SCREEN_HEIGHT)
				if ((y = drawY - rectH) < getCtrl(UID_IMAGE_EQUIP_BG).py)
					y = (Const.UI_RES_SCREEN_HEIGHT - rectH) / 2;
			guildingTextex.setProps(x, y, 0, 0);
			moveToTop(guildingTextex);
			touchDirty();
			bgScript.setState((byte)0);
		} else {
			// Next to a bag cell, the hint is placed only once the grid reports a popup side
			// (curPopPointX nonzero). It starts above and to the left and moves right or down when
			// it would leave the screen, or is centred when both sides fail. If the chosen side
			// matches the grid's own popup side, it moves one small-font line further out.
			if (gridUi.curPopPointX != 0) {
				bgScript.firstUpdate=false;
				x = drawX - rectW;
				y = drawY - rectH;
				int pointX = 1;
				int pointY = 1;
				// For popup side 3 only y changes. The hint sits above the cell, one font line
				// higher, when curPopPointY is 1, and below it otherwise. It falls back to the
				// other side when that position leaves the area.
				if (gridUi.curPopPointX == 3) {
					if (gridUi.curPopPointY == 1) {
						y = drawY - rectH-Const.fontSmallHeight;
						if (y < getCtrl(UID_IMAGE_EQUIP_BG).py)
							y = drawY + rectH + itemHeight;
					} else {
						y = drawY + rectH + itemHeight+Const.fontSmallHeight;
						if (y > Const.UI_RES_SCREEN_HEIGHT)
							y = drawY - rectH;
					}
				} else {
					if (x < 0) {
						x = drawX + itemWidth;
						pointX = 2;
						if (x + rectW > Const.UI_RES_SCREEN_WIDTH) {
							x = (Const.UI_RES_SCREEN_WIDTH - rectW) / 2;
							pointX = 3;
						}

					}
					if (y < getCtrl(UID_IMAGE_EQUIP_BG).py) {
						y = drawY + itemHeight;
						pointY = 2;
						if (y + rectH > Const.UI_RES_SCREEN_HEIGHT) {
							y = (Const.UI_RES_SCREEN_HEIGHT - rectH) / 2;
							pointY = 3;
						}
					}

					if (pointX == gridUi.curPopPointX&& pointY == gridUi.curPopPointY) {
						if (pointY == 1) {
							y -= Const.fontSmallHeight;
						} else {
							y += Const.fontSmallHeight;
						}
					}
				}

				guildingTextex.setProps(x,y,0, 0);
				moveToTop(guildingTextex);
				bgScript.setState((byte)0);
			}
		}

	}
	/**
	 * Shows the guide's current text in colour 12, or a fixed error key when the script has no
	 * text. The box is a third of the screen width; for example, 240 gives 80. When the script
	 * reports step count 4, the guide ends: bgScript is nulled and the box is emptied and hidden.
	 * Otherwise the box is moved next to the selection.
	 */
	private void updateGuidingUi() {
		String text = null;
		if (bgScript.getCurrentText() == null) {
			text = "error_bag_guiding_changing";
		} else {

			text = AdvancedString.color(Const.colorValArray[12]);
			text = text + bgScript.getCurrentText();
		}

		guildingTextex.setWH(width/3, 1);
		AdvancedString guidingStr = AdvancedString.createAdvancedString(text,
				guildingTextex.getInnerWidth());
		guildingTextex.clean();
		guildingTextex.init();
		guildingTextex.addString(guidingStr);
		switch(bgScript.getCurrentXYNum()){
        case 4:{
			bgScript=null;
			break;
		}
		}
		if (bgScript!=null) {
			updateGuidingUIMove();
			bgScript.setState((byte)0);

		} else {
			guildingTextex.clean();
			guildingTextex.setVisible(false);
		}
		
		
	}
	/**
	 * Fills the bag grid before lookUpEquipTemp, which reads the bag grid's current cell to
	 * compare against the equipped item.
	 */
	private void updateUi() {
		updateBagUi();
		updateEquipmentUi();
		moveBaseProperties();
		lookUpEquipTemp();
		updatePlayerUi();
	}
	/**
	 * Shows silver and yuanbao as plain numbers and sets the hp and mp bars from the player's
	 * current and maximum values.
	 */
	private void updatePlayerUi() {
		((Digit)getCtrl(UID_DIGIT95)).setText(String.valueOf(MyCanvas.player.getProperty().silverCoin));
		((Digit)getCtrl(UID_DIGIT96)).setText(String.valueOf(MyCanvas.player.yuanbao));
		hpBar.setCurValue(MyCanvas.player.hp);
		hpBar.setMaxValue(MyCanvas.player.hpMax);
		mpBar.setCurValue(MyCanvas.player.mp);
		mpBar.setMaxValue(MyCanvas.player.mpMax);
	}
	
	/**
	 * Opens the detail popup with what is already known and records the item in
	 * ItemDetailScreen.currentGameItem. A request for full details, with a wait on reply 2513, is
	 * sent when detailString is still null, and always for item type 9.
	 */
	private void showDetailInfo(GameItem aItem) {
		if (aItem != null) {
			CtrlManager.getInstance().openItemDetailPopUpBox(
					aItem.showGameItemDetail(), this);
			ItemDetailScreen.currentGameItem=aItem;
			if (aItem.detailString == null) {
				RequestMaker.sendItemDetial(MyCanvas.player.id,aItem.itemTypeId);
				CtrlManager.getInstance().startLoading("正在请求详细查看信息...",
						new short[] { 2513 });
			}
			else if(aItem.getItemType()==9){
				RequestMaker.sendItemDetial(MyCanvas.player.id,aItem.itemTypeId);
				CtrlManager.getInstance().startLoading("正在请求详细查看信息...",
						new short[] { 2513 });
			}
		}
	}
  /**
   * Carries out every item action, whether picked from a list or sent as a fixed label by a
   * shortcut key. It first inserts the role sprite again and hides the item menu. Split opens a
   * number input that returns as event 5, and bind or buy opens confirm popups that return as
   * events 20 and 22.
   */
  public void processMenu(String selString,GameItem aGameItem){
	  insertASpriteInstance(aMyRole);
	  disactiveCtrl(leftSoftList);
	  // menu entries carry a two-character "N." prefix
	  String menuName=selString.substring(2, selString.length());
	  if(menuName.equals("查看")){
		  boolean hasItem=false;
		  if(aGameItem!=null){
			  hasItem=true;
		  }
		  // Viewing from the equipment side also closes the slot menu. Viewing from the bag side
		  // gives focus back to the bag grid.
		  if(equipListMid.isVisible()||(focusedCtrl!=null&&focusedCtrl.getID()>=UID_GRID93&&focusedCtrl.getID()<=UID_GRID102)){//查看装备
			  if(hasItem){
				  showDetailInfo(aGameItem);
			  }
			  else{
				  CtrlManager.getInstance().openWaittingPopUpBox("此位置没有物品");
			   }
			  disactiveEquipList();
			}
		  else{
			  if(hasItem){
				  showDetailInfo(aGameItem);
			  }
			  else{
				  CtrlManager.getInstance().openWaittingPopUpBox("此位置没有物品");
			   }
			  setCtrlFocus(gridUi);
		  }
	  }
	  else if(menuName.equals("使用")||menuName.equals("骑乘")||menuName.equals("步行")){
		  // Use, ride and walk all send the same use request, and only after the item passes the
		  // profession check.
		  if(aGameItem.professionCheckOk(MyCanvas.player.profession)){
			  sendUsedItem(aGameItem);
		  } else {
			  CtrlManager.openWaittingPopUpBox("无法使用，职业不符");
		  }
		  activeCtrl(gridUi.getID(), true);
	    
	  } else if(menuName.equals("分拆")){
		activeCtrl(gridUi.getID(), true);
		// Splitting needs a stack of more than one. The prompt shows the current count; for
		// example, a stack of 5 shows "(5)".
		if(aGameItem!=null&&aGameItem.itemNum>1){
			CtrlManager. getInstance().openInputPopUpBox(this, "请输入分拆数量(" + (int) aGameItem.itemNum + ")","", -1, -1);
		} else {
			CtrlManager.getInstance().openWaittingPopUpBox( "拆分数量应大于1");
		}
		
	  }
	  else if(menuName.equals("整理")){
		  sendFinishItem();
		  disactiveEquipList();
		  setCtrlFocus(gridUi);
	  }
	  else if(menuName.equals("快捷")){
		  // Reads as (not type 7 and not type 2) or a disabled cell. For example, type 6 is
		  // refused, and type 2 with disable state 0 opens the shortcut grid.
		  if(aGameItem.getItemType()!=7&&aGameItem.getItemType()!=2||gridUi.getCurGridDisableState()!=0){
			  CtrlManager.openWaittingPopUpBox("当前无法使用的物品不能设置快捷键");
			  disactiveEquipList();
			  setCtrlFocus(gridUi);
		  }
		  else{
			  activeQuickGrid(aGameItem);
		  }
	  }
	  else if(menuName.equals("丢弃")){
		  if(aGameItem==null){
			  CtrlManager.getInstance().openWaittingPopUpBox("此位置没有物品");
		  }
		  else{
			  CtrlManager.getInstance().openConfirmPopUpBox(this, "丢弃物品", "是否丢弃"+ AdvancedString.color(16711680)+ aGameItem.itemName+AdvancedString.color(16777215)+ "？");
		  }
		  setCtrlFocus(gridUi);
	  }
	  else if(menuName.equals("绑定")){
		  if(aGameItem==null){
			  CtrlManager.getInstance().openWaittingPopUpBox("此位置没有物品");
		  }
		  else if(Bag.getInstance().findGameItemByTypeID(bindItemID)!=null){
			  CtrlManager.getInstance().openConfirmPopUpBox(this, "绑定物品", "绑定物品需要消耗一个"+ AdvancedString.color(16711680)+" “刻印水银”"+ AdvancedString.color(0)+",你确定绑定"+ AdvancedString.color(16711680)+aGameItem.itemName+AdvancedString.color(16777215)+ "吗？",(byte)20);
		  }
		  else{
			  CtrlManager.getInstance().openConfirmPopUpBox(this, "购买道具", "没有"+ AdvancedString.color(16711680)+" “刻印水银”"+ AdvancedString.color(0)+",按确认键去商城购买道具.", (byte)22);
		  }
		  activeCtrl(gridUi.getID(), true);
	  }
	  else if(menuName.equals("装备")){
		  if(aGameItem!=null){
			  // Equipment with durability 0 or less is refused before the profession check is
			  // made.
			  if(aGameItem.curDurability<=0){
				  CtrlManager.openWaittingPopUpBox("此物品耐久为0，不能装备");
			  }
			  else if(aGameItem.professionCheckOk(MyCanvas.player.profession)){
				  sendUsedItem(aGameItem);
			  }
			  else{
				  CtrlManager.getInstance().openWaittingPopUpBox("无法装备，职业不符");
			  }
		  }
		  else{
			  CtrlManager.openWaittingPopUpBox("此位置没有物品");
		  }
		  activeCtrl(gridUi.getID(), true);
	  }
	  else if(menuName.equals("卸下")){
		  if(aGameItem!=null){
			  sendUsedItem(aGameItem);
		  } else {
			  CtrlManager.getInstance().openWaittingPopUpBox("此位置没有物品");
		  } 
		  disactiveEquipList();
	  }
	  else if(menuName.equals("切换")){
		  // Moves focus from the bag side to the first equipment slot, or from the open slot menu
		  // back to the bag grid. The comparison is refreshed either way.
		  if(!equipListMid.isFocused()){
			  disactiveCtrl(leftSoftList);
			  activeCtrl(UID_GRID93, true);
			  lookUpEquipTemp();
			}else{
				disactiveEquipList();
				setFocusedId(gridUi.getID());			
				lookUpEquipTemp();
			}
	  }
  }
  
  /**
   * Puts equip before the view and discard entries shared with type-9 items.
   */
  private void makeEquipMenu(GameItem aItem) {
	 leftSoftList.addString("1.装备");
	 makeCompanionEquipMenu(aItem);
  }
  private void makeCompanionEquipMenu(GameItem aItem) {
	  leftSoftList.addString("2.查看");
	  leftSoftList.addString("8.丢弃");
  }
 private void makeUsingMenu(GameItem aItem){
		 leftSoftList.addString("1.使用");
		 leftSoftList.addString("2.查看");
		 leftSoftList.addString("3.分拆");
		 leftSoftList.addString("7.快捷");
		 leftSoftList.addString("8.丢弃");
  }
 private void makeHorseMenu(GameItem aItem){
	 // The first entry is walk when the horse has a rider and ride otherwise. processMenu sends
	 // both through sendUsedItem.
	 leftSoftList.addString(aItem.horseHasRider?"1.步行":"1.骑乘");
	 leftSoftList.addString("2.查看");
	 leftSoftList.addString("7.快捷");
	 leftSoftList.addString("8.丢弃");
 }
 private void makeTaskItemMenu(GameItem aItem){
	 leftSoftList.addString("2.查看");
	 leftSoftList.addString("3.分拆");
	 leftSoftList.addString("7.快捷");
	 leftSoftList.addString("8.丢弃");
 }
	/**
	 * Refines a horse (type 7) from the focused bag grid. Level 9 or higher is refused, and lower
	 * levels open the REFININGEQUIP screen with the item and npcID. Unlike openRefinfingOrMosaic,
	 * it does not set a previous screen.
	 */
	private void openRefinfingHorse() {
		GameItem aItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
		if (gridUi.isFocused()) {
			if (aItem != null && aItem.getItemType() == 7) {
				// 坐骑精炼
				if (aItem.itemRefinepLevel >= 9) {
					CtrlManager.openWaittingPopUpBox("该坐骑已训练到极限。");
				} else {
					RefiningEquip re=(RefiningEquip) CtrlManager.getInstance().openFile(CtrlManager.REFININGEQUIP);
					re.updateUi(aItem);
					re.setNPCID(npcID);
				}
			} else if (aItem == null) {
				CtrlManager.openWaittingPopUpBox("此位置没有任何物品!");
			} else {
				CtrlManager.openWaittingPopUpBox("此物品不是坐骑!");
			}
		}
	}
}
