/*
 * Part of the stand-in for the game's server (GameServer): the NPC store, where a role buys and
 * sells with the silver Items holds, and each role's warehouse.
 */
package standin;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import standin.Items.Held;
import standin.Items.Item;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * NPC menu 900..1000 (Npcs, 2803) → 2804: byte 2 (silver), byte n, n × {int typeId, short icon,
 *      byte type, byte useLevel, int prestige 0, byte profession, string name, int price}
 *                                                                             (NpcStoreModel)
 * 2805 detail: int me, int npcId, int typeId → 2806: int typeId, byte quality, byte useLevel,
 *      byte type, byte binding, byte profession, string text, and for category 1: short maxDur,
 *      byte 0 holes, int 0 ADDPROPS                                            (NpcStoreModel)
 * 2807 buy: int me, int npcId, int typeId, byte count → 2502: byte 2, ITEM at the first free
 *      place, then 2501: int -price × count; without the silver or a free place → 2047: string why
 * 2808 sell: int me, int npcId, byte place → 2508: byte 0, byte place, then 2501: int price × num
 * NPC menu 79 (Npcs, 2803), and 4506 sort (int me; the items in type order from slot 0) → 4501:
 *      byte capacity, byte n, n × ITEM with place = its warehouse slot          (WareHouseModel)
 * 4502 deposit: int me, byte place → 2508: byte 0, byte place, then 4503: ITEM at the first free
 *      slot; a full warehouse → 4507: string why
 * 4504 withdraw: int me, byte slot → 4505: byte slot, then 2502: byte 2, ITEM at the first free
 *      place of the bag; a full bag → 4507
 * </pre>
 */
public class Shops {
	/** The store's goods. */
	static final Item[] GOODS = { good(1101, "金疮药", 2, 1, 10, "恢复少量生命。", 0, 0),
			good(2001, "布衣", 1, 2, 50, "朴素的布衣。", 4, 100), good(2002, "铁剑", 1, 1, 5000, "一把铁剑。", 0, 100) };

	private final GameServer server;
	/** Each role's warehouse, by slot. */
	private final Map<Role, Item[]> warehouses = new HashMap<>();

	Shops(GameServer server) {
		this.server = server;
		server.on(2805, this::detail);
		server.on(2807, this::buy);
		server.on(2808, this::sell);
		server.on(4502, this::deposit);
		server.on(4504, this::withdraw);
		server.on(4506, (s, in) -> {
			Arrays.sort(slots(s), Comparator.nullsLast(Comparator.comparingInt((Item i) -> i.typeId)));
			warehouse(s);
		});
	}

	private static Item good(int typeId, String name, int type, int icon, int price, String text, int equipPos,
			int dur) {
		Item i = new Item(typeId, name, type, icon, text);
		i.price = price;
		i.equipPos = equipPos;
		i.curDur = i.maxDur = dur;
		return i;
	}

	private static Item good(int typeId) {
		for (Item g : GOODS) {
			if (g.typeId == typeId) {
				return g;
			}
		}
		return null;
	}

	/** The store of an NPC's menu 900..1000. */
	void store(Session s) throws IOException {
		Msg m = new Msg(2804).b(2).b(GOODS.length);
		for (Item g : GOODS) {
			m.i(g.typeId).s(g.low & 0xffff).b(g.type).b(g.useLevel).i(0).b(g.profession).str(g.name).i(g.price);
		}
		s.send(m);
	}

	private void detail(Session s, Body in) throws IOException {
		in.readInt();
		in.readInt();
		sendDetail(s, good(in.readInt()));
	}

	/** A good's details (2806), which the VIP shop sends too. */
	static void sendDetail(Session s, Item g) throws IOException {
		Msg m = new Msg(2806).i(g.typeId).b(g.quality).b(g.useLevel).b(g.type).b(g.binding).b(g.profession).str(g.text);
		if (g.type == 1) {
			m.s(g.maxDur).b(0).i(0);
		}
		s.send(m);
	}

	private void buy(Session s, Body in) throws IOException {
		in.readInt();
		in.readInt();
		Item g = good(in.readInt());
		int n = in.readByte();
		Held h = server.items.held(s.role);
		int free = h.free();
		if (g == null || n <= 0 || g.price * n > h.silver) {
			s.send(new Msg(2047).str("银币不足"));
		} else if (free < 0) {
			s.send(new Msg(2047).str("背包已满"));
		} else {
			Item i = good(g.typeId, g.name, g.type, g.low & 0xffff, g.price, g.text, g.equipPos, g.maxDur);
			i.num = n;
			i.place = free;
			h.bag[free] = i;
			h.silver -= g.price * n;
			s.send(i.write(new Msg(2502).b(2)));
			s.send(new Msg(2501).i(-g.price * n));
		}
	}

	private void sell(Session s, Body in) throws IOException {
		in.readInt();
		in.readInt();
		int place = in.readByte();
		Held h = server.items.held(s.role);
		Item i = h.bag[place];
		if (i != null) {
			h.bag[place] = null;
			h.silver += i.price * i.num;
			s.send(new Msg(2508).b(0).b(place));
			s.send(new Msg(2501).i(i.price * i.num));
		}
	}

	private Item[] slots(Session s) {
		return warehouses.computeIfAbsent(s.role, k -> new Item[30]);
	}

	/** Sends the role's warehouse (4501), its items' places set to their slots. */
	void warehouse(Session s) throws IOException {
		Item[] w = slots(s);
		int n = 0;
		for (int i = 0; i < w.length; i++) {
			if (w[i] != null) {
				w[i].place = i;
				n++;
			}
		}
		Msg m = new Msg(4501).b(w.length).b(n);
		for (Item i : w) {
			if (i != null) {
				i.write(m);
			}
		}
		s.send(m);
	}

	private void deposit(Session s, Body in) throws IOException {
		in.readInt();
		Held h = server.items.held(s.role);
		Item i = h.bag[in.readByte()];
		Item[] w = slots(s);
		int slot = Arrays.asList(w).indexOf(null);
		if (i == null || slot < 0) {
			s.send(new Msg(4507).str("仓库已满"));
			return;
		}
		h.bag[i.place] = null;
		s.send(new Msg(2508).b(0).b(i.place));
		i.place = slot;
		w[slot] = i;
		s.send(i.write(new Msg(4503)));
	}

	private void withdraw(Session s, Body in) throws IOException {
		in.readInt();
		Held h = server.items.held(s.role);
		Item[] w = slots(s);
		int slot = in.readByte();
		int free = h.free();
		if (w[slot] == null || free < 0) {
			s.send(new Msg(4507).str("背包已满"));
			return;
		}
		Item i = w[slot];
		w[slot] = null;
		s.send(new Msg(4505).b(slot));
		i.place = free;
		h.bag[free] = i;
		s.send(i.write(new Msg(2502).b(2)));
	}
}
