package com.jalrofen.sking.graphics;

import android.graphics.Canvas;

import com.jalrofen.sking.util.Fx32;
import com.syvavan.aszj.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite: modules (rectangles of one image), frames that place modules around an anchor, and
 * animations that show frames in turn. It is cached by key in the tables of AbstractImage, and
 * every ASpriteInstance playing it shares it, its current palette included.
 * <p>
 * The file &lt;key&gt;.bsprite (an asset) is UTF-8 text, one record per line, fields separated by
 * spaces or tabs, numbers in decimal; blank lines and lines starting with '#' are skipped:
 * <pre>
 * palettes N                     the number of palettes; 1 when absent
 * module X Y W H                 the next module: the W x H rectangle at (X, Y) of the image
 * frame M DX DY F [M DX DY F]... the next frame: module M with its top-left at (DX, DY) from
 *                                the anchor, drawn with flags F; no fields is an empty frame
 * anim F MS [F MS]...            the next animation: frame F shown for MS milliseconds, and so
 *                                on, then again from the first; MS 0 holds that frame for good
 * </pre>
 * Modules, frames and animations are numbered from 0 in file order. The image of palette 0 is
 * &lt;key&gt;.png, that of palette p &gt; 0 is &lt;key&gt;_p.png, all laid out alike. A digit font's
 * module k is the glyph of character 33 + k (DigitFont). Actors are anchored at their feet.
 * <p>
 * Flags: FLIP_X 1, FLIP_Y 2, ROT_90 4, a quarter turn clockwise after the flips
 * (Utils.transformTable maps the MIDP transforms to them).
 */
public class ASprite extends AbstractImage {
	/**
	 * The scale the ASpriteInstance factories load their sprites with.
	 */
	public static int CONTEXT_SCALE = 1;

	// MIDP transform of each flags value
	private static final int[] TRANSFORM = { 0, 2, 1, 3, 5, 7, 4, 6 };

	public int _palettes = 1;
	// {x, y, w, h} per module
	int[][] _modules;
	// {module, dx, dy, flags, ...} per frame
	int[][] _frames;
	// {frame, time in 1/256 s, ...} per animation
	int[][] _anims;
	// the image of each palette, decoded on first use
	Image[] _images;
	private int _crtPal;
	// screen pixels per image pixel
	private int _scale = 1;

	public ASprite() {
	}

	/**
	 * Returns the sprite cached under name, in any table, or loads it and caches it in objType's
	 * table; null when it cannot be loaded. An entry loaded before keeps its scale.
	 */
	private static ASprite create(String name, int scale, byte objType) {
		ASprite s = (ASprite) getResources(name);
		if (s == null) {
			s = new ASprite();
			s.objName = name;
			try {
				s.load(Global.gGameActivity.getAssets().open(name + ".bsprite"), scale);
				s.image(0);
			} catch (Exception e) {
				System.out.println("sprite load failed: " + name + " " + e);
				return null;
			}
			addResources(name, s, objType);
		}
		return s;
	}

	/**
	 * Counts a use of a sprite held in the screen table; removeScreenSprite gives it back.
	 */
	public static ASprite createScreenSprite(String name, int scale) {
		ASprite s = create(name, scale, SCREEN_RESOURCES);
		if (s != null && s.objType == SCREEN_RESOURCES) {
			s.resourceCount++;
		}
		return s;
	}

	public static ASprite createMapSprite(String name, int scale) {
		return create(name, scale, MAP_RESOURCES);
	}

	public static ASprite createOverAllSprite(String name, int scale) {
		return create(name, scale, OVERALL_RESOURCES);
	}

	public static void removeScreenSprite(String name) {
		removeResources(name, SCREEN_RESOURCES);
	}

