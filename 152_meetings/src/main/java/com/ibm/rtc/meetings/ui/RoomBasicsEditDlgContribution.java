/*
 * Builds the basics tab of a meeting room edit dialog and applies what the user changes there.
 * createComponent reads the session's refreshed metadata and several policies, and lays out these
 * controls in nested FormLayouts inside a scrolled page, which it returns: room name, owner card,
 * room URL, security group, startup-prompt checkbox and large-meeting group. Pressing the password
 * button runs extendPassword, which swaps the password status line for two hidden password fields
 * and re-attaches the controls below them. handleOkPressed validates the password fields and
 * gathers only the changed values. It saves the startup preference and schedules a background job
 * that sends the values to the session. createComponent fills the widget and session fields that
 * every later method reads, so it must run first.
 */
package com.ibm.rtc.meetings.ui;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.policy.STPolicy;
import com.ibm.rtc.meetings.ui.custom.HelpButton;
import com.ibm.rtc.meetings.ui.custom.ManagedRoomsComposite;
import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.utils.UIUtils;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Widget fields stay null until createComponent runs. Some are then created only under certain
 * conditions, so later methods repeat the same checks before touching them.
 */
public class RoomBasicsEditDlgContribution implements ITabbedDialogContribution {

	/**
	 * The fully qualified class name, returned by getId as this tab's identifier.
	 */
	public static final String ID = RoomBasicsEditDlgContribution.class.getName();

     // Preferences key
     private static final String IS_STARTUP_PROMPT = "IS_STARTUP_PROMPT";

	/**
	 * Maximum number of bytes allowed in meeting name.
	 */
    private static final int MAXIMUM_FIELD_LENGTH = 128;

	/**
	 * Field to keep track of the current session.
	 */
	protected Session session = null;

	/**
	 * Field to keep track of the dialog in which this component is contained within.
	 */
	private Composite dialogParent = null;
	
	/**
	 * Text label to display current room url.
	 */
	private Text browserLinkText = null;
	
	/**
	 * String representing the current room name.
	 */
	private String roomName = null;
	
	/**
	 * String representing the owner (or the owner id if the owner cannot be resolved).
	 */
	private String meetingOwner = null;
	
	/**
	 * Text box to edit the room name.
	 */
	private Text roomNameText;
	
	/**
	 * UI grouping for security settings.
	 */
	private Group securityInfo;

	/**
	 * Label for a text which says whether this room is password protected or not.
	 */
	private Label isPwdProtected;

	/**
	 * Button to set/change the current room password.
	 */
	private Button setPassword;
	
	/**
	 * Labels/text boxes for setting/changing current room password.
	 */
	private Label pswrdLbl;
	private Text pswrdTxt;
    private Label retypepswrdLbl;
    private Text retypepswrdTxt;
    
    /**
     * Checkbox and tooltip for hiding current room.
     */
    private Button isHiddenButton;
    private HelpButton hiddenHelpButton;
    /**
     * Managed room checkbox composite.
     */
    private ManagedRoomsComposite managedRoomsComposite = null;
    
    // Whether the server supports the managed access sections
    private boolean displayManagedAccessSections = true;
    
	/**
	 * Flag indicating whether the room is required to have room passwords or not.
	 */
    private boolean requirePasswords = false;
    
    /**
     * checkbox for turning opt for large meetings
     */
    private Button plDispTxt;
    /**
     * Used only as the key passed to session.getData. A Boolean true stored under it disables the
     * large-meeting checkbox, and a missing value leaves it enabled.
     */
    private String isAVCallRunning;
    
    /**
     * These three controls exist only when the room is in managed access mode and its policy is
     * not NOT_APPLY. Every later use is guarded by that same test or by isDisplayAccessControl.
     */
    private Combo accessControlDropDown;
    private Label accessControlTitle;
    private HelpButton helpButtonWhoCanJoinMeeting;
    
    /**
     * Set to true only together with the creation of the access control widgets. handleOkPressed
     * and its job read it to decide whether to send a policy update.
     */
    private boolean isDisplayAccessControl = false;
    
    
    
    // Instant room marked with 42disp42
	public static final String DISPOSABLEROOM_PERMANAMESUFFIX = "42disp42";
    
    /**
     * Mirrors the IS_STARTUP_PROMPT preference: it is read from the store when the tab is built
     * and written back in handleOkPressed.
     */
    private Button checkedPromptStartup;

	
    
	// Refresh the session's metadata so the tab shows the most up to date information.
	public void activated() {
		// Update the session's current metadata
		this.session.refreshMeetingMetaData();
	}

	public String getId() {
		return ID;
	}

