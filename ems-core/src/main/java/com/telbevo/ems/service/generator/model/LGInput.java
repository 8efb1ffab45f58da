/*
 * Maps the ems_licgen_input XML document to Java through JAXB: an aid, a product key, vendor and
 * customer details, license attributes, a list of products and dynamic memory data. Field access
 * means JAXB reads and writes the private fields directly, so the getters and setters play no part
 * in binding. The propOrder list fixes the order in which child elements are written.
 */
package com.telbevo.ems.service.generator.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "aid",
        "productKey",
        "vendorId",
        "customer",
        "licenseAttributes",
        "productList",
        "dynamicMemory"
})
@XmlRootElement(name = "ems_licgen_input")
public class LGInput {
    @XmlElement(name = "aid")
    private String aid;
    @XmlElement(name = "product_key")
    private String productKey;
    @XmlElement(name = "vendor_id")
    private LGVendorId vendorId;
    // Only unmarshalling fills this field, since no setter exists for it; dynamicMemory works the
    // same way.
    @XmlElement(name = "customer")
    private LGCustomer customer;
    @XmlElement(name = "license_attributes")
    private LGLicenseAttributes licenseAttributes;
    // Each repeated product element becomes one list entry, and there is no wrapping element
    // around them.
    @XmlElement(name = "product")
    private List<LGProduct> productList;
    @XmlElement(name = "dynamic_memory")
    private LGDynamicMemory dynamicMemory;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public LGVendorId getVendorId() {
        return vendorId;
    }

    public void setVendorId(LGVendorId vendorId) {
        this.vendorId = vendorId;
    }

    public LGCustomer getCustomer() {
        return customer;
    }

    public LGLicenseAttributes getLicenseAttributes() {
        return licenseAttributes;
    }

    public void setLicenseAttributes(LGLicenseAttributes licenseAttributes) {
        this.licenseAttributes = licenseAttributes;
    }

    public List<LGProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<LGProduct> productList) {
        this.productList = productList;
    }

    public LGDynamicMemory getDynamicMemory() {
        return dynamicMemory;
    }
}
