/*
 * Root object for marshalling a license template to XML. Unlike the other template classes, it
 * uses JAXB's default public-member access, so the annotated getters, not the private fields,
 * decide what is written. Simple options are Strings, while contract info, rehost, products,
 * static memory, dynamic memory and the master key are nested objects from this package. The class
 * propOrder fixes element order, and schema_version and the two xmlns attributes go on the root.
 * It is filled through the setters and marshalled as a whole, and no value is checked here.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Used to describe a license template.
 */
@XmlType(name = "", propOrder = { "readableLicenseRequest", "contractInfo", "acknowledgementRequest", "enforcementType",
        "minimumRteApiVersion", "masterKey", "upgradeToDLKey", "fallbackToVclock", "rehost", "enforceSecureStorageId", "checkDetachedLicenseBeforeFormatKey", "enableSlLegacySupport",  "cloudLicensing",
        "product", "memoryData", "dynamicMemoryData" })
@XmlRootElement(name = "sentinel_ldk:license")
public class HASPLicenseTemplateT {
    // JAXB needs a no-argument constructor to create the root when unmarshalling; the body is
    // empty, so every field starts null.
    public HASPLicenseTemplateT() {
    }

    // These private fields are not bound themselves. Each is reached through its getter and setter
    // pair, so the XML name lives on the getter.
    private String readableLicenseRequest;
    private HASPContractInfo contractInfo;
    private String acknowledgementRequest;
    private String enforcementType;
    private String minimumRteApiVersion;
    private String upgradeToDLKey;
    private String cloudLicensing;
    private String fallbackToVclock;
    private HASPRehostT rehost;
    // Each HASPProductT in this list becomes one product element. The list is never created here,
    // so it stays null, and no product is written, until setProduct is called.
    private List<HASPProductT> product;
    private HASPMemoryT memoryData;
    private HASPDynamicMemoryT dynamicMemoryData;
    private String schemaVersion;
    private String xmlnsXsi;
    private String xmlnsSentinelHasp;
    private String enforceSecureStorageId;
    private String checkDetachedLicenseBeforeFormatKey;
    private String enableSlLegacySupport;
    // propOrder refers to this value as masterKey, the name derived from getMasterKey, not by this
    // field name.
    private HASPMasterKey master;   

    @XmlElement(name = "acknowledgement_request")
    public String getAcknowledgementRequest() {
        return acknowledgementRequest;
    }

    public void setAcknowledgementRequest(String acknowledgementRequest) {
        this.acknowledgementRequest = acknowledgementRequest;
    }

    /**
     * Indicates the type of enforcement to be used for the license.
     *
     * @return Indicates the type of enforcement to be used for the license
     */
    @XmlElement(name = "enforcement_type")
    public String getEnforcementType() {
        return enforcementType;
    }

    public void setEnforcementType(String enforcementType) {
        this.enforcementType = enforcementType;
    }

    @XmlElement(name = "minimum_rte_api_version")
    public String getMinimumRteApiVersion() {
        return minimumRteApiVersion;
    }

    public void setMinimumRteApiVersion(String minimumRteApiVersion) {
        this.minimumRteApiVersion = minimumRteApiVersion;
    }

    // The getter is named with a Request suffix but the element is readable_license; propOrder
    // uses the property name readableLicenseRequest.
    @XmlElement(name = "readable_license")
    public String getReadableLicenseRequest() {
        return readableLicenseRequest;
    }

    public void setReadableLicenseRequest(String readableLicenseRequest) {
        this.readableLicenseRequest = readableLicenseRequest;
    }

    @XmlElement(name = "contract_info")
    public HASPContractInfo getContractInfo() {
        return contractInfo;
    }

    public void setContractInfo(HASPContractInfo contractInfo) {
        this.contractInfo = contractInfo;
    }

    // Rehost settings are a nested object so that the element can carry its own action attribute
    // beside the type value.
    @XmlElement(name = "rehost")
    public HASPRehostT getRehost() {
        return rehost;
    }

    public void setRehost(HASPRehostT rehost) {
        this.rehost = rehost;
    }

    /**
     * Indicates that the upgrade to a driverless key option is active.
     *
     * @return Indicates that the upgrade to a driverless key option is active.
     */
    @XmlElement(name = "upgrade_to_driverless")
    public String getUpgradeToDLKey() {
        return upgradeToDLKey;
    }