	/**
	 * Reads a .bsprite file; positions and sizes are then in screen pixels, scale times the image's.
	 */
	void load(InputStream stream, int scale) throws IOException {
		ArrayList<int[]> modules = new ArrayList<int[]>(), frames = new ArrayList<int[]>(),
				anims = new ArrayList<int[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				if (f[0].length() == 0 || f[0].charAt(0) == '#') {
					continue;
				}
				int[] v = new int[f.length - 1];
				for (int i = 0; i < v.length; i++) {
					v[i] = Integer.parseInt(f[i + 1]);
				}
				if (f[0].equals("palettes")) {
					_palettes = v[0];
				} else if (f[0].equals("module")) {
					modules.add(v);
				} else if (f[0].equals("frame")) {
					for (int i = 0; i < v.length; i += 4) {
						v[i + 1] *= scale;
						v[i + 2] *= scale;
					}
					frames.add(v);
				} else if (f[0].equals("anim")) {
					for (int i = 1; i < v.length; i += 2) {
						v[i] = Fx32.fxThousandValueOf(v[i]);
					}
					anims.add(v);
				} else {
					throw new IOException("unknown record " + f[0]);
				}
			}
		} finally {
			in.close();
		}
		_modules = modules.toArray(new int[0][]);
		_frames = frames.toArray(new int[0][]);
		_anims = anims.toArray(new int[0][]);
		_images = new Image[_palettes];
		_scale = scale;
	}

	private Image image(int palette) {
		if (_images[palette] == null) {
			try {
				_images[palette] = Image.createImage(objName + (palette == 0 ? "" : "_" + palette) + ".png");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return _images[palette];
	}

	/**
	 * Frees the decoded images; each is decoded again when next drawn. Callers pass true.
	 */
	public void clearCache(boolean all) {
		Arrays.fill(_images, null);
	}

	/**
	 * A palette the sprite does not have selects palette 0.
	 */
	public void SetCurrentPalette(int palette) {
		_crtPal = palette >= 0 && palette < _palettes ? palette : 0;
	}

	public int GetCurrentPalette() {
		return _crtPal;
	}

	public int getModulesCount() {
		return _modules.length;
	}

	public int GetModuleWidth(int module) {
		return _modules[module][2] * _scale;
	}

	public int GetModuleHeight(int module) {
		return _modules[module][3] * _scale;
	}

	public int getAnimsCount() {
		return _anims.length;
	}

	public int GetAFrames(int anim) {
		return _anims[anim].length / 2;
	}

	/**
	 * Draws the module with its top-left at (x, y), in the current palette. Flags outside 0..7
	 * (the radar passes 255) draw it as it is.
	 */
	public void PaintModule(Graphics g, int module, int x, int y, int flags) {
		int[] m = _modules[module];
		Canvas c = g.getCanvas();
		c.save();
		c.translate(x, y);
		c.scale(_scale, _scale);
		g.drawRegion(image(_crtPal), m[0], m[1], m[2], m[3], flags >= 0 && flags < 8 ? TRANSFORM[flags] : 0,
				0, 0, Graphics.TOP | Graphics.LEFT);
		c.restore();
	}

	/**
	 * Draws the frame with its point (hx, hy) at (x, y), the whole frame turned by flags about
	 * its anchor.
	 */
	public void PaintFrame(Graphics g, int frame, int x, int y, int flags, int hx, int hy) {
		int[] f = _frames[frame];
		int[] rc = new int[4];
		for (int i = 0; i < f.length; i += 4) {
			moduleRect(rc, f, i, flags);
			PaintModule(g, f[i], x - hx + rc[0], y - hy + rc[1], then(f[i + 3], flags));
		}
	}

	/**
	 * Sets rc to {left, top, right, bottom} of the frame drawn as PaintFrame draws it, in 8.8
	 * fixed point; {x, y, x, y} less the hotspot for an empty frame.
	 */
	public void GetFrameRect(int[] rc, int frame, int x, int y, int flags, int hx, int hy) {
		int[] f = _frames[frame];
		int[] m = new int[4];
		rc[0] = rc[1] = f.length == 0 ? 0 : Integer.MAX_VALUE;
		rc[2] = rc[3] = f.length == 0 ? 0 : Integer.MIN_VALUE;
		for (int i = 0; i < f.length; i += 4) {
			moduleRect(m, f, i, flags);
			rc[0] = Math.min(rc[0], m[0]);
			rc[1] = Math.min(rc[1], m[1]);
			rc[2] = Math.max(rc[2], m[2]);
			rc[3] = Math.max(rc[3], m[3]);
		}
		for (int i = 0; i < 4; i++) {
			rc[i] = (rc[i] + (i % 2 == 0 ? x - hx : y - hy)) << 8;
		}
	}

	/**
	 * Sets rc to {left, top, right, bottom} of the module placed at f[i..i+3], turned by its own
	 * flags, once the frame is turned by flags about its anchor.
	 */
	private void moduleRect(int[] rc, int[] f, int i, int flags) {
		int w = GetModuleWidth(f[i]), h = GetModuleHeight(f[i]);
		if ((f[i + 3] & 4) != 0) {
			int s = w;
			w = h;
			h = s;
		}
		int l = f[i + 1], t = f[i + 2], r = l + w, b = t + h;
		if ((flags & 1) != 0) {
			int s = l;
			l = -r;
			r = -s;
		}
		if ((flags & 2) != 0) {
			int s = t;
			t = -b;
			b = -s;
		}
		if ((flags & 4) != 0) {
			// (x, y) turns to (-y, x)
			int s = l;
			l = -b;
			b = r;
			r = -t;
			t = s;
		}
		rc[0] = l;
		rc[1] = t;
		rc[2] = r;
		rc[3] = b;
	}

	/**
	 * The flags of drawing with first, then with second: a flip after a quarter turn is the other
	 * flip before it, and two quarter turns are both flips.
	 */
	private static int then(int first, int second) {
		int flips = second & 3;
		if ((first & 4) != 0) {
			flips = (flips >> 1 | flips << 1) & 3;
		}
		flips ^= first & 3;
		return (first & second & 4) != 0 ? flips ^ 3 : flips | ((first | second) & 4);
	}
}
