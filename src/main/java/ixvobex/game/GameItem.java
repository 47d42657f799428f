/*
 * Holds one inventory item's server-side data: identifiers, type and binding bytes, gem sockets,
 * stat bonuses, price, expiry and consignment timers. Stat bonuses are added from a flag-driven
 * packet section and cleared by delitionalProperties. They are read back as label/value pairs or
 * as a text block. Detail text carries color and sprite markup and "NEWLINE" tokens, and is turned
 * into a cached AdvancedString by the add...Detail builders. The show...Detail methods decide
 * whether to rebuild that cache. Expiry and sale countdowns come from StopWatch instances started
 * when the times are set; update polls the expiry watch and tells the server once it has run out.
 */
package ixvobex.game;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.util.Assert;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import ixvobex.MyCanvas;
import ixvobex.RequestMaker;

public class GameItem
{ 
  	/**
  	 * Equal to Integer.MAX_VALUE, the largest int value.
  	 */
  	public static final int MONEY_ID=0x7FFFFFFF;
	
  	//VIP商城=====================================================
  	public static final byte VIP_SHOP_STATE_NORMAL=0;
  	/**
  	 * Values for vipShopState; the shown code only stores the field and never reads these
  	 * constants.
  	 */
  	public static final byte VIP_SHOP_STATE_HOT=1;
  	public static final byte VIP_SHOP_STATE_NEW=2;
  	//=================================================================
  	
    public int itemHighID;				//服务器端数据库中的itemHighID 
    public int itemLowID;				//服务器端数据库中的itemLowID;  
    public int itemTypeId; 				//游戏中的道具类型数据 例如：匕首
    public short itemImageIndex; 		//道具图标索引
    public String itemName;        		//物品名(例如：蓝色的匕首)
    public int itemPrice;				//物品价格
    public int itemSalePrice;			//物品寄售价格
    public int makePrice;				//crafting cost in silver (MakeEquipScreen)
    public short makeSuccessRate;		//crafting success rate in hundredths of a percent
    /**
     * Seconds; the -1, 0 and positive cases pick separate texts in addSaleGameItemDetail and
     * makeSaleBubbleString.
     */
    public int itemSaleTime=0;				//-1 never sale，0 sale time over，else sale time
    /**
     * Bit flags tested with &, so several states can be set at once.
     */
    public byte itemBinding;				//绑定状态，见UNBIND/EQUIPBIND/PICKBIND/DISBIND/HADBIND
    public byte itemQuality;				//物品品质
  
    
    public byte curMosaicNum;			//已镶嵌宝石数
    public byte mosaicMaxHole;			//最多宝石孔数
    public byte[] mosaicHoleColor;		//各宝石孔的颜色
    /**
     * Sized by setCurMosaicNum; slots stay null until filled, and the detail builders skip null
     * slots when listing gem stats.
     */
    public MosaicItem[] mosaicItem = null;
    
    //Detail用字符串显示；
    public AdvancedString detailString = null;
    /**
     * Holds one of the VIP_SHOP_STATE_ values.
     */
    public byte vipShopState = 0;	
    
    public int itemProfession;			//本装备使用的职业类型
    /**
     * A byte, so counts above 127 cannot be stored here.
     */
    public byte itemNum; 				//道具的堆叠数量;
    public byte itemMaxNum;   			//此类道具可堆叠最大数量
    public byte itemPlace;   			//道具存放的位置，背包还是仓库;
    public byte itemType;  				//本道具的种类;
    public byte itemUseLevel; 			//使用本道具的等级限制;
    public byte mosaicColor;   			//镶嵌宝石所需的颜色;
    
    /**
     * Only curDurability is shown in the detail text; maxDurability is not read in this class.
     */
    public short curDurability;		//当前耐久
    public short maxDurability;		//最大耐久
    
    public int itemRefinepLevel;			//精炼等级
    public int itemBuySell_HighID;
    public int itemBuySell_LowID;
    
    //用于坐骑的属性========================
    public boolean horseHasRider;
    public int horsePrepareTime;
    public boolean horseCanRefine;
    //=====================================
    public int prestige;					//威望
    
    public int fxColdTime;
    public int fxColdTimer;
       
	public byte expireType;
	public int expireTriggerMode;
    public int expireTime;
    public StopWatch expireTimer;
    public StopWatch saleTimer;
    
    //寄售详情拼接用的字符串
    String str = "";
    
    //道具类型的常量声明
    public static final byte ITEM_EQUIP				= 0x01;          		//可装备的道具
    public static final byte ITEM_TASKING				= 0x03;				//任务使用道具；
    public static final byte ITEM_USING				= 0x02;          		//可使用的道具
    public static final byte ITEM_MATERIAL			= 0x04;          		//生活技能道具
    public static final byte ITEM_MOSAIC				= 0x05;          		//宝石
    public static final byte ITEM_SPECIAL				= 0x06;				//特殊道具
    public static final byte ITEM_HORSE				= 0x07;          	
    public static final byte ITEM_COMPANION			= 0x08;
    public static final byte ITEM_COMPANION_EQUIP	= 0x09;
    public static final byte ITEM_COMPANION_NOR	= 0x0a;
    public static final byte ITEM_COMPANION_FOOD	= 0x1a;

    /**
     * getItemType masks to the low four bits, so 0x11 reads as ITEM_EQUIP (0x01) while the raw
     * byte still tells body equipment apart in getBindString.
     */
    public static final byte ITEM_EQUIP_ON_BODY		= 0x11;			//GameItem类型，用于表现身上装备；
    /**
     * Likewise masks to ITEM_COMPANION_EQUIP (0x09).
     */
    public static final byte ITEM_COMPANION_EQUIP_ON_BODY = 0x19;


    /**
     * Highest index of ITEM_CATLOG_NAME; getItemCatlogFileName clamps to 1..this value.
     */
    public static final byte ITEM_CATLOG_MAX			= 10;
    
    public String itemDescription;      //物品描述;
	
