/*
 * Shows a read-only summary of one shelf meeting: the room name, the chair, the meeting URL, the
 * security settings and the conferencing or call-in details. It has buttons that copy the URL or
 * the call-in text, and one that shows the moderator passcode. setShelfMeeting must be called
 * before the dialog opens, because createDialogArea reads shelfMeeting directly and relies on
 * shouldDisplayManagedAccess, which setShelfMeeting computes from the session's server versions.
 * createDialogArea first creates and fills the widgets, then measures label widths with a GC, then
 * attaches FormData so that the values line up in one column. Cloud meetings hide the visibility
 * and managed-access rows, and may also hide the chair row and the conferencing group.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.ui.custom.ManagedRoomsComposite;
import com.ibm.rtc.meetings.ui.utils.UIUtils;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.ShelfMeeting;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog is resizable and returns OK_ID from the "enter room" button or CANCEL_ID from the
 * close button; acting on that result is up to the caller.
 */
public class DlgRoomInformation extends Dialog {

	/**
	 * Stays null until setShelfMeeting runs; createDialogArea dereferences it without a check, so
	 * opening the dialog first throws a NullPointerException.
	 */
	private ShelfMeeting shelfMeeting = null;
	private SwtBusinessCardImpl chairText;
	private Text txtURL;
	private Text txtCallIn;
	/**
	 * Defaults to true and is recomputed only when the meeting belongs to the session's current
	 * server, so meetings from any other server keep the managed-access row.
	 */
	private boolean shouldDisplayManagedAccess = true;

