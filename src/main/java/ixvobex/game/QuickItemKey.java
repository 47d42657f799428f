/*
 * Keeps a static table of 18 HUD quick keys for items, skills and mounts, with static helpers. The
 * helpers scan it by id to start cooldowns, change item counts, clear emptied slots and mark mount
 * riders. Each key creates its cooldown overlay on the first setColdTime. update then advances the
 * overlay until the timer reaches the cooldown, and both reset to 0. paint caches an icon whose
 * path comes from type, itemType, imgIndex and the HUD resource version. handle fills a key from a
 * server packet and also writes skill details into shared SkillData.
 */
package ixvobex.game;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameTransImageInstance;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

public class QuickItemKey {
	public static QuickItemKey[] quickKey = new QuickItemKey[18];
	// 定义物品类型的技能
	public static byte QUICK_KEY_USING_ITEM = 0; 
	// 定义角色技能
	public static byte QUICK_KEY_SKILL 		= 1;
	// 定义坐骑
	public static byte QUICK_KEY_HORSE 		= 2;
	
	
	/**
	 * 得到给定的技能快捷键
	 * @param skillID 技能ID
	 * @return
	 */
	public static QuickItemKey findQuickItemKey(int skillID){
		// Matches by itemTypeId alone, whatever the type, and returns the first hit in slot order.
		for(int i = 0 ;i< quickKey.length ;i++) {
			if(quickKey[i] != null && quickKey[i].itemTypeId == skillID){
				return quickKey[i];
			}
		}
		return null;
	}
	
	/**
	 * 设置冷却时间
	 * @param clodTime 冷却时间
	 */
	public static void setColdTime(byte cdType,int skillID ,int clodTime){
		// Matches both type and id. The time is passed through Fx32.fxThousandValueOf to get the
		// fixed-point unit that update adds to.
		for(int i = 0 ;i< quickKey.length ;i++) {
			QuickItemKey qik = quickKey[i];
				if(qik != null && qik.type == cdType && qik.itemTypeId == skillID){
					qik.setColdTime(Fx32.fxThousandValueOf(clodTime));
				}
		}
	}
	
	/**
	 * 为所有已冷却完毕的角色技能快捷键设置冷却时间
	 * @param time
	 */
	public static void setALLColdTime(int  time){
		for(int i = 0 ;i< quickKey.length ;i++) {
			QuickItemKey qik = quickKey[i];
			// Only skill keys that have already cooled down are restarted, so running cooldowns
			// keep their remaining time.
			if(qik!=null&&qik.type==QUICK_KEY_SKILL&&qik.isCoolDown())qik.setColdTime(Fx32.fxThousandValueOf(time));
		}
	}
	
	/**
	 * 增加快捷键列表中道具数量
	 * @param itemTypeID
	 * @param itemNum
	 */
	public static void onGainItem(int itemTypeID,int itemNum){
		// Every matching slot gains the amount, with no upper bound. The skill buttons are then
		// rebuilt.
		for(int i = 0 ;i< quickKey.length ;i++) {
			QuickItemKey qik = quickKey[i];
				if(qik != null && itemTypeID == qik.itemTypeId){
					qik.itemNum += itemNum;
				}
		}
		MyCanvas.getInstance().keyboard.initSkillButtons();
	}
	
