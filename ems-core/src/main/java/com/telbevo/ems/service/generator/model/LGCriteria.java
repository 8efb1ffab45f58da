package com.telbevo.ems.service.generator.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The machine identifiers a custom clone protection checks, one name element each, and the
 * tolerance the license definition writes as its minimum.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGCriteria", propOrder = {
        "names",
        "tolerance"
})
public class LGCriteria {
    @XmlElement(name = "name")
    private List<String> names;
    @XmlElement(name = "tolerance")
    private Integer tolerance;

    public List<String> getNames() {
        return names;
    }

    public Integer getTolerance() {
        return tolerance;
    }
}
