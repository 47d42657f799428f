/*
 * A clickable control drawn either from images or as centred text, built in code or read from a
 * layout stream by newCtrl. update turns key codes into a pressed flag plus a click notification
 * to the listener with a sound. After a press, draw shows the text-image frame at
 * txtImgFocuseIndex for about half a second, timed by a StopWatch. When auto-size mode bits are
 * set, init sizes text buttons from the font.
 */
package com.jalrofen.sking.ui;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

public class Button extends ItemBase {
    private int bgImgIndex;
    public int txtImgIndex;
    private boolean isWHAuto = false;
    /**
     * Chooses image drawing over text drawing in draw.
     */
    private boolean IMG_BTN = false;
    private boolean isWHAutoEx = false;
    private int bkImgFlip = 0;
    private int frontImgFlip = 0;
    /**
     * -1 means there is no pressed-state frame, so pressing leaves the text image unchanged.
     */
    private int txtImgFocuseIndex = -1;    
    private boolean bPressed = false;
    /** 按钮字号选中后的颜色中间值 */
    private int txtFocusColor = 0x00ffffff;
    private StopWatch sw = StopWatch.getInstance();
    
    public GameImage pImg, pTxtImg;
    private String btnText;

    /**
     * Takes its size from the background image, or from the text image when there is no
     * background.
     */
    public Button(GameImage bkImg, GameImage txtImg) {
        super(0, 0, 0, -1);
        if (bkImg != null) {
            width = bkImg.getImageWidth();
            height = bkImg.getImageHeight();
        } else if (txtImg != null) {
            width = txtImg.getImageWidth();
            height = txtImg.getImageHeight();
        }
        pImg = bkImg;
        pTxtImg = txtImg;
        IMG_BTN = true;
        mode |= 0x40000;  
    }

    /**
     * A zero w or h defaults to 40 or 20 before init, and init may then replace both when an
     * auto-size mode bit is set.
     */
    public Button(String txt, int w, int h, int btnMode, int boxTypeID) {
        super(w, h, btnMode, boxTypeID);
        IMG_BTN = false;
        if (w == 0)
            width = 40;
        if (h == 0)
            height = 20;
        mode |= btnMode;
        btnText = txt;
        init();
        mode |= 0x40000;
    }

    @Override
    public void init() {
        super.init();
        if ((mode & 0x200000) != 0)
            isWHAuto = true;
        else
            isWHAuto = false;
        if ((mode & 1) != 0)
            isWHAutoEx = true;
        else
            isWHAutoEx = false;
        // Bit 0x200000 wins over bit 1. Example: text width 30 and borderW 2 give width 44 under
        // 0x200000 and 34 under bit 1. Height is the font height plus both vertical borders.
        if (isWHAuto) {
            width = txtFont.stringWidth(btnText) + (borderW << 1) + 10;
            height = txtFont.getHeight() + (borderH << 1);
        } else if (isWHAutoEx) {
            width = txtFont.stringWidth(btnText) + (borderW << 1);
            height = txtFont.getHeight() + (borderH << 1);
        }
    }
    
    public void setTxtImgFocuseIndex(int newIndex){
    	txtImgFocuseIndex=newIndex;    	
    }

    /**
     * Sets the text first, then the colour.
     */
    public void setText(String txt, int clr) {
            setText(txt);
            txtColor = clr;

    }

    public void setText(String s) {
            btnText = s;
            init();
    }

    public String getText() {
            return btnText;
    }


    /**
     * With both images null, the previous size and IMG_BTN are kept.
     */
    public void setImage(GameImage bkImg, GameImage txtImg) {
            pImg = bkImg;
            pTxtImg = txtImg;
            if (bkImg != null) {
                width = bkImg.getImageWidth();
                height = bkImg.getImageHeight();
                IMG_BTN = true;
            } else if (txtImg != null) {
                width = txtImg.getImageWidth();
                height = txtImg.getImageHeight();
                IMG_BTN = true;
            }
    }
    
    /**
     * The index is ignored while no text image is loaded. setimgbkIndex below applies the same
     * rule to the background.
     */
    public void setimgtxtIndex(int nIndex){
            if (pTxtImg != null)
            	txtImgIndex = nIndex;
    }
    
    public int getTxtImgIndex(){
    	return txtImgIndex;
    }
    
    public void setimgbkIndex(int nIndex){
            if (pImg != null)
            	bgImgIndex = nIndex;
    }
    
    public int getImgBkIndex()
    {
    	return bgImgIndex;
    }
    
