/*
 * Part of the stand-in for the game's server (GameServer): the rank lists (排行官, an NPC in Npcs).
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 4103 a rank list: int me, byte type → 4104: byte type, then by type  (ArenaRankList, RankListScreen)
 *      1 arena score: int myRank, u16 myScore, byte n, n × {byte profession, byte level, byte 0,
 *        u16 score, string name}
 *      2 level: int myRank, byte n, n × {byte profession, byte level, byte 0, string name}
 *      3 level: int myRank, byte n, n × {int id, byte profession, byte level, string name}
 *      4 kills: int myRank, byte n, n × {int id, byte profession, byte level, int kills, string name}
 *      5 (no reader): nothing more
 * </pre>
 * Every list holds all the roles (the first 50), highest level first (the arena score list: highest
 * score, from Arena's results); myRank is the role's place. No kills are kept here, so each is 0.
 * The id is the account's, the player's object id.
 */
public class Ranks {
	private final GameServer server;

	Ranks(GameServer server) {
		this.server = server;
		server.on(4103, this::list);
	}

	private void list(Session s, Body body) throws IOException {
		body.readInt();
		int type = body.readByte();
		List<Role> roles = new ArrayList<>();
		List<Integer> ids = new ArrayList<>();
		for (Account a : server.accounts.byName.values()) {
			for (Role r : a.roles) {
				int at = 0;
				while (at < roles.size() && key(roles.get(at), type) >= key(r, type)) {
					at++;
				}
				roles.add(at, r);
				ids.add(at, a.id);
			}
		}
		Msg m = new Msg(4104).b(type);
		if (type == 5) {
			s.send(m);
			return;
		}
		m.i(roles.indexOf(s.role) + 1);
		if (type == 1) {
			m.s(server.arena.score(s.role));
		}
		int n = Math.min(50, roles.size());
		m.b(n);
		for (int i = 0; i < n; i++) {
			Role r = roles.get(i);
			if (type >= 3) {
				m.i(ids.get(i));
			}
			m.b(r.profession).b(r.level);
			if (type <= 2) {
				m.b(0);
			}
			if (type == 1) {
				m.s(server.arena.score(r));
			}
			if (type == 4) {
				m.i(0);
			}
			m.str(r.name);
		}
		s.send(m);
	}

	/** What a list of the type ranks a role by: the arena score for type 1, else the level. */
	private int key(Role r, int type) {
		return type == 1 ? server.arena.score(r) : r.level;
	}
}
