/*
 * JAXB reads one feature element: id, name, lm_name and feature_attributes in propOrder order,
 * plus an action attribute. The feature attributes use LGLicenseAttributes, the same type that
 * product attributes use.
 */
package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A feature of a product. lm_name is the name of the license model the feature is sold under.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGFeature", propOrder = {
        "id",
        "name",
        "lmName",
        "featureAttributes"
})
public class LGFeature {
    // Kept as text, such as "1" in the test input.
    @XmlElement(name = "id")
    private String id;
    @XmlElement(name = "name")
    private String name;
    @XmlElement(name = "lm_name")
    private String lmName;
    // Null when feature_attributes is missing, as in the test input.
    @XmlElement(name = "feature_attributes")
    private LGLicenseAttributes featureAttributes;
    // Raw attribute text such as "add"; nothing here binds it to ActionValue or LGAction.
    @XmlAttribute(name = "action")
    private String action;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLmName() {
        return lmName;
    }

    public LGLicenseAttributes getFeatureAttributes() {
        return featureAttributes;
    }

    public String getAction() {
        return action;
    }
}
