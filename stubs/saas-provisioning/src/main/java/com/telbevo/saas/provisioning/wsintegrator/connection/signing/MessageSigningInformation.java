// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.connection.signing;

/**
 * What the calls of one thread are signed with.
 */
public class MessageSigningInformation {
	private final NodeInfo nodeInfo = new NodeInfo();

	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}
}
