/*
 * Static helpers used across the game: big-endian byte packing, string splitting and line
 * wrapping, clamping, rectangle tests, random numbers, decoding flag bits packed into pointer
 * coordinates, and Android Matrix setups that reproduce the lcdui region transforms. Apart from
 * the shared Random, two static arrays hold results: getAnchorOffset fills offset, which the
 * anchored setTransformMatrix also reads, and rectIntersection fills inter. Both arrays are
 * returned directly, so a caller must read or copy the values before the next call overwrites
 * them.
 */
package com.jalrofen.sking.util;

import android.graphics.Matrix;

import com.jalrofen.sking.graphics.GameImage;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ixvobex.MyCanvas;

public class Utils {
	
	/**
	 * One generator for the whole game, so setRandomSeed makes every later randNextInt sequence
	 * repeatable.
	 */
	public static Random rand = new Random();
	
	//--------------------------------------------------
	public static String traceName = "";

	/**
	 * Reused result of getAnchorOffset as {dx, dy}; never allocate per call, never keep a
	 * reference across calls.
	 */
	private static int [] offset = new int[2];

	/**
	 * Reused result of rectIntersection as {x, y, width, height}.
	 */
	private static int [] inter = new int[4];
	
	//--------------------------------------------------
	public static void drawRegion(Graphics g, Image srcImg, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {
		g.drawRegion(srcImg, x_src, y_src, width, height, transform, x_dest,
			y_dest, anchor);
	}

	
	public static void writeInt(byte[] dst, int pos, int val){
		// Big-endian; 0xff<<24 is evaluated before the &, and the byte cast keeps the low 8 bits,
		// so 0x12345678 is written as 12 34 56 78.
		dst[pos] = (byte)((val&0xff<<24)>>24);
		dst[pos+1] = (byte)((val&0xff<<16)>>16);
		dst[pos+2] = (byte)((val&0xff<<8)>>8);
		dst[pos+3] = (byte)(val&0xff);
	}
	
	public static int readInt(byte[] dst, int pos){
		// Inverse of writeInt; each byte is masked with 0xff so its sign bit is not spread into
		// the higher bits.
		int val = (dst[pos] & 0xff) << 24
				| (dst[pos+1] & 0xff) << 16
				| (dst[pos+2] & 0xff) << 8
				| dst[pos+3] & 0xff;
		return val;
	}
	
	public static short readshort(byte[] dst, int pos){
		// Big-endian; bytes FF FE give (short)0xFFFE, which is -2.
		short val = (short)((dst[pos] & 0xff) << 8
				| dst[pos+1] & 0xff);
		return val;
	}
	
	public static void writeshort(byte[] dst, int pos, short val){
		// The short is widened to int before masking; the bytes come out in the same order as
		// toByteArray.
		dst[pos] = (byte)((val&0xff<<8)>>8);
		dst[pos+1] = (byte)(val&0xff);
	}

	public static int[] spliteInteger(String s, char separator) {
		// Empty parts are already dropped, so "1,,2" gives {1, 2}.
		String[] ss = splitString(s, separator);
		if (ss.length > 0) {
			int[] is = new int[ss.length];
			for (int i = 0; i < ss.length; i++) {
				try {
					is[i] = Integer.parseInt(ss[i]);
				} catch (NumberFormatException nfe) {
					// The failing slot keeps 0 and parsing goes on with the next part.
					System.out.println("WARNNING: parse int array wrong:" + s);
					nfe.printStackTrace();
				}

			}
			return is;
		} else {
			// Null, not an empty array, when the string has no non-empty parts.
			return null;
		}
	}

	/**
	 * String->String[], empty parts are skipped.
	 */
	public static String[] splitString(String s, char separator) {
		Vector v = new Vector();
		int end, ini = 0;
		String st;

		while (ini < s.length()) {
			// Without a further separator the last part runs to the end of the string.
			end = s.indexOf(separator, ini);
			if (end == -1) {
				end = s.length();
			}
			st = s.substring(ini, end);
			// Skips past the separator; a trailing separator ends the loop with no extra part.
			ini = end + 1;

			if (st.length() > 0) {
				v.addElement(st);
			}
		}
		String[] temp = new String[v.size()];
		v.copyInto(temp);
		return temp;
	}

	public static String[] splitString(String text, int width, int firstLineIndent, Font font) {
		// Room for 128 lines; the text must wrap into no more than that.
		String[] txtLines = new String[128];
		int numlines = 0;
		int i = 0;
		while (i < text.length()) {
			StringBuffer sb = new StringBuffer();
			int linelimit = width;
			if (i == 0) {
				// Only the first line loses the indent width.
				linelimit -= firstLineIndent; // indent
			}
			char charTmp = text.charAt(i);
			// Characters are added one at a time until the line reaches linelimit, the text ends,
			// or a newline has just been added, so each line holds at least one character and a
			// newline stays at the end of its line.
			do {
				charTmp = text.charAt(i);
				i++;
				sb.append(text.charAt(i - 1));
			} while (font.stringWidth(sb.toString()) < linelimit && i < text.length() && charTmp != '\n');

			// The kept newline becomes a space so it does not show when drawn.
			txtLines[numlines] = sb.toString().replace('\n', ' ');

			numlines++;
		}

		String[] returnLines = new String[numlines];
		System.arraycopy(txtLines, 0, returnLines, 0, numlines);

		return returnLines;
	}

	public static void drawStringWithBorder(Graphics g, String str, int x, int y, Font font,
			int txtColor, int borderColor, int ahchor) {
		g.setFont(font);
		// With fontQuality on, the text is drawn four times in the border color, one pixel left,
		// up, down and right, before the main text is drawn on top; the order keeps the border
		// behind the text.
		if (MyCanvas.sGameSetting.fontQuality != 0) {
			g.setColor(borderColor);
			g.drawString(str, x - 1, y + 0, ahchor);
			g.drawString(str, x + 0, y - 1, ahchor);
			g.drawString(str, x + 0, y + 1, ahchor);
			g.drawString(str, x + 1, y + 0, ahchor);
		}
		g.setColor(txtColor);
		g.drawString(str, x, y, ahchor);
	}

	/**
	 * Reads UTF-8 string from the data stream
	 * 
	 * @param dis
	 *            data input stream
	 * @return string
	 */
	public static String readString(InputStream dis, int charLen) {
		String s = null;
		// A zero or negative length gives the empty string without touching the stream.
		if (charLen <= 0) {
			s = "";
		} else {
			try {
				byte[] ch = new byte[charLen];
				for (int i = 0; i < charLen; i++) {
					// charLen counts bytes, not characters; at end of stream read() returns -1,
					// stored as the byte 0xFF.
					ch[i] = (byte) dis.read();
				}
				s = new String(ch, "UTF-8");
			} catch (Exception e) {
				// On any failure s stays null and null is returned.
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Clamp the value with lowest and highest values.
	 * 
	 * @param min
	 *            the lowest value
	 * @param value
	 *            the value
	 * @param max
	 *            the highest value
	 */
	public static byte sClampByte(byte min, byte value, byte max) {
		if (value < min) {
			value = min;
		} else if (value > max) {
			value = max;
		}
		return value;
	}

	/**
	 * Out-of-range values jump to the opposite bound instead of stopping at the near one: min 0,
	 * max 9 maps -1 to 9 and 10 to 0.
	 */
	public static byte sClampByteLoop(byte min, byte value, byte max) {
		if (value < min) {
			value = max;
		} else if (value > max) {
			value = min;
		}
		return value;
	}

	public static short sClampShort(short min, short value, short max) {
		if (value < min) {
			value = min;
		} else if (value > max) {
			value = max;
		}
		return value;
	}

	public static short sClampShortLoop(short min, short value, short max) {
		if (value < min) {
			value = max;
		} else if (value > max) {
			value = min;
		}
		return value;
	}

	public static int sClampInt(int min, int value, int max) {
		if (value < min) {
			value = min;
		} else if (value > max) {
			value = max;
		}
		return value;
	}

	public static int sClampIntLoop(int min, int value, int max) {
		if (value < min) {
			value = max;
		} else if (value > max) {
			value = min;
		}
		return value;
	}

	/**
	 * Returns the 'AND' of two rectangles intersection.
	 * 
	 * @param x1
	 *            the x-coordinate of the first point.
	 * @param y1
	 *            the y-coordinate of the first point.
	 * @param w1
	 *            the width of the first rectangle.
	 * @param h1
	 *            the height of the first rectangle.
	 * @param x2
	 *            the x-coordinate of the second point.
	 * @param y2
	 *            the y-coordinate of the second point.
	 * @param w2
	 *            the width of the second rectangle.
	 * @param h2
	 *            the height of the second rectangle.
	 * @return true if the two rectangles intersect, else, false.
	 */
	public static boolean collisionCheck(int x1, int y1, int w1, int h1, int x2, int y2, int w2,
			int h2) {
		// Strict comparisons, so rectangles that only share an edge do not collide: x1 0, w1 10
		// and x2 10 gives false.
		return (x1 < x2 + w2) && (x1 + w1 > x2) && (y1 < y2 + h2) && (y1 + h1 > y2);
	}

	/**
	 * Returns the 'AND' of two rectangles intersection.
	 * 
	 * @param rectA
	 *            the first rect {x, y, width, height}.
	 * @param rectB
	 *            the second rect {x, y, width, height}.
	 * @return true if the two rectangles intersect, else, false.
	 */
	public static boolean collisionCheck(int[] rectA, int[] rectB) {
		return (rectA[0] < rectB[0] + rectB[2]) && (rectA[0] + rectA[2] > rectB[0])
				 && (rectA[1] < rectB[1] + rectB[3]) && (rectA[1] + rectA[3] > rectB[1]);
	}

	/**
	 * @param value
	 *            the value which is to find from the array.
	 * @param array
	 *            the array in which the value is to find.
	 * @return if the value is in the array return the index of the value
	 *         otherwise return -1.
	 */
	public static int findInArray(int value, int[] array) {
		// Returns the index of the first match when the value occurs more than once.
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * add 0 to the string variate, before its first digit
	 */
	public static String fillZero(String val, int digitMaxAmount) {
		// Every character except ',' counts, so "1,234" counts 4 and "-5" counts 2.
		int srcAmount = getDigitAmount(val);
		if (digitMaxAmount > srcAmount) {
			String zeroStr = "";
			for (int l = 0; l < digitMaxAmount - srcAmount; l++) {
				zeroStr += "0";
			}
			String newStr = val;
			int count = val.length();
			String startStr = "";
			for (int j = 0; j < count; j++) {
				char c = val.charAt(j);
				// Zeros go in front of the first digit, keeping any prefix: "-5" padded to 3
				// becomes "-05", and "1,234" padded to 6 becomes "001,234". A string with no digit
				// comes back unchanged.
				if (Character.isDigit(c)) {
					if (j > 0) {
						startStr = val.substring(0, j);
					}
					newStr = startStr + zeroStr + val.substring(j, count);
					break;
				}
			}
			val = newStr;
		}
		return val;
	}

	// counts all characters except ','
	public static int getDigitAmount(String val) {
		int count = val.length();
		int amount = 0;
		for (int i = 0; i < count; i++) {
			if (val.charAt(i) != ',') {
				amount++;
			}
		}
		return amount;
	}

	public static void drawSelBar(Graphics g, GameImage img, int x, int y, int width, int height) {
		// Frame 0 is drawn at the left edge and again at x + width - imageWidth with the last
		// argument 2; the space between is filled with frame 1 tiles.
		img.paintImage(g, 0, x, y, 0);
		img.paintImage(g, 0, x + width - img.getImageWidth(), y, 2);
		int w = width - img.getImageWidth() * 2;
		int i = 0;
		// Whole tiles first: width 100 and tile width 16 leave w = 68, so 4 tiles are drawn. If w
		// is narrower than one tile the loop does not run and the gap is left empty.
		while (i < w / img.getImageWidth()) {
			img.paintImage(g, 1, x + img.getImageWidth() + img.getImageWidth() * i, y, 0);
			i++;
			if (i >= w / img.getImageWidth()) {
				// The rest after the last whole tile, 100 - 32 - 64 = 4 in the example, is drawn
				// as a piece len pixels wide.
				int len = width - img.getImageWidth() * 2 - img.getImageWidth() * i;
				img.paintImage(g, img.getImageWidth(), 0, len, img.getImageHeight(), x
						+ img.getImageWidth() + img.getImageWidth() * i, y, 0, 0);
			}
		}
	}

	/**
	 * Del object from object array
	 * 
	 * @param obj
	 *            object array
	 */
	public static void delArray(Object[] obj) {
		// Clears the slots only; the array keeps its length.
		for (int i = 0; i < obj.length; i++) {
			obj[i] = null;
		}
	}
	
	public static int randNextInt(){
		return rand.nextInt();
	}

	/**
	 * @return 0 ~ size-1
	 */
	public static int randNextInt(int size) {
		// Masking to 24 bits makes the value non-negative before the modulo; a size of 0 throws
		// ArithmeticException.
		return (rand.nextInt() & 0x00ffffff) % size;
	}

	/**
	 * @return 0 ~ size-1
	 */
	public static int randNextIntEx(int size) {
		// Scales the 24-bit value into 0..size-1 instead of taking a remainder: for size 10,
		// 8388608 gives 5. The product fits in an int only while size is at most 128.
		return (rand.nextInt() & 0x00ffffff) * size / (1<<24);
	}
	
	public static void setRandomSeed(long seed){
		rand.setSeed(seed);
	}

	public static int[] getAnchorOffset(int width, int height, int anchor) {
		// RIGHT wins over HCENTER and BOTTOM over VCENTER; LEFT, TOP or no bits give 0. Width 20,
		// HCENTER gives dx -10.
		if ((anchor & Graphics.RIGHT) != 0) {
			offset[0] = -width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			offset[0] = -(width >> 1);
		} else {
			offset[0] = 0;
		}

		if ((anchor & Graphics.BOTTOM) != 0) {
			offset[1] = -height;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			offset[1] = -(height >> 1);
		} else {
			offset[1] = 0;
		}
		return offset;
	}

	public static boolean performTraceAi(Vector2dFx src, Vector2dFx target, Vector2dFx speedNormalized,
			int fxTraceFactor, int collisionRadius) {
		// The direction to the target, normalized and weighted by fxTraceFactor, is added to the
		// current heading and normalized again, so the heading turns toward the target; a larger
		// factor turns it faster. The new heading is written back into speedNormalized.
		Vector2dFx ds = new Vector2dFx(target);
		ds.subtract(src);
		ds.normalize();
		ds.scaleFx(fxTraceFactor);
		ds.add(speedNormalized);
		ds.normalize();
		speedNormalized.set(ds);

		int fxDistance = src.distanceFastFx(target);
		// The distance is shifted right by 8 before the comparison, so collisionRadius is in units
		// 256 times coarser than the distance value.
		return (fxDistance >> 8) < collisionRadius;
	}
	
	public static int[] rectIntersection(int[] rectA, int[] rectB){
		inter[0] = Math.max(rectA[0], rectB[0]);
		inter[1] = Math.max(rectA[1], rectB[1]);
		inter[2] = Math.min(rectA[0] + rectA[2], rectB[0] + rectB[2]);
		inter[3] = Math.min(rectA[1] + rectA[3], rectB[1] + rectB[3]);
		// Right and bottom edges become width and height. A {0,0,10,10} and B {5,5,10,10} give
		// {5,5,5,5}; with no overlap the width or height is zero or negative.
		inter[2] -= inter[0];
		inter[3] -= inter[1];
		return inter;
		
	}
	
	public static byte[] toByteArray(short version){
		byte[] buffer = new byte[2];
		buffer[0] = (byte) (version >> 8);
		buffer[1] = (byte) (version & 0x00FF);

		return buffer;
	}
	
	public static boolean isPointerInArea(int pointerX, int pointerY, int x, int y, int w, int h) {
		// Inclusive on both sides, so the area spans w + 1 by h + 1 pixels.
		return (x <= pointerX && pointerX <= x + w) && (y <= pointerY && pointerY <= y + h);
	}

	public static boolean isPointerDragged(int pointerX, int pointerY) {
		return false;
	}

	public static boolean isPointerPressed(int pointerX, int pointerY) {
		// -1 in both coordinates means no pointer; otherwise the state is packed into flag bits,
		// and both coordinates must carry the flag.
		return !(pointerX == -1 && pointerY == -1)
				&& ((Const.FLAG_POINTER_PRESSED & pointerX) != 0 && (Const.FLAG_POINTER_PRESSED & pointerY) != 0);
	}

	public static boolean isPointerPressedReleased(int pointerX, int pointerY) {
		return !(pointerX == -1 && pointerY == -1)
				&& (Const.FLAG_POINTER_PRESSED_RELEASED & pointerX) != 0
				&& (Const.FLAG_POINTER_PRESSED_RELEASED & pointerY) != 0;
	}

	public static int getPointerX(int pointerX) {
		// Clears all three flag bits and leaves the plain coordinate; -1 is passed through.
		return (pointerX != -1) ? (pointerX & ~(Const.FLAG_POINTER_PRESSED
				| Const.FLAG_POINTER_DRAGGED | Const.FLAG_POINTER_PRESSED_RELEASED))
				: pointerX;
	}

	public static int getPointerY(int pointerY) {
		return (pointerY != -1) ? (pointerY & ~(Const.FLAG_POINTER_PRESSED
				| Const.FLAG_POINTER_DRAGGED | Const.FLAG_POINTER_PRESSED_RELEASED))
				: pointerY;
	}

	public static int computePerfectStringWidth(int width) {
		// Width of one CJK glyph in the small font is the unit that widths are rounded up to.
		int cw = Const.fontSmall.stringWidth( "\u56fd" );// "\u56fd" is chinese word.
		int pw = width % cw; // residual width
		if (pw != 0) {
			// Rounds up to a whole number of glyphs: glyph 12 and width 50 leave 2, so 50 + 10 =
			// 60.
			pw = width + (cw - pw); // perfect string width
		} else {
			pw = width;
		}
		return pw;
	}
	
	public static byte convertFlagsEx(int transform){
		// Same mapping as convertFlags through the table, but a transform outside 0..7 throws
		// ArrayIndexOutOfBoundsException where convertFlags returns 0.
		return transformTable[transform];
	}
	
	public static byte convertFlags(int transform) {
		byte t = 0;
		switch (transform) {
		case 1:
			t = 2;
			break;
		case 2:
			t = 1;
			break;
		case 3:
			t = 3;
			break;
		case 4:
			t = 6;
			break;
		case 5:
			t = 4;
			break;
		case 6:
			t = 7;
			break;
		case 7:
			t = 5;
			break;
		default:
			break;
		}
		// Unlisted values, 0 included, map to 0.
		return t;
	}

	// lookup form of convertFlags
	public static byte[] transformTable = new byte[8];
	static {
		transformTable[2] = 1;
		transformTable[5] = 4;
		transformTable[3] = 3;
		transformTable[6] = 7;
		transformTable[7] = 5;
		transformTable[1] = 2;
		transformTable[4] = 6;
	}

	// sets the matrix that draws a width x height region at (x, y) with the given transform
	public static void setTransformMatrix(Matrix matrix, int x, int y, int width, int height,
			int transform) {
		// The cases follow the lcdui transform numbers. Each one flips or rotates about the
		// origin, then translates the image back into the box starting at (x, y). For case 2,
		// scaling by -1 moves x from 0..width to -width..0, and adding width + x brings it to
		// x..x+width.
		switch (transform) {
		case 1: {
			matrix.reset();
			matrix.postScale(-1, 1); // flip
			matrix.postRotate(180);
			matrix.postTranslate(x + 0, height + y);
			break;
		}
		case 2: {
			matrix.reset();
			matrix.postScale(-1, 1); // flip
			matrix.postTranslate(width + x, y + 0);
			break;
		}
		case 3: {
			matrix.reset();
			matrix.postRotate(180); // rotate 180 degree
			matrix.postTranslate(width + x, height + y);
			break;
		}
		case 4: {
			matrix.reset();
			matrix.postScale(-1, 1); // flip
			matrix.postRotate(270);
			matrix.postTranslate(x, y);
			break;
		}
		case 5: {
			matrix.reset();
			// A 90 degree turn maps (px, py) to (-py, px), so the image lands in -height..0 by
			// 0..width, and translating by (height + x, y) puts it at x..x+height and y..y+width.
			matrix.postRotate(90);
			matrix.postTranslate(height + x, y + 0);
			break;
		}
		case 6: {
			matrix.reset();
			matrix.postRotate(270);
			matrix.postTranslate(x + 0, width + y);
			break;
		}
		case 7: {
			matrix.reset();
			matrix.postScale(-1, 1); // flip
			matrix.postRotate(90);
			matrix.postTranslate(height + x, width + y);
			break;
		}
		default:
			break;
		}
	}
	
	// as above, then shifted by the anchor offset
	public static void setTransformMatrix(Matrix matrix, int x, int y, int width, int height,
			int transform, int anchor) {
		switch (transform) {
		case 1: {
			matrix.reset();
			matrix.postScale(-1, 1); // flip
			matrix.postRotate(180);
			matrix.postTranslate(x + 0, height + y);
			if((anchor != 0) && (anchor != (Graphics.LEFT | Graphics.TOP))){
				// Assigns the static offset, which getAnchorOffset returns anyway.
				offset = getAnchorOffset(width, height, anchor);
				matrix.postTranslate(offset[0], offset[1]);
			}
			break;
		}
		case 2: {
			matrix.reset();
			matrix.postScale(-1, 1); // flip
			matrix.postTranslate(width + x, y + 0);
			if((anchor != 0) && (anchor != (Graphics.LEFT | Graphics.TOP))){
				int[] offset = getAnchorOffset(width, height, anchor);
				matrix.postTranslate(offset[0], offset[1]);
			}
			break;
		}
		case 3: {
			matrix.reset();
			matrix.postRotate(180); // rotate 180 degree
			matrix.postTranslate(width + x, height + y);
			if((anchor != 0) && (anchor != (Graphics.LEFT | Graphics.TOP))){
				offset = getAnchorOffset(width, height, anchor);
				matrix.postTranslate(offset[0], offset[1]);
			}
			break;
		}
		case 4: {
			matrix.reset();
			matrix.postScale(-1, 1); // flip
			matrix.postRotate(270);
			matrix.postTranslate(x, y);
			if((anchor != 0) && (anchor != (Graphics.LEFT | Graphics.TOP))){
				// After a 90 or 270 degree turn the drawn box is height wide and width tall, so
				// the sizes are passed swapped.
				offset = getAnchorOffset(height, width, anchor);
				matrix.postTranslate(offset[0], offset[1]);
			}	
			break;
		}
		case 5: {
			matrix.reset();
			matrix.postRotate(90);
			matrix.postTranslate(height + x, y + 0);
			if((anchor != 0) && (anchor != (Graphics.LEFT | Graphics.TOP))){
				offset = getAnchorOffset(height, width, anchor);
				matrix.postTranslate(offset[0], offset[1]);
			}
			break;
		}
		case 6: {
			matrix.reset();
			matrix.postRotate(270);
			matrix.postTranslate(x + 0, width + y);
			if((anchor != 0) && (anchor != (Graphics.LEFT | Graphics.TOP))){
				offset = getAnchorOffset(height, width, anchor);
				matrix.postTranslate(offset[0], offset[1]);
			}
			break;
		}
		case 7: {
			matrix.reset();
			matrix.postScale(-1, 1); // flip
			matrix.postRotate(90);
			matrix.postTranslate(height + x, width + y);
			if((anchor != 0) && (anchor != (Graphics.LEFT | Graphics.TOP))){
				offset = getAnchorOffset(height, width, anchor);
				matrix.postTranslate(offset[0], offset[1]);
			}	
			break;
		}
		default:
			break;
		}
	}
	
	public static String prepareTimeToString(int val) {
		String tempStr = "";
		// The value is split into whole thousands and a three-digit remainder, so 12345 becomes
		// "12.345" and 5 becomes "0.005".
		tempStr = tempStr + val / 1000 + ".";
		int leftTime = val % 1000;
		tempStr = tempStr + leftTime / 100;
		leftTime = leftTime % 100;
		tempStr = tempStr + leftTime / 10;
		leftTime = leftTime % 10;
		tempStr = tempStr + leftTime;
		return tempStr;
	}

	public static boolean isNumOrLetter(String str) {
		boolean tempFlag = true;
		for (int i = 0; i < str.length(); i++) {
			// Only ASCII letters and digits count; an empty string gives true.
			if ((str.charAt(i) < 'A' || str.charAt(i) > 'Z')
					&& (str.charAt(i) < 'a' || str.charAt(i) > 'z')
					&& (str.charAt(i) < '0' || str.charAt(i) > '9')) {
				tempFlag = false;
			}
		}
		return tempFlag;
	}

	public static boolean isNum(String str) {
		boolean tempFlag = true;
		for (int i = 0; i < str.length(); i++) {
			// An empty string gives true.
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				tempFlag = false;
			}
		}
		return tempFlag;
	}

	public static int checkInsertPosition(int tempCount, int contentId, int[] tempTaskID) {
		if (tempCount != 0) {
			// Scans from the end of the first tempCount ids for the last id below contentId and
			// returns the slot after it, which assumes the ids are in ascending order: ids {2,5,9}
			// and contentId 6 give 2. If none is smaller it returns 0; if tempCount is 0 it
			// returns -1.
			for (int h = tempCount - 1; h >= 0; h--) {
				if (tempTaskID[h] < contentId) {
					return h + 1;
				}
			}
			return 0;
		}
		return -1;
	}
	
	public static String fillZero2(int val, int ddd) {
		StringBuffer sb = new StringBuffer();
		// Pads to two digits: 7 becomes "07" and 12 stays "12".
		if (val > 9)
			sb.append(val);
		else {
			sb.append(0);
			sb.append(val);
		}
		return sb.toString();
	}

	public static String fillZero3(int val, int ddd) {
		StringBuffer sb = new StringBuffer();
		// Pads to three digits: 7 becomes "007" and 42 becomes "042".
		if (val > 99)
			sb.append(val);
		else {
			if (val > 9) {
				sb.append(0);
				sb.append(val);
			} else {
				sb.append(0);
				sb.append(0);
				sb.append(val);
			}
		}
		return sb.toString();
	}

	/**
	 * The body is empty, so calls to it print nothing.
	 */
	public static void println(String s) {
	}

	public static Hashtable parseKeyValueContent(String content) {
		Hashtable table = new Hashtable();
		String[] result = Utils.splitString(content, '\n');
		for (int i = 0; i < result.length; i++) {
			// Each line is trimmed as a whole, so "a = b" gives the key "a " and the value " b".
			String line = result[i].trim();
			if (line.length() > 0) {
				int index = line.indexOf('=');
				if (index != -1) {
					// Splits at the first '=', so the value may itself contain '='; a repeated key
					// replaces the earlier value.
					table.put(line.substring(0, index), line.substring(index + 1));
					Utils.println("put key value content: >>>>>" + line.substring(0, index)
							+ " --> " + line.substring(index + 1));
				} else {
					// A line without '=' is stored as a key with an empty value.
					table.put(line, "");
					Utils.println("put key value content: >>>>>" + line);
				}
			}
		}
		return table;
	}

}
