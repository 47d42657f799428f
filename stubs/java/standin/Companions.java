/*
 * Part of the stand-in for the game's server (GameServer): each role's companions, and what the
 * client asks of them.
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
 * 4603 the roster: int me → 4604: byte slots, byte n, n × {byte id, short icon, string name,
 *      byte satiety, byte out, short 0, short 0, byte level, byte suitId, byte palette} (PartnerList)
 * 4605 summon or recall: int me, byte id → 4606 to each player on the map: int me, byte id,
 *      byte suitId (0: recalled), [byte palette, string name, byte quality, byte lingxing,
 *      byte evolution when summoned]; the one summoned before goes back (PartnerList,
 *      ObjectManager.onCompanionState)
 * 4608 release: int me, byte id → 4609: byte id; the summoned one → 4607: string why
 * 4637 expand: int me; one 伙伴扩展卷 used up (2507/2508, Items) → 4638: byte slots;
 *      without one, or at 8 slots → 4607
 * 4610 attributes: int me, int owner, byte id → PROPS           (MyCanvas.addCompanionProperties)
 *      PROPS = 4611: int owner, byte id, string name, byte quality, byte lingxing, byte evolution,
 *      u8 level, string category, int exp, int expMax, byte personality, byte satiety,
 *      u16 growth, u16 energy, u16 energyMax, u16 vitality, u16 vitalityMax, byte suitId,
 *      byte palette
 * 2049 look at a player's: int me, int playerId, string name, byte type, int 0, int 0; type 4,
 *      the companion it has summoned → PROPS with its owner (the client opens the attributes
 *      read-only); none summoned, or the player gone → 2047: string why; handed on by Chat
 * 4618 rename: int me, byte id, string name; one 伙伴改名书 used up → 4627: byte id, string name
 *      (CompanionGerneralProperties); without one → 4607
 * 4617 rebirth: int me, byte id, byte kind (1, 2, 6: 初级, 中级, 高级还童药 used up); level 1,
 *      no experience; temperament (初级) and quality (初级, 中级) drawn again → PROPS; without
 *      the item → 4607
 * 4612 points: int me, byte id → POINTS = 4613: byte id, u8 free, short lingxing%, short
 *      evolution%, int hp, int physAtk, int magicAtk, int physDef, int magicDef, u16 hit,
 *      u16 dodge, u16 crit, u16 antiCrit; each the base and GAIN for each point added
 * 4614 add points: int me, byte id, 9 × byte points → POINTS; more than the free ones → 4607
 * 4616 reset the points: int me, byte id; one 伙伴洗点药 used up, the points free again →
 *      POINTS; without one → 4607
 * 4622 equipment: int me, int owner, byte id → 4623: int owner, the attributes as in POINTS
 *      (int × 5, u16 × 4), byte n, n × PETITEM [ADDPROPS of type 25], byte skillSlots, byte n,
 *      n × {short id, byte level, byte trigger, short icon, string name}, byte suitId,
 *      byte palette                                                      (CompanionBagScreen)
 *      PETITEM = ITEM (Items) without the price and the category block, worn by the companion at
 *      its place 1-7: type 25 (its equipment, category 9, at its equipPos 1-5) or 26 (the 口粮
 *      at 7); physAtk and physDef add the equipment's ADDPROPS
 * 4624 equip: int me, byte type (9), byte place, byte id; the bag's companion equipment put on
 *      at its equipPos, what was worn there back in the bag's place → 4628: byte id, byte type,
 *      byte place, byte 25, byte equipPos; not companion equipment → 2511
 * 4639 the attributes again: int me, byte id → 4640: byte id, the attributes as in POINTS
 * 4601 feed: int me, byte id, byte place; the bag's equipment (category 1 or 9) used up, one
 *      more ration in the 口粮 at 7 and satiety +10 → 4602: byte id, PETITEM of the 口粮; then
 *      4607 saying so; not equipment → 4607
 * 4635 skill details: int me, byte id, short skillId → 4636: short skillId, string description
 * the services of 伙伴使者 (Npcs' 2803 with menu 71-76), for the summoned companion:
 *      71 forget a skill → FORGET = 2822: byte id, byte skillSlots, byte n, n × {short id,
 *           byte level, byte 0, short icon, string name}             (CompanionSkillForgetScreen)
 *      72 open a skill slot → SLOTS = 2821: byte id, byte skillSlots, byte n, n × {short id,
 *           byte level, byte 4, short icon, string name}                   (CompanionSkillScreen)
 *      73 evolve → EVOLVE = 2818: byte id, short icon, byte evolution, short bonus, short nextBonus,
 *           short success‱, int silver, byte evolution on failure       (CompanionJinghuaScreen)
 *      74 spirit → SPIRIT = 2817: byte id, short icon, byte lingxing, short lingqi, short 100,
 *           short bonus‱, short nextBonus‱, int silver                  (CompanionLingxingScreen)
 *      75 quality → QUALITY = 2820: byte id, short icon, byte quality     (CompanionPingzhiScreen)
 *      76 temperament → TEMPER = 2819: byte id, short icon, byte personality
 *                                                                      (CompanionTiaojiaoScreen)
 * 4626 evolve: int me, byte id, byte mode (0 normal, 1 luck, 2 kept); a 低/中/高级进化药 by the
 *      evolution (0-2, 3-5, 6-8), with luck a 进化幸运石 (success +20%), kept a 进化保级石 (no
 *      loss on failure), and 1000 silver (2501) → EVOLVE
 * 4625 spirit: int me, byte id; a 低/中/高级灵气药 by the lingxing and 500 silver; 50 lingqi, and
 *      at 100 the lingxing goes up → SPIRIT
 * 4621 quality: int me, byte id, byte mode (1 normal, 2 kept); a 伙伴洗品药 (a 保级洗品药 kept,
 *      which draws no lower quality) and 500 silver → QUALITY
 * 4620 temperament: int me, byte id; a 伙伴调教药 and 2000 silver → TEMPER
 * 4631 open a skill slot: int me, byte id; a 技能扩展石, up to 8 slots → 4632: byte id,
 *      byte skillSlots
 * 4633 forget a skill: int me, byte id, short skillId; a 技能遗忘果 → 4634: byte id, short skillId
 *      each without the item or the silver → 4607
 * </pre>
 * A new role has one companion.
 */
