/*
 * Holds the shared state and drawing logic for each game object. The numeric id classifies the
 * object through id ranges in getObjectType, and for map-layer pieces its low bits also carry the
 * flip, the layer and an animated flag. Each frame, update advances the body animation, two effect
 * animations and the aim circle, and drops effects once they end. paint then draws shadow, aim
 * circle, effects and body in a fixed order at the screen position GameMap computes from
 * worldPosition. Collision, direction, color and aim helpers branch on type, and many small public
 * methods return fixed defaults here.
 */
package com.jalrofen.sking.graphics;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Assert;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.LinkedNode;
import com.jalrofen.sking.util.Observeable;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import ixvobex.MyCanvas;

/**
 *
 * 游戏对象
 */
public class GameObject extends LinkedNode implements Observeable {

    // 通用对象
    public static final int OBJ_NONE = -1; 
    // 宠物
    public static final int PET_ID_BEGIN = 20000000; 
    // 怪物
    public static final int MONSTER_ID_BEGIN = 300000000; 
    // NPC
    public static final int NPC_ID_BEGIN = 300200000;
    // 掉落物
    public static final int RES_ITEM_GUID = 300500000; 
    // 宝箱
    public static final int BOX_ID_BEGIN = 500600000; 
    
    // 箭头朝向上
    public final static int DIRECTION_UP = 0; 
    // 箭头朝向左
    public final static int DIRECTION_LEFT = 1; 
    // 箭头朝向下
    public final static int DIRECTION_DOWN = 2;
    // 箭头朝向右
    public final static int DIRECTION_RIGHT = 3;
	
    // 未锁定状态
    public final static int AIM_NONE = 0; 
    // 被人物锁定
    public final static int AIM_BY_PLAYER = 1;
    
    // 不锁定，不可攻击
    public final static int COLOR_RED = 0;
    // 锁定
    public final static int COLOR_YELLOW = 1; 
    // 玩家攻击
    public final static int COLOR_ORANGE = 2; 
    // 怪物攻击
    public final static int COLOR_SKY_BLUE = 3; 

    /**
     * Values stored in type; getObjectType only ever yields OTHER_PLAYER, PET, MONSTER, NPC,
     * RES_ITEM or BOX, so the other codes have to be assigned to type directly.
     */
    public static final int OBJ_PLAYER = 0; 
    public static final int OBJ_PET = 1; 
    public static final int OBJ_MONSTER = 2; 
    public static final int OBJ_NPC = 3; 
    public static final int OBJ_MAP_LAYER = 4; 
    public static final int OBJ_OTHER_PLAYER = 5; 
    public static final int OBJ_RES_ITEM = 6; 
    public static final int OBJ_PORTAL = 7; 
    public static final int OBJ_BOX = 8; 
    public static final int OBJ_ANIMATION = 9; 
    public static final int OBJ_COMPANION = 10;
    
    // HP MP SP AP通告的标记
    public static final int HP_FLAG_HP = 1;
    /**
     * Each flag is a distinct bit, so several can be combined with OR in one mask.
     */
    public static final int HP_FLAG_HP_MAX = 1 << 1; 
    public static final int HP_FLAG_MP = 1 << 2; 
    public static final int HP_FLAG_MP_MAX = 1 << 3; 
    public static final int HP_FLAG_ATK_SPEED = 1 << 4; 
    public static final int HP_FLAG_MOVE_SPEED = 1 << 5; 
    
    public static final int SHADOW_WIDTH = 15; // 阴影宽度
    public static final int SHADOW_HEIGHT = 15; // 阴影高度
	/**
	 * Integer division gives 7 for both halves, which is the amount getBottomY adds below the
	 * feet.
	 */
	public static final int SHADOW_WIDTH_HALF = SHADOW_WIDTH / 2; // 阴影一般的宽度
	public static final int SHADOW_HEIGHT_HALF = SHADOW_HEIGHT / 2; // 阴影一半的高度
	
    public String name = ""; // 名字
    public String name2 = "";
    /**
     * getServerWorldPosition returns this same object, so changing what it returns moves the
     * object.
     */
    public Vector2dFx worldPosition = new Vector2dFx(); // 世界坐标
    public byte skillHurtMeState; // 技能使我自己的状态
    public boolean playFront; // 技能的效果是在层次之前播放还是之后播放

    public int width; // 宽度
    public int height; // 高度