	public short addPhycialAtk;			//增加物攻
	public short addMagicAtk;			//增加魔法攻击
	public short maxHP; 				//增加血点
	public short maxMP; 				//增加魔法
	public short maxSP; 				//增加体力
	public short maxAP;				//增加怒点
	public short maxMultiple;			//增加经验倍数
	public short addPhycialDef; 		//加物理防御
	public byte atkSpeed;				//攻击速度
	public short moveSpeed;				//移动速度
	public short AntiPhycial;			//物理免疫
	public short magicDefencese;		//魔防
	public short fireResistance;		//火耐
	public short fireAtk;				//火攻
	public short iceResistance;			//冰耐
	public short iceAtk;				//冰攻
	public short thunderResistance;		//雷耐
	public short thunderAtk;			//雷攻
	public short differentResistance;	//	异耐 
	public int critRate; 				//暴击率
	public int missRate;				//闪避率
	public int antiCritRate;			//抗暴率
	public int hitRate; 				//命中率
	
    public  final static int EQUIP_POSITION_Weapon			= 0x01;  //武器
    public  final static int EQUIP_POSITION_Hand			= 0x02; //手部
    public  final static int EQUIP_POSITION_Head			= 0x03;  //头部
    public  final static int EQUIP_POSITION_Jewelry			= 0x04; //饰品
    public  final static int EQUIP_POSITION_Area			= 0x0A; //范围
    public  final static int EQUIP_POSITION_Cloak			= 0x06; //披风
    public  final static int EQUIP_POSITION_Pants			= 0x07; //裤子
    public  final static int EQUIP_POSITION_Shoe			= 0x08; //鞋子
    public  final static int EQUIP_POSITION_Union			= 0x09;
    
    public  byte equipPos;	   //装备的位置

    public static final int enun_Clothes				= 0x05;			//服饰道具

	//绑定状态常量
	public static final byte PICKBIND			= 0x04;          //捡起装备绑定
	public static final byte EQUIPBIND			= 0x02;         //使用装备绑定
	public static final byte DISBIND			= 0x08;         //物品的绑定状态，解除绑定
	public static final byte UNBIND				= 0x01;			//不绑定道具
	public static final byte HADBIND			= 0x10;			//已经绑定后的道具

	public static final int EXPIRE_TYPE_NONE			= 0;
	public static final int EXPIRE_TYPE_WHEN_USE			= 1;
	public static final int EXPIRE_TYPE_WHEN_GET			= 2;
	
	public static final int EQ_ADD =0;
	public static final int EQ_ADD_DIS=1;
	public static final int EQ_REPLACE=2;
	public static final int EQ_REPLACE_DIS=3;
	
	/**
	 * Polled with a frame delta that is not used. The expiry check reads the stopwatch, and
	 * expireTime is compared in seconds after dividing elapsed milliseconds by 1000.
	 */
	public void update(int deltaTime)
	{
		if (expireTimer!=null && expireTimer.isStarted() )
		{
			if (expireTimer.getTimeElaps()/1000 >expireTime  )
			{
				// Dropping the timer before sending keeps later update calls from sending the
				// expire request again.
				expireTimer=null;
				RequestMaker.sendReqItemExpire(MyCanvas.player.id,itemHighID,itemLowID);
			}
		}
	}

    /**
     * Masks off the high nibble so on-body variants map to their base category, e.g. 0x1a gives
     * 0x0a.
     */
    public int getItemType(){ 
       return (int)itemType & 0xf;
    }
    
    public static int getItemCatlogByType(int itemtype)
    {
    	return (int)itemtype & 0xf;
    }
    
    /**
     * Example: type 0x11 masks to 1, passes the clamp unchanged and returns "item/itemicon_01". A
     * category of 0 clamps to 1, so the assert sees ct != cct.
     */
    public static String getItemCatlogFileName(int itemCatlogByType)
    {
    	int ct = getItemCatlogByType(itemCatlogByType);
    	int cct = Utils.sClampInt(1, ct, ITEM_CATLOG_MAX);
    	Assert.doAssert(ct==cct, "Item catlog type error！");
    	return ITEM_CATLOG_NAME[cct];
    }
    
