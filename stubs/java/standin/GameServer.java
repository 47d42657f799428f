/*
 * Stand-in for the game's server: the login and game server that the client reaches through
 * ServerList (settings login.host and login.port). It listens on loopback only, speaks the
 * client's framing and keeps what a run creates in memory. Run it on its own with
 * "java standin.GameServer <port>".
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Frames, both ways: the bytes 0x20 0x02, a u16 length N, a flag byte, then N bytes: the u16
 * message id and the body. A client frame with N = 0 is the heartbeat and is ignored. Each area of
 * requests is one file that says at its top which ids it answers with which layouts; made below,
 * it puts its handlers in the table. Ids that no area handles are ignored. Requests are handled one
 * at a time, on the thread of the connection that sent them.
 *
 * Answered here: 2110 ping (empty) with 2111 (empty).
 */
public class GameServer {
	/** Handles one request: its body is read from in, replies go out through s. */
	public interface Handler {
		void handle(Session s, Body in) throws IOException;
	}

	private final Map<Integer, Handler> handlers = new HashMap<>();
	private final List<Consumer<Session>> closeListeners = new ArrayList<>();
	private final List<Session> sessions = new ArrayList<>();

	// the areas, one line each
	public final Accounts accounts = new Accounts(this);
	public final World world = new World(this);
	public final Roles roles = new Roles(this);
	public final Travel travel = new Travel(this);
	public final Npcs npcs = new Npcs(this);
	public final Fight fight = new Fight(this);
	public final Loot loot = new Loot(this);
	public final Items items = new Items(this);
	public final Chat chat = new Chat(this);
	public final Friends friends = new Friends(this);
	public final Mail mail = new Mail(this);
	public final Team team = new Team(this);
	public final Companions companions = new Companions(this);
	public final Craft craft = new Craft(this);
	public final Quests quests = new Quests(this);
	public final Shops shops = new Shops(this);
	public final Vip vip = new Vip(this);
	public final Consignment consignment = new Consignment(this);
	public final Skills skills = new Skills(this);
	public final Trade trade = new Trade(this);
	public final Guilds guilds = new Guilds(this);
	public final Battlefields battlefields = new Battlefields(this);
	public final Ranks ranks = new Ranks(this);
	public final Arena arena = new Arena(this);

	private final ServerSocket listener;

	/**
	 * Listens on 127.0.0.1 at port, 0 for a free one (see port()); run() or start() accepts.
	 */
	public GameServer(int port) throws IOException {
		on(2110, (s, in) -> s.send(new Msg(2111)));
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(args[0]));
		System.out.println("stand-in game server on 127.0.0.1:" + server.port());
		server.run();
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** Accepts connections until stop(), each on a thread of its own. */
	public void run() {
		try {
			while (true) {
				Socket socket = listener.accept();
				Session s = new Session(this, socket);
				synchronized (this) {
					sessions.add(s);
				}
				Thread t = new Thread(s, "stand-in game server " + socket.getPort());
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** run() on a daemon thread. */
	public GameServer start() {
		Thread t = new Thread(this::run, "stand-in game server");
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** Stops listening and ends every connection; a client in the game loses its link. */
	public void stop() throws IOException {
		listener.close();
		List<Session> all;
		synchronized (this) {
			all = new ArrayList<>(sessions);
		}
		for (Session s : all) {
			s.close();
		}
	}

	/** Registers the handler of a request id. */
	public void on(int id, Handler h) {
		handlers.put(id, h);
	}

	/** Registers what to do when a connection ends. */
	public void onClose(Consumer<Session> c) {
		closeListeners.add(c);
	}

	synchronized void handle(Session s, int id, Body in) throws IOException {
		Handler h = handlers.get(id);
		if (h != null) {
			h.handle(s, in);
		}
	}

	synchronized void closed(Session s) {
		sessions.remove(s);
		for (Consumer<Session> c : closeListeners) {
			c.accept(s);
		}
	}
}
