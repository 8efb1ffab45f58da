// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.common;

/**
 * The cloud service could not be reached or the message could not be signed.
 */
public class SaaSException extends Exception {
	private static final long serialVersionUID = 1L;

	public SaaSException(String message) {
		super(message);
	}
}
