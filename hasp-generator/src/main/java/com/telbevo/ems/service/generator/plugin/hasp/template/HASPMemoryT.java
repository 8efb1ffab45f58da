package com.telbevo.ems.service.generator.plugin.hasp.template;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains information regarding memory data within this license.
 * <p>
 * Java class for memory element declaration.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "roMemory", "rwMemory" })
@XmlRootElement(name = "memory")
public class HASPMemoryT
{
	// Each list entry becomes its own ro_memory_segment element. Per propOrder, read-only segments
	// are written before read/write ones. The getters return null when nothing was set; no empty
	// list is created.
	@XmlElement(name = "ro_memory_segment")
	private List<HASPMemorySegmentT> roMemory;
	@XmlElement(name = "rw_memory_segment")
	private List<HASPMemorySegmentT> rwMemory;

	/**
	 * @return The read only memory.
	 */
	public List<HASPMemorySegmentT> getRoMemory()
	{
		return roMemory;
	}

	public void setRoMemory( List<HASPMemorySegmentT> roMemory )
	{
		this.roMemory = roMemory;
	}

	/**
	 * @return The read/write memory.
	 */
	public List<HASPMemorySegmentT> getRwMemory()
	{
		return rwMemory;
	}

	public void setRwMemory( List<HASPMemorySegmentT> rwMemory )
	{
		this.rwMemory = rwMemory;
	}

}