	/**
	 * The metadata is refreshed before anything is read, so the name, owner and flags reflect the
	 * server. The owner falls back from display name to owner id, and then to the no-info message.
	 * An unresolved room name also shows the no-info message, which handleOkPressed later uses as
	 * the comparison value.
	 */
	public Composite createComponent(final Composite dialogParent, final Session session) {
		this.dialogParent = dialogParent;
		this.session = session;
		
		// Update the session's current metadata to get most up to date information
		this.session.refreshMeetingMetaData();
		
		// Get the current room name
		this.roomName = this.session.getSpaceDisplayName();
		// Get the room owner's name
		this.meetingOwner = this.session.getSpaceOwnerDisplayName();
		
		// When this returns false, managedRoomsComposite is never created and stays null. Its
		// layout and its check in handleOkPressed are both skipped under the same flag.
		displayManagedAccessSections = ServerVersionManager.isFeatureSupported(session.getServerVersionProperties(), "rtc4web", 1.1);
		
		if (this.roomName == null) {
			this.roomName = Messages.no_info_available;
		}
		if (this.meetingOwner == null) {
			// Get the owner id as a backup for displaying the owner if we cannot resolve the owner name
			this.meetingOwner = this.session.getSpaceOwnerId();
			if(this.meetingOwner == null) {
				this.meetingOwner = Messages.no_info_available;
			}
		}
		
		// Set the require passwords flag
		Policy ms10Policy = PolicyCache.getPolicyCache().getPolicyById(this.session.getHostURL(), this.session.getSpaceOwnerId(), "ms.10"); //$NON-NLS-1$
		// Boolean.parseBoolean is true only for the text "true" in any letter case. A value such
		// as "1", or a missing policy, leaves passwords optional.
		if (ms10Policy != null) {
			this.requirePasswords = Boolean.parseBoolean(ms10Policy.getValue());
		}
		
		// This is the parent scrolled page that wraps all components
		final ScrolledPage scrolledPage = new ScrolledPage(dialogParent);
		// The body holds just the container, which fills it through the GridData set further down.
		// The container itself is then laid out with FormLayout.
		Composite body = scrolledPage.getBody();
		scrolledPage.setShowFocusedControl(true);
		body.setLayout(new GridLayout());

		// Container for all controls of this tab
		Composite container = new Composite(body, SWT.NULL);
		// Makes the child widgets take the container's background.
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);

		Label nameLbl = new Label(container, SWT.NULL);
		nameLbl.setText(Messages.room_name_label);

		LengthVerifier lengthVerifier = new LengthVerifier();
		
		// Cloud sessions get a read-only name with no length check. Other sessions get an
		// editable, bordered field limited to MAXIMUM_FIELD_LENGTH UTF-8 bytes by LengthVerifier.
		if(UIUtils.isCloud(session)){
			roomNameText = new Text(container, SWT.READ_ONLY);
			roomNameText.setText(this.roomName);
		} else {
			roomNameText = new Text(container, SWT.BORDER);
			roomNameText.addVerifyListener(lengthVerifier);
			roomNameText.setText(this.roomName);
		}

		Label roomOwnerLabel = new Label(container, SWT.NULL);
	    roomOwnerLabel.setText(Messages.room_owner_label);
	    SwtBusinessCardImpl ownerCard = new SwtBusinessCardImpl(container, SWT.V_SCROLL);
		// The owner string is looked up in the default community. A found person is shown with
		// live status; otherwise the raw owner name or id is shown as a lookup name.
		PersonInternal owner = PeopleUtil.findPerson(this.meetingOwner, CommunityUtil.getDefaultCommunity().getId());
		
