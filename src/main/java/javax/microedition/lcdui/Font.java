package javax.microedition.lcdui;

import android.graphics.Paint;

/**
 * A system font of a given pixel size. Sizes are pixels, not MIDP size codes.
 */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;

	// pixel sizes, set by AbstractGame.initViewPort
	public static int SIZE_SMALL;
	public static int SIZE_SMALL_MAP_NAME;
	public static int SIZE_MEDIUM;
	public static int SIZE_LARGE;

	final Paint mPaint = new Paint();
	private final int mHeight;

	private Font(int size) {
		mPaint.setTextSize(size);
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		mHeight = fm.descent - fm.ascent;
	}

	/**
	 * face and style are ignored: every font is the plain system font.
	 */
	public static Font getFont(int face, int style, int size) {
		return new Font(size);
	}

	/**
	 * Line height: ascent plus descent, the height of Graphics.drawString's box.
	 */
	public int getHeight() {
		return mHeight;
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(mPaint.measureText(s));
	}

	public int charWidth(char c) {
		return stringWidth(String.valueOf(c));
	}

	public int substringWidth(String s, int offset, int len) {
		return (int) Math.ceil(mPaint.measureText(s, offset, offset + len));
	}
}
