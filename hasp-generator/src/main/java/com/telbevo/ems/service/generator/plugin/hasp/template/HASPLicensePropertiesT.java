/*
 * Groups the license terms of one element, bound by JAXB field access. Plain-text values such as
 * perpetual, remote_desktop_access and virtual_machine_access sit beside nested objects for
 * execution count, expiration date and concurrency, with an action attribute on the element
 * itself. Null fields are omitted, so only the terms a caller sets appear in the output.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder, not field declaration order, sets the output sequence: days_to_expiration is written
 * before expiration_date even though the expiryDate field is declared first. The entries name Java
 * fields, so renaming a field needs the same change here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HASPLicensePropertiesT", propOrder = {
		"perpetual",
		"executionCount",
		"daysToExpiration",
		"expiryDate",
		"concurrency",
		"remoteDesktopAccess",
		"virtualMachineAccess"
})
public class HASPLicensePropertiesT{
	@XmlElement(name = "perpetual")
	private String perpetual;
	// This is a nested object rather than a String so that the count can carry its own action
	// attribute beside the numeric value.
	@XmlElement(name = "execution_count")
	private ExecutionCountT executionCount;
	@XmlElement(name = "expiration_date")
	private ExpiryDateT expiryDate;
	@XmlElement(name = "days_to_expiration")
	private String daysToExpiration;
	@XmlElement(name = "concurrency")
	private ConcurrencyT concurrency;
	@XmlElement(name = "remote_desktop_access")
	private String remoteDesktopAccess;
	@XmlElement(name = "virtual_machine_access")
	private String virtualMachineAccess;
	@XmlAttribute(name = "action")
	private String action;
	
	public String getPerpetual() {
		return perpetual;
	}
	public void setPerpetual(String perpetual) {
		this.perpetual = perpetual;
	}
	public ExecutionCountT getExecutionCount() {
		return executionCount;
	}
	public void setExecutionCount(ExecutionCountT executionCount) {
		this.executionCount = executionCount;
	}
	public ExpiryDateT getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(ExpiryDateT expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getDaysToExpiration() {
		return daysToExpiration;
	}
	public void setDaysToExpiration(String daysToExpiration) {
		this.daysToExpiration = daysToExpiration;
	}
	public ConcurrencyT getConcurrency() {
		return concurrency;
	}
	public void setConcurrency(ConcurrencyT concurrency) {
		this.concurrency = concurrency;
	}
	public String getRemoteDesktopAccess() {
		return remoteDesktopAccess;
	}
	public void setRemoteDesktopAccess(String remoteDesktopAccess) {
		this.remoteDesktopAccess = remoteDesktopAccess;
	}
	public String getVirtualMachineAccess() {
		return virtualMachineAccess;
	}
	public void setVirtualMachineAccess(String virtualMachineAccess) {
		this.virtualMachineAccess = virtualMachineAccess;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
}
