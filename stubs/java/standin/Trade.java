/*
 * Part of the stand-in for the game's server (GameServer): trades between two players in the game.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 2851 request: int me, int targetId → to the target, 2852: int requesterId, string requesterName
 *      (MessageCenterModel); a target not on the map, or trading → 2854: string why (MyCanvas.handle)
 * 2853 answer: int me, int requesterId, byte answer; 2 → to both, 2855: int partnerId,
 *      string partnerName (MyCanvas.handle, the trade screen); else → to the requester, 2854
 * 2859 offer an item: int me, int lowId, int highId → to the partner, 2856: ITEM (Items)
 * 2860 take it back: int me, int lowId, int highId → to the partner, 2857: int lowId, int highId
 * 2861 offer silver: int me, int silver → to the partner, 2863: int silver; more than held → 2854
 *      A changed offer unlocks both sides: 2862 of each locked side, byte 2
 * 2858 state: int me, byte state (1 lock, 3 cancel) → to both, 2862: int playerId, byte state
 *      (TradeModel); a cancel → to the partner also 2862 of itself, byte 3, and 2854; once both
 *      are locked the goods change hands: to the giver 2508 (Items) of each item and 2501:
 *      int -silver, to the taker 2502: byte 3, ITEM at a free place, 2501: int silver and
 *      2865: int silver; then to each 2862 of itself, byte 4 (done); a bag without room → 2854
 *      to both, and both unlocked; no trade → 2862 of me, byte 3
 * </pre>
 */
public class Trade {
	/** A side of a trade: what it offers and whether it has locked. */
	static class Side {
		final Session s;
		Side partner;
		final List<Items.Item> items = new ArrayList<>();
		int silver;
		boolean locked;

		Side(Session s) {
			this.s = s;
		}
	}

	private final GameServer server;
	/** The requests waiting for an answer: the target, and who asked. */
	private final Map<Session, Session> requests = new HashMap<>();
	private final Map<Session, Side> sides = new HashMap<>();

	Trade(GameServer server) {
		this.server = server;
		server.on(2851, this::request);
		server.on(2853, this::answer);
		server.on(2859, this::offer);
		server.on(2860, this::takeBack);
		server.on(2861, this::silver);
		server.on(2858, this::state);
	}

	private Session player(int id) {
		for (Session o : server.world.players()) {
			if (o.account.id == id) {
				return o;
			}
		}
		return null;
	}

	private void request(Session s, Body in) throws IOException {
		in.readInt();
		Session o = player(in.readInt());
		if (o == null || o.role.mapId != s.role.mapId) {
			s.send(new Msg(2854).str("对方不在附近"));
		} else if (sides.containsKey(o) || sides.containsKey(s)) {
			s.send(new Msg(2854).str("对方正在交易中"));
		} else {
			requests.put(o, s);
			o.send(new Msg(2852).i(s.account.id).str(s.role.name));
		}
	}

	private void answer(Session s, Body in) throws IOException {
		in.readInt();
		int requester = in.readInt(), answer = in.readByte();
		Session o = requests.get(s);
		if (o == null || o.account.id != requester) {
			return;
		}
		requests.remove(s);
		if (answer != 2) {
			o.send(new Msg(2854).str(s.role.name + "拒绝了交易"));
			return;
		}
		Side a = new Side(o), b = new Side(s);
		a.partner = b;
		b.partner = a;
		sides.put(o, a);
		sides.put(s, b);
		o.send(new Msg(2855).i(s.account.id).str(s.role.name));
		s.send(new Msg(2855).i(o.account.id).str(o.role.name));
	}

	/** A change of the offer: both sides unlocked. */
	private void changed(Side d) throws IOException {
		for (Side x : new Side[] { d, d.partner }) {
			if (x.locked) {
				x.locked = false;
				tell(d, x.s, 2);
			}
		}
	}

	private void offer(Session s, Body in) throws IOException {
		in.readInt();
		Side d = sides.get(s);
		int low = in.readInt();
		Items.Item i = null;
		for (Items.Item b : server.items.held(s.role).bag) {
			i = b != null && b.low == low ? b : i;
		}
		if (d != null && i != null && i.binding != Items.BOUND && !d.items.contains(i)) {
			d.items.add(i);
			d.partner.s.send(i.write(new Msg(2856)));
			changed(d);
		}
	}

	private void takeBack(Session s, Body in) throws IOException {
		in.readInt();
		Side d = sides.get(s);
		int low = in.readInt(), high = in.readInt();
		if (d != null && d.items.removeIf(i -> i.low == low)) {
			d.partner.s.send(new Msg(2857).i(low).i(high));
			changed(d);
		}
	}

	private void silver(Session s, Body in) throws IOException {
		in.readInt();
		Side d = sides.get(s);
		int silver = in.readInt();
		if (d == null) {
			return;
		}
		if (silver < 0 || silver > server.items.held(s.role).silver) {
			s.send(new Msg(2854).str("银两不足"));
			return;
		}
		d.silver = silver;
		d.partner.s.send(new Msg(2863).i(silver));
		changed(d);
	}

	private void state(Session s, Body in) throws IOException {
		in.readInt();
		int state = in.readByte();
		Side d = sides.get(s);
		if (d == null) {
			s.send(new Msg(2862).i(s.account.id).b(3));
			return;
		}
		if (state == 3) {
			sides.remove(s);
			sides.remove(d.partner.s);
			tell(d, s, 3);
			d.partner.s.send(new Msg(2862).i(d.partner.s.account.id).b(3));
			d.partner.s.send(new Msg(2854).str(s.role.name + "取消了交易"));
			return;
		}
		d.locked = true;
		tell(d, s, 1);
		if (d.partner.locked) {
			finish(d);
		}
	}

	/** 2862 of a side's state, to both sides. */
	private void tell(Side d, Session who, int state) throws IOException {
		Msg m = new Msg(2862).i(who.account.id).b(state);
		d.s.send(m);
		d.partner.s.send(m);
	}

	private void finish(Side d) throws IOException {
		for (Side x : new Side[] { d, d.partner }) {
			int room = 0;
			for (Items.Item i : server.items.held(x.s.role).bag) {
				room += i == null ? 1 : 0;
			}
			if (room < x.partner.items.size()) {
				for (Side y : new Side[] { d, d.partner }) {
					y.s.send(new Msg(2854).str(x.s.role.name + "的背包已满"));
				}
				changed(d);
				return;
			}
		}
		sides.remove(d.s);
		sides.remove(d.partner.s);
		for (Side x : new Side[] { d, d.partner }) {
			Items.Held from = server.items.held(x.s.role), to = server.items.held(x.partner.s.role);
			for (Items.Item i : x.items) {
				from.bag[i.place] = null;
				x.s.send(new Msg(2508).b(0).b(i.place));
				i.place = to.free();
				to.bag[i.place] = i;
				x.partner.s.send(i.write(new Msg(2502).b(3)));
			}
			if (x.silver > 0) {
				from.silver -= x.silver;
				to.silver += x.silver;
				x.s.send(new Msg(2501).i(-x.silver));
				x.partner.s.send(new Msg(2501).i(x.silver));
				x.partner.s.send(new Msg(2865).i(x.silver));
			}
		}
		for (Side x : new Side[] { d, d.partner }) {
			x.s.send(new Msg(2862).i(x.s.account.id).b(4));
		}
	}
}
