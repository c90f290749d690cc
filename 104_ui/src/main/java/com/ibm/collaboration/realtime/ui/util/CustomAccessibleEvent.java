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
	 * makes screen readers ask for its name again, once the control's thread gets to it.
	 */
	public static void notifyEvent(final Control control, int eventId, int objectId) {
		if (control == null || control.isDisposed())
			return;
		// Callers may be on another thread (a meeting's chat announces each new line from its
		// notification thread); the control is reached on its own.
		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!control.isDisposed())
					control.getAccessible().setFocus(ACC.CHILDID_SELF);
			}
		});
	}
}
