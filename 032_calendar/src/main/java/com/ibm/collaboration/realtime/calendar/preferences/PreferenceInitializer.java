/*
 * Registers default calendar preference values in the plugin's store, plus one default in the
 * ImHub plugin's store.
 */
package com.ibm.collaboration.realtime.calendar.preferences;

import com.ibm.collaboration.realtime.calendar.CalendarPlugin;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = CalendarPlugin.getDefault()
				.getPreferenceStore();
		// Booleans are given as strings; "false" makes getBoolean return false until a value is
		// stored, so both sources stay hidden on the page unless running inside Notes.
		store.setDefault(PreferenceConstants.P_OUTLOOK_CALENDAR_AVAILABLE, "false");
		store.setDefault(PreferenceConstants.P_NOTES_CALENDAR_AVAILABLE, "false");
		store.setDefault(PreferenceConstants.P_OUTLOOK_CALENDAR_ENABLED, "false");
		store.setDefault(PreferenceConstants.P_NOTES_CALENDAR_ENABLED, "false");
		// The literals 10 and 2 repeat DEFAULT_CALENDAR_POLLING_INTERVAL and
		// DEFAULT_CALENDAR_RANGE, so change them together.
		store.setDefault(PreferenceConstants.P_POLLING_INTERVAL, 10);
		store.setDefault(PreferenceConstants.P_RANGE, 2);
		store.setDefault("enabled", "false");
		store.setDefault("autoChange", "true");
		store.setDefault("setback", "true");
		store.setDefault("promptMe", "false");
		// The default status text comes from the ImHub string bundle, not the calendar one.
		store.setDefault("statusMsg", Messages.cantChatNowInMtg);
		store.setDefault("alertMeWhenMeetingStarts", "true");
		store.setDefault("alwaysPromptMe", "false");
		// This default goes to the ImHub plugin's store rather than the calendar store.
		ImHub.getDefault().getPreferenceStore().setDefault("setbackStatus", "active");	
	}
}
