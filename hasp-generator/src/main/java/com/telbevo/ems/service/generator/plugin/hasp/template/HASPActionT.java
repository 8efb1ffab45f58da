/*
 * Binds the lowercase action names of the HASPActionT XML type to enum constants for JAXB; value()
 * gives back each constant's XML name, and fromValue() maps a name to its constant.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "HASPActionT")
@XmlEnum
public enum HASPActionT {
    @XmlEnumValue("default") DEFAULT("default"),
    @XmlEnumValue("set") SET("set"),
    @XmlEnumValue("add") ADD("add"),
    @XmlEnumValue("sub") SUB("sub"),
    @XmlEnumValue("cancel") CANCEL("cancel");
    

    private final String value;

    HASPActionT(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Any other string, including null, ends in an IllegalArgumentException.
     */
    public static HASPActionT fromValue(String v) {
        for (HASPActionT c: HASPActionT.values()) {
            // Calling equals on the constant's own value lets a null argument fail to match rather
            // than throw here; the match is case-sensitive, so "SET" finds nothing.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
