package com.telbevo.ems.service.generator.plugin.hasp;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * The functions of the native license generation library, bound through JNA by LicGenLibLinux and
 * LicGenLibWIN. Every call but free_memory returns a status, 0 for success. Texts the library
 * returns through a PointerByReference belong to it and go back through sntl_lg_free_memory.
 */
public interface LicGenAPI {

	int sntl_lg_initialize(String init_param, IntByReference handle);

	int sntl_lg_start(int handle, String start_scope, String vendor_code, int license_type,
			String license_definition, String current_state);

	int sntl_lg_generate_license(int handle, String generation_scope, PointerByReference license,
			PointerByReference resulting_state);

	int sntl_lg_get_info(int handle, int info_type, PointerByReference info);

	int sntl_lg_decode_current_state(int handle, String vendor_code, String current_state,
			PointerByReference readable_state);

	int sntl_lg_apply_template(int handle, String license_template);

	int sntl_lg_cleanup(IntByReference handle);

	int sntl_lg_get_version(IntByReference major_version, IntByReference minor_version,
			IntByReference build_version, IntByReference patch);

	void sntl_lg_free_memory(Pointer buffer);
}
