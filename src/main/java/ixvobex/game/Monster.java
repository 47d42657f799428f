/*
 * Models a server-driven enemy on the map. initialize loads its sprite and places it,
 * setMoveTarget starts a fixed-point walk, and update advances that walk each frame until the
 * target is reached, while packets update its hit points for the aimed-at HUD bar. Hurt, fight and
 * death are layered on the walk state: setSubState plays a hurt animation that update waits out,
 * and setState(STATE_DEAD) only marks the death, so the next update runs monsterDead once.
 * setMoveTarget does nothing until initialize has run.
 */
package ixvobex.game;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

public class Monster extends GameObject {

    public final static int MONSTER_FIGHTER = 1;
    public final static int MONSTER_WIZARD = 2;
    public final static int MONSTER_ARCHER = 4;
    public final static int ACTION_STAND_BEGIN = 0;
    public final static int ACTION_WALK_BEGIN = 1;
    public final static int ACTION_FIGHT_BEGIN = 2;
    public final static int ACTION_HURT_BEGIN = 3;
    public final static int STATE_WALK = 0;
    public final static int STATE_STAND = 1;
    public final static int STATE_FIGHTING = 2;
    public final static int STATE_DEAD = 3;
    public final static int STATE_RESPAWN = 4;
    public final static int STATE_DESTROY = 5;
    public final static int SUB_STATE_HURT = 1;
    public int hpMax = 0;
    public int hp = 0;
    public byte level = 0;
    public int owner;
    int moveSpeed = 0;
    /**
     * Remaining fixed-point distance to moveTarget. update subtracts each step from it and makes
     * the monster stand once it reaches zero.
     */
    private int fxMoveDistance = 0;
    /**
     * Last target from the server; getServerWorldPosition returns this, not the drawn position.
     */
    Vector2dFx moveTarget = new Vector2dFx();
    /**
     * Unit direction of the current walk, set by setMoveTarget; the sign of its x decides facing.
     */
    Vector2dFx speed = new Vector2dFx();
    Vector2dFx s = new Vector2dFx();
    // 3 faces right, 1 faces left
    public int direction = 1;
    short state = STATE_STAND;
    byte monsterType = 9;
    /**
     * Each animation set spans four actions, so offsets 0 to 3 for stand, walk, fight and hurt are
     * added to it.
     */
    int animationOffset = 0;
    /**
     * Holds int pairs of buff id and icon module index.
     */
    private Vector bufferIconVector = new Vector(10);
    /**
     * Set by setState(STATE_DEAD) and cleared by monsterDead, so death handling runs once.
     */
    private boolean isDead = false;
    private byte palette = 0;
    private int subState;
    private ASprite bufferIcon;
    public final static int MONSTER_SUFFIX_NORMAL = 1 << 3;
    public final static int MONSTER_SUFFIX_BOSS = 1 << 4;

    public Monster(int _id, String _name) {
        super();
        type = 2;
        id = _id;
        name = _name;
    }
    private boolean initialized = false;

    public void initialize(String _name, int _modelId, int _animationId, byte _palette,
            int _x, int _y) {

        this.aimCircleColor = getDefaultAimColor();
        this.name = _name;
        this.palette = _palette;
        // Example: animation id 2 gives offset 8, so the walk action is 9.
        animationOffset = _animationId * 4;
        setServerWorldPosition(_x, _y);
        String strId = Utils.fillZero2(_modelId, 2);
        String sprite = "monster/mon" + strId;
        asprite = ASpriteInstance.createMapASpriteInstance(sprite, -1, -1);
        asprite.SetAnim(0);
        int[] rect = asprite.GetRect();
        width = rect[2] - rect[0];
        height = rect[3] - rect[1];
        setState(STATE_STAND);
        inViewScope = true;
        initialized = true;

    }

    public boolean isDead() {
        return state == STATE_DEAD;
    }

