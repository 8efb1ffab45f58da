/*
 * Loads a platform-specific JNI library once, when the class is initialized, and exposes two
 * native methods from it. The library name is picked from os.name and os.arch. A load failure is
 * only printed, so later calls to either native method throw UnsatisfiedLinkError.
 */
package com.telbevo.ems.util;

public class PatchRus {

    /**
     * These names are read only by the static block below, so reassigning them afterwards loads
     * nothing new.
     */
    public static String runtime_library_default = "sfnt_jni_rus";
	public static String runtime_library_x64_windows = "sfnt_jni_rus_x64";
	public static String runtime_library_x64_linux = "sfnt_jni_rus_x86_64";
	
    static {
        try {
            String osName = System.getProperty("os.name");
            String osArch = System.getProperty("os.arch");
            
            // This is a substring match, so any name containing Windows, such as Windows 10, takes
            // this branch.
            if (osName.indexOf("Windows") != -1) {
            	// JVMs report 64-bit x86 as either x86_64 or amd64; any other architecture falls
            	// back to the default name.
            	if (osArch.equals("x86_64") || osArch.equals("amd64")) {
	            	System.loadLibrary(runtime_library_x64_windows);
            	} else {
            		System.loadLibrary(runtime_library_default);
            	}
            } else if (osName.indexOf("Linux") != -1) {
            	if (osArch.equals("x86_64") || osArch.equals("amd64")) {
	            	System.loadLibrary(runtime_library_x64_linux);
            	} else {
            		System.loadLibrary(runtime_library_default);
            	}
            } else {
            	// Other systems, such as macOS, load no library here.
            	System.out.println("Not supported platform, library can't be loaded");
            }
        } catch (UnsatisfiedLinkError e) {
            System.out.println("Cannot find required library. Please make sure sfnt_jni_rus.dll exist on Windows or libsfnt_jni_rus.so exist on Linux.");
        }
    }

    public native static int patchCustomFromBuffer(String server, int port,
            String code, String licenseNo, int disableByteCount,
            byte[] fontData);
    
    public native static byte[] convertV2CToExe(byte[] v2cData, String productGeneratedString, byte[] contentExeTemplate);
}
