/*
 * Builds one product element for the marshalled license definition. JAXB writes id, name,
 * use_vclock, clone_protection_ex and the feature list in propOrder, with action as an attribute.
 * The propOrder entries are the field names, so renaming a field means editing propOrder to match.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A product of the license definition with its features. A null field is left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "product", propOrder = { "id", "name", "use_vclock", "clone_protection_ex", "feature" })
public class HASPProductT {
	// Primitive int, written even when unset, as 0.
	@XmlElement(name = "id")
	private int id;
	@XmlElement(name = "name")
	private String name;
	@XmlElement(name = "use_vclock")
	private String use_vclock;
	@XmlElement(name = "clone_protection_ex")
	private CloneProtectionT clone_protection_ex;
	// Each list entry becomes its own repeated feature element, and a null list writes none.
	@XmlElement(name = "feature")
	private List<HASPFeatureT> feature;
	@XmlAttribute(name = "action")
	private String action;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUse_vclock(String use_vclock) {
		this.use_vclock = use_vclock;
	}

	public void setClone_protection_ex(CloneProtectionT clone_protection_ex) {
		this.clone_protection_ex = clone_protection_ex;
	}

	public void setFeature(List<HASPFeatureT> feature) {
		this.feature = feature;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
