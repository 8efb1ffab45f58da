/*
 * Collects the EMS's shared values as interface fields, so each one is implicitly public, static
 * and final, and can be read as EMSConstants.X or inherited by an implementing class. Most are
 * compile-time constants, which Java copies into every class that uses them, so a changed value
 * takes effect only in classes recompiled afterwards. The two license-generator file names are the
 * exception: they are computed from JVM system properties once, when the interface is initialized.
 * The nested enums VendorFileTypeEnum and LMStatusValue carry integer codes that repeat plain int
 * constants declared further down, so each pair must be kept equal by hand.
 */
package com.telbevo.ems.util;

/**
 * Constants classes containing all the constant variables used in the EMS.
 *
 */
public interface EMSConstants {
    int DESCRIPTION_LENGTH = 50;
    int MAX_TEXT_LEN_UI = 25;

    //---------------------------------------
    //Common parameter names
    //---------------------------------------
    String TEMPLATE_TYPE = "templateType";
    String CUSTOM_ATTRIBUTE = "customAttribute";
    String ENTITY_ID = "entityId";
    String ENTITY_NAME = "entityName";
    String TEMPLATE_ATTRIB_ID = "attribId";
    String ATTRIBUTE = "attribute";
    String ATTRIBUTE_NAME = "attributeName";
    String ATTRIB_VALUE = "attributeValue";
    String SITE_LANGUAGE = "siteLanguage";
    String MESSAGE = "message";
    String SAVED = "saved";
    String IS_ERROR = "isError";
    /**
     * String flags "1" and "0" are a different form from the "true" and "false" text that follows.
     * String.equals between the two forms never matches, so compare against the form in which the
     * value was stored.
     */
    String DB_TRUE = "1";
    String DB_FALSE = "0";
    String TRUE = "true";
    String FALSE = "false";
    /**
     * This pattern uses hyphens, but the minimum and maximum dates below use slashes, so they
     * parse only with a slash pattern such as yyyy/MM/dd. Max_Date further down holds the same
     * upper bound in this hyphenated form.
     */
    String DATE_FORMAT = "yyyy-MM-dd";
    String maxDateEMS_yyyyMMdd = "2500/12/31";
    String minDateEMS_yyyyMMdd = "1900/01/01"; //Min date supported by EMS
    String BLANK_STRING = "";
    String CHECKED = "On";
    String ENTITY_ATTRIB = "entityAttrib";
    String NAMESPACE_NAME = "namespaceName";
    String PAGE_INDEX = "pageIndex";
    String PAGE_SIZE = "pageSize";
    String SORT_COLUMN = "sortCol";
    String SORT_ORDER = "sortOrder";
    String ACTION = "action";
    String NAMESPACE_IDS = "namespaceIds";
    String PRODUCT_ID = "productId";
    String IS_DEFAULT = "isDefault";
    String NAMESPACE = "namespace";
    String ASSOCIATION_ROW = "associationRow";
    String FEATURE_NAME = "featureName";
    String FEATURE_VER = "featureVersion";
    String FEATURE_IDS = "featureIds";
    String FEATURE_REFS = "ftrSelectRef";
    String FEATURE_ID = "featureId";
    String FEATURE_IDENTIFIER = "featureIdentifier";
    String DEFAULT_LM = "defaultLM";
    String SELECTED_LMS = "selectedLM";
    String NAMESPACE_TXT = "txtNamespace";
    String NEXT_LIFECYCLE = "nextLifeCycle";
    String IS_ENABLED = "isEnabled";
    String PROD_DESCR = "productDescription";
    String PRODUCT_IDS = "productIds";
    String PRODUCT_NAME = "productName";
    String CUSTOM_REPORT_ID = "reportId";
    String VERSION_VAL = "versionValue";
    String JSON = "json";
    String RETURN_FORMAT = "returnFormat";
    /**
     * This key differs from ATTRIBUTE_NAME, whose value is "attributeName", so the two are not
     * interchangeable in a string lookup.
     */
    String ATTRIB_NAME = "attrName";
    String DATA_TYPE = "dataType";
    String ID = "id";
    String PK_LOGIN_TYPE = "ProductKey";
    String SHOW_ATTRIBS = "showAttributes";
    String NAME = "name";
    String FAIL = "fail";
    //---------------------------------------
    //Constatns for Factory classes
    //---------------------------------------
    String CATALOG_MANAGEMENT_CLASS = "EMSProductCatalogManagerImpl";
    String FEATURE_MANAGEMENT_CLASS = "FeatureManagerImpl";
    String TARGET_MANAGEMENT_CLASS = "TargetManagerImpl";
    String TEMPLATE_MANAGEMENT_CLASS = "TemplateManagerImpl";
    String USER_MANAGEMENT_CLASS = "EMSUserManagerImpl";
    String NAMESPACE_MANAGEMENT_CLASS = "EMSNamespaceManagerImpl";
    String CUSTOMER_MANGEMENT_CLASS = "CustomerManagerImpl";
    String ENTITLEMENT_CLASS = "EntitlementManagerImpl";
    String LICENSE_MODEL_CLASS = "LicenseModelManagerImpl";
    String BATCH_ENTITLEMENT_CLASS = "BatchEntitlementManagerImpl";
    String REVOCATION_MANAGEMENT_CLASS = "RevocationManagerImpl";
    String PARTNER_MANAGEMENT_CLASS = "PartnerManagerImpl";
    String ACTIVATION_MANAGEMENT_CLASS = "ActivationManagerImpl";
    String DBLIB_CLASS = "DblibManagerImpl";
    String CHANGE_LICENSE_MODEL = "changeLicenseModel";
    /**
     * These three values are readable sentences, not camel-case identifiers like the values around
     * them.
     */
    String CREATE_ACTIVATION = "Activation created with draft state";
    String CREATE_ACTIVATION_V11 = "Creating activation for 1.1 entitlements";
    String CREATE_ACTIVATIONS = "Creating activations for multiple lineItems";
    String INIT_FTR_REVOKE_STND_LIC = "initFeatureLevelRevokeByLicense";
    String FORCE_REVOKE_BY_AID = "revokeForcefullyByAID";
    String FORCE_REVOKE_BY_LIC = "revokeForcefullyByLicense";
    String INIT_FTR_REVOKE_AID = "initFeatureLevelRevokeByAID";
    //---------------------------------------
    //Constatns for Entitlement class
    //---------------------------------------
    int SPECIFY_AT_ORDER_TIME = 1;
    String ENT_LICENSE_MODEL = "LicenseModel";
    String REHOST = "rehost";
    String REVOKE = "revoke";
    String COPY = "copy";
    String UPGRADE = "upgrade";
    String UPSELL = "upsell";
    String BATCH_LICENSE_MODEL = "BatchLicenseModel";
    String PROCESS = "Process";
    //---------------------------------------
    //Constatns for export class
    //---------------------------------------
    String HTML = "HTML";
    String SUCCESS = "SUCCESS";
    //---------------------------------------
    //Constatns for Error
    //---------------------------------------
    /**
     * this is default error code for EMS.
     */
    int DEFAULT_ERROR_CODE = 107;
    int ERR_NOT_AUTHENTICATED = 128;
    /**
     * Marketway API response error code.
     */
    int ERR_MW_VALIDATION = 857;
    //---------------------------------------
    //For Feature module
    //---------------------------------------
    // namespace name
    String NS = "NS";
    //Feature Name
    String UM = "UM";
    String CM = "CM";
    String PCM = "PCM";
    String RAM = "RAM";
    String EM = "EM";
    String TEM = "TEM";
    String LMCM = "LMCM";
    String MPK = "MPK";
    String PM = "PM";
    String PRO = "PRO";
    String DBLIB = "DBLIB";
    String DEV = "DEV";
    //FeatureName Admin and its its label
    String ADMIN = "Admin";
    String CNFGM = "CNFGM";
    String DB = "DM";
    String ROOT = "root";
    //---------------------------------------
    //Features labels
    //---------------------------------------
    //UI static strings
    String PERMISSIONS = "permissions";
    String ALLOWED_VENDORS = "AllowedVendors";
    //UI static strings for admin feature (Feature level)
    String IS_ADMIN = "isEMSAdmin";
    String IS_BC_ADMIN = "isBCAdmin";
    // For LM desabling
    String DEPLOYED = "deployed";//Do not touch the value
    String SYSTEM_IP = "127.0.0.1";
    String SYSTEM = "SYSTEM";
    String BATCH = "BATCH";
    String BATCH_ENTITLEMENT = "Batch Entitlement";
    /**
     * These three line-break values differ only in their characters. This one is a line feed then
     * a carriage return, the next is a carriage return then a line feed, and the one after is a
     * lone line feed. Splitting or replacing text needs the exact sequence the input uses.
     */
    String NEW_LINE_OLD = "\n\r";
    String NEW_LINE = "\r\n";
    String NEW_LINE_WIN = "\n";
    String HTML_NEW_LINE = "<br/>" ;
    //UM audit
    String DELETE_PERMISSION = "VEAD";
    String PASSWORD = "Password";
    String PERMISSION = "Permission";
    //Audit strings
    String DELETE = "delete";
    String SPACE = " ";
    String DELETE_ENT = "deleteEntitlement";
    String DELETE_ENT_ITEM = "deleteEntitlementItem";
    String DELETE_ENT_POLICY = "deleteEntitlementPolicyDefault";
    String NULL = "null";
    //Audit strings
    //For RMS license generation
    String RMS_LICENSE_GENERATOR = "Sentinel RMS";
    String RMS_VERSION_11 = "8.2.2";
    String RMS_VERSION_12 = "8.3.0";
    String RMS_VERSION_13 = "8.4.1";
    /**
     * This has the same value as MAX_RMS_SERVER_LOCKING_NUM below, but the two are separate
     * declarations, so changing one leaves the other as it is.
     */
    int RMS_LOCKING_CRITERIA_COUNT = 11;
    //License Period types
    String START_DATE = "START_DATE";
    String END_DATE = "END_DATE";
    //Constants for allocating License from Single Alloctable LM
    String RMS_Oll = "011";
    String RMS_OIL = "oil";
    String RMS_NIL = "NiL";
    String RMS_NI  = "Ni";
    /**
     * These lengths are held as strings, so numeric use needs Integer.parseInt; for example,
     * parseInt("24") gives 24.
     */
    String RMS_FEATURE_NAME_LENGTH = "24";
    String RMS_VERSION_NAME_LENGTH = "11";
    //RMS_ENHANCEMENT
    String HASH = "#";
    String DOLLOR = "$";
    String EXCLAMATION = "!";
    String ENTITLEMENT = "Entitlement";
    String DOTS = "....";
    String IN = "In";
    String LINE_ITEM = "LineItem";
    //Brand protection
    String EID = "EID";
    //Attribute
    String ATTRIBUTTE = "Attribute";
    //Check period
    Integer CHECK_PERIOD = 100;
    Integer ATTRIBUTE_MAX_LENGTH = 2000;
    Integer MAX_VENDOR_COMMENTS_LENGTH = 1500;
    String DEF_LM_TEMP_FTR_NAME = "LMTempName";
    String DEF_LM_TEMP_FTR_VER = "1";
    //Validate Attribute value
    Integer Attribute_No_DataType = 0;
    Integer Attribute_String_DataType = 1;
    Integer Attribute_Date_DataType = 2;
    Integer Attribute_Integer_DataType = 3;
    Integer Attribute_Boolean_DataType = 4;
    Integer Attribute_Date_NoLimit_DataType = 5;
    Integer Attribute_Integer_NoLimit_DataType = 6;
    Integer Attribute_SELECT_DataType = 7;
    String Max_Date = "2500-12-31";
    Integer Max_Integer = 10000000;
    //License Type
    String BATCH_ID = "batchId";
    /**
     * The codes 1, 2 and 3 line up, in that order, with the names Standalone, Network and Mixed
     * declared after them.
     */
    Integer STANDALONE = 1;
    Integer NETWORK = 2;
    Integer LIC_TYPE_MIXED = 3;
    String STANDALONE_LIC = "Standalone";
    String NETWORK_LIC = "Network";
    String MIXED_LIC = "Mixed";
    // attribute level constants.
    int FTR_LIC_LEVEL = 1;
    int PRD_LIC_LEVEL = 2;
    //---------------------------------------
    //RUS Lock Files Feature/Permissions
    //---------------------------------------
    int PERMISSION_READONLY = 1;
    int PERMISSION_EDITABLE = 2;
    int PERMISSION_NOT_VISIBLE = 0;
    String LOCKED = "Locked";
    String UNLOCKED = "Unlocked";
    //-------------------------------------
    //Constants for Revocation Module
    //-------------------------------------
    Integer REVOCATION_PENDING = 1;
    Integer REVOCATION_COMPLETE = 2;
    Integer REVOCATION_CONFIRM = 3;
    Integer REVOCATION_REJECTED = 4;
    Integer REVOCATION_PROOF_NOT_REQUIRED = 5;
    Integer REVOCATION_DONE_MANUALLY = 6;
    String AID_DOTS = "......";
    Integer SHORT_AID_LEN = 10;
    //-------------------------------------
    //Constants for Activation response
    //-------------------------------------
    String STAT = "stat";
    String OK = "ok";
    String CODE = "code";
    String DESC = "desc";
    //Key constants
    //key values
    String LOGIN_TYPE = "loginType";
    String ISV = "ISV";
    String LOGIN_ID = "loginId";
    String END_USER = "endUser";
    String USER_ID = "userId";
    String ON = "on";
    String OFF = "off";
    //-------------------------------------
    //For license Audit Trial
    //Network Module Constants for Paging Constants
    //-------------------------------------
    int HTML_PAGE_SIZE = 5;
    int PAGER_TOTAL_PAGE_LIMIT = 100;
    //-------------------------------------
    //License Audit Trial constants ends
    //-------------------------------------
    //-------------------------------------
    //CMI license activation error code
    //-------------------------------------
    String ERROR_CODE = "errorCode";
    //-------------------------------------
    //User Agent Entitlement change, loggedout Constants
    //-------------------------------------
    String LOGGED_IN = "loggedin";
    String EMS_VERSION = "EMSVersion";
    //-------------------------------------
    //User Agent open Activation data constants
    //-------------------------------------
    String RELATIONSHIP_TYPE_TXT = "relationType";
    /**
     * Relation types are the strings "1", "2" and "0", not ints, so they match only by
     * String.equals against text, never against integer codes.
     */
    String PRODUCT_UPGRADE_RELATION_TYPE = "1";
    String PRODUCT_UPSELL_RELATION_TYPE = "2";
    String COPY_RELATION_TYPE = "0";

