/*
 * Wraps a native license-generation library loaded through JNA, with one Java method per native
 * call. init must run first: it loads the library into instance, and each hasp_lg_ method throws
 * UnsatisfiedLinkError while instance is null. Sessions are per thread: hasp_lg_initialize stores
 * this thread's handle, and start, apply_template, generate, decode and get_info pass it on, until
 * hasp_lg_cleanup resets it to 0. Text comes back as a native pointer; it is read as UTF-8 up to
 * its zero terminator, copied into a CharStringBuffer, then released with sntl_lg_free_memory.
 */
package com.telbevo.ems.service.generator.plugin.hasp;

import com.telbevo.ems.util.EMSUtil;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.Charset;
import java.util.Properties;

public final class LicGenAPIHelper {

    /**
     * Null until init loads a library, and null again after a failed load or on an unsupported
     * platform.
     */
    private LicGenAPI instance;
	/**
	 * Holds this thread's session handle. It starts at 0, and after a successful cleanup holds 0
	 * again, which means no session is open.
	 */
	private ThreadLocal<Integer> handleThreadLocal = ThreadLocal.withInitial(() -> 0);
	
	/**
	 * A ThreadLocal set here fills only the constructing thread's slot. Every other thread reads
	 * 0 until it calls hasp_lg_initialize.
	 */
	public LicGenAPIHelper() {
		Int32Buffer buffer = new Int32Buffer();
		handleThreadLocal.set(buffer.get());
	}

	/**
	 * A name in hasp.licgen.library.name overrides the default. On any platform other than Windows
	 * or Linux, instance becomes null with no error, so the first later call throws instead.
	 */
	public void init(Properties props) {
		// default library name follows the platform, and on Windows the JVM architecture
		String library_name = props.getProperty("hasp.licgen.library.name", Platform.isLinux() ? "libsntl_licgen.so" : System.getProperties().getProperty("os.arch").equals("x86") || System.getProperties().getProperty("os.arch").equals("i386") ?"sntl_licgen_windows.dll":"sntl_licgen_windows_x64.dll");

        try {
            if (Platform.isWindows()) {
				try {
					// Set before loading so that JNA passes Java String arguments to the library
					// as UTF-8.
					System.setProperty("jna.encoding", "UTF-8");
					// LicGenLibWIN extends StdCallLibrary, so calls use the stdcall convention.
					instance = Native.loadLibrary(library_name, LicGenLibWIN.class);
				} catch (UnsatisfiedLinkError e) {
					instance = null;
					throw e;
				}
			}
            else if (Platform.isLinux()) {
				try {
					// LicGenLibLinux is a plain Library and uses JNA's default C calling
					// convention.
					instance = Native.loadLibrary(library_name, LicGenLibLinux.class);
				} catch (UnsatisfiedLinkError e) {
					instance = null;
					throw e;
				}
				
            }
            else
				instance = null;
        } catch (UnsatisfiedLinkError e) {
			instance = null;
			throw e;
		}
    }

	/**
	 * On OK, the new handle replaces whatever this thread held. On any other status the stored
	 * handle is unchanged. Either way the status is returned.
	 */
	public int hasp_lg_initialize(String init_param) {
		IntByReference handleReference = new IntByReference();
		if(instance != null) {
			int status = instance.sntl_lg_initialize(init_param, handleReference);
			if(status == HASP_LG_STATUS_OK) {
				Integer handle = handleReference.getValue();
				handleThreadLocal.remove();
				handleThreadLocal.set(handle);
			}
			
			return status;
		}
		else
			throw new UnsatisfiedLinkError();
	}
	
	/**
	 * The decoded text is read and freed only on OK. Otherwise decoded_current_state keeps its old
	 * value.
	 */
	public int hasp_lg_decode_current_state(String vendor_code, String current_state, CharStringBuffer decoded_current_state)throws Exception {
		if(instance != null) {
			PointerByReference decoded_state_output = new PointerByReference();
			int status = instance.sntl_lg_decode_current_state(handleThreadLocal.get(), vendor_code, current_state, decoded_state_output);
			if(status == HASP_LG_STATUS_OK) {
				Pointer informationPtr = decoded_state_output.getValue();
				// Offset of the first zero byte, which is the string length without its
				// terminator; for bytes "abc\0" this gives 3.
				long length = informationPtr.indexOf(0, (byte)0); 
				byte[] data = informationPtr.getByteArray(0, (int) length);
				String s = new String(data, "UTF-8");
	            decoded_current_state.set(s);

	            // Freed only after the String holds its own copy of the bytes.
	            instance.sntl_lg_free_memory(decoded_state_output.getValue());
			}
			return status;
		}
		else
			throw new UnsatisfiedLinkError();
	}
	
