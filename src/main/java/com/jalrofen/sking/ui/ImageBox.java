/*
 * Draws an image control in one of several fill modes, or a sprite module, and passes clicks to
 * its listener with a sound. The static FillRectWith9PitchImage paints a nine-patch: it copies the
 * corners as they are, tiles the edges and centre from the image's middle strips, and can replace
 * the centre with a solid colour; ExpBar also uses it. FillRectWithImage tiles the whole image and
 * can mirror alternate tiles. newCtrl reads the file name, a combined index and fill-mode value,
 * the flip and the nine-patch radii from the resource stream.
 */
package com.jalrofen.sking.ui;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.ASprite;
import com.jalrofen.sking.graphics.GameImage;
import com.jalrofen.sking.util.OFileReader;
import com.jalrofen.sking.util.Utils;

import javax.microedition.lcdui.Graphics;

import ixvobex.MyCanvas;

public class ImageBox extends ItemBase {
	public GameImage image;
	public int imageFlip = 0;
	public int imgIndex = 0;
	

	public static final byte FILL_MODE_NONE = 0;// 填充模式：不填充
	public static final byte FILL_MODE_NORMAL_REPEAT = 1;// 填充模式：平铺
	public static final byte FILL_MODE_FLIP_REPEAT = 4;// 填充模式：翻转平铺
	public static final byte FILL_MODE_9PITCH = 5;// 填充模式：9宫格拉伸填充
	private static final byte FILL_MODE_9PITCH_FRAME_ONLY = 6;//9宫格边框，中间用背景色填充，缺省为0xffffff
	public byte fillMode = FILL_MODE_NONE;
	public byte image9radiusX = 0;//边框填充之边框宽度
	public byte image9radiusY = 0;//边框填充之边框高度
	public ASprite sprite = null;
	public void setSkillIcon(int skillID)
	{
		// The module name adds the skill id plus 4096, in uppercase hex, to the base name: skill 5
		// gives "1005".
		String moduleStr =Integer.toHexString(skillID+4096).toUpperCase();
        String spriteName =  MyCanvas.getItemSpriteName(88);
        spriteName += moduleStr;
        image = GameImage.createOverAllGameImageTrue(spriteName);
        Utils.println("skill image:"+spriteName);
        imgIndex = 0;
	}
	public ImageBox(int dataIndex, int boxTypeID) {
		super(0, 0, 0, boxTypeID);
	}

	public void update(int key0, int key1, int key2, int key3, int frameTime) {
		// Key code 17 in the second slot sends event 7 and plays sound 100, and only when a
		// listener is set.
		if (key1 == 17) {
			if (listener != null) {
				listener.notifyEvent((byte) 7, (this));
				Global.gSoundScript.playEventSound(
						100, null);
			}
		}
	}

	public static void FillRectWith9PitchImage(Graphics g,
			GameImage image, int px, int py, int width, int height,
			int image9radiusX, int image9radiusY) {
		// Background -1 tiles the centre from the image.
		FillRectWith9PitchImage(g, image, px, py, width,
				height, image9radiusX, image9radiusY, -1,false);
	}

