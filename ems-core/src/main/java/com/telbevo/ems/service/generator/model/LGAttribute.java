package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One named attribute. The value is plain text; for MEMORY_DATA, REHOST_ALLOWED and VCLOCK it
 * carries an XML fragment, escaped inside the value element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGAttribute", propOrder = {
        "name",
        "value"
})
public class LGAttribute {
    @XmlElement(name = "name")
    private String name;
    @XmlElement(name = "value")
    private String value;
    @XmlAttribute(name = "action")
    private String action;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getAction() {
        return action;
    }
}
