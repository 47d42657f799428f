/*
 * Draws text with a sprite whose modules are glyphs, where a character's module index is its code
 * minus 33, so '!' is module 0. stringWidth sums glyph widths plus NUMBER_SPACE and records the
 * tallest glyph in the stringWidth and stringHeight fields. drawString calls it first so that
 * anchor offsets use those fields. Characters without a module draw nothing and take 12 pixels.
 */
package com.jalrofen.sking.graphics;

import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

public class DigitFont {
    public static final int PALETTE_RED = 0;
    public static final int PALETTE_GREEN = 1;
    public static final int PALETTE_BLUE = 2;
    public static final int PALETTE_BLACK_WHITE = 3;
    
    public static final int TOTAL_CHARACTOR = 32;
	ASprite sprite = null;
	int stringWidth=0;
	int stringHeight=0;
	
    //设置两个数字间的距离
    public int NUMBER_SPACE = -1;	
    
    public DigitFont(String filename) {
        sprite = ASprite.createOverAllSprite(filename, 1);
    }
    
    /**
     * Palette index choices are the PALETTE_ constants above.
     */
    public void setPalette(int pals) {
    	sprite.SetCurrentPalette(pals);
    }
    
    public int getPalette() {
    	return sprite.GetCurrentPalette();
    }
    
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        stringWidth(s);
        // 根据指定的Anchor点进行位置调整
        int[] offsets = Utils.getAnchorOffset(stringWidth, stringHeight, anchor);
        x += offsets[0];
        y += offsets[1];
        
        // 循环输出字符串中所有的字符
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Characters with no module are not drawn and advance x by 12 pixels.
            if (c - 33 < 0 || c - 33 >= sprite.getModulesCount()) {
                x += 12;
                continue;
            }
            // 绘制指定索引的动画段
            sprite.PaintModule(g, c - 33, x, y, 0);
            // With the default NUMBER_SPACE of -1, each glyph overlaps the next by one pixel.
            x += sprite.GetModuleWidth(c - 33) + NUMBER_SPACE;
        }
    }
    
    public ASprite getSprite() {
    	return sprite;
    }
    
    /**
     * Height is that of the '0' glyph alone; it is 0 if '0' has no module.
     */
    public int getFontHeight()
    {
    	stringWidth("0");
    	return stringHeight;
    }
    
    /**
     * For "12" with glyph widths 8 and 9 and NUMBER_SPACE -1, the width is 7 + 8 = 15; a space
     * (code 32) adds 12, and an empty string leaves width and height at 0.
     */
    public int stringWidth(String s) {
    	stringHeight = 0;
        stringWidth = 0;
        // 循环查找字符串中所有的字符
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c - 33 < 0 || c - 33 >= sprite.getModulesCount()) {
                stringWidth += 12;
                continue;
            }
            // 根据字符获取动画段的宽度
            int w = sprite.GetModuleWidth(c - 33);
            stringWidth += w + NUMBER_SPACE;
            int h = sprite.GetModuleHeight(c - 33);
            if(stringHeight < h) {
            	stringHeight = h;
            }
        }
        return stringWidth;
    }
}
