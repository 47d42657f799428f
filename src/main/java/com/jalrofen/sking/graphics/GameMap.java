/*
 * Loads a tile map from an asset stream, keeps its tile and per-cell flag grids in static arrays,
 * and sorts the map's placed objects into a 16-entry region grid so that each camera move scans
 * only nearby regions. loadMap sets the order: load reads the grid and computes region sizes,
 * loadImageLayer reads objects and relies on those sizes, then tilesets are read, the map buffer
 * is built and the minimap is sized. updateCamera clamps the camera to the map, works out the
 * visible region range and calls updateMapObject, which rebuilds drawList (sorted by bottom Y) and
 * the ground lists that paint draws. One shared instance comes from getInstance, and the grids and
 * region buckets are static, so every instance sees the same data.
 */
package com.jalrofen.sking.graphics;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.LinkedList;
import com.jalrofen.sking.util.Utils;
import com.jalrofen.sking.util.Vector2dFx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ixvobex.hud.HitEffectASpriteInstance;

/**
 * 
 * 游戏地图，负责地图的绘制，地图校验等。
 */
public class GameMap {
	/**
	 * 地图中单元格的宽
	 */
	public static final byte cellWidth = 16;
	public static final byte cellHeight = 16;

	/**
	 * Low byte of each cell's 16-bit record, stored row-major at row*cols+col; bit 7 selects one
	 * of the two tile sets and the low seven bits select the module.
	 */
	public static byte[] arrayTile;
	public static short cols;
	public static short rows;
	/**
	 * High byte of each cell's record: bit 0 marks a blocking cell, and bits 2-4 give an index
	 * into Utils.transformTable.
	 */
	public static byte[] zzfBlockCell;
	/**
	 * Pixel size of one object region: the map width is split into COLS_MAPOBJECT_REGION columns
	 * and the height into ROWS_MAPOBJECT_REGION rows, e.g. 100 cols * 16 / 8 = 200 pixels wide.
	 */
	public static int mapRegionW;
	public static int mapRegionH;
	public static int MINI_MAP_SIZE_X = 129;
	public static int MINI_MAP_SIZE_Y = 105;
	/**
	 * Computed once when the class initialises, from 129 and 105, giving 64 and 52; later changes
	 * to the non-final sizes do not update these halves.
	 */
	public static final int MINI_MAP_SIZE_X_HALF = MINI_MAP_SIZE_X >> 1;
	public static final int MINI_MAP_SIZE_Y_HALF = MINI_MAP_SIZE_Y >> 1;
	
	/**
	 * Objects drawn each frame after the ground layer, kept in ascending bottom-Y order so that
	 * lower objects paint over higher ones.
	 */
	public static LinkedList drawList = new LinkedList();
	/**
	 * Region buckets indexed COLS_MAPOBJECT_REGION*row+col; loadImageLayer allocates 16 = 8
	 * columns x 2 rows, and an object that crosses a region border is stored in each region it
	 * touches.
	 */
	public static Vector[] mapOjbect = null;
	public static int COLS_MAPOBJECT_REGION = 8;
	public static int ROWS_MAPOBJECT_REGION = 2;
	/**
	 * Refilled by every paint: the number of drawList entries drawn, and how many of them have
	 * type 5.
	 */
	public static int numVisualObjects = 0;
	public static int numRoleObjects = 0;
	
	/**
	 * 摄像机显示框相对于地图左上角的位置X
	 */
	public int camX;

	/**
	 * 摄像机显示框相对于地图左上角的位置Y
	 */
	public int camY;

	private static GameMap instance;

	/**
	 * Set by initMapBuffer; while true, paint draws the prerendered buffer instead of tiles and
	 * ground objects, and switchPoint clears it.
	 */
	public boolean drawMapBuffer;

	public int m_ID;
	public short mapIndex;
	public int miniCamX = 0;
	public int miniCamY = 0;

	public static GameMap getInstance() {
		if (instance == null) {
			instance = new GameMap();
		}
		return instance;
	}

	public static void cleanMap() {
		instance = null;
	}

	/**
	 * Still images on layer 0 in the visible regions, ordered by sortOrder (their order in the map
	 * file), rebuilt by insertMapObject and drawn by drawGroundObj.
	 */
	public LinkedList groundObjectList = new LinkedList();

	/**
	 * 地图tile图片集
	 */
	public ASprite[] tileSet = new ASprite[2];

	/**
	 * 是否是安全区
	 */
	public boolean isSafeArea = false;

	
	/**
	 * Divisor that turns cellWidth into world pixels per minimap pixel; it is assigned only when
	 * loadMap finds a minimap sprite.
	 */
	public int zoom = -1;
	
