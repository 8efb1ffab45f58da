/*
 * Binds the API to the native library with JNA's default C calling convention, loaded on Linux.
 */
package com.telbevo.ems.service.generator.plugin.hasp;

import com.sun.jna.Library;

public interface LicGenLibLinux extends LicGenAPI, Library {
}
