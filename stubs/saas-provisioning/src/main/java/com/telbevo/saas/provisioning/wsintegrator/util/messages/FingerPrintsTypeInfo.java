// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

/**
 * An active machine to delete, as an entitlement fingerprint.
 */
public class FingerPrintsTypeInfo {
	private String fingerPrintsType;

	public String getFingerPrintsType() {
		return fingerPrintsType;
	}

	public void setFingerPrintsType(String fingerPrintsType) {
		this.fingerPrintsType = fingerPrintsType;
	}
}
