// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import java.util.Map;

/**
 * Terms of a line item as a whole, such as its billing frequency.
 */
public class ServiceAgreement {
	private Map<String, String> serviceAgreementAttributeMap;

	public Map<String, String> getServiceAgreementAttributeMap() {
		return serviceAgreementAttributeMap;
	}

	public void setServiceAgreementAttributeMap(Map<String, String> serviceAgreementAttributeMap) {
		this.serviceAgreementAttributeMap = serviceAgreementAttributeMap;
	}
}
