package ixvobex;
import com.syvavan.aszj.ButtonListener;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.VitualJoystick;
import com.syvavan.aszj.VitualKeyboard;
import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.graphics.ImageEx;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.network.ThreadSocket;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import ixvobex.game.GameItem;
import ixvobex.game.MyRole;
import ixvobex.game.ObjectManager;
import ixvobex.game.QuickItemKey;
import ixvobex.game.SkillData;
import ixvobex.hud.HudMonsterHp;
import ixvobex.hud.HudPlayerHeadPanel;
import ixvobex.hud.HudString;
import ixvobex.model.RolePropertiesModel;

/**
 * This class holds the main game state, updates the player, portals and HUD, and reads and writes
 * shortcut, money and stat packets.
 */
public class MyCanvas implements Runnable, EventListener, Observer, ButtonListener{
	public static TextEx aTextEx;
	public static ScrollTextEx sysScrollEx;
	public static MyRole player = null;
	public static ThreadSocket socket = null;
	public static VitualJoystick joystick = new VitualJoystick();
	public static VitualKeyboard keyboard = new VitualKeyboard();
	public static int sFxDeltaTime = 0;
	public HudMonsterHp hudMonsterHp = new HudMonsterHp();
	HudPlayerHeadPanel hudPlayerHeadHp = new HudPlayerHeadPanel();
	Vector hudGetItemVector = new Vector();
	public int     state = 0;
	public ObjectManager objectManager =null;
	private boolean hasJiaoxuePop = false;		
	GameMap map;
	
