/*
 * Part of the stand-in for the game's server (GameServer): each role's bag, equipment, money,
 * quick keys and titles, and what the client asks of them.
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
 * ITEM: int lowId (low 16 bits: the icon), int highId, int typeId, string name, byte num,
 *      byte quality, byte place, byte useLevel, byte type (17: worn), byte binding, int price,
 *      byte profession, byte expireType, int expire (-1: none), and for category (type &amp; 15)
 *      1 (and 9, companion equipment): byte refine, short curDur, short maxDur, byte equipPos, byte n holes, n × byte colour,
 *      ADDPROPS (int mask, a short for each set bit), byte n mosaics, n × {short icon, string name,
 *      byte hole, ADDPROPS, int 0 ADDPROPS}; 5 (a gem): byte colour, ADDPROPS; 7 (a horse): byte rider,
 *      byte refine (its training level), u16 3000 ms to mount, byte 1 canRefine, int 0 ADDPROPS
 *                                                                  (MyCanvas.BagEquipmentHandle)
 * 2503 the bag: int me → 2504: byte capacity, byte n, n × ITEM of bag and body; also sent on
 *      entering, after 2019 (Roles)
 * 2515 sort: int me; stacks of a type merge, in type order from place 0 → 2504 as for 2503
 * 2505 use: int me, byte type, byte place
 *      worn (17): taken off to the first free place → 2514: byte 17, byte slot, byte type,
 *           byte place, byte binding; then 2039 of the player
 *      category 1: put on at its equipPos, what was worn there first taken off → 2514: byte type,
 *           byte place, byte 17, byte slot, byte binding; then 2039
 *      a horse (7): mounted → 4481: int me, u8 speed 80, short model 1, short anim 0, int lowId,
 *           int highId (ObjectManager.onPlayerRideOn); one ridden: got off → 4483 as for 4482
 *      an expired one: a renewal of its time limit for its price in gold → 2537: int lowId, int highId,
 *           int seconds, int gold                                          (MyCanvas.renewItem)
 *      others: one used up → 2507: int typeId, int lowId, byte place, byte 1       (Bag.handle)
 *           or the last one → 2508: byte 0, byte place                         (Bag.handle);
 *           the item keys of its type go once the bag holds none       (QuickItemKey.onDeleteItem)
 *      no free place to take off to → 2511: string reason
 * 4482 get off: int me; the horse ridden → 4483: int me, u8 speed 50  (ObjectManager.onPlayerRideOff)
 * 2509 discard: int me, byte place → 2508
 * 2510 split: int me, byte place, byte count → 2507 of the count, then 2502: byte 2, ITEM of the
 *      new stack at the first free place; a full bag or a count not below the stack → 2511
 * 2531 bind: int me, byte place, int typeId of the binding item → 2504: byte 0, byte 1, ITEM bound;
 *      then 2507 or 2508 of the binding item used; without one, or bound already → 2511
 * 2601 quick key: int me, byte slot, byte type, int lowId (or skill id), int highId; the same key
 *      again clears the slot, as does a key naming no item or skill (the bag's quick grid clears
 *      one with lowId 0, a skill key too); no reply, but a skill key set is answered with 2603
 *      (Skills)
 * SHORTCUTS (in 2019, Roles): the role's quick keys, byte n, n × {byte slot, byte type, short icon,
 *      int typeId (a horse: its lowId; a skill: its id), int highId, then type 0: byte the item's
 *      type, short the bag's count of its type (a horse: byte rider); type 1: the skill's fields
 *      (Skills)}; an item key whose item the bag no longer holds goes first    (QuickItemKey.handle)
 * 2602 use a quick key: int me, byte slot; an item key uses one of the keyed item's type as 2505
 * 2512 details: int me, int ownerId, int typeId → 2513: int ownerId, int typeId, string text of
 *      that type, as any player in the game holds it (the client sends its own id as the owner)
 * 2529 repair: int me, byte mode (1 one, 2 and 3 all worn), byte type, byte place; each item
 *      repaired costs its missing durability in silver → 2528: byte type, byte place, short dur,
 *      then 2501: int -silver; without the silver → 2511
 * 2038 attributes: int id → 2039: int id, short atk, short physDef, short magicDef, short crit,
 *      short dodge, short hit, short antiCrit, short fireDef, short iceDef, byte fatigue,
 *      byte tournamentFatigue, short thunderDef, short hp, short hpMax, short mp, short mpMax,
 *      int exp, int expMax, byte level              (MyCanvas.addMyRoleProperties); atk and
 *      physDef add the worn items' ADDPROPS
 * 2108 social: int id → 2109: int id, string title ("0" none), string guild ("0" none),
 *      byte position (0 none), int prestige, int evil                   (RoleSocialProperties)
 * 4061 arena: int id → 4062: int id, byte level 0, 5 × int 0 (matches, wins, score, ranks),
 *      byte n, n × ITEM worn, byte suiteId, byte profession            (RoleJinjiProperties)
 * 4006 titles: int me, byte type → 4007: byte type, byte n, n × {u16 id, string name,
 *      byte available, [byte isNew if available]}                             (TitleModel)
 * 4002 wear a title: int me, short id → 4001: byte 1, short id, string name; not earned → byte 0;
 *      and to the others on its map 4003: int id, byte 1, string name          (MyCanvas.handle)
 * 4004 title detail: int me, short id, byte isGoal → 4005: byte 1, string description
 * 4008 drop the title: int me → 4009: byte 1 (0 when none is worn); and 4003: int id, byte 0
 * 2535 expiry: int me, int lowId, int highId; the item has expired → 2536: int lowId, int highId, int 0
 * 2538 renewal: int me, int lowId, int highId; the offer's gold is paid and the item lasts the
 *      offer's time → 4408: int gold left, then 2536 of the time left
 * </pre>
 * A player's object id is its account id. A new role gets a few items (see Held), and 重击 on its
 * first quick key.
 */
