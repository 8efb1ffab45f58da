package com.telbevo.ems.service.generator.plugin.hasp.runtime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A hasp element of the runtime's key list: the key's id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class HaspTag {
	@XmlAttribute
	private String id;

	public String getId() {
		return id;
	}
}
