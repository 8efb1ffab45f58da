/*
 * Checks the version comparisons HaspDllInstallTool runs at applet start-up against the stub
 * runtime that prepareEnvironment sets up. vendorCode reads a vendor's code from the key file
 * named by the hasp.keys property, so environment must run first. One test compares required
 * versions with the installed library and license manager; the other hides the demo library and
 * expects a missing library to count as older.
 */
package com.telbevo.ems.hasp;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Aladdin.Hasp;
import stub.applethost.AppletHost;

/** The version checks of the applets' start-up, on the key runtime of stubs/hasp-runtime/keys.xml (API 8.0.0, license manager 8.0). */
public class HaspDllInstallToolTest {

	@BeforeAll
	static void environment() throws Exception {
		// Runs once before the tests; vendorCode reads the hasp.keys property.
		AppletHost.prepareEnvironment();
	}

	static String vendorCode(String vendor) throws Exception {
		Matcher code = Pattern.compile("<vendor id=\"" + vendor + "\" code=\"([^\"]+)\"")
				.matcher(Files.readString(Path.of(System.getProperty("hasp.keys"))));
		assertTrue(code.find());
		return code.group(1);
	}

	@Test
	public void versionsAreComparedPartByPart() throws Exception {
		String code = vendorCode("41234");
		// the vendor library here is 8.0.1.0
		assertFalse(HaspDllInstallTool.isOlderDllVersionInstalled("7.10.1.0", new Hasp(0L), code, null, "41234"));
		assertTrue(HaspDllInstallTool.isOlderDllVersionInstalled("8.0.1.10", new Hasp(0L), code, null, "41234"));
		assertFalse(HaspDllInstallTool.isOlderRuntimeVersionInstalled("7.10", new Hasp(0L), code, null));
	}

	@Test
	public void aMissingDemoLibraryCountsAsOlder() throws Exception {
		Path dll = AppletHost.jreBinDir().resolve("hasp_windows_demo.dll");
		// The library is moved aside and put back in finally, so later tests still find it even
		// when the assertion fails.
		Path kept = dll.resolveSibling("hasp_windows_demo.dll.kept");
		boolean had = Files.exists(dll);
		if (had)
			Files.move(dll, kept);
		try {
			assertTrue(HaspDllInstallTool.isOlderDllVersionInstalled("8.0.1.0", new Hasp(0L), vendorCode("37515"), null, "37515"));
		} finally {
			if (had)
				Files.move(kept, dll);
		}
	}
}
