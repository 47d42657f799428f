/*
 * Shows either a player ranking or the player's own companion list in one StringList, filled from
 * server packets in handle(). Header 4104 loads a ranking whose type byte picks the columns.
 * Header 4604 turns the same screen into the companion list, and 4609, 4606 and 4638 then remove a
 * row, change which companion is out, or refresh the slot count. Row positions in rankList index
 * the parallel arrays roleID, roleName and the companion arrays, so every change to the rows must
 * shift those arrays to match. A first confirm (event 1 or key 18) opens menuString, and a second
 * one runs processMenuString, which acts on the selected row according to listType.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.util.Const;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.ObjectManager;
import ixvobex.game.Role;

/**
 * <p>
 * Description: 排行榜界面
 * </p>
 */

public class RankListScreen extends ScreenBase {

    /**
     * Control IDs looked up with getCtrl; row layout in cteateAdvancedString is derived from the
     * px and width of the header controls named here.
     */
    public final int UID_CUSTOMSCREEN1 = 2700;

    public final int UID_STRINGLIST43 = 2708; // -排行榜列表

    public final int UID_STATIC38 = 10159; // -排名

    public final int UID_STATIC77 = 10066; // -职业

    public final int UID_STATIC42 = 10161; // -名称

    public final int UID_STATIC41 = 10160; // -等级

    public final int UID_STATIC44 = 10163; // -积分

    public final int UID_STRINGLIST21 = 1908; // -操作菜单

    public final int UID_STATIC10 = 3508; // -我的排名

    private StringList rankList;

    /**
     * Only handle() changes this: 5 for the companion list, 3 or 4 for rankings that carry role
     * IDs and 0 for rankings that do not; processMenuString acts on the
     * selected row only for types 1 to 4.
     */
    private byte listType = 1; // 排行榜列表类型

    /**
     * These three values match the type byte read at the start of a 4104 packet; type 4 has no
     * constant and is written as (byte) 4.
     */
    protected static final byte ARENA_SCORE_RANKING = 1; // -排行榜:竞技场积分

    protected static final byte ARENA_LEVEL_RANKING = 2; // -排行榜:人物等级

    protected static final byte LEVEL_RANKING = 3;

    private Static myRank; // -我的排名

    private StringList menuString;

    /**
     * Companion count from the last 4604 packet, kept so that a later 4638 packet can rebuild the
     * "count/slots" text without the list.
     */
    private byte PetNum = 0; // 当前拥有宠物

    /**
     * Indexed by row position in rankList: holds role IDs for ranking types 3 and 4, and companion
     * IDs (widened from bytes) for the companion list, which is what findIndexByID searches.
     */
    private int roleID[];

    private String roleName[];

    private short companionIconID[];

    private byte companionFeedDegree[];

    /**
     * Row index of the companion currently out; loadCurCompanionRankList redraws this row as
     * resting before moving the mark to another row.
     */
    private byte curOUTcompanion; // 当前出战的伙伴

    private byte suitID[];

    private byte palette[];

    public byte level[];

    /**
     * Compared against the code that CtrlManager.makeMyConfirmEvent extracts; CONFIRM_CANCEL has
     * no case of its own and falls into default.
     */
    private static final byte CONFIRM_KUOJIAN = 1;

    private static final byte CONFIRM_CANCEL = 2;

    public RankListScreen() {
        super();
    }

    /**
     * 初始化
     * 
     * @return boolean |true:初始化成功 false:初始化失败
     */
    public boolean onInit() {
        useDirtyRect = true;
        // Controls are fetched by ID here, so every later method assumes onInit has run before any
        // packet or key arrives.
        myRank = (Static) getCtrl(UID_STATIC10);
        rankList = (StringList) getCtrl(UID_STRINGLIST43);
        // Empties any rows left from an earlier use; handle() only appends rows and never clears
        // rankList itself.
        rankList.clean();
        menuString = (StringList) getCtrl(UID_STRINGLIST21);
        moveToTop(menuString);
        setFocusedId(UID_STRINGLIST43);
        leftSoftKeyImageIndex = 0;
        return super.onInit();
    }

