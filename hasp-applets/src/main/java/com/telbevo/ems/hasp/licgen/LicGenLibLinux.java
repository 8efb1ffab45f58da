/*
 * Binds the license generation API with JNA's default calling convention, loading from the path in
 * the system property or otherwise the plain library name.
 */
package com.telbevo.ems.hasp.licgen;

import com.telbevo.ems.service.generator.plugin.hasp.LicGenAPI;
import com.telbevo.ems.util.EMSConstants;
import com.sun.jna.Library;
import com.sun.jna.Native;

public interface LicGenLibLinux extends Library, LicGenAPI {
	
	public  String LibraryName = EMSConstants.SNTL_LICGEN_FILE_NAME;
    public  LicGenLibLinux INSTANCE = Native.loadLibrary(System.getProperty("hasp.licgen.library.name", LicGenLibLinux.LibraryName), LicGenLibLinux.class);

}
