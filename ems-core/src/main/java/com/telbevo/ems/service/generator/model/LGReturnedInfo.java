/*
 * Binds the returned_info part of the generator output through JAXB field access as two lists of
 * LGOutputData, with primary_output elements written before additional_output elements.
 */
package com.telbevo.ems.service.generator.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * There is no XmlRootElement, so this type is only marshalled or unmarshalled as a child element,
 * here of LGOutput. The empty type name makes its schema type anonymous.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "primaryOutputList",
        "additionalOutputList"
})

public class LGReturnedInfo {
    @XmlElement(name = "primary_output")
    private List<LGOutputData> primaryOutputList;
    @XmlElement(name = "additional_output")
    private List<LGOutputData> additionalOutputList;

    public List<LGOutputData> getPrimaryOutputList() {
        return primaryOutputList;
    }

    public void setPrimaryOutputList(List<LGOutputData> primaryOutputList) {
        this.primaryOutputList = primaryOutputList;
    }

    public List<LGOutputData> getAdditionalOutputList() {
        return additionalOutputList;
    }

    public void setAdditionalOutputList(List<LGOutputData> additionalOutputList) {
        this.additionalOutputList = additionalOutputList;
    }
}
