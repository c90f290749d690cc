package com.ibm.collaboration.realtime.calendar;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.calendar.strings.Messages;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;

/**
 * The class for calendar notification in alert manager preference page.
 * 
 */
@SuppressWarnings("restriction")
public class AlertCalender extends NotifyWindowPreference {
	/** Calendar notification key. */
	public static final String ALERT_KEY = "/app/calendar"; //$NON-NLS-1$

	/**
	 * Loads the calendar sound settings from the alert manager preferences.
	 */
	public AlertCalender() {
		// The raw stored path is replaced by whatever getValidSoundFileValue returns, so the path
		// that is shown and later saved may differ from the one stored.
		playSoundValue = AlertManagerPlugin.getDefault().getPrefAsBoolean(
				"pref_event_10_playsound"); //$NON-NLS-1$
		soundFileValue = AlertManagerPlugin.getDefault().getPref(
				"pref_event_10_soundfile"); //$NON-NLS-1$
		soundFileValue = getValidSoundFileValue(soundFileValue);
		// Calendar alerts offer no bring-to-front or flash-window choice; only the play-sound flag
		// and sound file are kept here.
		setShowBringWindowFront(false);
		setShowFlashWindow(false);
	}

	/**
	 * Get the label for this preference section.
	 * 
	 * @return the label for this preference section
	 */
	public String getLabel() {
		return Messages.notification_preferences_calendar;
	}

	/**
	 * This preference section is always visible.
	 * 
	 * @return true
	 */
	public boolean isVisible() {
		return true;
	}

	/**
	 * Save changes of the preference section to the preference store.
	 */
	public void saveValues() {
		// The superclass saves first, then the two calendar sound keys are written straight into
		// the alert manager store.
		super.saveValues();

		IPreferenceStore pstore = AlertManagerPlugin.getDefault()
				.getPreferenceStore();
		pstore.setValue("pref_event_10_playsound", //$NON-NLS-1$
				playSoundValue);
		pstore.setValue("pref_event_10_soundfile", //$NON-NLS-1$
				soundFileValue);
	}

	/**
	 * Reset the preference section.
	 * 
	 * @return the return of {@link NotifyWindowPreference#resetDefaults()}.
	 */
	public boolean resetDefaults() {
		// The sound fields take the store defaults before initializeValues and the superclass
		// reset run, so both calls see the defaults rather than the current values.
		playSoundValue = AlertManagerPlugin.getDefault()
				.getPreferenceStore().getDefaultBoolean(
						"pref_event_10_playsound"); //$NON-NLS-1$
		soundFileValue = AlertManagerPlugin.getDefault()
				.getPreferenceStore()
				.getDefaultString(
						"pref_event_10_soundfile"); //$NON-NLS-1$
		super.initializeValues();
		return super.resetDefaults();
	}

	/**
	 * Get the alert key.
	 * 
	 * @return the key of this preference sections
	 */
	protected String getAlertSettingsKey() {
		return ALERT_KEY;
	}

	/**
	 * This method does nothing and always return null.
	 * 
	 * @return always return null
	 */
	public PreferencePage getPrefPage() {
		return null;
	}

	/**
	 * This method does nothing.
	 * 
	 * @param pref
	 *            is ignored
	 */
	public void setPrefPage(PreferencePage pref) {
	}

	/**
	 * Returns whether the sound file path is editable for the preference
	 * section.
	 * 
	 * @return whether the sound file path is editable for the preference
	 *         section.
	 */
	protected boolean isSoundFileEditable() {
		// Only the sound file key is checked, and it covers both the path field and the browse
		// button.
		return AlertManagerPlugin.getDefault().isEditable(
				"pref_event_10_soundfile"); //$NON-NLS-1$
	}

	/**
	 * Creates a list of widget-preference pairs.
	 * @see NotifyWindowPreference#createWidgetPrefList()
	 * @return a list of widget-preference pairs
	 */
	protected List<UIPreferencePair> createWidgetPrefList() {
		List<UIPreferencePair> list = new ArrayList<UIPreferencePair>();
		// The sound file field and the browse button share one key, so that key's editability
		// governs both widgets.
		list.add(new UIPreferencePair(playSound, "pref_event_10_playsound")); //$NON-NLS-1$
		list.add(new UIPreferencePair(soundFile, "pref_event_10_soundfile")); //$NON-NLS-1$
		list.add(new UIPreferencePair(browseSound, "pref_event_10_soundfile")); //$NON-NLS-1$
		return list;
	}
}
