/*
 * Holds the notification settings for one alert type, stored under the pref_event_5 keys of the
 * alert manager plugin's preferences. The constructor copies the four stored values into inherited
 * fields. saveValues writes those fields back after the base save. resetDefaults reloads them from
 * the default layer before it re-initializes the base. The base class builds the controls; here
 * only the bring-to-front checkbox is relabeled, and no separate preference page is attached.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;

public class AlertInvitationsNwayPhone extends NotifyWindowPreference {

	/**
	 * Returned from getAlertSettingsKey, so it picks this entry's alert settings apart from those
	 * under the one-to-one key.
	 */
	public static final String ALERT_KEY = "/app/ctc/invite/nway";

	public String getLabel() {
		return Messages.notification_preferences_tab2_table_item6;
	}

	@Override
	protected void createBringWindowFront(Composite parent) {
		super.createBringWindowFront(parent);
		// Runs after the base call, so this label replaces whatever text the base gives the
		// checkbox.
		this.bringWindowFront.setText(Messages.notification_preferences_tab2_label7);
	}
	
	public boolean isVisible() {
		return true;
	}

	public AlertInvitationsNwayPhone() {
		this.bringWindowFrontValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_5_option_1");
		this.flashWindowValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_5_option_2");
		this.playSoundValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_5_playsound");
		this.soundFileValue = AlertManagerPlugin.getDefault().getPref("pref_event_5_soundfile");
	}

	@Override
	public void saveValues() {
		super.saveValues();
		Preferences pref = AlertManagerPlugin.getDefault().getPluginPreferences();
		pref.setValue("pref_event_5_option_1", this.bringWindowFrontValue);
		pref.setValue("pref_event_5_option_2", this.flashWindowValue);
		pref.setValue("pref_event_5_playsound", this.playSoundValue);
		pref.setValue("pref_event_5_soundfile", this.soundFileValue);
	}

	@Override
	public boolean resetDefaults() {
		this.bringWindowFrontValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_5_option_1");
		this.flashWindowValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_5_option_2");
		this.playSoundValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_5_playsound");
		this.soundFileValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultString("pref_event_5_soundfile");
		// The base fields are re-initialized only after all four defaults are in place, and the
		// base reset's result is returned unchanged.
		super.initializeValues();
		return super.resetDefaults();
	}

	@Override
	protected String getAlertSettingsKey() {
		return ALERT_KEY;
	}

	public PreferencePage getPrefPage() {
		// No separate preference page: getPrefPage always returns null and setPrefPage ignores its
		// argument.
		return null;
	}

	public void setPrefPage(PreferencePage page) {}

}
