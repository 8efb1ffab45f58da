// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util;

/**
 * Registers a machine with an entitlement or removes it. getType() gives the name that valueOf
 * takes back.
 */
public enum MachineRegAction {
	REGISTER, UNREGISTER;

	public String getType() {
		return name();
	}
}
