/*
 * Builds the permissions tab of a tabbed meeting dialog. It has two combos, for who may present
 * and who may download, and two checkbox tables, one for presenters and one for room managers.
 * createComponent must run first: it stores the session, fills usersMap from the server's manager
 * list and then from the live participants, builds the widgets, loads the current roles from the
 * permissions controller and subscribes to the large-meeting notification. While the dialog is
 * open, the selection handlers keep each PermissionUser's pending flags in step with the checks
 * and tie the two tables together. handleOkPressed sends manager changes, present roles, download
 * roles and presenter changes to the controller in that order, and both OK and Cancel unregister
 * the notification listener.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.json.java.JSONArray;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ui.Activator;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.custom.HelpButton;
import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Each table row stores its PermissionUser under the USER data key, and one object can sit behind
 * a row in both tables. ManagerTableSelectionHandler relies on this to find a user's presenter row
 * by reference, and an id rewritten during OK reaches both tables. createComponent resets usersMap
 * and addedManagers, so nothing from an earlier call carries over.
 */
public class PermissionsEditDlgContribution implements
		ITabbedDialogContribution {
	/**
	 * Internal class for storing info about users in permissions edit dialog 
	 */
	private class PermissionUser implements Comparable<PermissionUser>{
		/**
		 * Starts as the server or participant name and is also the usersMap key. During OK,
		 * getAllSelectedPersons and processManagerChanges may overwrite it with a mail address, so
		 * key and field can then differ; the manager and presenter requests send whatever value it
		 * holds at that point.
		 */
		public String userId;
		/**
		 * setManagers fills this with a not-online label around the name or id, or with the
		 * owner's display name, and setParticipants overwrites it for anyone in the room. It is
		 * the sort key, and the filters match it after lower-casing, so "Ann" matches filter "an".
		 */
		public String userDisplayName; 
		// State of user prior to dialog being openned (what they were at load time)
		public boolean isOwner;
		public boolean isCreator;
		public boolean isManager;
		public boolean isPresenter;
		public boolean isAnonymous;
		public boolean isInRoom;
		
		// The work in progress state set by the user
		public boolean pendingManagerState;
		public boolean pendingPresenterState;

		/**
		 * Every flag starts false and the display name starts null; each caller fills in only what
		 * its source knows.
		 */
		public PermissionUser(String id) {
			isOwner = false;
			isCreator = false;
			isManager = false;
			isPresenter = false;
			isAnonymous = false;
			isInRoom = false;
			pendingManagerState = false;
			pendingPresenterState = false;
			userId = id;
		}
		
		@Override
		public int compareTo(PermissionUser other) {
			int rc = 0;
			if(other.userDisplayName != null && this.userDisplayName != null)
				 rc = this.userDisplayName.compareTo(other.userDisplayName);
			else if(other.userId != null && this.userId != null)
				rc = this.userId.compareTo(other.userId);
			return rc;
		}
	}
	
	public static final String ID = PermissionsEditDlgContribution.class.getName();
	
	/**
	 * Top indent of the rows in the grid layout, which is built when the type-ahead layout is off.
	 */
	private static final int VERTICAL_SPACING = 15;
	/**
	 * Gap between stacked widgets in the form layout, and the top indent of the present table in
	 * the grid layout.
	 */
	private static final int FORM_VERTICAL_SPACING = 5;
	/**
	 * Data key under which each table row keeps its PermissionUser; all handlers and the OK
	 * processing read rows back through it.
	 */
	private static final String USER = "user";
	/**
	 * Notification name that createComponent subscribes to; its data is read as a Boolean saying
	 * whether large-meeting mode is pending.
	 */
	private static final String LARGE_MEETING_CHANGE_PENDING = "largeMeetingsModePending";
	/**
	 * Data key set to true only on rows for users added through the add-manager dialog.
	 */
	private static final String OFFLINE = "offline"; 
	/**
	 * Preference key; only a stored false switches to the grid layout, which has no filters and no
	 * add-manager link.
	 */
	private static final String ENABLE_ADD_OFFLINE_MANAGER = "enableAddOfflineManager";
	
	private Font boldFont = null;
	
	private Combo whoCanPresentCombo = null;
	private Combo whoCanDownloadCombo = null;
	private Table whoCanPresentTable = null;
	private Table whoCanManageTable = null;
	
	/**
	 * Owner and creator ids from the session. setManagers compares each manager id with them to
	 * set isOwner and isCreator, and those flags keep the rows checked in the manager table.
	 */
	private String ownerId = null;
	private String ownerDisplayName = null;
	private String creatorId = null;
	
	/**
	 * Assigned in createComponent and read by nearly every other method, so none of them may run
	 * before that call.
	 */
	private Session session = null;
	// Set when the persistent room manager set has been changed in the dialog
	private boolean managerSetDirty = false;
	
	/**
	 * Recreated by each createComponent and keyed by user id. HashMap order is arbitrary, which is
	 * why both order methods sort their result.
	 */
	private Map<String, PermissionUser> usersMap = null;
	// Users added through the add-manager dialog, who are not in usersMap
	private List<PermissionUser> addedManagers = new ArrayList<PermissionUser>();
	
	protected Composite permissionsComposite;
	
	/**
	 * Kept so that OK and Cancel can remove it from the session's notification center.
	 */
	private NotificationListener largeMeetingModeListener = null;
	
	/**
	 * Besides choosing the layout, this decides three things in large-meeting mode and at OK:
	 * whether only managers are listed, whether the present table stays enabled, and whether
	 * unchecking managers asks for confirmation.
	 */
	private boolean enableAddOfflineManager = true;

	/**
	 * Both filter fields stay null in the grid layout. The fill methods then use an empty filter,
	 * and handleOkPressed skips clearing them.
	 */
	private Text whoCanPresentTypeAhead = null;
	private Text whoCanManageTypeAhead = null;
	
	/**
	 * In lecture mode an empty filter lists nobody, so the tables start empty and show only users
	 * whose names match the typed text.
	 */
	private boolean isLectureMode = false;
	private Logger logger = Logger.getLogger(PermissionsEditDlgContribution.class.getName());
	/**
	 * Maps display name to mail address. It is filled as directory answers arrive and read by
	 * hasEmail; two people with the same display name share one entry.
	 */
	private Hashtable<String, String> addressMap = new Hashtable<String, String>();
	
	public PermissionsEditDlgContribution() {

	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution#activated()
	 */
	@Override
	public void activated() {

	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution#deactivated()
	 */
	@Override
	public void deactivated() {

	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution#getId()
	 */
	public String getId() {
		return ID;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution#createComponent(org.eclipse.swt.widgets.Composite, com.ibm.rtc.meetings.core.Session)
	 */
	public Composite createComponent(Composite parent, Session session) {
		// Check if adding offline managers is enabled
		if (Activator.getDefault().getPreferenceStore().contains(ENABLE_ADD_OFFLINE_MANAGER)) {
				// Only a stored false clears the flag. A stored true leaves it as it was, true
				// unless an earlier call cleared it, and a missing key sets it true.
				if (Activator.getDefault().getPrefAsBoolean(ENABLE_ADD_OFFLINE_MANAGER) == false) {
					enableAddOfflineManager = false;
				}
			}
		else {
			enableAddOfflineManager = true;
		}
	
		// Create Map to store information about each user
		usersMap = new HashMap<String, PermissionUser>(20);
		// Emptied so that rows added during an earlier call are not listed again.
		addedManagers.clear();
		this.session = session;
		
		// Read before usersMap is built, because setManagers compares each manager id with the
		// owner and creator ids.
		creatorId = session.getSpaceCreator();
		ownerId = session.getSpaceOwnerId();
		ownerDisplayName = session.getSpaceOwnerDisplayName();
		// Taken before the tables are filled, so lecture mode already shows empty tables on first
		// display.
		isLectureMode = session.getOptimizeForLargeMeeting();
	
		// Create the dialog area
		Composite dialogArea = createDialogArea(parent);

		// Lookup connected user's list in meetings core
		ParticipantListController part = (ParticipantListController)session.getController("com.lotus.sametime.meeting.participants"); 
		// The participants controller is looked up by name, and the cast assumes that type.
		Participant[] participants = part.getParticipants();
		
		// Fetch the persistent manager set from the server
		List<String> managers = session.getManagers();
		// Set managers in the users map
		List<String> managers1 = new ArrayList<String>();
		// setManagers runs before setParticipants. Managers outside the room keep their not-online
		// entry, while managers in the room get their live display name and isInRoom from the
		// participant pass.
		managers1.addAll(managers);
		setManagers(managers1);
		
		// pass participants to be added to map
		setParticipants(participants);
		
		// Fill in the who can present table
		initializePresentTable();
		// Both tables are filled once usersMap is complete and before initializeExistingSettings,
		// which checks every present row when everyone may present.
		initializeManagersTable();
		
		// Initialize the widgets with the permissions data from the server
		initializeExistingSettings();
		
		// Registered only after the initial settings are applied, so later notifications override
		// them.
		largeMeetingModeListener = new NotificationListener() {

			@Override
			public void notification(Notification notification) {
				boolean valueBool = ((Boolean) notification.getData()).booleanValue();
			     handleLargeMeetingModePendingChange(valueBool);
			}
		};
		session.getNotificationCenter().addNotificationListener(LARGE_MEETING_CHANGE_PENDING, largeMeetingModeListener);		
		
		return dialogArea;
	}


	private Composite createDialogArea(Composite parent) {
		// The type-ahead layout adds filter boxes and the add-manager link. The grid layout has
		// neither and leaves both filter fields null.
		if (enableAddOfflineManager) {
			return createDialogAreaWithTypeAhead(parent);	
		}
		else {
			return createOriginalDialogArea(parent);
		}

	}
	
	/**
	 * create UI for selecting managers and presenters managing offline managers and presenters
	 * @param parent
	 * @return
	 */
	private Composite createDialogAreaWithTypeAhead(Composite parent) {
		// Each widget is attached to the one above it, so inserting a widget means re-attaching
		// the one below it. Each filter box sits directly on its table with no gap.
		permissionsComposite = new Composite(parent, SWT.NONE);
		permissionsComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		FormLayout layout = new FormLayout();
		layout.marginLeft = 15;
		layout.marginRight = 10;
		layout.marginHeight = 0; 
		layout.spacing = 0;
		permissionsComposite.setLayout(layout);
		
		// Widgets 
		Text selectLabel = new Text(permissionsComposite, SWT.LEFT | SWT.READ_ONLY);
		selectLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		selectLabel.setText(Messages.permissionsEdit_SelectLabel);
		Label whoCanPresentLabel = new Label(permissionsComposite, SWT.LEFT);
		whoCanPresentLabel.setText(Messages.permissionsEdit_whoCanPresent);
		whoCanPresentLabel.setFont(boldFont);

		HelpButton presentHelpButton = new HelpButton(permissionsComposite, Messages.permissionEdit_presenterHelp);
		
		// Index 0 is everyone, 1 is selected participants and 2 is owners and managers.
		// initializeExistingSettings, the handlers and processWhoCanPresent all rely on this
		// order.
		whoCanPresentCombo = new Combo(permissionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		whoCanPresentCombo.add(Messages.permissionsEdit_everyone);
		whoCanPresentCombo.add(Messages.permissionsEdit_selectedParticipants);
		whoCanPresentCombo.add(Messages.permissionsEdit_ownersAndManagers);
		whoCanPresentCombo.select(0);
		whoCanPresentCombo.addSelectionListener(new WhoCanPresentComboHandler());

		whoCanPresentTypeAhead = new Text(permissionsComposite, SWT.LEFT | SWT.BORDER);
		whoCanPresentTypeAhead.setMessage(Messages.permissionsEdit_filterMessage);
		// Text.setText also fires this listener, which is how handleOkPressed rebuilds the table
		// with the filter cleared.
		whoCanPresentTypeAhead.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleWhoCanPresentTypeAheadChange();
			}
		});	
						
		whoCanPresentTable = new Table(permissionsComposite, SWT.CHECK | SWT.BORDER 
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		
		Label whoCanDownloadLabel = new Label(permissionsComposite, SWT.LEFT | SWT.WRAP);
		whoCanDownloadLabel.setText(Messages.permissionsEdit_whoCanDownload);
		whoCanDownloadLabel.setFont(boldFont);
		// Index 0 is everyone, 1 is logged in and 2 is no one. processWhoCanDownload and
		// initializeExistingSettings map roles to and from this order.
		whoCanDownloadCombo = new Combo(permissionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		whoCanDownloadCombo.add(Messages.permissionsEdit_everyone);
		whoCanDownloadCombo.add(Messages.permissionsEidt_loggedIn);
		whoCanDownloadCombo.add(Messages.permissionsEdit_noOne);
		whoCanDownloadCombo.select(0);
		
		Label roomManagersLabel = new Label(permissionsComposite, SWT.LEFT);
		roomManagersLabel.setText(Messages.permissionsEdit_roomManagers);
		roomManagersLabel.setFont(boldFont);
		HelpButton managerHelpButton = new HelpButton(permissionsComposite, Messages.permissionEdit_managerHelp);
		
		whoCanManageTypeAhead = new Text(permissionsComposite, SWT.LEFT | SWT.BORDER);
		whoCanManageTypeAhead.setMessage(Messages.permissionsEdit_filterMessage);
		whoCanManageTypeAhead.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleWhoCanManageTypeAheadChange();
			}
		});	
		
		whoCanManageTable = new Table(permissionsComposite, SWT.CHECK | SWT.BORDER 
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		
		// Wrapping the text in an anchor makes the whole message the clickable link that opens the
		// add-manager dialog.
		Link addManagerLink = new Link(permissionsComposite, SWT.NONE);
		addManagerLink.setText("<a>" + Messages.permissionsEdit_addManager + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		addManagerLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				launchAddManagersDialog();
			}
			
		});
		
		// Formatting
		FormData data = new FormData();
		// A percentage of 0 with offset 0 pins the label to the composite's top-left corner.
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0, 0);
		selectLabel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(selectLabel, FORM_VERTICAL_SPACING);
		data.left = new FormAttachment(0, 0);
		whoCanPresentLabel.setLayoutData(data);
		
		data = new FormData();
		// The help button sits 2 pixels right of its label and is aligned just below the select
		// text rather than with the label.
		data.left = new FormAttachment(whoCanPresentLabel, 2);
		data.top = new FormAttachment(selectLabel, 4);
		presentHelpButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(whoCanPresentLabel, FORM_VERTICAL_SPACING);
		data.left = new FormAttachment(0, 0);
		// A right attachment at 100 percent stretches the combo, like the rows below it, to the
		// full width.
		data.right = new FormAttachment(100, 0);

		whoCanPresentCombo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(whoCanPresentCombo, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		whoCanPresentTypeAhead.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(whoCanPresentTypeAhead, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);

		whoCanPresentTable.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(whoCanPresentTable, FORM_VERTICAL_SPACING);
		data.left = new FormAttachment(0, 0);
		whoCanDownloadLabel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(whoCanDownloadLabel, FORM_VERTICAL_SPACING);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		whoCanDownloadCombo.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(whoCanDownloadCombo, FORM_VERTICAL_SPACING);
		data.left = new FormAttachment(0, 0);
		roomManagersLabel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(whoCanDownloadCombo, 3);
		data.left = new FormAttachment(roomManagersLabel, 2);

		managerHelpButton.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(roomManagersLabel, FORM_VERTICAL_SPACING);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		whoCanManageTypeAhead.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(whoCanManageTypeAhead, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		whoCanManageTable.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(whoCanManageTable, FORM_VERTICAL_SPACING);
		data.left = new FormAttachment(0, 0);
		addManagerLink.setLayoutData(data);
		
		return permissionsComposite;		

	}

	/**
	 * create UI for selecting managers and presenters without managing offline managers and presenters
	 * @param parent
	 * @return
	 */
	private Composite createOriginalDialogArea(Composite parent) {
		// Two columns, with a label in the first and its control in the second. The present table
		// needs an empty label before it so that it lands in the control column.
		permissionsComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginLeft = 10;
		layout.marginRight = 70;
		layout.marginHeight = 0; 
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 0;
		layout.numColumns = 2;
		permissionsComposite.setLayout(layout);
		
		// Widgets
		Label selectLabel = new Label(permissionsComposite, SWT.LEFT);
		selectLabel.setText(Messages.permissionsEdit_SelectLabel);
		GridData selectLabelData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		// Spans both columns so the instruction text has a row to itself.
		selectLabelData.horizontalSpan = 2;
		selectLabel.setLayoutData(selectLabelData);
		
		Label whoCanPresentLabel = new Label(permissionsComposite, SWT.LEFT);
		whoCanPresentLabel.setText(Messages.permissionsEdit_whoCanPresent);
		whoCanPresentLabel.setFont(boldFont);
		GridData whoCanPresentLabelData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		whoCanPresentLabelData.verticalIndent = VERTICAL_SPACING;
		whoCanPresentLabel.setLayoutData(whoCanPresentLabelData);
		
		whoCanPresentCombo = new Combo(permissionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		whoCanPresentCombo.add(Messages.permissionsEdit_everyone);
		whoCanPresentCombo.add(Messages.permissionsEdit_selectedParticipants);
		whoCanPresentCombo.add(Messages.permissionsEdit_ownersAndManagers);
		whoCanPresentCombo.select(0);
		whoCanPresentCombo.addSelectionListener(new WhoCanPresentComboHandler());
		GridData whoCanPresentComboData = new GridData(SWT.FILL, SWT.TOP, false, false);
		whoCanPresentComboData.verticalIndent = VERTICAL_SPACING;
		whoCanPresentCombo.setLayoutData(whoCanPresentComboData);

		// empty cell in the label column
		new Label(permissionsComposite, SWT.NONE);

		whoCanPresentTable = new Table(permissionsComposite, SWT.CHECK | SWT.BORDER 
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		// Grabs extra space in both directions, so the two tables share whatever height the dialog
		// gives them.
		GridData whoCanPresentTableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		whoCanPresentTableData.verticalIndent = FORM_VERTICAL_SPACING;
		whoCanPresentTable.setLayoutData(whoCanPresentTableData);
		
		Label whoCanDownloadLabel = new Label(permissionsComposite, SWT.LEFT | SWT.WRAP);
		whoCanDownloadLabel.setText(Messages.permissionsEdit_whoCanDownload);
		whoCanDownloadLabel.setFont(boldFont);
		GridData whoCanDownloadLabelData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		// The fixed width makes the long download label wrap instead of widening the label column.
		whoCanDownloadLabelData.widthHint = 160;
		whoCanDownloadLabelData.verticalIndent = VERTICAL_SPACING;
		whoCanDownloadLabel.setLayoutData(whoCanDownloadLabelData);
		
		whoCanDownloadCombo = new Combo(permissionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		whoCanDownloadCombo.add(Messages.permissionsEdit_everyone);
		whoCanDownloadCombo.add(Messages.permissionsEidt_loggedIn);
		whoCanDownloadCombo.add(Messages.permissionsEdit_noOne);
		whoCanDownloadCombo.select(0);
		GridData whoCanDownloadComboData = new GridData(SWT.FILL, SWT.TOP, false, false);
		whoCanDownloadComboData.verticalIndent = VERTICAL_SPACING;
		whoCanDownloadCombo.setLayoutData(whoCanDownloadComboData);

		// This layout is built only when enableAddOfflineManager is false, so the indent stays at
		// VERTICAL_SPACING.
		int indent = VERTICAL_SPACING;
		if(enableAddOfflineManager)
			indent = 0; 
		
		Label roomManagersLabel = new Label(permissionsComposite, SWT.LEFT);
		roomManagersLabel.setText(Messages.permissionsEdit_roomManagers);
		roomManagersLabel.setFont(boldFont);
		GridData roomManagersLabelData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		roomManagersLabelData.verticalIndent = indent;
		roomManagersLabel.setLayoutData(roomManagersLabelData);
		
		whoCanManageTable = new Table(permissionsComposite, SWT.CHECK | SWT.BORDER 
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		GridData whoCanManageTableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		whoCanManageTableData.verticalIndent = indent;
		whoCanManageTable.setLayoutData(whoCanManageTableData);
		
		return permissionsComposite;
		
	}
	
	private void handleWhoCanPresentTypeAheadChange() {
		// The table is rebuilt from usersMap on every text change. The rows' checks are kept in
		// the pending states first, which the rebuilt rows take their checks from.
		for (TableItem item : whoCanPresentTable.getItems()) {
			((PermissionUser)item.getData(USER)).pendingPresenterState = item.getChecked();
		}
		// removeAll disposes the rows, but their PermissionUser objects stay in usersMap and carry
		// the checks saved above.
		whoCanPresentTable.removeAll();
		initializePresentTable();
	}
	
	/**
	 * Checks are not saved first here. ManagerTableSelectionHandler updates pendingManagerState on
	 * every click, and added rows already start with pendingManagerState true.
	 */
	private void handleWhoCanManageTypeAheadChange() {
		whoCanManageTable.removeAll();
		initializeManagersTable();
		
	}
	
	private void launchAddManagersDialog() {
		SelectManagerDialog addManagerDialog = new SelectManagerDialog(permissionsComposite.getShell(), session.isAssociatedWithCommunityServer());
		addManagerDialog.setSession(session);
		int rc = addManagerDialog.open();
		if (rc == 0) {  // user pressed ok
			List<UserInfo> users = addManagerDialog.getUsers();
			// An empty selection leaves managerSetDirty as it was.
			if (users.size() > 0) {
				 managerSetDirty = true;
			}
			
			for (UserInfo userInfo: users) {
				// These users are not put in usersMap and keep isManager false while checked, so
				// processManagerChanges counts each one as an addition. initializeManagersTable lists
				// them again from addedManagers.
				PermissionUser permissionUser = new PermissionUser(userInfo.userId);
				permissionUser.userDisplayName = userInfo.displayName;
				permissionUser.pendingManagerState = true;
				addedManagers.add(permissionUser);
				// The row is appended straight to the table instead of rebuilding it. It has the
				// same text, check and data as the rows initializeManagersTable adds from
				// addedManagers, so a later filter change reproduces it.
				TableItem wm = new TableItem(this.whoCanManageTable, SWT.NONE);
				wm.setText(NLS.bind(Messages.permissionsEdit_managerNotOnline, userInfo.displayName));
				wm.setChecked(true);
				wm.setData(USER, permissionUser);
				wm.setData(OFFLINE, Boolean.valueOf(true));
			}			
		}
		
	}
	
	private void initializePresentTable() {
		List<PermissionUser> orderedlist = null;
		String filterText = "";
		if (whoCanPresentTypeAhead != null) {
			filterText = whoCanPresentTypeAhead.getText().toLowerCase();
		}
		// In the grid layout during large-meeting mode, only users who were managers at load are
		// offered; otherwise every known user is listed, filtered by name.
		if(session.getOptimizeForLargeMeeting() && enableAddOfflineManager == false) {
			orderedlist = orderManagers(filterText);	
		}
		else {
			orderedlist = orderParticipants(filterText);
		}
		
		for (PermissionUser user : orderedlist) {
			TableItem ti = new TableItem(whoCanPresentTable, SWT.NONE);
			ti.setText(user.userDisplayName);
			// The check comes from the pending state, so a rebuild after filtering restores what
			// the user had ticked.
			if (user.pendingPresenterState) {
				ti.setChecked(true);
			}
			else {
				ti.setChecked(false);
			}
			ti.setData(USER, user);
			// Colors are left alone in high-contrast mode so the system theme applies; otherwise
			// users who were managers at load are grayed.
			if(Display.getDefault().getHighContrast() == false) {
				if(user.isManager) {
					ti.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
				}
				else {
					ti.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));					
				}
			}
		}
		whoCanPresentTable.addSelectionListener(new PresentTableSelectionHandler());
		
	}

	private void initializeManagersTable() {
		List<PermissionUser> orderedlist = null;
		String filterText = "";
		if (whoCanManageTypeAhead != null) {
			filterText = whoCanManageTypeAhead.getText().toLowerCase();
		}

		if(session.getOptimizeForLargeMeeting() && enableAddOfflineManager == false) {
			orderedlist = orderManagers(filterText);	
		}
		else {
			orderedlist = orderParticipants(filterText);
		}
		
	
		for (PermissionUser user : orderedlist) {
			// Anonymous participants never appear as manager candidates, though they can appear in
			// the present table.
			if(user.isAnonymous == true)
				continue;
			
			TableItem ti = new TableItem(whoCanManageTable, SWT.NONE);
			ti.setText(user.userDisplayName);

			if (user.pendingManagerState) {
				ti.setChecked(true);
			}
			else {
				ti.setChecked(false);
			}
			
			ti.setData(USER, user);
			if(Display.getDefault().getHighContrast() == false) {
				// Owner and creator rows are grayed, and ManagerTableSelectionHandler keeps them
				// checked.
				if(user.isOwner || user.isCreator) {
					ti.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
				}
				else {
					ti.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				}
			}
		}
		// Users added through the add-manager dialog are listed whatever the filter.
		for (PermissionUser user : addedManagers) {
			TableItem wm = new TableItem(this.whoCanManageTable, SWT.NONE);
			wm.setText(NLS.bind(Messages.permissionsEdit_managerNotOnline, user.userDisplayName));
			wm.setChecked(user.pendingManagerState);
			wm.setData(USER, user);
			wm.setData(OFFLINE, Boolean.valueOf(true));
		}
		whoCanManageTable.addSelectionListener(new ManagerTableSelectionHandler());
		
	}
	
	
	/**
	 * Example: with users "Ann", "Dana" and "Bob", filter "an" returns Ann and Dana, sorted. An
	 * empty filter returns all three, or nobody in lecture mode. Managers outside the room are
	 * included because they are in usersMap too.
	 */
	private List<PermissionUser> orderParticipants(String filterText) {
		boolean usersExist = (isLectureMode == false);
		Collection<PermissionUser> allUsers = usersMap.values();
		
		List<PermissionUser> orderedList = new ArrayList<PermissionsEditDlgContribution.PermissionUser>();
		
		for(PermissionUser user : allUsers) {
			if(filterText.equals("")) {
				if(usersExist) {
					orderedList.add(user);
				}
			} 
			else {
				String displayName = user.userDisplayName; 
				displayName = displayName.toLowerCase();

				if(displayName.contains(filterText)) {
					orderedList.add(user);
				}
			}
		}
		Collections.sort(orderedList);
		return orderedList;
	}
	
	
	/**
	 * Filters like orderParticipants but keeps only users who were managers at load; unchecking
	 * someone in the manager table does not remove them from this list.
	 */
	private List<PermissionUser> orderManagers(String filterText) {
		boolean usersExist = (isLectureMode == false);
		Collection<PermissionUser> allUsers = usersMap.values();
		
		List<PermissionUser> orderedList = new ArrayList<PermissionsEditDlgContribution.PermissionUser>();
		
		for(PermissionUser user : allUsers) {
			if(user.isManager) {
				if(filterText.equals("")) {
					if(usersExist) {
						orderedList.add(user);
					}
				} 
				else {
					String displayName = user.userDisplayName; 
					displayName = displayName.toLowerCase();
	
					if(displayName.contains(filterText)) {
						orderedList.add(user);
					}
				}
			}
		}

		Collections.sort(orderedList);
		return orderedList;
	}
	

	/**
	 * Set the combos and tables from the existing JVP Permissions attributes
	 */
	private void initializeExistingSettings() {
		// Lookup the JVP state to initialize the dialog
		PermissionsController controller = (PermissionsController)session.getController("permissionsController");

		// A null answer shows as everyone.
		List<String> downloadRoles = controller.getPermittedRoles("download");
		
		if (downloadRoles != null) {
			
			// Both public roles mean everyone. Otherwise a first entry of "none" means no one, and
			// anything else means logged in. Example: ["owner","creator","manager","authentic"]
			// lacks "anonymous" and starts with "owner", so index 1 is selected. A non-null list
			// needs at least one entry for get(0).
			if (downloadRoles.contains("authentic") && downloadRoles.contains("anonymous")) {
				whoCanDownloadCombo.select(0);  // everyone
			}
			else {
				if (downloadRoles.get(0).equals("none")) { //$NON-NLS-1$
					whoCanDownloadCombo.select(2);  // no one
				}
				else {
					whoCanDownloadCombo.select(1);  // logged in 
				}
			}		
		}
		else {
			whoCanDownloadCombo.select(0);
		}
		
		//
		//Step 2 - present role 
		//
		List<String> presentRoles = controller.getPermittedRoles("present");
		
		// The order of tests matters: the selected-participants list from processWhoCanPresent
		// also starts with "owner", so "selected" is tested first. Example:
		// ["owner","creator","manager","selected"] gives index 1, while
		// ["owner","creator","manager"] gives index 2. A list that matches no test leaves the
		// index 0 set at creation without checking the rows.
		if(presentRoles == null || presentRoles.get(0).equals("all") || (presentRoles.contains("anonymous") && presentRoles.contains("authentic"))){
			whoCanPresentCombo.select(0);  // everyone
			// a little extra UI sugar - mark all participants as checked
			for (int i=0; i<whoCanPresentTable.getItemCount(); i++) {
				TableItem item = whoCanPresentTable.getItem(i);
				item.setChecked(true);
			}
		}
		else if (presentRoles.contains("selected")) { //$NON-NLS-1$
			whoCanPresentCombo.select(1);  // selected participants
		}
		else if (presentRoles.get(0).equals("owner") ) {
			whoCanPresentCombo.select(2);  // owners and managers
		}
		
		// Gray out the radio buttons if we're in large meeting mode
		handleLargeMeetingModePendingChange(session.getOptimizeForLargeMeeting());	
	}

	/**
	 * Put managers from the persistent room list on the server into the users map. 
	 * Note that for hosts who are not in the room, we won't know their display names 
	 * at load time 
	 * 
	 * Called on initialization with the list of manager ids from the server
	 *  
	 * @param managers list of userids 
	 */
	public void setManagers(List<String> managers) {
		// The managers list is the persistent state set by the server
		for (String userId : managers) {
			// On the call from createComponent usersMap is still empty, so the else branch runs
			// only for a repeated id or a later call.
			if (usersMap.containsKey(userId) == false) {
				PermissionUser pu = new PermissionUser(userId);
				pu.isManager = true;
				pu.pendingManagerState = true;
				// Managers count as presenters at load, so a present row that stays checked sends
				// nothing for them.
				pu.isPresenter = true;
				pu.pendingPresenterState = true;
				
				// The provider may return null, in which case the raw id is shown.
				String displayName = session.getDisplayNameProvider().getDisplayNameForUser(userId);
				if (displayName != null) {
					pu.userDisplayName = NLS.bind(Messages.permissionsEdit_managerNotOnline, displayName);
				}
				else {
					// No display name known, show the userId in the dialog
					pu.userDisplayName = NLS.bind(Messages.permissionsEdit_managerNotOnline, userId);
				}
				
				// The owner gets the plain owner display name, without the not-online label, even
				// when absent from the room.
				if (userId.equals(ownerId)) {
					pu.isOwner = true;
					pu.userDisplayName = ownerDisplayName;
				}
				if (userId.equals(creatorId)) {
					pu.isCreator = true;
				}
				usersMap.put(userId, pu);
			}
			else {
				// somebody is in the meeting and in the persistent state list
				PermissionUser pu = usersMap.get(userId);
				pu.isManager = true;
				pu.pendingManagerState = true;
			}
		}
	}

	private Person lookForPersonInAllCommunities(String userId) {
		PersonInternal p = null;
		// Communities are tried in order and the first match wins; the people service then
		// refreshes its watch on that person. Returns null when no community knows the id.
		List<CommunityInternal> communities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();	
		for (CommunityInternal community : communities) {
			p = PeopleUtil.findPerson(userId, community.getId());
			if (p != null) {
				getPersonService().refreshWatch(p);
				break;
			}			
		}		
		return p;
	}
		
	/**
	 * Helper method to return the People service object
	 * 
	 * @return PeopleServiceInternal
	 */
	protected PeopleServiceInternal getPersonService() {
	
		// Used by lookForPersonInAllCommunities to refresh the watch on a person it finds.
		return PeopleUtil.getPeopleService();
	}

	/**
	 * Shadow and bot participants are skipped. A participant already in usersMap, such as a
	 * manager in the room, only gets the live display name and isInRoom; anonymity and the
	 * selected attribute are read only for new entries. The participant name must equal the
	 * manager id for the two passes to merge.
	 */
	public void setParticipants(Participant[] participants) {
		// For each participant, have to check to see if they are already on the list
		// from a previous add 
		
		for (int i=0; i<participants.length; i++) {
			Participant p = participants[i];
			if(p.isShadow() || p.isBotUser())
			{
				continue;
			}
			
			if (usersMap.containsKey(p.getName()) == false) {
				PermissionUser pu = new PermissionUser(p.getName());
				pu.userDisplayName = p.getDisplayName();
							
				JSONArray isSelected = (JSONArray)p.getAttributeValue("selected");
				// A "selected" JSON array that holds "present" marks the participant as a
				// presenter at load.
				if(isSelected != null && isSelected.contains("present")){
					// On the first time through, the good stuff is in the selected attribute
					pu.isPresenter = true;
					pu.pendingPresenterState = true;
				}
				pu.isAnonymous = p.isAnonymous();
				pu.isInRoom = true;
				usersMap.put(p.getName(), pu);				
			}
			else {
				PermissionUser pu = usersMap.get(p.getName());
				pu.userDisplayName = p.getDisplayName();
				pu.isInRoom = true;
			}
		}
	}

	private boolean isEmailAddress(String addressToCheck) {
		boolean rc = false;
		// Any '@' counts, so "a@b" and "@" are both treated as mail addresses; a null argument
		// throws.
		if (addressToCheck.contains("@")) {
			rc = true;
		}
		return rc;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution#getComponent()
	 */
	public Composite getComponent() {
		// Null until createComponent has built the area.
		return permissionsComposite;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution#getDisplayIcon()
	 */
	public Image getDisplayIcon() {
		return Activator.getImage("ST9_dialog_permissions.png");
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution#getDisplayText()
	 */
	public String getDisplayText() {
		return Messages.setPermissions;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution#getMenuDisplayText()
	 */
	public String getMenuDisplayText() {
		return Messages.setPermissions;		
	}

	/**
	 * Nothing is sent to the controller, and the edits held in usersMap are dropped at the next
	 * createComponent.
	 */
	public void handleCancelPressed() {
		if (largeMeetingModeListener != null) {
			session.getNotificationCenter().removeNotificationListener(LARGE_MEETING_CHANGE_PENDING, largeMeetingModeListener);
		}
	}

	public boolean handleOkPressed() {
		if (largeMeetingModeListener != null) {
			session.getNotificationCenter().removeNotificationListener(LARGE_MEETING_CHANGE_PENDING, largeMeetingModeListener);
		}
		
		// The filters are cleared so that the rows they hide are listed, and processed, too. An
		// empty filter lists nobody in lecture mode, so that is turned off first.
		if (whoCanPresentTypeAhead != null) {
			isLectureMode = false;
			whoCanPresentTypeAhead.setText("");
			// Both filter fields are created together in the type-ahead layout, so this one is
			// non-null too. Each setText fires its modify listener, which rebuilds the table
			// before the next line runs.
			whoCanManageTypeAhead.setText("");
		}
		
		// Read after the rebuilds, which do not touch the combo.
		int index = whoCanPresentCombo.getSelectionIndex();
		
		PermissionsController controller = (PermissionsController)session.getController("permissionsController");
		
		//
		// Step 1 - Persistent manager set first
		//
		if (!processManagerChanges(controller)) {
			// A cancelled manager confirmation stops here, before any role or presenter request is
			// sent.
			return false;
		}

		//
		// Step 2 - Who can Present
		//
		processWhoCanPresent(index, controller);
		
		//
		//Step 3 - Who can download (record) 
		//
		processWhoCanDownload(controller);
		
		//
		// Step 4 - Process new presenter list (flag for now)
		//
		if (index == 1) {
			// Only the selected-participants mode sends per-user presenter changes. Owners and
			// managers clears every load-time presenter flag, and everyone leaves the flags as
			// they are.
			processPresenterList(controller);
		}
		else if(index == 2) {
			clearPresenterFlags(controller);
		}
		return true;
	}

	/**
	 * Walks every row, checked or not. Ids containing '@' are left alone; for any other id the
	 * person is looked up in the communities. If their directory info already holds MailAddress,
	 * that address replaces userId at once; otherwise a listener is added and the person's data
	 * loaded, so the address reaches addressMap later. output is never assigned, so null is
	 * returned, and the caller ignores it.
	 */
	private Person[] getAllSelectedPersons(Table table_1){
		Person[] output = null;
		
		
		for (int i=0; i<table_1.getItemCount(); i++) {
			TableItem item = table_1.getItem(i);
			PermissionUser user = (PermissionUser)item.getData(USER);

			String uid = user.userId;
			boolean isEmailFormat = isEmailAddress(uid);
			if (isEmailFormat){
				if (logger.isLoggable(Level.FINER))
					logger.fine("getAllSelectedPersons, uid is in email address format,");				
			}else {
				logger.info("getAllSelectedPersons, uid is not in email address format, need to lookup from LDAP lookup...");
				Person p = lookForPersonInAllCommunities(uid);	
				if(p!=null){
					DirectoryInfo info = p.getDirectoryInfo();
					if (info == null) { 
						if (logger.isLoggable(Level.FINER))
							logger.fine("getAllSelectedPersons, DirectoryInfo is null for user with id: " + user.userId);
					}
					if (info!=null && info.hasKey("MailAddress")) {
						logger.info("getAllSelectedPersons, DirectoryInfo is null for user with id: " + user.userId);
						// The PermissionUser is shared with the present table, so the new id also
						// goes into presenter requests.
						user.userId =  (String)info.get("MailAddress");
					} else {
						logger.info("getAllSelectedPersons, User DirectoryInfo for user with id: " + user.userId + " contains no attribute with key: " +  "MailAddress");
						// get mail address from LDAP lookup
						PropertyChangeListener pcl = new PersonPropertyChangeHandler(p, item);
						p.addPropertyChangeListener(pcl);
						PeopleUtil.getPeopleService().loadPersonData(new Person[] { p });
					}
				}
				else
					logger.info(" getAllSelectedPersons, did not find person in any communities...");
			}
		}	
		return output;
	}	
	
	/**
	 * Forwards each property change and passes itself along so that the handler can unregister it;
	 * the Person argument is not kept.
	 */
	private class PersonPropertyChangeHandler implements PropertyChangeListener {

		private TableItem thisItem = null;
		
		public PersonPropertyChangeHandler(Person p, TableItem item) {

			thisItem = item;
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (thisItem == null)
				logger.info(" PersonPropertyChangeHandler, whoCanChangeTable is null inside the propertyChange method............"); 
			handleDirectoryInfoPropertyChange(this, event, thisItem);
		}

	}
	private void handleDirectoryInfoPropertyChange(PropertyChangeListener listener, PropertyChangeEvent pce, TableItem thisItem) {

		// Other property names are ignored. The listener stays registered until an event brings a
		// non-null address, and the event's person is expected to have directory info by then.
		if (pce.getPropertyName().equals("directoryInfo")) {
			Person person = (Person) pce.getSource();

			if (logger.isLoggable(Level.FINER))
				logger.fine("Directory info property change received for -- " + person.getDisplayName());

			String address = (String) person.getDirectoryInfo().get("MailAddress");
			
			if(address != null){
				addressMap.put(person.getDisplayName(), address);
				
				if (logger.isLoggable(Level.FINER))
					logger.fine("Directory lookup on email address for person: " + person.getDisplayName() + " is: " + address);
				person.removePropertyChangeListener(listener);
			}
		}
	}
	

	/**
	 * Returns null when no directory answer has arrived for that display name.
	 */
	private String hasEmail(String userName) {
		return addressMap.get(userName);
	}
	
	private boolean processManagerChanges(PermissionsController controller) {
			
		if (managerSetDirty) {
			List<String> managersToAdd = new ArrayList<String>();
			List<String> managersToRemove = new ArrayList<String>();
			
			boolean managerSetChanged = false;
			
			//Making sure new managers are updated in the cache with respect to their email addresses
			getAllSelectedPersons(this.whoCanManageTable);
			try {
				if (logger.isLoggable(Level.FINER))
					logger.fine("processManagerChanges thread wait...");
				// Gives outstanding directory lookups 3000 ms to fill addressMap before the
				// comparison below reads it; answers that arrive later are not used for this OK.
				// An interrupt only prints the trace, and processing goes on.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			// Building the list of added or deleted managers for JVP 
			for (int i=0; i<whoCanManageTable.getItemCount(); i++) {
				TableItem item = whoCanManageTable.getItem(i);
				PermissionUser user = (PermissionUser)item.getData(USER);
				// Example: a manager at load who is now unchecked goes to managersToRemove, a
				// participant now checked goes to managersToAdd, and an unchanged row adds
				// nothing.
				boolean current = user.isManager;
				String uid = user.userId;	//change default username to email from LDAP
				// Ids without '@' are replaced by the address recorded for the user's display
				// name, when there is one, and the replacement is written back to the user.
				if (!isEmailAddress(uid) && hasEmail(user.userDisplayName) != null) {
					uid = hasEmail(user.userDisplayName);
					// intentional user id switching
					user.userId = uid;
				}										
				if (item.getChecked() != current) {
					managerSetChanged = true;
					if (item.getChecked()) {
						managersToAdd.add(uid);
					}
					else {
						managersToRemove.add(uid);
					}
				}
			}
		
			// Confirmation is asked only in the grid layout. Button index 1 is Cancel because of
			// the OK, CANCEL order.
			if(managersToRemove.size() > 0 && !enableAddOfflineManager) {
				
				// Ask for confirmation when at least one manager has been unchecked
				MeetingMessageDialog confirmDialog = new MeetingMessageDialog(whoCanManageTable.getShell(), Messages.permissionsEdit_verifyTitle, 
						Messages.permissionsEdit_verifyManagerChanges, 4, 
						new String[] {MeetingMessageDialog.OK, MeetingMessageDialog.CANCEL}, 0, 16384);
				int rc = confirmDialog.open();

				if (rc == 1) {
					// user pressed cancel
					
					return false;
				}
			}
		
			if (managerSetChanged) {
				// A single asynchronous request carries both lists. It is sent only if some row's
				// check differs from its load-time state.
				controller.updateManagerListAsync(managersToAdd, managersToRemove);
			}
		}	
		return true;		
}
	
	/**
	 * Maps the combo index to role names, and initializeExistingSettings reads these same lists
	 * back. Example: index 2 sends ["owner","creator","manager"].
	 */
	private void processWhoCanPresent(int index ,PermissionsController controller) {
		List<String> roles = new ArrayList<String>();
		switch (index) {
		case 0:
			// everyone gets authenticated and anonymous
			roles.add("authentic");
			roles.add("anonymous");
			break;
		case 1:
			// private
			roles.add("owner");
			roles.add("creator");
			roles.add("manager");
			roles.add("selected");
			break;
		case 2:
			// ownersAndManagers
			roles.add("owner");
			roles.add("creator");
			roles.add("manager");
			break;
		}
		controller.updatePermissionAsync("present", roles);
	}
	
	/**
	 * Owners, creators and managers are included in every case except no one. Example: index 1
	 * sends ["owner","creator","manager","authentic"].
	 */
	private void processWhoCanDownload(PermissionsController controller) {
		int downloadIndex = whoCanDownloadCombo.getSelectionIndex();
		List<String> roles = new ArrayList<String>();
		switch (downloadIndex) {
		case 0:
			// everyone gets authenticated and anonymous, plus managers/owners
			roles.add("owner");
			roles.add("creator");
			roles.add("manager");
			roles.add("anonymous");
			roles.add("authentic");
			break;
		case 1:
			// logged in  
			roles.add("owner");
			roles.add("creator");
			roles.add("manager");
			roles.add("authentic");
			break;
		case 2:
			// no one: a role that no user holds
			roles.add("none");
			break;
		}
		controller.updatePermissionAsync("download", roles);

	}
	
	/**
	 * Compares each row's check with the load-time isPresenter. Example: take a user who was a
	 * manager at load, so isPresenter is true, whose manager row was unchecked but whose present
	 * row stays checked. The first test sees no change, so the second test puts their id into
	 * presenterAdds anyway.
	 */
	private void processPresenterList(PermissionsController controller) {
		List<String> presenterAdds = new ArrayList<String>();
		List<String> presenterRemoves = new ArrayList<String>();			
		boolean presenterSetChanged = false;

		for (int i=0; i<whoCanPresentTable.getItemCount(); i++) {
			TableItem item = whoCanPresentTable.getItem(i);
			PermissionUser user = (PermissionUser)item.getData(USER);
			
			boolean current = user.isPresenter;
			String uid = user.userId;
			if (item.getChecked() != current) {
				presenterSetChanged = true;
					if (item.getChecked()) {
						presenterAdds.add(uid);
					}
					else {						
						presenterRemoves.add(uid);
					}
				}
			if (user.isManager && !user.pendingManagerState && item.getChecked()) {
				presenterSetChanged = true;
				presenterAdds.add(uid);
			}
		}
		
		// updatePresenterList is called only when some id landed in either list.
		if (presenterSetChanged) {
			controller.updatePresenterList(presenterAdds, presenterRemoves);
		}

	}
	
	/**
	 * Used for the owners-and-managers choice; the add list it sends is always empty.
	 */
	private void clearPresenterFlags(PermissionsController controller) {
		boolean removeNeeded = false;
		List<String> removeList = new ArrayList<String>();
		int currentSize = whoCanPresentTable.getItemCount();
		// The rows are examined after handleOkPressed has cleared the filters. Every user flagged
		// as presenter at load time is removed, whatever the row's check state.
		for (int i=0; i<currentSize; i++) {
			TableItem item = whoCanPresentTable.getItem(i);
			PermissionUser user = (PermissionUser)item.getData(USER);
			if (user.isPresenter) {
				removeNeeded = true;
				removeList.add(user.userId);
			}
		}
		
		// No request is sent when no listed user was a presenter at load.
		if (removeNeeded) {
			List<String> addList = new ArrayList<String>();
			controller.updatePresenterList(addList, removeList);
		}	
	}
	

	/**
	 * Reports the tab as not visible for any session.
	 */
	public boolean isVisible(Session session) {
		return false;
	}

	/**
	 * Handles the event of large meeting mode starting or stopping. 
	 * @param isLargeMeetingModePending whether large meeting mode is pending
	 */
	private void handleLargeMeetingModePendingChange(boolean isLargeMeetingModePending) {
		// isLectureMode affects only later table fills. Combo.select sends no selection event, so
		// WhoCanPresentComboHandler does not run and the row checks stay as they are. Leaving the
		// mode re-enables every control but keeps the forced selections.
		isLectureMode = isLargeMeetingModePending;
		if (isLargeMeetingModePending) {			
			whoCanPresentCombo.setEnabled(false);
			whoCanPresentCombo.select(1); //participants 
			
			whoCanDownloadCombo.setEnabled(false);
			whoCanDownloadCombo.select(2); // none			
			if(enableAddOfflineManager)
				whoCanPresentTable.setEnabled(true);
			if(!enableAddOfflineManager)
				whoCanPresentTable.setEnabled(false);
		}
		else {
			// Restore participants mode
			whoCanPresentCombo.setEnabled(true);
			whoCanPresentTable.setEnabled(true);			
			whoCanDownloadCombo.setEnabled(true);
		}
	}
	
	
	/**
	 * Fires for any selection on the table, including row clicks that do not change a check. Owner
	 * and creator rows are forced back on without marking the set dirty; any other selection marks
	 * it dirty. The pending state then follows the check, and the same user's present row is
	 * updated if it is currently listed.
	 */
	private class ManagerTableSelectionHandler extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			TableItem whoCanManageTableItem = (TableItem)e.item;
			PermissionUser changedUser = (PermissionUser)whoCanManageTableItem.getData(USER);
			
			// In our table, all meeting owners are checked and disabled.
			// In case the user somehow enables the disabled checkbox,
			// ensure the checkbox remains checked.
			if (whoCanManageTableItem.getChecked() == false && (changedUser.isOwner || changedUser.isCreator)) {
				whoCanManageTableItem.setChecked(true);
			}
			else if(!managerSetDirty)
				managerSetDirty = true;
			changedUser.pendingManagerState = whoCanManageTableItem.getChecked();

			// Flip the user over in the whoCanPresent table
			TableItem whoCanPresenttableItem = null;
			TableItem[] items = whoCanPresentTable.getItems();
			for (int i=0; i<items.length; i++) {
				// The row is found through the shared object, so a user hidden by the present
				// filter gets no change there. The later filter rebuild uses
				// pendingPresenterState, which this handler does not set.
				if (items[i].getData(USER) == changedUser) {  // reference equality
					whoCanPresenttableItem = items[i];
					break;
				}
			}
			if (whoCanPresenttableItem != null) {
				if (whoCanManageTableItem.getChecked()) {
					whoCanPresenttableItem.setChecked(true);
				}
				else {
					// only uncheck when only owners and managers may present
					boolean lockUnchecked = whoCanPresentCombo.getSelectionIndex() == 2;
					if (lockUnchecked) {
						whoCanPresenttableItem.setChecked(false);
					}
					// The gray used for users who were managers at load is dropped once their
					// manager check is cleared.
					if(Display.getDefault().getHighContrast() == false)
						whoCanPresenttableItem.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				}
			}
		}
	}
	
	
	/**
	 * A user whose manager check is on cannot lose their present check. Unchecking anyone while
	 * everyone is chosen switches the combo to selected participants, since not everyone now
	 * presents. select fires no event, so the other rows keep their checks.
	 */
	private class PresentTableSelectionHandler extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			TableItem presenttableItem = (TableItem)e.item;
			PermissionUser changedUser = (PermissionUser)presenttableItem.getData(USER);
			// If this user was just unchecked, but they are currently a manager, we need 
			// the simulate the OK pressed behavior and recheck them in the GUI
			if (presenttableItem.getChecked() == false && changedUser.pendingManagerState) {
				presenttableItem.setChecked(true);
			}
			else if(presenttableItem.getChecked() == false && whoCanPresentCombo.getSelectionIndex() == 0) {
				whoCanPresentCombo.select(1);
			}
			changedUser.pendingPresenterState = presenttableItem.getChecked();
		}
	}

	/**
	 * Handle live changes in the whoCanPresentCombo 
	 *
	 */
	private class WhoCanPresentComboHandler extends SelectionAdapter {
	    /**
	     * Everyone enables the table and checks every listed row, and selected participants only
	     * enables it. Owners and managers disables it and checks exactly the users who were
	     * managers, owners or creators at load. pendingPresenterState is not touched, which is why
	     * the present filter saves checks before rebuilding; rows hidden by the filter keep their
	     * earlier state.
	     */
	    public void widgetSelected(SelectionEvent e) {
	    	if (whoCanPresentCombo.getSelectionIndex() == 0) {
	    		// Everyone gets checked
	    		whoCanPresentTable.setEnabled(true);
	    		int size = whoCanPresentTable.getItemCount();
	    		for (int i=0; i<size; i++) {
	    			whoCanPresentTable.getItem(i).setChecked(true);
	    		}
	    		return;
	    	}

	    	if (whoCanPresentCombo.getSelectionIndex() == 1) {
	    		whoCanPresentTable.setEnabled(true);
	    	}
	     	else if (whoCanPresentCombo.getSelectionIndex() == 2) {
	     		whoCanPresentTable.setEnabled(false);
	    		int size = whoCanPresentTable.getItemCount();
	    		for (int i=0; i<size; i++) {
	    			TableItem item = whoCanPresentTable.getItem(i);
	    			PermissionUser user = (PermissionUser)item.getData(USER);
	    			if (user.isManager || user.isOwner || user.isCreator) {
	    				item.setChecked(true);
	    			}
	    			else {
	    				item.setChecked(false);
	    			}
	    		}
	    		return;
	     	}
	    }
	}

}
