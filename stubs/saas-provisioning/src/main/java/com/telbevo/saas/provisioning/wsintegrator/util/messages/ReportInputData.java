// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import java.util.List;

/**
 * A report to run and its parameters.
 */
public class ReportInputData {
	private String reportName;
	private List<ReportParamAttribute> listOfParameter;

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public List<ReportParamAttribute> getListOfParameter() {
		return listOfParameter;
	}

	public void setListOfParameter(List<ReportParamAttribute> listOfParameter) {
		this.listOfParameter = listOfParameter;
	}
}
