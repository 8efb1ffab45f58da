/*
 * Binds the same API through JNA's stdcall convention, loaded by init on Windows.
 */
package com.telbevo.ems.service.generator.plugin.hasp;

import com.sun.jna.win32.StdCallLibrary;

public interface LicGenLibWIN extends StdCallLibrary, LicGenAPI {


}
