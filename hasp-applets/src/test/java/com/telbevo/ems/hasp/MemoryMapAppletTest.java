/*
 * Tests run the memory map applet inside an applet host and drive it the way its page and user
 * would. Segments go in through the host's script channel, and cells are selected and typed with
 * real mouse and key events from a Robot. The host, applet and robot are started once and shared,
 * so the tests run in a fixed order and some rely on state an earlier one left. load sets segments
 * and waits for painting, at and select turn cells into screen points and drags, and user replays
 * encoded key and move steps.
 */
package com.telbevo.ems.hasp;

import static com.telbevo.ems.hasp.AppletDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stub.applethost.AppletHost;

/** MemoryMapApplet in the applet host, driven as its page's script and its user do. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MemoryMapAppletTest {

	static AppletHost host;
	static MemoryMapApplet applet;
	static Robot robot;

	/** Two segments: 3 bytes given of 5 at 0x10 (row 1), 1 of 3 at 0x20 (row 2); the first free at order time. */
	static final String SEGMENTS = "<segments>"
			+ "<segment><id>2</id><offset>20</offset><length>3</length><color>#ffcc00</color><base64data>ff</base64data></segment>"
			+ "<segment><id>1</id><offset>10</offset><length>5</length><color>#336699</color><base64data>48690a</base64data>"
			+ "<free_memory>true</free_memory></segment></segments>";

	@BeforeAll
	static void start() throws Exception {
		robot = new Robot();
		// Adds a 30 ms pause after each robot event, giving the display time to deliver it before
		// the next one.
		robot.setAutoDelay(30);
		host = launch("rw", "hex");
		applet = (MemoryMapApplet) host.applet();
	}

	@AfterAll
	static void stop() {
		if (host != null)
			host.close();
	}

	static AppletHost launch(String memoryType, String display) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("memoryType", memoryType);
		params.put("display", display);
		// The LinkedHashMap keeps the parameters in the order they were put. The null failure
		// check stops a test at once if the applet did not start.
		AppletHost h = AppletHost.start("com.telbevo.ems.hasp.MemoryMapApplet", "http://127.0.0.1:1/ems/", params);
		assertNull(h.failure());
		return h;
	}

	/** Loads the segments as the page's script does through the host and waits until they are painted (painting records which bytes are editable). */
	static void load(boolean atOrderTime) throws Exception {
		String method = atOrderTime ? "setMemoryAtOrderTime" : "setMemory";
		assertEquals(method + " returned: null", host.script(method + "\t" + SEGMENTS));
		// Painting runs on the event thread, and it is what fills cellEditableIndicationMap. Cell
		// 2-2 is the last byte of segment 2, which is not free at order time, so the flag waits
		// for false at order time and true otherwise, for up to 5000 ms.
		SwingUtilities.invokeAndWait(() -> applet.tblByteMap.repaint());
		waitUntil("the segments painted", 5000, () -> Boolean.valueOf(!atOrderTime).equals(applet.cellEditableIndicationMap.get("2-2")));
	}

	static String bytes(int row, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int c = from; c <= to; c++)
			sb.append(c > from ? "," : "").append(applet.tblByteMap.getValueAt(row, c));
		return sb.toString();
	}

	/** A byte's middle on the screen. */
	static Point at(int row, int col) throws Exception {
		Point[] p = new Point[1];
		// Cell geometry is read on the event thread, and the one-element array carries the point
		// out of the lambda. The point is converted to screen coordinates because Robot moves in
		// screen space.
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = applet.tblByteMap.getCellRect(row, col, true);
			p[0] = new Point(r.x + r.width / 2, r.y + r.height / 2);
			SwingUtilities.convertPointToScreen(p[0], applet.tblByteMap);
		});
		return p[0];
	}

	/** The user's mouse and keyboard (real input events through the display). */
	static void user(int... steps) {
		// A MOVE entry is followed by x and y. A positive value presses that key code and a
		// negative one releases it, so user('4', -'4') types a single 4.
		for (int i = 0; i < steps.length; i++)
			if (steps[i] == MOVE) {
				robot.mouseMove(steps[++i], steps[++i]);
			} else if (steps[i] > 0)
				robot.keyPress(steps[i]);
			else
				robot.keyRelease(-steps[i]);
		robot.waitForIdle();
	}

	/**
	 * MOVE is tested before any negation, so this value is never negated, and it cannot collide
	 * with a real key code.
	 */
	static final int MOVE = Integer.MIN_VALUE;

	/** Presses the mouse on one byte and releases it on another (the same: a click). */
	static void select(int row, int from, int to) throws Exception {
		Point a = at(row, from), b = at(row, to);
		user(MOVE, a.x, a.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		user(MOVE, b.x, b.y);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	static void ctrl(int key) {
		user(KeyEvent.VK_CONTROL, key, -key, -KeyEvent.VK_CONTROL);
	}

	@Test
	@Order(1)
	public void startsWithAnEmptyMapOfTheMemoryTypeAndDisplay() throws Exception {
		// Row 5 is labelled 0x050, which means 16 bytes per row. The rw memory in hex shows 252
		// rows, and the ro memory in decimal shows 128.
		assertEquals(252, applet.tblByteMap.getRowCount());
		assertEquals(" 0x050\n", applet.tblRowNumber.getValueAt(5, 0));
		assertEquals("??", applet.tblByteMap.getValueAt(0, 0));
		AppletHost other = launch("ro", "decimal");
		try {
			MemoryMapApplet ro = (MemoryMapApplet) other.applet();
			assertEquals(128, ro.tblByteMap.getRowCount());
			assertEquals(" 80", ro.tblRowNumber.getValueAt(5, 0));
		} finally {
			other.close();
		}
	}

	@Test
	@Order(2)
	public void setMemoryShowsTheSegmentsAndGetMemoryGivesThemBack() throws Exception {
		load(false);
		// Segment 1 has length 5 but only 3 given bytes, so it is padded with 00. Cells beyond its
		// length show ??. getMemory lists the segments in the order they were given, 2 then 1.
		assertEquals("48,69,0a,00,00,??", bytes(1, 0, 5));
		assertEquals("ff,00,00,??", bytes(2, 0, 3));
		assertEquals("Hi", "" + applet.tblText.getValueAt(1, 0) + applet.tblText.getValueAt(1, 1));
		assertEquals("<segments>\n<segment>\n<id>2</id>\n<hexData>ff0000</hexData>\n</segment>\n"
				+ "<segment>\n<id>1</id>\n<hexData>48690a0000</hexData>\n</segment>\n</segments>", applet.getMemory());
	}

	@Test
	@Order(3)
	public void atOrderTimeOnlyFreeSegmentsTakeTypingAndIdsComeInOrder() throws Exception {
		load(true);
		// Segment 2 is not free at order time, so its 77 is ignored. Only segment 1 takes 77 at
		// 0x13, and the order-time output lists the ids in ascending order.
		select(2, 1, 1);
		user('7', -'7', '7', -'7');
		select(1, 3, 3);
		user('7', -'7', '7', -'7');
		assertEquals("ff,00,00", bytes(2, 0, 2));
		assertEquals("getMemoryAtOrderTime returned: <segments>\n<segment>\n<id>1</id>\n<hexData>48690a7700</hexData>\n</segment>\n"
				+ "<segment>\n<id>2</id>\n<hexData>ff0000</hexData>\n</segment>\n</segments>", host.script("getMemoryAtOrderTime"));
	}

	@Test
	@Order(4)
	public void typingTwoHexDigitsWritesAByte() throws Exception {
		load(false);
		select(1, 3, 3);
		// typed quickly: the second key goes down before the first comes up
		user('4', 'F', -'4', -'F');
		// 4f is the code of the letter O, which the text column shows.
		assertEquals("48,69,0a,4f,00", bytes(1, 0, 4));
		assertEquals("O", applet.tblText.getValueAt(1, 3));
		assertTrue(host.script("getMemory").contains("<id>1</id>\n<hexData>48690a4f00</hexData>"));
	}

	@Test
	@Order(5)
	public void copyAndPasteBytesThroughTheClipboard() throws Exception {
		load(false); // the cell editor still holds the byte typed before
		select(1, 0, 2);
		ctrl(KeyEvent.VK_C);
		assertEquals("48,69,0a", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		select(2, 0, 2);
		ctrl(KeyEvent.VK_V);
		assertEquals("48,69,0a,00,00", bytes(1, 0, 4));
		// Three copied bytes fill segment 2 exactly. Row 1 shows 00 at 0x13 again because load
		// replaced the earlier map.
		assertEquals("48,69,0a,??", bytes(2, 0, 3));
		assertEquals("Hi", "" + applet.tblText.getValueAt(2, 0) + applet.tblText.getValueAt(2, 1));
		assertTrue(applet.getMemory().startsWith("<segments>\n<segment>\n<id>2</id>\n<hexData>48690a</hexData>"), applet.getMemory());
		// a new map after the selection: its cells are known editable or not again
		load(true);
	}

	@Test
	@Order(6)
	public void aDragOverTwoRowsCopiesEveryByteAndAPasteStopsAtATokenThatIsNoByte() throws Exception {
		StringBuilder hex = new StringBuilder(), copy = new StringBuilder();
		for (int b = 1; b <= 19; b++) {
			hex.append(String.format("%02x", b));
			copy.append(b > 1 ? "," : "").append(String.format("%02x", b));
		}
		// 19 bytes from 0x10: all of row 1 and three of row 2
		assertEquals("setMemory returned: null", host.script("setMemory\t<segments><segment><id>1</id><offset>10</offset><length>19</length>"
				+ "<color>#336699</color><base64data>" + hex + "</base64data></segment></segments>"));
		Point a = at(1, 0), b = at(2, 2);
		user(MOVE, a.x, a.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		user(MOVE, b.x, b.y);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		ctrl(KeyEvent.VK_C);
		assertEquals(copy.toString(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		// The space before 0b is skipped, and the paste stops at zz. Only 0a and 0b are written,
		// and the original 03 and 04 stay in place.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection("0a, 0b,zz,0c"), null);
		select(1, 0, 3);
		ctrl(KeyEvent.VK_V);
		assertEquals("0a,0b,03,04", bytes(1, 0, 3));
	}
}