    /**
     * 通知事件
     * 
     * @param eventType byte 事件类型
     * @param obj ItemBase 事件响应控件
     */
    public void notifyEvent(byte eventType, ItemBase obj) {
        // Event 7 on control 10357 does the same openFile(-1) call as the right soft key when the
        // menu is hidden.
        if (eventType == 7 && obj.getID() == 10357) {
            CtrlManager.getInstance().openFile(-1);
        }
        // Confirm events are tested before anything else, so they are handled even while the menu
        // is visible.
        if (CtrlManager.isMyConfirmEvent(eventType)) {
            byte e = CtrlManager.makeMyConfirmEvent(eventType);
            switch (e) {
                case CONFIRM_KUOJIAN :
                    RequestMaker.sendPetExpandList();
                    // The header list includes 4638, the packet that handle() answers by
                    // refreshing the pet-slot count text.
                    CtrlManager.startLoading("", new short[] {4638, 4607});
                    break;

                default :
                    break;
            }
        }

        else if (eventType == 3) {

            // Releases the companion on the selected row; companion IDs were stored from bytes in
            // the 4604 handler, so the byte cast keeps the value. The resulting 4609 packet
            // removes the row.
            RequestMaker.sendRequestPetRelease(
                (byte) roleID[rankList.getSelIndex()]);

            CtrlManager.startLoading("解除", (new short[] {4609, 4607}));
        }
        else if (!menuString.isVisible()) {
            // With the menu hidden, event 1 opens it; with the menu visible, the final else runs
            // the chosen entry instead.
            if (eventType == 1) {

                if (rankList != null)
                    activeMenu();

                else
                    CtrlManager.openWaittingPopUpBox("没有宠物！");

            }
        }

        else {
            // 操作菜单已显示
            if (eventType == 1)
                processMenuString();

        }

    }

    public void keyPressed(int clickKey) {
        // Left soft key mirrors event 1: it opens the menu, or runs the selected entry if the menu
        // is already open.
        if (clickKey == 18) { // 左

            if (menuString.isVisible()) {
                processMenuString();
            } else {

                if (rankList != null)
                    activeMenu();

                else
                    CtrlManager.openWaittingPopUpBox("没有宠物！");

            }
        }

        else if (clickKey == 19) { // 右
            // Right soft key either leaves via openFile(-1) or, when the menu is open, just closes
            // it and hands focus back to the list.
            if (!menuString.isVisible())
                CtrlManager.getInstance().openFile(-1);
            else {
                disacitveMenu();
                setFocusedId(UID_STRINGLIST43);
            }

        }
    }

    public void setTitleName(String titleName) {
        title = titleName;
    }