public class Companions {
	/** The typeId of the item an expansion uses up. */
	public static final int EXPAND = 12001;
	/** The typeIds of the items renaming, the three rebirths and resetting the points use up. */
	public static final int RENAME = 12002, REBIRTH = 12003, REBIRTH_MID = 12004, REBIRTH_HIGH = 12005,
			WASH = 12006;
	/** The typeIds of the items the services use up: 低, 中, 高级灵气药 and 进化药, the two
	 * 进化 stones, 伙伴洗品药, 保级洗品药 and 伙伴调教药. */
	public static final int SPIRIT = 12010, EVOLVE = 12013, LUCK_STONE = 12016, KEEP_STONE = 12017,
			QUALITY = 12018, QUALITY_KEPT = 12019, TEMPER = 12020;
	/** The typeId of the 口粮 feeding gives. */
	static final int RATION = 12030;
	/** The typeIds of the 技能扩展石 and the 技能遗忘果. */
	public static final int SLOT_STONE = 12021, FORGET = 12022;
	static final String[] GRADES = { "低级", "中级", "高级" };
	/** The attributes before points (hp, physAtk, magicAtk, physDef, magicDef, hit, dodge, crit,
	 * antiCrit), and what a point adds to each (as CompanionPointProperties shows it). */
	static final int[] BASE = { 300, 30, 30, 20, 20, 100, 100, 50, 50 }, GAIN = { 31, 9, 9, 22, 12, 2, 2, 3, 3 };

