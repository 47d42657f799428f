/*
 * Part of the stand-in for the game's server (GameServer): the arena, one against one: the sign-up
 * at its NPC, the match, the fight and the result, and each role's arena score.
 */
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * the arena's NPC, menu 90 (Npcs) → 4057: int arenaId, string name, u16 cost, byte fatigue,
 *      u16 reward, u16 score (the role's)                                        (ArenaModel)
 * 4051 sign up: int me, int arenaId, byte choice; the cost is paid (2501: int -cost; 2511: string
 *      why, without the silver); alone → 4060: byte 0 signed up, int 0          (MyCanvas.handle);
 *      another waits for that arena → both: 4052: int arenaId, string rival, string arena name,
 *      int 3000 ms countdown                                                       (ArenaModel)
 * 4053 confirm: int me, int arenaId, byte 1; both confirmed → both: 4054: byte 1, {int id, string
 *      name}, byte 1, {int id, string name}, the two sides (ArenaModel); CHANGE (Travel) to the
 *      arena's place; 4060: byte 2 countdown, int 3000; 4060: byte 3 fighting, int 60000; 4059
 * 2201 a skill on the rival while fighting (Fight hands it here): the rival is hit for the
 *      attack (20 + 10 × level, twice with 1001) of the match's hp (100 each) → both: 2202, 2203,
 *      2031 of the rival's hp (as Fight); the rival's hp run out → both: 4060: byte 4 ending,
 *      int 3000; 4058: the winner byte 1, u16 score, int reward (and 2501: int reward), the loser
 *      byte 0, u16 score (MyCanvas.handle); 4060: byte 5 left, int 0; CHANGE back to where they
 *      signed up. A win scores 3, a loss 1.
 * </pre>
 */
public class Arena {
	static final int ID = 1, COST = 10, FATIGUE = 1, REWARD = 50;
	static final String NAME = "竞技场";
	/** Where the match is fought: {mapId, cellX, cellY} of each side. */
	static final int[][] PLACES = { { 2, 8, 10 }, { 2, 12, 10 } };

	private final GameServer server;
	/** Each role's arena score. */
	private final Map<Role, Integer> scores = new HashMap<>();
	/** The one signed up and waiting, or null. */
	private Session waiting;
	/** The matches by each of their players. */
	private final Map<Session, Match> matches = new HashMap<>();

	private static class Match {
		final Session[] sides;
		final boolean[] confirmed = new boolean[2];
		final int[] hp = { 100, 100 };
		/** Where each side signed up: {mapId, cellX, cellY}. */
		final int[][] from = new int[2][];
		boolean fighting;

		Match(Session a, Session b) {
			sides = new Session[] { a, b };
			for (int i = 0; i < 2; i++) {
				Role r = sides[i].role;
				from[i] = new int[] { r.mapId, r.cellX, r.cellY };
			}
		}
	}

	Arena(GameServer server) {
		this.server = server;
		server.on(4051, this::signUp);
		server.on(4053, this::confirm);
		server.onClose(s -> {
			if (waiting == s) {
				waiting = null;
			}
		});
	}

	/** The arena's NPC menu: 4057. */
	void info(Session s) throws IOException {
		s.send(new Msg(4057).i(ID).str(NAME).s(COST).b(FATIGUE).s(REWARD).s(score(s.role)));
	}

	int score(Role r) {
		return scores.getOrDefault(r, 0);
	}

	private void signUp(Session s, Body body) throws IOException {
		body.readInt();
		if (body.readInt() != ID || waiting == s || matches.containsKey(s)) {
			return;
		}
		Items.Held h = server.items.held(s.role);
		if (h.silver < COST) {
			s.send(new Msg(2511).str("银两不足"));
			return;
		}
		h.silver -= COST;
		s.send(new Msg(2501).i(-COST));
		if (waiting == null) {
			waiting = s;
			s.send(new Msg(4060).b(0).i(0));
			return;
		}
		Match m = new Match(waiting, s);
		waiting = null;
		for (int i = 0; i < 2; i++) {
			matches.put(m.sides[i], m);
			m.sides[i].send(new Msg(4052).i(ID).str(m.sides[1 - i].role.name).str(NAME).i(3000));
		}
	}

	private void confirm(Session s, Body body) throws IOException {
		body.readInt();
		body.readInt();
		Match m = matches.get(s);
		if (m == null || body.readByte() != 1) {
			return;
		}
		m.confirmed[m.sides[0] == s ? 0 : 1] = true;
		if (!m.confirmed[0] || !m.confirmed[1]) {
			return;
		}
		m.fighting = true;
		for (int i = 0; i < 2; i++) {
			Session o = m.sides[i];
			Msg rosters = new Msg(4054);
			for (Session side : m.sides) {
				rosters.b(1).i(side.account.id).str(side.role.name);
			}
			o.send(rosters);
			server.travel.change(o, PLACES[i][0], PLACES[i][1], PLACES[i][2]);
			o.send(new Msg(4060).b(2).i(3000));
			o.send(new Msg(4060).b(3).i(60000));
			o.send(new Msg(4059));
		}
	}

	/** A skill of s on the target: true when it is s's rival in a fight, and then handled here. */
	boolean hit(Session s, int skillId, int target) throws IOException {
		Match m = matches.get(s);
		int me = m == null ? 0 : m.sides[0] == s ? 0 : 1;
		if (m == null || !m.fighting || m.sides[1 - me].account.id != target) {
			return false;
		}
		int id = s.account.id, display = skillId == 1001 ? 1 : 0;
		int damage = Math.min(m.hp[1 - me], (20 + 10 * s.role.level) * (skillId == 1001 ? 2 : 1));
		m.hp[1 - me] -= damage;
		for (Session o : m.sides) {
			o.send(new Msg(2202).i(id).i(skillId).i(1).s(display).b(1).i(target));
			o.send(new Msg(2203).i(id).s(display).b(1).i(target).s(damage).b(0).b(0));
			o.send(new Msg(2031).i(target).s(1).i(m.hp[1 - me]));
		}
		if (m.hp[1 - me] == 0) {
			end(m, me);
		}
		return true;
	}

	private void end(Match m, int winner) throws IOException {
		m.fighting = false;
		for (int i = 0; i < 2; i++) {
			Session o = m.sides[i];
			Role r = o.role;
			matches.remove(o);
			scores.put(r, score(r) + (i == winner ? 3 : 1));
			o.send(new Msg(4060).b(4).i(3000));
			if (i == winner) {
				server.items.held(r).silver += REWARD;
				o.send(new Msg(4058).b(1).s(score(r)).i(REWARD));
				o.send(new Msg(2501).i(REWARD));
			} else {
				o.send(new Msg(4058).b(0).s(score(r)));
			}
			o.send(new Msg(4060).b(5).i(0));
			o.send(new Msg(2031).i(o.account.id).s(1).i(r.hp));
			server.travel.change(o, m.from[i][0], m.from[i][1], m.from[i][2]);
		}
	}
}
