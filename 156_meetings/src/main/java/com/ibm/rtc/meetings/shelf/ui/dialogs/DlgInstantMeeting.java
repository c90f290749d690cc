/*
 * Extends the invite dialog with a server and room chooser for starting an instant meeting, and
 * records the choice for the caller after OK. createDialogArea adds the extra controls above the
 * invitee group with FormData attachments. It then hands both combos to an InstantMeetingUIUtils,
 * which reports back through the listener methods while rooms load. updateLayout and layoutView
 * switch control visibility and message text and refresh the OK button. okPressed stores the
 * server, the temporary-room flag and the matched JSON room index, read afterwards through the
 * getters. doNewRoom creates a room through DlgCreateRoom, and a nested job reloads the rooms when
 * the server answers OK.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.MeetingRoomDataContainer;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.jobs.CreateRoomDlgResponseJob;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.utilities.IInstantMeetingsUIUtilsListener;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.net.HttpURLConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DlgInstantMeeting extends BasicInviteDialog implements IInstantMeetingsUIUtilsListener {
	private Combo cboServers;		// selects the server
	private Combo cboRooms;			// select which room, or select temporary
	private Button btnNewRoom;		// create new room options
	/**
	 * When this is visible and checked at OK, the utils save the current choice as preferences.
	 */
	private Button btnSetDefaultRoom;

	// defined messages for controlling layout, text
	private static final int SHOW_ROOMS_LOADING = 0;
	/**
	 * Codes 0 to 3 are handled directly in updateLayout; codes 4 to 7 and any other value go to
	 * layoutView, which also records them in lastMessageView.
	 */
	private static final int SHOW_ROOMS_COMBO = 1;
	private static final int SHOW_ROOMS_HEAD = 2;
	private static final int SHOW_NO_MESSAGE = 3;
	private static final int SHOW_ONLY_TEMP_SERVER = 4;
	private static final int SHOW_COMBO_AND_NEWROOM = 5;
	private static final int SHOW_ONLY_PERSIST_ENABLED = 6;
	private static final int SHOW_ONLY_PERSIST_DISABLED = 7;
	
	private Text lblHead;
	private Label lblSvrPrompt;
	private Label lblLoading;
	private Text lblMessage;
	private Label lblRoomPrompt;
	/**
	 * SHOW_ROOMS_COMBO enables the new-room button only when this is true.
	 */
	private boolean canCreatePersistRooms;
	/**
	 * doNewRoom passes the negation of this flag to DlgCreateRoom.setPolicyPassword.
	 */
	private boolean needsPasswordForServer;
	/**
	 * Name of a room just created through doNewRoom; the next SHOW_ROOMS_COMBO selects it in the
	 * reloaded list and clears it.
	 */
	private String roomCreated = null;
	private boolean shouldSetInitialFocus = false;
	private InstantMeetingUIUtils imutils;
	/**
	 * Last code handled by layoutView, read by SHOW_ROOMS_HEAD to pick the message and by
	 * refreshSendButton; it starts at 0, which matches no layoutView case.
	 */
	private int lastMessageView;
	
	/**
	 * Decides whether the server prompt and combo are shown and whether the room row attaches
	 * below the server prompt or below the header.
	 */
	private boolean hasMultiCommunityServers;
	
	/**
	 * Result fields filled by okPressed: the server text, empty when the server combo is hidden;
	 * the temporary flag; the rooms JSON array; and the chosen room's index in it, or -1.
	 */
	private String strUseServer;
	private boolean useTemporaryRoom;
	private JSONArray useJSONData;
	private int useJSONRoomIndex;

	public DlgInstantMeeting(Shell shell, String dialogTitle) {
		super(shell, false, SWT.NONE, false, dialogTitle);
		setCheckDifferentCommunitiesAdded(true);
		setCheckForOffline(true);
		setText(Messages.dlgInstantMeetingTitle);
		shouldSetInitialFocus = false;
	}
	
	protected Control createDialogArea(Composite parent) {
		// The parent builds the invite area first; the extra controls are inserted into its
		// composite and the existing invite group is reattached below them.
		Control ctrl = super.createDialogArea(parent);
		getChooseInvitesGroup().setText(Messages.dlgInstantMeetingGroupTitle);
		getTopicTxt().setEnabled(false);
		getTopicLabel().setEnabled(false);
		getTopicLabel().setVisible(false);
		getTopicTxt().setVisible(false);
		
		Composite cmpSetupDialog = null;
		
		// If the area is not a Composite, or the invite group is not laid out with FormData,
		// nothing is added and the plain invite area is returned.
		if (!(ctrl instanceof Composite))
			return ctrl;

		cmpSetupDialog = (Composite)ctrl;
		
		if(! (getChooseInvitesGroup().getLayoutData() instanceof FormData))
			return ctrl;

		// check to see if multiple communities
		hasMultiCommunityServers = false;
		if (PreferencesUtil.getServerCommunities().size() > 1)
			hasMultiCommunityServers = true;
		
		lblHead = new Text(cmpSetupDialog, SWT.WRAP | SWT.READ_ONLY);
		lblHead.setBackground(cmpSetupDialog.getBackground());
		lblHead.setText(Messages.dlgInstantMeetingHead);
		
		 lblSvrPrompt = new Label(cmpSetupDialog, SWT.NONE);
		 lblSvrPrompt.setText(Messages.dlgInstantMeetingRoomServer);

		 cboServers = new Combo(cmpSetupDialog, SWT.READ_ONLY | SWT.DROP_DOWN);
		 
		 if (!hasMultiCommunityServers) {
			 lblSvrPrompt.setVisible(false);
			 // With one community the server row is still created but hidden, and the attachments
			 // below bypass it by anchoring to lblHead.
			 cboServers.setVisible(false);	
		 }
		 
		 lblRoomPrompt = new Label(cmpSetupDialog, SWT.NONE);
		 lblRoomPrompt.setText(Messages.dlgInstantMeetingRooms);
		 
		 cboRooms = new Combo(cmpSetupDialog, SWT.READ_ONLY | SWT.DROP_DOWN);
		 
		 btnNewRoom = new Button(cmpSetupDialog, SWT.PUSH);
		 btnNewRoom.setText(Messages.dlgInstantMeetingNewMtg);
		 btnNewRoom.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 doNewRoom();
			 }
		 });
		 
		 lblLoading = new Label(cmpSetupDialog, SWT.NONE);
		 lblLoading.setText(Messages.loadingMeetingRoomsMsg);
		  
		 btnSetDefaultRoom = new Button(cmpSetupDialog, SWT.CHECK);
		 btnSetDefaultRoom.setText(Messages.dlgInstantMeetingsUseDefault);
		 
		 lblMessage = new Text(cmpSetupDialog, SWT.WRAP | SWT.READ_ONLY);
		 lblMessage.setBackground(cmpSetupDialog.getBackground());
		 lblMessage.setText(Messages.temporaryRoomMsg);
		 
		 // move the controls above the group that has the selection buttons
		 lblHead.moveAbove(_ChooseInvitesGroup);
		 lblSvrPrompt.moveAbove(_ChooseInvitesGroup);
		 cboServers.moveAbove(_ChooseInvitesGroup);
		 lblRoomPrompt.moveAbove(_ChooseInvitesGroup);
		 cboRooms.moveAbove(_ChooseInvitesGroup);
		 btnNewRoom.moveAbove(_ChooseInvitesGroup);
		 lblLoading.moveAbove(_ChooseInvitesGroup);
		 btnSetDefaultRoom.moveAbove(_ChooseInvitesGroup);
		 lblMessage.moveAbove(_ChooseInvitesGroup);
		 
		 // Combos and the loading label start 10 pixels right of this label, so with two prompts
		 // the wider one is used and both combos line up; for example, a 90-pixel server prompt
		 // and a 70-pixel room prompt put both combos 10 pixels right of the server prompt.
		 Label lblToUse = lblRoomPrompt;
		 
		 if (hasMultiCommunityServers) {
			// align the combos after the wider of the two prompt labels
			GC gc = new GC(cmpSetupDialog);
			if (gc.textExtent(lblToUse.getText()).x < gc.textExtent(lblSvrPrompt.getText()).x)
				lblToUse = lblSvrPrompt;
			// A GC holds an operating-system resource, so it is disposed once the text has been
			// measured.
			gc.dispose();
		 }
		 
		// define locations of controls using a layout specific to the controls added
		FormData dataHead = new FormData();
		dataHead.right = new FormAttachment(100,-10);
		dataHead.top = new FormAttachment(0, 10);
		dataHead.left = new FormAttachment(0,10);
		lblHead.setLayoutData(dataHead);

		// not visible based on other selections (just used to set spacing)
		FormData dataServerLbl = new FormData();
		// Each label's offset is 2 pixels more than its combo's (12 against 10, 14 against 12),
		// placing the label slightly lower than the control beside it.
		dataServerLbl.top = new FormAttachment(lblHead, 12);
		dataServerLbl.left = new FormAttachment(0, 10);
		lblSvrPrompt.setLayoutData(dataServerLbl);

		FormData dataServer = new FormData();
		dataServer.top = new FormAttachment(lblHead, 10);
		dataServer.left = new FormAttachment(lblToUse, 10);
		// Both combos stop 10 pixels left of the new-room button, which is pinned 10 pixels from
		// the right edge.
		dataServer.right = new FormAttachment(btnNewRoom, -10);
		cboServers.setLayoutData(dataServer);
		
		FormData dataRoomLbl = new FormData();
		if (hasMultiCommunityServers) {
			dataRoomLbl.top = new FormAttachment(lblSvrPrompt, 14);
		} else {
			dataRoomLbl.top = new FormAttachment(lblHead, 12);
		}
		dataRoomLbl.left = new FormAttachment(0, 10);
		lblRoomPrompt.setLayoutData(dataRoomLbl);

		FormData dataRooms = new FormData();
		if (hasMultiCommunityServers) {
			dataRooms.top = new FormAttachment(lblSvrPrompt, 12);
		} else {
			dataRooms.top = new FormAttachment(lblHead, 10);
		}
		dataRooms.left = new FormAttachment(lblToUse, 10);
		dataRooms.right = new FormAttachment(btnNewRoom, -10);
		cboRooms.setLayoutData(dataRooms);
		
		FormData dataLoadingLbl = new FormData();
		if (hasMultiCommunityServers) {
			dataLoadingLbl.top = new FormAttachment(lblSvrPrompt, 14);
		} else {
			dataLoadingLbl.top = new FormAttachment(lblHead, 12);
		}
		dataLoadingLbl.left = new FormAttachment(lblToUse, 10);
		// The loading label occupies the same spot as cboRooms; updateLayout shows one or the
		// other.
		lblLoading.setLayoutData(dataLoadingLbl);
		
		FormData dataNewRoom = new FormData();
		if (hasMultiCommunityServers) {
			dataNewRoom.top = new FormAttachment(lblSvrPrompt, 12);
		} else {
			dataNewRoom.top = new FormAttachment(lblHead, 10);
		}
		dataNewRoom.right = new FormAttachment(100, -10);
		btnNewRoom.setLayoutData(dataNewRoom);

		FormData dataSetDefaultRoom = new FormData();
		dataSetDefaultRoom.top = new FormAttachment(cboRooms, 10);
		dataSetDefaultRoom.left = new FormAttachment(lblToUse, 10);
		dataSetDefaultRoom.right = new FormAttachment(100, -10);
		btnSetDefaultRoom.setLayoutData(dataSetDefaultRoom);
		
		FormData dataMessage = new FormData();
		dataMessage.top = new FormAttachment(btnSetDefaultRoom, 10);
		dataMessage.left = new FormAttachment(0, 10);
		dataMessage.right = new FormAttachment(100, -10);
		// A 200-pixel width hint gives the wrapping text a width to wrap against when the form
		// computes its size.
		dataMessage.width = 200;
		lblMessage.setLayoutData(dataMessage);

		// Reuses the invite group's own FormData and changes only its top attachment; layoutView
		// later reattaches it below lblMessage or btnSetDefaultRoom.
		FormData layoutData = (FormData)getChooseInvitesGroup().getLayoutData();
		layoutData.top = new FormAttachment(lblMessage, 10);
		getChooseInvitesGroup().setLayoutData(layoutData);

		imutils = new InstantMeetingUIUtils();
		// From this point the utils object fills the combos and calls back into this listener, for
		// example through updateLayout.
		imutils.initializeWidgets(cboServers, cboRooms, this);
		
		// set focus to a different control than the input controls
		lblHead.setFocus();

		return ctrl;
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		Image[] theImages = new Image[]{ ImageCache.getImage(MeetingsPlugin.getDefault(), "resources/Sametime_Meetings_16x16.png"), ImageCache.getImage(MeetingsPlugin.getDefault(), "resources/Sametime_Meetings_32x32.png")}; //$NON-NLS-1$ //$NON-NLS-2$
		shell.setImages(theImages);

	}

	public void canCreatePersistRooms(boolean canCreate) {
		canCreatePersistRooms = canCreate;
	}
	
	public void selectedServerNeedsCreatePassword(boolean needsPassword) {
		needsPasswordForServer = needsPassword;
	}
	
	/**
	 * Codes 0 to 3 change visibility or message text in place, and only the loading and combo
	 * cases refresh the OK button; every other code goes through layoutView, which always
	 * refreshes it.
	 */
	public void updateLayout(int layoutType) {
		// use specific parts of the layout based on the layout type requested
		switch (layoutType) {
		
		case SHOW_ROOMS_LOADING:
			lblLoading.setVisible(true);
			cboRooms.setVisible(false);
			btnNewRoom.setEnabled(false);
			refreshSendButton();
			break;
			
		case SHOW_ROOMS_COMBO:
			lblLoading.setVisible(false);
			cboRooms.setVisible(true);
			if (canCreatePersistRooms)
				btnNewRoom.setEnabled(true);
			
			// Selects a newly created room if the reloaded list contains it, then clears the name
			// either way so the selection happens only once.
			if (roomCreated != null) {
				int idx = cboRooms.indexOf(roomCreated);
				if (idx != -1)
					cboRooms.select(idx);
				roomCreated = null;
			}			
			refreshSendButton();
			break;
			
		case SHOW_ROOMS_HEAD:
			// Restores the message matching the last layoutView code; only SHOW_ONLY_TEMP_SERVER
			// gets the temporary-only text.
			if (lastMessageView == SHOW_ONLY_TEMP_SERVER) {
				lblMessage.setText(Messages.onlyTempRoomMsg);
			} else {
				lblMessage.setText(Messages.temporaryRoomMsg);
			}
			break;
			
		case SHOW_NO_MESSAGE:
			lblMessage.setText("");
			break;
			
		default:
			layoutView(layoutType);
			break;
		}
	}

	/**
	 * Records the code, then for each known code toggles controls and reattaches lblMessage and
	 * the invite group; unknown codes change nothing but still repack, relayout and refresh OK.
	 */
	private void layoutView(int msgType) {
		lastMessageView = msgType;
		
		switch(msgType) {
		case SHOW_ONLY_PERSIST_ENABLED:
			lblMessage.setText(Messages.onlyPersistRoomMsg);
			lblMessage.setVisible(true);
			lblRoomPrompt.setVisible(false);
			cboRooms.setVisible(false);
			btnNewRoom.setVisible(false);
			btnSetDefaultRoom.setVisible(false);

			// With the room row hidden, the message moves up into its place, below the server
			// prompt or below the header.
			FormData dataMessagePersist = (FormData)lblMessage.getLayoutData();
			if (hasMultiCommunityServers) {
				dataMessagePersist.top = new FormAttachment(lblSvrPrompt, 14);
			} else {
				dataMessagePersist.top = new FormAttachment(lblHead, 12);
			}
			lblMessage.setLayoutData(dataMessagePersist);
			
			FormData layoutDataPersist = (FormData)getChooseInvitesGroup().getLayoutData();
			layoutDataPersist.top = new FormAttachment(lblMessage, 10);
			getChooseInvitesGroup().setLayoutData(layoutDataPersist);
			break;
			
		case SHOW_COMBO_AND_NEWROOM:
			lblMessage.setVisible(false);
			lblRoomPrompt.setVisible(true);
			cboRooms.setVisible(true);
			btnNewRoom.setVisible(true);
			btnSetDefaultRoom.setVisible(true);
			
			// The message is hidden, so the invite group attaches directly below the default-room
			// check box.
			FormData layoutDataComboRoom = (FormData)getChooseInvitesGroup().getLayoutData();
			layoutDataComboRoom.top = new FormAttachment(btnSetDefaultRoom, 10);
			getChooseInvitesGroup().setLayoutData(layoutDataComboRoom);
			break;
			
		case SHOW_ONLY_TEMP_SERVER:
			lblMessage.setText(Messages.onlyTempRoomMsg);
			lblMessage.setVisible(true);
			lblRoomPrompt.setVisible(true);
			cboRooms.setVisible(true);
			btnNewRoom.setVisible(false);
			btnSetDefaultRoom.setVisible(true);

			FormData dataMessageAnon = (FormData)lblMessage.getLayoutData();
			dataMessageAnon.top = new FormAttachment(btnSetDefaultRoom, 10);
			lblMessage.setLayoutData(dataMessageAnon);
			
			FormData layoutDataAnon = (FormData)getChooseInvitesGroup().getLayoutData();
			layoutDataAnon.top = new FormAttachment(lblMessage, 10);
			getChooseInvitesGroup().setLayoutData(layoutDataAnon);
			break;
			
		case SHOW_ONLY_PERSIST_DISABLED:
			// Unlike SHOW_ONLY_TEMP_SERVER, this keeps whatever message text is already set.
			lblMessage.setVisible(true);
			lblRoomPrompt.setVisible(true);
			cboRooms.setVisible(true);
			btnNewRoom.setVisible(false);
			btnSetDefaultRoom.setVisible(true);

			FormData dataMessageDisabled = (FormData)lblMessage.getLayoutData();
			dataMessageDisabled.top = new FormAttachment(btnSetDefaultRoom, 10);
			lblMessage.setLayoutData(dataMessageDisabled);	
			
			FormData layoutDataDis = (FormData)getChooseInvitesGroup().getLayoutData();
			layoutDataDis.top = new FormAttachment(lblMessage, 10);
			getChooseInvitesGroup().setLayoutData(layoutDataDis);
			break;
		default:
			break;
		}
		
		// repack the Group
		getChooseInvitesGroup().pack();
		
		// layout our parent (any additional changes to the parent controls)
		lblMessage.getParent().layout();
		
		// update the send button state
		refreshSendButton();
	}

	/**
	 * OK is enabled only if rooms are not loading, the view is not persistent-only, at least one
	 * invitee is listed and the room combo has text; each failed check clears the flag.
	 */
	protected void refreshSendButton() {
		Button toUse = getButton(IDialogConstants.OK_ID);
		boolean enablethis = true;
		
		// if any controls want a disabled button
		// null test
		if (toUse == null) {
			// getButton returns null before the button bar exists, and then nothing is changed.
			return;
		}
		
		// check loading controls
		if (lblLoading.isVisible())
			enablethis = false;

		// Only persistent rooms is enabled but no persistent rooms are available
		if (lastMessageView == SHOW_ONLY_PERSIST_ENABLED) 
			enablethis = false;
		
		// check invitee table rows
		if (getParticipantsTable().isEmpty()) {
			enablethis = false;
		}
			
		// check room 
		String roomTxt = cboRooms.getText();
		if (roomTxt.length() == 0)
			enablethis = false;
	
		// enable or disable the button
		toUse.setEnabled(enablethis);
	}
	
	protected void okPressed() {
		if (cboRooms.isVisible()) { // we can only get this when control is visible
			// handleOkSelected comes from the invite dialog; the results are stored and the dialog
			// closed only when it returns true.
			if (handleOkSelected()) {
				// Results are reset first, so values from an earlier OK do not carry over.
				strUseServer = "";
				useJSONData = null;
				useJSONRoomIndex = -1;
			
				if (cboServers.isVisible())
					strUseServer = cboServers.getText();
			
				String roomTxt = cboRooms.getText();
				// The temporary entry is recognised only by comparing the combo text with its
				// display string.
				if (roomTxt.equals(Messages.temporaryMeetingRoomItem))
					useTemporaryRoom = true;
				else {
					useTemporaryRoom = false;
					// The room list is stored on the combo under the JSONArray class name; the
					// first object whose name equals the combo text gives the index, so text Team
					// against entries Lab and Team gives 1, and no match leaves -1.
					if (cboRooms.getData(JSONArray.class.getName()) instanceof JSONArray) {
						useJSONData = (JSONArray)cboRooms.getData(JSONArray.class.getName());
						for (int i = 0; i < useJSONData.size(); i++) { 
							if (((String)((JSONObject)useJSONData.get(i)).get("name")).equals(roomTxt)) { //$NON-NLS-1$
								useJSONRoomIndex = i;
								break;
							}	
						}
					}
				}
				
				// handle preference setting (unique to this dialog)
		        if (btnSetDefaultRoom.isVisible()) {
		        	// Preferences are saved only when the check box is both visible and checked;
		        	// savePluginPreferences then persists the plugin's preference store.
		        	if (btnSetDefaultRoom.getSelection()) {
		        		imutils.savePreferences();
		        		MeetingsPlugin.getDefault().savePluginPreferences();
		        	}
		        }	 
		        close();
			}
		} 
	}

	/**
	 * Uses the server combo text when it is shown, otherwise the current session's server, and
	 * opens DlgCreateRoom. On OK it posts a create request whose response is handled by
	 * CreateRoomForInstantMeetingUsage, and it keeps the new name in roomCreated so the reload can
	 * select it.
	 */
	public void doNewRoom() {
		String useServer = "";
		
		DlgCreateRoom dlg = new DlgCreateRoom(getShell());
		if (cboServers.isVisible()) 
			useServer = cboServers.getText();
		else {
			// use the current session server
			useServer = MeetingShelfController.getDefault().getShelfSession().getCurrentServerName();
		}
		
		// use the server name to determine if password is needed
		dlg.setInputServer(useServer);
		
		dlg.setPolicyPassword(!needsPasswordForServer);

		int rc = dlg.open();
		if (rc == Window.OK)
		{
			roomCreated = dlg.getName();
			CreateRoomForInstantMeetingUsage job = new CreateRoomForInstantMeetingUsage(useServer);
			MeetingRoomDataContainer meetingData = new MeetingRoomDataContainer();
			meetingData.setServerId(dlg.getServer());
			meetingData.setMeetingName(dlg.getName());
			meetingData.setMeetingPassword(dlg.getPassword());
			// The hidden and video flags are only ever set to true here, leaving the container's
			// defaults otherwise.
			if (dlg.isDoNotList()) {
				meetingData.setMeetingHidden(true);
			}
			meetingData.setConferencingName(dlg.getConferencing());
			if (dlg.isMeetingAllowVideo()) {
				meetingData.setVideoAllowed(true);
			}
			meetingData.setResponseJob(job);

			MeetingShelfController.getDefault().newMeetingPost(meetingData);
		}
	}
	
	public String getUseServer() {
		return strUseServer;
	}
	public JSONArray getUseJSONData(){
		return useJSONData;
	}
	public int getUseJSONRoomIndex(){
		return useJSONRoomIndex;
	}
	public boolean isUseTemporaryRoom() {
		return useTemporaryRoom;
	}

/*
 * this job is used to refresh the drop-down list if the created room is successful.
 * 	it is also a class to override some standard behavior during run job
 */
	class CreateRoomForInstantMeetingUsage extends CreateRoomDlgResponseJob {
		public CreateRoomForInstantMeetingUsage(String server) {
			super(server);
			onSuccessShowMyRooms = false;
		}
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// On HTTP 200, and only while the dialog's combo still exists, the room list is reset
			// and a system background job reloads the server's rooms; the base job's UI handling
			// runs in every case.
			if (itsResponseCode == HttpURLConnection.HTTP_OK && !cboServers.isDisposed()) {
				imutils.populateRoomNamesInit();
				Job job = new Job("refreshServerRooms") { //$NON-NLS-1$
	
					protected IStatus run(IProgressMonitor monitor) {
						// Runs off the UI thread; serverName is the field inherited from the base
						// job.
						imutils.prepServerForRoomLoad(serverName, false);
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true);
				job.schedule(); 
			}
			return super.runInUIThread(monitor);
		}		
	}
}
