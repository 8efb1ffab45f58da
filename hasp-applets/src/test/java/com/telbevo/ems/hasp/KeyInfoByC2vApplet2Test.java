/*
 * Tests KeyInfoByC2vApplet2, which works from C2V files the user chooses rather than from attached
 * keys, in the stub applet host against a stub EMS server. start copies the stub key file into a
 * temporary folder with a clone flagged, writes C2V files of three keys, a plain text file, a C2V
 * of key 418604127 after one update and the machine fingerprint, then launches the applet once.
 * Tests run in @Order sequence on that applet and shared server and runtime state. V2C files the
 * applet saves are applied back to the runtime with apply and checked through state, and choose
 * drives the applet's file chooser from the test thread.
 */
package com.telbevo.ems.hasp;

import static com.telbevo.ems.hasp.AppletDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import Aladdin.Hasp;
import stub.applethost.AppletHost;
import stub.ems.EmsServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class KeyInfoByC2vApplet2Test {

	/**
	 * JUnit creates this folder for the class and removes it afterwards; the key file, C2V files
	 * and saved V2C files all live in it.
	 */
	@TempDir
	static Path dir;
	/**
	 * keysProperty keeps the hasp.keys value found at start so stop can put it back.
	 */
	static String keysProperty, codebase, session;
	static EmsServer server;
	static AppletHost host;
	static KeyInfoByC2vApplet2 applet;
	static File max, maxUpdated, sl, pro, text, fingerprint;

	@BeforeAll
	static void start() throws Exception {
		// the key runtime with a clone detected on the SL key
		keysProperty = System.getProperty("hasp.keys");
		String keys = Files.readString(Path.of("../stubs/hasp-runtime/keys.xml"));
		// Setting clone_detected to Yes where the attributes read exactly this way gives the clone
		// tests a cloned key 729110358451 to check in.
		Files.writeString(dir.resolve("keys.xml"), keys.replace("update_counter=\"2\" clone_detected=\"No\"", "update_counter=\"2\" clone_detected=\"Yes\""));
		System.setProperty("hasp.keys", dir.resolve("keys.xml").toString());
		// The server uses the unmodified stub data, with its pending update for key 418604127.
		server = EmsServer.start(0, new File("../stubs/ems-server/ems-data.xml"));
		codebase = "http://127.0.0.1:" + server.port() + "/ems/";
		session = server.openSession("admin");
		// These C2Vs are taken before any update; max is the state that maxUpdated later
		// supersedes in the merge test.
		max = c2v("max.c2v", "418604127", "37515");
		sl = c2v("sl.c2v", "729110358451", "37515");
		pro = c2v("pro.c2v", "603178442", "41234");
		text = dir.resolve("notes.c2v").toFile();
		// A file that is not a key's C2V, so choosing it with the others leads to the some-invalid
		// message.
		Files.writeString(text.toPath(), "not a key's state\n");
		// the Max key after one update: a higher update counter
		new Hasp(Hasp.HASP_DEFAULT_FID).update(post("clearTimeTamper.html", "c2v=" + java.net.URLEncoder.encode(Files.readString(max.toPath()), "UTF-8")
				+ "&vClockTimeTag=" + java.net.URLEncoder.encode("<vclock_time>2025-03-01T00:00:00</vclock_time>", "UTF-8")));
		// Taken after the server's clear-time-tamper V2C was applied to key 418604127, so this C2V
		// has a higher update counter and the new clock.
		maxUpdated = c2v("max-updated.c2v", "418604127", "37515");
		// A null key id asks for this machine's host fingerprint instead of a key.
		fingerprint = c2v("fingerprint.c2v", null, "37515");
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("chash", EmsServer.chash(session));
		params.put("batch_code", "37515");
		host = AppletHost.launch("com.telbevo.ems.hasp.KeyInfoByC2vApplet2", codebase, params);
		// Nothing answers dialogs while this applet starts; it gets up to 60 s.
		waitUntil("the applet to start", 60000, host::isStarted);
		applet = (KeyInfoByC2vApplet2) host.applet();
	}

	@AfterAll
	static void stop() {
		if (host != null)
			host.close();
		if (server != null)
			server.stop();
		// Puts the property back as found, clearing it when it had been unset.
		if (keysProperty == null)
			System.clearProperty("hasp.keys");
		else
			System.setProperty("hasp.keys", keysProperty);
	}

	/** Writes the C2V of an attached key (null: this machine's fingerprint) as the runtime gives it. */
	static File c2v(String name, String keyId, String vendor) throws Exception {
		// The vendor code is read from the temporary key file in dir.
		Matcher code = Pattern.compile("<vendor id=\"" + vendor + "\" code=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("keys.xml")));
		assertTrue(code.find());
		// A key scope with format updateinfo gives a key's C2V; the license-manager scope on
		// localhost with host_fingerprint gives this machine's.
		String c2v = new Hasp(0L).getInfo(keyId == null ? "<haspscope><license_manager hostname=\"localhost\" /></haspscope>"
				: "<haspscope>\n<hasp id=\"" + keyId + "\" />\n</haspscope>",
				"<haspformat format=\"" + (keyId == null ? "host_fingerprint" : "updateinfo") + "\"/>", code.group(1));
		assertNotNull(c2v, name);
		Path file = dir.resolve(name);
		Files.writeString(file, c2v);
		return file.toFile();
	}

	static String post(String page, String body) throws Exception {
		// Posts the body to a page under the codebase with the admin session as the JSESSIONID
		// cookie, and returns the response text; in start it is the V2C the server answers with.
		HttpURLConnection c = (HttpURLConnection) new URL(codebase + page).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The key state the runtime holds now for a key of vendor 37515. */
	static String state(String keyId) throws Exception {
		// now.c2v is rewritten on each call, so a state is always read fresh from the runtime.
		String c2v = Files.readString(c2v("now.c2v", keyId, "37515").toPath());
		// The regex removes everything up to and including <c2v> and from </c2v> on, leaving the
		// Base64 body, which the MIME decoder reads even across line breaks.
		return new String(java.util.Base64.getMimeDecoder().decode(c2v.replaceAll("(?s).*<c2v>|</c2v>.*", "")), StandardCharsets.UTF_8);
	}

	/** Applies a V2C file to the runtime's keys. */
	static void apply(File v2c) throws Exception {
		Hasp hasp = new Hasp(Hasp.HASP_DEFAULT_FID);
		hasp.update(Files.readString(v2c.toPath()));
		// A nonzero last error fails with the file's name, so a V2C the runtime refused does not
		// pass unnoticed.
		assertEquals(0, hasp.getLastError(), v2c.getName());
	}

	static JFileChooser chooser() {
		// Returns the chooser of the first showing dialog that contains one, or null.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && first(((JDialog) w).getContentPane(), JFileChooser.class) != null)
				return first(((JDialog) w).getContentPane(), JFileChooser.class);
		return null;
	}

	/** Picks files in the file chooser the applet shows (a file to save: the name it is given). */
	static void choose(File... files) throws Exception {
		waitUntil("a file chooser", 20000, () -> chooser() != null);
		JFileChooser fc = chooser();
		// The files are set and approved on the event thread as a user's choice would be; the wait
		// for the chooser to close confirms the applet accepted it.
		SwingUtilities.invokeLater(() -> {
			fc.setSelectedFiles(files);
			fc.approveSelection();
		});
		waitUntil("the chooser to close", 10000, () -> chooser() == null);
	}

	/** Chooses files with Choose Files and answers the message the applet shows about them. */
	static void chooseFiles(String message, File... files) throws Exception {
		// press returns at once, leaving the test thread free to find the chooser the handler
		// opens.
		press(applet.btnChooseFile);
		choose(files);
		waitUntil("the message", 30000, () -> dialogWith("OK") != null);
		// The message dialog's texts joined by '|' must be the expected message followed by OK.
		assertEquals(message.trim() + "|OK", String.join("|", dialogTexts()).trim());
		answer("OK");
	}

	static String status() {
		return applet.lblExtractingFeaturesData.getText().trim();
	}

	/** Presses a button (or releases a link) with the status line cleared, and waits for the status it leads to. */
	static void pressFor(javax.swing.AbstractButton button, String expected) throws Exception {
		// Clearing the status first means a status left by an earlier step cannot satisfy the
		// wait.
		SwingUtilities.invokeAndWait(() -> applet.lblExtractingFeaturesData.setText(""));
		// A name starting with lbl marks a link label, which goes through mouseReleased; any other
		// button is clicked.
		if (button.getName().startsWith("lbl"))
			release(button);
		else
			press(button);
		waitUntil(expected, 20000, () -> expected.trim().equals(status()));
		// An empty invokeAndWait returns only after events queued before it have run, so the rest
		// of the handler is done.
		SwingUtilities.invokeAndWait(() -> { }); // the handler ends on the event thread
	}

	/** Releases the mouse on one of the applet's links (its pending and history buttons report through mouseReleased). */
	static void release(java.awt.Component link) {
		SwingUtilities.invokeLater(() -> applet.mouseReleased(new java.awt.event.MouseEvent(link,
				java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
	}

	static void select(javax.swing.JTable table, int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
	}

	/** Selects a key's row and gives its cells, joined by '|'. */
	static String row(String keyId) throws Exception {
		// Key ids sit in column 1, the file name in column 0; selecting the row makes it the
		// target of later buttons, and a key with no row fails.
		for (int r = 0; r < applet.tblKeys.getRowCount(); r++)
			if (keyId.equals(((String) applet.tblKeys.getValueAt(r, 1)).trim())) {
				select(applet.tblKeys, r);
				return cells(applet.tblKeys, r, 5);
			}
		throw new AssertionError("no row for key " + keyId);
	}

	static String cells(javax.swing.JTable table, int row, int count) {
		StringBuilder cells = new StringBuilder();
		for (int c = 0; c < count; c++)
			cells.append(c > 0 ? "|" : "").append(table.getValueAt(row, c));
		return cells.toString();
	}

	static void checkIn(String keyId, String expected) throws Exception {
		// Selects the key's row, then Upload stands for check-in.
		row(keyId);
		pressFor(applet.btnUpload, expected);
	}

	@Test
	@Order(1)
	public void chooseFilesListsTheKeysOfTheGoodFiles() throws Exception {
		// A null failure means the applet started without an error.
		assertNull(host.failure());
		// Of the four files chosen, only the two keys of vendor 37515 become rows, and the message
		// shown is the one for some invalid C2Vs.
		chooseFiles(applet.localization.msgSomeInvalidC2V, max, sl, pro, text);
		assertEquals(2, applet.tblKeys.getRowCount());
		assertEquals(" max.c2v| 418604127| DEMOMA| HL-Max (Driverless)|2025-01-15T10:30:00", row("418604127"));
		assertEquals(" sl.c2v| 729110358451| DEMOMA| SL-AdminMode|Not Enabled", row("729110358451"));
	}

	@Test
	@Order(2)
	public void viewDetailsShowsFeaturesTermsMemoryAndRehost() throws Exception {
		row("729110358451");
		// press returns at once; the wait below covers the table and the labels, which fill one
		// after another.
		press(applet.btnViewC2VDetails);
		// the terms labels are filled one after the other: wait for the last one read
		// (a second fill clears and sets them again, so the type is awaited as well)
		waitUntil("the features", 20000, () -> applet.tblFeatures.getRowCount() == 2 && applet.lblFtrNameVal.getText().equals(" Viewer")
				&& applet.lblValueVal.getText().equals("30 " + applet.localization.capDays)
				&& applet.lblLicenseTypeVal.getText().equals(applet.localization.capLicTypeTimePeriod));
		// First feature row, cells 0 to 5 joined by '|'.
		assertEquals(" Demo Cloud| 2001| PlatformDefault| Disable| Viewer| 20", cells(applet.tblFeatures, 0, 6));
		assertTrue(applet.txtHexa.getText().startsWith("53 4c 2d 52 57 00"), applet.txtHexa.getText().substring(0, 20));
		assertTrue(applet.lblRehostVal.isVisible());
		assertEquals("EndUserManaged", applet.lblRehostVal.getText());
	}

	@Test
	@Order(3)
	public void aFeatureRowShowsItsTerms() throws Exception {
		// Selecting a feature row on its own updates the terms labels.
		select(applet.tblFeatures, 1);
		waitUntil("the feature's terms", 10000, () -> applet.lblFtrNameVal.getText().equals(" Designer"));
		assertEquals(applet.localization.capLicTypePerpetual, applet.lblLicenseTypeVal.getText());
		assertEquals(applet.localization.capUnlimited, applet.lblConcurrencyValueVal.getText());
		assertEquals("Login", applet.lblConcurrencyCountVal.getText());
		// Each of the four flags shows a check mark.
		for (JLabel yes : new JLabel[] { applet.lblRemoteDesktopVal, applet.lblVirtualMachineVal, applet.lblAllowDetachingVal, applet.lblNetworkVal })
			assertEquals("\u2713", yes.getText());
	}

	@Test
	@Order(4)
	public void checkInShowsThePendingUpdates() throws Exception {
		// capPendingMsg is a format string, filled with the count 1.
		checkIn("418604127", String.format(applet.localization.capPendingMsg, "1"));
		assertTrue(applet.lblShowPending.isVisible() && applet.lblRemovePending.isVisible());
		// Check-in lists the key's three features, and Format stays disabled while updates are
		// pending.
		assertEquals(3, applet.tblFeatures.getRowCount());
		assertFalse(applet.btnFormat.isEnabled());
	}

	@Test
	@Order(5)
	public void theMemoryComboShowsTheReadOnlyMemory() throws Exception {
		// The memory view already shows the hex of the key checked in by the test before.
		assertTrue(applet.txtHexa.getText().startsWith("48 45 4c 4c 4f 2d 52 57 00 01 02 03"));
		SwingUtilities.invokeAndWait(() -> applet.cmbMemoryType.setSelectedIndex(1));
		waitUntil("read-only memory", 5000, () -> applet.txtHexa.getText().startsWith("52 4f 2d 44 41 54 41 0a 0b 0c 0d 00"));
	}

	@Test
	@Order(6)
	public void viewPendingListsThePendingOrders() throws Exception {
		release(applet.lblShowPending);
		String pending = awaitDialog(10000);
		assertTrue(pending.contains("order_id: PK-0950, product: Demo Tools, date: 2025-02-01"), pending);
		answer("Close");
	}

	@Test
	@Order(7)
	public void removeAllPendingDropsThem() throws Exception {
		pressFor(applet.lblRemovePending, applet.localization.msgRemoveAllPendingSuccess);
		// Removing the pending updates also hides both links.
		assertFalse(applet.lblShowPending.isVisible() || applet.lblRemovePending.isVisible());
	}

	@Test
	@Order(8)
	public void overwriteKeyHistoryTakesTheFileAsTheKeysHistory() throws Exception {
		// With the pending updates removed, check-in reports the key not synchronized until force
		// introduce is released, after which it succeeds.
		checkIn("418604127", applet.localization.capKeyInfoNotSync);
		assertTrue(applet.lblForceIntroduce.isVisible());
		pressFor(applet.lblForceIntroduce, applet.localization.msgForceAllPendingSuccess);
		checkIn("418604127", applet.localization.capCheckInSuccessful);
	}

	@Test
	@Order(9)
	public void clearTimeTamperSavesAV2cThatSetsTheClock() throws Exception {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd'T'").format(new java.util.Date());
		checkIn("418604127", applet.localization.capCheckInSuccessful);
		press(applet.btnClearTimeTamper);
		waitUntil("the time tamper dialog", 10000, () -> dialogWith(applet.localization.msgok) != null);
		// OK is pressed on the dialog as it opens; the clock check below expects today's date.
		press(find(dialogWith(applet.localization.msgok).getContentPane(), applet.localization.msgok));
		// The save chooser gets max-time without extension, and the applet writes max-time.v2c, as
		// the wait checks.
		choose(dir.resolve("max-time").toFile());
		waitUntil("the saved V2C", 10000, () -> dir.resolve("max-time.v2c").toFile().isFile());
		assertEquals(applet.localization.msgKeyClearTimeTamperSuccessfuly.trim(), status());
		apply(dir.resolve("max-time.v2c").toFile());
		// Applying the saved V2C and reading the key's state again shows the file sets the clock
		// to today.
		assertTrue(state("418604127").contains("<vclock_time>" + today), state("418604127"));
	}

	@Test
	@Order(10)
	public void formatSavesAV2cThatEmptiesTheKey() throws Exception {
		checkIn("418604127", applet.localization.capCheckInSuccessful);
		press(applet.btnFormat);
		choose(dir.resolve("max-format").toFile());
		waitUntil("the saved V2C", 10000, () -> dir.resolve("max-format.v2c").toFile().isFile());
		assertEquals(applet.localization.msgKeyFormattedSuccessfuly.trim(), status());
		apply(dir.resolve("max-format.v2c").toFile());
		// After the format V2C is applied, the key's state has no product element left.
		assertFalse(state("418604127").contains("<product>"), state("418604127"));
	}

	@Test
	@Order(11)
	public void filesOfOneKeyAreMergedToTheMostUpdatedAndAStateWithoutConfigurationKeepsItsType() throws Exception {
		// maxUpdated is a second file of key 418604127, so the applet keeps one row for it, the
		// file with the later clock; the fingerprint file adds a third row.
		chooseFiles(applet.localization.msgMergeFiles, maxUpdated, fingerprint);
		assertEquals(3, applet.tblKeys.getRowCount());
		assertEquals(" max-updated.c2v| 418604127| DEMOMA| HL-Max (Driverless)|2025-03-01T00:00:00", row("418604127"));
		// row("") finds the fingerprint row, whose key id cell trims to empty.
		assertEquals(" fingerprint.c2v| | DEMOMA| SL-AdminMode|Not Enabled", row(""));
	}

	@Test
	@Order(12)
	public void checkInOfACloneOffersClearClone() throws Exception {
		// The key flagged as a clone in start checks in with the clone message, an X icon and
		// Clear Clone enabled.
		checkIn("729110358451", applet.localization.msgClone);
		assertEquals("X", applet.lblStatusIcon.getText());
		assertTrue(applet.btnClearCloneProtection.isEnabled());
	}

	@Test
	@Order(13)
	public void clearCloneSavesAV2cThatClearsTheClone() throws Exception {
		// The runtime confirms the clone flag before the V2C, so the later No comes from applying
		// it.
		assertTrue(state("729110358451").contains("<clone_detected>Yes</clone_detected>"));
		press(applet.btnClearCloneProtection);
		choose(dir.resolve("sl-clone").toFile());
		waitUntil("the saved V2C", 10000, () -> dir.resolve("sl-clone.v2c").toFile().isFile());
		assertEquals(applet.localization.msgKeyClearCloneSuccessfuly.trim(), status());
		apply(dir.resolve("sl-clone.v2c").toFile());
		assertTrue(state("729110358451").contains("<clone_detected>No</clone_detected>"), state("729110358451"));
	}

	@Test
	@Order(14)
	public void aFileTheServerCannotReadIsRefusedWithItsReason() throws Exception {
		File broken = dir.resolve("broken.c2v").toFile();
		// The C2V body is swapped for other Base64 text and the key id changed, making a new key
		// whose state the server cannot read.
		Files.writeString(broken.toPath(), Files.readString(max.toPath()).replaceAll("<c2v>[^<]*</c2v>", "<c2v>bm90IGEga2V5IHN0YXRl</c2v>")
				.replace("418604127", "111111111"));
		chooseFiles(applet.localization.errorMsgInvalidC2VFile, broken);
		// The refused file adds no row, so the three rows from before remain.
		assertEquals(3, applet.tblKeys.getRowCount());
	}

	@Test
	@Order(15)
	public void mainShowsTheAppletInAWindow() throws Exception {
		// started from a command line: no browser's JRE folder on the library path
		String libraryPath = System.getProperty("java.library.path");
		System.setProperty("java.library.path", "/usr/lib");
		try {
			KeyInfoByC2vApplet2.main(new String[] { codebase, "chash=" + EmsServer.chash(session), "batch_code=37515" });
		} finally {
			// Restored in finally even if main throws.
			System.setProperty("java.library.path", libraryPath);
		}
		java.awt.Frame frame = null;
		// Looks for a showing frame, other than the host's own, whose first component is the
		// applet.
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof KeyInfoByC2vApplet2 && f != host.frame())
				frame = f;
		assertNotNull(frame);
		KeyInfoByC2vApplet2 shown = (KeyInfoByC2vApplet2) frame.getComponent(0);
		try {
			press(shown.btnChooseFile);
			choose(sl);
			waitUntil("the key", 20000, () -> shown.tblKeys.getRowCount() == 1);
			assertEquals(" 729110358451", shown.tblKeys.getValueAt(0, 1));
		} finally {
			// The frame is disposed in finally so a failed check does not leave the window open.
			frame.dispose();
		}
	}

	@Test
	@Order(16)
	public void leavingThePageStopsAndDestroysTheApplet() throws Exception {
		host.close();
		// close stops and destroys the applet; the host must record no errors from that.
		assertEquals(java.util.List.of(), host.errors());
	}
}
