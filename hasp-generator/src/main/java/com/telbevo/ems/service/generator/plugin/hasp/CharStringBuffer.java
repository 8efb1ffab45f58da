package com.telbevo.ems.service.generator.plugin.hasp;

/**
 * A text filled in by a library call; null until set.
 */
public class CharStringBuffer {
	private String value;

	public String get() {
		return value;
	}

	public void set(String value) {
		this.value = value;
	}
}
