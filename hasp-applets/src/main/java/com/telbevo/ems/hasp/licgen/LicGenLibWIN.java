/*
 * Binds the same API with the Windows stdcall convention, loading from the system property's path
 * if set, otherwise searching by the library name.
 */
package com.telbevo.ems.hasp.licgen;

import com.telbevo.ems.service.generator.plugin.hasp.LicGenAPI;
import com.telbevo.ems.util.EMSConstants;
import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

public interface LicGenLibWIN extends StdCallLibrary, LicGenAPI {
	
    public  String LibraryName = EMSConstants.SNTL_LICGEN_FILE_NAME;
    public  LicGenLibWIN INSTANCE = Native.loadLibrary(System.getProperty("hasp.licgen.library.name", LicGenLibWIN.LibraryName), LicGenLibWIN.class);

}
