/*
 * JAXB reads virtual_machine_custom into a flag, a name and an LGCriteria, using the same element
 * names as the physical machine form.
 */
package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Custom clone protection for a virtual machine: the identifiers to check and how many may change.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGVirtualMachineCustom", propOrder = {
        "enforceAllAvailableIdentifiers",
        "name",
        "criteria"
})
public class LGVirtualMachineCustom {
    // A primitive boolean, so it reads false when the element is missing from the input.
    @XmlElement(name = "enforce_all_available_identifiers")
    private boolean enforceAllAvailableIdentifiers;
    @XmlElement(name = "name")
    private String name;
    // Null when criteria is absent; otherwise it holds the identifier names and a tolerance that
    // may be null.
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
