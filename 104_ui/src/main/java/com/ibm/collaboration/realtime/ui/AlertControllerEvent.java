package com.ibm.collaboration.realtime.ui;

/**
 * How an alert was closed, given to {@link AlertController2#alertClosed(AlertControllerEvent)}.
 */
public class AlertControllerEvent {

	/** How the alert was closed: 0 by the user, other codes by the window (4: the alert is shown again). */
	public int closeType;

	/** True when the alert's check box was selected at closing. */
	public boolean checked;

	public AlertControllerEvent(int closeType, boolean checked) {
		this.closeType = closeType;
		this.checked = checked;
	}
}