		if (owner != null) {
			ownerCard.setLiveName(owner);
		} else {
			ownerCard.setLookupName(this.meetingOwner);
		}
		// Escape pressed while the owner card has focus closes the whole dialog shell.
		ownerCard.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					dialogParent.getShell().close(); // close the dialog...
				}
			}
		});
		// Not the best way to do this.. but works
		ownerCard.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			// Only for the card itself (CHILDID_SELF), the default accessible name is computed
			// first and then prefixed with the owner label and a space, so screen readers announce
			// both.
			public void getName(AccessibleEvent accessibleEvent) {
				if (accessibleEvent.childID == ACC.CHILDID_SELF) {
					super.getName(accessibleEvent);
					accessibleEvent.result = Messages.room_owner_label + " " + accessibleEvent.result;
				}
			}
		});

		Label roomUrlLabel = new Label(container, SWT.NULL);
		roomUrlLabel.setText(Messages.room_url_label);

		// Room URL text field
		browserLinkText = new Text(container, SWT.WRAP | SWT.LEFT_TO_RIGHT);
		browserLinkText.setEditable(false);
		if (this.session.getExternalMeetingUrl() != null) {
			browserLinkText.setText(TextProcessor.process(this.session.getExternalMeetingUrl()));
		}

		// Copy link button with listener to copy to clipboard
        final Button copyLinkButton = new Button(container, SWT.NONE);
        copyLinkButton.setText(Messages.copy_link);
        copyLinkButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		handleCopyLinkPressed();
            }
        });  
        
        // In the cloud the name field is read-only, so initial focus goes to the copy button
        // instead.
        if(UIUtils.isCloud(session)){
        	copyLinkButton.setFocus();
        }
        
        // Note shown for instant rooms
        final Label instantRoomNote = new Label(container, SWT.WRAP);
        boolean isInstant = false;
        
        // A perma name containing the suffix anywhere marks an instant room. handleOkPressed
        // repeats the same test to exempt such rooms from the required-password rule.
        if(this.session.getSpacePermaName().indexOf(DISPOSABLEROOM_PERMANAMESUFFIX) != -1)
        	isInstant = true;
        
    	if (isInstant) {
			instantRoomNote.setText(Messages.noteInstantRoom);
		}
        
		// Security information
		securityInfo = new Group(container, SWT.SHADOW_ETCHED_IN);
		securityInfo.setText(Messages.room_security_label);
		
		isPwdProtected = new Label(securityInfo, SWT.NULL);
		// Both the status text and the button caption follow isRoomPasswordProtected. The two are
		// hidden together once extendPassword runs.
		if (this.session.isRoomPasswordProtected()) {
		    isPwdProtected.setText(Messages.room_edit_passwordset_label);
		} else {
			isPwdProtected.setText(Messages.room_edit_nopassword_label);
		}
		setPassword = new Button(securityInfo, SWT.PUSH);
		// Set the label on the button based on whether or not the room has a current password
		if (this.session.isRoomPasswordProtected()){
			setPassword.setText(Messages.change_password);
		} else {
			setPassword.setText(Messages.set_password);
		}
	 	setPassword.addSelectionListener(new SelectionAdapter() {
	  		public void widgetSelected(SelectionEvent e) {
	  			// The password rows add height to the security group, so the scrolled page must
	  			// recompute its scroll area after they appear.
	  			extendPassword();
	  			scrolledPage.reflow(true);
	   		}
	  	}); 
	 	
		// Create the access control policy composite and item
		if (this.session.isRoomInManagedAccessMode()) {
	   		// The session's policy string is mapped to an enum. NOT_APPLY means no access control
	   		// row is built, even in managed mode.
	   		STPolicy.AccessPolicy currentPolicy = UIUtils.getAccessPolicy(session.getCurrentAccessControlPolicy());
	   		
	   		if (currentPolicy != STPolicy.AccessPolicy.NOT_APPLY) {
	   			isDisplayAccessControl = true;
				accessControlTitle = new Label (securityInfo, SWT.NULL);
				accessControlTitle.setText(Messages.whoCanJoinRoomSetting);
				
				// The help text is joined from messages: an intro, a blank line, three
				// dash-prefixed lines, another blank line, then two notes joined by a space.
				helpButtonWhoCanJoinMeeting = new HelpButton(securityInfo, 
						Messages.whoCanJoinHelp + "\n\n" +
	    		"- "  +Messages.onlyMemberJoinHelp +"\n" + 
				"- "  +Messages.allMemberJoinHelp +"\n" +
				"- "  +Messages.anyoneJoinHelp +"\n" +
				"\n" + 
				Messages.appShareNote + " " +
				Messages.joinHelpNote
				);
					
	   			// The item order is a contract with getCurrentPolicy: index 0 means anyone, 1
	   			// means all members, 2 means company. Reordering the items without changing that
	   			// switch would send the wrong policy.
	   			accessControlDropDown = new Combo(securityInfo, SWT.DROP_DOWN | SWT.READ_ONLY);
	   			accessControlDropDown.add(Messages.whoCanJoinMeetingAnyOne);
	   			accessControlDropDown.add(Messages.whoCanJoinMeetingAllMembers);
	   			accessControlDropDown.add(NLS.bind(Messages.whoCanJoinMeetingCompany, Messages.labelMyCompany));
								
				// For example, AUTH_USERS selects index 1, which getCurrentPolicy later turns back
				// into "authentic". Any policy other than AUTH_USERS or ORG_USERS selects index 0.
				if(currentPolicy == STPolicy.AccessPolicy.AUTH_USERS){
					accessControlDropDown.select(1);
				} else if(currentPolicy == STPolicy.AccessPolicy.ORG_USERS) {
					accessControlDropDown.select(2);
				} else {
					accessControlDropDown.select(0);
				}
	   		}
		}
		
		// The password rows start hidden. handleOkPressed treats pswrdTxt.isVisible() as meaning
		// the user opened password entry, so visibility is state here and not just looks.
		pswrdLbl = new Label(securityInfo, SWT.NULL);
		if(this.requirePasswords){
		    pswrdLbl.setText(Messages.room_editpassword);
		} else {
		    pswrdLbl.setText(Messages.room_editpasswordO);
		}
		pswrdLbl.setVisible(false);
		pswrdTxt = new Text(securityInfo, SWT.BORDER | SWT.PASSWORD);
		pswrdTxt.setEchoChar('*');
		pswrdTxt.setVisible(false);
		
	    retypepswrdLbl = new Label(securityInfo, SWT.NULL);
	    retypepswrdLbl.setText(Messages.room_editretypepassword);
	    retypepswrdLbl.setVisible(false);
	    retypepswrdTxt = new Text(securityInfo, SWT.BORDER | SWT.PASSWORD);
	    retypepswrdTxt.setEchoChar('*');
	    retypepswrdTxt.setVisible(false);
	    
	    // Hidden room check box button
	  	isHiddenButton = new Button(securityInfo, SWT.CHECK);
	  	isHiddenButton.setText(Messages.isHiddenRoomLbl);
	   	// The checkbox starts from the room's hidden state. A hiddenRoomMode policy value of "1"
	   	// or "2" locks it, so the user cannot change it.
	   	isHiddenButton.setSelection(this.session.isSpaceHidden());
	   	// Check to see if they have the hidden room mode policy and add it if they do
	   	Policy policy = PolicyCache.getPolicyCache().getPolicyById(this.session.getHostURL(), this.session.getSpaceOwnerId(), "meetingroomcenter.hiddenRoomMode"); //$NON-NLS-1$
		if (policy != null && (policy.getValue().equals("1") || policy.getValue().equals("2"))) {	//$NON-NLS-1$ //$NON-NLS-2$ //If policy is enforced, disable checkbox for hidden/unhidden room
			isHiddenButton.setEnabled(false);
		}
	   	
	  	// Room help button with tool tip.
	  	hiddenHelpButton = new HelpButton(securityInfo, Messages.createRoomHelpTooltip);
	  	
	  	// Create the manage room composite and item
		if (displayManagedAccessSections){
			// The composite starts from the room's managed mode. An override policy of exactly "1"
			// marks managed rooms as mandatory.
			managedRoomsComposite = new ManagedRoomsComposite(securityInfo, SWT.NULL, false);
			managedRoomsComposite.setManagedRoomSelection(this.session.isRoomInManagedAccessMode());
			
			// Check to see if they have the managed rooms policy and add it if they do
	    	Policy managedRoomPolicy = PolicyCache.getPolicyCache().getPolicyById(this.session.getHostURL(), this.session.getSpaceOwnerId(), "meeting.managedAccess.override"); //$NON-NLS-1$
			if (managedRoomPolicy != null && managedRoomPolicy.getValue().equals("1")){
				managedRoomsComposite.setManagedRoomsMandatory(true);
			}
		}
		// In the cloud these controls are hidden but still created. Because the user cannot change
		// them, handleOkPressed finds their selections equal to the session and sends no update
		// for them.
		if(UIUtils.isCloud(session)){
			isHiddenButton.setVisible(false);
			hiddenHelpButton.setVisible(false);
			if (managedRoomsComposite != null) {
				managedRoomsComposite.setVisible(false);
			}
		}

        // Prompt user for startup dialog
        checkedPromptStartup = new Button(container, SWT.CHECK | SWT.WRAP);
        checkedPromptStartup.setText(Messages.promptStartupDialog);
        // A missing key reads as false in a JFace preference store, so the box starts unchecked
        // unless the preference was saved as true.
        if (MeetingsUIPlugin.getDefault().getPreferenceStore().getBoolean(IS_STARTUP_PROMPT)) {
                checkedPromptStartup.setSelection(true);
        }		  	

        
	    // turn on large meetings/optimize for large meetings
		Group largeMeetingsGroup = new Group(container, SWT.SHADOW_ETCHED_IN);
		largeMeetingsGroup.setText(Messages.plGroupLbl);
		
		plDispTxt = new Button(largeMeetingsGroup, SWT.CHECK);
		plDispTxt.setText(Messages.plDispTxt);
		plDispTxt.setSelection(this.session.getOptimizeForLargeMeeting());
	    // The checkbox is enabled unless the session holds Boolean true under the isAVCallRunning
	    // key. The value is recomputed near the end of this method.
	    Boolean bAudioPoolState = (this.session.getData(isAVCallRunning) == null) ?
	    		true : !((Boolean)this.session.getData(isAVCallRunning)).booleanValue();
	    plDispTxt.setEnabled(bAudioPoolState);
	    
		// A read-only wrapping Text is given the group's background so it reads like a label but
		// can wrap.
		final Text largeMeetingsInfo = new Text(largeMeetingsGroup, SWT.WRAP  | SWT.READ_ONLY);
		largeMeetingsInfo.setBackground(largeMeetingsGroup.getBackground());
		largeMeetingsInfo.setText(Messages.plMsg);
		
 	    GridData gridData = new GridData();
	    gridData.horizontalAlignment = GridData.FILL;
	    gridData.verticalAlignment = GridData.FILL;
	    gridData.grabExcessVerticalSpace = true;
	    gridData.grabExcessHorizontalSpace = true;
	    // Makes the container fill the scrolled page body in both directions.
	    container.setLayoutData(gridData);
		
		// Eight-pixel margins are used for the two groups. The container itself gets zero margins
		// so its labels sit flush with the page.
		final FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 8;
		formLayout.marginHeight = 8;

		final FormLayout basicTabFormLayout = new FormLayout();
		basicTabFormLayout.marginWidth = 0;
		basicTabFormLayout.marginHeight = 0;

		container.setLayout(basicTabFormLayout);

		// The widest of the three row labels is measured so every value control can be attached 5
		// pixels right of it, giving them a common left edge. For example, if the owner label is
		// widest, tmpLabel becomes roomOwnerLabel. The GC holds a native resource, so it is
		// disposed once measuring ends.
		final GC gc = new GC(container);
		Label tmpLabel = nameLbl;
		if (gc.textExtent(tmpLabel.getText()).x < gc.textExtent(roomOwnerLabel.getText()).x) {
			tmpLabel = roomOwnerLabel;
		}
		if (gc.textExtent(tmpLabel.getText()).x < gc.textExtent(roomUrlLabel.getText()).x) {
			tmpLabel = roomUrlLabel;
		}
		gc.dispose();
		
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		nameLbl.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(tmpLabel, 5);
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.width = 200;
		roomNameText.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(roomNameText, 10);
		roomOwnerLabel.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(tmpLabel, 5);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(roomNameText, 10);
		ownerCard.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(ownerCard, 10);
		roomUrlLabel.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(tmpLabel, 5);
		data.top = new FormAttachment(ownerCard, 10);
		// The URL field stretches to 10 pixels left of the copy button, which is pinned to the
		// right edge.
		data.right = new FormAttachment(copyLinkButton, -10);
		data.width = 300;
		browserLinkText.setLayoutData(data);
		
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(ownerCard, 8);
		copyLinkButton.setLayoutData(data);
		
		if (isInstant) {
			data = new FormData();
			data.left = new FormAttachment(tmpLabel, 5);
			data.top = new FormAttachment(browserLinkText, 10);
			data.right = new FormAttachment(copyLinkButton, -10);
			data.width = 200;
			instantRoomNote.setLayoutData(data);
		}
		
		// Security groups layout
		securityInfo.setLayout(formLayout);

		// Security groups form layout data
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// The security group follows the instant-room note when that note is shown, and the URL
		// field otherwise.
		if (isInstant) {
			data.top = new FormAttachment(instantRoomNote, 10);
		} else {
			data.top = new FormAttachment(browserLinkText, 10);
		}
		securityInfo.setLayoutData(data);

		// Security group items form layout data
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 2);
		isPwdProtected.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(isPwdProtected, 10);
		data.top = new FormAttachment(0, -2);
		setPassword.setLayoutData(data);
		
		// Display access control drop down box only if the room is in managed mode
	   	if(this.session.isRoomInManagedAccessMode() && 
	   		UIUtils.getAccessPolicy(session.getCurrentAccessControlPolicy()) != STPolicy.AccessPolicy.NOT_APPLY){
	   		
			data = new FormData();
			data.top = new FormAttachment(isPwdProtected, 15, SWT.BOTTOM);
			data.left = new FormAttachment(0, 0);
			accessControlTitle.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(isPwdProtected, 13, SWT.BOTTOM);
			data.left = new FormAttachment(accessControlTitle,5,SWT.RIGHT);
			helpButtonWhoCanJoinMeeting.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(accessControlTitle, 10, SWT.BOTTOM);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, -5);
			accessControlDropDown.setLayoutData(data);
	   	}

	   	// In the cloud the hidden-room and managed controls get no layout data, because they were
	   	// made invisible above.
	   	if(!UIUtils.isCloud(session)){

			if (this.session.isRoomInManagedAccessMode() && isDisplayAccessControl) {
				// Place the hidden room check below the access control title
					
				data = new FormData();
				data.left = new FormAttachment(0, 0);
				data.top = new FormAttachment(accessControlTitle, 10);
				isHiddenButton.setLayoutData(data);
					
				data = new FormData();
				data.left = new FormAttachment(isHiddenButton, 3);
				data.top = new FormAttachment(accessControlTitle, 10);
				hiddenHelpButton.setLayoutData(data);
					
					
			} else {
				//non-managed room mode - display the elements after password protection
				
				data = new FormData();
				data.left = new FormAttachment(0, 0);
				data.top = new FormAttachment(isPwdProtected, 10);
				isHiddenButton.setLayoutData(data);
						
				data = new FormData();
				data.left = new FormAttachment(isHiddenButton, 3);
				data.top = new FormAttachment(isPwdProtected, 10);
				hiddenHelpButton.setLayoutData(data);
			}
			
			// The managed composite hangs off the hidden checkbox, so it moves whenever
			// extendPassword re-attaches that checkbox.
			if (displayManagedAccessSections) {
				// Managed room check
				data = new FormData();
				data.left = new FormAttachment(0, 0);
				data.top = new FormAttachment(isHiddenButton, 10);
				managedRoomsComposite.setLayoutData(data);
			}
		}
		
		checkedPromptStartup.setLayoutData(formLayout);	  	
		
		// The startup checkbox has a fixed 600-pixel width, so its wrapped text has a bound.
		data = new FormData();
		data.top = new FormAttachment(securityInfo, 10);
		data.width = 600;
		data.left = new FormAttachment(0, 0);
		checkedPromptStartup.setLayoutData(data);
		
		// Large meeting group and info text layout
		
		largeMeetingsGroup.setLayout(formLayout);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(checkedPromptStartup, 10);
		// The bottom attachment at 100 makes the large-meeting group take all remaining height of
		// the container.
		data.bottom = new FormAttachment(100, 0);
		largeMeetingsGroup.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 2);
		data.right = new FormAttachment(100, 0);
		plDispTxt.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(plDispTxt, 5);
		data.right = new FormAttachment(100, 0);
		data.width = 400;
		largeMeetingsInfo.setLayoutData(data);

		// A threshold of 0 means no limit. For example, with a limit of 50 and 51 active users,
		// the group and checkbox are disabled. Otherwise they are re-enabled only when no AV call
		// is flagged; if one is flagged, the disabled state set earlier stays.
		long nLimit = UIUtils.lgMtgThresholdInSession(session.getHostURL(), session.getSpaceOwnerId());

		if(session.getActiveUserCount() > nLimit && nLimit != 0) { // User cannnot change opt for large mtg
			largeMeetingsGroup.setEnabled(false);
			plDispTxt.setEnabled(false);
		} else {
			bAudioPoolState = (this.session.getData(isAVCallRunning) == null) ?
		    		true : !((Boolean)this.session.getData(isAVCallRunning)).booleanValue();
			
		    if(bAudioPoolState) {
		    	largeMeetingsGroup.setEnabled(true);
				plDispTxt.setEnabled(true);
		    }
		}
		return scrolledPage;
	}

	/**
	 * Replaces the password status line and button with the two password rows at the top of the
	 * security group. The wider of the two labels becomes the anchor for both fields. The access
	 * control row and hidden-room checkbox are then re-attached below the retype field, and the
	 * managed composite follows the checkbox. The button is hidden at the start, so this runs at
	 * most once per tab.
	 */
	private void extendPassword() {
		isPwdProtected.setVisible(false);
		setPassword.setVisible(false);
		pswrdLbl.setVisible(true);
		pswrdTxt.setVisible(true);
		pswrdTxt.setFocus();
	    retypepswrdLbl.setVisible(true);
	    retypepswrdTxt.setVisible(true);
	    final GC gc = new GC(pswrdLbl.getParent());
	    Label tmpLabel = pswrdLbl;
	    if (gc.textExtent(tmpLabel.getText()).x < gc.textExtent(retypepswrdLbl.getText()).x) {
	    	tmpLabel = retypepswrdLbl;
	    }
	    gc.dispose();
	    //label
	    FormData data = new FormData();
	    data.left = new FormAttachment(0, 0);
	    data.top = new FormAttachment(0 , 0);
	    pswrdLbl.setLayoutData(data);
	    //text field
	    data = new FormData();
	    data.left = new FormAttachment(tmpLabel, 10);
	    data.top = new FormAttachment(0, -2);
	    data.width = 100;
	    pswrdTxt.setLayoutData(data);
	    
	    data = new FormData();
	    data.left = new FormAttachment(0, 0);
	    data.top = new FormAttachment(pswrdTxt, 10);
	    retypepswrdLbl.setLayoutData(data);
	    
	    //text field
	    data = new FormData();
	    data.left = new FormAttachment(tmpLabel, 10);
	    data.top = new FormAttachment(pswrdTxt, 8);
	    data.width = 100;
	    retypepswrdTxt.setLayoutData(data);
	    
	   	// Must match the test used when the access control widgets were built, or a null title
	   	// would be dereferenced.
	   	if(this.session.isRoomInManagedAccessMode() && 
	   		UIUtils.getAccessPolicy(session.getCurrentAccessControlPolicy()) != STPolicy.AccessPolicy.NOT_APPLY){
	   		data = new FormData();
			data.top = new FormAttachment(retypepswrdTxt, 15, SWT.BOTTOM);
			data.left = new FormAttachment(0, 0);
			accessControlTitle.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(retypepswrdTxt, 13, SWT.BOTTOM);
			data.left = new FormAttachment(accessControlTitle,5,SWT.RIGHT);
			helpButtonWhoCanJoinMeeting.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(accessControlTitle, 10, SWT.BOTTOM);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, -5);
			accessControlDropDown.setLayoutData(data);
	   	}

	   	if(!UIUtils.isCloud(session)){
			if (this.session.isRoomInManagedAccessMode() && isDisplayAccessControl) {
				data = new FormData();
				data.left = new FormAttachment(0, 0);
				data.top = new FormAttachment(accessControlTitle, 10);
				isHiddenButton.setLayoutData(data);
				
				data = new FormData();
				data.left = new FormAttachment(isHiddenButton, 3);
				data.top = new FormAttachment(accessControlTitle, 10);
				hiddenHelpButton.setLayoutData(data);
						
			} else {
				//non-manage room mode
				
				data = new FormData();
				data.left = new FormAttachment(0, 0);
				data.top = new FormAttachment(retypepswrdTxt, 10);
				isHiddenButton.setLayoutData(data);
					
				data = new FormData();
				data.left = new FormAttachment(isHiddenButton, 3);
				data.top = new FormAttachment(retypepswrdTxt, 10);
				hiddenHelpButton.setLayoutData(data);
			}
	   	}
		
		// Re-lays out the container so the taller group pushes the controls below it down. The
		// caller then reflows the scrolled page.
		securityInfo.getParent().layout();
	}
	
	/**
	 * This method should only be called when a valid password has been entered.
	 * @param password
	 */
	protected void handlePasswordChange(final String password) {
		final String sPassword = this.session.getSpacePassword();
		if (sPassword != null && password != null) {
			if(password.equals("")) {
				this.session.changeSpacePassword("");
			} else if (!sPassword.equals(password)) {
				this.session.changeSpacePassword(password);
			}
		} else if (sPassword == null && password != null && !password.equals("")) {
			this.session.changeSpacePassword(password);
		}
	}
	
	/**
	 * When the user leaves the tab with the large-meeting checkbox differing from the session, the
	 * pending value is published through the notification center with this tab as the source.
	 */
	public void deactivated() {
		if(session.getOptimizeForLargeMeeting() != plDispTxt.getSelection()) {
			session.getNotificationCenter().notify(this, "largeMeetingsModePending", plDispTxt.getSelection());
		}
	}

	public Composite getComponent() {
		return null;
	}

	/**
	 * Loads the tab icon from the plugin's images by file name.
	 */
	public Image getDisplayIcon() {
		return MeetingsUIPlugin.getDefault().getImage("ST9_dialog_roombasics.png"); //$NON-NLS-1$
	}

	public String getDisplayText() {
		return Messages.roomBasicsTabText;
	}

	/**
	 * Menu text and tab text come from the same message.
	 */
	public String getMenuDisplayText() {
		return Messages.roomBasicsTabText;
	}

	public void handleCancelPressed() {
	}

	/**
	 * Returns false, leaving the dialog open, after showing an error for a missing or mismatched
	 * password. Returns true once the update job is scheduled. The large-meeting notification goes
	 * out before validation, so it fires even when validation then fails.
	 */
	public boolean handleOkPressed() {
		/*
		 * 1. Check passwords are same or else throw an error message
		 * 2. Check if room is hidden and if yes set hidden room update
		 * 3. Change password if changed
		 */
		
		boolean changedLargeMeeting = session.getOptimizeForLargeMeeting() != plDispTxt.getSelection();
		
        // Inst Room
        boolean isInstant = false;
        
        if(this.session.getSpacePermaName().indexOf(DISPOSABLEROOM_PERMANAMESUFFIX) != -1)
        	isInstant = true;
		
		if (changedLargeMeeting) {
			session.getNotificationCenter().notify(this, "largeMeetingsModePending", plDispTxt.getSelection());			
		}
		
		// This fails only when a password is required, the user never opened password entry, the
		// room has none and the room is not instant. Instant rooms are exempt from the rule.
		if(this.requirePasswords && !pswrdTxt.isVisible() && !this.session.isRoomPasswordProtected() && !isInstant){
			MessageDialog.openError(dialogParent.getShell(), Messages.passwordRequiredDlgTitle, Messages.passwordRequiredDlgMsg);
			return false;
		}

		final String strPswrd;
		// Both fields are trimmed before comparing, so " a" and "a" match. An empty password is
		// accepted only when passwords are optional, and the job then clears the existing one.
		if(pswrdTxt.isVisible()) {
			//Create the password text string and trim it
			strPswrd = pswrdTxt.getText().trim();
	
			//Make sure the password is valid and allows you to change it
			if(!strPswrd.equals(retypepswrdTxt.getText().trim())){
				MessageDialog.openInformation(dialogParent.getShell(), Messages.MsgTitlePswrdValid, Messages.MsgPswrdValid);
				pswrdTxt.setFocus();
				return false;
			}
			if(strPswrd.equals("") && this.requirePasswords){ //$NON-NLS-1$
				MessageDialog.openError(dialogParent.getShell(), Messages.passwordRequiredDlgTitle, Messages.passwordRequiredDlgMsg);
			    pswrdTxt.setFocus();
				return false;
			}
		} else {
			strPswrd = null;
		}
		
		
		// The map carries only values that differ from the session, keyed by the server field
		// names. If nothing changed, the job skips editSpaceDetails.
		final Map spaceDetails = new LinkedHashMap(6);
		final String sSpaceDisplayName = this.session.getSpaceDisplayName();
		final String newName = roomNameText.getText();
		// if the new name is not null then change the display name
		if( newName != null && !newName.equals("")) { //$NON-NLS-1$
			// The new name is compared with the session's current display name, or with the cached
			// roomName when the session returns null. An empty name is never sent.
			if(sSpaceDisplayName == null ? !newName.equals(this.roomName) : !sSpaceDisplayName.equals(newName)) {
				spaceDetails.put("name", newName);//$NON-NLS-1$
			}
		}
		
		// Booleans are sent as the strings "true" or "false".
		if(this.session.isSpaceHidden() != this.isHiddenButton.getSelection()) {
			spaceDetails.put("isUnlisted", String.valueOf(this.isHiddenButton.getSelection())); //$NON-NLS-1$
		}
		
		if (changedLargeMeeting) {
			spaceDetails.put("largeMeetings", String.valueOf(plDispTxt.getSelection())); 
			// Only turning large meetings on rewrites the conferencing JSON with AutoMute set to
			// true. Turning it off leaves the conferencing info unchanged.
			if(plDispTxt.getSelection()) {
				final String conferencingInfo = setAutoMute(this.session.getConferencingInfo(), 
								plDispTxt.getSelection());
				if (conferencingInfo != null) {
					spaceDetails.put("conferencingInfo", conferencingInfo);
				}
			}
		}

		if (displayManagedAccessSections){
			if(this.session.isRoomInManagedAccessMode() != this.managedRoomsComposite.getManagedRoomsSelection()) {
				spaceDetails.put("isRestricted", String.valueOf(this.managedRoomsComposite.getManagedRoomsSelection())); //$NON-NLS-1$
			}
		}
		
		// The combo index is read here on the UI thread and captured in a final local, because the
		// job cannot touch SWT widgets from its own thread. strPswrd is captured the same way.
		final int accessControlIndex;
		if (this.session.isRoomInManagedAccessMode() && isDisplayAccessControl){
			accessControlIndex = accessControlDropDown.getSelectionIndex();
		} else {
			accessControlIndex = 0;
		}
		
		// The preference is saved right away, independent of whether the job later succeeds.
		MeetingsUIPlugin.getDefault().getPreferenceStore().setValue(IS_STARTUP_PROMPT, checkedPromptStartup.getSelection());
		MeetingsUIPlugin.getDefault().savePluginPreferences();

		// A system job, hidden from the progress UI, that applies changes in this order: space
		// details, then password, then access policy. It reports OK in every case.
		final Job job = new Job ("updatebasicchanges") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				if(!spaceDetails.isEmpty()) {
					session.editSpaceDetails(spaceDetails);
				}
				if(strPswrd != null) {
					handlePasswordChange(strPswrd);
				}											
				
				if (session.isRoomInManagedAccessMode() && isDisplayAccessControl){
					String currentPolicy = getCurrentPolicy(accessControlIndex);
					session.updateAccessPolicy(currentPolicy);
				}
				return	Status.OK_STATUS;
			}};
		job.setSystem(true);
		job.schedule();
		

		return true;
    }
	
	  /**
	   * Parses the JSON text, sets AutoMute to the toggle and serializes it back. A null input is
	   * returned as null. If parsing throws an IOException or a NullPointerException, the input
	   * text is returned unchanged.
	   */
	  public static String setAutoMute(String Json, boolean toggle)
	  {
	    if (Json != null) {
	      try {
	        JSONObject json_org = (JSONObject)JSON.parse(Json);
	        json_org.put( "AutoMute", toggle);
	        Json = json_org.serialize();
	      } catch (NullPointerException npe) {
	      }catch (IOException e){
	    	  
	      }
	    }
	    return Json;
	  }
	
	public boolean isVisible(final Session session) {
		return false;
	}

	/**
	 * A new clipboard is opened for each press and always disposed in the finally block. An empty
	 * URL field copies nothing.
	 */
	protected void handleCopyLinkPressed() {

		String sUrlStr = browserLinkText.getText();
		
	    final Clipboard clipboard = new Clipboard(dialogParent.getShell().getDisplay());
	    
	    try {
	    	if (sUrlStr.length() > 0) {
	    		clipboard.setContents(new String[]{sUrlStr}, new Transfer[] {TextTransfer.getInstance()});
	    	}
	    } finally {
	    	clipboard.dispose();
	    }
	}
	
    /**
     * Attached only to the editable name field of non-cloud sessions.
     */
    private class LengthVerifier implements VerifyListener {
        /**
         * Rejects an edit when the UTF-8 byte count of the text after the edit
         * would exceed MAXIMUM_FIELD_LENGTH. Bytes, not characters, are counted: 42 three-byte
         * characters make 126 bytes, so two more ASCII characters fit (128) but one more
         * three-byte character (129) is refused.
         */
        public void verifyText(VerifyEvent e) {
            Text text = (Text) e.widget;

            // Builds the text as it would be after the edit: everything before e.start, then the
            // inserted text, then everything from e.end on. For example, "abc" with range 1 to 2
            // replaced by "XY" gives "aXYc".
            String sVal = text.getText().substring(0, e.start) + e.text + text.getText().substring(e.end);
            try {
                // Java requires every platform to support UTF-8, so the catch below is not reached
                // in practice.
                if (sVal.getBytes("UTF-8").length > MAXIMUM_FIELD_LENGTH) {
                    e.doit = false;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Turns the combo index into the policy string sent to updateAccessPolicy. Index 0 gives "", 1
     * gives "authentic", and 2 gives "authentic," followed by the session's org. Any other index,
     * including -1 when nothing is selected, also gives "".
     */
    private String getCurrentPolicy(int accessControlIndex){
    	String currentPolicy = "";
    	switch(accessControlIndex){
    		case 0: currentPolicy="";
	   			break;
			case 1: currentPolicy="authentic";
	   			break;
			case 2: currentPolicy="authentic,"+session.getOrg();
	   			break;
    	}
    	return currentPolicy;
    }
}
