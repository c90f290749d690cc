/*
 * Presents and collects the edits to one meetings room: its name, a new password, the hidden and
 * managed-access flags, and the conferencing provider, with a table of video rooms for the
 * Sametime audio/video service. A caller fills the input fields through setMeetingInfo and the
 * optional mandatory-flag setters before opening, because createDialogArea reads shelfMeeting and
 * those flags while it builds the widgets. After the widgets exist, initializeRoomInformation,
 * loadConfCombo and handleConferenceChange fill them in that order, and combo and radio-button
 * events rerun parts of that chain. On OK, validateFields gates okPressed, which copies widget
 * values back into the result fields. getRoomChanges then compares those fields with the
 * ShelfMeeting and packs the differences into a MeetingRoomDataContainer.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMProvisioningManager;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMRoom;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.MeetingRoomDataContainer;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;
import com.ibm.rtc.meetings.ui.custom.HelpButton;
import com.ibm.rtc.meetings.ui.custom.ManagedRoomsComposite;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.IConferencingDataProvider;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that prompts for the information required to edit a Meetings room.
 *
 */
public class EditRoomInfoDialog extends Dialog {
	/**
	 * True means a room may have no password; setMeetingInfo sets it to the negation of the
	 * require-password policy, and validateFields and extendPassword read it.
	 */
	private boolean policyOptionalPassword = true;
	/**
	 * setMeetingInfo sets this false while the meeting has active users; the conferencing group
	 * then shows only a notice instead of the combo, explanation and room table.
	 */
	private boolean canEditConferenceData = true;

	/**
	 * Pixel gap between form-attached controls; several attachments subtract 2 to 4 pixels from it
	 * so that text fields and push buttons line up with the label baselines.
	 */
	private static final int COLGAP = 10;

	// Widgets
	private Composite control;
	private Button btnPassword;
	private Button btnVisibility;
	private Label lblPswrdStatus;
	private Label lblRetypePswrd;
	private Label lblURL;
	private Label lblPswrd;
	private Text txtURL;
	private Label lblWidestPswrdPrompt;
	private Text txtPswrd;
	private Text txtRetypePswrd;
	private Text txtName;
	private Combo cboConferencing;
	private Label telephoneLabelIcon;
	private Label computerLabelIcon;
	private Label videoLabelIcon;
	private Text explanationText;
	private Button reviewCallInInfoButton;

	// Input data
	private boolean inputMeetingHasPassword;
	private boolean meetingIsHidden;
	private boolean meetingAllowVideo;
	private String meetingURL;
	private String meetingOwner;
	/**
	 * Active user count of the meeting; a positive value makes the password button ask for
	 * confirmation and also turns off conferencing editing through setMeetingInfo.
	 */
	private long activeCount;
	private String meetingServerId = null;
	private String conferencingName = "";
	private String conferencingData = "";
	private String conferencingCallData = "";
	private boolean isRoomManaged = false;

	// Result data
	private String meetingName;
	private String meetingPswrd;
	private boolean returnSettingPswrd = false;
	/**
	 * Call-in text shown by the review dialog; setConferencingCallData, setConfFields and the
	 * call-in branch of handleConferenceChange keep it in step with the selected provider.
	 */
	private String curCallInData = "";
	/**
	 * Combo index of the last handled selection, restored when the add-solution UI closes without
	 * adding an entry.
	 */
	private int _lastSelectCI = 0;
	private boolean isRoomManagedMandatory = false;
	private boolean isRoomHiddenMandatory = false;
	/**
	 * Stays null when managed access is not shown, so every use is guarded by
	 * shouldDisplayManagedAccess.
	 */
	private ManagedRoomsComposite managedRoomsComposite = null;
	private ShelfMeeting shelfMeeting;
	private SwtBusinessCardImpl lblOwnerValue = null;
	/**
	 * Cleared by setMeetingInfo only when the meeting is on the current server and that server
	 * version does not support the feature; otherwise it keeps its default.
	 */
	private boolean shouldDisplayManagedAccess = true;

	/**
	 * Set to the last active community server id while the room table is filled, and to lastHost
	 * when the user picks a room.
	 */
	private String communityId;
	/**
	 * Holds the id of the chosen video room, taken either from the roomId map or from the
	 * meeting's stored option values, not a display name.
	 */
	private String vmRoomName;
	private Table mrTable;
	private Group grpConferencing;
	/**
	 * Maps each table row to its room id; rows are reused across rebuilds, so a rebuild overwrites
	 * the id stored for a row.
	 */
	private final Hashtable<TableItem, String> roomId = new Hashtable<TableItem, String>();
	private MeetingServerConfig tempActiveConfig = null;
	private String tempHost = null;
	private TableItem items = null;
	/**
	 * Community server id read in handleConferenceChange for the Sametime branch; the radio
	 * listener copies it into communityId.
	 */
	private String lastHost = null;
	/**
	 * Media policy value that createMRtable receives as avCapabilities; 1 selects the layout
	 * without the name column.
	 */
	private int value;

	/**
	 * Read once when the dialog is created; it decides whether the default-provider checkbox
	 * exists and whether okPressed runs the default-provider step.
	 */
	private boolean shouldShowDefaultProviderButton = MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("enableDefaultProvider");
	private Button updateDefaultProviderButton;

	public EditRoomInfoDialog(Shell parent) {
		super(parent);
		// Resizable trimmed shell, so the user can enlarge the dialog when the conferencing group
		// is tall.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
	}

