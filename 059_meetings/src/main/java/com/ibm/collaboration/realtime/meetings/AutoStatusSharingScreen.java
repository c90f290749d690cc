/*
 * Preference panel that changes the user's status automatically while the screen is being shared,
 * kept in the screen-sharing fields of AutoStatusPrefs. No separate enabled flag is stored: the
 * panel counts as enabled when either the sharing prompt flag or the sharing auto-change flag is
 * set. setAutoStatusPrefs or resetDefaults fill the default fields, and initializeValues copies
 * them into the widgets. saveValues writes the widget state back, falling back to a default field
 * for each widget that is missing.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.privacy.AutoStatusListExtension;
import com.ibm.collaboration.realtime.privacy.AutoStatusPrefs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class AutoStatusSharingScreen extends AutoStatusListExtension {
	private boolean defaultEnabled = false; 
	private boolean defaultPrompt = true;
	private boolean defaultAuto = !defaultPrompt;
	private List defaultMeetingMsgs = null;
	private String defaultMeetingMsg = null;
	
	public void createControls(Composite parent) {

		Composite autoStatusComp = new Composite (parent, SWT.NONE);
		FormLayout comp_layout = new FormLayout();
		autoStatusComp.setLayout(comp_layout);
		// The composite returned by createStatusChangeControls is placed 8 pixels in from the top
		// and left edges of its parent.
		Composite help = createStatusChangeControls (autoStatusComp, true);
		FormData data = new FormData ();
		data.top = new FormAttachment (0, 8);
		data.left = new FormAttachment (0, 8);
		help.setLayoutData (data);
	}

	@Override
	protected void setAutoStatusPrefs(AutoStatusPrefs prefs) {
		super.setAutoStatusPrefs(prefs);
		if (prefs != null) {
			// Enabled is derived from the flags: prompt false with auto true gives true, and both
			// false gives false.
			defaultEnabled = prefs.getSharingPrompt () || prefs.getSharingAutoChange ();
			defaultPrompt = prefs.getSharingPrompt ();
			defaultAuto = prefs.getSharingAutoChange ();
			defaultMeetingMsgs = prefs.getScreenSharingMsgs (); 
			defaultMeetingMsg = prefs.getSelectedScreenSharingMsg ();
			defaultStatus = 5;
		}
	}
		
	@Override
	public void setEnabled(boolean value) { 
		if (promptToChange != null) { 
			promptToChange.setEnabled(value);
		}

		if (autoChange != null) {
			autoChange.setEnabled(value);
		}
		
		super.setEnabled(value);

		if (value) {
			if (promptToChange.getSelection() == false && autoChange.getSelection() == false) { // nothing is selected!
				promptToChange.setSelection(true); // select the default
				setCombosEnabled(false);
			} else if (promptToChange.getSelection() == true) {
				setCombosEnabled(false);
			} else if (autoChange.getSelection() == true) {
				setCombosEnabled(true);
			}
		}
		else if (!value) {
			// Disabling clears both options. saveValues then stores both sharing flags as false,
			// so enabled reads back as false next time.
			promptToChange.setSelection(false);
			autoChange.setSelection(false);
			setCombosEnabled(false);
		}
	}

	@Override
	protected void setCombosEnabled(boolean value) {
		super.setCombosEnabled(value);
		// The status combo stays disabled whatever value is passed.
		statusCombo.setEnabled(false);
	}

	@Override
	public void initializeValues() {
		super.initializeValues();
		promptToChange.setSelection(defaultPrompt);
		autoChange.setSelection(defaultAuto);
			
		// Saved messages fill the combo, with the saved selection or ImSharingMyScreen selected.
		// With no saved list, the combo holds only ImSharingMyScreen.
		if (defaultMeetingMsgs != null && defaultMeetingMsgs.size() > 0) {
			String[] msgs = (String[]) defaultMeetingMsgs.toArray(new String[defaultMeetingMsgs.size()]);
			setInitialStatus(defaultStatus, msgs, (defaultMeetingMsg != null? defaultMeetingMsg: Messages.ImSharingMyScreen));
		} else {
			setInitialStatus(defaultStatus, new String[] { Messages.ImSharingMyScreen }, Messages.ImSharingMyScreen);
		}
	}

	public void saveValues() {
		AutoStatusPrefs prefs = getAutoStatusPrefs();
		if (prefs != null) {
			// The sharing status is read through getSelectedStatus only when the auto-change
			// widget exists; otherwise defaultStatus is stored.
			if (autoChange != null) {
				prefs.setSharingAutoChange (autoChange.getSelection ());
				prefs.setStatusWhenSharing (getSelectedStatus ());
			} else {
				prefs.setSharingAutoChange (defaultAuto);
				prefs.setStatusWhenSharing (defaultStatus);
			}
			if (promptToChange != null) {
				prefs.setSharingPrompt (promptToChange.getSelection ());
			} else {
				prefs.setSharingPrompt (defaultPrompt);
			}
			
			if (statusMsgCombo != null) {
				// A selection index of -1 means nothing is selected, and the first combo item is
				// stored in its place.
				if (statusMsgCombo.getSelectionIndex() != -1) {
					prefs.setSelectedScreenSharingMsg(statusMsgCombo
							.getItem(statusMsgCombo.getSelectionIndex()));
				} else {
					prefs.setSelectedScreenSharingMsg(statusMsgCombo.getItem(0));
				} 
				// Every combo item is saved as the screen-sharing message list. Unlike the meeting
				// panel, no typed-in message is appended.
				String[] displayStrings = statusMsgCombo.getItems(); 
				ArrayList msgs = new ArrayList();
				for (int i = 0; i < displayStrings.length; i++) {
					msgs.add(displayStrings[i]);
				}
				prefs.setScreenSharingMsgs(msgs);
			} else {
				prefs.setSelectedScreenSharingMsg(defaultMeetingMsg);
				prefs.setScreenSharingMsgs(defaultMeetingMsgs);
			}
		}
	}

	public boolean isEnabled() {
		return defaultEnabled;
	}

	public String getLabel() {
		return com.ibm.collaboration.realtime.meetings.strings.Messages.whenScreenSharing;
	}

	@Override
	public boolean resetDefaults() {
		
		// A fresh AutoStatusPrefs supplies the default values, using the same derivation as
		// setAutoStatusPrefs. The return value says whether those defaults enable the panel.
		AutoStatusPrefs prefs = new AutoStatusPrefs();
		defaultEnabled = prefs.getSharingPrompt () || prefs.getSharingAutoChange ();
		defaultPrompt = prefs.getSharingPrompt ();
		defaultAuto = prefs.getSharingAutoChange ();
		defaultMeetingMsgs = prefs.getScreenSharingMsgs (); 
		defaultMeetingMsg = prefs.getSelectedScreenSharingMsg ();
		defaultStatus = 5;
		super.resetDefaults(); 
		return defaultEnabled;

	}

	public PreferencePage getPrefPage() {
		// No preference page is kept: this always returns null, and setPrefPage ignores its
		// argument.
		return null;
	}

	public void setPrefPage(PreferencePage prefPage) {
	}
}
