/*
 * Preference page for meetings. Three checkboxes record in the meetings plugin's preference store
 * whether the user has a microphone, speakers and a camera. Buttons open the test and
 * troubleshooting meetings through MeetingOpenUrl. init must run before createContents, because it
 * sets the store and runs checkEnabled, which fills the _enabled and _community fields that the
 * buttons read. Checkbox states reach the store only in performOk; performDefaults just resets the
 * boxes from the store defaults.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.meetings.strings.Messages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.widgets.CompactLabel;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MeetingPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	private Button _cameraCB;
	private Button _speakerCB;
	private Button _micCB;
	private CompactLabel testYourAudioText;
	private Label chooseTheToolsText;
	private CompactLabel message;

	//  on the PreferenceStore
	public static String PREF_USER_HAS_MIC             = "hasMic";
	public static String PREF_USER_HAS_SPEAKERS        = "hasSpeakers";
	public static String PREF_USER_HAS_CAMERA  		   = "hasCamera";
	public static String PREF_USER_CHECK_TOOLS_EVERY_TIME   = "checkToolsEveryTime";
	
     //this stuff is for the test meetings
    private boolean _enabled = false;	
    /**
     * Set by checkEnabled only once a community with a troubleshooting policy exists. The button
     * handlers pass it to MeetingOpenUrl, which reads its id and session.
     */
    private CommunityInternal _community;
    Button testMyToolsButton = null;

	public static final String PREF_PAGE_ID = MeetingPreferencesPage.class.getName();
	
	public Control createContents(Composite parent) 
	{
		// The page body sits inside a ScrolledPage, and createContents returns that page rather
		// than the inner composite.
		final ScrolledPage scrolledPage = new ScrolledPage(parent);	    	    
		final Composite pageContent= scrolledPage.getBody();
		
		GridLayout pageLayout = new GridLayout();
		pageLayout.marginHeight= 0;	
		pageLayout.marginWidth= 0;
		pageContent.setLayout(pageLayout);
		
		final Composite control = new Composite(pageContent, SWT.NONE);
		control.setBackground(parent.getBackground());
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 15;
		
		FormLayout subLayout = new FormLayout();
		// Children are placed with form attachments, and each block is anchored to the bottom of
		// the one above it: first the message, then the tool choices, then the test group.
		control.setLayout(subLayout);
		GridData pageLayoutData = new GridData(GridData.FILL_BOTH);
		control.setLayoutData(pageLayoutData);
	
		message = new CompactLabel(control, 64);
		FormData data = new FormData();
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0,5);
		data.left = new FormAttachment(0,5);
		message.setLayoutData(data);
		// The top message text depends on whether the plugin reports its meetings UI as disabled.
		if (MeetingsPlugin.isUiDisabled()) {
			message.setText(Messages.MeetingPrefrencePage_uppers_Message_Ui_Hidden);
		}
		else {
			message.setText(Messages.MeetingPrefrencePage_uppers_Message);
		}
		
		Group chooseTools = new Group(control, SWT.NONE);
		
		// Gives the group an accessible name equal to its header text so assistive tools can
		// announce it.
		chooseTools.getAccessible().addAccessibleListener(
		new AccessibleAdapter() {

			public void getName(AccessibleEvent e)
			{
				e.result = Messages.MeetingPrefrencePage_Choose_Tools_Header;
			}
		});

		data = new FormData();
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(message,15,SWT.BOTTOM);
		data.left   = new FormAttachment(0);
		chooseTools.setLayoutData(data);
		
		chooseTools.setEnabled(true);
		chooseTools.setText(Messages.MeetingPrefrencePage_Choose_Tools_Header);
		chooseTools.setLayout(new GridLayout());
			
		_micCB = new Button(chooseTools, SWT.CHECK);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.horizontalIndent = 15;
		_micCB.setLayoutData(gridData);
		_micCB.setText(Messages.MeetingPrefrencePage_Has_Mic);
		// Each checkbox starts from the stored value and is disabled when the plugin reports its
		// key as not editable.
		_micCB.setSelection(getPreferenceStore().getBoolean(PREF_USER_HAS_MIC ));
		_micCB.setEnabled(MeetingsPlugin.getDefault().isEditable(PREF_USER_HAS_MIC));
		
		_speakerCB = new Button(chooseTools, SWT.CHECK);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.horizontalIndent = 15;
		_speakerCB.setLayoutData(gridData);
		_speakerCB.setText(Messages.MeetingPrefrencePage_Has_Speakers);
		_speakerCB.setSelection(getPreferenceStore().getBoolean(PREF_USER_HAS_SPEAKERS));
		_speakerCB.setEnabled(MeetingsPlugin.getDefault().isEditable(PREF_USER_HAS_SPEAKERS));
		
		_cameraCB = new Button(chooseTools, SWT.CHECK);
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.horizontalIndent = 15;
		_cameraCB.setLayoutData(gridData);
		_cameraCB.setText(Messages.MeetingPrefrencePage_Has_Webcamera);
		_cameraCB.setSelection(getPreferenceStore().getBoolean(PREF_USER_HAS_CAMERA));
		_cameraCB.setEnabled(MeetingsPlugin.getDefault().isEditable(PREF_USER_HAS_CAMERA));

		Group testTools = new Group(control, SWT.NONE);
		testTools.setLayout(new FormLayout());
		data = new FormData();
		data.top = new FormAttachment(chooseTools,10,SWT.BOTTOM);
		data.right = new FormAttachment(100);
		data.left = new FormAttachment(0);
		testTools.setLayoutData(data);
		testTools.setText(Messages.MeetingPrefrencePage_Test_Tools_label); 

		testYourAudioText = new CompactLabel(testTools, 64);	
		data = new FormData();
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0,5);
		data.left = new FormAttachment(0,10);
		testYourAudioText.setLayoutData(data);
		testYourAudioText.setText(Messages.MeetingPrefrencePage_Test_tools_text); 
			
		testMyToolsButton = new Button(testTools, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(testYourAudioText,10,SWT.BOTTOM);
		data.left = new FormAttachment(0,15);
		testMyToolsButton.setLayoutData(data); 
		// _enabled was computed during init. Each click creates a fresh MeetingOpenUrl, whose
		// token request completes later.
		testMyToolsButton.setEnabled(_enabled);		
		testMyToolsButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) { 
			new MeetingOpenUrl(_community).openTestMeeting();	
		    }});
		testMyToolsButton.setText(Messages.MeetingPrefrencePage_Test_My_Tools);		
					
		final Label troubleShootingText = new Label(testTools, SWT.WRAP);
		data = new FormData();
	    data.top = new FormAttachment(testMyToolsButton,15,SWT.BOTTOM);
	    data.right = new FormAttachment(100);
		data.left = new FormAttachment(0,10);
		troubleShootingText.setLayoutData(data); 
		troubleShootingText.setText(Messages.MeetingPrefrencePage_Troubleshooting_Message);
		// The troubleshooting text and button are created hidden, yet they still serve as
		// attachment anchors, so the controls below them keep their positions.
		troubleShootingText.setVisible(false);
					
		Button goToTroubleShootingRoom = new Button(testTools, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(troubleShootingText,10,SWT.BOTTOM);
		data.left = new FormAttachment(0,15);
		goToTroubleShootingRoom.setLayoutData(data);
		goToTroubleShootingRoom.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) 
			 { 
				new MeetingOpenUrl(_community).openTroubleShootingMeeting();	
			 }});
		goToTroubleShootingRoom.setEnabled(_enabled);
		goToTroubleShootingRoom.setVisible(false);
		goToTroubleShootingRoom.setText(Messages.MeetingPrefrencePage_Troubleshooting);	
			
		// Empty label attached below the last button to leave space at the bottom of the group.
		Label blankLine = new Label(testTools, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(goToTroubleShootingRoom,10,SWT.BOTTOM);
		blankLine.setLayoutData(data);
		
		chooseTheToolsText = new Label(control, 64);	
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.bottom = new FormAttachment(0,-95);
		data.left = new FormAttachment(message,0,SWT.LEFT); 
		chooseTheToolsText.setLayoutData(data);
		chooseTheToolsText.setText(Messages.MeetingPrefrencePage_Choose_Tools_Text); 
		
		// Sizes the inner composite to its preferred size before the scrolled page is returned.
		control.pack();
		return scrolledPage;
	}

	public void init(IWorkbench workbench) {				
		IPreferenceStore store = MeetingsPlugin.getDefault().getPreferenceStore(); 
		setPreferenceStore(store);
		checkEnabled();
	}
	
	/**
	 * _enabled ends true only when a community for meetings exists, its troubleshooting policy is
	 * cached, the community is logged in and the cached AllowInstantMeetings value is true.
	 * _community is set as soon as the troubleshooting policy is found, even if the page then
	 * stays disabled. If the earlier checks fail, _community is left unchanged, and both buttons
	 * are disabled.
	 */
	private void checkEnabled() {
		_enabled = false;	
		
		CommunityInternal comm = ActionUtils.getCommunityForMeetings();
		if (comm == null) {
			return;
		}
		else {
			Policy policy = PolicyCache.getInstance().getPolicy(comm.getId(), "AllowMeetingTroubleshoot");
			if (policy == null) {
				return;
			}
		}		
		_community = comm;
		
		if (comm.isLoggedIn()) {
			Policy policy = PolicyCache.getInstance().getPolicy(comm.getId(), "AllowInstantMeetings");
			// The cached value is cast to Boolean, so this policy's attribute must be a Boolean.
			if (policy != null && ((Boolean)policy.getAttrValue()).booleanValue()) {
				_enabled = true;
				return;
			}
		}
		_enabled = false;
		return;
	}	
	
	@Override
	public boolean performOk() {
		// Only the three device checkboxes are written, into the plugin store that init assigned.
		getPreferenceStore().setValue(PREF_USER_HAS_MIC, _micCB.getSelection());
		getPreferenceStore().setValue(PREF_USER_HAS_SPEAKERS, _speakerCB.getSelection());
		getPreferenceStore().setValue(PREF_USER_HAS_CAMERA, _cameraCB.getSelection());
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		// Resets the boxes to the store defaults without writing them; they are saved only if
		// performOk follows.
		_micCB.setSelection(getPreferenceStore().getDefaultBoolean(PREF_USER_HAS_MIC));
		_speakerCB.setSelection(getPreferenceStore().getDefaultBoolean(PREF_USER_HAS_SPEAKERS));
		_cameraCB.setSelection(getPreferenceStore().getDefaultBoolean(PREF_USER_HAS_CAMERA));
		super.performDefaults();
	}
}
