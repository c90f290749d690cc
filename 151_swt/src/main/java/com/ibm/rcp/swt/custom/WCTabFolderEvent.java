/*
 * Event carrying the affected widget item, a doit flag and the rectangle where it occurred;
 * toString appends these fields to TypedEvent's description.
 */
package com.ibm.rcp.swt.custom;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class WCTabFolderEvent extends TypedEvent {
	public Widget item;
	public boolean doit;

	//rectangle where the event occurred
	public int x;
	public int y;
	public int width;
	public int height;

WCTabFolderEvent(Widget widget) {
	super(widget);
}
public String toString () {
	String string = super.toString ();
	// Inserts the fields before the closing brace.
	return string.substring (0, string.length() - 1) // remove trailing '}'
		+ " item=" + item
		+ " doit=" + doit
		+ " x=" + x
		+ " y=" + y
		+ " width=" + width
		+ " height=" + height + "}";
}
}