	/**
	 * A fresh array is made only for a positive count; for zero or less the previous array, if
	 * any, is kept.
	 */
	public void setCurMosaicNum(byte s){curMosaicNum=s;
		if (curMosaicNum>0)
		{
			mosaicItem=null;
			mosaicItem = new MosaicItem[curMosaicNum];
		}
	}
	/**
	 * Reads a 32-bit flag word, then one value for each set bit in order from bit 0 to bit 22. The
	 * reads must follow that bit order because the packet is consumed in sequence. Values are
	 * added to the current fields, not assigned, so callers reset with delitionalProperties before
	 * a fresh read. Bits 17 and 20 read a byte; all others read a short.
	 */
	public void additionalProperties(Packet packet){
		int property=packet.readInt();		
		if ((property & (1))!=0){
			maxHP += packet.readShort();
		}
		if ((property & (1<<1))!=0){
			maxMP += packet.readShort();
		}
		if ((property & (1<<2))!=0){
			maxSP += packet.readShort();
		}
		if ((property & (1<<3))!=0){
			maxAP += packet.readShort();
		}
		if ((property & (1<<4))!=0){
			// The compound += narrows back to short, so the 0xFFFF mask does not change what
			// maxMultiple ends up holding.
			maxMultiple += packet.readShort()&0xFFFF;
		}
		if ((property & (1<<5))!=0){
			addPhycialAtk += packet.readShort();
		}
		if ((property & (1<<6))!=0){
			addPhycialDef += packet.readShort();
		}
		if ((property & (1<<7))!=0){
			addMagicAtk += packet.readShort();
		}
		if ((property & (1<<8))!=0){
			AntiPhycial	 += packet.readShort();
		}
		if ((property & (1<<9))!=0){
			magicDefencese+= packet.readShort();
		}
		if ((property & (1<<10))!=0){
			fireResistance+= packet.readShort();
		}
		if ((property & (1<<11))!=0){
			iceResistance+= packet.readShort();
		}
		if ((property & (1<<12))!=0){
			differentResistance+= packet.readShort();
		}
		
		if ((property & (1<<13))!=0){
			// For these int fields the mask keeps the value unsigned: a raw short of -1 adds
			// 65535.
			critRate+= packet.readShort()&0xFFFF;
		}
		if ((property & (1<<14))!=0){
			missRate+= packet.readShort()&0xFFFF;
		}
		if ((property & (1<<15))!=0){
			antiCritRate+= packet.readShort()&0xFFFF;
		}
		if ((property & (1<<16))!=0){
			hitRate+= packet.readShort()&0xFFFF;
		}
		if ((property & (1<<17))!=0){
			// atkSpeed is a byte, so after the compound add only the low 8 bits remain.
			atkSpeed+= packet.readByte()&0xFF;
		}
		if ((property & (1<<18))!=0){
			fireAtk+= packet.readShort()&0xFFFF;
		}
		if ((property & (1<<19))!=0){
			iceAtk+= packet.readShort()&0xFFFF;
		}
		if ((property & (1<<20))!=0){
			moveSpeed+= packet.readByte()&0xFF;
		}
		if ((property & (1<<21))!=0){
			thunderAtk+= packet.readShort()&0xFFFF;
		}
		
		if ((property & (1<<22))!=0){
			thunderResistance+= packet.readShort()&0xFFFF;
		}
		
		
	}
	/**
	 * Returns a flat Vector in which each non-zero stat adds a label and then its value string, so
	 * pairs sit at indices 2k and 2k+1. Resistances and rates go through percentage2Int;
	 * AntiPhycial and maxMultiple are formatted as hundredths of a percent.
	 */
	public Vector getItemProperties()
	{
		Vector vector = new Vector();
		if(maxHP!=0){
			vector.addElement("HP");
			vector.addElement(""+maxHP);
		}
		if(maxMP!=0){
			vector.addElement("MP");
			vector.addElement(""+maxMP);
		}
		
		if(maxSP!=0){
			vector.addElement("SP");
			vector.addElement(""+maxSP);
		}
		if(maxAP!=0){
			vector.addElement("AP");
			vector.addElement(""+maxAP);
		}
		if(addPhycialAtk!=0){
			vector.addElement("物攻");
			vector.addElement(""+addPhycialAtk);
		}
		if(addPhycialDef!=0){	
			vector.addElement("物防");
			vector.addElement(""+addPhycialDef);
		}
		if(addMagicAtk!=0){
			vector.addElement("魔攻");
			vector.addElement(""+addMagicAtk);
		}
		if(fireAtk!=0){
			vector.addElement("火攻");
			vector.addElement(""+fireAtk);
		}
		if(iceAtk!=0){
			vector.addElement("冰攻");
			vector.addElement(""+iceAtk);
		}
		if(thunderAtk!=0){
			vector.addElement("雷攻");
			vector.addElement(""+thunderAtk);
		}
		if(AntiPhycial!=0){
			vector.addElement("物免");
			// Example: AntiPhycial 1250 is shown as "12.50%".
			vector.addElement(""+getPropertiesValue(AntiPhycial));
		}
		if(magicDefencese!=0){
			vector.addElement("魔防");
			vector.addElement(""+magicDefencese);
		}
		if(fireResistance!=0){
			vector.addElement("火耐");
			// Example: fireResistance 400 is shown as 100.
			vector.addElement(""+percentage2Int(fireResistance));
		}
		if(iceResistance!=0){
			vector.addElement("冰耐");
			vector.addElement(""+percentage2Int(iceResistance));
		}
		if(thunderResistance != 0){
			vector.addElement("雷耐");
			vector.addElement(""+percentage2Int(thunderResistance));
		}
		if(differentResistance!=0){
			vector.addElement("异耐");
			vector.addElement(""+percentage2Int(differentResistance));
		}
		if(critRate!=0){
			vector.addElement("暴击");
			vector.addElement(""+percentage2Int(critRate));
		}
		if(missRate!=0){
			vector.addElement("闪避");
			vector.addElement(""+percentage2Int(missRate));
		}
		if(antiCritRate!=0){
			vector.addElement("抗暴");
			vector.addElement(""+percentage2Int(antiCritRate));
		}
		if(hitRate!=0){
			vector.addElement("命中");
			vector.addElement(""+percentage2Int(hitRate));
		}
		if(maxMultiple!=0){
			vector.addElement("经验");
			vector.addElement(""+getPropertiesValue(maxMultiple));
		}
		if(atkSpeed!=0){
			vector.addElement("攻速");
			vector.addElement(""+atkSpeed);
		}
		if(moveSpeed!=0){
			vector.addElement("移动");
			vector.addElement(""+moveSpeed);
		}

		return vector;
	}
	/**
	 * Builds the same stats as label:value lines, each ending in the NEWLINE token, for embedding
	 * in detail markup. It adds moveSpeed as a signed percentage, while getItemProperties shows it
	 * as a raw number.
	 */
	public String getItemProperties2()
	{
		StringBuffer sb = new StringBuffer();
  		if(moveSpeed!=0)
  		{
  			sb.append("移动");
  			sb.append(":");
  			// moveSpeed is scaled against 55 into hundredths of a percent: 11 gives 11*10000/55 =
  			// 2000, which formatPrecentageValue renders as "+20%".
  			int perc = moveSpeed*100*100/55;
  			sb.append(formatPrecentageValue(perc));
  			sb.append("NEWLINE");
  		}
  		if(maxHP!=0)
  		{
  			sb.append("HP");
  			sb.append(":");
  			sb.append(maxHP);
  			sb.append("NEWLINE");
  		}
		if(maxMP!=0)
		{
			sb.append("MP");
			sb.append(":");
			sb.append(maxMP);
  			sb.append("NEWLINE");
		}
		
		if(maxSP!=0){
			sb.append("SP");
			sb.append(":");
			sb.append(maxSP);
  			sb.append("NEWLINE");
		}
		if(maxAP!=0){
			sb.append("AP");
			sb.append(":");
			sb.append(maxAP);
  			sb.append("NEWLINE");
		}
		if(addPhycialAtk!=0){
			sb.append("物攻");
			sb.append(":");
			sb.append(addPhycialAtk);
  			sb.append("NEWLINE");
		}
		if(addPhycialDef!=0){	
			sb.append("物防");
			sb.append(":");
			sb.append(addPhycialDef);
  			sb.append("NEWLINE");
		}
		if(addMagicAtk!=0){
			sb.append("魔攻");
			sb.append(":");
			sb.append(addMagicAtk);
  			sb.append("NEWLINE");
		}
		if(fireAtk!=0){
			sb.append("火攻");
			sb.append(":");
			sb.append(fireAtk);
  			sb.append("NEWLINE");
		}
		if(iceAtk!=0){
			sb.append("冰攻");
			sb.append(":");
			sb.append(iceAtk);
  			sb.append("NEWLINE");
		}
		if(thunderAtk!=0){
			sb.append("雷攻");
			sb.append(":");
			sb.append(thunderAtk);
  			sb.append("NEWLINE");
		}
		if(AntiPhycial!=0){
			sb.append("物免");
			sb.append(":");
			sb.append(getPropertiesValue(AntiPhycial));
  			sb.append("NEWLINE");
		}
		if(magicDefencese!=0){
			sb.append("魔防");
			sb.append(":");
			sb.append(magicDefencese);
  			sb.append("NEWLINE");
		}
		if(fireResistance!=0){
			sb.append("火耐");
			sb.append(":");
			sb.append(percentage2Int(fireResistance));
  			sb.append("NEWLINE");
		}
		if(iceResistance!=0){
			sb.append("冰耐");
			sb.append(":");
			sb.append(percentage2Int(iceResistance));
  			sb.append("NEWLINE");
		}
		if(thunderResistance != 0){
			sb.append("雷耐");
			sb.append(":");
			sb.append(percentage2Int(thunderResistance));
  			sb.append("NEWLINE");
		}
		if(differentResistance!=0){
			sb.append("异耐");
			sb.append(":");
			sb.append(percentage2Int(differentResistance));
  			sb.append("NEWLINE");
		}
		if(critRate!=0){
			sb.append("暴击");
			sb.append(":");
			sb.append(percentage2Int(critRate));
  			sb.append("NEWLINE");
		}
		if(missRate!=0){
			sb.append("闪避");
			sb.append(":");
			sb.append(percentage2Int(missRate));
  			sb.append("NEWLINE");
		}
		if(antiCritRate!=0){
			sb.append("抗暴");
			sb.append(":");
			sb.append(percentage2Int(antiCritRate));
  			sb.append("NEWLINE");
		}
		if(hitRate!=0){
			sb.append("命中");
			sb.append(":");
			sb.append(percentage2Int(hitRate));
  			sb.append("NEWLINE");
		}
		if(maxMultiple!=0){
			sb.append("经验");
			sb.append(":");
			sb.append(getPropertiesValue(maxMultiple));
  			sb.append("NEWLINE");
		}
		if(atkSpeed!=0){
			sb.append("攻速");
			sb.append(":");
			sb.append(atkSpeed);
  			sb.append("NEWLINE");
		}
		return sb.toString();
	}
	
