/*
 * A string key/value table built on Hashtable that reads and writes a simple line format. load
 * decodes the stream with a charset, splits it into lines at LF and passes each line to parseLine.
 * parseLine skips blank lines and # or ! comments and turns u-escapes (backslash, u, four hex
 * digits) into chars. store writes key=value lines and escapes every char above 127 the same way.
 */
package com.jalrofen.sking.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

public class Properties extends Hashtable {
	
	public Properties() {
	}
	
	public String getProperty(String key) {
		return (String)get(key);
	}
	
	public String getProperty(String key, String defaultValue) {
		Object ret = get(key);
		return (ret != null) ? (String)ret : defaultValue;
	}
	
	public Object setProperty(String key, String value) {
		return put(key, value);
	}

	public void list(PrintStream out) {
		Enumeration e = keys();

		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = get(key);
			out.println(key + "=" + value);
		}
	}
	
	public void load(InputStream is) throws IOException {
		load(is, "ISO8859_1");
	}
	
	public void load(InputStream is, String enc) throws IOException {
		Reader reader = new InputStreamReader(is, enc);
		boolean reading = true;
		StringBuffer buf = new StringBuffer();
		while (reading) {
			int c = reader.read();
			switch (c) {
			case -1:
				reading = false;
				continue;
			case 10:
				Object[] pair = parseLine(buf.toString());
				if (pair != null)
					put(pair[0], pair[1]);
				buf.setLength(0);
				continue;
			// Carriage returns are skipped, so CRLF input yields the same lines as LF input.
			case 13:
				continue;
			default:
				buf.append((char)c);
			}
		}
		// Parses the text after the last newline, which the loop never reaches.
		Object[] pair = parseLine(buf.toString());
		if (pair != null)
			put(pair[0], pair[1]);
	}
	
	public void store(OutputStream out, String header) throws IOException {
		store(out, "ISO8859_1", header);
	}

	public void store(OutputStream out, String enc, String header) throws IOException {
		Writer writer = new OutputStreamWriter(out, enc);
		if (header != null)
			writer.write("#" + header + "\n");
		Enumeration e = keys();

		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			// Values are cast to String, so any other value put into the table fails here.
			String s = (String)get(key);
			writer.write(rconvUnicode(key.toString()) + "=" + rconvUnicode(s) + "\n");
		}
		writer.flush();
	}
	
	private Object[] parseLine(String line) {
		String[] ss = null;
		if (line == null || line.trim().length() == 0)
			return ss;
		String s = line.trim();
		if (s.startsWith("#") || s.startsWith("!"))
			return ss;
		
		// Splits at the first '=', so a=b=c gives key a and value b=c; a line without '=' becomes
		// a key with an empty value.
		int idx = s.indexOf("=");
		if (idx == -1)
			ss = new String[] {convUnicode(s), ""};
		else
			ss = new String[] {convUnicode(s.substring(0, idx).trim()),
							   convUnicode(s.substring(idx + 1).trim())};
		return ss;
	}
	
	private static final String convUnicode(String s) {
		int idx = 0;
		int len = s.length();
		StringBuffer buf = new StringBuffer();
		// A backslash or u-escape cut off at the end of the string ends decoding; the partial
		// escape is dropped and earlier text is kept.
		try {
			while (idx < len) {
				char c = s.charAt(idx++);
				if (c == '\\') {
					// Escapes other than u are kept as written, backslash included.
					c = s.charAt(idx++);
					if (c == 'u') {
						StringBuffer tmp = new StringBuffer(4);
						for (int i = 0; i < 4; i++, idx++)
							tmp.append(s.charAt(idx));
						// The four hex digits become one char, for example 0041 gives A.
						buf.append((char)Integer.parseInt(tmp.toString(), 16));
					} else
						buf.append("\\" + c);
				} else
					buf.append(c);
			}
		} catch (StringIndexOutOfBoundsException ex) {
		}
		
		return buf.toString();
	}
	
	private static final String rconvUnicode(String s) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 127) {
				buf.append("\\u");
				String ss = Integer.toHexString(c);
				// Left-pads the hex to four digits, so é (0xe9) is written with the digits 00e9.
				for (int j = 0; j < 4 - ss.length(); j++)
					buf.append('0');
				buf.append(ss);
			} else
				buf.append(c);
		}
		return buf.toString();
	}
}
