/*
 * Drives a screen where the player refines a piece of equipment or, for item type 7, trains a
 * mount. updateUi must receive the item first: it fills the before and after previews, cost,
 * success rate and penalty, and for type-1 items asks the server for base stats. A refine key or
 * one of three mode buttons sets level, runs client-side checks against silver coins and bag
 * contents, then sends a request packet. handle writes the server reply into the shared equipItem
 * and redraws through updateUi. An optional lucky item picked from refiningGrid is held in vipItem
 * and cleared after each equipment refine result.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;

public class RefiningEquip extends ScreenBase {
	private GameItem equipItem;
	Digit successRateDigit;
	Digit useMoneyDigit;
	Static punishmentStatic;
	/**
	 * Unrefined stat values: index 0 physical attack, 1 physical defence, 2 magic attack, 3 magic
	 * defence, filled from packet 2525. Null until updateUi allocates it for a type-1 item.
	 */
	private int[] baseProperties;
	private Digit dumpDigit;
	private Static vipDescription;
	private Grid refiningGrid;
	private Grid vipGrid;
	private StringList menu;
	/**
	 * Control IDs passed to getCtrl. Some controls are instead fetched by bare numbers such as
	 * 10141, 10144, 10138 and 10358 to 10361.
	 */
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
	private int dumpCount = 40;
	/**
	 * Bag items whose type id lies between minItemTypeID and maxItemTypeID. Its element order
	 * matches the refiningGrid slots, so a grid index maps straight to an element.
	 */
	private Vector refiningItemVec = new Vector();
	private final int minItemTypeID = 11050;
	private final int maxItemTypeID = 11059;
	private int npcID = 0;

	/**
	 * The id is written unchanged into every sendRefinging packet and stays 0 unless set here.
	 */
	public void setNPCID(int anid) {
		npcID = anid;
	}

	@Override
	public boolean onInit() {
		useDirtyRect = true;

		((Digit) getCtrl(10141)).setText("");
		((Digit) getCtrl(10144)).setText("");

		((Digit) getCtrl(UID_DIGIT55)).setText("");
		((Digit) getCtrl(UID_DIGIT56)).setText("");
		((Static) getCtrl(UID_STATIC61)).setText("");
		((Static) getCtrl(UID_STATIC63)).setText("");
		super.onInit();
		dumpDigit = (Digit) getCtrl(UID_DIGIT53);
		vipGrid = (Grid) getCtrl(UID_GRID52);
		menu = (StringList) getCtrl(UID_STRINGLIST53);
		menu.clean();
		menu.addString("普通精炼");
		menu.addString("幸运精炼");
		menu.addString("幸运保底");

		menu.setPerfectHeight4PopMenu();
		this.moveToTop(menu);
		vipDescription = (Static) getCtrl(UID_STATIC11);
		vipDescription.setText(null);

		refiningGrid = (Grid) getCtrl(UID_GRID54);
		// Refills refiningItemVec from the bag before setRefiningGrid draws it. handle repeats
		// this pair after a refine reply so the list reflects the bag after the server's answer.
		Bag.getInstance().getFunctionItem(refiningItemVec, minItemTypeID,
				maxItemTypeID);
		setRefiningGrid();
		this.disactiveCtrl(UID_SCROLLTEXTEX10);
		// These three controls are only assigned here, so setUseMoneyAndSuccessRate, and therefore
		// updateUi, must not run before onInit.
		successRateDigit = (Digit) getCtrl(10141);
		useMoneyDigit = (Digit) getCtrl(10144);
		punishmentStatic = (Static) getCtrl(10138);
		return true;
	}

	public void activeMenu() {
		this.activeCtrl(UID_STRINGLIST53, true);
	}

	public void disacitveMenu() {
		this.disactiveCtrl(UID_STRINGLIST53);
	}

	/**
	 * Checks run in order: refinable, below level 9, enough silver, no rider. The first failure
	 * shows a popup and returns false. Example: level 3 costs 400 coins from getHorseRefineMoney.
	 */
	private boolean checkBeforeRefine4Horse() {
		boolean canRefine = false;
		if (!equipItem.horseCanRefine) {
			CtrlManager.openWaittingPopUpBox("该坐骑不可训练。");
		} else if (equipItem.itemRefinepLevel >= 9) {
			CtrlManager.openWaittingPopUpBox("该坐骑已训练到极限。");
		} else {
			int money = getHorseRefineMoney();
			if (money > MyCanvas.player.property.silverCoin) {
				CtrlManager.openWaittingPopUpBox("身上银币不够训练。");
			} else if (equipItem.horseHasRider) {
				CtrlManager.openWaittingPopUpBox("训练必须先下坐骑！");
			} else {
				canRefine = true;
			}
		}
		return canRefine;
	}

	/**
	 * Checks run in order: below level 9, enough silver, a refining stone in the bag, then a lucky
	 * item when vipLevel is above 0. vipLevel indexes three-entry arrays, so it must be 0, 1 or 2.
	 */
	private boolean checkBeforeRefine(int vipLevel) {
		boolean canRefine = false;
		if (equipItem.itemRefinepLevel >= 9) {
			CtrlManager.openWaittingPopUpBox("已精炼到最高等级！");
		} else {
			int money = MyCanvas.player.getProperty().silverCoin;
			if (money < getRefineMoney(equipItem.itemRefinepLevel)) {
				CtrlManager.openWaittingPopUpBox("银币不足！");
			} else {
				// Stone tier by refine level. Example: level 5 gives 5 / 3 = 1, which selects
				// normalItemId[1]. Levels 0 to 2 give tier 0, and 6 to 8 give tier 2.
				int refineLevel = equipItem.itemRefinepLevel / 3;
				refineLevel = Utils.sClampInt(0, refineLevel, 2);
				int refineCostItem = findNormalItem(refineLevel);
				if (refineCostItem == -1) {
					CtrlManager.openWaittingPopUpBox("你的背包里没有"
							+ normalItemName[refineLevel] + "请到商城购买!");
				} else if (vipLevel > 0) {
					int vipItem = findVipItemId(vipLevel);
					if (vipItem == -1) {
						CtrlManager.openWaittingPopUpBox("你的背包里没有"
								+ vipItemName[vipLevel] + "请到商城购买!");
						return canRefine;
					} else {
						canRefine = true;
					}
				} else {
					canRefine = true;
				}
			}
		}
		return canRefine;
	}

	/**
	 * Uses the level field set by notifyEvent as the lucky mode and sends only if
	 * checkBeforeRefine passes.
	 */
	private void processRefining() {
		menu.getSelString();
		int vipLevel = level;
		if (checkBeforeRefine(vipLevel)) {
			// Recomputes the same tier as checkBeforeRefine. Because that check passed,
			// findNormalItem here does not return -1.
			int refineLevel = equipItem.itemRefinepLevel / 3;
			refineLevel = Utils.sClampInt(0, refineLevel, 2);
			int normalItem = findNormalItem(refineLevel);
			// A vipItemId of 0 tells the server no lucky item is used.
			int vipItem = 0;
			if (vipLevel > 0) {
				vipItem = findVipItemId(vipLevel);
			}
			sendRefinging(equipItem, normalItem, vipItem, npcID);
			disacitveMenu();
			this.setFocusedId(vipGrid.getID());
		}
	}

	/**
	 * Keys 18 and 17 start a refine. Key 19 closes the topmost open layer first: the menu, then
	 * the item grid, and only then leaves the screen. equipItem must already be set through
	 * updateUi.
	 */
	@Override
	public void keyPressed(int clickKey) {
		if (clickKey == 18 || clickKey == 17) {
			this.touchDirty();
			// Mounts take a separate request that carries the player id and item place and skips
			// the stone and lucky-item checks.
			if (equipItem.itemType == 7) {
				if (checkBeforeRefine4Horse()) {
					sendRefinging4Horse(MyCanvas.player.id, equipItem.itemPlace);
					this.setFocusedId(vipGrid.getID());
				}
			} else {
				processRefining();
			}
		} else if (clickKey == 19) {
			if (menu.isVisible()) {
				disacitveMenu();
				this.setFocusedId(vipGrid.getID());
			} else if (this.refiningGrid.isVisible()) {
				disacitveRefiningGrid();
				this.setFocusedId(vipGrid.getID());
			} else {
				CtrlManager.getInstance().showScreenBack2();
			}
		}
	}

	/**
	 * Event 7 is a button click: 10358, 10359 and 10360 set level to 0, 1 and 2, then replay key
	 * 18 so they share the key path. Event 2 is a grid selection, event 22 comes from the confirm
	 * box opened by processVIP, and event 1 refines with the current level.
	 */
	@Override
	public void notifyEvent(byte eventType, ItemBase obj) {
		if (eventType == 7) {
			if (obj.getID() == 10361) {
				CtrlManager.getInstance().showScreenBack2();
			} else if (obj.getID() == 10358) {
				level = 0;
				this.keyPressed(18);
			} else if (obj.getID() == 10359) {
				level = 1;
				this.keyPressed(18);
			} else if (obj.getID() == 10360) {
				level = 2;
				this.keyPressed(18);
			}
		} else if (eventType == 2) {
			if (refiningGrid.isVisible()) {
				processRefiningGrid();
			}
			this.touchDirty();
		} else if (eventType == 22) {
			CtrlManager.getInstance().openFile(-1);
		} else if (eventType == 1) {
			processRefining();
			this.touchDirty();
		}
	}

	/**
	 * Copies the chosen lucky item into slot 0 of vipGrid and shows its description.
	 */
	private void processRefiningGrid() {
		int index = refiningGrid.getcurGridIndex();
		int size = refiningItemVec.size();
		// Indexes past the list, such as empty padding slots when fewer than 9 items exist, change
		// nothing, but the grid still closes below.
		if (index < size) {
			GameItem aItem = (GameItem) refiningItemVec.elementAt(index);
			if (aItem != null) {
				vipItem = aItem;
				AdvancedString ad = AdvancedString.createAdvancedString(
						aItem.itemName, txtFont.stringWidth(aItem.itemName) + 10);
				vipGrid.setData(0, aItem.itemImageIndex,
						MyCanvas.getItemSpriteName(aItem.itemType), 1, ad, -1,
						aItem);
				// Without a cached description the item detail is requested and a loading box
				// waits for packet 2513. update(GameItem) then fills the text when the reply
				// arrives.
				if (vipItem.itemDescription == null) {
					RequestMaker.sendItemDetial(MyCanvas.player.id,
							aItem.itemTypeId);
					CtrlManager.getInstance().startLoading("正在请求详细查看信息...",
							new short[] { 2513 });
				} else {
					vipDescription
							.setAdvancedString(AdvancedString
									.createAdvancedString(
											aItem.itemDescription,
											170));
				}
			}
		}
		disacitveRefiningGrid();
		this.setFocusedId(vipGrid.getID());
	}

	/**
	 * A GameItem notification redraws the description of the current vipItem. A Bag notification
	 * refreshes the previous screen only when it is a BagAndEquipAndRoleAttriBase.
	 */
	@Override
	public void update(Object object) {
		if (object instanceof GameItem) {
			this.touchDirty();
			vipDescription.setAdvancedString(AdvancedString
					.createAdvancedString(vipItem.itemDescription,
							170));
		} else if (object instanceof Bag && getPreviousScreen() instanceof BagAndEquipAndRoleAttriBase) {
			((BagAndEquipAndRoleAttriBase) getPreviousScreen())
					.updateBagUi();
		}
	}

	private void disacitveRefiningGrid() {
		this.disactiveCtrl(UID_GRID54);
	}

	/**
	 * Lays out at least 9 slots in rows of 9 at 60 pixels each plus 8. Example: 12 items give 12
	 * slots and 2 rows, so height is 128. 4 items give 9 slots and 1 row, so height is 68. An
	 * empty list leaves the grid cleared.
	 */
	private void setRefiningGrid() {
		int defaultGridAmount = 9;
		refiningGrid.clear();
		refiningGrid.reset();
		GameItem aItem;
		int size = refiningItemVec.size();
		if (size > 0) {
			refiningGrid.setGridAmount(size >= 9 ? size : defaultGridAmount);
			int h = size / 9 + (size % 9 == 0 ? 0 : 1);

			refiningGrid.setWH(refiningGrid.width, h * 60 + 8);
			// Places the grid just below whichever control currently has focus.
			refiningGrid.setProps(refiningGrid.px, focusedCtrl.py
					+ focusedCtrl.height, -1, -1);
			for (int index = 0; index < size; index++) {
				aItem = (GameItem) refiningItemVec.elementAt(index);
				AdvancedString ad = AdvancedString.createAdvancedString(
						aItem.itemName, txtFont.stringWidth(aItem.itemName) + 10);
				refiningGrid.setData(index, aItem.itemImageIndex,
						MyCanvas.getItemSpriteName(aItem.itemType),
						aItem.itemNum, ad, -1, aItem);
			}
		}
	}

	/**
	 * Acts as a toggle. A selected lucky item is removed. With none selected, it either offers the
	 * confirm box (event 22) when the bag has no lucky items, or opens the selection grid.
	 */
	public void processVIP() {
		if (vipItem != null) {
			vipGrid.delGridData(0);
			vipDescription.setAdvancedString(null);
			vipItem = null;
		} else if (refiningItemVec.size() <= 0) {
			CtrlManager.getInstance().openConfirmPopUpBox(
					this,
					"",
					"背包里没有提高精炼机率的道具,请进入商城购买!",
					(byte) 22);
		} else {
			this.activeCtrl(UID_GRID54, true);
			refiningGrid.reset();
		}
	}

	/**
	 * Redraws every preview for aItem, which becomes the shared equipItem that the checks and
	 * handle read.
	 */
	public void updateUi(GameItem aItem) {
		this.touchDirty();
		equipItem = aItem;
		((Grid) getCtrl(UID_GRID49)).setData(0, aItem.itemImageIndex,
				MyCanvas.getItemSpriteName(aItem.itemType), 1, null, -1, aItem);

		((Static) getCtrl(UID_STATIC61)).setText(equipItem.itemName);
		Digit oldLevel = (Digit) getCtrl(UID_DIGIT111);

		// Displays the current level, capped at +9.
		oldLevel.setText("+"
				+ (equipItem.itemRefinepLevel >= 9 ? 9
						: equipItem.itemRefinepLevel));
		((Grid) getCtrl(UID_GRID50)).setData(0, aItem.itemImageIndex,
				MyCanvas.getItemSpriteName(aItem.itemType), 1, null, -1, aItem);
		((Static) getCtrl(UID_STATIC63)).setText(equipItem.itemName);

		// Displays the next level, capped at +9. At level 9 both labels read +9.
		dumpDigit.setText("+"
				+ (equipItem.itemRefinepLevel + 1 >= 9 ? 9
						: equipItem.itemRefinepLevel + 1));
		int addValue = 0;
		if (baseProperties != null) {
			if (baseProperties[1] != 0
					|| baseProperties[3] != 0) {
				((Static) getCtrl(UID_STATIC18)).setText("防御:");
			}
			// Only the first nonzero base stat, in index order, drives the preview values.
			if (baseProperties[0] != 0) {
				addValue = baseProperties[0];
			} else if (baseProperties[1] != 0) {
				addValue = baseProperties[1];
			} else if (baseProperties[2] != 0) {
				addValue = baseProperties[2];
			} else if (baseProperties[3] != 0) {
				addValue = baseProperties[3];
			}
			if (equipItem.itemType != 7) {
				// Shows the stat at the current level and the gain at the next. Example: base 50
				// at level 3 gives 50 + (110 - 100) * 50 / 100 = 55, next gives 50 + 17 * 50 / 100
				// = 58, so "+3". At level 9 both calls use 8, so the gain is 0.
				int value = getItemExteraValue(addValue,
						equipItem.itemRefinepLevel >= 9 ? 8
								: equipItem.itemRefinepLevel - 1);
				((Digit) getCtrl(UID_DIGIT55)).setText(value + "");
				((Digit) getCtrl(UID_DIGIT56))
						.setText("+"
								+ (getItemExteraValue(
										addValue,
										equipItem.itemRefinepLevel < 9 ? equipItem.itemRefinepLevel
												: 8) - value));
			}
		}
		// Mounts show a fixed +20% on all stats and keep only the first mode button, with a
		// different image.
		if (equipItem.itemType == 7) {
			((Static) getCtrl(UID_STATIC18)).setText("所有属性");
			((Digit) getCtrl(UID_DIGIT56)).setText("+20%");
			this.getCtrl(10359).hide();
			this.getCtrl(10360).hide();
			((Button) this.getCtrl(10358)).setImage(
					GameImage.createOverAllGameImageFalse("uires/aniu_41a_00"),
					GameImage
							.createOverAllGameImageFalse("uires/aniu_41a_00"));
		}
		setUseMoneyAndSuccessRate(equipItem);
		// Base stats are requested once per screen because the array stays allocated afterwards.
		// The 2525 reply fills it.
		if (baseProperties == null) {
			if (equipItem.itemType == 1) {
				baseProperties = new int[4];
				sendBaseProperties(equipItem.itemPlace);
			}
		}
		if (aItem.itemType == 7) {
			title = aItem.itemType == 7 ? "坐骑训练" : title;
			leftSoftKeyImageIndex = 13;
		}
	}

	/**
	 * The branch tests equipItem rather than aitem. Both callers pass equipItem, so they agree.
	 */
	public void setUseMoneyAndSuccessRate(GameItem aitem) {
		if (equipItem.itemType != 7) {
			successRateDigit.setText(setSuccessRate(aitem.itemRefinepLevel));
			useMoneyDigit.setText(getRefineMoney(aitem.itemRefinepLevel) + "");
			punishmentStatic
					.setAdvancedString(AdvancedString.createAdvancedString(
							setPunishMent(aitem.itemRefinepLevel),
							Const.UI_RES_SCREEN_WIDTH));
		} else {
			successRateDigit.setText(getHorseRefineSuccessRate());
			useMoneyDigit.setText(getHorseRefineMoney() + "");
			punishmentStatic.setAdvancedString(AdvancedString
					.createAdvancedString(getHorseRefinePunishment(),
							Const.UI_RES_SCREEN_WIDTH));
		}
	}

	/**
	 * Valid indexes are 0 to 9. Level 9 costs 0, and any higher index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int getRefineMoney(int refineLevel) {
		int[] monery = { 141, 240, 369, 510, 761, 999, 1170, 1450, 1829, 0 };
		return monery[refineLevel];
	}

	/**
	 * Percent multiplier per quality level, 100 meaning no bonus. Any level outside 0 to 9 gives
	 * 0.
	 */
	public int QualityValue(int aitemLevel) {
		int val = 0;
		switch (aitemLevel) {
		case 0:
			val = 100;
			break;
		case 1:
			val = 103;
			break;
		case 2:
			val = 106;
			break;
		case 3:
			val = 110;
			break;
		case 4:
			val = 117;
			break;
		case 5:
			val = 126;
			break;
		case 6:
			val = 140;
			break;
		case 7:
			val = 163;
			break;
		case 8:
			val = 198;
			break;
		case 9:
			val = 262;
		}
		return val;
	}

	/**
	 * Levels outside 0 to 8, including 9, fall through to "0%".
	 */
	public String setSuccessRate(int aitemLevel) {
		int val = 0;
		switch (aitemLevel) {
		case 0:
			val = 95;
			break;
		case 1:
			val = 85;
			break;
		case 2:
			val = 64;
			break;
		case 3:
			val = 42;
			break;
		case 4:
			val = 26;
			break;
		case 5:
			val = 14;
			break;
		case 6:
			val = 7;
			break;
		case 7:
			val = 5;
			break;
		case 8:
			val = 1;
			break;
		}
		return val + "%";
	}

	/**
	 * Level 0 and other unlisted levels keep the default text. Levels 3 to 5 drop by one, for
	 * example 4 reads +3. Levels 6 to 9 read level minus 2 only while a lucky item is selected,
	 * otherwise +0.
	 */
	public String setPunishMent(int aitemLevel) {
		String punishment = "无";
		int val = 0;
		switch (aitemLevel) {
		case 1:
		case 2:
			punishment = "保持原级";
			break;
		case 3:
		case 4:
		case 5:
			val = aitemLevel - 1;
			punishment = "降回 +" + val;
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			val = 0;
			if (vipItem != null) {// 幸运
				val = aitemLevel - 2;
			}
			punishment = "降回 +" + val;
			break;
		}
		return "惩罚:" + AdvancedString.color(8469545)
				+ punishment;
	}

	/**
	 * Integer division truncates the bonus. Example: 50 at aitemLevel 3 uses QualityValue(4) =
	 * 117, giving 50 + 850 / 100 = 58.
	 */
	public int getItemExteraValue(int atkAndDef, int aitemLevel) {
		return atkAndDef + ((QualityValue(aitemLevel + 1) - 100) * atkAndDef)
				/ 100;
	}

	// ============精炼消息发送与接收============

	public void sendRefinging(GameItem aItem, int normalItemId, int vipItemId,
			int npcId) {
		// Layout: header 2522, player id, npc id, item place as one byte, stone type id, lucky
		// item type id.
		DataStream dataStream = new DataStream();
		dataStream.writeHeader(2522);
		dataStream.writeInt(MyCanvas.player.id);
		dataStream.writeInt(npcId);
		dataStream.writeByte(aItem.itemPlace);
		dataStream.writeInt(normalItemId);
		dataStream.writeInt(vipItemId);
		dataStream.flush(MyCanvas.socket);
		// The loading box waits for either 2523 or 2047.
		CtrlManager.getInstance().startLoading("正在发送精炼消息...",
				new short[] { 2523, 2047 });
	}

	/**
	 * Header 2524 with player id and item place. The reply 2525 fills baseProperties.
	 */
	public void sendBaseProperties(byte pos) {
		DataStream dataStream = new DataStream();
		dataStream.writeHeader(2524);
		dataStream.writeInt(MyCanvas.player.id);
		dataStream.writeByte(pos);
		dataStream.flush(MyCanvas.socket);
		CtrlManager.getInstance().startLoading("正在请求精炼消息...",
				new short[] { 2525 });
	}

	/**
	 * Returns true only for the three reply headers this screen reads: 2523, 2525 and 2534.
	 */
	@Override
	public boolean handle(Packet packet) {
		boolean handled = false;
		short header = packet.getHeader();
		switch (header) {
		case 2523:
			byte normalResult = packet.readByte();
			// The second byte is read and discarded to keep the stream aligned.
			packet.readByte();
			byte resetLevel = packet.readByte();
			Bag.getInstance().getFunctionItem(refiningItemVec, minItemTypeID,
					maxItemTypeID);
			setRefiningGrid();
			// Each refined stat is read only for attributes the item already has, always in the
			// order physical attack, physical defence, magic attack, magic defence.
			if (equipItem.addPhycialAtk != 0) {
				equipItem.addPhycialAtk = packet.readShort();
			}
			if (equipItem.addPhycialDef != 0) {
				equipItem.addPhycialDef = packet.readShort();
			}
			if (equipItem.addMagicAtk != 0) {
				equipItem.addMagicAtk = packet.readShort();
			}
			if (equipItem.magicDefencese != 0) {
				equipItem.magicDefencese = packet.readShort();
			}
			// The messages compute the level change against the old level, so they must run before
			// the assignment below.
			if (normalResult == 1) {
				CtrlManager.getInstance().openWaittingPopUpBox(
						"精炼成功!" + equipItem.itemName + "提升了"
								+ (resetLevel - equipItem.itemRefinepLevel)
								+ "级");
			} else {
				CtrlManager.getInstance().openWaittingPopUpBox(
						"精炼失败!" + equipItem.itemName + "降低了"
								+ (equipItem.itemRefinepLevel - resetLevel)
								+ "级");
			}
			equipItem.itemRefinepLevel = resetLevel;
			if (equipItem.detailString != null) {
				equipItem.addGameItemDetail(equipItem.itemDescription);
			}
			// The lucky item selection is dropped after each result, so setPunishMent and the next
			// refine start without one.
			vipGrid.delGridData(0);
			vipDescription.setAdvancedString(null);
			vipItem = null;
			if (equipItem.itemRefinepLevel >= 9) {
				CtrlManager.getInstance().openWaittingPopUpBox("此装备已精炼到最高等级!");
			}
			updateUi(equipItem);

			handled = true;

			break;
		case 2525:
			// The first byte is skipped. The conditional reads then follow the same attribute
			// order as 2523.
			packet.readByte();
			if (equipItem.addPhycialAtk != 0) {
				baseProperties[0] = packet
						.readShort();
			}
			if (equipItem.addPhycialDef != 0) {
				baseProperties[1] = packet
						.readShort();
			}
			if (equipItem.addMagicAtk != 0) {
				baseProperties[2] = packet
						.readShort();
			}
			if (equipItem.magicDefencese != 0) {
				baseProperties[3] = packet
						.readShort();
			}
			updateUi(equipItem);
			handled = true;
			break;
		case 2534:
			// Mount reply: result byte (1 means success), then the new level byte.
			normalResult = packet.readByte();
			resetLevel = packet.readByte();
			if (normalResult == 1) {
				CtrlManager.getInstance().openWaittingPopUpBox(
						"恭喜！坐骑训练非常成功！");
			} else {
				CtrlManager.getInstance().openWaittingPopUpBox("可惜，差一点训练成功。");
			}
			equipItem.itemRefinepLevel = resetLevel;
			updateUi(equipItem);
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * Lucky item chosen from refiningGrid. Null when none is selected.
	 */
	private GameItem vipItem;
	/**
	 * Lucky mode from the last button press, 0 to 2. It indexes vipItemName and vipItemId.
	 */
	int level = 0;

	public RefiningEquip() {
	}

	/**
	 * Header 2533 with player id and item place. The loading box waits for 2534 or 2511.
	 */
	private void sendRefinging4Horse(int id, byte itemPlace) {
		DataStream dataStream = new DataStream();
		dataStream.writeHeader(2533);
		dataStream.writeInt(id);
		dataStream.writeByte(itemPlace);
		dataStream.flush(MyCanvas.socket);
		CtrlManager.getInstance().startLoading("正在发送精炼消息...",
				new short[] { 2534, 2511 });
	}

	/**
	 * Levels below 8 cost (level + 1) * 100. Level 8 costs 900 + 100 = 1000, and level 9 or higher
	 * costs 0.
	 */
	private int getHorseRefineMoney() {
		return equipItem.itemRefinepLevel < 8 ? (equipItem.itemRefinepLevel + 1) * 100
				: ((equipItem.itemRefinepLevel < 9) ? (equipItem.itemRefinepLevel + 1) * 100 + 100
						: 0);
	}

	/**
	 * Indexed directly by level, so only levels 0 to 9 are valid.
	 */
	private String getHorseRefineSuccessRate() {
		String[] rate = { "90%", "80%", "70%", "50%", "40%", "30%", "20%",
				"10%", "6%", "0%" };
		return rate[equipItem.itemRefinepLevel];
	}

	/**
	 * Penalty bands: below 3, 3 to 5, 6 to 8, then 9 and above.
	 */
	private String getHorseRefinePunishment() {
		return equipItem.itemRefinepLevel < 3 ? "失败后训练等级降低1级。"
				: (equipItem.itemRefinepLevel < 6) ? "注意，失败后训练等级降低2级。"
						: (equipItem.itemRefinepLevel < 9) ? "警告！失败后训练等级降到0级！"
								: "该坐骑已训练到极限。";
	}

	/**
	 * Stone tables are indexed by tier 0 to 2, and each entry pairs with the bound variant at the
	 * same index.
	 */
	private String[] normalItemName = { "低级精炼石", "中级精炼石", "高级精炼石" };
	private int[] normalItemId = { 11196, 11197, 11198 };

	/**
	 * Index 0 is never looked up because lucky item checks run only when vipLevel is above 0.
	 */
	private String[] vipItemName = { "", "精炼幸运符", "保底幸运符" };
	private int[] vipItemId = { 0, 11209, 11210 };

	private String[] normalItemNameBind = { "低级精炼石（绑）", "中级精炼石（绑）",
			"高级精炼石（绑）" };
	private int[] normalItemIdBind = { 11333, 11334, 11335 };

	private String[] vipItemNameBind = { "", "精炼幸运符（绑）", "陈年擦刀布（绑）" };
	private int[] vipItemIdBind = { 0, 11339, 11340 };

	/**
	 * Returns the type id of the unbound stone when present, otherwise the bound one, otherwise
	 * -1. The item itself is not returned.
	 */
	private int findNormalItem(int refineLevel) {
		int refineCostItem = normalItemId[refineLevel];
		int refineCostItemBind = normalItemIdBind[refineLevel];
		GameItem aItem = Bag.getInstance()
				.findGameItemByTypeID(refineCostItem);
		GameItem aItemBind = Bag.getInstance().findGameItemByTypeID(
				refineCostItemBind);
		return aItem != null ? aItem.itemTypeId : (aItemBind != null ? aItemBind.itemTypeId
				: -1);
	}

	/**
	 * Same preference as findNormalItem: unbound before bound, and -1 when neither is in the bag.
	 */
	private int findVipItemId(int vipLevel) {
		int refineCostItem = vipItemId[vipLevel];
		GameItem aItem = Bag.getInstance()
				.findGameItemByTypeID(refineCostItem);
		int refineCostItemBind = vipItemIdBind[vipLevel];
		GameItem aItemBind = Bag.getInstance().findGameItemByTypeID(
				refineCostItemBind);
		return aItem != null ? aItem.itemTypeId : (aItemBind != null ? aItemBind.itemTypeId
				: -1);
	}
}
