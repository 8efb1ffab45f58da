package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "HASPActionT")
@XmlEnum
public enum HASPActionT {
    /**
     * DEFAULT and SET share the value "set", and DEFAULT is declared first, so fromValue("set")
     * returns DEFAULT.
     */
    @XmlEnumValue("default") DEFAULT("set"),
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
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
