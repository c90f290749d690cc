package com.ibm.collaboration.realtime.ui;

/**
 * An {@link AlertController} that also learns how the alert was closed and the state of its
 * check box.
 */
public interface AlertController2 extends AlertController {

	/** The alert was closed; the event tells how. */
	public void alertClosed(AlertControllerEvent event);

	/** The listener of the alert window this controller drives. */
	public void setAlertListener(AlertListener listener);
}