	public void settingShortcut(Packet p)
	{
		byte shortcutIndex = p.readByte();
        byte shortcutType = p.readByte();
        short shortcutImageIndex = p.readShort();
        // The index, type and image index are read before this check, so they are consumed even
        // when the slot is rejected.
        if (QuickItemKey.quickKey == null || shortcutIndex < 0 || shortcutIndex >= QuickItemKey.quickKey.length)
        {
            return;
        }
        QuickItemKey.quickKey[shortcutIndex] = new QuickItemKey();
        QuickItemKey.quickKey[shortcutIndex].type = shortcutType;
        QuickItemKey.quickKey[shortcutIndex].quickId = shortcutIndex;
        QuickItemKey.quickKey[shortcutIndex].imgIndex = shortcutImageIndex;
        // Type 0 carries an item count. Every other type carries a skill record. The reads must
        // follow the packet's field order exactly.
        if (shortcutType == 0)
        {
            short itemNum = p.readShort();
            QuickItemKey.quickKey[shortcutIndex].itemNum = itemNum;
        }
        else
        {
            int skill_id = p.readInt();
            byte skill_type = p.readByte();
            short skill_display_id = p.readShort();
            byte aimType = p.readByte();
            short atkDistance = p.readShort();
            byte skillScopeType = p.readByte();
            short usedMP = p.readShort();
            QuickItemKey.quickKey[shortcutIndex].displayID = skill_display_id;
            QuickItemKey.quickKey[shortcutIndex].itemTypeId = skill_id;
            SkillData aSkillData = SkillData.getSkillData(skill_display_id);
            aSkillData.skill_type = skill_type;
            aSkillData.skillID = skill_id;
            aSkillData.skillAimType = aimType;
            aSkillData.skillHitDistance = atkDistance;
            aSkillData.skillRangeType = skillScopeType;
            aSkillData.usedMP = usedMP;
        }
        paintShortCutLine();
	}
	public void updateAutoShortcut(Packet p)
	{
		int skillid = p.readInt();
	    short distance = p.readShort();
	    short usedMP = p.readShort();
	    // Only the first slot holding this skill and having skill data is updated. Later slots
	    // with the same skill are left unchanged.
	    for (int i = 0; i < QuickItemKey.quickKey.length; i++)
	    {
	        if (QuickItemKey.quickKey[i] != null && QuickItemKey.quickKey[i].itemTypeId == skillid)
	        {
	            SkillData aSkillData = SkillData.getSkillData(QuickItemKey.quickKey[i].displayID);
	            if (aSkillData != null)
	            {
	                aSkillData.skillHitDistance = distance;
	                aSkillData.usedMP = usedMP;
	                return;
	            }
	        }
	    }
	}
	private void updatePlayers(int fxDeltaTime) {

		if (player != null) {
			// Only the player's step is capped at 25. The object manager, map and portals still
			// get the full delta.
			int fxPlayerDeltaTime = fxDeltaTime;
			if (fxPlayerDeltaTime > 25 ) {
				fxPlayerDeltaTime =  25 ;
			}
			player.update(fxPlayerDeltaTime);
			Vector portals = objectManager.portals;
		
			if( !player.isChangingMap() ) {
				for (int i = 0; i < portals.size(); i++) {
					GameObject object = (GameObject) portals.elementAt(i);
					// Distances are compared in the same units as the 2560 and 25600 thresholds.
					// Within 2560 the portal fires; within 25600 its name is shown.
					int dist = player.worldPosition.distanceTrueFx(object.worldPosition.x.fxValue, object.worldPosition.y.fxValue);
					if( dist <= 2560 ){
						// reached a portal: stop, ask the server to move, and step back out of the portal radius
						player.setState(6);
						DataStream p = new DataStream();
						p.writeHeader(2040);
						p.writeInt(player.id) ;
						p.writeShort(object.worldPosition.x.intValue());
						p.writeShort(object.worldPosition.y.intValue());
						p.flush(socket);
						
						Vector2dFx pos = new Vector2dFx(player.worldPosition );
						pos.subtract(object.worldPosition) ;
						pos.normalize() ;
						// 2816 is 256 more than the 2560 trigger radius, so the player lands just
						// outside the portal and the request to move is not sent again on the next
						// frame.
						pos.scaleFx(2816) ;
						pos.add( object.worldPosition) ;
						player.worldPosition.set(pos) ;
						
						// Only one portal fires per frame. Portals after it keep the isDrawName
						// value from the previous frame.
						break;
					}else if( dist < 25600 ){
						object.isDrawName = true ;
					}else{
						object.isDrawName = false ;
					}
				}
			}
			
			objectManager.update(fxDeltaTime);
			
			if (map != null) {
				map.updateMapObjectASprite(fxDeltaTime,sGameSetting.enableScenenAnimation);
			}
			if (sGameSetting.enableScenenAnimation) {
				for (int i = 0; i < portals.size(); i++) {
					GameObject object = (GameObject) portals.elementAt(i);
					object.update(fxDeltaTime);
				}
			}
		}
	}
	GameImage expBorderImage ;
	public static String getItemSpriteName(int type) {
		int ct = GameItem.getItemCatlogByType(type);
		// The catalog is clamped to 1..10 before padding, so out-of-range catalogs reuse the
		// nearest valid sheet. Type 88 uses the skill icon sheet instead.
		String strId = Utils.fillZero2(Utils.sClampInt(1, ct, 10), 0);
		return type == 88 ? "uires/jinengtubiao_" :  "uires/itemicon_" + strId + "_";
	}
	public static String getItemSpriteName(int type, int moduleIndex) {
		int ct = GameItem.getItemCatlogByType(type);
		String strId = Utils.fillZero2(Utils.sClampInt(1, ct, 10), 0);
		// Adding 0x1000 gives a four-digit upper-case hex id for indices 0 to 0xEFFF. For example,
		// 5 becomes "1005" and 255 becomes "10FF".
		String moduleStriId = Integer.toHexString(moduleIndex + 0x1000).toUpperCase() ;
		return type == 88 ? "uires/jinengtubiao_" + moduleStriId : "uires/itemicon_" + strId + "_" + moduleStriId;
	}
	public static String getItemSpriteNameSmall(int type, int moduleIndex) {
		int ct = GameItem.getItemCatlogByType(type);
		String strId = Utils.fillZero2(Utils.sClampInt(1, ct, 10), 0);
		String moduleStriId = Integer.toHexString(moduleIndex + 0x1000).toUpperCase() ;
		return type == 88 ? "uires/s_nengtubiao_" + moduleStriId : "uires/s_emicon_" + strId + "_" + moduleStriId;
	}
	public static String getFaceSpriteNameSmall(int moduleIndex) {
		String moduleStriId = Integer.toHexString(moduleIndex + 0x1000).toUpperCase() ;
		
			String str= "uires/biaoqing_" + moduleStriId;
		
		return str;
	}
	public static ASprite getASprite(int type) {
		return type == 88 ? ASprite.createOverAllSprite("item/jinengtubiao", 1) : 
			ASprite.createOverAllSprite(GameItem.getItemCatlogFileName(type), 1) ;
	}
	
