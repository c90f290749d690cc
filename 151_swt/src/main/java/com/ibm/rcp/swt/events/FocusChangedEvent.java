package com.ibm.rcp.swt.events;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Widget;

/**
 * Sent when the focus moves to another item of a table: the table, the newly focused item and its
 * bounds.
 */
public class FocusChangedEvent {

	public Widget widget;

	public Widget item;

	public Rectangle bounds;

	public FocusChangedEvent(Widget widget, Widget item, Rectangle bounds) {
		this.widget = widget;
		this.item = item;
		this.bounds = bounds;
	}
}
