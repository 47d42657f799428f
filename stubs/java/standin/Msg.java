/*
 * Part of the stand-in for the game's server (GameServer): a message to the client.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A message to the client: its u16 id, then the fields in wire order, big-endian; a string is its
 * UTF-8 byte count as a u16, then the bytes.
 */
public class Msg {
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	public Msg(int id) throws IOException {
		s(id);
	}

	public Msg b(int v) throws IOException {
		out.writeByte(v);
		return this;
	}

	public Msg s(int v) throws IOException {
		out.writeShort(v);
		return this;
	}

	public Msg i(int v) throws IOException {
		out.writeInt(v);
		return this;
	}

	public Msg str(String v) throws IOException {
		byte[] b = v.getBytes(StandardCharsets.UTF_8);
		out.writeShort(b.length);
		out.write(b);
		return this;
	}
}
