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
 * </pre>
 * A new role has one companion.
 */
public class Companions {
	/** The typeId of the item an expansion uses up. */
	public static final int EXPAND = 12001;
	/** The typeIds of the items renaming, the three rebirths and resetting the points use up. */
	public static final int RENAME = 12002, REBIRTH = 12003, REBIRTH_MID = 12004, REBIRTH_HIGH = 12005,
			WASH = 12006;
	/** The attributes before points (hp, physAtk, magicAtk, physDef, magicDef, hit, dodge, crit,
	 * antiCrit), and what a point adds to each (as CompanionPointProperties shows it). */
	static final int[] BASE = { 300, 30, 30, 20, 20, 100, 100, 50, 50 }, GAIN = { 31, 9, 9, 22, 12, 2, 2, 3, 3 };

	/** A companion: the fields of the roster. */
	public static class Pet {
		public int id, icon = 1, satiety = 80, level = 1, suitId = 1, palette, quality = 1, lingxing, evolution,
				exp, personality = 1, free = 5;
		public final int[] points = new int[9];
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
			pets.add(new Pet(1, "小狼"));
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

	/** Writes the nine attributes, from the base and the points added. */
	private Msg attributes(Msg m, Pet p) throws IOException {
		for (int i = 0; i < 9; i++) {
			int v = BASE[i] + GAIN[i] * p.points[i];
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
}
