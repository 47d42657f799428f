/*
 * Part of the stand-in for the game's server (GameServer): the consignment store, where roles
 * list goods from their bags for silver and buy what others list.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 5110 search: int me, byte 1, byte category (0 all, 1 attack and 2 defence equipment, 4 gems,
 *      7 horses, 8 others), byte level band (0 all, n: use level 10n-9..10n), byte quality (0 all,
 *      n: quality n-1), short page, byte byName, [string keyword in the name if 1]
 *      → 5111: short page, byte n, n × {int saleLow, int saleHigh, short icon, byte 1 (an item),
 *        byte quality, byte count, int price, string name, byte type, byte refine}, short pages;
 *        PAGE listings a page                                       (ConsignmentStoreScreen.handle)
 * 5112 see: int me, byte index, byte type, int saleLow, int saleHigh → 5113: byte 0, SALE of it,
 *      with its text at the end for a category other than 1, 5 and 7           (MyCanvas.handle)
 * 5108 buy: int me, byte 1, int saleLow, int saleHigh, byte, byte, byte, short page, byte isSearch,
 *      [string keyword if 1]; the price in silver is paid to the seller → 2501: int -price, then
 *      2502: byte 3, ITEM (Items) at the bag's first free place, then 5109 (empty); without the
 *      silver, or with a full bag → 5114: byte 0, int saleLow, int saleHigh, string why; a listing
 *      gone → 5114 with byte 1                                     (ConsignmentStoreScreen.handle)
 * 5117 the role's own listings: int me, byte type → 5118: byte n, n × SALE
 *                                                             (ConsignmentStoreSellScreen.handle)
 * 5102 list: int me, byte 1, int bagPlace, int price → 5103: byte 0, int bagPlace, int saleLow,
 *      int saleHigh, int saleTime, then 2508 (Items) as the item leaves the bag; at most MAX a
 *      role; a bound item → 5114 as above
 * 5104 cancel: int me, byte 1, int saleLow, int saleHigh → 5105: int saleLow, int saleHigh, then
 *      2502: byte 3, ITEM back in the bag; a full bag → 5114 as above
 * SALE: int saleLow, int saleHigh, int lowId, int highId, int typeId, string name, byte count,
 *      byte quality, byte useLevel, byte type, byte binding, int price, byte profession,
 *      byte expireType, int expire, int saleTime (seconds left), then ITEM's category block
 * </pre>
 * A listing's saleLow counts the listings, its saleHigh is the seller's player id (0: the
 * store's own seller, which lists one 回城卷).
 */
public class Consignment {
	static final int PAGE = 7, MAX = 5, TIME = 24 * 3600;

	/** A listing. */
	static class Sale {
		final int low, high, price;
		final Role seller;
		final Items.Item item;

		Sale(int low, int high, Role seller, Items.Item item, int price) {
			this.low = low;
			this.high = high;
			this.seller = seller;
			this.item = item;
			this.price = price;
		}
	}

	private final GameServer server;
	final List<Sale> sales = new ArrayList<>();
	private int serial;

	Consignment(GameServer server) {
		this.server = server;
		Items.Item scroll = new Items.Item(1002, "回城卷", 2, 2, "回到新手村。");
		scroll.num = 3;
		sales.add(new Sale(++serial, 0, null, scroll, 30));
		server.on(5110, this::search);
		server.on(5112, this::see);
		server.on(5108, this::buy);
		server.on(5117, this::mine);
		server.on(5102, this::list);
		server.on(5104, this::cancel);
	}

	private static int category(Items.Item i) {
		int c = i.type & 15;
		return c == 1 ? (i.atk != 0 ? 1 : 2) : c == 5 ? 4 : c == 7 ? 7 : 8;
	}

	private void search(Session s, Body in) throws IOException {
		in.readInt();
		in.readByte();
		int category = in.readByte(), band = in.readByte(), quality = in.readByte(), page = in.readShort();
		String word = in.readByte() == 1 ? in.str() : null;
		List<Sale> found = new ArrayList<>();
		for (Sale o : sales) {
			Items.Item i = o.item;
			if (word != null ? i.name.contains(word)
					: (category == 0 || category(i) == category) && (band == 0 || (i.useLevel + 9) / 10 == band)
							&& (quality == 0 || i.quality == quality - 1)) {
				found.add(o);
			}
		}
		int from = Math.min(page * PAGE, found.size()), to = Math.min(from + PAGE, found.size());
		Msg m = new Msg(5111).s(page).b(to - from);
		for (Sale o : found.subList(from, to)) {
			Items.Item i = o.item;
			m.i(o.low).i(o.high).s(i.low & 0xffff).b(1).b(i.quality).b(i.num).i(o.price).str(i.name).b(i.type).b(i.refine);
		}
		s.send(m.s((found.size() + PAGE - 1) / PAGE));
	}

