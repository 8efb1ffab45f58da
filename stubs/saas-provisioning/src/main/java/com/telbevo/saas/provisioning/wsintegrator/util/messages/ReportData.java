// Stand-in for the cloud provisioning client library (not its maker's code): only what the SaaS plug-in calls.
package com.telbevo.saas.provisioning.wsintegrator.util.messages;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The result of a report: its name, its columns and its rows of values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "reportName", "columns", "rows" })
@XmlRootElement(name = "report_data_set")
public class ReportData {
	@XmlElement(name = "report_name")
	private String reportName;
	@XmlElement(name = "column")
	private List<String> columns = new ArrayList<String>();
	@XmlElement(name = "row")
	private List<Row> rows = new ArrayList<Row>();

	public ReportData() {
	}

	public ReportData(String reportName, List<String> columns) {
		this.reportName = reportName;
		this.columns.addAll(columns);
	}

	public void addRow(List<String> values) {
		Row row = new Row();
		row.values.addAll(values);
		rows.add(row);
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Row {
		@XmlElement(name = "value")
		private List<String> values = new ArrayList<String>();
	}
}
