/*
 * Describes one isv_memory entry: a file_id, an optional size and a list of memory segments as
 * child elements in that order, plus three separate attributes named attribute, action and attrib.
 * Field access binds everything, so size and segment still marshal under their field names even
 * without @XmlElement. Both constructors only fill the fields, and nothing validates the values.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "isv_memory", propOrder = { "fileId", "size", "segment" })
public class HASPIsvMemoryT
{

	// As a primitive int, file_id is always written, as 0 when never set, unlike the nullable
	// size, which is dropped when null.
	@XmlElement(name = "file_id")
	protected int fileId;
	protected Integer size;
	protected List<HASPMemorySegmentT> segment;
	@XmlAttribute(name = "attribute")
	protected String attribute;
	@XmlAttribute(name = "action")
	protected String action;
	@XmlAttribute(name = "attrib")
	protected String attrib;

	public HASPIsvMemoryT() {
		fileId = 0;
		size = null;
		segment = null;
		attribute = null;
		action = null;
		attrib = null;
	}
	// The byte argument widens to int, so only values from -128 to 127 can be passed here, while
	// setFileId accepts any int.
	public HASPIsvMemoryT( byte fileId, Integer size, List<HASPMemorySegmentT> segment, String attribute, String action, String attrib )
	{
		this.fileId = fileId;
		this.size = size;
		this.segment = segment;
		this.attribute = attribute;
		this.action = action;
		this.attrib = attrib;
	}

	public int getFileId()
	{
		return this.fileId;
	}

	public void setFileId( int fileId )
	{
		this.fileId = fileId;
	}

	public Integer getSize()
	{
		return this.size;
	}

	public void setSize( Integer size )
	{
		this.size = size;
	}

	public List<HASPMemorySegmentT> getSegment()
	{
		if( this.segment == null )
		{
			this.segment = new ArrayList<HASPMemorySegmentT>();
		}
		return this.segment;
	}

	public void setSegment( List<HASPMemorySegmentT> segment )
	{
		this.segment = segment;
	}

	public String getAttribute()
	{
		return this.attribute;
	}

	public void setAttribute( String attribute )
	{
		this.attribute = attribute;
	}

	public String getAction()
	{
		return this.action;
	}

	public void setAction( String action )
	{
		this.action = action;
	}

	public String getAttrib() {
		return this.attrib;
	}

	public void setAttrib( String attrib ) {
		this.attrib = attrib;
	}
}