	/** A companion: the fields of the roster. */
	public static class Pet {
		public int id, icon = 1, satiety = 80, level = 1, suitId = 1, palette, quality = 1, lingxing, evolution,
				exp, personality = 1, free = 5, lingqi;
		public final int[] points = new int[9];
		public int skillSlots = 2;
		/** Its skills: {id, level, trigger, icon}, and their names and descriptions. */
		public final List<int[]> skills = new ArrayList<>();
		public final List<String[]> skillTexts = new ArrayList<>();
		/** What it wears at the places 1-7 (index 0-6). */
		public final Items.Item[] worn = new Items.Item[7];
		public boolean out;
		public String name;

		Pet(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A role's companions and slots. */
	public static class Roster {
		public final List<Pet> pets = new ArrayList<>();
		public int slots = 2;

		Roster() {
			Pet wolf = new Pet(1, "小狼");
			wolf.skills.add(new int[] { 1, 1, 0, 1 });
			wolf.skillTexts.add(new String[] { "撕咬", "扑上去咬一口，造成物理伤害。" });
			wolf.skills.add(new int[] { 2, 1, 1, 2 });
			wolf.skillTexts.add(new String[] { "狼嚎", "仰天长嚎，震慑周围的敌人。" });
			pets.add(wolf);
		}

		Pet pet(int id) {
			for (Pet p : pets) {
				if (p.id == id) {
					return p;
				}
			}
			return null;
		}
	}

	private final GameServer server;
	private final Map<Role, Roster> rosters = new HashMap<>();

	Companions(GameServer server) {
		this.server = server;
		server.on(4603, this::roster);
		server.on(4605, this::state);
		server.on(4608, this::release);
		server.on(4637, this::expand);
		server.on(4610, this::props);
		server.on(4618, this::rename);
		server.on(4617, this::rebirth);
		server.on(4612, this::points);
		server.on(4614, this::addPoints);
		server.on(4616, this::wash);
		server.on(4622, this::equipment);
		server.on(4624, this::equip);
		server.on(4639, this::again);
		server.on(4601, this::feed);
		server.on(4635, this::skill);
		server.on(4626, this::evolve);
		server.on(4625, this::spirit);
		server.on(4621, this::quality);
		server.on(4620, this::temper);
		server.on(4631, this::openSlot);
		server.on(4633, this::forget);
	}

	/** The first item of the type in the bag, or null. */
	static Items.Item find(Items.Held h, int typeId) {
		for (Items.Item i : h.bag) {
			if (i != null && i.typeId == typeId) {
				return i;
			}
		}
		return null;
	}

	/** The role's companions; a new role gets one. */
	public synchronized Roster roster(Role r) {
		return rosters.computeIfAbsent(r, k -> new Roster());
	}

	/** The skill {id, level, trigger, icon} of the role's companion with the id, or null. */
	synchronized int[] skill(Role r, int id) {
		for (Pet p : roster(r).pets) {
			for (int[] k : p.skills) {
				if (k[0] == id) {
					return k;
				}
			}
		}
		return null;
	}

	private void roster(Session s, Body in) throws IOException {
		Roster r = roster(s.role);
		Msg m = new Msg(4604).b(r.slots).b(r.pets.size());
		for (Pet p : r.pets) {
			m.b(p.id).s(p.icon).str(p.name).b(p.satiety).b(p.out ? 1 : 0).s(0).s(0).b(p.level).b(p.suitId).b(p.palette);
		}
		s.send(m);
	}

	private void state(Session s, Body in) throws IOException {
		in.readInt();
		Roster r = roster(s.role);
		Pet p = r.pet(in.readByte());
		if (p == null) {
			s.send(new Msg(4607).str("没有这个伙伴"));
			return;
		}
		boolean out = !p.out;
		for (Pet o : r.pets) {
			o.out = false;
		}
		p.out = out;
		for (Session o : server.world.players()) {
			if (o.role != null && o.role.mapId == s.role.mapId) {
				Msg m = new Msg(4606).i(s.account.id).b(p.id).b(out ? p.suitId : 0);
				if (out) {
					m.b(p.palette).str(p.name).b(p.quality).b(p.lingxing).b(p.evolution);
				}
				o.send(m);
			}
		}
	}

	private void release(Session s, Body in) throws IOException {
		in.readInt();
		Roster r = roster(s.role);
		Pet p = r.pet(in.readByte());
		if (p == null || p.out) {
			s.send(new Msg(4607).str(p == null ? "没有这个伙伴" : "请先收回伙伴"));
			return;
		}
		r.pets.remove(p);
		s.send(new Msg(4609).b(p.id));
	}

	private void expand(Session s, Body in) throws IOException {
		Roster r = roster(s.role);
		Items.Held h = server.items.held(s.role);
		Items.Item scroll = find(h, EXPAND);
		if (r.slots >= 8 || scroll == null) {
			s.send(new Msg(4607).str(r.slots >= 8 ? "伙伴栏已满8栏" : "没有伙伴扩展卷"));
			return;
		}
		server.items.useUp(s, h, scroll, 1);
		r.slots++;
		s.send(new Msg(4638).b(r.slots));
	}

	private Msg props(int owner, Pet p) throws IOException {
		return new Msg(4611).i(owner).b(p.id).str(p.name).b(p.quality).b(p.lingxing).b(p.evolution).b(p.level)
				.str("野兽").i(p.exp).i(p.level * 100).b(p.personality).b(p.satiety).s(100).s(100).s(100).s(100)
				.s(100).b(p.suitId).b(p.palette);
	}

	private void props(Session s, Body in) throws IOException {
		in.readInt();
		in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		s.send(p == null ? new Msg(4607).str("没有这个伙伴") : props(s.account.id, p));
	}

	/** 2049 of type 4 (Chat hands it on). */
	void lookUp(Session s, int id) throws IOException {
		for (Session o : server.world.players()) {
			if (o.account.id == id && o.role != null) {
				Pet p = out(o);
				s.send(p == null ? new Msg(2047).str("对方没有放出伙伴") : props(id, p));
				return;
			}
		}
		s.send(new Msg(2047).str("对方不在线"));
	}

	/**
	 * Uses up one item of the type for the pet, or answers 4607 naming it; tells whether it was
	 * there.
	 */
	private boolean use(Session s, Pet p, int typeId, String name) throws IOException {
		Items.Held h = server.items.held(s.role);
		Items.Item i = find(h, typeId);
		if (p == null || i == null) {
			s.send(new Msg(4607).str(p == null ? "没有这个伙伴" : "没有" + name));
			return false;
		}
		server.items.useUp(s, h, i, 1);
		return true;
	}

	private void rename(Session s, Body in) throws IOException {
		in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		String name = in.str();
		if (use(s, p, RENAME, "伙伴改名书")) {
			p.name = name;
			s.send(new Msg(4627).b(p.id).str(name));
		}
	}

	private void rebirth(Session s, Body in) throws IOException {
		in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		int kind = in.readByte();
		int item = kind == 1 ? REBIRTH : kind == 2 ? REBIRTH_MID : REBIRTH_HIGH;
		if (use(s, p, item, kind == 1 ? "初级还童药" : kind == 2 ? "中级还童药" : "高级还童药")) {
			java.util.Random random = new java.util.Random();
			p.level = 1;
			p.exp = 0;
			if (kind == 1) {
				p.personality = 1 + random.nextInt(5);
			}
			if (kind != 6) {
				p.quality = 1 + random.nextInt(6);
			}
			s.send(props(s.account.id, p));
		}
	}

	private Msg points(Pet p) throws IOException {
		return attributes(new Msg(4613).b(p.id).b(p.free).s(p.lingxing).s(p.evolution), p);
	}

	/** Writes the nine attributes, from the base, the points added and the equipment worn. */
	private Msg attributes(Msg m, Pet p) throws IOException {
		int[] worn = new int[9];
		for (Items.Item e : p.worn) {
			if (e != null) {
				worn[1] += e.atk;
				worn[3] += e.def;
			}
		}
		for (int i = 0; i < 9; i++) {
			int v = BASE[i] + GAIN[i] * p.points[i] + worn[i];
			if (i < 5) {
				m.i(v);
			} else {
				m.s(v);
			}
		}
		return m;
	}

	private void points(Session s, Body in) throws IOException {
		in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		s.send(p == null ? new Msg(4607).str("没有这个伙伴") : points(p));
	}

	private void addPoints(Session s, Body in) throws IOException {
		in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		int[] add = new int[9];
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			add[i] = in.readUnsignedByte();
			sum += add[i];
		}
		if (p == null || sum > p.free) {
			s.send(new Msg(4607).str(p == null ? "没有这个伙伴" : "没有这么多点数"));
			return;
		}
		p.free -= sum;
		for (int i = 0; i < 9; i++) {
			p.points[i] += add[i];
		}
		s.send(points(p));
	}

