/*
 * Carries contract details as four plain-text child elements, marshalled in the fixed propOrder
 * sequence issued_to, issuer, issued_on, agreement. The empty type name makes it an anonymous XML
 * type tied to its containing element. Every value is a String, so no format is checked here, and
 * any null field is left out of the output.
 */
package com.telbevo.ems.service.generator.plugin.hasp.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "issuedTo", "issuer", "issuedOn", "agreement" })
public class HASPContractInfo
{

	@XmlElement(name = "issued_to")
	private String issuedTo;
	@XmlElement(name = "issuer")
	private String issuer;
	@XmlElement(name = "issued_on")
	private String issuedOn;
	@XmlElement(name = "agreement")
	private String agreement;

	public String getIssuedTo() {
		return issuedTo;
	}

	public void setIssuedTo(String issuedTo) {
		this.issuedTo = issuedTo;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getIssuedOn() {
		return issuedOn;
	}

	public void setIssuedOn(String issuedOn) {
		this.issuedOn = issuedOn;
	}

	public String getAgreement() {
		return agreement;
	}

	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}

}
