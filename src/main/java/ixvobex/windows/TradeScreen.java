/*
 * Runs a two-party trade window with a bag grid on one side and, for both the local player and the
 * trade partner, a trade grid, a money edit and a lock icon. Key presses, touch events and the
 * pop-up command list reach keyPressed, notifyEvent and processLeftList. Those move items between
 * the bag grid and the own trade grid and pass money, lock and cancel requests to a TradeModel.
 * Callbacks come in through update(Object), which redraws the bag, the partner's side or an item
 * detail, depending on the notifying object's type. lastGrid and the bag cells' background colours
 * decide which commands apply.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.model.TradeModel;
import ixvobex.ui.Edit;
import ixvobex.windows.popbox.ItemDetailScreen;

public class TradeScreen extends ScreenBase {
	private TradeModel aTradeModel;
	private Grid gridUi; // 背包窗体
	private StringList leftList;
	/**
	 * Several loops in onInit reach these controls as a base ID plus an offset, so the offsets
	 * must stay consecutive: UID_DIGIT89..UID_DIGIT92 are 1618..1620, and UID_GRID84/UID_GRID85
	 * are 1606/1607.
	 */
	public final int UID_CUSTOMSCREEN103 = 1600;
	public final int UID_IMAGEBOX1032 = 1615;
	public final int UID_STATIC1033 = 1601;
	public final int UID_STATIC64 = 1613;
	public final int UID_IMAGEBOX86 = 1608;
	public final int UID_EDIT103 = 1609;
	public final int UID_GRID84 = 1606;
	public final int UID_STATIC62 = 1604;
	public final int UID_STATIC1034 = 1602;
	public final int UID_IMAGEBOX107 = 1612;
	public final int UID_STATIC108 = 1614;
	public final int UID_IMAGEBOX87 = 1610;
	public final int UID_EDIT106 = 1611;
	public final int UID_STATIC63 = 1605;
	public final int UID_STATIC1035 = 1603;
	public final int UID_IMAGEBOX88 = 1616;
	public final int UID_DIGIT89 = 1618;
	public final int UID_IMAGEBOX90 = 1617;
	public final int UID_DIGIT91 = 1619;
	public final int UID_DIGIT92 = 1620;
	public final int UID_STATIC102 = 1625;
	public final int UID_GRID85 = 1607;
	public final int UID_GRID93 = 1621;
	public final int UID_STRINGLIST113 = 1626;
	public final int UID_IMAGEBOX1036 = 1623;
	public final int UID_IMAGEBOX1037 = 1624;
	public final int UID_SCROLLTEXTEX94 = 1622;
	private Grid[] tradeGrid = new Grid[2]; //0自己交易格子，1对方交易格子
	private Edit[] tradeEdit = new Edit[2]; //0自己交易金钱输入框，1对方交易金钱
	private ImageBox[] tradeLock = new ImageBox[2]; //0自己交易锁，1对方交易锁；imgIndex 0没锁，1锁了
	private Digit[] money = new Digit[3]; //0自己金钱，1元宝数，2背包剩余容量
	/**
	 * Set by notifyEvent for event types 16 and 2, and for type 18 when the source is a Grid;
	 * while it is null the soft key does nothing unless the command list is visible.
	 */
	Grid lastGrid = null;
	public boolean onInit()
	{
		// Blanks the three digit controls 1618..1620, which are refilled with real values at the
		// end of onInit.
		for (int i = 0;i<3;i++) ((Digit)getCtrl(i + UID_DIGIT89)).setText("");
		((Edit)getCtrl(UID_EDIT103)).setEditString("");
		((Edit)getCtrl(UID_EDIT106)).setEditString("");
		((Static)getCtrl(UID_STATIC62)).setText("");//设置窗体1上角的player名称
		((Static)getCtrl(UID_STATIC63)).setText("");//设置窗体2上角的player名称
		gridUi = (Grid)getCtrl(UID_GRID93);
		// Index 0 becomes UID_GRID84 (own slots) and index 1 UID_GRID85 (partner slots).
		for (int i = 0;i < 2;i++) tradeGrid[i] = (Grid)getCtrl(i + UID_GRID84);
		for (int i = 0;i < 2;i++){
			// i + UID_STATIC64 yields 1613 and 1614, that is UID_STATIC64 and UID_STATIC108, so
			// the lock icon with index 0 is also the control notifyEvent treats as the lock
			// button.
			tradeLock[i] = (ImageBox)getCtrl(i + UID_STATIC64);
			tradeLock[i].setMode(262144, true);
		}
		for (int i = 0;i < 3;i++) money[i] = (Digit)getCtrl(i + UID_DIGIT89);	
		(tradeEdit[0] = (Edit)getCtrl(UID_EDIT103)).setEditString("0");
		tradeEdit[0].setInputType(2);
		tradeEdit[1] = (Edit)getCtrl(UID_EDIT106);
		// Raised to the top so the pop-up command list draws over the grids.
		moveToTop(leftList = (StringList)getCtrl(UID_STRINGLIST113));
		aTradeModel = new TradeModel();
		// A fresh model is built on every init, and this screen is registered so model changes
		// arrive through update(Object).
		aTradeModel.addObserver(this);
		gridUi.setGridAmount(Bag.getInstance().size());
		updateBagUi();
		money[0].setText("" + aTradeModel.myTotalMoney);
		money[1].setText("" + MyCanvas.player.yuanbao);
		// Shows free slots over capacity; for example, a bag of size 40 holding 25 items shows
		// "15/40".
		money[2].setText(((Bag.getInstance().size()) - (Bag.getInstance().count())) + "/" + (Bag.getInstance().size()));
		return super.onInit();
	}
	public void update(int keyc,int repeat,int offsetx,int offsety,int time)
	{
		// Once the own trade state is 3 (leaving the trade), input handling and redraw stop.
		if(aTradeModel.myTradeData.getTradeState() != 3){
			super.update(keyc,repeat,offsetx,offsety,time);
			touchDirty();		
		}
	}
	public void keyPressed(int nKey)
	{
		// Key 18 is also what the left shortcut button sends; if the command list is open it runs
		// the chosen command, otherwise it opens a list fitted to the last touched grid, and the
		// partner grid only ever gets the lock entry.
		if(nKey == 18){
			if(leftList.isVisible())
				processLeftList();
			else if(lastGrid == gridUi)
				activeBag();
			else if(lastGrid == tradeGrid[0])
				activeTrade();
			else if(lastGrid == tradeGrid[1])
				activeLeftList(null);		
		}else if(nKey == 19){
			// Sends state 3 and closes the screen at once, without waiting for a reply.
			RequestMaker.sendTradeState((byte)3);//退出自己取消交易
			CtrlManager.getInstance().openFile(-1);
		}
	}
	public void notifyEvent(byte type, ItemBase itemBase)
	{
		if(itemBase.getID() == 10465 && type == 7) //快捷按钮，同左软键
			keyPressed(18);
		else if(itemBase.getID() == 10345 && type == 7) //快捷按钮，同右软键
			keyPressed(19);
		else if(type == 16 || type == 2){
			// Types 16 and 2 cast the source to Grid without a check, while type 18 only records
			// it when it really is a Grid.
			lastGrid = (Grid)itemBase;
		}else if(type == 18 && itemBase instanceof Grid)
			lastGrid = (Grid)itemBase;
		// A type 2 event acts on the grid just recorded: a bag cell is offered for trade, an own
		// trade cell goes back to the bag, and a partner cell shows its detail.
		if(type == 2){
			if(lastGrid == gridUi)
				putOnGameItem();
			else if(lastGrid == tradeGrid[0])
				removeTradeItemToBag();
			else if(lastGrid == tradeGrid[1]){
				showOtherPlayerGridDetail();
			}
		}
		else if(itemBase.getID() == UID_EDIT103){
			// Clamps the typed amount to the player's silver coin; for example, typing 800 with
			// 500 coins leaves 500. If the model rejects the amount, the edit reverts to the
			// model's current trade money.
			if(tradeEdit[0].getNumberString() > MyCanvas.player.getProperty().silverCoin){
				tradeEdit[0].setEditString("" + MyCanvas.player.getProperty().silverCoin);
			}
			boolean b = aTradeModel.setTradeMoney(tradeEdit[0].getNumberString());
			if(!b)  tradeEdit[0].setEditString("" + aTradeModel.myTradeData.getTradeMoney());
			money[0].setText("" + aTradeModel.myTotalMoney);
		}
		else if(type == 5)
		{
			// Type 5 carries an Edit holding the split count and applies it to the bag item under
			// the cursor; a count of 0 or less is refused with a message.
			GameItem item = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
			int nSplitNum = ((Edit)itemBase).getNumberString();
			if (nSplitNum <= 0)
			{
				CtrlManager.openWaittingPopUpBox("分拆失败,分拆数量不能为0");
				return;
			}			
			
			RequestMaker.sendSplitItem(item.itemPlace,nSplitNum);			
			CtrlManager.startLoading("正在分拆物品...", new short[]{2502, 2511});
			// Focus goes back to the bag grid while the split reply is awaited.
			setCtrlFocus(gridUi);
		}
		else if(itemBase.getID() == UID_STATIC64 && type == 7){//锁定按钮
			lockTrade();
		}else if(type == 6){
			setCtrlFocus(gridUi);
		}else if(type == 3){//确认丢弃物品
			// Type 3 confirms discarding the bag item under the cursor; checkDiscard returns null
			// when discarding is allowed and an error message otherwise.
			GameItem aItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
			setCtrlFocus(gridUi);
			String errorMsg = aItem.checkDiscard();
			if (errorMsg == null) {
				RequestMaker.sendDeleteItem(aItem.itemPlace);
				CtrlManager.startLoading("丢弃物品...", new short[] {
					2508, 2047,
					2511 });
			} else {
				CtrlManager.openWaittingPopUpBox(errorMsg);
			}
		}else if(type == 4){
			setCtrlFocus(gridUi);
		}else if(type == 1){//选中菜单项
			processLeftList();
		}
	}
	public void putOnGameItem(){
		int nCurGrid = gridUi.getcurGridIndex();
		// Without this check, an item could be offered twice.
		if (gridUi.getGridDataBkColor(nCurGrid) >= 0)//有背景色的格子表示物品已放上交易栏
			return;
		// The model returns the trade slot it assigned, or a negative value if the item was not
		// taken.
		int index = aTradeModel.putOnGameItem(nCurGrid);
		if(index > -1)
			putOnItemToTradeGrid(tradeGrid[0], index, nCurGrid);
	}
	private void putOnItemToTradeGrid(Grid tradeGrid, int tradeGridIndex, int bagGridIndex){//bagGridIndex为格子号
		GameItem item = Bag.getInstance().getGameItem(bagGridIndex);//根据格子号获取物品
		// Bound items are never shown on the trade grid, even after the model has accepted them.
		if(item == null || tradeGridIndex < 0 || item.isBinding())//item有效性，如果tradeGridIndex无效或者item是专享，直接返回
			return;
		// Clearing the bag cell with this colour gives it the non-negative background that marks
		// it as placed.
		gridUi.delGridData(bagGridIndex, 0x00ff00ff);//根据格子号删除原格子数据
		// Any change to the offered goods drops both lock icons, so each side must lock again.
		tradeLock[0].imgIndex = 0;
		tradeLock[1].imgIndex = 0;
		AdvancedString bubbleString = item.makeBubbleString();
		//下面是显示气泡
		tradeGrid.setData(tradeGridIndex,//格子号tradeGridIndex
				item.itemImageIndex,//显示物品图标的第几个
				MyCanvas.getItemSpriteName(item.itemType),
				item.itemNum,//显示叠加个数
				bubbleString,//气泡显示内容
				((item.getItemType() == 1 || item.getItemType() == 9) ? Const.colorValArray[item.itemQuality] : -1),//设置格子里面字体颜色
				item);
	}
	public void removeTradeItemToBag(){
		int nCurGrid = tradeGrid[0].getcurGridIndex();
		// The own trade cell is cleared even when the model holds no item there.
		tradeGrid[0].delGridData(nCurGrid);
		GameItem aItem = aTradeModel.myTradeData.getTradeGameItem(nCurGrid);
		if(aItem != null){
			// Resetting the colour to -1 lets putOnGameItem accept this bag cell again.
			gridUi.setGridDataBkColor(aItem.itemPlace, -1);//恢复背包格子背景色
			aTradeModel.removeTradeItemToBag(nCurGrid);
			// Only the own icon is reset here; the partner's icon follows the model through
			// updateTradeUi.
			tradeLock[0].imgIndex = 0;
		}
	}
	public void lockTrade(){
		// Locking is ignored when already locked, so the model is not asked twice.
		if(aTradeModel.myTradeData.getTradeState() != 1){//1为已锁定
			aTradeModel.setMyTradeState((byte)1);
			tradeLock[0].imgIndex = 1;//显示锁定图标
		}
	}
	public void processLeftList(){	
		// Commands are matched by their menu text, so these strings must equal the ones built in
		// activeLeftList.
		String strCmd = leftList.getSelString();
		if(lastGrid == gridUi){
			GameItem aItem =  Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
			if(strCmd.equals("放上物品")){
				putOnGameItem();
			}
			else if(strCmd.equals("丢弃物品"))
				CtrlManager.getInstance().openConfirmPopUpBox(this, aItem.itemName, "是否丢弃？");
			else if(strCmd.equals("查看物品"))
				showBagDetail();
			else if(strCmd.equals("拆分物品"))
				CtrlManager.getInstance().openInputPopUpBox(this, "请输入分拆数量(" + (int)aItem.itemNum + ")", "", -1, -1);		
		}
		else if(lastGrid == tradeGrid[0]){
			if(strCmd.equals("卸下物品")){
				removeTradeItemToBag();
			}
			else if(strCmd.equals("查看物品"))
				showTradeGridDetail();
		}
		// Lock and cancel are handled for whichever grid was last touched.
		if(strCmd.equals("锁定交易")){
			// Repeats the money clamp from notifyEvent, so the locked amount matches what the edit
			// shows.
			if(tradeEdit[0].getNumberString() > MyCanvas.player.getProperty().silverCoin){
				tradeEdit[0].setEditString("" + MyCanvas.player.getProperty().silverCoin);
			}
			boolean b = aTradeModel.setTradeMoney(tradeEdit[0].getNumberString());
			if(!b)  tradeEdit[0].setEditString("" + aTradeModel.myTradeData.getTradeMoney());
			money[0].setText("" + aTradeModel.myTotalMoney);
			lockTrade();
		}else if(strCmd.equals("取消交易"))
			aTradeModel.setMyTradeState((byte)3); //3退出交易
		// The list is closed after every command, including unmatched ones.
		disactiveLeftList();
	}
	public void showTradeGridDetail(){//显示自己交易栏物品详情
		GameItem aItem = aTradeModel.myTradeData.getTradeGameItem(tradeGrid[0].getcurGridIndex());
		showDetailInfo(aItem, MyCanvas.player.id);//传入参数为当前窗口获得的焦点所指的物品
	}
	public void showOtherPlayerGridDetail(){//显示对方物品详情
		GameItem aItem = aTradeModel.otherTradeData.getTradeGameItem(tradeGrid[1].getcurGridIndex());
		// Empty partner cells are ignored.
		if(aItem != null)
			showDetailInfo(aItem, aTradeModel.otherTradeData.getTargetID());
	}
	public void showBagDetail(){//显示背包物品详情
		GameItem aItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
		showDetailInfo(aItem, MyCanvas.player.id);//传入参数为当前窗口获得的焦点所指的物品
	}
	public void activeBag(){
		GameItem aItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
		// A background below 0 means the item is still in the bag, so the full item menu is
		// offered; otherwise only locking is left.
		if(gridUi.getGridDataBkColor(gridUi.getcurGridIndex()) < 0)
			activeLeftList(aItem);//物品未放上交易栏
		else 
			activeLeftList(null);//物品已放上交易栏，只能锁定交易
	}
	public void activeTrade(){
		GameItem aItem = aTradeModel.myTradeData.getTradeGameItem(tradeGrid[0].getcurGridIndex());
		activeLeftList(aItem);
	}
	/**
	 * Rebuilds every bag cell. Cells whose item is placed, and empty cells, are cleared with their
	 * current background colour passed back, which keeps the placed mark while the icon is
	 * dropped.
	 */
	private void updateBagUi(){
		int size = Bag.getInstance().size();
		for(int i = 0;i < size;i++){
			GameItem aItem = Bag.getInstance().getGameItem(i);
			if(aItem != null && gridUi.getGridDataBkColor(i) < 0)
				addItemToBagGridUi(aItem);
			else
				gridUi.delGridData(i, gridUi.getGridDataBkColor(i));//根据格子号删除原格子数据。
		}
		money[2].setText(((Bag.getInstance().size()) - (Bag.getInstance().count())) + "/" + (Bag.getInstance().size()));
	}
	public void addItemToBagGridUi(GameItem aItem){
		// An item whose place lies outside the bag is only logged, not drawn.
		if(aItem.itemPlace < Bag.getInstance().size()){
			AdvancedString bubbleString = aItem.makeBubbleString();//显示信息物品详细
			gridUi.setData(aItem.itemPlace,//格子号
					aItem.itemImageIndex,//显示物品图标的第几个
					MyCanvas.getItemSpriteName(aItem.itemType),
					aItem.itemNum,//显示叠加个数
					bubbleString,//气泡显示内容
					(aItem.getItemType() == 1 || aItem.getItemType() == 9) ? Const.colorValArray[aItem.itemQuality] : -1,//设置格子里面字体颜色
					aItem);
		}
		else
			System.out.println("物品位置有错*******" + (int)aItem.itemPlace);
	}
	private void showDetailInfo(GameItem item, int targetID){//显示物品详情
		// Own items open the detail box at once, while a partner's item opens it only if a
		// description already exists.
		if(targetID == MyCanvas.player.id){
			CtrlManager.getInstance().openItemDetailPopUpBox(item.showGameItemDetail(), this);//弹出显示物品详情
		}else{
			if(item.showGameItemDetail() != null)//是否存在描述
				CtrlManager.getInstance().openItemDetailPopUpBox(item.showGameItemDetail(), this);
		}
		ItemDetailScreen.currentGameItem = item;
		// With no detail text cached, the detail is requested from the owner given by targetID.
		// Type 9 items are always requested again, using the local player's ID.
		if(item.detailString == null){//尚无详细描述则向服务器请求
			RequestMaker.sendItemDetial(targetID, item.itemTypeId);
			CtrlManager.getInstance().startLoading("正在请求详细查看信息...", new short[]{2513});
		}else if(item.getItemType() == 9){//9类物品重新请求
			RequestMaker.sendItemDetial(MyCanvas.player.id, item.itemTypeId);
			CtrlManager.getInstance().startLoading("正在请求详细查看信息...", new short[]{2513});
		}
	}
	//观察者回调
	public void update(Object observeable)
	{
		// Dispatches on the notifier's type: the bag redraws its grid, the model redraws the
		// partner side, and a GameItem carries a detail reply.
		if(observeable instanceof ixvobex.game.Bag)//观察参数类型判断
			updateBagUi();//刷新背包格子
		else if(observeable instanceof TradeModel)
			updateTradeUi();
		else if(observeable instanceof GameItem)
			showOtherPlayerDetail((GameItem)observeable);
		
	}
	public void showOtherPlayerDetail(GameItem aItem2){
		// The reply is matched to a partner slot by type ID and is used only when its itemLowID
		// equals the partner's ID; its description is added to that item before the box opens.
		GameItem aItem = aTradeModel.otherTradeData.getTradeGameItemTypeId(aItem2.itemTypeId);
		if(aItem != null && aItem2 != null){
			if(aItem2.itemLowID == aTradeModel.otherTradeData.getTargetID()){
				aItem.addGameItemDetail(aItem2.itemDescription);
				CtrlManager.getInstance().openItemDetailPopUpBox(aItem.showGameItemDetail(), this);
			}	
		}
	}
		//显示两个交易者的种种属性物品，钱，锁定
	public void updateTradeUi(){	
		// updateCurIndex names the partner slot that changed: an item is drawn there, otherwise
		// the slot is cleared.
		GameItem aItem = aTradeModel.otherTradeData.getTradeGameItem(aTradeModel.updateCurIndex);
		if(aItem != null){
			AdvancedString bubbleString = aItem.makeBubbleString();
			tradeGrid[1].setData(aTradeModel.updateCurIndex,//格子号
					aItem.itemImageIndex,//显示物品图标的第几个
					MyCanvas.getItemSpriteName(aItem.itemType),
					aItem.itemNum,//显示叠加个数
					bubbleString,//气泡显示内容
					(aItem.getItemType() == 1 || aItem.getItemType() == 9) ? Const.colorValArray[aItem.itemQuality] : -1,//设置格子里面字体颜色
					aItem);
		}else
			tradeGrid[1].delGridData(aTradeModel.updateCurIndex);
		tradeEdit[1].setEditString("" + aTradeModel.otherTradeData.getTradeMoney());
		// State 1 shows a lock and state 2 clears it, for either side; any other state leaves the
		// icon as it was.
		if(aTradeModel.otherTradeData.getTradeState() == 1)//测试其状态，1为已经锁定
			tradeLock[1].imgIndex = 1;
		if(aTradeModel.myTradeData.getTradeState() == 1)
			tradeLock[0].imgIndex = 1;
		if(aTradeModel.otherTradeData.getTradeState() == 2)
			tradeLock[1].imgIndex = 0;
		if(aTradeModel.myTradeData.getTradeState() == 2)
			tradeLock[0].imgIndex = 0; 
		// States 3 and 4 close the screen, and state 4 also reports a completed trade.
		if(aTradeModel.myTradeData.getTradeState() == 3 || aTradeModel.myTradeData.getTradeState() == 4){
			CtrlManager.getInstance().openFile(-1);
			if(aTradeModel.myTradeData.getTradeState() == 4)
				CtrlManager.getInstance().openWaittingPopUpBox("交易完成");
		}	
	}
	/**
	 * On the bag grid, an item of type 1 or 9 gets four entries and other items also get split;
	 * with no item, only locking is offered. On other grids, an item gets unload, view and cancel;
	 * otherwise only locking.
	 */
	public void activeLeftList(GameItem aItem){
		String[] aStrings = null;
		if(gridUi == lastGrid){
			if(aItem != null){
				if(aItem.getItemType() == 1 || aItem.getItemType() == 9){//1类和9类
					aStrings = new String[]{
							"放上物品",
							"丢弃物品",
							"查看物品",
							"锁定交易"
					};
				}
				else{
					aStrings = new String[]{
							"放上物品",
							"丢弃物品",
							"查看物品",
							"锁定交易",
							"拆分物品"
					};
				}
			}
			else{
				aStrings = new String[]{
						"锁定交易"
				};
			}
		}else{
			if(aItem != null){
				aStrings = new String[]{
						"卸下物品",
						"查看物品",
						"取消交易"
				};
			}else{
				aStrings = new String[]{
						"锁定交易"
				};
			}
		}
		this.leftList.clean();
		// The list height fits the entries and is centred vertically; for example, with 3 entries,
		// a line height of 20, a border of 4 and a screen height of 320, the height is 68 and the
		// top is (320-68)>>1 = 126.
		this.leftList.height = leftList.LINEHEIGHT * aStrings.length + (leftList.getBorderH() * 2);
		this.leftList.setProps(leftList.px, (Const.UI_RES_SCREEN_HEIGHT - leftList.height) >> 1, -1, -1);
		this.leftList.init();
		this.leftList.addStringArray(aStrings);
		this.leftList.setPerfectHeight4PopMenu();//窗体的定位、大小适应
		this.activeCtrl(UID_STRINGLIST113, true);
	}
	
	public void disactiveLeftList(){
		this.disactiveCtrl(UID_STRINGLIST113);
	}
	public void setTradeName(int targetID,String str){
		// Records the partner in the model and labels both panels: the local player's name on the
		// first, the partner's on the second.
		aTradeModel.setOtherTradeName(targetID, str);
		((Static)getCtrl(UID_STATIC62)).setText(MyCanvas.player.name);
		((Static)getCtrl(UID_STATIC63)).setText(str);
	}
	public boolean handle(Packet p){
		// Incoming packets are handed to the model, and its result is returned unchanged.
		return aTradeModel.handle(p);
	}
}
