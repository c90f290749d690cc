// Stand-in for the platform's DOM browser (XULRunner): an event of the browser widget.
package com.ibm.rcp.dombrowser.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class LocationEvent extends TypedEvent {

	public String location;
	public boolean top;
	public boolean doit;

	private static final long serialVersionUID = 1L;

	public LocationEvent(Widget widget) {
		super(widget);
	}
}
