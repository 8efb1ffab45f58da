/*
 * Runs the fingerprint-activation applet inside the stub applet host against a stub EMS server,
 * one launch per test, with each test first choosing which stub keys the runtime may see. start
 * writes an extended copy of the server data and starts the server once for the class. attach
 * writes a filtered key file and points the hasp.keys property at it; launch then starts the
 * applet, answers its Yes prompts and keeps it in a static field that progress, awaitProgress and
 * features read. The tests run in @Order sequence on one server whose data they change: the
 * activation spent by the order-5 test is why the order-6 test is refused.
 */
package com.telbevo.ems.hasp;

import static com.telbevo.ems.hasp.AppletDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stub.applethost.AppletHost;
import stub.ems.EmsServer;

/** FingerPrintApplet in the applet host: one order line activated per applet, as the order page starts it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class FingerPrintAppletTest {

	/**
	 * The full stub key file, read once in start; attach filters it and features takes vendor
	 * codes from it, so start must run before either.
	 */
	static String KEYS;
	static EmsServer server;
	static AppletHost host;
	static FingerPrintApplet applet;
	/**
	 * Texts of the Yes prompts launch answered while the applet started, cleared at each launch so
	 * a test sees only the prompts of its own launch.
	 */
	static List<String> startDialogs = new ArrayList<String>();
	/**
	 * Counter that gives each attach its own file name (fp-keys-1.xml, fp-keys-2.xml, ...), so a
	 * file the runtime already read is never rewritten.
	 */
	static int keyFiles;

	@BeforeAll
	static void start() throws Exception {
		KEYS = Files.readString(Paths.get("../stubs/hasp-runtime/keys.xml"));
		// the server's orders and one more: a line for a key type no attached key is
		Path data = Paths.get("target/ems-data-fingerprint.xml");
		Files.writeString(data, Files.readString(Paths.get("../stubs/ems-server/ems-data.xml")).replace("</ems_data>",
				"<order pk_id=\"PK-1002\" vendor=\"37515\"><line id=\"1\" key_types=\"Sentinel-HL-Time\" activations=\"1\">"
						+ "<product id=\"1001\"><feature id=\"1\" license=\"perpetual\"/></product></line></order></ems_data>"));
		// The codebase URL in launch is built from server.port(), so the port is read back rather
		// than fixed here.
		server = EmsServer.start(0, data.toFile());
	}

	@AfterEach
	void close() {
		// Closing after every test gives the next launch a fresh applet; nulling host means a test
		// that fails before its launch does not close the previous host a second time.
		if (host != null)
			host.close();
		host = null;
	}

	@AfterAll
	static void stop() {
		// Clears the key-file property attach set, so later test classes in the same JVM do not
		// inherit the last filtered key list.
		System.clearProperty("hasp.keys");
		if (server != null)
			server.stop();
	}

	/** Attaches only these keys of stubs/hasp-runtime/keys.xml (a new file: the runtime reads it afresh). */
	static void attach(String... ids) throws Exception {
		// (?s) lets .*? cross line breaks, and the lazy match stops at the first </key>, so each
		// match is exactly one key element together with the whitespace before it.
		Matcher m = Pattern.compile("(?s)\\s*<key id=\"(\\d+)\".*?</key>").matcher(KEYS);
		StringBuilder sb = new StringBuilder();
		// appendReplacement copies the text between matches unchanged and puts in either the key
		// element (quoted so any $ or \ in it stays literal) or nothing; e.g.
		// attach("729110358451", "603178442") removes every other key element while vendor entries
		// and enclosing tags remain.
		while (m.find())
			m.appendReplacement(sb, Arrays.asList(ids).contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
		Path file = Paths.get("target/fp-keys-" + (++keyFiles) + ".xml").toAbsolutePath();
		Files.writeString(file, m.appendTail(sb).toString());
		// The applet sees the chosen keys only through this property, so attach has to be called
		// before launch.
		System.setProperty("hasp.keys", file.toString());
	}

	/**
	 * Launches the applet for one order line and polls up to 600 rounds of 100 ms for the host to
	 * report it started, answering any prompt met on the way.
	 */
	static void launch(String pkId, String line, String vendor) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The applet gets its admin session through the chash parameter of a session opened on the
		// stub server.
		params.put("chash", EmsServer.chash(server.openSession("admin")));
		params.put("pkId", pkId);
		params.put("vendorIdentifier", vendor);
		params.put("lineItemId", line);
		// Vendor 37515 gets batch DEMOMA and any other vendor PROBATCH, the batch codes the other
		// applet tests show for those vendors' keys.
		params.put("batchCode", vendor.equals("37515") ? "DEMOMA" : "PROBATCH");
		host = AppletHost.launch("com.telbevo.ems.hasp.FingerPrintApplet", "http://127.0.0.1:" + server.port() + "/ems/", params);
		startDialogs.clear();
		for (int i = 0; i < 600 && !host.isStarted(); i++) {
			// Only prompts with a Yes button are answered; a prompt without one stays open, and
			// the loop then ends only when the host reports the start or the rounds run out.
			if (dialogWith("Yes") != null) {
				Thread.sleep(300); // a click before the option pane's COMPONENT_SHOWN is undone by it
				startDialogs.add(String.join("|", dialogTexts()));
				answer("Yes");
			}
			Thread.sleep(100);
		}
		applet = (FingerPrintApplet) host.applet();
	}

	/**
	 * Joins the progress dialog's status line and both error lines with '|', a hidden error line
	 * counting as empty; e.g. a success with no errors gives "Activation installed successfuly for
	 * Key Id 729110358451||".
	 */
	static String progress() {
		FingerPrintApplet.ActivationProgressDialog d = applet.activationProgressDialog;
		return d.lblStatus.getText() + "|" + (d.lblErrMsg.isVisible() ? d.lblErrMsg.getText() : "") + "|"
				+ (d.lblErrMsg2.isVisible() ? d.lblErrMsg2.getText() : "");
	}

	static void awaitProgress(String expected) throws Exception {
		try {
			// Polls for up to 30 s until the dialog is showing and its three texts equal expected
			// exactly; the catch appends the last progress text, so a timeout shows what the
			// dialog said instead.
			waitUntil("the progress dialog to say " + expected, 30000,
					() -> applet.activationProgressDialog.isShowing() && progress().equals(expected));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " progress: " + progress());
		}
	}

	/** Feature ids of a key as the runtime sees them now. */
	static List<String> features(String keyId, String vendor) {
		// The vendor code is read from the full key file, since attach drops only key elements and
		// the code is the same in both.
		Matcher code = Pattern.compile("<vendor id=\"" + vendor + "\" code=\"([^\"]+)\"").matcher(KEYS);
		assertTrue(code.find());
		// Asks the runtime for the feature ids within the scope of this one key, using the
		// vendor's code; a null answer gives an empty list rather than a failure.
		String info = new Aladdin.Hasp(0L).getInfo("<haspscope><hasp id=\"" + keyId + "\"/></haspscope>",
				"<haspformat><feature><attribute name=\"id\"/></feature></haspformat>", code.group(1));
		List<String> ids = new ArrayList<String>();
		// Ids keep the order the runtime lists them in, which matters because the tests compare
		// with exact ordered lists.
		Matcher m = Pattern.compile("<feature id=\"(\\d+)\"").matcher(info == null ? "" : info);
		while (m.find())
			ids.add(m.group(1));
		return ids;
	}

	@Test
	@Order(1)
	public void startsUpAndFindsNoKeyOfTheOrderedType() throws Exception {
		// Removing both libraries from the host's JRE bin folder makes the applet find no runtime
		// and prompt for it; launch answers Yes and the test then checks both files were written
		// with version 8.0.1.0.
		for (String dll : new String[] { "HASPJava.dll", "hasp_windows_demo.dll" })
			Files.deleteIfExists(AppletHost.jreBinDir().resolve(dll));
		attach("418604127", "729110358451", "603178442");
		launch("PK-1002", "1", "37515");
		// Exactly one start-up prompt is allowed, and it must be the one about missing runtime
		// components.
		assertTrue(startDialogs.size() == 1 && startDialogs.get(0).startsWith("Runtime componenets have not been detected"), startDialogs.toString());
		for (String dll : new String[] { "HASPJava.dll", "hasp_windows_demo.dll" })
			assertTrue(Files.readString(AppletHost.jreBinDir().resolve(dll)).startsWith("version=8.0.1.0"), dll);
		// Order line PK-1002/1 names a single key type, so relevantKeys holds just that type, and
		// none of the three attached keys has it.
		assertEquals(Arrays.asList("Sentinel-HL-Time"), applet.relevantKeys);
		awaitProgress("No key connected.||");
		// The runtime came as the library files above, not through an installer page shown by the
		// host.
		assertFalse(host.shownDocuments().toString().contains("HASPUserSetup"), "no runtime installer offered: " + host.shownDocuments());
	}

	@Test
	@Order(2)
	public void refusesAnOrderOfAVendorWithoutItsMasterKey() throws Exception {
		attach("418604127", "729110358451", "603178442");
		// Order PK-2001 of vendor 41234 with key 603178442 attached; the server's license
		// generation fails with 504, and the master-key message fills the second error line.
		launch("PK-2001", "1", "41234");
		awaitProgress("Error|<html><body>Activation failed (504) License generation failed</body></html>|"
				+ "<html><body>The master key license has expired.</body></html>");
		// Key 603178442 still lists only 30 and 31, so the refused activation left it unchanged.
		assertEquals(Arrays.asList("30", "31"), features("603178442", "41234"));
	}

	/** The key table the user sees and clicks: the first in the dialog (of overlapping ones, the one on top). */
	static JTable seenTable(JDialog dialog) {
		// first walks the tree depth first in component order, and in Swing the child at the
		// lowest index is painted on top.
		return first(dialog.getContentPane(), JTable.class);
	}

	static List<String> ids(JTable table) {
		List<String> ids = new ArrayList<String>();
		// Column 0 holds the key id padded with spaces, trimmed here; a null table yields an empty
		// list so the waits keep polling.
		for (int r = 0; table != null && r < table.getRowCount(); r++) // null while Refresh rebuilds the dialog
			ids.add(((String) table.getValueAt(r, 0)).trim());
		return ids;
	}

	@Test
	@Order(4)
	public void keyDialogRefreshShowsAKeyPluggedInAndActivatesTheChosenOne() throws Exception {
		// Only key 729110358451 is attached at launch, so the key dialog's table first lists that
		// key alone.
		attach("729110358451", "603178442");
		launch("PK-1001", "1", "37515");
		waitUntil("the key dialog", 20000, () -> dialogWith("Refresh") != null);
		JDialog dialog = dialogWith("Refresh");
		assertEquals(Arrays.asList("729110358451"), ids(seenTable(dialog)));
		// Attaching key 418604127 while the dialog is open stands for plugging it in; pressing
		// Refresh makes the applet read the new key file.
		attach("418604127", "729110358451", "603178442");
		press(find(dialog.getContentPane(), "Refresh"));
		// Both rows and the Close button are awaited together, because Refresh rebuilds the dialog
		// and its table can be missing in between.
		waitUntil("both keys", 20000, () -> ids(seenTable(dialog)).size() == 2 && find(dialog.getContentPane(), "Close") != null);
		assertEquals(" Sentinel-HL-Max (Driverless)", seenTable(dialog).getValueAt(0, 2));
		// The selection is made on the event thread and completes before Activate is pressed; row
		// 1 is the second key after the refresh, and the next wait expects activation on key
		// 729110358451.
		SwingUtilities.invokeAndWait(() -> seenTable(dialog).setRowSelectionInterval(1, 1));
		press(find(dialog.getContentPane(), "Activate"));
		awaitProgress("Activation installed successfuly for Key Id 729110358451||");
		// the applet shows the success text before it asks the page to refresh
		waitUntil("the page's refresh", 5000, () -> host.shownDocuments().toString().contains("javascript:setRemainingActivations(true)"));
		// The activated key then lists 20, 21, 3 and 4, while key 418604127 is left with 1, 2 and
		// 10.
		assertEquals(Arrays.asList("20", "21", "3", "4"), features("729110358451", "37515"));
		assertEquals(Arrays.asList("1", "2", "10"), features("418604127", "37515"));
	}

	@Test
	@Order(5)
	public void activatesTheHostByFingerprintWhenNoKeyMatches() throws Exception {
		attach("418604127", "603178442");
		launch("PK-1001", "2", "37515");
		waitUntil("the activation", 30000, () -> progress().startsWith("Activation installed successfuly for Key Id "));
		// Stripping every non-digit from the success text leaves the new key id, which must be
		// neither of the stub's physical keys.
		String id = progress().replaceAll("\\D", "");
		assertFalse(Arrays.asList("418604127", "729110358451").contains(id), id);
		assertEquals(Arrays.asList("22"), features(id, "37515"));
	}

	@Test
	@Order(6)
	public void refusesALineWithNoActivationsLeft() throws Exception {
		// the line's one activation went to the test before
		attach("418604127", "603178442");
		// The same launch as the test before; with the line's one activation spent, the server
		// refuses with code 9101 and names the line.
		launch("PK-1001", "2", "37515");
		awaitProgress("Error|<html><body>Activation failed (9101) Activation refused</body></html>|"
				+ "<html><body>no activations are left on line 2 of order PK-1001</body></html>");
	}
}
