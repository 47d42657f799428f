/*
 * Builds binary request messages for the game server and sends them over the shared connection,
 * and also reads server settings and builds channel login and payment URLs from them. Each send
 * method follows the same steps: it makes a fresh DataStream, writes a numeric message id with
 * writeHeader, writes its fields in a fixed order, and flushes to MyCanvas.socket. The receiver
 * can only tell fields apart by their position, so the order and the writeInt, writeShort or
 * writeByte choice of every field is part of the contract. Many methods read MyCanvas.player.id
 * themselves, so they need a player to be set, while the login-stage senders take ids as arguments
 * or send none. The URL builders depend on getSetting, which loads the bundled properties file the
 * first time it is called.
 */
package ixvobex;

import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.util.Utils;
import com.syvavan.aszj.Global;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ixvobex.game.GameItem;
import ixvobex.game.QuickItemKey;
import ixvobex.windows.ConsignmentStoreScreen;

/**
 * A holder of static helpers only, with no instance state of its own. Senders share nothing but
 * the static settings and the MyCanvas fields they read, so any one can be called on its own. The
 * socket each one flushes to is whatever MyCanvas.socket holds at the moment of the call.
 */
public class RequestMaker {

    /**
     * Where the servers are (keys documented in assets/server.properties). The file is read on
     * the first getSetting; a value set here, before or after that, wins over the file's, so a
     * test can point the client at its stand-ins.
     */
    private static final Properties fileSettings = new Properties();
    /**
     * Passing fileSettings to the constructor makes it the defaults table, so getProperty looks in
     * settings first and only then in fileSettings. For example, if the file sets channel.url to A
     * and code puts B into settings, getSetting returns B, and removing B from settings brings
     * back A.
     */
    public static final Properties settings = new Properties(fileSettings);
    /**
     * Guards the one-time load. It is set before the load is tried, so a failed read is not tried
     * again on later calls.
     */
    private static boolean settingsRead = false;

    /**
     * Returns the value for key, loading the asset file into fileSettings on the first call only.
     * It returns null when neither table holds the key. The first call needs Global.gGameActivity
     * to be assigned already, because that is where the assets are opened from.
     */
    public static String getSetting(String key) {
        if (!settingsRead) {
            // The flag is flipped before the read, so even an IOException leaves it true. From
            // then on, lookups rely on what the file gave before failing, plus whatever was put
            // into settings.
            settingsRead = true;
            try {
                // Opens the file from the activity's asset folder. This is the only place in the
                // class that touches Android APIs.
                InputStream in = Global.gGameActivity.getAssets().open("server.properties");
                try {
                    fileSettings.load(in);
                } finally {
                    // Closing in finally releases the asset stream whether load succeeds or throws
                    // part-way through. Keys parsed before a failure stay in fileSettings.
                    in.close();
                }
            } catch (IOException e) {
                // The error is only printed, not rethrown, so callers never see a load failure;
                // they just get null for keys the file would have supplied.
                e.printStackTrace();
            }
        }
        // Goes through settings so that values set in code win over the file's values, as the
        // defaults chain requires.
        return settings.getProperty(key);
    }

    /**
     * Sends message 6 with two version numbers, each written with writeShort, main version first.
     * It uses the argument values rather than the MyCanvas version constants that the login
     * senders use.
     */
    public static void sendServerList(int mainClientVersion, int clientVersion2) {
        DataStream stream = new DataStream();
        stream.writeHeader(6);// protocol id header
        stream.writeShort(mainClientVersion); // the main version of client
        stream.writeShort(clientVersion2); // the secondary version of client
        stream.flush(MyCanvas.socket);
    }

