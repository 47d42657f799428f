package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

import com.syvavan.aszj.Global;

/**
 * A J2ME image over an android.graphics.Bitmap.
 */
public class Image {
	public Bitmap mBitmap;
	private Graphics mGraphics;

	private Image(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/**
	 * Loads an asset, name being its path in the assets, ".png" included.
	 */
	public static Image createImage(String name) throws IOException {
		InputStream in = Global.gGameActivity.getAssets().open(name);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not an image: " + name);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	/**
	 * A mutable image, transparent at first whatever alpha says: TabList draws a tab with
	 * transparent corners into an image made with alpha false.
	 */
	public static Image createImage(int w, int h, boolean alpha) {
		return new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	public static Image createRGBImage(int[] argb, int w, int h, boolean processAlpha) {
		int[] pixels = argb;
		if (!processAlpha) {
			pixels = new int[w * h];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = argb[i] | 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
	}

	/**
	 * The Graphics drawing into mBitmap; the same one on every call.
	 */
	public Graphics getGraphics() {
		if (mGraphics == null) {
			mGraphics = new Graphics();
			mGraphics.setCanvas(new Canvas(mBitmap));
		}
		return mGraphics;
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}
}