	/**
	 * Whole percent from hundredths, with a floor of 1: 250 gives "2%" and 50 gives "1%".
	 */
	public static String getPropertiesValue2(int value){
		int i=value/100;
		 if(i==0){
			 i=1;
		 }
		 return i+"%";
	}
	
	/**
	 * Input is in hundredths of a percent: 2000 gives "+20%", and 0 gives "+0%".
	 */
	public static String formatPrecentageValue(int value)
	{
	  	String szName=(value>=0)?"+":"-";
	  	return szName += ((value/100)+"%");
	  	
	}
	/**
	 * Renders hundredths of a percent with two decimals from the absolute value, padding the
	 * fraction: 1234 gives "12.34%", 5 gives "0.05%" and -5 gives "-0.05%".
	 */
	public static String getPropertiesValue(int value){
		String szName=(Math.abs(value)/100)+".";
		 szName+=((Math.abs(value)%100)<10)?"0"+(Math.abs(value)%100):(""+(Math.abs(value)%100));
		 szName+="%";
		 
		 String s="";
		 if(value<0){
			 s="-";
			 if(szName.equals("0")){
				s="";
				 szName="";
			 }
		 }
		return s+szName;
	}
	
	/**
	 * Scales by a quarter with integer division: 400 gives 100 and 3 gives 0.
	 */
	public static int percentage2Int(int val){
		return (val*25)/100;
	}
	
	/**
	 * Indexed by item category 1..10; index 0 is a placeholder that getItemCatlogFileName never
	 * returns.
	 */
	public static final String[] ITEM_CATLOG_NAME={"",
													"item/itemicon_01",
													"item/itemicon_02",
													"item/itemicon_03",
													"item/itemicon_04",
													"item/itemicon_05",
													"item/itemicon_06",
													"item/itemicon_07",
													"item/itemicon_08",
													"item/itemicon_09",
													"item/itemicon_10",
													};
	//寄售
	 public AdvancedString showSaleGameItemDetail()
	  {
		
		  // When an expiry time is set, the detail is rebuilt on every call so the countdowns stay
		  // current. When expireTime is -1 it is built only once and then reused. Items of other
		  // categories with no description get no text, and the method returns whatever
		  // detailString already holds, which may be null.
		  if (expireTime!=-1)
		  {
			  
			  if (itemDescription==null)
			  {
				 if (getItemType() == ITEM_EQUIP
	                        || getItemType() == ITEM_MOSAIC
	                        || getItemType() == ITEM_COMPANION_EQUIP
	                        || getItemType() == ITEM_HORSE)
				 {
					 addSaleGameItemDetail("");
				 }
			  }
			  else
			  {
				  addSaleGameItemDetail(itemDescription);
			  }
		  }
		  else
		  {
			  if (detailString==null &&
  					(   getItemType() == ITEM_EQUIP
		              || getItemType() == ITEM_HORSE 
		              || getItemType() == ITEM_MOSAIC
		              || getItemType() == ITEM_COMPANION_EQUIP))
			  {
				  addSaleGameItemDetail("");
			  }
		  }
		  return detailString;
	  }
	 