public class Items {
	/** The typeId of the item that binding uses up (BagAndEquipAndRoleAttriBase.bindItemID). */
	public static final int MERCURY = 11215;
	/** ITEM's binding byte as the client reads it: not bound (GameItem.UNBIND), bound (HADBIND). */
	public static final int UNBOUND = 1, BOUND = 0x10;
	/** The move speed walking (as ENTER gives it) and riding, and a horse's ms to mount. */
	static final int SPEED = 50, HORSE_SPEED = 80, HORSE_PREPARE = 3000;
	/** Title ids: {id, type, name, description}. */
	static final Object[][] TITLES = { { 1, 1, "初出茅庐", "初入江湖者的称号。" },
			{ 2, 1, "小有名气", "升到十级可得。" } };

	/** An item a role holds: the fields of ITEM. */
	public static class Item {
		public int low, high, typeId, num = 1, quality, place, useLevel = 1, type, binding = UNBOUND, price,
				profession, expireType, expire = -1, curDur, maxDur, equipPos, atk, def, refine;
		/** A horse's: 1 while the role rides it. */
		public int rider;
		/** A gem's colour; an equipment item's holes (their colours) and the gems set in them. */
		public int color;
		public byte[] holes = {};
		public final List<Item> mosaics = new ArrayList<>();
		/** The seconds a renewal buys a time-limited item. */
		public int limit;
		public String name, text;

		public Item(int typeId, String name, int type, int icon, String text) {
			this.low = ++serial << 16 | icon;
			this.typeId = typeId;
			this.name = name;
			this.type = type;
			this.text = text;
		}

		Item copy() {
			Item i = new Item(typeId, name, type, low & 0xffff, text);
			i.quality = quality;
			i.price = price;
			return i;
		}

		Msg write(Msg m) throws IOException {
			m.i(low).i(high).i(typeId).str(name).b(num).b(quality).b(place).b(useLevel).b(type).b(binding).i(price)
					.b(profession).b(expireType).i(expire);
			return block(m);
		}

		/** ITEM's category block. */
		Msg block(Msg m) throws IOException {
			if ((type & 15) == 1 || (type & 15) == 9) {
				m.b(refine).s(curDur).s(maxDur).b(equipPos).b(holes.length);
				for (byte c : holes) {
					m.b(c);
				}
				props(m).b(mosaics.size());
				for (int k = 0; k < mosaics.size(); k++) {
					Item g = mosaics.get(k);
					g.props(m.s(g.low & 0xffff).str(g.name).b(k)).i(0);
				}
			} else if (type == 5) {
				props(m.b(color));
			} else if (type == 7) {
				m.b(rider).b(refine).s(HORSE_PREPARE).b(1).i(0);
			}
			return m;
		}

