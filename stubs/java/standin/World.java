/*
 * Part of the stand-in for the game's server (GameServer): the roles in the game, where they
 * stand, what they see, and the system notices.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * on entering (after 2019):
 *      2105: byte n, n × {int noticeId, string title}                     (SystemNoticeScreen.handle)
 *      2107: string title, string content of the first notice            (SystemNoticeScreen.handle)
 *      ARRIVE, as on each arrival on a map:
 *      2024: short n, n × {int id, short x, short y, [short configId, a monster's]} (ObjectManager
 *      of the other players and the things on the map, to the one arriving;        .onUpdateObject)
 *      and the same, of it, to each of those players
 * LEAVE, as the role leaves its map, by CHANGE (Travel, state 6), or leaves the game by 2112
 *      (Roles) or as its connection ends (state 5):
 *      2021: int id, byte state, to the other players on that map       (ObjectManager.onObjectState)
 * 2106 a notice: int me, int noticeId → 2107 of that notice
 * 2020 a move: int me, byte moving, u8 cellX, u8 cellY; the role stands there now; no reply
 * 2115 the players around: int me → 2116: byte n, n × {int id, string name, byte profession,
 *      byte level, byte 1 in the asker's team}, of the other players on its map (PlayerListScreen)
 * 2025 details: int me, short n, n × int id
 *      → 2026: short n, n × {int id, string name, string title ("0" none), int guildId (0 none),
 *           [string guildName when guildId ≠ 0], int hpMax, int hp, byte dir,    (ObjectManager
 *           byte profession, byte color,                                     .onUpdateSceneObject)
 *           byte level, byte adult 1, byte suiteId, byte evil, byte vip, short x, short y,
 *           short mountModel, short mountAnim, byte 0 companion}, for the ids that are players
 *           on the asker's map; a monster: {int id, string name, int hpMax, int hp, byte 0 palette,
 *           byte level, short model, short 0 anim, int 0 owner, short x, short y, short configId};
 *           an NPC: {int id, string name, int hpMax, int hp, byte 2 dir, byte level, short model,
 *           short 0 anim, byte 0 taskType, byte 0 function, short x, short y}; a resource: {int id,
 *           string name, short model, byte 0 aimable, int id group, short x, short y}; of the
 *           things on the asker's map (boxes have no details)
 * </pre>
 * A player's object id is its account id; a monster's configId is its id less 300 000 000.
 */
public class World {
	/** The system notices: {title, content}; a notice's id is its index + 1. */
	public final List<String[]> notices = new ArrayList<>();
	/** What the areas have placed on the maps. */
	public final List<Thing> things = new ArrayList<>();
	private final List<Session> players = new ArrayList<>();
	private final GameServer server;

	World(GameServer server) {
		this.server = server;
		notices.add(new String[] { "欢迎", "欢迎来到游戏世界！" });
		server.on(2106, this::notice);
		server.on(2020, this::move);
		server.on(2025, this::details);
		server.on(2115, (s, body) -> {
			List<Session> team = server.team.of(s);
			Msg m = new Msg(2116).b(others(s).size());
			for (Session o : others(s)) {
				m.i(o.account.id).str(o.role.name).b(o.role.profession).b(o.role.level).b(team != null && team.contains(o) ? 1 : 0);
			}
			s.send(m);
		});
		server.onClose(s -> {
			players.remove(s);
			if (s.role != null) {
				try {
					leave(s, 5);
				} catch (IOException e) {
					// another has gone too
				}
			}
		});
	}

	void entered(Session s) throws IOException {
		Msg m = new Msg(2105).b(notices.size());
		for (int i = 0; i < notices.size(); i++) {
			m.i(i + 1).str(notices.get(i)[0]);
		}
		s.send(m);
		s.send(new Msg(2107).str(notices.get(0)[0]).str(notices.get(0)[1]));
		arrive(s);
	}

