/*
 * Writes plain text to the system clipboard and reads it back, turning UTF-8 clipboard bytes into
 * comma-separated two-character hex codes. getClipboardData walks the bytes with a small state
 * machine: a marker byte sets a pending case and the following byte is encoded directly or mapped
 * through encodeAfterC3. encode does the per-byte hex lookup through hexChars for
 * getClipboardData, convertBytes2HexString and bytes2Hex.
 */
package com.telbevo.ems.hasp;

import java.applet.Applet;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 *
 * A Clipboard utility specifically designed for further processing UTF-8 text (ie any character
 * returned from the system's native clipboard instead of just ASCII characters).
 *
 *
 */
public class ClipboardGrabber implements ClipboardOwner {

	/**
	 * States of the byte loop: no pending marker, a pending -62 marker, or a pending -61 marker.
	 */
	public static final int CASE_NONE = 0;
	public static final int CASE_ONE = 1;
	public static final int CASE_TWO = 2;

	/**
	 * Places the given string on the system clipboard.
	 */
	public void setClipboardData(String aString, Applet applet) {
		StringSelection stringSelection = new StringSelection(aString);
		Clipboard clipboard = applet.getToolkit().getSystemClipboard();
		// Passes this instance as the owner; lostOwnership does nothing when another program
		// replaces the contents.
		clipboard.setContents(stringSelection, this);
	}

	/**
	 * Returns the clipboard text. UTF-8 content is returned as comma-separated
	 * hex values of the Latin-1 code points (two-byte 0xC2/0xC3 sequences are
	 * folded into one value); otherwise the plain string is returned.
	 */
	public String getClipboardData(Applet applet) {
		Clipboard clipboard = applet.getToolkit().getSystemClipboard();

		// getContents(null) is passed no requestor; a null result means the clipboard is empty and
		// the method returns null.
		Transferable transferable = clipboard.getContents(null);
		if (transferable != null) {
			try {
				// Asks for raw bytes in UTF-8 rather than a decoded String, so each byte can be
				// inspected by the loop below.
				DataFlavor flavor = new DataFlavor(
						"text/plain;class=\"[B\";charset=utf-8");
				if (transferable.isDataFlavorSupported(flavor)) {

					byte[] b = (byte[]) transferable
							.getTransferData(flavor);

					StringBuffer sb = new StringBuffer();
					int currentCase = CASE_NONE;
					for (int i = 0; i < b.length; i++) {

						// A marker byte only sets the pending case and emits nothing; two markers
						// in a row leave only the second, and a trailing marker is dropped.
						if (b[i] == -62) {
							currentCase = CASE_ONE;
							continue;
						}
						if (b[i] == -61) {
							currentCase = CASE_TWO;
							continue;
						}

						// For bytes 0x41, 0xC3, 0xA9 the first is encoded as is, 0xC3 sets
						// CASE_TWO, and 0xA9 (-87) goes through encodeAfterC3 to "e9", giving
						// "41,e9".
						switch (currentCase) {
							case CASE_NONE:
								sb.append(encode(b[i]));
								sb.append(',');
								break;

							case CASE_ONE:
								sb.append(encode(b[i]));
								sb.append(',');
								break;
							case CASE_TWO:
								sb.append(encodeAfterC3(b[i]));
								sb.append(',');
								break;
						}

						currentCase = CASE_NONE;

					}

					String s = sb.toString();

					// Strips the final comma; if no byte was emitted (empty array or markers
					// only), substring throws and the catch returns null.
					s = s.substring(0, s.length() - 1);
					return s;

				} else {
					if (transferable
							.isDataFlavorSupported(DataFlavor.stringFlavor)) {

						// Without UTF-8 byte data the text is returned as a plain String with no
						// hex conversion.
						return (String) transferable
								.getTransferData(DataFlavor.stringFlavor);

					}

				}
			} catch (Exception e) {

			}
		}
		return null;

	}

	public String convertBytes2HexString(byte[] b) {

		StringBuffer sb = new StringBuffer();
		int currentCase = CASE_NONE;
		for (int i = 0; i < b.length; i++) {

					// currentCase is only ever CASE_NONE here, so every byte is encoded directly;
					// an empty array makes the substring below throw.
					switch (currentCase) {
						case CASE_NONE:
							sb.append(encode(b[i]));
							sb.append(',');
							break;

						case CASE_ONE:
							sb.append(encode(b[i]));
							sb.append(',');
							break;
						case CASE_TWO:
							sb.append(encodeAfterC3(b[i]));
							sb.append(',');
							break;
					}

					currentCase = CASE_NONE;

				}




		String s = sb.toString();

		s = s.substring(0, s.length() - 1);
		return s;

	}


	/**
	 * Empty implementation of the ClipboardOwner interface.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	final protected byte[] hexChars = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36,
			0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66 };

	protected String encode(byte b) {
		StringBuilder s = new StringBuilder();

		// Masking turns the signed byte into 0 to 255, so both nibble indexes fall in 0 to 15; for
		// -87, v is 169, giving indexes 10 and 9.
		int v = b & 0xFF;

		s.append((char) hexChars[v >> 4]);
		s.append((char) hexChars[v & 0xF]);

		return s.toString();
	}

	protected String bytes2Hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(encode(b[i]));
			sb.append(",");
		}
		String s = sb.toString();
		// Same joining rule as getClipboardData: the trailing comma is cut, so the array must not
		// be empty.
		return s.substring(0, s.length() - 1);

	}

	/**
	 * Maps the continuation byte of a 0xC3 UTF-8 sequence to the hex value of
	 * the resulting code point (0xC0-0xFF).
	 */
	protected String encodeAfterC3(byte b) {

		switch (b) {

			case -128:
				return "c0";
			case -127:
				return "c1";
			case -126:
				return "c2";
			case -125:
				return "c3";
			case -124:
				return "c4";
			case -123:
				return "c5";
			case -122:
				return "c6";
			case -121:
				return "c7";
			case -120:
				return "c8";
			case -119:
				return "c9";
			case -118:
				return "ca";
			case -117:
				return "cb";
			case -116:
				return "cc";
			case -115:
				return "cd";
			case -114:
				return "ce";
			case -113:
				return "cf";
			case -112:
				return "d0";
			case -111:
				return "d1";
			case -110:
				return "d2";
			case -109:
				return "d3";
			case -108:
				return "d4";
			case -107:
				return "d5";
			case -106:
				return "d6";
			case -105:
				return "d7";
			case -104:
				return "d8";
			case -103:
				return "d9";
			case -102:
				return "da";
			case -101:
				return "db";
			case -100:
				return "dc";
			case -99:
				return "dd";
			case -98:
				return "de";
			case -97:
				return "df";
			case -96:
				return "e0";
			case -95:
				return "e1";
			case -94:
				return "e2";
			case -93:
				return "e3";
			case -92:
				return "e4";
			case -91:
				return "e5";
			case -90:
				return "e6";
			case -89:
				return "e7";
			case -88:
				return "e8";
			case -87:
				return "e9";
			case -86:
				return "ea";
			case -85:
				return "eb";
			case -84:
				return "ec";
			case -83:
				return "ed";
			case -82:
				return "ee";
			case -81:
				return "ef";
			case -80:
				return "f0";
			case -79:
				return "f1";
			case -78:
				return "f2";
			case -77:
				return "f3";
			case -76:
				return "f4";
			case -75:
				return "f5";
			case -74:
				return "f6";
			case -73:
				return "f7";
			case -72:
				return "f8";
			case -71:
				return "f9";
			case -70:
				return "fa";
			case -69:
				return "fb";
			case -68:
				return "fc";
			case -67:
				return "fd";
			case -66:
				return "fe";
			case -65:
				return "ff";

		}

		// A byte outside the listed cases yields an empty string, which getClipboardData still
		// follows with a comma, leaving an empty element in the list.
		return "";
	}

}
