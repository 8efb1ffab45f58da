/*
 * Maps one feature element for JAXB: usable, expired and id are XML attributes, and an optional
 * nested license element becomes a LicenseTag. Because access is by field, JAXB reads and writes
 * the private fields directly. It does not go through the getters and setters. A boolean attribute
 * that is absent is read as false.
 */
package com.telbevo.ems.service.generator.plugin.hasp.runtime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "" ,propOrder={"usable","expired","id","licenseTag"})
public class FeatureTag {
	
	
	@XmlAttribute
	private boolean usable;
	@XmlAttribute
	private boolean expired;
	@XmlAttribute
	private String id;
	
	// Optional, so a feature without a license element leaves this field null.
	@XmlElement(name="license", required = false)
	private LicenseTag licenseTag;
	
	
	public boolean isExpired() {
		return expired;
	}
	public void setExpired(boolean expired) {
		this.expired = expired;
	}
	public boolean isUsable() {
		return usable;
	}
	public void setUsable(boolean usable) {
		this.usable = usable;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public LicenseTag getLicenseTag() {
		return licenseTag;
	}
	public void setLicenseTag(LicenseTag licenseTag) {
		this.licenseTag = licenseTag;
	}
	

}
