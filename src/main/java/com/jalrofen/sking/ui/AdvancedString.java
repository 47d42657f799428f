/*
 * Turns a tagged string into a list of typed entries, wraps them to a pixel width and paints them
 * on a MIDP Graphics. encode scans for tags such as [CT…/CD], [IMGSTART…/IMGEND], FONT=nn and
 * NEWLINE. It makes the text between tags into text entries and each tag into a color, font,
 * anchor, position, break or graphic entry, then calls makeLines. makeLines measures each entry
 * against the width, inserts break entries and totals the height. draw walks the laid-out list,
 * carrying color, anchor and font state from entry to entry. Line spacing reaches the constructor
 * through a static field, and layout builds into a static scratch vector that it hands to the
 * instance.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.DigitFont;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;
import ixvobex.game.GameItem;

/**
 * Entries are TxtFormat objects read by formatType, as encode's tags and draw's branches use them:
 * 1 text, 0 whole image, 6 clipped image frame, 8 sprite module, 9 animated sprite instance, 2
 * color, 3 font, 4 anchor, 5 line break, 10 x position.
 */
public class AdvancedString {

	/**
	 * Starting value only; the constructor recomputes it from the chosen font and this instance's
	 * spacing.
	 */
	public int lineHeight = Const.fontSmall.getHeight() + lineHeightSpaceDy;

	public Vector contentVector;

	public Font font = Const.fontSmall;

	/**
	 * Last font tag value seen by draw; below 16 text uses the Font field, 16 and up uses the
	 * shared digit font.
	 */
	private int currentFont;

	/**
	 * Static so the factories can set it before construction; the constructor reads it once into
	 * lineSpaceDy.
	 */
	private static int lineHeightSpaceDy = 0;

	/**
	 * Per-instance copy, so a later factory call that changes the static spacing does not alter
	 * this instance's line height.
	 */
	private int lineSpaceDy;

	/**标签类型*/
	public static final String FONT = "FONT=";

	public static final String ANCHOR = "ANCHOR";

	public static final String NEW_LINE = "NEWLINE";


	public static final String COLOR_START = "[CT";

	public static final String COLOR_END = "/CD]";

	public static final String IMG_START = "[IMGSTART";

	public static final String IMG_END = "/IMGEND]";

	public static final String IMG_CLIP_START = "[IMGCLIPSTART";

	public static final String IMG_CLIP_END = "/IMGCLIP_END]";

	public static final String ASPRITE_START = "[ASPRITE_START";

	public static final String ASPRITE_END = "/ASPRITE_END]";

	public static final String ASPRITEINSTANCE_START = "[ASPRITEINSTANCE_START";

	public static final String ASPRITEINSTANCE_END = "/ASPRITEINSTANCE_END]";

	public static final String LOCATE_START = "[LOCATE";

	public static final String LOCATE_END = "/LOCATE]";
	
	public static final String ROLE_NAME_START = "[ROLE_NAME_START";
	
	public static final String ROLE_NAME_END = "/ROLE_NAME_END]";
	
	public static final String TASK_START = "[TASK_START";
	
	public static final String TASK_END = "/TASK_END]";
	
	public static final String ITME_START = "[ITME_START";
	
	public static final String ITME_END = "/ITME_END]";
	
	public static final String ACHIEVEMENT_START = "[ACHIEVEMENT_START";
	
	public static final String ACHIEVEMENT_END = "/ACHIEVEMENT_START]";

	/** 锚点坐标*/
	private static final int[] achorArray = new int[] {
		Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.RIGHT,
			Graphics.TOP | Graphics.HCENTER };

	/**
	 * Filled by encode from the last role tag; stays null when the string has none. The task, item
	 * and achievement arrays below follow the same rule.
	 */
	private String[] roleName;
	
	private String[] taskName;
	
	private String[] itemName;
	
	private String[] achievementName;
	
	
	/**
	 * width is the wrap width given to encode; height is the laid-out total computed by makeLines.
	 */
	private int width, height;

	/**
	 * Scratch list that makeLines fills and then hands over as contentVector; it is nulled
	 * afterwards and recreated by the next encode or constructor.
	 */
	private static Vector tempVector;
	
