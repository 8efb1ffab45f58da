/*
 * Describes one feature element inside a product. JAXB writes id, name and license_properties in
 * that order, with action as an attribute, and callers fill it only through the setters before
 * passing it in a list to HASPProductT.setFeature.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A feature of a product with its license terms. A null field is left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "feature", propOrder = { "id", "name", "licProperties" })
public class HASPFeatureT {
	// Primitive int, so the id element is always written, as 0 when setId was never called.
	@XmlElement(name = "id")
	private int id;
	@XmlElement(name = "name")
	private String name;
	@XmlElement(name = "license_properties")
	private HASPLicensePropertiesT licProperties;
	@XmlAttribute(name = "action")
	private String action;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLicProperties(HASPLicensePropertiesT licProperties) {
		this.licProperties = licProperties;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
