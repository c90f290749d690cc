/*
 * Shows an AlertManagerPreferencePage built around the given notification preference and, on OK,
 * copies that page's widget states into the supplied AlertSettingsData. setAlertSettingsData must
 * be called before the dialog opens, because the title and the page contents are taken from that
 * object when the shell and the dialog area are created.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AlertSettingsDialog extends Dialog {

	private final AlertManagerPreferencePage pp;

	private AlertSettingsData alertSettings;

	public AlertSettingsDialog(Shell parentShell, NotifyWindowPreference parentPage) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM);
		pp = new AlertManagerPreferencePage(parentPage);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Without data or a label the shell gets no title text.
		if (alertSettings != null && alertSettings.getLabel() != null) {
			newShell.setText(NLS.bind(Messages.alert_settings_title, alertSettings.getLabel()));
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Throws NullPointerException if no settings data was set.
		pp.setScope(alertSettings.getLabel());
		pp.setAlertSettingsData(alertSettings);
		return pp.createContents(parent);
	}

	public void setAlertSettingsData(AlertSettingsData alertSettings) {		
		this.alertSettings = alertSettings;
	}
	
	public AlertSettingsData getAlertSettingsData() {
		return alertSettings;
	}

	@Override
	protected void okPressed() {
		
		// save the settings

		if (pp.closeAlerts.getSelection()) {
			// The duration is written only when auto-close is checked and the field is not empty.
			// Non-numeric text makes parseInt throw NumberFormatException, so super.okPressed is
			// never reached and the dialog stays open.
			if (!"".equals(pp.alertDelay.getText())) {
				alertSettings.setAlertDuration(Integer.parseInt(pp.alertDelay.getText()));
			}
		}
		
		alertSettings.setAlertWidth(pp.cornerPicker.getWidth());
		alertSettings.setAlertHeight(pp.cornerPicker.getHeight());
		alertSettings.setAlertEdgePadding(pp.cornerPicker.getEdgePadding());
		alertSettings.setAlertCorner(pp.cornerPicker.getCorner());
		alertSettings.setAlertTransitionEffect(pp.getTransition());
		// Index 0 maps to "standard"; every other index maps to "lessObtrusive".
		alertSettings.setAlertWindowType(pp.windowType.getSelectionIndex() == 0 ? "standard" : "lessObtrusive");
		alertSettings.setBringToFront(pp.bringWindowToFront.getSelection());
		alertSettings.setFlashWindow(pp.flashTaskbar.getSelection());
		alertSettings.setCloseAlerts(pp.closeAlerts.getSelection());
		
		super.okPressed();
	}

	
	
}
