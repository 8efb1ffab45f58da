/*
 * Binds the vendor_id element of the generator input through JAXB field access: an external and an
 * internal vendor code, a vendor id and a list of property elements.
 */
package com.telbevo.ems.service.generator.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGVendorId", propOrder = {
        "vendorCodeExternal",
        "vendorCodeInternal",
        "vendorId",
        "vendorProperty"
})
public class LGVendorId {
    @XmlElement(name = "vendor_code_external")
    private String vendorCodeExternal;
    @XmlElement(name = "vendor_code_internal")
    private String vendorCodeInternal;
    @XmlElement(name = "vendor_id")
    private String vendorId;
    // Each property element becomes one LGVendorProperty entry. The propOrder list names this
    // field as vendorProperty, not by its XML name. The getProperty and setProperty names differ
    // from the field name, but this does not matter because JAXB binds fields here, not accessors.
    @XmlElement(name = "property")
    private List<LGVendorProperty> vendorProperty;


    public String getVendorCodeExternal() {
        return vendorCodeExternal;
    }

    public void setVendorCodeExternal(String vendorCodeExternal) {
        this.vendorCodeExternal = vendorCodeExternal;
    }

    public String getVendorCodeInternal() {
        return vendorCodeInternal;
    }

    public void setVendorCodeInternal(String vendorCodeInternal) {
        this.vendorCodeInternal = vendorCodeInternal;
    }

    public List<LGVendorProperty> getProperty() {
        return vendorProperty;
    }

    public void setProperty(List<LGVendorProperty> vendorProperty) {
        this.vendorProperty = vendorProperty;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

}
