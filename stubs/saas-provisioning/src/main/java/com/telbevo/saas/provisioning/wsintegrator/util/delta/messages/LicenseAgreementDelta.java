// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.delta.messages;

import java.util.Map;

import com.telbevo.saas.provisioning.wsintegrator.util.ActionType;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.LicenseAgreement;

/**
 * Changes to the license terms of one feature of a line item; isNew adds the feature.
 */
public class LicenseAgreementDelta extends LicenseAgreement {
	private final Map<String, LicenseAttribute> attributeMap;
	private final ActionType actionType;
	private final boolean isNew;

	public LicenseAgreementDelta(Map<String, LicenseAttribute> attributeMap, ActionType actionType, boolean isNew) {
		this.attributeMap = attributeMap;
		this.actionType = actionType;
		this.isNew = isNew;
	}

	public Map<String, LicenseAttribute> getAttributeMap() {
		return attributeMap;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public boolean isNew() {
		return isNew;
	}
}
