// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

/**
 * The contract whose active machines are listed.
 */
public class ActiveStationInputInfo {
	private String activeStationInput;

	public String getActiveStationInput() {
		return activeStationInput;
	}

	public void setActiveStationInput(String activeStationInput) {
		this.activeStationInput = activeStationInput;
	}
}