	public void updateTransImage(int fxDelayTime)
	{
		if (QuickItemKey.quickKey != null)
	    {
	        for (int i = 0; i < QuickItemKey.quickKey.length; i++)
	        {
	            QuickItemKey aQuickItemKey = QuickItemKey.quickKey[i];
	            // Only keys for which isCoolDown() returns false are advanced.
	            if (aQuickItemKey != null && !aQuickItemKey.isCoolDown())
	            {
	                aQuickItemKey.update(fxDelayTime);
	            }
	        }
	    }
	}
	private void paintExpBG(){}

	private void paintHudSkillGI(){}
	
	public void paintOneHudSkillGI(int index)
	{
		return;
	}
	public void paintShortCutLine()
	{
		 MyCanvas.keyboard.initSkillButtons();
	}
	public void paintExpBar(){}
	
	public void paintWorldQuickKey(){}
	
	public void paintUiLayer(Graphics g){
		// States 1 and 3 blank the whole screen before the UI is drawn. State 2 draws the UI only
		// when something is displaying. State 0 draws no UI.
		if( state == 1 || state == 3)
		{
			g.setColor(0x0);
			g.resetClip();
			g.fillRect(0,0,Const.UI_SCREEN_WIDTH,Const.UI_SCREEN_HEIGHT) ;
		}
		if(state != 2 && state != 0 )
		CtrlManager.getInstance().draw(g);
		else if( state == 2 ){
			if( CtrlManager.getInstance().hasUiDisplaying() ) CtrlManager.getInstance().draw(g);
		}
	}
	
	private int fxMinimapTimer = 0 ;
	public void paintHud(Graphics g){
		// The HUD exists only in state 2, and the minimap timer only advances while the HUD is
		// painted.
		if( state != 2 ) return;
		
		fxMinimapTimer += sFxDeltaTime ;
		hudMonsterHp.paint(g);
		hudPlayerHeadHp.paint(g) ;
		
		if( sGameSetting.enableRadar ){
			paintRadar(g) ;
		}
		
		// only the oldest pending item message is shown
		int i = 0;
		if (i < hudGetItemVector.size()) {
			HudString hud = (HudString)hudGetItemVector.elementAt(i);
			hud.paint(g);
		}

		Utils.drawStringWithBorder(g, player.mapNameWithPosition, Const.UI_SCREEN_WIDTH, 0, Const.fontSmallForMapName, 0xffffff,0,24);
	
		/* bottom */
		if( expBorderImage == null )
			expBorderImage = GameImage.createOverAllGameImageFalse(Const.HUD + "exp");
		if ( Const.HUD_RES_VERSION == 1 ) {
			// The fill is the experience ratio times the bar width, 480 or 800. For example, 50 of
			// 200 experience on the 800-wide bar fills 200 pixels.
			int expFill = (int)((float)player.curExperience / (float)player.maxExperience * 480.f);
			g.setColor(0x0b82d6);
			g.fillRect(0, Const.UI_SCREEN_HEIGHT - expBorderImage.getImageHeight() + 2, expFill, 3);
			for (i =0; i<10; i++ ) {
				expBorderImage.paintImage(g,expBorderImage.getImageWidth()*i, Const.UI_SCREEN_HEIGHT - expBorderImage.getImageHeight() );
			}
		} else {
			int expFill = (int)((float)player.curExperience / (float)player.maxExperience * 800.f);
			g.setColor(0x0b82d6);
			g.fillRect(0, Const.UI_SCREEN_HEIGHT - expBorderImage.getImageHeight() + 2, expFill, 3);
			for (i =0; i<10; i++ ) {
				expBorderImage.paintImage(g,expBorderImage.getImageWidth()*i, Const.UI_SCREEN_HEIGHT - expBorderImage.getImageHeight() );
			}
		}

		g.setColor(0);
		paintSocialIcons(g) ;
		
		joystick.paint(g);
		keyboard.paint(g);
		if( CtrlManager.getInstance().getCurScreen() == null || !CtrlManager.getInstance().getCurScreen().isFullScreen()) {
			if (this.npcOffset != 0) {
				int npcOffset = this.npcOffset;
			}
			if (!hasJiaoxuePop && aTextEx != null && aTextEx.scrollText()
				&& sGameSetting.enableBottomChatMsg) {
					aTextEx.draw(g);
			}
			
			if(sysScrollEx != null && sGameSetting.enableBottomChatMsg) {
				sysScrollEx.draw(g);
			}
		} 
		else {
			// While a full-screen UI covers the HUD, the chat text keeps scrolling without being
			// drawn, so it does not stall behind the screen.
			if( !hasJiaoxuePop ) aTextEx.scrollText();
		}
	}
	
