package com.telbevo.ems.service.generator.plugin.saas;

import com.telbevo.ems.service.generator.model.LicenseGeneratorInput;
import com.telbevo.saas.provisioning.wsintegrator.util.MachineRegAction;

/**
 * Input of a machine registration: the entitlement as JSON (holding its "eid"), the tenant, the
 * machine's fingerprint and whether to register or unregister it.
 */
public class SAASLicenseGeneratorInput implements LicenseGeneratorInput {
	private final Object entitlementJSON;
	private final String tenantName;
	private final String machineFingerprint;
	private final MachineRegAction machineRegAction;

	public SAASLicenseGeneratorInput(Object entitlementJSON, String tenantName, String machineFingerprint,
			MachineRegAction machineRegAction) {
		this.entitlementJSON = entitlementJSON;
		this.tenantName = tenantName;
		this.machineFingerprint = machineFingerprint;
		this.machineRegAction = machineRegAction;
	}

	public Object getEntitlementJSON() {
		return entitlementJSON;
	}

	public String getTenantName() {
		return tenantName;
	}

	public String getMachineFingerprint() {
		return machineFingerprint;
	}

	public MachineRegAction getMachineRegAction() {
		return machineRegAction;
	}
}
