/*
 * One segment of formatted text, whose formatType decides which fields hold data; constructors
 * load images and sprites as they are built.
 */
package com.jalrofen.sking.ui;

import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.graphics.GameImage;

/**
 * 格式，可变字符串的格式
 *
 */
class TxtFormat {

	public static final byte FORMAT_TYPE_IMG = 0;
	public static final byte FORMAT_TYPE_STRING = 1;
	public static final byte FORMAT_TYPE_COLOR = 2;
	public static final byte FORMAT_TYPE_FONT = 3;
	public static final byte FORMAT_TYPE_ACHOR = 4;
	public static final byte FORMAT_TYPE_NEWLINE = 5;
	public static final byte FORMAT_TYPE_CLIP_IMG = 6;
	public static final byte FORMAT_TYPE_ATTRI_1 = 7;
	public static final byte FORMAT_TYPE_ASPRITE = 8;
	public static final byte FORMAT_TYPE_ASPRITEINSTANCE = 9;
	public static final byte FORMAT_TYPE_LOCATE = 10;
	public static final byte FORMAT_TYPE_SPACE = 11;
	public byte formatType;
	public String str;
	/**
	 * Number given with the type-and-value constructor.
	 */
	public int formatVal;
	public GameImage image;
	/**
	 * Frame, module or animation index for clip image and sprite types.
	 */
	public int imgIndex;
	public ASprite aSprite;
	public ASpriteInstance aSpriteInstance;

	public TxtFormat(byte advacedStringType, int val) {
		formatType = advacedStringType;
		formatVal = val;
	}

	public TxtFormat(String s) {
		formatType = FORMAT_TYPE_STRING;
		str = s;
	}

	/**
	 * Loads a whole image under the given name for the given type.
	 */
	public TxtFormat(String imageName, byte advacedStringType) {
		formatType = advacedStringType;
		image = GameImage.createScreenGameImageTrue(imageName);
	}
	
	public TxtFormat(String clipImageName, int clipIndex,
			byte advacedStringType) {
		formatType = advacedStringType;
		imgIndex = clipIndex;
		// The type picks the loader: clip images load the image, sprite types load a sprite or
		// sprite instance.
		if (formatType == FORMAT_TYPE_CLIP_IMG) {
			image = GameImage.createScreenGameImageFalse(clipImageName);
		} else if (formatType == FORMAT_TYPE_ASPRITE) {
			aSprite = ASprite.createOverAllSprite(clipImageName, 1);
			// A module index outside the sprite's module count falls back to 0.
			if (imgIndex < 0 || imgIndex >= aSprite.getModulesCount()) {
				imgIndex = 0;
			}
		} else if (formatType == FORMAT_TYPE_ASPRITEINSTANCE) {
			aSpriteInstance = ASpriteInstance.createScreenASpriteInstance(
					clipImageName, 0, 0);
			// If creation yields null, aSpriteInstance stays null. An animation index at or above
			// the sprite's animation count falls back to 0.
			if (aSpriteInstance != null) {
				if (imgIndex >= aSpriteInstance._sprite.getAnimsCount()) {
					aSpriteInstance.SetAnim(0);
				} else {
					aSpriteInstance.SetAnim(imgIndex);
				}
			}
		}
	}
}
