/*
 * Keeps the client-side state of a two-party trade, with one TradeData for what this player offers
 * and one for the other party's offer. Local actions (putOnGameItem, removeTradeItemToBag,
 * setMyTradeState, setTradeMoney) update myTradeData first and then forward the change through
 * RequestMaker. handle applies incoming packets mostly to otherTradeData and calls notifyObservers
 * so views can redraw. myTotalMoney tracks the silver left after the offered amount, and
 * updateCurIndex holds the slot touched by the last incoming add or remove.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;
import ixvobex.game.MosaicItem;
import ixvobex.game.TradeData;

/**
 * 交易模块的功能
 */
public class TradeModel extends AbstractModel {
	public TradeData myTradeData = new TradeData();
	public TradeData otherTradeData = new TradeData();
	public int myTotalMoney = 0;
	/**
	 * Slot index returned by otherTradeData on the last incoming item add or remove, readable by
	 * observers after notifyObservers.
	 */
	public int updateCurIndex = 0;

	/**
	 * State codes sent by setMyTradeState; an incoming item always moves the other party to
	 * TS_UNLOCK.
	 */
	public final static byte TS_UNTRADE = 0;
	public final static byte TS_LOCK = 1;
	public final static byte TS_UNLOCK = 2;
	public final static byte TS_CANCEL = 3;
	public final static byte TS_FINISH = 4;

	public TradeModel() {
		// Snapshot of the player's silver; setTradeMoney re-reads it before each check so balance
		// changes made since construction are used.
		myTotalMoney = MyCanvas.player.getProperty().silverCoin;
	}

	/*************************************
	 * 自己提交的东西
	 *************************************/
	// 放进玩家物品
	public int putOnGameItem(int index) {
		// Stays -1 when the bag slot is empty, the item fails checkTrade, or
		// myTradeData.setTradeGameItem returns -1; only a real slot index leads to a send.
		int i = -1;
		GameItem aItem = Bag.getInstance().getGameItem(index);
		if (aItem != null) {
			String errorString=aItem.checkTrade();
			// A null message from checkTrade means the item may be offered; otherwise the message
			// is shown and nothing changes.
			if (errorString==null){
				i = myTradeData.setTradeGameItem(aItem);
				if (i != -1) {
					sendTradeGameItem(aItem);
				}				
			}else{
				CtrlManager.openWaittingPopUpBox(errorString);
			}
		}
		return i;
	}

	// 取回玩家物品
	public void removeTradeItemToBag(int index) {
		GameItem aitem = myTradeData.removeTradeGameItem(index);
		// Nothing is sent when the trade slot was empty, so the server only hears about items
		// actually moved back to the bag.
		if (aitem != null) {
			Bag.getInstance().setGameItem(aitem);
			sendTradeRemoveGameItem(aitem);
		}
	}

	// 改变玩家状态
	public void setMyTradeState(byte state) {
		myTradeData.setTradeState(state);
		sendTradeState(state);
	}

	// 设置金币
	public boolean setTradeMoney(int money) {
		myTotalMoney = MyCanvas.player.getProperty().silverCoin;
		// An amount above the balance becomes 0 rather than being refused, and that 0 is still
		// recorded and sent. Example: with 100 silver, entering 150 gives an offer of 0 and
		// myTotalMoney 100, while entering 40 gives an offer of 40 and myTotalMoney 60.
		if (money>myTotalMoney){
			CtrlManager.getInstance().openWaittingPopUpBox("金币不足,请重新输入.");
			money=0;	
		}
		
		myTradeData.setTradeMoney(money);
		myTotalMoney = myTotalMoney - money;
		if (money>=0){
		 sendTradeMoney(money);
		}		
		return false;
	}

	/*************************************
	 * 别人提交的东西
	 *************************************/
	public void setOtherTradeName(int otherID, String name) {
		// Only the id is stored; case 2862 compares incoming state changes against it.
		otherTradeData.setTargetID(otherID);
	}

	public void sendTradeGameItem(GameItem aItem) {
		RequestMaker.sendTradeGameItem(aItem);
	}

	public void sendTradeRemoveGameItem(GameItem aitem) {
		RequestMaker.sendTradeRemoveGameItem(aitem);
	}

	public void sendTradeState(byte state) {
		RequestMaker.sendTradeState(state);
	}

	public void sendTradeMoney(int money) {
		RequestMaker.sendTradeMoney(money);
	}

