/*
 * Carries a browser's status text to StatusTextListener callbacks in one public field, null until
 * it is set.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class StatusTextEvent extends TypedEvent {

	public String text;

	private static final long serialVersionUID = -6096865637598201152L;
	public StatusTextEvent(Widget widget) {
		super(widget);
	}
}
