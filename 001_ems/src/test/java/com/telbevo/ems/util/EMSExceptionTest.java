package com.telbevo.ems.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class EMSExceptionTest {

	@Test
	public void keyWithArgumentsGivesTheBundleTextAndItsCode() {
		EMSException e = new EMSException("LicenseGenerationException", 5003, "invalid vendor code");
		assertEquals("License generation failed: invalid vendor code", e.getMessage("en"));
		assertEquals("License generation failed: invalid vendor code", e.getMessage());
		assertEquals(511, e.getErrorCode());
		assertEquals("LicenseGenerationException", e.getMessageCode());
		assertEquals(5003, e.getStatusCode());
	}

	@Test
	public void unknownOrMissingKeysFallBack() {
		EMSException plain = new EMSException("There is no actions.");
		assertEquals("There is no actions.", plain.getMessage());
		assertEquals(999, plain.getErrorCode());

		EMSException none = new EMSException();
		assertEquals("An error occured while performing operation.", none.getMessage());
		assertEquals(100, none.getErrorCode());
		assertEquals(107, ResourceBundleUtil.getInstance().getErrorCode(null));
	}
}
