/*
 * Keeps up to five aim targets in a Vector, ordered nearest-first by the fast fixed-point distance
 * to the player object given at construction, plus a cursor index into that list. add places each
 * new target by distance and trims anything pushed past the fifth slot. remove, nextActor and both
 * setCurrent overloads move or re-bound the cursor, which getCurrentActor reads directly.
 */
package ixvobex.game;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.util.Utils;

import java.util.Vector;

/**
 * 瞄准目标管理器
 * 按与玩家的距离由近到远保存最多MAX_SIZE个目标
 * */

public class AimActorManager {
	/**
	 * Capacity 6 leaves room for the one extra element that add inserts before trimming back to
	 * MAX_SIZE.
	 */
	private Vector actorList = new Vector(6);
	private final static int MAX_SIZE=5;
	private boolean isSafeArea = false;
	/**
	 * Cursor read by getCurrentActor and nextActor; it only points at an element while the list is
	 * non-empty.
	 */
	private int index = 0;
	private GameObject player = null;

	public AimActorManager(boolean isSafe, GameObject role) {
		this.isSafeArea = isSafe;
		player = role;
	}

	/**检查瞄准器是否已满*/
	public boolean isFull() {
		return actorList.size() == MAX_SIZE;
	}

	/**
	 * add object
	 * 
	 * @param obj
	 *            GameObject
	 */
	public void add(GameObject obj) {
		if (!actorList.contains(obj)) {
			int i = 0;
			
			if (isSafeArea) {
			}
			
			int dist1 = obj.worldPosition.distanceFastFx(player.worldPosition);
			for (; i < actorList.size(); ++i) {
				GameObject it = (GameObject) actorList.elementAt(i);
				int dist2 = it.worldPosition.distanceFastFx(player.worldPosition);
				// The scan stops at the first entry strictly farther than obj, so ties go after
				// existing entries; e.g. stored distances 3 and 5 plus a new 5 give the order 3,
				// 5, new 5.
				if (dist1 < dist2) {
					break;
				}
			}
			actorList.insertElementAt(obj, i);
			// At most one element can be over the limit here, so removing index MAX_SIZE drops the
			// farthest one, which may be obj itself.
			if(actorList.size() > MAX_SIZE) {
				actorList.removeElementAt(MAX_SIZE);
			}
		}
	}

	/**清空容器*/
	public void removeAll() {
		actorList.removeAllElements();
		index = 0;
	}
	/**清除指定目标
	 * 若该瞄准器为当前瞄准器则自动向前移动*/
	public boolean remove(GameObject actor) {
		boolean flag = false;
		if (actorList.removeElement(actor)) {
			flag = true;
			// Removal shifts later entries down, so the cursor is re-bounded against the new last
			// index, size-1.
			index = Utils.sClampIntLoop(0, index, actorList.size() - 1);
		}
		return flag;
	}

	/**
	 * 取当前瞄准器
	 * 
	 * @return
	 */
	public GameObject getCurrentActor() {
		return (GameObject) (actorList.isEmpty() ? null : actorList.elementAt(index));
	}

	/**
	 * 下一个瞄准
	 * 
	 * @return
	 */
	public GameObject nextActor() {
		GameObject obj = null;
		if (!actorList.isEmpty()) {
			// Advance first, then re-bound to 0..size-1 through Utils.sClampIntLoop before reading
			// the element.
			++index;
			index = Utils.sClampIntLoop(0, index, actorList.size() - 1);
			obj = (GameObject) actorList.elementAt(index);
		}
		return obj;
	}

	/**
	 * 瞄准容器的有效数目
	 * 
	 * @return int
	 */
	public int size() {
		return actorList.size();
	}

	/**
	 * 取指定的瞄准目标 若指定的下标越界,返回空
	 * 
	 * @param index
	 *            int
	 * @return GameObject
	 */
	public GameObject getElementAt(int index) {
		// Only the upper bound is checked; a negative index reaches Vector.elementAt, which
		// throws.
		return index < actorList.size() ? (GameObject) actorList.elementAt(index) : null;
	}

	/**
	 * 设置当前瞄准器
	 */
	public int setCurrent(GameObject gameObject) {
		// The local index shadows the field; the cursor changes only when gameObject is in the
		// list, otherwise -1 is returned and the cursor stays.
		int index = actorList.indexOf(gameObject);
		if(index != -1) {
			this.index = index;	
		} else {
			index = -1;
		}
		return index;
	}
	void setCurrent(int currentAimIndex){
		
		// Out-of-range indices only print a warning and leave the cursor unchanged.
		if(currentAimIndex >=0 && currentAimIndex < actorList.size()){
			this.index = currentAimIndex;
		}
		else{
			System.out.println("警告：为瞄准管理器设置非法的下标："+currentAimIndex);
		}
	
	}
	static{
		byte[][] nonHumanDefault = 
			{	

				    {100, 100,   2,   0,   3,   1,   4,   5,   0},
				    {100, 100,   0,   4,   3,   1,   2,   5,   0},
					};
		AIM_PRIORITY_TABLE = nonHumanDefault;
		
	}
	/**
	 * Filled once by the static block above; per its comment, a smaller byte means a higher attack
	 * priority.
	 */
	private final static byte [][] AIM_PRIORITY_TABLE ; //越小攻击优先级越高
	
	
}