	/**
	 * 删除快捷键列表中的道具
	 * @param itemTypeID
	 * @param itemUsedNum
	 */
	public static void onDeleteItem(int itemTypeID,byte itemUsedNum){

		for(int i = 0 ;i< quickKey.length ;i++) {
			QuickItemKey qik = quickKey[i];
				if(qik != null && itemTypeID == qik.itemTypeId){
					// Each slot with this id is decremented, not just the first one.
					qik.itemNum -=itemUsedNum;
					// A slot is cleared once its count reaches zero or below, and the HUD's bar is
					// repainted.
					if(qik.itemNum <= 0) {
						quickKey[i] = null;
						MyCanvas.getInstance().paintOneHudSkillGI(i);
					}
				}
		}
	}
	//领取坐骑，设置坐骑拥有者
	public static void setHorseHasRider(int lowId,int highId){
		for(int i = 0 ;i< quickKey.length ;i++) {
			QuickItemKey qik = quickKey[i];
			// Both halves of the 64-bit id must match.
			if(qik != null && qik.itemTypeId == lowId && qik.itemHighID == highId){
				qik.horseHasRider  = true;
			}
		}
		
	}
	//将所有坐骑设置为无人骑乘
	static void clearPlayerRideOff(){
		for(int i = 0 ;i< quickKey.length ;i++) {
			QuickItemKey qik = quickKey[i];
			// itemType 7 is the mount kind; handle reads no count for it.
			if(qik != null && qik.itemType == 7){
				qik.horseHasRider  = false;
			}
		}
		
	}
	
	// 在技能列表中的序号,由服务端统一分配
	public int quickId = 0; 
	// 图标的在HUD精灵表中的INDEX
	public int imgIndex = 0;
	// 物品的低32位ID
	public int itemTypeId = 0; 
	// 物品的高32位的ID
	public int itemHighID = 0;
	
	public int displayID = 0;
	// 用于显示的物品数量
	public int itemNum = 0; 
	
	public GameTransImageInstance transImage;	
	/**
	 * fxColdTimer is elapsed time and fxColdTime the total. With both at 0, a key counts as cooled
	 * down.
	 */
	public int fxColdTimer;
	public int fxColdTime;
	
	public boolean horseHasRider;
	
	// 0 代表物品技能 1代表角色技能
	public int type = 0;
	
	public byte itemType;
	
	public int itemLowID;
	
	public QuickItemKey(){
	}
	
	public void update(int fxDelayTime) {
		if(transImage != null) {

			// The timer is clamped into 0..fxColdTime. For example, with a total of 1000, a timer
			// of 900 plus a delta of 200 becomes 1000. The key is then cooled down, both values
			// reset to 0 and the overlay is marked unused.
			fxColdTimer += fxDelayTime;
			fxColdTimer = Utils.sClampInt(0,fxColdTimer, fxColdTime);
			
			transImage.update(fxDelayTime);
			if(isCoolDown()) {
				fxColdTimer = 0;
				fxColdTime = 0;
				transImage.setUsed(false);
			}
		}
	}
	
	public void setColdTime(int fxColdTime) {
		// The overlay is created once, at 30 or 60 pixels by HUD version. Later calls reuse it and
		// restart its countdown.
		if(transImage==null)
			if(Const.HUD_RES_VERSION == 1){
				transImage = new GameTransImageInstance(30,30,7,0xFF00FF,fxColdTime);
			}else 
				transImage = new GameTransImageInstance(60,60,7,0xFF00FF,fxColdTime);
		transImage.setColdTime(fxColdTime);
		transImage.setUsed(true);
		this.fxColdTime = fxColdTime;
		fxColdTimer = 0;
	}	
	
