package com.ibm.rcp.swt.swidgets.table;

/**
 * The sort mark a column header shows.
 */
public enum SortIndicator {
	None, IsSortable, Ascending, Descending
}
