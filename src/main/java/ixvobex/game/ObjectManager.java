/*
 * Keeps the client's picture of the world around the local player, fed by server packets. Objects
 * near enough to draw are held in full in gameObjects; those only in the server's sync range are
 * kept as position-only ObjectInfo records in objectInfoList; portals sit in their own list. Each
 * handler looks an object up by id and then updates it, creates it, or records, upgrades or drops
 * a brief record, based on the distance level from updateViewLevel. Missing details are requested
 * in batches through packet 2025, and onMyRoleMove runs the same sorting again after the player
 * moves. A cache of monster configurations keyed by config id lets a monster be built locally
 * without a request, and the on-screen role cap is counted in GameMap.numRoleObjects.
 */
package ixvobex.game;

import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.graphics.ImageEx;
import com.jalrofen.sking.network.DataStream;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Assert;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.hud.HitEffectASpriteInstance;
import ixvobex.windows.CompanionBagScreen;

public class ObjectManager {

    /**
     * The levels are ordered so that a smaller value means nearer to the player; the code tests
     * them with <= and >. Level 1 is inside viewScopeClient, level 2 is between the two radii, and
     * level 3 is beyond viewScopeServer.
     */
    public final static byte VIEW_LEVEL_IN_C_EYE_SCOPE = 1;      // 客户端视野范围
    public final static byte VIEW_LEVEL_IN_S_EYE_SCOPE = 2;      // 服务器视野范围
    public final static byte VIEW_LEVEL_OUT_S_EYE_SCOPE = 3;     // 超出视野范围

    /**
     * Both radii are compared with distanceFastFx results in updateViewLevel and isInViewScope.
     * The client radius must stay below the server radius, or no position can ever get level 2.
     */
    public int viewScopeClient = 35584;     // 显示范围(人物刚进入视野 move 之前半径)
    public int viewScopeServer = 51456;     // 服务器同步范围


    /**
     * Returns the instance built when the class loads. The public constructor can still make other
     * instances, but those share the GameMap static state with it.
     */
    public static ObjectManager getInstance() {
        return INSTANCE;
    }

    /**
     * Holds the objects that have full data. Lookups, per-frame update and the minimap read this
     * list, while drawing goes through GameMap.drawList. An id should not be in both this list and
     * objectInfoList; createObject and createMonsterFromConfigure remove the brief record once the
     * full object exists.
     */
    public Vector gameObjects;   // 屏幕上显示的 GameObject 列表
    /**
     * Each record holds an id, a world position, a type and a monster config id. The records are
     * painted on the minimap, and onMyRoleMove upgrades them to full objects once they come inside
     * the client radius.
     */
    public Vector objectInfoList;// 只在服务器身边显示信息的对象列表
    public Vector portals;  // travel
    /**
     * Scratch buffer that addObject reuses for the ids it will request. Its length of 100 limits
     * how many entries one packet can add; addObject clamps the count to this.
     */
    int[] newObjects = new int[100];
    /**
     * Scratch buffer for the ids that onMyRoleMove requests; that scan stops once the buffer is
     * full.
     */
    private int[] objects = new int[100];
    /**
     * Maps an Integer config id to the MonsterConfigure stored the first time onUpdateSceneObject
     * sees that id. It is emptied only by clearMonsterConfigure.
     */
    private Hashtable monsterConfigureTable = new Hashtable();
    /**
     * A reused vector, so that painting the minimap allocates nothing; paintRadar copies a world
     * position into it before clamping, which leaves the object's own position untouched.
     */
    private Vector2dFx clampPosition = new Vector2dFx();

    private static ObjectManager INSTANCE = new ObjectManager();

    public ObjectManager() {
        this.gameObjects = new Vector();
        this.objectInfoList = new Vector();
        this.portals = new Vector();
    }

    /**
     * Packet 2025 is laid out as the header, the player id as an int, the count as a short, and
     * then each id as an int. For example, ids {7, 9} with a count of 2 send player id, 2, 7, 9.
     * Only the first numAccount entries of the array are read, so stale values after them do no
     * harm, and a count of zero sends nothing.
     */
    private void sendObjectDetailRequest(int[] accountList, int numAccount) {

        if (numAccount > 0) {   // 有需要请求详细信息的对象时才发包请求.
            DataStream pDetail = new DataStream();
            pDetail.writeHeader(2025);
            pDetail.writeInt(MyCanvas.player.id);
            pDetail.writeShort(numAccount);

            for (int i = 0; i < numAccount; i++) {
                pDetail.writeInt(accountList[i]);
            }
            pDetail.flush(MyCanvas.socket);
        }
    }

    /**
     * Same packet 2025 layout with a fixed count of 1. Unlike the batch form, it always sends.
     */
    private void sendObjectDetailRequest(int accountList) {

        DataStream pDetail = new DataStream();
        pDetail.writeHeader(2025);
        pDetail.writeInt(MyCanvas.player.id);
        pDetail.writeShort(1);

        pDetail.writeInt(accountList);
        pDetail.flush(MyCanvas.socket);

    }

    //怪物移动包
    public void onMonsterMove(Packet p) {

        // The speed is read as an unsigned byte, so it ranges from 0 to 255. The target is a world
        // position given as two shorts.
        int id = p.readInt();
        short speed = (short) (p.readByte() & 0xff);
        short tx = p.readShort();
        short ty = p.readShort();

        // The cast assumes the id belongs to a monster. Because findObjectById returns the player
        // for the player's own id, the player's id here would fail the cast.
        Monster monster = (Monster) findObjectById(id);
        if (monster != null) {
            monster.setMoveTarget(tx, ty, speed);

        } else {

            // An unknown monster that reaches the client radius is not built here. Its brief
            // record is dropped and the details are requested, so the object appears only when the
            // reply is handled.
            if (updateViewLevel(tx, ty) <= VIEW_LEVEL_IN_C_EYE_SCOPE) {  // 如果进入视野范围之内, 则客户端增加这个对象

                ObjectInfo info;
                info = findObjectInfoById(id);
                if (info != null) {
                    objectInfoList.removeElement(info);
                }

                sendObjectDetailRequest(id);

            } else {

                // XXX: 这里记录 Monster 的位置信息, 一般不需要. 待服务器成熟后.
                ObjectInfo info = findObjectInfoById(id);
                // When the monster is still outside the client radius, only an existing brief
                // record is moved. No new record is created on this path.
                if (info != null) {
                    info.worldPosition.set(tx, ty);
                }
            }

        }

    }

    /**
     * Every field up to the companion id is read in a fixed order before any object is touched.
     * The five companion fields that follow are read only when a role was actually created.
     */
    public void onUpdateSelfToOther(Packet p) {
        int account = p.readInt();
        String name = p.readString();
        int hpMax = p.readInt();
        int hp = p.readInt();
        byte direction = p.readByte();
        byte type = p.readByte();
        byte palette = p.readByte();
        byte level = p.readByte();
        short x = p.readShort();
        short y = p.readShort();
        // The byte is masked so that suite ids run from 0 to 255 and are not read as negative.
        int suiteId = p.readByte() & 0xff;
        String title = (p.readString());
        byte evil = p.readByte();
        byte vip = p.readByte();

        short modeId = p.readShort();   // 坐骑ID
        short animationId = p.readShort();
        byte companionSuitID = p.readByte();    // 伙伴外观ID, 0则没有伙伴外观数据.

        // createObject returns null when the role cap is reached, and in that case nothing is
        // shown for this player.
        Role role = (Role) createObject(account, 0);
        if (role != null) {
            role.initialize(name, type, level, palette, x, y, direction, hp, hpMax, suiteId);
            role.evil = (evil != 0);
            role.vipLevel = vip;
            role.titleName = title;

            // A non-zero mount id means the player is mounted. The mount is started with speed 0
            // and -1 for both extra ids.
            if (modeId != 0) {
                role.onRideOn((short) 0, modeId, animationId, -1, -1);
            }

            // The role is put into the sorted draw list relative to the local player, so it shows
            // at once without waiting for updateObjectsInView.
            GameMap.getInstance().addSortedGameObject(role, MyCanvas.player);   // 显示Go

            // 若有伙伴数据.读出伙伴名字和ID
            if (companionSuitID != 0) {

                // 读一下伙伴外观.
                byte companionPalette = p.readByte();
                // The companion block is palette, name, quality, level and evolution, in that
                // order. It is present only when the appearance id is non-zero.
                String companionName = p.readString();
                byte companionQuelity = p.readByte();
                byte companionLingXing = p.readByte();
                byte companionEvolution = p.readByte();
                role.startMyCompanion(companionName, companionSuitID, companionQuelity, companionPalette, companionLingXing, companionEvolution, (byte) 0);
            }
        }
    }

