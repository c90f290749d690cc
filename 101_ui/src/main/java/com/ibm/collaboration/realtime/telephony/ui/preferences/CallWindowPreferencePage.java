/*
 * Builds a workbench preference page for call-window behaviour, warnings when starting a call, and
 * the default participant view, all backed by the telephony UI plugin's preference store.
 * createContents creates the check boxes and combo and loads each one from its stored value.
 * performDefaults later changes only the widgets, setting them to the store's defaults, and
 * performOk copies the widget state back into the store. The widgets are fields shared by these
 * three methods, so createContents must run before the other two. The "on the phone" box exists
 * only when CommunityAdapter.isSUTEnabled() was true when the page was built, so every later use
 * of it is null-guarded.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CallWindowPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private Button btnCloseWindow1;
	private Button btnCloseWindow2;
	private Button btnCallAway;
	private Button btnCallInAMeeting;
	private Button btnCallDND;
	private Button btnCallOnThePhone;
	private Combo cmbView;
	
	/**
	 * Preference-store keys that createContents, performDefaults and performOk all address values
	 * by; changing a string leaves any value already stored under the old name unread.
	 */
	public final static String PREF_CLOSE_WINDOW_1 = "closeWindow1";
	public final static String PREF_CLOSE_WINDOW_2 = "closeWindow2";
	public final static String PREF_HANG_UP = "hangupWhenCloseWindow";
	public final static String PREF_DISCONNECT_ALL = "disconnectAllWhenCloseWindow";
	
	public final static String PREF_WARN_AWAY = "warnCallAway";
	public final static String PREF_WARN_IN_MEETING = "warnCallInTheMeeting";
	public final static String PREF_WARN_DND = "warnCallDND";
	public final static String PREF_WARN_ON_PHONE = "warnCallOnThePhone";
	
	/**
	 * This key holds the combo's selection index rather than a label, so its meaning depends on
	 * the item order set in createContents.
	 */
	public final static String PREF_PARTICIPANT_VIEW = "participantView";
	
	@Override
	protected Control createContents(Composite parent) {
		// Content goes into the scrolled page's body, and the ScrolledPage itself is returned as
		// the page control; the body copies the parent's background so the two match.
		ScrolledPage scrolledPage = new ScrolledPage(parent);
		Composite scrolledPageComp = scrolledPage.getBody();
		scrolledPageComp.setBackground(parent.getBackground());
		
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 10;
		scrolledPageComp.setLayout(gl);
		
		Group callWindowGroup = new Group(scrolledPageComp, SWT.NONE);
		callWindowGroup.setText(Messages.call_window_group);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Gives the group a preferred width, 600 pixels on Mac and 500 elsewhere, so the group and
		// the wrapping label filled across it do not size themselves from unwrapped text.
		gd.widthHint = OSUtils.isMac()?600:500;
		callWindowGroup.setLayoutData(gd);
		gl = new GridLayout(1, false);
		callWindowGroup.setLayout(gl);
		
		btnCloseWindow1 = new Button(callWindowGroup, SWT.CHECK);
		btnCloseWindow1.setText(Messages.close_window_1);
		btnCloseWindow1.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean(PREF_CLOSE_WINDOW_1));
		gd = new GridData();
		btnCloseWindow1.setLayoutData(gd);
		btnCloseWindow2 = new Button(callWindowGroup, SWT.CHECK);
		btnCloseWindow2.setText(Messages.close_window_2);
		btnCloseWindow2.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean(PREF_CLOSE_WINDOW_2));
		gd = new GridData();
		btnCloseWindow2.setLayoutData(gd);
		
    	Label closeWindowLabel = new Label(callWindowGroup, SWT.WRAP);
    	closeWindowLabel.setText(Messages.close_window_label);
    	gd = new GridData(GridData.FILL_HORIZONTAL);
    	// The explanatory text is indented 15 pixels so it sits beneath the two close-window check
    	// boxes.
    	gd.horizontalIndent = 15;
		closeWindowLabel.setLayoutData(gd);
		
		Group startCallGroup = new Group(scrolledPageComp, SWT.NONE);
		startCallGroup.setText(Messages.start_call_group);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		startCallGroup.setLayoutData(gd);
		gl = new GridLayout(1, false);
		startCallGroup.setLayout(gl);
				
		Label lbl_call = new Label(startCallGroup, SWT.WRAP);
		lbl_call.setText(Messages.one_on_one_call);
		gd = new GridData();
		lbl_call.setLayoutData(gd);
		
		btnCallAway = new Button(startCallGroup, SWT.CHECK);
		btnCallAway.setText(Messages.warn_away);
		btnCallAway.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean(PREF_WARN_AWAY));
		gd = new GridData();
		btnCallAway.setLayoutData(gd);
		
		btnCallInAMeeting = new Button(startCallGroup, SWT.CHECK);
		btnCallInAMeeting.setText(Messages.warn_in_meeting);
		btnCallInAMeeting.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean(PREF_WARN_IN_MEETING));
		gd = new GridData();
		btnCallInAMeeting.setLayoutData(gd);
		
		btnCallDND = new Button(startCallGroup, SWT.CHECK);
		btnCallDND.setText(Messages.warn_dnd);
		btnCallDND.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean(PREF_WARN_DND));
		gd = new GridData();
		btnCallDND.setLayoutData(gd);
		
		// This box is created only when SUT is enabled; otherwise the field stays null, and
		// performDefaults and performOk skip it, leaving the stored PREF_WARN_ON_PHONE value
		// untouched.
		if(CommunityAdapter.isSUTEnabled()) {
			btnCallOnThePhone = new Button(startCallGroup, SWT.CHECK);
			btnCallOnThePhone.setText(Messages.warn_on_phone);
			btnCallOnThePhone.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean(PREF_WARN_ON_PHONE));
			gd = new GridData();
			btnCallOnThePhone.setLayoutData(gd);
		}
		
		Group participantViewGroup = new Group(scrolledPageComp, SWT.NONE);
		participantViewGroup.setText(Messages.participant_view);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		participantViewGroup.setLayoutData(gd);
		gl = new GridLayout(2, false);
		participantViewGroup.setLayout(gl);
				
		Label lbl_pview = new Label(participantViewGroup, SWT.WRAP);
		lbl_pview.setText(Messages.default_view);
		gd = new GridData();
		lbl_pview.setLayoutData(gd);
		
		cmbView = new Combo(participantViewGroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		// Index 0 is the image view and index 1 is the list view; the stored preference is this
		// index, so reordering the items would change what a saved value means.
		cmbView.add(Messages.image_view, 0);
		cmbView.add(Messages.list_view, 1);
		gd = new GridData();
		cmbView.setLayoutData(gd);
		
		// If the stored int is outside 0..1, SWT ignores the select and no item appears chosen.
		cmbView.select(TelephonyUIPlugin.getDefault().getPluginPreferences().getInt(PREF_PARTICIPANT_VIEW));
		
		return scrolledPage;
	}

	/**
	 * Nothing to prepare here; all state is read from the plugin preferences when the contents are
	 * built.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}
	
	/**
	 * Resets only the widgets to the store's default values; nothing is written until performOk,
	 * so the stored settings are unchanged unless the page is then confirmed.
	 */
	@Override
	protected void performDefaults() {
		btnCloseWindow1.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getDefaultBoolean(PREF_CLOSE_WINDOW_1));
		btnCloseWindow2.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getDefaultBoolean(PREF_CLOSE_WINDOW_2));
		btnCallAway.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getDefaultBoolean(PREF_WARN_AWAY));
		btnCallInAMeeting.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getDefaultBoolean(PREF_WARN_IN_MEETING));
		btnCallDND.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getDefaultBoolean(PREF_WARN_DND));
		if(btnCallOnThePhone!=null) {
			btnCallOnThePhone.setSelection(TelephonyUIPlugin.getDefault().getPluginPreferences().getDefaultBoolean(PREF_WARN_ON_PHONE));
		}
		cmbView.select(TelephonyUIPlugin.getDefault().getPluginPreferences().getDefaultInt(PREF_PARTICIPANT_VIEW));
	}
	
	/**
	 * Writes the current state of every existing widget into the store and returns true so the
	 * preference dialog may close.
	 */
	@Override
	public boolean performOk() {
		TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(PREF_CLOSE_WINDOW_1,btnCloseWindow1.getSelection());
		TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(PREF_CLOSE_WINDOW_2,btnCloseWindow2.getSelection());
		TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(PREF_WARN_AWAY,btnCallAway.getSelection());
		TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(PREF_WARN_IN_MEETING,btnCallInAMeeting.getSelection());
		TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(PREF_WARN_DND,btnCallDND.getSelection());
		if(btnCallOnThePhone!=null) {
			TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(PREF_WARN_ON_PHONE,btnCallOnThePhone.getSelection());
		}
		// Stores the combo's selection index: 0 for the image view, 1 for the list view.
		TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(PREF_PARTICIPANT_VIEW,cmbView.getSelectionIndex());
		return true;
	}
}