	/**
	 * The license definition goes through EMSUtil.patchLicense, and the patched text is what
	 * reaches the native start call.
	 */
	public int hasp_lg_start(String start_scope, String vendor_code, int license_type, String license_definition, String current_state) {
		if(instance != null) {
        	String xml;
			xml = EMSUtil.patchLicense(license_definition);
			return instance.sntl_lg_start(handleThreadLocal.get(), start_scope, vendor_code, license_type, xml, current_state);
		}
		else
			throw new UnsatisfiedLinkError();
	}
	
	public int hasp_lg_apply_template(String license_template) {
		if(instance != null) {
			return instance.sntl_lg_apply_template(handleThreadLocal.get(), license_template);
		} else
			throw new UnsatisfiedLinkError();
	}
	
	/**
	 * On OK, the license text is always copied and freed. The resulting state pointer may be null,
	 * and then resulting_state is left as it was.
	 */
	public int hasp_lg_generate_license(String generation_scope, CharStringBuffer generated_license, CharStringBuffer resulting_state)throws Exception {
		if(instance != null) {
			PointerByReference licenseOutput = new PointerByReference();
			PointerByReference stateOutput = new PointerByReference();
			// One native call fills both outputs, the license and the resulting state.
			int status = instance.sntl_lg_generate_license(handleThreadLocal.get(), generation_scope, licenseOutput, stateOutput);
			if(status == HASP_LG_STATUS_OK) {
				Pointer licensePointer = licenseOutput.getValue();
				long length = licensePointer.indexOf(0, (byte)0); 
				byte[] data = licensePointer.getByteArray(0, (int) length);
				String license = new String(data, "UTF-8");
				generated_license.set(license);
	            instance.sntl_lg_free_memory(licenseOutput.getValue());
				
				Pointer statePointer = stateOutput.getValue();
				if(statePointer != null) {
					data = statePointer.getByteArray(0, (int) statePointer.indexOf(0, (byte)0));
					String state = new String(data, Charset.forName("UTF-8"));
					resulting_state.set(state);
					instance.sntl_lg_free_memory(stateOutput.getValue());
				}
			}
			return status;
		}
		else
			throw new UnsatisfiedLinkError();
	}
	
	/**
	 * info_type is passed through unchanged. The HASP_LG_INFO_ codes below are its named values,
	 * e.g. 2 for the last error message.
	 */
	public int hasp_lg_get_info(int info_type, CharStringBuffer info) {
		if(instance != null) {
			PointerByReference info_output = new PointerByReference();
			int status = instance.sntl_lg_get_info(handleThreadLocal.get(), info_type, info_output);
			if(status == HASP_LG_STATUS_OK) {
				Pointer infoPointer = info_output.getValue();
				byte[] data = infoPointer.getByteArray(0, (int) infoPointer.indexOf(0, (byte)0));
				String text = new String(data, Charset.forName("UTF-8"));
				info.set(text);
				instance.sntl_lg_free_memory(info_output.getValue());
			}
			return status;		
		}
		else
			throw new UnsatisfiedLinkError();
	}
	
	/**
	 * With a stored handle of 0 the native cleanup is skipped and status stays OK, so a second
	 * call is harmless. The slot is reset to 0 only on OK, which keeps the handle for a retry
	 * after a failure.
	 */
	public int hasp_lg_cleanup() {
		int status = HASP_LG_STATUS_OK;
		IntByReference handleReference = new IntByReference();
		if(instance != null) {
			Integer handle = handleThreadLocal.get();
			if(handle != 0) {
				handleReference.setValue(handle);	
				status = instance.sntl_lg_cleanup(handleReference);
			}
			if(status == HASP_LG_STATUS_OK) {
				handleThreadLocal.remove();
				handleThreadLocal.set(0);
			}
			return status;
		}
		else
			throw new UnsatisfiedLinkError();
	}
	
	/**
	 * The four buffers are written only on OK. Otherwise they keep what the caller put in them.
	 */
	public int hasp_lg_get_version(Int32Buffer major_version, Int32Buffer minor_version, Int32Buffer build_version, Int32Buffer patch) {
		
		IntByReference major_version_number = new IntByReference();
		IntByReference minor_version_number = new IntByReference();
		IntByReference build_version_number = new IntByReference();
		IntByReference patch_number = new IntByReference();
		if(instance != null) {
			
			int status = instance.sntl_lg_get_version(major_version_number, minor_version_number, build_version_number, patch_number);
			if(status == HASP_LG_STATUS_OK) {
				major_version.set(major_version_number.getValue());
				minor_version.set(minor_version_number.getValue());
				build_version.set(build_version_number.getValue());
				patch.set(patch_number.getValue());
			}
			return status;
		}
		else
			throw new UnsatisfiedLinkError();
	}
	