	/** ARRIVE: tells s what is on its role's map, and the players there of s. */
	void arrive(Session s) throws IOException {
		List<Session> others = others(s);
		List<Thing> here = on(s.role.mapId);
		Msg m = new Msg(2024).s(others.size() + here.size());
		for (Session o : others) {
			m.i(o.account.id).s(o.role.cellX * 16 + 8).s(o.role.cellY * 16 + 8);
		}
		for (Thing t : here) {
			m.i(t.id).s(t.x).s(t.y);
			if (t.isMonster()) {
				m.s(t.id - 300000000);
			}
		}
		s.send(m);
		for (Session o : others) {
			o.send(objects(Collections.singletonList(s)));
		}
		players.remove(s);
		players.add(s);
	}

	/** LEAVE: tells the other players on the map of s's role that it leaves it (state 5 or 6). */
	void leave(Session s, int state) throws IOException {
		for (Session o : others(s)) {
			o.send(new Msg(2021).i(s.account.id).b(state));
		}
	}

	/** The things on a map. */
	public List<Thing> on(int mapId) {
		List<Thing> l = new ArrayList<>();
		for (Thing t : things) {
			if (t.mapId == mapId) {
				l.add(t);
			}
		}
		return l;
	}

	/** The thing of an id, or null. */
	public Thing thing(int id) {
		for (Thing t : things) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** The players in the game. */
	List<Session> players() {
		return players;
	}

	/** The other players on the map of s's role. */
	List<Session> others(Session s) {
		List<Session> l = new ArrayList<>();
		for (Session o : players) {
			if (o != s && o.role != null && o.role.mapId == s.role.mapId) {
				l.add(o);
			}
		}
		return l;
	}

	private Msg objects(List<Session> l) throws IOException {
		Msg m = new Msg(2024).s(l.size());
		for (Session o : l) {
			m.i(o.account.id).s(o.role.cellX * 16 + 8).s(o.role.cellY * 16 + 8);
		}
		return m;
	}

	private void notice(Session s, Body body) throws IOException {
		body.readInt();
		String[] n = notices.get(body.readInt() - 1);
		s.send(new Msg(2107).str(n[0]).str(n[1]));
	}

	private void move(Session s, Body body) throws IOException {
		body.readInt();
		body.readByte();
		s.role.cellX = body.readUnsignedByte();
		s.role.cellY = body.readUnsignedByte();
	}

	private void details(Session s, Body body) throws IOException {
		body.readInt();
		List<Session> found = new ArrayList<>();
		List<Thing> seen = new ArrayList<>();
		for (int n = body.readShort(); n > 0; n--) {
			int id = body.readInt();
			for (Session o : others(s)) {
				if (o.account.id == id) {
					found.add(o);
				}
			}
			Thing t = thing(id);
			if (t != null && t.mapId == s.role.mapId && !t.isBox()) {
				seen.add(t);
			}
		}
		Msg m = new Msg(2026).s(found.size() + seen.size());
		for (Session o : found) {
			Role r = o.role;
			Guilds.Guild g = server.guilds.of(r);
			m.i(o.account.id).str(r.name).str(Items.titleName(server.items.held(r).title)).i(g == null ? 0 : g.id);
			if (g != null) {
				m.str(g.name);
			}
			m.i(100).i(100).b(2).b(r.profession).b(r.color).b(r.level).b(1).b(r.suiteId)
					.b(0).b(0).s(r.cellX * 16 + 8).s(r.cellY * 16 + 8).s(0).s(0).b(0);
		}
		for (Thing t : seen) {
			m.i(t.id).str(t.name);
			if (t.isMonster()) {
				m.i(t.hpMax).i(t.hp).b(0).b(t.level).s(t.model).s(0).i(0).s(t.x).s(t.y).s(t.id - 300000000);
			} else if (t.isNpc()) {
				m.i(t.hpMax).i(t.hp).b(2).b(t.level).s(t.model).s(0).b(0).b(0).s(t.x).s(t.y);
			} else {
				m.s(t.model).b(0).i(t.id).s(t.x).s(t.y);
			}
		}
		s.send(m);
	}
}
