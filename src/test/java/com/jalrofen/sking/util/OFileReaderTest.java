/*
 * Feeds OFileReader a tab-separated screen file in the form CtrlManager reads, and walks it record
 * by record. skipToNextLine moves to the next record, passing the comment and the blank line.
 * readInteger and readUTF take the fields in order, and skipToNextLine returns false once no
 * record is left.
 */
package com.jalrofen.sking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class OFileReaderTest {
	@Test
	public void readsRecordsAsCtrlManagerDoes() {
		String file = "# screen 99\n"
				+ "9900\t0\t-1\t-12\n"
				+ "\n"
				+ "9901\t9\t1\t2\t3\n"
				+ "9902\t2\t\t按钮\t-1\t\n";
		OFileReader r = new OFileReader(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)));
		assertTrue(r.skipToNextLine());
		assertEquals(9900, r.readInteger());
		assertEquals(0, r.readInteger());
		assertEquals(-1, r.readInteger());
		assertEquals(-12, r.readInteger());
		// Class flag 9 makes no control: the rest of its record is left unread.
		assertTrue(r.skipToNextLine());
		assertEquals(9901, r.readInteger());
		assertEquals(9, r.readInteger());
		// This skip passes the 1, 2 and 3 left unread in the previous record.
		assertTrue(r.skipToNextLine());
		assertEquals(9902, r.readInteger());
		assertEquals(2, r.readInteger());
		// An empty field between tabs reads as an empty string, and so does the empty last field
		// before the newline.
		assertEquals("", r.readUTF());
		assertEquals("按钮", r.readUTF());
		assertEquals(-1, r.readInteger());
		assertEquals("", r.readUTF());
		// An optional field that is absent fails with an unchecked exception.
		try {
			r.readUTF();
			fail();
		} catch (RuntimeException expected) {
		}
		assertFalse(r.skipToNextLine());
		r.close();
	}
}
