/*
 * Defines the alert settings entry for meeting invitation notifications, built on the alert
 * manager's notify-window preference. The settings live in the alert manager under
 * INVITATIONALERTKEY. initializeDefaultSettings writes a standard-window entry with sound only
 * when none exists, and the constructor calls it before copying the stored sound flag and file
 * into the inherited fields. resetDefaults deletes the stored entry, recreates it through the same
 * method and refreshes the displayed values.
 */
package com.ibm.rtc.meetings.preferences;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;

public class InvitationNotificationSettings extends NotifyWindowPreference {
	public static final String INVITATIONALERTKEY = "/app/meetinginvitealert"; //$NON-NLS-1$

	private static final String DEFAULTSOUNDFILE  = "audio/alert.wav";
	
	public InvitationNotificationSettings() {
		setShowBringWindowFront(false);
		setShowFlashWindow(false);
		initializeDefaultSettings();
		
		// load the preferences
		AlertSettingsData alertSettings = AlertManagerPlugin.getDefault().getAlertSettings(InvitationNotificationSettings.INVITATIONALERTKEY);
		// If the alert manager returns nothing, the inherited sound fields keep their prior
		// values.
		if (alertSettings != null) {
			playSoundValue = alertSettings.getPlaySound();
			soundFileValue = alertSettings.getAlertSoundFile();
		}
	}
	
	protected String getAlertSettingsKey() {
		return INVITATIONALERTKEY;
	}

	public String getLabel() {
		return Messages.InvitationRoomNotification;
	}

	public PreferencePage getPrefPage() {
		// Not used
		return null;
	}

	public boolean isVisible() {
		return !MeetingsPlugin.getDefault().shouldHideUI();
	}

	public void setPrefPage(PreferencePage preferencePage) {
		// Not used
	}

	@Override
	public boolean resetDefaults() {
		// now reset the values for the display
		AlertManagerPlugin.getDefault().removeAlertSettings(getAlertSettingsKey());
		
		initializeDefaultSettings();
		
		resetAlertSettingsData();
		
		// A stored window type of "standard" shows the popup text; any other type shows the alert
		// text.
		alertType.setText(NLS.bind(com.ibm.collaboration.realtime.alertmanager.strings.Messages.alert_type,
				"standard".equals(getAlertSettingsData().getAlertWindowType()) ?  //$NON-NLS-1$
						com.ibm.collaboration.realtime.alertmanager.strings.Messages.alert_type_popup
						: com.ibm.collaboration.realtime.alertmanager.strings.Messages.alert_type_alert));

		// These match the values written by initializeDefaultSettings, so the fields agree with
		// the store before initializeValues reads them.
		playSoundValue = true;
		soundFileValue = DEFAULTSOUNDFILE;
				
		super.initializeValues();	
				
		// This call forces a layout of the page.
		alertType.getParent().getParent().layout();
		return super.resetDefaults();
	}

	public static void initializeDefaultSettings() {
		// if there are no defaults, create one
		if (!AlertManagerPlugin.getDefault().hasAlertSetting(INVITATIONALERTKEY)) {
			AlertSettingsData alertSettings = AlertManagerPlugin.getDefault().getAlertSettings(INVITATIONALERTKEY);

			alertSettings.setAlertWindowType("standard"); //$NON-NLS-1$
			alertSettings.setPlaySound(true); 
			alertSettings.setAlertSoundFile(DEFAULTSOUNDFILE);
			alertSettings.setAlertWidth(325);
			alertSettings.setFlashWindow(true);
			alertSettings.setBringToFront(true); 
			
			AlertManagerPlugin.getDefault().saveAlertSettings(alertSettings);			
		}		
	}
}