    /**
     * 有按下状态的图片时开始计时
     */
    public void changeTxtImgIndex() {
        if (txtImgFocuseIndex > -1) {        	
        	sw.startTime();
        }
    }

    
    @Override
    public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxDeltatTime) {
        if (clickKey == 18
                || clickKey == 19 ) {
        	changeTxtImgIndex();
        	bPressed = true; 
        }
        if (clickKey == 17 && listener != null) {
            listener.notifyEvent((byte) 7, this);
            Global.gSoundScript.playEventSound(100, null);
        }
    }

    public void setBKImageFlip(int flip) {
            bkImgFlip = flip;
    }

    public void setFrontImageFlip(int flip) {
            frontImgFlip = flip;
    }

    @Override
    public void draw(Graphics g) {
        int x = px;
        int y = py;
        super.draw(g);
        // Offsets fingerX and fingerY to half the width and a quarter of the height.
        fingerX += width >> 1;
        fingerY += height >> 2;
        boolean b = false;
        // For border types other than 0 and 5, the border is drawn before the content. Otherwise
        // it is drawn after the content at the end of draw, so it lies on top.
        if (border != null && border.boxType != 0 && border.boxType != 5) {
            super.drawBorder(g);
            b = true;
        }
        int index = txtImgIndex;
        if(bPressed && txtImgFocuseIndex > -1)
        	index = txtImgFocuseIndex;
        
        // Once more than 500 ms have passed since the press, the pressed state clears and the
        // watch restarts. The frame that clears it still uses the focus index computed above.
        if(bPressed && txtImgFocuseIndex > -1)
        {    
        	if(sw.getTime() > 500){
        		sw.startTime();
        		bPressed = false;
        	}
        }
        
        if (IMG_BTN) {
            if (pImg != null)
            	pImg.paintImage(g, bgImgIndex, x, y, bkImgFlip);
            // Index -1 skips the text image. It is centred within the button, e.g. width 60 and
            // image width 40 place it at x+10.
            if (pTxtImg != null &&
            		index!=-1)
            	pTxtImg.paintImage(g, index, x
                        + ((width - pTxtImg.getImageWidth()) >> 1), y
                        + ((height - pTxtImg.getImageHeight()) >> 1), frontImgFlip);
        } else {
            g.setFont(txtFont);
            if (!isFocused())
                g.setColor(txtColor);
            else
                g.setColor(txtFocusColor);
            if (txtBorderColor > -1) {
                Utils.drawStringWithBorder(
                        g,
                        btnText,
                        x + ((width - txtFont.stringWidth(btnText)) >> 1),
                        y + ((height - txtFont.getHeight()) >> 1), 
                        txtFont,
                        txtColor,
                        txtBorderColor, 0);
            } else
                g.drawString(btnText, x + ((width - txtFont.stringWidth(btnText)) >> 1),
                        y + ((height - txtFont.getHeight()) >> 1), 0);
        }
        if (!b)
            super.drawBorder(g);
    }

    
    /**
     * Reads the stream in a fixed order: common fields, text, background image name and index,
     * text image name and index, focus index, then a flip bit field. An empty name means no image,
     * and the background index is stored only when its image exists.
     */
    public static ItemBase newCtrl(int idUI, byte classflag, OFileReader fread) {    	
        Button sb = new Button("", 0, 0, 0, -1);
        ItemBase.newCtrl(sb, idUI, classflag, fread);
       
        String txt = fread.readUTF();
        sb.setText(txt);
        String imageName = fread.readUTF();
        GameImage bkImg = null;
        int index = fread.readInteger();
        if (!"".equals(imageName)) {
            bkImg = 
                GameImage.createScreenGameImageFalse("uires/"+imageName);
            sb.bgImgIndex = index;
        }
        imageName = fread.readUTF();
        GameImage txtImg = null;
        index = fread.readInteger();
        if (!"".equals(imageName)) {
            txtImg = 
                GameImage.createScreenGameImageFalse("uires/"+imageName);
        }
        sb.setImage(bkImg, txtImg);
        sb.setimgtxtIndex(index);
        
        int newTxtImgFocuseIndex = fread.readInteger();
        sb.setTxtImgFocuseIndex(newTxtImgFocuseIndex);
      
        // Bits 1 and 2 give the background flip, and bits 4 and 8 give the front flip. The lower
        // bit wins when both bits of a pair are set.
        int bkindex = fread.readInteger();
        int bkflip;
        if ((bkindex & 1) != 0) {
            bkflip = 1;
        } else if ((bkindex & 2) != 0) {
            bkflip = 2;
        } else
            bkflip = 0;
        sb.setBKImageFlip(getImageFlip(bkflip));

        int frontflip;
        if ((bkindex & 4) != 0) {
            frontflip = 1;
        } else if ((bkindex & 8) != 0) {
            frontflip = 2;
        } else
            frontflip = 0;
        sb.setFrontImageFlip(getImageFlip(frontflip));
        // Runs init last so that any auto-size mode recomputes the size after setImage has set it
        // from the images.
        sb.init();
        return sb;
    }
    
    /**
     * Raises the same event 7 and sound as a code-17 click in update, without needing a key.
     */
    public void fireClickedEvent(){
    	listener.notifyEvent((byte) 7, this);
        Global.gSoundScript.playEventSound(100, null);
    }
}
