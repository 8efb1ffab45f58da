/*
 * Maps the ems_licgen_output XML document through JAXB field access. It carries an aid and product
 * key as the input document does, and adds the returned information and a list of per-product
 * outputs. Elements are written in the order aid, product_key, returned_info, product.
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
        "returnedInfo",
        "productList",
})
@XmlRootElement(name = "ems_licgen_output")
public class LGOutput {
    @XmlElement(name = "aid")
    private String aid;
    @XmlElement(name = "product_key")
    private String productKey;
    @XmlElement(name = "returned_info")
    private LGReturnedInfo returnedInfo;
    // Repeated product elements map to list entries one for one, with no wrapper element. Each
    // entry is an LGProductOutput rather than the LGProduct used on input.
    @XmlElement(name = "product")
    private List<LGProductOutput> productList;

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

    public LGReturnedInfo getReturnedInfo() {
        return returnedInfo;
    }

    public void setReturnedInfo(LGReturnedInfo returnedInfo) {
        this.returnedInfo = returnedInfo;
    }

    public List<LGProductOutput> getProductList() {
        return productList;
    }

    public void setProductList(List<LGProductOutput> productList) {
        this.productList = productList;
    }

}
