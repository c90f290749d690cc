package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Supplies the cells of one extension's columns. The column indexes it gets are relative to its
 * extension.
 */
public abstract class TableLabelProvider implements ITableLabelProvider {

	private boolean global = false;
	private DynamicTable table;
	private DynamicTableExtension ext;

	public void setGlobal(boolean global) {
		this.global = global;
	}

	public boolean isGlobal() {
		return global;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void dispose() {
	}

	/** Called by the table when the extension's columns are created. */
	public void setTable(DynamicTable table, DynamicTableExtension ext) {
		this.table = table;
		this.ext = ext;
	}

	public DynamicTable getTable() {
		return table;
	}

	public DynamicTableExtension getExtension() {
		return ext;
	}

	/** The table column of this extension's column at the relative index. */
	public TableColumn getColumn(int columnIndex) {
		return getTable().getColumn(ext, columnIndex);
	}

	/** The tool tip of a cell; none unless a provider gives one. */
	public String getColumnToolTipText(Object element, int columnIndex) {
		return null;
	}
}
