/*
 * Runs the companion attribute-point screen, the middle of three tabs between a general-properties
 * screen and a bag screen. The constructor sends a request for the companion's data and starts a
 * loading wait. The model then arrives through update(), which replaces the held model, clears
 * staged points and redraws. While CompanionGerneralProperties.writeable is set, plus and minus
 * buttons move points between the model's unspent count and tempAddPoint. A menu or title button
 * then confirms, and the confirm event sends either the staged array or a point-reset request.
 * Neighbouring tabs are cached in prevTabScreen and nextTabScreen so switching back reuses them.
 */
package ixvobex.windows;

import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;
import ixvobex.RequestMaker;
import ixvobex.game.GameItem;
import ixvobex.model.CompanionPropertiesModel;

public class CompanionPointProperties extends ScreenBase {
	/**
	 * Layout control IDs, each group of nine consecutive: stat digits 10001–10009, hidden digits
	 * 10084–10092, plus buttons 10096–10104 and minus buttons 10105–10113. The loops and the index
	 * arithmetic in notifyEvent depend on these ranges staying contiguous.
	 */
	public final int UID_CUSTOMSCREEN101 = 700;
	public final int UID_TABLIST103 = 601;
	public final int UID_STRINGLIST209 = 619;
	public final int UID_DIGIT80 = 10079;
	public final int UID_DIGIT84 = 10001;
	public final int UID_DIGIT93 = 10009;
	public final int UID_DIGIT85 = 10084;
	public final int UID_DIGIT94 = 10092;
	public final int UID_BUTTON98 = 10096;
	public final int UID_BUTTON107 = 10104;
	public final int UID_BUTTON99 = 10105;
	public final int UID_BUTTON115 = 10113;

	private TabList tabList;
	public static short CurPointUnAdded = 0;
	
	private CompanionPropertiesModel property = null;

	public ScreenBase prevTabScreen = null;
	public ScreenBase nextTabScreen = null;
	
	private StringList sl;
	
	/**
	 * Builds an empty model carrying only the companion ID, model and palette, so stats are blank
	 * until update() delivers the full model.
	 */
	public CompanionPointProperties(byte CompanionID,byte _modelId,byte _palette) {
		if(property==null)
			property = new CompanionPropertiesModel();
		
		property.CompanionID = CompanionID;
		property.modelId = _modelId;
		property.palette = _palette;
		
		if (requestOnce == false) {
			RequestMaker.sendRequestPetAddProperties(CompanionID);
			CtrlManager.startLoading(null, new short[] { 4607, 4613 });
			requestOnce = true;
		}
		
		titleVisible = true;
		softkeyVisible = true;
	}
	
	@Override
	public boolean onInit() {
		((Digit) getCtrl(UID_DIGIT80)).setText("");
		// Clears the nine stat digits until data arrives; updateUi fills them right after.
		for (int i = UID_DIGIT84; i <= UID_DIGIT93; i++) {
			((Digit) getCtrl(i)).setText("");
		}
		for (int i = UID_DIGIT85; i <= UID_DIGIT94; i++) {
			((Digit) getCtrl(i)).hide();
		}
		tabList = (TabList) getCtrl(UID_TABLIST103);
		tabList.showIcon4unActiveTab = false;
		// Index 1 marks this screen as the middle tab; moveTab handles only 0 and 2.
		tabList.setCurIndex(1);
		
		sl = (StringList) getCtrl(UID_STRINGLIST209);		
		sl.setPerfectHeight4PopMenu();
		
		updateUi();
		
		useDirtyRect = true;
		setCtrlFocus(tabList);
		return super.onInit();
	}
	
	private boolean requestOnce = false;
	/**
	 * Points staged but not yet sent, one slot per stat in updateUi's order: HP, physical attack,
	 * magic attack, physical defence, magic defence, hit, dodge, crit, anti-crit.
	 */
	private short[] tempAddPoint = new short[9];
	
	@Override
	public void update(Object observeable) {
		if (observeable instanceof CompanionPropertiesModel) {
			CompanionPropertiesModel p = (CompanionPropertiesModel) observeable;
			// Updates for other companions are only logged, so a shared observer cannot overwrite
			// this screen.
			if(p.CompanionID==property.CompanionID) {
				// Staged points are dropped because the new model replaces the one they were
				// subtracted from.
				for (int i = 0; i < tempAddPoint.length; i++) {
					tempAddPoint[i] = 0;
				}
				property = p;
				updateUi();
			}else {
				Utils.println("me:"+property.CompanionID+" updated:"+p.CompanionID);
			}
		}
	}
	
	@Override
	public void destroy() {
		prevTabScreen = null;
		nextTabScreen = null;
		super.destroy();
	}
	
