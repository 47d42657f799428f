/*
 * Part of the stand-in for the game's server (GameServer): each role's friend list.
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
 * 3057 the list: int me → 3058: byte n, n × FRIEND                                   (FriendModel)
 * 3051 add: int me, string name, byte flag → 3052: byte 1, FRIEND; or byte 3 no such role,
 *      5 already a friend
 * 3053 remove: int me, string name → 3054: byte 1, string name; or byte 0 not a friend
 * FRIEND = string name, int id (its account's, the player's object id), byte online, byte level,
 *      byte profession, byte 0 friendship level, byte 0 progress
 * </pre>
 */
public class Friends {
	private final GameServer server;
	/** The friends of each role. */
	public final Map<Role, List<Role>> friends = new HashMap<>();

	Friends(GameServer server) {
		this.server = server;
		server.on(3057, this::list);
		server.on(3051, this::add);
		server.on(3053, this::remove);
	}

	private List<Role> of(Session s) {
		return friends.computeIfAbsent(s.role, r -> new ArrayList<>());
	}

	private void list(Session s, Body body) throws IOException {
		Msg m = new Msg(3058).b(of(s).size());
		for (Role r : of(s)) {
			friend(m, r);
		}
		s.send(m);
	}

	private void add(Session s, Body body) throws IOException {
		body.readInt();
		String name = body.str();
		for (Account a : server.accounts.byName.values()) {
			for (Role r : a.roles) {
				if (r.name.equals(name)) {
					if (of(s).contains(r)) {
						s.send(new Msg(3052).b(5));
					} else {
						of(s).add(r);
						s.send(friend(new Msg(3052).b(1), r));
					}
					return;
				}
			}
		}
		s.send(new Msg(3052).b(3));
	}

	private void remove(Session s, Body body) throws IOException {
		body.readInt();
		String name = body.str();
		for (Role r : of(s)) {
			if (r.name.equals(name)) {
				of(s).remove(r);
				s.send(new Msg(3054).b(1).str(name));
				return;
			}
		}
		s.send(new Msg(3054).b(0));
	}

	private Msg friend(Msg m, Role r) throws IOException {
		int id = 0;
		for (Account a : server.accounts.byName.values()) {
			if (a.roles.contains(r)) {
				id = a.id;
			}
		}
		boolean online = false;
		for (Session o : server.world.players()) {
			online |= o.role == r;
		}
		return m.str(r.name).i(id).b(online ? 1 : 0).b(r.level).b(r.profession).b(0).b(0);
	}
}
