/*
 * Binds a license's property block for JAXB. Each getter marked @XmlElement becomes a child
 * element, written in propOrder sequence whatever the order of fields or methods. Action becomes
 * an attribute, Concurrency nests as its own element, and all other values are plain strings.
 */
package com.telbevo.ems.service.generator.plugin.hasp;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder must list every element property by its JAXB name, or JAXB rejects the class. This
 * list, not the order of the getters below, sets element order. The empty name makes this an
 * anonymous type.
 */
@XmlType(name = "", propOrder = { "perpetual", "execution_count",
		"expiry_date", "days_to_expiration", "concurrency",
		"remote_desktop_access", "virtual_machine_access" })
public class HASPLicenseProperties {

	private String perpetual;
	private String execution_count;
	private String remote_desktop_access;
	private String expiry_date;
	private String days_to_expiration;
	private Concurrency concurrency;
	private String virtual_machine_access;

	// The only attribute here; it may stay out of propOrder because JAXB does not order
	// attributes.
	private String action;

	@XmlElement
	public String getPerpetual() {
		return perpetual;
	}

	public void setPerpetual(String perpetual) {
		this.perpetual = perpetual;
	}

	@XmlElement
	public String getExecution_count() {
		return execution_count;
	}

	public void setExecution_count(String execution_count) {
		this.execution_count = execution_count;
	}

	@XmlElement
	public String getRemote_desktop_access() {
		return remote_desktop_access;
	}

	public void setRemote_desktop_access(String remote_desktop_access) {
		this.remote_desktop_access = remote_desktop_access;
	}

	@XmlElement
	public String getExpiry_date() {
		return expiry_date;
	}

	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}

	@XmlElement
	public String getDays_to_expiration() {
		return days_to_expiration;
	}

	public void setDays_to_expiration(String days_to_expiration) {
		this.days_to_expiration = days_to_expiration;
	}

	@XmlElement
	public Concurrency getConcurrency() {
		return concurrency;
	}

	public void setConcurrency(Concurrency concurrency) {
		this.concurrency = concurrency;
	}

	@XmlElement
	public String getVirtual_machine_access() {
		return virtual_machine_access;
	}

	public void setVirtual_machine_access(String virtual_machine_access) {
		this.virtual_machine_access = virtual_machine_access;
	}

	@XmlAttribute(name = "action")
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
