package com.telbevo.ems.service.generator;

import com.telbevo.ems.util.EMSException;

import java.util.List;

/**
 * Lifecycle: init runs before any service call and destroy at shutdown; service receives both the
 * request and the response object it fills.
 */
public interface LicenseGenerator {

	/**
	 * On start of the generator, this method will be called.
	 */
	public void init() throws EMSException;

	/**
	 * On shutdown of the generator, this method will be called.
	 */
	public void destroy();

	/**
	 * This is the major processor call. This method will be called with the
	 * entire xml request.
	 */
	public String service(LicenseGeneratorRequest request,
			LicenseGeneratorResponse response) throws EMSException;

	public List<String> listActions();

	public String getVendorName();

	public String getVersion();

	public String getGeneratorName();

}
