/*
 * Carries one date string and one action string into the marshalled template. Field access lets
 * JAXB read the private fields directly, so the setters are the only way callers fill them.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An expiration date as element text, with an optional action.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExpiryDate", propOrder = {
    "expiryDate"
})
public class ExpiryDateT {
	@XmlValue
	private String expiryDate;
	// A null action leaves the attribute off the element.
	@XmlAttribute(name = "action")
	private String action;

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
