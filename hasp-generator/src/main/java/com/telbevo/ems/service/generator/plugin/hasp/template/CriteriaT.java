package com.telbevo.ems.service.generator.plugin.hasp.template;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The machine identifiers a custom clone protection checks, one name element each, and how many
 * of them must match.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "criteria", propOrder = { "names", "minimum" })
public class CriteriaT {
	@XmlElement(name = "name")
	private List<String> names;
	@XmlElement(name = "minimum")
	private Integer minimum;

	public void setNames(List<String> names) {
		this.names = names;
	}

	public void setMinimum(Integer minimum) {
		this.minimum = minimum;
	}
}
