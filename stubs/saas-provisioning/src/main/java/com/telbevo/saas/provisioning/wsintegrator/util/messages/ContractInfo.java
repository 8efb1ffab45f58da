// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import com.telbevo.saas.provisioning.wsintegrator.util.ContractLifeCycleStage;
import com.telbevo.saas.provisioning.wsintegrator.util.ContractStatus;

/**
 * A contract as the cloud holds it, with its status and life-cycle stage.
 */
public class ContractInfo {
	private ContractDetail contract;
	private ContractStatus contractStatus;
	private ContractLifeCycleStage contractLifeCycleStage;

	public ContractDetail getContract() {
		return contract;
	}

	public void setContract(ContractDetail contract) {
		this.contract = contract;
	}

	public ContractStatus getContractStatus() {
		return contractStatus;
	}

	public void setContractStatus(ContractStatus contractStatus) {
		this.contractStatus = contractStatus;
	}

	public ContractLifeCycleStage getContractLifeCycleStage() {
		return contractLifeCycleStage;
	}

	public void setContractLifeCycleStage(ContractLifeCycleStage contractLifeCycleStage) {
		this.contractLifeCycleStage = contractLifeCycleStage;
	}
}
