/*
 * Runs an NPC shop window with a store grid and a bag grid side by side, plus popup menus for
 * viewing, buying, selling and arranging items. onInit wires up the controls, creates an
 * NpcStoreModel, registers this screen as its observer and shows a loading prompt while shop data
 * is requested. Packets go to the model through handle, and model, Bag or MyRole notifications
 * arrive in update(Object), which rebuilds the grids. Key presses and control events open one of
 * two popup lists, and lastFocusId records the control that should get focus back when the popup
 * closes. Purchases check the model's money and the bag's free space before sending a buy request
 * or asking for a quantity.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.util.Assert;
import com.jalrofen.sking.util.Const;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.MyRole;
import ixvobex.model.NpcStoreModel;
import ixvobex.ui.Edit;
import ixvobex.windows.popbox.ItemDetailScreen;

public class NpcStoreScreen extends ScreenBase {
	/**
	 * Control ids used with getCtrl and setFocusedId; the grids' upID and downID links also use
	 * these values.
	 */
	public final int UID_CUSTOMSCREEN103 = 5200;
	public final int UID_STATIC47 = 5201;
	public final int UID_STATIC48 = 5202;
	public final int UID_STATIC102 = 5203;
	public final int UID_GRIDBAG = 5204;
	public final int UID_SCROLLTEXT = 5205;
	public final int UID_STATIC37 = 5206;
	public final int UID_IMAGEBOX40 = 5207;
	public final int UID_IMAGEBOX41 = 5208;
	public final int UID_DIGITDIAMOND = 5209;
	public final int UID_DIGITX = 5210;
	public final int UID_STRINGPOPUPBAG = 5211;
	public final int UID_IMAGEBOX100 = 5212;
	public final int UID_IMAGEBOX97 = 5213;
	public final int UID_IMAGEBOX99 = 5214;
	public final int UID_IMAGEBOX98 = 5215;
	public final int UID_GRIDSTORE = 5216;
	public final int UID_STRINGPOPUPSTORE = 5217;
	public final int UID_IMAGEBOX47 = 5218;
	public final int UID_DIGITGOLD = 5219;
	public final int UID_IMAGEBOX145 = 5220;
	public final int UID_IMAGEBOX143 = 5221;
	public final int UID_IMAGEBOX144 = 5222;
	public final int UID_TABTITLE = 5223;

	private Grid bagGrid = null;
	private Grid storeGrid = null;
	private Digit goldDigit = null;
	private Digit bagSpaceDigit = null;
	private TabList tablist = null;
	private ScrollTextEx scrollInfo = null;
	private StringList bagPopupList = null;
	private StringList storePopupList = null;
	private NpcStoreModel model = null;
	private ImageBox moneyTypeBox = null;
	/**
	 * Keyed by GameItem; only the presence of a key matters. A stored key stops showItemDetail
	 * from sending a second detail request for the same item while this screen exists.
	 */
	Hashtable requestTable = new Hashtable();
	/**
	 * Focus to restore when a popup closes; activeBagGridList and activeStoreList set it just
	 * before they move focus to their popup.
	 */
	private int lastFocusId;
	int helpTimer = 0;
	boolean showHelp = true;

	public NpcStoreScreen() {
		super();

		// Defaults to the store grid, so closing a popup before any was opened returns focus
		// there.
		this.lastFocusId = UID_GRIDSTORE;
	}

	public boolean onInit() {
		((Digit) getCtrl(UID_DIGITGOLD)).setText("");
		((Digit) getCtrl(UID_DIGITX)).setText("");
		/* 帮助数据初始化 */
		enableHelp = ixvobex.MyCanvas.getInstance().showStoreScreenHelpCount++ < 2;
		helpContent = AdvancedString
				.createAdvancedString(
						"上下键：切换物品NEWLINE左右键：切换物品NEWLINE*/#键：种类翻页NEWLINE中键：查看、购买NEWLINE左软键：菜单NEWLINE右软键：关闭界面",
						Const.UI_RES_SCREEN_WIDTH - 60);
		super.onInit();
		useDirtyRect = true;

		this.moneyTypeBox = (ImageBox) (this.getCtrl(UID_IMAGEBOX47));
		// The diamond icon and digit stay hidden; the single currency box kept in moneyTypeBox is
		// switched in updateStoreUi instead.
		this.getCtrl(UID_IMAGEBOX41).hide();
		this.getCtrl(UID_DIGITDIAMOND).hide();

		this.bagGrid = (Grid) (this.getCtrl(UID_GRIDBAG));
		this.storeGrid = (Grid) (this.getCtrl(UID_GRIDSTORE));

		this.goldDigit = (Digit) (this.getCtrl(UID_DIGITGOLD));
		this.bagSpaceDigit = (Digit) (this.getCtrl(UID_DIGITX));

		this.tablist = (TabList) getCtrl(UID_TABTITLE);
		// A tab change copies tablist.getCurIndex() into model.currentType, so the tab order set
		// here is the type index the model sees.
		tablist.setImage(tablist.width, 3, new String[] { "装备", "药品",
				"其他" }, new byte[] { 0, 1, 5 });

		this.scrollInfo = (ScrollTextEx) (this.getCtrl(UID_SCROLLTEXT));

		this.bagPopupList = (StringList) this.getCtrl(UID_STRINGPOPUPBAG);
		this.storePopupList = (StringList) this.getCtrl(UID_STRINGPOPUPSTORE);
		this.bagPopupList.hide();
		this.storePopupList.hide();
		// Index 0 is view and index 1 is buy, which matches the switch in onStorePopupMenuClicked.
		this.storePopupList.addStringArray(new String[] { "2.查看", "1.购买" });
		this.moveToTop(this.bagPopupList);
		this.moveToTop(this.storePopupList);

		// Worked example: with LINEHEIGHT 20 and border 4 this gives (20+4)*2 = 48 pixels, enough
		// for the two fixed entries.
		this.storePopupList.height = (this.storePopupList.LINEHEIGHT + this.storePopupList
				.getOffsetBorderH()) * 2;

		// An empty bag triggers a request keyed by the player id before the grids are first drawn.
		if (Bag.getInstance().isEmpty()) {
			RequestMaker.sendReqestPackage(MyCanvas.player.id);
		}
		MyRole player = MyCanvas.player;
		// This is a first value only; updateBagUi later replaces it with model.getMoney().
		goldDigit.setText("" + player.getProperty().silverCoin);

		this.scrollInfo.addText(AdvancedString.color(0) + "中键买卖，0键切换窗口 * 标签前翻 # 标签后翻", -1);
		this.setFocusedId(this.UID_GRIDSTORE);

		// Up and down on either grid jump to the other grid, so vertical navigation toggles
		// between store and bag.
		this.storeGrid.upID = this.UID_GRIDBAG;
		this.storeGrid.downID = this.UID_GRIDBAG;
		this.bagGrid.upID = this.UID_GRIDSTORE;
		this.bagGrid.downID = this.UID_GRIDSTORE;
		// The model is observed before clear() runs, and updateUi then draws an empty store of at
		// least 36 cells and the current bag before any shop data arrives.
		model = new NpcStoreModel();
		model.addObserver(this);
		model.clear();
		this.updateUi();

		CtrlManager.getInstance().startLoading("正在请求商店信息...",
				new short[] { 2804 });
		Global.gSoundScript.playEventSound(107, null);
		return true;
	}

	/** 查看物品详细信息。 */
	private void showItemDetail(GameItem item, boolean inBag) {
		// currentItem is set even when item is null.
		this.model.currentItem = item;
		if (item != null) {
			CtrlManager.getInstance().openItemDetailPopUpBox(
					item.showGameItemDetail(), this);
			// Only the first view of a given item can send a request; later views just reopen the
			// popup. For bag items the request is also skipped when detailString is already
			// filled, while store items always request on first view, using the model's npc id.
			if (requestTable.get(item) == null) {
				requestTable.put(item, new Integer(0));
				if (inBag) {
					ItemDetailScreen.currentGameItem = item;
					if (item.detailString == null) {
						RequestMaker.sendItemDetial(MyCanvas.player.id,
								item.itemTypeId);
						CtrlManager.getInstance().startLoading("正在请求详细查看信息...",
								new short[] { 2513 });
					}
				} else {
					RequestMaker.sendShopItemInfo(MyCanvas.player.id, model
							.getNpcId(), item.itemTypeId);
					CtrlManager.getInstance().startLoading("正在请求详细查看信息...",
							new short[] { 2806 });
				}
			}
		} else {
			CtrlManager.getInstance().openWaittingPopUpBox("该位置没有道具！");
		}
	}

	public void destroy() {
		super.destroy();
		// Clears the shared sprite cache after the base teardown.
		GameImage.cleanBspriteCache();
	}

	public void draw(Graphics g) {
		super.draw(g);
		// The focused grid's bubble is drawn only while the item detail screen is not showing, and
		// at most one grid draws it.
		if (!ItemDetailScreen.getItemDetailScreen()) {
			if (this.bagGrid.isFocused()) {
				this.bagGrid.drawPopBox(g);
			} else if (this.storeGrid.isFocused()) {
				this.storeGrid.drawPopBox(g);
			}
		}
	}

	/*************************
	 * 包处理函数内对派发的消息进行处理
	 */
	public boolean handle(Packet packet) {
		// The model's return value tells the dispatcher whether this packet was consumed.
		return this.model.handle(packet);
	}

	/*************************
	 * 按键处理
	 */
	public void keyPressed(int clickKey) {
		// Keys 11 and 12 move the tab, then set model.currentType to match before the store grid
		// is rebuilt.
		if (clickKey == 11) {
			this.tablist.moveLeft();
			model.currentType = this.tablist.getCurIndex();
			this.updateStoreUi();
			touchDirty();
		} else if (clickKey == 12) {
			this.tablist.moveRight();
			model.currentType = this.tablist.getCurIndex();
			this.updateStoreUi();
			touchDirty();
		} else if (clickKey == 1) {
			// Key 1 toggles between the grids; moving to the bag closes both popups, while moving
			// back to the store leaves them as they are.
			if (!this.bagGrid.isFocused()) {
				disactiveCtrl(this.bagPopupList);
				disactiveCtrl(this.storePopupList);
				this.setFocusedId(bagGrid.getID());
			} else {
				this.setFocusedId(storeGrid.getID());
			}
		} else if (clickKey == 19) {
			// Key 19 closes whichever popup is visible and restores the saved focus; with no popup
			// open it passes -1 to openFile.
			if (this.bagPopupList.isVisible()) {
                this.bagPopupList.hide();
                this.setFocusedId(this.lastFocusId);
                touchDirty();
			} else if(this.storePopupList.isVisible()) {
                this.storePopupList.hide();
                this.setFocusedId(this.lastFocusId);
                touchDirty();
			} else {
			    CtrlManager.getInstance().openFile(-1);
	        }
		} else if (clickKey == 18) {
			// Key 18 confirms. The bag popup acts on the selected text and the store popup on the
			// selected index; with no popup open, it opens the popup for the focused grid.
			if (this.bagPopupList.isVisible()) {
				this.bagPopupList.hide();
				this.onBagPopupMenuClicked(this.bagPopupList.getSelString());
				this.setFocusedId(lastFocusId);
			} else if (this.storePopupList.isVisible()) {
				this.storePopupList.hide();
				this.onStorePopupMenuClicked(this.storePopupList.getSelIndex());
				this.setFocusedId(lastFocusId);
			} else if (this.bagGrid.isFocused()) {
				this.activeBagGridList();
			} else if (this.storeGrid.isFocused()) {
				this.activeStoreList();
			}
		}
	}
	/**
	 * 通知性事件的处理。
	 * @param eventType CMID
	 * @param obj
	 */
	public void notifyEvent(byte eventType, ItemBase obj) {
		// This check runs first and does not return, so the event still goes through the popup and
		// grid handling below.
		if (eventType == 7 && obj.getID() == 10378) {
			CtrlManager.getInstance().openFile(-1);
		}

		// While a popup is visible, only events from that popup are acted on and all others are
		// ignored.
		if (this.bagPopupList.isVisible()) {
			if (obj == this.bagPopupList) {
				this.bagPopupList.hide();
				this.onBagPopupMenuClicked(this.bagPopupList.getSelString());
				this.setFocusedId(lastFocusId);
			}
		} else if (this.storePopupList.isVisible()) {
			if (obj == this.storePopupList) {
				this.storePopupList.hide();
				this.onStorePopupMenuClicked(this.storePopupList.getSelIndex());
				this.setFocusedId(lastFocusId);
			}
		} else {
			if (obj == this.bagGrid) {
				switch (eventType) {
				case 2:
					this.activeBagGridList();
					break;
				}
			} else if (obj == this.storeGrid) {
				switch (eventType) {
				case 2:
					this.activeStoreList();
					break;
				}
			}else if(eventType==5){
				/** 【NPC商店】---购买物品 */
				int num = ((Edit) obj).getNumberString();
				int index = this.storeGrid.getcurGridIndex();
				GameItem item = model.getGameItem(index);
				// 根据个Npc商店提供的信息进行购买。
				if (item != null) {
					if(num>0 && num<=99){
						model.sendBuyItem(item.itemTypeId, num);
					}else{
						CtrlManager.getInstance().openWaittingPopUpBox("数量错误，请重新输入！");
					}
				} else {
					CtrlManager.getInstance().openWaittingPopUpBox("该位置没有道具！");
				}
			}else if(obj.getID() == UID_IMAGEBOX143){
			    if(this.storeGrid.isFocused()) {
                    int index = this.storeGrid.getcurGridIndex();
                    GameItem item = model.getGameItem(index);
                    // 根据个Npc商店提供的信息进行购买。
                    if (item != null) {
                        onStorePopupMenuClicked(1);
                    }
			    }
		    }else if(obj.getID() == UID_TABTITLE){
			    /** 【NPC商店】---切换页面 */
			    model.currentType = this.tablist.getCurIndex();
			    this.updateStoreUi();
			    this.touchDirty();
		    }else if(eventType==6){
			    // Event 6 puts focus back on the store grid.
			    this.setCtrlFocus(storeGrid);
		    }

			// Checked apart from the chain above, so it sends a sell for the bag grid's current
			// cell whichever branch ran.
			if (eventType == 3) {
				/** 【NPC商店】---出售物品 */
				this.model.sendSellItem(this.bagGrid.getcurGridIndex());
			}
		}
	}

	/**
	 * Dispatches on the entry text, so the labels must match those added in activeBagGridList and
	 * passed from update(int...). Items with itemQuality 2 or more get a confirm box instead of an
	 * immediate sell. For arranging, code 2 shows the empty-bag message and any other code shows a
	 * loading prompt.
	 */
	private void onBagPopupMenuClicked(String txt) {
		disactiveCtrl(this.bagPopupList);
		int gridIndex = this.bagGrid.getcurGridIndex();
		Bag bag = Bag.getInstance();
		GameItem item = bag.getGameItem(gridIndex);
		if (txt.equals("2.查看")) {
			this.showItemDetail(item, true);
		} else if (txt.equals("1.卖出")) {
			if (item != null) {
				if(item.itemQuality >= 2)
					CtrlManager.getInstance().openConfirmPopUpBox(this,"",
							"确定要出售"+item.itemName+"？");
				else
					model.sendSellItem(gridIndex);
			}else{
				CtrlManager.getInstance().openWaittingPopUpBox("该位置没有道具！");
			}
		} else if(txt.equals("5.整理")){
			int code = bag.sendRequestArrange();
			if (code == 2) {
				CtrlManager.getInstance().openWaittingPopUpBox("空背包无需整理！");
			} else {
				CtrlManager.getInstance().startLoading("正在整理中...",
						new short[] { 2504 });
			}
		}
        // When reached from a popup, the caller's setFocusedId(lastFocusId) runs after this and
        // decides the final focus.
        setCtrlFocus(bagGrid);
	}

	/**
	 * Only one unit's price is checked here: with money 50 and price 60 the shortage message
	 * appears. Item types 1 and 9 buy exactly one unit without asking. Other types open a quantity
	 * input, passed 2 when moneyType is 2 and 1 otherwise.
	 */
	private void onStorePopupMenuClicked(int index) {
		disactiveCtrl(storePopupList);
		int gridIndex = this.storeGrid.getcurGridIndex();
		GameItem item = model.getGameItem(gridIndex);
		switch (index) {
		case 0: // 查看
			showItemDetail(item, false);
			break;
		case 1: // 买物品
			if (item != null) {
				int price = item.itemPrice;
				int money = model.getMoney();
				if (money >= price) {
					if (!Bag.getInstance().isFull()) {
						if (item.getItemType() == 1
								|| item.getItemType() == 9) {
							model.sendBuyItem(item.itemTypeId, 1);
						} else {
							if(model.moneyType == 2){
								CtrlManager.getInstance().openInputPopUpBox(this,
										"请输入购买数量：", item.itemName, 2, price);
							}
							else{
								CtrlManager.getInstance().openInputPopUpBox(this,
										"请输入购买数量：", item.itemName, 1, price);
							}
						}
					} else {
						CtrlManager.getInstance().openWaittingPopUpBox(
								"背包空间不足，请整理背包！");
					}
				} else {
					CtrlManager.getInstance().openWaittingPopUpBox(
							model.getMoneyName() + "不足，请重新购买！");
				}
			}else{
				CtrlManager.getInstance().openWaittingPopUpBox("该位置没有道具！");
			}
			break;
		}
        setCtrlFocus(storeGrid);
	}

	private void updateUi() {
		this.updateBagUi();
		this.updateStoreUi();
	}

	private void updateStoreUi() {
		// The grid never has fewer than 36 cells. For example, 20 goods give 36 cells with 16
		// cleared, and 40 goods give 40 cells. Clearing empty cells removes leftovers from the
		// previous tab.
		int size = Math.max(36, model.getStoreSize());
		this.storeGrid.setGridAmount(size);
		for (int i = 0; i < size; i++) {
			GameItem item = model.getGameItem(i);
			if (item != null) {
				this.storeGrid.setData(i, item.itemImageIndex, MyCanvas
						.getItemSpriteName(item.itemType), item.itemNum, item
						.makeBubbleStringWithPrice(), -1, item);
			} else {
				this.storeGrid.delGridData(i);
			}
		}
		// Only the non-2 branch reloads the image and aligns the box with the bag grid's x
		// position; moneyType 2 only changes the frame index.
		if(model.moneyType == 2){
			this.moneyTypeBox.imgIndex = 0;
		}
		else{
			this.moneyTypeBox.px = this.bagGrid.px;
			this.moneyTypeBox.image = GameImage.createOverAllGameImageFalse("uires/_biaoshi60");
			this.moneyTypeBox.imgIndex = 10;
		}
	}

	private void updateBagUi() {
		Bag bag = Bag.getInstance();
		// The bag grid is sized to the bag's capacity, and the digit reads count/size, for example
		// 12/40.
		this.bagGrid.setGridAmount(bag.size());
		for (int i = 0; i < bag.size(); i++) {
			GameItem item = bag.getGameItem(i);
			if (item != null) {
				this.bagGrid.setData(i, item.itemImageIndex, MyCanvas
						.getItemSpriteName(item.itemType), item.itemNum, item
						.makeBubbleStringWithPrice(), -1, item);
			} else {
				this.bagGrid.delGridData(i);
			}
		}
		this.bagSpaceDigit.setText(bag.count() + "/" + bag.size());
		MyRole player = MyCanvas.player;
		int money = model.getMoney();
		goldDigit.setText(String.valueOf(money));
	}

	public void update( Object observeable) {
		if (observeable instanceof Bag) {
			updateBagUi();
		} else if (observeable instanceof NpcStoreModel) {
			// 如果当前页没有商品，则跳到有商品的页。
			if (model.getStoreSize() == 0) {
				// 防止类型没有时候，切到陷入死循环。
				int tempInt = model.getTypeSize();
				for (int i = 0; i < tempInt; i++) {
					if (model.getStoreSize() != 0) {
						break;
					}
					tablist.moveRight();
					model.currentType = this.tablist.getCurIndex();
				}
			}
			this.updateStoreUi();
			this.updateBagUi();
			this.touchDirty();
		} else if (observeable instanceof MyRole) {
			updateBagUi();
		}
	}

	/**
	 * Keys 3, 2 and 6 act directly on the focused grid or its popup without opening a menu; every
	 * other key goes to the base class.
	 */
	public void update( int key,  int clickKey,
			int nKeyx,  int nKeyy,  int fxDeltatTime) {
		if (clickKey == 3){// 查看
			if (this.bagGrid.isFocused() || this.bagPopupList.isFocused()) {
				this.onBagPopupMenuClicked("2.查看");
			} else if (this.storeGrid.isFocused()
					|| this.storePopupList.isFocused()) {
				this.onStorePopupMenuClicked(0);
			}
		} else if (clickKey==2){// 卖出或购买
			if (this.bagGrid.isFocused() || this.bagPopupList.isFocused()) {
				this.onBagPopupMenuClicked("1.卖出");
			} else if (this.storeGrid.isFocused()
					|| this.storePopupList.isFocused()) {
				this.onStorePopupMenuClicked(1);
			}
		} else if (clickKey==6){// 整理背包
			if (this.bagGrid.isFocused() || this.bagPopupList.isFocused()) {
				this.onBagPopupMenuClicked("5.整理");
			}
		} else {// 不相关的命令交给父类处理
			super.update(key, clickKey, nKeyx, nKeyy, fxDeltatTime);
		}
	}

	/**
	 * Writes a static field, so the value is shared by every NpcStoreModel instance.
	 */
	void setNPCID( int vNpcId) {
		NpcStoreModel.npcId = vNpcId;
	}

	private void activeBagGridList() {
		int gridIndex = this.bagGrid.getcurGridIndex();
		Bag bag = Bag.getInstance();
		// An empty bag opens no menu. A filled cell gets three entries and an empty cell only
		// arrange, with height LINEHEIGHT*n plus twice the border, for example 20*3+2*4 = 68.
		if (!bag.isEmpty()) {
			lastFocusId = this.getfocusedID();
			bagPopupList.clean();
			GameItem item = bag.getGameItem(gridIndex);
			if (item != null) {
				bagPopupList.addStringArray(new String[] { "2.查看", "1.卖出", "5.整理" });
				bagPopupList.height = bagPopupList.LINEHEIGHT * 3
						+ bagPopupList.getOffsetBorderH() * 2;
			} else {
				bagPopupList.addStringArray(new String[] { "5.整理" });
				bagPopupList.height = bagPopupList.LINEHEIGHT
						+ bagPopupList.getOffsetBorderH() * 2;
			}
			bagPopupList.setVisible(true);
			Assert.doAssert(bagPopupList.getMaxlineCount() > 0, "弹出菜单不应该是空的！");
			bagPopupList.setSelPos(0);
			this.setFocusedId(UID_STRINGPOPUPBAG);
		}
	}

	/**
	 * Always opens, even on an empty cell; the empty-cell check happens later in
	 * onStorePopupMenuClicked.
	 */
	private void activeStoreList() {
		lastFocusId = this.getfocusedID();
		storePopupList.setVisible(true);
		Assert.doAssert(storePopupList.getMaxlineCount() > 0, "弹出菜单不应该是空的！");
		storePopupList.setSelPos(0);
		this.setFocusedId(UID_STRINGPOPUPSTORE);
	}
}