    Integer DEFAULT_PARTNER_ID = 1;
    //-------------------------------------
    //Returned rows limits
    //-------------------------------------
    String EMS_PROP_FILE = "ems.properties";
    /**
     * This key string sits beside its default of 200. MAX_RETURNED_ROWS_IN_WEB_PAGE on the next
     * line is a plain count of 7, not a key. The web-page key text is held in
     * MAX_RETURNED_ROWS_IN_WEB_SERVICE_CONFIGURABLE, next to its default of 10.
     */
    String MAX_RETURNED_ROWS_IN_WEB_SERVICE = "maxReturnedRowsInWebService";
    int DEFAULT_RETURNED_ROWS_IN_WEB_SERVICE = 200;
    int MAX_RETURNED_ROWS_IN_WEB_PAGE = 7;
    String MAX_RETURNED_ROWS_IN_WEB_SERVICE_CONFIGURABLE = "maxReturnedRowsInWebPage";
    int DEFAULT_RETURNED_ROWS_IN_WEB_PAGE = 10;
    //For generating end user reporting tool link for rms
    String CREATE_RMS_END_USER_TOOL_LINK = "createRMSEndUserToolLink";
    /**
     * This is a Character, while EXCLAMATION above is the String "!". Character.equals against
     * that String is false, so compare with charAt(0) or String.valueOf.
     */
    Character escapeCharacter = '!';
    String ACTIVATION_SEARCH_XML = "ActivationSearch.xml";
    String PRODUCT_KEY_MASTER_ATTRIBUTE_XML = "ProductKeyMasterAttributes.xml";
    String SEARCH_CRITERIA = "searchCriteria";
    String SEARCH_CRITERIA_VALUE = "searchCriteriaValue";
    String AUTOCONFIRM_REVOCATION = "autoConfirmRevocation";

