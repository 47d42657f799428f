/*
 * Part of the stand-in for the game's server (GameServer): the teams, the invitations to them,
 * the team's rolls for what its kills drop, and what each player lets the others ask of it.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 2901 invite: int me, int target → to the target 2905: int inviter, string name, byte level
 *      (MessageCenterModel); or to the inviter 2907: byte code, 1 the target blocks invitations,
 *      4 not in the game, 5 already in a team                              (MyCanvas.onTeamResponse)
 * 2902 answer: int inviter, int me, byte answer (0 accept, 2 refuse, 3 its queue is full)
 *      → accepted: TEAM to each member, the invited joining the inviter's team (a new one led by
 *      the inviter); else to the inviter 2907: byte answer
 * 2903 leave or kick: int me, int target (me to leave; the leader's to kick) → to the one out
 *      2906: byte -1; TEAM to those left, or 2906: byte 0 to the last one (the team is gone)
 * 2904 change the leader: int me, int target (the leader's) → TEAM to each member, target first
 * a monster killed by a member (Fight) → to each member 4221: int drop, ITEM's int lowId, int highId,
 *      int typeId, string name, byte num, byte quality, byte useLevel, byte type 2, byte binding,
 *      int price, byte profession of what it dropped, a 狼皮            (TeamItemDropScreen.handle)
 * 4223 an item's detail: int typeId → 4224: int typeId, string text      (TeamItemDropScreen.handle)
 * 4222 roll or give up: int me, int drop, int lowId, int highId, byte 1 roll (1..100), 2 give up;
 *      when every member has answered, the highest roll gets the item into the bag → 2502: byte 3
 *      got, ITEM (Items)                                                     (MyCanvas.onGainItem)
 * 2052 the settings: int me, byte flags (bit 0 refuses team invitations, bit 1 trade requests);
 *      no reply                                            (MessageCenterModel.sendServerPlayerSettig)
 * TEAM = 2906: byte n, n × {int id, string name, byte profession, byte level, byte hp%, byte mp%},
 *      the leader first                                                   (MyCanvas.onUpdateTeam)
 * </pre>
 * A player's id is its account id.
 */
public class Team {
	private final GameServer server;
	/** The teams, each leader first. */
	private final List<List<Session>> teams = new ArrayList<>();
	/** Who has invited each player, not yet answered. */
	private final Map<Session, Session> invited = new HashMap<>();
	/** The drops being rolled for: the item, and each member's roll (0 given up, -1 not yet). */
	private final Map<Integer, Items.Item> drops = new HashMap<>();
	private final Map<Integer, Map<Session, Integer>> rolls = new HashMap<>();
	private int dropped;
	static final String DROP = "狼皮", DROP_TEXT = "野狼的皮毛，可以卖给商人。";
	/** Each role's flags, as its player last sent them. */
	public final Map<Role, Integer> flags = new HashMap<>();

	Team(GameServer server) {
		this.server = server;
		server.on(2901, this::invite);
		server.on(2902, this::answer);
		server.on(2903, this::leave);
		server.on(2904, this::lead);
		server.on(4223, (s, body) -> s.send(new Msg(4224).i(body.readInt()).str(DROP_TEXT)));
		server.on(4222, this::roll);
		server.on(2052, (s, body) -> {
			body.readInt();
			flags.put(s.role, (int) body.readByte());
		});
	}

	/** The team of s, or null. */
	public List<Session> of(Session s) {
		for (List<Session> t : teams) {
			if (t.contains(s)) {
				return t;
			}
		}
		return null;
	}

	private Session player(int id) {
		for (Session o : server.world.players()) {
			if (o.account.id == id) {
				return o;
			}
		}
		return null;
	}

	private void invite(Session s, Body body) throws IOException {
		body.readInt();
		Session o = player(body.readInt());
		if (o == null) {
			s.send(new Msg(2907).b(4));
		} else if ((flags.getOrDefault(o.role, 0) & 1) != 0) {
			s.send(new Msg(2907).b(1));
		} else if (of(o) != null) {
			s.send(new Msg(2907).b(5));
		} else {
			invited.put(o, s);
			o.send(new Msg(2905).i(s.account.id).str(s.role.name).b(s.role.level));
		}
	}

	private void answer(Session s, Body body) throws IOException {
		Session inviter = player(body.readInt());
		body.readInt();
		int answer = body.readByte();
		if (inviter == null || invited.get(s) != inviter) {
			return;
		}
		invited.remove(s);
		if (answer != 0) {
			inviter.send(new Msg(2907).b(answer));
		} else if (of(s) != null) {
			inviter.send(new Msg(2907).b(5));
		} else {
			List<Session> t = of(inviter);
			if (t == null) {
				t = new ArrayList<>();
				t.add(inviter);
				teams.add(t);
			}
			t.add(s);
			send(t);
		}
	}

	private void leave(Session s, Body body) throws IOException {
		body.readInt();
		Session o = player(body.readInt());
		List<Session> t = of(s);
		if (t == null || o == null || !t.contains(o) || o != s && t.get(0) != s) {
			return;
		}
		t.remove(o);
		o.send(new Msg(2906).b(-1));
		if (t.size() == 1) {
			teams.remove(t);
			t.get(0).send(new Msg(2906).b(0));
		} else {
			send(t);
		}
	}

	private void lead(Session s, Body body) throws IOException {
		body.readInt();
		Session o = player(body.readInt());
		List<Session> t = of(s);
		if (t != null && t.get(0) == s && t.contains(o)) {
			t.remove(o);
			t.add(0, o);
			send(t);
		}
	}

	/** A monster killed by s: its team rolls for what it dropped. */
	synchronized void killed(Session s) throws IOException {
		List<Session> t = of(s);
		if (t == null) {
			return;
		}
		Items.Item item = new Items.Item(2001, DROP, 2, 1, DROP_TEXT);
		drops.put(++dropped, item);
		Map<Session, Integer> r = new HashMap<>();
		rolls.put(dropped, r);
		for (Session o : t) {
			r.put(o, -1);
			o.send(new Msg(4221).i(dropped).i(item.low).i(item.high).i(item.typeId).str(item.name).b(item.num).b(item.quality)
					.b(item.useLevel).b(item.type).b(item.binding).i(item.price).b(item.profession));
		}
	}

	private synchronized void roll(Session s, Body body) throws IOException {
		body.readInt();
		int drop = body.readInt();
		body.readInt();
		body.readInt();
		Map<Session, Integer> r = rolls.get(drop);
		if (r == null || !r.containsKey(s)) {
			return;
		}
		r.put(s, body.readByte() == 1 ? 1 + new Random().nextInt(100) : 0);
		if (r.containsValue(-1)) {
			return;
		}
		rolls.remove(drop);
		Items.Item item = drops.remove(drop);
		Session winner = null;
		for (Map.Entry<Session, Integer> e : r.entrySet()) {
			if (e.getValue() > 0 && (winner == null || e.getValue() > r.get(winner))) {
				winner = e.getKey();
			}
		}
		Items.Held h = winner == null ? null : server.items.held(winner.role);
		if (h != null && h.free() >= 0) {
			item.place = h.free();
			h.bag[item.place] = item;
			winner.send(item.write(new Msg(2502).b(3)));
		}
	}

	/** TEAM to each member. */
	private void send(List<Session> t) throws IOException {
		Msg m = new Msg(2906).b(t.size());
		for (Session o : t) {
			m.i(o.account.id).str(o.role.name).b(o.role.profession).b(o.role.level).b(o.role.hp).b(o.role.mp * 2);
		}
		for (Session o : t) {
			o.send(m);
		}
	}
}
