/*
 * Part of the stand-in for the game's server (GameServer): the quests it offers (the headman's,
 * and 初来乍到 of the tutorial, jiaocheng.properties, from the 车夫), each role's progress in them,
 * and the activities guide.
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
 * Both quests are to kill a wolf.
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
 *      string name, byte level}: the headman's quest, when the mate is in the asker's team (Team) and has
 *      it accepted, and it is offered to the asker                               (TaskListModel)
 * 2965 take a shared quest: int me, int mate, int taskId; the quest 2963 offers becomes accepted →
 *      2966: int taskId                                                          (TaskListModel)
 * 2127 the activities of a tab: int me, byte tab (1..3) → 2128: byte tab, byte n, n × {int id,
 *      string name, byte minLevel, byte maxLevel, int mapId, short npcX, short npcY, [tab 3: byte
 *      refresh]}                                                               (ThingsToDoScreen)
 * 2129 an activity's detail: int me, int id → 2130: int id, string detail (time,level,purpose,output)
 *                                                                              (ThingsToDoScreen)
 * </pre>
 */
public class Quests {
	/** The quests: their ids, givers (NPC indexes of Npcs), names and texts; their main type, level,
	 * the monster (an index of Fight) and how many to kill, and the silver each gives. */
	static final int[] IDS = { 1001, 1002 }, GIVERS = { 0, 1 };
	static final String[] NAMES = { "野狼之患", "初来乍到" };
	static final String[] TEXTS = { "村外的野狼伤了不少村民，去除掉一只野狼吧。", "初到新手村，先去野外除掉一只野狼，熟悉一下身手吧。" };
	static final int TYPE = 1, LEVEL = 1, MONSTER = 0, TOTAL = 1, SILVER = 100;
	/** The rewards to choose from: {id (an item type), icon, num}, names and texts. */
	static final int[][] CHOICES = { { 1101, 1, 2 }, { 1002, 1, 1 } };
	static final String[] CHOICE_NAMES = { "金疮药", "回春丹" };
	static final String[] CHOICE_TEXTS = { "恢复少量生命。", "恢复大量生命。" };
	/** The activities: {id, tab, minLevel, maxLevel, mapId, npcX, npcY}, names and details (opening
	 * time, level, purpose, output: ThingsToDoScreen.addGameItemDetail splits them at commas). */
	static final int[][] ACTIVITIES = { { 1, 1, 1, 60, 1, 7, 7 }, { 2, 2, 1, 60, 2, 12, 15 }, { 3, 3, 5, 60, 1, 4, 7 } };
	static final String[] ACTIVITY_NAMES = { "每日答题", "野外狩猎", "虎王出世" };
	static final String[] DETAILS = { "全天,1-60级,向村长回答三道题,经验", "全天,1-60级,在野外狩猎野兽,银两",
			"每小时一次,5-60级,击败虎王,装备" };

	private final GameServer server;
	/** Accepted quests: {state, killed} by role id and quest index (key); the same keys of the quests
	 * handed in. */
	private final Map<String, int[]> taken = new HashMap<>();
	private final Set<String> done = new HashSet<>();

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

	private static String key(Role r, int q) {
		return r.id + "/" + q;
	}

	/** The index of the quest of the id, or -1. */
	static int quest(int id) {
		for (int q = 0; q < IDS.length; q++) {
			if (IDS[q] == id) {
				return q;
			}
		}
		return -1;
	}

	/** The state of quest q for the role: 2, 1 or 3; 0 when handed in. */
	public synchronized int state(Role r, int q) {
		int[] t = taken.get(key(r, q));
		return done.contains(key(r, q)) ? 0 : t == null ? 2 : t[0];
	}

	/** The quest NPC index npc gives the role a menu line for, or -1. */
	int offers(Role r, int npc) {
		for (int q = 0; q < IDS.length; q++) {
			if (npc == GIVERS[q] && state(r, q) != 0) {
				return q;
			}
		}
		return -1;
	}

	void menuLine(Role r, int q, Msg m) throws IOException {
		m.i(IDS[q]).b(TYPE).str(NAMES[q]).b(LEVEL).b(state(r, q));
	}