    //Bitmask Constants for available locales for module
    int LOCALE_FOR_ISV = 1;
    int LOCALE_FOR_ENDUSER = 2;
    int LOCALE_FOR_CUSTOMER = 4;
    int LOCALE_FOR_ISV_AND_ENDUSER = 3;
    int LOCALE_FOR_ISV_AND_CUSTOMER = 5;
    int LOCALE_FOR_ENDUSER_AND_CUSTOMER = 6;
    int LOCALE_FOR_ALL = 7;

    //Constants for RMS license data
    int MAX_RMS_SERVER_LOCKING_NUM = 11;
    int MAX_RMS_CLIENT_LOCKING_NUM = 7;
    int MAX_RMS_VENDOR_SECRET_NUM = 7;
    int MAX_RMS_USER_NODE_NUM = 7;
    int MAX_RMS_SERVER_LOCKING_REDUNTANT_NUM = 11;
    int MIN_RMS_SERVER_LOCKING_REDUNTANT_NUM = 3;

    String PRODUCT_KEY = "productKey";
    String PARTNER = "Partner";
    String PARTNER_ID = "partnerId";
    String CATALOG_ITEM = "CatalogItem";

    //Constants for auto populattion list
    int AUTOCOMPLETE_MAX_RECORDS = 25;
    int AUTOCOMPLETE_MIN_CHARACTERS = 1;

