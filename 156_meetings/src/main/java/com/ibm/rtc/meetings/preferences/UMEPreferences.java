/*
 * Builds an Eclipse preference page with three groups of controls: a meeting-start alert with a
 * minutes field, a recent-rooms count, and a choice between rich-client and browser launch. Each
 * control starts from the meetings plugin's preference store, which the constructor captures once
 * and which createContents, performDefaults and performApply all share. Saving goes through
 * performApply, which checks both numeric fields, writes the values, posts a start-web-container
 * event when the rich client is chosen, and saves the plugin preferences. performOk runs the same
 * checks and then delegates to it. A link in the alert group switches the surrounding dialog to a
 * notifications page and then selects a calendar notifications entry there.
 */
package com.ibm.rtc.meetings.preferences;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListTableTreePage;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.progress.UIJob;

public class UMEPreferences extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Public page id, usable by other code to open or reference this page.
	 */
	public static final String UMEPreferencesPageID = "com.ibm.rtc.meetings.mainServerPreferencesPage"; //$NON-NLS-1$

	// Controls for the meeting alert group
	private Button chkAlertStartMtgs;
	/**
	 * Enabled only while the alert checkbox is ticked; toggleAlertMinutesState keeps the two in
	 * step.
	 */
	private Text txtAlertMinutes = null;

	// Controls for the recent rooms and meeting room launch groups
	private Text txtRecentCount = null;
	private Button btnRichClient;
	private Button btnBrowserClient;
	/**
	 * Read in every method that loads, resets or saves values, so the constructor must run before
	 * createContents.
	 */
	private final IPreferenceStore _umePreferences;

	private final Logger logger = Logger.getLogger( UMEPreferences.class
			.getName() );

	public UMEPreferences() {
		_umePreferences = MeetingsPlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite compPref = new Composite(parent, SWT.NONE);
		compPref.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Text guide = new Text(compPref, SWT.WRAP | SWT.READ_ONLY);
		guide.setText( Messages.prefSMPrompt );
		
		// Copies the composite's background RGB into the read-only guide text so it matches the
		// page around it.
		Color color = new Color(compPref.getBackground().getDevice(), compPref.getBackground().getRGB());
		guide.setBackground(color);
		color.dispose();
		
		// create group: Meeting alert
		Group grpMtgsPref = new Group(compPref, SWT.NONE);
		grpMtgsPref.setText(Messages.prefSMGrpMtgAlert);

		// create checkbox: Meeting Starting
		chkAlertStartMtgs = new Button(grpMtgsPref, SWT.CHECK);
		chkAlertStartMtgs.setText( Messages.prefSMChkMeetingsStart );
		chkAlertStartMtgs.setSelection(_umePreferences
				.getBoolean("meetings.showMeetingAlert")); //$NON-NLS-1$
		chkAlertStartMtgs.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Re-evaluates the minutes field's enabled state on every checkbox click.
				toggleAlertMinutesState();
			}
		});

		// create label: Alert minutes between
		Label lblAlertMins = new Label(grpMtgsPref, SWT.NONE);
		lblAlertMins.setText(Messages.prefSMAlertMins); 

		// create edit box: number of minutes alert
		txtAlertMinutes = new Text(grpMtgsPref, SWT.BORDER);
		// Two characters allow up to 99 to be typed, so values from 61 to 99 are only caught by
		// validateNumericRange when the page is applied.
		txtAlertMinutes.setTextLimit(2);
		txtAlertMinutes.setText(_umePreferences
				.getString("meetings.showMeetingAlertMins")); //$NON-NLS-1$
		// Must come after both the checkbox selection and the minutes text are loaded, so that the
		// field opens enabled or disabled to match the stored value.
		toggleAlertMinutesState();
		
		Link link = new Link(grpMtgsPref, SWT.NONE);
		link.setText( Messages.forSoundOptions );
		// Gives screen readers the link role for the Link widget.
		link.getAccessible().addAccessibleControlListener(
				 new AccessibleControlAdapter() {
				  public void getRole(AccessibleControlEvent e) {
				   e.detail = ACC.ROLE_LINK;
				  }
				 }
				);
		link.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				// The accessible name is the link text with its markup tags stripped, so the tags
				// are not read aloud.
				e.result = filterTags( Messages.forSoundOptions );
			}
		});

		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// One-shot listener: on the first page change it schedules the selection job and
				// then unregisters itself.
				final IPageChangedListener listener = new IPageChangedListener() {
					
					public void pageChanged(final PageChangedEvent event) {
						
						UIJob job = new UIJob("selectItem") { //$NON-NLS-1$
							
							public IStatus runInUIThread(IProgressMonitor monitor) {
								
						    	// Only reacts when the new page is a PreferenceListTableTreePage.
						    	// It selects each CalendarNotificationSettings extension in the
						    	// tree, so if several match, the last one stays selected.
						    	if (event.getSelectedPage() instanceof PreferenceListTableTreePage) {
						    		PreferenceListTableTreePage page = (PreferenceListTableTreePage)event.getSelectedPage();
						    		TreeViewer viewer = page.getTreeViewer();
									PreferenceListExtension[] nodes = page.getPreferenceExtensions();
									for (int i=0;i<nodes.length;i++) {
										if (nodes[i] instanceof CalendarNotificationSettings) {
											viewer.setSelection(new StructuredSelection(nodes[i]));				
										}
									}
						    	}
						    	return Status.OK_STATUS;
							}
						};
						// Runs as a system job with a 200 ms delay, after the page switch has had
						// time to build the tree.
						job.setSystem(true);
						job.schedule(200);
									
						// Removing the listener here stops later, unrelated page changes from
						// re-running the selection.
						IPreferencePageContainer container = getContainer();
						if (container instanceof FilteredPreferenceDialog) {
							((FilteredPreferenceDialog) container).removePageChangedListener(this);
						}
					}
					
				};

				// Deferred with asyncExec until the current selection event has finished. The
				// listener is added before setCurrentPageId so it receives that page change. In
				// any other container the link does nothing.
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						//check if the container is a filtered preference page dialog
						IPreferencePageContainer container = getContainer();
						if (container instanceof FilteredPreferenceDialog) {
							//add a listener so we can highlight calendar notifications settings item
							((FilteredPreferenceDialog) container).addPageChangedListener(listener);							
							//Select the calendar notifications page
							((FilteredPreferenceDialog) container).setCurrentPageId("com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences"); //$NON-NLS-1$
						}
					}
				});
			}
		});

		Group grpRecentRooms = new Group(compPref, SWT.NONE);
		grpRecentRooms.setText(Messages.prefSMGrpRecentRooms); 

		// create label: Recent entries count:
		Label lblRecentEntriesCount = new Label(grpRecentRooms, SWT.NONE);
		lblRecentEntriesCount.setText( Messages.prefSMRecentCount );

		// create edit box: number of recent entries
		txtRecentCount = new Text(grpRecentRooms, SWT.BORDER);
		// Two characters are enough for the accepted range of 1 to 25.
		txtRecentCount.setTextLimit(2);
		txtRecentCount
				.setText(_umePreferences
						.getString("meetings.recentRoomCount")); //$NON-NLS-1$

		Group grpLaunchtype = new Group(compPref, SWT.NONE);
		grpLaunchtype.setText(Messages.prefSMGrpMeetingRoom);

		Label lblNoteDifClnt = new Label(grpLaunchtype, SWT.NONE);
		lblNoteDifClnt.setText(Messages.prefSMInfoLaunchURLRoom);

		btnRichClient = new Button(grpLaunchtype, SWT.RADIO);
		btnRichClient.setText(Messages.prefSMRichClient);

		btnBrowserClient = new Button(grpLaunchtype, SWT.RADIO);
		btnBrowserClient.setText(Messages.prefSMBrowserClient);

		// The stored boolean picks exactly one of the two radio buttons at startup.
		if (_umePreferences
				.getBoolean("meetings.launchURLRichClient")) { //$NON-NLS-1$
			btnRichClient.setSelection(true);
		} else {
			btnBrowserClient.setSelection(true);
		}

		/**
		 * Location and Layout
		 */
		compPref.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

		// This single FormLayout instance is also set on all three groups, so each of them gets
		// the same 8-pixel margins.
		FormLayout compPrefLayout = new FormLayout();
		compPrefLayout.marginWidth = 8;
		compPrefLayout.marginHeight = 8;
		compPref.setLayout(compPrefLayout);

		FormData fd;

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// Left and right attachments stretch the wrapping guide to the page width; the 200 hint
		// bounds its preferred width.
		fd.width = 200;
		guide.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		// Each group hangs 10 pixels below the control above it, giving a top-to-bottom stack.
		fd.top = new FormAttachment(guide, 10); 
		fd.right = new FormAttachment(100, 0);
		grpMtgsPref.setLayoutData(fd);

		grpMtgsPref.setLayout(compPrefLayout);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		chkAlertStartMtgs.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 15);
		// The label sits 2 pixels lower than the text field beside it (12 versus 10), so the two
		// line up visually; the same offset appears for the recent count label below.
		fd.top = new FormAttachment(chkAlertStartMtgs, 12); 
		lblAlertMins.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(lblAlertMins, 5);
		fd.top = new FormAttachment(chkAlertStartMtgs, 10); 
		fd.width = 50;
		txtAlertMinutes.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(lblAlertMins, 12); 
		link.setLayoutData(fd);
		
		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(grpMtgsPref, 10); 
		grpRecentRooms.setLayoutData(fd);

		grpRecentRooms.setLayout(compPrefLayout);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 2);
		lblRecentEntriesCount.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(lblRecentEntriesCount, 5);
		fd.top = new FormAttachment(0, 0);
		fd.width = 50;
		txtRecentCount.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(grpRecentRooms, 10);
		grpLaunchtype.setLayoutData(fd);

		grpLaunchtype.setLayout(compPrefLayout);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		lblNoteDifClnt.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(lblNoteDifClnt, 10);
		btnRichClient.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(btnRichClient, 10);
		btnBrowserClient.setLayoutData(fd);

		return compPref;
	}

	/**
	 * Removes tags with one or two characters between the brackets. For example, "See
	 * <a>sounds</a>" loses "<a>" in the first pass and "</a>" in the second, giving "See sounds".
	 * Longer tags such as "<br/>" are left in place.
	 */
	private String filterTags(String aString) {
		String presifiedStr = aString.replaceAll( "<.>", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		presifiedStr = presifiedStr.replaceAll( "<..>", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		return presifiedStr;
	}

	private void toggleAlertMinutesState(){
		// The minutes field is editable exactly when the alert checkbox is selected.
		txtAlertMinutes.setEnabled(chkAlertStartMtgs.getSelection());
	}
	
	/**
	 * @param text
	 * @param rangeStart
	 * @param rangeEnd
	 * @return true if value of text fits between rangeStart and rangeEnd
	 */
	private boolean validateNumericRange( Text text, int rangeStart, int rangeEnd ){
		// A null text returns true without any check. Empty or unparsable input, or a value
		// outside the inclusive range, shows a warning and returns false. For example, "75"
		// against 0..60 fails, and "-1" parses but fails the range test.
		boolean isInRange = true;
		if( text != null){
			String textValue = text.getText().trim();
			if( textValue == null || textValue.length() <= 0 ) {
				// no value
				isInRange = false;
			}else{
				try{
					// try to parse
					int newValue = Integer.parseInt(textValue);
					// check for range
					isInRange = ( ( newValue >= rangeStart ) && (newValue <= rangeEnd));
				}catch( NumberFormatException e ){
					// cannot be parsed to an integer
					isInRange = false;	
				}
			}
			if( isInRange == false){
				// open dialog showing out of range value.
				MessageDialog.openWarning(getShell(), Messages.prefNotValid, NLS.bind(Messages.prefOutOfRange, rangeStart, rangeEnd) );
				// Moves focus to the offending field so the user can correct it straight away.
				text.setFocus();
			}
		}
		return isInRange;
	}
	
	@Override
	protected void performDefaults() {
			// Only the controls are reset here; the store is not written until performApply runs.
			chkAlertStartMtgs.setSelection(_umePreferences
					.getDefaultBoolean("meetings.showMeetingAlert")); //$NON-NLS-1$
			txtAlertMinutes.setText(_umePreferences
					.getDefaultString("meetings.showMeetingAlertMins")); //$NON-NLS-1$
			txtRecentCount.setText(_umePreferences
					.getDefaultString("meetings.recentRoomCount")); //$NON-NLS-1$
			txtRecentCount
				.setText(_umePreferences
						.getDefaultString("meetings.recentRoomCount")); //$NON-NLS-1$
			// Both radios are set explicitly because a programmatic setSelection on an SWT radio
			// does not clear its sibling.
			if (_umePreferences
					.getDefaultBoolean("meetings.launchURLRichClient")) { //$NON-NLS-1$
				// Rich client selected
				btnRichClient.setSelection(true);
				btnBrowserClient.setSelection(false);
			} else {
				btnRichClient.setSelection(false);
				btnBrowserClient.setSelection(true);
			}
			// Runs after the checkbox reset so the minutes field's enabled state follows the
			// default.
			toggleAlertMinutesState();
			super.performDefaults();
	}

	@Override
	public void performApply() {
		// The first invalid field stops the whole apply, so no value is written.
		if(!validateNumericRange(txtAlertMinutes, 0, 60 )){
			return;
		}
		
		if(!validateNumericRange(txtRecentCount, 1, 25 )){
			return;
		}
		
		_umePreferences.setValue("meetings.showMeetingAlert", //$NON-NLS-1$
				chkAlertStartMtgs.getSelection());
		
		// parseInt is only reached after validation has passed, so the trimmed text is an integer
		// within range; for example, "0" minutes is accepted.
		_umePreferences.setValue("meetings.showMeetingAlertMins", //$NON-NLS-1$
				Integer.parseInt(txtAlertMinutes.getText().trim()));
		
		_umePreferences.setValue("meetings.recentRoomCount", //$NON-NLS-1$
				Integer.parseInt(txtRecentCount.getText().trim()));
		
		if (btnRichClient.getSelection()) {
			btnRichClient.setSelection(true);
			_umePreferences.setValue("meetings.launchURLRichClient", true); //$NON-NLS-1$

			// Send event to turn on Web Container
			if (logger.isLoggable(Level.FINE)){
				logger.fine("Sending Event to start Web Container"); //$NON-NLS-1$
			}
			// Only the rich-client choice posts StartWebContainer, with a fixed source ID, through
			// the MessageProcessor singleton; the browser choice stores false and posts nothing.
			MessageEvent event = new MessageEvent(MessageEventConstants.StartWebContainer);
			event.setSourceID("com.ibm.sametime.stmeeting"); //$NON-NLS-1$
			MessageProcessor.getInstance().postMessageEvent(event);
		} else { // Launch the Web client
			_umePreferences.setValue("meetings.launchURLRichClient", false); //$NON-NLS-1$
		}
		// Values set above are saved here, after all of them have been written to the store.
		MeetingsPlugin.getDefault().savePluginPreferences();		
		PreferencesUtil.setPreferences( _umePreferences );
	}

	@Override
	public boolean performOk() {
		
		if(!validateNumericRange(txtAlertMinutes, 0, 60 )){
			return false;
		}
		
		if(!validateNumericRange(txtRecentCount, 1, 25 )){
			return false;
		}
		
		// The checks above let OK return false and keep the dialog open, which performApply cannot
		// do because it returns void. Valid fields then pass its own checks a second time.
		performApply();
		return super.performOk();
	}

	/**
	 * Nothing to set up: the preference store is already obtained in the constructor.
	 */
	public void init(IWorkbench workbench) {
		
	}

}
