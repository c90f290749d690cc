package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.events.ICellListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cell listeners of a table, each for an event type, a column (-1 for every column) and
 * optionally the data of the rows it is for (null for every row).
 */
class CellListenerHashTable {

	private final List entries = new ArrayList();

	private static class Entry {
		final int column;
		final int eventType;
		final Object data;
		final ICellListener listener;

		Entry(int column, int eventType, Object data, ICellListener listener) {
			this.column = column;
			this.eventType = eventType;
			this.data = data;
			this.listener = listener;
		}
	}

	void addCellListener(int column, int eventType, Object data, ICellListener listener) {
		entries.add(new Entry(column, eventType, data, listener));
	}

	void remove(ICellListener listener) {
		for (Iterator it = entries.iterator(); it.hasNext();) {
			if (((Entry) it.next()).listener == listener) {
				it.remove();
			}
		}
	}

	boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * The listeners for an event of the type on a cell of the column whose row holds the data.
	 */
	ICellListener[] getCellListener(int column, Object data, int eventType) {
		List result = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			Entry e = (Entry) entries.get(i);
			if (e.eventType == eventType && (e.column == -1 || e.column == column)
					&& (e.data == null || e.data.equals(data))) {
				result.add(e.listener);
			}
		}
		return (ICellListener[]) result.toArray(new ICellListener[result.size()]);
	}
}
