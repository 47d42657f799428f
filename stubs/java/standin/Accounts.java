/*
 * Part of the stand-in for the game's server (GameServer): the server list, accounts, login and
 * the role list.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 6    server list: short mainVersion, short subVersion
 *      → 3: byte n, n × {int serverId, string name}                      (ServerList.handle)
 * 1    register: int serverId, string account, string password, byte hasCode,
 *      [string code if hasCode is 1], short channel, short verMajor, short verMinor
 *      → 13: string reason, when the version is below minVersion             (MyCanvas.handle)
 *      → 2: short code, string text: 1004 the name is taken;             (RegistScreen.handle)
 *           1003 made, and then LOGIN
 * 4    login: int serverId, string account, string password, short verMajor, short verMinor
 *      → 13 as for 1 when the version is below minVersion; or 5: short code, string text: 1006 no such account,               (LoginScreen.handle)
 *           1008 wrong password; or else LOGIN
 * 8    guest registration: empty
 *      → 9: byte 1, int serverId, string account, string password,       (MyCanvas.onVisitorRegMsg)
 *           for a new account "yk" + its id with a made-up password; then LOGIN
 * LOGIN  7: int accountId, int verifyCode, short 8, string "", short 0    (LoginScreen.handle,
 *      RegistScreen.handle, MyCanvas.loadingProcessMsg); or, while capacity accounts are in,
 *      10: int how many wait ahead; its 7 follows when one leaves
 *      An account that logs in while it is in on another connection: 2072 (empty) goes to that
 *      one, which is then out (MyCanvas.handle: "logged in elsewhere").
 * 11   leave the queue: empty; no reply
 * 2005 role list: int accountId, int verifyCode, those 7 gave
 *      → 2010: byte n, n × {int roleId, string name, byte level,         (ActorSelScreen.handle,
 *           byte profession, byte color, byte suiteId, string mapName}     MyCanvas.loadingProcessMsg)
 *      or, for another account or code, 13: string reason (the client gives up)
 * 2088 change password: int me, string old, string new → 2089: byte 1 (MyCanvas.onAccountChangeResult);
 *      the old one wrong → 2047: string reason                                 (MyCanvas.handle)
 * 2098 bind: int me, short 81 e-mail / 82 phone / 83 ID card, string value → 2047: string what was bound
 * 2816 gift code: int me, string code → 2047: string what it gave, or why not; a code is good once
 * </pre>
 */
public class Accounts {
	/** The servers the list offers, every one of them this server; a guest is put on the first. */
	public final int[] serverIds = { 1, 2 };
	public final String[] serverNames = { "一区", "二区" };
	/** Accounts by name. */
	public final Map<String, Account> byName = new HashMap<>();
	/** How many accounts may be in at once; further logins wait in the queue. */
	public int capacity = 1000;
	/** The lowest client version {major, minor} let in (the client sends its versionName's two numbers). */
	public int[] minVersion = { 0, 0 };
	private final List<Session> in = new ArrayList<>();
	private final List<Session> queue = new ArrayList<>();
	private final Random random = new Random();
	/** The gift codes not yet redeemed, and what each gives. */
	public final Map<String, String> giftCodes = new HashMap<>();

	Accounts(GameServer server) {
		server.on(6, this::serverList);
		server.on(1, this::register);
		server.on(4, this::login);
		server.on(8, this::guest);
		server.on(11, (s, body) -> queue.remove(s));
		server.on(2005, this::roleList);
		server.on(2088, this::changePassword);
		server.on(2098, this::bind);
		server.on(2816, this::giftCode);
		server.onClose(this::closed);
	}

	private void serverList(Session s, Body body) throws IOException {
		Msg m = new Msg(3).b(serverIds.length);
		for (int i = 0; i < serverIds.length; i++) {
			m.i(serverIds[i]).str(serverNames[i]);
		}
		s.send(m);
	}

