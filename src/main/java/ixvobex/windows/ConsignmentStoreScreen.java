/*
 * Drives a paged consignment store screen: filter buttons open option menus, and the chosen filter
 * codes or a search keyword go out as a goods query. The server's 5111 reply refills both the
 * visible rows and the seven-slot item cache that the buy and view actions read by list index. Key
 * codes, control events and packet handlers all change the same shared state: current and total
 * page, filter codes, the remembered opener, and the selected item. A single instance is reached
 * through getInstance and cleared by destroy.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.GameItem;
import ixvobex.ui.Edit;
import ixvobex.windows.popbox.ItemDetailScreen;

public class ConsignmentStoreScreen extends ScreenBase
{
		public final int UID_CUSTOMSCREEN1  = 6200;
		public final int UID_IMAGEBOX53	    = 10180;
		public final int UID_IMAGEBOX77	    = 10117;         
		public final int UID_IMAGEBOX35		= 6212;
		public final int UID_IMAGEBOX76     = 10116;
		public final int UID_DIGIT34		= 6211;    
		public final int UID_DIGIT33		= 6210;
		public final int UID_STRINGLIST43   = 6203;
		public final int UID_TABLIST39      = 6202;         
		public final int UID_DIGIT37		= 6218;
		public final int UID_STRINGLIST44   = 6209;
		public final int UID_STATIC23       = 1011777; 
		public final int UID_STATIC158      = 10135;
		/**
		 * The four filter buttons must keep these consecutive IDs, because keyPressed cycles focus
		 * with ++ and -- and wraps from the last back to UID_BUTTON54.
		 */
		public final int UID_BUTTON54  = 10181;
		public final int UID_BUTTON55  = 10182;
		public final int UID_BUTTON56  = 10183;
		public final int UID_BUTTON57  = 10184;
		public final int UID_IMAGEBOX58= 10185;
		public final int UID_DIGIT59  =  10186;         
	
		/**
		 * Holds one of the four filter-button IDs while arrow keys cycle through them.
		 */
		private int focusedId = UID_BUTTON54;
		
		StringList buttonList;
		StringList itemList;
		Button upPageButton;
		Button downPageButton;
		/**
		 * Records which control opened the option menu, so a menu choice can be routed and focus
		 * returned to that control afterwards. When it equals the item list's ID, a selection is
		 * handled as a buy or view action instead of a filter change.
		 */
		int laseFocusedId = UID_BUTTON54;
		
		/**
		 * processMenu matches these labels by exact text, so editing a label breaks its mapping.
		 * The level list's first label has no digit prefix; that difference is what lets
		 * processMenu reset secondType for it instead of firstType or thirdType.
		 */
		String[] buttonType = new String[]{"1全部","2攻装","3防装","4时装","5宝石","6素材","7伙伴","8坐骑","9其他"};
		String[] buttonLeve = new String[]{"全部","1-10级","11-20级","21-30级","31-40级","41-50级","51-60级"};
		String[] buttonPinzhi = new String[]{"1全部","2普通","3黄色","4绿色","5蓝色","6粉色","7水绿","8红色"};
		String[] buttonBuy = new String[]{"1购买","2查看"};
		
		//商品物品属性表
		GameItem[] gameItem = new GameItem[7];
		
		/*物品刷新时区分类型*/
		byte ITEM_TYPE_SALE  = 1;
		/**
		 * Sale-kind codes read per row in the 5111 reply. Kind 1 rows carry two extra bytes: item
		 * type and refine level.
		 */
		byte PET_TYPE_SALE   = 2;
		byte COIN_TYPE_SALE  = 3;
		byte MONEY_TYPE_SALE = 4;
		/*大类型*/
		byte ENUM_ATK_ITEM		= 1;
		byte ENUM_DEF_ITEM		= 2;
		byte ENUM_FASHION_ITEM	= 3;
		byte ENUM_EMB_ITEM		= 4;
		byte ENUM_M_ITEM		= 5;
		byte ENUM_PET_ITEM		= 6;
		byte ENUM_RIDE_ITEM		= 7;
		byte ENUM_OTHER_ITEM	= 8;
		byte ENUM_MONEY_SALE	= 9;
		byte ENUM_GOID_SALE	    = 10;
		
		String theItemName = "";
		/*当前页数*/
		short nowPageNum = 0;
		/**
		 * Total page count as taken from the last 5111 reply. Paging forward is allowed only while
		 * nowPageNum is below allPageNums - 1.
		 */
		int allPageNums = 0 ;
		short changePageNum = 0;
		/*商品具体类型*/
		int theItemType = 0;
		/*搜索字*/
		public static String surchMess = "";
		
		String menuName = "";
		GameItem gitem = null;
		
		/**
		 * Filter codes sent with each non-search query, in the order category, level band and
		 * quality. Zero means no filter for that field.
		 */
		byte firstType = 0;
		byte secondType = 0;
		byte thirdType = 0;
		/**
		 * Lazily created by getInstance and reset to null in destroy, so the next getInstance
		 * builds a fresh screen.
		 */
		private static ConsignmentStoreScreen instance = null;

		public ConsignmentStoreScreen()
		{
				super(0, 0, 0, -1);
		}

		public static ConsignmentStoreScreen getInstance()
		{
				if (instance == null)
				{
						instance = new ConsignmentStoreScreen();
				}
				return instance;
		}

		public boolean onInit()
		{
				// Besides fetching controls, onInit requests page 0 with every filter at zero and
				// starts a loading wait keyed to reply 5111. The list is filled only when that
				// reply reaches handle.
				itemList = (StringList) getCtrl(UID_STRINGLIST43);
				itemList.upID = UID_BUTTON54;
				upPageButton = (Button) getCtrl(10391);
				downPageButton = (Button) getCtrl(10390);
				itemList.LINEHEIGHT = 65;
				title = "交易所购买";
				setFocusedId(UID_BUTTON54);
				buttonList = (StringList) getCtrl(UID_STRINGLIST44);
				setListName(buttonType);
				RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, (byte)0, (byte)0, (byte)0, (short)0, (byte)0, null);
				CtrlManager.getInstance().startLoading("请稍候", (short)5111);
				updateMoney();
				return super.onInit();
		}

		public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime)
		{
				super.update(key, clickKey, nKeyx, nKeyy, fxTime);
		}

		/**
		 * Replaces the option menu's contents and activates it. The visibility of buttonList is
		 * what the key and event handlers later test to tell whether a menu is open.
		 */
		public void activeCtrlButtonList(String[] menuName)
		{
				buttonList.clean();
				buttonList.addStringArray(menuName);
				activeCtrl(buttonList, true);

		}

		public void keyPressed(int key)
		{
				// Key code 19 first closes an open menu and restores focus to its opener. Only
				// when no menu is open does it call openFile(-1).
				if (key == 19)
				{
						if (buttonList.isVisible() == true)
						{
								buttonList.setVisible(false);
								setFocusedId(laseFocusedId);
						}
						else
						{
								CtrlManager.getInstance().openFile(-1);
						}
				}
				/*列表显示时处理菜单选择，否则打开当前按钮的菜单*/
				if (key == 18 || key == 17)
				{
						if (buttonList.isVisible() == true)
						{
								if (laseFocusedId == itemList.getID())
								{
										processBuyMenu();
								}
								else
								{
										processMenu();
								}
						}
						else
						{
								// With no menu open, pressing on a filter button is forwarded as
								// event -128 on the focused control, which opens that button's
								// menu in notifyEvent.
								if (focusedId == UID_BUTTON54 || focusedId == UID_BUTTON55 || focusedId == UID_BUTTON56 || focusedId == UID_BUTTON57)
								{
										notifyEvent((byte) -128, focusedCtrl);
								}
						}
				}

				if (key == 16)
				{
						if (buttonList.isVisible() == true || itemList.isFocused() == true)
						{
								// 不做事件
						}
						else
						{
								// Cycles focus forward across the four filter buttons. For
								// example, from UID_BUTTON57 (10184) it goes to 10185, which is
								// past the range, so it wraps to 10181.
								focusedId++;
								if (focusedId > UID_BUTTON57)
								{
										focusedId = UID_BUTTON54;
								}
								setFocusedId(focusedId);
						}
						if (itemList.isFocused() == true)
						{
								// Pages forward only below the last page. For example, with
								// allPageNums 3 and nowPageNum 1, it requests page 2, and at page
								// 2 it does nothing. A non-empty surchMess switches the query to
								// search mode with the keyword in place of the filter codes.
								if (nowPageNum < (allPageNums - 1))
								{
										nowPageNum++;
										if (surchMess != null && surchMess.equals("") == false)
										{
												RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, (byte)0, (byte)0,(byte)0, nowPageNum, (byte)1, surchMess);
											}
										else
										{
												RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, firstType, secondType, thirdType, nowPageNum, (byte)0, null);
										}
										CtrlManager.getInstance().startLoading("请稍候", (short)5111);	
								}
								else if((nowPageNum) > (allPageNums - 1))
								{
									CtrlManager.getInstance().openWaittingPopUpBox("请求页数错误");
								}
						}
				}

				if (key == 15)
				{
						if (buttonList.isVisible() == true || itemList.isFocused() == true)
						{
								// 不做事件
						}
						else
						{
								focusedId--;
								if (focusedId < UID_BUTTON54)
								{
										focusedId = UID_BUTTON57;
								}
								setFocusedId(focusedId);
						}
						if (itemList.isFocused() == true)
						{
								// Pages back only while above page 0. The request repeats the
								// current search keyword or filter codes, so moving between pages
								// keeps the same result set.
								if (nowPageNum > 0)
								{
										nowPageNum--;
										if (surchMess != null && surchMess.equals("") == false)
										{
												RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, (byte)0, (byte)0, (byte)0, nowPageNum, (byte)1, surchMess);
										}else
										{
												RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, firstType, secondType, thirdType, nowPageNum, (byte)0, null);
										}
										CtrlManager.getInstance().startLoading("请稍候", (short)5111);
								}
								else if(nowPageNum<0)
								{
									CtrlManager.getInstance().openWaittingPopUpBox("请求页数错误");
								}
						}
				}
				/*焦点在按钮上且列表未显示时，焦点移到物品列表*/
				if (key == 14)
				{
						if (focusedId == UID_BUTTON54 || focusedId == UID_BUTTON55 || focusedId == UID_BUTTON56 || focusedId == UID_BUTTON57)
						{
								if (buttonList.isVisible() != true)
								{
										setFocusedId(UID_STRINGLIST43);
								}
						}

				}
		}

		public void addItem(GameItem aItem, int num)
		{
				// Indices of 7 or more are ignored, so the cache holds at most the first seven
				// rows.
				if (num < gameItem.length)
				{
						this.gameItem[num] = aItem;
				}
		}

		public void delItem()
		{
				for (int i = 0; i < gameItem.length; i++)
				{
						gameItem[i] = null;
				}
		}

		public GameItem readItem(int indexID)
		{
				GameItem aItem = null;
				// Returns null for indices of 7 or more, and also for any slot left empty after
				// delItem. Callers check for null before buying or viewing.
				if (indexID < gameItem.length)
				{
						aItem = gameItem[indexID];
				}
				return aItem;
		}

		public void addUpdateItem(GameItem aItem)
		{
				theItemName = aItem.itemName;
				// theItemType holds the sale kind of the row most recently read in handle. The
				// refine suffix is added only for kind 1 with a nonzero level, so a name X with
				// level 3 becomes X+3.
				if (theItemType == ITEM_TYPE_SALE && aItem.itemRefinepLevel != 0)
				{
						theItemName = aItem.itemName + "+" + aItem.itemRefinepLevel;
				}
				// Builds one row as markup: icon at x=10, name in its quality color at x=100,
				// quantity at x=290 and price with a coin image at x=430. itemQuality indexes
				// Const.colorValArray directly.
				String str = AdvancedString.locate(10) + AdvancedString.getGameItemIcon(aItem) + AdvancedString.locate(100) + AdvancedString.color(Const.colorValArray[aItem.itemQuality]) + theItemName + AdvancedString.locate(290) + AdvancedString.color(0) + "数量:" + aItem.itemNum + AdvancedString.locate(430) + AdvancedString.setClipImage("uires/_jinbi_yuanbao_28", 2) + aItem.itemSalePrice;
				itemList.addAdvancedString(AdvancedString.createAdvancedString(str, itemList.width));
		}

		public void updateMoney()
		{
				((Digit) getCtrl(UID_DIGIT34)).setText(MyCanvas.player.yuanbao + "");
				((Digit) getCtrl(UID_DIGIT59)).setText(MyCanvas.player.getProperty().silverCoin + "");
				touchDirty();
		}
		
		public boolean handle(Packet p)
		{
				// Returns false for every header, including the ones it handles.
				short handle = p.getHeader();
				switch (handle)
				{
						case 5109:
								CtrlManager.getInstance().endLoading();
								CtrlManager.getInstance().openWaittingPopUpBox("购买成功");
								updateMoney();
								break;
						// The list reply is read as page number (short), row count (byte), then
						// each row's fields in fixed order, with kind 1 rows having two extra
						// bytes, and finally the total page count. The old rows and cache are
						// cleared first, so rows from a longer previous page cannot linger.
						case 5111:
								CtrlManager.getInstance().endLoading();
								itemList.clean();
								delItem();
								byte listNum = 0;
								GameItem aItem;
								short pageNum = p.readShort();
								nowPageNum = pageNum;
								listNum = p.readByte();
								for (int i = 0; i < listNum; i++)
								{
										aItem = new GameItem();
										aItem.itemBuySell_LowID = p.readInt();
										aItem.itemBuySell_HighID = p.readInt();
										aItem.itemImageIndex = p.readShort();
										theItemType = p.readByte();
										aItem.itemQuality = p.readByte();
										aItem.itemNum = p.readByte();
										aItem.itemSalePrice = p.readInt();
										aItem.itemName = p.readString();
										if (theItemType == ITEM_TYPE_SALE)
										{
												aItem.itemType = p.readByte();
												aItem.itemRefinepLevel = p.readByte();
										}
										addItem(aItem, i);
										addUpdateItem(aItem);
								}
								// Only the low 8 bits of the total are kept. A reply of 3 stays 3,
								// while 260 would become 4.
								int allPageNum = (short)p.readShort() & 0xff;
								allPageNums =  allPageNum;
								((Digit) getCtrl(UID_DIGIT33)).setText((nowPageNum + 1) + " / " + allPageNums );
								// After a keyword search, focus moves to the list and the first
								// row is selected.
								if(surchMess != null && surchMess.equals("") == false)
								{
									setFocusedId(UID_STRINGLIST43);
									itemList.setSelPos(0);
								}
								touchDirty();
								break;
						case 5114:
								byte thisType = p.readByte();
							    int lowBuyList  = p.readInt();
							    int highBuyList = p.readInt();
								String message = p.readString();
								// When the first byte is 1, the menu is closed and the current
								// page is requested again with the same search or filters, so the
								// list reflects the change. In both cases the server's message is
								// shown.
								if (thisType == (byte)1)
								{
										buttonList.setVisible(false);
										setFocusedId(laseFocusedId);
										if (surchMess != null && surchMess.equals("") == false)
										{
												RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, (byte)0, (byte)0, (byte)0, nowPageNum, (byte)1, surchMess);
										}else
										{
												RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, firstType, secondType, thirdType, nowPageNum, (byte)0, null);
										}
										CtrlManager.getInstance().startLoading("请稍候", (short)5111);	
								}
								CtrlManager.getInstance().endLoading();
								CtrlManager.getInstance().openWaittingPopUpBox(message);
						default:
								break;
				}

				return false;
		}

		public void draw(Graphics g)
		{
				super.draw(g);
		}

		private void showSaleDetailInfo(GameItem aItem) 
		{
			if (aItem != null)
			{
				CtrlManager.getInstance().openItemDetailPopUpBox(aItem.showSaleGameItemDetail(), this);
				ItemDetailScreen.saleGameItem = aItem;
				// detailString is cleared before the check, so the following null test holds and a
				// view request is always sent, with loading keyed to reply 5113.
				if (aItem.detailString != null)
				{
					aItem.detailString = null;
				}
				
				if (aItem.detailString == null)
				{
					RequestMaker.sendSeeGoods(MyCanvas.player.id, (byte)0, (byte)1, aItem.itemBuySell_LowID, aItem.itemBuySell_HighID);
					CtrlManager.getInstance().startLoading("正在请求详细查看信息...", new short[]{5113});
				}else if(aItem.getItemType()==9)
				{
					RequestMaker.sendSeeGoods(MyCanvas.player.id, (byte)0, (byte)1, aItem.itemBuySell_LowID, aItem.itemBuySell_HighID);
					CtrlManager.getInstance().startLoading("正在请求详细查看信息...", new short[]{5113});
				}
			}
		}
		public void processBuyMenu()
		{
				// The selected menu label picks the action, and the list's selected row picks the
				// item. Nothing happens if that row has no cached item.
				menuName = buttonList.getSelString();
				int itemIndex = itemList.getSelIndex();
				gitem = readItem(itemIndex);
				if (gitem != null)
				{
						if (menuName.equals("1购买"))
						{
								// Opens a confirmation box with this screen as its listener. The
								// purchase itself is sent later from notifyEvent event type 3,
								// using gitem as stored here.
								CtrlManager.getInstance().openConfirmPopUpBox(this, "", "确认购买价格为" + AdvancedString.color(0xff0000) + gitem.itemSalePrice + AdvancedString.color(0xffffff) + "的" + gitem.itemName + "吗？");

						}
						else if (menuName.equals("2查看"))
						{
								showSaleDetailInfo(gitem);
								buttonList.setVisible(false);
								activeCtrl(laseFocusedId, true);
						}
				}
		}

		public void processMenu()
		{
				String menuName = buttonList.getSelString();
				// The shared 1全部 label resets category when the menu was opened by UID_BUTTON54,
				// or quality when it was opened by UID_BUTTON56.
				if (menuName.equals("1全部"))
				{
						if(laseFocusedId == UID_BUTTON54)
						{
								firstType = 0;
						}
						else if(laseFocusedId == UID_BUTTON56)
						{
								thirdType = 0;
						}
				}
				else if (menuName.equals("2攻装"))
				{
						firstType = 1;
				}
				else if (menuName.equals("3防装"))
				{
						firstType = 2;
				}
				else if (menuName.equals("4时装"))
				{
						firstType = 3;
				}
				else if (menuName.equals("5宝石"))
				{
						firstType = 4;
				}
				else if (menuName.equals("6素材"))
				{
						firstType = 5;
				}
				else if (menuName.equals("7伙伴"))
				{
						firstType = 6;
				}
				else if (menuName.equals("8坐骑"))
				{
						firstType = 7;
				}
				else if (menuName.equals("9其他"))
				{
						firstType = 8;
				}
				else if (menuName.equals("全部"))
				{
						// Level labels map to secondType by their position in buttonLeve. For
						// example, 21-30级 at index 3 sets secondType to 3.
						secondType = 0;
				}
				else if (menuName.equals("1-10级"))
				{
						secondType = 1;
				}
				else if (menuName.equals("11-20级"))
				{
						secondType = 2;
				}
				else if (menuName.equals("21-30级"))
				{
						secondType = 3;
				}
				else if (menuName.equals("31-40级"))
				{
						secondType = 4;
				}
				else if (menuName.equals("41-50级"))
				{
						secondType = 5;
				}
				else if (menuName.equals("51-60级"))
				{
						secondType = 6;
				}
				else if (menuName.equals("2普通"))
				{
						thirdType = 1;
				}
				else if (menuName.equals("3黄色"))
				{
						thirdType = 2;
				}
				else if (menuName.equals("4绿色"))
				{
						thirdType = 3;
				}
				else if (menuName.equals("5蓝色"))
				{
						thirdType = 4;
				}
				else if (menuName.equals("6粉色"))
				{
						thirdType = 5;
				}
				else if (menuName.equals("7水绿"))
				{
						thirdType = 6;
				}
				else if (menuName.equals("8红色"))
				{
						thirdType = 7;
				}
				if (buttonList.isVisible() == true)
				{
						buttonList.setVisible(false);
						setFocusedId(laseFocusedId);
				}
				// Any filter change restarts from page 0 and sends the three filter codes without
				// a keyword.
				RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, firstType, secondType, thirdType, (short)0, (byte)0, null);
				CtrlManager.getInstance().startLoading("请稍候", (short)5111);

		}

		private boolean checkInput(String name)
		{
				boolean z = false;
				// Accepts keywords of 1 to 5 characters. An empty or longer entry shows a popup
				// and sends nothing.
				if (name.length() <= 0)
				{
						CtrlManager.getInstance().openWaittingPopUpBox("输入不能为空！");
				}
				else if (name.length() > 5)
				{
						CtrlManager.getInstance().openWaittingPopUpBox("关键字太长！");
				}
				else
				{
						z = true;
				}
				return z;
		}

		public void notifyEvent(byte eventType, ItemBase obj)
		{
			// Event type 5 carries the keyword from the input box. A valid keyword triggers a
			// search query for page 0 with search mode set.
			if(eventType == 5)
			{
				String mess = ((Edit) obj).getString();
				if (checkInput(mess))
				{
					RequestMaker.sendFindGoods(MyCanvas.player.id, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (short)0 , (byte) 1, mess);
					CtrlManager.getInstance().startLoading("请稍候", (short) 5111);
				}
			}else if(obj.getID() == 10463)
			{
				gitem = readItem(itemList.getSelIndex());
				buttonList.setVisible(false);
				if (gitem != null)
				{
					CtrlManager.getInstance().openConfirmPopUpBox(this, "", "确认购买价格为" + AdvancedString.color(0xff0000) + gitem.itemSalePrice + AdvancedString.color(0xffffff) + "的" + gitem.itemName + "吗？");
				}
			}else if(obj.getID() == 10462)
			{
				gitem = readItem(itemList.getSelIndex());
				showSaleDetailInfo(gitem);
				buttonList.setVisible(false);
				activeCtrl(laseFocusedId, true);
			}
			else
			{
					if(obj.getID() == 10380)
					{
					CtrlManager.getInstance().openFile(-1);
					}
					// Event type 7 opens the menu matching the activated filter button, or the
					// keyword input box for UID_BUTTON57. It also handles the up and down page
					// buttons with the same bounds used by the key handlers.
					if(eventType == 7)
					{
						if(buttonList.isVisible() != true)
						{
							if(obj.getID() == UID_BUTTON54)
							{
								laseFocusedId = UID_BUTTON54;
								activeCtrlButtonList(buttonType);
							}
							if(obj.getID() == UID_BUTTON55)
							{
								laseFocusedId = UID_BUTTON55;
								activeCtrlButtonList(buttonLeve);
							}
							if(obj.getID() == UID_BUTTON56)
							{
								laseFocusedId = UID_BUTTON56;
								activeCtrlButtonList(buttonPinzhi);
						    }
							if(obj.getID() == UID_BUTTON57)
							{
								CtrlManager.getInstance().openInputPopUpBox(this, "请输入搜索物品的关键字", 1, 6, 0);
							}							
						}
						if(obj == upPageButton)
						{
							if (nowPageNum > 0)
							{
								nowPageNum--;
								if (surchMess != null && surchMess.equals("") == false)
								{
									RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, (byte)0, (byte)0, (byte)0, nowPageNum, (byte)1, surchMess);
								}else
								{
									RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, firstType, secondType, thirdType, nowPageNum, (byte)0, null);
								}
								CtrlManager.getInstance().startLoading("请稍候", (short)5111);
							}
							else if(nowPageNum<0)
							{
								CtrlManager.getInstance().openWaittingPopUpBox("请求页数错误");
							}							
						}
						if(obj == downPageButton)
						{
							if (nowPageNum < (allPageNums - 1))
								{
										nowPageNum++;
										if (surchMess != null && surchMess.equals("") == false)
										{
												RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, (byte)0, (byte)0, (byte)0, nowPageNum, (byte)1, surchMess);
											}
										else
										{
												RequestMaker.sendFindGoods(MyCanvas.player.id, (byte)1, firstType, secondType, thirdType, nowPageNum, (byte)0, null);
										}
										CtrlManager.getInstance().startLoading("请稍候", (short)5111);	
								}
								else if((nowPageNum) > (allPageNums - 1))
								{
									CtrlManager.getInstance().openWaittingPopUpBox("请求页数错误");
								}							
						}
					}
					// Event type 1 while a menu is open applies the selected entry, routed by
					// laseFocusedId in the same way as keys 17 and 18.
					if (eventType == 1 && buttonList.isVisible() == true)
					{
							if (laseFocusedId == itemList.getID())
							{
									processBuyMenu();
							}
							else
							{
									processMenu();
							}
					}
					else if (eventType == -128 && buttonList.isVisible() != true)
					{
							if (obj.getID() == UID_BUTTON54)
							{
									laseFocusedId = UID_BUTTON54;
									activeCtrlButtonList(buttonType);
							}
							if (obj.getID() == UID_BUTTON55)
							{
									laseFocusedId = UID_BUTTON55;
									activeCtrlButtonList(buttonLeve);
							}
							if (obj.getID() == UID_BUTTON56)
							{
									laseFocusedId = UID_BUTTON56;
									activeCtrlButtonList(buttonPinzhi);
							}
							if(obj.getID() == UID_BUTTON57)
							{
								CtrlManager.getInstance().openInputPopUpBox(this, "请输入搜索物品的关键字", 1, 6, 0);
							}
					}
					
					// Event type 3 buys gitem and sends along either the current keyword or the
					// filter codes and page number. Loading waits on reply 5109, which shows
					// success and refreshes the balances.
					if(eventType == 3)
					{
						if(surchMess != null && surchMess.equals("") == false)
						{
							RequestMaker.sendBuyGoods(MyCanvas.player.id, (byte)1, gitem.itemBuySell_LowID, gitem.itemBuySell_HighID, (byte)0, (byte)0, (byte)0, (short)0, (byte)1, surchMess);
						}else
						{
							RequestMaker.sendBuyGoods(MyCanvas.player.id, (byte)1, gitem.itemBuySell_LowID, gitem.itemBuySell_HighID, (byte)firstType, (byte)secondType, (byte)thirdType, nowPageNum, (byte)0, null);
						}
						CtrlManager.getInstance().startLoading("请求购买", (short)5109);
						buttonList.setVisible(false);
						activeCtrl(laseFocusedId, true);
					}
			}
		}


		/**
		 * Fills the menu without activating it. onInit uses this to preload the category labels.
		 */
		public void setListName(String[] menuName)
		{
				buttonList.clean();
				buttonList.addStringArray(menuName);
		}

		public void destroy()
		{
				super.destroy();
				instance = null;
		}
}
