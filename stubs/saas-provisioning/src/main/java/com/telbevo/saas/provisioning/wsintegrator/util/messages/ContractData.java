// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import java.util.List;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.ServiceCatalogItemDelta;

/**
 * What is deployed or reconfigured: the contract and its items, or the changes to its items.
 */
public class ContractData {
	private ContractDetail contractDetail;
	private List<ServiceCatalogItem> serviceCatalogItemList;
	private List<ServiceCatalogItemDelta> serviceCatalogItemDeltaList;

	public ContractDetail getContractDetail() {
		return contractDetail;
	}

	public void setContractDetail(ContractDetail contractDetail) {
		this.contractDetail = contractDetail;
	}

	public List<ServiceCatalogItem> getServiceCatalogItemList() {
		return serviceCatalogItemList;
	}

	public void setServiceCatalogItemList(List<ServiceCatalogItem> serviceCatalogItemList) {
		this.serviceCatalogItemList = serviceCatalogItemList;
	}

	public List<ServiceCatalogItemDelta> getServiceCatalogItemDeltaList() {
		return serviceCatalogItemDeltaList;
	}

	public void setServiceCatalogItemDeltaList(List<ServiceCatalogItemDelta> serviceCatalogItemDeltaList) {
		this.serviceCatalogItemDeltaList = serviceCatalogItemDeltaList;
	}
}
