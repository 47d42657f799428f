package com.calcexp.jessy;

import com.jalrofen.sking.util.Utils;

import java.util.Arrays;

/**
 * The helpers the shell calls, handed on to com.jalrofen.sking.util.Utils.
 */
public class Util {

	/**
	 * {dx, dy} from the anchor point to the top-left corner; a shared array.
	 */
	public static int[] getAnchorOffset(int width, int height, int anchor) {
		return Utils.getAnchorOffset(width, height, anchor);
	}

	public static int sClampIntLoop(int min, int value, int max) {
		return Utils.sClampIntLoop(min, value, max);
	}

	public static short sClampShort(short min, short value, short max) {
		return Utils.sClampShort(min, value, max);
	}

	public static short sClampShortLoop(short min, short value, short max) {
		return Utils.sClampShortLoop(min, value, max);
	}

	public static boolean sCollisionCheck(int[] rectA, int[] rectB) {
		return Utils.collisionCheck(rectA, rectB);
	}

	public static void sMemsetRef(Object[] array, Object value) {
		Arrays.fill(array, value);
	}

	/**
	 * rect is {x, y, w, h}; both edges count as inside.
	 */
	public static boolean sPointInRect(int x, int y, int[] rect) {
		return Utils.isPointerInArea(x, y, rect[0], rect[1], rect[2], rect[3]);
	}
}