	/**
	 * Codes used by the native library. Values don't follow declaration order: PROVISIONAL is 4
	 * and sits after 6 and 7.
	 */
	public static final int HASP_LG_LICENSE_TYPE_INVALID = 0;
	public static final int HASP_LG_LICENSE_TYPE_NORMAL = 1;
	public static final int HASP_LG_LICENSE_TYPE_CLEAR_AND_NORMAL = 2;
	public static final int HASP_LG_LICENSE_TYPE_FORMAT_AND_NORMAL = 3;
	public static final int SNTL_LG_LICENSE_TYPE_CLEAR_CLONE = 6;
	public static final int SNTL_LG_LICENSE_TYPE_CLEAR_DISABLED_STATE = 7;
	public static final int HASP_LG_LICENSE_TYPE_PROVISIONAL = 4;

	/**
	 * Values for the info_type of hasp_lg_get_info.
	 */
	public static final int HASP_LG_INFO_INVALID = 0;
	public static final int SNTL_LG_LICENSE_TYPE_VENDOR_AUTHORIZATION = 8;
	public static final int HASP_LG_INFO_CAPABLE_DEVICES = 1;
	public static final int HASP_LG_INFO_LAST_ERROR_MESSAGE = 2;

	/**
	 * Every method compares against 0 here. The error codes run from 5001, and 5033 has no
	 * constant.
	 */
	public static final int HASP_LG_STATUS_OK = 0;
	public static final int HASP_LG_LIB_INITIALIZATION_FAILED = 5001;
	public static final int HASP_LG_RESOURCE_LOCK_FAILURE = 5002;
	public static final int HASP_LG_OUT_OF_MEMORY = 5003;
	public static final int HASP_LG_INVALID_PARAMETER = 5004;
	public static final int HASP_LG_INVALID_HANDLE = 5005;
	public static final int HASP_LG_TOO_MANY_OPEN_HANDLES = 5006;
	public static final int HASP_LG_INVALID_API_CALL_SEQUENCE = 5007;
	public static final int HASP_LG_INVALID_VENDOR_CODE = 5008;
	public static final int HASP_LG_INVALID_LICENSE_DEFINITION = 5009;
	public static final int HASP_LG_INVALID_KEY_CURRENT_STATE = 5010;
	public static final int HASP_LG_INVALID_SCHEMA_VERSION = 5011;
	public static final int HASP_LG_INTERNAL_ERROR = 5012;

	public static final int HASP_LG_KEY_FULL = 5013;
	public static final int HASP_LG_NOT_SUPPORTED_KEY_TYPE = 5014;
	public static final int HASP_LG_NETWORK_ACCESSIBILITY_NOT_SUPPORTED = 5015;
	public static final int HASP_LG_DAYS_TO_EXPIRATION_NOT_SUPPORTED = 5016;
	public static final int HASP_LG_EXPIRY_DATE_NOT_SUPPORTED = 5017;
	public static final int HASP_LG_UNLIMITED_CONCURRENCY_COUNT_NOT_SUPPORTED = 5018;
	public static final int HASP_LG_LIMITED_CONCURRENCY_COUNT_NOT_SUPPORTED = 5019;
	public static final int HASP_LG_TOO_BIG_RO_MEM_DATA = 5020;
	public static final int HASP_LG_TOO_BIG_RW_MEM_DATA = 5021;
	public static final int HASP_LG_EXCEEDING_MAX_CONCURRENCY_COUNT_LIMIT = 5022;
	public static final int HASP_LG_EXCEEDING_MAX_EXECUTION_COUNT_LIMIT = 5023;
	public static final int HASP_LG_MASTER_KEY_CONNECT_ERROR = 5024;
	public static final int HASP_LG_MASTER_KEY_IO_ERROR = 5025;
	public static final int HASP_LG_MASTER_KEY_ACCESS_ERROR = 5026;
	public static final int HASP_LG_KEY_CURRENT_STATE_MISSING = 5027;
	public static final int HASP_LG_EXCEEDING_MAX_EXPIRY_DATE_LIMIT = 5028;
	public static final int HASP_LG_BELOW_MIN_EXPIRY_DATE_LIMIT = 5029;
	public static final int HASP_LG_NOTHING_TO_GENERATE = 5030;
	public static final int HASP_LG_LICENSE_DEFINITION_NOT_ALLOWED = 5031;
	public static final int HASP_LG_INFO_EMPTY = 5032;
	public static final int HASP_LG_INCOMPATIBLE_ENFORCEMENT_TYPE = 5034;
	public static final int HASP_LG_INVALID_FINGERPRINT = 5035;
}
