/*
 * Binds a rehost root element with one value child for each string in the list. setRehostType
 * stores the list it is given directly as the field.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "rehost")
public class HASPRehostListT {

	@XmlElement(name = "value")
	private List<String> rehostValue;

	public List<String> getRehostValue() {
		return rehostValue;
	}
	public void setRehostType(List<String> rehostList) {
		this.rehostValue = rehostList;
	}
}
