// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

/**
 * A machine fingerprint of an entitlement: <fingerprint contract_id="K">value</fingerprint>.
 */
public class FingerPrintForEntitlement {
	private String fingerprintXML;

	public String getFingerprintXML() {
		return fingerprintXML;
	}

	public void setFingerprintXML(String fingerprintXML) {
		this.fingerprintXML = fingerprintXML;
	}
}