    //Constants for supported EMS WebServices Versions
    String WS_VERSION_11 = "application/vnd.ems.v11";
    String WS_VERSION_12 = "application/vnd.ems.v12";
    String WS_VERSION_21 = "v21";
    //Add supported WebService version
    String[] SUPPORTED_WS_VERSION = {WS_VERSION_11, WS_VERSION_12, WS_VERSION_21};
    String NEW_ENTITY = "newEntity";
    String APP_JSON = "application/json";

    //Constants for revoke proof required
    String RMS_REVOKE_PROOF_REQUIRED = "rms.revokeProofRequired";
    String REVOKE_PROOF_REQUIRED_KEY = "revokeProofRequired";

    //Constants for entitlement item update
    String QUANTITY = "quantity";
    String REMAINING_QUANTITY = "remainingQuantity";
    String NEW_REMAINING_QUANTITY = "newQuantity";
    String QUANTITY_UNLIMITED = "quantityUnlimited";
    String START_LICENSE_FROM_ACTIVATION_DATE = "START_LICENSE_FROM_ACTIVATION_DATE";
    String ALLOW_OVERRIDE = "allowOverride";
    String TO_ADD = "toAdd";
    String AMOUNT = "amount";

    //Constants for EMS-1.1 Entitlement item hideValue
    String EMS_1_1 = "EMS 1.1";

