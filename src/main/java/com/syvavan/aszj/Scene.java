/*
 * Holds a background image and an ordered list of game objects and drives them each frame. Update
 * passes the time step to every non-null object, and paint draws the background first, then the
 * objects over it in insertion order. Instances come only from the static factory, which sets the
 * vertical tiling background and its offsets.
 */
package com.syvavan.aszj;

import com.calcexp.jessy.Util;
import com.jalrofen.sking.util.Const;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scene {
	public static final byte	BG_FILL_IMAGE_V		= 0;
	public static final byte	BG_FILL_IMAGE_H		= 1;
	public static final byte	BG_FILL_IMAGE_2D	= 2;
	public static final byte	BG_FULL_IMAGE		= 3;
	public static final byte	BG_TILE_MAP			= 4;

	// 背景属性
	private byte				bgType				= BG_FILL_IMAGE_V;
	private int					bgColor				= 0;
	private int					bgOffsetX			= 0;
	private int					bgOffsetY			= 0;
	private int					width				= 0;
	private int					height				= 0;

	// 游戏对象
	private Vector				objects				= new Vector();
	private Vector				cameras				= new Vector(5, 0);
	private Camera				camera				= null;
	private Image				bgImage				= null;

	public Image getBgImage() {
		return bgImage;
	}

	public void setBgImage(Image bgImage) {
		this.bgImage = bgImage;
	}

	private Scene() {
	}

	public static Scene createFillImageSceneV(Image image, int offsetX, int offsetY) {
		Scene scene = new Scene();
		scene.bgType = BG_FILL_IMAGE_V;
		scene.bgImage = image;
		scene.bgOffsetX = offsetX;
		scene.bgOffsetY = offsetY;
		return scene;
	}

	public Vector getObjects() {
		return objects;
	}

	/**
	 * Replaces every stored camera with this one, so afterwards only index 0 exists and
	 * setCurrentCamera succeeds only for index 0; a null camera is still stored but leaves the
	 * current camera unchanged.
	 */
	public void setCamera(int index, Camera camera) {
		cameras.removeAllElements();
		cameras.addElement(camera);
		if (camera != null) {
			setCurrentCamera(index);
		}
	}

	public Camera getCamera(int index) {
		if (index >= 0 && index < cameras.size()) {
			return (Camera) cameras.elementAt(index);
		} else {
			return null;
		}
	}

	public void setCurrentCamera(int index) {
		if (index >= 0 && index < cameras.size()) {
			camera = (Camera) cameras.elementAt(index);
		}
	}

	public void addObject(GameObject object) {
		objects.addElement(object);
	}

	public void update(float deltaTime) {
		for (int i = 0; i < objects.size(); i++) {
			GameObject obj = (GameObject) objects.elementAt(i);
			if (obj != null) {
				obj.update(deltaTime);
			}
		}
	}

	/**
	 * Only the vertical tiling type has a painter; any other type logs a message and skips the
	 * background.
	 */
	public void paint(Graphics graphics) {
		switch (bgType) {
		case BG_FILL_IMAGE_V:
			paintBackgroundV(graphics);
			break;
		default:
			System.out.println("背景类型不支持：" + bgType);
		}

		// 绘制所有对象
		for (int i = 0; i < objects.size(); i++) {
			GameObject obj = (GameObject) objects.elementAt(i);
			if (obj != null) {
				obj.paint(graphics);
			}
		}
	}

	/**
	 * Static, so the scroll position is shared by every scene.
	 */
	private static int	bgY	= 0;

	/**
	 * Requires bgImage to be set. With a 100-pixel image and bgY 30, tiles land at y -30, 70, 170
	 * and so on until the screen height; bgY then drops by one, shifting the tiles down a pixel on
	 * the next paint, and is wrapped against the image height.
	 */
	private void paintBackgroundV(Graphics graphics) {
		for (int y = 0 - bgY; y < Const.SCREEN_HEIGHT; y += bgImage.getHeight()) {
			graphics.drawImage(bgImage, 0, y);
		}
		bgY--;

		bgY = Util.sClampIntLoop(0, bgY, bgImage.getHeight());
	}
}
