package com.telbevo.ems.hasp;

import Aladdin.Hasp;

/**
 * Reads the version of the local license manager through the key runtime.
 */
public class LMSVersionFinder {

	/**
	 * @return {status, version}: the runtime status of the query and, when it is 0, the license
	 *         manager's version with its dots removed ("8.0" gives 80)
	 */
	public static long[] getLMSVersion() throws Exception {
		Hasp hasp = new Hasp(Hasp.HASP_DEFAULT_FID);
		String info = HaspDllInstallTool.getRuntimeVersion(hasp, null);
		if (hasp.getLastError() != Hasp.HASP_STATUS_OK) {
			return new long[] { hasp.getLastError(), 0 };
		}
		return new long[] { 0, HaspDllInstallTool.version2Number(HaspDllInstallTool.extractDllVersionFromXml(info)) };
	}
}
