/*
 * Part of the stand-in for the game's server (GameServer): the guilds, their members and the
 * applications to join them.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named).
 * A refusal is 2047: string why (MyCanvas.handle). A role whose guild changes is sent
 * 4322: int guildId, [string name, byte position if ≠ 0] (MyCanvas.handle), as is a role in a
 * guild on entering (Roles), and the other players on its map are sent 4323: int id, byte 1 in a
 * guild, [string name if 1] (MyCanvas.onPlayerGuildBroadcast). Positions: 1 chairman,
 * 2 co-chairman, 3 senior, 4 member.
 * <pre>
 * 4311 create: int me, string name; costs 10000 silver (2501: int -10000) → 4322, 2047 (NPCDialog)
 * 4316 the list: int me, byte page → 4317: byte page, u16 n, n × {int id, string name, byte level,
 *      u16 popularity}, 10 a page                                                (JoinGuildScreen)
 * 4307 apply: int me, int guildId → 2047
 * 4308 cancel the application: int me → 4302: byte 0, then 2047
 * 4309 invite: int me, int targetId → the target: 4328: int guildId, int inviterId, string text
 *      (MessageCenterModel); the inviter: 2047
 * 4329 the answer: int me, int guildId, int inviterId, byte accept (1) → 4322; the inviter: 2047
 * 4320 the summary: int me, int guildId → 4321: string name, byte level, string chairman,
 *      u8 members, int gold, u16 popularity; no such guild → 4302: byte 28      (GuildSummaryScreen)
 * 4313 the members: int me → 4314: byte n, n × {byte position, string name, u16 contribution,
 *      byte online, int id}                       (GuildSummaryScreen, GuildMemberListScreen)
 * 4310 appoint: int me, string name, byte position; appointing a chairman hands the chair over,
 *      the old one becoming co-chairman → 4322 to both, 4302: byte 28 (leave the summary);
 *      otherwise → 4302: byte 0
 * 4301 kick: int me, string name → the member: 4322 (0); → 4302: byte 0
 * 4303 the applications: int me → 4304: byte n, n × {string name, byte level, byte profession}
 *                                                                  (GuildApplicationListScreen)
 * 4305 refuse: int me, string name (no answer)    4306 accept: int me, string name → the role: 4322
 * 4315 contribute: int me, int silver → 2501: int -silver, 4325: int silver, u16 contribution
 *      (1 a 10000 silver), 4302: byte 0                                        (GuildSummaryScreen)
 * 4324 quit: int me → 4322 (0), 2047; a chairman with members stays → 2047
 * </pre>
 * Only a chairman or co-chairman invites, appoints, kicks and reviews, and only those below them.
 */
public class Guilds {
	public static class Guild {
		public int id, level = 1, gold, popularity;
		public String name;
		/** The members in the order they joined, and each one's position and contribution. */
		public final List<Role> members = new ArrayList<>();
		public final Map<Role, Integer> positions = new HashMap<>(), contributions = new HashMap<>();
		public final List<Role> applicants = new ArrayList<>();
	}

	public static final int COST = 10000;
	private final GameServer server;
	public final List<Guild> guilds = new ArrayList<>();

	Guilds(GameServer server) {
		this.server = server;
		server.on(4311, this::create);
		server.on(4316, this::list);
		server.on(4307, this::apply);
		server.on(4308, this::cancel);
		server.on(4309, this::invite);
		server.on(4329, this::answer);
		server.on(4320, this::info);
		server.on(4313, this::members);
		server.on(4310, this::appoint);
		server.on(4301, this::kick);
		server.on(4303, this::applications);
		server.on(4305, this::refuse);
		server.on(4306, this::accept);
		server.on(4315, this::contribute);
		server.on(4324, this::quit);
	}

	/** The guild of the role, or null. */
	public synchronized Guild of(Role r) {
		for (Guild g : guilds) {
			if (g.members.contains(r)) {
				return g;
			}
		}
		return null;
	}

