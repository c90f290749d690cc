/*
 * Holds notification settings stored under the pref_event_4 keys, adding a ring-phone checkbox to
 * the inherited bring-to-front, flash-window and play-sound controls. The constructor loads five
 * stored values and createNotificationControls builds the widgets from them. saveValues reads the
 * checkbox back and writes all five keys. resetDefaults reloads the defaults and pushes the
 * ring-phone default into its checkbox. The checkbox may not exist, so both save and reset fall
 * back to the field alone.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AlertOneToOnePhone extends NotifyWindowPreference {

	public static final String ALERT_KEY = "/app/ctc/invite/1-1";
	
	private Button ringPhone;
	/**
	 * The false initializer is replaced in the constructor by the stored pref_event_4_option_3
	 * value.
	 */
	private boolean ringPhoneValue = false;
	
	@Override
	protected void createNotificationControls(Composite parent) {
		// Controls are created in this order, so the ring-phone checkbox sits between flash window
		// and play sound in the parent.
		createBringWindowFront(parent);
		this.bringWindowFront.setText(Messages.notification_preferences_tab2_label7);
		createFlashWindow(parent);
		this.flashWindow.setText(Messages.notification_preferences_tab2_label8);
		ringPhone = new Button(parent, SWT.CHECK);
		this.ringPhone.setText(Messages.notification_preferences_tab2_label12);
		// Shows the value loaded in the constructor or set by the last reset.
		this.ringPhone.setSelection(this.ringPhoneValue);
		createPlaySound(parent);
	}
	
	public String getLabel() {
		return Messages.notification_preferences_tab2_table_item5;
	}

	public boolean isVisible() {
		return true;
	}

	public AlertOneToOnePhone() {
		this.bringWindowFrontValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_4_option_1");
		this.flashWindowValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_4_option_2");
		this.ringPhoneValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_4_option_3");
		this.playSoundValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_4_playsound");
		this.soundFileValue = AlertManagerPlugin.getDefault().getPref("pref_event_4_soundfile");
	}

	public void saveValues() {
		// The base values are saved first. The same five keys read in the constructor are then
		// written back.
		super.saveValues();
		// Null when the controls were never created; the field then keeps its loaded or reset
		// value, and that value is what gets written.
		if (this.ringPhone != null) {
			this.ringPhoneValue = this.ringPhone.getSelection();
		}
		Preferences pref = AlertManagerPlugin.getDefault().getPluginPreferences();
		pref.setValue("pref_event_4_option_1", this.bringWindowFrontValue);
		pref.setValue("pref_event_4_option_2", this.flashWindowValue);
		pref.setValue("pref_event_4_option_3", this.ringPhoneValue);
		pref.setValue("pref_event_4_playsound", this.playSoundValue);
		pref.setValue("pref_event_4_soundfile", this.soundFileValue);
	}

	@Override
	public boolean resetDefaults() {
		this.bringWindowFrontValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_4_option_1");
		this.flashWindowValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_4_option_2");
		this.ringPhoneValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_4_option_3");
		// Keeps an existing checkbox in step with the reloaded default.
		if (this.ringPhone != null) {
			this.ringPhone.setSelection(this.ringPhoneValue);
		}
		this.playSoundValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_4_playsound");
		this.soundFileValue = AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultString("pref_event_4_soundfile");
		super.initializeValues();
		return super.resetDefaults();
	}

	@Override
	protected String getAlertSettingsKey() {
		return ALERT_KEY;
	}

	/**
	 * No separate preference page: getPrefPage always returns null and setPrefPage ignores its
	 * argument.
	 */
	public PreferencePage getPrefPage() {
		return null;
	}

	public void setPrefPage(PreferencePage page) {}

}