	public static void FillRectWith9PitchImage(Graphics g,
			GameImage image, int px, int py, int width, int height,
			int image9radiusX, int image9radiusY, int background,
			boolean isTransBg) {

		// The radii are clamped to half the target size, with a minimum of 1: width 6 with radius
		// 4 gives 3.
		if (width < (image9radiusX * 2)) {
			image9radiusX = width / 2;
			image9radiusX = Math.max(1, image9radiusX);
		}
		if (height < (image9radiusY * 2)) {
			image9radiusY = height / 2;
			image9radiusY = Math.max(1, image9radiusY);
		}

		int imageWidth = image.image.getWidth();
		int imageHeight = image.image.getHeight();

		int imgRadiusX;
		int imgRadiusY;

		// A negative radius, or one larger than the image, uses the whole image dimension.
		if (image9radiusX < 0 || image9radiusX > imageWidth)
			imgRadiusX = imageWidth;
		else
			imgRadiusX = image9radiusX;

		if (image9radiusY < 0 || image9radiusY > imageHeight)
			imgRadiusY = imageHeight;
		else
			imgRadiusY = (image9radiusY);

		int imgInDestX = imgRadiusX;
		int imgInSrcX = imgRadiusX;
		int imgInDestY = imgRadiusY;
		int imgInSrcY = imgRadiusY;
		// The size of the source middle strip: an image 24 wide with radius 4 gives 16; radius 12
		// gives 0, so no edge tiles are painted.
		int imgInDestWidth = imageWidth - 2 * imgInSrcX;
		int imgInDestHeight = imageHeight - 2 * imgInSrcY;

		int imgOffsetX = imageWidth - imgRadiusX;

		image.paintImage(g, 0, 0, imgRadiusX,
				imgRadiusY, px, py, 0, 0);
		// paint top edge
		int destX = px + imgInDestX;
		int nSpace = imgInDestWidth;
		// Each step copies one strip width, trimmed at the right corner. destX moves by the full
		// strip width, so only the last copy is cut.
		while (nSpace > 0 && destX < px + width - imgInDestX) {
			int imgWidth = Math.min(nSpace, px + width - imgInDestX - destX);
			image.paintImage(g, imgInSrcX, 0,
					imgWidth, imgRadiusY, destX, py, 0, 0);
			destX += nSpace;
		}
		// The right corner comes from source x imageWidth - radius.
		image.paintImage(g, imgInSrcX
				+ imgInDestWidth, 0, imgRadiusX, imgRadiusY, px + width
				- imgInDestX, py, 0, 0);

		// paint left and right edge
		int destY = imgInDestY;
		int hSpace = imgInDestHeight;
		while (hSpace > 0 && destY < height - imgInDestY) {
			int imgInHeight = Math.min(hSpace, height - imgInDestY - destY);

			image.paintImage(g, 0, imgInSrcY,
					imgInDestX, imgInHeight, px, py + destY, 0, 0);
			// The centre is tiled only when no background colour is given; otherwise the fillRect
			// below covers it.
			if (background == -1) {
				destX = imgInDestX;
				nSpace = imgInDestWidth;
				while (nSpace > 0 && destX < width - imgInDestX) {
					int wid = Math.min(nSpace, width - imgInDestX - destX);
					image.paintImage(g, imgInDestX,
							imgInDestY, wid, imgInHeight, px + destX, py
									+ destY, 0, 0);
					destX += nSpace;
				}
			}
			image.paintImage(g, imgOffsetX, imgInDestY,
					imgInDestX, imgInHeight, px + width - imgInDestX, py
							+ destY, 0, 0);
			destY += hSpace;
		}

		// With isTransBg set, the centre stays unpainted.
		if (background != -1 && !isTransBg) {
			// 设置颜色
			g.setColor(background);
			g.fillRect(px + imgInDestX, py + imgInDestY,
					width - 2 * imgInDestX, height - 2 * imgInDestY);
		}

		// paint bottom edge
		if (py + height - imgInDestY > py) {
			destX = px;
			destY = height - imgInDestY;
			// The bottom row is taken from the last imgInDestY rows of the source.
			int imgY = image.image.getHeight() - imgInDestY;
			image.paintImage(g, 0, imgY, imgInSrcX,
					imgInDestY, destX, destY + py, 0, 0);
			destX = px + imgInDestX;
			nSpace = imgInDestWidth;
			while (nSpace > 0 && destX < px + width - imgInDestX) {
				int imgWidth = Math.min(nSpace, (px + width - imgInDestX - destX));
				image.paintImage(g, imgInSrcX, imgY,
						imgWidth, imgInDestY, destX, destY + py, 0, 0);
				destX += nSpace;
			}
			image.paintImage(g, imgInSrcX + imgInDestWidth, imgY,
					imgRadiusX, imgInDestY, px + width - imgInDestX, destY + py,
					0, 0);
		}
	}

	/**
	 * Sends the same event 7 and sound 100 as update, without checking a key.
	 */
	public void fireClickedEvent() {
		listener
				.notifyEvent((byte) 7, (this));
		Global.gSoundScript.playEventSound(100,
				null);
	}