	/** Answers quest q's menu entry. */
	void info(Session s, int q) throws IOException {
		int[] p = Npcs.PLACES[GIVERS[q]], w = Fight.MONSTERS[MONSTER];
		s.send(awards(new Msg(2812).i(IDS[q]).b(TYPE).s(1).str(NAMES[q]).b(LEVEL).b(state(s.role, q)).str(TEXTS[q])).b(1)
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

	private Msg giverGoal(Msg m, int q) throws IOException {
		int[] p = Npcs.PLACES[GIVERS[q]];
		return m.str("回复" + Npcs.NAMES[GIVERS[q]]).i(p[0]).str(Travel.NAMES[p[0] - 1]).s(p[1]).s(p[2]);
	}

	private synchronized void accept(Session s, Body in) throws IOException {
		in.readInt();
		int q = quest(in.readInt());
		if (q >= 0 && state(s.role, q) == 2) {
			taken.put(key(s.role, q), new int[] { 1, 0 });
		}
	}

	private void current(Session s, Body in) throws IOException {
		Msg m = new Msg(2955).b(IDS.length - count(s.role, 2) - count(s.role, 0));
		for (int q = 0; q < IDS.length; q++) {
			int st = state(s.role, q);
			if (st == 1 || st == 3) {
				m.i(IDS[q]).b(TYPE).str(NAMES[q]).b(LEVEL).b(st);
			}
		}
		s.send(m);
	}

	/** Whether the mate is in the role's team, has the quest accepted, and it is offered to the role. */
	private boolean shares(Session s, int mate) {
		List<Session> team = server.team.of(s);
		boolean shares = false;
		for (Session o : team == null ? new ArrayList<Session>() : team) {
			shares |= o.account.id == mate && state(o.role, 0) == 1 && state(s.role, 0) == 2;
		}
		return shares;
	}

	private void shared(Session s, Body in) throws IOException {
		in.readInt();
		Msg m = new Msg(2964);
		s.send(shares(s, in.readInt()) ? m.b(1).i(IDS[0]).b(TYPE).str(NAMES[0]).b(LEVEL) : m.b(0));
	}

	private synchronized void acceptShared(Session s, Body in) throws IOException {
		in.readInt();
		if (shares(s, in.readInt()) && in.readInt() == IDS[0]) {
			taken.put(key(s.role, 0), new int[] { 1, 0 });
			s.send(new Msg(2966).i(IDS[0]));
		}
	}

	private void acceptable(Session s, Body in) throws IOException {
		Msg m = new Msg(2968).s(count(s.role, 2));
		for (int q = 0; q < IDS.length; q++) {
			int[] p = Npcs.PLACES[GIVERS[q]];
			if (state(s.role, q) == 2) {
				m.b(TYPE).str(NAMES[q]).b(LEVEL).i(p[0]).s(p[1]).s(p[2]);
			}
		}
		s.send(m);
	}

	/** How many quests are in the state for the role. */
	private int count(Role r, int state) {
		int n = 0;
		for (int q = 0; q < IDS.length; q++) {
			n += state(r, q) == state ? 1 : 0;
		}
		return n;
	}

	private void goals(Session s, Body in) throws IOException {
		in.readInt();
		int q = quest(in.readInt());
		int[] w = Fight.MONSTERS[MONSTER];
		Msg m = new Msg(2957).b(1).str(Fight.NAMES[MONSTER]).i(w[0]).str(Travel.NAMES[w[0] - 1]).s(w[1]).s(w[2]);
		s.send(state(s.role, q) == 3 ? giverGoal(m.b(1), q) : m.b(0));
	}

	private synchronized void detail(Session s, Body in) throws IOException {
		in.readInt();
		in.readInt();
		int q = quest(in.readInt());
		int st = state(s.role, q);
		int[] t = taken.get(key(s.role, q)), w = Fight.MONSTERS[MONSTER];
		Msg m = new Msg(2959).b(st == 3 ? 1 : 0).i(IDS[q]).b(TYPE).str(NAMES[q]).b(LEVEL).b(st).str(TEXTS[q]).b(1).b(1).b(st)
				.str(Fight.NAMES[MONSTER]).b(t == null ? 0 : t[1]).b(TOTAL).i(w[0]).str(Travel.NAMES[w[0] - 1]).s(w[1]).s(w[2]);
		s.send(awards(st == 3 ? giverGoal(m.b(1), q) : m.b(0)));
	}

	/** A monster (an index of Fight) the role killed: it counts for each accepted quest on it. */
	synchronized void killed(Session s, int monster) throws IOException {
		for (int q = 0; q < IDS.length; q++) {
			int[] t = taken.get(key(s.role, q));
			if (monster != MONSTER || t == null || t[0] != 1) {
				continue;
			}
			t[1]++;
			s.send(new Msg(2962).str(Fight.NAMES[MONSTER]).b(t[1]).b(TOTAL));
			if (t[1] == TOTAL) {
				t[0] = 3;
				s.send(new Msg(2969).i(IDS[q]));
			}
		}
	}

	private synchronized void handIn(Session s, Body in) throws IOException {
		in.readInt();
		int q = quest(in.readInt());
		in.readByte();
		int c = choice(in.readInt());
		Items.Held h = server.items.held(s.role);
		if (q >= 0 && state(s.role, q) == 3 && c >= 0 && h.free() >= 0) {
			taken.remove(key(s.role, q));
			done.add(key(s.role, q));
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
		taken.remove(key(s.role, quest(in.readInt())));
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
