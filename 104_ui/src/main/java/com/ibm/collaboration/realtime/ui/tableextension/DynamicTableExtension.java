package com.ibm.collaboration.realtime.ui.tableextension;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns, cell listeners and label provider one contributor adds to a {@link DynamicTable}.
 */
public class DynamicTableExtension {

	private List<DynamicTableColumn> columns;
	private List<TableCellSelectionListener> listeners;
	private TableLabelProvider provider;

	public void addColumn(DynamicTableColumn col) {
		if (columns == null)
			columns = new ArrayList<DynamicTableColumn>(2);
		columns.add(col);
	}

	public void addTableCellListener(TableCellSelectionListener listener) {
		if (listeners == null)
			listeners = new ArrayList<TableCellSelectionListener>(2);
		listeners.add(listener);
	}

	public void setLabelProvider(TableLabelProvider provider) {
		this.provider = provider;
	}

	public TableLabelProvider getLabelProvider() {
		return provider;
	}

	/** The added columns, or null when none were added. */
	public DynamicTableColumn[] getExtraColumns() {
		return columns == null ? null : columns.toArray(new DynamicTableColumn[columns.size()]);
	}

	/** The added listeners, or null when none were added. */
	public TableCellSelectionListener[] getTableCellListeners() {
		return listeners == null ? null : listeners.toArray(new TableCellSelectionListener[listeners.size()]);
	}

	public int getColumnCount() {
		return columns == null ? 0 : columns.size();
	}
}