		/** ADDPROPS of the item's atk and def. */
		Msg props(Msg m) throws IOException {
			m.i((atk != 0 ? 1 << 5 : 0) | (def != 0 ? 1 << 6 : 0));
			if (atk != 0) {
				m.s(atk);
			}
			if (def != 0) {
				m.s(def);
			}
			return m;
		}
	}

	private static int serial;

	/** What a role holds. */
	public static class Held {
		public final Item[] bag = new Item[24], worn = new Item[10];
		public int silver = 1000, yuanbao = 10;
		/** Quick keys by slot: {type, lowId, highId, the item's typeId}. */
		public final int[][] keys = new int[18][];
		/** The titles earned, and the one worn (0 none). */
		public final List<Integer> titles = new ArrayList<>();
		public int title;
		/** The renewal last offered: {lowId, seconds, gold}. */
		public int[] offer;

		Held() {
			Item potion = new Item(1101, "金疮药", 2, 1, "恢复少量生命。");
			potion.num = 5;
			potion.price = 10;
			bag[0] = potion;
			Item cloth = new Item(2001, "布衣", 1, 2, "朴素的布衣。");
			cloth.equipPos = 4;
			cloth.curDur = cloth.maxDur = 100;
			cloth.def = 5;
			bag[1] = cloth;
			cloth.place = 1;
			Item mercury = new Item(MERCURY, "刻印水银", 2, 3, "绑定物品时消耗。");
			mercury.place = 2;
			bag[2] = mercury;
			Item card = new Item(3001, "双倍经验符", 2, 4, "一小时内打怪经验加倍。");
			card.place = 3;
			card.expireType = 2;
			card.expire = card.limit = 3600;
			card.price = 10;
			bag[3] = card;
			Item sword = new Item(2002, "铁剑", 17, 1, "一把铁剑。");
			sword.curDur = 40;
			sword.maxDur = 100;
			sword.atk = 12;
			worn[0] = sword;
			titles.add(1);
			keys[0] = new int[] { 1, Skills.ID, 0, Skills.ID };
		}

		int free() {
			for (int i = 0; i < bag.length; i++) {
				if (bag[i] == null) {
					return i;
				}
			}
			return -1;
		}

		/** The item a quick key names: a horse by its lowId, others by their type; null when the bag has none. */
		Item keyed(int[] key) {
			for (Item i : bag) {
				if (i != null && (i.type == 7 ? i.low == key[1] : i.typeId == key[3])) {
					return i;
				}
			}
			return null;
		}

		/** Empties the item keys whose item the bag no longer holds. */
		void dropKeys() {
			for (int k = 0; k < keys.length; k++) {
				if (keys[k] != null && keys[k][0] == 0 && keyed(keys[k]) == null) {
					keys[k] = null;
				}
			}
		}

		Item byLow(int low) {
			for (Item[] l : new Item[][] { bag, worn }) {
				for (Item i : l) {
					if (i != null && i.low == low) {
						return i;
					}
				}
			}
			return null;
		}
	}

	private final GameServer server;
	private final Map<Role, Held> held = new HashMap<>();

	Items(GameServer server) {
		this.server = server;
		server.on(2503, (s, in) -> s.send(bag(held(s))));
		server.on(2515, this::sort);
		server.on(2505, this::use);
		server.on(2509, this::discard);
		server.on(2510, this::split);
		server.on(2531, this::bind);
		server.on(2601, this::setKey);
		server.on(2602, this::useKey);
		server.on(2512, this::detail);
		server.on(2529, this::repair);
		server.on(2038, this::attributes);
		server.on(2108, this::social);
		server.on(4061, this::arena);
		server.on(4006, this::titles);
		server.on(4002, this::wearTitle);
		server.on(4004, this::titleDetail);
		server.on(4008, this::dropTitle);
		server.on(2535, this::expire);
		server.on(2538, this::renew);
		server.on(4482, this::rideOff);
	}

	/** What the role holds; a new role gets the starting items. */
	public synchronized Held held(Role r) {
		return held.computeIfAbsent(r, k -> new Held());
	}

	private Held held(Session s) {
		return held(s.role);
	}

	Msg bag(Held h) throws IOException {
		List<Item> all = new ArrayList<>();
		for (Item[] l : new Item[][] { h.bag, h.worn }) {
			for (Item i : l) {
				if (i != null) {
					all.add(i);
				}
			}
		}
		Msg m = new Msg(2504).b(h.bag.length).b(all.size());
		for (Item i : all) {
			i.write(m);
		}
		return m;
	}

