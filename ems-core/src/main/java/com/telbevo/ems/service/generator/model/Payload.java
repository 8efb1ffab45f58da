/*
 * Groups the data for one feature as a plain bean: feature and enforcement names with their
 * versions, an activation map and a set of license model attributes. The attributes use the same
 * element type that GenericLicenseModel holds.
 */
package com.telbevo.ems.service.generator.model;

import java.util.Map;
import java.util.Set;

public class Payload {
	private String featureName;
	private String featureVersion;
	private String enforcementName;
	private String enforcementVersion;
	/**
	 * This is a raw Map, so entries come back as unchecked Objects that callers must cast.
	 */
	private Map activationJson;
	private Set<LicenseModelAttribute> licenseModelAttributes;
	
	public String getFeatureName() {
		return featureName;
	}
	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}
	public String getFeatureVersion() {
		return featureVersion;
	}
	public void setFeatureVersion(String featureVersion) {
		this.featureVersion = featureVersion;
	}
	public String getEnforcementName() {
		return enforcementName;
	}
	public void setEnforcementName(String enforcementName) {
		this.enforcementName = enforcementName;
	}
	public String getEnforcementVersion() {
		return enforcementVersion;
	}
	public void setEnforcementVersion(String enforcementVersion) {
		this.enforcementVersion = enforcementVersion;
	}
	public Map getActivationJson() {
		return activationJson;
	}
	public void setActivationJson(Map activationJson) {
		this.activationJson = activationJson;
	}
	/**
	 * Returns the stored set itself, so changes made through the result show in this object.
	 */
	public Set<LicenseModelAttribute> getLicenseModelAttributes() {
		return licenseModelAttributes;
	}
	/**
	 * The set is stored as given, without a copy.
	 */
	public void setLicenseModelAttributes(Set<LicenseModelAttribute> licenseModelAttributes) {
		this.licenseModelAttributes = licenseModelAttributes;
	}
	
	
}