	private GameImage radarBorderImage ;
	private void paintRadar(Graphics g){
		if( radarBorderImage == null )
			radarBorderImage = GameImage.createOverAllGameImageTrue(Const.HUD + "mapk");
		
		radarBorderImage.paintImage(g, Const.UI_SCREEN_WIDTH, 0, Graphics.RIGHT|Graphics.TOP);
		// redraw the minimap buffer only at the configured radar rate
		if( fxMinimapTimer >= sGameSetting.radarRate * 128 ){
			fxMinimapTimer = 0 ;
			miniMapBuffer.clearColor();
			paintMinimap(miniMapBuffer,0,0);
		}
		
		g.setAlpha(0.6f);
		if ( Const.HUD_RES_VERSION == 1 ) {
			miniMapBuffer.paint(g,Const.UI_SCREEN_WIDTH - 4, 24, Graphics.RIGHT|Graphics.TOP);
		} else {
			miniMapBuffer.paint(g,Const.UI_SCREEN_WIDTH - 5, 26, Graphics.RIGHT|Graphics.TOP);
		}
		g.setAlpha(1.0f);
	}
	
	private ImageEx miniMapBuffer = null ;
	public void paintMinimap(ImageEx graphics, int x, int y)
	{
		GameMap map = GameMap.getInstance();
	    if (map.minimapSprite != null)
	    {
	        int left = -map.miniCamX;
	        int top = -map.miniCamY;
	        map.minimapSprite.PaintFrame(graphics.getGraphics(), 0, left, top, 0, 0, 0);
	        ObjectManager.getInstance().paintMinimap(graphics, 16 / map.zoom, 16 / map.zoom, left, top);
	        // World coordinates are divided by the same integer scale that is passed to the object
	        // manager. For example, zoom 2 gives 8 world units per minimap pixel.
	        int px = player.worldPosition.x.intValue() / (16 / map.zoom);
	        int py = player.worldPosition.y.intValue() / (16 / map.zoom);
	        MyCanvas.getInstance().hudSprite.PaintModule(graphics.getGraphics(), 15, px + left - 3 ,py + top - 3,255);
	    }
	}
	
	private void updateHud(int fxDeltaTime){
		hudMonsterHp.update(fxDeltaTime);
		hudPlayerHeadHp.update(fxDeltaTime);
		// only the oldest pending item message is advanced
		int i = 0;
		if (i < hudGetItemVector.size()) {
			HudString hud = (HudString)hudGetItemVector.elementAt(i);
			// Once the head message reports it is finished, it is removed, so the next queued
			// message is shown from the following frame.
			if (hud.update(fxDeltaTime)) {
				hudGetItemVector.removeElementAt(i);
			} else {
				i++;
			}
		}
	}
	public static GameSetting sGameSetting = new GameSetting();
	int fxPlayerDeltaTime ;
	public int npcOffset ;
	