	/**
	 * Sets the dialog title
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.DlgERTitle);
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Label lblName;
		Label lblOwner;

		// The scrolled page holds every control so the dialog can scroll when it is taller than
		// the screen; it is also the control returned as the dialog area and is reflowed after the
		// password fields appear.
		final ScrolledPage scroller = new ScrolledPage(parent);
		final Composite composite = scroller.getBody();
		scroller.setShowFocusedControl(true);

		composite.setLayout(new GridLayout());
		scroller.setLayoutData(new GridData(GridData.FILL_BOTH));
		control = new Composite(composite, SWT.NONE);

		lblName = new Label(control, SWT.NONE);
		lblName.setText(Messages.DlgERNamePrompt);

		// The byte-length check goes only on the editable name field; the read-only cloud field
		// cannot be typed into.
		LengthVerifier verifier = new LengthVerifier();
		
		if(shelfMeeting.isCloudMeeting()) {
			txtName = new Text(control, SWT.READ_ONLY);	
		}
		else {
			// input field
			txtName = new Text(control, SWT.BORDER);
			txtName.addVerifyListener(verifier);
		}
		
		lblOwner = new Label(control, SWT.NONE);
		lblOwner.setText(Messages.DlgEROwnerPrompt);
		
		lblOwnerValue = new SwtBusinessCardImpl(control, SWT.V_SCROLL);
		
		// For a cloud meeting the current user cannot edit or delete, the owner row is hidden, and
		// the layout below anchors the URL row under the name row instead.
		if(shelfMeeting.isCloudMeeting() && !shelfMeeting.canEditOrDelete(MeetingShelfController.getDefault().getShelfSession().getCurrentServerUserName())) {
			lblOwner.setVisible(false);
			lblOwnerValue.setVisible(false);
		}
		
		lblURL = new Label(control, SWT.NONE);
		lblURL.setText(Messages.DlgERURLPrompt);

		// Input field
		txtURL = new Text(control, SWT.LEFT_TO_RIGHT | SWT.WRAP | SWT.READ_ONLY);

		// Copy Link button
		final Button copyLinkButton = new Button(control, SWT.PUSH);
		copyLinkButton.setText(Messages.mridCopyLink);
		
		// Cloud meetings start with the focus on the copy button
		if(shelfMeeting.isCloudMeeting())
			copyLinkButton.setFocus();
		
		final Group securityGroup = new Group(control, SWT.NONE);
		securityGroup.setText(Messages.createRoomSecurityPrompt);

		lblPswrd = new Label(securityGroup, SWT.NONE);
		lblPswrd.setText(Messages.DlgERPswrdPrompt);
		// The password prompt and both password fields start hidden; extendPassword reveals them
		// once the user presses the password button.
		lblPswrd.setVisible(false);

		// Hidden password field
		txtPswrd = new Text(securityGroup, (SWT.BORDER | SWT.PASSWORD));
		txtPswrd.setTextLimit(128);
		txtPswrd.setEchoChar('*');
		txtPswrd.setVisible(false);

		lblPswrdStatus = new Label(securityGroup, SWT.NONE);

		// Set Password button
		btnPassword = new Button(securityGroup, SWT.PUSH);

		lblRetypePswrd = new Label(securityGroup, SWT.NONE);
		lblRetypePswrd.setText(Messages.DlgERRPswrdPrompt);
		lblRetypePswrd.setVisible(false);

		// Hidden password field
		txtRetypePswrd = new Text(securityGroup, (SWT.BORDER | SWT.PASSWORD));
		txtRetypePswrd.setTextLimit(128);
		txtRetypePswrd.setEchoChar('*');
		txtRetypePswrd.setVisible(false);

		// Optional checkbox
		btnVisibility = new Button(securityGroup, SWT.CHECK);
		btnVisibility.setText(Messages.DlgERChkHidden);
		// A mandatory hidden setting only disables the checkbox; its check state still comes from
		// meetingIsHidden in initializeRoomInformation.
		if(isRoomHiddenMandatory)
			btnVisibility.setEnabled(false);
		
		HelpButton hButton = new HelpButton(securityGroup, com.ibm.rtc.meetings.ui.strings.Messages.createRoomHelpTooltip);
		
		if(shouldDisplayManagedAccess)
			managedRoomsComposite = new ManagedRoomsComposite(securityGroup, SWT.NONE, false);

		grpConferencing = new Group(control, SWT.NONE);
		grpConferencing.setText(Messages.DlgERConferencingGrp);

		// Cloud meetings show only the name, owner, URL and password parts; the hidden flag, help,
		// managed access and conferencing group are hidden.
		if(shelfMeeting.isCloudMeeting()) {
			btnVisibility.setVisible(false);
			hButton.setVisible(false);
			if(managedRoomsComposite != null)
				managedRoomsComposite.setVisible(false);
			grpConferencing.setVisible(false);
		}
		
		IPreferencesService prefSvc = Platform.getPreferencesService();
		// Preference of the telephony UI plugin, false when unset; when true the whole
		// conferencing group is hidden whatever the meeting type.
		boolean hideTelephonyUI = prefSvc.getBoolean("com.ibm.collaboration.realtime.telephony.ui", "hideTelephonyUI", false, null); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(hideTelephonyUI)
			grpConferencing.setVisible(false);
		
		Label lblConferencing = new Label(grpConferencing, SWT.WRAP);
		lblConferencing.setText(Messages.DlgERLblConferencing);

		cboConferencing = new Combo(grpConferencing, SWT.DROP_DOWN | SWT.READ_ONLY);
		
		Label joinCallLabel = new Label(grpConferencing, SWT.NONE);
		joinCallLabel.setText(Messages.room_editav_join_call_with);

		try {
			// This first call creates the table and its columns; handleConferenceChange later
			// refills it for the real server. If it throws, mrTable stays null, and the layout
			// code below checks for that.
			mrTable = createMRtable(grpConferencing, "", 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(shouldShowDefaultProviderButton) 	{
			updateDefaultProviderButton = new Button(grpConferencing, SWT.CHECK);
			updateDefaultProviderButton.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.use_as_my_default_provider);

		}		

		explanationText = new Text(grpConferencing, SWT.BORDER | SWT.WRAP);
		explanationText.setEditable(false);
		explanationText.setBackground(grpConferencing.getBackground());
		Composite reviewCiC = new Composite(grpConferencing, SWT.NONE);
		reviewCallInInfoButton = new Button(reviewCiC, SWT.PUSH);
		reviewCallInInfoButton.setText(Messages.room_editav_review_callininfo);

		Label canEditConferencingLabel = new Label(grpConferencing, SWT.WRAP);

		// Find the widest of the three fields, so that we align the first column
		// widths.
		GC gc = new GC(parent);
		Label widestLabel = lblName;
		Point lblNameSize = gc.textExtent(widestLabel.getText());
		Point lblOwnerSize = gc.textExtent(lblOwner.getText());
		if (lblNameSize.x < lblOwnerSize.x)
			widestLabel = lblOwner;
		
		Point currWidestLabelSize = gc.textExtent(widestLabel.getText());
		Point lblURLSize = gc.textExtent(lblURL.getText());
		if (currWidestLabelSize.x < lblURLSize.x)
			widestLabel = lblURL;

		// Figure the height of the explanation area
		Point explainTextSize = gc.textExtent(Messages.room_editav_expln_none);
		// The explanation box is sized to four lines of text in the dialog font.
		int conferencingTextHeight = explainTextSize.y * 4;

		gc.dispose();

		// Must run before the layout code, because the retype field attaches to
		// lblWidestPswrdPrompt.
		setWidestPasswordPrompt();

		// Spread out the controls using form layout
		FormLayout layout = new FormLayout();
		// This one layout object, with its 11-pixel margins, is also set on the security group and
		// the conferencing group.
		layout.marginWidth = 11;
		layout.marginHeight = 11;
		control.setLayout(layout);
		GridData controlData = new GridData();
		controlData.horizontalAlignment = SWT.FILL;
		controlData.verticalAlignment = SWT.FILL;
		controlData.grabExcessVerticalSpace = true;
		controlData.grabExcessHorizontalSpace = true;
		control.setLayoutData(controlData);

		// Room name field
		FormData labelData = new FormData();
		labelData.left = new FormAttachment(0, 0);
		labelData.top = new FormAttachment(0, 2);
		lblName.setLayoutData(labelData);

		FormData fillData = new FormData();
		fillData.left = new FormAttachment(widestLabel, COLGAP);
		fillData.top = new FormAttachment(0, 0);
		fillData.right = new FormAttachment(100, 0);
		fillData.width = 200;
		txtName.setLayoutData(fillData);

		// Owner name field
		labelData = new FormData();
		labelData.left = new FormAttachment(0, 0);
		labelData.top = new FormAttachment(lblName, COLGAP);
		lblOwner.setLayoutData(labelData);

		fillData = new FormData();
		fillData.left = new FormAttachment(widestLabel, COLGAP);
		fillData.top = new FormAttachment(lblName, COLGAP - 2);
		fillData.right = new FormAttachment(100, 0);
		lblOwnerValue.setLayoutData(fillData);

		// Later rows attach to the owner card, or to the name row when the owner row is hidden.
		Control topControl = lblOwnerValue;
		if(shelfMeeting.isCloudMeeting() && !shelfMeeting.canEditOrDelete(MeetingShelfController.getDefault().getShelfSession().getCurrentServerUserName())) {
			topControl = lblName;
		}
		
		// URL field
		labelData = new FormData();
		labelData.left = new FormAttachment(0, 0);		
		labelData.top = new FormAttachment(topControl, COLGAP);
		lblURL.setLayoutData(labelData);

		fillData = new FormData();
		fillData.left = new FormAttachment(widestLabel, COLGAP);
		// The URL text is attached on the right to the copy button, so it stretches between the
		// prompt column and the button.
		fillData.right = new FormAttachment(copyLinkButton, -COLGAP);
		fillData.top = new FormAttachment(topControl, COLGAP);
		fillData.width = 300;
		txtURL.setLayoutData(fillData);

		// Copy Link button
		FormData copyLinkData = new FormData();
		copyLinkData.right = new FormAttachment(100, 0);
		copyLinkData.top = new FormAttachment(topControl, COLGAP - 3);
		copyLinkButton.setLayoutData(copyLinkData);

		// Security group
		securityGroup.setLayout(layout);
		FormData filler = new FormData();
		filler.left = new FormAttachment(0, 0);
		filler.top = new FormAttachment(txtURL, COLGAP);
		filler.right = new FormAttachment(100, 0);
		securityGroup.setLayoutData(filler);

		// Password status label
		filler = new FormData();
		filler.left = new FormAttachment(0, 0);
		filler.top = new FormAttachment(0, 0);
		lblPswrdStatus.setLayoutData(filler);

		// Password field
		filler = new FormData();
		// Initial place of the hidden password field; extendPassword moves it to the column after
		// the widest password prompt.
		filler.left = new FormAttachment(0, COLGAP);
		filler.top = new FormAttachment(0, -2);
		filler.width = 100;
		txtPswrd.setLayoutData(filler);

		// Set/Add/Change Password button
		filler = new FormData();
		filler.left = new FormAttachment(lblPswrdStatus, COLGAP / 2);
		filler.top = new FormAttachment(0, -4);
		btnPassword.setLayoutData(filler);

		// Retype password prompt
		filler = new FormData();
		filler.left = new FormAttachment(0, 0);
		// FormLayout also places invisible controls, so rows below attach to lblPswrd even while
		// it is hidden.
		filler.top = new FormAttachment(lblPswrd, COLGAP);
		lblRetypePswrd.setLayoutData(filler);

		// Retype Password field
		filler = new FormData();
		filler.left = new FormAttachment(lblWidestPswrdPrompt, COLGAP);
		filler.top = new FormAttachment(lblPswrd, COLGAP - 2);
		filler.width = 100;
		txtRetypePswrd.setLayoutData(filler);

		// Checkbox Visibility
		filler = new FormData();
		filler.left = new FormAttachment(0, 0);
		filler.top = new FormAttachment(lblPswrd, COLGAP);
		btnVisibility.setLayoutData(filler);

		// Cloud meetings get no layout data for the help button, the managed-access composite or
		// the conferencing group, all of which are hidden above.
		if(!shelfMeeting.isCloudMeeting()) {
			filler = new FormData();
			filler.left = new FormAttachment(btnVisibility, 3);
			filler.top = new FormAttachment(lblPswrd, COLGAP);
			hButton.setLayoutData(filler);
			
			if(shouldDisplayManagedAccess) {
				filler = new FormData();
				filler.left = new FormAttachment(0, 0);
				filler.top = new FormAttachment(btnVisibility, COLGAP);
				managedRoomsComposite.setLayoutData(filler);
			}
			
			// Layout group Conferencing
			grpConferencing.setLayout(layout);
			filler = new FormData();
			filler.left = new FormAttachment(0, 0);
			filler.top = new FormAttachment(securityGroup, COLGAP);
			filler.right = new FormAttachment(100, 0);
			// The conferencing group has a fixed height of 390 pixels whatever its contents.
			filler.height = 390;
			grpConferencing.setLayoutData(filler);

			if (canEditConferenceData) {
				// Conferencing Label
				filler = new FormData();
				filler.left = new FormAttachment(0, 0);
				filler.top = new FormAttachment(0, 0);
				filler.right = new FormAttachment(100, 0);
				lblConferencing.setLayoutData(filler);

				// Conferencing Combo List
				filler = new FormData();
				filler.left = new FormAttachment(0, 0);
				filler.right = new FormAttachment(100, 0);
				filler.top = new FormAttachment(lblConferencing, COLGAP);
				cboConferencing.setLayoutData(filler);

				filler = new FormData();
				filler.left = new FormAttachment(0, 0);
				filler.top = new FormAttachment(cboConferencing, COLGAP);
				joinCallLabel.setLayoutData(filler);

				filler = new FormData();
				filler.left = new FormAttachment(0, 0);
				filler.right = new FormAttachment(100, 0);
				filler.height = conferencingTextHeight;
				filler.width = 150;
				filler.top = new FormAttachment(joinCallLabel, COLGAP);
				explanationText.setLayoutData(filler);

				filler = new FormData();
				filler.left = new FormAttachment(0, 0);
				filler.right = new FormAttachment(100, 0);
				filler.top = new FormAttachment(explanationText, COLGAP);
				filler.height = 120;
				// The room table is 120 pixels high and sits under the explanation box when it
				// exists.
				if (mrTable != null)
					mrTable.setLayoutData(filler);
				
				if(shouldShowDefaultProviderButton) {
					FormData checkBoxFormData = new FormData();
					checkBoxFormData.left = new FormAttachment(0, 0);
					checkBoxFormData.right = new FormAttachment(100, 0);
					if(mrTable!=null)
						checkBoxFormData.top = new FormAttachment(mrTable, COLGAP);
					else 
						checkBoxFormData.top = new FormAttachment(explanationText, COLGAP);
					checkBoxFormData.height = 25;
					updateDefaultProviderButton.setLayoutData(checkBoxFormData);
				}

				reviewCiC.setLayout(new FormLayout());
				filler = new FormData();
				filler.right = new FormAttachment(100, 0);
				// The review button's composite attaches under the lowest control that exists: the
				// default-provider checkbox, else the table, else the explanation box.
				if(updateDefaultProviderButton!=null)
					filler.top = new FormAttachment(updateDefaultProviderButton, COLGAP);
				else if(mrTable!=null)
					filler.top = new FormAttachment(mrTable, COLGAP);
				else 
					filler.top = new FormAttachment(explanationText, COLGAP);
				reviewCiC.setLayoutData(filler);

				filler = new FormData();
				filler.left = new FormAttachment(0, 0);
				filler.top = new FormAttachment(0, 0);
				reviewCallInInfoButton.setLayoutData(filler);

				canEditConferencingLabel.setVisible(false);
			} else {
				// Without edit rights, only the notice label is laid out, and every other
				// conferencing control is hidden.
				canEditConferencingLabel.setText(Messages.room_editav_canteditnow);
				filler = new FormData();
				filler.left = new FormAttachment(0, 0);
				filler.top = new FormAttachment(0, 0);
				filler.right = new FormAttachment(100, 0);
				filler.width = 200;
				canEditConferencingLabel.setLayoutData(filler);

				lblConferencing.setVisible(false);
				cboConferencing.setVisible(false);
				if(updateDefaultProviderButton!=null)
					updateDefaultProviderButton.setVisible(false);
				joinCallLabel.setVisible(false);
				explanationText.setVisible(false);
				reviewCiC.setVisible(false);
			}
		}

		// Add the action listeners
		// Text name field

		txtName.addModifyListener(new ModifyListener() {

			// getButton returns null until the button bar is built, which in a JFace dialog
			// happens after createDialogArea, so the first modify events cannot touch the OK
			// button.
			public void modifyText(ModifyEvent e) {
				boolean enableOK = true;

				// A room name is always required, but leading/trailing whitespace is ignored.
				if (txtName.getText().trim().length() == 0)
					enableOK = false;
				
				if (getButton(IDialogConstants.OK_ID) != null)
					getButton(IDialogConstants.OK_ID).setEnabled(enableOK);
								
			}

		});

		btnPassword.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Make sure they know what they are doing
				if (activeCount > 0) {
					String format = NLS.bind(Messages.msgChangePassword, activeCount);

					if (!MessageDialog.openConfirm(control.getShell(), Messages.titleChangePassword, format))
						return;
				}

				// Once set, this flag stays true even if the new password is left empty;
				// getRoomChanges then reports the trimmed field text as the password.
				returnSettingPswrd = true;
				extendPassword();
				scroller.reflow(true);
			}

		});

		copyLinkButton.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleCopyLinkPressed();
			}

		});

		cboConferencing.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleConferenceChange();
			}
		});

		reviewCallInInfoButton.addSelectionListener(new SelectionAdapter() {

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The review dialog is given the call-in text of the current selection.
				DlgCallData dlg = new DlgCallData(getShell());
				dlg.m_CallData = curCallInData;
				dlg.open();
			}

		});
		
		// Escape on the owner card closes the dialog
		lblOwnerValue.addKeyListener(new KeyAdapter () {

			@Override
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.ESC)
					getShell().close();
			}
			
		});

		// Order matters: the fields need the widgets built above, the combo must be loaded and
		// selected before handleConferenceChange sets the explanation text and the room table for
		// that selection.
		initializeRoomInformation();
		loadConfCombo();
		handleConferenceChange();

		return scroller;
	}

	@SuppressWarnings("unchecked")
	private Table createMRtable(Composite parent, String serverId, int avCapabilities ) throws IOException {

		Table table = null;
		Object property = null;
		
		if (mrTable == null) {
			table = new Table(parent, 68125);
			table.setLinesVisible(true);

			table.setSize(100, 100);

			TableLayout tLayout = new TableLayout();
			// Five column weights are given, with the last one zero, while three or four columns
			// are created below.
			tLayout.addColumnData(new ColumnWeightData(5, false));
			tLayout.addColumnData(new ColumnWeightData(50, false));
			tLayout.addColumnData(new ColumnWeightData(18, false));
			tLayout.addColumnData(new ColumnWeightData(25, false));
			tLayout.addColumnData(new ColumnWeightData(0, false));

			table.setLayout(tLayout);

			String[] columnTexts = null;
			// Column headers are built only when the table is first created, so the avCapabilities
			// value of that first call fixes them.
			if(avCapabilities==1)
			{
				property = new String("");
				columnTexts = new String[] { "",Messages.conf_rooms_video_optimization, Messages.conf_rooms_conf_line_rate };
			}else
				{
					property = new String("");
					columnTexts = new String[] { "",Messages.viewRecordingsDialog_nameHeader, Messages.conf_rooms_video_optimization, Messages.conf_rooms_conf_line_rate };
				}
			TableColumn col;
			for (int k = 0; k < columnTexts.length; k++) {
				col = new TableColumn(table, SWT.NONE);
				col.setText(columnTexts[k]);
				col.pack();
			}
			table.setHeaderVisible(true);
		}
		else {
			table = mrTable;
			// Each radio button is a child of the table that keeps its TableEditor under the
			// "editor" key; the editor is disposed before the button. Rows are kept and
			// overwritten by index below.
			for (Control c : table.getChildren()) {
				if (c.getData("editor") instanceof TableEditor)
					((TableEditor) c.getData("editor")).dispose();
				c.dispose();
			}
		}
		VMProvisioningManager vmProvisioningManager = VMProvisioningManager.getInstance();
		// fetch all the VM rooms on all the VMProviders used by all servers
		Map<String, List<VMRoom>> allCommunityRooms = vmProvisioningManager.getAllCommunityRooms();

		int i = 0;
		Boolean isMatchFound = false;
		// get the room info of the default telephony service used by the server 'serverId'
		List<VMRoom> vmRoomsList = allCommunityRooms.get(serverId);
		int itemCount = table.getItemCount();
		int index = 0;
		String currentVMRoomName = "";
		
		ShelfSession session = MeetingShelfController.getDefault().getShelfSession();
		// With no session, the owner stands in for the current user, so the ownership checks below
		// treat the user as the owner.
		String currentServerUserName = this.meetingOwner;
		String vmRoomId = null;

		if (session != null) {
			currentServerUserName = session.getCurrentServerUserName();
		}
				
		if(shelfMeeting.getConferencingInfo()!=null) {
			JSONObject conferenceObject = JSONObject.parse(shelfMeeting.getConferencingInfo());
			
			if(conferenceObject!=null) {
				JSONArray vmnRoomIdJsonArray = (JSONArray) conferenceObject.get("optionValues");
				
				if(vmnRoomIdJsonArray!=null && !vmnRoomIdJsonArray.isEmpty()) {
					// A null first entry is read as an empty id, which the selection rules below
					// handle like no saved room.
					vmRoomId = (String) (vmnRoomIdJsonArray.get(0)!=null ? vmnRoomIdJsonArray.get(0) : "");
				}
			}
		}
		
		if(vmRoomsList!=null && vmRoomsList.size()!=0) {
			VMRoom ref = new VMRoom();
			ref.setId(vmRoomId);//the room the meeting is scheduled with
			// List.contains uses VMRoom.equals against a probe that carries only the saved id;
			// isMatchFound decides whether the first row is chosen as a fallback.
			isMatchFound = vmRoomsList.contains(ref);
			for (VMRoom room : vmRoomsList) {
				String name = room.getName();
				Properties ps = room.getProperties();
				Object id = property;
				TableItem item;
				// Existing rows are reused in order, and a new checked row is added only when the
				// table has fewer rows than rooms.
				if (index >= itemCount)
					item = new TableItem(table, SWT.CHECK);
				else
					item = table.getItem(index);
				item.setText(1, name);
				index++;
				// The video optimisation and the conference line rate are read from the properties string
				String propertiesText = ps.toString();
				// Relies on the Hashtable text form "{key=value, key=value}": optimisedRC is the
				// text after the first '=' up to the first ',', and confLimit the text after the
				// last '=' up to '}'. For "{a=High, b=512}" that gives "High" and "512".
				String optimisedRC = propertiesText.substring(propertiesText.indexOf("=")+1, propertiesText.indexOf(","));
				String confLimit  =propertiesText.substring(propertiesText.lastIndexOf("=")+1, propertiesText.lastIndexOf("}"));
				id = room.getId();
				if(avCapabilities==1)
				{
					item.setText(2, optimisedRC);
					
				}else
					{
						item.setText(2, optimisedRC);
						item.setText(3, confLimit);
					}
				roomId.put(item, (String)id);

				Button btn = new Button(table, SWT.RADIO);

				btn.pack();
				TableEditor editor = new TableEditor(table);
				// The editor places the radio button over column 0 of the row; the button's data
				// holds the row index that the listener later reads back.
				editor.minimumWidth = btn.getSize().x;
				editor.setEditor(btn, item, 0);
				btn.setData("editor", editor);
				btn.setData(i);
				tempActiveConfig = PreferencesUtil.getLastActiveServerConfig();
				tempHost = tempActiveConfig.getCommunityServerId();
				TableItem currentItem = mrTable.getItem(i);
				// The room id is read back through the row just registered in roomId, looked up by
				// index i in mrTable.
				currentVMRoomName = roomId.get(currentItem);
				communityId = tempHost;
				System.out.println("vmRoomId :: + "+vmRoomId);
				System.out.println("currentVMRoomName :: + "+currentVMRoomName);
				System.out.println("meetingOwner :: "+ meetingOwner);
				System.out.println("vmRoomName :: "+ vmRoomName);
				System.out.println("isMatchFound :: "+ isMatchFound);
				
				// When the current user is not the owner, the first row's radio is selected,
				// vmRoomName keeps the saved room id, and the loop stops, so only the first row
				// gets a radio button and a listener.
				if(meetingOwner != null && mrTable!=null && !mrTable.isDisposed()) {
					if(!meetingOwner.equalsIgnoreCase(currentServerUserName)) {
						btn.setSelection(true);
						vmRoomName = vmRoomId;
						System.out.println("case 1");
						break;	
					}
				}
				
				// Rules for the initial radio: a row whose id equals the saved id is selected. If
				// an id is saved but not listed, the first row is selected. With no saved id, the
				// row equal to the provider default is selected, or else the first row when
				// nothing matched. For rooms A, B, C and saved id B, only B is selected. For saved
				// id X, only A is selected.
				if (vmRoomId != null 
						&& !vmRoomId.isEmpty() && vmRoomId.equals(currentVMRoomName)) {
					btn.setSelection(true);
					vmRoomName = currentVMRoomName;
					System.out.println("case 2");
					
				} else if(vmRoomId != null && !vmRoomId.isEmpty()) {
					// index has already been increased past this row, so index 1 means the first
					// room.
					if (index == 1 && !isMatchFound) {
						btn.setSelection(true);
						vmRoomName = currentVMRoomName;
						System.out.println("case 3.2.1");
					} 
					else {
						btn.setSelection(false);
						System.out.println("case 4");
					}
				} else {
					System.out.println("case 3");
					boolean isSameAsDefault = isVMRoomIdSameAsDefault(currentVMRoomName);
					if (isSameAsDefault) {
						btn.setSelection(true);
						vmRoomName = currentVMRoomName;
						System.out.println("case 3.1");
					}
					else if(index == 1 && !isMatchFound) {//If no room was selected previously, select the first room of the list
						btn.setSelection(true);
						vmRoomName = currentVMRoomName;
						System.out.println("case 3.2");
					}
				}
				i++;

				// The listener keeps vmRoomName and the default-provider checkbox in step with the
				// radio the user picks.
				btn.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						Object obj = e.getSource();
						// Radio buttons also fire when they lose their selection; only the newly
						// selected one is handled.
						if (!((Button) obj).getSelection())
							return;
						int selected = (int) ((Button) obj).getData();

						mrTable.setSelection(selected);
						TableItem selectedItem = mrTable.getItem(selected);
						vmRoomName = roomId.get(selectedItem);

						// The chosen room is attributed to the community last read in
						// handleConferenceChange.
						communityId = lastHost;
						handleCheckUnCheckOfDefaulProviderButton();

					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
			}
		}
		
		// Show the table; the default-provider checkbox is then checked or unchecked
		// depending on ownership and on the selected provider.
		setVisibilityOfMRTable(true);
		return table;
	}

	/**
	 * Compares a room id with the default video room of the provider for meetingServerId; it
	 * returns false when no default room is set.
	 */
	public boolean isVMRoomIdSameAsDefault(String roomId) {
		IConferencingDataProvider defaultProvider = ConferencingDataController.getInstance().getProvider();
		String defaultMRId = defaultProvider.getDefaultVMRoomId(meetingServerId);
		
		if(defaultMRId != null && !defaultMRId.isEmpty()) {
			return defaultMRId.equals(roomId);
		}

		return false;
	}