	public static void FillRectWithImage(Graphics g,
			GameImage image, int px, int py, int width, int height,
			boolean bNeedFlip) {
		int imgOrgx, imgOrgy;
		int imgW = image.image.getWidth();
		int imgH = image.image.getHeight();
		// The index (column parity << 1) | row parity chooses the flip: the first tile gets 0, the
		// next in the row 2, and the first in the next row 1. Tiles at the right and bottom edges
		// are cropped by Math.min.
		int[] flipStatus = { 0, 1, 2, 3 };
		int temp1 = 1;

		// 相邻的图块交替翻转
		for (imgOrgy = 0; imgOrgy < height; imgOrgy += imgH) {
			temp1 = 1 - temp1;
			int temp2 = 1;
			for (imgOrgx = 0; imgOrgx < width; imgOrgx += imgW) {
				temp2 = 1 - temp2;
				int flip;
				if (bNeedFlip)
					flip = flipStatus[(temp2 << 1) | temp1];
				else
					flip = 0;
				image.paintImage(g, 0, 0, Math.min(imgW,
						(width - imgOrgx)), Math.min(imgH, (height
						- imgOrgy)), imgOrgx + px, imgOrgy + py, 0,
						flip);
			}
		}
	}

	public void draw(Graphics g) {
		if (image != null) {
			// Fill modes 1, 4, 5 and 6 choose a fill; any other value draws frame imgIndex from a
			// strip of imgWidth-wide frames, clipped to the control.
			if (this.fillMode == FILL_MODE_NORMAL_REPEAT) {
				FillRectWithImage(g, image, px, py, width, height,
						false);
			} else if (this.fillMode == FILL_MODE_FLIP_REPEAT) {
				FillRectWithImage(g, image, px, py, width, height,
						true);
			} else if (this.fillMode == FILL_MODE_9PITCH) {
				FillRectWith9PitchImage(g, image, px, py, width,
						height, image9radiusX, image9radiusY);
			} else if (this.fillMode == FILL_MODE_9PITCH_FRAME_ONLY) {
				// Mode 6 fills the centre with bkColor, or white when bkColor is -1; mode bit
				// 0x100000 leaves the centre transparent.
				FillRectWith9PitchImage(g, image, px, py, width,
						height, image9radiusX, image9radiusY, bkColor==-1?0xffffff:bkColor,
						(mode & 0x100000) != 0);
			} else {
				g.setClip(px, py, width, height);
				image.paintImage(g, imgIndex * image.imgWidth,
						0, image.imgWidth, image.imgHeight, px, py, 0,
						imageFlip);
				g.resetClip();
			}
		} else if (sprite != null) {
			 // The sprite is drawn only when no image is set.
			 sprite.PaintModule(g, imgIndex, px, py, 0);
		}

		// The finger anchor sits 4 pixels in from the bottom right corner and never left of or
		// above the control's origin.
		fingerX = width - 4;
		fingerX = Math.max(0, fingerX);
		fingerX += px;

		fingerY = height - 4;
		fingerY = Math.max(0, fingerY);
		fingerY += py;
	}

	public static ItemBase newCtrl(int idUI, byte classflag,
			OFileReader fread) {
		ImageBox t_ctrl = new ImageBox(0, -1);
		ItemBase.newCtrl(t_ctrl, idUI, classflag, fread);
		String file = fread.readUTF();
		int index = fread.readInteger();
		// A .bsprite file loads as a sprite; other names drop their last extension and load as an
		// image.
		if (file.endsWith(".bsprite")) {
			int dotIndex = file.lastIndexOf('.');
			t_ctrl.sprite =ASprite.createScreenSprite("uires/"+ file.substring(0, dotIndex),1);
		} else {
			int dotIndex = file.lastIndexOf('.');
			if (dotIndex != -1) {
				file = file.substring(0, dotIndex);
			}
			t_ctrl.image = GameImage.createScreenGameImageFalse("uires/"
					+ file);
		}
		// An index of 10000 or more keeps the fill mode in its last digit with frame 0, so 10005
		// gives the nine-patch; below 10000 it is the frame index with no fill.
		t_ctrl.fillMode = (byte) (index >= 10000 ? index % 10 : 0);
		t_ctrl.imgIndex = index < 10000 ? index : 0;
		t_ctrl.imageFlip = getImageFlip(fread.readInteger());
		// The byte cast keeps the low 8 bits, so 200 becomes -56, and FillRectWith9PitchImage then
		// uses the whole image dimension.
		t_ctrl.image9radiusX = (byte) fread.readInteger();
		t_ctrl.image9radiusY = (byte) fread.readInteger();
		t_ctrl.init();
		return (ItemBase) t_ctrl;
	}
}