	private Sale sale(int low, int high) {
		for (Sale o : sales) {
			if (o.low == low && o.high == high) {
				return o;
			}
		}
		return null;
	}

	/** SALE of a listing. */
	private static Msg write(Msg m, Sale o) throws IOException {
		Items.Item i = o.item;
		m.i(o.low).i(o.high).i(i.low).i(i.high).i(i.typeId).str(i.name).b(i.num).b(i.quality).b(i.useLevel).b(i.type)
				.b(i.binding).i(o.price).b(i.profession).b(i.expireType).i(i.expire).i(TIME);
		i.block(m);
		return m;
	}

	private void see(Session s, Body in) throws IOException {
		in.readInt();
		in.readByte();
		in.readByte();
		Sale o = sale(in.readInt(), in.readInt());
		if (o == null) {
			s.send(new Msg(5114).b(1).i(0).i(0).str("该物品已售出"));
			return;
		}
		Msg m = write(new Msg(5113).b(0), o);
		int c = o.item.type & 15;
		s.send(c == 1 || c == 5 || c == 7 ? m : m.str(o.item.text));
	}

	private void buy(Session s, Body in) throws IOException {
		in.readInt();
		in.readByte();
		int low = in.readInt(), high = in.readInt();
		Sale o = sale(low, high);
		Items.Held h = server.items.held(s.role);
		int free = h.free();
		if (o == null) {
			s.send(new Msg(5114).b(1).i(low).i(high).str("该物品已售出"));
		} else if (h.silver < o.price) {
			s.send(new Msg(5114).b(0).i(low).i(high).str("银两不足"));
		} else if (free < 0) {
			s.send(new Msg(5114).b(0).i(low).i(high).str("背包已满"));
		} else {
			sales.remove(o);
			h.silver -= o.price;
			if (o.seller != null) {
				server.items.held(o.seller).silver += o.price;
			}
			s.send(new Msg(2501).i(-o.price));
			give(s, h, o.item, free);
			s.send(new Msg(5109));
		}
	}

	private void give(Session s, Items.Held h, Items.Item i, int free) throws IOException {
		i.place = free;
		h.bag[free] = i;
		s.send(i.write(new Msg(2502).b(3)));
	}

	private void mine(Session s, Body in) throws IOException {
		List<Sale> own = new ArrayList<>();
		for (Sale o : sales) {
			if (o.seller == s.role) {
				own.add(o);
			}
		}
		Msg m = new Msg(5118).b(own.size());
		for (Sale o : own) {
			write(m, o);
		}
		s.send(m);
	}

	private void list(Session s, Body in) throws IOException {
		in.readInt();
		in.readByte();
		int place = in.readInt(), price = in.readInt();
		Items.Held h = server.items.held(s.role);
		Items.Item i = place >= 0 && place < h.bag.length ? h.bag[place] : null;
		int listed = 0;
		for (Sale o : sales) {
			listed += o.seller == s.role ? 1 : 0;
		}
		if (i == null || i.binding == Items.BOUND || price <= 0 || listed >= MAX) {
			s.send(new Msg(5114).b(0).i(0).i(0).str(i != null && i.binding == Items.BOUND ? "绑定物品不能寄售" : "寄售失败"));
			return;
		}
		Sale o = new Sale(++serial, s.account.id, s.role, i, price);
		sales.add(o);
		s.send(new Msg(5103).b(0).i(place).i(o.low).i(o.high).i(TIME));
		h.bag[place] = null;
		s.send(new Msg(2508).b(0).b(place));
	}

	private void cancel(Session s, Body in) throws IOException {
		in.readInt();
		in.readByte();
		int low = in.readInt(), high = in.readInt();
		Sale o = sale(low, high);
		Items.Held h = server.items.held(s.role);
		int free = h.free();
		if (o == null || o.seller != s.role) {
			s.send(new Msg(5114).b(1).i(low).i(high).str("该物品已售出"));
		} else if (free < 0) {
			s.send(new Msg(5114).b(0).i(low).i(high).str("背包已满"));
		} else {
			sales.remove(o);
			s.send(new Msg(5105).i(low).i(high));
			give(s, h, o.item, free);
		}
	}
}
