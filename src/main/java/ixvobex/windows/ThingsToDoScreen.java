/*
 * Runs the task screen: five tabs listing current tasks, acceptable tasks and three kinds of
 * activities, with pathfinding to a chosen target. Tabs 0 and 1 fill a shared ItemBaseForm from a
 * TaskListModel that calls back into update(Object), and the form can expand a task's sub-goals
 * beneath its line. Tabs 2 to 4 fill a scrolling TextEx from packets handled here and cache each
 * tab's activities in categoriesVector. Each tab sends its list request only on its first visit;
 * later visits rebuild from the cached data. Key presses, control events and packets all act on
 * the current tab index, which decides both the data source and which view is visible.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Button;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ItemBaseForm;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.ActivityData;
import ixvobex.game.NPC;
import ixvobex.game.TaskDetailSubData;
import ixvobex.game.TaskListData;
import ixvobex.model.FindPathModel;
import ixvobex.model.TaskDetailModel;
import ixvobex.model.TaskListModel;
import ixvobex.ui.InputForm;

/** 
 * 任务列表
 *
 */
public class ThingsToDoScreen extends ScreenBase {

    /**
     * Control IDs passed to getCtrl to fetch this screen's laid-out widgets in onInit and when
     * tabs change.
     */
    public final int UID_CUSTOMSCREEN1 = 7200;
    public final int UID_TABLIST137 = 6202;
    public final int UID_IMAGEBOX141 = 1905;
    public final int UID_TEXTEX39 = 10132;
    public final int UID_STRINGLIST23 = 10076;
    public final int UID_STATIC25 = 10130;
    public final int UID_STATIC26 = 10131;
    /**
     * One activity list per activity tab: tab 2 uses slot 0, tab 3 slot 1 and tab 4 slot 2, so the
     * index is always the tab index minus two.
     */
    private Vector[] categoriesVector = new Vector[3];

    /**
     * Cache entry pairing an activity ID with the detail text received under header 2130, so the
     * same detail can be reopened without another request.
     */
    class ReadedData {

        public int activityID;
        public String activityDetail;

        public ReadedData(int tempID, String tempActivityDetail) {
            activityID = tempID;
            activityDetail = tempActivityDetail;
        }
    }
    /**
     * Details already received, searched by activity ID in showActivityDetail before any new
     * request is sent.
     */
    private Vector readedVector;
    /** 上次打开的tabIndex */
    private static int lastTab = 0;
    /**
     * Model for tab 0, created on the first visit to that tab and reused afterwards.
     */
    private TaskListModel curTaskListModel;
    /**
     * Pop-up menu offering view or give up for the focused task line.
     */
    private StringList selList;
    /**
     * True while the pop-up menu is shown; it stops the item form from taking keys and makes the
     * close key dismiss the menu instead of the screen.
     */
    private boolean isDrawSelList;
    private TabList titleTab;
    private TextEx aTextEx;
    private ItemBaseForm aItemBaseForm;
    private Digit aDigit;
    /**
     * Model for whichever of tab 0 or tab 1 is current; update(Object) reacts only when this model
     * is the notifier.
     */
    private TaskListModel nowTaskListModel;
    private TaskListModel acpTaskListModel;
    /**
     * Task line whose sub-goals are currently expanded, or -1 when none is open.
     */
    private int oldIndex = -1;
    /**
     * Sub-goal rows now inserted in the form; they are removed from both the form and the screen
     * before being replaced or collapsed.
     */
    private ItemBase[] subList;
    /**
     * Next ID given to a main task row; each createText call takes it and then increments it.
     */
    private int baseID = 2113;
    /**
     * ID of the item focused before the menu opened, restored when the menu is closed.
     */
    private int lastFocusID = 0;

    public ThingsToDoScreen() {
    }
    Button leftButton = null;

    /**
     * Acts on the chosen menu label; the strings compared here must match the menu built in
     * loadSelList exactly. The task is looked up by the form's current line, so that line must
     * index curTaskListModel.taskVector.
     */
    private void processSelList() {
        disactiveSelList();
        String str = selList.getSelString();
        TaskListData td = (TaskListData) curTaskListModel.taskVector.elementAt(aItemBaseForm.getLineIndex());
        if (str.equals("查看任务")) {
            // The detail screen gets this screen as its previous screen so it can return here.
            TaskDetailScreen tds = (TaskDetailScreen) CtrlManager.getInstance().openFile(CtrlManager.TASK_DETAIL_SCREEN);
            tds.setPreviousScreen(this);
            int taskID = td.taskID;
            tds.fromTaskListToDetail(0, taskID);
        } else if (str.equals("放弃任务")) {
            String name = td.taskName;
            // Only asks for confirmation; the give-up request itself is sent from the eventType 3
            // branch of notifyEvent.
            CtrlManager.getInstance().openConfirmPopUpBox(this, "放弃任务", "你确定放弃" + name + "?");
        }
    }