	private void wash(Session s, Body in) throws IOException {
		in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		if (use(s, p, WASH, "伙伴洗点药")) {
			for (int i = 0; i < 9; i++) {
				p.free += p.points[i];
				p.points[i] = 0;
			}
			s.send(points(p));
		}
	}

	/** The summoned companion, or null. */
	private Pet out(Session s) {
		for (Pet p : roster(s.role).pets) {
			if (p.out) {
				return p;
			}
		}
		return null;
	}

	/** Answers a choice of 伙伴使者's menu 71-76 with the panel of the summoned companion. */
	void service(Session s, int menuId) throws IOException {
		Pet p = out(s);
		if (p == null) {
			s.send(new Msg(4607).str("未放出宠物！"));
		} else {
			s.send(menuId == 71 ? skills(2822, p, 0) : menuId == 72 ? skills(2821, p, 4) : menuId == 73 ? evolve(p)
					: menuId == 74 ? spirit(p) : menuId == 75 ? quality(p) : temper(p));
		}
	}

	/** FORGET or SLOTS, the third byte of each skill given. */
	private Msg skills(int id, Pet p, int third) throws IOException {
		Msg m = new Msg(id).b(p.id).b(p.skillSlots).b(p.skills.size());
		for (int k = 0; k < p.skills.size(); k++) {
			int[] k4 = p.skills.get(k);
			m.s(k4[0]).b(k4[1]).b(third).s(k4[3]).str(p.skillTexts.get(k)[0]);
		}
		return m;
	}

