// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.delta.messages;

import com.telbevo.saas.provisioning.wsintegrator.util.ActionType;

/**
 * A change to the number of named users of a contract: SET gives the new number, ADD and SUB
 * change the current one by it.
 */
public class IdentityCount {
	private final int value;
	private final ActionType actionType;

	public IdentityCount(int value, ActionType actionType) {
		this.value = value;
		this.actionType = actionType;
	}

	public int getValue() {
		return value;
	}

	public ActionType getActionType() {
		return actionType;
	}
}
