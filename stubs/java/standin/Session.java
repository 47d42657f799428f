/*
 * Part of the stand-in for the game's server (GameServer): one client connection.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Random;

/**
 * One client connection: reads its frames, hands each request to the server and sends messages
 * back. It holds who logged in on it.
 */
public class Session implements Runnable {
	private final GameServer server;
	private final Socket socket;
	private final DataOutputStream out;
	/** The account logged in (or waiting in the queue) on this connection, or null. */
	public Account account;
	/** The role in the game on this connection, or null. */
	public Role role;
	/** The code the login reply (7) hands out; the role list request (2005) sends it back. */
	final int verifyCode = new Random().nextInt();

	Session(GameServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		out = new DataOutputStream(socket.getOutputStream());
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				in.readUnsignedShort(); // 0x20 0x02
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readByte(); // flags: 1 on the heartbeat
				in.readFully(payload);
				if (payload.length > 0) {
					Body body = new Body(new ByteArrayInputStream(payload));
					server.handle(this, body.readUnsignedShort(), body);
				}
			}
		} catch (IOException e) {
			// the client has gone
		} finally {
			server.closed(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Ends the connection, as when the link is lost. */
	void close() throws IOException {
		socket.close();
	}

	/** Sends a message in one frame. */
	public synchronized void send(Msg m) throws IOException {
		byte[] payload = m.bytes.toByteArray();
		out.writeShort(0x2002);
		out.writeShort(payload.length);
		out.writeByte(0);
		out.write(payload);
		out.flush();
	}
}
