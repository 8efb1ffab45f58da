// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import java.util.List;

/**
 * Several entitlement fingerprints at once.
 */
public class FingerPrintForEntitlementList {
	private List<FingerPrintForEntitlement> listOfFingerPrintForEntitlement;

	public List<FingerPrintForEntitlement> getListOfFingerPrintForEntitlement() {
		return listOfFingerPrintForEntitlement;
	}

	public void setListOfFingerPrintForEntitlement(List<FingerPrintForEntitlement> listOfFingerPrintForEntitlement) {
		this.listOfFingerPrintForEntitlement = listOfFingerPrintForEntitlement;
	}
}