	/**
	 * 小地图精灵
	 */
	public ASprite minimapSprite = null;

	public GameMap() {

	}
	public boolean enableScenenAnimation = true;
	public boolean initOk = false;
	/**
	 * Empties every list and every region bucket before releasing the map's images; the bucket
	 * array itself stays allocated until the next loadImageLayer replaces it.
	 */
	public void destroy() {
		drawList.removeAllElements();
		groundAnimationObjectVector.removeAllElements();
		groundObjectList.removeAllElements();

		drawList.removeAllElements();

		if (mapOjbect != null) {
			int len = mapOjbect.length;
			for (int i = 0; i < len; i++) {
				if(mapOjbect[i] != null){
					mapOjbect[i].removeAllElements();
					mapOjbect[i] = null;
				}
			}
		}
		AbstractImage.cleanMapResources();
	}

	/**
	 * Reads cols and rows, skips two bytes, then reads one short per cell in row order. Example:
	 * 0x0583 gives tile 0x83 (set 1, module 3) and flags 0x05 (blocking, transform 1). An
	 * IOException is only printed, and the returned value is the cell count.
	 */
	public int load(DataInputStream is, int mapIndex) {
		initOk = false;
		try {
			cols = is.readShort();
			rows = is.readShort();
			is.readByte();
			is.readByte();
			this.arrayTile = null;
			this.arrayTile = new byte[rows * cols];
			zzfBlockCell = null;
			zzfBlockCell = new byte[rows * cols];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					short temp = is.readShort();
					arrayTile[i * cols + j] = (byte) (temp & 0xFF);
					zzfBlockCell[i * cols + j] = (byte) ((temp >> 8) & 0xFF);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// loadImageLayer divides by these sizes, so load must run before it.
		this.mapRegionW = (cols * cellWidth) / COLS_MAPOBJECT_REGION;
		this.mapRegionH = (rows * cellHeight) / ROWS_MAPOBJECT_REGION;
		int bytesLoaded = cols * rows;
		return bytesLoaded;
	}

	/**
	 * Reads an object count, then a name, id byte, x and y for each object. Bit 0 of id chooses an
	 * animated sprite over a still image, bits 1-3 give the draw flags, and type 4 marks the
	 * object as a map object.
	 */
	public boolean loadImageLayer(DataInputStream dis) {
		try {

			mapOjbect = null;
			mapOjbect = new Vector[16];
			for (int k = 0; k < mapOjbect.length; k++) {
				mapOjbect[k] = new Vector();
			}

			GameObject gameObject;
			int nSize = dis.readShort();
			for (int i = 0; i < nSize; i++){
				gameObject = new GameObject();
				// name
				gameObject.name = dis.readUTF();

				// id : bit0 : 0:image 1:animation bit1-3: rotateFlags
				gameObject.id = dis.readByte();
				gameObject.flags = Utils
						.convertFlagsEx((gameObject.id >> 1) & 7);

				// pos
				int x = dis.readShort();
				int y = dis.readShort();

				gameObject.type = 4;
				if ((gameObject.id & 1) != 0) {
					String url = "map/" + gameObject.name;
					ASpriteInstance aSprite = ASpriteInstance.createMapASpriteInstance(url, x, y);
					gameObject.initialize(gameObject.name, aSprite, x, y);
				} else {
					// Still images live in a folder named by the text before the first underscore,
					// or "common": "tree_01" loads map/images/tree/tree_01.
					String folder = this.findObjectImageFolder(gameObject.name);
					String url = "map/images/" + folder + "/" + gameObject.name;

					gameObject.worldPosition.set(x, y);
					gameObject.image = GameImage.createMapGameImageTrue(url);
					gameObject.width = gameObject.image.getImageWidth();
					gameObject.height = gameObject.image.getImageHeight();
				}

				// File order is kept so insertMapObject can rebuild the ground list in the same
				// order.
				gameObject.sortOrder = i;

				// worldPosition is the bottom-centre anchor, so the box spans x +/- width/2 and
				// runs from y-height down to y; it is clamped to the map's pixel area so region
				// indices stay in range.
				int gy = gameObject.worldPosition.y.intValue() - gameObject.height;
				int gx = gameObject.worldPosition.x.intValue() - gameObject.width / 2;
				int gx1 = gameObject.worldPosition.x.intValue() + gameObject.width / 2;
				int gy1 = gameObject.worldPosition.y.intValue();
				
				if(gy <= 0){gy = 0;}
				if(gx <= 0){gx = 0;}
				
				if(gy <= 0){gy = 0;}
				if(gx <= 0){gx = 0;}
				if(gy >= rows * cellHeight){gy = rows*cellHeight - 1;}
				if(gx >= cols*cellWidth){gx = cols*cellWidth - 1;}
				
				if(gy1 >= rows * cellHeight){gy1 = rows*cellHeight - 1;}
				if(gx1 >= cols*cellWidth){gx1 = cols*cellWidth - 1;}
				
				// Example with regions 200x400: a box at x 180..220, y 350..390 gives xStart 0,
				// xEnd 1 and yStart = yEnd = 0, so the object goes into regions 0 and 1; if both
				// axes cross a border, all four corner regions get it.
				int yStart = gy/ mapRegionH;
				int yEnd = gy1 / mapRegionH;
				int xStart = gx / mapRegionW;
				int xEnd = gx1 / mapRegionW;

				int goIndex = COLS_MAPOBJECT_REGION * yStart + xStart;
				addMapObjectArea(goIndex, gameObject);
				boolean inY = false;
				boolean inX = false;
				if (yStart != yEnd) {
					goIndex = COLS_MAPOBJECT_REGION * yEnd + xStart;
					addMapObjectArea(goIndex, gameObject);
					inY = true;
				}
				if (xStart != xEnd) {
					goIndex = COLS_MAPOBJECT_REGION * yStart + xEnd;
					addMapObjectArea(goIndex, gameObject);
					inX = true;
				}
				if (inX && inY) {
					goIndex = COLS_MAPOBJECT_REGION * yEnd + xEnd;
					addMapObjectArea(goIndex, gameObject);
				}
			}
			initOk = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The method returns initOk, which stays false on failure so that loadMap stops and
		// updateMapObject does nothing.
		return initOk;
	}

	/**
	 * Clamps the range to the bucket grid (16 / 8 = 2 rows, 16 / 2 = 8 columns), then rebuilds
	 * groundObjectList from still layer-0 objects. Each object goes after every entry whose
	 * sortOrder is less than or equal to its own, which keeps the list ascending.
	 */
	public void insertMapObject(int yStart, int yEnd, int xStart, int xEnd) {
		GameObject object = null;
		if (yEnd >= mapOjbect.length / COLS_MAPOBJECT_REGION) {
			yEnd = mapOjbect.length / COLS_MAPOBJECT_REGION - 1;
		}
		if (xEnd >= (mapOjbect.length / 2)) {
			xEnd = (mapOjbect.length / 2) - 1;
		}

		groundObjectList.removeAllElements();

		for (int n = yStart; n <= yEnd; n++) {
			for (int k = xStart; k <= xEnd; k++) {
				int size = GameMap.mapOjbect[GameMap.COLS_MAPOBJECT_REGION * n
						+ k].size();
				for (int j = 0; j < size; j++) {
					object = (GameObject) GameMap.mapOjbect[GameMap.COLS_MAPOBJECT_REGION
							* n + k].elementAt(j);
					{
						if (object.getObjWhichLayer() == 0
								&& !object.isMapObjectASprite()) {
							GameObject node = (GameObject) groundObjectList
									.getHead();
							if (node != null) {
								while (node != null
										&& node.sortOrder <= object.sortOrder) {
									node = (GameObject) node.next;
								}
								if (node != null) {
									groundObjectList.addBefore(node, object);
								} else {
									groundObjectList.add(object);
								}
							} else {
								groundObjectList.addAsHead(object);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Skips duplicates so the corner cases in loadImageLayer cannot put one object twice into a
	 * region, and does nothing before the buckets exist.
	 */
	public void addMapObjectArea(int i, GameObject obj) {
		if (GameMap.mapOjbect == null) {
			return;
		}
		if (GameMap.mapOjbect[i].contains(obj)) {
			return;
		}
		GameMap.mapOjbect[i].addElement(obj);
	}

	/**
	 * 从资源中加载一张地图
	 * 
	 * @param mapIndex
	 *            地图的resid号
	 */
	public boolean loadMap(int mapIndex,int zoom) {
		// The path uses the index padded by Utils.fillZero. The reads must follow the file layout:
		// grid, objects, tileset count and names, then a trailing string that is read and
		// discarded. Returns false on any exception or object-layer failure, and true otherwise
		// even if there is no minimap.
		this.mapIndex = (short) mapIndex;
		String strId = Utils.fillZero(String.valueOf(mapIndex), 2);

		InputStream in = null;
		try {
			String url = "map/maps/" + strId + "/map" + strId + ".bm";
			in = Global.gGameActivity.getAssets().open(url);
			if(in == null){
				System.out.println("找不到文件："+url);
				return false;
			}
			
			DataInputStream dis = new DataInputStream(in);
			
			this.load(dis, mapIndex);
			if(!this.loadImageLayer(dis)){
				return false;
			}
			
			// Each name loads the sprite "map/tiles/<name>_t" into slot i, which matches bit 7 of
			// the tile ids.
			int numTileset = dis.readByte();
			for (int i = 0; i < numTileset; i++) {
				String diban = dis.readUTF();
				tileSet[i] = new ASprite();
				tileSet[i] = ASprite.createMapSprite("map/tiles/" + diban + "_t", ASprite.CONTEXT_SCALE);
			}

			dis.readUTF();
			
			in.close();
			dis.close();
			// 画地图到缓存中
			initMapBuffer();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("加载地图出错：" + mapIndex);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
		}

		// 初始化小地图
		minimapSprite = ASprite.createOverAllSprite("map/maps/" + strId + "/smap" + strId, 1);
		if(minimapSprite != null){
			this.zoom = zoom;
			
			int[] rc = new int[4];
			minimapSprite.GetFrameRect(rc, 0, 0, 0, 0, 0, 0);
			minimapWidth = (rc[2] - rc[0]) >> 8;
			minimapHeight = (rc[3] - rc[1]) >> 8;
			miniCamX = 0;
			miniCamY = 0;
		}else{
			minimapSprite = null;
		}

		

		return true;
	}

	public void updateMapObjectASprite(int fxDateTime, boolean enableSceneAnimation) {
		// The next node is saved first because a finished hit effect (type 9) is removed during
		// the walk. Animated map objects always update, while ground animations update only when
		// scene animation is enabled.
		GameObject animObject = (GameObject) drawList.getHead();
		GameObject next;
		while (animObject != null) {
			next = (GameObject) animObject.next;
			if (animObject.isMapObjectASprite()) {
				
				animObject.update(fxDateTime);
			} else {
				if (animObject.type == 9) {
					if (((HitEffectASpriteInstance) animObject).isEnd()) {
						drawList.remove(animObject);
					} else {
						animObject.update(fxDateTime);
					}
				}
			}
			animObject = next;
		}

		if(enableSceneAnimation){
			for (int i = 0; i < groundAnimationObjectVector.size(); i++) {
				GameObject object = (GameObject) groundAnimationObjectVector.elementAt(i);
				object.update(fxDateTime);
			}
		}
	}

	/**
	 * 偏移屏幕，以让worldX,worldY居中显示
	 * 
	 * @param worldX
	 * @param worldY
	 */
	public void updateCamera(int worldX, int worldY) {
		// Centres the target with a 32-pixel upward shift of the view, then clamps. Right and
		// bottom are checked after left and top, so on a map narrower than the screen camX ends
		// negative: screen 240 and map 200 give 0, then -40.
		int camW = Const.SCREEN_WIDTH;
		int camH = Const.SCREEN_HEIGHT;

		this.camX = worldX - camW / 2;
		this.camY = worldY - camH / 2 - 32;

		// 限制

		// left
		if (this.camX < 0) {
			this.camX = 0;
		}

		// right
		if (this.camX > (cols * cellWidth) - camW) {
			this.camX = (cols * cellWidth) - camW;
		}

		// top
		if (this.camY < 0) {
			this.camY = 0;
		}

		// bottom
		if (this.camY > (rows * cellHeight) - camH) {
			this.camY = (rows * cellHeight) - camH;
		}

		// 更新地图NPC显示列表
		int alignedX0 = (this.camX / cellWidth) * cellWidth;
		int alignedX1 = alignedX0 + ((Const.SCREEN_WIDTH / cellWidth) + 2)
				* cellWidth;
		int alignedY0 = (this.camY / cellHeight) * cellHeight;
		int alignedY1 = alignedY0 + ((Const.SCREEN_HEIGHT / cellHeight) + 2)
				* cellHeight;

		int yStart = alignedY0 / mapRegionH;
		int yEnd = alignedY1 / mapRegionH;
		int xStart = alignedX0 / mapRegionW;
		int xEnd = alignedX1 / mapRegionW;

		long ct = System.currentTimeMillis();
		this.updateMapObject(yStart, yEnd, xStart, xEnd);
		updateMapTimer = ct;

		// 让小地图摄像机也移动
		if (miniMapTranslateX == 0) {
			miniCamX = worldX / ((cellWidth) / zoom);
			miniCamX -= MINI_MAP_SIZE_X_HALF;
			miniCamX = Utils.sClampInt(0, miniCamX, minimapWidth - MINI_MAP_SIZE_X);
		}

		if (miniMapTranslateY == 0) {
			miniCamY = worldY / ((cellHeight) / zoom);
			miniCamY -= MINI_MAP_SIZE_Y_HALF;
			miniCamY = Utils.sClampInt(0, miniCamY, this.minimapHeight - MINI_MAP_SIZE_Y);
		}
	}

	public void destroyTileCache() {
	}

	/**
	 * Time of the last region refresh, set by updateCamera.
	 */
	long updateMapTimer = 0;

	/**
	 * Layers are drawn in order: tiles or buffer, ground stills, ground animations, then drawList.
	 * Names are drawn in a second pass so that every name sits above every object.
	 */
	public void paint(Graphics g) {
		if (drawMapBuffer) {
			this.mapBuffer.paintBuffer(g, camX, camY);
		} else {
			drawScreenMap(g, this.camX, this.camY);
			drawGroundObj(g, this.camX, this.camY);
		}
		
		GameObject v;
		if (enableScenenAnimation) {
			// 底层动画物件
			for (int i = 0; i < this.groundAnimationObjectVector.size(); i++) {
				v = (GameObject) groundAnimationObjectVector.elementAt(i);
				v.paint(g);
			}
		}
	
		// 其它物件
		v = (GameObject) drawList.getHead();
		numVisualObjects = 0;
		numRoleObjects = 0;
		while (v != null) {
			v.paint(g);
			numVisualObjects++;
			if (v.type == 5) {
				numRoleObjects++;
			}
			v = (GameObject) v.next;
		}
		
		//绘制名字
		v = (GameObject) drawList.getHead();
		while (v != null) {
			v.paintName(g);
			v = (GameObject) v.next;
		}
	}

	public void switchPoint() {
		drawMapBuffer = false;
	}

	public void drawTileImage(Graphics g, int tileid, int mapIndex, int nPosx, int nPosy) {
		// mapIndex here is the cell index, not the map number.
		int transform = ((zzfBlockCell[mapIndex] >> 2) & 7);
		int tsIndex = ((tileid >> 7) & 1);
		int flags = Utils.transformTable[transform];

		tileSet[tsIndex].PaintModule(g, (tileid & 0x7f), nPosx, nPosy, flags);
	}

	/**
	 * Covers screen/cell + 2 columns and rows so cells cut by either edge are drawn; cells off the
	 * map return -1 from getTileID and are skipped.
	 */
	public void drawScreenMap(Graphics g, int carmX, int carmY) {
		int screenWidth = Const.SCREEN_WIDTH / cellWidth;
		int screenHeight = Const.SCREEN_HEIGHT / cellHeight;
		int startX = carmX / cellWidth;
		int startY = carmY / cellHeight;

		int id;
		int i, j;
		for (i = startY; i < (screenHeight + startY + 2); i++) {
			for (j = startX; j < (screenWidth + startX + 2); j++) {
				id = getTileID(j, i);
				if (id >= 0)
					drawTileImage(g, id, GameMap.cols * i + j, j * cellWidth	- carmX, i * cellHeight - carmY);
			}
		}
	}

	public int getTileID(int mapX, int mapY) {
		if (mapX < 0 || mapX >= GameMap.cols || mapY < 0
				|| mapY >= GameMap.rows) {
			return -1; // 超出地图范围
		}
		return (int) (arrayTile[GameMap.cols * mapY + mapX] & 0xFF);
	}

	public boolean checkBlockFx(GameObject actor, int fxDx, int fxDy) {
		// Positions are 8.8 fixed point: 0x1080 + 0x100 = 0x1180, and >> 8 gives pixel 17, which
		// is then tested against the map bounds and blocking cells.
		int mx = actor.worldPosition.x.fxValue + fxDx;
		int my = actor.worldPosition.y.fxValue + fxDy;
		mx = (mx >> 8);
		my = (my >> 8);
		return mx >= 0 && mx < GameMap.cols * cellWidth && my >= 0
				&& my < GameMap.rows * cellHeight && !isBlock(mx, my);
	}

	/**
	 * 通过格子坐标判断格子是否阻挡
	 * 
	 * @param gridX
	 * @param gridY
	 * @return
	 */
	public boolean isGridBlock(int gridX, int gridY) {
		// Cells outside the grid count as blocked.
		return gridX < 0 || gridX >= GameMap.cols
				|| gridY < 0
				|| gridY >= GameMap.rows
				|| (zzfBlockCell[GameMap.cols * gridY + gridX] & 1) != 0;
	}

	/**
	 * 通过地图坐标判断该格子是否是阻挡
	 * 
	 * @param mapX
	 * @param mapY
	 * @return
	 */
	public boolean isBlock(int mapX, int mapY) {
		if (mapX < 0 || mapX >= GameMap.cols * cellWidth
				|| mapY < 0
				|| mapY >= GameMap.rows * cellHeight) {
			return true;
		}
		int gx = (mapX / cellWidth);
		int gy = (mapY / cellHeight);

		return isGridBlock(gx, gy);
	}

	/**
	 * 判断格子坐标是否合法（是否超出地图范围）
	 * 
	 * @param x
	 * @param y
	 * @return true if (x,y) within map region otherwise false;
	 */
	public boolean isVailedCoord(int x, int y) {
		if (y >= GameMap.rows || x >= GameMap.cols || x < 0 || y < 0) {
			return false;
		}
		return true;
	}

	public static int getTranslateValue(byte[] zzfBlockCell, int mapIndex) {
		return ((zzfBlockCell[mapIndex] >> 2) & 7);
	}

	public boolean isInScreen(GameObject gameObject) {
		// Allows a margin of one object width and height on each side, so partly visible objects
		// still count as on screen.
		return gameObject.worldPosition.x.intValue() - camX > -gameObject.width
				&& gameObject.worldPosition.x.intValue() - camX < Const.SCREEN_WIDTH
						+ gameObject.width
				&& gameObject.worldPosition.y.intValue() - camY > -gameObject.height
				&& gameObject.worldPosition.y.intValue() - camY < Const.SCREEN_HEIGHT
						+ gameObject.height;
	}

	public int getWorldToScreenX(GameObject gameObject) {
		int sx = gameObject.worldPosition.x.intValue() - camX;
		return sx;
	}

	public int getWorldToScreenY(GameObject gameObject) {
		int sy = gameObject.worldPosition.y.intValue() - camY;
		return sy;
	}

	/**
	 * 世界坐标到转化屏幕坐标，如果该坐标处于屏幕上，将返回 0~{@link Const#SCREEN_WIDTH}间一个值，
	 * 如果该坐标处于屏幕左侧外侧，则可能返回负值。
	 * 
	 * @param worldX
	 * @return
	 */
	public int getWorldToScreenX(int worldX) {
		return worldX - camX;
	}

	/**
	 * 世界坐标到转化屏幕坐标，如果该坐标处于屏幕上，将返回 0~{@link Const#SCREEN_HEIGHT}间一个值，
	 * 如果该坐标处于屏幕上方外侧，则可能返回负值。
	 * 
	 * @param worldY
	 * @return
	 */
	public int getWorldToScreenY(int worldY) {
		return worldY - camY;
	}

	/**
	 * 获取屏幕坐标对应的世界坐标
	 * 
	 * @param screenX
	 * @return
	 */
	public int getScreenToWorldX(int screenX) {
		return camX + screenX;
	}

	/**
	 * 获取屏幕坐标对应的世界坐标
	 * 
	 * @param screenY
	 * @return
	 */
	public int getScreenToWorldY(int screenY) {
		return camY + screenY;
	}

	/**
	 * 将世界坐标转化为格子坐标
	 * 
	 * @param x
	 * @return
	 */
	public int worldToGridX(int x) {
		return x / cellWidth;
	}

	/**
	 * 将世界坐标转化为格子坐标
	 * 
	 * @param y
	 * @return
	 */
	public int worldToGridY(int y) {
		return y / cellHeight;
	}

	public void removeGameObject(GameObject opponent) {
		if (drawList.contains(opponent)) {
			drawList.remove(opponent);
		}

	}

	/**
	 * Drops every type-4 entry and every off-screen object, then refills from the visible regions:
	 * layer-1 objects are inserted sorted by bottom Y, and layer-2 objects are appended so they
	 * draw last. The ground animation vector is rebuilt only while animation is enabled.
	 */
	public void updateMapObject(int yStart, int yEnd, int xStart, int xEnd) {
		if (initOk == false) {
			return;
		}
		GameObject mapObject = (GameObject) drawList.getHead();
		GameObject next;
		while (mapObject != null) {
			next = (GameObject) mapObject.next;
			if (mapObject.type == 4	|| !isInScreen(mapObject)) {
				drawList.remove(mapObject);
			}
			mapObject = next;
		}
		this.insertMapObject(yStart, yEnd, xStart, xEnd);

		// Same grid clamp as insertMapObject, repeated here because the loops below index
		// mapOjbect directly.
		if (yEnd >= mapOjbect.length / COLS_MAPOBJECT_REGION) {
			yEnd = mapOjbect.length / COLS_MAPOBJECT_REGION - 1;
		}
		if (xEnd >= (mapOjbect.length / 2)) {
			xEnd = (mapOjbect.length / 2) - 1;
		}

		Vector ob = null;
		humanVector.removeAllElements();

		for (int i = yStart; i <= yEnd; i++)
			for (int j = xStart; j <= xEnd; j++) {
				int x = COLS_MAPOBJECT_REGION * i + j;
				ob = mapOjbect[x];
				this.checkMapObjectOverlayWithVisualObjects(ob, 1,humanVector);
			}

		skyVector.removeAllElements();
		for (int i = yStart; i <= yEnd; i++) {
			for (int j = xStart; j <= xEnd; j++) {
				int x = COLS_MAPOBJECT_REGION * i + j;
				ob = mapOjbect[x];
				this.checkMapObjectOverlayWithVisualObjects(ob, 2, skyVector);
			}
		}

		if (enableScenenAnimation) {
			groundAnimationObjectVector.removeAllElements();
			for (int i = yStart; i <= yEnd; i++) {
				for (int j = xStart; j <= xEnd; j++) {
					int x = COLS_MAPOBJECT_REGION * i + j;
					ob = mapOjbect[x];
					this.checkMapObjectOverlayWithVisualObjects(ob, 0,groundAnimationObjectVector);
				}
			}
		}

		// 先将列表排序
		int lenHumanVector = humanVector.size();
		for (int i = 0; i < lenHumanVector; i++) {
			mapObject = (GameObject) humanVector.elementAt(i);
			this.addSortedGameObjectForHumanObject(mapObject);
		}
		int lenSkyVector = skyVector.size();
		for (int i = 0; i < lenSkyVector; i++) {
			drawList.add((GameObject) skyVector.elementAt(i));
		}
	}

	public void updateObject(GameObject gameObject) {
		// Restores bottom-Y order after one object's Y changes, assuming the rest of drawList is
		// already sorted: it walks forward past smaller neighbours or backward past larger ones
		// and reinserts the object there.
		GameObject prevObj = (GameObject) gameObject.previous;
		GameObject nextObj = (GameObject) gameObject.next;
		if (nextObj != null
				&& nextObj.getBottomY() < gameObject.getBottomY()) {
			while (nextObj != null
					&& nextObj.getBottomY() < gameObject.getBottomY()) {
				nextObj = (GameObject) nextObj.next;
			}
			if (drawList.contains(gameObject)) {
				drawList.remove(gameObject);
			}
			if (nextObj != null) {
				drawList.addBefore(nextObj, gameObject);
			} else {
				drawList.add(gameObject);
			}
			return;
		} else if (prevObj != null
				&& prevObj.getBottomY() > gameObject.getBottomY()) {
			while (prevObj != null
					&& prevObj.getBottomY() > gameObject.getBottomY()) {
				prevObj = (GameObject) prevObj.previous;
			}
			if (drawList.contains(gameObject)) {
				drawList.remove(gameObject);
			}
			if (prevObj != null) {
				drawList.addAfter(prevObj, gameObject);
			} else {
				drawList.addAsHead(gameObject);
			}
			return;
		}
	}

	public void addSortedGameObject(GameObject mapObject, GameObject obj) {
		// If obj is listed, mapObject is put just before it and then moved into order; a type-4
		// object on a layer other than 1 is only removed. Without obj, the object is appended and
		// sorted from the tail.
		if ((obj != null) && drawList.contains(obj)) {
			if (drawList.contains(mapObject)) {
				drawList.remove(mapObject);
			}
			if (mapObject.getObjWhichLayer() == 1
					|| mapObject.type != 4) {
				drawList.addBefore(obj, mapObject);
				GameMap.getInstance().updateObject(mapObject);
			}
		} else {
			drawList.add(mapObject);
			GameMap.getInstance().updateObject(mapObject);
		}

	}

	public void addSortedGameObjectForHumanObject(GameObject mapObject) {
		// Objects already listed are skipped. Equal bottom Y goes after existing entries, so
		// earlier arrivals draw first.
		if ((!drawList.contains(mapObject))
				&& (mapObject.getObjWhichLayer() == 1 || mapObject.type != 4)) {
			GameObject obj = (GameObject) drawList.getHead();
			while (obj != null && (obj.getBottomY() <= mapObject.getBottomY())) {
				obj = (GameObject) obj.next;
			}
			if (obj != null) {
				drawList.addBefore(obj, mapObject);
			} else {
				drawList.add(mapObject);
			}
		}
	}

	public void addSortedGameObject(GameObject mapObject) {
		if (drawList.contains(mapObject)) {
			drawList.remove(mapObject);
		}
		if (mapObject.getObjWhichLayer() == 1
				|| mapObject.type != 4) {
			GameObject obj = (GameObject) drawList.getHead();
			while (obj != null && (obj.getBottomY() <= mapObject.getBottomY())) {
				obj = (GameObject) obj.next;
			}
			if (obj != null) {
				drawList.addBefore(obj, mapObject);
			} else {
				drawList.add(mapObject);
			}
		}
	}

	/**
	 * Scratch lists reused by each updateMapObject call.
	 */
	Vector humanVector = new Vector();
	Vector skyVector = new Vector();
	Vector groundAnimationObjectVector = new Vector();

	/**
	 * Animated objects of the given layer are kept only when on screen and animation is enabled.
	 * Stills are kept only for layers 1 and 2, because layer-0 stills belong to groundObjectList.
	 */
	private void checkMapObjectOverlayWithVisualObjects(Vector ob, int layer, Vector resultVector) {
		GameObject obj = null;
		for (int i = 0; i < ob.size(); i++) {
			obj = (GameObject) ob.elementAt(i);
			if (obj.getObjWhichLayer() == layer) {
				if (obj.isMapObjectASprite()) {
					if (this.isInScreen(obj) && enableScenenAnimation) {
						resultVector.addElement(obj);
					}
				} else if (layer != 0) {
					if (this.isInScreen(obj)) {
						resultVector.addElement(obj);
					}
				}
			}
		}
	}

	// 小地图模块

	public void clampMinimapPosition(Vector2dFx clampPosition, int width,	int height) {
		// Keeps a marker of the given minimap size inside the visible minimap window; the window
		// bounds are in minimap pixels and are multiplied back into world pixels.
		int x = clampPosition.x.intValue();
		int y = clampPosition.y.intValue();

		x = Utils.sClampInt((miniCamX + width / 2) * (cellWidth / zoom), x,
				(miniCamX + MINI_MAP_SIZE_X - width / 2) * (cellWidth / zoom));
		y = Utils.sClampInt((miniCamY + height / 2) * (cellHeight / zoom), y,
				(miniCamY + MINI_MAP_SIZE_Y - height / 2) * (cellHeight / zoom));

		clampPosition.set(x, y);
	}
	/**
	 * 小地图矩阵映射到屏幕的偏移坐标
	 */
	private int miniMapTranslateX = 0;
	private int miniMapTranslateY = 0;
	private int minimapWidth = 0;
	private int minimapHeight = 0;

	/**
	 * Writes a 2x2 block at (x, y) into a row-major pixel array whose row stride is minimapWidth;
	 * x+1 and y+1 must lie inside it.
	 */
	private void drawRawPointDoubleSize(int[] RGBData, int offset,
			int minimapWidth, int x, int y, int c) {
		RGBData[offset + x + y * minimapWidth] = c;
		RGBData[offset + 1 + x + y * minimapWidth] = c;
		RGBData[offset + x + (y + 1) * minimapWidth] = c;
		RGBData[offset + 1 + x + (y + 1) * minimapWidth] = c;
	}

	private String findObjectImageFolder(String name) {
		// Returns the name's prefix before the first underscore, or "common" if there is none.
		int underline = name.indexOf("_");
		if (underline != -1) {
			return name.substring(0, underline);
		}
		return "common";
	}

	private void drawGroundObj(Graphics g, int camX, int camY) {
		GameObject obj;
		obj = (GameObject) groundObjectList.getHead();
		while (obj != null) {
			obj.paint(g);
			obj = (GameObject) obj.next;
		}
	}

	public MapBuffer mapBuffer = new MapBuffer();

	public void initMapBuffer() {
		// Releases the old buffer before passing in the new grid and screen size, then builds the
		// image and switches paint to it.
		mapBuffer.cleanBufferImage();
		mapBuffer.setMap(this, arrayTile, cols, rows, Const.SCREEN_WIDTH,
				Const.SCREEN_HEIGHT);

		mapBuffer.createBufferImage();
		drawMapBuffer = true;
	}
}
