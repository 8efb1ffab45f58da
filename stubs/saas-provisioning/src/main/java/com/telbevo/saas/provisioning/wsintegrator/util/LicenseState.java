// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util;

/**
 * State of a feature's license in a contract: the type of the status in force (0 enabled).
 */
public class LicenseState {
	private final int licState;

	public LicenseState(int licState) {
		this.licState = licState;
	}

	public int getlicState() {
		return licState;
	}
}
