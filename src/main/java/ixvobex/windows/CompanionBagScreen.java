/*
 * Shows one companion's equipment slots, the player's bag, the companion's stats and skills on a
 * single tabbed screen. It lets the owner move items between bag and companion, feed, split, bind,
 * discard and assign skill quick keys. The constructor requests the companion's equipment. Server
 * packets then arrive through handle, which fills the seven-entry equipGridItem array, the
 * SkillGridData array and the property model, and redraws through updateEQPUi,
 * addItemToBagGridAndEquipGridUi and updatePropertiesUi. Key presses enter through update, which
 * turns shortcut keys into fixed processMenu strings, while notifyEvent answers popups and menu
 * selections; both end in RequestMaker calls or raw DataStream packets. lookUpEquipTemp recomputes
 * the stat comparison digits after most focus changes.
 */
package ixvobex.windows;

import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.Grid;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.Static;
import com.jalrofen.sking.ui.StringList;
import com.jalrofen.sking.ui.TabList;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.BagGuildingScript;
import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.Bag;
import ixvobex.game.Equipment;
import ixvobex.game.GameItem;
import ixvobex.game.ObjectManager;
import ixvobex.game.QuickItemKey;
import ixvobex.game.SkillScreenData;
import ixvobex.model.CompanionPropertiesModel;
import ixvobex.ui.Edit;
import ixvobex.windows.popbox.ItemDetailScreen;

/**
 * getCtrl, focusedCtrl, setCtrlFocus, activeCtrl, disactiveCtrl, moveToTop and the sprite
 * insertion calls used throughout are inherited from ScreenBase.
 */
public class CompanionBagScreen extends ScreenBase {
    /**
     * Confirm codes are wrapped with CtrlManager.makeMyConfirmEvent before they are given to a
     * popup, and unwrapped again in notifyEvent. CONFIRM_CANCEL has no case there, so a cancel
     * only passes through the common event checks.
     */
    private static final byte CONFIRM_CANCEL = 2;

    /**
     * Control IDs are resolved through getCtrl, and several of them are used as ranges.
     * UID_DIGIT412..UID_DIGIT117 (1127..1135) are the nine stat readouts.
     * UID_DIGIT414..UID_DIGIT119 (1138..1146) are the nine comparison digits.
     * UID_GRID101..UID_GRID99 (10216..10222) are the seven equipment slots. The values inside each
     * range must stay contiguous for the loops and the offset arithmetic to work.
     */
    public final int UID_CUSTOMSCREEN103 = 7400;
    public final int UID_IMAGE_EQUIP_BG = 10060;
    public final int UID_STATIC105 = 10117;
    public final int UID_DIGIT106 = 10116;
    public final int UID_IMAGE_BAG_BG = 10060;
    public final int UID_DIGIT412 = 1127;
    public final int UID_DIGIT117 = 1135;
    public final int UID_DIGIT414 = 1138;
    public final int UID_DIGIT119 = 1146;
    public final int UID_DIGIT95 = 1189;
    public final int UID_DIGIT96 = 1190;
    public final int UID_DIGIT97 = 1191;
    public final int UID_GRID_BAG = 113;
    public final int UID_GRID101 = 10216;
    public final int UID_GRID99 = 10222;
    public final int UID_STRINGLIST113 = 136;
    public final int UID_STATIC119 = 11333;
    public final int UID_STRINGLIST114 = 131;
    /**
     * Identity and stats of the companion being shown. CompanionID is the value every incoming
     * packet is matched against, and update(Object) may replace the whole object with a newer
     * model.
     */
    private CompanionPropertiesModel property = null;
    /**
     * This field is still false when the constructor reads it, so each new screen instance sends
     * the equipment request exactly once.
     */
    private boolean requestOnce = false;
    private Static nameStatic = null;
    public Grid gridUi;
    private ImageBox bg = null;
    private ASpriteInstance aCompanion;
    /**
     * Nine counters that update(Object) zeroes whenever a CompanionPropertiesModel for this
     * companion arrives.
     */
    private short[] tempChangePoint = new short[9];
    /**
     * Seven equipment slots. Slot i holds the item whose itemPlace is i + 1 and is drawn by the
     * grid control UID_GRID101 + i. Slot 6, the last one, is counted down by the timer in update.
     */
    private Grid[] equipGridUI = new Grid[7];
    private GameItem[] equipGridItem = new GameItem[7];
    private Grid SkillGridUI;
    /**
     * Skill entries indexed by skill grid cell. When the snapshot reports no learned skills, every
     * cell up to the slot count gets a placeholder entry holding only image 27. A non-null entry
     * therefore does not by itself mean the cell has a learned skill.
     */
    public SkillScreenData[] SkillGridData = new SkillScreenData[8];
    /**
     * Comparison digits for the nine stats, in the same order updatePropertiesUi writes them.
     * onInit fills them from UID_DIGIT414 upward.
     */
    private Digit[] aDigit = new Digit[9];
    private StringList equipListMid;
    private StringList leftSoftList;
    private TabList tabList;
    private int npcID = 0;
    /**
     * ID of the equipment grid that had focus when the middle menu opened. It is used to find that
     * slot's item and to restore focus once the menu closes.
     */
    private int lastFocusID;
    /**
     * Item type sent with every bind request from notifyEvent event 20.
     */
    private final int bindItemID = 11215;
    public Grid quickGrid;
    public SkillScreenData quickSkill;
    private static final byte CONFIRM_FEEDING = 1;
    /**
     * Static and only read in this class, where handle uses it to build the sprite name on packet
     * 4629.
     */
    public static byte PetSuitId = 0;
    /**
     * Shared stopwatch taken from StopWatch.getInstance. onInit starts it, and update checks it on
     * every call.
     */
    private StopWatch sw = StopWatch.getInstance();
    /**
     * 3 * 60 * 1000 = 180000 ms, so the seventh slot loses one from its count every three minutes.
     */
    private static final int interalTime = 3 * 60 * 1000;
    /**
     * Set through setCompanionfeedDegree. notifyEvent treats a value of 99 as full and refuses to
     * feed.
     */
    private int feedDegree = 0;
    /**
     * SkillNum counts learned skills and doubles as the next free skill cell, advanced by packet
     * 4630. SkillGridNum is the cell count reported by the snapshot.
     */
    private byte SkillNum = 0;
    private byte SkillGridNum = 0;

    public void setCompanionfeedDegree(int feedDegree) {
        this.feedDegree = feedDegree;
    }

    /**
     * Copies the companion's identity into property and sends the equipment request. It then
     * starts a loading state keyed on headers 4607 and 4623; 4623 is the snapshot that handle
     * decodes. Stats are not set here and stay unfilled until that snapshot or a 4640 packet
     * arrives.
     */
    public CompanionBagScreen(byte companionId, byte modelId, byte palette,
                              String name, byte level) {
        if (property == null) {
            property = new CompanionPropertiesModel();
        }
        property.CompanionID = companionId;
        property.modelId = modelId;
        property.palette = palette;
        property.name = name;
        property.level = level;

        if (!requestOnce) {
            RequestMaker.sendRequestPetEquipment(companionId);
            CtrlManager.startLoading(null, new short[]{4607, 4623});
            requestOnce = true;
        }
        this.titleVisible = true;
        this.softkeyVisible = true;
    }

    /**
     * Drops both tab links before the base teardown, so this screen stops referencing its
     * neighbouring tab screens.
     */
    public void destroy() {
        prevTabScreen = null;
        nextTabScreen = null;
        super.destroy();
    }

    /**
     * Neighbouring tab screens, built lazily by moveTab and reused on later switches. Index 0
     * leads to nextTabScreen and index 1 to prevTabScreen.
     */
    public ScreenBase prevTabScreen = null;
    public ScreenBase nextTabScreen = null;

    /**
     * Switches tabs by index. A cached neighbour is shown directly with setCurScreen. Otherwise a
     * new screen is built for the same companion, linked to this one, given this screen's previous
     * screen for back navigation, shown, and cached. Tab 1 also needs
     * CompanionGerneralProperties.writeable. When that is false, a message pops up and the tab
     * list goes back to index 2, the index onInit gives this screen.
     */
    public void moveTab(int index) {
        switch (index) {
            case 0:
                if (this.nextTabScreen != null) {
                    CtrlManager.getInstance().setCurScreen(this.nextTabScreen,
                            true);
                } else {
                    CompanionGerneralProperties cpp = new CompanionGerneralProperties(
                            this.property.CompanionID, this.property.modelId,
                            this.property.palette);
                    cpp.prevTabScreen = this;
                    // The new screen's next tab is this screen's previous tab. Once both
                    // neighbours exist they form a ring of three: this, the general screen and the
                    // point screen.
                    cpp.nextTabScreen = prevTabScreen;
                    cpp.setPreviousScreen(this.getPreviousScreen());
                    CtrlManager.getInstance().setCurrentScreen(cpp, "73_1");
                    nextTabScreen = cpp;
                }
                break;
            case 1:
                if (CompanionGerneralProperties.writeable) {
                    if (this.prevTabScreen != null) {
                        CtrlManager.getInstance().setCurScreen(
                                this.prevTabScreen, true);
                    } else {
                        CompanionPointProperties cpp = new CompanionPointProperties(
                                this.property.CompanionID, this.property.modelId,
                                this.property.palette);
                        // This mirrors case 0, so the point screen sits between the general screen
                        // and this one.
                        cpp.prevTabScreen = this.nextTabScreen;
                        cpp.nextTabScreen = this;
                        cpp.setPreviousScreen(this.getPreviousScreen());
                        CtrlManager.getInstance().setCurrentScreen(cpp, "73_2");
                        prevTabScreen = cpp;
                    }
                } else {
                    CtrlManager.openWaittingPopUpBox("不能修改他人伙伴属性!");
                    this.tabList.setCurIndex(2);
                }
                break;
        }
    }

