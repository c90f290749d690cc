/*
 * Preference page that shows only the calendar settings that apply on this platform.
 * createFieldEditors decides, from the platform and the stored availability flags, whether the
 * Notes and Outlook checkboxes appear; each is greyed out when the plugin reports its key as not
 * editable. A bounded refresh-interval field is added only when at least one source is available.
 * performOk first saves through the field editors, then pushes the stored interval into the plugin
 * and restarts polling.
 */
package com.ibm.collaboration.realtime.calendar.preferences;

import com.ibm.collaboration.realtime.calendar.CalendarPlugin;
import com.ibm.collaboration.realtime.calendar.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CalendarPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {
	/** The page id.
	 */
	public static final String PreferencePage = "com.ibm.collaboration.realtime.calendar.preferences.CalendarPreferencePage"; 
	
	/**
	 *  Initialize the preference page.
	 */
	public CalendarPreferencePage() {
		super(GRID);
		// The constructor dereferences the plugin without a null check, so the plugin must exist
		// when the page is built.
		setPreferenceStore(CalendarPlugin.getDefault().getPreferenceStore());
	}

	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	public void createFieldEditors() {
		CalendarPlugin plugin = CalendarPlugin.getDefault();
		IPreferenceStore store = plugin.getPreferenceStore();
		boolean notesAvailable = false, outlookAvailable = false;
		// when running inside Notes, ignore the preference store
		if (PlatformUtil.isNotes())
			notesAvailable = true;
		else
			notesAvailable = store.getBoolean(PreferenceConstants.P_NOTES_CALENDAR_AVAILABLE);
		
		if(OSUtils.isLinux() || OSUtils.isMac())
			outlookAvailable = false;//Outlook is never offered on Linux or Mac, so ignore preferences
		else
			outlookAvailable = store.getBoolean(PreferenceConstants.P_OUTLOOK_CALENDAR_AVAILABLE);
			
		FieldEditor fe = null;
		
		if (notesAvailable) {
			fe = new BooleanFieldEditor(PreferenceConstants.P_NOTES_CALENDAR_ENABLED, Messages.enableNotesCalendar, getFieldEditorParent());
			fe.setEnabled(plugin.isEditable(PreferenceConstants.P_NOTES_CALENDAR_ENABLED), getFieldEditorParent());
			addField(fe);
		}
		
		if (outlookAvailable) {
			fe = new BooleanFieldEditor(PreferenceConstants.P_OUTLOOK_CALENDAR_ENABLED, Messages.enableOutlookCalendar, getFieldEditorParent());
			fe.setEnabled(plugin.isEditable(PreferenceConstants.P_OUTLOOK_CALENDAR_ENABLED), getFieldEditorParent());
			addField(fe);
		}
		
		// The interval matters only when some calendar source exists, so it is hidden otherwise.
		if (notesAvailable || outlookAvailable) {
			// A text limit of 2 characters is enough for the largest allowed value, 60.
			IntegerFieldEditor ife = new IntegerFieldEditor(PreferenceConstants.P_POLLING_INTERVAL, Messages.calendarRefreshInterval, getFieldEditorParent(), 2);
			ife.setValidRange(PreferenceConstants.MIN_CALENDAR_POLLING_INTERVAL, PreferenceConstants.MAX_CALENDAR_POLLING_INTERVAL);
			// Appends the valid range to the editor's own error text, giving for example "<default
			// text> (1 - 60)", with the range wrapped for left-to-right embedding.
			String noticeText = ife.getErrorMessage() + " " + SwtUtils.wrapLeftToRightEmbedding("(" + PreferenceConstants.MIN_CALENDAR_POLLING_INTERVAL + " - " + PreferenceConstants.MAX_CALENDAR_POLLING_INTERVAL + ")");
			ife.setErrorMessage(noticeText);
			ife.setEnabled(plugin.isEditable(PreferenceConstants.P_POLLING_INTERVAL), getFieldEditorParent());
			addField(ife);
		}
	}
	public boolean performOk() {
		// Runs first so the store already holds the new interval when it is read back below.
		boolean result = super.performOk();
		CalendarPlugin plugin = CalendarPlugin.getDefault();
		if(null!=plugin){
			IPreferenceStore store = plugin.getPreferenceStore();
			CalendarPlugin.getDefault().setPollInterval(store.getInt(PreferenceConstants.P_POLLING_INTERVAL));
			plugin.startPoll();
		}
		return result;
	}
	/**
	 * No workbench setup is needed because the store is assigned in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}
}