	public DlgRoomInformation(Shell parentShell) {

		super(parentShell);
		// Adding SWT.RESIZE to the trim lets the user enlarge the dialog; the conferencing group
		// takes up the extra height because it is attached to the bottom edge.
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);

	}

	public void setShelfMeeting(ShelfMeeting shelfMeeting) {

		this.shelfMeeting = shelfMeeting;
		
		// Mgd Access: check and see if it's possible to make/edit rooms as managed (server version)
		ShelfSession session = MeetingShelfController.getDefault().getShelfSession();
		
		// The current server ID must be non-null here, since equals is called on it.
		if (session.getCurrentServerID().equals(shelfMeeting.getServerId())) {
			
			// The version check replaces the default only for same-server meetings; if the server
			// does not support the feature at version 1.1, the managed-access row is never
			// created.
			shouldDisplayManagedAccess = ServerVersionManager.isFeatureSupported(session.getServerVersions(), "rtc4web", 1.1);
		}
	}

	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		newShell.setText(Messages.mridTitle);
	}

	protected Control createDialogArea(Composite parent) {

		// Every row is parented to this one composite; layout data is attached further down, once
		// the widest labels are known.
		Composite mgr = new Composite(parent, SWT.NULL);
		Label lblRoomName = new Label(mgr, SWT.NONE);
		lblRoomName.setText(Messages.mridRoomName);
		Text txtRoomName = new Text(mgr, SWT.WRAP | SWT.READ_ONLY);
		txtRoomName.setText(shelfMeeting.getRoomName());
		Label lblChair = new Label(mgr, SWT.NONE);
		lblChair.setText(Messages.mridChair);
		chairText = new SwtBusinessCardImpl(mgr, SWT.V_SCROLL);
		// labelled-by (9) and label-for (8) accessibility relations
		chairText.getAccessible().addRelation(
				9,
				lblChair.getAccessible());
		lblChair.getAccessible().addRelation(
				8,
				chairText.getAccessible());
		if(shelfMeeting.isCloudMeeting()) {
			if (!shelfMeeting.canEditOrDelete(MeetingShelfController.getDefault().getShelfSession().getCurrentServerUserName())) {
				lblChair.setVisible(false);
				chairText.setVisible(false);
			}
		}
		
		Label lblURL = new Label(mgr, SWT.NONE);
		lblURL.setText(Messages.mridURL);
		
		txtURL = new Text(mgr, SWT.LEFT_TO_RIGHT | SWT.WRAP | SWT.READ_ONLY);
		// The LEFT_TO_RIGHT style and TextProcessor keep the URL readable in right-to-left
		// locales; the copy button copies whatever this field ends up holding.
		txtURL.setText(TextProcessor.process(shelfMeeting.getMeetingURL()));
		
		Button btnCopyLink = new Button(mgr, SWT.PUSH);
		btnCopyLink.setText(Messages.mridCopyLink);
		
		Group grpRoomSecurity = new Group(mgr, SWT.NONE);
		grpRoomSecurity.setText(Messages.createRoomSecurityPrompt);
		
		Label lblPassProtPrompt = new Label(grpRoomSecurity, SWT.NONE);
		lblPassProtPrompt.setText(Messages.mridPassProtPrmpt);
		
		Text txtPasswordProtected = new Text(grpRoomSecurity, SWT.READ_ONLY);
		if (shelfMeeting.hasPassword()) {
			txtPasswordProtected.setText(Messages.mridPassProtYesVal);
		} else {
			txtPasswordProtected.setText(Messages.mridPassProtNoVal);
		}
		
        Label lblVisibilityPrompt = new Label(grpRoomSecurity, SWT.NONE);
        lblVisibilityPrompt.setText(Messages.mridVisibilityPrompt);
        
        Text txtVisibility = new Text(grpRoomSecurity, SWT.READ_ONLY);
        if (shelfMeeting.isUnlisted()) {
            txtVisibility.setText(Messages.mridVisValueHidden);
        } else {
            txtVisibility.setText(Messages.mridVisValueNotHidden);
        }
        
        // Both stay null when managed access is not shown, so every later use of them sits inside
        // a shouldDisplayManagedAccess check.
        Label lblManagedAccessPrompt = null;
        ManagedRoomsComposite manRooms = null;
        if (shouldDisplayManagedAccess) {
        	lblManagedAccessPrompt = new Label(grpRoomSecurity, SWT.NONE);
        	manRooms = new ManagedRoomsComposite(grpRoomSecurity, SWT.NONE, true);
        	lblManagedAccessPrompt.setText(manRooms.getManagedAccessLabel());
        	// The composite supplies its own prompt text, and it only reflects the meeting's
        	// managed-access flag here.
        	manRooms.setManagedRoomSelection(shelfMeeting.isRoomManagedAccess());
        }

		Group grpConferencing = new Group(mgr, SWT.NONE);
		
		if(shelfMeeting.isCloudMeeting()) {
			lblVisibilityPrompt.setVisible(false);
			txtVisibility.setVisible(false);
			if (shouldDisplayManagedAccess) {
				lblManagedAccessPrompt.setVisible(false);
				manRooms.setVisible(false);
			}
			btnCopyLink.setFocus();
		} 
		
		// The conferencing group is still filled and laid out when hidden, because the call-in
		// logic below runs in every case.
		if(shelfMeeting.isCloudMeeting() && !(UIUtils.isSCMVPolicyEnabled())) {
			grpConferencing.setVisible(false);
		}
		
		// Passing null contexts searches the default preference scopes; the group is hidden only
		// if the telephony preference is explicitly true.
		boolean hideTelephonyUI =  Platform.getPreferencesService().getBoolean(
				"com.ibm.collaboration.realtime.telephony.ui", //$NON-NLS-1$
				"hideTelephonyUI", //$NON-NLS-1$
				false, 
				null);
		
		if(hideTelephonyUI) {
			grpConferencing.setVisible(false);
		}
		
		grpConferencing.setText(Messages.DlgERConferencingGrp);
		Label lblServiceProv = new Label(grpConferencing, SWT.NONE);
		lblServiceProv.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.label_service_provider);
		
		Text txtServiceProv = new Text(grpConferencing, SWT.WRAP | SWT.READ_ONLY);

		txtCallIn = new Text(grpConferencing, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
		txtCallIn.setBackground((grpConferencing.getBackground()));

		Button btnCallIn = new Button(grpConferencing, SWT.PUSH);
		btnCallIn.setText(Messages.mridBtnCopyCallIn);

		Button btnModeratorPasscode = new Button(grpConferencing, SWT.PUSH);
		btnModeratorPasscode.setText(Messages.moderatorPSTNPasscode);

		
		boolean haveCallInInfo = false;
		
		// Conferencing info takes priority; plain call data is used only when the conferencing
		// info is null or empty.
		if (shelfMeeting.getConferencingInfo() != null && shelfMeeting.getConferencingInfo().length() > 0) {
			String conferencingInfo = shelfMeeting.getConferencingInfo();
			// The type code picks the provider label and says whether call-in data exists (see the
			// comment below).
			long serviceProvider = ConferencingDataController.getInstance().getConferencingType(conferencingInfo);
			
			// 0: no conferencing data, 1: link only, otherwise call-in data is present
			if (serviceProvider == 0L) {
				txtServiceProv.setText(Messages.mridNoConfData);
			} else if (serviceProvider == 1L) {
				if(shelfMeeting.isCloudMeeting()) {
					// For cloud meetings the label comes from the JSON itself; if parsing fails,
					// the field gets an empty string rather than null.
					txtServiceProv.setText(getIntenalServiceProviderDataSC(conferencingInfo));
				}
				else {
					txtServiceProv.setText(ConferencingDataController.getInstance().getConferencingLabel(conferencingInfo));
				}
			} else {
				if(shelfMeeting.isCloudMeeting()) {
					txtServiceProv.setText(getIntenalServiceProviderDataSC(conferencingInfo));
				}
				else {
					txtServiceProv.setText(ConferencingDataController.getInstance().getConferencingLabel(conferencingInfo));
				}
				// Only this branch marks call-in data as present; for a link-only provider the
				// call-in area stays hidden, even if call-in text is found below.
				haveCallInInfo = true;
			}
			
			String phoneNumberAndPreText = ConferencingDataController.getInstance().getConferencingCallInInfo(conferencingInfo);

			// Cloud meetings without call-in text fall back to the participant pin from the conferencing data
			if ((phoneNumberAndPreText==null || phoneNumberAndPreText.equals("")) && shelfMeeting.isCloudMeeting()) {
				phoneNumberAndPreText = UIUtils.getArcadinParcipantPin(conferencingInfo);
			}
			
			if (phoneNumberAndPreText != null && phoneNumberAndPreText.length() > 0) {
				txtCallIn.setText(phoneNumberAndPreText);
			}

		} else {
			// Without conferencing info, any non-empty call data counts as call-in information,
			// and the generic call-in label is used as the provider text.
			if (shelfMeeting.getCallData() != null && shelfMeeting.getCallData().length() > 0) {
				txtCallIn.setText(shelfMeeting.getCallData());
				txtServiceProv.setText(Messages.room_editav_callininfo);
				haveCallInInfo = true;
			} else {
				txtServiceProv.setText(Messages.mridNoConfData);
			}
		}

		// The chair is shown as a live person when the contact ID resolves in the default
		// community; otherwise it is looked up by server name for cloud meetings or by server ID
		// for the rest.
		String chairContactId = shelfMeeting.getChairContactId();
		
		if (chairContactId!=null) {
			PersonInternal p = PeopleUtil.findPerson(chairContactId, CommunityUtil.getDefaultCommunity().getId());

			if (p!=null) {
				chairText.setLiveName(p);
			} else {
				if(shelfMeeting.isCloudMeeting()) {
					chairText.setLookupName(shelfMeeting.getChairMeetingServerName());	
				}else {
					chairText.setLookupName(shelfMeeting.getChairMeetingServerId());
				}
			}
		} else {
			if(shelfMeeting.isCloudMeeting()){
				chairText.setLookupName(shelfMeeting.getChairMeetingServerName());
			} else {
				chairText.setLookupName(shelfMeeting.getChairMeetingServerId());
			}
		}
		
		// The widest of the three main labels sets the value column. For example, with label
		// widths of 70, 45 and 30 pixels the room-name label stays the anchor, and every value
		// starts 10 pixels to its right.
		GC gc = new GC(parent);
		
		Label longestLabelComp = lblRoomName;
		if (gc.textExtent(longestLabelComp.getText()).x < gc.textExtent(lblChair.getText()).x) {
			longestLabelComp = lblChair;
		}
		if (gc.textExtent(longestLabelComp.getText()).x < gc.textExtent(lblURL.getText()).x) {
			longestLabelComp = lblURL;
		}
		
		// The security group has its own column, measured separately. The visibility label is
		// measured even when it is hidden for cloud meetings, and the managed-access label wins
		// only if strictly wider.
		Label longestLabelComp2 = lblPassProtPrompt;
		if (gc.textExtent(longestLabelComp2.getText()).x < gc.textExtent(lblVisibilityPrompt.getText()).x) {
			longestLabelComp2 = lblVisibilityPrompt;
		}
		if (shouldDisplayManagedAccess) {
			if (gc.textExtent(lblManagedAccessPrompt.getText()).x > gc.textExtent(longestLabelComp2.getText()).x) {
				longestLabelComp2 = lblManagedAccessPrompt;
			}
		}
		// The GC holds a native resource, so it is disposed as soon as measuring is done.
		gc.dispose();
		
		FormLayout layout = new FormLayout();
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		mgr.setLayout(layout);

		// Relies on the dialog's parent composite using a GridLayout, so the area fills the space
		// and grows with the dialog.
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		mgr.setLayoutData(gd);
		
        FormData fdRoomNameLabel = new FormData();
        fdRoomNameLabel.left = new FormAttachment(0, 0);
        fdRoomNameLabel.top = new FormAttachment(0, 0);
        lblRoomName.setLayoutData(fdRoomNameLabel);
        
        FormData fdRoomNameText = new FormData();
        // Attaching to the right edge of the longest label aligns all the value fields. The width
        // of 200 is only the preferred width, because the right attachment stretches the field to
        // the dialog edge.
        fdRoomNameText.left = new FormAttachment(longestLabelComp, 10);
        fdRoomNameText.top = new FormAttachment(0, 0);
        fdRoomNameText.right = new FormAttachment(100, 0);
        fdRoomNameText.width = 200;
        txtRoomName.setLayoutData(fdRoomNameText);
        
        FormData fdChairLabel = new FormData();
        fdChairLabel.left = new FormAttachment(0, 0);
        fdChairLabel.top = new FormAttachment(txtRoomName, 10);
        lblChair.setLayoutData(fdChairLabel);
        
        FormData fdChairText = new FormData();
        fdChairText.left = new FormAttachment(longestLabelComp, 10);
        fdChairText.top = new FormAttachment(txtRoomName, 7);
        fdChairText.right = new FormAttachment(100, 0);
        chairText.setLayoutData(fdChairText);
        
        Control topComponent = chairText;
        if(shelfMeeting.isCloudMeeting() && !shelfMeeting.canEditOrDelete(MeetingShelfController.getDefault().getShelfSession().getCurrentServerUserName())){
        	topComponent = txtRoomName;
        }
        
        FormData fdURLLabel = new FormData();
        fdURLLabel.left = new FormAttachment(0, 0);
        fdURLLabel.top = new FormAttachment(topComponent, 10);
        lblURL.setLayoutData(fdURLLabel);
        
        FormData fdURLText = new FormData();
        fdURLText.left = new FormAttachment(longestLabelComp, 10);
		// The URL text ends 10 pixels left of the copy button, so the button keeps its place at
		// the right edge as the URL wraps.
		fdURLText.right = new FormAttachment(btnCopyLink, -10);
        fdURLText.top = new FormAttachment(topComponent, 10);
        fdURLText.width = 300;
        txtURL.setLayoutData(fdURLText);
        
        FormData fdCopyButton = new FormData();
        fdCopyButton.right = new FormAttachment(100, 0);
        fdCopyButton.top = new FormAttachment(topComponent, 7);
        btnCopyLink.setLayoutData(fdCopyButton);
        
        grpRoomSecurity.setLayout(layout);
        
		FormData fdgrpRoomSecurity = new FormData();
		fdgrpRoomSecurity.left = new FormAttachment(0, 0);
		fdgrpRoomSecurity.right = new FormAttachment(100, 0);
		// The security group is placed under the URL text, not under the copy button.
		fdgrpRoomSecurity.top = new FormAttachment(txtURL, 10);
		grpRoomSecurity.setLayoutData(fdgrpRoomSecurity);
		
		FormData fdPassProtPrompt = new FormData();
		fdPassProtPrompt.left = new FormAttachment(0, 0);
		fdPassProtPrompt.top = new FormAttachment(0, 0);
		lblPassProtPrompt.setLayoutData(fdPassProtPrompt);
		
		FormData fdPassProtnVal = new FormData();
		fdPassProtnVal.left = new FormAttachment(longestLabelComp2, 10);
		fdPassProtnVal.top = new FormAttachment(0, 0);
		txtPasswordProtected.setLayoutData(fdPassProtnVal);
		
		// Cloud meetings give the hidden visibility and managed-access widgets no layout data, and
		// they keep FormLayout's default placement.
		if(shelfMeeting.isCloudMeeting() == false) {
		
			FormData fdVisibilityPrompt = new FormData();
			fdVisibilityPrompt.left = new FormAttachment(0, 0);
			fdVisibilityPrompt.top = new FormAttachment(lblPassProtPrompt, 10);
			lblVisibilityPrompt.setLayoutData(fdVisibilityPrompt);
			
			FormData fdVisibilityVal = new FormData();
			fdVisibilityVal.left = new FormAttachment(longestLabelComp2, 10);
			fdVisibilityVal.top = new FormAttachment(lblPassProtPrompt, 10);
			txtVisibility.setLayoutData(fdVisibilityVal);
			
			// Managed Access indicator
			if (shouldDisplayManagedAccess) {
				
				FormData fdRMPrompt = new FormData();
				fdRMPrompt.left = new FormAttachment(0, 0);
				fdRMPrompt.top = new FormAttachment(lblVisibilityPrompt, 10);
				lblManagedAccessPrompt.setLayoutData(fdRMPrompt);
				
				FormData fdRMVal = new FormData();
				fdRMVal.left = new FormAttachment(longestLabelComp2, 10);
				// The managed-access value is anchored to the visibility value, while its prompt
				// is anchored to the visibility prompt.
				fdRMVal.top = new FormAttachment(txtVisibility, 10);
				manRooms.setLayoutData(fdRMVal);
			}
		}
				
        FormData fdGRConf = new FormData();
        fdGRConf.left = new FormAttachment(0, 0);
        fdGRConf.right = new FormAttachment(100, 0);
        fdGRConf.top = new FormAttachment(grpRoomSecurity, 10);
        // Attaching the conferencing group to the bottom makes it absorb any extra height when the
        // dialog is resized.
        fdGRConf.bottom = new FormAttachment(100, 0);
        grpConferencing.setLayoutData(fdGRConf);

		grpConferencing.setLayout(layout);
		
        FormData fdServProv = new FormData();
        fdServProv.left = new FormAttachment(0, 0);
        fdServProv.top = new FormAttachment(0, 0);
        lblServiceProv.setLayoutData(fdServProv);
        
        FormData fdServProvData = new FormData();
        fdServProvData.left = new FormAttachment(lblServiceProv, 5);
        fdServProvData.top = new FormAttachment(0, 0);
        fdServProvData.right = new FormAttachment(100, 0);
     
        txtServiceProv.setLayoutData(fdServProvData);

        // The call-in field and both buttons are hidden either when no call-in data was found or
        // when the field is still empty. In both cases they get no FormData.
        if(!haveCallInInfo) {
			txtCallIn.setVisible(false);
			btnCallIn.setVisible(false);
			btnModeratorPasscode.setVisible(false);
		} else if(txtCallIn.getText() == null || txtCallIn.getText().equalsIgnoreCase("")) {
			txtCallIn.setVisible(false);
			btnCallIn.setVisible(false);
			btnModeratorPasscode.setVisible(false);
		} else {
			FormData fdCallInData = new FormData();
			fdCallInData.left = new FormAttachment(lblServiceProv, 5);
			fdCallInData.top = new FormAttachment(txtServiceProv, 10);
			fdCallInData.right = new FormAttachment(100, 0);
			// The height grows with the number of lines in the call-in text, with a floor of 40
			// pixels and a cap of 160 (see calculateWidthForCallInArea).
			int height = calculateWidthForCallInArea();
			fdCallInData.height = height;
			fdCallInData.width = 200;
			txtCallIn.setLayoutData(fdCallInData);
			
	        FormData fdDlgBtnCallIn = new FormData();
			fdDlgBtnCallIn.left = new FormAttachment(lblServiceProv, 5);
			fdDlgBtnCallIn.top = new FormAttachment(txtCallIn, 10);
			btnCallIn.setLayoutData(fdDlgBtnCallIn);

			// The passcode button needs both a managed-access room and the SCMV policy, and it
			// stays visible only if the conferencing info yields a non-empty moderator pin.
			if (shelfMeeting.isRoomManagedAccess() && UIUtils.isSCMVPolicyEnabled() ) {
		        FormData fdDlgBtnModPass = new FormData();
		        fdDlgBtnModPass.left = new FormAttachment(btnCallIn, 10);
		        fdDlgBtnModPass.top = new FormAttachment(txtCallIn, 10);
		        btnModeratorPasscode.setLayoutData(fdDlgBtnModPass);
		        
		        char[] moderator = UIUtils.getArcadinModeratorPin(shelfMeeting.getConferencingInfo());
		        if (moderator==null || moderator.length==0) {
		        	btnModeratorPasscode.setVisible(false);
		        }
			} else {
	        	btnModeratorPasscode.setVisible(false);
	        }
		}

		// Copies the field's current text, so an empty URL copies nothing (see
		// putTextInClipboard).
		btnCopyLink.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				putTextInClipboard(txtURL.getText());
			}
		});
		
		btnCallIn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				putTextInClipboard(txtCallIn.getText());
			}
		});

		// Each click reads the pin again from the conferencing info and shows it through
		// asyncExec, which runs on the UI thread after this event returns.
		btnModeratorPasscode.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				try {
					DisplayLoop.getDisplay().asyncExec( new Runnable() {
						public void run() {
					        char[] moderator = null;
							
					        moderator = UIUtils.getArcadinModeratorPin(shelfMeeting.getConferencingInfo());
							
							String msg = new StringBuilder(Messages.moderatorPSTNPasscode)
									.append(" : ") //$NON-NLS-1$
									.append(moderator).append("\n\n\n") //$NON-NLS-1$
									.append(Messages.moderatorPSTNPasscodeNote)
									.toString();

					        String[] buttonLabel = {Messages.closeButton};
							// There is no parent shell and no title image. The only button is the
							// close label, and Window.OK (0) makes it the default.
							MessageDialog dlgMsg = new MessageDialog(null, 
									Messages.moderatorPSTNPasscode, null, msg,
									192, buttonLabel,
									MessageDialog.OK);
							// open blocks until the user closes the message, so the pin is
							// overwritten only after it has been shown.
							dlgMsg.open();
							dlgMsg.close();
							// overwrite the pin once it has been shown
							CommunityUtil.zeroMemory(moderator);
						}
					});
				} catch(Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		// Pressing Escape while the chair business card has focus closes the whole dialog shell.
		chairText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {

					getShell().close();

				}
			}
		});

		return mgr;
	}

	/**
	 * Returns a pixel height for the call-in field, not a width. The text is trimmed and split on
	 * newline, carriage-return or '|' characters, and 40 pixels are allowed for each whole group
	 * of three pieces.
	 */
	private int calculateWidthForCallInArea() {
		int height = 40;
		try {

			if (txtCallIn != null && !txtCallIn.isDisposed()) {
				if(txtCallIn.getText() != null) {
					String data = txtCallIn.getText();
					data= data.trim();
					String[] newLineDelim = data.split("[\n|\r]");
					int lineSize = newLineDelim.length;
					// The division is integer division. For example, 2 lines give 0 and rise to
					// 40, 7 lines give 2×40 = 80, and 15 lines give 200, which is capped at 160.
					height = (lineSize/3)*40;
					if (height > 160) {
						height = 160;
					}
				}
			}
		} catch (Exception e) {
			// sizing failures only affect the layout, so fall back to the default height
			e.printStackTrace();
		}
		// Also covers a sizing exception and texts shorter than three lines, so the field is never
		// shorter than 40 pixels.
		if (height <= 40) {
			height = 40;
		}
		return height;
	}

	private void putTextInClipboard(String text) {

		// Null or empty text leaves the clipboard unchanged. A new Clipboard is opened for each
		// copy and disposed right after setting its contents.
		if (text != null && text.length() > 0) {
			Clipboard cb = new Clipboard(getShell().getDisplay());
			TextTransfer transfer = TextTransfer.getInstance();
			cb.setContents(new String[] { text },
					new Transfer[] { transfer });
			cb.dispose();
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {

		// The OK button carries the "enter room" label and is the default button.
		createButton(parent, IDialogConstants.OK_ID, Messages.mridEnterRoom,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.closeButton,
				false);
	}
	/**
	 * Returns the label of the conference service from the serviceProviderList JSON, or an empty
	 * string when the text cannot be parsed or has no such label.
	 */
	private String getIntenalServiceProviderDataSC(String conferencingInfo){
		String returnValue = null;
		JSONObject jsonData;
		try {
			jsonData = JSONObject.parse(conferencingInfo);
			JSONObject serviceProviderList = (JSONObject) jsonData.get("serviceProviderList");
			// A missing key or a value of the wrong type throws here; the exception is printed and
			// the method falls through to an empty string.
			JSONObject conferenceObject = (JSONObject) serviceProviderList.get("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService");
			returnValue = (String)conferenceObject.get("label");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue != null ? returnValue : "";
	}
}
