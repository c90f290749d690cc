/*
 * Carries load progress to ProgressListener callbacks as two public int counters, current and
 * total, both zero until set.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class ProgressEvent extends TypedEvent {

	public int current;
	public int total;

	private static final long serialVersionUID = -1867307319554002096L;

	public ProgressEvent(Widget widget) {
		super(widget);
	}
}
