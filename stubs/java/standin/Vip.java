/*
 * Part of the stand-in for the game's server (GameServer): the VIP menu, where a role buys VIP
 * membership with the gold Items holds, and the VIP shop, which sells items for that gold.
 */
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.Items.Held;
import standin.Items.Item;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 4452 menu: int me → 4456: byte n, n × {int menuId, string name}, int descriptionMenuId,
 *      string description                                                        (PopupMenu)
 * 4455 a menu choice: int me, int menuId → 1 (VIP充值): 4454: byte n, n × {int optionId,
 *      string label, int gold}, string text                                (VipChargeScreen);
 *      2 (随身修理, for a VIP): 4458: byte n, n × {int menuId 93/94, string name} (PopupMenu)
 * 4453 recharge: int me, int optionId; its gold paid → 4408: int gold left, 4461: byte vipLevel,
 *      4462: string message; without the gold → 4462
 * 4406 shop tabs: int me → 4407: byte n, n × {string name, byte icon, byte typeId} (VipShopScreen)
 * 4402 a page: int me, byte typeId, byte page (from 1), byte perPage → 4403: byte pages, byte n,
 *      n × {int typeId, short icon, byte type, byte useLevel, byte maxBuy, int prestige 0,
 *      byte quality, string name, byte state 0, int gold}
 * 4404 item check: int me, int typeId → 2806: int typeId, byte quality, byte useLevel, byte type,
 *      byte binding, byte profession, string text, and for category 1: short maxDur, byte 0 holes,
 *      int 0 ADDPROPS
 * 4405 buy: int me, byte typeId, int itemTypeId, byte count; the gold paid → 4408: int gold left,
 *      2502: byte 2, ITEM at the first free place, 4401: byte 1, byte 1, string message; without
 *      the gold or a free place → 4401: byte 0, byte 1, string why
 * </pre>
 */
public class Vip {
	/** The VIP menu: {id, name}; its description entry. */
	static final Object[][] MENU = { { 1, "VIP充值" }, { 2, "随身修理" } };
	static final int DESCRIPTION = 8;
	/** The recharge options: {id, label, gold, VIP level}. */
	static final Object[][] OPTIONS = { { 1, "VIP一个月(10金币)", 10, 1 }, { 2, "VIP三个月(30金币)", 30, 1 } };
	/** The shop's tabs {name, icon, typeId} and their goods; the 材料 tab fills more than a page. */
	static final Object[][] TABS = { { "装备", 0, 1 }, { "材料", 5, 2 } };
	static final Map<Integer, Item[]> GOODS = new HashMap<>();

	static {
		Item sword = new Item(2101, "精钢剑", 1, 1, "精钢打造的剑。");
		sword.price = 5;
		sword.quality = 2;
		sword.equipPos = 0;
		sword.curDur = sword.maxDur = 150;
		Item robe = new Item(2102, "锦袍", 1, 2, "上好的锦袍。");
		robe.price = 50;
		robe.equipPos = 4;
		robe.curDur = robe.maxDur = 150;
		GOODS.put(1, new Item[] { sword, robe });
		Item[] stones = new Item[35];
		for (int i = 0; i < stones.length; i++) {
			stones[i] = new Item(5101 + i, "宝石" + (i + 1), 2, 3, "镶嵌用的宝石。");
			stones[i].price = 1;
		}
		GOODS.put(2, stones);
	}

	private final GameServer server;
	/** Each role's VIP level. */
	private final Map<Role, Integer> levels = new HashMap<>();

	Vip(GameServer server) {
		this.server = server;
		server.on(4452, this::menu);
		server.on(4455, this::choose);
		server.on(4453, this::recharge);
		server.on(4406, this::tabs);
		server.on(4402, this::page);
		server.on(4404, this::check);
		server.on(4405, this::buy);
	}

	private void menu(Session s, Body in) throws IOException {
		Msg m = new Msg(4456).b(MENU.length);
		for (Object[] e : MENU) {
			m.i((Integer) e[0]).str((String) e[1]);
		}
		s.send(m.i(DESCRIPTION).str("VIP可随身修理装备。"));
	}

	private void choose(Session s, Body in) throws IOException {
		in.readInt();
		int id = in.readInt();
		if (id == 1) {
			Msg m = new Msg(4454).b(OPTIONS.length);
			for (Object[] o : OPTIONS) {
				m.i((Integer) o[0]).str((String) o[1]).i((Integer) o[2]);
			}
			s.send(m.str("用金币开通VIP。"));
		} else if (id == 2 && levels.getOrDefault(s.role, 0) > 0) {
			s.send(new Msg(4458).b(2).i(93).str("修理身上装备").i(94).str("修理全部装备"));
		}
	}

	private void recharge(Session s, Body in) throws IOException {
		in.readInt();
		int id = in.readInt();
		Held h = server.items.held(s.role);
		for (Object[] o : OPTIONS) {
			if ((Integer) o[0] == id) {
				int gold = (Integer) o[2];
				if (h.yuanbao < gold) {
					s.send(new Msg(4462).str("金币不足"));
					return;
				}
				h.yuanbao -= gold;
				levels.put(s.role, (Integer) o[3]);
				s.send(new Msg(4408).i(h.yuanbao));
				s.send(new Msg(4461).b((Integer) o[3]));
				s.send(new Msg(4462).str("开通成功：" + o[1]));
			}
		}
	}

	private void tabs(Session s, Body in) throws IOException {
		Msg m = new Msg(4407).b(TABS.length);
		for (Object[] t : TABS) {
			m.str((String) t[0]).b((Integer) t[1]).b((Integer) t[2]);
		}
		s.send(m);
	}

	private void page(Session s, Body in) throws IOException {
		in.readInt();
		Item[] goods = GOODS.get((int) in.readByte());
		int page = in.readByte(), per = in.readByte();
		int from = Math.min((page - 1) * per, goods.length), to = Math.min(from + per, goods.length);
		Msg m = new Msg(4403).b((goods.length + per - 1) / per).b(to - from);
		for (int k = from; k < to; k++) {
			Item g = goods[k];
			m.i(g.typeId).s(g.low & 0xffff).b(g.type).b(g.useLevel).b(g.type == 1 ? 1 : 99).i(0).b(g.quality).str(g.name)
					.b(0).i(g.price);
		}
		s.send(m);
	}

	private static Item good(int typeId) {
		for (Item[] l : GOODS.values()) {
			for (Item g : l) {
				if (g.typeId == typeId) {
					return g;
				}
			}
		}
		return null;
	}

	private void check(Session s, Body in) throws IOException {
		in.readInt();
		Shops.sendDetail(s, good(in.readInt()));
	}

	private void buy(Session s, Body in) throws IOException {
		in.readInt();
		in.readByte();
		Item g = good(in.readInt());
		int n = in.readByte();
		Held h = server.items.held(s.role);
		int free = h.free();
		if (g == null || n <= 0 || g.price * n > h.yuanbao) {
			s.send(new Msg(4401).b(0).b(1).str("金币不足"));
		} else if (free < 0) {
			s.send(new Msg(4401).b(0).b(1).str("背包已满"));
		} else {
			Item i = g.copy();
			i.num = n;
			i.place = free;
			i.equipPos = g.equipPos;
			i.curDur = i.maxDur = g.maxDur;
			h.bag[free] = i;
			h.yuanbao -= g.price * n;
			s.send(new Msg(4408).i(h.yuanbao));
			s.send(i.write(new Msg(2502).b(2)));
			s.send(new Msg(4401).b(1).b(1).str("购买成功"));
		}
	}
}
