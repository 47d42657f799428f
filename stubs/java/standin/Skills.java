/*
 * Part of the stand-in for the game's server (GameServer): each role's skills, its skill points,
 * and the skill keys of its quick bar.
 */
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 2212 the skills: int me → 2213: byte free points, byte 1, {int 1001, byte level, byte 5 max,
 *      byte 0, string name, short icon 1}                                     (SkillModel.handle)
 * 2217 a skill's detail: int me, int skillId → 2218: int skillId, string text   (SkillModel.handle)
 * 2214 level up: int me, int skillId, byte 1; a free point goes to the skill → 2215: int skillId,
 *      byte level, byte free points; then 2604: int skillId, short range 100, short mp of the
 *      level (MyCanvas.updateAutoShortcut); no point left or at the top → 2219: string reason
 * a skill key set (2601 of type 1, Items) → 2603: byte slot, byte 1, short icon 1 (a companion's
 *      skill: its icon), int skillId, byte 1 damage, short displayId 1 (a companion's skill: 2),
 *      byte 1 aim at enemies, short range 100, byte 1 single, short mp of the level (a companion's
 *      skill: 0)                                                          (MyCanvas.settingShortcut)
 * a skill key in SHORTCUTS (in 2019, Items), after its int highId 0: the fields of 2603 from the
 *      byte 1 damage, with a short 0 chant after the displayId                 (QuickItemKey.handle)
 * </pre>
 * A role's one skill, 1001, costs 5 mp a level (Fight takes it); each level the role gains brings
 * a free point.
 */
public class Skills {
	static final int ID = 1001, MAX = 5;
	static final String NAME = "重击";

	private final GameServer server;
	/** A role's {skill level, free points}. */
	private final Map<Role, int[]> skills = new HashMap<>();

	Skills(GameServer server) {
		this.server = server;
		server.on(2212, this::list);
		server.on(2217, this::detail);
		server.on(2214, this::levelUp);
	}

	synchronized int[] of(Role r) {
		return skills.computeIfAbsent(r, k -> new int[] { 1, 0 });
	}

	/** The mp skill 1001 costs the role. */
	int mp(Role r) {
		return 5 * of(r)[0];
	}

	private void list(Session s, Body in) throws IOException {
		int[] k = of(s.role);
		s.send(new Msg(2213).b(k[1]).b(1).i(ID).b(k[0]).b(MAX).b(0).str(NAME).s(1));
	}

	private void detail(Session s, Body in) throws IOException {
		in.readInt();
		s.send(new Msg(2218).i(in.readInt()).str("以兵刃重击敌人，造成两倍伤害。"));
	}

	private void levelUp(Session s, Body in) throws IOException {
		in.readInt();
		int id = in.readInt();
		int[] k = of(s.role);
		if (id != ID || k[1] <= 0 || k[0] >= MAX) {
			s.send(new Msg(2219).str("技能点不足"));
			return;
		}
		k[0]++;
		k[1]--;
		s.send(new Msg(2215).i(ID).b(k[0]).b(k[1]));
		s.send(new Msg(2604).i(ID).s(100).s(mp(s.role)));
	}

	/** Sends 2603 of a skill key the client set, the role's skill or its companion's. */
	void key(Session s, int slot, int id) throws IOException {
		int[] pet = id != ID ? server.companions.skill(s.role, id) : null;
		s.send(new Msg(2603).b(slot).b(1).s(pet != null ? pet[3] : 1).i(id).b(1).s(pet != null ? 2 : 1)
				.b(1).s(100).b(1).s(pet != null ? 0 : mp(s.role)));
	}

	/** Writes a skill key of SHORTCUTS after its slot. */
	void shortcut(Msg m, Role r, int id) throws IOException {
		int[] pet = id != ID ? server.companions.skill(r, id) : null;
		m.b(1).s(pet != null ? pet[3] : 1).i(id).i(0).b(1).s(pet != null ? 2 : 1).s(0).b(1).s(100).b(1)
				.s(pet != null ? 0 : mp(r));
	}
}