    public GameImage image = null; // 图片
    public short portalNextMapId; // 传送门的传送到的地图id
    /**
     * Besides the range test in getObjectType, getFlip reads bits 1-3, getObjObjWhichLayer-style
     * checks read bits 4-5 and isMapObjectASprite reads bit 0.
     */
    public int id = -1; // 唯一id，其范围决定对象类型
    /**
     * Stays -1 until set; getBottomY adds no shadow offset for -1, as it does for map layers and
     * portals.
     */
    public int type = -1; // 对象类型
    public int sortOrder = -1;// 排序ID
    public ASpriteInstance asprite; // 动画形式
    public ASpriteInstance hurtASpriteInstance;

    /**
     * Also used as the aim sprite's animation index, because setAimCircleColor selects animation
     * AIM_NONE + color and AIM_NONE is 0.
     */
    protected int aimCircleColor = COLOR_ORANGE; // 锁定圈颜色, 1:黄色，2:橙色
    public int aimState = AIM_NONE; // 游戏物件是否被玩家锁定
    public ASpriteInstance aimSprite;
    public boolean isDrawName = true;

    // 刷新时使用的数据
    public boolean inViewScope = true; 	//是否在View范围内 
    
    protected GameImage shadowImage = null; // 阴影

    public int bufferdisplayID;
    public ASpriteInstance hurtASpriteBuffer;

    public boolean playFrontBuffer; // buffer图标使技能的效果是在层次之前播放还是之后播放

    /**
     * Starts with capacity 5 and increment 0; addBufferIcon drops the oldest entry when size
     * reaches capacity, so the list never grows past 5.
     */
    protected Vector bufferIconVector = new Vector(5, 0);
    /**
     * Handed to asprite.setFlag only when type is OBJ_MAP_LAYER.
     */
    public byte flags = 0;

    public int monsterConfigId = 0;
	
    // 状态掩码,类似于QQ头像状态
	public static final byte DIZZI 	 = 1;			//（0000 0001）晕眩 
	public static final byte POISON  = 1 << 1;		//（0000 0010）中毒 
	public static final byte SILENCE = 1 << 3;		//（0000 1000）沉默
	public static final byte RECLUSE = 1 << 5;		//（0010 0000） 
	public static final byte PAUSE   = 1 << 4;		//(0001 0000) 不能移动
	public static final byte BLEED   = 1 << 2;		//（0000 0100）流血
	public static final byte MANA_FREE = 0x40;  	   // 无复活术
	 
    /**
     * 根据id获得对象的类型
     *
     * @param id
     * @return
     */
    public static int getObjectType(int id) {
        // Ranges are checked in ascending order, so each bound is the exclusive upper limit of the
        // previous type: id 300100000 falls between MONSTER_ID_BEGIN and NPC_ID_BEGIN and yields
        // OBJ_MONSTER; any id below PET_ID_BEGIN, negatives included, yields OBJ_OTHER_PLAYER.
        if (id < PET_ID_BEGIN) {		//玩家
            return OBJ_OTHER_PLAYER;
        } else if (id < MONSTER_ID_BEGIN) { //宠物
            return OBJ_PET;
        } else if (id < NPC_ID_BEGIN) { //怪物
            return OBJ_MONSTER;
        } else if (id < RES_ITEM_GUID) { //NPC
            return OBJ_NPC;
        } else if (id < BOX_ID_BEGIN) { //掉落物
            return OBJ_RES_ITEM;
        } else { //宝箱
            return OBJ_BOX;
        }
    }

    /**
     * 构造方法
     */
    public GameObject() {
        // Every instance loads the shadow image and the aim sprite, whether or not its type uses
        // them.
        shadowImage = GameImage.createOverAllGameImageTrue("common/yingzi2"); //影子
        aimSprite = ASpriteInstance.createOverAllASpriteInstance(Const.EFFECT0, -1, -1);// 锁定框
    }

    /**
     * 初始化
     */
    public void initialize(String _name, ASpriteInstance animation, int _x, int _y) {
        name = _name;
        asprite = animation;
        worldPosition.set(_x, _y);
        // The rect holds two corners as {x1, y1, x2, y2}, so {-10, -40, 10, 0} gives width 20 and
        // height 40; animation must not be null here.
        int[] rect = asprite.GetRect();
        width = rect[2] - rect[0];
        height = rect[3] - rect[1];
        aimCircleColor = getDefaultAimColor();
    }
    