    /**
     * Linear scan that returns the first record with a matching id, or null when there is none.
     */
    public ObjectInfo findObjectInfoById(int id) {
        for (int i = 0; i < objectInfoList.size(); i++) {
            ObjectInfo info = (ObjectInfo) objectInfoList.elementAt(i);
            if (id == info.id) {
                return info;
            }
        }
        return null;
    }

    /**
     * 客户端按ID查找显示的对象
     *
     * @param id
     * @return
     */
    public GameObject findObjectById(int id) {
        // The player's own id returns MyCanvas.player directly, without scanning the list. Any
        // other id is searched linearly and gives null when it is not displayed.
        if (id != MyCanvas.player.id) {
            for (int i = 0; i < gameObjects.size(); i++) {
                GameObject gameObject = (GameObject) gameObjects.elementAt(i);
                if (id == gameObject.id) {
                    return gameObject;
                }
            }
            return null;
        }
        return MyCanvas.player;
    }

    /**
     * 查找被点中的近景对象
     *
     * @param screenX
     * @param screenY
     * @return
     */
    public GameObject findObjectByTouch(int screenX, int screenY) {

        // The scan runs from the end of the list, so when hit boxes overlap, the object added last
        // wins.
        for (int i = gameObjects.size() - 1; i >= 0; i--) {
            GameObject gameObject = (GameObject) gameObjects.elementAt(i);

            int objScreenX = GameMap.getInstance().getWorldToScreenX(gameObject.worldPosition.x.intValue());
            int objScreenY = GameMap.getInstance().getWorldToScreenY(gameObject.worldPosition.y.intValue());

            // The touch point is checked as a zero-size box. The object's box is centred on its
            // foot point and reaches upward by its height, all scaled by IMAGE_SCALE. For example,
            // width 20, height 40, scale 2 and foot at (100, 200) give a box left 80, top 120,
            // size 40×80. The width is halved before scaling, so an odd width of 21 also gives a
            // half-width of 20.
            if (Utils.collisionCheck(screenX, screenY, 0, 0,
                    // 人物的碰撞为脚底.
                    objScreenX - ((gameObject.width / 2) * Const.IMAGE_SCALE), objScreenY - gameObject.height * Const.IMAGE_SCALE,
                    gameObject.width * Const.IMAGE_SCALE, gameObject.height * Const.IMAGE_SCALE)) {
                return gameObject;
            }

        }
        return null;
    }

    public void onCurrentHpMp(Packet p) {
        // The rest of the payload is parsed by onCurrentHpMpSpAp on the target. When the object is
        // not displayed, those bytes are left unread.
        int id = p.readInt();

        if (id == MyCanvas.player.id) {   // 当前玩家头顶 HP,MP
            MyCanvas.player.onCurrentHpMpSpAp(p);

        } else {    // 其他玩家头顶 HP,MP,  若超出显示范围则找不到对象.

            GameObject obj = findObjectById(id);
            if (obj != null) {
                obj.onCurrentHpMpSpAp(p);
            }
        }
    }

    /**
     * 通过buffer id显示buffer
     *
     * @param p Packet
     */
    public void displaySkillBuffer(Packet p) {
        // The buff type decides what follows in the packet: type 1 carries a target id, type 2 a
        // point and a radius, and type 4 a start and an end point. Any other type reads nothing
        // more.
        int spellerId = p.readInt();    // displayerId
        short displayID = p.readShort();    // SkillEffectData id
        byte buffType = p.readByte();
        // The skill data is looked up before branching, and types 2 and 4 both read fields from
        // it.
        SkillData skillData = SkillData.getSkillData(displayID);

        if (buffType == 1) {

            int id = p.readInt();//上部特效技能释放的人
            MyCanvas.getInstance().displaySkillHurtEffects(spellerId, id, 0, displayID, true);

        } else {
            if (buffType == 2) {     //播放指点效果

                short x = p.readShort();
                short y = p.readShort();
                short radius = p.readShort();

                // A buffer name of exactly "effect/" means there is nothing to play. The
                // coordinates and radius have already been read by then, so the packet is still
                // fully consumed.
                if (!skillData.skillBufferName.equals("effect/")) { // 无技能播放
                    if (skillData.skilBufferType >= 1) {
                        SkillEfx.createEffect(skillData.skilBufferType, skillData.skillBufferName, skillData.skillBufferID, x, y, radius, 0);
                    } else {

                        // 增加一个指定位置的特效对象.
                        HitEffectASpriteInstance hitEffect = new HitEffectASpriteInstance(skillData.skillBufferName, -1, -1);
                        hitEffect.asprite.SetAnim(skillData.skillBufferID);
                        hitEffect.asprite.setPosition(x, y);
                        hitEffect.worldPosition.set(x, y);

                        GameMap.getInstance().addSortedGameObject(hitEffect, MyCanvas.player);
                    }
                }

            } else {
                if (buffType == 4) {
                    short startX = p.readShort();
                    short startY = p.readShort();
                    short endX = p.readShort();
                    short endY = p.readShort();
                    //角色释放技能效果反馈
                    if (skillData.skilBufferType >= 1) {
                        // Type 4 starts an effect only when the buffer type is 1 or higher;
                        // otherwise the four coordinates are read and discarded.
                        SkillEfx.createEffect(skillData.skilBufferType, skillData.skillBufferName, skillData.skillBufferID, startX, startY, endX, endY);
                    }
                }
            }


        }
    }

    /**
     * 玩家准备释放技能
     *
     * @param p
     */
    public void playChantPlaySkill(Packet p) {
        // All six fields are read before the lookup. The local player's own chant is ignored, so
        // only other displayed objects start the chant animation.
        int spellerID = p.readInt();
        int skillID = p.readInt();
        short displayID = p.readShort();
        short time = p.readShort();

        short x = p.readShort();
        short y = p.readShort();

        GameObject speller = findObjectById(spellerID);
        if (speller != null && spellerID != MyCanvas.player.id) {
            speller.playChantSkill(skillID, x, displayID, time);
        }
    }

