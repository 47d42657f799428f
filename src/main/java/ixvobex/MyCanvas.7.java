package ixvobex;
import com.syvavan.aszj.ButtonListener;
import com.syvavan.aszj.Global;
import com.syvavan.aszj.VitualKeyboard;
import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.EventListener;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ScrollTextEx;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.ui.Transition;
import com.jalrofen.sking.ui.TransitionLinear;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Vector2dFx;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ixvobex.game.Bag;
import ixvobex.game.Box;
import ixvobex.game.Equipment;
import ixvobex.game.GameItem;
import ixvobex.game.MosaicItem;
import ixvobex.game.MyRole;
import ixvobex.game.ObjectManager;
import ixvobex.game.Role;
import ixvobex.game.TeamPlayer;
import ixvobex.hud.HudHeadUpwardInfo;
import ixvobex.hud.HudMonsterHp;
import ixvobex.hud.HudPlayerHeadPanel;
import ixvobex.model.MessageCenterModel;
import ixvobex.windows.BoxScreen;
import ixvobex.windows.popbox.ItemDetailScreen;

public class MyCanvas implements Runnable, EventListener, Observer,
        ButtonListener {

    public static TextEx aTextEx;
    public HudMonsterHp hudMonsterHp = new HudMonsterHp();
    HudPlayerHeadPanel hudPlayerHeadHp = new HudPlayerHeadPanel();
    private Vector2dFx hudEmailIconPosition = new Vector2dFx();
    public static ScrollTextEx sysScrollEx;
    private static final int FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO = Fx32.fxThousandValueOf(450);
    public static DigitFont panelFont = null;
    public static MyRole player = null;
    public static VitualKeyboard keyboard = new VitualKeyboard();
    public ObjectManager objectManager = null;

    public void cteateMainScrollText() {
        Font f = Const.fontMedium;
        int ww = 320;
        if (Const.HUD_RES_VERSION == 2) {
            // The width is divided before multiplying, so it truncates. A 480 px screen gives 4 *
            // 45 = 180, not 216.
            ww = (Const.UI_SCREEN_WIDTH / 100) * 45;
        }
        // The box is three lines high.
        aTextEx = new TextEx(ww, f.getHeight() * 3, 1000, 671088640, -1);
        aTextEx.setTypeMode(2);
        aTextEx.setMode(4, true);
        if (Const.HUD_RES_VERSION == 1) {
            // The box is centred horizontally and sits two lines plus a fixed margin above the
            // bottom. The margin depends on the HUD resource version.
            aTextEx.setProps((Const.UI_SCREEN_WIDTH - ww) / 2, Const.UI_SCREEN_HEIGHT - 47
                    - f.getHeight() * 2, 0, 0);
        }
        else {
            aTextEx.setProps((Const.UI_SCREEN_WIDTH - ww) / 2, Const.UI_SCREEN_HEIGHT - 75
                    - f.getHeight() * 2, 0, 0);
        }
        aTextEx.init();

        // The system scroller is one full-width line on the bottom edge.
        sysScrollEx = new ScrollTextEx(Const.UI_SCREEN_WIDTH, f.getHeight(),
                671088644, -1);
        sysScrollEx.setProps(0, Const.UI_SCREEN_HEIGHT - f.getHeight(), 0, 0);
    }

    private void BagEquipmentHandle(Packet p) {
        int header = p.getHeader();

        // The bag and equipment are reset only when the packet gives a positive slot count. The
        // count is a signed byte, so a value over 127 reads as negative and skips the reset.
        // Equipment always gets 10 slots.
        if (header == 2504) { // 发送背包属性
            byte curBagLen = (byte) p.readByte();
            if (curBagLen > 0) {
                Bag.getInstance().initialize(new GameItem[curBagLen]);
                Equipment.getInstance().initialize(
                        new GameItem[10]);
            }

            // Every field below is read in the fixed packet order. Adding, removing or reordering
            // a read shifts all later reads for this and following items.
            byte bagItemNum = (byte) p.readByte();
            for (int j = 0; j < bagItemNum; j++) {
                // 解析道具属性
                GameItem aItem = new GameItem();

                aItem.itemLowID = p.readInt();

                // The image index is the low 16 bits of the low ID, e.g. 0x00030012 gives 0x0012 =
                // 18.
                aItem.itemImageIndex = (short) ((aItem.itemLowID) & 0xffff);
                aItem.itemHighID = p.readInt();
                aItem.itemTypeId = p.readInt();
                aItem.itemName = p.readString();
                aItem.itemNum = (byte) p.readByte();
                aItem.itemQuality = p.readByte();
                aItem.itemPlace = (byte) p.readByte();
                aItem.itemUseLevel = (byte) p.readByte();
                aItem.itemType = (byte) p.readByte();
                aItem.itemBinding = (byte) p.readByte();
                aItem.itemPrice = p.readInt();
                aItem.itemProfession = p.readByte();
                byte expireType = (byte) p.readByte();
                int expire = p.readInt();
                aItem.setExpireTime(expireType, expire);

                // Types 1 and 9, 5 and 7 each carry extra fields, and those fields must be
                // consumed here even if unused.
                if (aItem.getItemType() == 1
                        || aItem.getItemType() == 9) {
                    aItem.itemRefinepLevel = (byte) p.readByte();
                    aItem.curDurability = p.readShort();
                    aItem.maxDurability = p.readShort();
                    aItem.equipPos = (byte) p.readByte();
                    aItem.mosaicMaxHole = (byte) p.readByte();
                    aItem.readMosaicHoleColor(p, aItem.mosaicMaxHole);
                    aItem.additionalProperties(p);
                    byte curMosaicNum = (byte) p.readByte();
                    aItem.setCurMosaicNum(curMosaicNum);
                    // Every mosaic is read in full to keep the packet position right. Mosaics
                    // beyond the item's mosaic array are then dropped.
                    for (int i = 0; i < curMosaicNum; i++) {
                        MosaicItem mosaic = new MosaicItem();
                        mosaic.mosaicImgIndex = p.readShort();
                        mosaic.mosaicName = p.readString();
                        mosaic.mosaicHolePos = (byte) p.readByte();
                        mosaic.additionalProperties(p);
                        mosaic.additionalProperties(p);
                        if (aItem.mosaicItem != null
                                && i < aItem.mosaicItem.length) {
                            aItem.mosaicItem[i] = mosaic;
                        }
                    }
                }
                else if (aItem.getItemType() == 5) {
                    aItem.mosaicColor = (byte) p.readByte();
                    aItem.additionalProperties(p);
                }
                else if (aItem.getItemType() == 7) {
                    aItem.horseHasRider = p.readByte() != 0;
                    aItem.itemRefinepLevel = (byte) p.readByte();
                    aItem.horsePrepareTime = p.readUnsignedShort();
                    aItem.horseCanRefine = p.readByte() != 0;
                    aItem.additionalProperties(p);
                }
                // 分别装到背包和身上
                if (aItem.itemType == 17) {
                    Equipment.getInstance().setGameItem(aItem);
                }
                else {
                    Bag.getInstance().setGameItem(aItem);
                }

            }

        }
        else if (header == 2511) { // 道具操作失败

            String failInfo = p.readString(); // 操作失败的理由

            // The failure text goes into a popup while a UI screen is open, and otherwise floats
            // above the player.
            if (CtrlManager.getInstance().hasUiDisplaying()) {
                CtrlManager.openWaittingPopUpBox(failInfo);
            }
            else {
                createMoveString(failInfo, player);
            }

        }
        else if (header == 2513) { // 返回道具详情
            int playerID = p.readInt();
            int itemTypeID = p.readInt();
            String descriptionInfo = p.readString();
            GameItem it = null;

            // Only an equipped item of the current player gets its own record updated. Every other
            // case writes into the shared ItemDetailScreen.currentGameItem, which must not be null
            // here.
            if (playerID == player.id) // 当前玩家
            {
                it = Equipment.getInstance().getEquipItem(itemTypeID);
                if (it != null) {
                    it.addGameItemDetail(descriptionInfo);
                }
                else {// 背包的道具
                    if (Bag.getInstance().findGameItemByTypeID(itemTypeID) != null) {
                        it = ItemDetailScreen.currentGameItem;
                        it.itemTypeId = itemTypeID;
                        it.itemDescription = descriptionInfo;
                        it.addGameItemDetail(descriptionInfo);
                    }
                    else {// 其他的道具
                        it = ItemDetailScreen.currentGameItem;
                        it.itemTypeId = itemTypeID;
                        it.itemDescription = descriptionInfo;
                        it.addGameItemDetail(descriptionInfo);
                    }
                }
            }
            else { // 其他的玩家
                it = ItemDetailScreen.currentGameItem;
                it.itemTypeId = itemTypeID;
                it.itemDescription = descriptionInfo;
                // For another player's item the player ID is kept in itemLowID, and no detail text
                // is added.
                it.itemLowID = playerID;
            }
            CtrlManager.getInstance().update(it);

        }
        else if (header == 2514) { // 调整道具位置

            // The five bytes must be read in this order. Source 17 means the item moves from the
            // equipment to the bag, and anything else means it moves from the bag to the
            // equipment.
            byte src = p.readByte(), oldIndex = p.readByte(), dest = p
                    .readByte(), aindex = p.readByte(), bindValue = p.readByte();
            GameItem item;

            if (src == 17) // 玩家是从身上往背包拿东西 背包
            {
                // The item is changed and stored in the target before it is deleted from the
                // source by its old index.
                item = Equipment.getInstance().getGameItem(oldIndex);
                if (item != null) {
                    item.itemType = dest;
                    item.itemPlace = aindex;
                    Bag.getInstance().setGameItem(item);
                    item.itemBinding = bindValue;
                    Equipment.getInstance().deleteItem(oldIndex);
                }

            }
            else { // 背包 ： 身上
                item = Bag.getInstance().getGameItem(oldIndex);
                if (item != null) {
                    item.itemType = dest;
                    item.itemPlace = aindex;
                    item.itemBinding = bindValue;
                    Equipment.getInstance().setGameItem(item);
                    Bag.getInstance().deleteItem(oldIndex);
                    item.addGameItemDetail(item.itemDescription);
                }
            }

        }
        else if (header == 2528) { // 道具耐久变化
            byte type = p.readByte();
            byte itemPos = (byte) p.readByte();
            short durability = p.readShort();

            // Type 17 means a worn item, and any other type means a bag slot.
            if (type == 17) {// 身上的装备

                GameItem aItem = Equipment.getInstance().getGameItem(itemPos);
                if (aItem != null) {
                    aItem.curDurability = durability;
                    // The detail text is dropped whenever a worn item's durability changes.
                    if (aItem.detailString != null) {
                        aItem.detailString = null;
                    }
                    Equipment.getInstance().firePropertyChanged();
                    // The warning fires only on an exact match with one tenth of the maximum,
                    // using integer division. With a maximum of 250 it fires at exactly 25, so a
                    // drop straight from 26 to 24 shows nothing.
                    if (aItem.curDurability == aItem.maxDurability / 10) {
                        CtrlManager.openWaittingPopUpBox("你的装备耐久即将用尽！");
                    }
                }
                else {
                    System.out.println("\u7269\u54c1\u4e3a\u7a7a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                }
            }
            else {// 背包的道具
                GameItem aItem = Bag.getInstance().getGameItem(itemPos);
                if (aItem != null) {
                    aItem.curDurability = durability;
                    Bag.getInstance().firePropertyChanged();
                }
            }

        }

    }

    private void initHud() {

        // hudSprite must be built before the panels use it, and panelFont must already be set.
        hudSprite = ASprite.createOverAllSprite(new StringBuilder().append(
                Const.HUD).append("hud").toString(), 1);
        hudPlayerHeadHp.initialize(player, hudSprite, panelFont.getSprite(),
                panelFont);
        hudPlayerHeadHp.show();
        hudMonsterHp.initialize(hudSprite);
        hudMonsterHp.hide();
        int sizeX = hudSprite.GetModuleWidth(6);
        hudEmailIconPosition.set(2, 49);
        // The message icon starts with only its right 2 px on screen. With a 30 px module it sits
        // at x = -28.
        hudMessageIconPosition.set(-sizeX + 2, 64);
        hudMessageHintPosition.set(Const.SCREEN_WIDTH - 35 - 8, Const.SCREEN_HEIGHT
                - 33);

    }
    private Vector2dFx hudMessageIconPosition = new Vector2dFx();
    private Vector2dFx hudMessageHintPosition = new Vector2dFx();
    public ASprite hudSprite = null;
    private Vector transitions = new Vector();

    private void updateTransition(int sFxDeltaTime) {
        for (int i = 0; i < transitions.size(); i++) {
            Transition trans = (Transition) transitions.elementAt(i);
            trans.update(sFxDeltaTime);
            if (trans.isEnd()) {
                // Stepping i back stops the element that shifts into slot i from being skipped.
                transitions.removeElementAt(i);
                i--;
            }
        }
    }

    private void paintSocialIcons(Graphics g) {
        // 邮件
        keyboard.emailButton
                .setNotifyAnimationState(MessageCenterModel.getInstance()
                        .getMailSize() > 0);

        keyboard.messageButton.setNotifyAnimationState(MessageCenterModel
                .getInstance().isInFreshTime());

        // 组队头像

        int x = 6;
        int y = 137;
        TeamPlayer tp;
        g.setColor(0);
        if (Const.HUD_RES_VERSION == 1) {
            x = 0;
            y = 70;
            for (int i = 0; i < teamPlayers.size(); i++) {
                tp = (TeamPlayer) teamPlayers.elementAt(i);

                GameImage bgImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder()
                                .append(Const.HUD).append("txkduiwu")
                                .toString());
                g.drawImage(bgImage.image, x, y, 0);
                GameImage headImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder()
                                .append(Const.HUD).append("txdw")
                                .append(tp.profession).toString());
                g.drawImage(headImage.image, x + 15, y + 28, Graphics.BOTTOM
                        | Graphics.HCENTER);

                GameImage bloodImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder()
                                .append(Const.HUD).append("xuetiao2")
                                .toString());
                // The fill width is scaled from the percentage, multiplying first to keep
                // precision. 50% of a 60 px bar gives 30 px.
                int fillLength = tp.hpPercentage * bloodImage.getImageWidth()
                        / 100;
                ImageBox.FillRectWith9PitchImage(g, bloodImage, x + 35, y + 13,
                        fillLength, bloodImage.imgHeight, 2, 2);

                GameImage magicImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder()
                                .append(Const.HUD).append("lantiao2")
                                .toString());
                fillLength = tp.mpPercentage * magicImage.getImageWidth() / 100;
                ImageBox.FillRectWith9PitchImage(g, magicImage, x + 46,
                        y + 25, fillLength, 5, 2, 1);

                panelFont.drawString(g, String.valueOf(tp.level), x + 34,
                        y + 30, Graphics.VCENTER | Graphics.HCENTER);
                // The leader badge sits on the bottom-left corner of the leader's row.
                if (tp == teamLeader) {
                    GameImage leaderImage = GameImage
                            .createOverAllGameImageTrue(new StringBuilder()
                                    .append(Const.HUD).append("dztu")
                                    .toString());
                    g.drawImage(leaderImage.image, x,
                            bgImage.imgHeight + y, Graphics.LEFT
                                    | Graphics.BOTTOM);
                }
                // Rows stack downward by the height of the background image.
                y += bgImage.imgHeight;

            }
            // Resource version 1 uses its own layout and must not fall through to the default one.
            return;
        }

        for (int i = 0; i < teamPlayers.size(); i++) {
            tp = (TeamPlayer) teamPlayers.elementAt(i);

            GameImage bgImage = GameImage
                    .createOverAllGameImageTrue(new StringBuilder().append(
                            Const.HUD).append("txkduiwu").toString());
            g.drawImage(bgImage.image, x, y, 0);
            GameImage headImage = GameImage
                    .createOverAllGameImageTrue(new StringBuilder().append(
                            Const.HUD).append("txdw").append(tp.profession).toString());
            g.drawImage(headImage.image, 29, y + 44, Graphics.BOTTOM
                    | Graphics.HCENTER);

            GameImage bloodImage = GameImage
                    .createOverAllGameImageTrue(new StringBuilder().append(
                            Const.HUD).append("xuetiao2").toString());
            int fillLength = tp.hpPercentage * bloodImage.getImageWidth() / 100;
            ImageBox.FillRectWith9PitchImage(g, bloodImage, 56, y + 11,
                    fillLength, bloodImage.imgHeight, 2, 2);

            GameImage magicImage = GameImage
                    .createOverAllGameImageTrue(new StringBuilder().append(
                            Const.HUD).append("lantiao2").toString());
            fillLength = tp.mpPercentage * magicImage.getImageWidth() / 100;
            ImageBox.FillRectWith9PitchImage(g, magicImage, 58, y + 24,
                    fillLength, bloodImage.imgHeight, 2, 1);

            panelFont.drawString(g, String.valueOf(tp.level), 63, y + 43,
                    Graphics.VCENTER | Graphics.HCENTER);
            if (tp == teamLeader) {
                GameImage leaderImage = GameImage
                        .createOverAllGameImageTrue(new StringBuilder().append(
                                Const.HUD).append("dztu").toString());
                g.drawImage(leaderImage.image, x, bgImage.imgHeight + y,
                        Graphics.LEFT | Graphics.BOTTOM);
            }
            y += bgImage.imgHeight;

        }

    }

    // Slides the message icon in from the left edge
    public void onEnterMessageFreshTime() {
        int sizeX = hudSprite.GetModuleWidth(6);
        // The icon is reset to the left edge before each slide, so a repeated call starts over
        // rather than continuing from where it is.
        hudMessageIconPosition.set(-sizeX + 2, 64);
        // The icon slides to x = 2 over 50 units of transition time.
        TransitionLinear transition = new TransitionLinear(
                hudMessageIconPosition.x, new Fx32(2),
                50);
        transitions.addElement(transition);
        Global.gSoundScript.playEventSound(2, null);
    }

    public void createMoveString(String info, GameObject aGameObject, int color, int borderColor) {
        HudHeadUpwardInfo hurtEffect = new HudHeadUpwardInfo(info,
                Const.fontSmall, color, borderColor, 80,
                FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO);
        effectsManager.addEffects(hurtEffect,
                aGameObject.worldPosition.x.intValue(),
                aGameObject.worldPosition.y.intValue() + Const.fontSmallHeight
                        - player.height * Const.IMAGE_SCALE);
    }

    /**
     * This overload uses a fixed text colour and no border colour.
     */
    public void createMoveString(String info, GameObject aGameObject) {
        HudHeadUpwardInfo hurtEffect = new HudHeadUpwardInfo(info,
                Const.fontSmall, 6117973, 80,
                FX_HUD_DISPLAY_TIME_PLAYER_HEAD_UP_INFO);
        effectsManager.addEffects(hurtEffect,
                aGameObject.worldPosition.x.intValue(),
                aGameObject.worldPosition.y.intValue() + Const.fontSmallHeight
                        - player.height * Const.IMAGE_SCALE);
    }

    public void onBoxDestroy(Box box) {
        objectManager.deleteObject(box);

        // The box screen is closed only when it is screen 51 and is showing this very box.
        if (CtrlManager.getInstance().isCurScreen(51)) {
            BoxScreen bs = (BoxScreen) CtrlManager.getInstance()
                    .getCurScreen();
            if (bs.getModel().boxId == box.id) {
                CtrlManager.getInstance().showScreenBack();
            }
        }

    }

    private void onUpdateTeam(Packet p) {
        // The old size is taken before clearing, so the join sound plays only when the team goes
        // from empty to non-empty. teamPlayers must already exist.
        int oldTeamMenbers = teamPlayers.size();
        teamPlayers.removeAllElements();

        byte numPlayers = (byte) p.readByte();
        if (oldTeamMenbers == 0 && numPlayers != 0) {
            Global.gSoundScript.playEventSound(5, null);
        }
        for (int i = 0; i < numPlayers; i++) {
            TeamPlayer tp = new TeamPlayer();
            tp.id = p.readInt();
            tp.name = p.readString();
            tp.profession = (byte) p.readByte();
            tp.level = String.valueOf(p.readByte());
            tp.hpPercentage = (byte) p.readByte();
            tp.mpPercentage = (byte) p.readByte();
            // The first entry is the leader, even when it is the current player.
            if (i == 0) {
                teamLeader = tp;
            }
            // The current player is never stored in teamPlayers, so only teammates are drawn.
            if (tp.id != player.id) {
                teamPlayers.addElement(tp);
            }

        }
        // A count of zero means the team was disbanded, and a negative count means this player
        // left.
        if (numPlayers <= 0) {
            CtrlManager
                    .getInstance()
                    .openWaittingPopUpBox(
                            numPlayers == 0 ? "队伍已解散！"
                                    : "你已经离开队伍！");
            Global.gSoundScript.playEventSound(5, null);

        }
        CtrlManager.getInstance().update(this);
    }

    private void onTeamResponse(Packet p) {
        byte errorCode = p.readByte();
        String[] errorInfo = {
                "",
                "对手屏蔽了组队请求",
                "对方拒绝了你的组队请求",
                "对方已达最大组队请求数量",
                "该玩家已经下线",
                "该玩家已在队伍中",
                "组队请求超时",
                "队伍已满，组队失败",
                "对方在不同的副本中",
                "",
                "玩家在竞技场中",
                "自己在竞技场中",

        };

        // Code 0, negative codes and codes past the table show nothing. Codes 0 and 9 have empty
        // text.
        if (errorCode > 0 && errorCode < errorInfo.length) {
            CtrlManager.getInstance().openWaittingPopUpBox(
                    errorInfo[errorCode]);
        }
    }
    public static EffectsManager effectsManager = new EffectsManager(0, 0);
    public Vector teamPlayers;
    public TeamPlayer teamLeader;

    public boolean isGuildMember(Role other) {
        // A guild ID of 0 means no guild, so two players without a guild never count as members of
        // the same guild.
        return other != null && player.guildId != 0
                && player.guildId == other.guildId;
    }
};