    String COPY_END_DATE_TO_LM = "copyEndDateToLicenseModels";

    //For license upload
    String HASP_LICENSE_GENERATOR = "Sentinel LDK";
    String HASP_VERSION_50 = "6.0";
    String HASP_LOCK_TYPE_HL = "SENTINEL-HL";
    String HASP_LOCK_TYPE_SL = "SENTINEL-SL";
    String HASP_LOCK_TYPE_CERT = "SENTINEL-CERT";
    int HASP_HL_CONCURRENCY_COUNT = 4080;
    int HASP_SL_CONCURRENCY_COUNT = 32752;

    /**
     * This has the same value, 5, as VENDOR_LIBARY_LINUX and as the code of
     * VendorFileTypeEnum.VENDOR_LIBARY_LINUX.
     */
    int LIC_GEN_VENDOR_FILE_TYPE = 5;
    //License generator library chosen by the JVM architecture
    String LIC_GEN_VENDOR_FILE_NAME =
            System.getProperties().getProperty("os.arch").equals("x86") ?
                    "sntl_licgen_windows.dll" : "sntl_licgen_windows_x64.dll";
    //License generator library of this platform: the DLL above on Windows, else a shared object
    String SNTL_LICGEN_FILE_NAME =
            System.getProperty("os.name").startsWith("Windows") ?
                    LIC_GEN_VENDOR_FILE_NAME : "libsntl_licgen.so";
    String HASP_ATTRKEY_ACK_REQUEST = "ACK_REQUEST";
    String HASP_ATTRKEY_LOCKING_TYPE = "LOCKING_TYPE";
    String HASP_ATTRKEY_C2V = "C2V";
    String HASP_ATTRKEY_VENDOR_ID = "VENDOR_ID";

