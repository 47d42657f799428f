/*
 * Checks ASprite and ASpriteInstance against a small sprite parsed from text: one two-pixel
 * module, two frames and a two-frame animation, with its image set by hand after load. The tests
 * step the animation through update and isEnd. They also paint frames and modules into blank
 * images and read the pixels back. The last test checks that instances made from a shared resource
 * share the ASprite but keep their own animation, frame, flags and position.
 */
package com.jalrofen.sking.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvavan.aszj.GameTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ASpriteTest {
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;

	// module 0 is a red and a green pixel side by side; frame 1 turns it (FLIP_X | ROT_90);
	// animation 0 shows frame 0 for 1/2 s (128) and frame 1 for 1 s (256)
	private static ASprite sprite() throws IOException {
		ASprite s = new ASprite();
		s.load(new ByteArrayInputStream(("# test\nmodule 0 0 2 1\nframe 0 2 -3 0\nframe 0 2 -3 5\n"
				+ "anim 0 500 1 1000\nanim 1 0\n").getBytes(StandardCharsets.UTF_8)), 1);
		// Set after load: module 0 reads red at x 0 and green at x 1 of this image.
		s._images[0] = Image.createRGBImage(new int[] { RED, GREEN }, 2, 1, true);
		return s;
	}

	@Test
	public void framesStepByTheirDurationsAndLoop() throws IOException {
		ASpriteInstance a = new ASpriteInstance(sprite(), 0, 0);
		// 127 is one short of frame 0's 128, so frame 0 still shows; one more reaches 128 and
		// switches.
		a.update(127);
		assertEquals(0, a.getFrame());
		a.update(1);
		assertEquals(1, a.getFrame());
		// Frame 1 lasts 256, so 255 more leave the loop running, and the next unit ends it at 384
		// in all.
		a.update(255);
		assertFalse(a.isEnd());
		a.update(1);
		// the loop has ended, and its last frame shows until the next update
		assertTrue(a.isEnd());
		assertEquals(1, a.getFrame());
		// The next update wraps to frame 0.
		a.update(1);
		assertEquals(0, a.getFrame());
	}

	@Test
	public void isEndCountsLoopsAfterTheStartDelay() throws IOException {
		ASpriteInstance a = new ASpriteInstance(sprite(), 0, 0);
		a.setMaxPlayTime(0);
		assertTrue(a.isEnd());
		// The delay is in the same units as the animation's 500 and 1000, so 1000 lasts 256. At
		// 255 the delay still runs on frame 0, and the 256th unit ends it, which is already the
		// end with no plays allowed.
		a.setDelayTime(1000);
		a.update(255);
		assertFalse(a.isEnd());
		assertEquals(0, a.getFrame());
		a.update(1);
		assertTrue(a.isEnd());
		a.setMaxPlayTime(2);
		// Each 384 is one whole loop (128 + 256): of two plays, the first is not the end and the
		// second is.
		a.update(384);
		assertFalse(a.isEnd());
		a.update(384);
		assertTrue(a.isEnd());
		a.setMaxPlayTime(-1);
		for (int i = 0; i < 5; i++) {
			a.update(384);
		}
		assertFalse(a.isEnd());
		// After SetAnim(0) one loop reports the end again, though -1 was set before it.
		a.SetAnim(0);
		a.update(384);
		assertTrue(a.isEnd());
	}

	@Test
	public void flagsFlipThenTurnModulesAndFrames() throws IOException {
		ASprite s = sprite();
		// frame, flags, then where red and green land with the anchor at (10, 10)
		int[][] cases = { { 0, 0, 12, 7, 13, 7 }, { 0, 1, 7, 7, 6, 7 }, { 0, 4, 12, 12, 12, 13 },
				{ 0, 5, 12, 7, 12, 6 }, { 1, 1, 7, 8, 7, 7 }, { 1, 4, 11, 12, 12, 12 } };
		// With the anchor at (10, 10), frame 0 unflagged puts red at (12, 7), its offset 2, -3.
		// Flag 1 mirrors the pair to the left of the anchor, and flag 4 stacks it downward.
		for (int[] c : cases) {
			Image img = Image.createImage(20, 20, true);
			s.PaintFrame(img.getGraphics(), c[0], 10, 10, c[1], 0, 0);
			String at = "frame " + c[0] + " flags " + c[1];
			assertEquals(at, RED, img.mBitmap.getPixel(c[2], c[3]));
			assertEquals(at, GREEN, img.mBitmap.getPixel(c[4], c[5]));
		}
		int[] rc = new int[4];
		s.GetFrameRect(rc, 0, 0, 0, 4, 0, 0);
		assertArrayEquals(new int[] { 2 << 8, 2 << 8, 3 << 8, 4 << 8 }, rc);
		// the radar's 255 draws the module as it is
		Image img = Image.createImage(20, 20, true);
		s.PaintModule(img.getGraphics(), 0, 10, 10, 255);
		assertEquals(RED, img.mBitmap.getPixel(10, 10));
		assertEquals(GREEN, img.mBitmap.getPixel(11, 10));
	}

	@Test
	public void instancesShareTheSpriteAndKeepTheirOwnState() throws IOException {
		AbstractImage.addResources("test/shared", sprite(), AbstractImage.OVERALL_RESOURCES);
		ASpriteInstance a = ASpriteInstance.createOverAllASpriteInstance("test/shared", 1, 2);
		ASpriteInstance b = ASpriteInstance.createOverAllASpriteInstance("test/shared", 3, 4);
		AbstractImage.removeResources("test/shared", AbstractImage.OVERALL_RESOURCES);
		assertSame(a._sprite, b._sprite);
		a.SetAnim(1);
		// 128 is exactly frame 0's duration, so b shows frame 1 while a, moved to animation 1,
		// sits on its frame 0.
		b.update(128);
		a.setFlag((byte) 1);
		assertEquals(1, a.getAnim());
		assertEquals(0, a.getFrame());
		assertEquals(0, b.getAnim());
		assertEquals(1, b.getFrame());
		assertArrayEquals(new int[] { -3, -3, -2, -1 }, a.GetRect());
		assertArrayEquals(new int[] { 2, -3, 4, -1 }, b.GetRect());
		assertEquals(1, a.getPositionX());
		assertEquals(4, b.getPositionY());
	}
}
