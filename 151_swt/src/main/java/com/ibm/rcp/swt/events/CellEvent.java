package com.ibm.rcp.swt.events;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * A mouse or selection event on one cell of a table: the underlying event, the column index, the
 * item (row) and the item's data.
 */
public class CellEvent {

	public Event event;

	public int column;

	public Widget item;

	public Object data;

	public CellEvent(Event event, int column, Widget item, Object data) {
		this.event = event;
		this.column = column;
		this.item = item;
		this.data = data;
	}
}
