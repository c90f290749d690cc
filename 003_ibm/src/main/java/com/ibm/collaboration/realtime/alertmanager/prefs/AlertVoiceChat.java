/*
 * Voice-chat entry with none of the inherited bring-to-front, flash, sound or show-alert controls.
 * Its only control is a link that, when clicked, switches the workbench preferences dialog to the
 * telephony preferences page. Nothing is loaded or saved, so initializeValues and saveValues are
 * empty.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

/**
 * Voice chat alerts; shows only a link to the telephony preferences page.
 * @see AlertOneToOnePhone
 * @see AlertInvitationsNwayPhone
 *
 */
public class AlertVoiceChat extends NotifyWindowPreference {

	
	public AlertVoiceChat() {
		setShowBringWindowFront(false);
		setShowFlashWindow(false);
		setShowPlaySound(false);
		setShowShowAlert(false);
	}
	
	private Link voiceChatPreflabel;
	
	@Override
	protected void createNotificationControls(Composite parent) {
		voiceChatPreflabel = new Link(parent, SWT.NONE);
		// Wrapping the whole message in anchor tags makes the entire text the clickable part of
		// the Link.
		voiceChatPreflabel.setText("<a>" + Messages.notifications_preferences_voicechats_alert_sound + "</a>");
		
		voiceChatPreflabel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
	            // The page change runs later on the UI thread, after the click event has been
	            // handled.
	            Display.getDefault().asyncExec(new Runnable() {
					public void run() {
	            		PreferenceDialog container = WorkbenchAdapter.getPreferencesDialog();
	            		// If the returned dialog is null or of another type, the click does
	            		// nothing.
	            		if (container instanceof FilteredPreferenceDialog) {
	            			((FilteredPreferenceDialog)container).setCurrentPageId("com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyPreferences");
	            		}
	                }
	            });
			}
			
		});
	}

	public String getLabel() {
		return Messages.notifications_preferences_voicechats_title;
	}

	public boolean isVisible() {
		return true;
	}

	/**
	 * Empty overrides replace the base loading and saving, so this entry stores no values.
	 */
	@Override
	public void initializeValues() {}

	@Override
	public void saveValues() {}

	public PreferencePage getPrefPage() {
		return null;
	}

	public void setPrefPage(PreferencePage page) {}

}