	private Msg evolve(Pet p) throws IOException {
		return new Msg(2818).b(p.id).s(p.icon).b(p.evolution).s(p.evolution * 100).s(p.evolution * 100 + 100)
				.s(10000 - 1000 * p.evolution).i(1000).b(Math.max(0, p.evolution - 1));
	}

	private Msg spirit(Pet p) throws IOException {
		return new Msg(2817).b(p.id).s(p.icon).b(p.lingxing).s(p.lingqi).s(100).s(p.lingxing * 100)
				.s(p.lingxing * 100 + 100).i(500);
	}

	private Msg quality(Pet p) throws IOException {
		return new Msg(2820).b(p.id).s(p.icon).b(p.quality);
	}

	private Msg temper(Pet p) throws IOException {
		return new Msg(2819).b(p.id).s(p.icon).b(p.personality);
	}

	/**
	 * Takes the silver and one of each item type from the bag for a service, or answers 4607
	 * naming what is missing; tells whether they were there.
	 */
	private boolean pay(Session s, Pet p, int silver, int[] typeIds, String... names) throws IOException {
		Items.Held h = server.items.held(s.role);
		String missing = p == null ? "未放出宠物！" : h.silver < silver ? "银币不足！" : null;
		for (int k = 0; missing == null && k < typeIds.length; k++) {
			if (find(h, typeIds[k]) == null) {
				missing = "没有" + names[k];
			}
		}
		if (missing != null) {
			s.send(new Msg(4607).str(missing));
			return false;
		}
		for (int t : typeIds) {
			server.items.useUp(s, h, find(h, t), 1);
		}
		h.silver -= silver;
		s.send(new Msg(2501).i(-silver));
		return true;
	}

