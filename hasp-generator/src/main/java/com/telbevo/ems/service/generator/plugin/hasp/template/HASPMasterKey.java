/*
 * Wraps a single vendor ID so that it marshals as a target_vendor child of the enclosing element.
 * The value is fixed at construction because there is no setter.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "target_vendor", propOrder = { "vendorId" })
public class HASPMasterKey
{
	@XmlElement(name = "target_vendor")
	private String vendorId;

	public HASPMasterKey( String vendorId ) {
		this.vendorId = vendorId;
	}

	/**
	 * @return The target vendor ID.
	 */
	public String getVendorId()
	{
		return vendorId;
	}
}
