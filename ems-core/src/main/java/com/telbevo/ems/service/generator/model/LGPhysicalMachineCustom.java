/*
 * JAXB reads physical_machine_custom into a flag, a name and an LGCriteria, with the same shape as
 * LGVirtualMachineCustom.
 */
package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Custom clone protection for a physical machine: the identifiers to check and how many may change.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGPhysicalMachineCustom", propOrder = {
        "enforceAllAvailableIdentifiers",
        "name",
        "criteria"
})
public class LGPhysicalMachineCustom {
    // A primitive boolean, so a missing element reads false; the test input sets it to true.
    @XmlElement(name = "enforce_all_available_identifiers")
    private boolean enforceAllAvailableIdentifiers;
    @XmlElement(name = "name")
    private String name;
    // Lists the identifier names and the tolerance; the test gives CPU and MAC with tolerance 1.
    @XmlElement(name = "criteria")
    private LGCriteria criteria;

    public boolean getEnforceAllAvailableIdentifiers() {
        return enforceAllAvailableIdentifiers;
    }

    public String getName() {
        return name;
    }

    public LGCriteria getCriteria() {
        return criteria;
    }
}
