/*
 * Defines 35 operation names for the SaaS license generator plugin as a plain enum with no fields
 * or methods, so each operation is identified only by its constant.
 */
package com.telbevo.ems.service.generator.plugin.saas;

/**
 * valueOf looks constants up by exact, case-sensitive name, and ordinal() follows declaration
 * order, so renaming or inserting a constant changes both.
 */
public enum SAASLicenseGeneratorActions {
  	ValidateLicense,
	ValidateServiceAgreement,
	ValidateContractData,
	GenerateLicense,
	UpdateStatusOfContract,
	UpdateStateofContractLineItem,
	AddEnterpriseIdentities,
	RemoveEnterpriseIdentity,
	UpdateEnterpriseIdentity,
	RetrieveContractStatus,
	RetrieveContractLineItemStatus,
	RetrieveLicenseState,
	RetrieveEnterpriseIdentities,
  RetrieveUsageLog,
  ValidateLicenseType,
  RetrieveUsageBill,
	RetrieveCurrentSessionData,
	RetrieveUsageStatus,
	RemoveCurrentSessions,
	RegisterMachineWithEntitlement,
	RetrieveReportData,

	/**
	 * The blank lines only group constants visually; ordinals run on across them, so
	 * UpdateFeatureName has ordinal 21.
	 */
	UpdateFeatureName,
	AddMachineFingerprintForCustomer,
	RetrieveMachineFinegerprintsForCustomer,
	RetrieveRegisteredFingerPrint,
	DeleteMachineFinegerprintsForCustomer,
	AddMachineFingerprintForPC,
	RetrieveMachineFinegerprintsForPC,
	DeleteMachineFinegerprintsForPC,

	ModifyContainerWithDelta,
    RetrieveActiveMachineForPC,
	DeleteActiveMachineForPC,
	DeleteMachineFinegerprintListForPC,

	RetrieveMachineFinegerprintsForPCUI,
	RetrieveCurrentRegisteredFinegerprintsForPC
}
