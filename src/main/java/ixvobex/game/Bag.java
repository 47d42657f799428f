/*
 * Singleton inventory: an array of GameItem slots indexed by item place, with a counter of
 * occupied slots kept in step by initialize, deleteItem, setGameItem and sendRequestDeleteItem.
 * Server packets 2507 and 2508 enter through handle, which lowers a stack or clears a slot,
 * informs QuickItemKey, then notifies observers. Local changes through setGameItem and deleteItem
 * notify the same way. Sort and delete requests go out through RequestMaker. Only one observer is
 * held at a time, because addObserver clears the list first.
 */
package ixvobex.game;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Assert;
import com.jalrofen.sking.util.Observeable;
import com.jalrofen.sking.util.Observer;

import java.util.Vector;

import ixvobex.MyCanvas;
import ixvobex.RequestMaker;

public class Bag implements Observeable {

	private static Bag instance = null;

	/**
	 * Slot index equals an item's itemPlace; the array length is the capacity that size() reports,
	 * 30 by default.
	 */
	private GameItem[] grid = new GameItem[30];
	private int numGridUsed = 0; //游戏项已使用的格数
	private byte renewItemIndex = -1 ;
	private int renewItemCoin = -1;

	Vector observerVector = new Vector(1);

	private Bag() {
	}

	public boolean isEmpty() {
		return (count() == 0);
	}

	public boolean isFull() {
		return (count() == size());
	}

	public static Bag getInstance() {
		if (instance == null) {
			instance = new Bag();
		}
		return instance;
	}

	public void initialize(GameItem[] itemList) {
		// Adopts the caller's array as is, so capacity becomes its length, and recounts non-null
		// slots; e.g. a 30-slot array holding 4 items gives size 30 and count 4.
		this.grid = itemList;
		numGridUsed=0;
		for(int i=0;i<itemList.length;i++){
			if(itemList[i]!=null){
				numGridUsed++;
			}
		}
	}

	public void enlarge(int newCapacity) {
		int capacity = size();
		// The assert rejects shrinking; an equal capacity leaves the array untouched.
		Assert.doAssert((newCapacity >= capacity), null);
		if (newCapacity > capacity) {
			GameItem[] temp = new GameItem[newCapacity];
			// Existing items keep their indices, and the slots past the old length start null.
			System.arraycopy(grid, 0, temp, 0, grid.length);
			grid = null;
			grid = temp;
		}
	}

	public GameItem getGameItem(int index) {
		// An out-of-range index yields null instead of throwing.
		return ((index >= 0) && (index <= size() - 1)) ? grid[index] : null;
	}
	//根据游戏项的类型ID查找
	public GameItem findGameItemByTypeID(int itemTypeID) {

		GameItem aGameItem = null;

		for (int i = 0; i < grid.length; i++) {
			if ((grid[i] != null) && (grid[i].itemTypeId == itemTypeID)) { //若找到
				aGameItem = grid[i];
				break;
			}
		}
		return aGameItem;
	}

	public int count() {
		return (numGridUsed);
	}

	//发送道具整理的请求
	public int sendRequestArrange() {

		// Returns 0 once the sort request is sent and 2 for an empty bag, in which case nothing is
		// sent.
		if (count() > 0) {
			RequestMaker
					.sendSortItem(MyCanvas.player.id);
			return 0;
		} else {
			return 2;
		}
	}

	//发送删除道具的请求
	public int sendRequestDeleteItem(int index) {

		int result =0;
		GameItem item = grid[index];
		if (item != null) {
			RequestMaker.sendDeleteItem(index);

			// The slot is cleared locally right after the request goes out, without waiting for a
			// reply, and observers are not notified here; the result is 0 on success and 1 if the
			// slot was already empty.
			numGridUsed--;
			grid[index] = null; // 直接删除
			result = 0;
		} else {
			result = 1;
		}
		return result;
	}
	
	public void update(int fxDeltaTime) {

		for (int i = 0; i < grid.length; i++) {

			if (grid[i] != null) {
				grid[i].update(fxDeltaTime);
			}
		}
	}

	public int size() {

		return grid.length;
	}

	/**
	 * Replaces any existing observer, so at most one is ever registered.
	 */
	public void addObserver(Observer observer) {
		observerVector.removeAllElements();
		observerVector.addElement(observer);
	}

	private void notifyObservers() {
		for (int i = 0; i < observerVector.size(); i++) {
			((Observer) observerVector.elementAt(i)).update(this);
		}
	}

	public void removeObserver(Observer observer) {
		observerVector.removeElement(observer);
	}

