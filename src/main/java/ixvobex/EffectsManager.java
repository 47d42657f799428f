package ixvobex;

import com.jalrofen.sking.graphics.Animation;
import com.jalrofen.sking.util.Const;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The animation manager which is for displaying effects in scene. 
 */
public class EffectsManager {

	private final static int SIZE_MAX = 100;

	Vector animationPool = new Vector(SIZE_MAX, 0);

	// the origin of the scene screen
	private int cameraX = -1;
	private int cameraY = -1;


	/**
	 * Instantiates a new effects manager.
	 * 
	 * @param oX the camera x-axis
	 * @param oY the camera y-axis
	 */
	public EffectsManager(int oX, int oY) {
		cameraX = oX;
		cameraY = oY;
	}

	/**
	 * Update all animations per every frame.
	 * 
	 * @param fxDeltaTime the frame delta time
	 */
	public void update(int fxDeltaTime) {
		// Stepping i back after a removal keeps the element that shifted into slot i from being
		// skipped.
		for (int i = 0; i < animationPool.size(); i++) {
			Animation anim = (Animation) animationPool.elementAt(i);
			if (anim.isEnd()) {
				animationPool.removeElement(anim);
				anim.destroy();
				i--;
			} else {
				anim.update(fxDeltaTime);
			}
		}
	}

	/**
	 * Release the resources manager occupied.
	 */
	public void destroy() {
		for (int i = 0; i < animationPool.size(); i++) {
			Animation anim = (Animation) animationPool.elementAt(i);
			anim.destroy();
		}
		animationPool.removeAllElements();
		// After this the pool is null, so any further call on this manager throws
		// NullPointerException.
		animationPool = null;
	}

	/**
	 * Draw animations.
	 * 
	 * @param graphics the canvas context
	 */
	public void paint(Graphics graphics) {
		int size = animationPool.size();
		for (int i = 0; i < size; i++) {
			Animation a = (Animation) animationPool.elementAt(i);
			// Screen position is (logical - camera) * Const.IMAGE_SCALE. For example, 120 with a
			// camera at 100 and scale 2 gives 40.
			int x = (a.getPositionX() - cameraX) * Const.IMAGE_SCALE;
			int y = (a.getPositionY() - cameraY) * Const.IMAGE_SCALE;
			a.paint(graphics, x, y);
		}
	}

	/**
	 * Update scene scroll offset.
	 * 
	 * @param x the new camera x-axis
	 * @param y the new camera y-axis
	 */
	public void updateScroll(int x, int y) {
		cameraX = x;
		cameraY = y;
	}

	/**
	 * Add animation to manager by its display level.
	 * 
	 * @param animation the animation object
	 * @param x the scene logical coordinate-x
	 * @param y the scene logical coordinate-y
	 */
	public void addEffects(Animation animation, int x, int y) {
		animation.setPosition(x, y);
		int index = 0;
		int size = animationPool.size();
		// Keeps the pool sorted by ascending Y so lower effects are drawn later, on top. An equal
		// Y goes after the existing entries.
		for (int i = 0; i < size; i++) {
			Animation obj = (Animation) animationPool.elementAt(i);
			if (animation.getPositionY() < obj.getPositionY()) {
				break;
			} else {
				index++;
			}
		}

		if (index < size) {
			if (size >= SIZE_MAX) {
				// pool is full: drop the entry with the smallest Y
				Animation removed = (Animation) animationPool.elementAt(0);
				animationPool.removeElementAt(0);
				removed.destroy();
				if (index > 0) {
					index--;
				}
			}
			animationPool.insertElementAt(animation, index);
		} else {
			if (animationPool.size() < SIZE_MAX) {
				animationPool.addElement(animation);
			} else {
				// pool is full: drop the oldest entry
				Animation removed = (Animation) animationPool.elementAt(0);
				// Index 0 holds the smallest Y.
				animationPool.removeElementAt(0);
				animationPool.addElement(animation);

				removed.destroy();
			}
		}
	}

}