    /**
     * 连接处理
     * 
     * @param packet Packet|协议包
     * @return boolean|true|处理成功返回true, false未处理
     */
    public boolean handle(Packet packet) {
        int header = packet.getHeader();
        switch (header) {
        //排行榜
            case 4104 : {
                byte type = packet.readByte();
                // Types 3 and 4 keep their value because their rows carry role IDs; types 1 and 2
                // become 0, so processMenuString shows "未选中玩家！" for them.
                listType = (type == LEVEL_RANKING || type == (byte) 4) ? type : 0;

                switch (type) {
                //竞技场积分
                    case ARENA_SCORE_RANKING : {
                        int myRankLv = packet.readInt();
                        // Masking reads the score as unsigned, 0 to 65535; a raw short of -1
                        // becomes 65535, so it still passes the score > -1 test in
                        // cteateAdvancedString.
                        int weekmyScore = packet.readShort() & 0xffff;
                        loadMyRankList(myRankLv, MyCanvas.player.profession,
                            MyCanvas.player.name, MyCanvas.player.level,
                            weekmyScore);

                        // The count is a signed byte, so a count above 127 reads as negative and
                        // the loop adds no rows.
                        byte num = packet.readByte();
                        for (int i = 0; i < num; i++) {
                            byte profession = packet.readByte();
                            byte level = packet.readByte();
                            // This byte is read only to keep the packet position in step; its
                            // value is not used.
                            packet.readByte();
                            int score = packet.readShort() & 0xffff;
                            String name = packet.readString();
                            // Ranks are numbered from 1 in packet order, so the first entry sent
                            // becomes rank 1.
                            loadAllRankList(i + 1, profession, name, level,
                                score);
                        }
                    }
                        break;

                    //人物等级
                    case ARENA_LEVEL_RANKING : {

                        int myRankLv2 = packet.readInt();
                        // A score of -1 makes cteateAdvancedString leave out the score column
                        // entirely.
                        loadMyRankList(myRankLv2, MyCanvas.player.profession,
                            MyCanvas.player.name, MyCanvas.player.level, -1);
                        byte num2 = packet.readByte();
                        for (int i = 0; i < num2; i++) {
                            byte profession = packet.readByte();
                            byte level = packet.readByte();
                            packet.readByte();

                            String name = packet.readString();

                            loadAllRankList(i + 1, profession, name, level, -1);
                        }
                    }
                        break;
                    case (byte) 3 :

                    {

                        // Arrays are recreated at 50 entries for each packet and grown only if the
                        // count is larger, so stale IDs from a previous ranking never stay in use.
                        roleID = new int[50];
                        roleName = new String[50];
                        // Type 3 has no score, so its column header is hidden; type 4 shows it
                        // again below.
                        this.getCtrl(UID_STATIC44).setVisible(false);
                        int myRankLv3 = packet.readInt();
                        loadMyRankList(myRankLv3, MyCanvas.player.profession,
                            MyCanvas.player.name, MyCanvas.player.level, -1);
                        byte num3 = packet.readByte();
                        if (num3 > roleID.length) {
                            roleID = new int[num3];
                            roleName = new String[num3];
                        }
                        for (int i = 0; i < num3; i++) {
                            roleID[i] = packet.readInt();
                            byte profession = packet.readByte();
                            byte level = packet.readByte();

                            String name = packet.readString();
                            roleName[i] = name;
                            loadAllRankList(i + 1, profession, name, level, -1);
                        }
                    }

                        break;
                    case (byte) 4 :

                    {

                        ((Static) this.getCtrl(UID_STATIC44))
                            .setText("击杀");
                        roleID = new int[50];
                        roleName = new String[50];
                        this.getCtrl(UID_STATIC44).setVisible(true);
                        int myRankLv4 = packet.readInt();
                        loadMyRankList(myRankLv4, MyCanvas.player.profession,
                            MyCanvas.player.name, MyCanvas.player.level, -1);
                        byte num4 = packet.readByte();
                        if (num4 > roleID.length) {
                            roleID = new int[num4];
                            roleName = new String[num4];
                        }
                        for (int i = 0; i < num4; i++) {
                            roleID[i] = packet.readInt();
                            byte profession = packet.readByte();
                            byte level = packet.readByte();
                            int killCount = packet.readInt();
                            String name = packet.readString();
                            roleName[i] = name;
                            loadAllRankList(i + 1, profession, name, level,
                                killCount);
                        }
                    }

                        break;
                }
                // processMenuString matches entries by these exact strings, so renaming one here
                // requires the same change there.
                menuString.clean();
                menuString.addStringArray(new String[] {
                    "添加好友", "私聊",
                    "邀请入会",
                    "邀请组队" });
            }

                return true;
            case 4604 :

            {

                // The companion list always belongs to the local player, so the target is set to
                // the player's own ID.
                MyCanvas.TargetPlayerId = MyCanvas.player.id;
                // Default capacity of 8, grown below when the packet reports more companions; all
                // seven arrays must keep the same length.
                roleID = new int[8];
                roleName = new String[8];
                companionIconID = new short[8];
                companionFeedDegree = new byte[8];
                level = new byte[8];
                suitID = new byte[8];
                palette = new byte[8];
                listType = 5;
                this.title = "伙伴";
                // Control 10066 is the profession header, which companion rows do not use; 10159,
                // the rank header, becomes the icon column.
                this.getCtrl(10066).setVisible(false);
                ((Static) this.getCtrl(10159))
                    .setText("形象");
                // Header positions are moved because cteateCompanionAdvancedString places each
                // value relative to these px values and widths.
                this.getCtrl(UID_STATIC42).px = 93;
                ((Static) this.getCtrl(UID_STATIC42))
                    .setText("名称");
                this.getCtrl(UID_STATIC42).setW(
                    this.getCtrl(UID_STATIC42).width / 2);
                this.getCtrl(UID_STATIC41).px = 213;
                ((Static) this.getCtrl(UID_STATIC41))
                    .setText("饱食");
                this.getCtrl(UID_STATIC44).px = 295;
                ((Static) this.getCtrl(UID_STATIC44))
                    .setText("状态");
                this.getCtrl(UID_STATIC44).setVisible(true);

                menuString.clean();
                menuString.addStringArray(new String[] { "招出/回",
                	"属性", "装配",
                	"派遣", "解除", "扩建" });

                // The first byte is the number of slots and the second the number of companions
                // held; myRank then shows "held/slots".
                byte listNum = packet.readByte();
                byte num4 = packet.readByte();
                PetNum = num4;
                if (num4 > roleID.length) {
                    roleID = new int[num4];
                    roleName = new String[num4];
                    companionIconID = new short[num4];
                    companionFeedDegree = new byte[num4];
                    level = new byte[num4];
                    suitID = new byte[num4];
                    palette = new byte[num4];
                }
                myRank.setText(num4 + "/" + listNum + "("
                    + "宠物个数" + "/"
                    + "宠物栏个数" + ")");
                for (int i = 0; i < num4; i++) {
                    byte companionID = packet.readByte();
                    short tempIconID = packet.readShort();
                    String tempName = packet.readString();

                    byte feedDegree = packet.readByte();
                    byte isOutorIn = packet.readByte();
                    // Two shorts are skipped only to keep reading aligned; their values are not
                    // used.
                    packet.readShort();
                    packet.readShort();
                    byte companionLevel = packet.readByte();
                    byte tempSuitID = packet.readByte();
                    byte tempPalette = packet.readByte();
                    roleID[i] = companionID;
                    roleName[i] = tempName;
                    companionIconID[i] = tempIconID;
                    companionFeedDegree[i] = feedDegree;
                    suitID[i] = tempSuitID;
                    palette[i] = tempPalette;
                    level[i] = companionLevel;
                    // Any nonzero flag marks the companion as out; if several rows carry one, the
                    // last such row wins.
                    if (isOutorIn != 0)
                        curOUTcompanion = (byte) i;
                    loadCompanionRankList(tempIconID, tempName, feedDegree,
                        isOutorIn);

                }

            }

                return true;
            case 4609 : {
                byte companionTempID = packet.readByte();
                // An ID not in roleID gives -1, and the packet is still reported as handled so
                // that no other handler sees it.
                int tempIndex = findIndexByID(companionTempID);
                if (tempIndex == -1) {
                    return true;
                }
                // The row is removed first, and then every array entry after it moves up one. For
                // example, with length 8 and index 2, entries 3 to 7 move to 2 to 6, and slot 7 is
                // cleared.
                rankList.delete(tempIndex);
                int tempInt = roleID.length;
                for (int i = tempIndex; i < tempInt; i++) {
                    if (i != tempInt - 1) {
                        roleID[i] = roleID[i + 1];
                        roleName[i] = roleName[i + 1];
                        companionIconID[i] = companionIconID[i + 1];
                        companionFeedDegree[i] = companionFeedDegree[i + 1];
                        suitID[i] = suitID[i + 1];
                        palette[i] = palette[i + 1];
                    } else {
                        roleID[i] = 0;
                        roleName[i] = "";
                        companionIconID[i] = 0;
                        companionFeedDegree[i] = 0;
                        suitID[i] = 0;
                        palette[i] = 0;
                    }
                }
            }
                return true;

            case 4606 : {
                int playerID = packet.readInt();
                byte companionID = packet.readByte();
                byte companionSuitID = packet.readByte();
                Role r = (Role) ObjectManager.getInstance().findObjectById(
                    playerID);

                boolean tempBoolean;

                // A nonzero suit ID means the companion has been sent out; only then does the
                // packet carry the palette, name and three more byte fields.
                if (companionSuitID != 0) {
                    tempBoolean = true;
                } else {
                    tempBoolean = false;
                }
                if (r != null)
                    if (tempBoolean) {

                        byte companionPalette = packet.readByte();
                        String companionName = packet.readString();
                        byte companionQuelity = packet.readByte();
                        byte companionLingXing = packet.readByte();
                        byte companionEvolution = packet.readByte();
                        r.startMyCompanion(companionName, companionSuitID,
                            companionQuelity, companionPalette,
                            companionLingXing, companionEvolution, companionID);

                    } else
                        r.destroyCompanion();

                // Companions of other players only change their Role; the list rows are redrawn
                // only for the local player.
                if (playerID == MyCanvas.player.id) {
                    loadCurCompanionRankList(companionID, tempBoolean);
                }

            }
                return true;
            case 4638 : {

                byte curPetListNum = packet.readByte();
                // Reuses PetNum from the last 4604 packet because this packet carries only the new
                // slot count.
                myRank.setText(PetNum + "/" + curPetListNum + "("
                    + "宠物个数" + "/"
                    + "宠物栏个数" + ")");

            }

                return true;

        }
        return false;
    }