	private Guild byId(int id) {
		for (Guild g : guilds) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	private Role byName(Guild g, String name) {
		for (Role r : g.members) {
			if (r.name.equals(name)) {
				return r;
			}
		}
		return null;
	}

	private Session session(Role r) {
		for (Session o : server.world.players()) {
			if (o.role == r) {
				return o;
			}
		}
		return null;
	}

	private Guild applied(Role r) {
		for (Guild g : guilds) {
			if (g.applicants.contains(r)) {
				return g;
			}
		}
		return null;
	}

	/** Sends the role of s its guild and position: 4322. */
	void tell(Session s) throws IOException {
		Guild g = of(s.role);
		Msg m = new Msg(4322).i(g == null ? 0 : g.id);
		s.send(g == null ? m : m.str(g.name).b(g.positions.get(s.role)));
	}

	/** Tells the role, if it is in the game, its guild and position, and the other players on its map its guild. */
	private void changed(Role r) throws IOException {
		Session o = session(r);
		if (o != null) {
			tell(o);
			Guild g = of(r);
			Msg m = new Msg(4323).i(o.account.id).b(g == null ? 0 : 1);
			if (g != null) {
				m.str(g.name);
			}
			for (Session p : server.world.others(o)) {
				p.send(m);
			}
		}
	}

	private void join(Guild g, Role r, int position) throws IOException {
		g.members.add(r);
		g.positions.put(r, position);
		g.contributions.put(r, 0);
		Guild a = applied(r);
		if (a != null) {
			a.applicants.remove(r);
		}
		changed(r);
	}

	private void leave(Guild g, Role r) throws IOException {
		g.members.remove(r);
		g.positions.remove(r);
		g.contributions.remove(r);
		if (g.members.isEmpty()) {
			guilds.remove(g);
		}
		changed(r);
	}

	private synchronized void create(Session s, Body body) throws IOException {
		body.readInt();
		String name = body.str();
		Items.Held h = server.items.held(s.role);
		String why = null;
		for (Guild g : guilds) {
			if (g.name.equals(name)) {
				why = "公会名称已存在";
			}
		}
		if (of(s.role) != null) {
			why = "你已经加入了公会";
		} else if (h.silver < COST) {
			why = "银币不足";
		}
		if (why != null) {
			s.send(new Msg(2047).str(why));
			return;
		}
		h.silver -= COST;
		s.send(new Msg(2501).i(-COST));
		Guild g = new Guild();
		g.id = guilds.isEmpty() ? 1 : guilds.get(guilds.size() - 1).id + 1;
		g.name = name;
		guilds.add(g);
		join(g, s.role, 1);
		s.send(new Msg(2047).str("公会创建成功"));
	}

	private synchronized void list(Session s, Body body) throws IOException {
		body.readInt();
		int page = body.readByte();
		int from = Math.min(page * 10, guilds.size()), to = Math.min(from + 10, guilds.size());
		Msg m = new Msg(4317).b(page).s(to - from);
		for (Guild g : guilds.subList(from, to)) {
			m.i(g.id).str(g.name).b(g.level).s(g.popularity);
		}
		s.send(m);
	}

	private synchronized void apply(Session s, Body body) throws IOException {
		body.readInt();
		Guild g = byId(body.readInt());
		if (g == null) {
			s.send(new Msg(2047).str("公会不存在"));
		} else if (of(s.role) != null) {
			s.send(new Msg(2047).str("你已经加入了公会"));
		} else if (applied(s.role) != null) {
			s.send(new Msg(2047).str("你已经申请了公会"));
		} else {
			g.applicants.add(s.role);
			s.send(new Msg(2047).str("申请已提交，请等待审核"));
		}
	}

	private synchronized void cancel(Session s, Body body) throws IOException {
		Guild g = applied(s.role);
		s.send(new Msg(4302).b(0));
		if (g == null) {
			s.send(new Msg(2047).str("你没有申请加入公会"));
		} else {
			g.applicants.remove(s.role);
			s.send(new Msg(2047).str("已取消申请"));
		}
	}

	private synchronized void invite(Session s, Body body) throws IOException {
		body.readInt();
		int target = body.readInt();
		Guild g = of(s.role);
		Session o = null;
		for (Session p : server.world.players()) {
			if (p.account.id == target && p.role != null) {
				o = p;
			}
		}
		if (g == null || g.positions.get(s.role) > 2) {
			s.send(new Msg(2047).str("你没有权限"));
		} else if (o == null) {
			s.send(new Msg(2047).str("对方不在线"));
		} else if (of(o.role) != null) {
			s.send(new Msg(2047).str("对方已经加入了公会"));
		} else {
			o.send(new Msg(4328).i(g.id).i(s.account.id).str(s.role.name + "邀请你加入公会" + g.name));
			s.send(new Msg(2047).str("邀请已发出"));
		}
	}

	private synchronized void answer(Session s, Body body) throws IOException {
		body.readInt();
		Guild g = byId(body.readInt());
		int inviter = body.readInt();
		boolean yes = body.readByte() == 1;
		Session o = null;
		for (Session p : server.world.players()) {
			if (p.account.id == inviter && p.role != null) {
				o = p;
			}
		}
		if (g == null || of(s.role) != null) {
			s.send(new Msg(2047).str("无法加入此公会"));
			return;
		}
		if (yes) {
			join(g, s.role, 4);
		}
		if (o != null) {
			o.send(new Msg(2047).str(s.role.name + (yes ? "加入了公会" : "拒绝了你的邀请")));
		}
	}

	private synchronized void info(Session s, Body body) throws IOException {
		body.readInt();
		Guild g = byId(body.readInt());
		if (g == null) {
			s.send(new Msg(4302).b(28));
			return;
		}
		Role chairman = null;
		for (Role r : g.members) {
			if (g.positions.get(r) == 1) {
				chairman = r;
			}
		}
		s.send(new Msg(4321).str(g.name).b(g.level).str(chairman.name).b(g.members.size()).i(g.gold).s(g.popularity));
	}

	private synchronized void members(Session s, Body body) throws IOException {
		Guild g = of(s.role);
		List<Role> l = g == null ? new ArrayList<>() : g.members;
		Msg m = new Msg(4314).b(l.size());
		for (Role r : l) {
			Session o = session(r);
			int id = 0;
			for (Account a : server.accounts.byName.values()) {
				if (a.roles.contains(r)) {
					id = a.id;
				}
			}
			m.b(g.positions.get(r)).str(r.name).s(g.contributions.get(r)).b(o != null ? 1 : 0).i(id);
		}
		s.send(m);
	}

	/** The member named, if the role may act on it (it ranks below the role), else null after a refusal. */
	private Role officer(Session s, Guild g, String name) throws IOException {
		Role r = g == null ? null : byName(g, name);
		if (g == null || g.positions.get(s.role) > 2) {
			s.send(new Msg(2047).str("你没有权限"));
		} else if (r == null) {
			s.send(new Msg(2047).str("没有这个成员"));
		} else if (g.positions.get(r) <= g.positions.get(s.role)) {
			s.send(new Msg(2047).str("你没有权限"));
		} else {
			return r;
		}
		return null;
	}

	private synchronized void appoint(Session s, Body body) throws IOException {
		body.readInt();
		String name = body.str();
		int position = body.readByte();
		Guild g = of(s.role);
		Role r = officer(s, g, name);
		if (r == null || position < 1 || position > 4 || position == 1 && g.positions.get(s.role) != 1
				|| position != 1 && position <= g.positions.get(s.role)) {
			if (r != null) {
				s.send(new Msg(2047).str("你没有权限"));
			}
			s.send(new Msg(4302).b(0));
			return;
		}
		g.positions.put(r, position);
		changed(r);
		if (position == 1) {
			g.positions.put(s.role, 2);
			changed(s.role);
		}
		s.send(new Msg(4302).b(position == 1 ? 28 : 0));
	}

	private synchronized void kick(Session s, Body body) throws IOException {
		body.readInt();
		Guild g = of(s.role);
		Role r = officer(s, g, body.str());
		if (r != null) {
			leave(g, r);
		}
		s.send(new Msg(4302).b(0));
	}

	private synchronized void applications(Session s, Body body) throws IOException {
		Guild g = of(s.role);
		List<Role> l = g == null || g.positions.get(s.role) > 2 ? new ArrayList<>() : g.applicants;
		Msg m = new Msg(4304).b(l.size());
		for (Role r : l) {
			m.str(r.name).b(r.level).b(r.profession);
		}
		s.send(m);
	}

	/** The applicant named to the role's guild, if the role may review it, else null. */
	private Role applicant(Session s, Guild g, String name) {
		if (g != null && g.positions.get(s.role) <= 2) {
			for (Role r : g.applicants) {
				if (r.name.equals(name)) {
					return r;
				}
			}
		}
		return null;
	}

	private synchronized void refuse(Session s, Body body) throws IOException {
		body.readInt();
		Guild g = of(s.role);
		Role r = applicant(s, g, body.str());
		if (r != null) {
			g.applicants.remove(r);
		}
	}

	private synchronized void accept(Session s, Body body) throws IOException {
		body.readInt();
		Guild g = of(s.role);
		Role r = applicant(s, g, body.str());
		if (r != null) {
			join(g, r, 4);
		}
	}

	private synchronized void contribute(Session s, Body body) throws IOException {
		body.readInt();
		int silver = body.readInt();
		Guild g = of(s.role);
		Items.Held h = server.items.held(s.role);
		if (g == null || silver <= 0 || silver > h.silver) {
			s.send(new Msg(2047).str(g == null ? "你没有加入公会" : "银币不足"));
		} else {
			h.silver -= silver;
			s.send(new Msg(2501).i(-silver));
			g.gold += silver;
			g.contributions.put(s.role, g.contributions.get(s.role) + silver / COST);
			s.send(new Msg(4325).i(silver).s(silver / COST));
		}
		s.send(new Msg(4302).b(0));
	}

	private synchronized void quit(Session s, Body body) throws IOException {
		Guild g = of(s.role);
		if (g == null) {
			s.send(new Msg(2047).str("你没有加入公会"));
		} else if (g.positions.get(s.role) == 1 && g.members.size() > 1) {
			s.send(new Msg(2047).str("会长需先转让会长职位"));
		} else {
			leave(g, s.role);
			s.send(new Msg(2047).str("你已退出公会"));
		}
	}
}
