package com.ibm.rcp.swt.swidgets.table;

/**
 * Margins around a control shown in a table cell.
 */
public class ControlLayoutData {

	public int topMargin;

	public int bottomMargin;

	public int leftMargin;

	public int rightMargin;
}
