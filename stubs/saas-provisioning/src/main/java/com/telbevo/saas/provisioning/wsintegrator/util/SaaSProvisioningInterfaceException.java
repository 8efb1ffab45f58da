// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util;

/**
 * The cloud service refused a call; the message says why.
 */
public class SaaSProvisioningInterfaceException extends Exception {
	private static final long serialVersionUID = 1L;

	public SaaSProvisioningInterfaceException(String message) {
		super(message);
	}
}
