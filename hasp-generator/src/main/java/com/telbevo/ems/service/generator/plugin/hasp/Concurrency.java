/*
 * Holds a license's concurrency settings as strings for JAXB. Count, count criteria, network
 * access and detachable are bound as child elements under their property names, and action is
 * written as an attribute. HASPLicenseProperties carries one instance under its concurrency
 * element.
 */
package com.telbevo.ems.service.generator.plugin.hasp;

import javax.xml.bind.annotation.XmlAttribute;

public class Concurrency {

    /**
     * Every value is kept as text with no range or format check here, so whatever is set is
     * written out as is.
     */
    private String count;
    private String count_criteria;
    private String network_access;
    private String detachable;
    private String action;
    
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCount_criteria() {
		return count_criteria;
	}
	public void setCount_criteria(String count_criteria) {
		this.count_criteria = count_criteria;
	}
	public String getNetwork_access() {
		return network_access;
	}
	public void setNetwork_access(String network_access) {
		this.network_access = network_access;
	}
	public String getDetachable() {
		return detachable;
	}
	public void setDetachable(String detachable) {
		this.detachable = detachable;
	}
	@XmlAttribute(name="action")
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	
}
