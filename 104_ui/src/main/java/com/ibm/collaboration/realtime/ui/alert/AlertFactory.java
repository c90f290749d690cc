package com.ibm.collaboration.realtime.ui.alert;

/**
 * Makes the data of alerts.
 */
public class AlertFactory {

	private AlertFactory() {
	}

	/** New, empty alert data. */
	public static AlertOptions createAlertOptions() {
		return new AlertOptions();
	}
}
