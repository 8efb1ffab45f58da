/*
 * JAXB reads one property element under vendor_id into a key and a value, both kept as text.
 */
package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A key and value pair under vendor_id, such as hasp.licgen.library.name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGVendorProperty", propOrder = {
        "key",
        "value"
})
public class LGVendorProperty {
    @XmlElement(name = "key")
    private String key;
    // Kept as written; the test reads a library path from the first property.
    @XmlElement(name = "value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
