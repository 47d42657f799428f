/*
 * Part of the stand-in for the game's server (GameServer): the quests it offers, each role's
 * progress in them, and the activities guide.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named).
 * A quest's state: 2 offered, 1 accepted, 3 done (to hand in); a handed-in quest is offered no more.
 * GOAL: string text, int mapId, string mapName, short cellX, short cellY. AWARDS: byte 3, {byte 1
 * silver, short silver}, 2 × {byte 7 a reward to choose, short icon, int id, string name, byte
 * quality, byte useLevel, byte type, byte profession, byte num} (GameItem.readTaskItem).
 * <pre>
 * 2802 (Npcs' talk): the giver's menu line for a quest not handed in: int taskId, byte mainType,
 *      string name, byte level, byte state                           (MyCanvas.onTalkWithNpc)
 * 2803 (Npcs' menu) a quest's menu id → 2812: int taskId, byte mainType, short taskType 1 (kill),
 *      string name, byte level, byte state, string description, AWARDS, byte 1, int mapId, short x,
 *      short y (the monster), int mapId, short x, short y (the giver)        (TaskDetailModel)
 * 2951 accept: int me, int taskId; an offered quest becomes accepted
 * 2954 the current quests: int me → 2955: byte n, n × {int taskId, byte mainType, string name,
 *      byte level, byte state}                                                 (TaskListModel)
 * 2967 the acceptable quests: int me → 2968: short n, n × {byte mainType, string name, byte level,
 *      int npcMapId, short npcX, short npcY}                                   (TaskListModel)
 * 2956 a quest's goals: int me, int taskId → 2957: byte 1, GOAL (the monster), byte done, [GOAL
 *      (the giver)]                                                            (TaskListModel)
 * 2958 a quest's detail: int me, int npcId, int taskId → 2959: byte done, int taskId, byte
 *      mainType, string name, byte level, byte state, string description, byte 1, {byte 1 kill,
 *      byte state, string monster, byte killed, byte total, int mapId, string mapName, short x,
 *      short y}, byte done, [GOAL (the giver)], AWARDS                         (TaskDetailModel)
 * a monster killed (Fight) → for an accepted quest on it, 2962: string name, byte killed, byte
 *      total (MyCanvas.taskHitMonterDisplay); at the total, 2969: int taskId      (MyCanvas.handle)
 * 2960 a reward's detail: int me, int id → 2961: int id, short icon, string name, byte quality,
 *      byte useLevel, byte type, byte binding, byte profession, int price, string text
 *                                                                   (MyCanvas.lookUpAwardItem)
 * 2952 hand in: int me, int taskId, byte hasChoice, int itemId; a done quest with a reward chosen
 *      gives its silver → 2501: int silver (MyCanvas.onGainMoney), and the reward into the bag →
 *      2502: byte 3 got, ITEM (Items)                                     (MyCanvas.onGainItem)
 * 2953 give up: int me, int taskId; an accepted quest is offered again
 * 2963 a teammate's quests to share: int me, int mate → 2964: byte n, n × {int taskId, byte mainType,
 *      string name, byte level}: the quest, when the mate is in the asker's team (Team) and has
 *      it accepted, and it is offered to the asker                               (TaskListModel)
 * 2965 take a shared quest: int me, int mate, int taskId; a quest 2963 offers becomes accepted →
 *      2966: int taskId                                                          (TaskListModel)
 * 2127 the activities of a tab: int me, byte tab (1..3) → 2128: byte tab, byte n, n × {int id,
 *      string name, byte minLevel, byte maxLevel, int mapId, short npcX, short npcY, [tab 3: byte
 *      refresh]}                                                               (ThingsToDoScreen)
 * 2129 an activity's detail: int me, int id → 2130: int id, string detail (time,level,purpose,output)
 *                                                                              (ThingsToDoScreen)
 * </pre>
 */