	/** The summoned companion, when it is the one of the id the client sent. */
	private Pet out(Session s, Body in) throws IOException {
		in.readInt();
		Pet p = out(s);
		return p != null && p.id == in.readByte() ? p : null;
	}

	private void evolve(Session s, Body in) throws IOException {
		Pet p = out(s, in);
		int mode = in.readByte();
		int grade = p == null ? 0 : Math.min(2, p.evolution / 3);
		int[] items = mode == 0 ? new int[] { EVOLVE + grade } : new int[] { EVOLVE + grade, mode == 1 ? LUCK_STONE : KEEP_STONE };
		if (pay(s, p, 1000, items, GRADES[grade] + "进化药", mode == 1 ? "进化幸运石" : "进化保级石")) {
			if (new java.util.Random().nextInt(10000) < 10000 - 1000 * p.evolution + (mode == 1 ? 2000 : 0)) {
				p.evolution++;
			} else if (mode != 2) {
				p.evolution = Math.max(0, p.evolution - 1);
			}
			s.send(evolve(p));
		}
	}

	private void spirit(Session s, Body in) throws IOException {
		Pet p = out(s, in);
		int grade = p == null ? 0 : Math.min(2, p.lingxing / 3);
		if (pay(s, p, 500, new int[] { SPIRIT + grade }, GRADES[grade] + "灵气药")) {
			p.lingqi += 50;
			if (p.lingqi >= 100) {
				p.lingqi = 0;
				p.lingxing++;
			}
			s.send(spirit(p));
		}
	}

	private void quality(Session s, Body in) throws IOException {
		Pet p = out(s, in);
		boolean kept = in.readByte() == 2;
		if (pay(s, p, 500, new int[] { kept ? QUALITY_KEPT : QUALITY }, kept ? "保级洗品药" : "伙伴洗品药")) {
			int low = kept ? p.quality : 1;
			p.quality = low + new java.util.Random().nextInt(7 - low);
			s.send(quality(p));
		}
	}

	private void temper(Session s, Body in) throws IOException {
		Pet p = out(s, in);
		if (pay(s, p, 2000, new int[] { TEMPER }, "伙伴调教药")) {
			p.personality = 1 + new java.util.Random().nextInt(5);
			s.send(temper(p));
		}
	}

	private void equipment(Session s, Body in) throws IOException {
		in.readInt();
		int owner = in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		if (p == null || owner != s.account.id) {
			s.send(new Msg(4607).str("没有这个伙伴"));
			return;
		}
		Msg m = attributes(new Msg(4623).i(owner), p);
		int n = 0;
		for (Items.Item e : p.worn) {
			n += e != null ? 1 : 0;
		}
		m.b(n);
		for (Items.Item e : p.worn) {
			if (e != null) {
				write(m, e);
			}
		}
		m.b(p.skillSlots).b(p.skills.size());
		for (int k = 0; k < p.skills.size(); k++) {
			int[] k4 = p.skills.get(k);
			m.s(k4[0]).b(k4[1]).b(k4[2]).s(k4[3]).str(p.skillTexts.get(k)[0]);
		}
		s.send(m.b(p.suitId).b(p.palette));
	}