	 /**
	  * Builds the consignment view into the shared str field: name with refine level, binding,
	  * level, profession for equipment, sale price, expiry and remaining sale time. Equipment also
	  * gets durability, sockets and stats, and horses, companion gear and gems get their own
	  * sections. The result is wrapped at the detail width and stored in detailString. description
	  * is dereferenced, so it must not be null.
	  */
	 public void addSaleGameItemDetail(String description)
	  {
		itemDescription=description;
		// str is a field, so it is cleared first or text from the previous build would remain.
		str="";
		
		str += AdvancedString.color(Const.colorValArray[itemQuality]);					//物品的颜色
	    Const.fontSmall.stringWidth("物品描述:" + description);
	    str += itemName + ((itemRefinepLevel>0) ? "(+"+itemRefinepLevel+")" : "");
	    str += "NEWLINE";
	    // When the DISBIND bit is clear, the binding text comes from getBindString; when it is
	    // set, the item is always shown as unbound.
	    str += ((itemBinding & DISBIND) == 0) ? ( 
	    		AdvancedString.color(65280)+getBindString(itemBinding)+"NEWLINE"): ("未绑定"+"NEWLINE");
	    str += AdvancedString.color(4342338);
	    str += "需要等级:" + itemUseLevel + "NEWLINE";
	    if (getItemType() == ITEM_EQUIP)
	    {
	      str += getProfessionAdvanced(Role.getProfessionName(itemProfession), itemProfession);
	      str += "NEWLINE";
	    }
	    str += AdvancedString.color(4342338);
	    str += "寄售价格:" + itemSalePrice + "NEWLINE";
	    //过期时间
	    if(expireType!=EXPIRE_TYPE_NONE)
	    {
	    	// A use-triggered expiry with no time yet shows that the countdown starts on use
	    	// instead of a duration.
	    	if (expireType==EXPIRE_TYPE_WHEN_USE &&  expireTime==-1)
	    	{
	    		str+=AdvancedString.color(0xff0000);
	    		str+="过期时限:使用后计时"+"NEWLINE";
	    	}
	    	else
	    	{
	    		if (expireTime>0)
				{
	    			str+=AdvancedString.color(0xff0000);
		    	
	    			int tempElapsedTime;
	    			if (expireTimer==null)
	    			{
	    				// With no stopwatch the elapsed time equals expireTime, so the remaining
	    				// time formats as zero.
	    				tempElapsedTime = expireTime +0;
	    			}
	    			else
	    			{
	    				tempElapsedTime = (int) expireTimer.getTimeElaps()/1000;
	    			}
	    			// Example: expireTime 7200 with 600 s elapsed shows formatTime(6600),
	    			// "1时50分0秒".
	    			str+="过期时限:"+formatTime(expireTime - tempElapsedTime )+"NEWLINE";
				}
				else if (expireTime==0)
				{
					str+=AdvancedString.color(0xff0000);
					str+="过期时限:已过期"+"NEWLINE";
				}
				else
		        {
					str+=AdvancedString.color(0xff0000);
		        	str+="过期时限:不明"+"NEWLINE"; 
		        	System.out.println("Warrning:expire time unexpected："+expireTime);
		        }
	    	}
	    	
	    }
	    
	    // Any itemSaleTime that is zero or negative shows the same expired line.
	    if (itemSaleTime>0)
	    {
	    	str+=AdvancedString.color(0xff0000);
	    	
	    	int tempElapsedTime;
			if (saleTimer==null)
			{
				tempElapsedTime = itemSaleTime +0;
			}
			else
			{
				tempElapsedTime = (int) saleTimer.getTimeElaps()/1000;
			}
			str+="寄卖时间:"+(formatTime(itemSaleTime - tempElapsedTime))+"NEWLINE";
	    }
	    else if (itemSaleTime==0)
	    {
	    	str+=AdvancedString.color(0xff0000);
	    	str+="剩余寄卖时间:"+"已过期"+"NEWLINE";
	    }
	    else
	    {
	    	str+=AdvancedString.color(0xff0000);
	    	str+="剩余寄卖时间:"+"已过期"+"NEWLINE";
	    }
	    str+=AdvancedString.color(4342338);
	    //可装备的道具才显示耐久、镶嵌和装备属性
	    if (!description.equals("暂无") && getItemType() == ITEM_EQUIP)
	    {
	    str+="耐久:"+curDurability+"NEWLINE";
	    str+="镶嵌:";
	    if(mosaicItem!=null)
	    {
	    	// Loops over every hole up to mosaicMaxHole. Indices below the inlaid count draw that
	    	// gem's icon; the rest draw an empty hole chosen by mosaicHoleColor. mosaicHoleColor
	    	// therefore needs at least mosaicMaxHole entries when some holes are empty.
	    	int count=mosaicMaxHole;
	    	for (int j=0;j<count;j++)
	    	{
	    		if (j<mosaicItem.length)
	    		{
	    			str+=AdvancedString.setAsprite(5,mosaicItem[j].mosaicImgIndex);
	    		}
	    		else
	    		{
	    			str+=AdvancedString.setAsprite(4,(mosaicHoleColor[j]==1) ? 42 : 60);
	    		}
	    	}
	    	
	    	str+="NEWLINE";
	    	//读取镶嵌物品的属性
	    	for (int j=0 ;j< mosaicItem.length;j++)
	    	{
	    		if (mosaicItem[j]!=null)
		    	{
		    		str+=AdvancedString.setAsprite(5,mosaicItem[j].mosaicImgIndex);
		    		Vector v=mosaicItem[j].getMosiacItemProperties();
		    		int size=v.size();
		    		for(int i=0; i<size; i+=2){
		    			String title=(String)v.elementAt(i);
		    			str+=(title+":");
			    		String val=(String)v.elementAt(i+1);
			    		str+=val;
			    		// The NEWLINE is skipped only after the last pair of the last gem, because
			    		// one is added after the socket section anyway.
			    		if((i==size-2)&&j==mosaicItem.length-1){
			    		}else{
			    			str+="NEWLINE";
			    		}
		    		}
		    	
		    	}
	    	}
	    }
	    else if(mosaicMaxHole>0)
	    {
	    	int count=mosaicMaxHole;
	    	for (int j=0;j<count;j++)
	    	{
	    		str+=AdvancedString.setAsprite(4,(mosaicHoleColor[j]==1) ? 42 : 60);
	    	}
	    }
	    else
	    {
	    	str+="无";
	    }
	    str+="NEWLINE";
	    str+="----装备属性:"+"NEWLINE";
  		str += getItemProperties2();
	    }
  		// These sections test the masked category, so body variants such as 0x19 also match
  		// ITEM_COMPANION_EQUIP.
  		if(getItemType()==ITEM_HORSE)
  		{
  			str += "唤出吟唱时间:" + Utils.prepareTimeToString(horsePrepareTime)+"秒"+ "NEWLINE";
  			str += "----坐骑属性:" + "NEWLINE";
  			str +=  horseCanRefine?"可强化"+"NEWLINE":"不可强化"+"NEWLINE";
  			str +=  getItemProperties2();
  		}
  		if(getItemType()==ITEM_COMPANION_EQUIP)
  		{
  			str+="----装备属性:NEWLINE";
  			str += getItemProperties2();
  		}
	    else if (getItemType() == ITEM_MOSAIC)
  		{
  			str+="NEWLINE";
  			str += getItemProperties2();					
  		}
	    if(description!=null&&description.length()>0)
	    	str+="物品描述:"+description;
	    detailString = AdvancedString.createAdvancedString(str, Const.UI_DETAIL_INFO_WIDTH);
	  } 
	 
