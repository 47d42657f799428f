/*
 * Draws a static map object from one module of a shared item sprite sheet, and lets it be aimed at
 * when initialize enables that. initialize must run before paint, because it loads the sprite and
 * takes width and height from module 0. paint puts the module bottom-centred on the object's
 * screen point, drawn over its shadow and aim marker. Of the state codes, setState acts only on
 * STATE_DESTROY.
 */
package ixvobex.game;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.util.Const;

import javax.microedition.lcdui.Graphics;

public class Material extends GameObject {

    public static final int STATE_WALK = 0;
    public static final int STATE_STAND = 1;
    public static final int STATE_FIGHTING = 2;
    public static final int STATE_DEAD = 3;
    public static final int STATE_RESPAWN = 4;
    public static final int STATE_DESTROY = 5;
    int imageIndex = 0;
    public ASprite _asprite;
    boolean lockState = true;
    int groupId = 0;

    public void initialize(String _name, int _imageIndex,
            int _x, int _y, boolean aimable, int groupId) {
        this.aimCircleColor = getDefaultAimColor();
        this.name=_name;
        setServerWorldPosition(_x, _y);
        // The aimable argument is stored as lockState, which isAimable returns.
        lockState = aimable;
        this.groupId = groupId;
        _asprite = ASprite.createMapSprite("item/sc01", ASprite.CONTEXT_SCALE);
        imageIndex = _imageIndex;

        width = _asprite.GetModuleWidth(0);
        height = _asprite.GetModuleHeight(0);
    }

    public boolean isAimable() {
        return lockState;
    }

    public void paint(Graphics graphics) {

        int screenX = GameMap.getInstance().getWorldToScreenX(this);
        int screenY = GameMap.getInstance().getWorldToScreenY(this);


        getDefaultColor();


        drawShadow(graphics, screenX, screenY);



        if (aimState == 1) {
            aimSprite.setPosition(screenX, screenY);
            aimSprite.paint(graphics);
        }

        // Screen coordinates are divided by Const.IMAGE_SCALE before half the width and the full
        // height are subtracted, so the screen point marks the bottom centre of the module.
        _asprite.PaintModule(graphics, imageIndex, screenX / Const.IMAGE_SCALE - width / 2, screenY / Const.IMAGE_SCALE - height, 0);

    }

    public void setState(int state) {
        switch (state) {

            case Material.STATE_DESTROY:
                ObjectManager.getInstance().deleteObject(this);
                break;
        }
    }
}