    /**
     * @param p Packet
     */
    public void onObjectStartSpellSkill(Packet p) {
        // The effect id is the display id; it is used only to look up the SkillData.
        int spellerId = p.readInt();
        int skillId = p.readInt();
        int levelId = p.readInt();
        short displayID = p.readShort();
        short effectID = displayID;
        byte skillReleaseType = p.readByte();
        GameObject speller = findObjectById(spellerId);
        int x = 0, y = 0;
        int radius = 0;
        GameObject target = null;

        // Release type 1 takes its point from the target's current position. If that target is not
        // displayed, x and y stay 0 and target stays null. Types 2 and 4 read the point from the
        // packet, and any other type leaves x, y and radius at 0.
        if (skillReleaseType == 1) {
            int id = p.readInt();
            target = findObjectById(id);
            if (target != null) {
                x = target.worldPosition.x.intValue();
                y = target.worldPosition.y.intValue();
            }

        } else if (skillReleaseType == 2) {
            x = p.readShort();
            y = p.readShort();
            radius = p.readShort();

        } else if (skillReleaseType == 4) {
            x = p.readShort();
            y = p.readShort();
        }

        SkillData skillData = SkillData.getSkillData(effectID);
        if (spellerId == MyCanvas.player.id) {
            // For the local player the packet has an effect only when the skill data says the
            // server starts the spell; otherwise nothing happens for the player.
            if (skillData.skillNeedSpellByServer) {     // 点击时播放.

                if (target != null) {
                    MyCanvas.player.onObjStartSpellSkill(skillId, x, y, displayID, target.id, skillReleaseType, radius);
                } else {
                    // When there is no target, the player is cast to MyRole and passed a target id
                    // of 0.
                    GameObject spellerAsMyRole = MyCanvas.player;
                    ((MyRole) spellerAsMyRole).onObjStartSpellSkill(skillId, x, y, displayID, 0, skillReleaseType, radius);
                }
            }
        } else {
            if (speller != null) {
                // Other spellers act only if displayed. A target id of 0 stands for no target or a
                // target that is not displayed.
                int targetID = 0;
                if (target != null) {
                    targetID = target.id;
                }
                speller.onObjStartSpellSkill(skillId, x, y, displayID, targetID, skillReleaseType, radius);
            }
        }
    }

    public void onRoleMove(Packet p) {

        int id = p.readInt();

        // A displayed role parses the rest of the packet itself in onPlayerMove. The fields below
        // are read only when the role is unknown.
        Role opponent = (Role) findObjectById(id);
        if (opponent != null) {
            opponent.onPlayerMove(p);

        } else {
            byte direction = p.readByte();
            byte type = p.readByte();
            // The unsigned byte is a 16-pixel cell index that is turned into the cell's centre.
            // For example, cell 3 gives 3*16+8 = 56, and cell 255 gives 4088.
            short tx = (short) ((p.readByte() & 0xff) * 16 + 8);
            short ty = (short) ((p.readByte() & 0xff) * 16 + 8);

            // Same sorting as in onMonsterMove: inside the client radius the brief record is
            // dropped and details are requested; otherwise only an existing record is moved.
            if (updateViewLevel(tx, ty) <= VIEW_LEVEL_IN_C_EYE_SCOPE) {  // 如果进入视野范围之内.创建一个

                ObjectInfo info;
                info = findObjectInfoById(id);
                if (info != null) {
                    objectInfoList.removeElement(info);
                }
                sendObjectDetailRequest(id);
            } else {

                // XXX: 客户端是否需要记录 Role 的位置信息, 待服务器成熟后.
                ObjectInfo info = findObjectInfoById(id);
                if (info != null) {
                    info.worldPosition.set(tx, ty);
                }
            }
        }
    }

    public void update(int fxDeltaTime) {
        // The size is read again on every pass, so an object appended during an update is also
        // updated in the same frame.
        for (int i = 0; i < gameObjects.size(); i++) {
            GameObject object = (GameObject) gameObjects.elementAt(i);
            object.update(fxDeltaTime);
        }
    }

    /**
     * 创建一个新对象, 具体类型由 id 决定.
     *
     * @param id
     * @return
     */
    public static GameObject createNewGameObject(int id, int configId) {

        // The type comes from the id through GameObject.getObjectType. Callers must pass an id of
        // one of the six types handled below, because any other type leaves obj null before
        // monsterConfigId is set.
        GameObject obj = null;

        int type = GameObject.getObjectType(id);
        switch (type) {
            case 5:
                // Roles are built with the type value 5 that selected them and -1 as the second
                // argument.
                obj = new Role(type, -1, id, "同步玩家");
                break;

            case 1:
                obj = new Companion(id, "伙伴");
                break;

            case 2:
                obj = new Monster(id, "怪物");
                break;

            case 3:
                obj = new NPC(id, "NPC");
                break;

            case 6:
                // Materials and boxes have default constructors, so their id and type are set by
                // hand here.
                obj = new Material();
                obj.id = id;
                obj.type = 6;
                break;

            case 8:
                obj = new Box();
                obj.id = id;
                obj.type = 8;
                break;

            default:
                break;

        }

        obj.monsterConfigId = configId;
        return obj;

    }

    // 创建伙伴对象并加入对象列表
    public GameObject createCompanion(int id) {

        // The companion goes straight into gameObjects. It skips the role cap, the brief-record
        // cleanup and the draw list.
        Companion obj = new Companion(id, "伙伴");
        gameObjects.addElement(obj);

        return obj;
    }

    public void reAddCompanion(GameObject obj) {
        // No duplicate check is made, so adding an object that is already listed puts it in the
        // list twice.
        gameObjects.addElement(obj);
    }

    // 在此创建 Go : Role, Monster, NPC, Prop
    // 如果是 Role 对象, 超出 Role 数量上限的, 创建失败返回空. 其他对象都需要创建.
    public GameObject createObject(int id, int configId) {

        // The role cap is checked before anything is built. For example, with a cap of 10 and
        // numRoleObjects at 10, null is returned and the counter is unchanged. Only type 5 raises
        // the counter. The object is appended to gameObjects but not added to the draw list; each
        // caller does that itself.
        GameObject object = null;
        int type = GameObject.getObjectType(id);
        if (type == 5 && (GameMap.numRoleObjects >= MyCanvas.sGameSetting.numMaxPlayersOnScreen)) {
            return null;
        }

        object = createNewGameObject(id, configId);
        object.monsterConfigId = configId;

        if (type == 5) {
            GameMap.numRoleObjects++;
        }
        gameObjects.addElement(object);

        // 已创建完整对象的, 从简要信息列表中删除.
        ObjectInfo info;
        // Removing the brief record keeps an id from living in both lists.
        info = findObjectInfoById(id);
        if (info != null) {
            objectInfoList.removeElement(info);
        }

        return object;
    }

