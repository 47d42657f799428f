/*
 * Part of the stand-in for the game's server (GameServer): the maps it serves, their portals and
 * transports, and the ways between them.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * PORTALS (in 2019 and 2041): byte n, n × {short portalId, short nextMapId, short x, short y,
 *      string description}, the portals of the role's map               (ObjectManager.generatePortal)
 * 2040 a portal reached: int me, short x, short y → CHANGE to where the portal there leads
 *      → 3002: string why, when no portal stands there                           (MyCanvas.handle)
 * 2102 a transport chosen: int me, int npcId, int transportId → CHANGE to its place
 * 2053 a route: int me, int targetMapId → 2054: byte n, n × int mapId, the maps after the role's
 *      on the way through portals, n = 0 when none leads there              (FindPathModel.handle)
 * 2113 the NPCs: int me → 2114: byte n, n × {int id, string name, short x, short y} of the role's
 *      map                                                                   (NpcListScreen.handle)
 * 2036 unstuck: int me, short x, short y; the role stands there
 *      → 2027: int me, byte 2 dir, short x, short y             (ObjectManager.onRestorePlayerPos)
 * CHANGE LEAVE (World), then 2041: int mapId, short x, short y, string mapName, short mapFileId,
 *      PORTALS (MyCanvas.onChangeMap), then ARRIVE (World)
 * the transport list, asked for by NPC menu 84 (Npcs):
 *      2101: int npcId, byte n, n × {int transportId, string name}                 (PopupMenu.handle)
 * </pre>
 */
public class Travel {
	/** A map: {id, file id}, and its name. */
	static final int[][] MAPS = { { 1, 1 }, { 2, 2 } };
	static final String[] NAMES = { "新手村", "野外" };
	/** The portals: {id, mapId, cellX, cellY, nextMapId, arrival cellX, arrival cellY}. */
	static final int[][] PORTALS = { { 1, 1, 16, 12, 2, 8, 15 }, { 2, 2, 4, 15, 1, 13, 12 } };
	/** The transports: {mapId, cellX, cellY}; a transport's id is its index + 1, its name the map's. */
	static final int[][] TRANSPORTS = { { 1, 10, 10 }, { 2, 20, 15 } };

	private final GameServer server;

	Travel(GameServer server) {
		this.server = server;
		server.on(2040, this::portal);
		server.on(2102, this::transport);
		server.on(2053, this::route);
		server.on(2113, this::npcs);
		server.on(2036, this::unstuck);
	}

	/** Writes PORTALS of a map. */
	void portals(Msg m, int mapId) throws IOException {
		List<int[]> l = new ArrayList<>();
		for (int[] p : PORTALS) {
			if (p[1] == mapId) {
				l.add(p);
			}
		}
		m.b(l.size());
		for (int[] p : l) {
			m.s(p[0]).s(p[4]).s(p[2] * 16 + 8).s(p[3] * 16 + 8).str(NAMES[p[4] - 1]);
		}
	}

	private void portal(Session s, Body body) throws IOException {
		body.readInt();
		int x = body.readShort() / 16, y = body.readShort() / 16;
		for (int[] p : PORTALS) {
			if (p[1] == s.role.mapId && p[2] == x && p[3] == y) {
				change(s, p[4], p[5], p[6]);
				return;
			}
		}
		s.send(new Msg(3002).str("这里没有传送门"));
	}

	void transports(Session s, int npcId) throws IOException {
		Msg m = new Msg(2101).i(npcId).b(TRANSPORTS.length);
		for (int i = 0; i < TRANSPORTS.length; i++) {
			m.i(i + 1).str(NAMES[TRANSPORTS[i][0] - 1]);
		}
		s.send(m);
	}

	private void transport(Session s, Body body) throws IOException {
		body.readInt();
		body.readInt();
		int[] t = TRANSPORTS[body.readInt() - 1];
		change(s, t[0], t[1], t[2]);
	}

	/** CHANGE: the role goes to a cell of a map. */
	void change(Session s, int mapId, int cellX, int cellY) throws IOException {
		Role r = s.role;
		server.world.leave(s, 6);
		r.mapId = mapId;
		r.mapFileId = MAPS[mapId - 1][1];
		r.mapName = NAMES[mapId - 1];
		r.cellX = cellX;
		r.cellY = cellY;
		Msg m = new Msg(2041).i(mapId).s(cellX * 16 + 8).s(cellY * 16 + 8).str(r.mapName).s(r.mapFileId);
		portals(m, mapId);
		s.send(m);
		server.world.arrive(s);
	}

	private void route(Session s, Body body) throws IOException {
		body.readInt();
		int target = body.readInt();
		// breadth first from the role's map: from[map] is the map it is reached from
		int[] from = new int[MAPS.length + 1];
		List<Integer> queue = new ArrayList<>();
		queue.add(s.role.mapId);
		from[s.role.mapId] = -1;
		for (int i = 0; i < queue.size(); i++) {
			for (int[] p : PORTALS) {
				if (p[1] == queue.get(i) && from[p[4]] == 0) {
					from[p[4]] = queue.get(i);
					queue.add(p[4]);
				}
			}
		}
		List<Integer> way = new ArrayList<>();
		for (int m = target; target > 0 && target <= MAPS.length && from[m] > 0; m = from[m]) {
			way.add(0, m);
		}
		Msg m = new Msg(2054).b(way.size());
		for (int id : way) {
			m.i(id);
		}
		s.send(m);
	}

	private void npcs(Session s, Body body) throws IOException {
		List<Thing> l = new ArrayList<>();
		for (Thing t : server.world.on(s.role.mapId)) {
			if (t.isNpc()) {
				l.add(t);
			}
		}
		Msg m = new Msg(2114).b(l.size());
		for (Thing t : l) {
			m.i(t.id).str(t.name).s(t.x).s(t.y);
		}
		s.send(m);
	}

	private void unstuck(Session s, Body body) throws IOException {
		int me = body.readInt();
		int x = body.readShort(), y = body.readShort();
		s.role.cellX = x / 16;
		s.role.cellY = y / 16;
		s.send(new Msg(2027).i(me).b(2).s(x).s(y));
	}
}
