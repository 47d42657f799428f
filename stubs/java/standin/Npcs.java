/*
 * Part of the stand-in for the game's server (GameServer): the NPCs on the maps and what they say.
 */
package standin;

import java.io.IOException;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 2801 talk: int me, int npcId → 2802: string greeting, u8 n, n × {int menuId, string text}
 *      (menu ids 2..1000), and the quest's line (Quests)                     (MyCanvas.onTalkWithNpc);
 *      伙伴使者 offers the companion services 71-76 (NPCDialog); 寄卖商 the consignment store 69, 70;
 *      公会总管 the guild's 87 create, 86 join, 85 cancel the application (NPCDialog; Guilds);
 *      排行官 the rank lists 58, 59, 60, 88, 89 (NPCDialog; Ranks)
 *      → 2047: string why, when the NPC is not on the role's map                 (MyCanvas.handle)
 * 2803 a menu choice: int me, int npcId, int menuId, int 0, int 0
 *      → menu 84: the transport list 2101 (Travel); the quest's id: 2812 (Quests); the companion
 *      services 71-76: their panels (Companions); other menus: 2813: string what the NPC says
 *      to it                                                                     (MyCanvas.handle);
 *      menus 900..1000: the store 2804, menu 79: the warehouse 4501 (Shops); menu 90: 4057 (Arena)
 * </pre>
 */
public class Npcs {
	/** The NPCs: {mapId, cellX, cellY, model}, their names, greetings, menus {id, text, ...} and answers. */
	static final int[][] PLACES = { { 1, 7, 7, 1 }, { 1, 7, 13, 2 }, { 2, 12, 15, 2 }, { 1, 10, 7, 1 }, { 1, 16, 7, 1 },
			{ 1, 16, 10, 1 }, { 1, 13, 10, 1 }, { 1, 7, 10, 1 },
			{ 1, 4, 13, 1 },
			{ 1, 4, 10, 1 }, { 1, 13, 13, 1 } };
	static final String[] NAMES = { "村长", "车夫", "车夫", "铁匠", "伙伴使者", "宝石匠", "掌柜", "寄卖商", "公会总管", "排行官",
			"竞技场主持" };
	static final String[] GREETINGS = { "年轻人，欢迎来到新手村。", "要去哪里？我送你一程。", "要去哪里？我送你一程。",
			"打造、精炼，找我就对了。", "伙伴的本事，都在我这里长进。",
			"宝石镶上去、拆下来，都找我。", "买卖存取，找我就行。", "寄卖所里，买卖随心。",
			"公会的事，来找我。",
			"各路英雄的名次，都在这里。", "来竞技场一决高下吧。" };
	static final Object[][] MENUS = { { 2, "打听消息", 77, "兑换码", 81, "绑定邮箱", 82, "绑定手机", 83, "绑定身份证" },
			{ 84, "传送" }, { 84, "传送" },
			{ 99, "打造装备", 100, "精炼装备", 97, "训练坐骑", 93, "修理全身", 95, "修理装备" },
			{ 72, "技能开格", 71, "遗忘技能", 73, "进化升级", 74, "灵性升级", 75, "品质重置", 76, "性格调教" },
			{ 98, "镶嵌宝石", 96, "拆卸宝石" }, { 900, "商店", 79, "仓库" }, { 69, "寄卖购买", 70, "寄卖挂售" },
			{ 87, "创建公会", 86, "加入公会", 85, "取消申请" },
			{ 58, "乱斗排行", 59, "击杀排行", 60, "等级排行", 88, "竞技等级排行", 89, "竞技积分排行" }, { 90, "竞技场" } };
	static final String[] ANSWERS = { "出村往东走，就能到野外。", "", "", "", "", "", "", "", "", "", "" };
	/** An NPC's id is 300 200 001 + its index. */
	static final int FIRST = 300200001;

	private final GameServer server;

	Npcs(GameServer server) {
		this.server = server;
		for (int i = 0; i < PLACES.length; i++) {
			int[] p = PLACES[i];
			server.world.things.add(new Thing(FIRST + i, p[0], p[1], p[2], NAMES[i], p[3]));
		}
		server.on(2801, this::talk);
		server.on(2803, this::menu);
	}

	private void talk(Session s, Body body) throws IOException {
		body.readInt();
		int id = body.readInt();
		Thing t = server.world.thing(id);
		if (t == null || t.mapId != s.role.mapId) {
			s.send(new Msg(2047).str("找不到此人"));
			return;
		}
		int i = id - FIRST;
		int quest = server.quests.offers(s.role, i);
		Msg m = new Msg(2802).str(GREETINGS[i]).b(MENUS[i].length / 2 + (quest >= 0 ? 1 : 0));
		for (int k = 0; k < MENUS[i].length; k += 2) {
			m.i((Integer) MENUS[i][k]).str((String) MENUS[i][k + 1]);
		}
		if (quest >= 0) {
			server.quests.menuLine(s.role, quest, m);
		}
		s.send(m);
	}

	private void menu(Session s, Body body) throws IOException {
		body.readInt();
		int id = body.readInt();
		int menuId = body.readInt();
		if (menuId == 84) {
			server.travel.transports(s, id);
		} else if (Quests.quest(menuId) >= 0) {
			server.quests.info(s, Quests.quest(menuId));
		} else if (menuId >= 71 && menuId <= 76) {
			server.companions.service(s, menuId);
		} else if (menuId >= 900 && menuId <= 1000) {
			server.shops.store(s);
		} else if (menuId == 79) {
			server.shops.warehouse(s);
		} else if (menuId == 90) {
			server.arena.info(s);
		} else {
			s.send(new Msg(2813).str(ANSWERS[id - FIRST]));
		}
	}
}
