/*
 * JAXB reads a clone_protection element into this object and writes it back with its children in
 * propOrder order. For each kind of machine it holds either a plain text setting or a custom
 * object with its own criteria. version is taken from an attribute.
 */
package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Clone protection of a product: a plain setting or a custom one for each kind of machine.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGCloneProtection", propOrder = {
        "physicalMachine",
        "physicalMachineCustom",
        "virtualMachine",
        "virtualMachineCustom"
})
public class LGCloneProtection {
    // Stays null when the element is absent; the test input gives only physical_machine_custom, so
    // this reads null there.
    @XmlElement(name = "physical_machine")
    private String physicalMachine;
    @XmlElement(name = "physical_machine_custom")
    private LGPhysicalMachineCustom physicalMachineCustom;
    @XmlElement(name = "virtual_machine")
    private String virtualMachine;
    @XmlElement(name = "virtual_machine_custom")
    private LGVirtualMachineCustom virtualMachineCustom;
    // An XML attribute on clone_protection kept as text, such as "2" in the test input.
    @XmlAttribute(name = "version")
    private String version;

    public String getPhysicalMachine() {
        return physicalMachine;
    }

    public LGPhysicalMachineCustom getPhysicalMachineCustom() {
        return physicalMachineCustom;
    }

    public String getVirtualMachine() {
        return virtualMachine;
    }

    public LGVirtualMachineCustom getVirtualMachineCustom() {
        return virtualMachineCustom;
    }

    public String getVersion() {
        return version;
    }
}
