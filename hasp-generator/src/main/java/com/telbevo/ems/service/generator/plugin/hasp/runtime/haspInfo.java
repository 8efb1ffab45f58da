/*
 * Root of the JAXB mapping for a haspscope document. Repeated hasp elements fill a list of
 * HaspTag, and repeated feature elements fill a list of FeatureTag, each with its own license
 * data.
 */
package com.telbevo.ems.service.generator.plugin.hasp.runtime;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement( name = "haspscope") 
public class haspInfo {
	@XmlElement(name="hasp") 
	private List<HaspTag> haspList;

	@XmlElement(name="feature") 
	private List<FeatureTag> featureList;


	/**
	 * The accessor names getHasp and getfeature differ from the field names. With field access,
	 * JAXB binds through the fields and uses neither name.
	 */
	public List<HaspTag> getHasp() {
		return haspList;
	}

	public void setHasp(List<HaspTag> haspList) {
		this.haspList = haspList;
	}

	public List<FeatureTag> getfeature() {
		return featureList;
	}

	public void setfeature(List<FeatureTag> featureList) {
		this.featureList = featureList;
	}



	

}
