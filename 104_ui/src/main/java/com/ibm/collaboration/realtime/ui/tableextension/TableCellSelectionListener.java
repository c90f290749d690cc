package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.swt.widgets.Listener;

/**
 * Told when a cell of its column is chosen (clicked, or space/enter on the table cursor). The
 * column index is first relative to the listener's extension; the table makes it absolute once,
 * when the extension's columns are created.
 */
public abstract class TableCellSelectionListener implements Listener {

	private int columnIndex;
	private boolean reindexed;

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/** True once the column index was made absolute. */
	public boolean isReindexed() {
		return reindexed;
	}

	public void setReindexed(boolean reindexed) {
		this.reindexed = reindexed;
	}
}
