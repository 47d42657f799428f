/*
 * Part of the stand-in for the game's server (GameServer): making, deleting and choosing roles,
 * and the way into the game.
 */
package standin;

import java.io.IOException;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 2008 create a role: int accountId, string name, byte profession (1..3), byte color
 *      → 2013: short 2013, int roleId, then ENTER                          (CreateActorScreen.handle)
 *      → 2013: short 2014, int 0 when a role of any account has the name
 * 2015 delete a role: int accountId, int roleId
 *      → 2030: int roleId, short 2031                                      (ActorSelScreen.handle)
 * 2009 choose a role: int accountId, int roleId → ENTER
 * 2112 change role: int me; the role leaves the game, LEAVE (World, state 5) → 2010 as for 2005
 *                                                                           (ActorSelScreen.handle)
 * ENTER 2019: int hpMax, int hp, int mpMax, int mp, int mapId, short x, short y (world pixels,
 *      the middle of the role's cell), string mapName, short mapFileId, byte direction,
 *      int exp, int expMax (100 × level), int silver, int yuanbao (what Items holds), short atkSpeed, byte moveSpeed,
 *      byte pkMode, PORTALS of the map (Travel), SHORTCUTS (Items), byte flags (the settings Team
 *      holds), string title
 *      the role wears (Items; "0" none), byte evil, byte vip, short mountModel, short mountAnim,
 *      byte 0 companion
 *                                                                            (MyCanvas.handle 2019)
 *      then the role's bag (2504 as for 2503, Items): the client keeps one bag for the process and
 *      asks for it only when a screen opens it and it is empty, and a key's count follows it (Bag.handle)
 *      then what World sends on entering (notices, objects in view), then the role's 4322 when it
 *      is in a guild (Guilds)
 * </pre>
 * A new role's 2013 and 2019 go out together: the client handles its messages in order on one
 * thread, and handling 2013 puts it in the loading state (3), which takes the 2019 that follows.
 */
public class Roles {
	private final GameServer server;
	private int lastId = 100;

	Roles(GameServer server) {
		this.server = server;
		server.on(2008, this::create);
		server.on(2015, this::delete);
		server.on(2009, this::choose);
		server.on(2112, this::change);
	}

	private void create(Session s, Body body) throws IOException {
		body.readInt();
		String name = body.str();
		int profession = body.readByte();
		int color = body.readByte();
		for (Account a : server.accounts.byName.values()) {
			for (Role r : a.roles) {
				if (r.name.equals(name)) {
					s.send(new Msg(2013).s(2014).i(0));
					return;
				}
			}
		}
		Role r = new Role();
		r.id = ++lastId;
		r.name = name;
		r.level = 1;
		r.profession = profession;
		r.color = color;
		r.mapName = "新手村";
		s.account.roles.add(r);
		s.send(new Msg(2013).s(2013).i(r.id));
		enter(s, r);
	}

	private void delete(Session s, Body body) throws IOException {
		body.readInt();
		int id = body.readInt();
		s.account.roles.removeIf(r -> r.id == id);
		s.send(new Msg(2030).i(id).s(2031));
	}

	private void choose(Session s, Body body) throws IOException {
		body.readInt();
		int id = body.readInt();
		for (Role r : s.account.roles) {
			if (r.id == id) {
				enter(s, r);
			}
		}
	}

	private void change(Session s, Body body) throws IOException {
		server.world.leave(s, 5);
		s.role = null;
		server.accounts.sendRoles(s);
	}

	private void enter(Session s, Role r) throws IOException {
		s.role = r;
		Items.Held h = server.items.held(r);
		Msg m = new Msg(2019).i(100).i(r.hp).i(50).i(r.mp).i(r.mapId).s(r.cellX * 16 + 8).s(r.cellY * 16 + 8)
				.str(r.mapName).s(r.mapFileId).b(2).i(r.exp).i(100 * r.level).i(h.silver).i(h.yuanbao).s(1000).b(50).b(r.pkMode);
		server.travel.portals(m, r.mapId);
		server.items.shortcuts(m, r);
		s.send(m.b(server.team.flags.getOrDefault(r, 0)).str(Items.titleName(h.title)).b(0).b(0).s(0).s(0).b(0));
		s.send(server.items.bag(h));
		server.world.entered(s);
		if (server.guilds.of(r) != null) {
			server.guilds.tell(s);
		}
	}
}