    /**
     * 更新动画帧
     * @param fxDeltaTime 时间间隔
     */
    public void update(int fxDeltaTime) {
        // Body animations of the local and other players are not advanced in this method.
        if(type != OBJ_OTHER_PLAYER && type != OBJ_PLAYER && asprite != null) { 
            asprite.update(fxDeltaTime);
        }
        
        // An ended effect is set to null, so paint only ever draws effects that are still running.
        if(hurtASpriteInstance != null) {
            if(!hurtASpriteInstance.isEnd()) {
                hurtASpriteInstance.update(fxDeltaTime);
            }else{
                hurtASpriteInstance = null;
            }
        }
        
        if (hurtASpriteBuffer != null) {
            if (!hurtASpriteBuffer.isEnd()) {
                hurtASpriteBuffer.update(fxDeltaTime);
            } else {
                hurtASpriteBuffer = null;
            }
        }

        // The aim circle animates only while the object is locked on.
        if (aimState == AIM_BY_PLAYER) {
            aimSprite.update(fxDeltaTime);
        }
    }
    
    /**
     * 是否拥有阴影
     * @return true-有  false-没
     */
    public boolean hasShadow() {
        // Map layers, portals, pets, boxes, animations and untyped objects have no shadow.
        return type == OBJ_PLAYER || type == OBJ_MONSTER || type == OBJ_OTHER_PLAYER ||
        		type == OBJ_COMPANION || type == OBJ_NPC || type == OBJ_RES_ITEM;
    }

    /**
     * 绘制阴影
     * @param g
     * @param x
     * @param y
     */
    public void drawShadow(Graphics g, int x, int y) {
        // Anchor 3 is HCENTER | VCENTER, so the shadow is centred on the foot position.
        if (hasShadow()) {
            //将阴影画在脚底，中间
        	g.drawImage(shadowImage.image, x,y,3);
        }
    }