    public void update(int fxDeltaTime) {
        super.update(fxDeltaTime);

        switch (state) {
            case STATE_WALK:
                // A finished hurt animation returns the monster to walking. If a death was marked
                // meanwhile, the frame ends in monsterDead.
                if (subState == SUB_STATE_HURT && asprite.isEnd()) {
                    this.setWalkAction();
                    this.resetSubState();
                    if (isDead) {
                        monsterDead();
                        return;
                    }
                }
                int fxDx = fxDeltaTime * this.moveSpeed;
                // Clamping to the remaining distance prevents overshoot. With speed 2 and delta 50
                // the step would be 100, but with 60 left it is 60, which leaves 0, so the monster
                // snaps to moveTarget and stands.
                int fxSpeedNorm = Math.min(fxDx, fxMoveDistance);
                s.set(speed);
                s.scaleFx(fxSpeedNorm);
                fxMoveDistance -= fxSpeedNorm;
                worldPosition.add(s);
                setPosition(worldPosition);
                // While hurt, the monster keeps sliding but does not stand, so the hurt animation
                // can finish first.
                if (subState != SUB_STATE_HURT && fxMoveDistance == 0) {
                    this.worldPosition.set(this.moveTarget);
                    setPosition(worldPosition);
                    setState(STATE_STAND);
                }
                break;
            case STATE_FIGHTING:
                if (this.asprite.isEnd()) {
                    this.setState(STATE_STAND);
                }
                break;
        }
        if (isDead) {
            monsterDead();
        }

    }

    /**
     * Besides storing the point, this refreshes the map, the view-scope flag and ObjectManager's
     * movement bookkeeping after each step.
     */
    private void setPosition(Vector2dFx position) {
        worldPosition.set(position);
        GameMap.getInstance().updateObject(this);
        inViewScope = ObjectManager.getInstance().isInViewScope(worldPosition);
        ObjectManager.getInstance().onObjectMove(this);
    }

    public int getHp() {
        return hp;
    }

    public int getHpMax() {
        return hpMax;
    }

    public int getLevel() {
        return level;
    }

    public Vector2dFx getServerWorldPosition() {
        return moveTarget;
    }

    public void setServerWorldPosition(int x, int y) {
        // Also resets moveTarget, so getServerWorldPosition and the next setMoveTarget start from
        // the new point.
        super.setServerWorldPosition(x, y);
        moveTarget.set(x, y);
    }

    public void setMoveTarget(short _tx, short _ty, short _speed) {


        if (!this.initialized) {
            return;
        }
        this.moveTarget.set(_tx, _ty);
        this.moveSpeed = _speed;
        speed.set(moveTarget);
        speed.subtract(this.worldPosition);
        // The length is stored before normalizing, because normalize turns speed into a unit
        // direction.
        fxMoveDistance = speed.lengthFx();
        speed.normalize();
        // An x of zero counts as facing left.
        direction = speed.x.fxValue > 0 ? 3 : 1;
        if (subState != SUB_STATE_HURT) {
            setWalkAction();
        } else {
            // While hurt, only the sprite facing flips; walking resumes in update once the hurt
            // animation ends.
            setFlags(direction == 3);
        }
    }

    public void setWalkAction() {
        direction = speed.x.fxValue > 0 ? 3 : 1;
        setAction(animationOffset + ACTION_WALK_BEGIN, speed.x.fxValue > 0);
        state = STATE_WALK;
    }

    public String toString() {
        return "Monster ID:" + id + " Name:" + name + " @:" + worldPosition;
    }

    public void onCurrentHpMpSpAp(Packet packet) {
        // Bit 1 brings hp and bit 2 brings hpMax, each as an int read in that order.
        int flags = packet.readShort();
        if ((flags & 1) != 0) {
            hp = packet.readInt();
        }
        if ((flags & 2) != 0) {
            hpMax = packet.readInt();
        }
        // Observers, such as the HUD bar subscribed in onAfterAim, see the new values.
        notifyObservers();

    }

    public void monsterDead() {
        removeAllObservers();
        MyCanvas.getInstance().addEffect(4, worldPosition.x.intValue(), worldPosition.y.intValue(), false);
        MyCanvas.getInstance().onActorDestroy(this);
        this.resetSubState();
        this.state = Monster.STATE_DEAD;
        // Clearing the flag stops update from running this again, and with STATE_DEAD, update's
        // switch no longer moves the monster.
        this.isDead = false;
        Global.gSoundScript.playEventSound(400, name);
    }