	/**
	 * A zero cooldown counts as already cooled down.
	 */
	public boolean isCoolDown() {
		return fxColdTime <= fxColdTimer;
	}
	public ASprite getASprite(){
		// The skill type is checked before itemType, so a skill key never gets the mount sprite.
		if(type == QUICK_KEY_SKILL){
			return MyCanvas.getASprite(88);	
		}else if(itemType == 7){
			return MyCanvas.getASprite(7);
		}else{
			return MyCanvas.getASprite(2);
		}
	}
	private GameImage itemImage = null;
	public void paint(Graphics g,int x,int y,int quickGridInteral){
		//被放入快捷列表中的技能/道具等，因为技能和道具ID会重合，因此使用type区分是哪一个的技能代表的数值。
		if(itemImage == null)itemImage = getImage();

		itemImage.paintImage(g,x,y, 3);
		// The count is drawn only above 1, anchored bottom-right at +15 or +24 by HUD version.
		if(itemNum>1){
			if(Const.HUD_RES_VERSION == 1){
				MyCanvas.panelFont.drawString(g, String.valueOf(itemNum), x + 15, y + 15, Graphics.BOTTOM | Graphics.RIGHT);
			}else{
				MyCanvas.panelFont.drawString(g, String.valueOf(itemNum), x + 24, y + 24, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}		

		if(transImage!=null){
			if(Const.HUD_RES_VERSION == 1){
				// Shifting by half the overlay size (15 of 30, or 30 of 60) centers it on x,y,
				// where the icon is drawn.
				transImage.setPos(x - 15,y  - 15 );
			}else{
				transImage.setPos(x - 30,y  - 30 );
			}
			transImage.paint(g);
		}
	}
	/**
	 * 根据ID获取图片
	 * @return
	 */
	private GameImage getImage(){
		GameImage itemImage;
		// For example, imgIndex 26 gives 0x101A, so the name part is "101A".
		String idStr = Integer.toHexString(0x1000 + imgIndex).toUpperCase();
		if(type == QUICK_KEY_SKILL)
			if(Const.HUD_RES_VERSION == 1){
				itemImage = GameImage.createOverAllGameImageTrue("uires/s_nengtubiao_"+ idStr);
			}else{
				itemImage = GameImage.createOverAllGameImageTrue("uires/jinengtubiao_" + idStr);
			}
		else{
			// Item icon names also carry itemType, formatted by Utils.fillZero2, before the hex
			// index.
			String strId = Utils.fillZero2(itemType, 0);			
			if(Const.HUD_RES_VERSION == 1){
				itemImage = GameImage.createOverAllGameImageTrue("uires/s_emicon_" + strId + "_"+ idStr);
			}else{
				itemImage = GameImage.createOverAllGameImageTrue("uires/itemicon_" + strId + "_"+ idStr);
			}
		}
		return itemImage;
	}
	/**
	 * 服务端发来数据格式为:
	 * type - 类型“物品/技能”
	 * imgIndex - 图片Index 
	 * itemTypeId - 物品的ID
	 * itemNum - 物品的数量
	 * @param p 网络包
	 */
	public void handle(Packet p){
		// Fields must be read in this exact order. The slot byte is clamped to 0..17, so 25
		// becomes 17.
		quickId 	= p.readByte(); 
		quickId		= Utils.sClampInt(0,quickId,quickKey.length-1);
		
		type 		= p.readByte();
		imgIndex 	= p.readShort();
		itemTypeId 	= p.readInt();
		itemHighID = p.readInt();
		// type == QUICK_KEY_USING_ITEM
		if(type == QUICK_KEY_USING_ITEM) { 
			itemType = p.readByte();
			if(itemType != 7){//不是坐骑才会读下面数量
				itemNum = p.readShort();
			}else{
				itemLowID =itemTypeId;
				
				horseHasRider = p.readByte()==0?false:true;
			}
		} else { // type == QUICK_KEY_SKILL
			byte skillType = p.readByte();
			displayID = p.readShort();
			short prepareTime = p.readShort();
			byte aimType = p.readByte();
			short hitDistance = p.readShort();
			byte skillRangeType = p.readByte();
			short usedMP = p.readShort();
			// The skill's fields overwrite the shared SkillData entry for displayID, so the last
			// packet for that display id wins.
			SkillData aSkillData = SkillData.getSkillData(displayID);
			aSkillData.skill_type = skillType;
			aSkillData.skillID = itemTypeId;
			aSkillData.skillChantTime = prepareTime;
			aSkillData.skillAimType = aimType;
			aSkillData.skillHitDistance = hitDistance;
			aSkillData.skillRangeType = skillRangeType;
			aSkillData.usedMP = usedMP;
		}
	}
	
}