    /**
     * 载入所有排名
     * 
     * @param rank int |排名
     * @param profession int |职业编号
     * @param name String|玩家名字
     * @param level int|等级
     * @param score int |积分
     */
    private void loadAllRankList(int rank, int profession, String name,
        int level, int score) {

        // Appends one row, so rows appear in the order entries are read from the packet.
        AdvancedString ad = cteateAdvancedString(rank, profession, name, level,
            score);
        rankList.addAdvancedString(ad);
    }

    /**
     * 载入我的名次
     * 
     * @param rank int |排名
     * @param profession int |职业编号
     * @param name String|玩家名字
     * @param level int|等级
     * @param score int |积分
     */
    private void loadMyRankList(int rank, int profession, String name,
        int level, int score) {
        AdvancedString ad = cteateAdvancedString(rank, profession, name, level,
            score);
        // The player's own line is drawn into the myRank static rather than added as a list row.
        myRank.setAdvancedString(ad);
    }

    /**
     * 生成排行榜的每一行的文字
     */
    public AdvancedString cteateAdvancedString(int rank, int profession,
        String name, int level, int score) {

        // A rank of 0 means unranked and is shown as "无".
        String strRank = "  无  ";
        if (rank != 0) {
            strRank = "  " + rank
                + "  ";
        }
        // Each column starts at header px minus myRank px, minus half the difference between text
        // width and header width, which centres the text under its header. With header px 100,
        // myRank px 20, header width 40 and text width 20, the value is 80 - (20 - 40)/2 = 90.
        String str = AdvancedString.locate(getCtrl(UID_STATIC38).px
            - this.getCtrl(UID_STATIC10).px
            - ((Const.fontSmall.stringWidth(strRank) - getCtrl(UID_STATIC38).width) / 2))
            + AdvancedString.color(0x534235) + strRank;
        // The profession icon is taken from a clip strip at index profession - 1, so profession
        // values start at 1. It is placed at the header's left edge without centring.
        str += AdvancedString.locate(getCtrl(UID_STATIC77).px
            - this.getCtrl(UID_STATIC10).px)
            + AdvancedString.setClipImage("uires/_zhiye20",
                profession - 1) + "  ";
        str += AdvancedString.locate(getCtrl(UID_STATIC42).px
            - this.getCtrl(UID_STATIC10).px
            - ((Const.fontSmall.stringWidth(name) - getCtrl(UID_STATIC42).width) / 2))
            + AdvancedString.color(0x534235) + name + "  ";
        str += AdvancedString.locate(getCtrl(UID_STATIC41).px
            - this.getCtrl(UID_STATIC10).px
            - ((Const.fontSmall.stringWidth("" + level) - getCtrl(UID_STATIC41).width) / 2))
            + AdvancedString.color(0x44a404) + level + "  ";
        // Scores of -1 come from ranking types that have no score column, and no text is added for
        // them.
        if (score > -1) {
            str += AdvancedString.locate(getCtrl(UID_STATIC44).px
                - this.getCtrl(UID_STATIC10).px
                - ((Const.fontSmall.stringWidth("" + score) - getCtrl(UID_STATIC44).width) / 2))
                + score;

        }

        // Rows are built at myRank's width, which is why every locate offset above is measured
        // from myRank's px.
        return AdvancedString.createAdvancedString(str,
            getCtrl(UID_STATIC10).width);
    }

