/*
 * Plain holder for a generator request; each setter stores the given reference and the matching
 * getter returns it unchanged, with no copying, validation or defaults, so every field starts as
 * null.
 */
package com.telbevo.ems.service.generator;

import com.telbevo.ems.service.generator.model.LicenseGeneratorInput;
import com.telbevo.ems.service.generator.model.LicenseRevocationInput;

import java.util.List;

public class LicenseGeneratorRequestImpl implements LicenseGeneratorRequest {
	/**
	 * The list is kept as passed in, so later changes the caller makes to that list show up
	 * through getAction.
	 */
	private List<String> actionNames;
	private LicenseGeneratorInput licenseGeneratorInput;
	private LicenseRevocationInput licenseRevocationInput;
	private String inputXml;

	@Override
	public List<String> getAction() {
		return actionNames;
	}

	@Override
	public void setAction(List<String> actionNames) {
		this.actionNames = actionNames;
	}

	@Override
	public LicenseGeneratorInput getLicenseGeneratorInput() {
		return licenseGeneratorInput;
	}

	@Override
	public void setLicenseGeneratorInput(
			LicenseGeneratorInput licenseGeneratorInput) {
		this.licenseGeneratorInput = licenseGeneratorInput;
	}

	@Override
	public LicenseRevocationInput getLicenseRevocationInput() {
		return licenseRevocationInput;
	}

	@Override
	public void setLicenseRevocationInput(
			LicenseRevocationInput licenseRevocationInput) {
		this.licenseRevocationInput = licenseRevocationInput;
	}

	@Override
	public String getInputXml() {
		return inputXml;
	}

	@Override
	public void setInputXml(String inputXml) {
		this.inputXml = inputXml;
	}
}
