// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import com.telbevo.saas.provisioning.wsintegrator.util.ContractStatus;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.IdentityCount;
import com.telbevo.saas.provisioning.wsintegrator.util.delta.messages.StationCount;

/**
 * A contract: its id, owner, status and settings.
 */
public class ContractDetail {
	private String strContractId;
	private String strCustomerId;
	private String strTenantName;
	private ContractStatus contractStatus;
	private Boolean retail;
	private Integer hybrid;
	private StationCount stationCount;
	private boolean vmEnabled;
	private boolean cloneDetectionEnabled;
	private String strCustomerTimeZone;
	private String strCustomerTimeZoneOffset;
	private int strCustomerTimeZoneId;
	private Boolean dstEnabled;
	private int stateSyncTime;
	private int licenseRefreshTime;
	private int maxDisconnectTime;
	private IdentityCount identityCount;

	public String getStrContractId() {
		return strContractId;
	}

	public void setStrContractId(String strContractId) {
		this.strContractId = strContractId;
	}

	public String getStrCustomerId() {
		return strCustomerId;
	}

	public void setStrCustomerId(String strCustomerId) {
		this.strCustomerId = strCustomerId;
	}

	public String getStrTenantName() {
		return strTenantName;
	}

	public void setStrTenantName(String strTenantName) {
		this.strTenantName = strTenantName;
	}

	public ContractStatus getContractStatus() {
		return contractStatus;
	}

	public void setContractStatus(ContractStatus contractStatus) {
		this.contractStatus = contractStatus;
	}

	public Boolean getRetail() {
		return retail;
	}

	public void setRetail(Boolean retail) {
		this.retail = retail;
	}

	public Integer getHybrid() {
		return hybrid;
	}

	public void setHybrid(Integer hybrid) {
		this.hybrid = hybrid;
	}

	public StationCount getStationCount() {
		return stationCount;
	}

	public void setStationCount(StationCount stationCount) {
		this.stationCount = stationCount;
	}

	public boolean isVmEnabled() {
		return vmEnabled;
	}

	public void setVmEnabled(boolean vmEnabled) {
		this.vmEnabled = vmEnabled;
	}

	public boolean isCloneDetectionEnabled() {
		return cloneDetectionEnabled;
	}

	public void setCloneDetectionEnabled(boolean cloneDetectionEnabled) {
		this.cloneDetectionEnabled = cloneDetectionEnabled;
	}

	public String getStrCustomerTimeZone() {
		return strCustomerTimeZone;
	}

	public void setStrCustomerTimeZone(String strCustomerTimeZone) {
		this.strCustomerTimeZone = strCustomerTimeZone;
	}

	public String getStrCustomerTimeZoneOffset() {
		return strCustomerTimeZoneOffset;
	}

	public void setStrCustomerTimeZoneOffset(String strCustomerTimeZoneOffset) {
		this.strCustomerTimeZoneOffset = strCustomerTimeZoneOffset;
	}

	public int getStrCustomerTimeZoneId() {
		return strCustomerTimeZoneId;
	}

	public void setStrCustomerTimeZoneId(int strCustomerTimeZoneId) {
		this.strCustomerTimeZoneId = strCustomerTimeZoneId;
	}

	public Boolean getDstEnabled() {
		return dstEnabled;
	}

	public void setDstEnabled(Boolean dstEnabled) {
		this.dstEnabled = dstEnabled;
	}

	public int getStateSyncTime() {
		return stateSyncTime;
	}

	public void setStateSyncTime(int stateSyncTime) {
		this.stateSyncTime = stateSyncTime;
	}

	public int getLicenseRefreshTime() {
		return licenseRefreshTime;
	}

	public void setLicenseRefreshTime(int licenseRefreshTime) {
		this.licenseRefreshTime = licenseRefreshTime;
	}

	public int getMaxDisconnectTime() {
		return maxDisconnectTime;
	}

	public void setMaxDisconnectTime(int maxDisconnectTime) {
		this.maxDisconnectTime = maxDisconnectTime;
	}

	public IdentityCount getIdentityCount() {
		return identityCount;
	}

	public void setIdentityCount(IdentityCount identityCount) {
		this.identityCount = identityCount;
	}
}
