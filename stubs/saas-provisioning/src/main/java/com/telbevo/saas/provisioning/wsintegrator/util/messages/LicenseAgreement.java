// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import java.util.Map;

/**
 * The license terms of one feature of a line item.
 */
public class LicenseAgreement {
	private int featureId;
	private String featureName;
	private String licenseModelName;
	private Map<String, String> licenseAgreementAttributeMap;

	public int getFeatureId() {
		return featureId;
	}

	public void setFeatureId(int featureId) {
		this.featureId = featureId;
	}

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public String getLicenseModelName() {
		return licenseModelName;
	}

	public void setLicenseModelName(String licenseModelName) {
		this.licenseModelName = licenseModelName;
	}

	public Map<String, String> getLicenseAgreementAttributeMap() {
		return licenseAgreementAttributeMap;
	}

	public void setLicenseAgreementAttributeMap(Map<String, String> licenseAgreementAttributeMap) {
		this.licenseAgreementAttributeMap = licenseAgreementAttributeMap;
	}
}
