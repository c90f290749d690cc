/*
 * Supplies the notification preference row for one alert event, and it stores its play-sound flag
 * and sound file under the "pref_event_6" keys in the alert manager plugin's store. The
 * constructor reads both values, and saveValues writes them back after the superclass saves.
 * resetDefaults reloads them from the store's defaults before the superclass reinitializes. The
 * bring-to-front and flash options are hidden, and the row has no preference page of its own.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;

public class AlertAlertMeWhen extends NotifyWindowPreference {

	public static final String ALERT_KEY = "/app/alertmewhen"; //$NON-NLS-1$
	
	public AlertAlertMeWhen() {
		super();
		playSoundValue = AlertManagerPlugin.getDefault().getPrefAsBoolean(
				"pref_event_6_playsound"); //$NON-NLS-1$
		soundFileValue = AlertManagerPlugin.getDefault().getPref(
				"pref_event_6_soundfile"); //$NON-NLS-1$
		// The stored path passes through the superclass check before it is used, so a value read
		// from the store is not used directly.
		soundFileValue = getValidSoundFileValue(soundFileValue);
		setShowBringWindowFront(false);
		setShowFlashWindow(false);
	}

	@Override
	public String getLabel() {
		return Messages.notification_preferences_tab2_table_item7;
	}

	@Override
	public boolean isVisible() {
		// The row is shown unless the default community policy "AllowAlerts" is present and its
		// value is false. With no such policy, it is shown.
		PolicyCache cache = PolicyCache.getInstance();
		Policy policy = cache.getDefaultCommunityPolicy("AllowAlerts", (byte) 2, true); //$NON-NLS-1$
		if (policy != null) {
			return ((Boolean) policy.getAttrValue()).booleanValue();
		}
		return true;
	}

	@Override
	public void saveValues() {
		super.saveValues();
		IPreferenceStore store = AlertManagerPlugin.getDefault().getPreferenceStore();
		store.setValue("pref_event_6_playsound", playSoundValue); //$NON-NLS-1$
		store.setValue("pref_event_6_soundfile", soundFileValue); //$NON-NLS-1$
	}
	
	@Override
	public boolean resetDefaults() {
		// The defaults must be loaded before initializeValues so that the superclass starts from
		// them rather than from the saved values.
		playSoundValue = AlertManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean("pref_event_6_playsound"); //$NON-NLS-1$
		soundFileValue = AlertManagerPlugin.getDefault().getPreferenceStore().getDefaultString("pref_event_6_soundfile"); //$NON-NLS-1$
		super.initializeValues();
		return super.resetDefaults();
	}

	@Override
	protected String getAlertSettingsKey() {
		return ALERT_KEY;
	}

	@Override
	public PreferencePage getPrefPage() {
		// The row has no page of its own, so this returns null and setPrefPage ignores its
		// argument.
		return null;
	}

	@Override
	public void setPrefPage(PreferencePage page) {
		;
	}

	@Override
	protected boolean isSoundFileEditable() {
		return AlertManagerPlugin.getDefault().isEditable("pref_event_6_soundfile"); //$NON-NLS-1$
	}

	@Override
	protected List<UIPreferencePair> createWidgetPrefList() {
		ArrayList<UIPreferencePair> wigetPrefList = new ArrayList<UIPreferencePair>();
		wigetPrefList.add(new UIPreferencePair(playSound, "pref_event_6_playsound")); //$NON-NLS-1$
		wigetPrefList.add(new UIPreferencePair(soundFile, "pref_event_6_soundfile")); //$NON-NLS-1$
		// The browse button is paired with the same sound-file key as the text field, so both
		// widgets are governed by that one preference.
		wigetPrefList.add(new UIPreferencePair(browseSound, "pref_event_6_soundfile")); //$NON-NLS-1$
		return wigetPrefList;
	}
}
