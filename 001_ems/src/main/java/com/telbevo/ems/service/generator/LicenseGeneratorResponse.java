package com.telbevo.ems.service.generator;

import java.util.List;

/**
 * Holds generator results per license type. Every getter and setter takes the license type as its
 * key, so string results, byte results and output XML are kept separately for each type.
 */
public interface LicenseGeneratorResponse {
	/**
	 * Gets the result.
	 * 
	 * @return the result
	 */
	public List<String> getResult(String licenseType);

	/**
	 * Sets the result.
	 * 
	 * @param result
	 *            the new result
	 */
	public void setResult(String licenseType, List<String> result);

	/**
	 * Sets the result as byte array.
	 * 
	 * @param resultByteArray
	 *            the new result as byte array
	 */
	public void setResultAsByteArray(String licenseType, List<byte[]> resultByteArray);

	/**
	 * Gets the result as byte array.
	 * 
	 * @return the result as byte array
	 */
	public List<byte[]> getResultAsByteArray(String licenseType);
	
	/**
	 * Clear result.
	 */
	public void clearResult();
	
	/**
	 * Gets the OutputXml.
	 * 
	 * @return the result as String
	 */
	public String getOutputXml(String licenseType);
	
	/**
	 * Sets the OutputXml.
	 * 
	 * @param outputXml
	 *            the new result
	 */
	public void setOutputXml(String licenseType, String outputXml);

}
