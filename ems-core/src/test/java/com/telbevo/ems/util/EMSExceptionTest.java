/*
 * Checks that EMSException turns a message key into per-language bundle text with its argument
 * filled in. It keeps the constructor's number as the status code, while the error code comes with
 * the key. The error code is also checked in a freshly loaded copy of the class, and the fallbacks
 * for plain text, no key and a null key are checked too.
 */
package com.telbevo.ems.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class EMSExceptionTest {

	@Test
	public void keyWithArgumentsGivesTheBundleTextAndItsCode() {
		// The 5003 passed here comes back as the status code, while the error code asserted below
		// is 511, so the two are held apart.
		EMSException e = new EMSException("LicenseGenerationException", 5003, "invalid vendor code");
		assertEquals("License generation failed: invalid vendor code", e.getMessage("en"));
		assertEquals("License generation failed: invalid vendor code", e.getMessage());
		assertEquals(511, e.getErrorCode());
		assertEquals("LicenseGenerationException", e.getMessageCode());
		assertEquals(5003, e.getStatusCode());
	}

	@Test
	public void aTextWithAnEscapedApostropheIsFormattedOnce() {
		assertEquals("L'operation a echoue : invalid vendor code",
				new EMSException("LicenseGenerationException", 5003, "invalid vendor code").getMessage("fr"));
	}

	@Test
	public void theErrorCodeIsKnownBeforeAnyMessageIsRead() throws Exception {
		// the classes loaded anew, as in a JVM that has read no message yet
		java.util.List<java.net.URL> urls = new java.util.ArrayList<java.net.URL>();
		// Surefire can start the JVM with only its booter jar on java.class.path, so its own
		// property gives the real test class path; outside Surefire the JVM's path is used.
		for (String path : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(java.io.File.pathSeparator))
			urls.add(new java.io.File(path).toURI().toURL());
		// With the platform loader as parent, the EMSException loaded here is a separate copy
		// whose static state no other test has touched.
		try (java.net.URLClassLoader fresh = new java.net.URLClassLoader(urls.toArray(new java.net.URL[0]), ClassLoader.getPlatformClassLoader())) {
			Class<?> type = fresh.loadClass(EMSException.class.getName());
			assertEquals(511, type.getMethod("getErrorCode").invoke(type.getConstructor(String.class).newInstance("LicenseGenerationException")));
		}
	}

	@Test
	public void unknownOrMissingKeysFallBack() {
		EMSException plain = new EMSException("There is no actions.");
		assertEquals("There is no actions.", plain.getMessage());
		assertEquals(999, plain.getErrorCode());

		EMSException none = new EMSException();
		assertEquals("An error occured while performing operation.", none.getMessage());
		assertEquals(100, none.getErrorCode());
		// A null key gives 107, which differs from the 100 of the no-argument constructor.
		assertEquals(107, ResourceBundleUtil.getInstance().getErrorCode(null));
	}
}