	private void sort(Session s, Body in) throws IOException {
		Held h = held(s);
		List<Item> sorted = new ArrayList<>();
		for (Item i : h.bag) {
			if (i == null) {
				continue;
			}
			Item same = null;
			for (Item o : sorted) {
				if (o.typeId == i.typeId && o.type != 1 && o.binding == i.binding && o.expire == -1 && i.expire == -1) {
					same = o;
				}
			}
			if (same != null) {
				same.num += i.num;
			} else {
				sorted.add(i);
			}
		}
		sorted.sort((a, b) -> a.typeId - b.typeId);
		java.util.Arrays.fill(h.bag, null);
		for (Item i : sorted) {
			i.place = sorted.indexOf(i);
			h.bag[i.place] = i;
		}
		s.send(bag(h));
	}

	private void use(Session s, Body in) throws IOException {
		in.readInt();
		int type = in.readByte();
		int place = in.readByte();
		use(s, held(s), type == 17 ? held(s).worn[place] : held(s).bag[place]);
	}

	private void use(Session s, Held h, Item i) throws IOException {
		if (i == null) {
			s.send(new Msg(2511).str("该物品已不存在"));
		} else if (i.type == 17) {
			int free = h.free();
			if (free < 0) {
				s.send(new Msg(2511).str("背包已满"));
				return;
			}
			takeOff(s, h, i, free);
			s.send(properties(s.account.id, s.role, h));
		} else if ((i.type & 15) == 1) {
			Item worn = h.worn[i.equipPos];
			if (worn != null) {
				int free = h.free();
				if (free < 0) {
					s.send(new Msg(2511).str("背包已满"));
					return;
				}
				takeOff(s, h, worn, free);
			}
			s.send(new Msg(2514).b(i.type).b(i.place).b(17).b(i.equipPos).b(i.binding));
			h.bag[i.place] = null;
			i.type = 17;
			i.place = i.equipPos;
			h.worn[i.place] = i;
			s.send(properties(s.account.id, s.role, h));
		} else if (i.type == 7) {
			i.rider = 1 - i.rider;
			s.send(i.rider == 1 ? new Msg(4481).i(s.account.id).b(HORSE_SPEED).s(1).s(0).i(i.low).i(i.high)
					: new Msg(4483).i(s.account.id).b(SPEED));
		} else if (i.expire == 0) {
			h.offer = new int[] { i.low, i.limit, i.price };
			s.send(new Msg(2537).i(i.low).i(i.high).i(h.offer[1]).i(h.offer[2]));
		} else {
			useUp(s, h, i, 1);
		}
	}

	private void takeOff(Session s, Held h, Item i, int free) throws IOException {
		s.send(new Msg(2514).b(17).b(i.place).b(1).b(free).b(i.binding));
		h.worn[i.place] = null;
		i.type = 1;
		i.place = free;
		h.bag[free] = i;
	}

	/** Takes n of a stack: 2508 when none is left, else 2507. */
	void useUp(Session s, Held h, Item i, int n) throws IOException {
		i.num -= n;
		if (i.num <= 0) {
			h.bag[i.place] = null;
			s.send(new Msg(2508).b(0).b(i.place));
			h.dropKeys();
		} else {
			s.send(new Msg(2507).i(i.typeId).i(i.low).b(i.place).b(n));
		}
	}

	private void rideOff(Session s, Body in) throws IOException {
		in.readInt();
		for (Item i : held(s).bag) {
			if (i != null && i.rider == 1) {
				i.rider = 0;
				s.send(new Msg(4483).i(s.account.id).b(SPEED));
			}
		}
	}

	private void discard(Session s, Body in) throws IOException {
		in.readInt();
		int place = in.readByte();
		Held h = held(s);
		if (h.bag[place] != null) {
			h.bag[place] = null;
			s.send(new Msg(2508).b(0).b(place));
		}
	}

	private void split(Session s, Body in) throws IOException {
		in.readInt();
		Held h = held(s);
		Item i = h.bag[in.readByte()];
		int n = in.readByte();
		int free = h.free();
		if (free < 0) {
			s.send(new Msg(2511).str("背包已满"));
		} else if (i == null || n <= 0 || n >= i.num) {
			s.send(new Msg(2511).str("分拆数量不正确"));
		} else {
			useUp(s, h, i, n);
			Item part = i.copy();
			part.num = n;
			part.binding = i.binding;
			part.place = free;
			h.bag[free] = part;
			s.send(part.write(new Msg(2502).b(2)));
		}
	}