	/* (non-Javadoc)
	 * Labels the OK button as Save.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Only the OK button is relabeled Save; the other buttons keep the labels JFace gives
		// them.
		Button btn = super.createButton(parent, id, label, defaultButton);
		if (id == IDialogConstants.OK_ID) {
			btn.setText(com.ibm.rtc.meetings.ui.strings.Messages.action_save);
		}
		return btn;
	}

	/**
	 * Initializes the dialog information fields.
	 */
	private void initializeRoomInformation() {
		// Initialize the Password label, button label, and add filter to field
		if (inputMeetingHasPassword) {
			btnPassword.setText(Messages.DlgERBtnSetPswrd);
			lblPswrdStatus.setText(Messages.DlgERPasswordSetLabel);
		} else {
			btnPassword.setText(Messages.DlgERBtnAddPswrd);
			lblPswrdStatus.setText(Messages.DlgERNoPasswordLabel);
		}

		txtName.setText(meetingName);
		// If the owner is found in the default community, the card shows the live person;
		// otherwise it looks the owner up by name.
		PersonInternal owner = PeopleUtil.findPerson(meetingOwner,
				  					CommunityUtil.getDefaultCommunity().getId());
		
		if(owner != null) 
			lblOwnerValue.setLiveName(owner);
		else 
			lblOwnerValue.setLookupName(meetingOwner);
		// TextProcessor adds directional marks for bidirectional locales, so the URL displays left
		// to right.
		txtURL.setText(TextProcessor.process(meetingURL));
		btnVisibility.setSelection(meetingIsHidden);
		
		if(shouldDisplayManagedAccess) {
			managedRoomsComposite.setManagedRoomSelection(isRoomManaged());
			managedRoomsComposite.setManagedRoomsMandatory(isRoomManagedMandatory);
		}
		
		// Applies the ownership rule to the table as it stands now; the enabled state stays on the
		// table when it is refilled later.
		disableVideoRoomTableIfNotOwner();
	}

