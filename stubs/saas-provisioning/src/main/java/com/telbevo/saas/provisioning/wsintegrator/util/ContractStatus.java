// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util;

/**
 * Status of a contract or of one of its line items, with its numeric type.
 */
public enum ContractStatus {
	ENABLE(0), DISABLE(1), REVOKE(2);

	private final int type;

	private ContractStatus(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * The status of the given type, or null for an unknown one.
	 */
	public static ContractStatus valueOf(int type) {
		for (ContractStatus status : values()) {
			if (status.type == type)
				return status;
		}
		return null;
	}
}
