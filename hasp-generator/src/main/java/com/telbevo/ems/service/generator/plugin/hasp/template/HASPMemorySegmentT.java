package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A run of memory bytes: where it starts and its content in Base64.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "segment", propOrder = { "offset", "content" })
public class HASPMemorySegmentT {
	@XmlElement(name = "offset")
	private Integer offset;
	@XmlElement(name = "content")
	private String content;

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