    /**
     * 界面初始化.
     */
    public boolean onInit() {
        // Looks up the controls and sets up the text block for single-line entries hidden until an
        // activity tab opens.
        useDirtyRect = true;
        selList = (StringList) getCtrl(UID_STRINGLIST23);
        titleTab = (TabList) getCtrl(UID_TABLIST137);
        titleTab.showIcon4unActiveTab = false;

        aTextEx = (TextEx) //获取对滚动文字块的引用
                getCtrl(UID_TEXTEX39);
        aTextEx.setTypeMode(1);//设置为单行显示
        aTextEx.focusColor = 0xdecba8;
        aTextEx.setVisible(false);

        readedVector = new Vector();

        // Post-increment makes the help show on the first two openings only: counts 0 and 1 give
        // true, 2 and above give false.
        enableHelp = (MyCanvas.getInstance().showTaskScreenHelpCount++) < 2;
        helpContent = AdvancedString.createAdvancedString("上下键：切换任务NEWLINE中键：任务寻路NEWLINE左软键：查看放弃NEWLINE右软键：关闭界面", Const.UI_RES_SCREEN_WIDTH - 60);
        leftButton = (Button) getCtrl(0x28C5);
        return super.onInit();
    }

    /**
     * 创建列表，.
     * @param str the str
     */
    public void createText(String str) {
        // Adds one main task row to the item form, using the running baseID as its ID.
        Static aStatic = new Static(str, 514, 40, 1048576, -1, true);
        aStatic.setID(baseID);
        aStatic.txtBorderColor = 15391680;
        aStatic.focusColor = -1;
        aStatic.drawSelectBar = true;
        aItemBaseForm.addItemBase(aStatic, baseID - 1);
        baseID++;
    }

    public ItemBase insertText(String str) {
        // Builds one sub-goal row without adding it to the form; the caller inserts the rows as a
        // batch. IDs come from selID, which loadSubMainList resets to 2150 before each expansion.
        Static aStatic = new Static(AdvancedString.locate(28) + str, 514, 40, 0, -1, true);
        aStatic.txtColor = 0x414e85;
        aStatic.setID(selID++);
        aStatic.txtBorderColor = 0xc7bda9;
        aStatic.bkColor = 0xf4eddd;
        aStatic.focusColor = -1;
        aStatic.drawSelectBar = true;
        return aStatic;
    }
    private int selID = 2150;

    /**
     * Sizes the menu to the first label's width plus border and to one line per entry, centres it
     * on the screen and raises it above the other controls before activating it.
     */
    private void loadSelList() {
        selList.clean();
        String[] menu = {"查看任务", "放弃任务"};
        selList.width = txtFont.stringWidth(menu[0]) + selList.getOffsetBorderH();
        selList.height = selList.LINEHEIGHT * menu.length + selList.getOffsetBorderH();
        selList.px = (Const.UI_RES_SCREEN_WIDTH - selList.width) / 2;
        selList.py = (Const.UI_RES_SCREEN_HEIGHT - selList.height) / 2;
        selList.init();
        moveToTop(selList);
        selList.addStringArray(menu);
        activeSelList();
    }

    /**
     * Records the focused form item first, so closing the menu can put the focus back.
     */
    public void activeSelList() {
        lastFocusID = aItemBaseForm.getCurFocusItemBsae().getID();
        selList.setDraw(false);
        activeCtrl(UID_STRINGLIST23, true);
        isDrawSelList = true;
    }

    public void disactiveSelList() {
        isDrawSelList = false;
        disactiveCtrl(UID_STRINGLIST23);
    }

    /**
     * Records focus and sets the menu flag like activeSelList, but does not activate the menu
     * control.
     */
    public void activeATextEx() {
        lastFocusID = aItemBaseForm.getCurFocusItemBsae().getID();
        selList.setDraw(false);
        isDrawSelList = true;
    }

    public void disactiveATextEx() {
        isDrawSelList = false;
        disactiveCtrl(UID_STRINGLIST23);
    }