    public static void sendCreateAccountMsg(int serverID, String aAccountID, String accountPassword, boolean isDefaultGMAccount, String activeCode, int aChannelId) {
        DataStream stream = new DataStream();
        // The id 1 is written with writeShort and then the server id as an int. The account id and
        // password follow as strings, in that order.
        stream.writeShort(1);
        stream.writeInt(serverID);
        stream.writeString(aAccountID);
        stream.writeString(accountPassword);
        // 是否拥有激活码码
        stream.writeByte(isDefaultGMAccount == false ? 0 : 1);
        // The activation code string is written only when the flag byte above is 1. The reader
        // must therefore check that byte before expecting the string. With the flag false, no
        // placeholder is sent and activeCode is never read.
        if (isDefaultGMAccount) {
            stream.writeString(activeCode);
        }
        // The cast keeps only the low 16 bits. For example, a channel id of 70000 goes out as
        // 4464, and 65535 goes out as the short -1.
        stream.writeShort((short)aChannelId);
        // The current and old client versions close the message in this order, the same pair and
        // order that sendAccountLogin ends with.
        stream.writeShort(MyCanvas.VERSION_NOW);
        stream.writeShort(MyCanvas.VERSION_OLD);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2702 carries the map id and the buff id as ints, then the slot index inside the box
     * as one byte.
     */
    public static void sendPickBoxItem(int mapID, int buffID, byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(2702);
        stream.writeInt(mapID);
        stream.writeInt(buffID);
        // item index on the box
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2704 carries the caller-supplied role id and the box id. It does not read
     * MyCanvas.player.
     */
    public static void sendCloseBox(int id, int boxID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2704);
        stream.writeInt(id);
        stream.writeInt(boxID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2515 with only the role id, which the caller passes rather than it being read from
     * MyCanvas.player.
     */
    public static void sendSortItem(int id) {
        DataStream stream = new DataStream();
        stream.writeHeader(2515);
        stream.writeInt(id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Same layout as sendSortItem, a single role id, but under message id 4506.
     */
    public static void sendSortWareHouseItem(int id) {
        DataStream stream = new DataStream();
        stream.writeHeader(4506);
        stream.writeInt(id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The player id comes from MyCanvas.player, so this must not run before a player exists. The
     * slot index is written with writeByte after it.
     */
    public static void sendDeleteItem(int index) {
        DataStream stream = new DataStream();
        stream.writeHeader(2509);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 10020 with one int argument. Nothing else is added.
     */
    public static void sendRequestGameItem(int roleIdx) {
        DataStream stream = new DataStream();
        stream.writeHeader(10020);
        stream.writeInt(roleIdx);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2503 with the caller's role id. Unlike sendRequestGameItem, this one uses a
     * different id and the same single-int layout.
     */
    public static void sendReqestPackage(int roleID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2503);
        stream.writeInt(roleID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, then the slot index and the split count each written as a byte, with the slot
     * first.
     */
    public static void sendSplitItem(int itemIndex, int splitCount) {
        DataStream stream = new DataStream();
        stream.writeHeader(2510);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(itemIndex);
        stream.writeByte(splitCount);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2708 with the caller's role id and the item's low id. No high id is sent.
     */
    public static void sendOpenMapItem(int id, int gameItemLowID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2708);
        stream.writeInt(id);
        stream.writeInt(gameItemLowID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2752 with the role id and the block id, both as ints.
     */
    public static void sendRequestPickRes(int id, int blockID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2752);
        stream.writeInt(id);
        stream.writeInt(blockID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id from MyCanvas, then the index and the item type id, all three written as ints.
     */
    public static void sendItemDetial(int index, int itemTypeID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2512);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(index);
        stream.writeInt(itemTypeID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The box item list is named by a low and high id pair written after the box id. The low half
     * comes first here, and other pair-carrying senders in this class mostly follow that order
     * too.
     */
    public static void sendRequestBoxDetail(int id, int boxID, int boxItemListLowId, int boxItemListHighID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2706);
        stream.writeInt(id);
        // the index of box
        stream.writeInt(boxID);
        stream.writeInt(boxItemListLowId);
        stream.writeInt(boxItemListHighID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2038 with the id of the role being looked up. The arena variant below keeps the same
     * layout under 4061.
     */
    public static void sendRoleProperties(int lookUpID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2038);
        stream.writeInt(lookUpID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Identical layout to sendRoleProperties. Only the message id differs, so the choice between
     * them is made by the caller.
     */
    public static void sendRolePropertiesArena(int lookUpID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4061);
        stream.writeInt(lookUpID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Sender id from MyCanvas.player, then the id of the player being asked to trade.
     */
    public static void sendTradeRequest(int byTradeID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2851);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(byTradeID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Same prefix as sendTradeRequest, with one extra accept byte whose values the caller chooses.
     */
    public static void sendReplyTrade(int byTradeID, byte accept) {
        DataStream stream = new DataStream();
        stream.writeHeader(2853);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(byTradeID);
        stream.writeByte(accept);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Sends the item's low and high ids taken from the GameItem, so aitem must not be null.
     * Message 2860 below removes the item with the same layout.
     */
    public static void sendTradeGameItem(GameItem aitem) {
        DataStream stream = new DataStream();
        stream.writeHeader(2859);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(aitem.itemLowID);
        stream.writeInt(aitem.itemHighID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Mirror of sendTradeGameItem under message 2860. The same item fields are read in the same
     * order.
     */
    public static void sendTradeRemoveGameItem(GameItem aitem) {
        DataStream stream = new DataStream();
        stream.writeHeader(2860);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(aitem.itemLowID);
        stream.writeInt(aitem.itemHighID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Writes the player id and the state byte, then puts the client into a loading state.
     */
    public static void sendTradeState(byte state) {
        DataStream stream = new DataStream();
        stream.writeHeader(2858);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(state);
        stream.flush(MyCanvas.socket);
        // Loading is started only after the flush. It is given an empty text and a one-element
        // array holding 2862, handed to CtrlManager's singleton.
        CtrlManager.getInstance().startLoading("",new short[]{2862});
    }

    /**
     * Player id, then the money amount as an int. No sign or range check is made here.
     */
    public static void sendTradeMoney(int money) {
        DataStream stream = new DataStream();
        stream.writeHeader(2861);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(money);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The two writer ids trail the menu index. Callers with nothing to send use the three-argument
     * overload, which fills both with 0.
     */
    public static void sendClickNpcMenu(int id, int npcID, int menuIndex, int writerIDL, int writerIDH) {
        DataStream stream = new DataStream();
        stream.writeHeader(2803);
        stream.writeInt(id);
        // the id of npc, which being clicked
        stream.writeInt(npcID);
        // the index of menu
        stream.writeInt(menuIndex);

        // The low half is written before the high half, matching the parameter order.
        stream.writeInt(writerIDL);
        stream.writeInt(writerIDH);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Delegates with writer ids 0 and 0, so both overloads produce messages of the same length
     * under 2803.
     */
    public static void sendClickNpcMenu(int id, int npcID, int menuIndex) {
        sendClickNpcMenu(id, npcID, menuIndex, 0, 0);
    }

    /**
     * Role id, NPC id and item id, all as ints, under message 2805.
     */
    public static void sendShopItemInfo(int id, int npcID, int gameItemID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2805);
        stream.writeInt(id);
        stream.writeInt(npcID);
        stream.writeInt(gameItemID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The buy count is a byte and is written last, after the three int ids.
     */
    public static void sendBuyItem(int id, int npcID, int itemID, byte buyNumber) {
        DataStream stream = new DataStream();
        stream.writeHeader(2807);
        stream.writeInt(id);
        stream.writeInt(npcID);
        stream.writeInt(itemID);
        stream.writeByte(buyNumber);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Role id, then the slot index as a byte, under 4504.
     */
    public static void sendFetchItem(int id, byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4504);
        stream.writeInt(id);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Role id and NPC id, then the bag index as a byte, under 2808. The layout matches sendBuyItem
     * without the item id.
     */
    public static void sendSellItem(int id, int npcID, byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(2808);
        stream.writeInt(id);
        stream.writeInt(npcID);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }
     /**
      * Message 4502 with the role id and the slot index. It shares its layout with sendFetchItem,
      * which uses 4504.
      */
     public static void sendPutItem(int roleID, byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4502);
        stream.writeInt(roleID);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }
     
    // 创建新角色
    public static void sendRegRole(int accountID, String aName, int aNationID, int aGender) {
        // Account id first, then the name string, then the nation and gender, each written with
        // writeByte.
        DataStream stream = new DataStream();
        stream.writeHeader(2008);
        stream.writeInt(accountID);
        // character name
        stream.writeString(aName);
        stream.writeByte(aNationID);
        stream.writeByte(aGender);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The wire order is player id, skill id, target id, then the centre point as two shorts. This
     * differs from the parameter order, so a new field must be placed against the writes, not the
     * signature.
     */
    public static void sendSkillPacket(int targetActorID, int skillID, int centerX, int centerY) {
        DataStream stream = new DataStream();
        stream.writeHeader(2201);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(skillID);
        stream.writeInt(targetActorID);
        stream.writeShort(centerX);
        stream.writeShort(centerY);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Takes the player id as an argument instead of reading MyCanvas.player, then writes the
     * relive type as a byte.
     */
    public static void sendPlayerRelive(int aPlayerID, int aReliveType) {
        DataStream stream = new DataStream();
        stream.writeHeader(2043);
        stream.writeInt(aPlayerID);
        stream.writeByte(aReliveType);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the player id follows message 2212.
     */
    public static void sendSkillScreenRequest() {
        DataStream stream = new DataStream();
        stream.writeHeader(2212);
        stream.writeInt(MyCanvas.player.id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, skill id as an int, then the type byte.
     */
    public static void sendSkillLevelUp(int MySkillId, byte type) {
        DataStream stream = new DataStream();
        stream.writeHeader(2214);
        stream.writeInt(MyCanvas.player.id);
        // skill upgrade request
        stream.writeInt(MySkillId);
        stream.writeByte(type);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and skill id under 2216, with no type byte, unlike sendSkillLevelUp.
     */
    public static void sendSkillWashPoint(int myskillid) {
        DataStream stream = new DataStream();
        stream.writeHeader(2216);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(myskillid);
        stream.flush(MyCanvas.socket);

    }

    /**
     * The slot id and type are read from the QuickItemKey, so the key must not be null. The item
     * ids are written with the low half first.
     */
    public static void sendQuickKey(QuickItemKey aQuickItemKey, int itemLowerID, int itemHighID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2601);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(aQuickItemKey.quickId);
        stream.writeByte(aQuickItemKey.type);
        stream.writeInt(itemLowerID);
        stream.writeInt(itemHighID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id then skill id under 2217. Same shape as sendSkillWashPoint.
     */
    public static void sendSkillDetail(int skillID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2217);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(skillID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only channel 0 carries the friend's name. For any other channel the message is player id,
     * channel byte and text, and firendName is ignored and may be null.
     */
    public static void sendChatMsg(byte aChatChannel, String firendName, String aMsg) {
        DataStream stream = new DataStream();
        stream.writeHeader(2023);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(aChatChannel);
        // The reader learns whether the name string is present from the channel byte written just
        // before it.
        if (aChatChannel == 0) {
            stream.writeString(firendName);
        }

        stream.writeString(aMsg);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the message text only. No channel byte is written.
     */
    public static void sendChatGM(String aMsg) {
        DataStream stream = new DataStream();
        stream.writeHeader(2051);
        stream.writeInt(MyCanvas.player.id);
        stream.writeString(aMsg);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Sender id, then the looked-up player's id and name, the type byte, and an NPC low and high
     * id pair.
     */
    public static void sendLookUpChatPlayer(int PlayerID, String PlayerName, byte byPlayerType, int NpcLowID, int NpcHighID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2049);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(PlayerID);
        stream.writeString(PlayerName);
        stream.writeByte(byPlayerType);
        stream.writeInt(NpcLowID);
        stream.writeInt(NpcHighID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Both ids come from the caller. The team senders below (2902 to 2904) share this two-int
     * prefix.
     */
    public static void sendTeamRequestJoin(int playerObjectId, int targetPlayerObjectId) {
        DataStream stream = new DataStream();
        stream.writeHeader(2901);
        stream.writeInt(playerObjectId);
        stream.writeInt(targetPlayerObjectId);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Same two-int layout as sendTeamRequestJoin, under 4309.
     */
    public static void sendGuildRequestJoin(int playerObjectId, int targetPlayerObjectId) {
        DataStream stream = new DataStream();
        stream.writeHeader(4309);
        stream.writeInt(playerObjectId);
        stream.writeInt(targetPlayerObjectId);
        stream.flush(MyCanvas.socket);
    }
    /**
     * The wire order is own id, then aJoinTeamID, then aTeamLeadID, then accept. The last two ints
     * are in the reverse of their parameter order, so swapping arguments changes which value the
     * server sees in each position.
     */
    public static void sendReplyGuildJoin(int aTeamLeadID, int aJoinTeamID, byte accept) {
        DataStream stream = new DataStream();
        stream.writeHeader(4329);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(aJoinTeamID);
        stream.writeInt(aTeamLeadID);
        stream.writeByte(accept);
        stream.flush(MyCanvas.socket);
    }
    
    /**
     * The two ids from the caller, then the accept byte.
     */
    public static void sendTeamResponseJoin(int playerObjectId, int targetPlayerObjectId, byte accept) {
        DataStream stream = new DataStream();
        stream.writeHeader(2902);
        stream.writeInt(playerObjectId);
        stream.writeInt(targetPlayerObjectId);
        stream.writeByte(accept);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Two ints, the same layout as the join request, under 2903.
     */
    public static void sendTeamDissmiss(int playerObjectId, int targetPlayerObjectId) {
        DataStream stream = new DataStream();
        stream.writeHeader(2903);
        stream.writeInt(playerObjectId);
        stream.writeInt(targetPlayerObjectId);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Two ints under 2904. The target id is written second.
     */
    public static void sendTeamChangeLeader(int playerObjectId, int targetPlayerObjectId) {
        DataStream stream = new DataStream();
        stream.writeHeader(2904);
        stream.writeInt(playerObjectId);
        stream.writeInt(targetPlayerObjectId);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, then the NPC id, under 2801.
     */
    public static void sendRequestNpc(int npcID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2801);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(npcID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the NPC id. No player id is written for this request.
     */
    public static void sendRequestTaskAcceptList(int npcID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2967);
        stream.writeInt(npcID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, then the code as a string.
     */
    public static void sendExchangeEvent(String code) {
        DataStream stream = new DataStream();
        stream.writeHeader(2816);
        stream.writeInt(MyCanvas.player.id);
        stream.writeString(code);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and one byte named time, under 2127.
     */
    public static void sendReqActivityList(byte time) {
        DataStream stream = new DataStream();
        stream.writeHeader(2127);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(time);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the activity id under 2129.
     */
    public static void sendReqActivityDetail(int id) {
        DataStream stream = new DataStream();
        stream.writeHeader(2129);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id then task id. The other task senders up to 2960 begin with the same player id
     * prefix.
     */
    public static void sendAddTask(int taskID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2951);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(taskID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the player id follows 2954.
     */
    public static void sendAddTaskList() {
        DataStream stream = new DataStream();
        stream.writeHeader(2954);
        stream.writeInt(MyCanvas.player.id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and task id under 2956.
     */
    public static void sendTaskPopuse(int taskID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2956);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(taskID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, NPC id, task id, in that order.
     */
    public static void sendTaskDetail(int npcID, int taskID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2958);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(npcID);
        stream.writeInt(taskID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Same layout as sendAddTask but with id 2953.
     */
    public static void sendGiveUpTask(int taskID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2953);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(taskID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The choice byte sits between the NPC id and the item id, so the item id is sent even when
     * the caller passes a value it does not use.
     */
    public static void sendFinishTask(int npcID, byte isSel, int itemID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2952);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(npcID);
        stream.writeByte(isSel);
        stream.writeInt(itemID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and NPC id under 2960.
     */
    public static void sendLookUpAwardItem(int npcID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2960);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(npcID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The id is given by the caller, followed by one settings byte.
     */
    public static void sendPlayerSetting(int id, byte set) {
        DataStream stream = new DataStream();
        stream.writeHeader(2052);
        stream.writeInt(id);
        stream.writeByte(set);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Sends the player id and NPC id, then starts loading with a one-element array holding 2054,
     * in the same way as sendTradeState.
     */
    public static void sendFindPath(int npcID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2053);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(npcID);
        stream.flush(MyCanvas.socket);
        // Started after the flush, with an empty text, on CtrlManager's singleton.
        CtrlManager.getInstance().startLoading("",new short[]{2054});
    }

    /**
     * Login message 4 carries the server id, the account name and password, then the two client
     * versions in the same order as sendCreateAccountMsg.
     */
    public static void sendAccountLogin(int serverID,
            String accountName, String accountPassword) {
        // Prints the account name through Utils.println before anything is written. Only the name
        // is printed; the password is not.
        Utils.println("accountName::::::"+accountName);

        DataStream stream = new DataStream();
        stream.writeHeader(4);
        stream.writeInt(serverID);
        stream.writeString(accountName);
        stream.writeString(accountPassword);
        // current version
        stream.writeShort(MyCanvas.VERSION_NOW);
        stream.writeShort(MyCanvas.VERSION_OLD);
        stream.flush(MyCanvas.socket);
    }

    public static void sendSelectActor(int accountID, int actorID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2009);
        stream.writeInt(accountID);
        stream.writeInt(actorID);
        stream.flush(MyCanvas.socket);
    }
    
     // 修理装备
    public static void sendRepairEquip(byte repairType, byte itemType, byte itemPos) {
        
        DataStream stream = new DataStream();
        // Player id, then the repair type, item type and item position, each as a byte.
        stream.writeHeader(2529);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(repairType);
        stream.writeByte(itemType);
        stream.writeByte(itemPos);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, then the name string, then the flag byte.
     */
    public static void sendAddFriend(String temp, byte flag) {
        DataStream stream = new DataStream();
        stream.writeHeader(3051);
        stream.writeInt(MyCanvas.player.id);
        stream.writeString(temp);
        stream.writeByte(flag);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the name string under 3053.
     */
    public static void sendDelFriend(String friendName) {
        DataStream stream = new DataStream();
        stream.writeHeader(3053);
        stream.writeInt(MyCanvas.player.id);
        stream.writeString(friendName);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the player id follows 3057.
     */
    public static void sendAddFriendAll() {
        DataStream stream = new DataStream();
        stream.writeHeader(3057);
        stream.writeInt(MyCanvas.player.id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the item place byte under 2530.
     */
    public static void sendUnBindItem(byte itemPlace) {
        DataStream stream = new DataStream();
        stream.writeHeader(2530);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(itemPlace);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Like sendUnBindItem, with the item id appended as an int.
     */
    public static void sendBindItem(byte itemPlace, int itemID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2531);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(itemPlace);
        stream.writeInt(itemID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and a flag byte under 4006.
     */
    public static void sendGetTitleList(byte flag) {
        DataStream stream = new DataStream();
        stream.writeHeader(4006);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(flag);
        stream.flush(MyCanvas.socket);
    }

    public static void sendChangeTitleName(int id, byte flag) {
        DataStream stream = new DataStream();
        // The title id is written with writeShort. For example, 70000 goes out as 4464, as in
        // sendCreateAccountMsg.
        stream.writeHeader(4002);
        stream.writeInt(MyCanvas.player.id);
        stream.writeShort(id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, the title id as a short, then the isGoal byte.
     */
    public static void sendCheckTitleDetail(int id, byte isGoal) {
        DataStream stream = new DataStream();
        stream.writeHeader(4004);
        stream.writeInt(MyCanvas.player.id);
        stream.writeShort(id);
        stream.writeByte(isGoal);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the player id follows 4008.
     */
    public static void sendDelTitleName() {
        DataStream stream = new DataStream();
        stream.writeHeader(4008);
        stream.writeInt(MyCanvas.player.id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 8 with no body at all.
     */
    public static void sendVisitorRegisterMsg() {
        DataStream stream = new DataStream();
        stream.writeHeader(8);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The id as an int, then both version numbers as shorts, current first.
     */
    public static void sendRequestResVersionTable(int id, int currentVersion, int oldVersion) {
        DataStream stream = new DataStream();
        stream.writeHeader(4201);
        stream.writeInt(id);
        stream.writeShort(currentVersion);
        stream.writeShort(oldVersion);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The resource id is written with writeShort after the int id.
     */
    public static void sendRequestRes(int id, int resID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4203);
        stream.writeInt(id);
        stream.writeShort(resID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, rival id, then the robot flag byte.
     */
    public static void sendRequestArena(int rivalID, byte isRobot) {
        DataStream stream = new DataStream();
        stream.writeHeader(4051);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(rivalID);
        stream.writeByte(isRobot);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, the match id, then the agree byte.
     */
    public static void sendArenaMatch(int id, byte agree) {
        DataStream stream = new DataStream();
        stream.writeHeader(4053);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(id);
        stream.writeByte(agree);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the index byte under 4103.
     */
    public static void sendRequestRankList(byte imageIndex) {
        DataStream stream = new DataStream();
        stream.writeHeader(4103);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(imageIndex);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the player id follows 4603.
     */
    public static void sendRequestPetMGR() {
        DataStream stream = new DataStream();
        stream.writeHeader(4603);
        stream.writeInt(MyCanvas.player.id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the pet index byte. The release and add-properties senders below use the same
     * layout under other ids.
     */
    public static void sendRequestPetChageState(byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4605);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    public static void sendRequestPetRelease(byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4608);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 4610 writes MyCanvas.player.id in both the first and second int positions, then the
     * pet index byte.
     */
    public static void sendRequestPetProperties(byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4610);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    public static void sendRequestPetAddProperties(byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4612);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Sends the pet index and then exactly nine point values, so addPoint must hold at least nine
     * entries.
     */
    public static void sendRequestPetPoint(byte index, short[] addPoint) {
        DataStream stream = new DataStream();
        stream.writeHeader(4614);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        // The cast keeps the low 8 bits and the mask turns them into 0 to 255. For example, 300
        // becomes 44, and -1 becomes 255.
        stream.writeByte(0xFF & (byte) addPoint[0]);
        stream.writeByte(0xFF & (byte) addPoint[1]);
        stream.writeByte(0xFF & (byte) addPoint[2]);
        stream.writeByte(0xFF & (byte) addPoint[3]);
        stream.writeByte(0xFF & (byte) addPoint[4]);
        stream.writeByte(0xFF & (byte) addPoint[5]);
        stream.writeByte(0xFF & (byte) addPoint[6]);
        stream.writeByte(0xFF & (byte) addPoint[7]);
        stream.writeByte(0xFF & (byte) addPoint[8]);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, pet index, then the coin flag byte.
     */
    public static void sendRequestResetPet(byte index, byte isCoin) {
        DataStream stream = new DataStream();
        stream.writeHeader(4617);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        stream.writeByte(isCoin);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Note the id 4616, which is one below sendRequestResetPet's 4617, although this method comes
     * after it.
     */
    public static void sendRequestCleanPoint(byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4616);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    public static void sendRequestPetEquipment(byte selectindex) {
        DataStream stream = new DataStream();
        stream.writeHeader(4622);
        stream.writeInt(MyCanvas.player.id);
        // When MyCanvas.TargetPlayerId is 0, the player's own id is sent in the second slot. Any
        // other value sends that target's id instead.
        if (MyCanvas.TargetPlayerId == 0) {
            stream.writeInt(MyCanvas.player.id);
        } else {
            stream.writeInt(MyCanvas.TargetPlayerId);
        }
        stream.writeByte(selectindex);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and then three bytes in the order forward type, back type, selected index.
     */
    public static void sendRequestPetEquipItem(byte forwardEquipType, byte backcurrentType, byte selectindex) {
        DataStream stream = new DataStream();
        stream.writeHeader(4624);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(forwardEquipType);
        stream.writeByte(backcurrentType);
        stream.writeByte(selectindex);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the slot index byte under 4631.
     */
    public static void sendRequestOpenSkillSlot(byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4631);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The skill id is written with writeShort, after the part byte.
     */
    public static void sendRequestClearSkill(byte part, short skillID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4633);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(part);
        stream.writeShort(skillID);
        stream.flush(MyCanvas.socket);
    }
    
    /**
     * The player id is given by the caller, not read from MyCanvas. Otherwise the layout matches
     * sendRequestClearSkill.
     */
    public static void sendPetSkillDetal(int playerID,byte part, short skillID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4635);
        stream.writeInt(playerID);
        stream.writeByte(part);
        stream.writeShort(skillID);
        stream.flush(MyCanvas.socket);
    }
    
    /**
     * Only the player id follows 4637.
     */
    public static void sendPetExpandList() {
        DataStream stream = new DataStream();
        stream.writeHeader(4637);
        stream.writeInt(MyCanvas.player.id);
        stream.flush(MyCanvas.socket);
    }
    
    /**
     * Player id and an index byte under 4639.
     */
    public static void sendPetAddPro(byte index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4639);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the receiver name string under 4151.
     */
    public static void sendCheckMailIsFull(String aReceiveName) {
        DataStream stream = new DataStream();
        stream.writeHeader(4151);
        stream.writeInt(MyCanvas.player.id);
        stream.writeString(aReceiveName);
        stream.flush(MyCanvas.socket);
    }

    /**
     * After the ids, names and title, each optional part is sent as a presence byte followed by
     * its value only when that byte is 1. The order is content, money, item.
     */
    public static void sendMail(int code, int receiveRoleID, String receiveName, String mailTitle, String mailContent, int money, byte itemPlace) {
        DataStream stream = new DataStream();
        stream.writeHeader(4153);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(code);
        stream.writeInt(receiveRoleID);

        stream.writeString(receiveName);
        stream.writeString(mailTitle);

        int itemTemp = 0;
        // Both a null and an empty content count as no content, so the flag stays 0 and no string
        // is sent.
        if (mailContent == null || mailContent.equals("")) {

        } else {
            itemTemp = 1;
        }

        // 邮件内容
        stream.writeByte(itemTemp);
        if (itemTemp == 1) {
            stream.writeString(mailContent);
        }
        // The flag is reused and must be reset before each test, or a 1 from an earlier part would
        // send the next part's value.
        itemTemp = 0;
        // Only positive money is sent. A value of 0 or below gives flag 0, and the amount is left
        // out.
        if (money > 0) {
            itemTemp = 1;
        }
        // 是否存在金钱
        stream.writeByte(itemTemp);
        if (itemTemp == 1) {
            stream.writeInt(money);
        }

        itemTemp = 0;
        // An item place of -1 or lower means no item. For example, -1 gives flag 0 only, while 3
        // gives flag 1 followed by the byte 3.
        if (itemPlace > -1) {
            itemTemp = 1;
        }
        // 是否存在物品
        stream.writeByte(itemTemp);
        if (itemTemp == 1) {
            stream.writeByte(itemPlace);
        }

        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the player id follows 4155.
     */
    public static void sendRequestMailList() {
        DataStream stream = new DataStream();
        stream.writeHeader(4155);
        stream.writeInt(MyCanvas.player.id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and mail index as an int. The delete, store and fetch senders below share this
     * layout.
     */
    public static void sendCheckMailInfo(int index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4157);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(index);
        stream.flush(MyCanvas.socket);
    }

    public static void sendDelMail(int index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4161);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the player id follows 4163.
     */
    public static void sendDelMailReadAll() {
        DataStream stream = new DataStream();
        stream.writeHeader(4163);
        stream.writeInt(MyCanvas.player.id);
        stream.flush(MyCanvas.socket);
    }

    public static void sendMailStore(int index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4165);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(index);
        stream.flush(MyCanvas.socket);
    }

    public static void sendFetchMailItem(int index) {
        DataStream stream = new DataStream();
        stream.writeHeader(4167);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The item is identified by index and a low and high id pair, with the fetch byte written
     * last.
     */
    public static void sendTeamDropItem(int index, int lowID, int highID, byte fetch) {
        DataStream stream = new DataStream();
        stream.writeHeader(4222);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(index);
        stream.writeInt(lowID);
        stream.writeInt(highID);
        stream.writeByte(fetch);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the item id, with no player id.
     */
    public static void sendTeamDropItemDetail(int itemID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4223);
        stream.writeInt(itemID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Package-private, unlike the rest, so it is callable only from inside ixvobex. It sends the
     * id and the mode as a byte.
     */
    static void sendChangeAttackMode(int id, int mode) {
        DataStream stream = new DataStream();
        stream.writeHeader(2073);
        stream.writeInt(id);
        stream.writeByte(mode);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The first int is taken from the caller, then the guild name string.
     */
    public static void sendCreateGuild(int myGuildID, String myGuildName) {
        DataStream stream = new DataStream();
        stream.writeHeader(4311);
        stream.writeInt(myGuildID);
        stream.writeString(myGuildName);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The id, then the page byte.
     */
    public static void sendRequestGuildList(int myGuidlID, byte page) {
        DataStream stream = new DataStream();
        stream.writeHeader(4316);
        stream.writeInt(myGuidlID);
        stream.writeByte(page);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Two ints: the caller's id, then the guild id to join.
     */
    public static void sendRequestJoinGuild(int myGuidlID, int gID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4307);
        stream.writeInt(myGuidlID);
        stream.writeInt(gID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * A single int under 4308.
     */
    public static void sendRequestCancelJoinGuild(int myGuidlID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4308);
        stream.writeInt(myGuidlID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2108 with a single int.
     */
    public static void sendRolePropertiesSocial(int index) {
        DataStream stream = new DataStream();
        stream.writeHeader(2108);
        stream.writeInt(index);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The player id and the amount as ints.
     */
    public static void sendRequestUnionContribute(int playerID, int exp) {
        DataStream stream = new DataStream();
        stream.writeHeader(4315);
        stream.writeInt(playerID);
        stream.writeInt(exp);
        stream.flush(MyCanvas.socket);
    }

    public static void sendRequestUnionMemberList(int playerID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4313);
        stream.writeInt(playerID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, the target's name string, then the position byte.
     */
    public static void sendRequestUnionDegreeChange(int playerID, String playerName, byte position) {
        DataStream stream = new DataStream();
        stream.writeHeader(4310);
        stream.writeInt(playerID);
        stream.writeString(playerName);
        stream.writeByte(position);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the member name. The refuse and accept senders below reuse this layout under
     * 4305 and 4306.
     */
    public static void sendRequestUnionKickMember(int playerID, String playerName) {
        DataStream stream = new DataStream();
        stream.writeHeader(4301);
        stream.writeInt(playerID);
        stream.writeString(playerName);
        stream.flush(MyCanvas.socket);
    }

    public static void sendUnionCheckApplication(int playerID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4303);
        stream.writeInt(playerID);
        stream.flush(MyCanvas.socket);
    }

    public static void sendUnionRefuseApplication(int playerID, String playerName) {
        DataStream stream = new DataStream();
        stream.writeHeader(4305);
        stream.writeInt(playerID);
        stream.writeString(playerName);
        stream.flush(MyCanvas.socket);
    }

    public static void sendUnionAcceptApplication(int playerID, String playerName) {
        DataStream stream = new DataStream();
        stream.writeHeader(4306);
        stream.writeInt(playerID);
        stream.writeString(playerName);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and guild id, both as ints.
     */
    public static void sendRequestUnionInfo(int playerID, int gid) {
        DataStream stream = new DataStream();
        stream.writeHeader(4320);
        stream.writeInt(playerID);
        stream.writeInt(gid);
        stream.flush(MyCanvas.socket);
    }

    /**
     * A single int under 4324.
     */
    public static void sendRequestUnionQuit(int playerID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4324);
        stream.writeInt(playerID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, then three bytes: class, page index and count.
     */
    public static void sendRequestVipShopInfo(int playerId, byte itemClass, byte pageIndex, byte num) {
        DataStream stream = new DataStream();
        stream.writeHeader(4402);
        stream.writeInt(playerId);
        stream.writeByte(itemClass);
        stream.writeByte(pageIndex);
        stream.writeByte(num);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and item id under 4404.
     */
    public static void sendRequestVipShopItemCheck(int playerId, int itemID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4404);
        stream.writeInt(playerId);
        stream.writeInt(itemID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The class byte sits between the player id and the item id, and the count byte is written
     * last.
     */
    public static void sendRequestVipShopBuy(int playerId, byte itemClass, int itemID, byte num) {
        DataStream stream = new DataStream();
        stream.writeHeader(4405);
        stream.writeInt(playerId);
        stream.writeByte(itemClass);
        stream.writeInt(itemID);
        stream.writeByte(num);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Only the player id follows 4406.
     */
    public static void sendRequestVipShopType(int playerId) {
        DataStream stream = new DataStream();
        stream.writeHeader(4406);
        stream.writeInt(playerId);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, then the account name and password strings, in that order.
     */
    public static void sendRequestAccountChange(int playerID, String accountName, String accountPassword) {
        DataStream stream = new DataStream();
        stream.writeHeader(2087);
        stream.writeInt(playerID);
        stream.writeString(accountName);
        stream.writeString(accountPassword);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, then the old password and then the new one.
     */
    public static void sendRequestPasswordChange(int playerID, String accountPassword, String newPassword) {
        DataStream stream = new DataStream();
        stream.writeHeader(2088);
        stream.writeInt(playerID);
        stream.writeString(accountPassword);
        stream.writeString(newPassword);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 11 with an empty body.
     */
    public static void sendRequestListCancelMsg() {
        DataStream stream = new DataStream();
        stream.writeHeader(11);
        stream.flush(MyCanvas.socket);

    }

    /**
     * A single int under 4452.
     */
    public static void sendRequestVipMenu(int playerID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4452);
        stream.writeInt(playerID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and function id under 4455. The recharge sender below has the same layout under
     * 4453.
     */
    public static void sendRequestVipFunctionMenu(int playerID, int functionID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4455);
        stream.writeInt(playerID);
        stream.writeInt(functionID);
        stream.flush(MyCanvas.socket);
    }

    public static void sendRequestVipRecharge(int playerID, int functionID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4453);
        stream.writeInt(playerID);
        stream.writeInt(functionID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The function id is written with writeShort here, unlike the int used by the VIP menu
     * senders.
     */
    public static void sendRequestAccountBind(int playerID, int functionID, String accountName) {
        DataStream stream = new DataStream();
        stream.writeHeader(2098);
        stream.writeInt(playerID);
        stream.writeShort(functionID);
        stream.writeString(accountName);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, then the teammate id.
     */
    public static void sendRequestTaskShare(int playerID, int TeammateID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2963);
        stream.writeInt(playerID);
        stream.writeInt(TeammateID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The teammate id is written first, then the player id and the task id.
     */
    public static void sendAcceptTaskShare(int teammateID, int playerID, int taskID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2965);
        stream.writeInt(teammateID);
        stream.writeInt(playerID);
        stream.writeInt(taskID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Three ints in the order player id, image id, target id.
     */
    public static void sendClickTranspot(int playerID, int IamgeID, int targetPlayerID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2102);
        stream.writeInt(playerID);
        stream.writeInt(IamgeID);
        stream.writeInt(targetPlayerID);
        stream.flush(MyCanvas.socket);

    }

    /**
     * Player id and page index as ints.
     */
    public static void sendClickNotice(int playerID, int pageIndex) {
        DataStream stream = new DataStream();
        stream.writeHeader(2106);
        stream.writeInt(playerID);
        stream.writeInt(pageIndex);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The jump target is two shorts, x then y, after the player id.
     */
    public static void sendPlayerJumpPos(int playerID, short jumpToX, short jumpToY) {
        DataStream stream = new DataStream();
        stream.writeHeader(2036);
        stream.writeInt(playerID);
        stream.writeShort(jumpToX);
        stream.writeShort(jumpToY);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2110 with no body.
     */
    public static void sendReqPing() {
        DataStream stream = new DataStream();
        stream.writeHeader(2110);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Writes the player id, then MyCanvas.serverID with writeByte. It therefore needs both the
     * player and the server id to be set.
     */
    public static void LoginAgion() {
        DataStream stream = new DataStream();
        stream.writeHeader(14);
        stream.writeInt(MyCanvas.player.id);
        stream.writeByte(MyCanvas.serverID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2112 with a single int.
     */
    public static void sendRequestChangeCharactor(int id) {
        DataStream stream = new DataStream();
        stream.writeHeader(2112);
        stream.writeInt(id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2113 with a single int.
     */
    public static void sendRequestSceneNpc(int id) {
        DataStream stream = new DataStream();
        stream.writeHeader(2113);
        stream.writeInt(id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 2115 with a single int.
     */
    public static void sendRequestAroundPlayer(int id) {
        DataStream stream = new DataStream();
        stream.writeHeader(2115);
        stream.writeInt(id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 4063 with a single int.
     */
    public static void sendRequestArenaScore(int id) {
        DataStream stream = new DataStream();
        stream.writeHeader(4063);
        stream.writeInt(id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Message 4482 with a single int.
     */
    public static void sendRequestPlayerRideOff(int id) {
        DataStream stream = new DataStream();
        stream.writeHeader(4482);
        stream.writeInt(id);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The parameters list the high id before the low id, but the wire order is item id, low id,
     * then high id.
     */
    public static void sendReqItemExpire(int itemID, int itemHighID, int itemLowID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2535);
        stream.writeInt(itemID);
        stream.writeInt(itemLowID);
        stream.writeInt(itemHighID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The id, then the monster id.
     */
    public static void sendEnterBattleField(int id, int monsterID) {
        DataStream stream = new DataStream();
        stream.writeHeader(4068);
        stream.writeInt(id);
        stream.writeInt(monsterID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and two int prices, then three strings in the order card number, card password,
     * contact information.
     */
    public static void sendReqestCharge(int playerID, int orderPriceSK, int orderPriceRMB, String cardNum, String cardPassword, String contactInformation) {
        DataStream stream = new DataStream();
        stream.writeHeader(4465);
        stream.writeInt(playerID);
        stream.writeInt(orderPriceSK);
        stream.writeInt(orderPriceRMB);
        stream.writeString(cardNum);
        stream.writeString(cardPassword);
        stream.writeString(contactInformation);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id, then the low and high item ids in that order.
     */
    public static void sendActiveItem(int itemLowID, int itemHighID) {
        DataStream stream = new DataStream();
        stream.writeHeader(2538);
        stream.writeInt(MyCanvas.player.id);
        stream.writeInt(itemLowID);
        stream.writeInt(itemHighID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the cost byte under 4620.
     */
    public static void sendPetResetXinge(int playerID,byte isChost) {
        DataStream stream = new DataStream();
        stream.writeHeader(4620);
        stream.writeInt(playerID);
        stream.writeByte(isChost);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Player id and the cost byte under 4620.
     */
    public static void sendPetResetPingzhi(int playerID,byte isChost) {
        DataStream stream = new DataStream();
        stream.writeHeader(4620);
        stream.writeInt(playerID);
        stream.writeByte(isChost);
        stream.flush(MyCanvas.socket);
    }

    /**
     * The same layout as the two senders above, under 4625.
     */
    public static void sendPetResetLingxing(int playerID,byte isChost) {
        DataStream stream = new DataStream();
        stream.writeHeader(4625);
        stream.writeInt(playerID);
        stream.writeByte(isChost);
        stream.flush(MyCanvas.socket);
    }
     /**
      * Player id, request byte, then the name string.
      */
     public static void sendRequestPet(int playerID,byte request,String name) {
        DataStream stream = new DataStream();
        stream.writeHeader(4618);
        stream.writeInt(playerID);
        stream.writeByte(request);
        stream.writeString(name);
        stream.flush(MyCanvas.socket);
    }
    
    /**
     * Player id, then the pet type and type bytes under 4626.
     */
    public static void sendPetLevelupJinghua(int playerID,byte pettype,byte type) {
        DataStream stream = new DataStream();
        stream.writeHeader(4626);
        stream.writeInt(playerID);
        stream.writeByte(pettype);
        stream.writeByte(type);
        stream.flush(MyCanvas.socket);
    }
    
    /**
     * Same layout as sendPetLevelupJinghua, under 4621.
     */
    public static void sendPetXiping(int playerID,byte pettype,byte type) {
        DataStream stream = new DataStream();
        stream.writeHeader(4621);
        stream.writeInt(playerID);
        stream.writeByte(pettype);
        stream.writeByte(type);
        stream.flush(MyCanvas.socket);
    }
    
    /**
     * Player id, then the index and position bytes.
     */
    public static void sendFeeding(int playerID,byte index,byte pos) {
        DataStream stream = new DataStream();
        stream.writeHeader(4601);
        stream.writeInt(playerID);
        stream.writeByte(index);
        stream.writeByte(pos);
        stream.flush(MyCanvas.socket);
    }
    
     /**
      * After the filter bytes and the page short, the name is sent only when isActivePlayerName is
      * 1.
      */
     public static void sendFindGoods(int playerID,byte masterID , byte sonID , byte qulityID , byte equipQulity,short page,byte isActivePlayerName, String playerName ) {
        DataStream stream = new DataStream();
        stream.writeHeader(5110);
        stream.writeInt(playerID);
        stream.writeByte(masterID);
        stream.writeByte(sonID);
        stream.writeByte(qulityID);
        stream.writeByte(equipQulity);
        stream.writeShort(page);
        stream.writeByte(isActivePlayerName);
        // Any value other than 1 leaves the name out, so the receiver must read the flag before
        // expecting a string.
        if (isActivePlayerName == 1) {
            stream.writeString(playerName);
        }
        // The name is saved in ConsignmentStoreScreen.surchMess whatever the flag says and before
        // the flush, so the screen keeps the last name passed in, even a null.
        ConsignmentStoreScreen.surchMess = playerName;
        stream.flush(MyCanvas.socket);
    }
     
     /**
      * Message 5108 writes the button index, the goods high then low id, the invest index and
      * type, the level byte and page short. The search text comes only when isSearch is 1.
      */
     public static void sendBuyGoods(int myplayerId, byte activeBtnIndex, int goodInfoHight, int goodInfoLow,
            byte investIndex, byte type,byte myLevel,short currentPageIndex,byte isSearch, String topBro) {
     DataStream stream = new DataStream();
        stream.writeHeader(5108);
        stream.writeInt(myplayerId);
        stream.writeByte(activeBtnIndex);
        stream.writeInt(goodInfoHight);
        stream.writeInt(goodInfoLow);
        stream.writeByte(investIndex);
        stream.writeByte(type);
        
        stream.writeByte(myLevel);
        stream.writeShort(currentPageIndex);
        
         stream.writeByte(isSearch);
         // With isSearch other than 1, topBro is neither written nor read, so it may be null.
         if(isSearch ==1){
        stream.writeString(topBro);
         }
         stream.flush(MyCanvas.socket);
    }
     
     /**
      * Player id, two bytes, then the high id before the low id.
      */
     public static void sendSeeGoods(int myplayerId, byte nowShowInfoIndex, byte type,int idHight,int idLow) {
      DataStream stream = new DataStream();
        stream.writeHeader(5112);
        stream.writeInt(myplayerId);
        stream.writeByte(nowShowInfoIndex);
        stream.writeByte(type);
        stream.writeInt(idHight);
        stream.writeInt(idLow);
        stream.flush(MyCanvas.socket);
    }
     
     /**
      * Player id and the type byte under 5117.
      */
     public static void sendMyGoods(int myplayerId, byte type) {
      DataStream stream = new DataStream();
        stream.writeHeader(5117);
        stream.writeInt(myplayerId);
        stream.writeByte(type);
        stream.flush(MyCanvas.socket);
    }
     
     
    /**
     * Player id, the goods index byte, then the count and the consignment id as ints.
     */
    public static void sendAddGoods(int myplayerId, byte myGoodIndex, int intvestCount, int playerSelectConsignmentID){
    DataStream stream = new DataStream();
        stream.writeHeader(5102);
        stream.writeInt(myplayerId);
        stream.writeByte(myGoodIndex);
        stream.writeInt(intvestCount);
        stream.writeInt(playerSelectConsignmentID);
        stream.flush(MyCanvas.socket);
    }
    
    /**
     * Sends the item's buy/sell low and high ids, not itemLowID and itemHighID, so item must carry
     * the consignment ids and must not be null.
     */
    public static void sendCancelGoods(int myplayerId, byte myGoodIndex, GameItem item){
     DataStream stream = new DataStream();
        stream.writeHeader(5104);
        stream.writeInt(myplayerId);
        stream.writeByte(myGoodIndex);
        stream.writeInt(item.itemBuySell_LowID);
        stream.writeInt(item.itemBuySell_HighID);
        stream.flush(MyCanvas.socket);
    }

    /**
     * Appends the path straight after the channel.url value with no separator, so that value must
     * end in one. With base B it gives B + "loginucsid?sid=S&area=C&serverid=I". If the setting is
     * missing, StringBuffer appends the text "null".
     */
    public static String makeUrlUcCheckSid(String sid, int channelID,String serverIndex) {
        StringBuffer url = new StringBuffer();
        url.append(getSetting("channel.url"));
        url.append("loginucsid");
        url.append('?');
        url.append("sid=").append(sid).append('&');
        url.append("area=").append(channelID).append('&');
        url.append("serverid=").append(serverIndex);
        return url.toString();
    }
    
    /**
     * Same base as the other builders, followed by the fixed path loginucup and no query.
     */
    public static String makeUrlUcCheckLogin() {
        StringBuffer url = new StringBuffer();
        url.append(getSetting("channel.url"));
        url.append("loginucup");
        return url.toString();
    }
    
    /**
     * The channel.url value followed by login_djoy_token.
     */
    public static String makeUrlDJoyLogin() {
        StringBuffer url = new StringBuffer();
        url.append(getSetting("channel.url"));
        url.append("login_djoy_token");
        return url.toString();
    }

    /**
     * The channel.url value followed by pay_yp.
     */
    public static String makeUrlYiBaoCharge() {
        StringBuffer url = new StringBuffer();
        url.append(getSetting("channel.url"));
        url.append("pay_yp");
        return url.toString();
    }
      /**
       * The channel.url value followed by login_91_sid. Like the others, it reads the setting on
       * each call, so a value put into settings later takes effect.
       */
      public static String makeUrl91Login() {
        StringBuffer url = new StringBuffer();
        url.append(getSetting("channel.url"));
        url.append("login_91_sid");
        return url.toString();
    }

}
