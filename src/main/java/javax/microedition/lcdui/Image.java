package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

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
		InputStream in = gameActivity().getAssets().open(name);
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
	 * Global.gGameActivity, which every asset load opens its assets through. It is read by name:
	 * Global brings in MainActivity and through it the whole game, which this layer must compile
	 * without.
	 */
	private static Context gameActivity() throws IOException {
		try {
			return (Context) Class.forName("com.syvavan.aszj.Global").getField("gGameActivity").get(null);
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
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
		return new Image(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888));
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
