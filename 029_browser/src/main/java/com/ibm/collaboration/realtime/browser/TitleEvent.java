/*
 * Carries a page title to TitleListener callbacks in one public field, which stays null until it
 * is set.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class TitleEvent extends TypedEvent {

	private static final long serialVersionUID = -5958180462045938755L;

	public String title;

	public TitleEvent(Widget widget) {
		super(widget);
	}
	
}