    /**
     * 激活菜单
     */
    private void activeMenu() {
        // Centres the menu on the screen; for example, a screen 320 wide and a menu 120 wide give
        // x = 100.
        menuString.resetPos();
        menuString
            .setProps((Const.UI_RES_SCREEN_WIDTH - menuString.width) / 2,
                (Const.UI_RES_SCREEN_HEIGHT - menuString.height) / 2, 0, 0);
        menuString.init();
        activeCtrl(UID_STRINGLIST21, true);
    }

    /**
     * 处理菜单的动作
     */
    private void processMenuString() {
        // Only row-based types 1 to 4 can act on a selected player; types 0 and 5 fall to the
        // "未选中玩家！" popup.
        switch (listType) {
            case ARENA_SCORE_RANKING :
            case ARENA_LEVEL_RANKING :
            case LEVEL_RANKING :
            case (byte) 4 : {

                // The local player's own row is refused so that no friend, chat, guild or team
                // request targets oneself.
                if (MyCanvas.player.id != roleID[rankList.getSelIndex()])

                {

                    String str = menuString.getSelString();
                    if (str.equals("添加好友")) {
                        RequestMaker.sendAddFriend(roleName[rankList.getSelIndex()], (byte) 0);
                    } else if (str.equals("私聊")) {
                        ChatInputScreen cis = (ChatInputScreen) CtrlManager
                            .getInstance().openFile(CtrlManager.CHAT_INPUT_SCREEN);

                        // Opens the chat input addressed to the selected player's name, with a
                        // limit of 30 characters.
                        cis.initialize("发送聊天",
                            "(内容少于30个字)", 30, 1, MyCanvas.getInstance(), null, 1,
                            0, roleName[rankList.getSelIndex()], true);
                    } else if (str.equals("邀请入会")) {
                        // 可以邀请别人入会

                        // 检查你是否有公会...

                        if (MyCanvas.player.guildPosition == -1) {
                            // A guild position of -1 means the player has no guild; break leaves
                            // the switch, so the menu still closes below.
                            CtrlManager
                                .openWaittingPopUpBox("当前还未加入任何公会！");
                            break;
                        }

                        // 检查你在公会中的职位是否可以邀请..

                        if (MyCanvas.player.guildPosition <= 2) {
                            // Positions 0 to 2 may invite and send the request; positions above 2
                            // are refused with a popup.
                            RequestMaker.sendGuildRequestJoin(
                                MyCanvas.player.id,
                                roleID[rankList.getSelIndex()]);
                            CtrlManager
                                .openWaittingPopUpBox("不能邀请自己加入公会！");
                            break;
                        }
                        if (MyCanvas.player.guildPosition > 2) {
                            CtrlManager
                                .openWaittingPopUpBox("你没有权限");
                            break;
                        }

                    } else if (str.equals("邀请组队")) {
                        RequestMaker.sendTeamRequestJoin(MyCanvas.player.id,
                            roleID[rankList.getSelIndex()]);
                    }
                }

                else {

                    CtrlManager
                        .openWaittingPopUpBox("不能和自己互动");

                }
            }
                break;
            default : {

                CtrlManager
                    .openWaittingPopUpBox("未选中玩家！");
            }
        }
        // Every path ends here, so the menu always closes and focus returns to the list after an
        // action, even after a break.
        disacitveMenu();
        setFocusedId(UID_STRINGLIST43);
    }

