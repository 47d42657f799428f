/*
 * Checks the MIDP Graphics layer drawn onto Android bitmaps: drawRegion under each of the eight
 * transforms with a RIGHT|BOTTOM anchor, drawString staying inside its anchored box, setClip and
 * resetClip against the caller's canvas saves, and a recorded drawing replayed beyond its recorded
 * size. Pixels are read straight from Image.mBitmap, where 0 means untouched and transparent.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syvavan.aszj.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	/**
	 * Gives each source pixel a distinct opaque colour: red 40x+10, green 40y+10, blue 0x80; (2,1)
	 * gives ff5a3280.
	 */
	private static int colour(int x, int y) {
		return 0xFF000080 | (x * 40 + 10) << 16 | (y * 40 + 10) << 8;
	}

	@Test
	public void drawRegionTransformsThenAnchorsTheTransformedSize() {
		int[] argb = new int[5 * 4];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = colour(i % 5, i / 5);
		}
		Image src = Image.createRGBImage(argb, 5, 4, true);
		int w = 3, h = 2; // the region (1, 1, 3, 2)
		for (int t = 0; t < 8; t++) {
			Image dst = Image.createImage(20, 20, true);
			dst.getGraphics().drawRegion(src, 1, 1, w, h, t, 10, 10, Graphics.RIGHT | Graphics.BOTTOM);
			boolean swap = t >= 4;
			// Transforms 4 to 7 swap width and height, so the 3 by 2 region becomes 2 by 3; for
			// t=5 the box anchored at its bottom-right (10,10) starts at left 8, top 7.
			int left = 10 - (swap ? h : w), top = 10 - (swap ? w : h);
			for (int sy = 0; sy < h; sy++) {
				for (int sx = 0; sx < w; sx++) {
					// where MIDP puts source pixel (sx, sy) of the region under transform t
					int[][] to = { { sx, sy }, { sx, h - 1 - sy }, { w - 1 - sx, sy }, { w - 1 - sx, h - 1 - sy },
							{ sy, sx }, { h - 1 - sy, sx }, { sy, w - 1 - sx }, { h - 1 - sy, w - 1 - sx } };
					assertEquals("transform " + t, Integer.toHexString(colour(sx + 1, sy + 1)),
							Integer.toHexString(dst.mBitmap.getPixel(left + to[t][0], top + to[t][1])));
				}
			}
			// The anchor pixel lies just past the box's right and bottom edges, so it must stay
			// transparent.
			assertEquals("transform " + t, 0, dst.mBitmap.getPixel(10, 10));
		}
	}

	@Test
	public void drawStringKeepsTheTextInsideTheAnchoredBox() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 24);
		int w = font.stringWidth("Hg"), h = font.getHeight();
		// Expected box corners for each anchor: HCENTER puts the left edge half the string width
		// before x, while BOTTOM and RIGHT put the whole box above and left of (100,50).
		int[][] cases = { { Graphics.TOP | Graphics.HCENTER, 100 - w / 2, 50 },
				{ Graphics.BOTTOM | Graphics.RIGHT, 100 - w, 50 - h } };
		for (int[] c : cases) {
			Image img = Image.createImage(200, 100, true);
			Graphics g = img.getGraphics();
			g.setFont(font);
			g.setColor(0xFFFFFF);
			g.drawString("Hg", 100, 50, c[0]);
			int inside = 0;
			for (int y = 0; y < 100; y++) {
				for (int x = 0; x < 200; x++) {
					if (img.mBitmap.getPixel(x, y) != 0) {
						assertTrue("anchor " + c[0] + " at " + x + "," + y,
								x >= c[1] && x < c[1] + w && y >= c[2] && y < c[2] + h);
						inside++;
					}
				}
			}
			// At least one lit pixel is required, since a draw that puts nothing on the image
			// would pass the box check trivially.
			assertTrue(inside > 0);
		}
	}

	@Test
	public void setClipReplacesTheClipAndResetClipKeepsTheCallersSave() {
		Image img = Image.createImage(40, 40, true);
		Graphics g = img.getGraphics();
		Canvas c = g.getCanvas();
		int sc = c.save();
		g.setClip(0, 0, 10, 10);
		// The two clips do not overlap, so an untouched (5,5) and a red (25,25) show the second
		// setClip replaced the first rather than intersecting with it.
		g.setClip(20, 20, 10, 10);
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 40, 40);
		assertEquals(0, img.mBitmap.getPixel(5, 5));
		assertEquals(0xFFFF0000, img.mBitmap.getPixel(25, 25));
		g.resetClip();
		// After resetClip the save count is back to the level just after the caller's save, and
		// the fill now reaches (5,5); restoreToCount then balances that save.
		assertEquals(sc + 1, c.getSaveCount());
		g.fillRect(0, 0, 40, 40);
		assertEquals(0xFFFF0000, img.mBitmap.getPixel(5, 5));
		c.restoreToCount(sc);
	}

	@Test
	public void replayKeepsDrawingOutsideTheRecordedSize() {
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics();
		g.beginRecording(2, 2); // MapBuffer passes its size in tiles
		g.setColor(0x00FF00);
		// The 5 by 5 fill at (10,10) lies wholly outside a 2 by 2 size, yet its pixel (12,12) must
		// appear once serviceRepaints replays onto the 20 by 20 bitmap.
		g.fillRect(10, 10, 5, 5);
		g.serviceRepaints(new Canvas(bitmap));
		assertEquals(0xFF00FF00, bitmap.getPixel(12, 12));
	}
}