	@Override
	public void keyPressed(int clickKey) {
		touchDirty();
		switch (clickKey) {
		// Key 18 toggles the pop-up menu: the first press opens it, the second acts on the
		// selected row.
		case 18:
			if (sl.isVisible()) {
				processMenu(sl.getSelIndex());
			} else {// open the menu first
				sl.clean();
				sl.addString("加点");
				sl.addString("洗点");
				int listHeight = sl.getLineCount();
				// Sizes the list to its rows plus top and bottom borders, e.g. two rows of height
				// 20 with borderH 4 give 48.
				sl.height = sl.getLineHeight() * listHeight + sl.borderH * 2;
				sl.init();
				sl.setPerfectHeight4PopMenu();
				moveToTop(sl);
				activeCtrl(sl, true);
				sl.resetPos();
			}
			break;
		// Key 19 closes an open menu first; only a second press leaves the screen and drops the
		// tab links.
		case 19:
			if (sl.isVisible()) {
				disactiveCtrl(sl);
				setCtrlFocus(tabList);
			} else {
				prevTabScreen = null;
				nextTabScreen = null;
				CtrlManager.getInstance().showScreenBack();
			}
			break;
		}
	}
	
	@Override
	public void notifyEvent(byte eventType, ItemBase obj) {
		touchDirty();
		// title buttons: 10200 add points, 10201 wash points, 10202 back
		if (eventType == 7) {
			if (CompanionGerneralProperties.writeable) {
				if (obj.getID() == 10200)
					processMenu(0);
				if (obj.getID() == 10201)
					processMenu(1);
			} else if (obj.getID() == 10200 || obj.getID() == 10201) {
				CtrlManager.openWaittingPopUpBox("不能修改他人伙伴属性!");
			}
		}
		if (eventType == 7 && obj.getID() == 10202) {
			prevTabScreen = null;
			nextTabScreen = null;
			CtrlManager.getInstance().showScreenBack();
		}
		
		// Event 23 is a tab change; the tab list's new index selects the screen to show.
		if (eventType == 23) {
			moveTab(tabList.getCurIndex());
		} else if (eventType == 7) {
			int clickedId = obj.getID();
			if (CompanionGerneralProperties.writeable) {
				// Plus button: the offset picks the slot, e.g. 10098 − 10096 = 2 stages magic
				// attack. Each click moves one point from pointUnAdded to that slot, so their sum
				// stays constant.
				if (UID_BUTTON98 <= clickedId && UID_BUTTON107 >= clickedId) {
					if (property.pointUnAdded != 0) {
						property.pointUnAdded--;
						tempAddPoint[clickedId - UID_BUTTON98]++;
						updateUi();
						touchDirty();
					}
				} else if (UID_BUTTON99 <= clickedId && UID_BUTTON115 >= clickedId) {
					// Minus button returns a point only if that slot has one, so no slot goes
					// below zero.
					if (tempAddPoint[clickedId - UID_BUTTON99] != 0) {
						property.pointUnAdded++;
						tempAddPoint[clickedId - UID_BUTTON99]--;
						updateUi();
						touchDirty();
					}
				}
			} else if (UID_BUTTON98 <= clickedId && UID_BUTTON115 >= clickedId) {
				CtrlManager.openWaittingPopUpBox("不能修改他人伙伴属性!");
			}
		} else if (eventType == 1) {
			keyPressed(18);
		} else if (CtrlManager.isMyConfirmEvent(eventType)) {
			int myEvent = CtrlManager.makeMyConfirmEvent(eventType);
			if (myEvent == 1) {
				// Sends the request only when at least one point is staged.
				if (!isAddPointEquleZero()) {
					RequestMaker.sendRequestPetPoint(property.CompanionID, tempAddPoint);
					CtrlManager.startLoading("加点", new short[] { 4613, 4607 });
				} else {
					CtrlManager.openWaittingPopUpBox("尚未分配点数！");
				}
			} else if (myEvent == 3) {
				RequestMaker.sendRequestCleanPoint(property.CompanionID);
				CtrlManager.startLoading(null, new short[] { 4607, 4613 });
			}
		}
	}

	final private static byte CONFIRM_ADD_POINT = 1;
	final private static byte CANCEL_ADD_POINT = 2;
	final private static byte CONFIRM_REMOVE_POINT = 3;
	final private static byte CANCEL_REMOVE_POINT = 4;

	/**
	 * Returns true when none of the nine staged slots holds a point, stopping at the first nonzero
	 * one.
	 */
	boolean isAddPointEquleZero() {
		boolean isAllZero = true;
		for (int i = 0; i < 9; i++) {
			if (tempAddPoint[i] != 0) {
				isAllZero = false;
				break;
			}
		}
		return isAllZero;
	}

