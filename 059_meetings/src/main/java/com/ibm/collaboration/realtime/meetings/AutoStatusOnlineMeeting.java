/*
 * Preference panel that changes the user's status automatically during an online meeting,
 * optionally only while the screen is being shared. Values move from AutoStatusPrefs into the
 * default fields through setAutoStatusPrefs or resetDefaults, from those fields into the widgets
 * through initializeValues, and from the widgets back into AutoStatusPrefs through saveValues. The
 * prefs' "when" value encodes the choice: 0 is off, 1 is on, and 2 is on only while sharing. The
 * prompt and auto-change flags go to either the sharing pair or the plain pair, depending on that
 * mode. ImHub editability keys lock the widgets the user may not change.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.PolicyPlugin;
import com.ibm.collaboration.realtime.privacy.AutoStatusListExtension;
import com.ibm.collaboration.realtime.privacy.AutoStatusPrefs;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AutoStatusOnlineMeeting extends AutoStatusListExtension {
	boolean defaultEnabled = false;

	boolean defaultPrompt = true;

	/**
	 * Starts as the opposite of defaultPrompt, so prompting and auto-change begin as mutually
	 * exclusive choices.
	 */
	boolean defaultAuto = !defaultPrompt;

	boolean defaultOnlyWhenShareScreen = false;

	List defaultMeetingMsgs = null;
	String defaultMeetingMsg = null;
	Button btn_check_onlyWhenShareScreen = null; 

	/**
	 * Set by resetDefaults so that the next saveValues writes "when" as 0 once; saveValues then
	 * clears it.
	 */
	boolean isSettingDefault = false;
	/**
	 * Guards saveValues, which has no widgets to read until createControls has run.
	 */
	boolean createdControls = false;
	private PreferencePage prefPage = null;
	
	public void createControls(Composite parent) { 
		createdControls = true; 
		
		Composite sharedComposite = new Composite (parent, SWT.NONE);
		FormLayout sharedLayout = new FormLayout ();
		sharedLayout.marginHeight = 8;
		sharedLayout.marginWidth = 8;
		sharedComposite.setLayout (sharedLayout);
		
		Composite autoStatusComp = new Composite (sharedComposite, SWT.NONE);
		FormLayout comp_layout = new FormLayout();
		comp_layout.marginHeight = 10;
		comp_layout.marginWidth = 10;
		autoStatusComp.setLayout(comp_layout);
		createStatusChangeControls (autoStatusComp, true);
		
		btn_check_onlyWhenShareScreen = new Button (sharedComposite, SWT.CHECK);
		btn_check_onlyWhenShareScreen.setText (Messages.onlyWhenSharingMyScreen);
		
		FormData btnData = new FormData ();
		btnData.top = new FormAttachment (autoStatusComp, 16);
		btnData.left = new FormAttachment (autoStatusComp, 0, SWT.LEFT);
		// On Mac the checkbox gets zero width and height, so it takes up no space in the form
		// layout.
		if (OSUtils.isMac()){
			btnData.height=0; 
			btnData.width=0;
		}
		btn_check_onlyWhenShareScreen.setLayoutData (btnData);
	}

	public boolean isVisible() {
		// While logged in, the panel is shown only if some community's MeetingServicesEnabled
		// policy is true. Offline, the same-named boolean in the policy plugin's preference store
		// decides.
		if (CommunityUtil.isAnyCommunityLoggedIn()) {
			for (int i = 0; i < CommunityUtil.getAllCommunities().size(); i++) {
				Map policies = (Map) PolicyCache.getInstance().getPolicies(
						CommunityUtil.getAllCommunities().get(i).getId());

				if (policies != null) {
					Policy pol = (Policy) policies.get("MeetingServicesEnabled");
					if ((pol != null) && ((Boolean) pol.getAttrValue()).booleanValue())
						return true;
				}
			}
			return false;
		}

		return PolicyPlugin.getDefault().getPreferenceStore().getBoolean("MeetingServicesEnabled");
	}

	@Override
	protected void setAutoStatusPrefs(AutoStatusPrefs prefs) {
		super.setAutoStatusPrefs(prefs);

		if (prefs != null) {
			// Any "when" above 0 counts as enabled. The prompt and auto defaults come from the
			// sharing pair only when the screen-share-only mode applies.
			defaultEnabled = asPrefs.getWhen() > 0 ? true : false; 
			defaultMeetingMsgs = asPrefs.getMeetingMsgs(); 
			defaultMeetingMsg = asPrefs.getSelectedMeetingMsg();
			defaultStatus = 5;
			defaultOnlyWhenShareScreen = getDefaultOnlyWhenShareScreen (prefs.getWhen());
			defaultPrompt = defaultOnlyWhenShareScreen? asPrefs.getSharingPrompt(): asPrefs.getPrompt();
			defaultAuto = defaultOnlyWhenShareScreen ? asPrefs.getSharingAutoChange() : asPrefs.getAutoChange();
		}
	}

	@Override
	public void setEnabled(boolean value) { 
		// if not editable
		if (!ImHub.getDefault().isEditable("whenIamInAOnlineMtg") && (defaultEnabled != value)) {
			preventChange(defaultEnabled);
			return;
		} 
		
		if (promptToChange != null) { 
			promptToChange.setEnabled(value);
		}

		if (autoChange != null) {
			autoChange.setEnabled(value);
		}
		
		if (btn_check_onlyWhenShareScreen != null){
			btn_check_onlyWhenShareScreen.setEnabled(value);
		}
		
		super.setEnabled(value);

		// On enable, prompt mode keeps the combos disabled and only auto-change enables them. If
		// neither option is selected, prompting becomes the selection.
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
			// Disabling restores the saved prompt and auto selections instead of clearing them.
			promptToChange.setSelection(defaultPrompt);
			autoChange.setSelection(defaultAuto);
			setCombosEnabled(value);
		}
		
		// These locks run last so that they override the enabling done above.
		if (!ImHub.getDefault().isEditable("autoChangeMyStatusInMtg")) {
			autoChange.setEnabled(false);
			promptToChange.setEnabled(false);
		}
		if (!ImHub.getDefault().isEditable("selectStatusOnlyScreenShare")){
			btn_check_onlyWhenShareScreen.setEnabled(false);
		}		
	}

	@Override
	protected void setCombosEnabled(boolean value) {
		super.setCombosEnabled(value);
		// The status combo stays disabled whatever value is passed; the superclass call handles
		// the rest.
		statusCombo.setEnabled(false);
	}

	@Override
	public void initializeValues() {
		super.initializeValues();
		promptToChange.setSelection(defaultPrompt);
		autoChange.setSelection(defaultAuto);
		if (btn_check_onlyWhenShareScreen != null) {
			btn_check_onlyWhenShareScreen.setSelection (defaultOnlyWhenShareScreen); 
		}

		// The saved messages fill the combo, with the saved selection or cantChatNowInMtg
		// selected. With no saved list, the combo holds only cantChatNowInMtg.
		if (defaultMeetingMsgs != null && defaultMeetingMsgs.size() > 0) {
			String[] msgs = (String[]) defaultMeetingMsgs.toArray(new String[defaultMeetingMsgs.size()]);
			setInitialStatus(defaultStatus, msgs, (defaultMeetingMsg != null? defaultMeetingMsg: Messages.cantChatNowInMtg));
		} else {
			setInitialStatus(defaultStatus, new String[] { Messages.cantChatNowInMtg }, Messages.cantChatNowInMtg);
		}
	}

	public void saveValues() {
		if (!createdControls) {
			return;
		}

		AutoStatusPrefs prefs = super.getAutoStatusPrefs();
		if (prefs != null) {
			if (btn_check_onlyWhenShareScreen != null) {
				defaultOnlyWhenShareScreen = btn_check_onlyWhenShareScreen.getSelection();
			} 
			if (super.autoChange != null) {
				defaultAuto = super.autoChange.getSelection();
			}
			if (promptToChange != null) {
				defaultPrompt = promptToChange.getSelection();
			}
			// After a reset, "when" is forced to 0 once. Otherwise an enabled panel with the
			// checkbox ticked stores 2, an enabled panel without it stores 1, and a disabled panel
			// stores 0.
			if (isSettingDefault) { 
				prefs.setWhen(0);
				isSettingDefault = false;
			} else if (getEnabled()) {
				prefs.setWhen(defaultOnlyWhenShareScreen ? 2 : 1);
			} else {
				prefs.setWhen(0);
			}

			// Only the pair that matches the mode keeps values; the other pair is written as
			// false.
			if (defaultOnlyWhenShareScreen) {
				prefs.setAutoChange (false);
				prefs.setPrompt (false);
				prefs.setSharingAutoChange(defaultAuto);
				prefs.setSharingPrompt (defaultPrompt);
			} else {
				prefs.setAutoChange(defaultAuto);
				prefs.setPrompt (defaultPrompt);
				prefs.setSharingAutoChange(false);
				prefs.setSharingPrompt(false);
			}

			if (statusMsgCombo != null) {
				String msg = getSelectedStatusMessage();
				prefs.setSelectedMeetingMsg(msg);
				String[] displayStrings = statusMsgCombo.getItems(); 
				ArrayList msgs = new ArrayList();
				for (int i = 0; i < displayStrings.length; i++) {
					msgs.add(displayStrings[i]);
				}
				// A message that is selected but not among the combo items is appended so that it
				// stays in the saved list.
				if (!msgs.contains(msg)) {
					msgs.add(msg);
				} 
				prefs.setMeetingMsgs(msgs);
			} else {
				prefs.setSelectedMeetingMsg(defaultMeetingMsg);
				prefs.setMeetingMsgs(defaultMeetingMsgs);
			}
		}
	}

	public boolean isEnabled() {
		return defaultEnabled;
	}

	public String getLabel() {
		return com.ibm.collaboration.realtime.meetings.strings.Messages.whenInOnlineMeeting;
	}

	@Override
	public boolean resetDefaults() {
		isSettingDefault = true;
		AutoStatusPrefs prefs = new AutoStatusPrefs();
		// A fresh AutoStatusPrefs supplies the default values. The return value says whether those
		// defaults enable the feature.
		defaultEnabled = prefs.getWhen() > 0 ? true : false; 
		defaultMeetingMsgs = prefs.getMeetingMsgs(); 
		defaultMeetingMsg = prefs.getSelectedMeetingMsg();
		defaultStatus = 5;
		defaultOnlyWhenShareScreen = getDefaultOnlyWhenShareScreen (prefs.getWhen()); 
		defaultPrompt = defaultOnlyWhenShareScreen? prefs.getSharingPrompt(): prefs.getPrompt();
		defaultAuto = defaultOnlyWhenShareScreen ? prefs.getSharingAutoChange() : prefs.getAutoChange();
		prefs = null;
		super.resetDefaults();
		return defaultEnabled;
	}

	public PreferencePage getPrefPage() {
		return prefPage;
	}

	public void setPrefPage(PreferencePage prefPage) {
		this.prefPage = prefPage;
	}
	
	private boolean getDefaultOnlyWhenShareScreen (int when){
		// When the screen-share-only setting is locked, the ImHub preference decides regardless of
		// "when"; otherwise only a "when" of 2 selects that mode.
		if (ImHub.getDefault().isEditable("selectStatusOnlyScreenShare")){
			return (when == 2);
		} else {
			return ImHub.getDefault().getPrefAsBoolean("selectStatusOnlyScreenShare");
		}
	}
}