    /**
     * 失去操作菜单的焦点
     */
    private void disacitveMenu() {
        disactiveCtrl(UID_STRINGLIST21);
    }

    private void loadCompanionRankList(short tempIconID, String tempName,
        byte feedDegree, byte outorIn) {

        // Companion rows are appended in packet order, so row i matches array index i set in the
        // same loop.
        AdvancedString ad = cteateCompanionAdvancedString(tempIconID, tempName,
            feedDegree, outorIn);
        rankList.addAdvancedString(ad);
    }

    /**
     * Linear search from index 0; returns -1 when roleID is null or no entry holds the ID. The
     * first match is returned.
     */
    private byte findIndexByID(byte tempID) {
        for (int i = 0; roleID != null && i < roleID.length; i++) {
            if (tempID == roleID[i]) {
                return (byte) i;
            }
        }
        return (byte) -1;
    }

    /**
     * Replaces rows in place by deleting and inserting at the same index. For example, if row 0 is
     * out and companion 3 is sent out, row 0 is redrawn as resting, curOUTcompanion becomes 3, and
     * row 3 is redrawn as out.
     */
    private void loadCurCompanionRankList(byte tempID, boolean ifOUT) {
        int tempListID = findIndexByID(tempID);
        if (tempListID != -1) {
            // The previous out companion is redrawn before curOUTcompanion changes; swapping these
            // steps would redraw the new row twice and leave the old one marked out.
            if (ifOUT) {
                AdvancedString ad = cteateCompanionAdvancedString(
                    companionIconID[curOUTcompanion],
                    roleName[curOUTcompanion],
                    companionFeedDegree[curOUTcompanion], (byte) 0);
                rankList.delete(curOUTcompanion);
                rankList.insertAdvancedString(ad, curOUTcompanion);
                curOUTcompanion = (byte) tempListID;
            }
            AdvancedString ad = cteateCompanionAdvancedString(
                companionIconID[tempListID], roleName[tempListID],
                companionFeedDegree[tempListID], (byte) (((ifOUT) ? 1 : 0)));
            rankList.delete(tempListID);
            rankList.insertAdvancedString(ad, tempListID);
        }
    }

