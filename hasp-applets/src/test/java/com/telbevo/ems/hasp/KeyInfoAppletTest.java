/*
 * Exercises KeyInfoApplet in the stub applet host, launched once for the whole class against a
 * stub EMS server, a stub license manager and a machine stripped of the runtime libraries. Tests
 * run in @Order sequence on that one applet and change shared key and server state: check-in first
 * meets pending updates, then an unsynchronized history, then success, later tests set key
 * 418604127's clock and format it. Helpers select table rows on the event thread, press buttons
 * off the test thread once the applet is ready, and poll the status label until it shows the
 * expected text.
 */
package com.telbevo.ems.hasp;

import static com.telbevo.ems.hasp.AppletDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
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
import stub.ems.EmsServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class KeyInfoAppletTest {

	static EmsServer server;
	static AppletHost host;
	static com.sun.net.httpserver.HttpServer licenseManager;
	/**
	 * Texts of every Yes or OK prompt answered during start-up, in order; the first test checks
	 * the first one is the missing-runtime prompt.
	 */
	static java.util.List<String> startDialogs = new java.util.ArrayList<String>();
	static KeyInfoApplet applet;

	@BeforeAll
	static void start() throws Exception {
		// the server's data with a pending update for the Pro key of vendor 41234, whose master key is not attached
		File data = new File("target/ems-data-pro-pending.xml");
		// The pending element is inserted before the closing root tag, adding an update of order
		// PK-2002 for key 603178442 to the server's data.
		java.nio.file.Files.writeString(data.toPath(), java.nio.file.Files.readString(new File("../stubs/ems-server/ems-data.xml").toPath())
				.replace("</ems_data>", "<pending key=\"603178442\" vendor=\"41234\" order=\"PK-2002\" date=\"2026-12-01\">"
						+ "<product id=\"3002\"><feature id=\"32\" license=\"days\" days=\"10\"/></product></pending></ems_data>"));
		server = EmsServer.start(0, data);
		// Unlike the EMS server, the license manager stub listens on its fixed PORT; the blink
		// test reads what it prints.
		licenseManager = stub.lms.LicenseManagerService.start(stub.lms.LicenseManagerService.PORT);
		// a machine without the key runtime's libraries: the applet offers to download them
		for (String dll : new String[] { "HASPJava.dll", "hasp_windows_demo.dll", "hasp_windows_41234.dll" })
			java.nio.file.Files.deleteIfExists(AppletHost.prepareEnvironment().resolve("jre/bin").resolve(dll));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("chash", EmsServer.chash(server.openSession("admin")));
		// Both vendors' batches are requested, so the key table lists keys of vendor 37515 and
		// 41234.
		params.put("batch_code", "37515,41234");
		host = AppletHost.launch("com.telbevo.ems.hasp.KeyInfoApplet", "http://127.0.0.1:" + server.port() + "/ems/", params);
		// Start-up can show Yes prompts and OK messages; each is recorded and answered, Yes first
		// when both are present, for at most 600 rounds of 100 ms until the host reports the
		// start.
		for (int i = 0; i < 600 && !host.isStarted(); i++) {
			if (dialogWith("Yes") != null || dialogWith("OK") != null) {
				startDialogs.add(String.join("|", dialogTexts()));
				answer(dialogWith("Yes") != null ? "Yes" : "OK");
			}
			Thread.sleep(100);
		}
		applet = (KeyInfoApplet) host.applet();
	}

	@AfterAll
	static void stop() {
		// The host, server and license manager live for the whole class and are stopped once after
		// the last test.
		if (host != null)
			host.close();
		if (server != null)
			server.stop();
		if (licenseManager != null)
			licenseManager.stop(0);
	}

	static String status() {
		return applet.lblExtractingFeaturesData.getText();
	}

	/**
	 * Column 0 holds the key id with a leading space, so cells are trimmed before comparing; if no
	 * row matches, the selection is left unchanged.
	 */
	static void select(String keyId) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < applet.tblKeys.getRowCount(); r++)
				if (keyId.equals(((String) applet.tblKeys.getValueAt(r, 0)).trim()))
					applet.tblKeys.setRowSelectionInterval(r, r);
		});
	}

	static void release(java.awt.Component label) {
		// The applet handles its link labels in its own mouseReleased, so it is called on the
		// event thread with a synthetic release whose source is the label.
		SwingUtilities.invokeLater(() -> applet.mouseReleased(new java.awt.event.MouseEvent(label,
				java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
	}

	/** Presses an applet button once it is enabled (the applet greys its buttons while it works). */
	static void pressReady(javax.swing.AbstractButton button) throws Exception {
		// A button is ready only when enabled, not painted gray and with the applet's cursor back
		// to default, since the applet greys buttons and shows another cursor while it works.
		waitUntil(button.getText() + " to be enabled", 20000, () -> button.isEnabled() && !java.awt.Color.gray.equals(button.getForeground())
				&& applet.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR);
		press(button);
	}

	static void checkIn(String keyId, String expected) throws Exception {
		select(keyId);
		pressReady(applet.btnCheckin);
		try {
			// The trimmed status must equal expected exactly within 20 s; the catch adds the
			// actual status to the timeout message.
			waitUntil("check-in of " + keyId, 20000, () -> expected.equals(status().trim()));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " status: " + status());
		}
	}

	@Test
	@Order(1)
	public void startsUpWithTheKeysOfBothVendors() throws Exception {
		assertTrue(startDialogs.get(0).startsWith("Runtime componenets have not been detected"), startDialogs.toString());
		for (String dll : new String[] { "HASPJava.dll", "hasp_windows_demo.dll", "hasp_windows_41234.dll" })
			assertTrue(java.nio.file.Files.readString(AppletHost.jreBinDir().resolve(dll)).startsWith("version=8.0.1.0"), dll);
		// Cells 0 to 3 of row 0 carry a leading space, and key 603178442 in row 1 shows Not
		// Enabled where row 0 shows its clock.
		assertEquals(" 418604127| Sentinel-HL-Max (Driverless)| DEMOMA| 2025-01-15T10:30:00", row(0));
		assertEquals(" 603178442| HL-Pro| PROBATCH| Not Enabled", row(1));
		// No shown document means the libraries came as files and no installer page was opened.
		assertTrue(host.shownDocuments().isEmpty(), "no runtime installer offered: " + host.shownDocuments());
	}

	static String row(int r) {
		StringBuilder row = new StringBuilder();
		// Cells 0 to 3 joined by '|'.
		for (int c = 0; c < 4; c++)
			row.append(c > 0 ? "|" : "").append(applet.tblKeys.getValueAt(r, c));
		return row.toString();
	}

	@Test
	@Order(2)
	public void refreshReadsTheKeysAgain() throws Exception {
		// Emptying the model first makes the wait below prove that Refresh filled the table again,
		// rather than finding the rows from start-up.
		SwingUtilities.invokeAndWait(() -> applet.tblKeys.setModel(new javax.swing.table.DefaultTableModel()));
		pressReady(applet.btnRefresh);
		waitUntil("the key table", 20000, () -> applet.tblKeys.getRowCount() == 2);
		assertEquals(" 603178442| HL-Pro| PROBATCH| Not Enabled", row(1));
	}

	@Test
	@Order(3)
	public void viewDetailsShowsFeaturesTermsAndMemory() throws Exception {
		select("418604127");
		pressReady(applet.btnViewDetails);
		// The feature rows and the memory view fill separately, so the wait covers both: three
		// rows and some hex text.
		waitUntil("the features", 20000, () -> applet.tblFeatures.getRowCount() == 3 && applet.txtHexa.getText().length() > 0);
		assertEquals(" Export", applet.tblFeatures.getValueAt(1, 2));
		assertTrue(applet.txtHexa.getText().startsWith("48 45 4c 4c 4f 2d 52 57 00 01 02 03"), applet.txtHexa.getText().substring(0, 40));
		// Index 1 of the memory combo switches the hex view to read-only memory.
		SwingUtilities.invokeAndWait(() -> applet.cmbMemoryType.setSelectedIndex(1));
		waitUntil("read-only memory", 5000, () -> applet.txtHexa.getText().startsWith("52 4f 2d 44 41 54 41 0a 0b 0c 0d"));
		assertEquals(2, applet.dynamicMTable.getRowCount());
		waitUntil("the first feature's terms", 10000, () -> applet.lblFtrNameVal.getText().equals(" Editor"));
		assertEquals("Perpetual", applet.lblLicenseTypeVal.getText());
		SwingUtilities.invokeAndWait(() -> applet.tblFeatures.setRowSelectionInterval(1, 1));
		// Only the applet's FeatureTableMouseListener is called, on the event thread and with a
		// null event; row 1 was selected first, so it shows the Export feature's terms.
		for (java.awt.event.MouseListener l : applet.tblFeatures.getMouseListeners())
			if (l instanceof KeyInfoApplet.FeatureTableMouseListener)
				SwingUtilities.invokeLater(() -> l.mouseReleased(null));
		waitUntil("the feature's terms", 10000, () -> applet.lblFtrNameVal.getText().equals(" Export"));
		assertEquals("Execution Count", applet.lblLicenseTypeVal.getText());
		assertEquals("38", applet.lblValueVal.getText());
		// The fixed bounds together with isShowing confirm the terms panel is laid out in place
		// rather than hidden or sized to zero.
		assertEquals(new java.awt.Rectangle(420, 30, 340, 260), applet.featureDataPanel.getBounds());
		assertTrue(applet.featureDataPanel.isShowing());
	}

	@Test
	@Order(4)
	public void checkInOffersThePendingUpdatesThenTheHistoryOverwrite() throws Exception {
		// Key 418604127 has one pending update in the server data, so check-in stops at the
		// pending message and shows both links.
		checkIn("418604127", "You have 1 pending updates");
		assertTrue(applet.lblShowPending.isVisible() && applet.lblRemovePending.isVisible());

		release(applet.lblShowPending);
		String pending = awaitDialog(10000);
		// The dialog's texts are joined by '|', so contains finds the pending order's line among
		// them.
		assertTrue(pending.contains("order_id: PK-0950, product: Demo Tools, date: 2025-02-01"), pending);
		answer("Close");

		release(applet.lblRemovePending);
		waitUntil("remove all", 10000, () -> status().trim().equals("All pending updates removed successfuly"));

		// With the pending update gone, check-in reports the key not synchronized until force
		// introduce is released; only then does check-in succeed.
		checkIn("418604127", "Key information not synchronized with database");
		assertTrue(applet.lblForceIntroduce.isVisible());
		release(applet.lblForceIntroduce);
		waitUntil("force introduce", 10000, () -> status().trim().equals("All pending updates synchronized with database")
				&& !applet.lblForceIntroduce.isVisible());
		checkIn("418604127", "Checked in successfuly");
	}

	@Test
	@Order(5)
	public void checkInShowsTheMasterKeyRefusal() throws Exception {
		// Check-in of key 603178442 shows the master-key refusal as its status, with the status
		// icon set to X.
		checkIn("603178442", "The master key license has expired.");
		assertEquals("X", applet.lblStatusIcon.getText());
	}

	/** Opens Clear Time Tamper on the checked-in Max key, sets the dialog up and presses OK. */
	static void clearTimeTamper(java.util.function.Consumer<javax.swing.JDialog> setUp) throws Exception {
		// The Max key is checked in first so the button acts on it; the call returns only once the
		// dialog closed, the table holds both keys again and the status reports success.
		checkIn("418604127", "Checked in successfuly");
		pressReady(applet.btnClearTimeTamper);
		// The dialog is found by its localized OK text, the same text pressed below.
		waitUntil("the time tamper dialog", 10000, () -> dialogWith(applet.localization.msgok) != null);
		javax.swing.JDialog dialog = dialogWith(applet.localization.msgok);
		setUp.accept(dialog);
		press(find(dialog.getContentPane(), applet.localization.msgok));
		waitUntil("clear time tamper", 20000, () -> !dialog.isShowing() && applet.tblKeys.getRowCount() == 2);
		waitUntil("the cleared status", 20000, () -> status().trim().equals("Time tamper is cleared successfully"));
	}

	@Test
	@Order(6)
	public void clearTimeTamperSetsTheKeyClockToServerTime() throws Exception {
		// Only the date and the 'T' are compared, so any time of day on today's date matches.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd'T'").format(new java.util.Date());
		clearTimeTamper(dialog -> { });
		waitUntil("the new clock", 10000, () -> row(0).contains("| " + today));
	}

	@Test
	@Order(7)
	public void clearTimeTamperSetsTheKeyClockToAPickedDate() throws Exception {
		// Day 15 of the next month; Calendar.add rolls the year at a year end, and the value is
		// formatted yyyy-MM-dd for the clock and MM/dd/yyyy for the date field.
		java.util.Calendar next = java.util.Calendar.getInstance();
		next.add(java.util.Calendar.MONTH, 1);
		next.set(java.util.Calendar.DAY_OF_MONTH, 15);
		String picked = new java.text.SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
		clearTimeTamper(dialog -> {
			try {
				// Index 1 of the dialog's combo selects picking a date; a click on the date field
				// then opens the calendar.
				SwingUtilities.invokeAndWait(() -> first(dialog.getContentPane(), javax.swing.JComboBox.class).setSelectedIndex(1));
				javax.swing.JTextField date = first(dialog.getContentPane(), javax.swing.JTextField.class);
				for (java.awt.event.MouseListener l : date.getMouseListeners())
					SwingUtilities.invokeLater(() -> l.mouseClicked(new java.awt.event.MouseEvent(date,
							java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
				// The calendar dialog is the one with a ">" button, which moves it to the next
				// month.
				waitUntil("the calendar", 10000, () -> dialogWith(">") != null);
				javax.swing.JDialog calendar = dialogWith(">");
				// the weekdays on one row, this month and the next (of two months one at least has its days on six rows or less)
				java.util.function.Supplier<java.awt.Container> days = () -> find(calendar.getContentPane(), "1").getParent();
				// Components 0 and 6 of the grid are the first and last weekday headers; the same
				// Y means all seven sit on one row.
				assertEquals(days.get().getComponent(0).getY(), days.get().getComponent(6).getY());
				SwingUtilities.invokeAndWait(() -> find(calendar.getContentPane(), ">").doClick());
				java.awt.Container grid = days.get();
				assertEquals(grid.getComponent(0).getY(), grid.getComponent(6).getY());
				// the 15th as the user finds it: in the column under its weekday
				java.awt.Component weekday = grid.getComponent(next.get(java.util.Calendar.DAY_OF_WEEK) - 1);
				javax.swing.AbstractButton day = null;
				// The button labelled 15 that shares that header's X is the day in the right
				// column; none there leaves day null and fails below.
				for (java.awt.Component c : grid.getComponents())
					if (c.getX() == weekday.getX() && c instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) c).getText().equals("15"))
						day = (javax.swing.AbstractButton) c;
				assertNotNull(day, "the 15th under " + ((javax.swing.JLabel) weekday).getText());
				// A width at least the preferred width means the day's text is not cut.
				assertTrue(day.getWidth() >= day.getPreferredSize().width, "the 15th shown whole");
				press(day);
				waitUntil("the picked date", 10000, () -> !calendar.isShowing());
				// Picking the day writes it into the field as MM/dd/yyyy.
				assertEquals(new java.text.SimpleDateFormat("MM/dd/yyyy").format(next.getTime()), date.getText());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// After OK the key's clock in the table starts with the picked date.
		waitUntil("the picked clock", 10000, () -> row(0).contains("| " + picked + "T"));
	}

	@Test
	@Order(8)
	public void blinkAsksTheLicenseManagerToBlinkTheKey() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.PrintStream stdout = System.out;
		// System.out is swapped for a buffer because the blink messages are awaited in it; finally
		// restores the original stream even on timeout.
		System.setOut(new java.io.PrintStream(out, true));
		try {
			select("603178442");
			pressReady(applet.btnBlink);
			waitUntil("blink on and off", 15000, () -> out.toString().contains("key 603178442 blinks")
					&& out.toString().contains("key 603178442 stops blinking"));
		} finally {
			System.setOut(stdout);
		}
	}

	@Test
	@Order(9)
	public void formatEmptiesTheKey() throws Exception {
		checkIn("418604127", "Checked in successfuly");
		pressReady(applet.btnFormat);
		// Formatting can take longer than the other operations, so it gets 30 s.
		waitUntil("format", 30000, () -> status().trim().equals("Key formatted successfuly"));
		pressReady(applet.btnViewDetails);
		// Details read after the format must list no features.
		waitUntil("an empty key", 20000, () -> applet.tblFeatures.getRowCount() == 0);
	}

	@Test
	@Order(10)
	public void withNoKeySelectedTheButtonsDoNothingAndStayReady() throws Exception {
		// Check-in brings the buttons to ready first; with no row selected each button is then
		// clicked synchronously, and the applet must stay idle with its default cursor and the
		// buttons enabled.
		checkIn("418604127", "Checked in successfuly");
		waitUntil("Format", 20000, () -> applet.btnFormat.isEnabled() && applet.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR);
		SwingUtilities.invokeAndWait(() -> applet.tblKeys.clearSelection());
		for (javax.swing.AbstractButton b : new javax.swing.AbstractButton[] { applet.btnCheckin, applet.btnViewDetails, applet.btnFormat, applet.btnBlink })
			SwingUtilities.invokeAndWait(b::doClick);
		assertEquals(java.awt.Cursor.DEFAULT_CURSOR, applet.getCursor().getType());
		assertTrue(applet.btnCheckin.isEnabled() && applet.btnRefresh.isEnabled());
	}

	@Test
	@Order(11)
	public void clearTimeTamperShowsAnUpdateTheKeyRefusesAsAnError() throws Exception {
		String keys = System.getProperty("hasp.keys");
		// The key's C2V is taken while the runtime still sees it, with the vendor code from the
		// applet's own map.
		String c2v = new Aladdin.Hasp(0L).getInfo("<haspscope>\n<hasp id=\"418604127\" />\n</haspscope>",
				"<haspformat format=\"updateinfo\"/>", applet.vendorExecutionCodeMap.get("37515"));
		// the key is taken off between its C2V and the V2C the server makes of it
		File unplugged = new File("target/keys-max-unplugged.xml");
		// Changing the key id in a copy of the key file makes the runtime lose key 418604127, so
		// the V2C the server returns for it cannot be applied.
		java.nio.file.Files.writeString(unplugged.toPath(), java.nio.file.Files.readString(new File(keys).toPath())
				.replace("<key id=\"418604127\"", "<key id=\"418604128\""));
		System.setProperty("hasp.keys", unplugged.getPath());
		try {
			// Called directly on the event thread with the key id padded as in the table, an empty
			// second argument, a clock tag and the C2V; the property is restored in finally even
			// if it throws.
			SwingUtilities.invokeAndWait(() -> applet.clearTimeTamper(" 418604127", "", "<vclock_time>2030-01-01T00:00:00</vclock_time>", c2v));
		} finally {
			System.setProperty("hasp.keys", keys);
		}
		assertEquals("X", applet.lblStatusIcon.getText());
		// The status is the localized formatting-error message followed by the code -999 in
		// parentheses.
		assertEquals(applet.localization.msgErrorFormattingKey + " (-999)", status());
	}

	@Test
	@Order(12)
	public void aVendorTheServerDoesNotKnowGetsAnEmptyCode() throws Exception {
		// Vendor 99999 is unknown to the server, so its map entry is the empty string rather than
		// absent.
		applet.parseVendorCodes("99999");
		assertEquals("", applet.vendorExecutionCodeMap.get("99999"));
	}
}
