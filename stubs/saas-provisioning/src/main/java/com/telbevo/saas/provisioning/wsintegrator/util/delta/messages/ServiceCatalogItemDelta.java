// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.delta.messages;

import java.util.List;

import com.telbevo.saas.provisioning.wsintegrator.util.ActionType;
import com.telbevo.saas.provisioning.wsintegrator.util.messages.ServiceCatalogItem;

/**
 * A change to one line item: added, changed or removed by its action type. A change carries
 * changes to its features' license agreements.
 */
public class ServiceCatalogItemDelta extends ServiceCatalogItem {
	private ActionType actionType;
	private List<LicenseAgreementDelta> licenseAgreementDeltaList;

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public List<LicenseAgreementDelta> getLicenseAgreementDeltaList() {
		return licenseAgreementDeltaList;
	}

	public void setLicenseAgreementDeltaList(List<LicenseAgreementDelta> licenseAgreementDeltaList) {
		this.licenseAgreementDeltaList = licenseAgreementDeltaList;
	}
}
