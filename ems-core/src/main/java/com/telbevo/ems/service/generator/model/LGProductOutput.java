package com.telbevo.ems.service.generator.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A product element of ems_licgen_output. No generator fills it yet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LGProductOutput")
public class LGProductOutput {
}