    public void setUpgradeToDLKey(String upgradeToDLKey) {
        this.upgradeToDLKey = upgradeToDLKey;
    }

	@XmlElement(name = "cloud_licensing")
    public String getCloudLicensing() {
        return cloudLicensing;
    } 

    public void setCloudLicensing(String cloudLicensing) {
        this.cloudLicensing = cloudLicensing;
    }
    
    /**
     * Indicates that the enable fallback to virtual clock option is active.
     * @return Indicates that virtual clock fallback is required
     */
    @XmlElement(name = "fallback_to_vclock")
    public String getFallbackToVclock() {
        return fallbackToVclock;
    }

    public void setFallbackToVclock(String fallbackToVclock) {
        this.fallbackToVclock = fallbackToVclock;
    }

    /**
     * Contains information regarding each product that is contained within this
     * license.
     *
     * @return Contains information regarding each product that is contained
     *         within this license.
     */
    @XmlElement(name = "product")
    public List<HASPProductT> getProduct() {
        return product;
    }

    public void setProduct(List<HASPProductT> product) {
        this.product = product;
    }

    @XmlElement(name = "memory")
    public HASPMemoryT getMemoryData() {
        return memoryData;
    }

    public void setMemoryData(HASPMemoryT memoryData) {
        this.memoryData = memoryData;
    }

    // dynamic_resource follows memory in propOrder, so when both are set the dynamic data is
    // written after the static memory data.
    @XmlElement(name = "dynamic_resource")
    public HASPDynamicMemoryT getDynamicMemoryData() {
        return dynamicMemoryData;
    }

    public void setDynamicMemoryData(HASPDynamicMemoryT dynamicMemoryData) {
        this.dynamicMemoryData = dynamicMemoryData;
    }

    // Attributes do not appear in propOrder, which orders elements only, so schema_version is
    // simply written on the root element.
    @XmlAttribute(name = "schema_version")
    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    // The root name carries the sentinel_ldk prefix literally, and the xmlns:xsi and
    // xmlns:sentinel_ldk declarations are plain string attributes, so the namespace URIs appear in
    // the output only when the caller sets them.
    @XmlAttribute(name = "xmlns:xsi")
    public String getXmlnsXsi() {
        return xmlnsXsi;
    }

    public void setXmlnsXsi(String xmlnsXsi) {
        this.xmlnsXsi = xmlnsXsi;
    }

    @XmlAttribute(name = "xmlns:sentinel_ldk")
    public String getXmlnsSentinelHasp() {
        return xmlnsSentinelHasp;
    }

    public void setXmlnsSentinelHasp(String xmlnsSentinelHasp) {
        this.xmlnsSentinelHasp = xmlnsSentinelHasp;
    }
    
    @XmlElement(name = "enforce_secure_storage_id")
    public String getEnforceSecureStorageId() {
        return enforceSecureStorageId;
    }

    public void setEnforceSecureStorageId(String enforceSecureStorageId) {
        this.enforceSecureStorageId = enforceSecureStorageId;
    }
    
    /**
     * Check this option to verify whether a key is locked to the machine (by a detached license) before running a format
     * operation on it.
     * @return Whether to perform detached license check on the key.
     */
    @XmlElement(name = "check_detached_license_before_format_key")
    public String getCheckDetachedLicenseBeforeFormatKey() {
        return checkDetachedLicenseBeforeFormatKey;
    }

    public void setCheckDetachedLicenseBeforeFormatKey(String checkDetachedLicenseBeforeFormatKey) {
        this.checkDetachedLicenseBeforeFormatKey = checkDetachedLicenseBeforeFormatKey;
    }
    
    @XmlElement(name = "enable_sl_legacy_support")
    public String getEnableSlLegacySupport() {
        return enableSlLegacySupport;
    }

    public void setEnableSlLegacySupport(String enableSlLegacySupport) {
        this.enableSlLegacySupport = enableSlLegacySupport;
    }
    
    // This returns null until setMasterKey has been called, and in that case no master_key element
    // is written.
    @XmlElement(name = "master_key")
    public HASPMasterKey getMasterKey() {
        return master;
    }

    // Takes only the vendor ID and wraps it in a new HASPMasterKey, replacing any earlier one. The
    // result marshals as master_key containing a target_vendor element.
    public void setMasterKey(String vendorId) {
        master = new HASPMasterKey(vendorId);
    }    
}
