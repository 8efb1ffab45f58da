// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.connection.signing;

import com.telbevo.saas.common.SaaSException;

/**
 * Hands out the signing information; each request gets its own copy to fill with its node.
 */
public class MessageSigningManagement {
	private static final MessageSigningManagement instance = new MessageSigningManagement();

	public static MessageSigningManagement getInstance() {
		return instance;
	}

	public MessageSigningInformation getDefaultMsgSignInfo() throws SaaSException {
		return new MessageSigningInformation();
	}
}