	private void disableVideoRoomTableIfNotOwner() {
		// With no session nothing changes; a non-owner, compared without regard to case, gets a
		// disabled table and checkbox, and the owner gets them enabled.
		ShelfSession session = MeetingShelfController.getDefault().getShelfSession();
		
		if (session != null) {
			String currentServerUserName = session.getCurrentServerUserName();
			
			if(meetingOwner != null && mrTable!=null && !mrTable.isDisposed()
					&& !meetingOwner.equalsIgnoreCase(currentServerUserName)) {
				mrTable.setEnabled(false);
				
				if(updateDefaultProviderButton!=null)
					updateDefaultProviderButton.setEnabled(false);
			}
			else if(mrTable!=null && !mrTable.isDisposed())  {
				mrTable.setEnabled(true);
				
				if(updateDefaultProviderButton!=null)
					updateDefaultProviderButton.setEnabled(true);
			}
		}
	}

	/**
	 * Load the conferencing combo with its current values and select the current value.
	 */
	private void loadConfCombo() {
		// Clear all entries
		cboConferencing.removeAll();

		// Add the NO value
		cboConferencing.add(Messages.DlgERNoConferencing);

		// Remember the conferencing providers
		if (ConferencingDataController.getInstance().getProvider() != null) {
			String[] arrConfProviders = ConferencingDataController.getInstance().getProvider().getChoices(meetingServerId);

			// Append the values
			if (arrConfProviders != null) {
				for (int i = 0; i < arrConfProviders.length; i++)
					cboConferencing.add(arrConfProviders[i]);
			}
		}

		// Set the current selection
		if (conferencingName.equals(""))
			cboConferencing.select(0);
		else {
			int index = cboConferencing.indexOf(conferencingName);

			if (index != -1)
				cboConferencing.select(index);
			else
				cboConferencing.select(0);
		}
		
		// Add always last to the combo:
		cboConferencing.add(Messages.room_editav_solution_new);
	}