	private void register(Session s, Body body) throws IOException {
		body.readInt();
		String name = body.str();
		String password = body.str();
		if (body.readByte() == 1) {
			body.str();
		}
		body.readShort();
		if (tooOld(s, body)) {
			return;
		}
		if (byName.containsKey(name)) {
			s.send(new Msg(2).s(1004).str("帐号已存在！"));
			return;
		}
		Account a = create(name, password);
		s.send(new Msg(2).s(1003).str("注册成功！"));
		enter(s, a);
	}

	private void login(Session s, Body body) throws IOException {
		body.readInt();
		Account a = byName.get(body.str());
		String password = body.str();
		if (tooOld(s, body)) {
			return;
		}
		if (a == null) {
			s.send(new Msg(5).s(1006).str("帐号不存在！"));
		} else if (!a.password.equals(password)) {
			s.send(new Msg(5).s(1008).str("密码错误！"));
		} else {
			enter(s, a);
		}
	}

	private void guest(Session s, Body body) throws IOException {
		Account a = create("yk" + (10001 + byName.size()), String.format("%08d", random.nextInt(100000000)));
		s.send(new Msg(9).b(1).i(serverIds[0]).str(a.name).str(a.password));
		enter(s, a);
	}

	/** Reads the version the client sent; refuses it with 13 when it is below minVersion. */
	private boolean tooOld(Session s, Body body) throws IOException {
		int major = body.readShort(), minor = body.readShort();
		if (major < minVersion[0] || major == minVersion[0] && minor < minVersion[1]) {
			s.send(new Msg(13).str("版本过低，请下载新版本！"));
			return true;
		}
		return false;
	}

	private void roleList(Session s, Body body) throws IOException {
		if (s.account == null || !in.contains(s) || body.readInt() != s.account.id || body.readInt() != s.verifyCode) {
			s.send(new Msg(13).str("请重新登录"));
			return;
		}
		sendRoles(s);
	}

	private void changePassword(Session s, Body body) throws IOException {
		body.readInt();
		if (!s.account.password.equals(body.str())) {
			s.send(new Msg(2047).str("原密码错误！"));
			return;
		}
		s.account.password = body.str();
		s.send(new Msg(2089).b(1));
	}

	private void bind(Session s, Body body) throws IOException {
		body.readInt();
		int type = body.readShort();
		s.account.bound[type - 81] = body.str();
		s.send(new Msg(2047).str("绑定成功：" + s.account.bound[type - 81]));
	}

	private void giftCode(Session s, Body body) throws IOException {
		body.readInt();
		String gift = giftCodes.remove(body.str());
		s.send(new Msg(2047).str(gift == null ? "兑换码无效或已使用" : "兑换成功，获得" + gift));
	}

	/** 2010, the roles of the account logged in on s. */
	void sendRoles(Session s) throws IOException {
		Msg m = new Msg(2010).b(s.account.roles.size());
		for (Role r : s.account.roles) {
			m.i(r.id).str(r.name).b(r.level).b(r.profession).b(r.color).b(r.suiteId).str(r.mapName);
		}
		s.send(m);
	}

	Account create(String name, String password) {
		Account a = new Account(10001 + byName.size(), name, password);
		byName.put(name, a);
		return a;
	}

	/**
	 * Lets the account in on s, or queues it while the server is full. A connection that is in
	 * already (the client may send its login twice) is answered again.
	 */
	private void enter(Session s, Account a) throws IOException {
		for (Session other : new ArrayList<>(in)) {
			if (other != s && other.account == a) {
				in.remove(other);
				other.role = null;
				try {
					other.send(new Msg(2072));
				} catch (IOException e) {
					// that one has gone already
				}
			}
		}
		s.account = a;
		if (in.contains(s) || in.size() < capacity) {
			if (!in.contains(s)) {
				in.add(s);
			}
			s.send(new Msg(7).i(a.id).i(s.verifyCode).s(8).str("").s(0));
		} else {
			queue.add(s);
			s.send(new Msg(10).i(queue.size() - 1));
		}
	}

	private void closed(Session s) {
		queue.remove(s);
		if (in.remove(s) && !queue.isEmpty()) {
			Session next = queue.remove(0);
			try {
				enter(next, next.account);
			} catch (IOException e) {
				// that one has gone too
			}
		}
	}
}
