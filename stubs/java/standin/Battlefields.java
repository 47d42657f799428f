/*
 * Part of the stand-in for the game's server (GameServer): the battlefields (个人乱斗 and 公会夺旗),
 * each role's counters on one, and their result in silver when the battlefields close.
 */
package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 4068 enter: int me, int battlefieldId (1 个人乱斗, 2 公会夺旗); a living role joins it where it
 *      stands, or stays on the one it is on → COUNTERS
 * a monster killed by a role on one, or the role killed (Fight) → COUNTERS
 * the battlefields close (end()) → to each role on one 4065: int silver for its kills (10 each),
 *      int silver for its deaths (5 each) (MyCanvas.handle), then 2501: int the sum, into its silver
 *      (Items)                                                                  (MyCanvas.handle)
 * COUNTERS = 4069: byte 0 shown, int kills, int kills in a row, int deaths        (MyCanvas.handle)
 * </pre>
 */
public class Battlefields {
	private final GameServer server;
	/** The sessions on a battlefield: {battlefieldId, kills, kills in a row, deaths}. */
	private final Map<Session, int[]> on = new HashMap<>();

	Battlefields(GameServer server) {
		this.server = server;
		server.on(4068, this::enter);
	}

	private synchronized void enter(Session s, Body body) throws IOException {
		body.readInt();
		int id = body.readInt();
		if (s.role.hp <= 0) {
			return;
		}
		on.putIfAbsent(s, new int[] { id, 0, 0, 0 });
		counters(s);
	}

	/** Counts a kill by the role on s, or its death, if it is on a battlefield. */
	synchronized void fought(Session s, boolean killed) throws IOException {
		int[] c = on.get(s);
		if (c == null) {
			return;
		}
		if (killed) {
			c[3]++;
			c[2] = 0;
		} else {
			c[1]++;
			c[2]++;
		}
		counters(s);
	}

	private void counters(Session s) throws IOException {
		int[] c = on.get(s);
		s.send(new Msg(4069).b(0).i(c[1]).i(c[2]).i(c[3]));
	}

	/** The battlefields close: each role on one gets its result. */
	public synchronized void end() throws IOException {
		for (Map.Entry<Session, int[]> e : on.entrySet()) {
			Session s = e.getKey();
			int kills = 10 * e.getValue()[1], deaths = 5 * e.getValue()[3];
			server.items.held(s.role).silver += kills + deaths;
			s.send(new Msg(4065).i(kills).i(deaths));
			s.send(new Msg(2501).i(kills + deaths));
		}
		on.clear();
	}
}
