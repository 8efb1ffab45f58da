package com.telbevo.ems.service.generator.model;

/**
 * Constant names differ from their stored values. Most drop the HASP_ prefix (HASP_LICENSE_TYPE
 * maps to "LICENSE_TYPE"), but HASP_PERPETUAL keeps it. Map strings with value() and fromValue,
 * not name() or valueOf.
 */
public enum LGAttributeKey {
    HASP_LICENSE_TYPE("LICENSE_TYPE"),
    HASP_PERPETUAL("HASP_PERPETUAL"),
    HASP_EXECUTION_COUNT("EXECUTION_COUNT"),
    HASP_EXPIRATION_DATE("EXPIRATION_DATE"),
    HASP_TIME_PERIOD("TIME_PERIOD"),
    HASP_ENABLE_CONCURRENCY("ENABLE_CONCURRENCY"),
    HASP_CONCURRENT_INSTANCES("CONCURRENT_INSTANCES"),
    HASP_COUNT_CRITERIA("COUNT_CRITERIA"),
    HASP_NETWORK_ENABLED("NETWORK_ENABLED"),
    HASP_DETACHABLE("DETACHABLE"),
    HASP_REMOTE_DESKTOP_ACCESS("REMOTE_DESKTOP_ACCESS"),
    HASP_VIRTUAL_MACHINE_ACCESS("VIRTUAL_MACHINE_ACCESS"),
    HASP_C2V("C2V"),
    HASP_ACKNOWLEDGEMENT_REQUEST("ACKNOWLEDGEMENT_REQUEST"),
    HASP_ENFORCEMENT_TYPE("ENFORCEMENT_TYPE"),
    HASP_PROVISIONAL_FLAG("PROVISIONAL_FLAG"),
    HASP_MEMORY_DATA("MEMORY_DATA"),
    HASP_READABLE_LICENSE_REQ("READABLE_LICENSE_REQ"),
    HASP_CONTRACT_INFO("CONTRACT_INFO"),
    HASP_CONTRACT_INFO_ISSUED_TO("CONTRACT_INFO_ISSUED_TO"),
    HASP_CONTRACT_INFO_ISSUER("CONTRACT_INFO_ISSUER"),
    HASP_CONTRACT_INFO_ISSUED_ON("CONTRACT_INFO_ISSUED_ON"),
    HASP_CONTRACT_INFO_AGREEMENT("CONTRACT_INFO_AGREEMENT"),
    HASP_REHOST_ALLOWED("REHOST_ALLOWED"),
    HASP_CLEAR_BEFORE_APPLYING_UPDATE("CLEAR_BEFORE_APPLYING_UPDATE"),
    HASP_LICENSE("LICENSE"),
    HASP_UPDATED_STATE("UPDATED_STATE"),
    HASP_VALIDATION_RESULT("VALIDATION_RESULT"),
    HASP_KEY_TYPES("KEY_TYPES"),
    HASP_CAPABLE_DEVICES("CAPABLE_DEVICES"),
    HASP_READABLE_C2V("READABLE_C2V"),
    HASP_VALID_ATTRIBUTE("VALID_ATTRIBUTE");

    private final String value;

    private LGAttributeKey(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * This is a linear, exact, case-sensitive match on value. An unknown or null argument throws
     * IllegalArgumentException, with the argument as its message.
     */
    public static LGAttributeKey fromValue(String v) {
        for (LGAttributeKey c: LGAttributeKey.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