	private boolean keyPressedSystemMenu(){
		return false;
	}
	
	private void onGainMoney(Packet p) {	
		int money = p.readInt();
		player.getProperty().silverCoin += money;
		// Silver coin never stays below zero after a change. The HUD note appears only for gains,
		// but the UI refresh and sound play for any amount.
		if( player.getProperty().silverCoin <0 ) {player.getProperty().silverCoin =0;}
		if( money > 0 ) {
			String s = "+"+money+"\u94f6\u5e01";
			int w = Const.fontSmall.stringWidth(s)+ Const.IMAGE_SCALE * 160;
			showGetItemHud(AdvancedString.setWholeImage("uires/_money") + s, w);
		}
		CtrlManager.getInstance().update(player);
		Global.gSoundScript.playEventSound(103, null);
	}
	public void showGetItemHud(String stringInfo, int w) {
		HudString hudGetItem;
		// Both layouts queue the message with the same display time and border color. Only the
		// font, width handling and screen position differ.
		if( Const.HUD_RES_VERSION == 1 ) {
			hudGetItem = new HudString(AdvancedString.createAdvancedString(stringInfo,w, Const.fontMedium, 0), w);
			int x = 157;
			int y = Const.UI_SCREEN_HEIGHT-47-Const.fontMedium.getHeight()*4;
			hudGetItem.position.set(x,y);
			hudGetItem.transition = null;
			hudGetItem.setDisplayTime(768);
			hudGetItem.bkColor = Const.ITEM_BORDER_COLOR;
			hudGetItemVector.addElement(hudGetItem);
		} else {
			hudGetItem = new HudString(AdvancedString.createAdvancedString(stringInfo,w), w);
			int x = Const.UI_SCREEN_WIDTH / 2 - w / 2;
			int y = Const.UI_SCREEN_HEIGHT-74+1-Const.fontSmall.getHeight()*4;
			hudGetItem.position.set(x,y);
			hudGetItem.transition = null;
			hudGetItem.setDisplayTime(768);
			hudGetItem.bkColor = Const.ITEM_BORDER_COLOR;
			hudGetItemVector.addElement(hudGetItem);
		}
			
	}
	
	public void sendUseQuickKey(int index)
	{
		DataStream p = new DataStream();
		// The packet is the player id followed by the slot index as a single byte, so indices must
		// fit in a byte.
		p.writeHeader(2602);
	    p.writeInt(player.id);
	    p.writeByte(index);
	    p.flush(socket);
	}
	public void addMyRoleProperties(Packet p)
	{
		int header = p.getHeader();
	    switch (header)
	    {
	        case 2039:
	        {
	        	int id = p.readInt();
				RolePropertiesModel rpm;
				// Stats for the local player are written into its own property model. Stats for
				// any other id go into a new model that is only passed to the UI.
				if( id == player.id) rpm = player.getProperty();
				else rpm = new RolePropertiesModel();
				rpm.id = id;
				// The field order must match the 2039 packet. The unsigned reads give 0..65535,
				// while level and the fatigue fields are signed bytes.
				rpm.atk = p.readUnsignedShort();
				rpm.physicalDefense = p.readUnsignedShort();
				rpm.magicDefense = p.readUnsignedShort();
				rpm.critRate = p.readUnsignedShort();
				rpm.shanbiRate = p.readUnsignedShort();
				rpm.hitRate = p.readUnsignedShort();
				rpm.kangbaoRate = p.readShort();
				rpm.fireDefenseRate = p.readShort();
				rpm.iceDefenseRate = p.readShort();
				rpm.fatigueRate = p.readByte();
				rpm.tournamentFatigue = p.readByte();
				rpm.thunderDefense = p.readShort();
				rpm.hp = p.readUnsignedShort();
				rpm.hpMax = p.readUnsignedShort();
				rpm.mp = p.readUnsignedShort();
				rpm.mpMax = p.readUnsignedShort();
				rpm.exp = p.readInt();
				rpm.expMax = p.readInt();
				rpm.level = p.readByte();
				CtrlManager.getInstance().update(rpm);
	            break;
	        }
	    }
	}
}