public class Quests {
	/** The quest: its id, main type, level, giver (an NPC index of Npcs), the monster (an index of
	 * Fight) and how many to kill, and the silver it gives. */
	static final int ID = 1001, TYPE = 1, LEVEL = 1, GIVER = 0, MONSTER = 0, TOTAL = 1, SILVER = 100;
	static final String NAME = "野狼之患", TEXT = "村外的野狼伤了不少村民，去除掉一只野狼吧。";
	/** The rewards to choose from: {id (an item type), icon, num}, names and texts. */
	static final int[][] CHOICES = { { 1001, 1, 2 }, { 1002, 1, 1 } };
	static final String[] CHOICE_NAMES = { "金疮药", "回春丹" };
	static final String[] CHOICE_TEXTS = { "恢复少量生命。", "恢复大量生命。" };
	/** The activities: {id, tab, minLevel, maxLevel, mapId, npcX, npcY}, names and details (opening
	 * time, level, purpose, output: ThingsToDoScreen.addGameItemDetail splits them at commas). */
	static final int[][] ACTIVITIES = { { 1, 1, 1, 60, 1, 7, 7 }, { 2, 2, 1, 60, 2, 12, 15 }, { 3, 3, 5, 60, 1, 4, 7 } };
	static final String[] ACTIVITY_NAMES = { "每日答题", "野外狩猎", "虎王出世" };
	static final String[] DETAILS = { "全天,1-60级,向村长回答三道题,经验", "全天,1-60级,在野外狩猎野兽,银两",
			"每小时一次,5-60级,击败虎王,装备" };

	private final GameServer server;
	/** Accepted quests: {state, killed} by role id; the roles that handed it in. */
	private final Map<Integer, int[]> taken = new HashMap<>();
	private final Set<Integer> done = new HashSet<>();

	Quests(GameServer server) {
		this.server = server;
		server.on(2951, this::accept);
		server.on(2954, this::current);
		server.on(2967, this::acceptable);
		server.on(2956, this::goals);
		server.on(2958, this::detail);
		server.on(2952, this::handIn);
		server.on(2960, this::reward);
		server.on(2953, this::giveUp);
		server.on(2963, this::shared);
		server.on(2965, this::acceptShared);
		server.on(2127, this::activities);
		server.on(2129, (s, in) -> {
			in.readInt();
			int id = in.readInt();
			s.send(new Msg(2130).i(id).str(DETAILS[id - 1]));
		});
	}

	/** The quest's state for the role: 2, 1 or 3; 0 when handed in. */
	public synchronized int state(Role r) {
		int[] t = taken.get(r.id);
		return done.contains(r.id) ? 0 : t == null ? 2 : t[0];
	}

	/** Whether NPC index npc gives the role a menu line; then writes it. */
	boolean offers(Role r, int npc) {
		return npc == GIVER && state(r) != 0;
	}

	void menuLine(Role r, Msg m) throws IOException {
		m.i(ID).b(TYPE).str(NAME).b(LEVEL).b(state(r));
	}

	/** Answers the quest's menu entry. */
	void info(Session s) throws IOException {
		int[] p = Npcs.PLACES[GIVER], w = Fight.MONSTERS[MONSTER];
		s.send(awards(new Msg(2812).i(ID).b(TYPE).s(1).str(NAME).b(LEVEL).b(state(s.role)).str(TEXT)).b(1)
				.i(w[0]).s(w[1]).s(w[2]).i(p[0]).s(p[1]).s(p[2]));
	}

	private Msg awards(Msg m) throws IOException {
		m.b(1 + CHOICES.length).b(1).s(SILVER);
		for (int i = 0; i < CHOICES.length; i++) {
			m.b(7).s(CHOICES[i][1]).i(CHOICES[i][0]).str(CHOICE_NAMES[i]).b(0).b(1).b(2).b(0).b(CHOICES[i][2]);
		}
		return m;
	}

