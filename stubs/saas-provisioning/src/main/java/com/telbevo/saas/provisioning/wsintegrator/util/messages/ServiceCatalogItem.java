// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import java.util.List;

/**
 * A line item (SKU, "name^version") of a contract with its features' license agreements.
 */
public class ServiceCatalogItem {
	private String strSKU;
	private int numberOfUser;
	private boolean namedContract;
	private int disconnectedTime;
	private ServiceAgreement serviceAgreement;
	private List<LicenseAgreement> licenseAgreementList;

	public String getStrSKU() {
		return strSKU;
	}

	public void setStrSKU(String strSKU) {
		this.strSKU = strSKU;
	}

	public int getNumberOfUser() {
		return numberOfUser;
	}

	public void setNumberOfUser(int numberOfUser) {
		this.numberOfUser = numberOfUser;
	}

	public boolean isNamedContract() {
		return namedContract;
	}

	public void setNamedContract(boolean namedContract) {
		this.namedContract = namedContract;
	}

	public int getDisconnectedTime() {
		return disconnectedTime;
	}

	public void setDisconnectedTime(int disconnectedTime) {
		this.disconnectedTime = disconnectedTime;
	}

	public ServiceAgreement getServiceAgreement() {
		return serviceAgreement;
	}

	public void setServiceAgreement(ServiceAgreement serviceAgreement) {
		this.serviceAgreement = serviceAgreement;
	}

	public List<LicenseAgreement> getLicenseAgreementList() {
		return licenseAgreementList;
	}

	public void setLicenseAgreementList(List<LicenseAgreement> licenseAgreementList) {
		this.licenseAgreementList = licenseAgreementList;
	}
}
