/*
 * Shows a treasure box beside the player's bag: a box grid of items to pick, a bag grid with a
 * popup menu for viewing, sorting and discarding, and a countdown after which the screen closes.
 * onInit builds a BoxModel, registers the screen as its observer and starts a loading indicator.
 * Incoming packets pass through handle to the model, and the model's notifications reach
 * update(Object), which redraws both grids through updateUi and ends the loading. Each frame,
 * update advances the model's countdown through updateClock. initialize and destroy use the model,
 * so both depend on onInit having run first.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Assert;
import com.jalrofen.sking.util.StopWatch;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.model.BoxModel;
import ixvobex.windows.popbox.ItemDetailScreen;

public class BoxScreen extends ScreenBase {

	
	public final int UID_CUSTOMSCREEN107=0x13ec;
	public final int UID_STATIC108=0x13ed;
	public final int UID_STATIC109=0x13ee;
	public final int UID_BAG_GRID=0x13ef;
	public final int UID_CLOSE=0x13f0;
	public final int UID_BOX_GRID=0x13f1;
	public final int UID_TIME_CLOCK=0x13f2;
	public final int UID_TIME=0x13f3;
	public final int UID_PLAYER_NAME=0x13f4;
	public final int UID_PICK=0x13f5;
	public final int UID_POPUPMENU=0x13f6;
	public final int UID_DIGIT41=0x27a2;
	public final int UID_DIGIT42=0x27a3;
	public final int UID_DIGIT43=0x27a4;
	

	/**
	 * Both grids are looked up in onInit; draw, notifyEvent and updateUi dereference them without
	 * checks.
	 */
	private Grid boxGrid=null;
	private Grid bagGrid=null;
	/**
	 * Created in onInit, so handle returns false for every packet until then.
	 */
	private BoxModel model=null;
	
	public StringList popupMenu=null;
	
	/**
	 * Focus to restore when the popup menu closes; it is saved from the current focus just before
	 * the bag grid opens the menu.
	 */
	private int lastFocusId=UID_BOX_GRID;
	private Static playerNameStatic=null;
	
	private Digit timeStatic=null;
	private ImageBox timeClockStatic=null;
	
	/**
	 * Measures time since the last forced redraw; update restarts it each time it forces one.
	 */
	StopWatch updateTimer=new StopWatch();
	
	
	public BoxModel getModel(){
		return model;
	}
	
	public BoxScreen(){
		
	}
	
	public void destroy() {
		super.destroy();
		// Tells the server this box is closed, using the boxId that initialize stored.
		RequestMaker.sendCloseBox(MyCanvas.player.id, model.boxId);
		
	}

	public void draw(Graphics g) {
		super.draw(g);
		
		// While the item detail screen is up, neither grid's pop box is drawn.
		if(ItemDetailScreen.getItemDetailScreen())
			return;
		
		// drawPopBox returns whether something was drawn, so the bag grid's pop box appears only
		// when the box grid shows none.
		if(!boxGrid.drawPopBox(g)){
			bagGrid.drawPopBox(g);
		}
		
	}

	public boolean onInit() {
		
		playerNameStatic=(Static)getCtrl(UID_PLAYER_NAME);
		playerNameStatic.setText("");
		((Digit)getCtrl(UID_TIME)).setText("0");
		((Digit)getCtrl(UID_DIGIT41)).setText("0");
		((Digit)getCtrl(UID_DIGIT42)).setText("0");
		((Digit)getCtrl(UID_DIGIT43)).setText("1/1");
		
		fullScreen=false;
		useDirtyRect=true;
		
		// fullScreen and useDirtyRect are set before the base init runs.
		super.onInit();
		
		boxGrid=(Grid)getCtrl(UID_BOX_GRID);
		bagGrid=(Grid)getCtrl(UID_BAG_GRID);
		
		popupMenu=(StringList)getCtrl(UID_POPUPMENU);
		popupMenu.setMode(65536, false);
		popupMenu.setPerfectHeight4PopMenu();
		
		// The menu is raised above the grids and stays hidden until the bag grid opens it.
		moveToTop(popupMenu);
		popupMenu.hide();
		
		setFocusedId(UID_BOX_GRID);
		// Down from the box grid reaches the bag grid, and both up and down from the bag grid
		// return to it, so vertical moves alternate between the two grids.
		boxGrid.downID=UID_BAG_GRID;
		bagGrid.upID=UID_BOX_GRID;
		bagGrid.downID=UID_BOX_GRID;
		
		timeStatic=(Digit)getCtrl(UID_TIME);
		timeClockStatic=(ImageBox)getCtrl(UID_TIME_CLOCK);

		timeStatic.setText("0");
		playerNameStatic.setText("");
		
		// Bag contents are requested only while the local bag is empty.
		if(Bag.getInstance().isEmpty()){
			RequestMaker.sendReqestPackage(MyCanvas.player.id);
		}
		
		model=new BoxModel();
		model.addObserver(this);
		// The loading indicator stays up until the model notifies this screen and update(Object)
		// ends it.
		CtrlManager.startLoading("正在请求宝箱信息...", new short[]{2701});
		updateTimer.startTime();
		
		
		Global.gSoundScript.playEventSound(104,null);
		
		setFocusedId(boxGrid.getID());
		// Starting with the box grid lets the pick button work before any grid event has set
		// currentGrid.
		currentGrid=boxGrid;
		
		return true;
	}
	
	

	/**
	 * Advances the model's countdown and shows it with the low 8 bits dropped, so an fxTimeout of
	 * 7680 displays as 30; once it reaches zero or below, the screen is closed.
	 */
	public void updateClock(int fxTime){
		if(model!=null){
			model.update(fxTime);//更新宝箱的倒计时信息
			timeStatic.setText(""+(model.fxTimeout>>8));//更新界面中的倒计时文本
			if(model.fxTimeout<=0){
				// 关闭宝箱窗口
				CtrlManager.getInstance().showScreenBack2();
			}
		}
		
	}
	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
		super.update(key,clickKey, nKeyx, nKeyy, fxTime);
		updateClock(fxTime);
		
		updateTimer.endTime();
		// Forces a redraw once getTime reports more than 1000, so the countdown text refreshes
		// even when nothing else marks the screen dirty.
		if(updateTimer.getTime()>1000){
			touchDirty();
			updateTimer.startTime();
		}
	}
	/**
	 * 按键处理：
	 * 左软键拾取宝箱物品，右软键关闭界面或弹出菜单
	 */
	public void keyPressed(int clickKey) {
		
		// Key code 19 behaves differently while the popup is open: it only closes the menu and
		// restores the saved focus.
		if(!popupMenu.isVisible()){
			if(clickKey==19){
				CtrlManager.getInstance().openFile(-1);
			}else if(clickKey==18){
				// 排队拾取
				int position=boxGrid.getcurGridIndex();
				GameItem item=model.boxItem[position];
				if(null!=item){
					// Picking needs operationMode 1 and time remaining; otherwise a message
					// explains the refusal and nothing is sent.
					if(model.operationMode==1){
						//排队拾取
						if(model.fxTimeout>0){
							model.onPickItem(position);
							CtrlManager.startLoading("正在拾取中...", new short[]{2703,2047});
						}else{
							CtrlManager.openWaittingPopUpBox("操作时间结束，请重新排队！");
						}
						
					}else{
						CtrlManager.openWaittingPopUpBox("你没有拾取权限！");
					}
					
				}
			}
		}else{//关闭弹出菜单
			if(clickKey==19){
				popupMenu.hide();
				setFocusedId(lastFocusId);
			}
		}
	}
	/**
	 * The grid that last sent event 2 or 18; the pick and discard buttons check it so each acts
	 * only on its own grid.
	 */
	Grid currentGrid=null;
	
	public void notifyEvent(byte eventType, ItemBase obj) {

		
		if(eventType==2||eventType==18){
			if(obj instanceof Grid)
				currentGrid=(Grid)obj;
		}
		
		// These three button IDs are handled before the popup check and return early, so they work
		// whether or not the menu is open.
		if (eventType == 7 && obj.getID() == 10353) {
			if(currentGrid==boxGrid)
				keyPressed(18);//排队拾取
			else
				CtrlManager.openWaittingPopUpBox("请先选择宝箱内的物品！");
			
			return;
		}else if (eventType == 7 && obj.getID() == 10354) {
			// 丢弃背包物品
			if(currentGrid==bagGrid)
				onPopupMenuClicked(2);
			else
				CtrlManager.openWaittingPopUpBox("请先选择背包物品！");
				
			return;
		}else if(eventType==7&& obj.getID()==10355){
			CtrlManager.getInstance().openFile(-1);
			return;
		}
		
		
		if(!popupMenu.isVisible()){
			if (obj == boxGrid) {

				switch (eventType) {
				case 2://查看详细信息
				{
					int position=boxGrid.getcurGridIndex();
					GameItem item=model.boxItem[position];
					if(null!=item){
						
						CtrlManager.getInstance().openItemDetailPopUpBox(item.showGameItemDetail(), this);
						
						// Details are fetched from the server only when the item has no cached
						// detailString; the popup opens at once with what is known.
						if(item.detailString==null){
							RequestMaker.sendRequestBoxDetail(MyCanvas.player.id,model.boxId,item.itemLowID,item.itemHighID);
							CtrlManager.startLoading("正在请求详细查看信息...", new short[]{2707});
						}
					}
				 
				}
					break;
				}

			} else if (obj == bagGrid) {
				switch (eventType) {
				case 2:// 弹出菜单
					lastFocusId=getfocusedID();
					popupMenu.setVisible(true);
					// Row 0 is selected next, so the menu must have at least one line.
					Assert.doAssert(popupMenu.getMaxlineCount()>0, "弹出菜单不应该是空的！");
					popupMenu.setSelPos(0);
					setFocusedId(UID_POPUPMENU);
					break;
				}
			}
		}else{//popmenu
			// Any event from the open menu hides it, applies the selected row to the current bag
			// cell and returns focus.
			if (obj == popupMenu) {
				popupMenu.hide();
				onPopupMenuClicked(popupMenu.getSelIndex());
				setFocusedId(lastFocusId);
			}
		}
		
		
		// Event type 3 from any source discards the bag's current cell; it is checked after every
		// branch above.
		if(eventType==3){
			int grid=bagGrid.getcurGridIndex();
			doDiscardItem(grid);
		}
	}

	private void onPopupMenuClicked(int index) {
		// All three menu actions target the bag grid's currently selected cell.
		final int grid = bagGrid.getcurGridIndex();
		final Bag bag = Bag.getInstance();

		final GameItem item = bag.getGameItem(grid);

		
		switch (index) {

			case 0://查看详细信息
				showItemDetail(item);
				break;//查看详细信息
			case 1://整理
				final int result = bag.sendRequestArrange();
				// A result of 2 means the bag is empty, so no request is in flight and no loading
				// indicator is shown.
				if (result == 2) {
					CtrlManager.getInstance().openWaittingPopUpBox("空背包无需整理！");
				} else {
					CtrlManager.getInstance().startLoading("正在整理中...", new short[] { 2504 });
				}
				break;//整理
			case 2://丢弃
					
				final GameItem aItem = Bag.getInstance().getGameItem(grid);
				if(null!=aItem){
					
					// Only asks for confirmation here; the deletion itself happens in
					// doDiscardItem.
					CtrlManager.getInstance().openConfirmPopUpBox(this, aItem.itemName, "是否丢弃？");

				}else{
					CtrlManager.getInstance().openWaittingPopUpBox("格子里面没有物品！");
				}
				
				break;//丢弃
			default:
				break;
				
		}

	}
	
	/**
	 * Checks the item's own discard rules: checkDiscard returns an error text to show, or null to
	 * send the delete request for this cell.
	 */
	private void doDiscardItem(int grid){
		
		final GameItem aItem = Bag.getInstance().getGameItem(grid);
		if(null!=aItem){
			String errorMsg = aItem.checkDiscard();
			if(null!=errorMsg){
				CtrlManager.getInstance().openWaittingPopUpBox(errorMsg);
			}else{
				RequestMaker.sendDeleteItem(grid);
			}
		}else{
			CtrlManager.getInstance().openWaittingPopUpBox("格子里面没有物品！");
		}
		
	}

	public boolean handle(Packet packet) {
		if(model==null)
			return false;
		// The model decides whether it consumes the packet.
		return model.handle(packet);
	}



	/**
	 * Rebuilds all visible state from the player, the bag and the model, including the title,
	 * countdown, owner name and both grids.
	 */
	public void updateUi() {
		
		((Static)getCtrl(UID_PLAYER_NAME)).setText("");
		
		((Digit)getCtrl(UID_DIGIT41)).setText(""+MyCanvas.player.getProperty().silverCoin);
		((Digit)getCtrl(UID_DIGIT42)).setText(""+MyCanvas.player.yuanbao);
		((Digit)getCtrl(UID_DIGIT43)).setText(Bag.getInstance().count()+" / "+Bag.getInstance().size());

		// boxType indexes boxTypeName directly, so it must lie within that array.
		title=BoxModel.boxTypeName[model.boxType];
		
		timeStatic.setText(""+(model.fxTimeout>>8));//更新界面中的倒计时文本
		if(model.owner.length()>0){
			playerNameStatic.setText(model.owner);
		}else{
			playerNameStatic.setText("");
		}
		
		int i;
		GameItem item;
		// Empty box slots are cleared explicitly so a picked item's icon does not linger.
		for(i=0;i<model.boxItem.length;i++){
			item=model.boxItem[i];
			if(item!=null){
				boxGrid.setData(i,item.itemImageIndex,  MyCanvas.getItemSpriteName(item.itemType), item.itemNum, item.makeBubbleString(), -1,item);
			}else{
				boxGrid.delGridData(i);
			}
		}

		final Bag bag = Bag.getInstance();

		// The bag grid is resized before filling, so indices 0 to size-1 all exist.
		bagGrid.setGridAmount(bag.size());
		for (i = 0; i < bag.size(); i++) {
			item = bag.getGameItem(i);

			if (item != null) {
				bagGrid.setData(i, item.itemImageIndex, MyCanvas.getItemSpriteName(item.itemType), item.itemNum, item.makeBubbleString(), -1,item);
			} else {
				bagGrid.delGridData(i);
			}
		}
		
	}

	/**
	 * 显示物品详细信息
	 * @param item
	 */
	private void showItemDetail(GameItem item) {

		// waitDetailItem is set even when the cell is empty, replacing any earlier item.
		model.waitDetailItem = item;

		if (item != null) {
			
			CtrlManager.getInstance().openItemDetailPopUpBox(item.showGameItemDetail(), this);

			if (item.detailString == null) {
				// Bag items are requested by type id, while box items are requested by their low
				// and high ids.
				RequestMaker.sendItemDetial(MyCanvas.player.id, item.itemTypeId);
				CtrlManager.getInstance().startLoading("正在请求详细查看信息...", new short[] { 2513 });
			}

		} else {
			CtrlManager.getInstance().openWaittingPopUpBox("该位置没有道具！");
		}
	}

	public void update(Object observeable) {
		
		if(observeable instanceof Bag){
			updateUi();
		}else if(observeable instanceof BoxModel){
			updateUi();
		}
		
		// Loading ends on every notification, including from observables other than Bag and
		// BoxModel.
		CtrlManager.getInstance().endLoading();
	}



	public void initialize(int boxObjectId) {
		// Dereferences model, so it works only after onInit.
		model.boxId = boxObjectId;
	}


	
}