    /**
     * 当前tab切换的时候调用.
     */
    public void onTabIndexChanged() {
        // Switches the visible view and data source to the newly selected tab. Tabs 0 and 1 share
        // one item form created at the text block's bounds; tabs 2 to 4 hide the form and show the
        // text block.
        aTextEx.clean();
        int tempTabIndex = titleTab.getCurIndex();
        switch (tempTabIndex) {
            case 0: //任务列表
                ((Static) getCtrl(UID_STATIC26)).setText("【左键-菜单  中键-寻路】");
                setSoftButtonLeft(0);
                if (aItemBaseForm == null) {
                    aItemBaseForm = new ItemBaseForm(aTextEx.width, aTextEx.height, this, aTextEx.px, aTextEx.py);
                }
                aTextEx.setVisible(false);
                // On the first visit the model is created, registered as observed and the list
                // requested while loading shows; later visits redraw at once from the cached
                // model.
                if (curTaskListModel == null) {
                    curTaskListModel = new TaskListModel();
                    nowTaskListModel = curTaskListModel;
                    nowTaskListModel.addObserver(this, false);
                    RequestMaker.sendAddTaskList();
                    CtrlManager.startLoading(null, (short) 2955);
                } else {
                    nowTaskListModel = curTaskListModel;
                    nowTaskListModel.addObserver(this, false);
                    update(nowTaskListModel);
                }
                aItemBaseForm.setVisible(true);
                break;
            case 1: //可接任务
                ((Static) getCtrl(UID_STATIC26)).setText("【左键-寻路  中键-寻路】");
                setSoftButtonLeft(0);
                if (aItemBaseForm == null) {
                    aItemBaseForm = new ItemBaseForm(aTextEx.width, aTextEx.height, this, aTextEx.px, aTextEx.py);
                }
                aTextEx.setVisible(false);
                if (acpTaskListModel == null) {
                    acpTaskListModel = new TaskListModel();
                    nowTaskListModel = acpTaskListModel;
                    nowTaskListModel.addObserver(this, false);
                    RequestMaker.sendRequestTaskAcceptList(MyCanvas.player.id);
                    CtrlManager.startLoading(null, (short) 2968);
                } else {
                    nowTaskListModel = acpTaskListModel;
                    nowTaskListModel.addObserver(this, false);
                    update(nowTaskListModel);
                }
                aItemBaseForm.setVisible(true);
                break;
            case 2:
                ((Static) getCtrl(UID_STATIC26)).setText("【左键-寻路  中键-查看】");
                setSoftButtonLeft(12);
                if (aItemBaseForm != null) {
                    aItemBaseForm.setVisible(false);
                }
                // Tab 2 gets a larger initial vector than tabs 3 and 4; the request byte is the
                // tab index minus one, which handle later matches against the response.
                if (categoriesVector[tempTabIndex - 2] == null) {
                    categoriesVector[tempTabIndex - 2] = new Vector(16, 8);
                    RequestMaker.sendReqActivityList((byte) (tempTabIndex - 1));
                    CtrlManager.startLoading(null, (short) 2128);
                } else {
                    addThingsContent(true);
                }
                aTextEx.setVisible(true);
                activeCtrl(aTextEx, true);
                aTextEx.resetPos();
                moveToTop(aTextEx);
                break;
            case 3:
            case 4:
                ((Static) getCtrl(UID_STATIC26)).setText("【左键-寻路  中键-查看】");
                setSoftButtonLeft(12);
                if (aItemBaseForm != null) {
                    aItemBaseForm.setVisible(false);
                }
                if (categoriesVector[tempTabIndex - 2] == null) {
                    categoriesVector[tempTabIndex - 2] = new Vector(8, 4);
                    RequestMaker.sendReqActivityList((byte) (tempTabIndex - 1));
                    CtrlManager.startLoading(null, (short) 2128);
                } else {
                    addThingsContent(true);
                }
                aTextEx.setVisible(true);
                activeCtrl(aTextEx, true);
                aTextEx.resetPos();
                moveToTop(aTextEx);
                break;
        }
        // The column header above the level or refresh column changes only for tab 4, whose rows
        // show a refresh flag instead of a level range.
        if (tempTabIndex == 0x04) {
            ((Static) getCtrl(UID_STATIC25)).setText("是否刷新");
        } else {
            ((Static) getCtrl(UID_STATIC25)).setText("适合等级");
        }
    }

    /**
     * Index 0 sets one left soft key image, used by tabs 0 and 1; any other value sets the second
     * image, used by the activity tabs.
     */
    private void setSoftButtonLeft(int index) {
        if (index == 0) {
            leftButton.setImage(GameImage.createScreenGameImageFalse("uires/aniu_11_00"), GameImage.createScreenGameImageFalse("uires/aniu_11_00"));
        } else {
            leftButton.setImage(GameImage.createScreenGameImageFalse("uires/aniu_35_00"), GameImage.createScreenGameImageFalse("uires/aniu_35_00"));
        }
    }

