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
 * </pre>
 * A new role has one companion.
 */
public class Companions {
	/** The typeId of the item an expansion uses up. */
	public static final int EXPAND = 12001;

	/** A companion: the fields of the roster. */
	public static class Pet {
		public int id, icon = 1, satiety = 80, level = 1, suitId = 1, palette, quality, lingxing, evolution;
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
		Items.Item scroll = null;
		for (Items.Item i : h.bag) {
			if (i != null && i.typeId == EXPAND) {
				scroll = i;
			}
		}
		if (r.slots >= 8 || scroll == null) {
			s.send(new Msg(4607).str(r.slots >= 8 ? "伙伴栏已满8栏" : "没有伙伴扩展卷"));
			return;
		}
		server.items.useUp(s, h, scroll, 1);
		r.slots++;
		s.send(new Msg(4638).b(r.slots));
	}
}
