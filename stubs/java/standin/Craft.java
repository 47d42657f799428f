/*
 * Part of the stand-in for the game's server (GameServer): the forge's crafting of items from
 * materials and silver, the refining of equipment, gems set into it and taken out, and the
 * training of mounts.
 */
package standin;

import java.io.IOException;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 2809 the forge's list: int me, int npcId, byte category (+10 in random mode)
 *      → 2810: byte n, n × {int typeId, byte type, short icon, byte 1 count, byte quality,
 *      string name, int silver, short rate (10000 = 100%), byte 0 random qualities}
 *                                                                 (MakeEquipScreen.handle)
 * 2516 details: int me, int typeId → 2517: int typeId, byte quality, byte useLevel, byte type,
 *      byte binding, byte profession, for type 1: short maxDur, byte 0 holes, ADDPROPS (int mask,
 *      a short for each set bit); byte n, n × {byte type, byte quality, short icon, string name,
 *      byte need, short held}, int silver                  (MakeEquipScreen.addGameItemDetail)
 * 2518 make: int me, int typeId, byte count, int luckItemId; the materials and silver of count
 *      are taken and the items given → 2519: byte 1, string message; then 2504 the bag (as
 *      Items' 2503) and 2501: int -silver; without them → 2519: byte 0, string why
 * 2524 base properties: int me, byte place → 2525: byte 0, then the unrefined atk and def of the
 *      bag's item at place, each when non-zero                           (RefiningEquip.handle)
 * 2522 refine: int me, int npcId, byte place, int stoneTypeId, int luckTypeId (0 none); the stone
 *      and the charm are used up, the silver of the level taken, and the item goes up a level, its
 *      atk and def to base × the level's rate → 2504 the bag (as Items' 2503), then 2523: byte 1,
 *      byte 0, byte level, atk and def when non-zero; then 2501: int -silver; without the stone,
 *      the charm or the silver, or at level 9
 *      → 2047: string why                                                   (MyCanvas.handle)
 * 2533 train a mount: int me, byte place; the silver of its level ((level + 1) × 100, +100 at
 *      level 8) is taken and the mount goes up a level → 2534: byte 1, byte level
 *      (RefiningEquip.handle); then 2501: int -silver; while it is ridden, at level 9 or without
 *      the silver → 2511: string why                                  (MyCanvas.BagEquipmentHandle)
 * 2520 inlay: int me, int npcId, byte place, byte type, byte gemPlace, byte hole, int stoneTypeId,
 *      int luckTypeId (0 none); a gem of the hole's colour goes into the next free hole, the stone
 *      and the charm are used up and the hole's silver taken → 2504 the bag (as Items' 2503), then
 *      2521: byte 1, then 2501: int -silver; otherwise → 2521: byte 0, string why
 *                                                                   (MosaicEquip.handle)
 * 2526 remove a gem: int me, byte place, byte hole, int toolTypeId; the tool is used up and the
 *      gem goes back to the bag → 2504 the bag, then 2527: byte 0, byte 0, byte 2; without the
 *      tool, the gem or a free place → 2527: byte 0, byte 0, byte 3
 * </pre>
 */
public class Craft {
	/** What the forge makes: {category, typeId, icon, silver, atk, material typeId, need}. */
	static final int[][] FORGE = { { 0, 2003, 3, 100, 20, 4001, 2 } };
	static final String[] FORGED = { "青铜剑" };
	/** The materials: {typeId, icon}, and their names. */
	static final int[][] MATERIALS = { { 4001, 1 }, { 11196, 2 }, { 11199, 2 }, { 11212, 2 } };
	static final String[] MATERIAL_NAMES = { "铁矿石", "低级精炼石", "低级镶嵌符", "宝石拆卸工艺" };
	/** A refine level's rate of the base stats in percent, and the silver a refine costs from it. */
	static final int[] RATES = { 100, 103, 106, 110, 117, 126, 140, 163, 198, 262 };
	static final int[] REFINE_SILVER = { 141, 240, 369, 510, 761, 999, 1170, 1450, 1829, 0 };
	/** The silver an inlay into each hole costs. */
	static final int[] INLAY_SILVER = { 1680, 7380, 12465 };

	private final GameServer server;

