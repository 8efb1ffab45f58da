/*
 * Keeps each kind of result in its own map keyed by the lowercased action name, so
 * "GenerateLicense" and "generatelicense" reach the same entry. Getters given a null name return
 * the entry of whichever key the HashMap yields first, which is only predictable when a single
 * action is stored.
 */
package com.telbevo.ems.service.generator;

import com.telbevo.ems.util.messages.ReportDataSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenseGeneratorResponseImpl implements LicenseGeneratorResponse {
	/**
	 * Keys are always lowercased on write; a null action name passed to any setter throws
	 * NullPointerException from toLowerCase.
	 */
	private Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
	private Map<String, List<byte[]>> resultAsByteArrayMap = new HashMap<String, List<byte[]>>();
	private Map<String, String> outputMap = new HashMap<String, String>();
	private ReportDataSet reportDataSet;

	@Override
	public List<String> getResult(String actionName) {
		List<String> returnValues = null;
		// An empty map gives null either way, and a name that was never set also gives null.
		if (actionName == null && resultMap.keySet().size() > 0) {
			returnValues = resultMap.get(resultMap.keySet().toArray()[0]);
		} else if (actionName != null && resultMap.keySet().size() > 0) {
			returnValues = resultMap.get(actionName.toLowerCase());
		}

		return returnValues;
	}

	@Override
	public void setResult(String actionName, List<String> result) {
		resultMap.put(actionName.toLowerCase(), result);
	}

	@Override
	public void clearResult() {
		resultMap.clear();
	}

	@Override
	public void setResultAsByteArray(String actionName, List<byte[]> result) {
		resultAsByteArrayMap.put(actionName.toLowerCase(), result);
	}

	@Override
	public List<byte[]> getResultAsByteArray(String actionName) {
		List<byte[]> returnValues = null;
		if (actionName == null && resultAsByteArrayMap.keySet().size() > 0) {
			returnValues = resultAsByteArrayMap
					.get(resultAsByteArrayMap.keySet().toArray()[0]);
		} else if (actionName != null && resultAsByteArrayMap.keySet().size() > 0) {
			returnValues = resultAsByteArrayMap.get(actionName.toLowerCase());
		}

		return returnValues;
	}

	@Override
	public String getOutputXml(String actionName) {
		String xmlString = null;
		// Same lookup rule as getResult: lowercase the given name, or take the first key when the
		// name is null.
		if (actionName == null && outputMap.keySet().size() > 0) {
			xmlString = outputMap.get(outputMap.keySet().toArray()[0]);
		} else if (actionName != null && outputMap.keySet().size() > 0) {
			xmlString = outputMap.get(actionName.toLowerCase());
		}

		return xmlString;
	}

	@Override
	public void setOutputXml(String actionName, String xmlString) {
		outputMap.put(actionName.toLowerCase(), xmlString);
	}

	@Override
	public ReportDataSet getReportDataSet() {
		return reportDataSet;
	}

	@Override
	public void setReportDataSet(ReportDataSet reportDataSet) {
		this.reportDataSet = reportDataSet;
	}
}
