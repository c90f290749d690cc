/*
 * Builds and shows a non-blocking, primary-modal window that reports a meeting room's details: its
 * name and owner, its link, its security settings, its conferencing and call-in data, and its file
 * library usage and quotas. The constructor creates the shell, works out whether the server
 * supports managed access, and then calls createDialogArea. That method reads the Session, the
 * participant list and the policy cache, fills every widget, and then sets up the FormLayout that
 * places the sections one under another. open() only sizes and shows the shell, so the constructor
 * must have finished first. The copy buttons and the moderator passcode button read the
 * browserLinkText and txtCallIn fields when clicked, so the fields hold the text shown at that
 * moment.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.json.java.JSONObject;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.policy.PolicyUtil;
import com.ibm.rtc.meetings.policy.STPolicy;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.custom.ManagedRoomsComposite;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.utils.UIUtils;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MeetingRoomInfoDialog {
	
	/**
	 * The session is the single source of the data shown; it is read while the widgets are built
	 * and again when the moderator passcode button is clicked.
	 */
	private Session session = null;
	/**
	 * These two are fields rather than locals because listeners and calculateWidthForCallInArea
	 * read them after createDialogArea has returned.
	 */
	private Text browserLinkText;
	private Text txtCallIn;
	
	
	private Shell shell = null;
	/**
	 * This must be set before createDialogArea runs, because that method creates the
	 * managed-access widgets only when it is true and checks it before each use of them.
	 */
	private boolean shouldDisplayManagedAccess = true;
	
	
	
	public MeetingRoomInfoDialog(Shell parentShell, Session session, final String defaultNickname) {
		// The shell is built here, not in open(), so the whole widget tree exists once the
		// constructor returns; primary-modal blocks input to the parent shell only.
		shell = new Shell(parentShell, SWT.TITLE | SWT.PRIMARY_MODAL | SWT.MAX | SWT.CLOSE | SWT.MIN | SWT.RESIZE );
		shell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
		shell.setText(Messages.room_info_title);
		this.session = session;		
		// This is read inside createDialogArea, so it has to be assigned before the next call.
		shouldDisplayManagedAccess = ServerVersionManager.isFeatureSupported(session.getServerVersionProperties(), "rtc4web", 1.1);
		createDialogArea();
	}

	protected void configureShell(Shell newShell) {
		
	}
	
	/**
	 * Sizing happens at open time so the computed size covers every widget and layout created in
	 * the constructor.
	 */
	public void open() {
        Point defaultSize = shell.computeSize(SWT.DEFAULT,SWT.DEFAULT);//Automatically size it depending on content
        shell.setSize(defaultSize);
        // Later resizing by the user cannot go below 400 by 300 pixels, however small the computed
        // content size is.
        shell.setMinimumSize(400, 300);
		shell.open();
	}
	
	
	 
	/**
	 * Builds every widget first, then assigns FormData to each one, and adds the button listeners
	 * last. Widgets that are never given layout data stay at the composite's origin with their
	 * default size. Returns the top composite, which is attached to the shell's top, left and
	 * right edges.
	 */
	protected Control createDialogArea() {
		Composite composite = new Composite(shell, SWT.NONE);
		
		// A null display name is shown as the no-information message rather than left blank.
		String roomname = session.getSpaceDisplayName();
		if (roomname == null) {
			roomname = Messages.no_info_available;
		}
		
		// The owner text falls back from display name to owner id to the no-information message.
		// Whatever string results is also the key used for the participant and people lookups
		// below.
		String roomownername = session.getSpaceOwnerDisplayName();
		if (roomownername == null) {
			roomownername = session.getSpaceOwnerId();
			if (roomownername == null) {
				roomownername = Messages.no_info_available;
			}
		}
		
		
		// With INHERIT_DEFAULT, children that keep their default background take the composite's
		// background.
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		
		Label roomNameLabel = new Label(composite, SWT.NONE);
		roomNameLabel.setText(Messages.room_name_label);
		
		final Label roomNameText = new Label(composite, SWT.WRAP);
		roomNameText.setText(roomname);
		Label roomOwnerLabel = new Label(composite, SWT.NONE);
		roomOwnerLabel.setText(Messages.room_owner_label);
		
		// The participant list controller is looked up by this string key and cast. The self
		// participant is used later to decide whether the moderator passcode button can appear.
		ParticipantListController listcontroller = (ParticipantListController)session.getController("com.lotus.sametime.meeting.participants");
		Participant self = listcontroller.getSelf();
		// The owner is matched by the resolved name, so an owner who is present yields that
		// participant's person object. This gives richer card data than a directory lookup.
		Participant owner = listcontroller.getParticipantByName(roomownername);//Check if the owner is already in the room
		LiveName owner_livename = null;
		
		if (owner != null) {//If the owner is already in the room, we should have more info
			owner_livename = owner.getSametimePersonObject();
		}
		
		// When the owner is absent, or present but without a person object, the person is searched
		// in the self participant's community instead.
		if (owner_livename == null) {//The owner isn't in the room, but maybe we know him?
			owner_livename = PeopleUtil.findPerson(roomownername, self.getSametimeCommunityId());
		}
		
		
		// The business card shows a live name when one was found. Otherwise it gets only the
		// lookup name, which may be the no-information message.
		SwtBusinessCardImpl roomOwnerBusinessCard = new SwtBusinessCardImpl(composite, SWT.V_SCROLL);

		if (owner_livename != null) {
			roomOwnerBusinessCard.setLiveName(owner_livename);
		} else {//If we don't find anything, just set the text
			roomOwnerBusinessCard.setLookupName(roomownername);
		}
		
		// Escape pressed while the business card has focus closes the whole dialog, not just the
		// card.
		roomOwnerBusinessCard.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					shell.close();
				}
			}
		});
		
		
		
		Label URLlabel = new Label(composite, SWT.NONE);
		URLlabel.setText(Messages.room_url_label);
		// The read-only, wrapping Text lets the user select the link, unlike a Label.
		browserLinkText = new Text(composite, SWT.LEFT | SWT.WRAP);
		browserLinkText.setEditable(false);
		
		
		if (session.getExternalMeetingUrl() != null) {
			// TextProcessor.process adds directional marks around the URL in bidirectional locales
			// and leaves it as it is otherwise. The copy button copies this processed text.
			browserLinkText.setText(TextProcessor.process(session.getExternalMeetingUrl()));
		}
		final Button copyBrowserLink = new Button(composite, SWT.NONE);
		copyBrowserLink.setText(Messages.copy_link);
		
		
		Label instantRoomLabel = new Label(composite, SWT.WRAP);
		boolean isInstant = false;
		// A room counts as instant when its perma name contains this marker substring; only then
		// does the note label get text and layout data.
		if (session.getSpacePermaName().indexOf("42disp42") != -1) {
			isInstant = true;
		}
		if (isInstant) {
			instantRoomLabel.setText(Messages.noteInstantRoom);
		}
		
		
		// The security group lists the password state, optionally who can join, the hidden state
		// and optionally the managed-access state. Each value sits in a column to the right of the
		// widest label.
		final Group roomSecurityGroup = new Group(composite, SWT.NONE);
		roomSecurityGroup.setText(Messages.room_security_label);
		
		Label passwordLabel = new Label(roomSecurityGroup, SWT.NONE);
		passwordLabel.setText(Messages.passwordLblTxt);
		// A read-only Text with the group's background looks like a label but keeps the value
		// selectable.
		final Text roomPasswordText = new Text(roomSecurityGroup, SWT.READ_ONLY);
		roomPasswordText.setBackground(roomSecurityGroup.getBackground());
		if (session.isRoomPasswordProtected()) {
			roomPasswordText.setText(Messages.room_has_password);
		} else {
			roomPasswordText.setText(Messages.room_no_password);
		}
		// These stay null unless the room is in managed access mode; the layout code later checks
		// that same session flag before it touches them.
		Label roomMode = null;
		Label roomModeText = null;
		
		if(session.isRoomInManagedAccessMode())
		{
			roomMode = new Label(roomSecurityGroup, SWT.NONE);
			roomMode.setText(Messages.labelWhoCanJoin);
			
			roomModeText = new Label(roomSecurityGroup, SWT.WRAP);			
			// AUTH_USERS maps to the all-members text and ORG_USERS to the company text. Any other
			// result, null included, falls through to the anyone-can-join text.
			STPolicy.AccessPolicy accessPolicy = UIUtils.getAccessPolicy(session.getCurrentAccessControlPolicy());
			if(accessPolicy == STPolicy.AccessPolicy.AUTH_USERS)
				roomModeText.setText(Messages.whoCanJoinMeetingAllMembers);
			else if(accessPolicy == STPolicy.AccessPolicy.ORG_USERS)
				roomModeText.setText(NLS.bind(Messages.whoCanJoinMeetingCompany, Messages.labelMyCompany));
			else
				roomModeText.setText(Messages.whoCanJoinMeetingAnyOne);
			
		}
		
		Label roomHidden = new Label(roomSecurityGroup, SWT.NONE);
		roomHidden.setText(Messages.visibilityLbl);
		final Text roomHiddenText = new Text(roomSecurityGroup, SWT.READ_ONLY);
		roomHiddenText.setBackground(roomSecurityGroup.getBackground());
		if (session.isSpaceHidden()) {			
			roomHiddenText.setText(Messages.roomHiddenLblTxt);
		} else {
			roomHiddenText.setText(Messages.roomNotHiddenLblTxt);
		}
		
		
		Label roomInManagedAccessMode = null;
		ManagedRoomsComposite managedRoomLabelComposite = null;
		// The managed-access label and composite exist only when the server feature check passed.
		// The composite's own label text names the row, and its selection mirrors the session
		// flag.
		if (shouldDisplayManagedAccess) {
			roomInManagedAccessMode = new Label(roomSecurityGroup, SWT.NONE);
			managedRoomLabelComposite = new ManagedRoomsComposite(roomSecurityGroup,SWT.NONE, true);
			roomInManagedAccessMode.setText(managedRoomLabelComposite.getManagedAccessLabel());
			managedRoomLabelComposite.setManagedRoomSelection(session.isRoomInManagedAccessMode());			
		}
		// In the cloud case the hidden and managed-access rows are made invisible. The null checks
		// on shouldDisplayManagedAccess are needed because those widgets exist only when it is
		// true. The non-cloud layout block below is skipped as well, so these hidden widgets get
		// no layout data.
		if (UIUtils.isCloud(session)) {
			if (shouldDisplayManagedAccess)
				roomInManagedAccessMode.setVisible(false);
			roomHidden.setVisible(false);
			roomHiddenText.setVisible(false);
			if (shouldDisplayManagedAccess)
				managedRoomLabelComposite.setVisible(false);
		}
		
		Group speakersGroup = null;
		Text speakersText = null;
		
		// The lecture-style group exists only for sessions optimised for large meetings.
		// speakersGroup stays null otherwise, and later attachments check that to pick their
		// anchor.
		if (session.getOptimizeForLargeMeeting()) {
			speakersGroup = new Group(composite, SWT.NONE);
			speakersGroup.setText(Messages.roomInformationLectureStyleGroupTitle);			
			speakersText = new Text(speakersGroup, SWT.WRAP | SWT.READ_ONLY);
			speakersText.setText(Messages.roomInformationLectureStyleLabel);
		}
		
		//		Conferencing Infomation section group
		Group conferencingInfoGroup = new Group(composite, SWT.NONE);
		// The group's visibility is decided below from a preference and a policy. It is created
		// either way, so the attachments that follow always have a non-null control to refer to.
		conferencingInfoGroup.setText(Messages.conferencingInfoTitle);
		
		// The customEnvironment policy is looked up for the host and space owner; a value equal,
		// ignoring case, to the string tested below sets isLotusLive.
		Policy policy =  PolicyUtil.getPolicyCache().getPolicyById(session.getHostURL(),session.getSpaceOwnerId(), "customEnvironment");
		boolean isLotusLive = false;		
		// The preference is read from the preference service with a default of false and null
		// lookup contexts, so the default scope order applies.
		boolean hideTelephonyUI = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.telephony.ui", "hideTelephonyUI", false, null);
		
		if(policy != null) {
			String value = policy.getValue();
			isLotusLive = "lotuslive".equalsIgnoreCase(value);
		}
		
		// The preference wins over the policy: when it is set, the group is hidden whatever the
		// policy says. In the custom environment the group is shown only when the SCMV policy is
		// enabled. Otherwise its visibility is left at its default.
		if(hideTelephonyUI) {
			conferencingInfoGroup.setVisible(false);
		} else if(isLotusLive) {
			if(UIUtils.isSCMVPolicyEnabled()) {
				conferencingInfoGroup.setVisible(true);
			} else {
				conferencingInfoGroup.setVisible(false);
			}
		}
		
		Label conferencingInfo = new Label(conferencingInfoGroup, SWT.NONE);
		conferencingInfo.setText(Messages.conferencingInfoPrompt);
		
		Text conferencingInfoLabel = new Text(conferencingInfoGroup, SWT.WRAP);
		conferencingInfoLabel.setEditable(false);
		conferencingInfoLabel.setBackground(conferencingInfoGroup.getBackground());
		
		//Conferencing Call In Info
		txtCallIn = new Text(conferencingInfoGroup, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY |  SWT.V_SCROLL | SWT.BORDER);
		txtCallIn.setBackground(conferencingInfoGroup.getBackground());
		Button copyCallInBtn = new Button(conferencingInfoGroup, SWT.PUSH);
		copyCallInBtn.setText(Messages.copyCallInInfoBtn);
		//Moderator code button
		final Button moderatorPasscode = new Button(conferencingInfoGroup, SWT.PUSH);
		moderatorPasscode.setText(Messages.moderatorPSTNPasscode);
		
		// Set only for conferencing types other than 0 and 1, or when only call data is present.
		// Together with a non-empty txtCallIn, it decides whether the call-in area is laid out or
		// hidden.
		boolean isCallInInfoAvailable = false;
		String telephonyData = session.getConferencingInfo();
		String callData = session.getCallData();
		
		if(telephonyData != null && telephonyData.length()>0)
		{
			// The conferencing data controller classifies the telephony data. Type 0 gets the
			// no-data message. Type 1 gets a label but leaves isCallInInfoAvailable false. Every
			// other type gets a label and sets the flag.
			long confType = ConferencingDataController.getInstance().getConferencingType(telephonyData);
						
			if(confType == 0L)
			{
				conferencingInfoLabel.setText(Messages.conferencingInfoNoConfData);				
			}
			else if(confType == 1L)
			{
				// In the custom environment the label comes from the service provider JSON through
				// getIntenalServiceProviderDataSC. Elsewhere the conferencing controller supplies
				// it.
				if(isLotusLive)
					conferencingInfoLabel.setText(getIntenalServiceProviderDataSC(telephonyData));
				else				
					conferencingInfoLabel.setText(ConferencingDataController.getInstance().getConferencingLabel(telephonyData));
			}
			else
			{
				if(isLotusLive)
					conferencingInfoLabel.setText(getIntenalServiceProviderDataSC(telephonyData));
				else
					conferencingInfoLabel.setText(ConferencingDataController.getInstance().getConferencingLabel(telephonyData));
				isCallInInfoAvailable = true;
			}
			// Call-in text is taken from the telephony data for every type, including 0. In the
			// custom environment an empty result is replaced with the participant pin text from
			// UIUtils.
			String callinData = ConferencingDataController.getInstance().getConferencingCallInInfo(telephonyData);
			
			if((callinData == null || callinData.equals("")) && isLotusLive)
				callinData = UIUtils.getArcadinParcipantPin(telephonyData);
			
			if(callinData != null && callinData.length()>0)
				txtCallIn.setText(callinData);
		}
		else if(callData != null && callData.length()>0)
		{
			isCallInInfoAvailable = true;
			txtCallIn.setText(callData);
			conferencingInfoLabel.setText(Messages.room_editav_callininfo);
		}
		else
			conferencingInfoLabel.setText(Messages.conferencingInfoNoConfData);

		
		// If no call-in text was found but call data exists, the call data fills the field anyway.
		// For example, with type 1 telephony data and empty call-in info, txtCallIn gets the call
		// data, but the flag stays false, so the area is hidden later.
		if((txtCallIn.getText() == null || txtCallIn.getText().isEmpty()) && (callData != null && callData.length()>0))
		{
			txtCallIn.setText(callData);
		}
		
		Group shellFVLibraryGroup = new Group(composite, SWT.NONE);
		shellFVLibraryGroup.setText(Messages.libraryQuotaTxt);
		shellFVLibraryGroup.setBackgroundMode(SWT.INHERIT_FORCE);
		//Get size information  		       
		    	PolicyCache pcache = PolicyUtil.getPolicyCache();
		    	//Get the room policy
		    	Policy roomPolicy = pcache.getPolicyById(session.getHostURL(), session.getSpaceOwnerId(), "ms.8");
		     	String roomQuota = "";
		       if(roomPolicy != null)
		          roomQuota = roomPolicy.getValue();
		      //Get the individual policy
		        Policy ownerPolicy = pcache.getPolicyById(session.getHostURL(), session.getUserName(), "ms.7");
		        String ownerQuota = "";
		         if(ownerPolicy != null)
		        	 ownerQuota = ownerPolicy.getValue();
		        // With the pattern #.##, a library size of 123.456 is shown as 123.46 using
		        // default-locale symbols.
		        double size = session.getRoomLibrarySize();
		        DecimalFormat format = new DecimalFormat("#.##");
				String roomSize = format.format(size); 
				// A non-empty room quota must parse as a double. For example, quota "500" and size
				// 123.456 give 376.544, which formatSize shows as 376.54. With no room policy the
				// remaining space stays 0.0.
				double spaceLeft = 0.0;
				
				if(!roomQuota.equals(""))
					spaceLeft = Double.valueOf(roomQuota) - size;
		
		
		
		Label sharedFVCurrentSizeTxt = new Label(shellFVLibraryGroup, SWT.NONE);
		sharedFVCurrentSizeTxt.setText(Messages.libraryCurrentSize);
		final Text sharedFVCurrentSize = new Text(shellFVLibraryGroup, SWT.READ_ONLY);
		sharedFVCurrentSize.setBackground(shellFVLibraryGroup.getBackground());
		// Each value is bound into the fileSizeUnits message. The current size is pre-formatted,
		// while both quotas are the raw policy strings.
		sharedFVCurrentSize.setText(NLS.bind(Messages.fileSizeUnits, roomSize));
		
		Label sharedFVMaxSizeTxt = new Label(shellFVLibraryGroup, SWT.NONE);
		sharedFVMaxSizeTxt.setText(Messages.libraryAllowedSize);
		final Text sharedFVMaxSize = new Text(shellFVLibraryGroup, SWT.READ_ONLY);
		sharedFVMaxSize.setBackground(shellFVLibraryGroup.getBackground());
		sharedFVMaxSize.setText(NLS.bind(Messages.fileSizeUnits, roomQuota));
		
		Label sharedFVSpaceLeftTxt = new Label(shellFVLibraryGroup, SWT.NONE);
		sharedFVSpaceLeftTxt.setText(Messages.librarySpaceRemaining);
		final Text sharedFileSpaceLeftValue = new Text(shellFVLibraryGroup, SWT.READ_ONLY);
		sharedFileSpaceLeftValue.setBackground(shellFVLibraryGroup.getBackground());
		sharedFileSpaceLeftValue.setText(NLS.bind(Messages.fileSizeUnits,formatSize(spaceLeft)));
		
		Label sharedFVmaxTxt = new Label(shellFVLibraryGroup, SWT.NONE);
		sharedFVmaxTxt.setText(Messages.libraryMaximumSize);
		final Text sharedFileMaxValue = new Text(shellFVLibraryGroup, SWT.READ_ONLY);
		sharedFileMaxValue.setBackground(shellFVLibraryGroup.getBackground());
		sharedFileMaxValue.setText(NLS.bind(Messages.fileSizeUnits, ownerQuota));	
		
				
		// The close button is a child of the shell, not the composite, so it is placed below the
		// composite at the shell's right edge.
		final Button closeButton = new Button(shell, SWT.PUSH);
		closeButton.setText(Messages.action_close);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		// This one FormLayout instance is also set on the security, conferencing and library
		// groups, so changing its margins changes all of them.
		FormLayout shellLayout = new FormLayout();
		shellLayout.marginWidth = 8;
		shellLayout.marginHeight = 8;
		shell.setLayout(shellLayout);
		
		
		// The composite has no bottom attachment, so its height is its natural content height and
		// the close button sits 10 pixels under it.
		FormData compData = new FormData();
		compData.left = new FormAttachment(0, 0);
        compData.top = new FormAttachment(0, 0);
        compData.right = new FormAttachment(100, 0);
        composite.setLayoutData(compData);

        composite.setLayout(new FormLayout());		
        
        FormData closeData = new FormData();
        closeData.right = new FormAttachment(100, 0);
        closeData.top = new FormAttachment(composite, 10);
        closeButton.setLayoutData(closeData);
        
        // The widest of the three room-info labels, measured in the composite's font, becomes the
        // anchor for the value column, so all three values start at the same x. The GC is disposed
        // right after to free its native resource.
        GC compGC = new GC(composite);
        
        Label longestLabelComposite = roomNameLabel;
        if (compGC.textExtent(longestLabelComposite.getText()).x 
        		< compGC.textExtent(roomOwnerLabel.getText()).x)
        {
        	longestLabelComposite = roomOwnerLabel;
        }
        
        if (compGC.textExtent(longestLabelComposite.getText()).x 
        		< compGC.textExtent(URLlabel.getText()).x)
        {
        	longestLabelComposite = URLlabel;
        }

        compGC.dispose();
		
		//				### Room Info ###
		
		FormData roomNameLabelData = new FormData();
		// Each row's top is attached to the control above with a 10-pixel gap, and each value
		// attaches 5 pixels right of the widest label's right edge.
		roomNameLabelData.left = new FormAttachment(0, 0);
		roomNameLabelData.top = new FormAttachment(0, 0);
		roomNameLabel.setLayoutData(roomNameLabelData);		
		
		
		FormData roomNameTextData = new FormData();
		roomNameTextData.left = new FormAttachment(longestLabelComposite, 5);
		roomNameTextData.top = new FormAttachment(0, 0);
		roomNameTextData.right = new FormAttachment(100, 0);
		// The width hint of 200 lets the wrapping room-name label wrap instead of widening the
		// dialog.
		roomNameTextData.width = 200;
		roomNameText.setLayoutData(roomNameTextData);
		
		
		FormData roomOwnerLabelData = new FormData();
		roomOwnerLabelData.left = new FormAttachment(0, 0);
		roomOwnerLabelData.top = new FormAttachment(roomNameText, 10);
		roomOwnerLabel.setLayoutData(roomOwnerLabelData);	
		
		
		FormData roomOwnerBusinessCardData = new FormData();
		roomOwnerBusinessCardData.left = new FormAttachment(longestLabelComposite, 5);
		roomOwnerBusinessCardData.right = new FormAttachment(100, 0);
		roomOwnerBusinessCardData.top = new FormAttachment(roomNameText, 10);
		roomOwnerBusinessCard.setLayoutData(roomOwnerBusinessCardData);	
		
		FormData URLLabelData = new FormData();
		URLLabelData.left = new FormAttachment(0, 0);
		URLLabelData.top = new FormAttachment(roomOwnerBusinessCard, 10);
		URLlabel.setLayoutData(URLLabelData);	
		
		
		FormData URLData = new FormData();
		URLData.left = new FormAttachment(longestLabelComposite, 5);
		// The URL field stops 10 pixels left of the copy button, which is pinned to the right
		// edge. The field therefore shrinks as the button widens.
		URLData.right = new FormAttachment(copyBrowserLink, -10);
		URLData.top = new FormAttachment(roomOwnerBusinessCard, 10);
		URLData.width = 300;
		browserLinkText.setLayoutData(URLData);	
		
		
		FormData copyBrowserLinkData = new FormData();
		copyBrowserLinkData.right = new FormAttachment(100, 0);
		copyBrowserLinkData.top = new FormAttachment(roomOwnerBusinessCard, 8);
		copyBrowserLink.setLayoutData(copyBrowserLinkData);

		
		// The instant-room note is placed only for instant rooms; the security group attaches
		// below it in that case and below the URL field otherwise.
		if (isInstant) {
			FormData instantRoomLabelData = new FormData();
			instantRoomLabelData.left = new FormAttachment(longestLabelComposite, 5);
			instantRoomLabelData.top = new FormAttachment(browserLinkText, 10);
			instantRoomLabelData.right = new FormAttachment(copyBrowserLink, -10);
			instantRoomLabelData.width = 200;
			instantRoomLabel.setLayoutData(instantRoomLabelData);
		}

		
		
		
		
		//##############  Room Security Information   ##################
		
		roomSecurityGroup.setLayout(shellLayout);

		
		// The security group spans the composite's full width; its top anchor depends on whether
		// the instant note is present.
		FormData roomSecurityData = new FormData();
		roomSecurityData.left = new FormAttachment(0,0);
		roomSecurityData.right = new FormAttachment(100, 0);
		if(isInstant)
			roomSecurityData.top = new FormAttachment(instantRoomLabel, 10);
		else
			roomSecurityData.top = new FormAttachment(browserLinkText,10);
		roomSecurityGroup.setLayoutData(roomSecurityData);
		
		
		// The widest security label is chosen here. The managed-access label joins the comparison
		// only when it exists, which keeps the null widget out of the measurement.
		GC gcSecurity = new GC(composite);
		 
		 Label longestLabel = passwordLabel;
		 if (gcSecurity.textExtent(longestLabel.getText()).x 
				 < gcSecurity.textExtent(roomHidden.getText()).x)
		 {
			 longestLabel = roomHidden;
		 }
		 // The comparison uses > here while the one above uses <, so on a tie the earlier label
		 // stays the anchor in both cases.
		 if (shouldDisplayManagedAccess && gcSecurity.textExtent(roomInManagedAccessMode.getText()).x 
				 > gcSecurity.textExtent(longestLabel.getText()).x)
		 {
			 longestLabel = roomInManagedAccessMode;
		 }		
		 
		gcSecurity.dispose();
		
		FormData roomPasswordData = new FormData();
		roomPasswordData.left = new FormAttachment(0, 0);
		roomPasswordData.top = new FormAttachment(0, 0);
		passwordLabel.setLayoutData(roomPasswordData);	
		
		FormData roomPasswordTextData = new FormData();
		roomPasswordTextData.left = new FormAttachment(longestLabel, 10);
		roomPasswordTextData.top = new FormAttachment(0,0);
		roomPasswordText.setLayoutData(roomPasswordTextData);	
		
		
		// roomModeText attaches to roomMode's right edge (SWT.RIGHT), not to the shared longest
		// label, so its column depends on roomMode's own width.
		if(session.isRoomInManagedAccessMode())//show 'Who can join this meeting' section only if the room is in managed Access mode
		{
			FormData roomModeData = new FormData();
			roomModeData.left = new FormAttachment(0,0);
			roomModeData.top = new FormAttachment(passwordLabel,10);		
			roomMode.setLayoutData(roomModeData);
			
			FormData roomModeTextData = new FormData();
			roomModeTextData.left = new FormAttachment(roomMode,5,SWT.RIGHT);
			roomModeTextData.top = new FormAttachment(passwordLabel,10);	
			roomModeText.setLayoutData(roomModeTextData);
		}
		
		
		// Non-cloud layout only. In managed access mode the hidden row goes under the who-can-join
		// row; otherwise it goes under the password row. In both cases the managed-access row,
		// when present, goes under the hidden row.
		if(!UIUtils.isCloud(session))
		{
			if(session.isRoomInManagedAccessMode())
			{
				FormData roomSpaceHiddenData = new FormData();
				roomSpaceHiddenData.left = new FormAttachment(0,0);
				roomSpaceHiddenData.top = new FormAttachment(roomMode,10);	
				roomHidden.setLayoutData(roomSpaceHiddenData);
				
				FormData roomSpaceHiddenTextData = new FormData();
				roomSpaceHiddenTextData.left = new FormAttachment(longestLabel , 10);
				roomSpaceHiddenTextData.top = new FormAttachment(roomModeText,10);
				roomHiddenText.setLayoutData(roomSpaceHiddenTextData);
				
				if(shouldDisplayManagedAccess)
				{
					FormData roomInManagedAccessModeData = new FormData();
					roomInManagedAccessModeData.left = new FormAttachment(0,0);
					roomInManagedAccessModeData.top = new FormAttachment(roomHidden,10);
					roomInManagedAccessMode.setLayoutData(roomInManagedAccessModeData);
					
					FormData managedRoomLabelCompositeData = new FormData();
					managedRoomLabelCompositeData.left = new FormAttachment(longestLabel, 10);
					managedRoomLabelCompositeData.top = new FormAttachment(roomHiddenText, 10);
					managedRoomLabelComposite.setLayoutData(managedRoomLabelCompositeData);
				}
				
			}
			else
			{			
				FormData roomSpaceHiddenData = new FormData();
				roomSpaceHiddenData.left = new FormAttachment(0,0);
				roomSpaceHiddenData.top = new FormAttachment(passwordLabel,10);			
				roomHidden.setLayoutData(roomSpaceHiddenData);
			
			
				FormData roomSpaceHiddenTextData = new FormData();
				roomSpaceHiddenTextData.left = new FormAttachment(longestLabel , 10);
				roomSpaceHiddenTextData.top = new FormAttachment(roomPasswordText,10);
				roomHiddenText.setLayoutData(roomSpaceHiddenTextData);
			
			
				if(shouldDisplayManagedAccess)
				{
					FormData roomInManagedAccessModeData = new FormData();
					roomInManagedAccessModeData.left = new FormAttachment(0,0);
					roomInManagedAccessModeData.top = new FormAttachment(roomHidden,10);
					roomInManagedAccessMode.setLayoutData(roomInManagedAccessModeData);
				
					FormData managedRoomLabelCompositeData = new FormData();
					managedRoomLabelCompositeData.left = new FormAttachment(longestLabel, 10);
					managedRoomLabelCompositeData.top = new FormAttachment(roomHiddenText, 10);
					managedRoomLabelComposite.setLayoutData(managedRoomLabelCompositeData);				
				}
			}
		}
		
		
		// The lecture-style group gets its own FormLayout with the same 8-pixel margins and sits
		// under the security group.
		if (speakersGroup != null) {
			FormLayout speakersGroupLayout = new FormLayout();
			speakersGroupLayout.marginHeight = 8;
			speakersGroupLayout.marginWidth = 8;
			speakersGroup.setLayout(speakersGroupLayout);
			
			FormData speakersGroupData = new FormData();
			speakersGroupData.left = new FormAttachment(0, 0);
			speakersGroupData.right = new FormAttachment(100, 0);
			speakersGroupData.top = new FormAttachment(roomSecurityGroup, 10);
			speakersGroup.setLayoutData(speakersGroupData);
			
			
			FormData speakersTextData = new FormData();
			speakersTextData.left = new FormAttachment(0, 0);
			speakersTextData.top = new FormAttachment(0, 0);
			speakersTextData.right = new FormAttachment(100, 0);
			speakersText.setLayoutData(speakersTextData);
		}
		
		// The conferencing group is always given layout data, even when hidden, so it keeps a
		// place in the form whether or not it is shown.
		FormData conferencingInfoGroupData = new FormData();
		conferencingInfoGroupData.left = new FormAttachment(0, 0);			
        conferencingInfoGroupData.right = new FormAttachment(100, 0);
        if (speakersGroup != null) {
        	conferencingInfoGroupData.top = new FormAttachment(speakersGroup, 10);
        } else {
        	conferencingInfoGroupData.top = new FormAttachment(roomSecurityGroup, 10);
        }
		conferencingInfoGroup.setLayoutData(conferencingInfoGroupData);
		
		// The inner layout runs for non-cloud sessions, or for cloud sessions with the SCMV
		// policy, and only when the telephony UI is not hidden. Otherwise the inner widgets get no
		// layout data.
		if(!UIUtils.isCloud(session) || (UIUtils.isCloud(session)  && UIUtils.isSCMVPolicyEnabled()))
		{
			if(!hideTelephonyUI)
			{
				conferencingInfoGroup.setLayout(shellLayout);
				FormData conferencingInfoData = new FormData();
				conferencingInfoData.left = new FormAttachment(0, 0);
				conferencingInfoData.top = new FormAttachment(0,0);			
				conferencingInfo.setLayoutData(conferencingInfoData);
				
				FormData conferencingInfoLabelData = new FormData();
				conferencingInfoLabelData.left = new FormAttachment(conferencingInfo,5);
				conferencingInfoLabelData.top = new FormAttachment(0,0);
				conferencingInfoLabelData.right = new FormAttachment(100, 0);
				// A width hint of 450 keeps the wrapping conferencing label from growing the
				// dialog without bound.
				conferencingInfoLabelData.width = 450;
				conferencingInfoLabel.setLayoutData(conferencingInfoLabelData);
				
				// The call-in area is laid out only when the flag is set and txtCallIn has text;
				// otherwise the field and both of its buttons are hidden.
				if(isCallInInfoAvailable && txtCallIn.getText() != null && !txtCallIn.getText().equals(""))
				{
					FormData conferencingCallInData = new FormData();
					conferencingCallInData.left = new FormAttachment(conferencingInfo,5);
					conferencingCallInData.top = new FormAttachment(conferencingInfoLabel,10);
					conferencingCallInData.right = new FormAttachment(100, 0);
					conferencingCallInData.height = calculateWidthForCallInArea();
					conferencingCallInData.width = 200;
					txtCallIn.setLayoutData(conferencingCallInData);
					
					FormData conferencingCallInIntoBtnData = new FormData();
					conferencingCallInIntoBtnData.left = new FormAttachment(conferencingInfo,5);
					conferencingCallInIntoBtnData.top = new FormAttachment(txtCallIn,10);
					copyCallInBtn.setLayoutData(conferencingCallInIntoBtnData);
					// The moderator passcode button is placed only for a chair when the SCMV
					// policy is enabled. Even then it is hidden when the moderator pin is null or
					// empty. The pin read here is only checked for length and is not cleared.
					if(self != null && self.isChair() && UIUtils.isSCMVPolicyEnabled())
					{
						FormData moderatorPasscodeData = new FormData();
						moderatorPasscodeData.left = new FormAttachment(copyCallInBtn,10);
						moderatorPasscodeData.top = new FormAttachment(txtCallIn,10);
						moderatorPasscode.setLayoutData(moderatorPasscodeData);
						
						char[] modratorPin = UIUtils.getArcadinModeratorPin(session.getConferencingInfo());
						if(modratorPin == null || modratorPin.length ==0)
							moderatorPasscode.setVisible(false);
					}
					else
						moderatorPasscode.setVisible(false);
				}			
				else
				{
					txtCallIn.setVisible(false);
					copyCallInBtn.setVisible(false);
					moderatorPasscode.setVisible(false);
				}
			}
		}
		
		//Shared Files and Videos
		
		FormData shellFVLibraryGroupData = new FormData();
		shellFVLibraryGroupData.left = new FormAttachment(0, 0);		
        shellFVLibraryGroupData.right = new FormAttachment(100, 0);
        // The library group goes under the lowest section that is visible. For cloud sessions this
        // depends on the conferencing group's current visibility. For others it depends on the
        // hideTelephonyUI preference, falling back to the lecture-style group or the security
        // group.
        if (UIUtils.isCloud(session)) {
			if(conferencingInfoGroup.getVisible()){
				shellFVLibraryGroupData.top = new FormAttachment(conferencingInfoGroup, 10);
			}
			else {
				if (speakersGroup != null) {
					shellFVLibraryGroupData.top = new FormAttachment(speakersGroup, 10);
				} else {
					shellFVLibraryGroupData.top = new FormAttachment(roomSecurityGroup, 10);
				}				
			}
		} else {
			if(hideTelephonyUI) {
				if (speakersGroup != null) {
					shellFVLibraryGroupData.top = new FormAttachment(speakersGroup, 10);
				} else {
					shellFVLibraryGroupData.top = new FormAttachment(roomSecurityGroup, 10);
				}
			} else {
				shellFVLibraryGroupData.top = new FormAttachment(conferencingInfoGroup, 10);
			}
		}
        shellFVLibraryGroup.setLayoutData(shellFVLibraryGroupData);
        shellFVLibraryGroup.setLayout(shellLayout);
       
       
		
		// The widest of the four library labels sets the value column, the same way as in the
		// room-info section.
		GC fVGC = new GC(composite);
		 
        Label fVLongestLabel = sharedFVCurrentSizeTxt;
        if (fVGC.textExtent(fVLongestLabel.getText()).x 
        		< fVGC.textExtent(sharedFVMaxSizeTxt.getText()).x)
        {
        	fVLongestLabel = sharedFVMaxSizeTxt;
        }
        if (fVGC.textExtent(fVLongestLabel.getText()).x 
        		< fVGC.textExtent(sharedFVSpaceLeftTxt.getText()).x)
        {
        	fVLongestLabel = sharedFVSpaceLeftTxt;
        }
        if (fVGC.textExtent(fVLongestLabel.getText()).x 
        		< fVGC.textExtent(sharedFVmaxTxt.getText()).x)
        {
        	fVLongestLabel = sharedFVmaxTxt;
        }

        fVGC.dispose();		
		
		FormData spaceQuotaTxtData = new FormData();
		spaceQuotaTxtData.left = new FormAttachment(0,0);			
		spaceQuotaTxtData.top = new FormAttachment(0,0);				
		sharedFVCurrentSizeTxt.setLayoutData(spaceQuotaTxtData);
		
        FormData spaceQuotaValueData = new FormData();		
		spaceQuotaValueData.left = new FormAttachment(fVLongestLabel,5);
		spaceQuotaValueData.top = new FormAttachment(0,0);	
		sharedFVCurrentSize.setLayoutData(spaceQuotaValueData);
		
		FormData roomSpaceQuotaTxtData = new FormData();
		roomSpaceQuotaTxtData.left = new FormAttachment(0,0);			
		roomSpaceQuotaTxtData.top = new FormAttachment(sharedFVCurrentSizeTxt,10);					
		sharedFVMaxSizeTxt.setLayoutData(roomSpaceQuotaTxtData);
		
		FormData roomSpaceQuotaValueData = new FormData();
		roomSpaceQuotaValueData.left = new FormAttachment(fVLongestLabel,5);
		roomSpaceQuotaValueData.top = new FormAttachment(sharedFVCurrentSizeTxt,10);
		sharedFVMaxSize.setLayoutData(roomSpaceQuotaValueData);
		
		FormData spaceAvailableTxtData = new FormData();
		spaceAvailableTxtData.left = new FormAttachment(0, 0);
		spaceAvailableTxtData.top = new FormAttachment(sharedFVMaxSizeTxt,10);	
		sharedFVSpaceLeftTxt.setLayoutData(spaceAvailableTxtData);
		
		FormData spaceAvailableValueData = new FormData();
		spaceAvailableValueData.left = new FormAttachment(fVLongestLabel,5);		
		spaceAvailableValueData.top = new FormAttachment(sharedFVMaxSizeTxt,10);	
		sharedFileSpaceLeftValue.setLayoutData(spaceAvailableValueData);
		
		FormData maxSpaceAvailableTxtData = new FormData();
		maxSpaceAvailableTxtData.left = new FormAttachment(0,0);			
		maxSpaceAvailableTxtData.top = new FormAttachment(sharedFVSpaceLeftTxt,10);			
		sharedFVmaxTxt.setLayoutData(maxSpaceAvailableTxtData);
		
		FormData maxSpaceAvailableValueData = new FormData();
		maxSpaceAvailableValueData.left = new FormAttachment(fVLongestLabel,5);
		maxSpaceAvailableValueData.top = new FormAttachment(sharedFVSpaceLeftTxt,10);	 
		sharedFileMaxValue.setLayoutData(maxSpaceAvailableValueData);	
		
		// Listeners are added last, and each reads its widget's text at click time, not at build
		// time.
		copyBrowserLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				putTextInClipboard(browserLinkText.getText());
			}
		});
	
		copyCallInBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {							
				
				putTextInClipboard(txtCallIn.getText());
				
			}
		});
		moderatorPasscode.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event) {
				try
				{					
					// The dialog is opened through asyncExec, so it appears after this event
					// returns. The pin is fetched again from the session's current conferencing
					// info when it runs.
					DisplayLoop.getDisplay().asyncExec( new Runnable()
					{	
					    char[] modratorPin = null;
						String message = null;
						String messageTitle = null;
						public void run() 
						{								
							messageTitle = Messages.moderatorPSTNPasscode;
						
							modratorPin = UIUtils.getArcadinModeratorPin(session.getConferencingInfo());
							message =Messages.moderatorPSTNPasscode+" : "+String.valueOf(modratorPin)+"\n\n\n"+Messages.moderatorPSTNPasscodeNote;
								
							String[] buttons = new String[]{Messages.action_close};
							// The MessageDialog has a null parent, the given title and message,
							// the dialog type constant as written, a single close button and
							// default index 0. MessageDialog blocks on open, so the lines after
							// open run once it is dismissed.
							final MessageDialog messageDialog = new MessageDialog(null, messageTitle, null, message, 192,buttons, 0);
							messageDialog.open();
							messageDialog.close();
							// The pin char array is zeroed after the dialog has closed. The
							// message string built from it is not affected.
							CommunityUtil.zeroMemory(modratorPin);
						}
					});	
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}		 
			}
		});
		
		return composite;
	}
	
	/**
	 * Returns the pixel height for the call-in field: 40 pixels per whole group of three lines,
	 * from 40 up to 160. For example, 7 lines give 7/3 = 2, then 80; 2 lines give 0, raised to 40;
	 * 15 lines give 200, capped at 160. Any exception is printed, and the result is still at least
	 * 40.
	 */
	private int calculateWidthForCallInArea()
	{
		int lines = 40;
		try
		{
			 if(txtCallIn != null && !txtCallIn.isDisposed() && txtCallIn.getText() != null)
			 {
				 // The character class splits on newline and carriage return, and also on the pipe
				 // character, which the class lists too. The text is trimmed first, so leading and
				 // trailing breaks add no lines.
				 String regex = "[\n|\r]";
				 String callInLines[] = txtCallIn.getText().trim().split(regex);
				 lines = (callInLines.length/3) * 40;
				 lines = lines > 160 ? 160 : lines;
			 }	
				
		}
		catch (Exception e) 
		{
			 e.printStackTrace();
		}
		return lines > 40 ? lines : 40;
	}
	
	
	private String formatSize(double size)
	{
	    // Uses the default-locale number format with grouping and at most two decimals. For
	    // example, 1234.5 gives "1,234.5" in an English locale, and a library larger than its
	    // quota gives a negative value.
	    DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance();
	    formatter.applyPattern("###,###.##");
	    return formatter.format(size);
	} 
	
       
    private void putTextInClipboard(String linkText) {

    	// A new clipboard is opened for each copy and disposed right away to release its system
    	// resources. An empty text is not copied, since the text transfer refuses it.
    	Clipboard cb = new Clipboard(shell.getDisplay());
		try {
			if (linkText.length() > 0) {
				cb.setContents(new String[] {linkText}, new Transfer[] {TextTransfer.getInstance()});
			}
		} finally {
			cb.dispose();
		}
    }
    
    private String getIntenalServiceProviderDataSC(String telephonyData)
    {
    	String label = "";
		
		try
		{
			// Expects the telephony JSON to contain a serviceProviderList entry with the internal
			// conference service and its label. Returns an empty string when parsing fails with an
			// IOException.
			JSONObject teleDataJSON = JSONObject.parse(telephonyData);
			// Only an IOException is caught. If either key is missing, get returns null and the
			// next dereference throws out of this method to the caller.
			JSONObject serviceProviderData = (JSONObject)teleDataJSON.get("serviceProviderList");
			JSONObject internalConfSerProvider = (JSONObject)serviceProviderData.get("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService");			
			label = (String)internalConfSerProvider.get("label");
		}
		catch (IOException e)
		{ 
			e.printStackTrace();
		}
		
		return label;
    }
}
