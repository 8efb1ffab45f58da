package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One named result of a generator action, such as LICENSE or VALIDATION_RESULT.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGOutputData", propOrder = {
        "name",
        "value"
})
public class LGOutputData {
    @XmlElement(name = "name")
    private String name;
    @XmlElement(name = "value")
    private String value;

    // JAXB needs a no-argument constructor to unmarshal.
    public LGOutputData() {
    }

    public LGOutputData(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