	@Override
	public boolean handle(Packet p) {
		// Returns true for the headers handled below and false for any other header.
		short header = p.getHeader();
		switch (header) {
		case 2854:
			// Shows the server-supplied text in a popup.
			String info = p.readString();
			CtrlManager.getInstance();
			CtrlManager.openWaittingPopUpBox(info);
			break;
		case 2856: {
			// Fields must be read in exactly this order; the type-specific tail depends on
			// itemType, so one out-of-order read would misalign every later read.
			int itemlowID = p.readInt();
			int itemHighID = p.readInt();
			int itemTypeID = p.readInt();
			String itemName = p.readString();
			byte itemNum = p.readByte();
			byte itemQuality = p.readByte();
			byte itemPlace = p.readByte();
			byte itemUseLevel = p.readByte();
			byte itemType = p.readByte();
			byte itemBind = p.readByte();
			int itemPrice = p.readInt();
			byte itemProfession = p.readByte();
			byte expireType = p.readByte();
			int expire = p.readInt();
			GameItem aItem = new GameItem();
			aItem.setExpireTime(expireType, expire);
			// Image index is the low 16 bits of the low id; for example 0x00051234 gives 0x1234.
			aItem.itemImageIndex = (short) (itemlowID & 0xffff);
			aItem.itemLowID = itemlowID;
			aItem.itemHighID = itemHighID;
			aItem.itemName = itemName;
			aItem.itemNum = itemNum;
			aItem.itemQuality = itemQuality;
			aItem.itemPlace = itemPlace;
			aItem.itemUseLevel = itemUseLevel;
			aItem.itemType = itemType;
			aItem.itemPrice = itemPrice;
			aItem.itemProfession = itemProfession;
			aItem.itemBinding = itemBind;
			aItem.itemTypeId = itemTypeID;

			// Types 1 and 9 carry refine level, durability, slot, hole colours, extra properties
			// and socketed mosaics; type 5 carries a colour byte; type 7 carries horse fields; any
			// other type has no tail.
			if (aItem.getItemType() == 1 || aItem.getItemType() == 9) {
				byte curItemLevel = p.readByte();
				short curDurability = p.readShort();
				short maxDurability = p.readShort();
				byte equipPos = p.readByte();
				aItem.equipPos = equipPos;
				aItem.curDurability = curDurability;
				aItem.maxDurability = maxDurability;
				aItem.itemRefinepLevel = curItemLevel;
				aItem.mosaicMaxHole = p.readByte();
				// 读打孔颜色
				aItem.readMosaicHoleColor(p, aItem.mosaicMaxHole);
				aItem.additionalProperties(p);

				byte curMosaicNum = p.readByte();
				aItem.setCurMosaicNum(curMosaicNum);
				for (int i = 0; i < curMosaicNum; i++) {
					aItem.mosaicItem[i] = new MosaicItem();
					aItem.mosaicItem[i].mosaicImgIndex = p.readShort();
					aItem.mosaicItem[i].mosaicName = p.readString();
					aItem.mosaicItem[i].mosaicHolePos = p.readByte();
					// Each mosaic is handed the packet twice, once per property block that follows
					// its hole position.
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

			updateCurIndex = otherTradeData.setTradeGameItem(aItem);
			otherTradeData.setTradeState(TradeModel.TS_UNLOCK);
			notifyObservers();
		}
			break;
		case 2857:
			int itemLowID = p.readInt();
			int itemhighID = p.readInt();
			updateCurIndex = otherTradeData.removeTradeGameItem(itemLowID,
					itemhighID);
			notifyObservers();
			break;
		case 2862: {
			int playerID = p.readInt();
			byte tradeState = p.readByte();
			// A state for the stored target id updates the other party; any other id is treated as
			// this player's own state.
			if (playerID == otherTradeData.getTargetID()){
				otherTradeData.setTradeState(tradeState);
			}else{
				myTradeData.setTradeState(tradeState);
			}
			notifyObservers();
		}
			break;
		case 2863:
			int tradeMoney = p.readInt();
			// Replaces the other party's offered money rather than adding to it.
			otherTradeData.setTradeMoney(tradeMoney);
			notifyObservers();
			break;
		case 2865: {
			int giveMoney = p.readInt();
			// Money received is added to the balance without notifying observers.
			myTotalMoney = myTotalMoney + giveMoney;
		}
			break;
		default:
			return false;
		}
		return true;
	}
}
