package com.telbevo.ems.service.generator.plugin.hasp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import Aladdin.Hasp;

import com.telbevo.ems.service.generator.LicenseGeneratorRequestImpl;
import com.telbevo.ems.service.generator.LicenseGeneratorResponseImpl;
import com.telbevo.ems.util.EMSException;

public class HASP50LicenseGeneratorImplTest {

	/**
	 * Resolved against the working directory, so the tests expect to run from the module folder
	 * with the stubs tree one level up.
	 */
	static final String LIBRARY = new File("../stubs/licgen/target/libsntl_licgen.so").getAbsolutePath();
	/**
	 * Filled once by attachKeys; each holds a whole request document.
	 */
	static String LICENSE, CLOCK, PROVISIONAL, NO_C2V, VENDOR_CODE;

	final HASP50LicenseGeneratorImpl generator = new HASP50LicenseGeneratorImpl();

	@BeforeAll
	static void attachKeys() {
		System.setProperty("hasp.keys", "../stubs/hasp-runtime/keys.xml");
		LICENSE = read("key-license.xml");
		CLOCK = read("key-clock.xml");
		PROVISIONAL = read("key-provisional.xml");
		NO_C2V = read("license-without-c2v.xml");
		// Pulls the text between the vendor_code_internal tags out of the license request, with
		// (?s) letting .* cross newlines; keyState passes it as the vendor code.
		VENDOR_CODE = LICENSE.replaceAll("(?s).*<vendor_code_internal>(.*)</vendor_code_internal>.*", "$1");
	}

	static String read(String name) {
		try (InputStream in = HASP50LicenseGeneratorImplTest.class.getResourceAsStream("/hasp/" + name)) {
			// Each resource names the library by a relative path; replacing that path with LIBRARY
			// makes the request carry the absolute file.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("stubs/licgen/target/libsntl_licgen.so", LIBRARY);
		} catch (Exception e) {
			// A missing resource leaves in null, so readAllBytes throws and lands here; either way
			// the whole class setup fails.
			throw new IllegalStateException(e);
		}
	}

	/** One request as the plug-in host sends it; gives what service returns. */
	String run(String input, String... actions) throws EMSException {
		LicenseGeneratorRequestImpl request = new LicenseGeneratorRequestImpl();
		request.setAction(Arrays.asList(actions));
		request.setInputXml(input);
		return generator.service(request, new LicenseGeneratorResponseImpl());
	}

