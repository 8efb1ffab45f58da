package com.telbevo.ems.service.generator.model;

/**
 * A named attribute of a license model, as an enforcement payload reads and rewrites it.
 */
public class LicenseModelAttribute {
    private String attributeName;
    private String attributeValue;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}
