/*
 * JAXB binds the single id child of the customer element to a string.
 */
package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The customer an input is generated for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGCustomer", propOrder = {
        "id"
})
public class LGCustomer {
    // Text, not a number: the test reads "C7", and the field stays null when id is missing.
    @XmlElement(name = "id")
    private String id;

    public String getId() {
        return id;
    }
}
