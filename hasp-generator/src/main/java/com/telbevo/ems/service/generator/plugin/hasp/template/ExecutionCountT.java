/*
 * Models an element whose text content is a number and which carries an action attribute. Nested
 * in the license properties, it comes out as an execution_count element with, for example, 5 as
 * its text.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExecutionCount", propOrder = {
    "executionCount"
})
public class ExecutionCountT {
	// Because this is a primitive int, the value is never absent: an instance whose count was
	// never set marshals as 0.
	@XmlValue
	private int executionCount;
	@XmlAttribute(name = "action")
	private String action;
	
	public int getExecutionCount() {
		return executionCount;
	}
	public void setExecutionCount(int executionCount) {
		this.executionCount = executionCount;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
}
