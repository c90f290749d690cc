package com.ibm.rcp.realtime.alerts;

import com.ibm.collaboration.realtime.ui.alert.AlertOptions;

import org.eclipse.swt.widgets.Shell;

/**
 * A pop-up alert: what it shows ({@link AlertOptions}) and how ({@link AlertSettingsData}).
 * Windows named in the alert settings extend this class and have a constructor without
 * arguments (see {@link com.ibm.rcp.realtime.alerts.ui.AlertWindowFactory}).
 */
public abstract class AlertWindow {

	protected AlertOptions alertData;

	protected AlertSettingsData alertSettingsData;

	public void setAlertData(AlertOptions alertData) {
		this.alertData = alertData;
	}

	public void setAlertSettingsData(AlertSettingsData alertSettingsData) {
		this.alertSettingsData = alertSettingsData;
	}

	public AlertSettingsData getAlertSettingsData() {
		return alertSettingsData;
	}

	/** The shell of the alert; null before {@link #alert()}. */
	public abstract Shell getAlertShell();

	/** Opens the alert. */
	public abstract void alert();

	/** Closes the alert. */
	public abstract void closeAlert();
}