    /**
     * Selecting a tab from outside runs the same switching logic as a tab key or tab event.
     */
    public void setCurTabIndex(int tempTabIndex) {
        titleTab.setCurIndex(tempTabIndex);
        onTabIndexChanged();
    }

    /**
     * Keeps each list capped at chatBufferSize when that setting is positive by dropping the
     * oldest entry first: at a limit of 50 with 50 entries, entry 0 is removed and the new one
     * appended, leaving 50.
     */
    public void addMsg(int msgType, String chatMsg) {
        if (((Vector) categoriesVector[msgType]).size() >= MyCanvas.sGameSetting.chatBufferSize
                && MyCanvas.sGameSetting.chatBufferSize > 0) {
            ((Vector) categoriesVector[msgType]).removeElementAt(0);
        }
        ((Vector) categoriesVector[msgType]).addElement(chatMsg);
    }

    /**
     * 当前对接收到的信息进行解析.
     */
    public boolean handle(Packet p) {
        // Task tabs hand every packet to the current model; activity tabs parse headers 2128 and
        // 2130 here, and the return value reports whether the packet was consumed.
        boolean flag = false;
        if (titleTab.getCurIndex() < 2) {
            flag = nowTaskListModel.handle(p);
        } else {
            int header = p.getHeader();
            switch (header) {
                case 2128:
                    //如果是当前tab的
                    byte curTabIndex = p.readByte();
                    // A list response is applied only when its tab byte equals the current tab
                    // minus one, e.g. tab 3 sent byte 2 and stores into slot 2 - 1 = 1; a response
                    // for another tab is still marked as handled.
                    if (curTabIndex == titleTab.getCurIndex() - 1) {
                        byte num = p.readByte();
                        for (int i = 0; i < num; i++) {
                            ActivityData ad = new ActivityData();
                            // Fields must be read in this order; the refresh byte is read only
                            // while tab 4 is current, so the layout differs for that tab.
                            ad.activityID = p.readInt();
                            ad.activityName = p.readString();
                            ad.minLevel = p.readByte();
                            ad.maxLevel = p.readByte();
                            ad.MapId = p.readInt();
                            ad.npcX = p.readShort();
                            ad.npcY = p.readShort();
                            if (0x04 == titleTab.getCurIndex()) {
                                ad.ifRefresh = p.readByte();
                            } else {
                                ad.ifRefresh = 0;
                            }
                            // Activities that fit the player's level are appended and the rest are
                            // inserted at the front, so they end up at opposite ends of the
                            // vector.
                            if (ad.minLevel <= MyCanvas.player.level && ad.maxLevel >= MyCanvas.player.level) {
                                categoriesVector[curTabIndex - 1].addElement(ad);
                            } else {
                                categoriesVector[curTabIndex - 1].insertElementAt(ad, 0);
                            }
                        }
                        addThingsContent(true);
                        aTextEx.resetPos();
                    }
                    touchDirty();
                    flag = true;
                    break;
                case 2130:
                    int tempID = p.readInt();
                    String detailString = p.readString();
                    ReadedData rd = new ReadedData(tempID, detailString);
                    // The detail is cached before the pop-up opens, so viewing the same activity
                    // again needs no request.
                    readedVector.addElement(rd);
                    CtrlManager.getInstance().openItemDetailPopUpBox(addGameItemDetail(rd.activityDetail), this);
                    flag = true;
                    break;
            }
        }
        return flag;
    }

    public void rmvAllMsg() {
        // Clears every activity list; each slot must already have been created by a tab visit.
        for (int i = 0; i < categoriesVector.length; i++) {
            categoriesVector[i].removeAllElements();
        }
    }

    /**
     * 显示Activity详细信息
     */
    private void showActivityDetail() {
        if (titleTab.getCurIndex() > 1) {
            boolean b = false;
            // The text block's cursor maps to a vector position as size minus index minus one:
            // with 5 lines and cursor index 0 the entry is element 4.
            int tempID = ((ActivityData) categoriesVector[titleTab.getCurIndex() - 2].elementAt(aTextEx.getTextExSize() - aTextEx.getCurIndex() - 1)).activityID;
            if (readedVector != null) {
                //通过ID找对应的字符串
                for (int i = 0; i < readedVector.size() && b == false; i++) {
                    ReadedData rd = (ReadedData) readedVector.elementAt(i);
                    if (rd.activityID == tempID) {
                        CtrlManager.getInstance().openItemDetailPopUpBox(addGameItemDetail(rd.activityDetail), this);
                        b = true;
                    }
                }
            }
            // Without a cached detail a request is sent and loading waits on header 2130, whose
            // handler opens the pop-up.
            if (!b) {
                RequestMaker.sendReqActivityDetail(tempID);
                CtrlManager.startLoading("正在请求详细查看信息...", new short[]{2130});
            }
        }
    }

