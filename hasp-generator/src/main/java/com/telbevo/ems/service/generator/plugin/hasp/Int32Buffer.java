package com.telbevo.ems.service.generator.plugin.hasp;

/**
 * An int filled in by a library call; 0 until set.
 */
public class Int32Buffer {
	private int value = 0;

	public int get() {
		return value;
	}

	public void set(int value) {
		this.value = value;
	}
}
