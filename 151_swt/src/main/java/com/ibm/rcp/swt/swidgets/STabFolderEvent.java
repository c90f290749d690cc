/*
 * Event type carrying a widget, an affected item, a detail code, a doit flag and a rectangle for
 * tab folder notifications.
 */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class STabFolderEvent extends TypedEvent {
	
	private static final long serialVersionUID = -8610782527992301153L;
	
	public Widget item;
	public int detail;
	public boolean doit;
	public int x, y, width, height;

	STabFolderEvent(Widget widget) {
		super(widget);	
	}

	public String toString () {
		String string = super.toString ();
		// Drops the last character of the inherited string so the extra fields land inside its
		// closing brace.
		return string.substring (0, string.length () - 1) +
			" item=" + item +
			" doit=" + doit +
			" x=" + x +
			" y=" + y +
			" width=" + width +
			" height=" + height +
			"}";
	}

}