	 /**
	  * Same caching rule as showSaleGameItemDetail, but it builds the normal price view. On first
	  * build it covers only equipment, gems and companion equipment.
	  */
	 public AdvancedString showGameItemDetail()
	  {
		
		  if (expireTime!=-1)
		  {
			  updateDetailString();
		  }
		  else
		  {
			  if (detailString==null &&
						(   getItemType() == ITEM_EQUIP
			              || getItemType() == ITEM_MOSAIC
			              || getItemType() == ITEM_COMPANION_EQUIP))
			  {
				  addGameItemDetail("");
			  }
		  }
		  return detailString;
	  }
	 
	 /**
	  * Two items are equal when their itemTypeId matches, whatever their server IDs, so Vector
	  * lookups such as contains or indexOf match any item of the same type.
	  */
	 @Override
	 public boolean equals(Object obj){
		 if(obj instanceof GameItem){
			 GameItem item=(GameItem)obj;
			 if(item.itemTypeId==this.itemTypeId)return true;
		 }
		 return false;
	 }
	 /**
	  * Normal counterpart of addSaleGameItemDetail. It shows itemPrice instead of the sale price,
	  * has no sale-time line and uses small sprites and the small font. Unlike the sale version it
	  * builds into a local string and tests "暂无" in a null-safe way.
	  */
	 public void addGameItemDetail(String description)
	  {
		itemDescription=description;
	    
	    String detailText = AdvancedString.color(Const.colorValArray[itemQuality]);
	   
	    detailText += itemName + ((itemRefinepLevel>0) ? "(+"+itemRefinepLevel+")" : "");
	    detailText += "NEWLINE";
	    
	    detailText += ((itemBinding & DISBIND) == 0) ? ( 
	    		AdvancedString.color(65280)+getBindString(itemBinding)+"NEWLINE"): ("未绑定"+"NEWLINE");
	    detailText += AdvancedString.color(4342338);
	    detailText += "需要等级:" + itemUseLevel + "NEWLINE";
	    if (getItemType() == ITEM_EQUIP)
	    {
	     detailText += getProfessionAdvanced(Role.getProfessionName(itemProfession), itemProfession);
	     detailText += "NEWLINE";
	    }
	   detailText += AdvancedString.color(4342338);
	   detailText += "价格:" + itemPrice + "NEWLINE";
	    
	    //过期时间
	    if(expireType!=EXPIRE_TYPE_NONE)
	    {
	    	if (expireType==EXPIRE_TYPE_WHEN_USE &&  expireTime==-1)
	    	{
	    		detailText+=AdvancedString.color(0xff0000);
	    		detailText+="过期时限:使用后计时"+"NEWLINE";
	    	}
	    	else
	    	{
	    		if (expireTime>0)
				{
	    			detailText+=AdvancedString.color(0xff0000);
		    	
	    			int tempElapsedTime;
	    			if (expireTimer==null)
	    			{
	    				tempElapsedTime = expireTime +0;
	    			}
	    			else
	    			{
	    				tempElapsedTime = (int) expireTimer.getTimeElaps()/1000;
	    			}
	    			detailText+="过期时限:"+formatTime(expireTime - tempElapsedTime )+"NEWLINE";
				}
				else if (expireTime==0)
				{
					detailText+=AdvancedString.color(0xff0000);
					detailText+="过期时限:已过期"+"NEWLINE";
				}
				else
		        {
					detailText+=AdvancedString.color(0xff0000);
		        	detailText+="过期时限:不明"+"NEWLINE"; 
		        }
	    	}
	    }
	    detailText+=AdvancedString.color(4342338);
	    //可装备的道具才显示耐久、镶嵌和装备属性
	    if (!"暂无".equals(description) && getItemType() == ITEM_EQUIP)
	    {
	    detailText+="耐久:"+curDurability+"NEWLINE";
		detailText+="镶嵌:";
	    if(mosaicItem!=null)
	    {
	    	int count=mosaicMaxHole;
	    	for (int j=0;j<count;j++)
	    	{
	    		if (j<mosaicItem.length)
	    		{
	    			detailText+=AdvancedString.setAspriteSmall(5,mosaicItem[j].mosaicImgIndex);
	    		}
	    		else
	    		{
	    			detailText+=AdvancedString.setAspriteSmall(4,(mosaicHoleColor[j]==1) ? 42 : 60);
	    		}
	    	}
	    	
	    	detailText+="NEWLINE";
	    	//读取镶嵌物品的属性
	    	for (int j=0 ;j< mosaicItem.length;j++)
	    	{
	    		if (mosaicItem[j]!=null)
		    	{
		    		detailText+=AdvancedString.setAspriteSmall(5,mosaicItem[j].mosaicImgIndex);
		    		Vector v=mosaicItem[j].getMosiacItemProperties();
		    		int size=v.size();
		    		for(int i=0; i<size; i+=2){
		    			String title=(String)v.elementAt(i);
			    		detailText+=(title+":");
			    		String val=(String)v.elementAt(i+1);
			    		detailText+=val;
			    		if((i==size-2)&&j==mosaicItem.length-1){
			    			
			    		}else{
			    			detailText+="NEWLINE";
			    		}
		    		}
		    	}
	    	}
	    }
	    else if(mosaicMaxHole>0)
	    {
	    	int count=mosaicMaxHole;
	    	for (int j=0;j<count;j++)
	    	{
	    		detailText+=AdvancedString.setAspriteSmall(4,(mosaicHoleColor[j]==1) ? 42 : 60);
	    	}
	    }
	    else
	    {
	    	detailText+="无";
	    }
	    detailText+="NEWLINE";
	    detailText+="----装备属性:"+"NEWLINE";
  		detailText += getItemProperties2();
	    }
  		if(getItemType()==ITEM_HORSE)
  		{
  			detailText += "唤出吟唱时间:" + Utils.prepareTimeToString(horsePrepareTime)+"秒"+ "NEWLINE";
  			detailText += "----坐骑属性:" + "NEWLINE";
  			detailText +=  horseCanRefine?"可强化"+"NEWLINE":"不可强化"+"NEWLINE";
  			detailText +=  getItemProperties2();
  		}
  		if(getItemType()==ITEM_COMPANION_EQUIP)
  		{
  			detailText+="----装备属性:NEWLINE";
  			detailText += getItemProperties2();
  		}
	    else if (getItemType() == ITEM_MOSAIC)
  		{
  			detailText+="NEWLINE";
  			detailText += getItemProperties2();					
  		}
	    
	    if(description!=null&&description.length()>0)
	    	detailText+="物品描述:"+description;

	    detailString = AdvancedString.createAdvancedString(detailText, Const.UI_DETAIL_INFO_WIDTH, Const.fontSmall, 5);
	  }

