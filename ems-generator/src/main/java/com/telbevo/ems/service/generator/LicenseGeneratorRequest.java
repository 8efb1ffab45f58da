/*
 * Request handed to a generator: the list of action names to run plus the generation input,
 * revocation input and raw request XML those actions work from.
 */
package com.telbevo.ems.service.generator;

import com.telbevo.ems.service.generator.model.LicenseGeneratorInput;
import com.telbevo.ems.service.generator.model.LicenseRevocationInput;

import java.util.List;

public interface LicenseGeneratorRequest {

	public List<String> getAction();

	public void setAction(List<String> actionNames);
	
	public LicenseGeneratorInput getLicenseGeneratorInput();
	
	public void setLicenseGeneratorInput(LicenseGeneratorInput licenseGeneratorInput);
	public void setLicenseRevocationInput(LicenseRevocationInput licenseRevocationInput);
	public LicenseRevocationInput getLicenseRevocationInput();

	public String getInputXml();
	
	public void setInputXml(String inputXml);
}
