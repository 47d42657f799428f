/*
 * Animates a translucent rectangle that shrinks from the top. setPos places it and setUsed(true)
 * starts it, then update grows a fixed-point offset with 8 fraction bits, and paint draws only the
 * part below that offset. Once the offset reaches height, the run stops and coldTime goes back to
 * 256.
 */
package com.jalrofen.sking.graphics;

import javax.microedition.lcdui.Graphics;

public class GameTransImageInstance {

    public GameImage transImage;

    private int color;
    private int trans;
    private int width;
    private int height;
    private int coldTime;
    private int offsetHeight;
    private boolean bUseKey;

    private int posX;
    private int posY;


    public GameTransImageInstance(int w, int h, int trans, int color, int cold) {
        this.color = color;
        this.trans = trans;
        this.width = w;
        this.height = h;
        this.coldTime = cold;
        // A cold time of zero or less is replaced by 256.
        if(this.coldTime <= 0) {
            this.coldTime = 256;
        }
    }

    public void setColdTime(int cdTime) {
        coldTime = cdTime;
    }

    public void setUsed(boolean bUse){
        this.bUseKey = bUse;
        offsetHeight = 0;
    }

    public void setPos(int x, int y) {
        posX = x;
        posY = y;
    }

    public GameTransImageInstance() {
       
    }

    public void update(int fxDelayTime) {
        if(bUseKey) {
            // For example, height 32, delta 16 and coldTime 256 add (8192 * 16) / 256 = 512, which
            // is 2 pixels.
            offsetHeight += ((height << 8) * fxDelayTime)/coldTime  ;
            if(getOffsetValue() >= height) {
                offsetHeight = 0;
                coldTime = 256; 
                bUseKey = false;
            }
        }
    }
    
    public boolean isEnd() {
        // Returns true while a run is still in progress.
        return bUseKey;
    }

    public void paint(Graphics g) {
        if(bUseKey) {
            int posX = this.posX;
            int posY = this.posY;
            // The top edge moves down by the offset while the drawn height shrinks by the same
            // amount, so the bottom edge stays fixed.
            GameImage.paintTransImage(g, posX, posY + getOffsetValue(), width, height - getOffsetValue(), trans, color);
        }
    }

    public int getOffsetValue() {
        return (offsetHeight >> 8);
    }

}
