/*
 * Part of the stand-in for the game's server (GameServer): the monsters on the maps, the fights
 * with them, experience and levels, the PK mode, and death and relive.
 */
package standin;

import java.io.IOException;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 2201 use a skill: int me, int skillId (5001 the normal attack, 1001), int targetId, short x,
 *      short y; a living monster on the role's map is hit for the role's attack (20 + 10 × level,
 *      twice that with 1001):
 *      → 2202: int me, int skillId, int 1, short displayId, byte 1, int targetId
 *                                                          (ObjectManager.onObjectStartSpellSkill)
 *      → 2203: int me, short displayId, byte 1, {int targetId, short damage}, byte 0, byte 0
 *                                                                       (MyCanvas.onObjSpellDmg)
 *      → 2031: int targetId, short 1, int hp                          (ObjectManager.onCurrentHpMp)
 *      → with 1001: 2207: byte 1, byte 1, {int 1001, int 3000 ms cool-down}; 2031: int me,
 *        short 4, int mp less the skill's cost (Skills)                         (MyCanvas.handle)
 *      a monster killed → 2021: int id, byte 3 dead (ObjectManager.onObjectState); Quests, Team and
 *        Battlefields told; 2033: int
 *        exp gained, int exp left after the levels it brings, 100 × level each
 *        (MyRole.onPlayerAddExp); and for each of those levels 2034: int me, byte level,
 *        int expMax, byte 1 skill point (a free point in Skills)                (MyCanvas.handle)
 *      a monster left alive hits back for its attack: 2203 of it on the role, 2031 of the role's hp;
 *        the role's hp run out → 2021: int me, byte 3; 2042: int 0 silver lost, short 1 free
 *        relive, string killer, byte 0 items lost                      (MyCanvas.onPlayerDeadInfo);
 *        Battlefields told
 * 2043 relive: int me, byte type; a dead role gets its hp back → 2021: int me, byte 1 standing;
 *      2031: int me, short 1, int hp; then type 1: 2122: short x, short y where it fell
 *      (MyRole.onReliveSameMapPos); type 2: CHANGE (Travel) to the first map's start
 *      the rival of an arena fight: Arena
 * 2073 PK mode: int me, byte mode → 2074: byte mode, byte 1 changed; byte 2 and the old mode when
 *      the mode is not 0..2                                                     (MyCanvas.handle)
 * </pre>
 */
public class Fight {
	/** The monsters: {mapId, cellX, cellY, level, hp, attack, experience}, and their names. */
	static final int[][] MONSTERS = { { 1, 13, 7, 1, 50, 10, 120 }, { 1, 4, 7, 5, 5000, 150, 500 } };
	static final String[] NAMES = { "野狼", "虎王" };
	/** A monster's id is 300 000 001 + its index. */
	static final int FIRST = 300000001;

	private final GameServer server;

	Fight(GameServer server) {
		this.server = server;
		for (int i = 0; i < MONSTERS.length; i++) {
			int[] m = MONSTERS[i];
			Thing t = new Thing(FIRST + i, m[0], m[1], m[2], NAMES[i], 1);
			t.level = m[3];
			t.hp = t.hpMax = m[4];
			server.world.things.add(t);
		}
		server.on(2201, this::skill);
		server.on(2043, this::relive);
		server.on(2073, this::pkMode);
	}

	private void skill(Session s, Body body) throws IOException {
		int me = body.readInt();
		int skillId = body.readInt();
		int target = body.readInt();
		if (server.arena.hit(s, skillId, target)) {
			return;
		}
		Thing t = server.world.thing(target);
		Role r = s.role;
		if (t == null || !t.isMonster() || t.mapId != r.mapId || t.hp <= 0 || r.hp <= 0) {
			return;
		}
		int display = skillId == 1001 ? 1 : 0;
		int damage = Math.min(t.hp, (20 + 10 * r.level) * (skillId == 1001 ? 2 : 1));
		t.hp -= damage;
		s.send(new Msg(2202).i(me).i(skillId).i(1).s(display).b(1).i(t.id));
		s.send(new Msg(2203).i(me).s(display).b(1).i(t.id).s(damage).b(0).b(0));
		s.send(new Msg(2031).i(t.id).s(1).i(t.hp));
		if (skillId == 1001) {
			r.mp -= server.skills.mp(r);
			s.send(new Msg(2207).b(1).b(1).i(1001).i(3000));
			s.send(new Msg(2031).i(me).s(4).i(r.mp));
		}
		int[] m = MONSTERS[t.id - FIRST];
		if (t.hp == 0) {
			server.world.things.remove(t);
			s.send(new Msg(2021).i(t.id).b(3));
			server.quests.killed(s, t.id - FIRST);
			server.team.killed(s);
			server.battlefields.fought(s, false);
			int level = r.level;
			for (r.exp += m[6]; r.exp >= 100 * r.level; r.level++) {
				r.exp -= 100 * r.level;
			}
			s.send(new Msg(2033).i(m[6]).i(r.exp));
			while (level < r.level) {
				level++;
				server.skills.of(r)[1]++;
				s.send(new Msg(2034).i(me).b(level).i(100 * level).b(1));
			}
			return;
		}
		r.hp = Math.max(0, r.hp - m[5]);
		s.send(new Msg(2203).i(t.id).s(0).b(1).i(me).s(m[5]).b(0).b(0));
		s.send(new Msg(2031).i(me).s(1).i(r.hp));
		if (r.hp == 0) {
			s.send(new Msg(2021).i(me).b(3));
			s.send(new Msg(2042).i(0).s(1).str(t.name).b(0));
			server.battlefields.fought(s, true);
		}
	}

	private void relive(Session s, Body body) throws IOException {
		int me = body.readInt();
		int type = body.readByte();
		Role r = s.role;
		if (r.hp > 0) {
			return;
		}
		r.hp = 100;
		s.send(new Msg(2021).i(me).b(1));
		s.send(new Msg(2031).i(me).s(1).i(r.hp));
		if (type == 1) {
			s.send(new Msg(2122).s(r.cellX * 16 + 8).s(r.cellY * 16 + 8));
		} else {
			server.travel.change(s, 1, 10, 10);
		}
	}

	private void pkMode(Session s, Body body) throws IOException {
		body.readInt();
		int mode = body.readByte();
		if (mode < 0 || mode > 2) {
			s.send(new Msg(2074).b(s.role.pkMode).b(2));
			return;
		}
		s.role.pkMode = mode;
		s.send(new Msg(2074).b(mode).b(1));
	}
}
