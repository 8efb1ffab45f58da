package com.telbevo.ems.hasp;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Helpers shared by the applets.
 */
public class AppletUtils {

	/**
	 * Turns the chash page parameter back into the session id it carries: the server writes the
	 * session id Base64-encoded (UTF-8).
	 *
	 * @throws Exception when the parameter is missing or not Base64
	 */
	public static String decrypt(String chash) throws Exception {
		return new String(Base64.getDecoder().decode(chash.trim()), StandardCharsets.UTF_8);
	}
}
