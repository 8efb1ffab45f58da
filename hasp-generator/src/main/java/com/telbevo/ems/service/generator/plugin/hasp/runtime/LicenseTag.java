/*
 * Maps the license element inside a feature for JAXB. Each field is a child element of the same
 * name, because no @XmlElement gives another name. All four values stay as plain strings, with no
 * parsing into numbers or dates, and an absent element leaves its field null. Access is by field,
 * so the accessors play no part in binding.
 */
package com.telbevo.ems.service.generator.plugin.hasp.runtime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="")
public class LicenseTag {
	
 
	@XmlElement
	private String license_type;
	
	@XmlElement
	private String time_start;
	
	@XmlElement
	private String total_time;
	
	@XmlElement
	private String exp_date;
	
	public String getLicense_type() {
		return license_type;
	}
	public void setLicense_type(String license_type) {
		this.license_type = license_type;
	}
	public String getTime_start() {
		return time_start;
	}
	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}
	public String getTotal_time() {
		return total_time;
	}
	public void setTotal_time(String total_time) {
		this.total_time = total_time;
	}
	public String getExp_date() {
		return exp_date;
	}
	public void setExp_date(String exp_date) {
		this.exp_date = exp_date;
	}

	
	
	

}
