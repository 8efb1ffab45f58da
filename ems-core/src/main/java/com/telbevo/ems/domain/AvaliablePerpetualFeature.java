package com.telbevo.ems.domain;

/**
 * A perpetual feature found on a master key.
 */
public class AvaliablePerpetualFeature {
    private String featureId;

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }
}
