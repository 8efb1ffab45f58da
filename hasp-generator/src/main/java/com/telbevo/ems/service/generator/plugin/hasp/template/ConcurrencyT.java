/*
 * Binds a concurrency element of a license through JAXB field access. The annotated fields, not
 * the getters, fix the XML names, so renaming an accessor changes nothing in the output. Children
 * are written in the propOrder sequence count, count_criteria, network_access, detachable, and
 * action is an attribute on the element itself.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConcurrencyT", propOrder = {
    "count",
    "countCriteria",
    "networkAccess",
    "detachable"
})
public class ConcurrencyT {
	@XmlElement(name = "count")
	private ConcurrencyCountT count;
	@XmlElement(name = "count_criteria")
	private String countCriteria;
	@XmlElement(name = "network_access")
	private String networkAccess;
	@XmlElement(name = "detachable")
	private String detachable;
	@XmlAttribute(name = "action")
	private String action;
	
	public ConcurrencyCountT getCount() {
		return count;
	}
	public void setCount(ConcurrencyCountT count) {
		this.count = count;
	}
	// The underscore-style accessor names exist only in the Java API; the element name
	// count_criteria comes from the field annotation.
	public String getCount_criteria() {
		return countCriteria;
	}
	public void setCount_criteria(String countCriteria) {
		this.countCriteria = countCriteria;
	}
	public String getNetwork_access() {
		return networkAccess;
	}
	public void setNetwork_access(String networkAccess) {
		this.networkAccess = networkAccess;
	}
	public String getDetachable() {
		return detachable;
	}
	public void setDetachable(String detachable) {
		this.detachable = detachable;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}	
}