	/** The index of the reward of the id, or -1. */
	private static int choice(int id) {
		for (int i = 0; i < CHOICES.length; i++) {
			if (CHOICES[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	private void reward(Session s, Body in) throws IOException {
		in.readInt();
		int c = choice(in.readInt());
		if (c >= 0) {
			s.send(new Msg(2961).i(CHOICES[c][0]).s(CHOICES[c][1]).str(CHOICE_NAMES[c]).b(0).b(1).b(2).b(0).b(0).i(10)
					.str(CHOICE_TEXTS[c]));
		}
	}

	private Msg giverGoal(Msg m) throws IOException {
		int[] p = Npcs.PLACES[GIVER];
		return m.str("回复" + Npcs.NAMES[GIVER]).i(p[0]).str(Travel.NAMES[p[0] - 1]).s(p[1]).s(p[2]);
	}

	private synchronized void accept(Session s, Body in) throws IOException {
		in.readInt();
		if (in.readInt() == ID && state(s.role) == 2) {
			taken.put(s.role.id, new int[] { 1, 0 });
		}
	}

	private void current(Session s, Body in) throws IOException {
		int st = state(s.role);
		Msg m = new Msg(2955);
		s.send(st == 1 || st == 3 ? m.b(1).i(ID).b(TYPE).str(NAME).b(LEVEL).b(st) : m.b(0));
	}

	/** Whether the mate is in the role's team, has the quest accepted, and it is offered to the role. */
	private boolean shares(Session s, int mate) {
		List<Session> team = server.team.of(s);
		boolean shares = false;
		for (Session o : team == null ? new ArrayList<Session>() : team) {
			shares |= o.account.id == mate && state(o.role) == 1 && state(s.role) == 2;
		}
		return shares;
	}

	private void shared(Session s, Body in) throws IOException {
		in.readInt();
		Msg m = new Msg(2964);
		s.send(shares(s, in.readInt()) ? m.b(1).i(ID).b(TYPE).str(NAME).b(LEVEL) : m.b(0));
	}

	private synchronized void acceptShared(Session s, Body in) throws IOException {
		in.readInt();
		if (shares(s, in.readInt()) && in.readInt() == ID) {
			taken.put(s.role.id, new int[] { 1, 0 });
			s.send(new Msg(2966).i(ID));
		}
	}

	private void acceptable(Session s, Body in) throws IOException {
		int[] p = Npcs.PLACES[GIVER];
		Msg m = new Msg(2968);
		s.send(state(s.role) == 2 ? m.s(1).b(TYPE).str(NAME).b(LEVEL).i(p[0]).s(p[1]).s(p[2]) : m.s(0));
	}

	private void goals(Session s, Body in) throws IOException {
		int[] w = Fight.MONSTERS[MONSTER];
		Msg m = new Msg(2957).b(1).str(Fight.NAMES[MONSTER]).i(w[0]).str(Travel.NAMES[w[0] - 1]).s(w[1]).s(w[2]);
		s.send(state(s.role) == 3 ? giverGoal(m.b(1)) : m.b(0));
	}

	private synchronized void detail(Session s, Body in) throws IOException {
		int st = state(s.role);
		int[] t = taken.get(s.role.id), w = Fight.MONSTERS[MONSTER];
		Msg m = new Msg(2959).b(st == 3 ? 1 : 0).i(ID).b(TYPE).str(NAME).b(LEVEL).b(st).str(TEXT).b(1).b(1).b(st)
				.str(Fight.NAMES[MONSTER]).b(t == null ? 0 : t[1]).b(TOTAL).i(w[0]).str(Travel.NAMES[w[0] - 1]).s(w[1]).s(w[2]);
		s.send(awards(st == 3 ? giverGoal(m.b(1)) : m.b(0)));
	}

	/** A monster (an index of Fight) the role killed. */
	synchronized void killed(Session s, int monster) throws IOException {
		int[] t = taken.get(s.role.id);
		if (monster != MONSTER || t == null || t[0] != 1) {
			return;
		}
		t[1]++;
		s.send(new Msg(2962).str(Fight.NAMES[MONSTER]).b(t[1]).b(TOTAL));
		if (t[1] == TOTAL) {
			t[0] = 3;
			s.send(new Msg(2969).i(ID));
		}
	}

	private synchronized void handIn(Session s, Body in) throws IOException {
		in.readInt();
		int id = in.readInt();
		in.readByte();
		int c = choice(in.readInt());
		Items.Held h = server.items.held(s.role);
		if (id == ID && state(s.role) == 3 && c >= 0 && h.free() >= 0) {
			taken.remove(s.role.id);
			done.add(s.role.id);
			h.silver += SILVER;
			s.send(new Msg(2501).i(SILVER));
			Items.Item got = new Items.Item(CHOICES[c][0], CHOICE_NAMES[c], 2, CHOICES[c][1], CHOICE_TEXTS[c]);
			got.num = CHOICES[c][2];
			got.place = h.free();
			h.bag[got.place] = got;
			s.send(got.write(new Msg(2502).b(3)));
		}
	}

	private synchronized void giveUp(Session s, Body in) throws IOException {
		in.readInt();
		if (in.readInt() == ID) {
			taken.remove(s.role.id);
		}
	}

	private void activities(Session s, Body in) throws IOException {
		in.readInt();
		int tab = in.readByte();
		Msg m = new Msg(2128).b(tab).b(1);
		for (int[] a : ACTIVITIES) {
			if (a[1] == tab) {
				m.i(a[0]).str(ACTIVITY_NAMES[a[0] - 1]).b(a[2]).b(a[3]).i(a[4]).s(a[5]).s(a[6]);
				if (tab == 3) {
					m.b(1);
				}
			}
		}
		s.send(m);
	}
}