    /**
     * 绘制名字
     * @param g
     */
    public void paintName(Graphics g) {
        if (ifDrawName()) {
            int screen_x = GameMap.getInstance().getWorldToScreenX(this);
            int screen_y = GameMap.getInstance().getWorldToScreenY(this);

            int color = getDefaultColor();
            // Portals show name2 on a line above name, both placed a fixed 28 pixels above the
            // foot point.
            if (type == GameObject.OBJ_PORTAL) {//传送门的名字显示2行
                int linespace = Const.fontSmallForName.getHeight();
                Utils.drawStringWithBorder(g, name2, screen_x, screen_y - 28 - linespace, Const.fontSmallForName, 0xffffff, 0, Graphics.HCENTER | Graphics.BOTTOM);
                Utils.drawStringWithBorder(g, name, screen_x, screen_y - 28, Const.fontSmallForName, 0xffffff, 0, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                // Other objects place the name just above their scaled height, coloured by type
                // through getDefaultColor.
                Utils.drawStringWithBorder(g, name, screen_x, screen_y - height * Const.IMAGE_SCALE, Const.fontSmallForName, color, 0, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    /**
     * 
     * 绘制对象
     */
    public void paint(Graphics g) {
        // Both coordinates come from GameMap, so the map's camera has to be current before
        // painting.
        int screen_x = GameMap.getInstance().getWorldToScreenX(this);
        int screen_y = GameMap.getInstance().getWorldToScreenY(this);

        drawShadow(g, screen_x, screen_y);
        // The aim circle is painted before the body so the body covers it.
        if (aimState == AIM_BY_PLAYER) { // 锁定显示圈
            aimSprite.setPosition(screen_x, screen_y);
            aimSprite.paint(g);
        }
        // A static object needs image; if that is null too, only an assert fires and nothing is
        // drawn.
        if (!isAnimation()) {
            if (image != null) {
                g.drawImageTransform(image.image, image.getImageWidth(), image.getImageHeight(),
                        getFlip(), screen_x, screen_y, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                Assert.doAssert(false, "为什么这个物件不能绘制？" + name);
            }
        } else {
            // Effects with playFront or playFrontBuffer set are drawn before the body and so end
            // up underneath it.
            if(hurtASpriteInstance!= null && playFront) {
                hurtASpriteInstance.setPosition(screen_x, screen_y);
                hurtASpriteInstance.paint(g);
            }

            if (hurtASpriteBuffer != null && playFrontBuffer) {
                hurtASpriteBuffer.setPosition(screen_x, screen_y);
                hurtASpriteBuffer.paint(g);
            }

            asprite.setPosition(screen_x, screen_y);
            // Only map layers pass their flags byte to the animation before painting.
            if (type == OBJ_MAP_LAYER) {
                asprite.setFlag(flags);
            }

            asprite.paint(g);
            
            // Effects with the flag cleared are drawn after the body and so appear on top of it.
            if (hurtASpriteInstance != null && !playFront) {
                hurtASpriteInstance.setPosition(screen_x, screen_y);
                hurtASpriteInstance.paint(g);
            }

            if (hurtASpriteBuffer != null && !playFrontBuffer) {
                hurtASpriteBuffer.setPosition(screen_x, screen_y);
                hurtASpriteBuffer.paint(g);
            }
        }
    }
    
    /**
     * 对象状态
     * @return
     */
    public int getState() {
        // Like getHp, getLevel and isDead below, this returns a fixed default in this class.
        return 0;
    }

    /**
     * 获取翻转后对象图片的宽度
     * @return
     */
    public int getTransHcenterX() {
        // Returns the on-screen width after the id's flip: the four transforms that turn by 90 or
        // 270 degrees swap it with the image height.
        int nTransHcenterX = 0;
        int flip = getFlip();
        switch (flip) {
            case Sprite.TRANS_NONE:
            case Sprite.TRANS_MIRROR_ROT180:
            case Sprite.TRANS_MIRROR:
            case Sprite.TRANS_ROT180: {
                nTransHcenterX = image.getImageWidth();
                break;
            }

            case Sprite.TRANS_ROT270:
            case Sprite.TRANS_MIRROR_ROT270:
            case Sprite.TRANS_MIRROR_ROT90:
            case Sprite.TRANS_ROT90: {
                nTransHcenterX = image.getImageHeight();
                break;
            }
        }
        return nTransHcenterX;
    }

    public int getTransBottomY() {
        int nTransBottomY = 0;
        int flip = getFlip();
        switch (flip) {
            case Sprite.TRANS_NONE:
            case Sprite.TRANS_MIRROR_ROT180:
            case Sprite.TRANS_MIRROR:
            case Sprite.TRANS_ROT180: {
                nTransBottomY = image.getImageHeight();
                break;
            }

            case Sprite.TRANS_ROT270:
            case Sprite.TRANS_MIRROR_ROT270:
            case Sprite.TRANS_MIRROR_ROT90:
            case Sprite.TRANS_ROT90: {
                nTransBottomY = image.getImageWidth();
                break;
            }
        }
        return nTransBottomY;
    }

    /**
     * 绘制节点
     */
    public void paint(Graphics g, int src_x, int src_y, int width, int height,
            int dst_x, int dst_y) {
        // Copies a sub-rectangle of this object's image, using the flip stored in id as the
        // transform and anchor 0.
        drawRegion(g, this, src_x, src_y, width, height, getFlip(), dst_x, dst_y, 0);
    }

    public void drawRegion(Graphics g, GameObject src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        if (g == null) {
            throw new NullPointerException();
        }
        if (src == null) {
            throw new NullPointerException();
        }

        // This switch only validates the anchor: any combination outside the listed pairs, or 0,
        // throws IllegalArgumentException.
        switch (anchor) {
            case 0:
                break;
            case Graphics.TOP | Graphics.LEFT:
                break;
            case Graphics.TOP | Graphics.HCENTER:
                break;
            case Graphics.TOP | Graphics.RIGHT:
                break;
            case Graphics.VCENTER | Graphics.LEFT:
                break;
            case Graphics.VCENTER | Graphics.HCENTER:
                break;
            case Graphics.VCENTER | Graphics.RIGHT:
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                break;
            default:
                throw new IllegalArgumentException();// bad anchor
        }
        if (transform < 0 || transform > 7) {
            throw new IllegalArgumentException();// bad transform
        }
        // A region that is negative or extends past the object's width or height is dropped
        // silently instead of throwing.
        if (width < 0 || height < 0 || x_src < 0 || y_src < 0
                || (x_src + width) > src.width || (y_src + height) > src.height) {
            return;
        }
        g.getClipX();
        g.getClipY();
        g.getClipWidth();
        g.getClipHeight();
        // Moves the destination from the anchor point to the top-left corner; with any transform
        // other than TRANS_NONE, width and height swap roles, so a BOTTOM anchor on a 20x10 region
        // raises y_dest by 20 instead of 10.
        switch (transform) {
            case Sprite.TRANS_NONE:            // no transform
                if (anchor != (Graphics.TOP | Graphics.LEFT)) {
                    if ((anchor & Graphics.BOTTOM) != 0) {
                        y_dest -= height;
                    }
                    if ((anchor & Graphics.RIGHT) != 0) {
                        x_dest -= width;
                    }
                    if ((anchor & Graphics.HCENTER) != 0) {
                        x_dest -= (width / 2);
                    }
                    if ((anchor & Graphics.VCENTER) != 0) {
                        y_dest -= (height / 2);
                    }
                }
                break;
            default:                           // any other transform: width and height swapped
                if (anchor != (Graphics.TOP | Graphics.LEFT)) {
                    if ((anchor & Graphics.BOTTOM) != 0) {
                        y_dest -= width;
                    }
                    if ((anchor & Graphics.RIGHT) != 0) {
                        x_dest -= height;
                    }
                    if ((anchor & Graphics.HCENTER) != 0) {
                        x_dest -= (height / 2);
                    }
                    if ((anchor & Graphics.VCENTER) != 0) {
                        y_dest -= (width / 2);
                    }
                }
                break;
        }

        int srcX = x_src;
        int srcY = y_src;
        int srcWidth = src.width;
        int srcHeight = src.height;
        // Maps the requested region into unflipped source coordinates: for TRANS_ROT180 on a
        // 40-wide source, x_src 5 and width 20 give srcX = 40 - 25 = 15.
        switch (transform) {
            case Sprite.TRANS_NONE: {
                srcX = x_src;
                srcY = y_src;
                break;
            }
            case Sprite.TRANS_MIRROR_ROT180: {
                srcX = x_src;
                srcY = srcHeight - (y_src + height);
                break;
            }
            case Sprite.TRANS_ROT180: {
                srcX = srcWidth - (x_src + width);
                srcY = srcHeight - (y_src + height);
                break;
            }
            case Sprite.TRANS_MIRROR_ROT90: {
                srcX = srcHeight - (y_src + height);
                srcY = srcWidth - (x_src + width);
                break;
            }
            case Sprite.TRANS_MIRROR_ROT270: {
                srcX = y_src;
                srcY = x_src;
                break;
            }

            case Sprite.TRANS_ROT270: {
                srcX = y_src;
                srcY = srcWidth - (x_src + width);
                break;
            }

            case Sprite.TRANS_MIRROR: {
                srcX = srcWidth - (x_src + width);
                srcY = y_src;
                break;
            }

            // Only TRANS_ROT90 also shifts the destination by the computed source offset.
            case Sprite.TRANS_ROT90: {
                srcX = srcHeight - (y_src + height);
                srcY = x_src;
                y_dest -= srcY;
                x_dest -= srcX;
                break;
            }

        }
        // The flip passed on comes from getFlip(), which is the same value paint(g, ...) hands in
        // as transform.
        image.paintImage(g, srcX, srcY, width, height, x_dest, y_dest, 0, getFlip());
    }

    /**
     * id的第1-3位表示翻转方式
     *
     * @return
     */
    public int getFlip() {
        // Bits 1-3 of id hold a transform in 0..7, for example id 11 (binary 1011) gives (11 >> 1)
        // & 7 = 5.
        return (id >> 1) & 0x07;
    }

    /**
     * 地图的哪一层
     *
     * @return 地图层对象取id的第4-5位，其他对象为1
     */
    public int getObjWhichLayer() {
        if (type != OBJ_MAP_LAYER) // 不是地图层
        {
            return 1;
        }
        // Bits 4-5 of id give 0..3, for example id 48 gives (48 >> 4) & 3 = 3.
        return (id >> 4) & 0x03;
    }

    @Override
    public String toString() {
        return "[" + name + "," + type + "," + getObjWhichLayer() + ","+ worldPosition.toString() + "]";
    }

    /**
     * 是否是动画形式
     *
     * @return
     */
    public boolean isAnimation() {
        return (asprite != null);
    }


    /**
     * 设置动作
     *
     * @param actionId
     * @param flip 是否翻转
     */
    public void setAction(int actionId, boolean flip) {
        if (asprite != null) {
			asprite.SetAnim(actionId);
			// The flip is applied to animation layer 1 only; nothing changes when asprite is null.
			asprite.setFlags((byte) 1, flip); //启动第一层的翻转
        }
    }
    
    /**
     * 设置翻转
     * @param flip
     */
    public void setFlags(boolean flip) {
    	// Unlike setAction, this does not check asprite for null.
    	asprite.setFlags((byte) 1, flip);
    }

    /**
     *
     * 设置锁定圈颜色
     *
     * @param int color
     */
    public void setAimCircleColor(int color) {
        aimCircleColor = color;
        if (aimSprite != null) {
            // The color constant doubles as the aim animation index, so COLOR_ORANGE selects
            // animation 2.
            aimSprite.SetAnim(AIM_NONE + color);
        }
    }
    
    /**
     *
     * 计算该对象的碰撞盒
     */
    public void computeCollisionRect(int[] collisionRect) {
        // Fills {left, top, width, height}: a monster at (100, 200), 30 wide and 40 high, gives
        // {85, 160, 30, 47}, because the bottom comes from getBottomY, 200 + 7.
        collisionRect[0] = worldPosition.x.intValue() - width / 2;
        collisionRect[1] = worldPosition.y.intValue() - height;
        collisionRect[2] = width;
        collisionRect[3] = getBottomY() - collisionRect[1];
    }
    
    /**
     * 计算方向.
     * @return
     */
    public int computeMoveDirection(int fxDx, int fxDy) {
        // No movement, (0, 0), keeps this default and reports DIRECTION_LEFT.
        int newDirection = DIRECTION_LEFT;
        //判断移动方向，定义为四个方向: 上下左右
        if (fxDx != 0 && fxDy != 0) {//当x,y轴都有移动时, 按x轴方向判断
            if (fxDx > 0) {
                newDirection = DIRECTION_RIGHT;
            } else {
                newDirection = DIRECTION_LEFT;
            }
        } else {
            if (fxDx == 0) {  //x轴无移动
                if (fxDy > 0) {
                    newDirection = DIRECTION_DOWN;
                } else if (fxDy < 0) {
                    newDirection = DIRECTION_UP;
                }
            } else {  //y轴无移动
                if (fxDy == 0) {
                    if (fxDx > 0) {
                        newDirection = DIRECTION_RIGHT;
                    }
                }
            }
        }
        return newDirection;
    }

    /**
     *
     * 判断两个动画对象是否相交(可能是比较粗糙的判断)
     *
     * @param e
     * @return
     */
    public boolean intersectionWith(GameObject e) {
        // Two fresh arrays are allocated on every call.
        int[] op1 = new int[4];
        int[] op2 = new int[4];

        computeCollisionRect(op1);
        e.computeCollisionRect(op2);
        boolean b = Utils.collisionCheck(op1, op2);
        return b;
    }
    
    /**
     *
     * 是否可交互.
     */
    public boolean isInteractable() {
        return type == OBJ_MONSTER || type == OBJ_OTHER_PLAYER || type == OBJ_RES_ITEM || type == OBJ_BOX ||
                type == OBJ_NPC;
    }

    public boolean isAttackable() {
        return (type == OBJ_MONSTER);
    }

    public void onCurrentHpMpSpAp(Packet packet) {
    }

    public void onObjStartSpellSkill(int skillId, int x, int y,
            int displayID, int targetID, int skillRangType, int radious) {
    }

    public void playChantSkill(int skillId, int x, int actionID, int time) {
    }
    
    public void setState(int state) {
    }
    
    
    //下面Observeable接口的实现
    Vector observerVector = new Vector(1, 0);

    @Override
    public void addObserver(Observer observer) {
        // Registering an observer removes all earlier ones, so at most one is kept, and it is
        // updated at once with the current state.
        observerVector.removeAllElements();
        observerVector.addElement(observer);
        observer.update(this);
    }

    @Override
    public void removeObserver(Observer observer) {
        observerVector.removeElement(observer);
    }

    public void removeAllObservers() {
        observerVector.removeAllElements();
    }

    protected void notifyObservers() {
        for (int i = 0; i < observerVector.size(); i++) {
            ((Observer) observerVector.elementAt(i)).update(this);
        }
    }
    
    /**
     *
     * 是否可移动
     *
     */
    public boolean isMoveable() {
        return type == OBJ_MONSTER || type == OBJ_OTHER_PLAYER || type == OBJ_PLAYER;
    }

    /**
     *
     * 获取后平面坐标位于的y坐标
     *
     */
    public int getBottomY() {
        // Map layers, portals and untyped objects sit exactly at worldPosition.y; all other types
        // are treated as reaching half a shadow height lower.
        int delta = 0;
        switch (type) {
            case -1:
            case OBJ_MAP_LAYER:
            case OBJ_PORTAL:
                delta = 0;
                break;
            default:
                delta = SHADOW_HEIGHT_HALF;
                break;
        }
        return worldPosition.y .intValue()+ delta;
    }

    /**
     * 返回服务器坐标
     * @return
     */
    public Vector2dFx getServerWorldPosition() {
        return worldPosition;
    }

    public void setServerWorldPosition(int posX, int posY) {
        worldPosition.set(posX, posY);
    }
    
    /**
     *
     * 地图物件是否是以CAnimation形式的。
     */
    public boolean isMapObjectASprite() {
        // Only map-layer objects with bit 0 of id set count as animated map pieces.
        return ((id & 1) != 0 && type == OBJ_MAP_LAYER);
    }

    /**
     *
     * 被瞄准
     *
     * @param aim
     */
    public void onAimed(boolean aim) {
        // Clearing the aim only resets aimState; the color is recomputed from type only when the
        // object is aimed.
        aimState = aim ? AIM_BY_PLAYER : AIM_NONE;
        if (aim) {
            aimCircleColor = getDefaultAimColor();
            if (aimSprite == null) {
                setAimCircleColor(aimCircleColor);

            }
            // Re-selects the aim animation for the new color; the null check above does not change
            // this, because both paths call setAimCircleColor.
            setAimCircleColor(aimCircleColor);
        }
        // onAfterAim runs on both aim and un-aim and does nothing in this class.
        onAfterAim(aim);
    }

    protected void onAfterAim(boolean aim) {
    }
    
    public int getHp() {
        return 0;
    }

    public int getHpMax() {
        return 0;
    }

    public int getLevel() {
        return 0;
    }

    public boolean isAimable() {// 是否可以被瞄准
        // Map layers, pets, portals, companions, untyped objects and the local player cannot be
        // aimed at; any other type can.
        return type != OBJ_PLAYER && type != OBJ_MAP_LAYER && type != OBJ_PET && type != OBJ_NONE && type != OBJ_PORTAL && type != OBJ_COMPANION;
    }
    
    public int getDefaultColor() {
        int color;
        switch (type) {
            case OBJ_MONSTER: //怪物
            case OBJ_OTHER_PLAYER:  //玩家
                color = 0xFF6600;
                break;
            case OBJ_NPC:  //NPC
            case OBJ_RES_ITEM:  //掉落物
            case OBJ_BOX: //宝箱
                color = 0xFFFF00;
                break;
            default:  //其他，如陷阱、特殊建筑
                color = 0x00CCFF;
                break;
        }
        return color;
    }
	
    public int getDefaultAimColor() {
        int color;
        switch (type) {
            case OBJ_OTHER_PLAYER:  //玩家
            case OBJ_MONSTER: //怪物
                color = COLOR_ORANGE;
                break;
            case OBJ_NPC:  //NPC
            case OBJ_RES_ITEM:  //掉落物
            case OBJ_BOX: //宝箱
                color = COLOR_YELLOW;
                break;
            default:  //其他，如陷阱、特殊建筑
                color = COLOR_SKY_BLUE;
                break;
        }
        return color;
    }

    
    public static int getDefaultRadarColor(int _type, int id) {
        int color;
        switch (_type) {
            case GameObject.OBJ_OTHER_PLAYER:  //玩家
                // Other players are coloured according to whether MyCanvas reports their id as a
                // team member.
                if (MyCanvas.getInstance().isTeamPlayer(id)) {
                    color = 0xFF0BCE0B;
                } else {
                    color = 0xFF00FFFF;
                }
                break;
            case GameObject.OBJ_NPC:  //NPC
                color = 0xFFFFFF00;
                break;
            case GameObject.OBJ_MONSTER: //怪物
                color = 0xFFFF0000;
                break;
            case GameObject.OBJ_RES_ITEM:  //掉落物
            case GameObject.OBJ_BOX: //宝箱
                color = 0x1;
                break;
            default:  //其他，如陷阱、特殊建筑
                color = 0xFF3366FF;
                break;
        }
        return color;
    }
    
    // 设置一个效果动画
    public void addEffect(ASpriteInstance ani, int ainType) {
        // A new effect replaces the current one, even if that one has not ended; ainType 1 clears
        // playFront, so paint draws it after the body, and any other value draws it before.
        hurtASpriteInstance = ani;
        // 受伤的动画
        if (ainType == 1) {// 技能效果,则在人物下方播放
            playFront = false;
        } else {// 被攻击的伤害在人物上方播放
            playFront = true;
        }
    }

    /**
     * 添加buffer的状态效果
     *
     * @param ani
     * @param ainType
     */
    public void addEffectBuffer(ASpriteInstance ani, int ainType) {
        hurtASpriteBuffer = ani;
        if (ainType == 1) {// 技能效果,则在人物下方播放
            playFrontBuffer = false;
        } else {// 被攻击的伤害在人物上方播放
            playFrontBuffer = true;
        }
    }

    /**
     * The test uses the PAUSE bit (0x10): state 0x11 makes both isStopMove and isDizzy true.
     */
    public boolean isStopMove() {
        return ((skillHurtMeState & PAUSE) != 0);
    }

    public boolean isDizzy() {
        return ((skillHurtMeState & DIZZI) != 0);
    }

    public void addBufferIcon(int iconID, int positionID) {
        // When the list is full (size 5), the oldest entry is removed before the new {iconID,
        // positionID} pair is added; duplicate iconIDs are kept.
        if (bufferIconVector.size() == bufferIconVector.capacity()) {
            bufferIconVector.removeElementAt(0);
        }
        bufferIconVector.addElement(new int[]{iconID, positionID});
    }

    public void removeBufferIcon(int iconID) {
        int len = bufferIconVector.size();
        for (int i = 0; i < len; i++) {
            // Only the first entry with a matching iconID is removed, and the loop stops there, so
            // the shifted indices are never read.
            if (((int[]) bufferIconVector.elementAt(i))[0] == iconID) {
                bufferIconVector.removeElementAt(i);
                break;
            }
        }
    }

    public void paintBuffer(Graphics g, int x, int y) {
        // Nothing is drawn until a subclass assigns bufferIcon.
        if (bufferIcon == null) {
            return;
        }

        int len = bufferIconVector.size();
        int startX = x;
        int startY = y;
        int num[];
        int width = bufferIcon.GetModuleWidth(0);
        bufferIcon.GetModuleHeight(0);
        for (int i = 0; i < len; i++) {
            num = (int[]) bufferIconVector.elementAt(i);
            // Each entry draws the module given by its positionID; x and y are in unscaled units,
            // so with a module 24 wide and IMAGE_SCALE 2, startX advances by 12, which is 24
            // pixels once scaled.
            bufferIcon.PaintModule(g, num[1], startX * Const.IMAGE_SCALE,
                    startY * Const.IMAGE_SCALE, 0);
            startX += width / Const.IMAGE_SCALE;
        }
    }

    protected ASprite bufferIcon;

    public void drawTitlName(Graphics g, int screenX, int screenY, int color) {
    }

    public int getArenaState() {
        return 0;
    }

    public void setArenaState(int arena) {
    }

    public boolean isArenaStateBattle() {
        return true;
    }


    public void onBreakSkill(int skillId) {
    }
    
    public boolean ifDrawName() {
        boolean draw = true;
        if (type == OBJ_PORTAL) {
            draw = isDrawName;
        } else if ((type != OBJ_MAP_LAYER) && (isDrawName) && (aimState == AIM_BY_PLAYER)) {
            draw = true;
        } else {
            draw = false;
        }
        return draw;
    }
    
    public boolean isDead() {
        return false;
    }
    
    //判断该对象的aSprite是否和另一个使用同一张图集.
	public boolean useSameBspriteWithOther(GameObject anotherObj) {
		// Returns false when both objects are the same instance, when either has no animation, or
		// when their sprite objName strings differ.
		if(this==anotherObj || ( this.asprite==null ) || (anotherObj.asprite==null) || (!(this.asprite._sprite.objName.equals(anotherObj.asprite._sprite.objName)) )){
			return false ; 
		}
		return true ; 
	}
}
