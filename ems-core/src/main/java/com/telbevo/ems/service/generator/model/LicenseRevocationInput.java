/*
 * Carries the inputs for revoking licenses as a plain bean with no XML binding: the licenses, a
 * standalone revocation ticket as raw bytes, a list of network revocation tickets, enforcement
 * data, a license type, an rid and a revocation map.
 */
package com.telbevo.ems.service.generator.model;

import java.util.List;
import java.util.Map;

public class LicenseRevocationInput {
	private List<String> licenses;

	private byte[] standaloneRevocationTicket;

	private List<NetworkRevocationTicket> networkRevocationTickets;
	
	private String enforcementData;
	
	private int licType;
	
	private String rid;
	
	/**
	 * This is a raw Map, so keys and values come back as unchecked Objects that callers must cast.
	 */
	private Map revocationJSON;

	public List<String> getLicenses() {
		return licenses;
	}

	public void setLicenses(List<String> licenses) {
		this.licenses = licenses;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its bytes changes the ticket held
	 * here.
	 */
	public byte[] getStandaloneRevocationTicket() {
		return standaloneRevocationTicket;
	}

	public void setStandaloneRevocationTicket(byte[] standaloneRevocationTicket) {
		this.standaloneRevocationTicket = standaloneRevocationTicket;
	}

	public List<NetworkRevocationTicket> getNetworkRevocationTickets() {
		return networkRevocationTickets;
	}

	public void setNetworkRevocationTickets(List<NetworkRevocationTicket> networkRevocationTickets) {
		this.networkRevocationTickets = networkRevocationTickets;
	}

	public int getLicType() {
		return licType;
	}

	public void setLicType(int licType) {
		this.licType = licType;
	}

	public String getEnforcementData() {
		return enforcementData;
	}

	public void setEnforcementData(String enforcementData) {
		this.enforcementData = enforcementData;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public Map getRevocationJSON() {
		return revocationJSON;
	}

	public void setRevocationJSON(Map revocationJSON) {
		this.revocationJSON = revocationJSON;
	}
	
	
}