	private void bind(Session s, Body in) throws IOException {
		in.readInt();
		Held h = held(s);
		Item i = h.bag[in.readByte()];
		int typeId = in.readInt();
		Item mercury = null;
		for (Item o : h.bag) {
			if (o != null && o.typeId == typeId && o != i) {
				mercury = o;
			}
		}
		if (i == null || i.binding == BOUND) {
			s.send(new Msg(2511).str("该物品已绑定"));
		} else if (mercury == null || typeId != MERCURY) {
			s.send(new Msg(2511).str("没有刻印水银"));
		} else {
			i.binding = BOUND;
			s.send(i.write(new Msg(2504).b(0).b(1)));
			useUp(s, h, mercury, 1);
		}
	}

	private void setKey(Session s, Body in) throws IOException {
		in.readInt();
		int slot = in.readByte();
		int type = in.readByte();
		int low = in.readInt();
		Held h = held(s);
		Item i = h.byLow(low);
		int[] key = { type, low, in.readInt(), i != null ? i.typeId : low };
		h.keys[slot] = java.util.Arrays.equals(key, h.keys[slot]) || i == null && (type == 0 || low == 0) ? null : key;
		if (type == 1 && h.keys[slot] != null) {
			server.skills.key(s, slot, low);
		}
	}

	/** Writes SHORTCUTS. */
	void shortcuts(Msg m, Role r) throws IOException {
		Held h = held(r);
		h.dropKeys();
		int n = 0;
		for (int[] key : h.keys) {
			n += key != null ? 1 : 0;
		}
		m.b(n);
		for (int k = 0; k < h.keys.length; k++) {
			int[] key = h.keys[k];
			Item i = key != null && key[0] == 0 ? h.keyed(key) : null;
			if (i != null) {
				m.b(k).b(0).s(i.low & 0xffff).i(i.type == 7 ? i.low : i.typeId).i(key[2]).b(i.type);
				if (i.type == 7) {
					m.b(i.rider);
				} else {
					m.s(Craft.count(h, i.typeId));
				}
			} else if (key != null) {
				server.skills.shortcut(m.b(k), r, key[1]);
			}
		}
	}

	private void useKey(Session s, Body in) throws IOException {
		in.readInt();
		Held h = held(s);
		int[] key = h.keys[in.readByte()];
		if (key == null || key[0] != 0) {
			return;
		}
		for (Item i : h.bag) {
			if (i != null && i.typeId == key[3]) {
				use(s, h, i);
				return;
			}
		}
		s.send(new Msg(2511).str("该物品已不存在"));
	}

	private void detail(Session s, Body in) throws IOException {
		in.readInt();
		int owner = in.readInt();
		int typeId = in.readInt();
		String text = "";
		for (Session o : server.world.players()) {
			Held h = held(o);
			for (Item[] l : new Item[][] { h.bag, h.worn }) {
				for (Item i : l) {
					if (i != null && i.typeId == typeId) {
						text = i.text;
					}
				}
			}
		}
		s.send(new Msg(2513).i(owner).i(typeId).str(text));
	}

	private void repair(Session s, Body in) throws IOException {
		in.readInt();
		int mode = in.readByte();
		int type = in.readByte();
		int place = in.readByte();
		Held h = held(s);
		List<Item> items = new ArrayList<>();
		if (mode == 1) {
			items.add(type == 17 ? h.worn[place] : h.bag[place]);
		} else {
			for (Item i : h.worn) {
				if (i != null && i.curDur < i.maxDur) {
					items.add(i);
				}
			}
		}
		int cost = 0;
		for (Item i : items) {
			cost += i.maxDur - i.curDur;
		}
		if (cost > h.silver) {
			s.send(new Msg(2511).str("银两不足"));
			return;
		}
		for (Item i : items) {
			i.curDur = i.maxDur;
			s.send(new Msg(2528).b(i.type).b(i.place).s(i.curDur));
		}
		h.silver -= cost;
		s.send(new Msg(2501).i(-cost));
	}

	/** The session of the player with the object id, or null. */
	private Session player(int id) {
		for (Session o : server.world.players()) {
			if (o.account.id == id && o.role != null) {
				return o;
			}
		}
		return null;
	}