	public boolean handle(Packet packet) {
		boolean result = true;
		int header = packet.getHeader();
		switch (header) {
		// 2507: reads two ints, then the slot and the amount used; if the slot is occupied its
		// stack drops by that amount and QuickItemKey is told the item type and amount.
		case 2507:
			{
				int subItemID = packet.readInt();
				int subItemObjID = packet.readInt();
				byte itemPlace = packet.readByte();
				byte itemUsedNum = packet.readByte();
				if (grid != null && grid[itemPlace] != null) {
					grid[itemPlace].itemNum -= itemUsedNum;
					
					QuickItemKey.onDeleteItem(grid[itemPlace].itemTypeId, itemUsedNum);
				}
			}
			break;
		// 2508: QuickItemKey is told the whole stack of the slot before deleteItem nulls it,
		// because afterwards the type and amount can no longer be read.
		case 2508:
			{
				byte auction = packet.readByte();
				byte itemPos = packet.readByte();
				
				if(grid[itemPos] != null) {
					QuickItemKey.onDeleteItem(grid[itemPos].itemTypeId, grid[itemPos].itemNum);
				}
				deleteItem(itemPos);
			}
			break;
		// Unknown headers return false and skip the observer notification.
		default:
			return false;
		}
		// This runs for both handled headers, so on 2508 observers are notified twice: once inside
		// deleteItem and once here.
		notifyObservers();
		return result;

	}

	public void deleteItem(byte itemPos) {

		// The count drops only if the slot was occupied, so deleting an empty slot leaves it
		// unchanged.
		if (grid[itemPos] != null) {
			numGridUsed--;
		}

		grid[itemPos] = null;
		
		firePropertyChanged();
	}
	
	public void firePropertyChanged() {
		notifyObservers();
	}

	public void getMosaicVector(Vector mosaicVector) {
		mosaicVector.removeAllElements();
		for (int i = 0; i < grid.length; i++) {
			GameItem aItem = grid[i];
			// Clears the caller's vector, then appends every item whose getItemType() is 5, in
			// slot order.
			if (aItem != null && (aItem.getItemType() == 5)) {
				mosaicVector.addElement(aItem);
			}
		}
	}

	public void getFunctionItem(Vector aVector, int minItemTypeID, int maxItemTypeID) {

		aVector.removeAllElements();

		for (int i = 0; i < grid.length; i++) {

			GameItem aItem = grid[i];

			// The range is inclusive at both ends; e.g. min 10 and max 12 collect types 10, 11 and
			// 12.
			if ((aItem != null) && (aItem.itemTypeId >= minItemTypeID) && (aItem.itemTypeId <= maxItemTypeID)) {
				aVector.addElement(aItem);
			}
		}
	}

	public void setGameItem(GameItem it) {

		boolean empty = false;
		// Occupancy before and after the write drives the counter: empty to filled adds one,
		// filled to filled leaves it unchanged.
		if (grid[it.itemPlace] == null)
			empty = true;
		
		grid[it.itemPlace] = it;
		
		if (!empty) {
			if (it == null)
				numGridUsed--;
		} else {
			if (it != null) 
				numGridUsed++;
		}
		firePropertyChanged();
	}

	public int countItem(int itemTypeId) {
		int numItems = 0;
		for (int i = 0; i < grid.length; i++) {
			GameItem item = grid[i];
			if (item != null && (item.itemTypeId == itemTypeId) ) {
				// Sums stack sizes rather than slots; e.g. two stacks of 3 and 4 give 7.
				numItems += item.itemNum;
			}
		}
		return numItems;
	}
	
	public GameItem findCurrentHorse() {
		
		GameItem aGameItem = null;
	
		for (int i = 0; i < grid.length; i++) {
			
			// Returns the first item of itemType 7 whose horseHasRider is set, or null.
			if ((grid[i] != null) && (grid[i].itemType == 7)) {
				if (grid[i].horseHasRider){
					aGameItem = grid[i]; // 找到目前骑的坐骑
					break;
				}
			}
		}
		return aGameItem;
	}
	
	/**
	 * 根据 lowID-highID 查找游戏项
	 */
	public GameItem findGameItemById64(int lowId,int highId) {

		GameItem aGameItem = null;

		for (int i = 0; i < grid.length; i++) {
			// An item matches only when both itemLowID and itemHighID are equal to the given pair.
			if ((grid[i] != null) && (grid[i].itemLowID == lowId)&& (grid[i].itemHighID == highId)) { //若找到
				aGameItem = grid[i];
				break;
			}
		}
		return aGameItem;
	}
	public void setRenewItemIndex(byte itemPlace){
		renewItemIndex = itemPlace;
	}
	public int getRenewItemIndex(){
		return renewItemIndex;
	}
	public void setRenewItemCoin(int itemCoin){
		renewItemCoin = itemCoin;
	}
	public int getRenewItemCoin(){
		return renewItemCoin;
	}
	/**
	 * Returns the first slot of the given itemType whose itemProfession is 0 or equals the
	 * player's profession, or -1 if none.
	 */
	public int  findItem(int itemType){
		for (int i = 0; i < grid.length; i++) {
			if (grid[i] != null && grid[i].itemType == itemType){
				if(grid[i].itemProfession == 0 || grid[i].itemProfession == MyCanvas.player.profession)
				return i;
			}
	     }
		return -1;
	}
}