	/**
	 * Tab screens are linked as a ring, so a new neighbour's opposite link points at this screen's
	 * other neighbour. Cached screens are shown again instead of being rebuilt.
	 */
	public void moveTab(int index) {
		switch (index) {
		case 0:
			if (prevTabScreen != null) {
				CtrlManager.getInstance().setCurScreen(prevTabScreen, true);
			} else {
				CompanionGerneralProperties cpp = new CompanionGerneralProperties(property.CompanionID, property.modelId, property.palette);
				cpp.prevTabScreen = this.nextTabScreen;
				cpp.nextTabScreen = this;
				cpp.setPreviousScreen(this.getPreviousScreen());
				CtrlManager.getInstance().setCurrentScreen(cpp, "73_1");
				prevTabScreen = cpp;
			}
			break;
		case 2:
			if (nextTabScreen != null) {
				CtrlManager.getInstance().setCurScreen(nextTabScreen, true);
			} else {
				CompanionBagScreen cbs = new CompanionBagScreen(property.CompanionID, property.modelId, property.palette, property.name, (byte) property.level);
				cbs.prevTabScreen = this;
				cbs.nextTabScreen = this.prevTabScreen;
				cbs.setPreviousScreen(getPreviousScreen());
				CtrlManager.getInstance().setCurrentScreen(cbs, "73_3");
				nextTabScreen = cbs;
			}
			break;
		}
	}
	
	private void updateUi() {
		((Digit)getCtrl(UID_DIGIT80)).setText(Integer.toString(property.pointUnAdded));
		int index = 0;
		((Digit)getCtrl(UID_DIGIT84)).setText(Integer.toString(property.HP)+((tempAddPoint[index]==0)?"":("+"+tempAddPoint[index]*31)));
		index++;
		((Digit)getCtrl(UID_DIGIT84+index)).setText(Integer.toString(property.physicalAtt)+((tempAddPoint[index]==0)?"":("+"+tempAddPoint[index]*9)));
		index++;
		((Digit)getCtrl(UID_DIGIT84+index)).setText(Integer.toString(property.magicAtt)+((tempAddPoint[index]==0)?"":("+"+tempAddPoint[index]*9)));
		index++;
		((Digit)getCtrl(UID_DIGIT84+index)).setText(Integer.toString(property.physicalDefence)+((tempAddPoint[index]==0)?"":("+"+tempAddPoint[index]*22)));
		index++;
		((Digit)getCtrl(UID_DIGIT84+index)).setText(Integer.toString(property.magicDefence)+((tempAddPoint[index]==0)?"":("+"+tempAddPoint[index]*12)));
		index++;
		((Digit)getCtrl(UID_DIGIT84+index)).setText(Integer.toString(property.hitRate)+((tempAddPoint[index]==0)?"":("+"+tempAddPoint[index]*2)));
		index++;
		((Digit)getCtrl(UID_DIGIT84+index)).setText(Integer.toString(property.dodgeRate)+((tempAddPoint[index]==0)?"":("+"+tempAddPoint[index]*2)));
		index++;
		((Digit)getCtrl(UID_DIGIT84+index)).setText(Integer.toString(property.critRate)+((tempAddPoint[index]==0)?"":("+"+tempAddPoint[index]*3)));
		index++;
		((Digit)getCtrl(UID_DIGIT84+index)).setText(Integer.toString(property.antiCritRate)+((tempAddPoint[index]==0)?"":("+"+tempAddPoint[index]*3)));
		
		int resultPers = property.linxingPercentage+property.revolutionPercentage;
		GameItem.formatPrecentageValue(resultPers);
	}
	/**
	 * Row 0 asks to confirm the staged points and row 1 asks to confirm a reset that consumes a
	 * bag item. The answers come back to notifyEvent as confirm events.
	 */
	private void processMenu(int selIndex) {
		switch (selIndex) {
			case 0:
				System.out.println("确定加点。。。");
				CtrlManager.getInstance().openConfirmPopUpBox(this, "加点", "确定要这样加点吗？", 
						CtrlManager.makeMyConfirmEvent(CONFIRM_ADD_POINT),
						CtrlManager.makeMyConfirmEvent(CANCEL_ADD_POINT));
				break;
			case 1:
				System.out.println("确定洗点。。。");
				CtrlManager.getInstance().openConfirmPopUpBox(this, "洗点", "属性洗点将从背包中" +
						"消耗道具" +AdvancedString.color(Const.colorValArray[3])+"伙伴洗点药"+AdvancedString.color(0xffffff)+"，是否使用？", 
						CtrlManager.makeMyConfirmEvent(CONFIRM_REMOVE_POINT),
						CtrlManager.makeMyConfirmEvent(CANCEL_REMOVE_POINT));
				break;
			default:
				CtrlManager.openWaittingPopUpBox("Error:CPP0");
				break;
		}
		// Runs for every selection, including the error case, so the menu always closes and focus
		// returns to the tab list.
		disactiveCtrl(sl);
		setCtrlFocus(tabList);
	}
}
