/*
 * Part of the stand-in for the game's server (GameServer): the body of a request.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The body of a client request, read in wire order, big-endian; a string is its UTF-8 byte count
 * as a u16, then the bytes.
 */
public class Body extends DataInputStream {
	Body(InputStream in) {
		super(in);
	}

	public String str() throws IOException {
		byte[] b = new byte[readUnsignedShort()];
		readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
