/*
 * Renders a string of digits using a sprite font. Each character maps to the sprite module at its
 * code minus 33, and glyphs are drawn left to right with a fixed extra gap. setText recomputes
 * width and height only when the text actually changes, optionally zero-padding it to a set
 * length. draw anchors the string to px/py according to the first matching alignment mode bit.
 * newCtrl builds an instance from a layout stream.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

public class Digit extends ItemBase {    
	private ASprite aSprite;
	/**
	 * Extra pixels added after each glyph. The default -1 makes neighbouring glyphs overlap by one
	 * pixel.
	 */
	public byte H_INTERVAL = -1;
	public static final byte commaInterval = 3;
	private String digitVal = "";
	private boolean autoWH = false;
	private String digitName = "";
	private int digitMaxAmount;

	public Digit(int w, int h, int digitAmount, String digit, int m,
			int boxTypeID) {
		super(w, h, m, boxTypeID);
		setDigitName(digit);
		// A zero width or height switches on auto-size bit 0x200000.
		if (w == 0 || h == 0)
			mode |= 0x200000;
		digitMaxAmount = digitAmount;
		this.initDigitSprite();
		setText("0");
		mode &= ~0x40000;
	}
	
	public void setDigitName(String digit){
		digitName = digit;
	}
	
	public void setDigitAmount(int num) {
		digitMaxAmount = num;
		setText(digitVal);
	}
	
	public void setInterval(byte interval) {
        H_INTERVAL = interval;
        setText(digitVal);
    }
	
	public void initDigitSprite(){
		if(digitName!=null)
			aSprite = ASprite.createScreenSprite(digitName,1);
	}
	
	private int platte;
    /**
     * Accepts only palette indexes below the sprite's palette count; any other value keeps the
     * previous one. Requires the sprite to be loaded.
     */
    public void setDigitPlatte(int type) {
        if ((type >= 0 && type < aSprite._palettes)) {
            platte = type;
        }
    }
	
	/**
	 * With mode bit 2 the text is zero-padded to digitMaxAmount. Otherwise digitMaxAmount is
	 * updated from the text. Size is recomputed only when a sprite is loaded, and height comes
	 * from module 15.
	 */
	public void setText(String dVal) {
            if (!digitVal.equals(dVal)) {
                digitVal = dVal;            
                if ((mode & 2) != 0)
                	digitVal = Utils.fillZero(digitVal , digitMaxAmount);
                else
                	digitMaxAmount = Utils.getDigitAmount(digitVal);
                if (aSprite != null) {
                    width = getDigitStrWidth(digitVal);
                    height = aSprite.GetModuleHeight(15);
                }
            }
	}
	
	/**
	 * A space counts as H_INTERVAL+1. Any other character counts as the width of module (code -
	 * 33) plus H_INTERVAL. Example: "12" with 7-pixel modules and interval -1 gives 6 + 6 = 12.
	 */
	public int getDigitStrWidth(String srcVal) {
        int count = srcVal.length();
        char c;
        int w = 0;
        for (int i = 0; i < count; i++) {
            c = srcVal.charAt(i);
            if (c == ' ') {
                w += (H_INTERVAL + 1);
            } else {
                w += (aSprite.GetModuleWidth(c - 32 - 1) + H_INTERVAL);
            }
        }
        return w;
    }
	
	private String formatVal(String srcVal) {
		String newStr = "";
		int temp = 0;
		// Only mode bit 4 changes the text; otherwise the input is returned unchanged.
		if ((mode & 4) != 0) {
			int count = srcVal.length();
			char c;
			for (int i = 1; i <= count; i++) {
				c = srcVal.charAt(count - i);
				if (!Character.isDigit(c))
					newStr = c + newStr;
				else if (temp == commaInterval - 1) {
					temp = 0;
					newStr = c + newStr;
					if (newStr.length() < srcVal.length())
						newStr = "," + newStr;
				} else {
					temp++;
					newStr = c + newStr;
				}
			}
			srcVal = newStr;
		}
		return srcVal;
	}
	
	public String getDigitVal() {
        String digitVal2 = "";
            digitVal2 = digitVal;
        return digitVal2;
    }

	@Override
	public void draw(Graphics g) {
		int x = px;
		int y = py;
		if (aSprite != null) {
			aSprite.SetCurrentPalette(platte);
			int width = this.width;
			int height = this.height;
			 // Centres on both axes for 0x4000000, right-aligns for 0x1000000, bottom-aligns for
			 // 0x80000000, aligns right and bottom for 0x400000, and centres horizontally on the
			 // bottom for 0x200. With none of these the string starts at px, py.
			 if ((mode & 0x4000000) != 0) {
				x = px - (width >> 1);
				y = py - (height >> 1);
			} else if ((mode & 0x1000000) != 0) {
				x = px - width;
			} else if ((mode & 0x80000000) != 0) {
				y = py - height;
			} else if ((mode & 0x400000) != 0) {
				x = px - width;
				y = py - height;
			} else if (( mode & 0x200) != 0) {
				x = px - (width >> 1);
				y = py - height;
			}
			char c ;
			int len = digitVal.length();
			for(int i = 0;i<len;i++)
			{
				c = digitVal.charAt(i);
				x = drawChar(g,c,x,y);
			}
		}
	}

	/**
	 * Returns the x where the next character starts, after module lookup at code minus 33.
	 */
	private int drawChar(Graphics g, char c, int x, int y) {
        if (c == ' ') {
            x += 1;
        } else {
            c -= 32;
            x = drawDigit(g, x, y, c - 1);
        }
        return x;
    }
    
    /**
     * Paints one module and returns x advanced by its width plus H_INTERVAL.
     */
    public int drawDigit(Graphics g, int x, int y, int index) {
        int w = aSprite.GetModuleWidth(index);
        aSprite.PaintModule(g, index, x, y, 0);
        return x + w + H_INTERVAL;
    }
    
    /**
     * 创建控件并与编辑器联结
     */
    public static ItemBase newCtrl(int idUI, byte classflag, OFileReader fread) {
    	// A null name means no sprite is loaded until the stream supplies one.
    	Digit sb = new Digit(0, 0, 0, null, 0, -1);
        ItemBase.newCtrl(sb, idUI, classflag, fread);
        String digit_name = fread.readUTF();
     
        sb.setDigitName("uires/"+digit_name);
        sb.initDigitSprite();
        
        int platte = fread.readInteger();
        sb.setDigitPlatte(platte);
        
        // The constructor already stored "0" while no sprite existed. Clearing the text forces
        // setText to recompute the size with the newly loaded sprite, even when the stream value
        // is "0".
        sb.digitVal = "";
        sb.setText(fread.readUTF());
        
        // Attribute bits 1, 2, 4, 8, 16 and 32 map to alignment flags, with the lowest set bit
        // winning. When no bit is set, the default is centring with 0x4000000.
        int attr = fread.readInteger();
		if ((attr & 1) != 0) {
			sb.setMode(0x4000000, true);
		} else if ((attr & 2) != 0) {
			sb.setMode(0x2000000, true);
		} else if ((attr & 4) != 0) {
			sb.setMode(0x1000000, true);
		} else if ((attr & 8) != 0) {
			sb.setMode(0x80000000, true);
		} else if ((attr & 16) != 0) {
			sb.setMode(0x400000, true);
		} else if ((attr & 32) != 0) {
			sb.setMode(0x200, true);
		} else {
			sb.setMode(0x4000000, true);
		}
        sb.init();
        return sb;
    }
}
