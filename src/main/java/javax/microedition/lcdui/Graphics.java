package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalrofen.sking.util.Utils;

/**
 * The J2ME Graphics over an android.graphics.Canvas. An image's Graphics draws into its bitmap; a
 * Graphics made with new Graphics() records a frame (beginRecording) and replays it onto a canvas
 * (serviceRepaints), or draws onto the canvas given to setCanvas.
 */
public class Graphics {
	// MIDP anchors; 0 means TOP | LEFT
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	public Canvas mCanvas;

	private final Paint mPaint = new Paint();
	private int mColor;
	private int mAlpha = 0xFF;
	private Picture mPicture;
	/**
	 * Save count below the clip's own save, or -1 when no clip is set.
	 */
	private int mClipBase = -1;

	private final Matrix mMatrix = new Matrix();
	private final Rect mSrc = new Rect();
	private final RectF mDst = new RectF();

	/**
	 * Draws on c from now on. A clip set on the previous canvas is forgotten.
	 */
	public void setCanvas(Canvas c) {
		mCanvas = c;
		mClipBase = -1;
	}

	public Canvas getCanvas() {
		return mCanvas;
	}

	/**
	 * Records the following calls. w and h only size the recording: calls outside it are kept
	 * (MapBuffer passes its size in tiles and draws in pixels).
	 */
	public void beginRecording(int w, int h) {
		if (mPicture == null) {
			mPicture = new Picture();
		}
		setCanvas(mPicture.beginRecording(w, h));
	}

	/**
	 * Ends the recording and replays it onto target, under target's matrix and clip.
	 */
	public void serviceRepaints(Canvas target) {
		mPicture.endRecording();
		target.drawPicture(mPicture);
	}

	public void setColor(int rgb) {
		mColor = rgb & 0xFFFFFF;
		mPaint.setColor(mAlpha << 24 | mColor);
	}

	public void setColor(int rgb, float alpha) {
		mAlpha = (int) (alpha * 0xFF);
		setColor(rgb);
	}

	/**
	 * Opacity 0..1 of every later fill, line, string and image, until set again.
	 */
	public void setAlpha(float alpha) {
		setColor(mColor, alpha);
	}

	public int getColor() {
		return mColor;
	}

	public void setFont(Font font) {
		mPaint.setTextSize(font.mPaint.getTextSize());
		mPaint.setTypeface(font.mPaint.getTypeface());
	}

	/**
	 * Replaces the clip (MIDP: the old clip is not intersected). The clip lives in a save of its
	 * own; a caller's save above it is never popped, and a clip the caller's restore already
	 * removed is not restored again.
	 */
	public void setClip(int x, int y, int w, int h) {
		resetClip();
		mClipBase = mCanvas.save();
		mCanvas.clipRect(x, y, x + w, y + h);
	}

	/**
	 * Removes the clip set by setClip.
	 */
	public void resetClip() {
		if (mClipBase >= 0 && mCanvas.getSaveCount() == mClipBase + 1) {
			mCanvas.restoreToCount(mClipBase);
		}
		mClipBase = -1;
	}

	public int getClipX() {
		return mCanvas.getClipBounds().left;
	}

	public int getClipY() {
		return mCanvas.getClipBounds().top;
	}

	public int getClipWidth() {
		return mCanvas.getClipBounds().width();
	}

	public int getClipHeight() {
		return mCanvas.getClipBounds().height();
	}

	/**
	 * MIDP outline: covers w + 1 by h + 1 pixels.
	 */
	public void drawRect(int x, int y, int w, int h) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mCanvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, mPaint);
	}

	public void fillRect(int x, int y, int w, int h) {
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas.drawRect(x, y, x + w, y + h, mPaint);
	}

	/**
	 * The anchor places the text's box: Font.stringWidth wide, Font.getHeight (ascent plus
	 * descent) high. TOP puts y at the top of the box, BOTTOM at its bottom.
	 */
	public void drawString(String s, int x, int y, int anchor) {
		mPaint.setStyle(Paint.Style.FILL);
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		int[] off = Utils.getAnchorOffset((int) Math.ceil(mPaint.measureText(s)), fm.descent - fm.ascent, anchor);
		mCanvas.drawText(s, x + off[0], y + off[1] - fm.ascent, mPaint);
	}

	public void drawImage(Image img, int x, int y) {
		mCanvas.drawBitmap(img.mBitmap, x, y, mPaint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		int[] off = Utils.getAnchorOffset(img.getWidth(), img.getHeight(), anchor);
		drawImage(img, x + off[0], y + off[1]);
	}

	/**
	 * MIDP 2 drawRegion: the source rectangle is in image coordinates; the transform is applied,
	 * then the anchor places the transformed rectangle.
	 */
	public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform,
			int xDest, int yDest, int anchor) {
		// transforms 4..7 turn the region by a quarter, so the anchor places an h by w box
		int[] off = transform >= 4 ? Utils.getAnchorOffset(h, w, anchor) : Utils.getAnchorOffset(w, h, anchor);
		int x = xDest + off[0], y = yDest + off[1];
		// transform 0 is this translate; setTransformMatrix replaces it for 1..7
		mMatrix.setTranslate(x, y);
		Utils.setTransformMatrix(mMatrix, x, y, w, h, transform);
		mSrc.set(xSrc, ySrc, xSrc + w, ySrc + h);
		mDst.set(0, 0, w, h);
		mCanvas.save();
		mCanvas.concat(mMatrix);
		mCanvas.drawBitmap(src.mBitmap, mSrc, mDst, mPaint);
		mCanvas.restore();
	}

	/**
	 * drawRegion of the top-left w by h of img.
	 */
	public void drawImageTransform(Image img, int w, int h, int transform, int x, int y, int anchor) {
		drawRegion(img, 0, 0, w, h, transform, x, y, anchor);
	}

	public void drawImageTransformLeftTop(Image img, int transform, int x, int y) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
	}

	public void drawRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h,
			boolean processAlpha) {
		mCanvas.drawBitmap(argb, offset, scanlength, x, y, w, h, processAlpha, mPaint);
	}
}
