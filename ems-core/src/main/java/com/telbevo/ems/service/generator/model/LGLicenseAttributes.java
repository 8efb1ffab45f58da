/*
 * Binds the license_attributes XML element, which holds a list of attribute child elements and an
 * action given as an XML attribute on the element itself. It also lets callers look up one
 * attribute by name.
 */
package com.telbevo.ems.service.generator.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGLicenseAttributes", propOrder = {
        "attributeList"
})
public class LGLicenseAttributes {
    @XmlElement(name = "attribute")
    private List<LGAttribute> attributeList;
    @XmlAttribute(name = "action")
    private String action;

    public LGLicenseAttributes(String name, String action, List<LGAttribute> attributeList) {
        this.action = action;

        this.attributeList = attributeList;
    }

    // JAXB uses the no-argument constructor to create the object before it fills the fields while
    // unmarshalling.
    public LGLicenseAttributes() {
        this.action = null;

        this.attributeList = null;
    }

    public List<LGAttribute> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(List<LGAttribute> attributeList) {
        this.attributeList = attributeList;
    }

    /**
     * The first attribute whose name matches, ignoring case, or null when there is none.
     */
    public LGAttribute getAttribute(String name) {
        // A null name throws NullPointerException once the list has an entry. An entry whose own
        // name is null never matches. A search for "speed" finds an entry named "Speed".
        if (attributeList != null) {
            for (LGAttribute attribute : attributeList) {
                if (name.equalsIgnoreCase(attribute.getName())) {
                    return attribute;
                }
            }
        }
        return null;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

}