	 /**
	  * The bubble width is measured with the small font from the plain text, so the bubble fits
	  * the name on one line; the color prefix is markup and is not counted.
	  */
	 public AdvancedString makeBubbleString()
	 {
		 String itemString = itemName+ ((itemRefinepLevel>0) ? "(+"+itemRefinepLevel+")" : "");
		 int itemStringW = Const.fontSmall.stringWidth(itemString);
		 return AdvancedString.createAdvancedString(AdvancedString.color(Const.colorValArray[itemQuality])
				 + itemString, itemStringW);
	 }
	 
	 public AdvancedString makeSaleBubbleString()
	 {
		 // The sale price is appended only when the item has no refine level; refined items show
		 // "(+n)" instead.
		 String itemString = (itemSaleTime == -1)?"过期的":"";
		 itemString += itemName
				 + ((itemRefinepLevel>0) ? "(+"+itemRefinepLevel+")" : "售价:"+itemSalePrice);
		 int itemStringW = Const.fontSmall.stringWidth(itemString);
		 return AdvancedString.createAdvancedString(AdvancedString.color(Const.colorValArray[itemQuality])
				 + itemString, itemStringW);
	 }
	 
	 /**
	  * 制造道具气泡，带上道具的价格。
	  */
	 public AdvancedString makeBubbleStringWithPrice()
	 {
		 String itemString = itemName+ ((itemRefinepLevel>0) ? "(+"+itemRefinepLevel+")" : "")
				 + " 价格:"+itemPrice;
		 int itemStringW = Const.fontSmall.stringWidth(itemString);
		 return AdvancedString.createAdvancedString(AdvancedString.color(Const.colorValArray[itemQuality])
				 + itemString , itemStringW);
	 }
	 
	 /**
	  * -1 stores the value without starting a timer; any other value starts a fresh stopwatch that
	  * the sale detail subtracts from itemSaleTime.
	  */
	 public void setSaleTime(int saleTime)
	 {
		 itemSaleTime=saleTime;
		 if (saleTime!=-1)
		 {
			 saleTimer=new StopWatch();
			 saleTimer.startTime();
		 }
	 }
	 
	 public String getBindString(byte bindState)
	 {
	    String szReadingString;
	    szReadingString="未绑定";
	    
	    // EQUIPBIND is checked first: an item with both EQUIPBIND and HADBIND that is not worn
	    // reads "装备后绑定", not "已绑定".
	    if ((bindState & EQUIPBIND)!=0)
	    {
	      if (itemType== ITEM_EQUIP_ON_BODY)
	      {
	        szReadingString="已绑定";
	      }
	      else
	      {
	      	szReadingString="装备后绑定";
	      }
	    }
	    else if (( bindState & PICKBIND)!=0 || ( bindState & HADBIND)!=0)
	    {
	      szReadingString="已绑定";
	    }
	    return szReadingString;
	  }
	 
	  /**
	 * 判断是否允许解除绑定
	 */
	public boolean disBinding() {
	  	// True only when both the UNBIND and DISBIND bits are set.
	  	if ((itemBinding & UNBIND) !=0 && (itemBinding & DISBIND)!=0)
	  		return true;
	  	else
	  		return false;
	  }
	 
	/**
	 * 判断是否拥有绑定属性
	 */
	 public boolean isBinding() {
	  	// EQUIPBIND alone does not count, so an item that binds when equipped still passes
	  	// checkTrade and checkUseAsEmailAttach.
	  	if ((itemBinding & PICKBIND)!=0 || (itemBinding & HADBIND)!=0)
	  		return true;
	  	return false; 
	  }
	 
	//获得职业要求的高亮显示文字  
	private String getProfessionAdvanced(String szProfession,int professionID){
		String professionAdvanced;
		professionAdvanced = "职业:";
		// Profession 0 means no requirement; MyCanvas.player must be set because its profession is
		// read here.
		if (professionID == 0 || professionID == MyCanvas.player.profession){
			professionAdvanced += (AdvancedString.color(0x424242) + szProfession);
		}
		else{
			professionAdvanced += (AdvancedString.color(0xff0000) + szProfession);
		}
		return professionAdvanced;
	}
	 
	public void readMosaicHoleColor(Packet packet, int count) 
	{
		// Always allocates a new array and reads count bytes in order; a count of 0 yields an
		// empty array.
		mosaicHoleColor = new byte[count];
		for(int i=0; i<count; i++){
			mosaicHoleColor[i]=packet.readByte();
		}
	}
	
	/**
	 * Fields are read in a fixed wire order; itemHighID is not read here, and the profession byte
	 * is sign-extended into the int field.
	 */
	public void readTaskItem(Packet packet) {
		itemImageIndex	=	packet.readShort();
		itemLowID 		= 	packet.readInt();
		itemName 		= packet.readString();
		itemQuality		= packet.readByte();
		itemUseLevel     = packet.readByte();
		itemType  		= packet.readByte();
		itemProfession  = packet.readByte(); //职业要求
		itemNum  = packet.readByte();
		
	}
	
	/**
	 * 物品使用前审查
	 * @param playerProfession 玩家使用的职业ID
	 */
	public boolean professionCheckOk(int playerProfession) {
		//道具要求的职业为0（无职业要求），或与玩家职业相同
		if(itemProfession==0||itemProfession==playerProfession)
			return true;
		// Same rule as getProfessionAdvanced: profession 0 or an exact match passes.
		return false;
	}

	

