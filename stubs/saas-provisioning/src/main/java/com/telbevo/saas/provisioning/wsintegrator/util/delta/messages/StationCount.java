// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.delta.messages;

import com.telbevo.saas.provisioning.wsintegrator.util.ActionType;

/**
 * The number of stations of a hybrid contract, or a change to it (see IdentityCount).
 */
public class StationCount {
	private Integer value;
	private ActionType actionType = ActionType.SET;

	public StationCount() {
	}

	public StationCount(int value, ActionType actionType) {
		this.value = value;
		this.actionType = actionType;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public ActionType getActionType() {
		return actionType;
	}
}