	private void skill(Session s, Body in) throws IOException {
		in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		int id = in.readShort();
		for (int k = 0; p != null && k < p.skills.size(); k++) {
			if (p.skills.get(k)[0] == id) {
				s.send(new Msg(4636).s(id).str(p.skillTexts.get(k)[1]));
				return;
			}
		}
		s.send(new Msg(4607).str("没有这个技能"));
	}

	/** PETITEM: an item the companion wears. */
	private static Msg write(Msg m, Items.Item e) throws IOException {
		m.i(e.low).i(e.high).i(e.typeId).str(e.name).b(e.num).b(e.quality).b(e.place).b(e.useLevel).b(e.type)
				.b(e.binding).b(e.profession).b(e.expireType).i(e.expire);
		return e.type == 25 ? e.props(m) : m;
	}

	private void equip(Session s, Body in) throws IOException {
		in.readInt();
		int type = in.readByte();
		int place = in.readByte();
		Pet p = roster(s.role).pet(in.readByte());
		Items.Held h = server.items.held(s.role);
		Items.Item i = place >= 0 && place < h.bag.length ? h.bag[place] : null;
		if (p == null || i == null || (i.type & 15) != 9 || i.equipPos < 1 || i.equipPos > 5) {
			s.send(new Msg(2511).str("此物品非伙伴装备类型，不能装备"));
			return;
		}
		Items.Item off = p.worn[i.equipPos - 1];
		h.bag[place] = off;
		if (off != null) {
			off.type = type;
			off.place = place;
		}
		p.worn[i.equipPos - 1] = i;
		i.type = 25;
		i.place = i.equipPos;
		s.send(new Msg(4628).b(p.id).b(type).b(place).b(25).b(i.equipPos));
	}

	private void again(Session s, Body in) throws IOException {
		in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		s.send(p == null ? new Msg(4607).str("没有这个伙伴") : attributes(new Msg(4640).b(p.id), p));
	}

	private void feed(Session s, Body in) throws IOException {
		in.readInt();
		Pet p = roster(s.role).pet(in.readByte());
		int place = in.readByte();
		Items.Held h = server.items.held(s.role);
		Items.Item i = place >= 0 && place < h.bag.length ? h.bag[place] : null;
		if (p == null || i == null || (i.type & 15) != 1 && (i.type & 15) != 9) {
			s.send(new Msg(4607).str("只能喂食装备"));
			return;
		}
		server.items.useUp(s, h, i, i.num);
		if (p.worn[6] == null) {
			p.worn[6] = new Items.Item(RATION, "口粮", 26, 1, "伙伴的口粮。");
			p.worn[6].place = 7;
			p.worn[6].num = 0;
		}
		p.worn[6].num++;
		p.satiety = Math.min(100, p.satiety + 10);
		s.send(write(new Msg(4602).b(p.id), p.worn[6]));
		s.send(new Msg(4607).str("喂食成功，饱食度" + p.satiety));
	}

	private void openSlot(Session s, Body in) throws IOException {
		Pet p = out(s, in);
		if (p != null && p.skillSlots >= 8) {
			s.send(new Msg(4607).str("技能格已满"));
		} else if (use(s, p, SLOT_STONE, "技能扩展石")) {
			p.skillSlots++;
			s.send(new Msg(4632).b(p.id).b(p.skillSlots));
		}
	}

	private void forget(Session s, Body in) throws IOException {
		Pet p = out(s, in);
		int id = in.readShort();
		int k = 0;
		while (p != null && k < p.skills.size() && p.skills.get(k)[0] != id) {
			k++;
		}
		if (p != null && k == p.skills.size()) {
			s.send(new Msg(4607).str("没有这个技能"));
		} else if (use(s, p, FORGET, "技能遗忘果")) {
			p.skills.remove(k);
			p.skillTexts.remove(k);
			s.send(new Msg(4634).b(p.id).s(id));
		}
	}
}
