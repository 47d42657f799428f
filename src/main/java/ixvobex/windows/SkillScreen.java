/*
 * Shows the player's nine skill slots, the selected skill's level pips, its paged description and
 * the remaining skill points, and lets the player add a point, wash points or bind the skill to
 * the quick-key grid. onInit wires the controls, registers as observer of a SkillModel and asks
 * the server for skill data. handle(Packet) feeds replies to the model, whose notifications reach
 * update(Object) to rebuild every slot or refresh the selected one. Keys, touches and control
 * events set getSelIndex, which nearly every method uses to index the model's per-slot arrays.
 * Menu choices go through menuType into processMidList, and confirm events then send level-up or
 * wash requests behind a loading indicator.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.MyRole;
import ixvobex.game.QuickItemKey;
import ixvobex.game.SkillScreenData;
import ixvobex.model.SkillModel;

public class SkillScreen extends ScreenBase
{
        /**
         * Control IDs passed to getCtrl: UID_STRINGLIST29 is the pop-up menu, UID_GRID57 the
         * quick-key grid, and the two statics are shown and hidden together with that grid.
         */
        public final int UID_CUSTOMSCREEN1 = 1800;
        public final int UID_STRINGLIST21 = 4;
        public final int UID_STRINGLIST29 = 5;
        public final int UID_GRID57 = 6;
        public final int UID_STATIC58 = 7;
        public final int UID_STATIC85 = 8;

        /**
         * Local codes wrapped by CtrlManager.makeMyConfirmEvent when a confirm box opens and
         * unwrapped in notifyEvent after the player confirms, so they must stay distinct.
         */
        private static final byte EVENT_WASH_POINT_ALL = 5;
        private static final byte EVENT_WASH_POINT_SINGLE = 6;
        private static final byte EVENT_LEVEL_UP = 7;

        /**
         * Slot count matching the controls: icons are 10..18 and level digits 30..38, so changing
         * it needs matching control IDs.
         */
        private static final int MAX_SKILL_NUM = 9;
        private static final int MAX_SKILL_LEVEL = 5;
        private ImageBox[] skillList = new ImageBox[MAX_SKILL_NUM];
        private Digit[] skillPointList = new Digit[MAX_SKILL_NUM];

        private ImageBox professionImage;
        private Static skillName;
        private TextEx skillDesc;
        private Digit skillPoint;
        private Digit pageDigit;
        private StringList menuList;
        private Grid settingGrid;

        private StringList midList;
        private SkillModel aSkillModel;
        /**
         * Description paging state: currentPage is zero-based, maxPage starts at 1, and pageHeight
         * stays 0 until updateUi sees a loaded description.
         */
        private int currentPage = 0;
        private int maxPage = 1;
        private int pageHeight=0;

        /**
         * Selected slot, 0..8, indexing aSkillData, skillDescription and both slot control arrays;
         * selection changes also copy it to aSkillModel.curIndex.
         */
        private int getSelIndex = 0;
        /**
         * Choice 0..3 read by processMidList, taken from the pop-up's selected row or set directly
         * by buttons 10167, 10168 and 10169.
         */
        private int menuType = 0;

        /**
         * Skill captured when the quick-key grid opens; processQuickGrid binds this skill, so
         * activeQuickGrid must run before any grid event arrives.
         */
        private SkillScreenData aSkillScreenData;

        int helpTimer = 0;
        boolean showHelp = true;

	public SkillScreen()
	{

	}

        AdvancedString skillDisabled;
	/**
	 * Observer registration happens before the skill request is sent, so the reply can reach
	 * update(Object); a loading indicator runs until then.
	 */
	public boolean onInit()
	{
		TextEx tempLabel = (TextEx) getCtrl(2);
		tempLabel.clean();

                useDirtyRect = true;
                skillDisabled=AdvancedString.createAdvancedString("此技能没有觉醒",100);

                // Post-increment of a counter kept on the canvas: help is enabled while the count
                // is 0 or 1, so only the first two openings show it.
                enableHelp = MyCanvas.getInstance().showSkillScreenHelpCount++ < 2;
                helpContent = AdvancedString.createAdvancedString("上下键：切换技能NEWLINE左右键：说明翻页NEWLINE中键：常用菜单NEWLINE左软键：技能洗点NEWLINE右软键：关闭界面",Const.UI_RES_SCREEN_WIDTH-60);

                skillPoint = (Digit) getCtrl(10115);
		pageDigit = (Digit) getCtrl(10119);
                // Shows "1/1" until a description is loaded and updateUi recomputes the page
                // count.
                pageDigit.setText((currentPage + 1) + "/" + maxPage);

                midList = (StringList) getCtrl(UID_STRINGLIST29);

                settingGrid = (Grid) getCtrl(UID_GRID57);
                settingGrid.setQuickKey(true);

		aSkillModel = new SkillModel();
		aSkillModel.addObserver(this);

                // Slot i uses control i+10 for its icon and i+30 for its level digit; for example
                // slot 3 uses controls 13 and 33.
                for(int i=0;i<MAX_SKILL_NUM;i++){
                    skillList[i]=(ImageBox) getCtrl(i+10);
                    skillList[i].setMode(262144);
                    skillPointList[i]=(Digit) getCtrl(i+30);
                }

                professionImage = (ImageBox) getCtrl(0);
                skillName = (Static) getCtrl(1);
                skillDesc = (TextEx) getCtrl(2);

                // The description control stays hidden; draw paints the text itself, clipped to
                // that control's rectangle.
                skillDesc.hide();

                // Profession is shifted down by one to index the image frames.
                professionImage.imgIndex = MyCanvas.player.profession - 1;

		setupNavigation();
		RequestMaker.sendSkillScreenRequest();
                CtrlManager.startLoading(null, (short) 2213);

                MyRole player = MyCanvas.player;
                // With level 0 all five pips are hidden until data arrives.
                displaySkillLevel(0);
		super.onInit();
		return true;
	}

        /**
         * Paints the base screen, then, unless the quick-key grid is visible, each slot's overlay
         * image and the current page of the selected description; the pop-up menu is drawn last so
         * it sits on top.
         */
        public void draw(Graphics g){
            super.draw(g);
            if(!settingGrid.isVisible()){
                if(aSkillModel.gameTransImgForSkill != null){
		final int NUM = aSkillModel.gameTransImgForSkill.length;
		for(int i=0; i<NUM; ++i){
			if(aSkillModel.gameTransImgForSkill[i] != null)
				aSkillModel.gameTransImgForSkill[i].paint(g);
                              }
                }

                AdvancedString ad = aSkillModel.skillDescription[getSelIndex];
                if(ad != null){
                    int x = skillDesc.px;
                    int y = skillDesc.py;
                    // Clips to one page and shifts the text up by whole pages; with pageHeight 60
                    // and currentPage 1 the text starts at y-60, so only its second 60 pixels
                    // show.
                    g.setClip(x+5,y,width,pageHeight);
                    ad.draw(g,x+5,y-currentPage*pageHeight,0x00DFCEB2,-1);
                    g.resetClip();
                }else{
                    Utils.drawStringWithBorder(g, "",skillDesc.px,skillDesc.py,Const.fontSmall,0x00322820,0x00DFCEB2,0);
                }
            }


                if(midList.isVisible())
                {
                    midList.draw(g);
                }
        }

	/**
	 * Key 19 closes the open overlay, menu before grid, and returns focus to the selected slot;
	 * only with neither open does it close the screen. Key 18 opens the menu, 15 and 16 page the
	 * description back and forward.
	 */
	public void keyPressed(int clickKey)
	{
                if(clickKey==19){
                    if(midList.isVisible()){
                        disactiveMidList();
                        setCtrlFocus(skillList[getSelIndex]);
                        return;
                    }
                    if(settingGrid.isVisible()){
                        disactiveSettingGrid();
                        setCtrlFocus(skillList[getSelIndex]);
                        return;
                    }

		CtrlManager.getInstance().openFile(-1);
	}
                if(clickKey==18){
                    activeMidListOkKey();

                }

                 if(clickKey==15){
                    flipPage(true);
                }

                  if(clickKey==16){
                    flipPage(false);
                  }
	}

	public void notifyEvent(byte eventType, ItemBase obj)
	{
                 // Event 2 comes from the quick-key grid and toggles the slot under its cursor.
                 if(eventType==2)
                {

                     processQuickGrid(settingGrid.getcurGridIndex());

                }
               else if(eventType==7)
                {

                     // Buttons 10167, 10168 and 10169 run menu choices 0, 1 and 2 without the
                     // pop-up; 10166 closes the screen and 10316 behaves like key 19.
                     if(obj.getID()==10167)
                    {

                        menuType=0;
                        processMidList();

                    }else if(obj.getID()==10168)
                    {
                          menuType=1;
                          processMidList();
                    }else if(obj.getID()==10169){

                        menuType=2;
                        processMidList();
                    }else if(obj.getID()==10166){
                         CtrlManager.getInstance().openFile(-1);
                    }else if(obj.getID()==10316){
                        keyPressed(19);
                    }
                }else if(eventType==18){
                    int oid=obj.getID();
                   // IDs 10..18 are the skill slots; subtracting 10 gives the slot index.
                   if(10 <= oid && oid < 19){
                       touchDirty();
                       getSelIndex=oid-10;
                       aSkillModel.curIndex = getSelIndex;      
                       updateUi();
                       // Details are requested only for skills of level 1 or more and only once
                       // per slot, since a cached description skips the request.
                       if(aSkillModel.aSkillData[getSelIndex].skillCurLevel >= 1){
                           if(aSkillModel.skillDescription[getSelIndex] == null){
                               int skillID = aSkillModel.aSkillData[getSelIndex].skillID;
                               RequestMaker.sendSkillDetail(skillID);
                               CtrlManager.startLoading(null, new short[]{2218,2219});
                                setCtrlFocus(skillList[getSelIndex]);
                           }

                       }

                   }

                }
                else if(eventType==1)
                {
                    // Event 1 while the pop-up is open takes its highlighted row as the menu
                    // choice.
                    if(midList.isVisible()){
                        menuType = midList.getSelIndex();
                        processMidList();
                    }

                }else if(CtrlManager.isMyConfirmEvent(eventType)){
                    int myEvent = CtrlManager.makeMyConfirmEvent(eventType);
                    if(myEvent == EVENT_WASH_POINT_SINGLE){
                        // The single wash and level-up cases read getSelIndex at confirm time, so
                        // the selection must not change while the confirm box is open.
                        int skillID = aSkillModel.aSkillData[getSelIndex].skillID;
                        processMenuList(skillID);
                    }else if(myEvent == EVENT_WASH_POINT_ALL){
                        // The wash-all case sends skill ID 0 through the same request as a single
                        // wash.
                        processMenuList(0);
                    }else if(myEvent == EVENT_LEVEL_UP){
                        int skillID = aSkillModel.aSkillData[getSelIndex].skillID;
                        // Requests exactly one level, matching the one-point cost named in the
                        // confirm text.
                        RequestMaker.sendSkillLevelUp(skillID, (byte)1);
                        CtrlManager.startLoading("正在升级技能", new short[]{2215,2219});
                    }
                }
        }

	/**
	 * True when the model's skill array is non-null; callers use it as a guard before indexing
	 * aSkillData.
	 */
	public boolean isSkillDataNull(){
		return aSkillModel.aSkillData != null;
	}

        public void disactiveMenuList(){
            disactiveCtrl(UID_STRINGLIST21);
        }

        public void disactiveMidList(){
            disactiveCtrl(UID_STRINGLIST29);
        }

        /**
         * Opens the four-entry pop-up centred on screen, but only when skill data exists and the
         * selected skill is at least level 1; otherwise a notice is shown instead.
         */
        public void activeMidListOkKey(){
		if(isSkillDataNull())
                {
                    SkillScreenData ssd = aSkillModel.aSkillData[getSelIndex];
                    if(ssd.skillCurLevel > 0){
                        midList.clean();
                        String[] list = {"加点", "快捷", "洗点", "全部洗点"};
                        // Width is the first entry's text plus both borders, with 65 as the
                        // minimum; a 40-pixel label with 5-pixel borders gives 50, so 65 is used.
                        midList.width=Const.fontSmall.stringWidth(list[0])+midList.getBorderW()*2>=65 ? Const.fontSmall.stringWidth(list[0])+midList.getBorderW()*2 : 65;
                        midList.addStringArray(list);

                        // Height fits every row plus top and bottom borders; px and the top passed
                        // to restList each halve the free space to centre the menu.
                        int h=list.length*midList.LINEHEIGHT+midList.getBorderH()*2;
                        midList.px=(Const.UI_RES_SCREEN_WIDTH-midList.width)>>1;

                        midList.restList((Const.UI_RES_SCREEN_HEIGHT-h)>>1, h);
                        midList.setPerfectHeight4PopMenu();

                        activeCtrl(UID_STRINGLIST29, true);
                    }else
                        CtrlManager.openWaittingPopUpBox("此技能没有觉醒.");

                }else
                    CtrlManager.openWaittingPopUpBox("此位置没有技能.");
        }

        /**
         * Hides everything activeQuickGrid showed, including controls 10316 and 10338, and marks
         * the screen for repaint.
         */
        public void disactiveSettingGrid(){

            disactiveCtrl(UID_STATIC58);
            disactiveCtrl(UID_STATIC85);
            disactiveCtrl(UID_GRID57);
            disactiveCtrl(10316);
            disactiveCtrl(10338);
            touchDirty();
        }

	public boolean handle(Packet p)
	{
		return aSkillModel.handle(p);
	}


        /**
         * Routes a touch by the control's name flag: 12 makes the result false, 4 and 11 pick the
         * row or text line under the pointer, and 5 on slots 10..18 selects that skill as event 18
         * does, repainting directly only when its description is already cached.
         */
        public boolean setTouchFoucus(ItemBase ib, int pointerX, int pointerY){
            boolean result=true;

            setFocusedId(ib.getID());
             if(ib.getNameflag() == 12){
                result=false;
            }else if(ib.getNameflag() == 4){
                StringList temp=(StringList)ib;
                temp.setTouchListIndex(Utils.getPointerY(pointerY));
            }else if(ib.getNameflag() == 11){
                    TextEx te=(TextEx)ib;
                    te.setTouchTextExIndex(Utils.getPointerY(pointerY));
            }else if(ib.getNameflag() == 5){

                int oid=ib.getID();
                if(10 <= oid && oid < 19){

                    getSelIndex=oid-10;
                    aSkillModel.curIndex = getSelIndex;

                    updateUi();

                    if(aSkillModel.aSkillData[getSelIndex].skillCurLevel >= 1){
                        if(aSkillModel.skillDescription[getSelIndex] == null){
                            int skillID = aSkillModel.aSkillData[getSelIndex].skillID;
                            RequestMaker.sendSkillDetail(skillID);
                            CtrlManager.startLoading(null, new short[]{2218,2219});
                            setCtrlFocus(skillList[getSelIndex]);
                        }else{
                            touchDirty();
                        }
                    }
                }
            }
            return result;
        }


        /**
         * Turns a touch in the band between the description box (control 2) and the bottom of
         * control 10186 into page keys; with the page digit at px 100 and width 50, x below 100
         * gives 15, x above 127 gives 16, and anything else gives 0.
         */
        private int processTouch(int nKeyx, int nKeyy){
            if(nKeyy != -1){
                if(nKeyy<getCtrl(10186).py+getCtrl(10186).height && nKeyy>getCtrl(2).py+getCtrl(2).height){
                    if(nKeyx<getCtrl(10119).px){
                        return 15;
                    }else if(nKeyx>getCtrl(10119).px+getCtrl(10119).width-23){
                        return 16;
                    }
                }
            }
            return 0;
        }

        public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime)
        {

            // Only a pointer press with no key already pending is translated; a nonzero result
            // replaces clickKey before the base class dispatches it.
            if(clickKey==0 && Utils.isPointerPressed(nKeyx, nKeyy))
            {
                int nFireKey = 0;
                nFireKey = processTouch(Utils.getPointerX(nKeyx), Utils.getPointerY(nKeyy));
                if(nFireKey!=0)
                {
                    clickKey=nFireKey;
                    if(clickKey==19)
                    {
                        nKeyx =-1;
                        nKeyy =-1;
                    }
                }
            }

            super.update(key, clickKey, nKeyx, nKeyy, fxTime);
        }

	/**
	 * Model callback: state 0 rebuilds every slot, state 1 refreshes only the selected one, and
	 * state is reset to 0 afterwards.
	 */
	public void update(Object observeable)
	{
		if(observeable == aSkillModel){
			if(aSkillModel.state == 0){
				resetSkillScreen();
				aSkillModel.state = 0;
			}else if(aSkillModel.state == 1){
				updateUi();
				aSkillModel.state = 0;
			}
		}
	}

        /**
         * Loads each slot's level digit and icon from the model, sizes the icon control to its
         * image and places the slot's overlay one pixel up and left of the icon's dirty rectangle;
         * the model's array must not hold more than the nine slots.
         */
        public void resetSkillScreen(){

            if(isSkillDataNull()){
                int size = aSkillModel.aSkillData.length;
                skillPoint.setText(""+aSkillModel.skillRemainingPoint);
                for(int i=0; i<size; ++i){
                    SkillScreenData ssd = aSkillModel.aSkillData[i];
                    skillPointList[i].setText(String.valueOf(ssd.skillCurLevel));

                    skillList[i].image = GameImage.createScreenGameImageTrue(MyCanvas.getItemSpriteName(88, ssd.skillImageIndex));
                    skillList[i].imgIndex=0;

                    skillList[i].width = skillList[i].image.getImageWidth();
                    skillList[i].height = skillList[i].image.getImageHeight();

                    if(aSkillModel.gameTransImgForSkill[i]!=null){
                        aSkillModel.gameTransImgForSkill[i].setPos(skillList[i].getDirtyRect()[0]-1,skillList[i].getDirtyRect()[1]-1);
                    }
                }
                touchDirty();
                updateUi();
            }
        }

        /**
         * Shared by single and wash-all confirmations; focus goes back to the selected slot while
         * the loading indicator runs.
         */
        public void processMenuList(int skillID){

                    RequestMaker.sendSkillWashPoint(skillID);
                    CtrlManager.startLoading("正在洗点", new short[]{2217,2219});
                    setCtrlFocus(skillList[getSelIndex]);

        }

        /**
         * Acts on menuType, then always closes the pop-up.
         */
        public void processMidList()
        {
            switch(menuType)
            {
                case 0: // 加点

                    String strName = aSkillModel.aSkillData[getSelIndex].skillName;
                    int level = aSkillModel.aSkillData[getSelIndex].skillCurLevel;
                    int lastLevel = aSkillModel.aSkillData[getSelIndex].skillLastLevel;

                    // Adding a point needs the current level below skillLastLevel: level 2 with
                    // limit 5 asks to confirm going to 3, while level 5 shows a notice; the
                    // request is sent only after confirmation, in notifyEvent.
                    if(level < lastLevel)
                    {
                        CtrlManager.getInstance().openConfirmPopUpBox(this,"技能加点", strName+"从"
                                                                                           + level +"级升级到" + (level + 1)
                                                                                           + "级，需要消耗1个技能点?", CtrlManager.makeMyConfirmEvent(EVENT_LEVEL_UP));
                    }
                    else{
                    	CtrlManager.openWaittingPopUpBox("已到最高等级!");
                    }
                    setCtrlFocus(skillList[getSelIndex]);
                    break;

                case 1: // 快捷键
                    activeQuickGrid();

                    break;
                    
                case 2: // 洗点

                    String str = aSkillModel.aSkillData[getSelIndex].skillName;
                    int curLevel = aSkillModel.aSkillData[getSelIndex].skillCurLevel;

                    // A single wash is offered only above level 1, so a level-1 skill gets a
                    // notice instead.
                    if(curLevel > 1){
			CtrlManager.getInstance().openConfirmPopUpBox(this,"技能洗点","你确定还原"+str+
                                                                                      "的技能点？需要消耗一个洗点道具", CtrlManager.makeMyConfirmEvent(EVENT_WASH_POINT_SINGLE));
                    }
                   else{
                        CtrlManager.openWaittingPopUpBox("已降到最低点!");
                    }
                    setCtrlFocus(skillList[getSelIndex]);
                            break;

                case 3: // 全部洗点
                    int tempLength = aSkillModel.aSkillData.length;
                    // Stops at the first skill above level 1 and asks once for all; the notice
                    // appears only on reaching the last index without a match, and an empty array
                    // shows neither.
                    for(int i = 0; i < tempLength; i++)
                    {
                        if(aSkillModel.aSkillData[i].skillCurLevel > 1)
                        {
                            CtrlManager.getInstance().openConfirmPopUpBox(this,"技能洗点", "你确定还原全部的技能点？需要消耗一个洗点道具",CtrlManager.makeMyConfirmEvent(EVENT_WASH_POINT_ALL));
                            break;
                        }
                        if(i == tempLength-1)
                        {
                            CtrlManager.openWaittingPopUpBox("所有技能都处于最初等级或未觉醒");
                        }
                        
                    }
                        disactiveMenuList();
                        setCtrlFocus(skillList[getSelIndex]);
                        break;
                    
            }
            disactiveMidList();
        }

        // Loads the item and skill sprites needed by the quick keys.
        public void activeMyCanvasQuickGrid(){

            QuickItemKey aQuickItemKey;
            boolean item = false,isSkill = false;
            // Each sprite set is requested at most once, on the first quick key of type 0 or of
            // type 1.
            for(int i=0;i<QuickItemKey.quickKey.length;++i){
                aQuickItemKey = QuickItemKey.quickKey[i];

                if(aQuickItemKey != null)
                {
                    if(aQuickItemKey.type==0 && !item){
                        MyCanvas.getASprite(2);
                        item = true;
                    }else if(aQuickItemKey.type==1 && !isSkill){
                        isSkill = true;
                        MyCanvas.getASprite(88);
                    }
                }
            }
        }

        /**
         * Shows the quick-key grid for the selected skill and fills it from the global quickKey
         * table; the first entry whose itemTypeId equals this skill's ID becomes the grid's
         * selection.
         */
        public void activeQuickGrid(){
            boolean findSkill=false;
            if(isSkillDataNull()){
                SkillScreenData skillScreenData=aSkillModel.aSkillData[getSelIndex];
                if(skillScreenData.skillCurLevel>0){
                    aSkillScreenData=skillScreenData;
                    activeCtrl(UID_STATIC58);
                    activeCtrl(UID_STATIC85);
                    activeCtrl(10316);
                    activeCtrl(10338);
                    activeCtrl(UID_GRID57, true);
                    touchDirty();
                    QuickItemKey aQuickItemKey;
                    settingGrid.clear();
                    for(int i=0; i<QuickItemKey.quickKey.length; ++i){
                        aQuickItemKey = QuickItemKey.quickKey[i];
                        if(aQuickItemKey != null){
                            if(!findSkill && skillScreenData.skillID==aQuickItemKey.itemTypeId){
                                findSkill=true;
                                settingGrid.setGridIndex(i);
                            }
                            // Skill keys use sprite set 88, while item keys (type 0) use their own
                            // itemType as the sprite set.
                            int index=88;
                            if(aQuickItemKey.type==0)
                                index=aQuickItemKey.itemType;

                            settingGrid.setData(i, aQuickItemKey.imgIndex, MyCanvas.getItemSpriteName(index), 0, null, -1, null);
                        }
                    }

                }else{
                    CtrlManager.openWaittingPopUpBox("此技能没有觉醒.");
                }
            }else
                CtrlManager.openWaittingPopUpBox("此位置没有技能.");

        }

        /**
         * Toggles one quick-key slot: a filled slot is unbound on the server, removed from the
         * grid and cleared, and an empty slot is bound to aSkillScreenData as a type-1 key; index
         * must lie within the quickKey table.
         */
        public void processQuickGrid(int index){

            QuickItemKey aQuickItemKey;

            aQuickItemKey = QuickItemKey.quickKey[index];
            if(aQuickItemKey != null){
                RequestMaker.sendQuickKey(aQuickItemKey, aQuickItemKey.itemTypeId, 0);
                settingGrid.delGridData(index);
                QuickItemKey.quickKey[index]=null;
            }else{
                    QuickItemKey.quickKey[index]=new QuickItemKey();
                    QuickItemKey.quickKey[index].imgIndex=aSkillScreenData.skillImageIndex;
                    QuickItemKey.quickKey[index].itemTypeId=aSkillScreenData.skillID;
                    QuickItemKey.quickKey[index].quickId=index;
                    QuickItemKey.quickKey[index].type=1;
                    QuickItemKey.quickKey[index].itemNum=0;
                    settingGrid.setData(index, aSkillScreenData.skillImageIndex, MyCanvas.getItemSpriteName(88), 0, null, -1, null);
                    RequestMaker.sendQuickKey(QuickItemKey.quickKey[index], aSkillScreenData.skillID, 0);
            }


            // The shortcut bar is repainted after either change so it matches the table.
            MyCanvas.getInstance().paintShortCutLine();
        }


        /**
         * Pip controls 20..24 fill from the highest ID down: control 20+i shows when 5-i is at
         * most the level, so level 2 shows only 23 and 24, and level 0 shows none.
         */
        private void displaySkillLevel(int skillCurLevel){
		for(int i=4;i>=0;--i){
			ItemBase ctrl = getCtrl(i+20);
			ctrl.setVisible(5-i<=skillCurLevel);
		}
	}

	/**
	 * Refreshes the points, name, level digit and pips for the selected slot; page data is
	 * recomputed only when a description exists, otherwise the previous values stay.
	 */
	private void updateUi(){
		SkillScreenData ssd = aSkillModel.aSkillData[getSelIndex];
		skillPoint.setText(""+aSkillModel.skillRemainingPoint);
                skillName.setText(ssd.skillName);

                skillPointList[getSelIndex].setText(String.valueOf(ssd.skillCurLevel));

		displaySkillLevel(ssd.skillCurLevel);

                AdvancedString ad = aSkillModel.skillDescription[getSelIndex];

                if(ad != null){
                    pageHeight = skillDesc.height;
      	            // Page count is a ceiling division: 130 pixels of text in a 60-pixel box gives
      	            // 2 full pages plus a remainder, so maxPage is 3.
      	            int i = ad.getHeight()/pageHeight;
	            maxPage = i + (ad.getHeight()%pageHeight == 0 ? 0 : 1);
                    currentPage = 0;
        pageDigit.setText((currentPage + 1) + "/" + maxPage);
                }
	}

        private void updateDescription(AdvancedString desc){
            // Counts four content lines per page by integer division and returns to the first
            // page.
            maxPage = desc.contentVector.size()/4;
            currentPage = 0;
        }

        /**
         * Gives each slot control 10..18 its up and down neighbours, passed through sClampIntLoop
         * with bounds 10 and 18.
         */
        private void setupNavigation(){
		for(int i=0; i<9; ++i){
			ItemBase ib = getCtrl(i+10);
                        ib.upID= (i+10)-1;
                        ib.upID=Utils.sClampIntLoop(10, ib.upID, 18);
                        ib.downID=(i+10)+1;
                        ib.downID=Utils.sClampIntLoop(10, ib.downID, 18);
		}
	}

        /**
         * Moves one page back or forward, keeps currentPage within 0..maxPage-1 through
         * sClampIntLoop, then updates the "page/total" digit and repaints.
         */
        private void flipPage(boolean left){
            currentPage += left ? -1 : 1;
            currentPage = Utils.sClampIntLoop(0, currentPage, maxPage-1);
            pageDigit.setText((currentPage + 1) + "/" + maxPage);
            touchDirty();
        }
}
