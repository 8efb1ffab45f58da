/*
 * Describes rehost settings as a single type child element holding a string, with an action
 * attribute on the enclosing element, bound through field access. Either part is omitted from the
 * output when null.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "rehostType" })
public class HASPRehostT
{
	@XmlElement(name = "type")
	private String rehostType;
	@XmlAttribute(name = "action")
	private String action;

	public String getRehostType() {
		return rehostType;
	}
	public void setRehostType(String rehostType) {
		this.rehostType = rehostType;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
}
