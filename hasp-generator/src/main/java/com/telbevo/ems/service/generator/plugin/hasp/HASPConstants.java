/*
 * Groups shared HASP constants in an interface that classes in the package read by name. They
 * cover lock type labels, the schema version and namespace URIs, license type codes, concurrency
 * criteria codes with display labels, key model names and master key feature IDs. Nothing here
 * computes values.
 */
package com.telbevo.ems.service.generator.plugin.hasp;

/**
 * Constants for HASP
 * 
 */
public interface HASPConstants {

    public static final String HASP_LOCK_TYPE_HL = "HL";
    public static final String HASP_LOCK_TYPE_SL = "HASP-SL";
    /**
     * These texts equal HASP_KEY_CL_SRV_MODE and HASP_KEY_CL_USER_MODE below, so comparing against
     * either constant gives the same result.
     */
    public static final String HASP_LOCK_TYPE_CL_SERVER = "SL-AdminMode";
    public static final String HASP_LOCK_TYPE_CL_USER = "SL-UserMode";
    /**
     * Combined labels join single lock type names with " or ", for example HL plus SL-AdminMode
     * gives "HL or SL-AdminMode".
     */
    public static final String HASP_LOCK_TYPE_HL_OR_CL_SERVER = "HL or SL-AdminMode";
    public static final String HASP_LOCK_TYPE_HL_OR_CL_SERVER_CL_USER = "HL or SL-AdminMode or SL-UserMode";

    /**
     * Values of the kind HASPLicenseTemplate exposes as its schema_version, xmlns:xsi and
     * xmlns:sentinel_hasp root attributes.
     */
    public static final String HASP50_SCHEMA_VERSION = "1.0";
    public static final String HASP50_XMLNS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String HASP50_XMLNS_SENTINEL_HASP = "http://www.safenet-inc.com/sentinelldk";

    // HASP License Types
    public static final int HASP_LICENSE_TYPE_NORMAL = 0;
    public static final int HASP_LICENSE_TYPE_PROVISIONAL = 1;

    /**
     * NONE is -1, so it lies outside the 0 to 3 range used by the four real license type codes.
     */
    public static final int HASP_ATTR_VALUE_LICENSE_TYPE_NONE = -1;
    public static final int HASP_ATTR_VALUE_LICENSE_TYPE_PERPETUAL = 0;
    public static final int HASP_ATTR_VALUE_LICENSE_TYPE_EXECUTIONS = 1;
    public static final int HASP_ATTR_VALUE_LICENSE_TYPE_EXPIRY_DATE = 2;
    public static final int HASP_ATTR_VALUE_LICENSE_TYPE_TIME_PERIOD = 3;

    /**
     * Criteria codes are strings rather than ints, like Concurrency's count_criteria field, and
     * each code has a label below in the same order.
     */
    public static final String HASP_ATTR_VALUE_CON_CRITERIA_STATION = "0";
    public static final String HASP_ATTR_VALUE_CON_CRITERIA_LOGIN = "1";
    public static final String HASP_ATTR_VALUE_CON_CRITERIA_PROCESS = "2";

    public static final String HASP_ATTR_VALUE_CON_CRITERIA_STATION_LABEL = "Per Station";
    public static final String HASP_ATTR_VALUE_CON_CRITERIA_LOGIN_LABEL = "Per Login";
    public static final String HASP_ATTR_VALUE_CON_CRITERIA_PROCESS_LABEL = "Per Process";

    public static final String HASP_ATTR_VALUE_REHOST_ENDUSERMANAGED = "EndUserManaged";

    /**
     * Key model names are matched as exact strings, including the "+" suffixes; the two SL entries
     * repeat the lock type texts above.
     */
    public static final String HASP_KEY_HL_NETTIME_250P = "HL-NetTime-250+";
    public static final String HASP_KEY_HL_NETTIME_50 = "HL-NetTime-50";
    public static final String HASP_KEY_HL_NETTIME_10 = "HL-NetTime-10";
    public static final String HASP_KEY_HL_NET_250P = "HL-Net-250+";
    public static final String HASP_KEY_HL_NET_50 = "HL-Net-50+";
    public static final String HASP_KEY_HL_NET_10 = "HL-Net-10";
    public static final String HASP_KEY_HL_TIME = "HL-Time";
    public static final String HASP_KEY_HL_MAX = "HL-Max";
    public static final String HASP_KEY_HL_DRIVE = "HL-Drive";
    public static final String HASP_KEY_HL_EXPRESS_CARD = "HL-Express-Card";
    public static final String HASP_KEY_HL_PRO = "HL-Pro";
    public static final String HASP_KEY_CL_SRV_MODE = "SL-AdminMode";
    public static final String HASP_KEY_CL_USER_MODE = "SL-UserMode";
    public static final String HASP_KEY_HL_MAX_MICRO = "HL-Max-Micro";

    // master key FID
    public static final int HASP_MK_FID_ACT_MODULE = 2;
    public static final int HASP_MK_FID_RPT_MODULE = 6;
    public static final int HASP_MK_FID_VCLOCK = 9;
    public static final int HASP_MK_FID_CP_MODULE = 12;
    public static final int HASP_MK_FID_CLOUD_LICENSING_MODULE = 19;

}
