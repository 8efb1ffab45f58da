// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import com.telbevo.saas.provisioning.wsintegrator.util.ContractStatus;

/**
 * A line item of a contract with its status.
 */
public class SkuInfo {
	private String contractId;
	private ServiceCatalogItem sku;
	private ContractStatus contractStatus;

	public String getContractId() {
		return contractId;
	}

	public void setContractId(String contractId) {
		this.contractId = contractId;
	}

	public ServiceCatalogItem getSku() {
		return sku;
	}

	public void setSku(ServiceCatalogItem sku) {
		this.sku = sku;
	}

	public ContractStatus getContractStatus() {
		return contractStatus;
	}

	public void setContractStatus(ContractStatus contractStatus) {
		this.contractStatus = contractStatus;
	}
}