    /**
     * 客户端增加主角身边显示的对象
     *
     * @param packet
     */
    private void addObject(Packet packet, int numObject) {

        // Each entry is an int id followed by x and y as shorts. Only monsters (type 2) add a
        // config id short after that. The entry count is clamped to 100, so any entries beyond
        // that stay unread in the packet.
        int numNewObject = 0;   // 在视野内显示的, 需要更多信息的个数.
        int creditRemaining;    // 剩下的Role名额
        int n = MyCanvas.sGameSetting.numMaxPlayersOnScreen;
        // A snapshot of the free role slots, lowered each time a role is queued. Roles that are
        // not queued are simply not requested in this batch.
        creditRemaining = n - GameMap.numRoleObjects;

        numObject = Math.min(newObjects.length, numObject);
        for (int i = 0; i < numObject; i++) {
            int id = packet.readInt();
            short x = packet.readShort();
            short y = packet.readShort();
            int objectType = GameObject.getObjectType(id);
            short configId = 0;
            if (objectType == 2) {

                configId = packet.readShort();
            }

            if (objectType == 8) {    // 创建一个宝箱.
                // Boxes are built at once, whatever their distance, and never get a brief record.
                createBox(id, x, y);
                continue;
            }

            // An object that is already displayed is skipped entirely, so the position sent with
            // it here is ignored.
            GameObject go = findObjectById(id);
            if (go == null) {   // 之前没有创建的对象, 进入视野则请求详情, 否则只记录简要信息

                if (updateViewLevel(x, y) <= VIEW_LEVEL_IN_C_EYE_SCOPE) {         // 需要创建
                    if (objectType == 2) {
                        Integer key = new Integer(configId);
                        // With a cached config the monster is built locally and no details are
                        // requested.
                        if (monsterConfigureTable.containsKey(key)) {   // 已经有该怪物的配置.

                            MonsterConfigure monsterConfigure = (MonsterConfigure) monsterConfigureTable.get(key);
                            createMonsterFromConfigure(id, monsterConfigure, x, y);
                        } else {
                            // Inside the monster branch the type is always 2, so this test always
                            // succeeds and the monster's id is queued.
                            if (objectType != 5) {
                                // The counter is decremented after the test. With one slot, the
                                // first role sees 1 > 0 and is queued, leaving 0; the second sees
                                // 0 > 0, is skipped, and leaves -1.
                                newObjects[numNewObject++] = id;
                            } else if (creditRemaining-- > 0) {
                                // 检查自己的名额
                                newObjects[numNewObject++] = id;
                            }
                        }
                    } else {
                        if (objectType != 5) {
                            newObjects[numNewObject++] = id;
                        } else if (creditRemaining-- > 0) {
                            // 检查自己的名额
                            newObjects[numNewObject++] = id;
                        }
                    }

                } else {    // 不需要创建
                    // Anything outside the client radius is recorded in brief, even beyond the
                    // server radius; onMyRoleMove later removes those. Non-monsters are recorded
                    // with config id 0.
                    if (objectType != 1) {  // 该对象不是伙伴才记录其信息
                        createObjectInfo(id, x, y, configId);
                    }
                }
            }
        }

        // One batched request covers every id queued above, and nothing is sent when the batch is
        // empty.
        sendObjectDetailRequest(newObjects, numNewObject);

    }

    /**
     * 当一些特殊的对象有特殊显示要求时, 如要显示在场景之外时, 没有直接打包量服务器, 因此该对象需要记录自己的移动信息
     *
     * @param obj
     */
    public void onObjectMove(GameObject obj) {

        // Boxes and companions are never removed here. Other objects are deleted beyond the server
        // radius, or turned into brief records between the two radii.
        byte viewLevel = updateViewLevel(obj.worldPosition.x.intValue(), obj.worldPosition.y.intValue());
        if (obj.type != 8) { // 不为宝箱则需要判断
            if (obj.type != 1) {    // 不为伙伴则需要判断
                if (viewLevel > VIEW_LEVEL_IN_S_EYE_SCOPE) {  // 超越视野则删除
                    deleteObject(obj);
                } else if (viewLevel > VIEW_LEVEL_IN_C_EYE_SCOPE) {  // 超越视野转为资源对象
                    // The brief record is made before deletion so that the position and config id
                    // survive. If createObjectInfo returns null because the role cap is reached,
                    // the object is still deleted.
                    createObjectInfo(obj.id, obj.worldPosition.x.intValue(), obj.worldPosition.y.intValue(), obj.monsterConfigId);
                    deleteObject(obj);
                }
            }
        }
    }

    public void onMyRoleMove() {

        GameObject obj;

        // 检查场景上存在的对象
        Enumeration e = ((Vector) gameObjects.clone()).elements();
        while (e.hasMoreElements()) {
            obj = (GameObject) e.nextElement();
            byte viewLevel = updateViewLevel(obj.worldPosition.x.intValue(), obj.worldPosition.y.intValue());
            // Boxes are only ever deleted, never turned into brief records, in line with the
            // assertion in createObjectInfo.
            if (obj.type == 8) {         // 宝箱只在超出服务器视野时删除
                if (viewLevel > VIEW_LEVEL_IN_S_EYE_SCOPE) {
                    deleteObject(obj);
                }
            } else if (obj.type != 1) {    // 不为伙伴则需要判断
                if (viewLevel > VIEW_LEVEL_IN_S_EYE_SCOPE) {  // 超越视野则删除
                    deleteObject(obj);
                } else if (viewLevel > VIEW_LEVEL_IN_C_EYE_SCOPE) { // 超越视野转为资源对象
                    createObjectInfo(obj.id, obj.worldPosition.x.intValue(), obj.worldPosition.y.intValue(), obj.monsterConfigId);
                    deleteObject(obj);
                }
            }
        }


        // 检查 ObjectInfo. 如果进入视野范围, 则删除资源对象位置点, 添加完整的显示对象.
        int numNeedUpdate = 0;
        // The free role slots are counted again here, because the first pass may have deleted some
        // roles.
        int creditRemaining = MyCanvas.sGameSetting.numMaxPlayersOnScreen - GameMap.numRoleObjects;    // 检查自己的名额
        ObjectInfo info;
        // A clone again, because matching records are removed from objectInfoList inside the loop.
        Enumeration infoEnum = ((Vector) objectInfoList.clone()).elements();
        while (infoEnum.hasMoreElements()) {
            // Once the buffer is full, the remaining records wait for a later call.
            if (numNeedUpdate >= objects.length) {
                break;
            }
            info = (ObjectInfo) infoEnum.nextElement();

            byte viewLevel = updateViewLevel(info.worldPosition.x.intValue(), info.worldPosition.y.intValue());
            if (viewLevel > VIEW_LEVEL_IN_S_EYE_SCOPE) {   //  若超出了服务器视野范围.则删除这个点.
                objectInfoList.removeElement(info);
            } else if (viewLevel <= VIEW_LEVEL_IN_C_EYE_SCOPE) { // 若在视野内, 则向服务器请求显示

                if (GameObject.getObjectType(info.id) == 5) { // 是人物对象?

                    // A role with no slot left keeps its brief record, so it is tried again on the
                    // next move.
                    if (creditRemaining-- > 0) {// 检查自己名额
                        objects[numNeedUpdate++] = info.id;
                        objectInfoList.removeElement(info);
                    }
                } else if (GameObject.getObjectType(info.id) == 2) {   // 记录的是否是怪物对象点?

                    Integer key = new Integer(info.monsterConfigId);
                    // With a cached config the monster is built at once;
                    // createMonsterFromConfigure removes the record itself. Otherwise the id is
                    // queued and the record is dropped here.
                    if (monsterConfigureTable.containsKey(key)) {   // 在表中找到配置对象, 就直接创建, 否则向服务器请求.

                        MonsterConfigure config = (MonsterConfigure) monsterConfigureTable.get(key);
                        createMonsterFromConfigure(info.id, config, info.worldPosition.x.intValue(), info.worldPosition.y.intValue());
                    } else { // get monster details

                        objects[numNeedUpdate++] = info.id;
                        objectInfoList.removeElement(info);
                    }
                } else {

                    // NPCs, materials and other types inside the client radius are always
                    // requested.
                    objects[numNeedUpdate++] = info.id;
                    objectInfoList.removeElement(info);
                }

            }
        }

        sendObjectDetailRequest(objects, numNeedUpdate);
    }

    public boolean isInViewScope(Vector2dFx position) {
        // Uses the same test as level 1 in updateViewLevel: strictly below the client radius.
        int fxDistance = MyCanvas.player.worldPosition.distanceFastFx(position);
        return fxDistance < viewScopeClient;
    }

    public boolean isInViewScope(int x, int y) {
        // Integer-coordinate form of the same client-radius test.
        int fxDistance = MyCanvas.player.worldPosition.distanceFastFx(x, y);
        return fxDistance < viewScopeClient;
    }

