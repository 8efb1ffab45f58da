package com.telbevo.ems.service.generator.plugin.hasp;

/**
 * toString() of each constant is the action name that service matches, ignoring case. Renaming a
 * constant therefore changes the request string it accepts.
 */
public enum HASPLicenseGeneratorActions {

	/**
	 * validate license
	 */
	ValidateLicense,

	/**
	 * generate license
	 */
	GenerateLicense,

	/**
	 * validate license type
	 */
	ValidateLicenseType,

	/**
	 * get key types for hasp keys
	 */
	GetKeyTypes,

	/**
	 * get devices which can be locked to
	 */
	GetCapableDevices,

	/**
	 * decode c2v
	 */
	DecodeC2V,

	/**
	 * format key
	 */
	FormatKey,

	/**
	 * clear the Clone State for keys
	 */
	ClearClone,

	/**
	 * enable key
	 */
	EnableKey,

	/**
	 * clear time tampered state for keys
	 */
	ClearTimeTamper,

	/**
	 * get feature attributes for an enforcement type
	 */
	GetFeatureAttributesByEnforcementType,

	/**
	 * decrement count from Master Key
	 */
	DecrementCountFromMasterKey,

	/**
	 * vendor list
	 */
	VendorList,

	/**
	 * get license type
	 */
	GetLicenseType,

	/**
	 * check if this is unlock action
	 */
	IsUnlockedLicense,

	/**
	 *check if it is a redundant license
	 */
	IsRedundantLicense,

	/**
	 *get attribute list by lic version
	 */
	GetAttributeListByLicVersion,

	/**
	 *get exclude attribute list by lic version
	 */
	GetExcludeAttributeListByLicVersion, 

	/**
	 * read activation/expiration/count from Master Key
	 */
	GetMasterKeyInfo,
	
	/**
	 * Get the Licgen version
	 */
	GetVersion,
	
	/**
	 * Generate authorization file
	 */
	GenAuthorizationFile;

}
