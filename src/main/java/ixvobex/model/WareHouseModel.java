/*
 * Mirrors a storage grid of GameItems, with each item stored at the cell given by its itemPlace,
 * and keeps a count of filled cells. handle decodes packets that reload the whole grid, add one
 * item, empty a cell, change a stack count, attach an item description or list shop goods. Most of
 * these call firePropertyChanged so views refresh. Deposits and fetches go out through
 * RequestMaker, and a deposit first has to pass the item's checkWareHouse. isFull compares the
 * filled count with the capacity the server last sent.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.MosaicItem;
import ixvobex.windows.popbox.ItemDetailScreen;

public class WareHouseModel extends AbstractModel {

	/**
	 * Backing array; initialize replaces it wholesale, so after a full load its length matches the
	 * capacity the server sent.
	 */
	private GameItem[] grid = new GameItem[30];
	public GameItem currentItem = null;
	/**
	 * Capacity sent by the server, used by isFull instead of grid.length.
	 */
	private int maxGridAmount = 30;// 仓库物品栏最大格数
	private int numGridUsed = 0;// 仓库物品使用格数

	public WareHouseModel() {
		grid = new GameItem[30];
	}

	public int getStoreGridUsed() {
		return numGridUsed;
	}

	public void initialize(GameItem[] ItemList) {
		// Takes the passed array as the grid and recounts its non-null cells; for example [a,
		// null, b] gives numGridUsed 2.
		grid = ItemList;
		numGridUsed = 0;
		for (int i = 0; i < ItemList.length; i++) {
			if (ItemList[i] != null) {
				numGridUsed = numGridUsed + 1;
			}
		}
	}

	public int getStoreMaxSize() {
		return maxGridAmount;
	}

	public void sendDepositItem(int position) {
		GameItem item=Bag.getInstance().getGameItem(position);
		// A null message from checkWareHouse allows the deposit; the bag position is narrowed to a
		// byte for the request.
		String errorString=item.checkWareHouse();
		if (errorString==null){
			RequestMaker.sendPutItem(MyCanvas.player.id, (byte) position);
		}else{
			CtrlManager.openWaittingPopUpBox(errorString);
		}
	}

	@Override
	public boolean handle(Packet p) {
		int header = p.getHeader();
		switch (header) {
		case 4501:
			// clear empties the old grid first. A capacity of 0 or less keeps the old array, but
			// maxGridAmount still takes the sent value, so isFull then reports full.
			clear();
			byte gridAmount = p.readByte();
			if (gridAmount > 0) {
				initialize(new GameItem[gridAmount]);
			}
			maxGridAmount = gridAmount;

			byte count = p.readByte();
			// Each of count items is placed at its own itemPlace through addItem.
			for (int j = 0; j < count; j++) {
				GameItem aItem = new GameItem();
				aItem.itemLowID = p.readInt();
				// Image index is the low 16 bits of the low id.
				aItem.itemImageIndex = (short) (aItem.itemLowID & 0xffff);
				aItem.itemHighID = p.readInt();
				aItem.itemTypeId = p.readInt();
				aItem.itemName = p.readString();
				aItem.itemNum = p.readByte();
				aItem.itemQuality = p.readByte();
				aItem.itemPlace = p.readByte();
				aItem.itemUseLevel = p.readByte();
				aItem.itemType = p.readByte();
				aItem.itemBinding = p.readByte();
				aItem.itemPrice = p.readInt();
				aItem.itemProfession = p.readByte();
				byte expireType = p.readByte();
				int expire = p.readInt();
				aItem.setExpireTime(expireType, expire);
				// Same type-dependent tail layout as the trade item packet; the read order must
				// match it exactly.
				if (aItem.getItemType() == 1 || aItem.getItemType() == 9) {
					aItem.itemRefinepLevel = p.readByte();// 装备等级
					aItem.curDurability = p.readShort();// 装备当前耐久度
					aItem.maxDurability = p.readShort();// 装备最大耐久度
					aItem.equipPos = p.readByte();// 装备位置标示
					// 读打孔颜色
					aItem.mosaicMaxHole = p.readByte();
					aItem.readMosaicHoleColor(p, aItem.mosaicMaxHole);
					aItem.additionalProperties(p);

					byte curMosaicNum = p.readByte();
					aItem.setCurMosaicNum(curMosaicNum);
					for (int i = 0; i < curMosaicNum; i++) {
						aItem.mosaicItem[i] = new MosaicItem();
						aItem.mosaicItem[i].mosaicImgIndex = p.readShort();
						aItem.mosaicItem[i].mosaicName = p.readString();
						aItem.mosaicItem[i].mosaicHolePos = p.readByte();
						// Two property blocks follow each mosaic's hole position.
						aItem.mosaicItem[i].additionalProperties(p);
						aItem.mosaicItem[i].additionalProperties(p);
					}
				} else if (aItem.getItemType() == 5) {
					aItem.mosaicColor = p.readByte();
					aItem.additionalProperties(p);
				} else if (aItem.getItemType() == 7) {
					aItem.horseHasRider = p.readByte() != 0;
					aItem.itemRefinepLevel = p.readByte();// 马匹等级
					aItem.horsePrepareTime = p.readUnsignedShort();
					aItem.horseCanRefine = p.readByte() != 0;// 标记是否可以到马夫那里进行打造
					aItem.additionalProperties(p);
				}
				addItem(aItem);
			}
			firePropertyChanged();
			break;
		case 4503:
			GameItem singleItem;
			singleItem = new GameItem();
			singleItem.itemLowID = p.readInt();
			singleItem.itemImageIndex = (short) (singleItem.itemLowID & 0xffff);
			singleItem.itemHighID = p.readInt();
			singleItem.itemTypeId = p.readInt();
			singleItem.itemName = p.readString();
			byte itemNum = p.readByte();
			singleItem.itemQuality = p.readByte();
			singleItem.itemPlace = p.readByte();
			singleItem.itemUseLevel = p.readByte();
			singleItem.itemType = p.readByte();
			singleItem.itemBinding = p.readByte();
			singleItem.itemPrice = p.readInt();
			singleItem.itemProfession = p.readByte();
			byte expireTempType = p.readByte();
			int tempExpire = p.readInt();
			singleItem.setExpireTime(expireTempType, tempExpire);

			// The stack count is read in wire order but assigned after the expiry fields; the type
			// 5 branch assigns the same value again.
			singleItem.itemNum = itemNum;

			if (singleItem.getItemType() == 1 || singleItem.getItemType() == 9) {
				singleItem.itemRefinepLevel = p.readByte();// 装备等级
				singleItem.curDurability = p.readShort();// 装备当前耐久度
				singleItem.maxDurability = p.readShort();// 装备最大耐久度
				singleItem.equipPos = p.readByte();// 装备位置标示
				// 读打孔颜色
				singleItem.mosaicMaxHole = p.readByte();
				singleItem.readMosaicHoleColor(p, singleItem.mosaicMaxHole);
				singleItem.additionalProperties(p);

				byte curMosaicNum = p.readByte();
				singleItem.setCurMosaicNum(curMosaicNum);
				for (int i = 0; i < curMosaicNum; i++) {
					singleItem.mosaicItem[i] = new MosaicItem();
					singleItem.mosaicItem[i].mosaicImgIndex = p.readShort();
					singleItem.mosaicItem[i].mosaicName = p.readString();
					singleItem.mosaicItem[i].mosaicHolePos = p.readByte();
					singleItem.mosaicItem[i].additionalProperties(p);
					singleItem.mosaicItem[i].additionalProperties(p);
				}
			} else if (singleItem.getItemType() == 5) {
				singleItem.itemNum = itemNum;
				singleItem.mosaicColor = p.readByte();
				singleItem.additionalProperties(p);

			} else if (singleItem.getItemType() == 7) {
				singleItem.horseHasRider = p.readByte() != 0;
				singleItem.itemRefinepLevel = p.readByte();// 马匹等级
				singleItem.horsePrepareTime = p.readUnsignedShort();
				singleItem.horseCanRefine = p.readByte() != 0;// 标记是否可以到马夫那里进行打造
				singleItem.additionalProperties(p);
			}
			// Placed at its itemPlace; a place outside the grid shows the cq_02 popup and the item
			// is dropped.
			addItem(singleItem);
			firePropertyChanged();
			break;
		case 4505:
			// Signed byte position; values outside the grid show the cq_03 popup and leave the
			// grid unchanged.
			byte delPositon = p.readByte();
			delGameItem(delPositon);
			firePropertyChanged();
			break;
		case 4508:
			byte housePositon = p.readByte();
			byte itemCount = p.readByte();
			// Updates the stack count in place, with the result unused here.
			setGameItemCount(housePositon, itemCount);
			firePropertyChanged();
			break;
		case 2513:{
			// For this player's own id, the description is written into
			// ItemDetailScreen.currentGameItem, but only when the type id is found in the bag or,
			// failing that, in this grid. For any other player a detached GameItem is built whose
			// itemLowID carries that player's id. In every case the result goes to
			// CtrlManager.update.
			int playerID=p.readInt();
			int itemTypeID=p.readInt();
			String descriptionInfo=p.readString();
			MyCanvas.getInstance();
			GameItem it;
			if (playerID==MyCanvas.player.id){//自己背包的数据
				if (Bag.getInstance().findGameItemByTypeID(itemTypeID)!=null){
					it=ItemDetailScreen.currentGameItem;
					it.itemTypeId=itemTypeID;
					it.itemDescription=descriptionInfo;
					it.addGameItemDetail(descriptionInfo);
				}
				else{
					it=this.findGameItemByTypeID(itemTypeID);
					if (it!=null){
						it=ItemDetailScreen.currentGameItem;
						it.itemTypeId=itemTypeID;
						it.itemDescription=descriptionInfo;
						it.addGameItemDetail(descriptionInfo);						
					}
				}
			}else{			
			    it=new GameItem();
				it.itemTypeId=itemTypeID;
			    it.itemDescription=descriptionInfo;
			    it.itemLowID=playerID;
			}
			CtrlManager.getInstance().update(it);
		}
		   break;	
		/** **********************小贩交易************************* */
		case 2804: {
			// The first byte is skipped. Each listed good takes its list index as itemPlace, so
			// goods fill cells 0, 1, 2 and so on in order, on top of whatever the grid already
			// holds.
			p.readByte();
			byte itemAmount = p.readByte();
			for (int i = 0; i < itemAmount; i++) {
				int itemTypeId = p.readInt();
				short modelId = p.readShort();
				byte type = p.readByte();
				byte level = p.readByte();
				int prestige = p.readInt();
				byte profession = p.readByte();
				String name = p.readString();
				int price = p.readInt();
				GameItem item = new GameItem();
				item.itemTypeId = itemTypeId;
				item.itemImageIndex = modelId;
				item.itemType = type;
				item.itemName = name;
				item.itemUseLevel = level;
				item.itemPrice = price;
				item.prestige = prestige;
				item.itemProfession = profession;
				item.itemPlace = (byte) i;
				addItem(item);
			}
			firePropertyChanged();
			break;
		}
		default:
			return false;
		}
		return true;
	}

	/**
	 * 根据道具的类型ID查找道具
	 * 
	 * @param itemTypeID
	 *            道具类型ID
	 * @return 找到的道具，没有则为null
	 */
	public GameItem findGameItemByTypeID(int itemTypeID) {
		// Linear scan that returns the first match in index order, or null.
		GameItem aGameItem = null;

		for (int i = 0; i < grid.length; i++) {
			if (grid[i] != null) {
				if (grid[i].itemTypeId == itemTypeID) {
					aGameItem = grid[i];
					break;
				}
			}
		}
		return aGameItem;
	}

	public GameItem getGameItem(int i) {
		GameItem item = null;
		// Out-of-range indexes give null instead of throwing.
		if (i >= 0 && i <= grid.length-1) {
			item = grid[i];
		}
		return item;
	}

	public void delGameItem(byte i) {
		if (i >= 0 && i < grid.length) {
			// Clears the cell and lowers the filled count.
			numGridUsed = numGridUsed - 1;
			grid[i] = null;
		} else {
			CtrlManager.openWaittingPopUpBox("错误码：cq_03");
		}
	}

	public GameItem setGameItemCount(int i, byte itemCount) {
		GameItem item;
		// Range-checked only: an in-range cell is dereferenced directly, so the position has to be
		// occupied.
		if (i >= 0 && i <= grid.length-1) {
			grid[i].itemNum = itemCount;
			item = grid[i];
		} else {
			item = null;
		}
		return item;
	}

	/**
	 * Static, so every WareHouseModel instance reports the same value.
	 */
	public static int npcId = 0;

	public int getNpcId() {
		return WareHouseModel.npcId;
	}

	public void sendObtainItem(int itemTypeId, int numItems) {
		// 仓库物品拿取
		RequestMaker.sendFetchItem(MyCanvas.player.id, (byte) numItems);
	}

	private void addItem(GameItem item) {
		// Accepts places from 0 to grid.length - 1; anything else shows the cq_02 popup.
		if (item.itemPlace >= 0 && item.itemPlace < grid.length) {
			numGridUsed = numGridUsed + 1;
			grid[item.itemPlace] = item;
		} else {
			CtrlManager.openWaittingPopUpBox("错误码：cq_02");
		}
	}

	public boolean isFull() {
		// Uses the server capacity, not the array length.
		return getStoreGridUsed() >= maxGridAmount;
	}

	public void clear() {
		// Keeps the array and its length; only the cells and the count are reset.
		for (int i = 0; i < grid.length; i++) {
			grid[i] = null;
		}
		numGridUsed = 0;
	}
}