    public void updateObjectsInView() {

        GameObject object;
        GameMap map = GameMap.getInstance();

        // Makes drawList membership follow isInScreen. Objects that leave the screen are taken off
        // drawList but stay in gameObjects, and objects that come back are reinserted sorted.
        for (int i = 0; i < gameObjects.size(); i++) {
            object = (GameObject) gameObjects.elementAt(i);
            if (map.isInScreen(object)
                    && !GameMap.drawList.contains(object)) {
                map.addSortedGameObject(object, MyCanvas.player);
            } else if (!map.isInScreen(object)
                    && GameMap.drawList.contains(object)) {
                GameMap.drawList.remove(object);
            }
        }

        // Portals are not in gameObjects, so they need this second pass to be drawn at all.
        for (int i = 0; i < portals.size(); i++) {
            object = (GameObject) portals.elementAt(i);
            if (map.isInScreen(object)
                    && !GameMap.drawList.contains(object)) {
                map.addSortedGameObject(object, MyCanvas.player);
            } else if (!map.isInScreen(object)
                    && GameMap.drawList.contains(object)) {
                GameMap.drawList.remove(object);
            }
        }
    }

    public void freeGameObjects() {

        // Only the three lists are emptied. GameMap.numRoleObjects, GameMap.drawList and the
        // monster config cache are not touched here.
        gameObjects.removeAllElements();
        objectInfoList.removeAllElements();

        portals.removeAllElements();
    }

    /**
     * 通过 ID 查找传送门.
     *
     * @param id
     * @return
     */
    public GameObject findPortalById(int id) {
        // Linear scan that returns the first portal with this id, or null.
        GameObject portal;
        int size = portals.size();
        for (int i = 0; i < size; i++) {
            portal = (GameObject) portals.elementAt(i);
            if (portal.id == id) {
                return portal;
            }
        }
        return null;
    }

