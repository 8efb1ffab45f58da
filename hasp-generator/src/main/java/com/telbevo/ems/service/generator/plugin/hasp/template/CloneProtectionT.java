/*
 * Holds clone-protection settings as a JAXB-bound XML fragment. Field access maps each private
 * field to its own child element or attribute, and the accessors only read and replace those
 * fields. Two plain-text elements, physical_machine and virtual_machine, sit beside nested objects
 * under the same names with a _custom suffix, and version is an attribute. A field left null is
 * omitted on marshalling.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * No propOrder is declared, so the order of the four child elements is left to JAXB's default
 * ordering rather than a fixed list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CloneProtectionT {
	@XmlElement(name = "physical_machine")
	private String physicalMachine;
	@XmlElement(name = "physical_machine_custom")
	private PhysicalMachineCustomT physicalMachineCustom;
	@XmlElement(name = "virtual_machine")
	private String virtualMachine;
	@XmlElement(name = "virtual_machine_custom")
	private VirtualMachineCustomT virtualMachineCustom;
	@XmlAttribute(name = "version")
	protected String version;
	
	public PhysicalMachineCustomT getPhysicalMachineCustom() {
		return physicalMachineCustom;
	}
	public void setPhysicalMachineCustom(PhysicalMachineCustomT physicalMachineCustom) {
		this.physicalMachineCustom = physicalMachineCustom;
	}
	public VirtualMachineCustomT getVirtualMachineCustom() {
		return virtualMachineCustom;
	}
	public void setVirtualMachineCustom(VirtualMachineCustomT virtualMachineCustom) {
		this.virtualMachineCustom = virtualMachineCustom;
	}
	public String getPhysicalMachine() {
		return physicalMachine;
	}
	public void setPhysicalMachine(String physicalMachine) {
		this.physicalMachine = physicalMachine;
	}
	public String getVirtualMachine() {
		return virtualMachine;
	}
	public void setVirtualMachine(String virtualMachine) {
		this.virtualMachine = virtualMachine;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
