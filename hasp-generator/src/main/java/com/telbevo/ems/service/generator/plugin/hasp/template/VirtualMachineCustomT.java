/*
 * Builds the virtual_machine_custom element, the counterpart of PhysicalMachineCustomT with the
 * same three fields in the same order. JAXB reads the private fields, so callers set them only
 * through the setters.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Custom clone protection for a virtual machine. A null field is left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtual_machine_custom", propOrder = { "enforceAllAvailableIdentifiers", "name", "criteria" })
public class VirtualMachineCustomT {
	// Kept as a String, so the element text is exactly what the caller passes, not a converted
	// boolean.
	@XmlElement(name = "enforce_all_available_identifiers")
	private String enforceAllAvailableIdentifiers;
	@XmlElement(name = "name")
	private String name;
	@XmlElement(name = "criteria")
	private CriteriaT criteria;

	public void setEnforceAllAvailableIdentifiers(String enforceAllAvailableIdentifiers) {
		this.enforceAllAvailableIdentifiers = enforceAllAvailableIdentifiers;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCriteria(CriteriaT criteria) {
		this.criteria = criteria;
	}
}
