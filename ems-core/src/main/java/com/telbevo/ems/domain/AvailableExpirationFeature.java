package com.telbevo.ems.domain;

/**
 * A feature of a master key that expires, with its expiration time in seconds as text.
 */
public class AvailableExpirationFeature {
    private String featureId;
    private String expirationDate;

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