	static Document xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
	}

	/** The value of the named output of an ems_licgen_output. */
	static String output(String lgOutput, String name) throws Exception {
		Document document = xml(lgOutput);
		// Pairs the i-th name with the i-th value, so it relies on names and values appearing once
		// each and in the same order; returns null when no name matches.
		for (int i = 0; i < document.getElementsByTagName("name").getLength(); i++) {
			if (document.getElementsByTagName("name").item(i).getTextContent().equals(name))
				return document.getElementsByTagName("value").item(i).getTextContent();
		}
		return null;
	}

	/** The update a V2C carries. */
	static String update(String v2c) throws Exception {
		// Takes the first v2c element's text, decodes it from Base64 and reads the bytes as UTF-8,
		// giving the update XML the tests match.
		return new String(Base64.getDecoder().decode(xml(v2c).getElementsByTagName("v2c").item(0).getTextContent()), StandardCharsets.UTF_8);
	}

	/** The readable state of an attached key. */
	static String keyState(String id) throws Exception {
		// Asks for updateinfo on the key with that id, scoped through haspscope, then decodes the
		// c2v payload the same way update decodes a v2c.
		String c2v = new Hasp(0L).getInfo("<haspscope>\n<hasp id=\"" + id + "\" />\n</haspscope>", "<haspformat format=\"updateinfo\"/>", VENDOR_CODE);
		return new String(Base64.getDecoder().decode(xml(c2v).getElementsByTagName("c2v").item(0).getTextContent()), StandardCharsets.UTF_8);
	}

	@Test
	public void generatesALicenseThatTheKeyTakes() throws Exception {
		String license = output(run(LICENSE, "GenerateLicense"), "LICENSE");
		assertTrue(update(license).startsWith("<update license_type=\"1\" vendor_id=\"37515\">"));
		Hasp hasp = new Hasp(Hasp.HASP_DEFAULT_FID);
		// Applying the update to the attached key is the real check; getLastError reports whether
		// the key accepted it.
		hasp.update(license);
		assertEquals(Hasp.HASP_STATUS_OK, hasp.getLastError());
		String state = keyState("418604127");
		assertTrue(state.contains("<name>Demo Tools</name>"), state);
		assertTrue(state.contains("<count>Unlimited</count>") && state.contains("<count_criteria>Per Login</count_criteria>"), state);
	}

	@Test
	public void generationWithoutAC2vIsRefusedWithTheLibraryStatus() {
		EMSException e = assertThrows(EMSException.class, () -> run(NO_C2V, "GenerateLicense"));
		// The exception must carry the library's own status constant, not a generic failure code.
		assertEquals(LicGenAPIHelper.HASP_LG_KEY_CURRENT_STATE_MISSING, e.getStatusCode());
		assertTrue(e.getMessage().startsWith("License generation failed: "), e.getMessage());
	}

	@Test
	public void provisionalLicenseDropsTheAcknowledgement() throws Exception {
		String update = update(output(run(PROVISIONAL, "GenerateLicense"), "LICENSE"));
		assertTrue(update.startsWith("<update license_type=\"4\""), update);
		assertFalse(update.contains("acknowledgement_request"), update);
	}

	@Test
	public void validatesTheLicenseTerms() throws Exception {
		assertEquals("valid", output(run(LICENSE, "ValidateLicense"), "VALIDATION_RESULT"));
	}

	@Test
	public void listsTheCapableDevicesOfTheEnforcementType() throws Exception {
		String devices = output(run(LICENSE, "GetCapableDevices"), "CAPABLE_DEVICES");
		assertTrue(devices.contains("HL-Max") && !devices.contains("SL-AdminMode"), devices);
	}

	@Test
	public void decodesAC2v() throws Exception {
		String readable = output(run(LICENSE, "DecodeC2V"), "READABLE_C2V");
		assertTrue(readable.startsWith("<hasp_info>") && readable.contains("<type>HL-Max</type>"), readable);
	}

	@Test
	public void formatsClearsCloneAndEnablesAKeyAndAuthorizesAVendor() throws Exception {
		// Each pair is an action and the license_type its empty update must carry; the loop also
		// checks that the returned UPDATED_STATE C2V names key 418604127.
		String[][] cases = { { "FormatKey", "3" }, { "ClearClone", "6" }, { "EnableKey", "7" }, { "GenAuthorizationFile", "8" } };
		for (String[] action : cases) {
			String result = run(LICENSE, action[0]);
			assertEquals("<update license_type=\"" + action[1] + "\" vendor_id=\"37515\"></update>", update(output(result, "LICENSE")));
			assertTrue(new String(Base64.getDecoder().decode(xml(output(result, "UPDATED_STATE")).getElementsByTagName("c2v")
					.item(0).getTextContent()), StandardCharsets.UTF_8).contains("<id>418604127</id>"));
		}
	}

	@Test
	public void clearsTimeTamperBySettingTheKeyClock() throws Exception {
		// The CLOCK request carries a vclock_time that must appear in the license and, after the
		// update, in the key's state.
		String license = output(run(CLOCK, "ClearTimeTamper"), "LICENSE");
		assertTrue(update(license).contains("<vclock_time>2026-12-16T09:00:00</vclock_time></sentinel_ldk:license>"));
		new Hasp(Hasp.HASP_DEFAULT_FID).update(license);
		assertTrue(keyState("418604127").contains("<vclock_time>2026-12-16T09:00:00</vclock_time>"));
		// without a VCLOCK attribute the definition holds the enforcement type alone
		String noClock = CLOCK.replaceAll("<attribute><name>VCLOCK</name>.*?</attribute>", "");
		assertTrue(update(output(run(noClock, "ClearTimeTamper"), "LICENSE"))
				.matches("(?s).*<enforcement_type>HL</enforcement_type>\\s*</sentinel_ldk:license></update>"));
	}

	@Test
	public void answersWithoutTheLibrary() throws Exception {
		// GetVersion returns plain text, not an ems_licgen_output, so it is compared directly.
		assertEquals("1.0.0.0", run(LICENSE, "GetVersion"));
		assertTrue(output(run(LICENSE, "GetKeyTypes"), "KEY_TYPES").startsWith("HL-NetTime-250+,"));
		String attributes = run(LICENSE, "GetFeatureAttributesByEnforcementType");
		// Counting primary_output elements checks the whole attribute list, ten entries, rather
		// than a single value.
		assertEquals(10, xml(attributes).getElementsByTagName("primary_output").getLength(), attributes);
	}

	@Test
	public void theLibraryLoadsByItsLinuxNameAndAThreadWithoutASessionCleansUp() throws Exception {
		// Points JNA at the folder holding libsntl_licgen.so, so the helper finds the library by
		// its plain Linux name.
		System.setProperty("jna.library.path", new File(LIBRARY).getParent());
		LicGenAPIHelper helper = new LicGenAPIHelper();
		helper.init(new Properties());
		// Starting at -1 shows whether the thread ran: a status it never wrote stays -1 and fails
		// the comparison.
		int[] status = { -1, -1 };
		Thread thread = new Thread(() -> {
			status[0] = helper.hasp_lg_cleanup();
			status[1] = helper.hasp_lg_get_info(2, new CharStringBuffer());
		});
		thread.start();
		// join makes the thread's writes to status visible before the assertion.
		thread.join();
		assertArrayEquals(new int[] { 0, 0 }, status);
	}

	@Test
	public void refusesActionsWithoutABranch() {
		// A branchless action and an unknown name must fail with the same message, built from the
		// action text.
		for (String action : new String[] { "ValidateLicenseType", "Foo" }) {
			assertEquals("License generation failed: action: " + action + " is not supported.",
					assertThrows(EMSException.class, () -> run(LICENSE, action)).getMessage());
		}
	}

	@Test
	public void masterKeyChecksRefuseAnotherVendorWithoutItsMasterKey() {
		// With the NO_C2V request, both master-key actions fail, and each must give its own
		// message.
		assertEquals("The master key license has expired.",
				assertThrows(EMSException.class, () -> run(NO_C2V, "GetMasterKeyInfo")).getMessage());
		assertEquals("The master key could not be used.",
				assertThrows(EMSException.class, () -> run(NO_C2V, "DecrementCountFromMasterKey")).getMessage());
	}
}