    public GameObject checkMap(int mapID) {
        // Picks the portal nearest the player among those leading to mapID. A tie keeps the
        // earlier portal, and null is returned when none matches.
        GameObject go = null;
        GameObject portal;
        int size = portals.size();
        int dist = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            portal = (GameObject) portals.elementAt(i);
            if (portal.portalNextMapId == mapID) {
                if (portal.worldPosition.distanceFastFx(MyCanvas.player.worldPosition) < dist) {
                    go = portal;
                    dist = portal.worldPosition.distanceFastFx(MyCanvas.player.worldPosition);
                }
            }
        }
        return go;
    }

    public void onObjectState(Packet p) {

        // The state byte is applied to the player or to a displayed object; an unknown id is
        // ignored.
        int id = p.readInt();
        byte state = p.readByte();
        if (id == MyCanvas.player.id) {   // 当前玩家
            MyCanvas.player.setState(state);
        } else {    // 其他玩家

            GameObject obj = findObjectById(id);
            if (obj != null) {
                obj.setState(state);
            }
        }
    }

    public void onObjOwner(Packet p) {

        // The cast assumes the id belongs to a monster, and an owner is set only on a monster that
        // is displayed.
        int monsterId = p.readInt();
        int ownerId = p.readInt();

        Monster monster = (Monster) findObjectById(monsterId);
        if (monster != null) {

            monster.setOwner(ownerId);
        }
    }

    /**
     * 在一个向量对象中检查是否包含一个整数
     *
     * @param intVector
     * @param value
     * @return index of id in list or -1 if not found
     */
    public int findIntegerInVector(Vector intVector, int value) {

        // Each element must be an Integer, or the cast throws. The index of the first match is
        // returned.
        Integer idObj;
        for (int j = 0; j < intVector.size(); j++) {
            idObj = (Integer) intVector.elementAt(j);
            if (idObj.intValue() == value) {
                return j;
            }
        }
        return -1;
    }

    public void clearMonsterConfigure() {
        // After this, monsters inside the client radius are requested again until new scene data
        // refills the cache.
        monsterConfigureTable.clear();
    }

    /**
     * 更新视野内对象
     *
     * @param p
     */
    public void onUpdateSceneObject(Packet p) {
        // Each record's layout depends on the type taken from its id. Types 5, 2, 3 and 6 have a
        // body here, so an id of any other type reads only the id itself.
        int numPlayers = p.readShort();
        for (int i = 0; i < numPlayers; i++) {

            int id = p.readInt();
            if (GameObject.getObjectType(id) == 5) {

                String name = p.readString();
                String titleName = p.readString();
                int guildId = p.readInt();
                String guildName;
                // The guild name is sent only when the guild id is non-zero.
                if (guildId != 0) {
                    guildName = p.readString();
                } else {
                    guildName = "";
                }

                int hpMax = p.readInt();
                int hp = p.readInt();
                byte direction = p.readByte();
                byte type = p.readByte();
                byte palette = p.readByte();
                byte level = p.readByte();
                byte adult = p.readByte();
                int suiteId = p.readByte() & 0xff;
                byte evil = p.readByte();
                byte vip = p.readByte();
                short x = p.readShort();
                short y = p.readShort();

                // 坐骑数据.
                short modeId = p.readShort();
                short animationId = p.readShort();
                byte companionSuitID = p.readByte();    // 伙伴外观ID, 0则没有伙伴外观数据.


                // A known role is simply initialized again. A new one goes through createObject
                // and is subject to the role cap.
                Role opponent = (Role) findObjectById(id);
                if (opponent == null) {
                    opponent = (Role) createObject(id, 0);
                    if (opponent == null) {
                        // When the cap rejects the role, the five companion fields are still read
                        // and thrown away. This keeps the stream lined up for the next record.
                        if (companionSuitID != 0) {
                            p.readByte();
                            p.readString();
                            p.readByte();
                            p.readByte();
                            p.readByte();
                        }
                        continue;
                    }
                    opponent.initialize(name, type, level, palette, x, y, direction, hp, hpMax, suiteId);
                } else {
                    opponent.initialize(name, type, level, palette, x, y, direction, hp, hpMax, suiteId);
                }

                // 显示Role数据添加.
                opponent.guildId = guildId;
                opponent.guildName = guildName;
                opponent.evil = (evil != 0);
                opponent.setTitleName(titleName);
                opponent.vipLevel = vip;

                // 骑上.
                if (modeId != 0) {
                    opponent.onRideOn((short) 0, modeId, animationId, -1, -1);
                }

                // Zero hp marks the role dead (state 3). The base action is refreshed after it is
                // added to the map.
                if (hp == 0) {
                    opponent.state = 3;   // 更改为死亡状态.
                    GameMap.getInstance().addSortedGameObject(opponent, MyCanvas.player);
                    opponent.updateBaseAction();

                } else {
                    GameMap.getInstance().addSortedGameObject(opponent, MyCanvas.player);
                }


                // 若有伙伴数据.读出伙伴名字和ID
                if (companionSuitID != 0) {

                    // 读一下伙伴外观.
                    byte companionPalette = p.readByte();
                    String companionName = p.readString();
                    byte companionQuelity = p.readByte();
                    byte companionLingXing = p.readByte();
                    byte companionEvolution = p.readByte();
                    opponent.startMyCompanion(companionName, companionSuitID, companionQuelity, companionPalette, companionLingXing, companionEvolution, (byte) 0);
                }

            } else if (GameObject.getObjectType(id) == 2) {

                String name = p.readString();
                int hpMax = p.readInt();
                int hp = p.readInt();
                byte palette = p.readByte();
                byte level = p.readByte();

                short modelId = p.readShort();
                short animationId = p.readShort();
                int owner = p.readInt();

                short x = p.readShort();
                short y = p.readShort();

                short configId = p.readShort();
                Integer key = new Integer(configId);

                // Only the first record seen for a config id fills the cache; later records with
                // the same id do not change it. The hp is not cached.
                if (!monsterConfigureTable.containsKey(key)) {
                    MonsterConfigure config = new MonsterConfigure();
                    config.name = name;
                    config.hpMax = hpMax;
                    config.palette = palette;
                    config.level = level;
                    config.modelId = modelId;
                    config.animationId = animationId;
                    config.configId = configId;
                    monsterConfigureTable.put(key, config);

                }

                Monster monster = (Monster) findObjectById(id);
                if (monster == null) {

                    // Monsters are not type 5, so this only returns null if createObject changes;
                    // the check still guards the cast.
                    monster = (Monster) createObject(id, configId);
                    if (monster == null) {
                        continue;
                    }
                    monster.worldPosition.set(x, y);
                }
                // Both new and existing monsters are reinitialized with the position from the
                // packet.
                monster.initialize(name, modelId, animationId, palette, x, y);
                monster.hpMax = hpMax;
                monster.level = level;
                monster.hp = hp;
                monster.owner = owner;
                GameMap.getInstance().addSortedGameObject(monster, MyCanvas.player);

            } else if (GameObject.getObjectType(id) == 3) {   // 是 NPC

                String name = p.readString();
                int hpMax = p.readInt();
                int hp = p.readInt();
                byte direction = p.readByte();
                byte level = p.readByte();
                short modelId = p.readShort();
                short animationId = p.readShort();
                byte npcTaskType = p.readByte();
                byte functionType = p.readByte();

                short x = p.readShort();
                short y = p.readShort();

                NPC npc = (NPC) findObjectById(id);
                if (npc == null) {
                    npc = (NPC) createObject(id, 0);
                    if (npc == null) {
                        continue;
                    }
                    npc.worldPosition.set(x, y);
                }

                // Every NPC, new or existing, gets the full data, its task type and its function
                // type.
                npc.initialize(name, modelId, animationId, direction, x, y, npcTaskType);
                npc.hpMax = hpMax;
                npc.level = level;
                npc.hp = hp;
                npc.setNPCFuntionType(functionType);

                GameMap.getInstance().addSortedGameObject(npc, MyCanvas.player);

            } else if (GameObject.getObjectType(id) == 6) {
                String name = p.readString();
                short modelId = p.readShort();
                byte aimable = p.readByte();
                int groupId = p.readInt();

                short x = p.readShort();
                short y = p.readShort();

                Material material = (Material) findObjectById(id);
                if (material == null) {
                    material = (Material) createObject(id, 0);
                    if (material == null) {
                        continue;
                    }
                    material.worldPosition.set(x, y);
                }

                // An aimable byte of 0 is passed as true.
                material.initialize(name, modelId, x, y, aimable == 0x00, groupId);

                GameMap.getInstance().addSortedGameObject(material, MyCanvas.player);
            }
        }
    }

    public void playerSkillState(Packet p) {
        // Sets skillHurtMeState on a displayed object, or on the player for the player's own id.
        int playerID = p.readInt();
        byte hurtSkillState = p.readByte();

        GameObject obj = findObjectById(playerID);
        if (obj != null) {
            obj.skillHurtMeState = hurtSkillState;
        }
    }

    /**
     * 更新视野内对象.
     *
     * @param p Packet
     */
    public void onUpdateObject(Packet p) {
        // The count is read as a short and passed on; addObject clamps it to 100.
        short numObject = p.readShort();
        addObject(p, numObject);
    }

    /**
     * 根据 ID 查找删除对象.
     *
     * @param id
     */
    public void deleteObject(int id) {

        // 若查找不到也退出.
        GameObject obj = findObjectById(id);
        // findObjectById returns the player for the player's own id, so this path can reach the
        // player too.
        if (obj == null) {
            return;
        }

        // 伙伴不通过 ID 删除.
        if (obj.type == 1) {
            // Companions are never deleted by id; deleteObject(GameObject) and destroyCompanion
            // remove them.
            return;
        }
        // 找到需要删除的对象
        deleteObject(obj);
    }

    /**
     * 此方法使用要注意. 这个方法会把 Role 自身删除.
     *
     * @param object GameObject
     */
    public void deleteObject(GameObject object) {
        // Null is ignored. Types 5 and 0 are cast to Role and their companion is destroyed first.
        // drawList is then walked from its head through next, and the sprite cache is cleared only
        // when no drawn object shares the sprite.
        if (object != null) {
            // 删除角色时同时销毁其伙伴
            if (object.type == 5
                    || object.type == 0) {
                Role r = (Role) object;
                r.destroyCompanion();
            }

            GameObject obj = (GameObject) GameMap.drawList.getHead();

            boolean hasDisplay = false;
            while (obj != null) {
                if (obj.useSameBspriteWithOther(object)) {
                    hasDisplay = true;
                    break;
                }
                obj = (GameObject) obj.next;
            }

            // 没有其他对象共用精灵时才清除缓存
            if (!hasDisplay) {
                if (object.asprite != null) {
                    object.asprite._sprite.clearCache(true);
                }
            }
            // The object is removed from both gameObjects and the map.
            gameObjects.removeElement(object);
            GameMap.getInstance().removeGameObject(object);
        }
    }


    /**
     * 生成传送门对象, 并加入传送门列表.
     *
     * @param id          GameObject id.
     * @param nextMapId   Portal to map id.
     * @param description 传送门名称, '(' 之后的部分作为副名称
     */
    public void generatePortal(int id, int nextMapId, int portalX, int portalY, String description) {

        // Portals are plain GameObjects of type 7 that use a map sprite instance showing animation
        // 6.
        GameObject portal = new GameObject();
        portal.id = id;
        portal.type = 7;

        ASpriteInstance portalAnimation = ASpriteInstance.createMapASpriteInstance(Const.EFFECT0, -1, -1);
        portal.initialize("", portalAnimation, portalX, portalY);  // set position.

        // name2 gets the first piece of the description. If there is a second piece, it gets '('
        // put back in front and becomes name; otherwise name is empty. For example, pieces "Gate"
        // and "Lv10)" give name "(Lv10)". Pieces after the second are dropped.
        String[] names = Utils.splitString(description, '(');
        portal.name2 = names[0];
        if (names.length > 1) {
            names[1] = "(" + names[1];
            portal.name = names[1];
        } else {
            portal.name = "";
        }

        portal.portalNextMapId = (short) nextMapId;
        portalAnimation.SetAnim(6);

        // Portals go only into portals, not gameObjects, and updateObjectsInView puts them on
        // drawList.
        portals.addElement(portal);
    }

    /**
     * 增加或更新一个 ObjectInfo. 人物简要对象数量已达上限时返回 null, 否则返回已有或新建的对象
     *
     * @param id
     * @param x
     * @param y
     * @return
     */
    private ObjectInfo createObjectInfo(int id, int x, int y, int configId) {

        ObjectInfo info;
        // The role check compares the size of the whole list, counting records of every type. So
        // once the list holds that many records, even an update to an existing role record is
        // refused and null is returned.
        if ((GameObject.getObjectType(id) == 5) && (objectInfoList.size() >= MyCanvas.sGameSetting.numMaxPlayersOnScreen)) {
            return null;
        }

        info = findObjectInfoById(id);
        if (info == null) {

            info = new ObjectInfo(id);
            objectInfoList.addElement(info);

            // The assertion guards that boxes, which are never demoted, never get a brief record.
            Assert.doAssert(GameObject.getObjectType(id) != 8, "不可为宝箱建立简要对象！！！！！！！！！！！！！！！！");
        }

        // An existing record has its config id, position and type overwritten.
        info.monsterConfigId = configId;
        info.worldPosition.set(x, y);
        info.type = GameObject.getObjectType(id);

        return info;
    }

    /**
     * 小地图.
     * XXX: 这里显示的是所有对象, 只不过是资源对象没有详细信息.
     */
    public void paintMinimap(ImageEx graphics, int xScale, int yScale, int left, int top) {

        // Full objects are painted first, then brief records, then portals, so later passes draw
        // on top. Portals are passed an id of 0 for their color.
        GameObject obj;
        ObjectInfo info;
        for (int i = 0; i < gameObjects.size(); i++) {
            obj = (GameObject) gameObjects.elementAt(i);
            paintRadar(obj, graphics, obj.type, obj.worldPosition, xScale, yScale, left, top, obj.id);
        }
        for (int i = 0; i < objectInfoList.size(); i++) {
            info = (ObjectInfo) objectInfoList.elementAt(i);
            paintRadar(info, graphics, info.type, info.worldPosition, xScale, yScale, left, top, info.id);
        }
        for (int i = 0; i < portals.size(); i++) {
            obj = (GameObject) portals.elementAt(i);
            paintRadar(obj, graphics, obj.type, obj.worldPosition, xScale, yScale, left, top, 0);
        }

    }

    public void paintRadar(Object obj, ImageEx graphics, int type, Vector2dFx worldPosition, int xScale, int yScale, int left, int top, int id) {

        int c, x, y;

        // The position is scaled into minimap space and then offset. For example, x = 320, xScale
        // = 8 and left = 10 give 320/8 - 2 + 10 = 48, so a 4×4 square covers 48 to 51 around 50.
        switch (type) {
            case 3:
                int taskFlag = 0;
                // Only full NPC objects can carry a task flag, so NPC brief records always fall
                // through to a plain square.
                if (obj instanceof NPC) {
                    NPC npc = (NPC) obj;
                    taskFlag = npc.getNpcTaskFlag();
                }

                clampPosition.set(worldPosition);
                if (taskFlag != 0) {
                    int index = NPC.getNpcFlagIndex(taskFlag);
                    // The NPC flag icon is clamped to the minimap and drawn 2 left and 4 above the
                    // point.
                    GameMap.getInstance().clampMinimapPosition(clampPosition, 4, 8);
                    MyCanvas.getInstance().hudSprite.PaintModule(
                            graphics.getGraphics(), index,
                            clampPosition.x.intValue() / xScale - 2 + left,
                            clampPosition.y.intValue() / yScale - 4 + top, 255);
                } else {
                    x = worldPosition.x.intValue() / xScale - 2 + left;
                    y = worldPosition.y.intValue() / yScale - 2 + top;
                    c = GameObject.getDefaultRadarColor(type, 0);
                    graphics.getGraphics().setColor(c);
                    graphics.getGraphics().fillRect(x, y, 4, 4);
                }
                break;

            case 7: {
                clampPosition.set(worldPosition);
                // Portals always use HUD module 13, clamped with an 8×8 size and centred by a
                // 4-pixel offset.
                GameMap.getInstance().clampMinimapPosition(clampPosition, 8, 8);

                MyCanvas.getInstance().hudSprite.PaintModule(
                        graphics.getGraphics(), 13,
                        clampPosition.x.intValue() / xScale - 4 + left,
                        clampPosition.y.intValue() / yScale - 4 + top, 255);
            }
            break;

            default:
                x = worldPosition.x.intValue() / xScale - 2 + left;
                y = worldPosition.y.intValue() / yScale - 2 + top;
                // The color comes from the type and the id.
                c = GameObject.getDefaultRadarColor(type, id);
                graphics.getGraphics().setColor(c);
                graphics.getGraphics().fillRect(x, y, 4, 4);
                break;
        }
    }

    private void createBox(int id, short x, short y) {

        // An existing box is reused, but it gets a new sprite instance and is initialized again on
        // every call.
        Box box = (Box) findObjectById(id);
        if (box == null) {

            // Box is not type 5, so createObject does not apply the role cap to it; the null check
            // only guards the path.
            box = (Box) createObject(id, 0);
            if (box == null) {
                return;
            }
            box.worldPosition.set(x, y);
        }

        // TODO 是不是该建立一个资源素材管理器, 各objects 自己取材.
        ASpriteInstance baoxiangAnimation = ASpriteInstance.createMapASpriteInstance("item/baoxiang", -1, -1);
        box.initialize("宝箱", baoxiangAnimation, x, y);

        GameMap.getInstance().addSortedGameObject(box, MyCanvas.player);

    }

    /**
     * 通知玩家的宠物外观改变了.
     *
     * @param p
     */
    public void onpetChangeShow(Packet p) {
        // PetSuitId is set on every packet, whichever player it names. The local player's path
        // calls through player.companion, so that companion must exist.
        int playerId = p.readInt();
        byte petsuiteId = p.readByte();
        CompanionBagScreen.PetSuitId = petsuiteId;
        byte petPalette = p.readByte();

        if (playerId == MyCanvas.player.id) {
            MyCanvas.player.companion.onChangeShow(petPalette, petsuiteId);
            // After the player's own change, the control manager is updated with the player.
            CtrlManager.getInstance().update(MyCanvas.player);
        } else {
            Role role = (Role) findObjectById(playerId);
            if (role != null) {
                role.onChangeShow(petPalette, petsuiteId);
            }
        }
    }

    /**
     * 通知玩家改变穿戴等信息
     *
     * @param p
     */
    public void onChangeShow(Packet p) {
        // The suite id is masked to 0–255, as in the other appearance packets.
        int accountId = p.readInt();
        byte palette = p.readByte();
        int suiteId = p.readByte() & 0xff;

        if (accountId == MyCanvas.player.id) {
            MyCanvas.player.onChangeShow(palette, suiteId);
            CtrlManager.getInstance().update(MyCanvas.player);
        } else {
            Role role = (Role) findObjectById(accountId);
            if (role != null) {
                role.onChangeShow(palette, suiteId);
            }
        }
    }

    /**
     * 设置指定组的资源物品的锁定状态
     *
     * @param groupId
     */
    public void setResItemLockstate(int groupId, boolean lockState) {
        // Only type 6 materials in gameObjects are changed, so materials held as brief records
        // keep their state.
        GameObject gameObject;
        for (int i = 0; i < gameObjects.size(); i++) {
            gameObject = (GameObject) gameObjects.elementAt(i);
            if (gameObject.type == 6) {
                Material mat = (Material) gameObject;
                if (mat.groupId == groupId) {
                    mat.lockState = lockState;
                }
            }
        }
    }

    /**
     * 玩家行恶状态变更
     *
     * @param p Packet
     */
    public void onPlayerEvilState(Packet p) {
        // The evil byte is read only when the role is found, so for an unknown id it is left in
        // the packet.
        int id = p.readInt();
        Role role = (Role) findObjectById(id);
        if (role != null) {
            byte evil = p.readByte();
            role.evil = (evil != 0);
        }
    }

    /**
     * 打断技能
     *
     * @param p Packet
     */
    public void onBreakSkill(Packet p) {
        // The break is passed to a displayed object, or to the player for the player's own id.
        int playerId = p.readInt();
        int skillId = p.readInt();

        GameObject obj = findObjectById(playerId);
        if (obj != null) {
            obj.onBreakSkill(skillId);
        }
    }

    /**
     * 主角被打断技能
     *
     * @param p Packet
     */
    public void onBreakSpell(Packet p) {
        // findObjectById returns the player directly for this id. So the break and the waiting
        // popup happen whenever MyCanvas.player is set.
        int skillId = p.readInt();
        String des = p.readString();

        GameObject obj = findObjectById(MyCanvas.player.id);
        if (obj != null) {
            obj.onBreakSkill(skillId);
            //显示等待UI
            CtrlManager.openWaittingPopUpBox(des);
        }
    }

    /**
     * 更改传送门
     *
     * @param opMode    0 Add, 1 Delete, 2 Modify
     * @param id
     * @param targetMap
     * @param x
     * @param y
     * @param info
     */
    public void changePortal(byte opMode, int id, int targetMap, short x, short y, String info) {

        // Mode 2 is a remove followed by an add with the same id. A missing id makes
        // removeElement(null) do nothing, and other modes are ignored.
        GameObject obj;
        switch (opMode) {
            case 0: {
                generatePortal(id, targetMap, x, y, info);
                break;
            }
            case 1: {
                obj = findPortalById(id);
                portals.removeElement(obj);
                break;
            }
            case 2: {
                obj = findPortalById(id);
                portals.removeElement(obj);

                generatePortal(id, targetMap, x, y, info);
                break;
            }
        }
    }

    /**
     * 玩家VIP数据更改
     *
     * @param p Packet
     */
    public void onPlayerVipInfo(Packet p) {
        // VIP level for a displayed role, or for the player on the player's own id.
        int playerId = p.readInt();
        byte vip = p.readByte();

        Role player = (Role) findObjectById(playerId);
        if (player != null) {
            player.vipLevel = vip;
        }
    }

    /**
     * 执行读取玩家信息
     *
     * @param p packet
     */
    public void onPlayerSelfInfo(Packet p) {
        // This packet carries only the local player's VIP byte.
        MyCanvas.player.vipLevel = p.readByte();
    }

    /**
     * 检查 X,Y 在当前角色视野中的哪个范围中.
     *
     * @param x
     * @param y
     * @return view level
     */
    private byte updateViewLevel(int x, int y) {
        byte viewLevel;
        // The comparisons are strict. For example, a distance of 40000 is at least 35584 but below
        // 51456, so it gives level 2, and a distance exactly equal to viewScopeClient also gives
        // level 2.
        int fxDistance = MyCanvas.player.worldPosition.distanceFastFx(x, y);
        if (fxDistance < viewScopeClient) {
            viewLevel = VIEW_LEVEL_IN_C_EYE_SCOPE;
        } else if (fxDistance < viewScopeServer) {
            viewLevel = VIEW_LEVEL_IN_S_EYE_SCOPE;
        } else {
            viewLevel = VIEW_LEVEL_OUT_S_EYE_SCOPE;
        }

        return viewLevel;
    }

    /**
     * @param p Packet
     */
    public void onRestorePlayerPos(Packet p) {
        // The cast assumes a role; the position is restored only when the object is displayed.
        int id = p.readInt();
        byte dir = p.readByte();
        short x = p.readShort();
        short y = p.readShort();

        Role player = (Role) findObjectById(id);
        if (player != null) {
            player.onRestorePlayerPos(dir, x, y);
        }
    }

    /**
     * 找到离该点距离最短的对象. 可能为空
     *
     * @param position
     * @return
     */
    GameObject findObjectNear(Vector2dFx position) {
        // Returns the first object at the smallest distance, or null for an empty list. The player
        // and portals are not candidates.
        int index = -1;
        int dist;
        int nearDist = Integer.MAX_VALUE;

        for (int i = 0; i < gameObjects.size(); i++) {

            GameObject gameObject = (GameObject) gameObjects.elementAt(i);
            dist = gameObject.worldPosition.distanceFastFx(position);
            if (dist < nearDist) {
                nearDist = dist;
                index = i;
            }
        }
        return (index != -1) ? (GameObject) gameObjects.elementAt(index) : null;
    }

    public GameObject findObjectByName(String name) {
        // A null name throws when equals is called on it. The player's own name returns
        // MyCanvas.player without scanning.
        if (!name.equals(MyCanvas.player.name)) {
            for (int i = 0; i < gameObjects.size(); i++) {
                GameObject gameObject = (GameObject) gameObjects.elementAt(i);
                if (name.equals(gameObject.name)) {
                    return gameObject;
                }
            }

            return null;
        }

        return MyCanvas.player;
    }

    /**
     * 通过 type 找到对应的对象
     *
     * @param type
     * @return
     */
    GameObject findObjectType(int type) {

        // Returns the first object of this type in list order, or null.
        for (int i = 0; i < gameObjects.size(); i++) {
            GameObject gameObject = (GameObject) gameObjects.elementAt(i);
            if (type == gameObject.type) {
                return gameObject;
            }
        }

        return null;
    }

    /**
     * 玩家骑乘信息.
     *
     * @param p Packet
     */
    public void onPlayerRideOn(Packet p) {
        // All six fields are read before any lookup, so the packet is consumed even when the role
        // is not displayed.
        int id = p.readInt();
        short speed = (short) (p.readByte() & 0xff);
        short modelId = p.readShort();
        short animationId = p.readShort();
        int lowId = p.readInt();
        int highId = p.readInt();

        if (id == MyCanvas.player.id) {
            MyCanvas.player.onRideOn(speed, modelId, animationId, lowId, highId);

        } else {
            Role r = (Role) findObjectById(id);
            if (r != null) {
                r.onRideOn(speed, modelId, animationId, lowId, highId);
            }
        }
    }

    /**
     * 玩家下马信息.
     *
     * @param p Packet
     */
    public void onPlayerRideOff(Packet p) {
        // findObjectById already covers the player's own id, so no separate player branch is
        // needed here.
        int id = p.readInt();
        short speed = (short) (p.readByte() & 0xff);

        Role r = (Role) findObjectById(id);
        if (r != null) {
            r.onRideOff(speed);
        }
    }

    public void onCompanionState(Packet p) {
        // The companion fields are read only when the role is displayed and the appearance id is
        // non-zero. Otherwise a displayed role's companion is destroyed.
        int playerID = p.readInt();
        byte companionID = p.readByte();
        byte companionSuitID = p.readByte();
        Role r = (Role) findObjectById(playerID);
        boolean hasCompanion = companionSuitID != 0;
        if (r != null) {
            if (hasCompanion) {
                byte companionPalette = p.readByte();   // 颜色.
                String companionName = p.readString();  // 名字
                byte companionQuelity = p.readByte();   // 品质.
                byte companionLingXing = p.readByte();  // 等级
                byte companionEvolution = p.readByte(); // 进化等级.
                r.startMyCompanion(companionName, companionSuitID, companionQuelity, companionPalette, companionLingXing, companionEvolution, companionID);
            } else {
                r.destroyCompanion();
            }

        }
    }

    private GameObject createMonsterFromConfigure(int id, MonsterConfigure monsterConfigure, int x, int y) {
        // Bypasses createObject and adds the monster to gameObjects and the map itself. The cache
        // holds no hp, so a new monster starts at full hp. The owner is not set.
        Monster monster = (Monster) createNewGameObject(id, monsterConfigure.configId);
        gameObjects.addElement(monster);
        monster.initialize(monsterConfigure.name, monsterConfigure.modelId, monsterConfigure.animationId, monsterConfigure.palette, x, y);
        monster.hpMax = monsterConfigure.hpMax;
        monster.level = monsterConfigure.level;
        monster.hp = monsterConfigure.hpMax;

        GameMap.getInstance().addSortedGameObject(monster, MyCanvas.player);
        // 已创建完整对象的, 从简要信息列表中删除.
        ObjectInfo info;
        info = findObjectInfoById(id);
        if (info != null) {
            objectInfoList.removeElement(info);
        }
        return monster;
    }
}
