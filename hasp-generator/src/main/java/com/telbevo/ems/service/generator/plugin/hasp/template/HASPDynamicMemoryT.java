/*
 * Wraps a list of isv_memory entries for the dynamic_resource element, and each list item marshals
 * as one isv_memory child.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dynamic_resource", propOrder = { "isvMemory" })
public class HASPDynamicMemoryT
{

	@XmlElement(name = "isv_memory")
	protected List<HASPIsvMemoryT> isvMemory;

	public HASPDynamicMemoryT() {
		isvMemory = null;
	}

	public HASPDynamicMemoryT( List<HASPIsvMemoryT> isvMemory )
	{
		this.isvMemory = isvMemory;
	}

	// Creates the list on first access, so callers can add entries straight to the returned list,
	// which is the field itself. A null list and an empty list both yield no isv_memory children.
	public List<HASPIsvMemoryT> getIsvMemory()
	{
		if( isvMemory == null )
		{
			isvMemory = new ArrayList<HASPIsvMemoryT>();
		}
		return this.isvMemory;
	}

	public void setIsvMemory( List<HASPIsvMemoryT> isvMemory )
	{
		this.isvMemory = isvMemory;
	}

}
