/*
 * Root object that JAXB marshals into the license document. Acknowledgement request, enforcement
 * type and a nested HASPProduct are written as elements in propOrder sequence, while the schema
 * version and two namespace declarations go on the root as attributes. The caller must set each
 * field, because nothing here fills defaults such as the HASPConstants values.
 */
package com.telbevo.ems.service.generator.plugin.hasp;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "", propOrder = { "acknowledgement_request",
		"enforcement_type", "product" })
@XmlRootElement(name = "sentinel_hasp:license")
public class HASPLicenseTemplate {

	private String acknowledgement_request;
	private String enforcement_type;
	private HASPProduct product;

	private String schema_version;
	private String xmlns_xsi;
	private String xmlns_sentinel_hasp;

	@XmlElement
	public String getAcknowledgement_request() {
		return acknowledgement_request;
	}

	public void setAcknowledgement_request(String acknowledgement_request) {
		this.acknowledgement_request = acknowledgement_request;
	}

	@XmlElement
	public String getEnforcement_type() {
		return enforcement_type;
	}

	public void setEnforcement_type(String enforcement_type) {
		this.enforcement_type = enforcement_type;
	}

	@XmlElement
	public HASPProduct getProduct() {
		return product;
	}

	public void setProduct(HASPProduct product) {
		this.product = product;
	}

	@XmlAttribute(name = "schema_version")
	public String getSchema_version() {
		return schema_version;
	}

	public void setSchema_version(String schema_version) {
		this.schema_version = schema_version;
	}

	@XmlAttribute(name = "xmlns:xsi")
	public String getXmlns_xsi() {
		return xmlns_xsi;
	}

	public void setXmlns_xsi(String xmlns_xsi) {
		this.xmlns_xsi = xmlns_xsi;
	}

	@XmlAttribute(name = "xmlns:sentinel_hasp")
	public String getXmlns_sentinel_hasp() {
		return xmlns_sentinel_hasp;
	}

	public void setXmlns_sentinel_hasp(String xmlns_sentinel_hasp) {
		this.xmlns_sentinel_hasp = xmlns_sentinel_hasp;
	}

}