	private StopWatch sw;

	/**
	 * Creates the shared digit font on first use only, so every instance draws numbers with the
	 * same DigitFont.
	 */
	private AdvancedString(Font ft) {
		if (digitFont == null) {
			digitFont = new DigitFont("uires/_shuzi");
		}
		contentVector = new Vector();
		if (tempVector == null) {
			tempVector = new Vector();
		}
		font = ft;
		lineSpaceDy = lineHeightSpaceDy;
		lineHeight = ft.getHeight() + lineSpaceDy;
	}

	/**
	 * The static spacing must be set before the constructor runs, because the constructor copies
	 * it into lineSpaceDy.
	 */
	public static AdvancedString createAdvancedString(String str, int width,
			Font ft, int lineHightSpaceIncrease) {
		lineHeightSpaceDy = lineHightSpaceIncrease;
		AdvancedString as = new AdvancedString(ft);
		as.encode(str, width);
		return as;
	}

	/**
	 * Resets the static spacing to zero, so this instance gets no extra line gap even after an
	 * earlier call used one.
	 */
	public static AdvancedString createAdvancedString(String str, int width) {
		lineHeightSpaceDy = 0;
		AdvancedString as = new AdvancedString(Const.fontSmall);
		as.encode(str, width);
		return as;
	}

	/**
	 * Builds a whole-image tag; encode turns it into a type 0 entry named by the item's sprite.
	 */
	public static String getGameItemIcon(GameItem item) {
		String str = null;
		str = IMG_START
				+ MyCanvas.getItemSpriteName(item.itemType, item.itemImageIndex)
				+ IMG_END;
		return str;
	}

