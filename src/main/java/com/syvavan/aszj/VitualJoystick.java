/*
 * Draws and drives an on-screen joystick. pointerPressed claims one pointer id when a touch lands
 * within touchRadius of center, pointerDragged moves the bar target for that id, and
 * pointerReleased returns it to rest. updateDirection keeps direction as the normalized offset
 * from center and clamps the bar to radius. paint draws the bar at that target, and convertToKey
 * turns direction into a key code.
 */
package com.syvavan.aszj;

import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Vector2dFx;

import javax.microedition.lcdui.Graphics;

public class VitualJoystick {
    GameImage bgImage;

    GameImage barImage;

    Vector2dFx center = new Vector2dFx();

    Vector2dFx barPosition = new Vector2dFx();

    Vector2dFx barPositionTarget = new Vector2dFx();

    Vector2dFx direction = new Vector2dFx();

    int radius = 0;

    public int touchRadius = 0;
    
    int pointerId = -1;

    Vector2dFx touchPosition = new Vector2dFx();

    /**
     * Must run before paint or any touch handling, because it loads both images and derives radius
     * and touchRadius from their widths. Example: a 100-wide background and a 40-wide bar give
     * radius 30 and touchRadius 50.
     */
    public void initialze(int x, int y) {
        center.set(x, y);
        barPosition.set(center);
        barPositionTarget.set(center);
        direction.set(0,0);

        bgImage = GameImage.createOverAllGameImageTrue(Const.HUD + "fxds");
        barImage = GameImage.createOverAllGameImageTrue(Const.HUD + "fxgan");
        radius = (bgImage.imgWidth - barImage.imgWidth) / 2;

        touchRadius = bgImage.imgWidth / 2;

    }

    public Vector2dFx getDirection() {
        return direction;
    }

    // 13 上, 14 下, 15 左, 16 右
    public int convertToKey() {
        int key;
        int x = direction.x.fxValue;
        int y = direction.y.fxValue;

        // Vertical wins only when |y| > |x|, so a diagonal tie goes horizontal. x == 0 takes the
        // left branch, so a zero direction returns 15. Example: (3, -5) gives 13.
        if (x > 0) {
            if (Math.abs(y) > Math.abs(x)) {
                if (y > 0) {
                    key = 14;
                } else {
                    key = 13;
                }
            } else {
                key = 16;
            }
        } else {
            if (Math.abs(y) > Math.abs(x)) {
                if (y > 0) {
                    key = 14;
                } else {
                    key = 13;
                }
            } else {
                key = 15;
            }
        }

        return key;
    }

    public boolean pointerPressed(int x, int y, Object event) {
        TouchEvent deTouchEvent = (TouchEvent) event;

        // Only one pointer is owned at a time; a second touch while one is held is refused, even
        // inside the circle.
        if (pointerId == -1) {
            touchPosition.set(x, y);
            int distance = touchPosition.distanceTrue(center.x.intValue(), center.y.intValue());
            if (distance < touchRadius) {
                pointerId = deTouchEvent.pointerId;
                barPositionTarget.set(x, y);
                updateDirection();
                return true;
            }
        }
        return false;
    }

    public boolean pointerDragged(int x, int y, Object event) {
        TouchEvent deTouchEvent = (TouchEvent) event;

        if (pointerId == deTouchEvent.pointerId) {
            barPositionTarget.set(x, y);
            updateDirection();
            return true;
        } else {
            return false;
        }
    }

    private void updateDirection() {
        direction.set(barPositionTarget);
        direction.subtract(center);
        direction.normalize();
        int distance = barPositionTarget.distanceTrue(center.x.intValue(), center.y.intValue());
        // Past radius the target is pulled back onto the circle, as center plus the unit direction
        // scaled by radius, which keeps the bar inside the background.
        if (distance > radius) {
            barPositionTarget.set(direction);
            barPositionTarget.scale(radius);
            barPositionTarget.add(center);
        }
    }

    public boolean pointerReleased(int x, int y, Object event) {
        TouchEvent deTouchEvent = (TouchEvent) event;
        if (pointerId == deTouchEvent.pointerId) {
            reset();
            return true;
        } else {
            return false;
        }
    }

    public void paint(Graphics g) {
        bgImage.paintImage(g, center.x.intValue(), center.y.intValue(), 3);

        // barPosition follows barPositionTarget only here. At zero direction the bar is drawn at
        // center at 0.3 alpha, and alpha is set back to 1.0 afterwards.
        if (!direction.equals(Vector2dFx.ZERO)) {
            barPosition.set(barPositionTarget);
            barImage.paintImage(g, barPosition.x.intValue(), barPosition.y.intValue(), 3);
        } else {
            barPosition.set(center);
            g.setAlpha(0.3f);
            barImage.paintImage(g, barPosition.x.intValue(), barPosition.y.intValue(), 3);
            g.setAlpha(1.0f);
        }
    }

    /**
     * Frees the pointer and returns the target to center, then recomputes direction from that zero
     * offset.
     */
    public void reset() {
        pointerId = -1;
        barPositionTarget.set(center);
        updateDirection();
    }

}
