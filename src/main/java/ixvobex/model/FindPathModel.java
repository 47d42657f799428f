/*
 * Guides the player toward a target, possibly across maps. findPath uses nextMapIDVec, a list of
 * map IDs from the server, to pick a portal on the current map. If none matches, it asks the
 * server through RequestMaker and returns; reply 2054 refills the list and calls findPath again
 * with zero coordinates, so the stored final target is reused. reShowFindPathPoint separately
 * marks a task's target, or the portal leading toward it.
 */
package ixvobex.model;

import com.jalrofen.sking.graphics.GameMap;
import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Vector2dFx;

import java.util.Vector;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RequestMaker;
import ixvobex.game.ObjectManager;
import ixvobex.game.TaskDetailSubData;

public class FindPathModel extends AbstractModel {
	public static final int STATE_FIND_NONE = 0;
	public static final int STATE_FIND_PATH = 1;
	/**
	 * Shared instance returned by getInstance; the public constructor can still create others.
	 */
	private static FindPathModel instance;
	private int state = STATE_FIND_NONE;
	public int targetMapID;
	public Vector nextMapIDVec = new Vector();
	//寻路的目标点(地图ID内的point,如果在其他地图内,那么这里只保存传送点,最后目标点,依然保存,到找到路举止为)
	public Vector2dFx findTarget = new Vector2dFx();
	//显示的任务寻路点===============
	public int targetTaskID = 0;
	public boolean ifFinishorNot = false; //false为提交,true为完成

	public static FindPathModel getInstance() {
		if (instance == null) {
			instance = new FindPathModel();
		}
		return instance;
	}

	public FindPathModel() {
	}

	/**
	 * 显示任务寻路路径
	 */
	public void reShowFindPathPoint(int tempCurTaskID,boolean ifFinish) {
		targetTaskID = tempCurTaskID;
		ifFinishorNot = ifFinish;
		TaskDetailSubData data = MyCanvas.getInstance().getTaskFindPathData(tempCurTaskID);
		if (data != null) {
			// ifFinish picks the done map and coordinates, otherwise the submit ones. Tile
			// coordinates times 16 give world units, so tile 5 becomes 80.
			int tempFindMapId = ifFinish?data.mapID:data.mapID2;
			if (tempFindMapId == MyCanvas.getInstance().currentMap) {
				//如果目标地图就是当前地图，那么直接显示
				if(ifFinish)
					MyCanvas.player.showPathPoint(new Vector2dFx(data.doneCoordinateX * 16,data.doneCoordinateY * 16));
				else
					MyCanvas.player.showPathPoint(new Vector2dFx(data.submitCoordinateX * 16,data.submitCoordinateY * 16));
			} else {
				//如果目标地图不是当前地图，那么需要找到下一个地图ID，显示传送点
				int size = ObjectManager.getInstance().portals.size();

				for (int i = 0; i < size; i++) {
					GameObject o = (GameObject) ObjectManager.getInstance().portals.elementAt(i);
					if (o != null) {
						// Every portal leading to the target map gets a marker.
						if (o.portalNextMapId == (ifFinish?data.mapID:data.mapID2)) {
							MyCanvas.player.showPathPoint(new Vector2dFx(o.worldPosition.x.intValue(),o.worldPosition.y.intValue()));
						}
					}
				}
			}
		} else {
			//如果目标地图不在显示的可用的寻路地图内
			MyCanvas.player.reSetPointPath();
		}
	}

	/**
	 * 移除寻路所需要的路径，目标点等参数和状态
	 */
	public void removeAll() {
		// Only an active search resets the player; otherwise only targetMapID is cleared.
		if (state == STATE_FIND_PATH) {
			state = STATE_FIND_NONE;
			nextMapIDVec.removeAllElements();
			findTarget.set(0,0);
			targetMapID = 0;
			MyCanvas.player.resetFindPath();
			MyCanvas.player.setState(1);
		} else {
			targetMapID=0;
		}

	}

	public int getFindState() {
		return state;
	}

	public boolean handle(Packet p) {
		boolean bRet = true;
		int topicNum = p.getHeader();
		switch (topicNum) {
			case 2054://搜索下一个点 的回复
				nextMapIDVec.removeAllElements();
				byte mapNum = p.readByte();
				// IDs are stored as strings and parsed back to ints in findPath.
				for (int i = 0; i < mapNum; i++) {
					int mapID = p.readInt();
					nextMapIDVec.addElement(mapID + "");
				}
				if (mapNum > 0)
					findPath(targetMapID, 0, 0, true);
				else
					CtrlManager.openWaittingPopUpBox("无法达到目的地.");
				break;
			default:
				bRet = false;
				break;
		}
		return bRet;
	}

	public void findPath(int mapID, int targetX, int targetY, boolean find) {

		// A map ID of zero or less does nothing.
		if(mapID<=0){
			return;
		}
		GameMap.getInstance();
		int x = targetX * 16;
		GameMap.getInstance();
		int y = targetY * 16;

		// The final target is stored only when both coordinates are non-zero. The server callback
		// passes zeros so the target already stored is kept.
		if (targetX != 0 && targetY != 0) {
			findTarget.set(x,y);
			targetMapID = mapID; //目标点是最终的点
		}

		int size;
		if (mapID != MyCanvas.getInstance().currentMap) {
			//如果人物当前所在的地图不是目标地图，那么解析目标点
			boolean b = false;
			size = nextMapIDVec.size();
			// Scans from the end; the first ID whose portal exists on this map wins and is
			// removed, so the next hop uses the remaining IDs.
			for (int j = size - 1; j >= 0; j--) {
				String nextID = (String) nextMapIDVec.elementAt(j);

				GameObject ob = ObjectManager.getInstance().checkMap(Integer.parseInt(nextID));
				if (ob != null) {
					x = ob.worldPosition.x.intValue();
					y = ob.worldPosition.y.intValue();

					nextMapIDVec.removeElementAt(j);
					b = true;
					break;
				}
			}
			if (!b) {
				if (mapID > 0) {
					RequestMaker.sendFindPath(mapID);
					return;

				}
			}
		}
		// Zero x and y means no portal was chosen and the given coordinates were zero, so the
		// player heads to the stored target, which is then cleared. Otherwise the player heads to
		// the chosen portal or the local point.
		if (x == 0&&y == 0) {
			MyCanvas.player.setTaskMoveTarget(findTarget);
			findTarget.set(0,0);
			targetMapID = 0;
		} else {
			Vector2dFx target = new Vector2dFx(x,y);
			MyCanvas.player.setTaskMoveTarget(target);
		}
		state = STATE_FIND_PATH;
	}
}
