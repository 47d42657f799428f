/*
 * Shows one companion's general attributes (name, title, category, quality, personality, level,
 * growth, experience and other values) and lets the owner rename it or reset it at one of three
 * levels. The constructor records the companion's ids and, for the player's own companion, sends a
 * properties request. onInit caches the controls and draws the companion sprite, and updateUi
 * copies the CompanionPropertiesModel into them, again whenever update receives a new model. Key
 * presses, dialog events and button clicks all go through processMenu, which stores
 * COMFIRM_CONTEXT so the later confirm event knows which action to run. handle applies level and
 * name packets directly, and moveTab switches between this screen and two sibling tab screens that
 * are built once and linked to each other.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ExpBar;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.model.CompanionPropertiesModel;
import ixvobex.ui.Edit;

public class CompanionGerneralProperties extends ScreenBase
{
	/**
	 * Static, so one value is shared by every instance; the rename and reset buttons and tab 1 act
	 * only when it is true, and this class only reads it.
	 */
	public static boolean writeable = false;	// 是否可写的
	/**
	 * Companion sprite inserted into the screen; updateUi removes and recreates it so the picture
	 * follows the model's current modelId.
	 */
	private ASpriteInstance aCompanion;
	
	private ImageBox bg;
	
	private StringList sl;

	private TabList tabList;
	
	/**
	 * Each id is passed to getCtrl in onInit to find the control carrying that id.
	 */
	public final int UID_CUSTOMSCREEN101 = 700;
	public final int UID_TABLIST103 = 603;
	public final int UID_STRINGLIST209 = 608;
	public final int UID_IMAGEBOX326 = 10079;
	public final int UID_STATIC331 = 10083;
	public final int UID_STATIC333 = 10085;
	public final int UID_DIGIT332 = 10084;
	public final int UID_STATIC334 = 10086;
	public final int UID_STATIC345 = 10097;
	public final int UID_STATIC346 = 10098;
	public final int UID_DIGIT60 = 628;
	public final int UID_DIGIT348 = 10100;
	public final int UID_DIGIT343 = 10095;
	public final int UID_DIGIT347 = 10099;
	public final int UID_DIGIT344 = 10096;
	public final int UID_DIGIT55 = 10106;
	public final int UID_EXPBAR85 = 632;
	
	/**
	 * Companion data shown on screen; made in the constructor and replaced wholesale by update
	 * when a newer model arrives.
	 */
	private CompanionPropertiesModel property = null;
	/**
	 * Sibling tab screens, built lazily by moveTab and kept so switching back reuses the same
	 * instance; cleared on destroy and on exit so this screen no longer references them.
	 */
	public ScreenBase prevTabScreen = null, nextTabScreen = null;
	
	private Static nameStatic = null;		// 伙伴名字
	private Static titleStatic = null;	// 伙伴称号
	private Static categoryStatic = null;	// 伙伴分类
	private Static qulityStatic = null;	// 伙伴品质
	private Static personalitStatic = null;	// 伙伴性格
	private ExpBar expBar = null;		// 经验条
	private Digit levelDigit = null;		// 伙伴等级
	private Digit growUpDegreeDigit = null;		// 伙伴成长度
	private Digit feedDegreeDigit = null;		// 伙伴培育度
	private Digit energyDigit = null;		// 伙伴精力
	private Digit lingxingDigit = null;		// 伙伴灵性
	private Digit huoliDigit = null;		// 伙伴活力
	private Digit evolutionDigit = null;		// 伙伴进化

	/**
	 * Only stores ids and, for the own companion, asks the server; the controls are not available
	 * until onInit runs.
	 */
	public CompanionGerneralProperties(byte CompanionID, byte _modelId, byte _palette)
	{
		// The field is still null here, so a fresh model is made and filled with the ids passed
		// in; its other fields keep their defaults until update supplies a full model.
		if (property == null) property = new CompanionPropertiesModel();
		property.CompanionID = CompanionID;
		Utils.println("me AT constrctor:"+property.CompanionID);
		property.modelId = _modelId;
		property.palette = _palette;
		
		// Only the player's own companion is requested here; startLoading is given the two headers
		// 4607 and 4611.
		if (MyCanvas.TargetPlayerId == MyCanvas.getInstance().player.id && !requestOnce)
		{
			RequestMaker.sendRequestPetProperties(CompanionID);
			CtrlManager.startLoading(null, new short[]{4607, 4611});
			requestOnce = true;
		}

		titleVisible = true;
		softkeyVisible = true;
	}

	/**
	 * Clears the shown texts so no stale values appear before data arrives, then caches each
	 * control in its field; the caching must come before updateUi, which writes through those
	 * fields.
	 */
	public boolean onInit()
	{
		((Static)getCtrl(UID_STATIC331)).setText("");
		((Static)getCtrl(UID_STATIC333)).setText("");
		((Digit)getCtrl(UID_DIGIT332)).setText("");
		((Static)getCtrl(UID_STATIC334)).setText("");
		((Static)getCtrl(UID_STATIC345)).setText("");
		((Static)getCtrl(UID_STATIC346)).setText("");
		((Digit)getCtrl(UID_DIGIT60)).setText("");
		((Digit)getCtrl(UID_DIGIT348)).setText("");
		((Digit)getCtrl(UID_DIGIT343)).setText("");
		((Digit)getCtrl(UID_DIGIT347)).setText("");
		((Digit)getCtrl(UID_DIGIT344)).setText("");
		((Digit)getCtrl(UID_DIGIT55)).setText("");
		
		nameStatic = (Static)getCtrl(UID_STATIC331); //设置伙伴名字的静态变量
		titleStatic = (Static)getCtrl(UID_STATIC333);
		categoryStatic = (Static)getCtrl(UID_STATIC334);
		qulityStatic = (Static)getCtrl(UID_STATIC345);
		personalitStatic = (Static)getCtrl(UID_STATIC346);
		expBar = (ExpBar)getCtrl(UID_EXPBAR85);
		levelDigit =(Digit)getCtrl(UID_DIGIT332);
		growUpDegreeDigit = (Digit)getCtrl(UID_DIGIT60);
		feedDegreeDigit = (Digit)getCtrl(UID_DIGIT348);
		energyDigit = (Digit)getCtrl(UID_DIGIT343);
		lingxingDigit = (Digit)getCtrl(UID_DIGIT347);
		huoliDigit = (Digit)getCtrl(UID_DIGIT344);
		evolutionDigit = (Digit)getCtrl(UID_DIGIT55);

		// Tab 0 is this screen; inactive tabs show no icon.
		tabList = (TabList)getCtrl(UID_TABLIST103);
		tabList.showIcon4unActiveTab = false;
		tabList.setCurIndex(0);
		
		bg = (ImageBox) getCtrl(UID_IMAGEBOX326);
		
		// Viewing another player's companion hides the left soft key image.
		if (MyCanvas.TargetPlayerId != MyCanvas.player.id)
			leftSoftKeyImageIndex = -1; // 别人的展示时不可选择
		
		// The sprite path is "monster/mon" plus the model id passed through Utils.fillZero2 with
		// width 2; it is centred on the background box and set 5 pixels above its bottom, e.g. px
		// 10, width 100, py 40, height 120 give (60, 155).
		if (aCompanion == null)
		{
			String strSuitId = Utils.fillZero2(property.modelId, 2);
			String sprite = "monster/mon" + strSuitId;
			aCompanion = ASpriteInstance.createScreenASpriteInstance(sprite, -1,-1);
			insertASpriteInstance(aCompanion);
			aCompanion.setPosition(bg.px + bg.width/2, bg.py + bg.height-5);
		}
		
		// Popup menu list, filled and shown by keyPressed.
		sl = (StringList) getCtrl(UID_STRINGLIST209);
		sl.setPerfectHeight4PopMenu();
		
		expBar = (ExpBar) getCtrl(UID_EXPBAR85);
		expBar.numberDisplayMode = 1;
		
		useDirtyRect = true;
		setCtrlFocus(tabList);
		
		// Fills the controls from whatever the model holds now; update refreshes them again when a
		// new model is delivered.
		updateUi();
		
		return super.onInit();
	}

	/**
	 * Any other object type is ignored; a CompanionPropertiesModel replaces the held model
	 * outright, so values set by handle, such as a new name, give way to its contents.
	 */
	public void update(Object observeable)
	{
		if (observeable instanceof CompanionPropertiesModel)
		{
			CompanionPropertiesModel model = (CompanionPropertiesModel) observeable;
			property = model;
			updateUi();
		}
	}

	/**
	 * Drops the links to the sibling tabs before the base teardown.
	 */
	public void destroy()
	{
		prevTabScreen = null;
		nextTabScreen = null;
		
		super.destroy();
	}
	
	/**
	 * Keys 17 and 18 either act on the highlighted menu entry or open the menu; key 19 closes the
	 * menu or leaves the screen. Other key codes are ignored.
	 */
	public void keyPressed(int clickKey)
	{
		switch(clickKey)
		{
		case 17:
		case 18:
            // The selected index 0 to 3 goes straight to processMenu, so the order of the
            // addString calls below must match processMenu's cases.
            if (sl.isVisible())
            {
            	processMenu(sl.getSelIndex());
            }
            else
            {
            	// The menu is built only for the player's own companion; for others the key does
            	// nothing.
            	if (MyCanvas.TargetPlayerId == MyCanvas.player.id)
            	{
            		sl.clean();
            		sl.addString("伙伴改名");
            		sl.addString("初级还童");
            		sl.addString("中级还童");
            		sl.addString("高级还童");
            		// 计算新的高度
            		int listHeight = sl.getLineCount();
            		// Line height times entry count plus a border on each side, e.g. 4 lines of 20
            		// pixels with a border of 3 give 86.
            		sl.height = sl.getLineHeight() * listHeight + sl.borderH*2;
            		sl.init();
            		sl.setPerfectHeight4PopMenu();
            		
            		moveToTop(sl); //使弹出菜单浮于当前界面的最上层
            		activeCtrl(sl, true); //active弹出菜单
            		sl.resetPos();
            	}
        	}
		break;
		// Back first closes an open menu; only when none is shown does it leave and reset
		// TargetPlayerId to the player's own id.
		case 19:
            if (sl.isVisible())
            {
            	// 隐藏列表
            	disactiveCtrl(sl);
            	setCtrlFocus(tabList);
            }
            else
            {
            	// 退出到其他界面
            	prevTabScreen = null;
            	nextTabScreen = null;
        		CtrlManager.getInstance().showScreenBack();
            	
            	MyCanvas.TargetPlayerId = MyCanvas.player.id;
            } //退出到其他界面
		break;
		}
	}
	
	/**
	 * requestOnce guards the property request in the constructor; comfirmOnce is cleared by
	 * processMenu for the reset entries and marks that the second warning dialog is still due.
	 */
	private boolean requestOnce = false;
	private boolean comfirmOnce = true;
	/**
	 * Last step of a reset: closes the menu, returns focus to the tabs, sends the reset request
	 * with the level code from notifyEvent (1, 2 or 6) and starts the loading indicator.
	 */
	public void doHuanTong(byte huantongNum)
    {
		disactiveCtrl(sl);
		setCtrlFocus(tabList);
		
    	// 发送请求
    	RequestMaker.sendRequestResetPet(property.CompanionID, huantongNum);
    	CtrlManager.startLoading(null, new short[]{4607, 4611});
    }
	
	/**
	 * Returns true for headers 4619 and 4627 even when the companion id does not match, so such
	 * packets count as handled; any other header returns false.
	 */
	public boolean handle(Packet packet)
	{
		boolean isHandled = true;
		short header = packet.getHeader();
		switch (header)
        {
		case 4619:
		   {
			   byte tempCompanionID = packet.readByte();//伙伴ID
			   byte tempLevel = packet.readByte();//伙伴等级
			   // Only the level control changes; property.level keeps its old value until a new
			   // model arrives.
			   if (property.CompanionID == tempCompanionID)
			   levelDigit.setText(Integer.toString(tempLevel));
		   }
		   break;
        case 4627:
        {
            byte nowId=packet.readByte();//伙伴ID
            // The name is read before the ID is compared, so the packet is always consumed.
            String newName=packet.readString();
            if (property.CompanionID == nowId)
            {
            // Stored in the model as well, so a later updateUi still shows the new name.
            property.name=newName;
            nameStatic.setText(property.name);
            }
        }
        break;
        default:
			isHandled = false;
        }
		return isHandled;
	}

	/**
	 * Event 5 is a submitted rename, 23 a tab change, 3 a confirmed dialog, 1 is treated like key
	 * 18, and 7 is a button click told apart by control id.
	 */
	public void notifyEvent(byte eventType, ItemBase obj)
	{
		if (eventType == 5) // 输入框提交新名字
		{
			String petName = ((Edit)obj).getString();
			// The rename request goes out only if checkInput accepts the length; the shown name
			// changes when a 4627 packet for this companion is handled.
			if (checkInput(petName))
			{
				RequestMaker.sendRequestPet(MyCanvas.player.id, property.CompanionID, petName);
			}
		}
		else if (eventType == 23)
		{
			moveTab(tabList.getCurIndex()); //移动Tab
		}
		else if (eventType == 3) // 确认框确认
		{
			// COMFIRM_CONTEXT was set by processMenu. Rename needs one confirm and then opens the
			// name input box. Each reset needs two: the first, with comfirmOnce false, sets it
			// true and opens a warning; the second finds it true and runs doHuanTong.
			switch(COMFIRM_CONTEXT)
            {
            case 0:
                CtrlManager.getInstance().
                openInputPopUpBox(this, "请输入新名字", 1 ,5, -1);
            break;
            case 1:
            	if (!comfirmOnce)
            	{
            		comfirmOnce = true;
            		CtrlManager.getInstance().openConfirmPopUpBox(this, "初级还童", 
            				"初级还童后，"+AdvancedString.color(Const.colorValArray[6])+"伙伴等级降低到1，清除装备和技能" +
            						""+AdvancedString.color(0xffffff)+"，其他属性全部随机生成，是否继续?");
            	}
            	else
            		doHuanTong((byte)1);
            break;
            case 2:
            	if (!comfirmOnce)
            	{
            		comfirmOnce = true;
            		CtrlManager.getInstance().openConfirmPopUpBox(this, "中级还童", 
            				"中级还童后，"+AdvancedString.color(Const.colorValArray[6])+"伙伴等级降低到1，清除装备和技能" +
            						""+AdvancedString.color(0xffffff)+"，性格保留，其他属性全部随机生成，是否继续?");
            	}
            	else
            		doHuanTong((byte)2);
            break;
            // The advanced reset sends level code 6, not 3.
            case 3:
            	if (!comfirmOnce)
            	{
            		comfirmOnce = true;
            		CtrlManager.getInstance().openConfirmPopUpBox(this, "高级还童", 
            				"高级还童后，"+AdvancedString.color(Const.colorValArray[6])+"伙伴等级降低到1，清除装备和技能" +
            						""+AdvancedString.color(0xffffff)+"，性格和品质保留，其他属性全部随机生成，是否继续?");
            	}
            	else
            		doHuanTong((byte)6);
            break;
            default:
                // An unknown context shows an error popup with code CGP1.
                CtrlManager.openWaittingPopUpBox("Error:CGP1");
            }
		}
		else if (eventType == 1)
            keyPressed(18);
            else if (eventType == 7) // 按钮点击
            {
                // Each button maps to the same index as its popup menu entry, but only while
                // writeable is true; otherwise a refusal popup is shown.
                if (obj.getID() == 10170)//初级还童
                {
                	if (writeable)
                		processMenu(1);
                	else
                	{
                		CtrlManager.openWaittingPopUpBox("不能修改他人伙伴属性!");
                	}
                }
                if (obj.getID() == 10184)//中级还童
                {
                	if (writeable)
                		processMenu(2);
                	else
                	{
                		CtrlManager.openWaittingPopUpBox("不能修改他人伙伴属性!");
                	}
                }
                if (obj.getID() == 10197)//高级还童
                {
                	if (writeable)
                		processMenu(3);
                	else
                	{
                		CtrlManager.openWaittingPopUpBox("不能修改他人伙伴属性!");
                	}
                }
                if (obj.getID() == 10352)//伙伴改名
                {
                	if (writeable)
                		processMenu(0);
                	else
                	{
                		CtrlManager.openWaittingPopUpBox("不能修改他人伙伴属性!");
                	}
                }
                // Performs the same exit as key 19 without checking for an open menu.
                if (obj.getID() == 10199)//返回
                {
                	prevTabScreen = null;
                	nextTabScreen = null;
            		CtrlManager.getInstance().showScreenBack();
                	
                	MyCanvas.TargetPlayerId = MyCanvas.player.id;
                }
            }
	}
	
	/**
	 * Accepts names of 1 to 5 characters as counted by String.length, e.g. a 6-character name
	 * shows the too-long popup and returns false; each rejection shows its own popup.
	 */
	private boolean checkInput(String name)
	{
		boolean valid = false;
		if (name.length() <= 0)
		{
			CtrlManager.openWaittingPopUpBox("伙伴名字不能为空！");
		}
		else if (name.length() > 5)
		{			
			CtrlManager.openWaittingPopUpBox("伙伴名字太长！");
		}
		else
		{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * index is the tab list's current tab: 0 is this screen, 1 the point properties screen, 2 the
	 * bag screen; other values are ignored.
	 */
	public void moveTab(int index)
	{
		switch(index)
		{
		case 0: //停在当前Tab
			break;
		case 1: //移动Tab
        {
        	// Tab 1 needs writeable; otherwise a popup is shown and the tab snaps back to 0.
        	if (writeable)
        	{
        		if (nextTabScreen != null)
        		{
        			CtrlManager.getInstance().setCurScreen(nextTabScreen, true);
        		}
        		else
        		{
                	// The new screen links back to this one and forward to the bag screen if one
                	// exists, forming a ring of three, and takes this screen's previous screen as
                	// its own.
                	CompanionPointProperties cpp = new CompanionPointProperties(property.CompanionID, property.modelId, property.palette);
                	// Tab之间相互引用，以便循环切换
                	cpp.prevTabScreen = this;
                	cpp.nextTabScreen = prevTabScreen;
                	cpp.setPreviousScreen(this.getPreviousScreen());
                	CtrlManager.getInstance().setCurrentScreen(cpp, "73_2");
                	nextTabScreen = cpp;
        		}
        	}
        	else
        	{
        		CtrlManager.openWaittingPopUpBox("不能修改他人伙伴属性!");
        		tabList.setCurIndex(0); // 指定当前Tab为0，不可停留在此
        	}
        }
		break;
		// Tab 2 has no writeable check; the level is narrowed to a byte for the bag screen's
		// constructor.
		case 2: //移动Tab
		{
    		if (prevTabScreen != null)
    		{
    			CtrlManager.getInstance().setCurScreen(prevTabScreen, true);
    		}
    		else
    		{
    			CompanionBagScreen cbs = new CompanionBagScreen(property.CompanionID, property.modelId, property.palette, 
    					property.name, (byte)(property.level));
    			// Tab之间相互引用，以便循环切换
    			cbs.prevTabScreen = nextTabScreen;
    			cbs.nextTabScreen = this;
    			cbs.setPreviousScreen(this.getPreviousScreen());
    	        CtrlManager.getInstance().setCurrentScreen(cbs, "73_3");
    			prevTabScreen = cbs;
    		}
		}
		break;
		}
	}
	
	/**
	 * Copies every model field to its control; the energyDegree and huoliDegree pairs show as
	 * current/max, e.g. 30 and 100 give "30/100". The sprite is rebuilt each time because a newly
	 * delivered model may carry another modelId.
	 */
	private void updateUi()
	{
		expBar.setCurValue(property.curExp);
		expBar.setMaxValue(property.maxExp);
		nameStatic.setText(property.name);
		titleStatic.setText(property.getTitle());
		categoryStatic.setText(property.catigories);
		qulityStatic.setText(property.getQulity());
		personalitStatic.setText(property.getPersonality());
		levelDigit.setText(Integer.toString(property.level));
		growUpDegreeDigit.setText(Integer.toString(property.growUpDegree));
		feedDegreeDigit.setText(Integer.toString(property.feedDegree));
		energyDigit.setText(property.energyDegree + "/" + property.maxEnergyDegree);
		lingxingDigit.setText(Integer.toString(property.linxing));
		huoliDigit.setText(property.huoliDegree + "/" + property.maxHuoliDegree);
		evolutionDigit.setText(Integer.toString(property.revolution));
		
		// The old sprite is removed before the new one is inserted, so only one companion sprite
		// is on screen.
		removeASpriteInstance(aCompanion);
		
		String strSuitId = Utils.fillZero2(property.modelId, 2);
		String sprite = "monster/mon" + strSuitId;
		aCompanion = ASpriteInstance.createScreenASpriteInstance(sprite, -1,-1);
		insertASpriteInstance(aCompanion);
		aCompanion.setPosition(bg.px + bg.width/2, bg.py + bg.height-5);
	}
	
	private Edit inputBox = null;
	/**
	 * Remembers which menu entry opened the current confirm dialog, 0 for rename and 1 to 3 for
	 * resets; notifyEvent reads it when that dialog is confirmed.
	 */
	private int COMFIRM_CONTEXT = 0; //语境
	/**
	 * Records the context and opens the first confirm dialog, naming the item taken from the bag;
	 * reset entries also clear comfirmOnce so notifyEvent shows a second warning before acting.
	 * Other indices show error CGP0.
	 */
	private void processMenu(int selIndex)
	{
		COMFIRM_CONTEXT = selIndex;
		switch(selIndex)
        {
        case 0:
            CtrlManager.getInstance().openConfirmPopUpBox(this, "伙伴改名", 
            		"伙伴改名将从背包中消耗道具" + 
            		AdvancedString.color(Const.colorValArray[3])+"伙伴改名书"+AdvancedString.color(0xffffff)+"，是否使用？");
        break;
        case 1:
            comfirmOnce = false;
        	CtrlManager.getInstance().openConfirmPopUpBox(this, "初级还童", 
        			"初级还童将从背包中消耗道具" + 
        			AdvancedString.color(Const.colorValArray[3])+"初级还童药"+AdvancedString.color(0xffffff)+"，是否使用？");
        break;
        case 2:
            comfirmOnce = false;
        	CtrlManager.getInstance().openConfirmPopUpBox(this, "中级还童", 
        			"中级还童将从背包中消耗道具" + 
        			AdvancedString.color(Const.colorValArray[3])+"中级还童药"+AdvancedString.color(0xffffff)+"，是否使用？");
        break;
        case 3:
            comfirmOnce = false;
        	CtrlManager.getInstance().openConfirmPopUpBox(this, "高级还童", 
        			"高级还童将从背包中消耗道具" + 
        			AdvancedString.color(Const.colorValArray[3])+"高级还童药"+AdvancedString.color(0xffffff)+"，是否使用？");
        break;
        default:
            CtrlManager.openWaittingPopUpBox("Error:CGP0");
        break;
        }
	}
}