    /**
     * 添加文字.
     */
    public void addThingsToDoMsg(int typeMsg) {
        // Builds one display line per activity in vector order: name, a jump to the column
        // header's x offset within the text block, then the refresh flag on tab 4 or the level
        // range on other tabs. Activities within the player's level get a highlight colour first.
        int size = categoriesVector[typeMsg].size();
        for (int i = 0; i < size; i++) {
            ActivityData tempAD = (ActivityData) categoriesVector[typeMsg].elementAt(i);
            String str = "";
            if (tempAD.minLevel <= MyCanvas.player.level && tempAD.maxLevel >= MyCanvas.player.level) {
                str += AdvancedString.color(Const.colorValArray[2]);
            }
            str += tempAD.activityName;
            str += AdvancedString.locate(getCtrl(UID_STATIC25).px - aTextEx.px);
            if (titleTab.getCurIndex() == 0x04) {
                if (tempAD.ifRefresh == 0) {
                    str += AdvancedString.color(Const.colorValArray[6]);
                    str += "否";
                } else {
                    str += "是";
                }
            } else {
                str += tempAD.minLevel;
                str += "-";
                str += tempAD.maxLevel;
            }

            aTextEx.addStringForChart(str);
        }
    }

    /**
     * The item form gets the input first, but only while visible and while the menu is closed. The
     * tab keys then switch tabs whatever the form did, and the base screen sees the input only
     * when nothing here consumed it.
     */
    public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
        boolean b = false;
        if (aItemBaseForm != null && aItemBaseForm.isVisible() && !isDrawSelList) {
            b = aItemBaseForm.update(key, clickKey, nKeyx, nKeyy);
        }
        switch (clickKey) {
            case 11:
            case 15:
                titleTab.moveLeft();
                onTabIndexChanged();
                touchDirty();
                aTextEx.resetPos();
                b = true;
                break;
            case 12:
            case 16:
                titleTab.moveRight();
                onTabIndexChanged();
                touchDirty();
                aTextEx.resetPos();
                b = true;
                break;
        }
        if (!b) {
            super.update(key, clickKey, nKeyx, nKeyy, fxTime);
        }
    }

    public void setTaskInsert(int index) {
        TaskListData data = (TaskListData) nowTaskListModel.taskVector.elementAt(aItemBaseForm.getLineIndex());
        // Builds a tagged text holding the focused task's level, type, name and ID from the
        // current model's line.
        String s = "[TASK_START[" + (int) data.needRoleLevel + "]" + TaskDetailModel.getMainType(data.taskMainType) + data.taskName + "," + data.taskID + "/TASK_END]";
    }

    InputForm inputForm = null;

    public void setInputFormContext(InputForm inputForm) {
        this.inputForm = inputForm;
    }

    public void returnInputForm() {
    }

    /**
     * Code 18 triggers the action for the current tab, and 0x13 closes the menu if open or else
     * closes the screen.
     */
    public void keyPressed(int clickKey) {
        if (clickKey == 18) {
            int tempIndex = titleTab.getCurIndex();
            switch (tempIndex) {
                case 0: //任务列表
                    // The menu opens only when there are rows and sub-goal data exists; otherwise
                    // the event goes to notifyEvent, which runs the menu choice only if the menu
                    // is visible.
                    if (!selList.isVisible() && aItemBaseForm.getSize() > 0
                            && curTaskListModel.aTaskDetailSubData != null) {
                        loadSelList();
                    } else {
                        notifyEvent((byte) 1, selList);
                    }
                    break;
                case 1: //可接任务
                    if (aItemBaseForm.getSize() > 0) {
                        TaskListData td = (TaskListData) nowTaskListModel.taskVector.elementAt(aItemBaseForm.getLineIndex());
                        // Starts pathfinding to the acceptable task's NPC and then closes this
                        // screen.
                        FindPathModel.getInstance().findPath(td.npcMapId,
                                td.npcX, td.npcY, true);
                        CtrlManager.getInstance().openFile(-1);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    // Same cursor-to-vector mapping as showActivityDetail, but checked against the
                    // list size, so an empty or not yet loaded list shows a failure box instead of
                    // throwing.
                    int adIndex = aTextEx.getTextExSize() - aTextEx.getCurIndex() - 1;
                    ActivityData ad = (adIndex >= 0 && adIndex < categoriesVector[titleTab.getCurIndex() - 2].size())
                            ? (ActivityData) categoriesVector[titleTab.getCurIndex() - 2].elementAt(adIndex) : null;
                    if (ad != null) {
                        FindPathModel.getInstance().findPath(ad.MapId, ad.npcX, ad.npcY, true);
                        CtrlManager.getInstance().openFile(-1);
                    } else {
                        CtrlManager.openWaittingPopUpBox("获取活动地点失败");
                    }
                    break;

            }
        } else if (clickKey == 0x13) {
            if (!isDrawSelList) {
                CtrlManager.getInstance().openFile(-1);
            } else {
                disactiveSelList();
                // After the menu closes, focus goes back to the item recorded when it opened.
                aItemBaseForm.setItemBsaeFocus(lastFocusID);
            }
        } else if (aTextEx.isFocused() && (clickKey == 13 || clickKey == 14)) {
            touchDirty();
        }
    }

    /**
     * 销毁界面.
     */
    public void destroy() {
        // Detaches this screen from every model it may have observed before the base class tears
        // it down.
        if (curTaskListModel != null) {
            curTaskListModel.removeObserver(this);
        }
        if (acpTaskListModel != null) {
            acpTaskListModel.removeObserver(this);
        }
        if (nowTaskListModel != null) {
            nowTaskListModel.removeObserver(this);
        }
        super.destroy();
    }

    /**
     * 绘制.
     */
    public void draw(Graphics g) {
        // The item form and the menu are drawn after the base controls, so they appear above them.
        super.draw(g);
        if (aItemBaseForm != null) {
            aItemBaseForm.drawItemBases((Graphics) g);
        }
        if (isDrawSelList) {
            selList.draw(g);
        }
    }

    /**
     * 生成当前活动的详细说明.
     */
    public AdvancedString addGameItemDetail(String tempStr0) {
        // Expects at least four comma-separated fields (opening time, level, goal, rewards); fewer
        // would throw on the array index. The activity is again found through the text block's
        // cursor, so the cursor must not have moved since the detail was requested.
        String[] tempStr1 = Utils.splitString(tempStr0, ',');
        String str = "";
        ActivityData tempAD = (ActivityData) categoriesVector[titleTab.getCurIndex() - 2].elementAt(aTextEx.getTextExSize() - aTextEx.getCurIndex() - 1);
        boolean b = false;
        if (tempAD.minLevel <= MyCanvas.player.level && tempAD.maxLevel >= MyCanvas.player.level) {
            b = true;
            str += AdvancedString.color(Const.colorValArray[2]);
        }

        // Centres the name within the pop-up width of three quarters of the screen: at a width of
        // 240 the wrap width is 180, and a 60-pixel name starts at (180 - 60) / 2 = 60.
        str += AdvancedString.locate((Const.UI_RES_SCREEN_WIDTH * 3 / 4 - Const.fontSmall.stringWidth(tempAD.activityName)) / 2);
        str += tempAD.activityName;
        if (b) {
            str += AdvancedString.color(0);
        }
        str += "NEWLINE开放时间:";
        str += tempStr1[0];
        str += "NEWLINE适合等级:";
        str += tempStr1[1];
        str += "NEWLINE玩法目的:";
        str += tempStr1[2];
        str += "NEWLINE产出内容:";
        str += tempStr1[3];
        AdvancedString as = AdvancedString.createAdvancedString(str, Const.UI_RES_SCREEN_WIDTH * 3 / 4);
        return as;
    }

    /**
     * Removes each given item from the screen's controls; the caller removes it from the form
     * separately.
     */
    public void removeCtrls(ItemBase[] subList) {
        for (int i = 0; i < subList.length; i++) {
            removeCtrl(subList[i]);
        }
    }

    public void notifyEvent(byte eventType, ItemBase obj) {
        // Events from these four control IDs repeat a key action: the first two match keyPressed
        // codes 18 and 0x13, and the last two feed codes 13 and 14 to the text block and the form.
        if (obj.getID() == 10437 && eventType == 7) {
            this.keyPressed(18);
        } else if (obj.getID() == 10307 && eventType == 7) {
            if (!isDrawSelList) {
                CtrlManager.getInstance().openFile(-1);
            } else {
                disactiveSelList();
                aItemBaseForm.setItemBsaeFocus(lastFocusID);
            }
        } else if (obj.getID() == 10457 && eventType == 7) {
            aTextEx.update(0, 13, -1, -1, 1);
            if (aItemBaseForm != null) {
                aItemBaseForm.update(0, 13, -1, -1);
            }
        } else if (obj.getID() == 10458 && eventType == 7) {
            aTextEx.update(0, 14, -1, -1, 1);
            if (aItemBaseForm != null) {
                aItemBaseForm.update(0, 14, -1, -1);
            }
        } else {
            if (eventType == 1) {
                if (selList.isVisible()) {
                    processSelList();
                }
            } else if (eventType == 3) {
                // Gives up the focused task, then removes its list entry and its sub-goal slot so
                // both stay aligned by line index.
                int taskID = ((TaskListData) nowTaskListModel.taskVector.elementAt(aItemBaseForm.getLineIndex())).taskID;
                RequestMaker.sendGiveUpTask(taskID);
                MyCanvas.player.reSetPointPath();
                nowTaskListModel.taskVector.removeElementAt(aItemBaseForm.getLineIndex());

                System.arraycopy(nowTaskListModel.aTaskDetailSubData, aItemBaseForm.getLineIndex() + 1,
                        nowTaskListModel.aTaskDetailSubData, aItemBaseForm.getLineIndex(),
                        nowTaskListModel.aTaskDetailSubData.length - aItemBaseForm.getLineIndex() - 1);
                nowTaskListModel.aTaskDetailSubData[nowTaskListModel.aTaskDetailSubData.length - 1] = null;
                // If the removed line was the expanded one, its sub-goal rows go too and the
                // expansion state is reset, so the next tap starts fresh.
                if (aItemBaseForm.getLineIndex() == aItemBaseForm.getInsertIndex() - 1) {
                    removeCtrls(new ItemBase[]{aItemBaseForm.elementAt(aItemBaseForm.getLineIndex())});
                    aItemBaseForm.delItemBaes(aItemBaseForm.getLineIndex());
                    aItemBaseForm.removeItemBase(subList);
                    removeCtrls(subList);
                    subList = null;
                    oldIndex = -1;
                    aItemBaseForm.setInsertIndex(0);
                } else {
                    removeCtrls(new ItemBase[]{aItemBaseForm.elementAt(aItemBaseForm.getLineIndex())});
                    aItemBaseForm.delItemBaes(aItemBaseForm.getLineIndex());
                }
                touchDirty();
            } else if (eventType == 7 && titleTab.getCurIndex() == 1
                    && aItemBaseForm.getSize() > 0) {
                TaskListData td = (TaskListData) nowTaskListModel.taskVector.elementAt(aItemBaseForm.getLineIndex());
                FindPathModel.getInstance().findPath(td.npcMapId, td.npcX, td.npcY, true);
                CtrlManager.getInstance().openFile(-1);
            } else if (eventType == 7 && titleTab.getCurIndex() == 0) { //如果是任务列表里的点击事件
                if (aItemBaseForm.getSize() <= 0 || nowTaskListModel.aTaskDetailSubData == null) {
                    return;
                }
                // Sub-goals not yet loaded: the line is stored on the model and the details
                // requested, with loading waiting on the reply.
                if (nowTaskListModel.aTaskDetailSubData[aItemBaseForm.getLineIndex()] == null) {
                    int taskID = ((TaskListData) nowTaskListModel.taskVector.elementAt(aItemBaseForm.getLineIndex())).taskID;
                    nowTaskListModel.index = aItemBaseForm.getLineIndex();
                    RequestMaker.sendTaskPopuse(taskID);
                    CtrlManager.startLoading("", new short[]{2957});
                } else {
                    if (aItemBaseForm.getLineIndex() == aItemBaseForm.getInsertIndex() - 1) {
                        // The selection's offset past the insert point gives the position within
                        // the sub-goal rows: with insertIndex 3 and selIndex 4, t is 1, the second
                        // sub-goal. A tap inside the rows pathfinds there; a tap elsewhere toggles
                        // the expansion.
                        int t = aItemBaseForm.getSelIndex() - aItemBaseForm.getInsertIndex();
                        if (t >= 0 && t < aItemBaseForm.getInsertItemBaseLen()) {
                            Vector aVector = nowTaskListModel.aTaskDetailSubData[aItemBaseForm.getLineIndex()];
                            if (aVector.size() > 0) {
                                TaskDetailSubData data = (TaskDetailSubData) aVector.elementAt(aItemBaseForm.getSelIndex() - aItemBaseForm.getInsertIndex());
                                FindPathModel.getInstance().findPath(data.mapID, data.doneCoordinateX, data.doneCoordinateY, true);
                                CtrlManager.getInstance().openFile(-1);
                            }
                        } else {
                            loadSubMainList();
                        }
                    } else {
                        loadSubMainList();
                    }
                }
            } else if (eventType == 15) {
                showActivityDetail();
            } else if (eventType == 23 && obj.id == UID_TABLIST137) { //切换tab
                onTabIndexChanged();
                touchDirty();
                aTextEx.resetPos();
            }
            touchDirty();
        }
    }

    /**
     * Model callback: state 0 rebuilds the main list, state 1 expands the sub-goals of the stored
     * line, and the state returns to 0 either way.
     */
    public void update(Object observeable) {
        if (observeable == nowTaskListModel) {
            if (nowTaskListModel.state == 0) {
                loadMainList();
                nowTaskListModel.state = 0;
            } else if (nowTaskListModel.state == 1) {
                loadSubMainList();
                nowTaskListModel.state = 0;
            }
        }
    }

    /**
     * Toggles sub-goals under the focused line: a new line replaces any earlier expansion, the
     * same line collapses it. Each row is cut to 17 characters plus an ellipsis before the path
     * icon is placed near the right edge.
     */
    private void loadSubMainList() {
        int curIndex = aItemBaseForm.getLineIndex();
        selID = 2150;
        if (oldIndex != curIndex) {
            int len = curTaskListModel.aTaskDetailSubData[aItemBaseForm.getLineIndex()].size();
            if (subList != null) {
                aItemBaseForm.removeItemBase(subList);
                removeCtrls(subList);
            }
            subList = new ItemBase[len];
            String[] listContent = new String[len];
            int strWidth = 0;
            for (int i = 0; i < len; i++) {
                TaskDetailSubData data = (TaskDetailSubData) curTaskListModel.aTaskDetailSubData[curIndex].elementAt(i);
                if (data.purposeName != null || !data.purposeName.equals("")) {
                    listContent[i] = AdvancedString.setClipImage("uires/wenhao14", 4);
                    String tempStr = data.purposeName + "[" + data.mapName + data.doneCoordinateX + ":" + data.doneCoordinateY + "]";
                    if (tempStr.length() > 17) {
                        tempStr = tempStr.substring(0, 17) + "...";
                    }
                    listContent[i] += tempStr;
                    listContent[i] += AdvancedString.locate(aTextEx.width - 43) + AdvancedString.setClipImage("uires/_renwuxunlu41", 1);
                    strWidth = txtFont.stringWidth(listContent[i]) > strWidth ? txtFont.stringWidth(listContent[i]) : strWidth;
                    subList[i] = insertText(listContent[i]);
                }
            }
            oldIndex = curIndex;
            aItemBaseForm.insertItemBase(subList, curIndex);
        } else {
            oldIndex = -1;
            aItemBaseForm.setInsertIndex(0);
            if (subList != null) {
                aItemBaseForm.removeItemBase(subList);
                removeCtrls(subList);
            }
            subList = null;
        }
    }

    /**
     * Rebuilds every main row from the current model, each with task state, type, required level,
     * name and a path icon.
     */
    private void loadMainList() {
        aItemBaseForm.removeAll();
        if (nowTaskListModel.taskVector.size() < 1) {
            // With no tasks a placeholder row is shown, and on tab 0 a simulated key 12 moves to
            // the next tab through update.
            createText("当前没有任务");
            if (titleTab.getCurIndex() == 0) {
                update(0, 12, -1, -1, 0);
            }
        } else {
            int len = nowTaskListModel.taskVector.size();
            String[] str = new String[len];
            for (int i = 0; i < str.length; i++) {
                TaskListData aTaskListData = (TaskListData) nowTaskListModel.taskVector.elementAt(i);
                str[i] = NPC.getNpcTaskType(aTaskListData.taskState);

                str[i] += AdvancedString.color(12861747) + TaskDetailModel.getMainType(aTaskListData.taskMainType) + "[" + aTaskListData.needRoleLevel + "]" + AdvancedString.color(2631721)
                        + aTaskListData.taskName + AdvancedString.locate(aTextEx.width - 43) + AdvancedString.setClipImage("uires/_renwuxunlu41", titleTab.getCurIndex());
                createText(str[i]);
            }
        }
    }

    /**
     * Refills the text block for the current activity tab; with all false the new lines are added
     * after the existing ones.
     */
    private void addThingsContent(boolean all) {
        int index = titleTab.getCurIndex() - 2;
        if (all) {
            aTextEx.clean();
        }
        addThingsToDoMsg(index);
    }
}
