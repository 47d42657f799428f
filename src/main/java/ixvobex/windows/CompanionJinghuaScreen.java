/*
 * Shows a screen for evolving a companion: its current and next evolution level, the stat bonus,
 * success rate, silver cost, items consumed and what happens on failure, plus a choice of three
 * evolution modes. The values arrive in a packet with header 2818, which handle stores in fields
 * before calling updateUi, while setPet supplies the Companion whose name and evolution tier feed
 * the labels and item names. A mode is picked either from the pop-up menu by key or from an
 * on-screen button; processMenu records jinghuaMode and opens a confirm box. The confirm event in
 * notifyEvent checks silver and petId, then sends the request with that mode.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Companion;

public class CompanionJinghuaScreen extends ScreenBase {

	
	/**
	 * Control ids passed to getCtrl to look up widgets on this screen.
	 */
	public final int UID_CUSTOMSCREEN1 = 1400;
	
	
	
	public final int UID_IMAGEBOX229 = 1407; 
	
	
	public final int UID_IMAGEBOX230 = 1424; 
	
	
	public final int UID_IMAGEBOX231 = 1425; 
	
	
	public final int UID_STATIC13 = 1406; 
	
	
	public final int UID_STATIC12 = 1422; 
	
	
	public final int UID_SCROLLTEXTEX10 =  1423; 
	
	
	public final int UID_GRID52 = 1420; 
	
	
	public final int UID_STATIC18 = 1416; 
	
	
	public final int UID_DIGIT55 = 1417; 
	
	
	public final int UID_DIGIT56 = 1418; 
	
	
	public final int UID_IMAGEBOX59 = 1410; 
	
	
	public final int UID_STATIC6 = 1405; 
	
	
	public final int UID_STATIC5 = 1404; 
	
	
	public final int UID_GRID49 = 1411; 
	
	
	public final int UID_GRID50 = 1412; 
	
	
	public final int UID_STATIC63 = 1414; 
	
	
	public final int UID_STATIC61 = 1413; 
	
	
	public final int UID_IMAGEBOX154 = 1403; 
	
	
	public final int UID_IMAGEBOX153 = 1402; 
	
	
	public final int UID_STATIC769 = 1401; 
	
	
	public final int UID_DIGIT53 = 1415; 
	
	
	public final int UID_IMAGEBOX155 = 1408; 
	
	
	public final int UID_IMAGEBOX156 = 1409; 
	
	
	public final int UID_STATIC11 = 1421; 
	
	
	public final int UID_IMAGEBOX61 = 1419; 
	
	
	public final int UID_STRINGLIST53 = 1426; 
	
	
	public final int UID_GRID54 = 1427; 
	
	
	public final int UID_DIGIT111 = 1428; 
	/**
	 * Cached in onInit: the current-side controls show jinghuaLevel, the refine-side controls show
	 * jinghuaLevel + 1.
	 */
	Grid  currentGrid;
	Grid  refineGrid;
	Static currentName;
	Static refineName;
	Companion companion;
	private StringList menu;

	private int npcID =0; 
	/**
	 * -1 means no packet 2818 has arrived yet, and checkBeforeJingHua refuses to send while it
	 * holds.
	 */
	private byte petId=-1;
	private String MenuName = "";
	/**
	 * -1 keeps the two grids empty until handle fills in a real image index.
	 */
	private int imageIndex  = -1;
    private byte jinghuaLevel;
	private short jinghuaAdd;
	private short jinghuaAddNext;
	private short successRate;
	private int moneyNeeded;
	/**
	 * Level the companion ends at if the attempt fails; getPunishment compares it with
	 * jinghuaLevel.
	 */
	private byte failJinghuaLevel;
	private String xingge="";
	public void setNPCID(int npcID)
	{
		this.npcID = npcID;
	}
	
	public boolean onInit()
	{
		super.onInit();
		this.useDirtyRect = true;
		((Digit)getCtrl(10141)).setText("");
		((Digit)getCtrl(10144)).setText(""); 
		((Static)getCtrl(UID_STATIC61)).setText("");
		((Static)getCtrl(UID_STATIC63)).setText("");
		((Digit)getCtrl(UID_DIGIT55)).setText("");
		((Static)getCtrl(UID_STATIC18)).setText("");
		disactiveCtrl(UID_SCROLLTEXTEX10);
		getCtrl(10141).hide();
		getCtrl(10142).hide();
		getCtrl(10144).hide();
		getCtrl(10138).hide();
		getCtrl(UID_DIGIT53).hide();
		getCtrl(UID_DIGIT111).hide();
		getCtrl(UID_DIGIT55).hide();
		getCtrl(UID_DIGIT56).hide();
		
		currentName = (Static)getCtrl(UID_STATIC61);
		refineName = (Static)getCtrl(UID_STATIC63);
		currentGrid= (Grid)getCtrl(UID_GRID49);
		refineGrid= (Grid)getCtrl(UID_GRID50);
		// The two name labels move 30 left and the bonus label 30 right, so repeating onInit would
		// shift them again.
		currentName.px-=30;
		refineName.px-=30;
		getCtrl(UID_STATIC18).px+=30;
		title = "伙伴进化";
		leftSoftKeyImageIndex = 18;
		((Static)getCtrl(10214)).setText("");
		menu = (StringList)getCtrl(UID_STRINGLIST53);
	    // Emptying the list first keeps the three mode labels from being appended after old
	    // entries.
	    menu.clean();
	    menu.addString("普通进化");
	    menu.addString("保级进化");
	    menu.addString("幸运进化");
		menu.setPerfectHeight4PopMenu(); 
		// Raising the menu keeps the pop-up drawn above the other controls.
		this.moveToTop(menu);
		((Static)getCtrl(10214)).px = 100;
		((Static)getCtrl(10214)).py-=10;
		// Uses the same id pair as after a confirmed request.
		CtrlManager.startLoading("",new short[]{2818,4607});
		GameImage i1 = GameImage.createScreenGameImageFalse("uires/on_aniu_47_00");
		GameImage i2 = GameImage.createScreenGameImageFalse("uires/on_aniu_48_00");
		GameImage i3 = GameImage.createScreenGameImageFalse("uires/on_aniu_49_00");
		((Button)getCtrl(10358)).pTxtImg = i1;
		((Button)getCtrl(10359)).pTxtImg = i2;
		((Button)getCtrl(10360)).pTxtImg = i3;

		return true;
	}
	
	 
	private boolean checkBeforeJingHua() {

		// Silver is checked first and is the only failure that shows a message; a missing pet just
		// returns false.
		int money = MyCanvas.player.getProperty().silverCoin ;
		if (money < moneyNeeded) {
			CtrlManager.openWaittingPopUpBox("银币不足！");
			return false;
		}
		
		 
		if (petId == -1)
			return false;
		
		return true;
 
	}
	
	
	public void keyPressed(int key) 
	{
		switch (key) {
		 
		case 19:
			// close the window, or just the menu when it is open
			if (!menu.isVisible())
				CtrlManager.getInstance().showScreenBack2();
			else
				menu.hide();
			break;
		// Falls through, so keys 18 and 17 both toggle or act on the menu.
		case 18:

		case 17: {
			touchDirty();
			if (menu.isVisible()) {
				MenuName = menu.getSelString();
				processMenu();
				menu.hide();
			} else {
				// With the menu closed, the key opens it instead of running a mode.
				activeCtrl(menu, true);
			}
		}
			;
			break;
		}
		touchDirty();
	}

	public void notifyEvent(byte eventID,ItemBase itemBase) {
		// on-screen buttons
		if(eventID == 7)
		{
			if(itemBase.getID()==10361)
			{
				CtrlManager.getInstance().showScreenBack2();
			}
			if(itemBase.getID()==10358)
			{
				this.MenuName = "普通进化";
				processMenu();
			}
			if(itemBase.getID()==10359)
			{
				this.MenuName = "幸运进化";
				processMenu();
			}
			if(itemBase.getID()==10360)
			{
				this.MenuName = "保级进化";
				processMenu();
			}
		} 

		if (CtrlManager.isMyConfirmEvent(eventID))
		{
			int type = CtrlManager.makeMyConfirmEvent(eventID);
			// Any confirm type other than cancel goes on, because the mode sent comes from
			// jinghuaMode rather than from the confirm id.
			if (type == CONFIRM_CANCEL)
				return;

			if (checkBeforeJingHua())
			{
				// jinghuaMode holds the JINGHUA_* value set by the last processMenu call.
				RequestMaker.sendPetLevelupJinghua(MyCanvas.player.id,petId,jinghuaMode);
				CtrlManager.startLoading("",new short[]{2818,4607});
			} 
		}else if(eventID==1)
		{
			// Event 1 acts like key 18: it opens the menu or runs the selected entry.
			this.keyPressed(18);
		}
	}

	private void processMenu()
	{
		String name = MenuName;
		touchDirty();
		// Matching is by label text, so the button handlers and the menu entries must use exactly
		// these strings.
		if (name.equals("普通进化"))
		{	 
			jinghuaMode = JINGHUA_NORMAL;
			CtrlManager.openConfirmPopUpBox(
					this,"道具消耗确认","普通进化——消耗"+getUsedItem(JINGHUA_NORMAL)+"和"+moneyNeeded+"银币。确实要进化吗？",
					CtrlManager.makeMyConfirmEvent(CONFIRM_JING_HUA_NORMAL), 
					CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));

		} else if (name.equals("保级进化")) 
		{
			jinghuaMode = JINGHUA_BAOJI;
			CtrlManager.openConfirmPopUpBox(
					this,"道具消耗确认","保级进化——消耗"+getUsedItem(JINGHUA_BAOJI)+"和"+moneyNeeded+"银币。确实要进化吗？",
					CtrlManager.makeMyConfirmEvent(CONFIRM_JING_HUA_BAOJI), 
					CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));
		}else if (name.equals("幸运进化")) {
			jinghuaMode = JINGHUA_LUKY;
			CtrlManager.openConfirmPopUpBox(
					this,"道具消耗确认","幸运进化——消耗"+getUsedItem(JINGHUA_LUKY)+"和"+moneyNeeded+"银币。确实要进化吗？",
					CtrlManager.makeMyConfirmEvent(CONFIRM_JING_HUA_LUKY), 
					CtrlManager.makeMyConfirmEvent(CONFIRM_CANCEL));
		}

	}
	
	public void setPet(Companion  pet)
	{
		this.companion =pet;
		updateUi();
	}
	
	public void updateUi() {
		touchDirty();
		// Both grids show the same image; only the name labels differ in level.
		if(imageIndex!=-1)
		{
			this.currentGrid.setData(0, imageIndex, MyCanvas.getItemSpriteName(8), 1, null, -1, null);
		 
		 
			refineGrid.setData(0, imageIndex, MyCanvas.getItemSpriteName(8), 1, null, -1, null);
		   
		}
		if(companion!=null)
			 {
				// With jinghuaLevel 3 the left label reads level 3 and the right one level 4, both
				// 240 wide.
				AdvancedString ad  =AdvancedString.createAdvancedString(AdvancedString.color(0xffffff)+companion.name+AdvancedString.locate((byte)80)+"进化+"+jinghuaLevel,240);
			 currentName.setAdvancedString(ad);
			 ad  =AdvancedString.createAdvancedString(AdvancedString.color(0xffffff)+companion.name+AdvancedString.locate((byte)80)+"进化+"+(jinghuaLevel+1),240);
			 refineName.setAdvancedString(ad);
			 }
		((Static)getCtrl(UID_STATIC18)).setText("提升全属性"+(jinghuaAdd/100)+"%");
		((Static)getCtrl(10214)).setAdvancedString(makeDescription());
		
	}
	
	
	public boolean handle(Packet p) 
	{
		boolean result = true;

		short cmdid = p.getHeader(); 
		switch (cmdid)
		{ 
		case 2818:
			// Fields are read in a fixed order (byte, short, byte, three shorts, int, byte), which
			// must match how the packet was written.
			this.petId = p.readByte();
			this.imageIndex = p.readShort();
			this.jinghuaLevel = p.readByte();
			this.jinghuaAdd = p.readShort();
			this.jinghuaAddNext = p.readShort();
			this.successRate = p.readShort();
			this.moneyNeeded = p.readInt();
			this.failJinghuaLevel = p.readByte();
		 	updateUi();
			break;

		default:
			// Returning false reports that this screen did not consume the packet.
			result = false;
			break;
		}
		return result;
	}
	
	
	private static final byte CONFIRM_JING_HUA_NORMAL = 1;
	private static final byte CONFIRM_JING_HUA_BAOJI = 2;
	private static final byte CONFIRM_JING_HUA_LUKY = 3;
	 
	private static final byte CONFIRM_CANCEL = 4;
	/**
	 * These values are what the request sends; they differ from the CONFIRM_* ids, so lucky sends
	 * 1 while its confirm id is 3.
	 */
	private static final int JINGHUA_NORMAL = 0;
	private static final int JINGHUA_LUKY = 1;
	private static final int JINGHUA_BAOJI = 2;
	private byte jinghuaMode;

	
	private String getUsedItem(int type)
	{
		String str = "";

		// Needs a non-null companion; tiers map three to a potion, so evolution 4 gives the
		// mid-level potion, and values above 8 give no potion name.
		switch (companion.companionEvolution) {
		case 0:// "低级"
		case 1:
		case 2:
			str = "低级进化药";
			break;
		case 3:// "中级"
		case 4:
		case 5:
			str = "中级进化药";
			break;
		case 6:// "高级"
		case 7:
		case 8:
			str = "高级进化药";
			break;
		default:
		}

		// Level-keeping and lucky modes add their stone to the potion; normal adds nothing.
		if (type == JINGHUA_BAOJI)
			str += "，进化保级石";
		else if (type == JINGHUA_LUKY)
			str += "，进化幸运石";

		return str;
	}
	
	private AdvancedString makeDescription()
	{
		StringBuffer sb = new StringBuffer();
		// Whole percent by integer division: a successRate of 4550 shows 45%.
		sb.append("成功率：").append(successRate / 100).append("%");
		// Sections are joined by the literal NEWLINE token inside the string handed to
		// createAdvancedString.
		sb.append("NEWLINE");


		sb.append("消耗银币：").append(moneyNeeded);
		sb.append("NEWLINE");
		// The description always lists the normal-mode items, whatever mode is chosen later.
		sb.append("消耗道具：").append(getUsedItem(JINGHUA_NORMAL));
		sb.append("NEWLINE");
		sb.append("失败惩罚：").append(getPunishment());

		AdvancedString description = AdvancedString.createAdvancedString(
				sb.toString(), 235);
 
		return description;
	}
	private String getPunishment() {
	 
		
		// Equal levels mean the level is kept; with jinghuaLevel 5 and failJinghuaLevel 3 the text
		// says it falls to level 3.
		if (jinghuaLevel == failJinghuaLevel) {
 
			return "保持原级";
		} else {
 
			return "失败掉为：" + failJinghuaLevel + "级";
		}
	}
}
