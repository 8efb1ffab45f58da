/*
 * Names the HASP license attributes. Each constant stores a string equal to its own name, so
 * getValue() and name() return the same text for every constant, for example "COUNT_EACH".
 */
package com.telbevo.ems.service.generator.plugin.hasp;

public enum HASPAttributeName {

	LICENSE_TYPE("LICENSE_TYPE"),

	PERPETUAL("PERPETUAL"),

	EXECUTION_COUNT("EXECUTION_COUNT"),

	EXPIRATION_DATE("EXPIRATION_DATE"),

	TIME_PERIOD("TIME_PERIOD"),

	ENABLE_CONCURRENCY("ENABLE_CONCURRENCY"),

	CONCURRENT_INSTANCE("CONCURRENT_INSTANCE"),

	COUNT_EACH("COUNT_EACH"),

	NETWORK_ENABLED("NETWORK_ENABLED"),

	REMOTE_DESKTOP_ACCESS("REMOTE_DESKTOP_ACCESS"),

	C2V("C2V"),

	USER_INFO("USER_INFO"),

	PRODUCT_ACTION("PRODUCT_ACTION");

	private final String value;

	private HASPAttributeName(String n) {
		this.value = n;
	}

	public String getValue() {
		return value;
	}

}
