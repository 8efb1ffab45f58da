/*
 * Wraps a JNA binding of a native license generation library in Java methods that return the
 * native status code and copy native output into caller-supplied buffers. The constructor finds
 * the library file, picks the Windows or Linux binding and creates the holder for the session
 * handle. hasp_lg_initialize fills that handle, and every later session call passes it back to the
 * native side. Strings the library allocates are copied out as UTF-8 and then released with the
 * library's own free function. When no binding could be obtained, each method throws
 * UnsatisfiedLinkError instead of calling native code.
 */
package com.telbevo.ems.hasp.licgen;

import com.telbevo.ems.service.generator.plugin.hasp.CharStringBuffer;
import com.telbevo.ems.service.generator.plugin.hasp.Int32Buffer;
import com.telbevo.ems.service.generator.plugin.hasp.LicGenAPI;
import com.telbevo.ems.util.EMSConstants;
import com.telbevo.ems.util.EMSUtil;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public final class LicGenAPIHelper 
{

	// License types
	public static final int HASP_LG_LICENSE_TYPE_INVALID = 0;
    public static final int HASP_LG_LICENSE_TYPE_NORMAL = 1;
    public static final int HASP_LG_LICENSE_TYPE_CLEAR_AND_NORMAL = 2;
    public static final int HASP_LG_LICENSE_TYPE_FORMAT_AND_NORMAL = 3;
    public static final int HASP_LG_LICENSE_TYPE_PROVISIONAL = 4;
    public static final int HASP_LG_LICENSE_TYPE_GENERIC_UPDATE = 5;

    //Info types for sntl_lg_get_info
    public static final int HASP_LG_INFO_INVALID = 0;
    public static final int HASP_LG_INFO_CAPABLE_DEVICES = 1;
    public static final int HASP_LG_INFO_LAST_ERROR_MESSAGE = 2;

    // Status codes
    public static final int HASP_LG_STATUS_OK                                 =	0;

    public static final int HASP_LG_LIB_INITIALIZATION_FAILED                 = 5001;
    public static final int HASP_LG_RESOURCE_LOCK_FAILURE                     = 5002;
    public static final int HASP_LG_OUT_OF_MEMORY                             = 5003;
    public static final int HASP_LG_INVALID_PARAMETER                         = 5004;
    public static final int HASP_LG_INVALID_HANDLE                            = 5005;
    public static final int HASP_LG_TOO_MANY_OPEN_HANDLES                     = 5006;
    public static final int HASP_LG_INVALID_API_CALL_SEQUENCE                 = 5007;
    public static final int HASP_LG_INVALID_VENDOR_CODE                       = 5008;
    public static final int HASP_LG_INVALID_LICENSE_DEFINITION                = 5009;
    public static final int HASP_LG_INVALID_KEY_CURRENT_STATE                 = 5010;
    public static final int HASP_LG_INVALID_SCHEMA_VERSION                    = 5011;

    public static final int HASP_LG_INTERNAL_ERROR                            = 5012;
    public static final int HASP_LG_KEY_FULL                                  = 5013;

    public static final int HASP_LG_NOT_SUPPORTED_KEY_TYPE                    = 5014;
    public static final int HASP_LG_HL_BASIC_KEY_CANNOT_BE_PROGRAMMED         = 5015;
    public static final int HASP_LG_DAYS_TO_EXPIRATION_NOT_SUPPORTED          = 5016;
    public static final int HASP_LG_EXPIRY_DATE_NOT_SUPPORTED                 = 5017;
    public static final int HASP_LG_UNLIMITED_CONCURRENCY_COUNT_NOT_SUPPORTED = 5018;
    public static final int HASP_LG_CONCURRENCY_NOT_SUPPORTED                 = 5019;
    public static final int HASP_LG_TOO_BIG_RO_MEM_DATA                       = 5020;
    public static final int HASP_LG_TOO_BIG_RW_MEM_DATA                       = 5021;
    public static final int HASP_LG_EXCEEDING_MAX_CONCURRENCY_COUNT_LIMIT     = 5022;
    public static final int HASP_LG_EXCEEDING_MAX_EXECUTION_COUNT_LIMIT       = 5023;

    public static final int HASP_LG_MASTER_KEY_CONNECT_ERROR                  = 5024;
    public static final int HASP_LG_MASTER_KEY_IO_ERROR                       = 5025;
    public static final int HASP_LG_MASTER_KEY_ACCESS_ERROR                   = 5026;
    public static final int HASP_LG_KEY_CURRENT_STATE_MISSING                 = 5027;

    public static final int HASP_LG_EXCEEDING_MAX_EXPIRY_DATE_LIMIT           = 5028;
    public static final int HASP_LG_BELOW_MIN_EXPIRY_DATE_LIMIT               = 5029;

    public static final int HASP_LG_NOTHING_TO_GENERATE                       = 5030;

    public static final int HASP_LG_NO_CAPABLE_DEVICE_FOUND                   = 5032;
    public static final int HASP_LG_INCOMPATIBLE_ENFORCEMENT_TYPE             = 5034;
    public static final int HASP_LG_INVALID_FINGERPRINT                       = 5035;
    public static final int HASP_LG_CLEAR_NOT_ALLOWED                         = 5036;
    public static final int HASP_LG_FORMAT_NOT_ALLOWED                        = 5037;
    public static final int HASP_LG_CURRENT_STATE_NOT_ALLOWED                 = 5038;
    public static final int HASP_LG_CLONE_DETECTED                            = 5039;
    public static final int HASP_LG_NO_LICENSE_DEFINITION                     = 5040;
    public static final int HASP_LG_INSUFFICIENT_SEAT_POOL                    = 5041;
    public static final int HASP_LG_MASTER_FEATURE_NOT_FOUND                  = 5043;
    public static final int HASP_LG_MASTER_FEATURE_EXPIRED                    = 5044;
    public static final int HASP_LG_MASTER_NO_BATTERY_POWER                   = 5045;
    public static final int HASP_LG_BELOW_MIN_CONCURRENCY_COUNT_LIMIT         = 5046;
    public static final int HASP_LG_BELOW_MIN_EXECUTION_COUNT_LIMIT           = 5047;
    public static final int HASP_LG_INVALID_ENFORCEMENT_TYPE                  = 5048;
    public static final int HASP_LG_ENFORCEMENT_TYPE_NOT_SUPPORTED            = 5049;

    /**
     * Null when the library file could not be resolved, could not be loaded, or the platform is
     * neither Windows nor Linux; every method checks it first.
     */
    private LicGenAPI instance;
    /**
     * Holds the session handle returned by a successful initialize; all session calls read it, so
     * initialize must succeed before they are made.
     */
    private Int32Buffer handle;

    public LicGenAPIHelper()
    {
        try
        {
        	// An explicitly set property wins; otherwise the library is looked up in a lib
        	// directory one level above the classpath root.
        	if(System.getProperty("hasp.licgen.library.name") == null)
        	{
	            // Spring's getFile throws an IOException when the resource is not a plain file on
	            // disk, which the catch below turns into a null instance.
	            Resource res = new ClassPathResource(new StringBuilder("/../lib/").append(EMSConstants.SNTL_LICGEN_FILE_NAME).toString());
	            // If this is a resource on a local file system a reference to that file will be here
	            String libraryFullPath = res.getFile().getAbsolutePath();
	            // The property must be set before either binding interface is first touched,
	            // because their INSTANCE initializers read it once at class initialization.
	            Properties props = System.getProperties();
	            props.setProperty("hasp.licgen.library.name",libraryFullPath);
        	}

	        // On any other platform instance stays null, so each wrapper later throws
	        // UnsatisfiedLinkError.
	        if (Platform.isWindows()) 
	        {
	            instance = LicGenLibWIN.INSTANCE;
	        }
	        else if(Platform.isLinux())
	        {
	        	instance = LicGenLibLinux.INSTANCE;
	        }
        	
            // Created only after a binding was chosen, so a failed load leaves handle null along
            // with instance.
            handle = new Int32Buffer();
    	}
    	catch (IOException e) 
    	{
			e.printStackTrace();
			instance = null;
		} 
    	catch (LinkageError e)
   		{
			e.printStackTrace();
			instance = null;
		}
    }

    public int hasp_lg_initialize(String init_param) 
    {
        int status = HASP_LG_STATUS_OK;

        IntByReference tmp = new IntByReference();
        
        if(instance == null)
		{
			throw new UnsatisfiedLinkError();
		}
		
		// The native side writes the new handle into tmp; it is copied into the shared holder only
		// on success, so a failed initialize leaves the previous handle in place.
		status = instance.sntl_lg_initialize(init_param, tmp);
        if(status == HASP_LG_STATUS_OK)
        {
        	handle.set(tmp.getValue());
        }

        return status;
    }

    public int hasp_lg_decode_current_state(String vendor_code, String current_state, CharStringBuffer readable_state)
    {
        int status = HASP_LG_STATUS_OK;

        if(instance == null)
		{
			throw new UnsatisfiedLinkError();
		}
		
		// Receives a pointer to a string the library allocates; this wrapper owns freeing it.
		PointerByReference pstate = new PointerByReference();

		status = instance.sntl_lg_decode_current_state(handle.get(), vendor_code, current_state, pstate);
    	if(status == HASP_LG_STATUS_OK)
    	{
    		Pointer statePointer = pstate.getValue();
    		// indexOf finds the terminating NUL, which gives the length to copy; for the bytes
    		// "ab\0" it returns 2, so two bytes are decoded to "ab". The copy must happen before
    		// the free below, because the pointer is invalid afterwards.
    		readable_state.set(new String(statePointer.getByteArray(0, (int)statePointer.indexOf(0, (byte)0x00)),Charset.forName("UTF-8")));
    		instance.sntl_lg_free_memory(pstate.getValue());
    	}

        return status;
    }

    public int hasp_lg_start(String start_param, String vendor_code, int license_type, String license_definition, String current_state)
    {		
		if(instance == null)
		{
			throw new UnsatisfiedLinkError();
		}

		// Only the definition passed to start is run through EMSUtil.patchLicense; apply_template
		// forwards its definition as given.
		license_definition = EMSUtil.patchLicense(license_definition);
		return instance.sntl_lg_start(handle.get(), start_param, vendor_code, license_type, license_definition, current_state);

    }

	public int hasp_lg_apply_template(String license_definition)
	{
		if(instance == null)
		{
			throw new UnsatisfiedLinkError();
		}

		return instance.sntl_lg_apply_template(handle.get(), license_definition);

	}

    public int hasp_lg_generate_license(String generation_param, CharStringBuffer license, CharStringBuffer updated_state)
    {
        int status = HASP_LG_STATUS_OK;

		if(instance == null)
		{
			throw new UnsatisfiedLinkError();
		}
    	
		PointerByReference plicense = new PointerByReference();
    	PointerByReference pstate = new PointerByReference();
    	
        // The license output is read without a null check on success, while the state output is
        // checked below and may be absent.
        status = instance.sntl_lg_generate_license(handle.get(), generation_param, plicense, pstate);
    	if(status == HASP_LG_STATUS_OK)
    	{
    		Pointer licensePointer = plicense.getValue();
    		license.set(new String(licensePointer.getByteArray(0, (int)licensePointer.indexOf(0, (byte)0x00)),Charset.forName("UTF-8")));
    		instance.sntl_lg_free_memory(plicense.getValue());
    		
    		// With no updated state returned, updated_state keeps whatever the caller put in it.
    		if(pstate.getValue()!=null)
    		{
	    		Pointer statePointer = pstate.getValue();
	    		// Same NUL-scan, copy and free sequence as for the license, done independently so
	    		// each native buffer is released exactly once.
	    		updated_state.set(new String(statePointer.getByteArray(0, (int)statePointer.indexOf(0, (byte)0x00)),Charset.forName("UTF-8")));    			
	    		instance.sntl_lg_free_memory(pstate.getValue());
    		}
    	}

        return status;
    }

    public int hasp_lg_get_info(int info_type, CharStringBuffer info)
    {
        int status = HASP_LG_STATUS_OK;

		if(instance == null)
		{
			throw new UnsatisfiedLinkError();
		}
		
		PointerByReference pinfo = new PointerByReference();

		// info_type selects the query, for example HASP_LG_INFO_LAST_ERROR_MESSAGE to fetch the
		// text behind a failing status.
		status = instance.sntl_lg_get_info(handle.get(), info_type, pinfo);
    	if(status == HASP_LG_STATUS_OK)
    	{
    		Pointer infoPointer = pinfo.getValue();
    		info.set(new String(infoPointer.getByteArray(0, (int)infoPointer.indexOf(0, (byte)0x00)),Charset.forName("UTF-8")));
    		instance.sntl_lg_free_memory(pinfo.getValue());
    	}

        return status;
    }

    public int hasp_lg_cleanup()
    {
        int status = HASP_LG_STATUS_OK;

        IntByReference tmp = new IntByReference();

		if(instance == null)
		{
			throw new UnsatisfiedLinkError();
		}
		
		// The native cleanup takes the handle by reference, so it is copied into an
		// IntByReference; the shared holder itself is not changed here.
		tmp.setValue(handle.get());

		status = instance.sntl_lg_cleanup(tmp);

        return status;
    }

    /**
     * The only wrapper that does not pass the session handle, so it works before initialize as
     * long as the binding loaded.
     */
    public int hasp_lg_get_version(Int32Buffer major_version, Int32Buffer minor_version, Int32Buffer build_server, Int32Buffer build_number)
    {
        int status = HASP_LG_STATUS_OK;

        IntByReference major  = new IntByReference();
        IntByReference minor  = new IntByReference();
        IntByReference server = new IntByReference();
        IntByReference number = new IntByReference();

		if(instance == null)
		{
			throw new UnsatisfiedLinkError();
		}
		
		status = instance.sntl_lg_get_version(major, minor, server, number);
    	if(status == HASP_LG_STATUS_OK)
    	{
            major_version.set(major.getValue());
            minor_version.set(minor.getValue());
            build_server.set(server.getValue());
            build_number.set(number.getValue());
    	}

        return status;
    }

}
