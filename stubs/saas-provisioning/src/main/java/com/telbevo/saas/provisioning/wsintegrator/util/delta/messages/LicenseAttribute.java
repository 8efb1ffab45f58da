// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.delta.messages;

import com.telbevo.saas.provisioning.wsintegrator.util.ActionType;

/**
 * A license term value with what to do with it: ADD or SET store it, SUB removes the term.
 */
public class LicenseAttribute {
	private final String value;
	private final ActionType actionType;

	public LicenseAttribute(String value, ActionType actionType) {
		this.value = value;
		this.actionType = actionType;
	}

	public String getValue() {
		return value;
	}

	public ActionType getActionType() {
		return actionType;
	}
}
