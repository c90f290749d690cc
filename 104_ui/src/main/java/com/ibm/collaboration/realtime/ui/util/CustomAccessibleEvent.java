package com.ibm.collaboration.realtime.ui.util;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.widgets.Control;

/**
 * Tells screen readers that a control's accessible name changed, so they read it again (e.g. the
 * selected row of a table or the help of a field that got focus).
 */
public class CustomAccessibleEvent {

	private CustomAccessibleEvent() {
	}

	/**
	 * Sends the notification for the control. The event and object ids are those of the
	 * platform's own notification; through SWT it goes out as a focus event on the control, which
	 * makes screen readers ask for its name again.
	 */
	public static void notifyEvent(Control control, int eventId, int objectId) {
		if (control == null || control.isDisposed())
			return;
		control.getAccessible().setFocus(ACC.CHILDID_SELF);
	}
}