    /**
     * For STATE_DEAD the parameter is reassigned, so the field ends up as STATE_WALK. Every other
     * code, STATE_DESTROY included, is stored as given after its case runs.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_WALK:
                break;
            case STATE_DEAD:
                // keep walking until update() runs monsterDead()
                state = STATE_WALK;
                isDead = true;
                break;
            case STATE_DESTROY:
                ObjectManager.getInstance().deleteObject(this);
                break;
            case STATE_STAND:
                setAction(animationOffset + ACTION_STAND_BEGIN, direction == 3);
                this.resetSubState();
                break;
            default:
                this.resetSubState();
                break;
        }
        this.state = (short) state;

    }

    protected void onAfterAim(boolean aim) {
        // Aiming subscribes the HUD hit-point bar and shows it; losing aim unsubscribes the bar
        // and tells the canvas.
        if (aim) {
            this.addObserver(MyCanvas.getInstance().hudMonsterHp);
            MyCanvas.getInstance().hudMonsterHp.stopInterpolation();
            MyCanvas.getInstance().hudMonsterHp.show();
        } else {
            removeObserver(MyCanvas.getInstance().hudMonsterHp);
            MyCanvas.getInstance().onObjectLostAim(this);
        }
    }

    public void onObjStartSpellSkill(int skillId, int x,
            int y, int displayID, int targetID, int skillRangType, int radious) {
        if (asprite != null) {
            // The target x is shifted left by 8 to match the fixed-point scale of worldPosition,
            // so an x of 10 becomes 2560.
            this.direction = this.worldPosition.x.fxValue < (x << 8) ? 3 : 1;
            setAction(animationOffset + ACTION_FIGHT_BEGIN, direction == 3);
            // The field is set directly, so the hurt sub-state is not cleared; update returns the
            // monster to standing when the fight animation ends.
            this.state = STATE_FIGHTING;

        }
    }

    public void setOwner(int ownerId) {
        owner = ownerId;
    }

    public void addBufferIcon(int bufferID, int index) {
        // Duplicate ids are kept, and the icon sprite loads on the first add.
        bufferIconVector.addElement(new int[]{bufferID, index});
        if (bufferIcon == null) {
            bufferIcon = ASprite.createMapSprite("item/BUFF", 1);
        }
    }

    public void removeBufferIcon(int bufferID) {
        int size = bufferIconVector.size();
        for (int i = 0; i < size; i++) {
            // Only the first entry with this id is removed.
            if (((int[]) bufferIconVector.elementAt(i))[0] == bufferID) {
                bufferIconVector.removeElementAt(i);
                break;
            }
        }
    }

    public void paintBuffer(Graphics g, int x, int y) {
        if (bufferIcon == null) {
            return;
        }
        int size = bufferIconVector.size();
        int w = bufferIcon.GetModuleWidth(0);
        bufferIcon.GetModuleHeight(0);
        int startX = x;
        int startY = y;
        for (int i = 0; i < size; i++) {
            int[] num = (int[]) bufferIconVector.elementAt(i);
            // Icons run left to right, each using the module index in the pair's second entry.
            bufferIcon.PaintModule(g, num[1], startX * Const.IMAGE_SCALE, startY * Const.IMAGE_SCALE, 0);
            startX += w / Const.IMAGE_SCALE;
        }

    }

    public void paint(Graphics g) {
        asprite._sprite.SetCurrentPalette(palette);
        super.paint(g);
    }

    public void setSubState(int monsterState) {
        // Ignored while already hurt, so a repeated hit does not restart the hurt animation.
        // Otherwise the monster is put in STATE_WALK so that update waits for the animation's end.
        if (subState != SUB_STATE_HURT) {
            this.state = STATE_WALK;
            this.subState = monsterState;
            direction = speed.x.fxValue > 0 ? 3 : 1;
            setAction(animationOffset + ACTION_HURT_BEGIN, direction == 3);
        }
    }

    public void resetSubState() {
        this.subState = 0;
    }
}