    private AdvancedString cteateCompanionAdvancedString(short tempIconID,
        String tempName, byte feedDegree, byte outorIn) {
        // The icon is placed at the left edge of the repositioned header 10159 without centring,
        // unlike the text columns.
        String str = AdvancedString.locate(getCtrl(UID_STATIC38).px
            - this.getCtrl(UID_STATIC10).px)
            + AdvancedString.setAsprite((byte) 8, tempIconID);
        str += AdvancedString.locate(getCtrl(UID_STATIC42).px
            - this.getCtrl(UID_STATIC10).px
            - ((Const.fontSmall.stringWidth(tempName) - getCtrl(UID_STATIC42).width) / 2))
            + tempName;
        // Feed degree is shown against a fixed maximum of 99, centred under the 饱食 header using
        // the width of the full "n/99" text.
        str += AdvancedString
            .locate(getCtrl(UID_STATIC41).px
                - this.getCtrl(UID_STATIC10).px
                - ((Const.fontSmall.stringWidth(Integer.toString(feedDegree)
                    + "/99") - getCtrl(UID_STATIC41).width) / 2)) + feedDegree
            + "/99";

        // A flag of 0 shows the resting label; any other value shows the label for a companion
        // that is out.
        if (outorIn == 0) {
            String tempString = "休息";
            str += AdvancedString.locate(getCtrl(UID_STATIC44).px
                - this.getCtrl(UID_STATIC10).px
                - ((Const.fontSmall.stringWidth(tempString)
                    - getCtrl(UID_STATIC44).width) / 2))
                + tempString;
        } else {
            String tempString = "招出中";
            str += AdvancedString.locate(getCtrl(UID_STATIC44).px
                - this.getCtrl(UID_STATIC10).px
                - ((Const.fontSmall.stringWidth(tempString)
                    - getCtrl(UID_STATIC44).width) / 2))
                + tempString;
        }

        return AdvancedString.createAdvancedString(str,
            getCtrl(UID_STATIC10).width);
    }


}
