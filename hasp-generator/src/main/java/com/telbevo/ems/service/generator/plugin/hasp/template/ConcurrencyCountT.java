package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A concurrency count (a number or "Unlimited") as element text, with an optional action.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConcurrencyCount", propOrder = {
    "count"
})
public class ConcurrencyCountT {
	@XmlValue
	private String count;
	@XmlAttribute(name = "action")
	private String action;

	public void setCount(String count) {
		this.count = count;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
