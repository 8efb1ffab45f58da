/*
 * Holds a license model as a plain bean: a name, a description, an integer license type and a set
 * of LicenseModelAttribute entries. Each value is read and written through its own getter and
 * setter, with no checks or conversion.
 */
package com.telbevo.ems.service.generator.model;

import java.util.Set;

public class GenericLicenseModel {
    private String licenseModelName;
    private String description;
    /**
     * Stays 0 until setLicenseType is called, since an int field cannot be null.
     */
    private int licenseType;
    private Set<LicenseModelAttribute> licenseModelAttributes;

    public String getLicenseModelName() {
        return licenseModelName;
    }

    public void setLicenseModelName(String licenseModelName) {
        this.licenseModelName = licenseModelName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<LicenseModelAttribute> getLicenseModelAttributes() {
        return licenseModelAttributes;
    }

    public void setLicenseModelAttributes(Set<LicenseModelAttribute> licenseModelAttributes) {
        this.licenseModelAttributes = licenseModelAttributes;
    }

    public int getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }
}
