package com.jalrofen.sking.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.syvavan.aszj.Global;

/**
 * Reads a screen-layout asset, ui/NN.ui (CtrlManager.loadData).
 * <p>
 * The format: UTF-8 text, one record per line, fields separated by tabs. Empty fields are kept (an
 * empty Button image means none). Blank lines and lines starting with '#' are skipped. Numbers,
 * colours (0xRRGGBB) among them, are written in decimal and may be negative (-1 means none for ids
 * and focus). A missing file or font name is the text "null". Lists inside a field are separated
 * by '_'.
 * <p>
 * The first record is the screen (ScreenBase.newCtrl): id, name flag, the twelve common fields,
 * focused id, left and right system control ids, screen type (0 screen, 1 popup), then optionally
 * title, title image, an unused text, left and right soft-key image indexes, title visible, soft
 * keys visible. Every further record is one control (CtrlManager.loadScreen): sid, class flag, the
 * twelve common fields (left, right, up and down ids, x, y, width, height, text colour, text border
 * colour, background colour, flags), then the fields that class's newCtrl reads, in its order.
 * Coordinates are in the 800x480 UI space. Fields a reader does not read, such as those of a class
 * flag that makes no control, are skipped with the rest of the line.
 */
public class OFileReader {
	private BufferedReader in;
	// The fields of the current record, and the next one to read.
	private String[] fields;
	private int index;

	/**
	 * Opens the asset at assetPath, for example "ui/10.ui".
	 */
	public OFileReader(String assetPath) throws IOException {
		this(Global.gGameActivity.getAssets().open(assetPath));
	}

	OFileReader(InputStream stream) {
		in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	/**
	 * Moves to the next record; the first call moves to the first one.
	 * 
	 * @return false at the end of the file
	 */
	public boolean skipToNextLine() {
		String line;
		do {
			try {
				line = in.readLine();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (line == null)
				return false;
		} while (line.trim().length() == 0 || line.charAt(0) == '#');
		fields = line.split("\t", -1);
		index = 0;
		return true;
	}

	/**
	 * Reads the next field of the record as a number. Past the last field it throws an unchecked
	 * exception, which the readers of optional trailing fields catch.
	 */
	public int readInteger() {
		return Integer.parseInt(fields[index++]);
	}

	/**
	 * Reads the next field of the record as text, with the same rule past the last field.
	 */
	public String readUTF() {
		return fields[index++];
	}

	public void close() {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
