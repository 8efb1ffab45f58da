/*
 * Per-action results of a generator run: string lists, byte-array lists and output XML, each
 * looked up by action name, plus one report data set for the whole response.
 */
package com.telbevo.ems.service.generator;

import com.telbevo.ems.util.messages.ReportDataSet;

import java.util.List;

public interface LicenseGeneratorResponse {

	public List<String> getResult(String actionName);

	public void setResult(String actionName, List<String> result);
	
	public void setResultAsByteArray(String actionName, List<byte[]> result);
	
	public List<byte[]> getResultAsByteArray(String actionName);
	
	public void clearResult();

	public String getOutputXml(String actionName);

	public void setOutputXml(String actionName, String xmlString);

	public ReportDataSet getReportDataSet();

	public void setReportDataSet(ReportDataSet reportDataSet);
}