    /**
     * Decodes server packets by header. Each case reads its fields in wire order and returns true;
     * unknown headers return false so the caller can route them elsewhere. Cases 4602, 4615, 4619
     * and 4628 read every field before checking the companion ID. Cases 4630, 4636 and 4640 stop
     * after the ID when it does not match.
     */
    public boolean handle(Packet packet) {
        GameItem aGameItem;
        CompanionPropertiesModel cpm;

        switch (packet.getHeader()) {
            case 4602:
                aGameItem = new GameItem();
                byte tempID = packet.readByte();
                aGameItem.itemLowID = packet.readInt();
                // The image index is the low 16 bits of itemLowID. For example, 0x00050012 gives
                // 0x0012, which is 18.
                aGameItem.itemImageIndex = (short) (aGameItem.itemLowID & 0xFFFF);
                aGameItem.itemHighID = packet.readInt();
                aGameItem.itemTypeId = packet.readInt();
                aGameItem.itemName = packet.readString();
                aGameItem.itemNum = packet.readByte();
                aGameItem.itemQuality = packet.readByte();
                aGameItem.itemPlace = packet.readByte();
                aGameItem.itemUseLevel = packet.readByte();
                aGameItem.itemType = packet.readByte();
                aGameItem.itemBinding = packet.readByte();
                aGameItem.itemProfession = packet.readByte();
                byte expireType = packet.readByte();
                int expire = packet.readInt();
                aGameItem.setExpireTime(expireType, expire);
                // The slot is itemPlace - 1, so itemPlace must be 1 to 7 to index equipGridItem.
                if (this.property.CompanionID == tempID) {
                    this.equipGridItem[aGameItem.itemPlace - 1] = aGameItem;
                    addItemToBagGridAndEquipGridUi(aGameItem);
                }
                break;
            case 4615:
                tempID = packet.readByte();
                byte tempItemType = packet.readByte();
                byte tempPlace = packet.readByte();
                byte tempNum = packet.readByte();
                // The catalog is looked up with itemType - 1. Only catalogs 8 to 10 count as
                // companion equipment here, the same range sendUsedItem checks.
                int catalog = GameItem.getItemCatlogByType(tempItemType - 1);
                if (this.property.CompanionID == tempID
                        && catalog >= 8
                        && catalog <= 10) {
                    GameItem tempItem = this.equipGridItem[tempPlace - 1];
                    // A count update for an empty slot creates a bare item that holds only type,
                    // place and count.
                    if (tempItem == null) {
                        tempItem = new GameItem();
                        this.equipGridItem[tempPlace - 1] = tempItem;
                    }
                    tempItem.itemType = tempItemType;
                    tempItem.itemPlace = tempPlace;
                    tempItem.itemNum = tempNum;

                    // A count of zero clears the slot and redraws all seven slots through
                    // updateEQPUi. Otherwise only this item is redrawn.
                    if (tempNum == 0) {
                        this.equipGridItem[tempPlace - 1] = null;
                        updateEQPUi();
                    } else {
                        addItemToBagGridAndEquipGridUi(tempItem);
                    }

                }
                break;
            case 4619:
                byte tempCompanionID = packet.readByte();
                byte tempLevel = packet.readByte();
                // A level change for this companion updates the level digit and re-requests the
                // added properties. The loading list includes 4640, whose case refreshes the stat
                // digits.
                if (this.property.CompanionID == tempCompanionID) {
                    ((Digit) getCtrl(UID_DIGIT106))
                            .setText(Integer.toString(tempLevel));
                    RequestMaker.sendPetAddPro(this.property.CompanionID);
                    CtrlManager.getInstance().startLoading(
                            "正在请求详细查看信息...",
                            new short[]{4640, 2219});
                }
                break;
            case 4623:
                cpm = new CompanionPropertiesModel();
                int tpi = packet.readInt();
                // The first int becomes MyCanvas.TargetPlayerId. The menus and update compare it
                // with the player's ID to decide whether editing options are offered.
                MyCanvas.TargetPlayerId = tpi;
                cpm.CompanionID = this.property.CompanionID;
                cpm.HP = packet.readInt();
                cpm.physicalAtt = packet.readInt();
                cpm.magicAtt = packet.readInt();
                cpm.physicalDefence = packet.readInt();
                cpm.magicDefence = packet.readInt();
                cpm.hitRate = (short) packet.readUnsignedShort();
                cpm.dodgeRate = (short) packet.readUnsignedShort();
                cpm.critRate = (short) packet.readUnsignedShort();
                cpm.antiCritRate = (short) packet.readUnsignedShort();
                // cpm is handed to CtrlManager.update before the item and skill sections of the
                // packet are read.
                CtrlManager.getInstance().update(cpm);

                tempNum = packet.readByte();
                for (int i = 0; i < tempNum; i++) {
                    aGameItem = new GameItem();
                    aGameItem.itemLowID = packet.readInt();
                    aGameItem.itemHighID = packet.readInt();
                    aGameItem.itemTypeId = packet.readInt();
                    aGameItem.itemName = packet.readString();
                    aGameItem.itemNum = packet.readByte();
                    aGameItem.itemQuality = packet.readByte();
                    aGameItem.itemPlace = packet.readByte();
                    // equipPos copies itemPlace so lookUpEquipTemp can locate the matching slot
                    // through the same field.
                    aGameItem.equipPos = aGameItem.itemPlace;
                    aGameItem.itemUseLevel = packet.readByte();
                    aGameItem.itemType = packet.readByte();
                    aGameItem.itemBinding = packet.readByte();
                    aGameItem.itemProfession = packet.readByte();
                    expireType = packet.readByte();
                    expire = packet.readInt();
                    aGameItem.setExpireTime(expireType, expire);
                    aGameItem.itemImageIndex = (short) (aGameItem.itemLowID & 0xFFFF);
                    // Type 25 items carry an extra property block, which additionalProperties
                    // consumes. Every later read depends on that block having been read.
                    if (aGameItem.itemType == 25) {
                        aGameItem.additionalProperties(packet);
                    }
                    this.equipGridItem[aGameItem.itemPlace - 1] = aGameItem;
                }

                // Two counts follow the items: the number of skill cells, then the number of
                // learned skills. With 6 cells and 2 skills, cells 0 and 1 get full data and their
                // icons, and cells 2 to 5 get image 27 only.
                byte skillGridNum = packet.readByte();
                byte skillNum = packet.readByte();
                SkillGridNum = skillGridNum;
                SkillNum = skillNum;

                if (skillNum != 0) {
                    for (int i = 0; i < skillGridNum; i++) {

                        if (i < skillNum) {
                            SkillGridData[i] = new SkillScreenData();
                            SkillGridData[i].skillID = packet.readShort();
                            SkillGridData[i].skillCurLevel = packet
                                    .readByte();
                            SkillGridData[i].skillTriggerType = packet
                                    .readByte();
                            SkillGridData[i].skillImageIndex = packet
                                    .readShort();
                            SkillGridData[i].skillName = packet.readString();

                            SkillGridUI.setData(i,
                                    (short) SkillGridData[i].skillImageIndex,
                                    MyCanvas.getItemSpriteName(88), 0, null,
                                    -1, null);
                        } else if (i >= skillNum) {

                            SkillGridUI.setData(i, (short) 27, MyCanvas
                                    .getItemSpriteName(88), 0, null, -1, null);
                        }
                    }
                } else {
                    // With no learned skills, every cell gets a placeholder entry with image 27,
                    // so later null checks on SkillGridData succeed for these cells.
                    for (int i = 0; i < skillGridNum; i++) {
                        SkillGridData[i] = new SkillScreenData();
                        SkillGridData[i].skillImageIndex = 27;
                        SkillGridUI.setData(i,
                                (short) SkillGridData[i].skillImageIndex, MyCanvas
                                .getItemSpriteName(88), 0, null,
                                -1, null);
                    }
                }
                // The trailing model and palette bytes end the packet and are stored in cpm.
                cpm.modelId = packet.readByte();
                cpm.palette = packet.readByte();

                updateEQPUi();
                break;
            case 4628:
                byte CompanionId = packet.readByte();
                byte beginEquipType = packet.readByte();
                byte beginEquipPos = packet.readByte();
                byte endEquipType = packet.readByte();
                byte endEquipPos = packet.readByte();
                if (this.property.CompanionID == CompanionId) {
                    // A start type of 25 means the item leaves a companion slot: it is retyped,
                    // given its bag place, stored in the Bag, and the slot is cleared. Otherwise
                    // the item is taken from the Bag at beginEquipPos, placed in slot endEquipPos
                    // - 1 and deleted from the Bag.
                    if (beginEquipType == 25) {
                        GameItem it = this.equipGridItem[beginEquipPos - 1];
                        it.itemType = endEquipType;
                        it.itemPlace = endEquipPos;
                        Bag.getInstance().setGameItem(it);
                        this.equipGridItem[beginEquipPos - 1] = null;
                        updateEQPUi();
                    } else {
                        GameItem it = Bag.getInstance().getGameItem(beginEquipPos);
                        it.itemType = endEquipType;
                        it.itemPlace = endEquipPos;
                        this.equipGridItem[it.itemPlace - 1] = it;
                        Bag.getInstance().deleteItem(beginEquipPos);
                        addItemToBagGridAndEquipGridUi(it);
                    }
                    // In both directions the stats are re-requested, and the 4640 reply refreshes
                    // the digits.
                    RequestMaker.sendPetAddPro(property.CompanionID);
                    CtrlManager.getInstance().startLoading(
                            "正在请求详细查看信息...",
                            new short[]{4640, 2219});
                }
                break;
            case 4629:
                // The old sprite is removed before the new one is built, so only one companion
                // sprite stays inserted. The new name is "monster/mon" followed by PetSuitId
                // passed through Utils.fillZero2.
                removeASpriteInstance(aCompanion);
                objectManager.onpetChangeShow(packet);
                String strSuitId = Utils.fillZero2(PetSuitId, 2);
                String sprite = "monster/mon" + strSuitId;
                aCompanion = ASpriteInstance.createScreenASpriteInstance(
                        sprite, -1, -1);
                insertASpriteInstance(aCompanion);
                // Places the sprite horizontally centred on the bag background, 5 pixels above its
                // bottom edge, the same placement onInit uses.
                aCompanion.setPosition(bg.px + bg.width / 2, bg.py + bg.height
                        - 5);
                break;
            case 4630:
                byte companionId = packet.readByte();
                if (companionId == this.property.CompanionID) {
                    // A newly learned skill fills cell SkillNum, and SkillNum then moves on.
                    // SkillNum must stay below 8, the length of SkillGridData.
                    SkillGridData[SkillNum] = new SkillScreenData();
                    SkillGridData[SkillNum].skillID = packet.readShort();
                    SkillGridData[SkillNum].skillCurLevel = packet.readByte();
                    SkillGridData[SkillNum].skillTriggerType = packet
                            .readByte();
                    SkillGridData[SkillNum].skillImageIndex = packet
                            .readShort();
                    SkillGridData[SkillNum].skillName = packet
                            .readString();

                    SkillGridUI.setData(SkillNum,
                            (short) SkillGridData[SkillNum].skillImageIndex,
                            MyCanvas.getItemSpriteName(88), 0, null,
                            -1, null);
                    SkillNum++;
                }
                break;

            case 4636:
                short CompanionSkillId = packet.readShort();
                // The detail is accepted only when its skill ID matches the skill selected in
                // SkillGridUI. The text is laid out at width 328, cached in skillDescription at
                // that index and shown in a popup. The left menu then closes and focus returns to
                // the bag grid.
                if ((SkillGridData[SkillGridUI.getcurGridIndex()].skillID) == CompanionSkillId) {
                    String CompanionSkillDetail = packet.readString();
                    skillDescription[SkillGridUI.getcurGridIndex()] = AdvancedString
                            .createAdvancedString(CompanionSkillDetail, 328);
                    CtrlManager
                            .getInstance()
                            .openItemDetailPopUpBox(
                                    skillDescription[SkillGridUI
                                            .getcurGridIndex()], this);
                    disactiveCtrl(leftSoftList);
                    setCtrlFocus(gridUi);
                }
                break;

            case 4640:
                byte petId = packet.readByte();
                // Refreshes this companion's stats in place. The four rates arrive as unsigned
                // shorts, and updatePropertiesUi redraws all nine values.
                if (petId == property.CompanionID) {
                    property.HP = packet.readInt();
                    property.physicalAtt = packet.readInt();
                    property.magicAtt = packet.readInt();
                    property.physicalDefence = packet.readInt();
                    property.magicDefence = packet.readInt();

                    property.hitRate = (short) packet.readUnsignedShort();
                    property.dodgeRate = (short) packet.readUnsignedShort();
                    property.critRate = (short) packet.readUnsignedShort();
                    property.antiCritRate = (short) packet.readUnsignedShort();
                    updatePropertiesUi();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Maps an equipment grid control ID to its slot: 10216 gives slot 0, 10222 gives slot 6, and
     * 10218 gives slot 2. IDs outside that range, such as the bag grid's 113, return null.
     */
    public GameItem getEquipGridItem(int gridId) {
        if (gridId < UID_GRID101 || gridId > UID_GRID99) {
            return null;
        }
        return equipGridItem[gridId - UID_GRID101];
    }

    /**
     * Binds the controls and fills them from the current state. gridUi, leftSoftList and aDigit
     * are all bound before updateUi runs, because its lookUpEquipTemp step reads them. bg is bound
     * before the sprite is positioned against it.
     */
    public boolean onInit() {
        tabList = (TabList) getCtrl(603);
        tabList.showIcon4unActiveTab = false;
        // Index 2 is this screen's tab, the same index moveTab restores when tab 1 is refused.
        tabList.setCurIndex(2);
        setCtrlFocus(tabList);

        // Clears the nine stat digits and the nine comparison digits, so nothing stale shows
        // before data arrives.
        for (int i = UID_DIGIT412; i <= UID_DIGIT117; i++) {
            ((Digit) getCtrl(i)).setText("");
        }
        for (int i = UID_DIGIT414; i <= UID_DIGIT119; i++) {
            ((Digit) getCtrl(i)).setText("");
        }
        objectManager = ObjectManager.getInstance();
        nameStatic = (Static) getCtrl(UID_STATIC105);
        nameStatic.setText(property.name);
        ((Digit) getCtrl(UID_DIGIT106)).setText(Integer
                .toString(property.level));
        gridUi = (Grid) getCtrl(UID_GRID_BAG);
        gridUi.setMode(65536, true);

        // An empty Bag triggers a package request for the player.
        if (Bag.getInstance().isEmpty()) {
            RequestMaker.sendReqestPackage(MyCanvas.player.id);
        }
        gridUi.setDrawPopBox(true);
        bg = (ImageBox) getCtrl(UID_IMAGE_BAG_BG);
        // aDigit[0] is 1138 and aDigit[1..8] are 1139..1146. All start inactive, and
        // lookUpEquipTemp turns on only those with a non-zero difference.
        int index = 0;
        aDigit[index++] = (Digit) getCtrl(UID_DIGIT414);
        disactiveCtrl(UID_DIGIT414);

        int id = UID_DIGIT414 + 1;
        for (int i = id; i <= UID_DIGIT119; i++) {
            aDigit[index++] = (Digit) getCtrl(i);
            disactiveCtrl(i);
        }

        // Labels shown for each empty equipment slot, in slot order. Each is coloured with
        // colorValArray[0] and sized to its width in the small font.
        final String[] DEFAULT_EQUIP_POP = {"头部", "身体", "鞋子", "武器", "饰品",
                "造型", "口粮"};
        for (int i = 0; i < equipGridUI.length; i++) {
            equipGridUI[i] = (Grid) getCtrl(UID_GRID101 + i);
            String str = DEFAULT_EQUIP_POP[i];
            equipGridUI[i].defaultPopInfo = AdvancedString.createAdvancedString(
                    AdvancedString.color(Const.colorValArray[0]) + str, Const.fontSmall.stringWidth(str));
        }
        // The sprite is built only once per screen here; handle rebuilds it on packet 4629.
        if (aCompanion == null) {
            String strSuitId = Utils.fillZero2(property.modelId, 2);
            String sprite = "monster/mon" + strSuitId;
            aCompanion = ASpriteInstance.createScreenASpriteInstance(sprite,
                    -1, -1);
            insertASpriteInstance(aCompanion);
            aCompanion.setPosition(bg.px + bg.width / 2, bg.py + bg.height - 5);
        }
        equipListMid = (StringList) getCtrl(UID_STRINGLIST113);
        equipListMid.clean();
        // A companion that belongs to another player gets only the 2.查看 entry in the equipment
        // menu.
        if (MyCanvas.TargetPlayerId == MyCanvas.player.id) {
            equipListMid.addStringArray(new String[]{"2.查看", "1.卸下", "0.切换"});
        } else {
            equipListMid.addStringArray(new String[]{"2.查看"});
        }
        equipListMid.setPerfectHeight4PopMenu();
        moveToTop(equipListMid);
        leftSoftList = (StringList) getCtrl(UID_STRINGLIST114);
        useDirtyRect = true;
        setCtrlFocus(gridUi);

        // SkillGridUI is bound here, and handle writes skill icons into it, so the skill part of
        // the snapshot needs this step to have run.
        SkillGridUI = (Grid) getCtrl(1022);

        updatePropertiesUi();

        updateUi();

        quickGrid = (Grid) getCtrl(1151);
        quickGrid.setQuickKey(true);
        // Starts the stopwatch that update checks for the seventh-slot countdown.
        sw.startTime();
        return super.onInit();
    }

    /**
     * Refreshes the bag grid and currencies, then the stats, then the comparison digits.
     * update(Object) calls this when the Bag or Equipment changes.
     */
    private void updateUi() {
        updateBagUi();
        updatePropertiesUi();
        lookUpEquipTemp();
    }

    /**
     * Redraws all seven slots from equipGridItem. A filled slot goes through
     * addItemToBagGridAndEquipGridUi; an empty slot has its cell 0 cleared.
     */
    public void updateEQPUi() {
        for (int i = 0; i < 7; i++) {
            GameItem aItem = equipGridItem[i];
            if (aItem != null) {
                this.addItemToBagGridAndEquipGridUi(aItem);
            } else {
                equipGridUI[i].delGridData(0);
            }
        }
    }

    /**
     * Shows silver and yuanbao, sizes the bag grid to Bag.size() and redraws each place, clearing
     * cells that hold no item. The last digit shows count over size, for example "12 / 40".
     */
    public void updateBagUi() {
        ((Digit) getCtrl(UID_DIGIT95)).setText(String
                .valueOf(MyCanvas.player.getProperty().silverCoin));
        ((Digit) getCtrl(UID_DIGIT96)).setText(String
                .valueOf(MyCanvas.player.yuanbao));
        int size = Bag.getInstance().size();
        gridUi.setGridAmount(size);
        for (int i = 0; i < size; i++) {
            GameItem aItem = Bag.getInstance().getGameItem(i);
            if (aItem != null) {
                addItemToBagGridAndEquipGridUi(aItem);
            } else {
                gridUi.delGridData(i);
            }
        }
        ((Digit) getCtrl(UID_DIGIT97)).setText(Bag.getInstance().count() + " / "
                + Bag.getInstance().size());
    }

    /**
     * Opens the detail popup at once with the item's current text and records the item in
     * ItemDetailScreen.currentGameItem. When no detail text is cached, or the item's type is 9, it
     * also requests the details and waits on 2513.
     */
    private void showDetailInfo(GameItem aItem) {
        if (aItem != null) {
            CtrlManager.getInstance().openItemDetailPopUpBox(
                    aItem.showGameItemDetail(), this);
            ItemDetailScreen.currentGameItem = aItem;

            if (aItem.detailString == null) {
                RequestMaker.sendItemDetial(MyCanvas.player.id, aItem.itemTypeId);
                CtrlManager.getInstance().startLoading(
                        "正在请求详细查看信息...",
                        new short[]{2513});
            } else {
                if (aItem.getItemType() == 9) {
                    RequestMaker.sendItemDetial(MyCanvas.player.id,
                            aItem.itemTypeId);
                    CtrlManager.getInstance().startLoading(
                            "正在请求详细查看信息...",
                            new short[]{2513});
                }
            }
        }
    }

    /**
     * Skill variant: requests detail for the selected skill using TargetPlayerId and this
     * companion's ID. handle deals with the 4636 reply.
     */
    private void showDetailInfo() {
        if (SkillGridData[SkillGridUI.getcurGridIndex()] != null) {

            RequestMaker
                    .sendPetSkillDetal(
                            MyCanvas.TargetPlayerId,
                            property.CompanionID,
                            (short) SkillGridData[SkillGridUI
                                    .getcurGridIndex()].skillID);
            CtrlManager.getInstance().startLoading(
                    "正在请求详细查看信息...",
                    new short[]{4636, 2219});
        }
    }

    /**
     * Dispatches popup answers and control events by eventType. Confirm events are recognised and
     * unwrapped first; the rest are plain event numbers checked in sequence. When the Bag holds
     * items, aItem is the Bag item under the bag cursor, and the branches for events 5, 3 and 20
     * act on it.
     */
    public void notifyEvent(byte eventType, ItemBase obj) {
        GameItem aItem = null;
        if (CtrlManager.isMyConfirmEvent(eventType)) {
            aItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
            if (property == null) {
                property = new CompanionPropertiesModel();
            }
            byte e = CtrlManager.makeMyConfirmEvent(eventType);
            switch (e) {
                case CONFIRM_FEEDING:
                    // A feed degree of 99 counts as full and shows a message instead of feeding.
                    if (feedDegree == 99) {
                        CtrlManager
                                .getInstance()
                                .openConfirmPopUpBox(
                                        this,
                                        "喂食",
                                        "饱食度已满，不能喂食",
                                        CtrlManager
                                                .makeMyConfirmEvent(CONFIRM_CANCEL));
                    } else {
                        // Feeding sends the selected item's bag place together with the companion
                        // ID.
                        RequestMaker.sendFeeding(MyCanvas.player.id,
                                property.CompanionID, aItem.itemPlace);
                        CtrlManager.startLoading("",
                                new short[]{4607});
                    }
                    setCtrlFocus(gridUi);
                    break;
            }
        }
        // Event 23 is a tab change; moveTab receives the tab list's current index.
        if (eventType == 23) {
            moveTab(tabList.getCurIndex());
        }
        // Event 7 from control 10289 returns to the previous screen and resets TargetPlayerId to
        // the player, so later screens treat the player as owner again.
        if (eventType == 7
                && obj.getID() == 10289) {
            CtrlManager.getInstance().showScreenBack();
            MyCanvas.TargetPlayerId = MyCanvas.player.id;
        }
        if (Bag.getInstance().count() > 0) {
            aItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
        }
        // Event 2 depends on focus. A focused bag grid opens the item menu, and a focused skill
        // grid opens the skill menu. A visible quick grid takes the selected skill only when its
        // trigger type is 1. A focused equipment grid opens the middle menu when its slot holds an
        // item.
        if (eventType == 2) {
            if (gridUi.isFocused()) {
                if (aItem != null) {
                    activeCtrl(leftSoftList, true);
                    activeLeftSoftList();
                } else {
                    CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
                }
            } else if (SkillGridUI.isFocused()) {
                makeCompanionSkillMenu();
            } else if (quickGrid.isVisible()) {

                if (SkillGridData[SkillGridUI.getcurGridIndex()].skillTriggerType == 1) {
                    processQuickGrid(quickGrid.getcurGridIndex());
                } else {
                    CtrlManager.openWaittingPopUpBox("被动技能不能设置快捷键");
                }
            }
            if (focusedCtrl != null) {
                if (focusedCtrl.getID() >= UID_GRID101
                        && focusedCtrl.getID() <= UID_GRID99) {
                    if (getEquipGridItem(obj.getID()) == null) {
                        CtrlManager.openWaittingPopUpBox("此位置没有任何物品");
                    } else {
                        activeMidEquipList();
                    }
                }
            }
        } else if (eventType == 1) {
            if (leftSoftList.isVisible()) {
                processMenu(leftSoftList.getSelString(), Bag.getInstance()
                        .getGameItem(gridUi.getcurGridIndex()));

            } else if (equipListMid.isVisible()) {
                String equipMenuName = "";
                if (equipListMid.isVisible()) {
                    equipMenuName = equipListMid.getSelString();
                }

                processMenu(equipMenuName, getEquipGridItem(lastFocusID));
            }
        } else if (eventType == 5) {
            // Event 5 returns the split amount from the input box; zero or less is refused.
            int num = ((Edit) obj).getNumberString();
            if (num <= 0) {
                CtrlManager.openWaittingPopUpBox("分拆失败,分拆数量不能为0");
            } else {
                RequestMaker.sendSplitItem(aItem.itemPlace, num);
                CtrlManager.startLoading(
                        "正在发送物品...",
                        new short[]{2502, 2511});
                setCtrlFocus(gridUi);
            }
        } else if (eventType == 6) {
            setCtrlFocus(gridUi);
            lookUpEquipTemp();
        } else if (eventType == 3) {
            setCtrlFocus(gridUi);
            // The discard goes ahead only when checkDiscard returns null. A non-null result is the
            // message shown to the player.
            String errorMsg = aItem.checkDiscard();
            if (errorMsg == null) {
                RequestMaker.sendDeleteItem(aItem.itemPlace);
                CtrlManager.startLoading("正在发送物品...",
                        new short[]{2508, 2511});
            } else {
                CtrlManager.openWaittingPopUpBox(errorMsg);
            }
        } else if (eventType == 4) {
            setCtrlFocus(gridUi);
            lookUpEquipTemp();
        } else if (eventType == 20) {

            RequestMaker.sendBindItem(aItem.itemPlace, bindItemID);
            CtrlManager.getInstance().startLoading("正在绑定物品...",
                    new short[]{2507, 2511});
        } else if (eventType == 16) {
            lookUpEquipTemp();
        }

    }

    /**
     * Runs the menu action named by a label, either from a menu selection or from a shortcut key
     * in update that passes a fixed label. The digit in each label is one less than the clickKey
     * that update maps to it: clickKey 3 sends "2.查看" and clickKey 9 sends "8.丢弃".
     */
    public void processMenu(String selString, GameItem aGameItem) {
        disactiveCtrl(leftSoftList);
        // The first two characters, a key digit and a dot, are dropped, so "2.查看" becomes
        // "查看". Every menu string passed in must have that two-character prefix, or
        // substring throws.
        String s = selString.substring(2, selString.length());

        if (s.equals("查看")) {
            // makeCompanionSkillMenu sets isOpenSkillmMenu and the item menus clear it, so the
            // view entry shows a skill only when the skill menu was the last menu built.
            if (isOpenSkillmMenu) {
                if (SkillGridData[SkillGridUI.getcurGridIndex()] != null) {

                    showDetailInfo();
                } else {
                    CtrlManager.openWaittingPopUpBox("没有技能");
                }
            } else {
                boolean b = false;
                if (aGameItem != null) {
                    b = true;
                }
                // From an equipment slot or its menu, the middle menu closes and focus returns to
                // lastFocusID. From the bag, focus returns to the bag grid.
                if (equipListMid.isVisible()
                        || (focusedCtrl != null
                        && focusedCtrl.getID() >= UID_GRID101
                        && focusedCtrl.getID() <= UID_GRID99)) {
                    if (b) {
                        showDetailInfo(aGameItem);
                    } else {
                        CtrlManager.openWaittingPopUpBox("此位置没有物品");
                    }
                    disactiveEquipList();
                } else {
                    if (b) {
                        showDetailInfo(aGameItem);
                    } else {
                        CtrlManager.openWaittingPopUpBox("此位置没有物品");
                    }
                    setCtrlFocus(gridUi);
                }
            }
        } else if (s.equals("使用") || s.equals("骑乘") || s.equals("步行")) {
            // The profession check runs before sendUsedItem; failing it only shows a message.
            if (aGameItem.professionCheckOk(MyCanvas.player.profession) == true) {
                sendUsedItem(aGameItem);
            } else {
                CtrlManager.openWaittingPopUpBox("无法使用，职业不符");
            }
            activeCtrl(gridUi.getID(), true);
        } else if (s.equals("分拆")) {
            // Splitting needs a stack of more than one. The typed amount comes back through
            // notifyEvent as event 5.
            activeCtrl(gridUi.getID(), true);
            if (aGameItem != null && aGameItem.itemNum > 1) {
                CtrlManager
                        .getInstance()
                        .openInputPopUpBox(this,
                                "请输入分拆数量(" + aGameItem.itemNum + ")", "",
                                -1, -1);
            } else {
                CtrlManager.openWaittingPopUpBox("拆分数量应大于1");
            }
        } else if (s.equals("整理")) {

            sendFinishItem();
            disactiveEquipList();
            setCtrlFocus(gridUi);
        } else if (s.equals("丢弃")) {
            if (aGameItem != null) {
                // The item name is shown in red (0xFF0000), and the colour then resets to white
                // (0xFFFFFF) for the rest of the prompt.
                CtrlManager.getInstance().openConfirmPopUpBox(
                        this,
                        "丢弃物品",
                        "是否丢弃"
                                + AdvancedString.color(0xFF0000)
                                + aGameItem.itemName
                                + AdvancedString.color(0xFFFFFF)
                                + "？"
                );
            } else {
                CtrlManager.openWaittingPopUpBox("此位置没有物品");
            }
            setCtrlFocus(gridUi);
        } else if (s.equals("装备")) {
            if (aGameItem != null) {
                // Only items whose getItemType is 9 can go on the companion. sendUsedItem then
                // sends the companion equip request.
                if (9 != aGameItem
                        .getItemType()) {
                    CtrlManager.openWaittingPopUpBox("此物品非伙伴装备类型，不能装备");
                } else {
                    sendUsedItem(aGameItem);
                }
            } else {
                CtrlManager.openWaittingPopUpBox("此位置没有物品");

            }

            activeCtrl(gridUi.getID(), true);

        } else if (s.equals("卸下")) {
            // Unequipping uses the same sendUsedItem call as equipping; the request it sends is
            // chosen by the item's catalog.
            if (aGameItem != null) {
                sendUsedItem(aGameItem);
            } else {
                CtrlManager.openWaittingPopUpBox("此位置没有物品");
            }
            disactiveEquipList();

        } else if (s.equals("切换")) {

            // Toggles between the bag and the first equipment slot. If the middle menu lacks
            // focus, focus moves to slot 10216; otherwise the menu closes and focus goes back to
            // the bag grid.
            if (equipListMid.isFocused() == false) {
                disactiveCtrl(leftSoftList);
                activeCtrl(UID_GRID101, true);
                lookUpEquipTemp();
            } else {
                disactiveEquipList();
                setFocusedId(gridUi.getID());
                lookUpEquipTemp();
            }
        } else if (s.equals("喂食")) {
            if (aGameItem != null) {
                // The confirmation carries the feed and cancel codes. The feed answer returns to
                // notifyEvent as CONFIRM_FEEDING.
                CtrlManager
                        .openConfirmPopUpBox(
                                this,
                                "喂食",
                                "将装备喂食给宠物后，装备将永久消失，是否使用？",
                                CtrlManager
                                        .makeMyConfirmEvent(CONFIRM_FEEDING),
                                CtrlManager
                                        .makeMyConfirmEvent(CONFIRM_CANCEL));

            }
        } else if (s.equals("快捷")) {
            activeQuickGrid();
        } else if (s.equals("绑定")) {
            // The confirm answers with event 20, which sends the bind.
            CtrlManager.getInstance().openConfirmPopUpBox(this, "绑定物品", "绑定物品需要消耗一个“刻印水银”,你确定绑定" + aGameItem.itemName + "吗？", (byte) 20);
        }
        // Focus falls back to tabList only when no branch left a control focused.
        if (focusedCtrl == null) {
            setCtrlFocus(tabList);
        }

    }

    /**
     * Hides the middle menu if it is shown and restores focus to the slot saved by
     * activeMidEquipList.
     */
    public void disactiveEquipList() {
        if (equipListMid.isVisible()) {
            disactiveCtrl(equipListMid);
        }
        setFocusedId(lastFocusID);
    }

    /**
     * Opens the middle menu for the focused equipment slot, so focusedCtrl must be non-null. Its
     * ID is saved before the menu takes focus, so disactiveEquipList can return there.
     */
    public void activeMidEquipList() {
        isOpenSkillmMenu = false;
        equipListMid.setProps(equipListMid.px, equipListMid.py, -1, -1);
        equipListMid.init();
        equipListMid.resetPos();
        lastFocusID = focusedCtrl.getID();
        activeCtrl(equipListMid, true);
        equipListMid.setVisible(true);
    }

    boolean isOpenSkillmMenu = false;

    /**
     * Builds the menu for the selected skill cell: the owner gets view and quick-key entries,
     * others get view only. The height is line height times line count plus both borders, for
     * example 2 lines of 18 px with a border of 4 gives 44, before setPerfectHeight4PopMenu
     * adjusts it.
     */
    private void makeCompanionSkillMenu() {
        leftSoftList.clean();
        if (MyCanvas.TargetPlayerId == MyCanvas.player.id) {
            if (SkillGridData[SkillGridUI.getcurGridIndex()] != null) {
                activeCtrl(leftSoftList, true);
                leftSoftList.addString("2.查看");
                leftSoftList.addString("7.快捷");

                int listHeight = leftSoftList.getLineCount();
                leftSoftList.height = leftSoftList.getLineHeight() * listHeight
                        + leftSoftList.borderH * 2;
                leftSoftList.init();
                leftSoftList.setPerfectHeight4PopMenu();
                moveToTop(leftSoftList);
                isOpenSkillmMenu = true;
            } else {
                CtrlManager.openWaittingPopUpBox("此处无技能");
            }
        } else {
            if (SkillGridData[SkillGridUI.getcurGridIndex()] != null) {
                activeCtrl(leftSoftList, true);
                leftSoftList.addString("2.查看");

                int listHeight = leftSoftList.getLineCount();
                leftSoftList.height = leftSoftList.getLineHeight() * listHeight
                        + leftSoftList.borderH * 2;
                leftSoftList.init();
                leftSoftList.setPerfectHeight4PopMenu();
                moveToTop(leftSoftList);
                isOpenSkillmMenu = true;
            } else {
                CtrlManager.openWaittingPopUpBox("此处无技能");
            }
        }
    }

    /**
     * Builds the bag item menu by getItemType: 1 goes to makeEquipMenu, 2, 6 and 10 to
     * makeUsingMenu, 3, 4 and 5 to makeTaskItemMenu, 7 to makeHorseMenu, 8 to makeCompanionEggMenu
     * and 9 to makeCompanionEquipMenu. Any other type throws. Another player's companion gets only
     * the view entry.
     */
    public void activeLeftSoftList() {

        isOpenSkillmMenu = false;
        leftSoftList.clean();
        GameItem aItem = Bag.getInstance().getGameItem(
                gridUi.getcurGridIndex());
        if (MyCanvas.TargetPlayerId == MyCanvas.player.id) {
            if (aItem != null) {
                switch (aItem.getItemType()) {
                    case 1:
                        makeEquipMenu(aItem);

                        break;
                    case 2:
                    case 6:
                    case 10:
                        makeUsingMenu(aItem);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        makeTaskItemMenu(aItem);
                        break;
                    case 7:
                        makeHorseMenu(aItem);
                        break;
                    case 8:
                        makeCompanionEggMenu(aItem);
                        break;
                    case 9:
                        makeCompanionEquipMenu(aItem);
                        break;
                    default:
                        throw new RuntimeException("无法处理左键菜单，对道具类型："
                                + aItem.getItemType());
                }
                isOpenSkillmMenu = false;
                int listHeight = leftSoftList.getLineCount();
                leftSoftList.height = leftSoftList.getLineHeight() * listHeight
                        + leftSoftList.borderH * 2;
                leftSoftList.init();
                leftSoftList.setPerfectHeight4PopMenu();
                moveToTop(leftSoftList);
            }
        } else {
            if (aItem != null) {
                leftSoftList.addString("2.查看");
                int listHeight = leftSoftList.getLineCount();
                leftSoftList.height = leftSoftList.getLineHeight() * listHeight
                        + leftSoftList.borderH * 2;
                leftSoftList.init();
                leftSoftList.setPerfectHeight4PopMenu();
                moveToTop(leftSoftList);
            }
        }

    }

    /**
     * Catalogs 8 to 10 send the companion equip request with this companion's ID and wait on
     * headers that include 4615, 4602 and 4628, all decoded in handle. Any other item first calls
     * onRideTerminated. A horse (type 7) with a rider dismounts at once; otherwise the horse's
     * prepare time starts mounting.
     */
    public void sendUsedItem(GameItem aItem) {

        int catalog = GameItem.getItemCatlogByType(aItem.getItemType());
        if (catalog >= 8
                && catalog <= 10) {
            RequestMaker.sendRequestPetEquipItem(aItem.itemType,
                    aItem.itemPlace, this.property.CompanionID);

            CtrlManager.startLoading(
                    "正在发送物品...",
                    new short[]{2507,
                            2508, 2511,
                            4615,
                            4602,
                            4628, 2047});
        } else {
            MyCanvas.player.onRideTerminated();
            if (((aItem.getItemType() == 7))) {
                if (aItem.horseHasRider) {
                    MyCanvas.player.onPlayerRideOff();

                    CtrlManager.getInstance().update(MyCanvas.player);
                } else {
                    int prepareTime = aItem.horsePrepareTime;
                    MyCanvas.player.prepareRiseHorse(prepareTime);
                    CtrlManager.startLoading(
                            "正在发送物品...",
                            new short[]{2507,
                                    2508,
                                    2511,
                                    2514,
                                    4481,
                                    2537,
                                    2047});
                }
            } else {
                CtrlManager.startLoading(
                        "正在发送物品...",
                        new short[]{2507,
                                2508,
                                2511,
                                2514,
                                2044,
                                2537,
                                2047});
            }

            // Non-companion items send header 2505 with the player ID, item type and item place,
            // after the loading state has been started.
            DataStream stream = new DataStream();
            stream.writeHeader(2505);
            stream.writeInt(MyCanvas.player.id);
            stream.writeByte(aItem.itemType);
            stream.writeByte(aItem.itemPlace);
            stream.flush(MyCanvas.socket);
        }
    }

    /**
     * Sends header 2515 with the player's ID and waits on 2504; the 整理 entry and clickKey 6 reach
     * it.
     */
    public void sendFinishItem() {
        DataStream stream = new DataStream();
        stream.writeHeader(2515);
        stream.writeInt(MyCanvas.player.id);
        stream.flush(MyCanvas.socket);
        CtrlManager.getInstance().startLoading("正在整理物品...",
                new short[]{2504});
    }

    /**
     * Shared tail of the equipment menus; makeCompanionEquipMenu adds its equip entry first and
     * then reuses this.
     */
    private void makeEquipMenu(GameItem aItem) {

        leftSoftList.addString("2.查看");
        leftSoftList.addString("4.喂食");
        leftSoftList.addString("5.整理");
        leftSoftList.addString("8.丢弃");
        leftSoftList.addString("0.切换");
    }

    private void makeCompanionEquipMenu(GameItem aItem) {
        leftSoftList.addString("1.装备");
        makeEquipMenu(aItem);
    }

    /**
     * After the base draw, the focused equipment grid is drawn again so it sits on top. Only the
     * first focused grid found is drawn.
     */
    public void draw(Graphics g) {
        super.draw(g);
        for (int i = 0; i < equipGridUI.length; i++) {
            if (equipGridUI[i].isFocused()) {
                equipGridUI[i].draw(g);
                break;
            }
        }
    }

    private void makeUsingMenu(GameItem aItem) {

        leftSoftList.addString("1.使用");
        leftSoftList.addString("2.查看");
        leftSoftList.addString("3.分拆");
        // The bind entry appears only when disBinding() is false and itemBinding is 1. The horse,
        // egg and task menus guard it with the same test.
        if ((aItem.disBinding() == false)
                && (aItem.itemBinding == 1)) {
            leftSoftList.addString("4.绑定");
        }
        leftSoftList.addString("5.整理");
        leftSoftList.addString("8.丢弃");
        leftSoftList.addString("0.切换");
    }

    private void makeHorseMenu(GameItem aItem) {
        leftSoftList.addString("2.查看");
        if ((aItem.disBinding() == false)
                && (aItem.itemBinding == 1)) {
            leftSoftList.addString("4.绑定");
        }

        leftSoftList.addString("5.整理");
        leftSoftList.addString("8.丢弃"); // drop out
        leftSoftList.addString("0.切换");
    }

    private void makeCompanionEggMenu(GameItem aItem) {

        leftSoftList.addString("2.查看");
        if ((aItem.disBinding() == false)
                && (aItem.itemBinding == 1)) {
            leftSoftList.addString("4.绑定");
        }
        leftSoftList.addString("5.整理");
        leftSoftList.addString("8.丢弃"); // drop out
        leftSoftList.addString("0.切换");

    }

    private void makeTaskItemMenu(GameItem aItem) {

        leftSoftList.addString("2.查看");
        leftSoftList.addString("3.分拆");
        if ((aItem.disBinding() == false)
                && (aItem.itemBinding == 1)) {
            leftSoftList.addString("4.绑定");
        }
        leftSoftList.addString("5.整理");
        leftSoftList.addString("8.丢弃"); // drop out
        leftSoftList.addString("0.切换");

    }

    /**
     * Routes an item to its cell by itemType. Types 25 and 26 go to cell 0 of equipment grid
     * itemPlace - 1, and all others go to bag cell itemPlace. Nothing is drawn unless itemPlace is
     * below Bag.size(), and that test applies to equipment items too.
     */
    public void addItemToBagGridAndEquipGridUi(GameItem aItem) {

        int i = -1;
        if (aItem.itemPlace < Bag.getInstance().size()) {
            AdvancedString ad = aItem.makeBubbleString();
            if (aItem.itemType == 25
                    || aItem.itemType == 26) {
                equipGridUI[aItem.itemPlace - 1].setData(0, aItem.itemImageIndex,
                        MyCanvas.getItemSpriteName(aItem.itemType),
                        aItem.itemNum, ad,
                        -1, aItem);
            } else {
                // Bag items whose getItemType is 1 or 9 get a border colour from colorValArray
                // indexed by quality; the rest get -1.
                gridUi.setData(aItem.itemPlace, aItem.itemImageIndex,
                        MyCanvas.getItemSpriteName(aItem.itemType),
                        aItem.itemNum, ad,
                        aItem.getItemType() == 1 ? Const.colorValArray[aItem.itemQuality]
                                : (aItem.getItemType() == 9 ? Const.colorValArray[aItem.itemQuality]
                                : (aItem.itemType == 26 ? Const.colorValArray[aItem.itemQuality]
                                : i)),
                        aItem);
            }
        }
    }

    /**
     * Writes the nine stats to controls 1127 to 1135 in the order aDigit uses. The four rates pass
     * through GameItem.percentage2Int first.
     */
    private void updatePropertiesUi() {

        ((Digit) getCtrl(UID_DIGIT412)).setText(Integer
                .toString(property.HP));
        ((Digit) getCtrl(UID_DIGIT412 + 1)).setText(Integer
                .toString(property.physicalAtt));
        ((Digit) getCtrl(UID_DIGIT412 + 2)).setText(Integer
                .toString(property.magicAtt));
        ((Digit) getCtrl(UID_DIGIT412 + 3)).setText(Integer
                .toString(property.physicalDefence));
        ((Digit) getCtrl(UID_DIGIT412 + 4)).setText(Integer
                .toString(property.magicDefence));
        ((Digit) getCtrl(UID_DIGIT412 + 5)).setText("" + GameItem.percentage2Int(property.hitRate));
        ((Digit) getCtrl(UID_DIGIT412 + 6)).setText("" + GameItem.percentage2Int(property.dodgeRate));
        ((Digit) getCtrl(UID_DIGIT412 + 7)).setText("" + GameItem.percentage2Int(property.critRate));
        ((Digit) getCtrl(UID_DIGIT412 + 8)).setText("" + GameItem.percentage2Int(property.antiCritRate));
    }

    /**
     * Handles input on each call. The seventh-slot timer runs first, then the clickKey shortcuts.
     * clickKey 1 toggles focus between the bag and the first equipment slot for any viewer. Keys 2
     * to 9 act only on the player's own companion; otherwise, and for any other key, input falls
     * to super.update. Any non-zero key refreshes the comparison digits.
     */
    public void update(int key, int clickKey, int nKeyx, int nKeyy,
                       int fxDeltaTime) {

        // Every 180000 ms the seventh slot loses one from its count. At zero it is cleared
        // instead, and the slots are redrawn and marked dirty. A count of 2 becomes 1 after three
        // minutes and 0 after six, and the slot is cleared after nine.
        if (sw.isStarted() && sw.getTime() >= interalTime) {
            sw.resetTime();
            sw.startTime();
            if (equipGridItem[6] != null) {
                if (equipGridItem[6].itemNum == 0) {
                    equipGridItem[6] = null;
                } else {
                    equipGridItem[6].itemNum -= 1;
                }
                updateEQPUi();
                touchDirty();
            }
        }

        if (clickKey == 1) {
            if (gridUi.isFocused() || leftSoftList.isFocused()) {
                disactiveCtrl(leftSoftList);
                activeCtrl(UID_GRID101, true);
                lookUpEquipTemp();
            } else {
                disactiveEquipList();
                setFocusedId(gridUi.getID());
                lookUpEquipTemp();
            }
        }

        if (MyCanvas.TargetPlayerId == MyCanvas.player.id) {

            // clickKey 2 unequips when an equipment slot or its menu is active. From the bag it
            // equips getItemType 1 and 9 and uses types 2, 6, 7, 8 and 10; any other type does
            // nothing.
            if (clickKey == 2) {
                if (equipListMid.isVisible()
                        || (focusedCtrl != null
                        && focusedCtrl.getID() >= UID_GRID101 && focusedCtrl
                        .getID() <= UID_GRID99)) {
                    processMenu("1.卸下",
                            getEquipGridItem(equipListMid.isVisible() ? lastFocusID : focusedCtrl.getID()));
                } else if (leftSoftList.isVisible() || gridUi.isFocused()) {
                    GameItem aGameItem = Bag.getInstance().getGameItem(
                            gridUi.getcurGridIndex());
                    if (aGameItem != null) {
                        if (aGameItem.getItemType() == 1
                                || aGameItem.getItemType() == 9) {
                            processMenu("1.装备", aGameItem);
                        } else if (aGameItem.getItemType() == 6
                                || aGameItem.getItemType() == 2
                                || aGameItem.getItemType() == 7
                                || aGameItem.getItemType() == 8
                                || aGameItem.getItemType() == 10) {
                            processMenu("1.使用", aGameItem);
                        }
                    } else {
                        CtrlManager.openWaittingPopUpBox("此位置没有物品!");
                    }
                }
            } else if (clickKey == 3) {
                // With the skill grid focused, the bag item is passed along, but processMenu shows
                // the skill when isOpenSkillmMenu is set.
                if (equipListMid.isVisible()
                        || (focusedCtrl != null
                        && focusedCtrl.getID() >= UID_GRID101 && focusedCtrl
                        .getID() <= UID_GRID99)) {
                    processMenu("2.查看",
                            getEquipGridItem(equipListMid.isVisible() ? lastFocusID : focusedCtrl.getID()));
                } else if (leftSoftList.isVisible() || gridUi.isFocused() || SkillGridUI.isFocused()) {

                    processMenu(
                            "2.查看",
                            Bag.getInstance().getGameItem(
                                    gridUi.getcurGridIndex()));
                }
            } else if (clickKey == 4) {
                if (leftSoftList.isVisible() || gridUi.isFocused()) {
                    processMenu("3.分拆", Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
                }
            } else if (clickKey == 5) {
                if (leftSoftList.isVisible() || gridUi.isFocused()) {
                    processMenu("4.喂食", Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
                }
            } else if (clickKey == 6) {
                // Sorting runs only when the Bag is not empty.
                if (!Bag.getInstance().isEmpty()) {
                    processMenu("5.整理", null);
                }

            } else if (clickKey == 8) {
                // A bag item can get a quick key only if its getItemType is 7 or 2 and the grid
                // reports a disable state of 0. An empty cell shows both the empty notice and the
                // quick-key refusal.
                if (leftSoftList.isVisible() || gridUi.isFocused()) {
                    GameItem aItem = Bag.getInstance().getGameItem(
                            gridUi.getcurGridIndex());
                    if (aItem == null) {
                        CtrlManager.getInstance().openWaittingPopUpBox(
                                "此位置没有任何物品.");
                    }
                    if (aItem != null
                            && (aItem.getItemType() == 7 || aItem
                            .getItemType() == 2)
                            && gridUi.getCurGridDisableState() == 0) {

                        disactiveCtrl(leftSoftList);
                        activeQuickGrid();
                    } else {
                        CtrlManager.openWaittingPopUpBox("当前无法使用的物品不能设置快捷键");
                        setCtrlFocus(gridUi);
                    }
                } else if (SkillGridUI.isFocused()) {
                    activeQuickGrid();
                }
            } else if (clickKey == 9) {
                if (leftSoftList.isVisible() || gridUi.isFocused()) {
                    processMenu("8.丢弃", Bag.getInstance().getGameItem(gridUi.getcurGridIndex()));
                }
            } else {
                super.update(key, clickKey, nKeyx, nKeyy, fxDeltaTime);
            }
        } else {
            super.update(key, clickKey, nKeyx, nKeyy, fxDeltaTime);
        }
        if (gridUi != null && clickKey != 0) {
            lookUpEquipTemp();
        }
        if (bgScript != null) {
            bgScript.CheckUpdate();
        }
    }

    /**
     * Observer callback. A Bag or Equipment change refreshes the whole UI. A
     * CompanionPropertiesModel for this companion replaces property, zeroes tempChangePoint and
     * redraws the stats. A Bag also reaches the final branch, so its grid is redrawn twice.
     */
    public void update(Object observeable) {
        if (observeable instanceof Bag) {
            updateUi();
        } else if (observeable instanceof Equipment) {
            updateUi();
        }
        if (observeable instanceof CompanionPropertiesModel) {
            CompanionPropertiesModel model = (CompanionPropertiesModel) observeable;
            if (model.CompanionID == this.property.CompanionID) {
                for (int i = 0; i < tempChangePoint.length; i++) {
                    tempChangePoint[i] = 0;
                }
                this.property = model;
                updatePropertiesUi();

            }
        } else if (observeable instanceof Bag) {
            updateBagUi();
        }

    }

    private BagGuildingScript bgScript;

    /**
     * Gain from swapping items: the new item's value minus the equipped one's. For example, 100
     * equipped and 130 new gives 30.
     */
    public int getLessVal(int equipItemVaule, int itemValue) {
        return itemValue - equipItemVaule;
    }

    /**
     * Positive values get palette 1 and a leading plus; zero and negatives get palette 2 with
     * Java's own minus sign. So 30 shows "+30" and -12 shows "-12".
     */
    private void setDigitColor(Digit aDigit, int val) {
        String s = "";
        if (val > 0) {
            aDigit.setDigitPlatte(1);
            s = "+";
        } else {
            aDigit.setDigitPlatte(2);
        }
        s += val;
        aDigit.setText(s);
    }

    /**
     * Rate variant: the value is converted with percentage2Int and shown without a plus, with the
     * palette chosen the same way.
     */
    private void setDigitColorRate(Digit aDigit, int val) {

        String s = String.valueOf(GameItem.percentage2Int(val));
        aDigit.setText(s);
        aDigit.setDigitPlatte(val > 0 ? 1 : 2);
    }

    /**
     * Recomputes the comparison digits for the bag item under the cursor. All nine digits are
     * turned off first. Then, for a getItemType 9 item while the bag grid is focused or its menu
     * is shown, each stat is the item's value minus that of the item in slot equipPos - 1, or
     * minus 0 when the slot is empty. A digit is shown only for a non-zero difference.
     */
    public void lookUpEquipTemp() {
        if (bgScript != null) {
            bgScript.onBagScreenChanged(0, gridUi.getcurGridIndex());
        }
        if (Bag.getInstance().isEmpty()) {
            return;
        }
        GameItem aItem = Bag.getInstance().getGameItem(gridUi.getcurGridIndex());
        int v1, v2;
        for (int i = 0; i < aDigit.length; i++) {
            if (aDigit[i] != null) {
                disactiveCtrl(aDigit[i]);
            }

        }
        if (aItem != null && (gridUi.isFocused() || leftSoftList.isVisible())) {
            if ((aItem != null)
                    && aItem.getItemType() == 9) {
                // equipPos must be 1 to 7 here. For example, an equipped hitRate of 50 against 80
                // on the bag item shows percentage2Int(30) in palette 1.
                GameItem equipItem = this.equipGridItem[aItem.equipPos - 1];
                if (equipItem == null) {
                    v1 = 0;
                } else {
                    v1 = equipItem
                            .getProperty("maxHP");
                }
                v2 = aItem
                        .getProperty("maxHP");
                if (getLessVal(v1, v2) != 0) {
                    activeCtrl(UID_DIGIT414);
                    setDigitColor(aDigit[0], getLessVal(v1, v2));
                }

                if (equipItem == null) {
                    v1 = 0;
                } else {
                    v1 = equipItem
                            .getProperty("addPhycialAtk");
                }
                v2 = aItem
                        .getProperty("addPhycialAtk");
                if (getLessVal(v1, v2) != 0) {
                    activeCtrl(UID_DIGIT414 + 1);
                    setDigitColor(aDigit[1], getLessVal(v1, v2));
                }

                if (equipItem == null) {
                    v1 = 0;
                } else {
                    v1 = equipItem
                            .getProperty("addMagicAtk");
                }
                v2 = aItem
                        .getProperty("addMagicAtk");
                if (getLessVal(v1, v2) != 0) {
                    activeCtrl(UID_DIGIT414 + 2);
                    setDigitColor(aDigit[2], getLessVal(v1, v2));
                }

                if (equipItem == null) {
                    v1 = 0;
                } else {
                    v1 = equipItem
                            .getProperty("addPhycialDef");
                }
                v2 = aItem
                        .getProperty("addPhycialDef");
                if (getLessVal(v1, v2) != 0) {
                    activeCtrl(UID_DIGIT414 + 3);
                    setDigitColor(aDigit[3], getLessVal(v1, v2));
                }

                if (equipItem == null) {
                    v1 = 0;
                } else {
                    v1 = equipItem
                            .getProperty("magicDefencese");
                }
                v2 = aItem
                        .getProperty("magicDefencese");
                if (getLessVal(v1, v2) != 0) {
                    activeCtrl(UID_DIGIT414 + 4);
                    setDigitColor(aDigit[4], getLessVal(v1, v2));
                }

                if (equipItem == null) {
                    v1 = 0;
                } else {
                    v1 = equipItem
                            .getProperty("hitRate");
                }
                v2 = aItem
                        .getProperty("hitRate");
                if (getLessVal(v1, v2) != 0) {
                    activeCtrl(UID_DIGIT414 + 5);
                    setDigitColorRate(aDigit[5], getLessVal(v1, v2));
                }

                if (equipItem == null) {
                    v1 = 0;
                } else {
                    v1 = equipItem
                            .getProperty("missRate");
                }
                v2 = aItem
                        .getProperty("missRate");
                if (getLessVal(v1, v2) != 0) {
                    activeCtrl(UID_DIGIT414 + 6);
                    setDigitColorRate(aDigit[6], getLessVal(v1, v2));
                }

                if (equipItem == null) {
                    v1 = 0;
                } else {
                    v1 = equipItem
                            .getProperty("critRate");
                }
                v2 = aItem
                        .getProperty("critRate");
                if (getLessVal(v1, v2) != 0) {
                    activeCtrl(UID_DIGIT414 + 7);
                    setDigitColorRate(aDigit[7], getLessVal(v1, v2));
                }

                if (equipItem == null) {
                    v1 = 0;
                } else {
                    v1 = equipItem
                            .getProperty("antiCritRate");
                }
                v2 = aItem
                        .getProperty("antiCritRate");
                if (getLessVal(v1, v2) != 0) {
                    activeCtrl(UID_DIGIT414 + 8);
                    setDigitColorRate(aDigit[8], getLessVal(v1, v2));
                }

            }
        }
    }

    /**
     * Hides the quick grid (1151) and its two companion controls, switches the bag grid's mode and
     * gives the bag grid focus. This reverses the control changes activeQuickGrid makes.
     */
    public void disactiveQuickGrid() {
        gridUi.setMode(262144, true);
        disactiveCtrl(1151);
        disactiveCtrl(UID_STATIC119);
        disactiveCtrl(1137);
        activeCtrl(gridUi.getID(), true);
    }

    /**
     * Shows the quick grid for the selected skill. It records quickSkill, shows the controls,
     * clears the grid and repaints every stored quick key. The cursor goes to the first key whose
     * itemTypeId equals the skill ID. Keys of type 0 draw with their item's sprite sheet, and all
     * others use sheet 88, as skills do.
     */
    public void activeQuickGrid() {
        if (SkillGridData[SkillGridUI.getcurGridIndex()] != null) {
            SkillScreenData skillScreenData = SkillGridData[SkillGridUI
                    .getcurGridIndex()];
            if (skillScreenData != null) {
                quickSkill = skillScreenData;
                activeCtrl(1151, true);
                activeCtrl(UID_STATIC119);
                activeCtrl(1137);
                quickGrid.clear();

                boolean findSkill = false;
                for (int i = 0; i < QuickItemKey.quickKey.length; i++) {
                    QuickItemKey aQuickItemKey = QuickItemKey.quickKey[i];
                    if (aQuickItemKey != null) {
                        if (!findSkill
                                && skillScreenData.skillID == aQuickItemKey.itemTypeId) {
                            findSkill = true;
                            quickGrid.setGridIndex(i);
                        }
                        int index = 88;
                        if (aQuickItemKey.type == 0) {
                            index = aQuickItemKey.itemType;
                        }
                        quickGrid.setData(i, aQuickItemKey.imgIndex,
                                MyCanvas.getItemSpriteName(index), 0, null, -1,
                                null);
                    }
                }
            } else {
                CtrlManager.openWaittingPopUpBox("此技能没有觉醒.");
            }
        } else {
            CtrlManager.openWaittingPopUpBox("此位置没有技能.");
        }
    }

    /**
     * Toggles a quick key slot. An occupied key is sent with its own data and then cleared. An
     * empty slot gets a type 1 key for the selected skill, with quickId set to the slot index and
     * a count of 0, and that key is sent. The shortcut line is repainted in both cases.
     */
    public void processQuickGrid(int index) {
        QuickItemKey aQuickItemKey = QuickItemKey.quickKey[index];
        if (aQuickItemKey != null) {
            RequestMaker.sendQuickKey(aQuickItemKey,
                    aQuickItemKey.itemTypeId, 0);
            quickGrid.delGridData(index);
            QuickItemKey.quickKey[index] = null;
        } else {
            QuickItemKey.quickKey[index] = new QuickItemKey();
            QuickItemKey.quickKey[index].imgIndex = SkillGridData[SkillGridUI
                    .getcurGridIndex()].skillImageIndex;
            QuickItemKey.quickKey[index].itemTypeId = SkillGridData[SkillGridUI
                    .getcurGridIndex()].skillID;
            QuickItemKey.quickKey[index].quickId = index;
            QuickItemKey.quickKey[index].type = 1;
            QuickItemKey.quickKey[index].itemNum = 0;
            quickGrid.setData(index,
                    SkillGridData[SkillGridUI.getcurGridIndex()].skillImageIndex,
                    MyCanvas.getItemSpriteName(88), 0, null, -1, null);
            RequestMaker.sendQuickKey(QuickItemKey.quickKey[index],
                    SkillGridData[SkillGridUI.getcurGridIndex()].skillID, 0);
        }
        MyCanvas.getInstance().paintShortCutLine();
    }

    /**
     * Bound in onInit. handle uses it on packet 4629, so that packet needs onInit to have run.
     */
    public ObjectManager objectManager = null;
    /**
     * Skill detail text cached by skill grid index and filled by packet 4636. Its nine entries
     * cover the eight skill cells.
     */
    public AdvancedString[] skillDescription = new AdvancedString[9];

}
