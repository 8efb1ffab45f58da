/*
 * Holds, for one vendor and one haspId, the lists of perpetual and expiring features found on a
 * master key; callers fill it through setters and read it back through getters, with no checks in
 * between.
 */
package com.telbevo.ems.domain;

import java.util.List;

/**
 * What a master key holds for a vendor: its perpetual features and its features that expire.
 */
public class MasterKeyDetails {
    private String vendorId;
    private String haspId;
    /**
     * Both lists stay null until their setters run, so a reader must check for null before
     * iterating.
     */
    private List<AvaliablePerpetualFeature> availablePerpetualFeatures;
    private List<AvailableExpirationFeature> availableExpirationFeatures;

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getHaspId() {
        return haspId;
    }

    public void setHaspId(String haspId) {
        this.haspId = haspId;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<AvaliablePerpetualFeature> getAvailablePerpetualFeatures() {
        return availablePerpetualFeatures;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show here
     * too.
     */
    public void setAvailablePerpetualFeatures(List<AvaliablePerpetualFeature> availablePerpetualFeatures) {
        this.availablePerpetualFeatures = availablePerpetualFeatures;
    }

    public List<AvailableExpirationFeature> getAvailableExpirationFeatures() {
        return availableExpirationFeatures;
    }

    public void setAvailableExpirationFeatures(List<AvailableExpirationFeature> availableExpirationFeatures) {
        this.availableExpirationFeatures = availableExpirationFeatures;
    }
}
