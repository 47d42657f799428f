/*
 * Holds one trade's state: the partner id, the offered money, a state value and eight item slots.
 * Items go into the first empty slot and come out by slot index or by matching ids. Lookups by id
 * scan from the last slot down, so with duplicate ids the highest matching slot wins.
 */
package ixvobex.game;

public class TradeData {
	/** 交易玩家id */
	private int targetID;
	/** 交易钱的数量 */
	private int tradeMoney;
	/** 交易物品的数组 */
	private GameItem[] tradeItem;
	/** 交易状态 */
	private int tradeState;
	
	public TradeData() {
		tradeItem=new GameItem[8];
	}
	
	public void setTradeMoney(int money) {
		this.tradeMoney = money;
	}
	public int getTradeMoney() {
		return tradeMoney;
	}
	public void setTradeState(int tradeState) {
		this.tradeState = tradeState;
	}
	public int getTradeState() {
		return tradeState;
	}
	
	public void setTargetID(int targetID) {
		this.targetID = targetID;
	}
	public int getTargetID() {
		return targetID;
	}
	
	/**
	 * Fills the lowest empty slot and returns its index, or returns -1 when all eight slots are
	 * taken.
	 */
	public int setTradeGameItem(GameItem item) {
		int size = tradeItem.length;
		for (int i = 0; i < size ; i++) {
			if(tradeItem[i]==null) {
				tradeItem[i] = item;
				return i;
			}
		}
		return -1;
	}
	
	public GameItem getTradeGameItem(int low,int high) {
		int size = tradeItem.length;
		for (int i =size-1; i>=0; i--) {
			if(tradeItem[i]!=null&&tradeItem[i].itemLowID==low&&tradeItem[i].itemHighID==high) {
				return tradeItem[i];
			}
		}
		return null;
	}
	
	public GameItem getTradeGameItemTypeId(int tId) {
		int size = tradeItem.length;
		for (int i =size-1; i>=0; i--) {
			if(tradeItem[i]!=null&&tradeItem[i].itemTypeId==tId) {
				return tradeItem[i];
			}
		}
		return null;
	}
	
	/**
	 * Clears only the highest slot whose item matches both the low and high ids, and returns that
	 * slot's index.
	 */
	public int removeTradeGameItem(int low,int high) {
		int size = tradeItem.length;
		int index =0;
		for (int i =size-1; i>=0; i--) {
			if(tradeItem[i]!=null&&tradeItem[i].itemLowID==low&&tradeItem[i].itemHighID==high) {
				index = i;
				tradeItem[index]=null;
				break;
			}
		}
		return index;
	}
	
	/**
	 * An out-of-range index leaves the slots untouched and returns null.
	 */
	public GameItem removeTradeGameItem(int index) {
		GameItem item=null;
		if(index>=0&&index<tradeItem.length) {
			item = tradeItem[index];
			tradeItem[index]=null;
		}
		return item;
	}
	
	public GameItem getTradeGameItem(int index) {
		if(index>=0&&index<tradeItem.length) {
			return tradeItem[index];
		} else {
			return null;
		}
	}
}
