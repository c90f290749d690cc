/*
 * Carries a location change to LocationListener callbacks as three public fields: the location
 * string plus top and doit flags, which default to false.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class LocationEvent extends TypedEvent {
	
	public String location;
	public boolean top;
	public boolean doit;

	private static final long serialVersionUID = -3784390018289586930L;

	public LocationEvent(Widget widget) {
		super(widget);
	}
}
