/*
 * Holds shared string keys as interface fields, which are implicitly static and final.
 */
package com.telbevo.ems.service.generator.plugin.saas;

public interface SaaSAttributes {

    public final String START_DATE = "START_DATE";
    public final String END_DATE = "END_DATE";
  
    public final String IDENTITY = "Identity";
    public final String ALERT_COUNT = "AlertCount";
    public final String USAGE_COUNT = "UsageCount";
    /**
     * The value keeps its space and mixed case, so matches need exactly "Billing Cycle".
     */
    public final String Billing_Cycle = "Billing Cycle";
    public final String Billing_DAY ="Day";
}
