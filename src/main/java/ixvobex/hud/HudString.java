/*
 * Holds a piece of HUD text with a display timer. paint draws the wrapped AdvancedString at
 * position over bkColor, and update advances the timer and an optional Transition. update returns
 * true once the timer reaches the time set by setDisplayTime.
 */
package ixvobex.hud;

import com.jalrofen.sking.ui.AdvancedString;
import com.jalrofen.sking.ui.Transition;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import javax.microedition.lcdui.Graphics;

public class HudString
{
    public AdvancedString adstringInfo;
    public Vector2dFx position = new Vector2dFx();
    public int anchor = Graphics.TOP | Graphics.LEFT;
    public int bkColor = 0;
    public int fxDisplayTime = -1;
    public int fxDisplayTimer = -1;
    public Transition transition = null;
    /**
     * Static, so one value is shared by every HudString.
     */
    public static int textColor = 0xFFE000;

    public HudString(AdvancedString stringInfo, int w)
    {
        this.adstringInfo = stringInfo;
    }

    public void setDisplayTime(int fxDisplayTime)
    {
        this.fxDisplayTime = fxDisplayTime;
        // Restarts the count each time a new display time is set.
        fxDisplayTimer = 0;
    }

    public void paint(Graphics graphics)
    {
        adstringInfo.draw(graphics, position.x.intValue(), position.y.intValue(), bkColor, -1);
    }

    public void setAnchor(int _anchor)
    {
        anchor = _anchor;
    }

    public boolean update(int fxDeltaTime)
    {
        boolean ifEnd = false;
        fxDisplayTimer += fxDeltaTime;
        // Caps the timer at fxDisplayTime, e.g. a 1000 limit with 900 elapsed plus 200 gives 1000,
        // which ends the text.
        fxDisplayTimer = Utils.sClampInt(0, fxDisplayTimer, fxDisplayTime);

        if (transition != null)
        {
            // The transition advances on every call, including calls after the text has ended.
            transition.update(fxDeltaTime);
        }
        if (fxDisplayTimer >= fxDisplayTime)
        {
            ifEnd = true;
        }
        return ifEnd;
    }
}