    String IS_HASP = "isHasp";

    String VENDORID = "vendorId";

    /**
     * Each constant carries the same code as the matching int declared further down, from
     * VENDOR_LIBARY_WINDOWS at 1 to RUS_TOOL at 6; getVendorFileTypeEnum returns that code.
     */
    enum VendorFileTypeEnum {
        VENDOR_LIBARY_WINDOWS(1),
        RUNTIMEAPI(2),
        VENDORCODE(3),
        VENDOR_LIBARY_MAC(4),
        VENDOR_LIBARY_LINUX(5),
        RUS_TOOL(6);

        private int vendorFileTypeEnum;
        VendorFileTypeEnum(int vendorFileTypeEnum) {
            this.vendorFileTypeEnum = vendorFileTypeEnum;
        }

        public int getVendorFileTypeEnum() {
            return vendorFileTypeEnum;
        }

        /**
         * The lookup matches by constant name after upper-casing, so "runtimeapi" resolves to
         * RUNTIMEAPI. An unknown name throws IllegalArgumentException from valueOf, and null
         * throws NullPointerException at toUpperCase.
         */
        public static VendorFileTypeEnum getVendorFileTypeEnumFromString (String vendorFileType) {
            return VendorFileTypeEnum.valueOf(vendorFileType.toUpperCase());
        }

    }

    /**
     * This equals the number of VendorFileTypeEnum constants, six.
     */
    int VENDOR_FILES_PER_VENDOR = 6;

    /**
     * The codes 1 and 2 repeat SAOT and DEFINED below. MANY_FTR_LM, which is 3, has no enum
     * constant, so getLMStatusValueFromString cannot produce it and throws
     * IllegalArgumentException for "MANY_FTR_LM".
     */
    enum LMStatusValue {
        SAOT(1),
        DEFINED(2);

        private int statusValue;
        LMStatusValue(int statusValue) {
            this.statusValue = statusValue;
        }

        public int getStatusValue() {
            return statusValue;
        }

        /**
         * This follows the same rules as the vendor-file lookup: matching is case-insensitive by
         * upper-casing, unknown names throw IllegalArgumentException, and null throws
         * NullPointerException.
         */
        public static LMStatusValue getLMStatusValueFromString(String statusValue) {
            return LMStatusValue.valueOf(statusValue.toUpperCase());
        }
    }

    int SAOT = 1;
    int DEFINED = 2;
    int MANY_FTR_LM = 3;

    /**
     * Both are 1, the same as SAOT and FTR_LEVEL_ATTR, so once stored as plain ints, values from
     * these groups cannot be told apart.
     */
    int ATTR_STATUS = 1;
    int LM_STATUS = 1;

    // attribute level constants.
    int FTR_LEVEL_ATTR = 1;
    int PRD_LEVEL_ATTR = 2;

    /**
     * The value is held as a string, so a numeric bound check needs Integer.parseInt first.
     * Comparing the strings instead orders by characters, which puts "9" after "65471".
     */
    String MAX_IDENTIFIER_VALUE = "65471";

    String BASE_PRODUCT_ID = "baseProductId";

    //Common error msg
    String EMS_APPLICATION_ERROR = "EMS_APPLICATION_ERROR";

    //Marketplace lock constants 
    int CHANNEL_PARTNER = 2;
    int CUSTOMER = 1;
    
    //Constants for VendorFile types. This is used for VendorFiles Table
    int VENDOR_LIBARY_WINDOWS = 1;
    int RUNTIMEAPI = 2;
    int VENDORCODE = 3;
    int VENDOR_LIBARY_MAC = 4;
    int VENDOR_LIBARY_LINUX = 5;
    int RUS_TOOL = 6;
    
    String SALT_USER = "87";
    String SALT_CONTACT = "89";


    String AVAILABLE_LOCALES_ISV = "availableLocalesISV";
    String AVAILABLE_LOCALES_CUSTOMERS = "availableLocalesCustomers";
    
    //Custom reports group
    int CUSTOM_REPORTS_GROUP = 5;
}