	private Msg properties(int id, Role r, Held h) throws IOException {
		int atk = 10, def = 5;
		for (Item i : h.worn) {
			if (i != null) {
				atk += i.atk;
				def += i.def;
			}
		}
		return new Msg(2039).i(id).s(atk).s(def).s(5).s(20).s(20).s(360).s(0).s(0).s(0).b(0).b(0).s(0).s(100).s(100)
				.s(50).s(50).i(0).i(100).b(r.level);
	}

	private void attributes(Session s, Body in) throws IOException {
		Session o = player(in.readInt());
		if (o != null) {
			s.send(properties(o.account.id, o.role, held(o)));
		}
	}

	private void social(Session s, Body in) throws IOException {
		Session o = player(in.readInt());
		if (o != null) {
			Guilds.Guild g = server.guilds.of(o.role);
			s.send(new Msg(2109).i(o.account.id).str(titleName(held(o).title)).str(g == null ? "0" : g.name)
					.b(g == null ? 0 : g.positions.get(o.role)).i(0).i(0));
		}
	}

	private void arena(Session s, Body in) throws IOException {
		Session o = player(in.readInt());
		if (o == null) {
			return;
		}
		Held h = held(o);
		List<Item> worn = new ArrayList<>();
		for (Item i : h.worn) {
			if (i != null) {
				worn.add(i);
			}
		}
		Msg m = new Msg(4062).i(o.account.id).b(0).i(0).i(0).i(0).i(0).i(0).b(worn.size());
		for (Item i : worn) {
			i.write(m);
		}
		s.send(m.b(o.role.suiteId).b(o.role.profession));
	}

	static String titleName(int id) {
		for (Object[] t : TITLES) {
			if ((Integer) t[0] == id) {
				return (String) t[2];
			}
		}
		return "0";
	}

	private void titles(Session s, Body in) throws IOException {
		in.readInt();
		int type = in.readByte();
		Held h = held(s);
		List<Object[]> l = new ArrayList<>();
		for (Object[] t : TITLES) {
			if ((Integer) t[1] == type) {
				l.add(t);
			}
		}
		Msg m = new Msg(4007).b(type).b(l.size());
		for (Object[] t : l) {
			boolean earned = h.titles.contains(t[0]);
			m.s((Integer) t[0]).str((String) t[2]).b(earned ? 1 : 0);
			if (earned) {
				m.b(0);
			}
		}
		s.send(m);
	}

	private void wearTitle(Session s, Body in) throws IOException {
		in.readInt();
		int id = in.readShort();
		Held h = held(s);
		if (h.titles.contains(id)) {
			h.title = id;
			s.send(new Msg(4001).b(1).s(id).str(titleName(id)));
			showTitle(s, id);
		} else {
			s.send(new Msg(4001).b(0));
		}
	}

	private void titleDetail(Session s, Body in) throws IOException {
		in.readInt();
		int id = in.readShort();
		for (Object[] t : TITLES) {
			if ((Integer) t[0] == id) {
				s.send(new Msg(4005).b(1).str((String) t[3]));
				return;
			}
		}
		s.send(new Msg(4005).b(0));
	}

	private void dropTitle(Session s, Body in) throws IOException {
		in.readInt();
		Held h = held(s);
		s.send(new Msg(4009).b(h.title != 0 ? 1 : 0));
		h.title = 0;
		showTitle(s, 0);
	}

	/** 4003: the title of s's role (0 none) to the other players on its map. */
	private void showTitle(Session s, int id) throws IOException {
		for (Session o : server.world.others(s)) {
			Msg m = new Msg(4003).i(s.account.id).b(id != 0 ? 1 : 0);
			o.send(id != 0 ? m.str(titleName(id)) : m);
		}
	}

	private void expire(Session s, Body in) throws IOException {
		in.readInt();
		Item i = held(s).byLow(in.readInt());
		int high = in.readInt();
		if (i != null) {
			i.expire = 0;
			s.send(new Msg(2536).i(i.low).i(high).i(0));
		}
	}

	private void renew(Session s, Body in) throws IOException {
		in.readInt();
		Held h = held(s);
		Item i = h.byLow(in.readInt());
		if (i != null && h.offer != null && h.offer[0] == i.low && h.yuanbao >= h.offer[2]) {
			h.yuanbao -= h.offer[2];
			i.expire = h.offer[1];
			h.offer = null;
			s.send(new Msg(4408).i(h.yuanbao));
			s.send(new Msg(2536).i(i.low).i(i.high).i(i.expire));
		}
	}
}
