package com.telbevo.ems.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class PatchRusTest {

	@Test
	public void patchesTheCustomerSettingsIntoTheBuffer() {
		byte[] font = new byte[40];
		Arrays.fill(font, (byte) 'x');
		assertEquals(0, PatchRus.patchCustomFromBuffer("ems.local", 8080, "C7", "L-1", 3, font));
		String patched = new String(font, StandardCharsets.ISO_8859_1);
		assertEquals("ems.local\u00008080\u0000C7\u0000L-1\u0000\u0000\u0000\u0000xxxx", patched.substring(0, 29));

		assertNotEquals(0, PatchRus.patchCustomFromBuffer("ems.local", 8080, "C7", "L-1", 3, new byte[10]));
		assertNotEquals(0, PatchRus.patchCustomFromBuffer("ems.local", 8080, "C7", "L-1", 0, null));
	}

	@Test
	public void joinsTheV2cAndProductToTheExeTemplate() {
		byte[] exe = PatchRus.convertV2CToExe("<v2c/>".getBytes(StandardCharsets.UTF_8), "P-9",
				"MZ..".getBytes(StandardCharsets.UTF_8));
		assertEquals("MZ..<v2c/>P-9", new String(exe, StandardCharsets.UTF_8));
		assertNull(PatchRus.convertV2CToExe(null, "P-9", new byte[0]));
	}
}
