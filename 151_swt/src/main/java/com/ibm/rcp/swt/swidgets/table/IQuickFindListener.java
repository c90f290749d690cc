package com.ibm.rcp.swt.swidgets.table;

/**
 * Told of the text typed into a table to find an item.
 */
public interface IQuickFindListener {

	public void quickFind(String text);
}