	/**
	 * Releases what each entry holds: type 1 drops its string, types 0 and 6 remove their screen
	 * image by name, type 8 its screen sprite, type 9 destroys its instance. Other types are left
	 * as they are.
	 */
	public void destroy() {
		for (int i = 0; i < contentVector.size(); i++) {
			TxtFormat obj = (TxtFormat) contentVector.elementAt(i);
			if (obj.formatType == 1)
				obj.str = null;
			else if (obj.formatType == 0) {
				GameImage.removeScreenGameImage(obj.image.objName);
				obj.image = null;
			} else if (obj.formatType == 6) {
				GameImage.removeScreenGameImage(obj.image.objName);
				obj.image = null;
			} else if (obj.formatType == 8) {
				ASprite.removeScreenSprite(obj.aSprite.objName);
				obj.aSprite = null;
			} else if (obj.formatType == 9) {
				obj.aSpriteInstance.destroy();
				obj.aSpriteInstance = null;
			}
		}
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Sums only text widths, measured with the Font field, and whole-image widths; clipped images,
	 * sprites and control entries add nothing.
	 */
	public int getStringLength(){
		int len = 0;
		for (int i = 0; i < contentVector.size(); i++) {
			TxtFormat tf = (TxtFormat)contentVector.elementAt(i);
			if(tf.formatType == 0)
				len += tf.image.getImageWidth();
			else if(tf.formatType == 1)
				len += font.stringWidth(tf.str);
		}
		return len;
	}
	
	/**
	 * Fills the laid-out width by height box first, so the background covers every line before the
	 * text is drawn over it.
	 */
	public int draw(Graphics g, int x, int y, int border_corlor, int focusColor, int bkColor) {
		g.setColor(bkColor);
		g.fillRect(x, y, width, height);
		return draw(g, x, y, border_corlor, focusColor);
	}

	/**
	 * Returns "" for an index past the end or for an entry without a string; the index must not be
	 * negative, since that passes the size check and reaches elementAt.
	 */
	public String getStrAt(int tempInt) {
		if(contentVector.size() > tempInt && contentVector.elementAt(tempInt) instanceof TxtFormat){
			String str = ((TxtFormat) contentVector.elementAt(tempInt)).str;
			if(str != null){
				return str;
			}else{
				return "";
			}
		}else{
			return "";
		}
	}
	
	/**
	 * Draws entries left to right from x, moving down one lineHeight per break entry. temp keeps
	 * the left edge so breaks and position entries can return to it.
	 */
	public int draw(Graphics g, int x, int y, int border_corlor, int focusColor) {
		int temp = x;
		g.setFont(font);
		int achor = 0;
		int color = 0;
		for (int i = 0; i < contentVector.size(); i++) {
			TxtFormat obj = (TxtFormat) contentVector.elementAt(i);
			if (obj.formatType == 1) {

				String str = obj.str;
				int srcX = x;
				// Anchor 2 centers the run within width and anchor 1 right-aligns it, e.g. width
				// 120 and a 40-pixel run gives x = temp + 40 when centered and temp + 80 when
				// right-aligned.
				if (achor == 2) {
					x = temp
							+ ((width - font.stringWidth(str)) >> 1);
				} else if (achor == 1) {
					x = temp + (width - font.stringWidth(str));
				}
				// A focusColor of 0 or more overrides every color tag for text; -1 keeps the
				// tagged color.
				color = focusColor > -1 ? focusColor : color;
				int swidth;
				// curOffsetValue shifts only the text, not images, to the left.
				if (currentFont < 16) {
					if (border_corlor > -1) {
						Utils.drawStringWithBorder(g, str, x - curOffsetValue, y, font, color, border_corlor, 0);
					} else {
						g.setColor(color);
						g.drawString(str, x - curOffsetValue, y, 0);
					}
					swidth = font.stringWidth(str);
				} else {
					// The low four bits choose the palette, e.g. FONT=18 selects palette 2; the
					// digits are centered vertically within lineHeight.
					int palette = currentFont & 0x0f;
					digitFont.setPalette(palette);
					digitFont.drawString(g, str, x - curOffsetValue, y + (lineHeight - digitFont.getFontHeight()) / 2, 0);
					swidth = digitFont.stringWidth(str);
				}
				// Advances from the position before anchoring, so an anchored run does not move
				// the items that follow it.
				x = srcX;
				x += swidth;
			} else if (obj.formatType == 0) {
				if (obj.image != null) {
					obj.image.paintImage(g, x, y + (lineHeight - obj.image.getImageHeight()) / 2);
					x += obj.image.getImageWidth();
				}
			} else if (obj.formatType == 6) {
				if (obj.image != null) {
					obj.image.paintImage(g, obj.imgIndex,
							x,
							y
									+ (lineHeight - obj.image
											.getImageHeight()) / 2, 0);
					x += obj.image.getImageWidth();
				}
			} else if (obj.formatType == 8) {

				if (obj.aSprite != null) {
					obj.aSprite.PaintModule(
							g,
							obj.imgIndex,
							x,
							y
									+ (lineHeight - obj.aSprite.GetModuleHeight(obj.imgIndex)) / 2,
							0);
					x += obj.aSprite.GetModuleWidth(obj.imgIndex);
				}
			}else if(obj.formatType == 9){
				if (obj.aSpriteInstance != null) {
					// Advances the animation by a fixed 15 on every draw call, then places it
					// vertically centered on module 0's height.
					obj.aSpriteInstance.update(15);
					obj.aSpriteInstance.setPosition(x, y + (lineHeight - obj.aSpriteInstance._sprite.GetModuleHeight(0)) / 2);
					obj.aSpriteInstance.paint(g);
					// Advances by the instance's rectangle width, right edge minus left edge.
					x += obj.aSpriteInstance.GetRect()[2] - obj.aSpriteInstance.GetRect()[0];
				}
			} else if (obj.formatType == 2) {
				g.setColor(obj.formatVal);
				color = obj.formatVal;
			} else if (obj.formatType == 5) {
				y += lineHeight;
				x = temp;
			} else if (obj.formatType == 10) {
				// Sets x to the tag's value measured from the left edge, not from the current
				// position.
				x = temp + obj.formatVal;
			}else if(obj.formatType == 3){
				// The font field never changes here. Only lineHeight is recomputed from it with
				// this instance's spacing.
				currentFont = obj.formatVal;
				g.setFont(font);
				// The recomputed lineHeight equals the constructor's value, since it comes from
				// the same font and spacing.
				lineHeight = font.getHeight() + lineSpaceDy;
			}else if(obj.formatType == 4){
				achor = obj.formatVal;
			}
		}
		// With the trailing break that makeLines appends, and lineHeight unchanged, this is the
		// start y plus height; e.g. two lines of 14 pixels drawn at y 10 return 38.
		return y;
	}

	/**
	 * Rebuilds contentVector with line breaks inserted where entries pass width. xOffset tracks
	 * the used width of the current line, and height gains one lineHeight per break.
	 */
	private void makeLines() {
		xOffset = 0;
		height = 0;
		int size = contentVector.size();
		for (int i = 0; i < size; i++) {
			TxtFormat obj = (TxtFormat) contentVector.elementAt(i);
			if (obj.formatType == 3) {
				lineHeight = font.getHeight() + lineSpaceDy;
				tempVector.addElement(obj);
			} else if (obj.formatType == 5) {
				xOffset = 0;
				tempVector.addElement(obj);
				height += lineHeight;
			} else if (obj.formatType == 1) {
				String str = obj.str;
				// Text is not copied as is; makeString re-adds it as one or more pieces split to
				// the remaining width.
				makeString(str, width - xOffset, font);
			} else if (obj.formatType == 0
					|| obj.formatType == 6) {
				// An image that does not fit starts a new line, e.g. width 100, xOffset 80 and a
				// 30-pixel image gives a break and xOffset 30.
				if ((width - xOffset) < obj.image.getImageWidth()) {
					tempVector.addElement(new TxtFormat(
							(byte) 5, 0));
					height += lineHeight;
					xOffset = obj.image.getImageWidth();
				} else {
					xOffset += obj.image.getImageWidth();
				}
				tempVector.addElement(obj);
			}else if(obj.formatType == 8){
				if ((width - xOffset) < obj.aSprite.GetModuleWidth(obj.imgIndex)) {
					tempVector.addElement(new TxtFormat(
							(byte) 5, 0));
					height += lineHeight;
					xOffset = obj.aSprite.GetModuleWidth(obj.imgIndex);
				} else {
					xOffset += obj.aSprite.GetModuleWidth(obj.imgIndex);
				}
				tempVector.addElement(obj);
			} else if(obj.formatType == 9){
				if((width - xOffset) < (obj.aSpriteInstance.GetRect()[2] - obj.aSpriteInstance.GetRect()[0])){
					tempVector.addElement(new TxtFormat(
							(byte) 5, 0));
					height += lineHeight;
					xOffset = (obj.aSpriteInstance.GetRect()[2] - obj.aSpriteInstance.GetRect()[0]);
				}else{
					xOffset += (obj.aSpriteInstance.GetRect()[2] - obj.aSpriteInstance.GetRect()[0]);
				}
				tempVector.addElement(obj);
			}else {
				tempVector.addElement(obj);
			}
		}
		// Counts the last line, which has no break of its own; the break added next keeps draw's
		// returned y consistent with height.
		height += lineHeight;
		tempVector.addElement(new TxtFormat((byte) 5, 0));
		this.contentVector = tempVector;
		// Nulling stops the next encode from clearing this instance's content through
		// tempVector.removeAllElements().
		tempVector = null;
	}

	/**
	 * Pixel width already used on the line being laid out; makeLines resets it and makeString
	 * updates it.
	 */
	private int xOffset;

	/**
	 * Splits str at the first character that passes w, the width left on the line, then recurses
	 * on the rest with the full width. E.g. width 100 and xOffset 60 gives w 40: the longest
	 * prefix within 40 stays on this line, and the remainder starts the next.
	 */
	private void makeString(String str, int w, Font ft) {
		Utils.println("make String(" + str + "," + w);
		if (str == null)
			return;
		if (xOffset + ft.stringWidth(str) > width) {
			TxtFormat currentObj;
			for (int i = 0; i < str.length(); i++) {
				if (ft.substringWidth(str, 0, i + 1) > w) {
					// Not even one character fits, so the method breaks the line and retries the
					// whole string at full width.
					if (i == 0) {
						tempVector.addElement(new TxtFormat(
								(byte) 5, 0));
						height += lineHeight;
						xOffset = 0;
						makeString(str, width, ft);
						return;
					} else {
						currentObj = new TxtFormat(str.substring(0, i));
						tempVector.addElement(currentObj);
						tempVector.addElement(new TxtFormat(
								(byte) 5, 0));
						height += lineHeight;
						xOffset = 0;
						if (i < str.length())
							makeString(str.substring(i, str.length()), width, ft);
						return;
					}
				}
			}
		} else {
			xOffset += ft.stringWidth(str);
			tempVector.addElement(new TxtFormat(str));
		}
	}

	/**
	 * Scans the string one position at a time; old_index marks where the pending plain text
	 * starts, and each tag flushes that text before adding its own entry. Ends by laying out
	 * lines.
	 */
	public void encode(String str, int w) {
		width = w;
		if (tempVector == null) {
			tempVector = new Vector();
		}
		// Clears both lists so re-encoding an instance starts from nothing.
		tempVector.removeAllElements();
		contentVector.removeAllElements();
		int old_index = 0;
		for (int i = 0; i < str.length(); i++) {
			/* 标签类 */
			int start, start1;
			int end;
			String sub, sub1;
			if (str.startsWith(IMG_START, i)) {
				start1 = str.indexOf(IMG_START, i);
				start = start1 + IMG_START.length();

				if (str.indexOf(IMG_END, start) != -1) {
					end = str.indexOf(IMG_END, start);
					sub1 = str.substring(start, end);

					// Text between the previous tag and this one becomes its own text entry.
					if (old_index < start1)
						contentVector.addElement(new TxtFormat(str.substring(
								old_index, start1)));
					contentVector.addElement(new TxtFormat(sub1,
							(byte) 0));

					old_index = end + IMG_END.length();
					// Set one before the resume point because the loop's i++ follows; an opening
					// tag with no closing tag is left as plain text.
					i = old_index - 1;
				}

			} else if (str.startsWith(IMG_CLIP_START, i)) {
				start1 = str.indexOf(IMG_CLIP_START, i);
				start = start1 + IMG_CLIP_START.length();

				if (str.indexOf(IMG_CLIP_END, start) != -1) {
					end = str.indexOf(IMG_CLIP_END, start);
					sub1 = str.substring(start, end);

					if (old_index < start1)
						contentVector.addElement(new TxtFormat(str.substring(
								old_index, start1)));

					// "name,3" gives a clipped entry for "name" with frame 3; with no comma the
					// frame is 0. Non-numeric frames throw NumberFormatException.
					int imgIndex = sub1.indexOf(",");
					if (imgIndex != -1) {
						int index = Integer.parseInt(sub1.substring(imgIndex + 1,
								sub1.length()));
						contentVector.addElement(new TxtFormat(sub1.substring(0,
								imgIndex), index,
								(byte) 6));
					} else {
						contentVector.addElement(new TxtFormat(sub1, 0,
								(byte) 6));
					}
					old_index = end + IMG_CLIP_END.length();
					i = old_index - 1;

				}
			} else if (str.startsWith(ASPRITE_START, i)) {
				start1 = str.indexOf(ASPRITE_START, i);
				start = start1 + ASPRITE_START.length();

				if (str.indexOf(ASPRITE_END, start) != -1) {
					end = str.indexOf(ASPRITE_END, start);
					sub = str.substring(start, end);

					if (old_index < start1)
						contentVector.addElement(new TxtFormat(str.substring(
								old_index, start1)));

					int imgIndex = sub.indexOf(",");
					if (imgIndex != -1) {
						int index = Integer.parseInt(sub.substring(imgIndex + 1,
								sub.length()));
						contentVector.addElement(new TxtFormat(sub.substring(0,
								imgIndex), index,
								(byte) 8));
					} else {
						contentVector.addElement(new TxtFormat(sub, 0,
								(byte) 8));
					}
					old_index = end + ASPRITE_END.length();
					i = old_index - 1;

				}
			}
			if (str.startsWith(ASPRITEINSTANCE_START, i)) {//[ASPRITEINSTANCE_START
	            start1 = str.indexOf(ASPRITEINSTANCE_START, i);
	            start = start1 + ASPRITEINSTANCE_START.length();
	            
	            if(str.indexOf(ASPRITEINSTANCE_END , start) != -1){
	                end = str.indexOf(ASPRITEINSTANCE_END, start);
	                sub = str.substring(start, end);
	                if(old_index < start1)
	                    contentVector.addElement(new TxtFormat(str.substring(old_index, start1)));
	                
	                int imgIndex = sub.indexOf(",");
	                if(imgIndex != -1){
	                    int index = Integer.parseInt(sub.substring(imgIndex + 1, sub.length()));
	                    contentVector.addElement(new TxtFormat(sub.substring(0, imgIndex), index, (byte) 9));
	                }else{
	                    contentVector.addElement(new TxtFormat(sub, 0, (byte) 9));
	                }
	                old_index = end + ASPRITEINSTANCE_END.length();
	                i = old_index - 1;
	                
	            }
	        }
			
			else if(str.startsWith(ROLE_NAME_START, i)){
				start1 = str.indexOf(ROLE_NAME_START, i);
				start = start1 + ROLE_NAME_START.length();
				
				if(str.indexOf(ROLE_NAME_END, start) != -1){
					end = str.indexOf(ROLE_NAME_END, start);
					sub1 = str.substring(start, end);
					if(old_index < start1)
						contentVector.addElement(new TxtFormat(str.substring(old_index, start1)));
					
					// "[ROLE_NAME_STARTHero,5/ROLE_NAME_END]" shows "Hero" as text and sets
					// roleName to {"5","Hero"}; with no comma it becomes {"0", whole content}.
					int imgIndex = sub1.indexOf(",");
					String szName = sub1;
					int roleID = 0;
					if(imgIndex != -1){
						int index = Integer.parseInt(sub1.substring(imgIndex + 1, sub1.length()));
						contentVector.addElement(new TxtFormat(sub1.substring(0, imgIndex)));
						szName = sub1.substring(0, imgIndex);
						roleID = index;
					}else{
						contentVector.addElement(new TxtFormat(sub1));
					}
					roleName = new String[2];
					roleName[0] = roleID + "";//roleIndex
					roleName[1] = szName + "";//roleName
					old_index = end + ROLE_NAME_END.length();
					i = old_index - 1;
				}
			}
			
			
			
			else if(str.startsWith(TASK_START, i)){
				start1 = str.indexOf(TASK_START, i);
				start = start1 + TASK_START.length();
				
				if(str.indexOf(TASK_END, start) != -1){
					end = str.indexOf(TASK_END, start);
					sub1 = str.substring(start, end);
					if(old_index < start1)
						contentVector.addElement(new TxtFormat(str.substring(old_index, start1)));
					
					int imgIndex = sub1.indexOf(",");
					String szName = sub1;
					int taskID = 0;
					if(imgIndex != -1){
						int index = Integer.parseInt(sub1.substring(imgIndex + 1, sub1.length()));
						contentVector.addElement(new TxtFormat(sub1.substring(0, imgIndex)));
						szName = sub1.substring(0, imgIndex);
						taskID = index;
					}else{
						contentVector.addElement(new TxtFormat(sub1));
					}
					
					old_index = end + TASK_END.length();
					i = old_index - 1;
					taskName = new String[2];
					taskName[0] = taskID + "";//taskID
					taskName[1] = szName + "";//taskName
				}
			}
			
			else if(str.startsWith(ITME_START, i)){
				start1 = str.indexOf(ITME_START, i);
				start = start1 + ITME_START.length();
				
				if(str.indexOf(ITME_END, start) != -1){
					end = str.indexOf(ITME_END, start);
					sub1 = str.substring(start, end);
					if(old_index < start1)
						contentVector.addElement(new TxtFormat(str.substring(old_index, start1)));
					
					int imgIndex = sub1.indexOf(",");
					String szName = sub1;
					// "sword,3,7" shows "sword" and sets itemName to {"3","7","sword"}; the part
					// after the name needs a second comma for substring to succeed. With no comma
					// at all, the first two entries become the string "null".
					String[] itemID = new String[2];
					if(imgIndex != -1){
						itemID[0] = sub1.substring(imgIndex + 1, sub1.length());
						int idIndex = itemID[0].indexOf(",");
						szName = itemID[0].substring(0, idIndex);
						itemID[1] = itemID[0].substring(idIndex+1, itemID[0].length());
						itemID[0] = szName;
						contentVector.addElement(new TxtFormat(sub1.substring(0, imgIndex)));
						szName = sub1.substring(0, imgIndex);
					}else{
						contentVector.addElement(new TxtFormat(sub1));
					}
					
					old_index = end + ITME_END.length();
					i = old_index - 1;
					itemName = new String[3];
					itemName[0] = itemID[0] + "";//itemType
					itemName[1] = itemID[1] + "";//itemImageIndex
					itemName[2] = szName + "";//itemNmae
				}
			}
			
			else if(str.startsWith(ACHIEVEMENT_START, i)){
				start1 = str.indexOf(ACHIEVEMENT_START, i);
				start = start1 + ACHIEVEMENT_START.length();
				
				if(str.indexOf(ACHIEVEMENT_END, start) != -1){
					end = str.indexOf(ACHIEVEMENT_END, start);
					sub1 = str.substring(start, end);
					if(old_index < start1)
						contentVector.addElement(new TxtFormat(str.substring(old_index, start1)));
					
					int imgIndex = sub1.indexOf(",");
					String szName = sub1;
					int achievement = 0;
					if(imgIndex != -1){
						int index = Integer.parseInt(sub1.substring(imgIndex + 1, sub1.length()));
						contentVector.addElement(new TxtFormat(sub1.substring(0, imgIndex)));
						szName = sub1.substring(0, imgIndex);
						achievement = index;
					}else{
						contentVector.addElement(new TxtFormat(sub1));
					}
					
					old_index = end + ACHIEVEMENT_END.length();
					i = old_index - 1;
					achievementName = new String[2];
					achievementName[0] = achievement + "";//achievementID
					achievementName[1] = szName + "";//achievementNmae
				}
			}
			else if (str.startsWith(FONT, i)) {
				start1 = str.indexOf(FONT, i);
				start = start1 + FONT.length();
				// Exactly two characters after FONT= are read, e.g. FONT=03 gives 3; non-digits
				// throw NumberFormatException.
				byte val = Byte.parseByte(str.substring(start, start + 2));
				if (old_index < start1)
					contentVector.addElement(new TxtFormat(str.substring(
							old_index, start1)));
				contentVector.addElement(new TxtFormat(
						(byte) 3, val));
				old_index = start + 2;
				i = start;
			}  else if (str.startsWith(ANCHOR, i)) {
				start1 = str.indexOf(ANCHOR, i);
				start = start1 + ANCHOR.length();
				// A single digit follows ANCHOR: 0 left, 1 right and 2 center, as draw uses them.
				byte val = Byte.parseByte(str.substring(start, start + 1));
				if (old_index < start1) {
					contentVector.addElement(new TxtFormat(str.substring(old_index, start1)));
				}
				contentVector.addElement(new TxtFormat((byte) 4, val));
				old_index = start + 1;
				i = start;
			}else if (str.startsWith(COLOR_START, i)) {
				start1 = str.indexOf(COLOR_START, i);
				start = start1 + COLOR_START.length();
				if (str.indexOf(COLOR_END, start) != -1) {
					end = str.indexOf(COLOR_END, start);
					sub1 = str.substring(start, end);
					if (old_index < start1)
						contentVector.addElement(new TxtFormat(str.substring(
								old_index, start1)));
					int tempColor = Integer.parseInt(sub1);
					// Values 0 to 6 index Const.colorValArray; any other number is used as the RGB
					// value itself, e.g. [CT16711680/CD] gives 0xFF0000.
					if (tempColor >= 0 && tempColor < 7) {
						contentVector.addElement(new TxtFormat(
								(byte) 2,
								Const.colorValArray[tempColor]));
					} else {
						contentVector.addElement(new TxtFormat(
								(byte) 2,
								Integer.parseInt(sub1)));
					}
					old_index = end + COLOR_END.length();
					i = old_index - 1;
				}
			} else if (str.startsWith(LOCATE_START, i)) {
				start1 = str.indexOf(LOCATE_START, i);
				start = start1 + LOCATE_START.length();
				if (str.indexOf(LOCATE_END, start) != -1) {
					end = str.indexOf(LOCATE_END, start);
					sub1 = str.substring(start, end);
					if (old_index < start1)
						contentVector.addElement(new TxtFormat(str.substring(
								old_index, start1)));
					// Whitespace around the number is allowed because it is trimmed before
					// parsing.
					contentVector.addElement(new TxtFormat(
							(byte) 10,
							Integer.parseInt(sub1.trim())));
					old_index = end + LOCATE_END.length();
					i = old_index - 1;
				}
			} else if (str.startsWith(NEW_LINE, i)) {
				start1 = str.indexOf(NEW_LINE, i);
				start = start1 + NEW_LINE.length();
				if (old_index < start1)
					contentVector.addElement(new TxtFormat(str.substring(
							old_index, start1)));
				// The literal word NEWLINE, not a newline character, produces a break entry.
				contentVector.addElement(new TxtFormat(
						(byte) 5, 0));
				old_index = start;
				i = old_index - 1;
			}
		}
		// Text after the last tag is kept as a final text entry.
		if (old_index < str.length())
			contentVector.addElement(new TxtFormat(str.substring(old_index,
					str.length())));
		makeLines();
	}

	public String[] getRolNameArray(){
		return roleName;
	}
	
	public String[] getTaskNameArray(){
		return taskName;
	}
	
	public String[] getAchievementNameArray(){
		return achievementName;
	}
	
	public String[] getItemNameArray(){
		return itemName;
	}
	/**
	 * Shared by all instances; set by the first constructor call.
	 */
	public static DigitFont digitFont = null;

	/**
	 * Stored by setAdvancedScroll together with a started stopwatch.
	 */
	private int offsetTotalValue;

	/**
	 * Subtracted from each text run's x in draw; resetOffsetVal sets it back to zero.
	 */
	private int curOffsetValue;

	private int watchType = 0;

	public static String color(int color) {
		return COLOR_START + color + COLOR_END;
	}

	public static String locate(int x) {
		return LOCATE_START + x + LOCATE_END;
	}
	
	/**
	 * encode reads exactly two characters after FONT=, so the value passed here must render as two
	 * digits.
	 */
	public static String font(int x) {
		return FONT + Utils.fillZero2(x, 2);
	}

	public static String setWholeImage(String imageName) {
		return IMG_START + imageName + IMG_END;
	}

	public static String setClipImage(String imageName, int index) {
		return IMG_CLIP_START + imageName + "," + index + IMG_CLIP_END;
	}

	/**
	 * Produces a whole-image tag, type 0, not a sprite-module tag.
	 */
	public static String setAsprite(int itemTypeId, int index) {
		return IMG_START
				+ MyCanvas.getItemSpriteName(itemTypeId, index) + IMG_END;
	}

	public static String setAspriteSmall(int itemTypeId, int index) {
		return IMG_START
				+ MyCanvas.getItemSpriteNameSmall(itemTypeId, index) + IMG_END;
	}

	public static String setAspriteInstance(String aspriteName, int index) {
		return ASPRITEINSTANCE_START + aspriteName + "," + index + ASPRITEINSTANCE_END;
	}
	
	public static String getProfessionIcon(int profession){
		// Professions are 1-based and frames 0-based, e.g. profession 1 gives frame 0; values
		// below 1 also give frame 0.
		return setClipImage("uires/_zhiye20", profession - 1 > -1 ? profession -1 : 0);
	}

	public static String getTeamIcon() {
		return setClipImage("uires/_youjian16", 3);
	}

	/**
	 * Negative values are ignored; otherwise it gets the stopwatch on first use, restarts it and
	 * stores the total offset.
	 */
	public void setAdvancedScroll(int offsetVal) {
		if (offsetVal >= 0) {
			if (sw == null)
				sw = StopWatch.getInstance();
			sw.startTime();
			offsetTotalValue = offsetVal;
			watchType = 0;
		}
	}

	/**
	 * Clears the text shift so draw paints text at its laid-out position again.
	 */
	public void resetOffsetVal(){
		curOffsetValue = 0;
		watchType = 0;
	}

}
