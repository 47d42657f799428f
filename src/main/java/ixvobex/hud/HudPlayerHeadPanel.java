/*
 * Draws the player's head panel: a frame, a portrait, the level, the role's buffer, an HP bar, an
 * MP bar and a network-delay icon. initialize loads the images and registers this panel as an
 * observer of the role. Each update(Object) call copies the role's hp, hpMax, name, level and mp
 * strings and makes the panel visible. paint eases the displayed HP toward the real value on every
 * frame. hide only requests hiding; update(int) clears show once the eased HP has settled.
 */
package ixvobex.hud;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;
import ixvobex.game.MyRole;

public class HudPlayerHeadPanel implements Observer
{
    public MyRole player = null;
    public ASprite hudSprite = null;
    public ASprite hpmpSprite = null;
    public DigitFont font = null;
    int hp = 0;
    String strHp = "0";
    String strMp = "0";
    /**
     * Displayed HP that trails hp; -1 means no value has been taken yet, so the next
     * update(Object) call sets it to hpMax.
     */
    int hpNow = -1;
    int hpMax = 1000;
    private GameImage bgImage = null;
    private GameImage headImage = null;
    private GameImage attackModeImage = null;
    private GameImage bloodImage = null;
    private GameImage magicImage = null;
    public boolean show = false;
    private boolean waitingHide = false;
    private GameImage netDelayImage = null;
    String name = "";
    String level = "0";
    public GameObject currentObserveable = null;
    int[] speedColor = {0xff0000, 0xfff100, 0xfff100, 0x00ff00, 0x00ff00};
    int[] mpDisplay = {HudRes.PANEL_FONT_AP, HudRes.PANEL_FONT_MP, HudRes.PANEL_FONT_SP};

    /**
     * True only after hide() was called and the eased bar has caught up with the real hp.
     */
    public boolean isEnd()
    {
        if (waitingHide && this.hpNow == hp)
        return true;
        else
        return false;
    }

    /**
     * The elapsed time is not used; hiding waits until paint's easing has brought hpNow to hp.
     */
    public void update(int fxDeltaTime)
    {
        if (show && waitingHide && this.hpNow == hp)
        {
            show = false;
        }
    }

    public void update(Object observeable)
    {
        waitingHide = false;
        show = true;
        hp = player.hp;
        hpMax = player.hpMax;
        // On the first value, or when the observed object changes, the bar starts full and then
        // drains toward hp in paint.
        if (hpNow == -1 || currentObserveable != player)
        {
            hpNow = hpMax;
        }
        currentObserveable = player;
        name = player.name;
        level = String.valueOf(player.level);
        strHp = String.valueOf(player.hp);
        strMp = String.valueOf(player.mp);
    }

    public void paint(Graphics g)
    {
        if (show)
        {
            // Both branches draw the same elements; the second layout uses larger sizes and
            // coordinates shifted by a 7-pixel margin.
            if (Const.HUD_RES_VERSION == 1)
            {
                attackModeImage.paintImage(g, 135, 0);
                bgImage.paintImage(g, 0, 0);
                headImage.paintImage(g, 31, 60, Graphics.BOTTOM | Graphics.HCENTER);
                font.drawString(g, level, 74, 53, Graphics.VCENTER | Graphics.HCENTER);
                
                player.paintBuffer(g, 92, 45);
                // Moves one eighth of the way toward hp with integer division, e.g. hp 200 and
                // hpNow 1000 give 25 + 875 = 900, then 25 + 787 = 812.
                hpNow = hp / 8 + hpNow * 7 / 8;
                // Keeps hpNow between hp and hpMax, so a heal jumps the bar straight up to hp and
                // only damage is eased.
                hpNow = Utils.sClampInt(hp, hpNow, hpMax);
                // Bar length scales hpNow to the image width, e.g. width 120, hpNow 900 and hpMax
                // 1000 give 108 pixels.
                int fillLength = hpNow * bloodImage.getImageWidth() / hpMax;
                ImageBox.FillRectWith9PitchImage(g, bloodImage, 63, 5, fillLength, 14, 12, 7);
                // MP is drawn from the role's live value with no easing.
                fillLength = player.mp * magicImage.getImageWidth() / player.mpMax;
                ImageBox.FillRectWith9PitchImage(g, magicImage, 71, 30, fillLength, 6, 12, 3);
                netDelayImage.paintImage(g, MyCanvas.getInstance().netDelayLevel, 0, Const.UI_SCREEN_HEIGHT - 28, 0);
            }
            else
            {
                attackModeImage.paintImage(g, 188, 7);
                bgImage.paintImage(g, 7, 7);
                headImage.paintImage(g, 49, 85, Graphics.BOTTOM | Graphics.HCENTER);
                font.drawString(g, level, 103, 77, Graphics.VCENTER | Graphics.HCENTER);
                player.paintBuffer(g, 129, 68);
                hpNow = hp / 8 + hpNow * 7 / 8;
                hpNow = Utils.sClampInt(hp, hpNow, hpMax);
                int fillLength = hpNow * bloodImage.getImageWidth() / hpMax;
                ImageBox.FillRectWith9PitchImage(g, bloodImage, 88, 13, fillLength, 18, 12, 9);
                fillLength = player.mp * magicImage.getImageWidth() / player.mpMax;
                ImageBox.FillRectWith9PitchImage(g, magicImage, 100, 46, fillLength, 8, 12, 4);
                
                netDelayImage.paintImage(g, MyCanvas.getInstance().netDelayLevel, 0, Const.UI_SCREEN_HEIGHT - 33, 0);
            }
        }
    }

    public void resetValue()
    {
        // With hpNow at -1, the next update(Object) call sets the bar back to full before easing.
        hp = -1;
        hpMax = -1;
        hpNow = -1;
    }

    public void hide()
    {
        waitingHide = true;
    }

    /**
     * Only cancels a pending hide; the show field is set by update(Object), not here.
     */
    public void show()
    {
        waitingHide = false;
    }

    public void initialize(MyRole player, ASprite hudSprite, ASprite hpmpSprite, DigitFont panelFont)
    {
        this.player = player;
        this.hudSprite = hudSprite;
        this.hpmpSprite = hpmpSprite;
        this.font = panelFont;
        bgImage = GameImage.createOverAllGameImageTrue(Const.HUD + "txk");
        // The portrait file name ends with the role's profession value, so each profession has its
        // own image.
        headImage = GameImage.createOverAllGameImageTrue(Const.HUD + "tx" + player.profession);
        attackModeImage = GameImage.createOverAllGameImageTrue(Const.HUD + "txk2");
        bloodImage = GameImage.createOverAllGameImageTrue(Const.HUD + "xuetiao");
        magicImage = GameImage.createOverAllGameImageTrue(Const.HUD + "lantiao");
        netDelayImage = GameImage.createOverAllGameImageFalse(Const.HUD + "xinhao29");
        
        // player is assigned above first, because registering may call update(Object) at once, and
        // that method reads the player field.
        player.addObserver(this);
        // Replaces the full-bar value set by such a callback, so the first bar shows the current
        // hp without draining from full.
        hpNow = hp;
    }
}
