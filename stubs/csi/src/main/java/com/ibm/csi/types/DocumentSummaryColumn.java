// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

/** The value one document shows in one column of a folder. */
public class DocumentSummaryColumn {

	private String columnValue = ""; //$NON-NLS-1$

	public String getColumnValue() {
		return columnValue;
	}

	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue == null ? "" : columnValue; //$NON-NLS-1$
	}
}
