/*
 * JAXB reads one product element into text fields, a clone protection, product attributes and a
 * list of features, and writes them back in propOrder order. The action attribute is kept as text.
 * propOrder names the Java fields, not the XML names, so renaming a field means updating propOrder
 * or the JAXB context fails.
 */
package com.telbevo.ems.service.generator.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A product of the input. Its features are repeated feature elements without a wrapper, as the
 * products are under ems_licgen_input.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGProduct", propOrder = {
        "id",
        "name",
        "version",
        "use_vclock",
        "cloneProtection",
        "productAttributes",
        "featureList"
})
public class LGProduct {
    @XmlElement(name = "id")
    private String id;
    @XmlElement(name = "name")
    private String name;
    @XmlElement(name = "version")
    private String version;
    // use_vclock is text, not a boolean, and its field name appears as written in propOrder.
    @XmlElement(name = "use_vclock")
    private String use_vclock;
    @XmlElement(name = "clone_protection")
    private LGCloneProtection cloneProtection;
    // LGUtil.getProductAttribute reads these only from the first product of the input.
    @XmlElement(name = "product_attributes")
    private LGLicenseAttributes productAttributes;
    // Each repeated feature child adds one entry in document order; the list is null when there is
    // none.
    @XmlElement(name = "feature")
    private List<LGFeature> featureList;
    // Raw text such as "add", not bound to any enum here.
    @XmlAttribute(name = "action")
    private String action;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getUse_vclock() {
        return use_vclock;
    }

    public LGCloneProtection getCloneProtection() {
        return cloneProtection;
    }

    public LGLicenseAttributes getProductAttributes() {
        return productAttributes;
    }

    public List<LGFeature> getFeatureList() {
        return featureList;
    }

    public String getAction() {
        return action;
    }
}
