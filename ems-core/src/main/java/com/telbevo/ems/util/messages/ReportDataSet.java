package com.telbevo.ems.util.messages;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A report as the cloud service returns it: its name, the column names and the rows, each row
 * holding one value per column. The provisioning report is read back into this shape from its XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "reportName",
        "columns",
        "rows"
})
@XmlRootElement(name = "report_data_set")
public class ReportDataSet {
    @XmlElement(name = "report_name")
    private String reportName;
    @XmlElement(name = "column")
    private List<String> columns;
    @XmlElement(name = "row")
    private List<Row> rows;

    public String getReportName() {
        return reportName;
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<Row> getRows() {
        return rows;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Row {
        @XmlElement(name = "value")
        private List<String> values;

        public List<String> getValues() {
            return values;
        }
    }
}