	Craft(GameServer server) {
		this.server = server;
		server.on(2809, this::forgeList);
		server.on(2516, this::forgeDetail);
		server.on(2518, this::forge);
		server.on(2524, this::baseProperties);
		server.on(2522, this::refine);
		server.on(2533, this::train);
		server.on(2520, this::inlay);
		server.on(2526, this::removeGem);
	}

	/** A new material item of the type, count num. */
	public static Items.Item material(int typeId, int num) {
		for (int i = 0; i < MATERIALS.length; i++) {
			if (MATERIALS[i][0] == typeId) {
				Items.Item m = new Items.Item(typeId, MATERIAL_NAMES[i], 2, MATERIALS[i][1], "打造用的材料。");
				m.num = num;
				return m;
			}
		}
		return null;
	}

	private static int recipe(int typeId) {
		for (int i = 0; i < FORGE.length; i++) {
			if (FORGE[i][1] == typeId) {
				return i;
			}
		}
		return -1;
	}

	/** How many of the type the bag holds. */
	static int count(Items.Held h, int typeId) {
		int n = 0;
		for (Items.Item i : h.bag) {
			if (i != null && i.typeId == typeId) {
				n += i.num;
			}
		}
		return n;
	}

	/** Takes n of the type from the bag. */
	static void take(Items.Held h, int typeId, int n) {
		for (int p = 0; p < h.bag.length && n > 0; p++) {
			Items.Item i = h.bag[p];
			if (i != null && i.typeId == typeId) {
				int k = Math.min(n, i.num);
				i.num -= k;
				n -= k;
				if (i.num == 0) {
					h.bag[p] = null;
				}
			}
		}
	}

	private void forgeList(Session s, Body in) throws IOException {
		in.readInt();
		in.readInt();
		int category = in.readByte() % 10;
		int n = 0;
		for (int i = 0; i < FORGE.length; i++) {
			if (FORGE[i][0] == category) {
				n++;
			}
		}
		Msg m = new Msg(2810).b(n);
		for (int i = 0; i < FORGE.length; i++) {
			int[] f = FORGE[i];
			if (f[0] == category) {
				m.i(f[1]).b(1).s(f[2]).b(1).b(0).str(FORGED[i]).i(f[3]).s(10000).b(0);
			}
		}
		s.send(m);
	}

	private void forgeDetail(Session s, Body in) throws IOException {
		in.readInt();
		int typeId = in.readInt();
		int r = recipe(typeId);
		if (r < 0) {
			return;
		}
		int[] f = FORGE[r];
		Items.Item mat = material(f[5], 0);
		s.send(new Msg(2517).i(typeId).b(0).b(1).b(1).b(0).b(0).s(100).b(0).i(1 << 5).s(f[4]).b(1).b(2).b(0)
				.s(mat.low & 0xffff).str(mat.name).b(f[6]).s(count(server.items.held(s.role), f[5])).i(f[3]));
	}

	private void forge(Session s, Body in) throws IOException {
		in.readInt();
		int r = recipe(in.readInt());
		int num = in.readByte();
		Items.Held h = server.items.held(s.role);
		if (r < 0 || num < 1) {
			s.send(new Msg(2519).b(0).str("无法打造"));
			return;
		}
		int[] f = FORGE[r];
		if (count(h, f[5]) < f[6] * num || h.silver < f[3] * num) {
			s.send(new Msg(2519).b(0).str(count(h, f[5]) < f[6] * num ? "材料不足" : "银币不足"));
			return;
		}
		int free = 0;
		for (Items.Item i : h.bag) {
			free += i == null ? 1 : 0;
		}
		if (free < num) {
			s.send(new Msg(2519).b(0).str("背包已满"));
			return;
		}
		take(h, f[5], f[6] * num);
		h.silver -= f[3] * num;
		for (int k = 0; k < num; k++) {
			Items.Item made = new Items.Item(f[1], FORGED[r], 1, f[2], "铁匠打造的兵器。");
			made.equipPos = 0;
			made.curDur = made.maxDur = 100;
			made.atk = f[4];
			made.place = h.free();
			h.bag[made.place] = made;
		}
		s.send(new Msg(2519).b(1).str("打造成功"));
		s.send(server.items.bag(h));
		s.send(new Msg(2501).i(-f[3] * num));
	}

	/**
	 * The stat of an item at a refine level, from its value at another: its base is the least that
	 * the rate of from, rounded down, makes v.
	 */
	private static int rated(int v, int from, int to) {
		int base = (v * 100 + RATES[from] - 1) / RATES[from];
		return base + (RATES[to] - 100) * base / 100;
	}

