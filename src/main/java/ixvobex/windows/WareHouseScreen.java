/*
 * Runs the warehouse screen, which shows the player's bag and the warehouse side by side as two
 * grids, each with its own pop-up action menu. Key presses, control events and numbered update
 * events all lead to the same bag and store menu handlers. Those handlers check for an empty slot
 * or lack of space before calling RequestMaker or the WareHouseModel. Packets go to the model, and
 * the screen observes the model and redraws both grids in update(Object). lastFocusId holds the
 * focus to return to when a menu closes.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.StringList;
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
import ixvobex.model.WareHouseModel;
import ixvobex.windows.popbox.ItemDetailScreen;

public class WareHouseScreen extends ScreenBase {
	/**
	 * Control ids are chained from 5200, so UID_GRIDBAG is 5204, UID_STRINGPOPUPBAG is 5211,
	 * UID_GRIDSTORE is 5216 and UID_DIGITGOLD is 5219; changing one offset shifts every id after
	 * it.
	 */
	public final int UID_CUSTOMSCREEN103                = 200 + 5000;
	public final int UID_GRIDBAG                        = 4 + UID_CUSTOMSCREEN103;
	public final int UID_SCROLLTEXT                      = 1 + UID_GRIDBAG;
	public final int UID_STATIC37                       = 1 + UID_SCROLLTEXT;
	public final int UID_IMAGEBOX40                     = 1 + UID_STATIC37;
	public final int UID_IMAGEBOX41                     = 1 + UID_IMAGEBOX40;
	public final int UID_DIGITDIAMOND                   = 1 + UID_IMAGEBOX41;
	public final int UID_DIGITX                         = 1 + UID_DIGITDIAMOND;
	public final int UID_STRINGPOPUPBAG                 = 1 + UID_DIGITX;
	public final int UID_GRIDSTORE                      = 5 + UID_STRINGPOPUPBAG;
	public final int UID_STRINGPOPUPSTORE               = 1 + UID_GRIDSTORE;
	public final int UID_IMAGEBOX47                     = 1 + UID_STRINGPOPUPSTORE;
	public final int UID_DIGITGOLD                      = 1 + UID_IMAGEBOX47;
	public final int UID_IMAGEBOX145                    = 1 + UID_DIGITGOLD;
    public final int UID_IMAGEBOX143                    = 1 + UID_IMAGEBOX145;
    public final int UID_IMAGEBOX144                    = 1 + UID_IMAGEBOX143;
	
	private Grid bagGrid                                = null;                             // 背包物品列表
	private Grid storeGrid                              = null;                             // 仓库物品列表
	private Digit silverDigit                           = null;                             // 玩家拥有的金币
	private Digit goldDigit                             = null;                             // 玩家拥有的元宝
	private Digit bagSpaceDigit                         = null;                             // 背包已使用显示
	private ScrollTextEx scrollInfo                     = null;                             // 提示信息滚动显示
	private StringList bagPopupList                     = null;                             // 背包中道具弹出菜单
	private StringList storePopupList                   = null;                             // 仓库中道具弹出菜单
	
	private WareHouseModel model                        = null;
	Hashtable requestTable                              = new Hashtable();
	/**
	 * Starts at the store grid, which onInit also focuses first.
	 */
	private int         lastFocusId                     = UID_GRIDSTORE;
	
    int helpTimer=0;
    boolean showHelp = true;
    
	public WareHouseScreen() {
	}
	
	public boolean onInit() {
		((Digit)this.getCtrl(UID_GRIDSTORE + 3)).setText("");               // 金币显示
		((Digit)this.getCtrl(UID_DIGITX)).setText("");                      // 背包区域物品数量显示
		// The post-increment compares the old count, so help is enabled only while the count was 0
		// or 1, meaning the first two times this screen opens.
		this.enableHelp = MyCanvas.getInstance().showStoreScreenHelpCount++<2;
		this.helpContent = AdvancedString.createAdvancedString("方向键：切换物品NEWLINE0键：切换仓库/背包NEWLINE1键：存入/取出NEWLINE2键/中键：查看NEWLINE左软键/中键：菜单NEWLINE右软键：关闭界面",Const.UI_RES_SCREEN_WIDTH-60);
		
		super.onInit();
		this.useDirtyRect=true;
		
		bagGrid					 = (Grid)this.getCtrl(UID_GRIDBAG);
		storeGrid                = (Grid)this.getCtrl(UID_GRIDSTORE);
	    silverDigit              = (Digit)this.getCtrl(UID_DIGITGOLD);
	    goldDigit                = (Digit)this.getCtrl(UID_DIGITDIAMOND);
	    bagSpaceDigit            = (Digit)this.getCtrl(UID_DIGITX);
	    scrollInfo               = (ScrollTextEx)this.getCtrl(UID_SCROLLTEXT);
		bagPopupList             = (StringList)this.getCtrl(UID_STRINGPOPUPBAG);
        storePopupList           = (StringList)this.getCtrl(UID_STRINGPOPUPSTORE);
		
        bagPopupList.hide();                         // 初始情况下，弹出菜单为隐藏状态
        storePopupList.hide();                         // 初始情况下，弹出菜单为隐藏状态

        storePopupList.addStringArray(new String[]{
             "2.查看",
             "1.取出",
             "5.整理"
        });
        // The store menu is sized for exactly its three entries plus the border above and below.
        storePopupList.height = storePopupList.LINEHEIGHT * 3 + storePopupList.getOffsetBorderH()*2;
        
        // An empty Bag triggers a request for the player's bag data from the server.
        if (Bag.getInstance().isEmpty())                     // 背包数据为空时，就发送请求操作
            RequestMaker.sendReqestPackage(MyCanvas.player.id);
        
        MyRole player = MyCanvas.player;
        // silverDigit is bound to the UID_DIGITGOLD control and shows silverCoin, while goldDigit,
        // bound to UID_DIGITDIAMOND, shows yuanbao.
        this.silverDigit.setText("" + player.getProperty().silverCoin);             // 显示当前玩家的金币
        this.goldDigit.setText("" + player.yuanbao);                              // 显示当前玩家的元宝
        scrollInfo.addText(AdvancedString.color(0)+ "中键买卖，0键切换窗口 * 标签前翻 # 标签后翻",-1);
        setFocusedId(UID_GRIDSTORE);
        // Up and down from either grid both lead to the other grid, so vertical navigation past a
        // grid switches between bag and store.
        storeGrid.upID = UID_GRIDBAG;
        storeGrid.downID = UID_GRIDBAG;
        bagGrid.upID = UID_GRIDSTORE;
        bagGrid.downID = UID_GRIDSTORE;
        
        // A new model is made on each init and this screen registers as its observer, so model
        // changes reach update(Object).
        model = new WareHouseModel();
        model.addObserver(this);
        model.clear();
        return true;
	}
	
    private void showItemDetail(GameItem gi) {
        if (gi != null) {
            // The detail box opens at once with the text the item already has, and currentGameItem
            // records which item the box refers to.
            CtrlManager.getInstance().openItemDetailPopUpBox(gi.showGameItemDetail(), (this));
            ItemDetailScreen.currentGameItem = gi;
            
            // With no cached detail, the details are requested and a loading state waits on two
            // response ids. Items of type 9 are requested again even when cached, waiting on one
            // id.
            if (gi.detailString == null) {
                RequestMaker.sendItemDetial(
                        MyCanvas.player.id, gi.itemTypeId);      // 发送请求物品详细信息的请求
                CtrlManager.startLoading("正在请求详细查看信息...",
                                new short[] { 2513, 4507 });
            } else if (gi.getItemType() == 9) {
                RequestMaker.sendItemDetial(
                        MyCanvas.player.id, gi.itemTypeId);      // 发送请求物品详细信息的请求
                CtrlManager.getInstance().startLoading("正在请求详细查看信息...",
                            new short[] { 2513 });
            }           
        } else {
            CtrlManager.openWaittingPopUpBox("该位置没有道具！");
        }
    }
	
	public void destroy() {
		super.destroy();
		// Clears the sprite cache after the base teardown.
		GameImage.cleanBspriteCache();
	}
	
	public void draw(Graphics g) {
		super.draw(g);
		// While the item detail screen is up, the grid bubble is not drawn. Otherwise only the
		// focused grid draws its bubble, on top of the base drawing.
		if (! ItemDetailScreen.getItemDetailScreen()) {
			if (bagGrid.isFocused()) {
				bagGrid.drawPopBox(g);
			} else if (storeGrid.isFocused()) {
				storeGrid.drawPopBox(g);
			}
		}
	}
	
	public boolean handle( Packet pkg ) { 
	    return model.handle(pkg);
	}
	
	public void keyPressed(int clickKey) {
		// Key 19 first closes whichever menu is open and restores the saved focus. The screen is
		// left through openFile(-1) only when no menu is showing.
		if (clickKey == 19) {
		    if (bagPopupList.isVisible()) {
		        this.bagPopupList.hide();
                setFocusedId(lastFocusId);
                touchDirty();
		    } else if (storePopupList.isVisible()) {
		        this.storePopupList.hide();
                setFocusedId(lastFocusId);
                touchDirty();
		    } else
			CtrlManager.getInstance().openFile(-1);
		} else if (clickKey == 18) {
			if (bagPopupList.isVisible()) {
			    this.bagPopupList.hide();
			    this.onBagPopupMenuClicked(bagPopupList.getSelString());
			    setFocusedId(lastFocusId);
			} else if (storePopupList.isVisible()) {
			    this.storePopupList.hide();
			    this.onStorePopupMenuClicked(storePopupList.getSelIndex());
                setFocusedId(lastFocusId);
			} else if (bagGrid.isFocused()) {
				activeBagGridList();
			} else if (storeGrid.isFocused()) {
				activeStoreList();
			}
		}
	}
	
	public void notifyEvent( byte type, ItemBase ib ) {
		// Exiting does not return, so the rest of this method still runs for the same event.
		if (type == 7 && ib.getID() == 10416) {
			CtrlManager.getInstance().openFile(-1);                                 // 退出仓库界面
		}
		
		// While a menu is open, only events coming from that menu are acted on. Grid, button and
		// type 3 events are ignored until it closes.
		if (bagPopupList.isVisible()) {
			if (ib == bagPopupList) {
			    this.bagPopupList.hide();
			    onBagPopupMenuClicked(bagPopupList.getSelString());
			    setFocusedId(lastFocusId);
			}
		} else if (storePopupList.isVisible()) {
			if (ib == storePopupList) {
			    this.storePopupList.hide();
			    onStorePopupMenuClicked(storePopupList.getSelIndex());
			    setFocusedId(lastFocusId);
			}
		} else {
			if (ib == bagGrid) {
				switch (type) {
				case 2:
				    activeBagGridList();
					break;
				}
			} else if (ib == storeGrid) {
				switch (type) {
				case 2:
				    activeStoreList();
					break;
				}
			} else if(type == 5){
				CtrlManager.getInstance().openWaittingPopUpBox("仓库错误代码：0");
            } else if (ib.getID() == UID_IMAGEBOX143) {
                 if (storeGrid.isFocused()){
                     int index = storeGrid.getcurGridIndex(); 
                     GameItem gi = this.model.getGameItem(index);
                     
                     if(gi != null) {
                         this.onStorePopupMenuClicked(1);
                     }
                 }
            } else if (type == 6) {
                setCtrlFocus(storeGrid);
            }
			
			// The type 3 check is separate from the chain above, so it can run after another
			// branch. msg is null only when an item exists, because an empty slot produces the "no
			// item" text, so item.itemPlace is never read from null.
			if (type == 3) {
			    setCtrlFocus(bagGrid);                
				int index = bagGrid.getcurGridIndex(); 			   // 获取当前焦点所处的索引
				Bag bag = Bag.getInstance();
				GameItem item = bag.getGameItem(index);
				String msg = item == null ? "该位置没有道具！" : item.checkDiscard();                  // 检查是否可丢弃
				if (msg == null) { 
			        RequestMaker.sendDeleteItem(item.itemPlace);
					CtrlManager.startLoading("正在发送物品...", new short[] { 2508, 2511, 4507 });
				} else {
					CtrlManager.openWaittingPopUpBox(msg);
				}
			}
		}
	}
	
	private void onBagPopupMenuClicked(String menu) {
	    // Items are looked up by the bag grid's current index, so the grid focus must still be on
	    // the slot the menu was opened for.
	    this.disactiveCtrl(bagPopupList);

	    int index = bagGrid.getcurGridIndex();                                    // 获取当前焦点所处的索引
        Bag bag = Bag.getInstance();

	    GameItem item = bag.getGameItem(index);
		// Labels are matched by exact text and must equal those added in activeBagGridList and
		// passed from update(int,...).
		if (menu.equals("2.查看")){        
			showItemDetail(item);
		} else if(menu.equals("1.存入")){ 
			if (item != null) {
                // Deposit is refused when the warehouse model reports it is full.
                if (!model.isFull()) {
                    model.sendDepositItem(index);
                } else {
                    CtrlManager.openWaittingPopUpBox("仓库空间不足，请整理仓库！");
                }
			} else{
				CtrlManager.getInstance().openWaittingPopUpBox("该位置没有道具！");
			}
		} else if (menu.equals("5.整理")) {
        	// A return value of 2 from sendRequestArrange is shown as the empty-bag message. Any
        	// other value starts the loading state.
        	if (bag.sendRequestArrange()==2) {
        		CtrlManager.openWaittingPopUpBox("空背包无需整理！");
        	}else{
        		CtrlManager.startLoading("正在整理中...",new short[]{2504});
        	}
		} else if (menu.equals("8.丢弃")) {
		    if (item != null) {
		        // Discard only opens a confirm box with this screen as its owner; no delete
		        // request is sent here.
		        CtrlManager.getInstance().openConfirmPopUpBox(this,"丢弃物品","是否丢弃"+ AdvancedString.color(0xff0000) + item.itemName + AdvancedString.color(0xffffff) +"？");
		    } else {
		        CtrlManager.openWaittingPopUpBox("该位置没有道具！");
		    }
		}
        setCtrlFocus(bagGrid);
	}
	
	private void onStorePopupMenuClicked(int index) {
		this.disactiveCtrl(this.storePopupList);

		int i = storeGrid.getcurGridIndex();                                    // 获取当前焦点所处的索引
		GameItem gi = this.model.getGameItem(i);
		
		// Indexes follow the order of the store menu built in onInit: 0 view, 1 take out, 2 sort.
		switch (index) {
		case 0: // 查看
			showItemDetail(gi);
			break;
		case 1: // 取出
			if (gi != null) {
			    if (!Bag.getInstance().isFull()) {
                    // Taking out an item needs a free bag slot, and the request sends both the
                    // item type id and the store grid slot.
                    this.model.sendObtainItem(gi.itemTypeId, storeGrid.getcurGridIndex());
			    } else {
			        CtrlManager.openWaittingPopUpBox("背包空间不足，请整理背包！");
			    }
			} else {
			    CtrlManager.openWaittingPopUpBox("该位置没有道具！");
			}
			break;
		case 2: // 整理
		    // Sorting is requested only when at least one store slot is used.
		    if (this.model.getStoreGridUsed() > 0) {
		        RequestMaker.sendSortWareHouseItem(MyCanvas.player.id);
		        CtrlManager.startLoading("正在整理中...", new short[] { 4501, 4507 });
		    } else {
		        CtrlManager.openWaittingPopUpBox("空背包无需整理！");
		    }
			break;
		default:
			break;
		}
		setCtrlFocus(storeGrid);
	}

	private void updateUi() {
	    updateBagUi();
	    updateWareHouseUi();
	}
	
	/**
	 * 更新仓库里物品的显示.
	 */
	private void updateWareHouseUi() {
	    // Taking the larger of capacity and used count keeps every stored item visible. For
	    // example, capacity 20 with 24 used gives 24 cells.
	    int max = Math.max(model.getStoreMaxSize(), model.getStoreGridUsed());
        storeGrid.setGridAmount(max);
		for (int i = 0; i < max; i++) {                                         // 仓库格子数
			GameItem gi = model.getGameItem(i);
			if (gi != null) {
				storeGrid.setData(i, gi.itemImageIndex, 
				        MyCanvas.getItemSpriteName(gi.itemType), 
				        gi.itemNum, gi.makeBubbleStringWithPrice(),
				        -1, gi);
			} else {
				// Empty slots are cleared so that an item moved away in this refresh does not
				// leave its old icon behind.
				storeGrid.delGridData(i);
			}
		}
	}
	
	private void updateBagUi() {
        Bag bag = Bag.getInstance();
        // The grid has one cell per bag slot, and the counter reads used over capacity, for
        // example 7/30.
        bagGrid.setGridAmount(bag.size());
        for (int i=0; i<bag.size(); i++) {                                        // 背包中能容纳多少道具
            GameItem gi = bag.getGameItem(i);
            if (gi != null){
                bagGrid.setData(i, gi.itemImageIndex, 
                        MyCanvas.getItemSpriteName(gi.itemType), 
                        gi.itemNum, gi.makeBubbleStringWithPrice(),
                        -1, gi);
            } else {
                bagGrid.delGridData(i);
            }
        }
        this.bagSpaceDigit.setText(bag.count() + "/" + bag.size());
	}
	
	public void update(Object observeable) {
		if (observeable instanceof Bag) {
		    updateBagUi();
		} else if (observeable instanceof WareHouseModel) {
			updateWareHouseUi();
			updateBagUi();
			touchDirty();
		} else if (observeable instanceof MyRole) {                             // 更新数字显示
			updateBagUi();
		}
	}
	
	public void update(int sid, int eventType, int pointerX, int pointerY,
			int ftime) {
		// Each numbered event calls the same handlers as the menus, using fixed labels or indexes.
		// Focus on a menu counts as focus on its grid, so the grid's current slot is used.
		if (eventType == 3) {	  // 查看
			if (bagGrid.isFocused() || bagPopupList.isFocused()) {
				onBagPopupMenuClicked("2.查看");
            } else if (storeGrid.isFocused() || storePopupList.isFocused()) {
        		onStorePopupMenuClicked(0);
            }
		} else if (eventType == 1) {           // 在两个grid之间切换
            if (bagGrid.isFocused() || bagPopupList.isFocused())            
                this.setFocusedId(storeGrid.getID());
            else if (storeGrid.isFocused() || storePopupList.isFocused())            
                this.setFocusedId(bagGrid.getID());
		} else if (eventType == 2) {
            if (bagGrid.isFocused() || bagPopupList.isFocused()) {
            	onBagPopupMenuClicked("1.存入");
            } else if (storeGrid.isFocused() || storePopupList.isFocused()) {
            	onStorePopupMenuClicked(1);
            }
        } else if (eventType == 6) {
            if (bagGrid.isFocused() || bagPopupList.isFocused()) {
            	onBagPopupMenuClicked("5.整理");
            } else if (storeGrid.isFocused() || storePopupList.isFocused()) {
            	onStorePopupMenuClicked(2);
            }
        } else if (eventType == 9) {         // 丢弃背包物品
			if (bagGrid.isFocused() || bagPopupList.isFocused()) {
			    onBagPopupMenuClicked("8.丢弃");
			}
        } else{
            super.update(sid, eventType, pointerX, pointerY, ftime);
        }
	}
	
	
	void setNPCID(int id)
    {
	    // npcId is static, so it is shared by every WareHouseModel instance.
	    WareHouseModel.npcId = id;
    }
    public void setTitleName(String name)
    {
    	this.title = name;
    }
	/**
	 * 对于背包Grid，弹出菜单：查看、存入、整理、丢弃；空位置只有整理.
	 */
	private void activeBagGridList() {
		int index = bagGrid.getcurGridIndex();                                  // 获取当前焦点所处的索引
		Bag bag = Bag.getInstance();
		
		// No menu opens for an empty bag. The saved focus is taken before the menu steals it, and
		// clean() drops the entries from the previous opening because the list is reused.
		if (! bag.isEmpty())                                                  // 背包为空时不让弹出菜单
        {
			lastFocusId = this.getfocusedID();                                    // 保存上次的焦点
			this.bagPopupList.clean();					                          // 清除上次数据
			
			GameItem item = bag.getGameItem(index);
			// An occupied slot gets four actions and an empty slot only sort, with the height
			// recomputed each time to match the entry count.
			if(item!=null){
         		bagPopupList.addStringArray(new String[]{
			             "2.查看",
			             "1.存入",
			             "5.整理",
			             "8.丢弃"
			        });
		        bagPopupList.height = bagPopupList.LINEHEIGHT * 4 + bagPopupList.getOffsetBorderH()*2;
				}
				else{
				  bagPopupList.addStringArray(new String[]{
					  "5.整理"
					  });
				  bagPopupList.height = bagPopupList.LINEHEIGHT * 1 + bagPopupList.getOffsetBorderH()*2;
				}
			
			bagPopupList.setVisible(true);
			Assert.doAssert((bagPopupList.getMaxlineCount() > 0), "弹出菜单不应该是空的！");
			
            // The selection is reset to the first entry on every opening.
            bagPopupList.setSelPos(0);
			setFocusedId( UID_STRINGPOPUPBAG );
		}
	}

    /**
     * 对仓库界面的处理.
     */
	private void activeStoreList() {
        // Unlike the bag menu, the store menu opens even for an empty slot or an empty store,
        // always with the three entries fixed in onInit.
        lastFocusId = this.getfocusedID();                                    // 保存上次的焦点
        
        this.storePopupList.setVisible(true);
        
        Assert.doAssert((storePopupList.getMaxlineCount() > 0), "弹出菜单不应该是空的！");
        
        storePopupList.setSelPos(0);
        setFocusedId( UID_STRINGPOPUPSTORE );
	}
}
