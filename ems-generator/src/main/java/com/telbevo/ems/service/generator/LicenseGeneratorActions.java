/*
 * Fixed set of action names a generator can be asked to run, covering validation, generation,
 * revocation, key handling and fingerprints. Requests carry actions as plain strings, and the
 * response stores them lowercased, so the mixed casing here does not affect lookups there.
 */
package com.telbevo.ems.service.generator;

public enum LicenseGeneratorActions {
	ValidateLicense,
	ValidateLicenseType,
	GenerateLicense,
	VendorList,
	CreateStandaloneRevocationRequest,
	GetStandaloneRevocationInput,
	VerifyStandaloneRevocation,
	GetStandaloneRevocationVerificationOutput,
	GetStandaloneRevocationOutput,
	GetStandaloneRevokedLicenses,
	GetNetworkRevocationOutput,
	VerifyNetworkRevocationOutput,
	GetLicenseType,
	IsUnlockedLicense,
	IsRedundantLicense,
	GetAttributeListByLicVersion,
	GetExcludeAttributeListByLicVersion,
	CreateNetworkRevocationRequest,
	GetLicenseLocks,
	GetKeyTypes,
	GetCapableDevices,
	DecodeC2V,
	FormatKey,
	ClearClone,
	EnableKey,
	ClearTimeTamper,
	GetFeatureAttributesByEnforcementType,
	DecrementCountFromMasterKey,
	GetMasterKeyInfo,
	addFingerprint,
	deleteFingerprint,
	retrieveFingerprint,
	GenAuthorizationFile
}