	private void baseProperties(Session s, Body in) throws IOException {
		in.readInt();
		Items.Item i = server.items.held(s.role).bag[in.readByte()];
		Msg m = new Msg(2525).b(0);
		if (i.atk != 0) {
			m.s(rated(i.atk, i.refine, 0));
		}
		if (i.def != 0) {
			m.s(rated(i.def, i.refine, 0));
		}
		s.send(m);
	}

	private void refine(Session s, Body in) throws IOException {
		in.readInt();
		in.readInt();
		Items.Held h = server.items.held(s.role);
		Items.Item i = h.bag[in.readByte()];
		int stone = in.readInt(), luck = in.readInt();
		if (i == null || i.refine >= 9 || count(h, stone) < 1 || luck != 0 && count(h, luck) < 1
				|| h.silver < REFINE_SILVER[i.refine]) {
			s.send(new Msg(2047).str("无法精炼"));
			return;
		}
		take(h, stone, 1);
		take(h, luck, 1);
		int silver = REFINE_SILVER[i.refine];
		h.silver -= silver;
		i.atk = rated(i.atk, i.refine, i.refine + 1);
		i.def = rated(i.def, i.refine, i.refine + 1);
		i.refine++;
		Msg m = new Msg(2523).b(1).b(0).b(i.refine);
		if (i.atk != 0) {
			m.s(i.atk);
		}
		if (i.def != 0) {
			m.s(i.def);
		}
		s.send(server.items.bag(h));
		s.send(m);
		s.send(new Msg(2501).i(-silver));
	}

	private void train(Session s, Body in) throws IOException {
		in.readInt();
		Items.Held h = server.items.held(s.role);
		Items.Item i = h.bag[in.readByte()];
		int silver = i == null ? 0 : (i.refine + 1) * 100 + (i.refine == 8 ? 100 : 0);
		if (i == null || i.type != 7 || i.rider != 0 || i.refine >= 9 || h.silver < silver) {
			s.send(new Msg(2511).str(i != null && i.rider != 0 ? "训练必须先下坐骑！" : "无法训练"));
			return;
		}
		h.silver -= silver;
		i.refine++;
		s.send(new Msg(2534).b(1).b(i.refine));
		s.send(new Msg(2501).i(-silver));
	}

	private void inlay(Session s, Body in) throws IOException {
		in.readInt();
		in.readInt();
		Items.Held h = server.items.held(s.role);
		Items.Item e = h.bag[in.readByte()];
		in.readByte();
		int place = in.readByte();
		Items.Item gem = h.bag[place];
		int hole = in.readByte(), stone = in.readInt(), luck = in.readInt();
		if (e == null || gem == null || gem.type != 5 || hole != e.mosaics.size() || hole >= e.holes.length
				|| gem.color != e.holes[hole] || count(h, stone) < 1 || luck != 0 && count(h, luck) < 1
				|| h.silver < INLAY_SILVER[hole]) {
			s.send(new Msg(2521).b(0).str("无法镶嵌"));
			return;
		}
		take(h, stone, 1);
		take(h, luck, 1);
		Items.Item set = gem.copy();
		set.color = gem.color;
		set.atk = gem.atk;
		set.def = gem.def;
		if (--gem.num == 0) {
			h.bag[place] = null;
		}
		e.mosaics.add(set);
		h.silver -= INLAY_SILVER[hole];
		s.send(server.items.bag(h));
		s.send(new Msg(2521).b(1));
		s.send(new Msg(2501).i(-INLAY_SILVER[hole]));
	}

	private void removeGem(Session s, Body in) throws IOException {
		in.readInt();
		Items.Held h = server.items.held(s.role);
		Items.Item e = h.bag[in.readByte()];
		int hole = in.readByte(), tool = in.readInt();
		if (e == null || hole < 0 || hole >= e.mosaics.size() || count(h, tool) < 1 || h.free() < 0) {
			s.send(new Msg(2527).b(0).b(0).b(3));
			return;
		}
		take(h, tool, 1);
		Items.Item gem = e.mosaics.remove(hole);
		gem.place = h.free();
		h.bag[gem.place] = gem;
		s.send(server.items.bag(h));
		s.send(new Msg(2527).b(0).b(0).b(2));
	}
}
