/*
 * Holds an NPC shop's items in three type buckets, along with the currency it uses. The shop-list
 * reply sets moneyType, requests the arena score when that currency applies, fills the buckets
 * through addItem and fires a property change. The item-detail reply writes into currentItem,
 * which must already be set. The arena-score reply stores the score on the player. Getters read
 * the bucket chosen by currentType, and the send methods forward requests with the static npcId.
 */
package ixvobex.model;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.GameItem;

public class NpcStoreModel extends AbstractModel
{

	public static final byte MONEY_ARENA_PTS = 1;	//钱币类型-- 竞技点
	
	public static final byte MONEY_SILVER = 2;		//  钱币类型-- 银币
	
	/** NPC商店类型 */
	public static final int TYPE_EQUIPMENT = 0; // 穿戴物品
	public static final int TYPE_USING = 1; 			//使用物品
	public static final int TYPE_OTHERS = 2;		//其他
	
	private static NpcStoreModel INSTANCE = null;
	/**
	 * The array is indexed by the TYPE_ constants; the constructor creates all three vectors, so
	 * no slot is null.
	 */
	private Vector[] storeItemVector = new Vector[3]; 
	public GameItem currentItem = null;
	public int currentType = TYPE_EQUIPMENT; // 商店界面一次打开一种类型
	/**
	 * Static, so every instance shares it and clear() leaves it alone.
	 */
	public static int npcId = 0;
	
	public int moneyType = MONEY_SILVER;
	
	public NpcStoreModel()
	{
		for( int i = 0; i < storeItemVector.length; ++i )
		{
			storeItemVector[i] = new Vector();
		}
	}
	
	public int getMoney()
	{
		// Any moneyType other than MONEY_SILVER reads the arena score.
		return moneyType ==  MONEY_SILVER ? MyCanvas.player.getProperty().silverCoin : MyCanvas.player.getProperty().arenaScore;
	}
	public String getMoneyName()
	{
		return moneyType == MONEY_SILVER ? "银币" : "竞技场积分";
	}
	public int getStoreSize( )
	{
		int type = currentType;
		Vector v = storeItemVector[ type];
		return v.size();
	}
	
	public int getTypeSize()
	{
		return storeItemVector.length;
	}
	
	public GameItem getGameItem(int i)
	{
		int type = currentType;
		GameItem item = null;
		// An index outside the current bucket returns null instead of throwing.
		if( i >= 0 && i <= getStoreSize() - 1 )
		{
			item = (GameItem)storeItemVector[type].elementAt( i ) ;
		}
		return item;
	}
	
	public int getNpcId()
	{
		return npcId;
	}
	
	public int sendSellBagItem(int position)
	{
		return 1001;
	}
	
	public int buyItem(int position)
	{
		return 1002;
	}
	
	public void sendSellItem(int bindex)
	{
		// An item must exist at this bag index. A non-null result from checkTradeNpcStore is shown
		// and no sale is sent.
		GameItem item = Bag.getInstance().getGameItem(bindex);
		
		//锁定的物品不能交易
		String errorString = item.checkTradeNpcStore();
		if (errorString == null){
			RequestMaker.sendSellItem(MyCanvas.player.id,  this.npcId, (byte)bindex );
		}else{
			CtrlManager.openWaittingPopUpBox(errorString);
		}
		
	}
	
	private void addItem(GameItem	 item)
	{
		// itemType is 1-based, so 1 goes to bucket 0 and 2 to bucket 1. Clamping sends 0 to bucket
		// 0 and 3 or higher, such as 9, to bucket 2.
		int type = item.itemType - 1 ;
		type = Utils.sClampInt( 0 , type, 2 );
		storeItemVector[ type ].addElement( item );
	}
	
	public void  sendBuyItem( int id, int numItems ) // 购买商店物品
	{
		RequestMaker.sendBuyItem(MyCanvas.player.id, this.npcId, id, (byte)numItems );
	}
	
	public void clear()
	{
		for( int i = 0 ; i < storeItemVector.length ; ++i)
		{
			storeItemVector[i].removeAllElements();
		}
	}

	public boolean handle(Packet packet)
	{
		int header = packet.getHeader();
		switch( header )
		{
			case 0xaf4:
				moneyType = packet.readByte();

				//金钱的情况直接，竞技的情况请求
				if( moneyType == MONEY_ARENA_PTS ){
					RequestMaker.sendRequestArenaScore(MyCanvas.player.id);
					CtrlManager.startLoading(null, (short) 0x0fe0);
				}
				
				// Items are appended to the buckets and nothing here empties them, so earlier
				// items stay unless clear() ran first.
				byte size = packet.readByte();  //此处为物品的数量
				for(int i=0;i<size;i++)
				{
					int typeId = packet.readInt();		//物品ID
					short 	modelId = packet.readShort();	//ICON图片
					byte itemType = packet.readByte();
					byte level = packet.readByte();
					int prestige = packet.readInt();
					byte profession = packet.readByte();
					String name = packet.readString();
					int price = packet.readInt();
					GameItem item = new GameItem();
					item.itemTypeId			= typeId;			//物品ID
					item.itemImageIndex 	= modelId;			//ICON图片
					item.itemType 			= itemType;			//类型
					item.itemName			= name;				//名称
					item.itemUseLevel 		= level;			//使用等级
					item.itemPrice 			= price;			//价格
					item.prestige			= prestige;
					item.itemProfession		= profession;		//职业
					this.addItem(item);
				}
				firePropertyChanged();
				break;
			case 0xaf6:
				//服务器返回了物品详细信息
				int id = packet.readInt();
				byte rarity = packet.readByte();
				byte useLevel = packet.readByte();
				byte type = packet.readByte();
				byte bind = packet.readByte();
				currentItem.itemProfession = packet.readByte();
				String description = packet.readString();
				currentItem.itemType = type;
				//按物品类型读取附加数据
				if( currentItem.getItemType() == 1 || currentItem.getItemType() == 9)
				{
					currentItem.maxDurability = packet.readShort();
					currentItem.curDurability = currentItem.maxDurability;
					currentItem.mosaicMaxHole = packet.readByte();
					currentItem.readMosaicHoleColor(packet, currentItem.mosaicMaxHole);
					currentItem.additionalProperties(packet);
				}
				else if( currentItem.getItemType() == 5)
				{
					currentItem.mosaicColor = packet.readByte();
					currentItem.additionalProperties(packet);
				}
				currentItem.itemTypeId = id;
				currentItem.itemQuality = rarity;
				currentItem.itemUseLevel = useLevel;
				currentItem.itemBinding = bind;
				currentItem.addGameItemDetail( description );
				CtrlManager.getInstance().update(currentItem);
				break;	
				case 0xfe0:
					// Read unsigned, so the score ranges from 0 to 65535.
					MyCanvas.player.getProperty().arenaScore = packet.readUnsignedShort();
					firePropertyChanged();
					break;
				default:
					return false;
		}
		return true;
	}

}
