/*
 * Stand-in for the game's channel server: the HTTP back end that checks a platform sign-in and takes
 * card payments (RequestMaker.makeUrl*, setting channel.url). It listens on loopback only; the
 * accounts it answers with are made in, and logged in by, the stand-in game server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Requests: POST /sk-channel/<path>, the body each parameter in order as a u16 length and modified
 * UTF-8 (DataOutputStream.writeUTF; HttpRequest.doSendRequestPost). Answers: key=value lines
 * (Utils.parseKeyValueContent); check_result 0 is a refusal, with msg.
 * <pre>
 * login_djoy_token  token, channel  (DJoyActivity)
 *     token is uid + ":" + UUID.nameUUIDFromBytes(appId + ":" + uid + ":" + appKey), as Dorrevik issues it
 *     → check_result=1, djoy_account, djoy_password: the game server's account "dj" + uid
 * login_91_sid      sessionId, channel, loginUin  (MainActivity.do91LoginWeb)
 *     sessionId is UUID.nameUUIDFromBytes(appId + ":" + loginUin + ":" + appKey), as NdCommplatform issues it
 *     → check_result=1, _91_account, _91_password: the game server's account "nd" + loginUin
 * pay_yp            accountId, roleId, serverId, channelCode, money, cardNo, cardPassword, channel
 *     (ChargeInputPopScreen) → always unpaid: check_result=0, msg
 * </pre>
 */
public class ChannelServer {
	// the app ids and keys the client signs in with
	private static final String DJOY_APP_ID = "YOUR_DJOY_APP_ID", DJOY_APP_KEY = "YOUR_DJOY_APP_KEY";
	private static final String ND_APP_ID = "0", ND_APP_KEY = "YOUR_APP_KEY";

	private final GameServer game;
	private final HttpServer http;
	private final Random random = new Random();

	/** Listens on 127.0.0.1 at port, 0 for a free one (see port()), and answers at once. */
	public ChannelServer(GameServer game, int port) throws IOException {
		this.game = game;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/sk-channel/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange x) throws IOException {
		List<String> p = new ArrayList<>();
		DataInputStream in = new DataInputStream(x.getRequestBody());
		try {
			while (true) {
				p.add(in.readUTF());
			}
		} catch (EOFException e) {
			// all read
		}
		String path = x.getRequestURI().getPath().substring("/sk-channel/".length());
		String answer;
		if (path.equals("login_djoy_token") && p.size() >= 1) {
			String uid = p.get(0).substring(0, Math.max(p.get(0).indexOf(':'), 0));
			answer = p.get(0).equals(uid + ":" + issued(DJOY_APP_ID, uid, DJOY_APP_KEY))
					? account("dj" + uid, "djoy_account", "djoy_password") : "check_result=0\nmsg=token无效";
		} else if (path.equals("login_91_sid") && p.size() >= 3) {
			answer = p.get(0).equals(issued(ND_APP_ID, p.get(2), ND_APP_KEY))
					? account("nd" + p.get(2), "_91_account", "_91_password") : "check_result=0\nmsg=session无效";
		} else if (path.equals("pay_yp")) {
			answer = "check_result=0\nmsg=未到账";
		} else {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(200, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private static String issued(String appId, String user, String appKey) {
		return UUID.nameUUIDFromBytes((appId + ":" + user + ":" + appKey).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The platform user's game account, made on first sign-in, as the success answer. */
	private String account(String name, String accountKey, String passwordKey) {
		Account a;
		synchronized (game) {
			a = game.accounts.byName.get(name);
			if (a == null) {
				a = game.accounts.create(name, String.format("%08d", random.nextInt(100000000)));
			}
		}
		return "check_result=1\n" + accountKey + "=" + a.name + "\n" + passwordKey + "=" + a.password;
	}
}