	/**
	 * Find the widest of the password prompt labels.
	 */
	private void setWidestPasswordPrompt() {
		// Ends with lblWidestPswrdPrompt set to whichever of the password and retype prompts
		// renders wider; extendPassword calls it again because it changes the password prompt
		// text.
		GC gc = new GC(lblPswrd.getParent());

		lblWidestPswrdPrompt = lblPswrd;
		Point lblPasswortSize = gc.textExtent(lblWidestPswrdPrompt.getText());
		Point lblRetypePasswordSize = gc.textExtent(lblPswrd.getText());
		if ((lblPasswortSize.x < lblRetypePasswordSize.x))
			lblWidestPswrdPrompt = lblPswrd;
		
		Point widestPswrdPromptSize = gc.textExtent(lblWidestPswrdPrompt.getText());
		Point repeatPswrdPromptSize = gc.textExtent(lblRetypePswrd.getText());
		if (widestPswrdPromptSize.x < repeatPswrdPromptSize.x)
			lblWidestPswrdPrompt = lblRetypePswrd;

		gc.dispose();
	}

	/**
	 * Set the password controls.
	 */
	private void extendPassword() {

		// The prompt text depends on whether a password is optional or required by policy.
		if (policyOptionalPassword)
			lblPswrd.setText(Messages.createRoomPasswordOPrompt);

		else
			lblPswrd.setText(Messages.createRoomPasswordPrompt);

		lblPswrd.setVisible(true);
		lblPswrdStatus.setVisible(false);
		txtPswrd.setVisible(true);
		txtPswrd.setFocus();
		lblRetypePswrd.setVisible(true);
		txtRetypePswrd.setVisible(true);
		// The button is disabled so the fields can be revealed only once.
		btnPassword.setEnabled(false);
		setWidestPasswordPrompt();

		// Move the set password button to the right.
		FormData filler = new FormData();
		// Each field and button is re-anchored: the button goes after the password field, both
		// fields go after the widest prompt, and the hidden checkbox drops below the retype row.
		filler.left = new FormAttachment(txtPswrd, COLGAP / 2);
		filler.top = new FormAttachment(0, -4);
		btnPassword.setLayoutData(filler);

		// Move password field out to column after prompt
		filler = new FormData();
		filler.left = new FormAttachment(lblWidestPswrdPrompt, COLGAP);
		filler.top = new FormAttachment(0, -2);
		filler.width = 100;
		txtPswrd.setLayoutData(filler);

		// Retype password field in the column after the prompt
		filler = new FormData();
		filler.left = new FormAttachment(lblWidestPswrdPrompt, COLGAP);
		filler.top = new FormAttachment(lblPswrd, COLGAP - 2);
		filler.width = 100;
		txtRetypePswrd.setLayoutData(filler);

		// Move the hide checkbox below second column.
		filler = new FormData();
		filler.left = new FormAttachment(0, 0);
		filler.top = new FormAttachment(lblRetypePswrd, COLGAP);
		btnVisibility.setLayoutData(filler);

		// Pack dlg to correct size
		control.layout();
		
		// The shell is resized to its new preferred size, so the revealed rows are not clipped.
		getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Handles the visibility of the MR Table, which is displayed only
	 * when video is selected as AV call service.
	 *  
	 * @param status
	 */
	private void setVisibilityOfMRTable(boolean status) {
		// Does nothing when the table was never created or has been disposed; otherwise it also
		// refreshes the default-provider checkbox.
		if(mrTable!=null && !mrTable.isDisposed()) {
			mrTable.setVisible(status);
				
			if (shouldShowDefaultProviderButton && updateDefaultProviderButton!=null) {
				handlePositioningOfDefaultProviderButton();				
			}
		}
	}
	
	private void handlePositioningOfDefaultProviderButton() {
		// The check state is updated at once, while re-anchoring runs through asyncExec after the
		// current event, so it sees the table's visibility as set by the caller.
		handleCheckUnCheckOfDefaulProviderButton();
		
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
					FormData checkBoxFormData = (FormData) updateDefaultProviderButton.getLayoutData();
					checkBoxFormData.left = new FormAttachment(0, 0);
					checkBoxFormData.right = new FormAttachment(100, 0);
					
					// The checkbox sits under the table while the table is visible, and under the
					// explanation box otherwise.
					if(mrTable!=null && mrTable.isVisible())
						checkBoxFormData.top = new FormAttachment(mrTable, COLGAP);
					else
						checkBoxFormData.top = new FormAttachment(explanationText, COLGAP);
					
					updateDefaultProviderButton.setLayoutData(checkBoxFormData);
					
					grpConferencing.redraw();
					grpConferencing.layout(true, true);
			}
		});
	}
	
	/**
	 * The checkbox is checked when the combo selection is the provider's default for this server.
	 * For a non-owner it is cleared and disabled. "No conferencing" counts as default when the
	 * default id is "-1". Other entries are matched by position, so getChoices and getIds must
	 * list the same solutions in the same order. For choices P1, P2 with ids i1, i2, default i2
	 * and selection P2, the checkbox is checked.
	 */
	private void handleCheckUnCheckOfDefaulProviderButton() {
		if(updateDefaultProviderButton!=null && ConferencingDataController.getInstance().getProvider() != null) {
			if(!isCurrentUserOwnerOfRoom()) {
				System.out.println("*************** current user is not the owner of the meeting room");
				updateDefaultProviderButton.setSelection(false);
				updateDefaultProviderButton.setEnabled(false);
				return;
			}
			
			String serverId = this.meetingServerId;
			IConferencingDataProvider provider = ConferencingDataController.getInstance().getProvider();
			String[] arrConfProviders = ConferencingDataController.getInstance().getProvider().getChoices(serverId);
			String[] solutionsIds = provider.getIds(serverId);
			String id = provider.getDefaultId(serverId);
			String selectedServiceOpt = cboConferencing.getText();
			
			String choice = null;

			if(selectedServiceOpt.equalsIgnoreCase(Messages.createRoomNoConferencing)) {
				if(id!= null && id.equals("-1"))
					updateDefaultProviderButton.setSelection(true);
				else
					updateDefaultProviderButton.setSelection(false);
				
				return;
			}
			
			if (arrConfProviders != null && arrConfProviders.length > 0) {
				int len = arrConfProviders.length;
				for (int i = 0; i < len; i++) {
					choice = arrConfProviders[i];
					if (selectedServiceOpt!=null && selectedServiceOpt.equalsIgnoreCase(choice)) {
						if (solutionsIds[i].equalsIgnoreCase(id)) {
							updateDefaultProviderButton.setSelection(true);
							break;
						} else {
							updateDefaultProviderButton.setSelection(false);
							break;
						}												
					} else {
						updateDefaultProviderButton.setSelection(false);	
					}
				}
			}
			
			//is same-time M.R. selected and is default service also same-time?
			if(id!=null &&
					id.equalsIgnoreCase("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService") && 
					selectedServiceOpt.equalsIgnoreCase(com.ibm.collaboration.realtime.telephony.core.strings.Messages.sametime_av_conferencing_label)) {
				String currVMRoomName = ConferencingDataController.getInstance().getProvider().getDefaultVMRoomId(meetingServerId);
				
				if (currVMRoomName  != null && !currVMRoomName.isEmpty()) {
					if(currVMRoomName.equals(vmRoomName)) {
						updateDefaultProviderButton.setSelection(true);
					}
					else
						updateDefaultProviderButton.setSelection(false);
				}
			}
		}
	}

	/**
	 * Adjust the visual interface based on the selected conferencing provider.
	 */
	private void handleConferenceChange() {
		// Set the text value based on the selected conference provider
		String confSelected = cboConferencing.getText();
		
		if (confSelected.equals(Messages.DlgERNoConferencing)) {			
			setVisibilityOfMRTable(false);
			explanationText.setText(Messages.room_editav_expln_none);
			
			// With no conferencing there is no call-in data to review.
			reviewCallInInfoButton.setEnabled(false);

		} else if (confSelected.equals(Messages.room_editav_solution_new)) {
			setVisibilityOfMRTable(false);
			IConferencingDataProvider provider = ConferencingDataController.getInstance().getProvider();
			if(provider != null){
				// When no provider exists, nothing is reloaded and the combo stays on the
				// add-a-solution entry.
				provider.showAddConferencingSolutionUI(getShell());
				// Reload conferencing service options, if it changed:
				String[] solutionsBeforeCreateNew = cboConferencing.getItems(); // Note: "Create a new shared service" is last element in list
				// Reload:
					loadConfCombo();
				// if new entry was added:
					String[] solutionsAfterCreateNew = cboConferencing.getItems();
				// search and preferably select new entry:
				if (solutionsBeforeCreateNew.length < solutionsAfterCreateNew.length) { // Element list has grown, so new solution was added
					boolean found;
					for (int j=0; j < solutionsAfterCreateNew.length; j++) {
						found = false;
						for (int i=0; i < solutionsBeforeCreateNew.length; i++) {
							if (solutionsAfterCreateNew[j].equals(solutionsBeforeCreateNew[i])) {
								found = true;
								break;
							}
						}
						if (!found) {
							// Found new entry
							int selidx = cboConferencing.indexOf(solutionsAfterCreateNew[j]);
							cboConferencing.select(selidx);
							break;
						}
					}
				} else {
					// No entry found, so just keep the old selection:
					cboConferencing.select(_lastSelectCI);
				}
				// search and preferably select new entry done
				this.handleConferenceChange(); // recursively
			}
		} else if (confSelected.equals(Messages.room_editav_callininfo)) {
			setVisibilityOfMRTable(false);
			setConfFieldsManual();
			// Manual call-in info shows the call-in data stored for the meeting.
			curCallInData = getConferencingCallData();
		} else if(confSelected.equals(com.ibm.collaboration.realtime.telephony.core.strings.Messages.sametime_av_conferencing_label)){		
			Map<String, List<VMRoom>> allCommunityRooms = VMProvisioningManager.getInstance().getAllCommunityRooms();
			//For Default TC Service
			lastHost = (PreferencesUtil.getLastActiveServerConfig()).getCommunityServerId();
						
			if (lastHost != null && allCommunityRooms!= null){
				try {			
					Object av = MediaPolicyResolver.getInstance().getMediaPolicy(lastHost, "av.avCapAvailableThroughSMS").getAttrValue();
					// The policy attribute is an Object and is cast straight to int; anything
					// other than an Integer there would make the cast throw.
					value = (int)av;
					mrTable = createMRtable(grpConferencing, lastHost, value);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}				
			// The Sametime entry is explained from the meeting's saved conferencing data, not from
			// the provider's choice data.
			setConfFields(conferencingData);			
			// createMRtable always shows the table, so it is hidden again when the meeting cannot
			// be edited.
			if(canEditConferenceData == false){
				if(mrTable!=null && !mrTable.isDisposed())
					setVisibilityOfMRTable(false);
			}
		}else {
			setVisibilityOfMRTable(false);
			IConferencingDataProvider provider = ConferencingDataController.getInstance().getProvider();
			if(provider != null){
				// Saved provider choices are explained from the data the provider keeps for that
				// choice on this server.
				String data = provider.getChoicesData(meetingServerId,confSelected);
				setConfFields(data);
			}
		}
		_lastSelectCI = cboConferencing.getSelectionIndex();
	}

	private void setConfFieldsManual() {
		explanationText.setText(Messages.room_editav_expln_nonintg);		
		reviewCallInInfoButton.setEnabled(true);
	}

	/**
	 * Reads the type, id and call-in text from the conferencing data and updates the review button
	 * and explanation. Types other than 1, 2 and 3 leave both unchanged and keep the previous
	 * explanation.
	 */
	private void setConfFields(String conferencingInfoString) {
		ConferencingDataController confDataControl = ConferencingDataController.getInstance();

		long type = confDataControl.getConferencingType(conferencingInfoString);
		String id = confDataControl.getConferencingID(conferencingInfoString);
		IConferencingDataProvider provider = ConferencingDataController.getInstance().getProvider();	
		if (provider != null)		
			provider.videoAllowed(meetingServerId, id);
		String callInfo = confDataControl.getConferencingCallInInfo(conferencingInfoString);
		confDataControl.getConferencingCapabilities(conferencingInfoString);

		// type 3 is a manual solution, 1 and 2 are integrated and external services
		if (type == 3L) {
			curCallInData = callInfo;
			setConfFieldsManual();
		} else if (type == 1L || type == 2L) {
			curCallInData = callInfo;
			// For integrated and external services the review button is enabled only when there is
			// call-in text to show.
			if (callInfo != null && callInfo.length() > 0)
				reviewCallInInfoButton.setEnabled(true);
			else
				reviewCallInInfoButton.setEnabled(false);
			setExplanationText(conferencingInfoString);
		}

	}

	private void setExplanationText(String currentConf) 
	{
		ConferencingDataController confDataControl = ConferencingDataController.getInstance();
		long type = confDataControl.getConferencingType(currentConf);
		String selectedprovider = confDataControl.getConferencingID(currentConf);
		StringBuffer bufExplSolution = new StringBuffer();

		if (type == 2L)
			bufExplSolution.append(Messages.room_editav_expln_extsvc);
		else if (type == 1L)
			bufExplSolution.append(Messages.room_editav_expln_intgstav);

		ServiceProvider serviceProvider = ServiceProviderUtil.getProvider(selectedprovider, 
																ShelfUtils.getCommunityForServer(meetingServerId).getId());
		if (serviceProvider != null) 
		{
			if(meetingAllowVideo)
				bufExplSolution.append('\n').append(NLS.bind(Messages.room_editav_limit, serviceProvider.getMaximumVideoParticipants()));
			else
				bufExplSolution.append('\n').append(NLS.bind(Messages.room_editav_limit, serviceProvider.getMaximumAudioParticipants()));
		}
		explanationText.setText(bufExplSolution.toString());
	}

	/**
	 * Copy the Link text to the clipboard.
	 */
	protected void handleCopyLinkPressed() {
		String linkText = txtURL.getText();
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		clipboard.setContents(new String[] { linkText }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	@Override
	protected void okPressed() {
		// An invalid state keeps the dialog open, so the result fields keep their old values.
		if(!validateFields())
			return;
		
		meetingName = txtName.getText().trim();
		// The password text is taken even when the fields were never revealed; getRoomChanges uses
		// it only if isSettingPassword is true.
		meetingPswrd = txtPswrd.getText().trim();
		meetingIsHidden = btnVisibility.getSelection();		
		String conferencing = cboConferencing.getText();

		// "No conferencing" is stored as an empty name, which is how getRoomChanges and
		// setMeetingInfo represent no provider.
		if (conferencing.equals(Messages.DlgERNoConferencing))
			conferencing = "";
		
		conferencingName = conferencing;
		
		if(shouldDisplayManagedAccess)
			isRoomManaged = managedRoomsComposite.getManagedRoomsSelection();
		
		// The default-provider step runs before super.okPressed, so any dialog it opens appears
		// while this one is still open.
		if(shouldShowDefaultProviderButton)
			showSetDefaultProviderDialog();
		
		super.okPressed();
	}

	private void showSetDefaultProviderDialog() {
		// Only the room owner updates the default provider. A checked box stores the selected
		// provider and room straight away, and an unchecked box opens a dialog to ask the user
		// first.
		if(shouldShowDefaultProviderButton && updateDefaultProviderButton!=null && isCurrentUserOwnerOfRoom()) {
			if(updateDefaultProviderButton.getSelection()) {
				//update the default provider and the M.R. in meetings DB without asking
				UpdateAVServiceProviderDialog.updateDefaultProviderInMeetingsDB(cboConferencing.getText(), getVMRoomName(), meetingServerId);
			}
			else {
				UpdateAVServiceProviderDialog serviceDialog = new UpdateAVServiceProviderDialog(getShell(), cboConferencing.getText(), getVMRoomName(), meetingServerId);
				serviceDialog.open();
			}
		}
	}

	/**
	 * False when there is no session or no owner; the names are compared without regard to case.
	 */
	private boolean isCurrentUserOwnerOfRoom() {
		ShelfSession session = MeetingShelfController.getDefault().getShelfSession();
		
		if (session != null) {
			String currentServerUserName = session.getCurrentServerUserName();
			
			if(meetingOwner != null && meetingOwner.equalsIgnoreCase(currentServerUserName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks run in order, and the first failure shows a message and returns false. With a
	 * required password, the room needs either an existing password or revealed fields. Revealed
	 * fields must match after trimming. They may be empty only when a password is optional.
	 */
	private boolean validateFields() {
	// if the policy is require password
		if (!policyOptionalPassword) {
			if (!txtPswrd.isVisible() && !inputMeetingHasPassword) {
				MessageDialog.openError(getShell(), Messages.MsgTitlePswrdReq, Messages.MsgPswrdReq);
				return false;
			}
		}

		// if they are changing the password get the pw from the textbox and compare it to the re-type box
		if (txtPswrd.isVisible()) {

			String pswrd = txtPswrd.getText().trim();
			String rePswrd = txtRetypePswrd.getText().trim();
			if (!pswrd.equals(rePswrd)) {
				MessageDialog.openInformation(getShell(), Messages.MsgTitlePswrdValid, Messages.MsgPswrdValid);
				txtPswrd.setFocus();
				return false;
			}

			if (pswrd.equals("")) {
				if (!policyOptionalPassword) {
					MessageDialog.openError(getShell(), Messages.MsgTitlePswrdReq, Messages.MsgPswrdReq);
					txtPswrd.setFocus();
					return false;
				}
			}
		}

		// figure out if they have created a new solution to use with or without saving for future use
		String confSelected = cboConferencing.getText();

		if (confSelected.equals(Messages.DlgERNoConferencing))
			confSelected = "";

		if (!conferencingName.equals(confSelected)) {
			boolean saved = true;

			if (conferencingName.equals(Messages.room_editav_callininfo))
				saved = false;
			else if (!conferencingName.equals("")) {
				// Is the currently selected one one of our "saved" ones?
				saved = false;
				if (ConferencingDataController.getInstance().getProvider() != null) {
					String[] confs = ConferencingDataController.getInstance().getProvider().getChoices(meetingServerId);

					if (confs != null) {
						for (int i = 0; i < confs.length; i++) {
							if (confs[i].equals(conferencingName)) {
								saved = true;
								break;
							}
						}
					}
				}
			}

			if (!saved) {
				if (!MessageDialog.openQuestion(getShell(), Messages.room_editav_savenewconftitle, Messages.room_editav_savenewconfmsg))
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Must be called after OK, when the result fields hold the edited values; before that they
	 * still hold the inputs. The previous conferencing label is derived as in setMeetingInfo. Each
	 * changed field is copied into the container. With an unchanged, non-empty provider other than
	 * manual call-in, the provider's current data is compared with the stored info, so edited
	 * provider data also counts as a change.
	 */
	public MeetingRoomDataContainer getRoomChanges() {
		boolean changed = false;
		MeetingRoomDataContainer container = new MeetingRoomDataContainer();

		container.setShelfMeeting(shelfMeeting);

		// what was the previous name?
		String conferencing = "";
		if (shelfMeeting.getConferencingInfo() != null)
			conferencing = ConferencingDataController.getInstance().getConferencingLabel(shelfMeeting.getConferencingInfo());
		else if ((shelfMeeting.getCallData() != null) && (shelfMeeting.getCallData().length() > 0))
			conferencing = Messages.room_editav_callininfo;

		// meeting name
		if (!getMeetingName().equals(shelfMeeting.getRoomName())) {
			changed = true;
			container.setMeetingName(getMeetingName());
		}

		if (isSettingPassword()) {
			changed = true;
			container.setMeetingPassword(getMeetingPassword());
		}

		// meeting hidden
		if (isMeetingHidden() != shelfMeeting.isUnlisted()) {
			changed = true;
			container.setMeetingHidden(isMeetingHidden());
		}
		
		// room managed access
		if(isRoomManaged() != shelfMeeting.isRoomManagedAccess()) {
			changed = true;
			container.setRoomManaged(isRoomManaged());
		}
		
		// conferencing
		if (!getConferencingName().equals(conferencing)) {
			changed = true;
			container.setConferencingName(getConferencingName());
		} else if (!conferencing.equals("")) {
			// may have changed data on a conferencing solution
			if (!getConferencingName().equals(Messages.room_editav_callininfo) && shelfMeeting.getConferencingInfo() != null) { // if neither are None
				IConferencingDataProvider provider = ConferencingDataController.getInstance().getProvider();
				if(provider != null){
					String newInfo = provider.getChoicesData(shelfMeeting.getServerId(), conferencing);
					if (newInfo != null && !newInfo.equals(shelfMeeting.getConferencingInfo())) {
						changed = true;
						container.setConferencingName(conferencing);
					}
				}
			}
		}
		
		// Video permission and the video room name are always written, with an empty room name
		// when none was chosen.
		container.setVideoAllowed(isAllowVideo());
		if(vmRoomName != null){
			container.setRoomName(vmRoomName);
			changed = true;
		}
		else{
			container.setRoomName("");
			changed = true;
		}
		
		if (!changed)
			container = null;

		return container;
	}

	/**
	 * Must be called before the dialog opens; it copies the meeting's state into the input fields
	 * that createDialogArea and the setup methods read. For cloud meetings the owner is the
	 * chair's server name, for others the chair's server id. Conferencing editing is allowed only
	 * when no users are active.
	 */
	public void setMeetingInfo(ShelfMeeting m) {
		shelfMeeting = m;
		
		ShelfSession session = MeetingShelfController.getDefault().getShelfSession();
		
		// Managed access is checked against the server version only for a meeting on the current
		// server.
		if(session.getCurrentServerID().equals(m.getServerId()))
			shouldDisplayManagedAccess = ServerVersionManager.isFeatureSupported(session.getServerVersions(), "rtc4web", 1.1);
		
		setMeetingURL(m.getMeetingURL());
		setMeetingName(m.getRoomName());
		if(m.isCloudMeeting())
			setMeetingOwner(m.getChairMeetingServerName());
		else
			setMeetingOwner(m.getChairMeetingServerId());
		setIsMeetingHidden(m.isUnlisted());
		setMeetingActiveCount(m.getActiveUserCount());
		setMeetingHasPassword(m.hasPassword());
		// The policy requires a password when this is true, so its negation marks a password as
		// optional.
		setPolicyPassword(!PolicyController.getDefault().getRequirePasswordForMeetings());
		setCanEditConferencing(m.getActiveUserCount() <= 0);
		setMeetingServerId(m.getServerId());

		String conferencing = "";
		// If a solution is configured, then either it is selected, or "Call In Info", so we just set the info
		// Only in the odd case that a legacy meeting has a callData but no sol, do we use that to say you have "call in info" rather than none
		if (m.getConferencingInfo() != null) {
			conferencing = ConferencingDataController.getInstance().getConferencingLabel(m.getConferencingInfo());
			// A meeting with saved conferencing info shows that solution's label. A legacy meeting
			// with only call data shows the call-in entry, and one with neither shows no
			// conferencing.
			setConferencingData(m.getConferencingInfo());
		} else if ((m.getCallData() != null) && (m.getCallData().length() > 0)) {
			setConferencingCallData(m.getCallData());
			conferencing = Messages.room_editav_callininfo;
		}
		
		setConferencingName(conferencing);
		
		this.meetingAllowVideo = shelfMeeting.allowsVideo();
		
		setIsRoomManaged(m.isRoomManagedAccess());
	}

	public void setPolicyPassword(boolean pwOptional) {
		policyOptionalPassword = pwOptional;
	}

	public void setMeetingOwner(String meetingOwner) {
		this.meetingOwner = meetingOwner;
	}

	public void setMeetingURL(String url) {
		meetingURL = url;
	}

	public boolean isMeetingHidden() {
		return meetingIsHidden;
	}

	public void setIsMeetingHidden(boolean isHidden) {
		meetingIsHidden = isHidden;
	}

	/**
	 * @return Returns the meetingName.
	 */
	public String getMeetingName() {
		return meetingName;
	}

	/**
	 * @param value The meetingName to set.
	 */
	public void setMeetingName(String value) {
		meetingName = value;
	}

	/**
	 * @return Returns the meetingPswrd.
	 */
	public String getMeetingPassword() {
		return meetingPswrd;
	}

	/**
	 * @param value Sets the inputMeetingHasPassword
	 */
	public void setMeetingHasPassword(boolean value) {
		inputMeetingHasPassword = value;
	}

	/**
	 * @return whether a new password is being set
	 */
	public boolean isSettingPassword() {
		return returnSettingPswrd;
	}

	/**
	 * @return Returns the conferencingName.
	 */
	public String getConferencingName() {
		return conferencingName;
	}

	/**
	 * @param value The conferencingName to set.
	 */
	public void setConferencingName(String value) {
		conferencingName = value;
	}

	public String getConferencingData() {
		return conferencingData;
	}

	public void setConferencingData(String data) {
		conferencingData = data;
	}

	public String getConferencingCallData() {
		return conferencingCallData;
	}

	/**
	 * The call data also becomes the text shown by the review button.
	 */
	public void setConferencingCallData(String data) {
		conferencingCallData = data;
		curCallInData = data;
	}

	public void setMeetingActiveCount(long count) {
		activeCount = count;
	}

	public void setCanEditConferencing(boolean value) {
		canEditConferenceData = value;
	}

	public void setMeetingServerId(String id) {
		meetingServerId = id;
	}

	public void setIsRoomManaged(boolean isManaged) {
		isRoomManaged = isManaged;
	}
	
	public boolean isRoomManaged() {
		return isRoomManaged;
	}

	public void setIsRoomManagedMandatory(boolean isManaged) {
		isRoomManagedMandatory = isManaged;
	}
	
	public void setEnforceHiddenRooms(boolean isPrivate) {
		isRoomHiddenMandatory = isPrivate;
	}
	
	/**
	 * Rejects any edit whose resulting text is over the byte limit, which leaves the field
	 * unchanged.
	 */
	private class LengthVerifier implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			Text textWidget = (Text) e.widget;
			String currentContent = textWidget.getText();

			// The new text replaces the range from start to end with the typed text; "abc" with
			// start 1, end 2 and text "XY" becomes "aXYc".
			String futureContent = currentContent.substring(0, e.start) + e.text + currentContent.substring(e.end);
			try {
				// The limit is 128 bytes of UTF-8, not 128 characters. Ten ASCII characters are 10
				// bytes, but 43 three-byte characters are 129 bytes and are refused. The check
				// applies the edit, replacing the selected range, to the current text.
				if (futureContent.getBytes("UTF-8").length > 128) {
					e.doit = false;
				}
			} catch (UnsupportedEncodingException e1) {
				// Every Java platform supports UTF-8, so this catch is not expected to run; if it
				// did, the edit would be allowed.
				e1.printStackTrace();
			}
		}

	}
	
	/**
	 * Null until the room table is filled or a room is picked.
	 */
	public String getCommunityId() {
		return communityId;
	}
	
	public String getVMRoomName() {
		return vmRoomName;
	}
	
	/**
	 * See whether video call can be made
	 * 
	 * @return true if video call can be made, false otherwise
	 */
	private boolean isAllowVideo() {
		String conferencing = getConferencingName();
		if (!Messages.createRoomNoConferencing.equals(conferencing) && ConferencingDataController.getInstance().getProvider() != null) {
			boolean videoOn = false;

			String serverId = meetingServerId;
			String data = ConferencingDataController.getInstance().getProvider().getChoicesData(serverId, conferencing);
			if (data != null) {
				// video capability bit
				long caps = 8;
				long type = ConferencingDataController.getInstance().getConferencingCapabilities(data);
				String id = ConferencingDataController.getInstance().getConferencingID(data);

				videoOn = ConferencingDataController.getInstance().getProvider().videoAllowed(serverId, id);
				if ((caps == (type & caps)) && videoOn) {
					return true;
				}
			}
		}
		return false;
	}
}