	/**
	 * Sums the named property over every non-null inlaid gem; with no gem array the result is 0.
	 */
	public int getMosaicProperty(String attrName) {
		int value=0;
		if(mosaicItem != null)
		for(int i=0; i<mosaicItem.length; i++){
		if(mosaicItem[i] != null)
		value+=mosaicItem[i].getProperty(attrName);
	
	}
		return value;
	}

	/**
	 * Names match the field names exactly and only nine stats are mapped. Any other name takes 0
	 * from the item itself, but gem values are still added.
	 */
	public int getProperty(String attrName) {
		int value=0;
				if(attrName.equals("addPhycialAtk")){
					value=addPhycialAtk;
				}else if(attrName.equals("maxHP")){
					value=maxHP;
				}else if(attrName.equals("addMagicAtk")){
					value=addMagicAtk;
				}else if(attrName.equals("addPhycialDef")){
					value=addPhycialDef;
				}else if(attrName.equals("magicDefencese")){
					value=magicDefencese;
				}else if(attrName.equals("hitRate")){
					value=hitRate;
				}else if(attrName.equals("missRate")){
					value=missRate;
				}else if(attrName.equals("critRate")){
					value=critRate;
				}else if(attrName.equals("antiCritRate")){
					value=antiCritRate;
				}
				value+=getMosaicProperty(attrName);
				return value;
				}

	/**
	 * 交易前检查。
	 */
	public String checkTrade() {
		// Returns null when trading is allowed, otherwise the message of the first failing check,
		// with binding checked before a ridden horse.
		String errorString = null;
		if (isBinding()) {
			errorString = "绑定物品无法交易。";
		}
		else if ((itemType==ITEM_HORSE) && horseHasRider) {
			errorString = "骑乘中坐骑无法交易。";
		}
		return errorString;
	}
	

	/**
	 * For NPC store sales binding is not checked; only a ridden horse is refused.
	 */
	public String checkTradeNpcStore() {
		String errorString = null;
		
		if ((itemType==ITEM_HORSE) && horseHasRider) {
			errorString = "骑乘中坐骑无法交易。";
		}
		return errorString;
	}

	/**
	 * 是否可以存入仓库
	 */
	public String checkWareHouse() {
		String errorString = null;
		// These checks compare the raw itemType, not the masked category that getItemType returns.
		if ((itemType==ITEM_HORSE)&& horseHasRider) {
			errorString = "骑乘中坐骑无法存入。";
		}
		else if (itemType==ITEM_TASKING) {
			errorString = "任务物品无法存入。";
		}
		return errorString;
	}
	
	/**
	 * 是否可以丢弃。
	 */
	public String checkDiscard() {
		String errorString = null;
		
		// Only a ridden horse blocks discarding; every other item returns null.
		if ((itemType==ITEM_HORSE) && horseHasRider) {
			errorString = "骑乘中坐骑无法丢弃。";
		}
		
		return errorString;
	
	}
	
	/**
	 * 作为邮件附件前检查。
	 */
	public String checkUseAsEmailAttach() {
		String errorString = null;
		// Same order as checkTrade: binding first, then a ridden horse.
		if (isBinding()) {
			errorString = "绑定物品无法邮寄。";
		}
		else if (itemType==ITEM_HORSE && horseHasRider) {
			errorString = "骑乘中坐骑无法邮寄。";
		}
		return errorString;

	}
	
	/**
	 * Setting expireTime to 0 makes the detail text show "已过期", and dropping the timer stops
	 * update from sending the expire request again.
	 */
	public void onExpire()
	{
		expireTime=0;
		expireTimer=null;
	}
	
	/**
	 * -1 means no countdown yet, and no timer is started. Any other value starts a new stopwatch
	 * from this call, and expireTime is read in seconds against it.
	 */
	public void setExpireTime(byte expireType,int expireTime)
	{
		this.expireType=expireType;
		this.expireTime=expireTime;
		
		//过期定时器启动
		if (expireTime!=-1)
		{
			expireTimer=new StopWatch();
			expireTimer.startTime();
			this.expireTime=expireTime;
		}
	}
	/**
	 * Negative input is clamped to 0. Under a day the result shows hours, minutes and seconds,
	 * e.g. 3725 gives "1时2分5秒". From a day up it drops the seconds, e.g. 90061 gives "1天1时1分".
	 */
	private String formatTime(int timeValue)
	{
		timeValue = Math.max(timeValue, 0);
		int iDay=(timeValue)/(86400);
		int timeValue2=(timeValue)-iDay*(86400);
		int iHour=(timeValue2)/3600;
		timeValue2 = timeValue2 - iHour*60*60;
		int iMinute=(timeValue2)/60;
		
		if(iDay<=0)
		{
			return iHour+"时"+iMinute+"分"+(timeValue2 - iMinute*60)+"秒";
		}
		else
		{
			return iDay+"天"+iHour+"时"+iMinute+"分";
		}
	}
	
	/**
	 * Rebuilds from the stored description. With none, only equipment, gems and companion
	 * equipment get text, and other categories keep their previous detailString.
	 */
	private void updateDetailString()
	{
		if (itemDescription==null)
		  {
			 if ( getItemType() ==ITEM_EQUIP
                      || getItemType() == ITEM_MOSAIC
                      || getItemType() == ITEM_COMPANION_EQUIP)
			 {
				 addGameItemDetail("");
			 }
		  }
		  else
		  {
			  addGameItemDetail(itemDescription);
		  }
	}
	
	/**
	 * 清除所有附加属性。
	 */
	public void delitionalProperties() {
		// Resets each of the 23 fields that additionalProperties adds into, one for each flag bit
		// it reads.
		maxHP=0;
		maxMP=0;
		maxSP=0;
		maxAP=0;
		maxMultiple=0;
		addPhycialAtk=0;
		addPhycialDef=0;
		addMagicAtk=0;
		AntiPhycial=0;
		magicDefencese=0;
		fireResistance=0;
		iceResistance=0;
		differentResistance=0;
		critRate=0;
		missRate=0;
		antiCritRate=0;
		hitRate=0;
		atkSpeed=0;
		fireAtk=0;
		iceAtk=0;
		moveSpeed=0;
		thunderAtk=0;
		thunderResistance=0;
		
	}

}
