package com.ibm.collaboration.realtime.ui;

/**
 * Told by an alert window when the alert it shows was closed.
 */
public interface AlertController {

	/** The alert was closed. */
	public void alertClosed();
}
