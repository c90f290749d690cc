package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.widgets.Event;

/**
 * Decides the margin statuses of an item (event.item) when they are first shown or change; null
 * keeps the current ones.
 */
public interface IStatusChangeListener {

	public TableMarginStatus[] StatusChanged(Event event);
}
