/*
 * Collects the input for creating a meeting room in an SWT/JFace dialog: name, password, server,
 * whether the room is listed, managed-room setting and conferencing provider. createDialogArea
 * builds the controls and shows either a read-only server field or a server combo. loadConfCombo
 * then fills the conferencing choices from the conferencing data provider, keyed by the selected
 * server id. Each selection change goes through handleConferenceChange, which may rebuild a table
 * of virtual rooms with one radio button per row. okPressed validates the passwords and copies
 * widget values into fields that the getters return after the dialog closes. The setters must be
 * called before the dialog opens, because createDialogArea reads what they set.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMProvisioningManager;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMRoom;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.ui.custom.HelpButton;
import com.ibm.rtc.meetings.ui.custom.ManagedRoomsComposite;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.IConferencingDataProvider;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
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
 *  A dialog for user inputs for creating a new room in Meetings. This dialog asks for the
 * meeting name, server, conferencing capabilities etc
 */
public class DlgCreateRoom extends Dialog {
	//maximum length of text attributes
	public static final int MAXIMUM_FIELD_LENGTH = 128;

	//define swt controls used in the dialog	
	private Text txtName;

	/**
	 * Password entry; okPressed trims it and compares it with the trimmed retyped value.
	 */
	private Text txtPswrd;

	private Text txtRetypePswrd;

	/**
	 * Only created when shouldUseSingleServer is false; in single-server mode it stays null and
	 * serverText is used instead.
	 */
	private Combo cboServer;

	/**
	 * Holds the no-conferencing entry at index 0, then the provider's choices, then the add-new
	 * entry, which is always appended last.
	 */
	private Combo cboConferencing;

	/**
	 * Its checked and enabled state are fixed in createDialogArea from enforceHiddenRooms.
	 */
	private Button btnDoNotList;

	//defines outputs of the dialog

	/**
	 * output: name of the meeting 
	 */
	private String itsName;

	/**
	 * output: password of the meeting 
	 */
	private String itsPassword;

	/**
	 * display text of server chosen.
	 */
	private String itsServer;

	/**
	 * choice of do not list of the meeting. true means do not list.
	 */
	private boolean itsDoNotList = false;

	/**
	 * Is password optional. true means that password is optional
	 */
	private boolean policyOptionalPassword = true;

	/**
	 *True means that managed room is intended
	 */
	private boolean enableManagedRoom = false;

	/**
	 *server ID to be treated as active.
	 */
	private String presetMeetingServer = null;

	/**
	 *display text of the conferencing chosen.
	 */
	private String itsConferencing = null;

	/**
	 * Whether video is allowed for the meeting
	 */
	private boolean meetingAllowVideo;

	/**
	 * ID of the meeting server chosen in the server selector.
	 */
	private String itsServerId = null;

	/**
	 * ID of the meeting server chosen.
	 */
	private String meetingServerId = null;

	/**
	 * Create the UI composite for Managed room setting.
	 */
	private ManagedRoomsComposite managedRoomsComposite = null;

	/**
	 *True means that managed room is mandatory
	 */
	private boolean managedRoomsMandatory = false;

	/**
	 * Are Hidden room mandatory? 0 means not mandatory (i.e. unchecked)
	 */
	private int enforceHiddenRooms = 0;

	/**
	 * text control for server name
	 */
	private Text serverText = null;

	/**
	 * should not use server-chooser UI
	 */
	private boolean shouldUseSingleServer = false;

	/**
	 * Should dialog display the settings related to Managed rooms
	 */
	private boolean shouldDisplayManagedSettings = true;

	/**
	 * Room caption above mrTable; it is made visible only on the media-server conferencing path
	 * when rooms exist.
	 */
	private Label label;

	/**
	 * Room table in the conferencing group; created with no community in createDialogArea and
	 * refilled by every later createMRtable call.
	 */
	private Table mrTable;

	/**
	 * Community server id of the chosen server. It is set from the initial combo selection or the
	 * combo listener, and used for room lookup and the media policy.
	 */
	private String strConfName2;

	private Group grpConferencing;

	/**
	 * community id of the selected VMRoom
	 */
	private String communityId;

	/**
	 * Name of the selected VMRoom
	 */
	private String vmRoomName;

	/**
	 * Row-to-room-id map; rows are added while the table is filled and removed before their rows
	 * are disposed.
	 */
	private final Hashtable<TableItem, String> roomId = new Hashtable<TableItem, String>();

	/**
	 * meeting server chosen
	 */
	private MeetingServerConfig tempActiveConfig = null;

	/**
	 * server chosen
	 */
	private String tempHost = null;
	/**
	 * Community server id of the last active server; it stands in for strConfName2 when that is
	 * null.
	 */
	private String tempHost2;

	/**
	 * The same instance that createMRtable returns into mrTable; later calls clear and reuse it
	 * instead of creating a new one.
	 */
	private Table table;

	/**
	 *	variable deciding the column headers of the table.
	 *  */
	private int value;

	//Whether to show the default provider button or not
	private boolean shouldShowDefaultProviderButton = MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("enableDefaultProvider");
	/**
	 * Checkbox to make the selected provider the default; it exists only when
	 * shouldShowDefaultProviderButton is true.
	 */
	private Button updateDefaultProviderButton;

	/**
	 * Constructor
	 * @param parentShell parent shell for the dialog
	 */
	public DlgCreateRoom(Shell parentShell) {
		super(parentShell);
		// RESIZE is OR-ed into the inherited shell style, so the dialog can be resized.
		setShellStyle(getShellStyle() | SWT.RESIZE);

		// check whether dialogs should use single-server UI (i.e. no fly-out list)
		shouldUseSingleServer = MeetingsPlugin.getDefault().getPrefAsBoolean("useSingleServerUI");
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		// The shared IME mode is stored as a string. A null value leaves the shell's mode
		// unchanged, and a non-numeric value is dropped by the catch below.
		String imhubIME=UiPlugin.getDefault().getSharedString("IMhubIME");
		try{
			if (imhubIME!=null){
				newShell.setImeInputMode(Integer.valueOf(imhubIME));
			}
		}catch(NumberFormatException n){
			//Not Valid Input mode
		}

		newShell.setText(Messages.createRoomDialogTitle);
	}

	/**
	 * Sets the server to be treated as active
	 * @param server host name of the server to be treated as active server
	 */
	public void setInputServer(String server) {
		// Giving an explicit server forces the combo branch of createDialogArea, overriding the
		// single-server preference read in the constructor; it must be called before open.
		presetMeetingServer = server;
		shouldUseSingleServer = false;
	}

	/**
	 * Builds every control and its FormLayout. It also sets the initial server id (itsServerId)
	 * and ends by loading the conferencing combo, which triggers the first handleConferenceChange.
	 * Preset fields such as policyOptionalPassword and enforceHiddenRooms are read here, so later
	 * setter calls have no effect on the controls.
	 */
	protected Control createDialogArea(Composite parent) {
		MeetingServerConfig useThisServer = null;
		boolean serverVisible = false;
		Composite container = new Composite(parent, SWT.NONE);

		Label lblServer = new Label(container, SWT.NONE);
		lblServer.setText(Messages.createRoomMeetingServerPrompt);

		// When this telephony preference is true, the conferencing group is hidden here and again
		// on every server change.
		boolean isHide = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.telephony.ui", "hideTelephonyUI", false, null);
		if (shouldUseSingleServer) {
			serverText = new Text(container, SWT.READ_ONLY);
			// The field is filled from the last active server config; if there is none, the field
			// stays empty and itsServerId stays null.
			if (presetMeetingServer == null) {
				useThisServer = PreferencesUtil.getLastActiveServerConfig();
				if (useThisServer != null) {
					serverText.setText(useThisServer.getHostName());
					itsServerId = useThisServer.getMeetingServerId();
				}
			}
			// The server row is shown only when more than one community is configured;
			// serverVisible later decides whether the name row sits below it or at the top.
			if (PreferencesUtil.getServerCommunities().size() > 1) {
				serverVisible = true;
			} else {
				serverVisible = false;
				serverText.setVisible(false);
				lblServer.setVisible(false);
			}

		} else {
			cboServer = new Combo(container, SWT.READ_ONLY | SWT.DROP_DOWN);
			// The selector is offered only with no preset server and more than one community. For
			// example, with two communities both host names are added in map order, and the one
			// equal to the last active config is selected and sets strConfName2 and itsServerId.
			if (presetMeetingServer == null && PreferencesUtil.getServerCommunities().size() > 1) {
				serverVisible = true;
				Map<String, MeetingServerConfig> communities = PreferencesUtil.getServerCommunities();
				Iterator<String> keys = communities.keySet().iterator();
				// Counts combo entries in add order, so nCnt is the index of the item just added.
				int nCnt = 0;
				while (keys.hasNext()) {
					String key = keys.next();
					MeetingServerConfig meetingServerConfig = communities.get(key);
					String strConfName1 = meetingServerConfig.getHostName();
					cboServer.add(strConfName1);
					if (meetingServerConfig.equals(PreferencesUtil.getLastActiveServerConfig())) {
						cboServer.select(nCnt);
						strConfName2 = meetingServerConfig.getCommunityServerId();
						MeetingServerConfig msc = PreferencesUtil.getServerConfigByServerName(strConfName1);
						itsServerId = msc.getMeetingServerId();

					}
					nCnt++;
				}

				cboServer.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// Maps the chosen host name back to its config to get the meeting server
						// id that keys all provider lookups.
						MeetingServerConfig msc = PreferencesUtil.getServerConfigByServerName(cboServer.getText());

						itsServerId = msc.getMeetingServerId();
						// The host name is only a starting value; the loop replaces it with the
						// community server id of the config whose meeting server id matches.
						strConfName2 = cboServer.getText();
						Map<String, MeetingServerConfig> communities = PreferencesUtil.getServerCommunities();
						Iterator<String> keys = communities.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							MeetingServerConfig meetingServerConfig = communities.get(key);
							if (itsServerId.equals(meetingServerConfig.getMeetingServerId())) {
								strConfName2 = meetingServerConfig.getCommunityServerId();
							}
						}
						IPreferencesService prefsvc1 = Platform.getPreferencesService();
						boolean isHide1 = prefsvc1.getBoolean("com.ibm.collaboration.realtime.telephony.ui", "hideTelephonyUI", false, null);
						// The hide preference wins; in the cloud the group is shown only if the
						// community allows meeting calls; otherwise it is always shown.
						if (isHide1) {
							grpConferencing.setVisible(false);
						} else if (PolicyController.getDefault().isCloud()) {
							//check whether SC Meetings Call controls should be visible
							if (CommunityAdapter.isAllowMeetingsCallsinSC(strConfName2)) {
								grpConferencing.setVisible(true);
							} else {
								grpConferencing.setVisible(false);
							}
						} else {
							grpConferencing.setVisible(true);
						}
						label.setVisible(false);

						// Reloads the conferencing choices for the new server key; this also hides
						// the room table and re-runs handleConferenceChange.
						loadConfCombo();

					}
				});

			} else {
				// With a preset server or at most one server, the selector is hidden. The preset
				// server config is used when it is known, otherwise the last active one.
				tempActiveConfig = PreferencesUtil.getLastActiveServerConfig();
				// A preset host name, when it resolves to a config, overrides the last active
				// config and becomes the only, hidden combo entry.
				MeetingServerConfig presetConfig = PreferencesUtil.getServerConfigByServerName(presetMeetingServer);
				if (presetConfig != null) {
					tempActiveConfig = presetConfig;
					itsServerId = presetConfig.getMeetingServerId();
					cboServer.add(presetConfig.getHostName());
					cboServer.select(0);
				}
				// tempHost takes the host name of whichever config was chosen above.
				tempHost = tempActiveConfig.getHostName();
				serverVisible = false;
				lblServer.setVisible(false);
				cboServer.setVisible(false);
				if (itsServer != null) {
					MeetingServerConfig msc = PreferencesUtil.getServerConfigByServerName(itsServer);
					itsServerId = msc.getMeetingServerId();
				}
			}
		}

		// add verify listeners to enforce the max length of the text fields
		LengthVerifier verifyListener = new LengthVerifier();
		// The name label and field follow; their vertical position depends on serverVisible, set
		// above.
		Label lblName = new Label(container, SWT.NONE);
		lblName.setText(Messages.createRoomNamePrompt);

		txtName = new Text(container, SWT.BORDER);
		// The widget limit counts characters, while LengthVerifier caps UTF-8 bytes at 128.
		// Multibyte input is therefore refused earlier: 43 three-byte characters are 129 bytes.
		txtName.setTextLimit(MAXIMUM_FIELD_LENGTH);
		txtName.addVerifyListener(verifyListener);

		Group grpPassword = new Group(container, SWT.NONE);
		grpPassword.setText(Messages.createRoomSecurityPrompt);

		Label lblPswrd = new Label(grpPassword, SWT.NONE);
		// Only the label wording depends on the policy here; okPressed is what enforces a required
		// password.
		if (policyOptionalPassword) {
			lblPswrd.setText(Messages.createRoomPasswordOPrompt);
		} else {
			lblPswrd.setText(Messages.createRoomPasswordPrompt);
		}

		txtPswrd = new Text(grpPassword, SWT.PASSWORD | SWT.BORDER);
		// Both password fields share the same LengthVerifier instance as the name field.
		txtPswrd.setEchoChar('*');
		txtPswrd.addVerifyListener(verifyListener);

		Label lblPswrdConfirmation = new Label(grpPassword, SWT.NONE);
		lblPswrdConfirmation.setText(Messages.createRoomRetypePasswordPrompt);

		txtRetypePswrd = new Text(grpPassword, SWT.PASSWORD | SWT.BORDER);
		txtRetypePswrd.setEchoChar('*');
		txtRetypePswrd.addVerifyListener(verifyListener);

		btnDoNotList = new Button(grpPassword, SWT.CHECK);
		btnDoNotList.setText(Messages.createRoomHiddenCheckbox);
		// enforceHiddenRooms 0 means unchecked and editable, 1 means forced checked, 2 means
		// forced unchecked; any other value leaves the checkbox in its default, editable state.
		if (enforceHiddenRooms == 0) {
			btnDoNotList.setSelection(false);
			btnDoNotList.setEnabled(true);			
		}
		else if (enforceHiddenRooms == 1) {
			btnDoNotList.setSelection(true);
			btnDoNotList.setEnabled(false);
		}
		else if (enforceHiddenRooms == 2) {
			btnDoNotList.setSelection(false);
			btnDoNotList.setEnabled(false); 
		}
		HelpButton helpButton = new HelpButton(grpPassword, com.ibm.rtc.meetings.ui.strings.Messages.createRoomHelpTooltip);
		// In single-server mode the managed-room settings are shown only if ServerVersionManager
		// reports feature rtc4web supported at 1.1. Missing version properties are borrowed from
		// the shelf session when it uses this same config object. With no properties,
		// shouldDisplayManagedSettings keeps its default of true.
		if (shouldUseSingleServer) {
			MeetingServerConfig actServer = useThisServer;
			if (actServer != null && actServer.getServerVersionProperties() == null && actServer.getServerVersionProperties() == null &&
					MeetingShelfController.getDefault().getShelfSession().getMeetingServerConfig() == actServer) {
				Properties props = MeetingShelfController.getDefault().getShelfSession().getServerVersions();
				actServer.setServerVersionProperties(props);
			}
			if (actServer != null && actServer.getServerVersionProperties()!=null) {
				shouldDisplayManagedSettings = ServerVersionManager.isFeatureSupported(actServer.getServerVersionProperties(), "rtc4web", 1.1);
			}
		}

		// When this is false, managedRoomsComposite stays null, and okPressed and the layout code
		// both skip it.
		if (shouldDisplayManagedSettings) {
			managedRoomsComposite = new ManagedRoomsComposite(grpPassword, SWT.NONE, false);
			managedRoomsComposite.setManagedRoomsMandatory(managedRoomsMandatory);
		}

		grpConferencing = new Group(container, SWT.NONE);
		// In the cloud or with the hide preference, the group starts hidden; the server combo
		// listener can show it again.
		if (PolicyController.getDefault().isCloud() || isHide){
			grpConferencing.setVisible(false);
		}

		grpConferencing.setText(Messages.DlgERConferencingGrp);
		Label conferencingPrompt = new Label(grpConferencing, SWT.WRAP);
		conferencingPrompt.setText(Messages.createRoomConferencingPrompt);

		cboConferencing = new Combo(grpConferencing, SWT.READ_ONLY | SWT.DROP_DOWN);

		label = new Label(grpConferencing, SWT.NONE);
		label.setText(Messages.conference_room);
		label.setVisible(true);

		// Built with an empty community id and value 0 (the four-column header), so the layout
		// below has a table to attach to before any server's rooms are loaded.
		mrTable = createMRtable(grpConferencing, "", 0);

		if (shouldShowDefaultProviderButton) {
			{
				updateDefaultProviderButton = new Button(grpConferencing, SWT.CHECK);
				updateDefaultProviderButton.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.use_as_my_default_provider);
			}
		}   

		Iterator<String> iterator;
		Map<String, MeetingServerConfig> meetingServerList = PreferencesUtil.getServerCommunities();
		iterator = meetingServerList.keySet().iterator();
		while (iterator.hasNext()) {
			String serverId = iterator.next();
			MeetingServerConfig meetingServerConfig = meetingServerList.get(serverId);
			meetingServerConfig.getHostName();
		}

		// Measures the name and server labels so that both input fields start 10 pixels right of
		// the wider one.
		GC gc = new GC(parent);
		Label controlWidestLabel = lblName;
		if (gc.textExtent(controlWidestLabel.getText()).x < gc.textExtent(lblServer.getText()).x) {
			controlWidestLabel = lblServer;
		}
		gc.dispose();

		//define layout geometry for container
		FormLayout gl_composite = new FormLayout();
		// This one FormLayout is also set on grpPassword and grpConferencing, so the 11-pixel
		// margins apply to all three.
		gl_composite.marginWidth = 11;
		gl_composite.marginHeight = 11;
		container.setLayout(gl_composite);

		// The dialog area given by JFace uses a GridLayout, so this GridData lets the container
		// fill and grow with it.
		GridData layoutData1 = new GridData();
		layoutData1.horizontalAlignment = SWT.FILL;
		layoutData1.verticalAlignment = SWT.FILL;
		layoutData1.grabExcessVerticalSpace = true;
		layoutData1.grabExcessHorizontalSpace = true;
		container.setLayoutData(layoutData1);

		//define layout geometry for lblServer,cboServer,lblName,txtName
		FormData fdCboServer = new FormData();
		fdCboServer.left = new FormAttachment(0, 0);
		fdCboServer.top = new FormAttachment(0, 2);
		lblServer.setLayoutData(fdCboServer);

		FormData fdTxtServer = new FormData();
		fdTxtServer.left = new FormAttachment(controlWidestLabel, 10);
		fdTxtServer.top = new FormAttachment(0, 0);
		fdTxtServer.right = new FormAttachment(100, 0);
		if (shouldUseSingleServer) {
			serverText.setLayoutData(fdTxtServer);
		} else {
			cboServer.setLayoutData(fdTxtServer);
		}

		FormData fdLblName = new FormData();
		// With the server row visible, the name row sits 12 pixels below it; otherwise it moves to
		// the top.
		if (serverVisible) {
			if (shouldUseSingleServer) {
				fdLblName.top = new FormAttachment(serverText, 12);
			} else {
				fdLblName.top = new FormAttachment(cboServer, 12);
			}
		} else {
			fdLblName.top = new FormAttachment(0, 2);
		}
		fdLblName.left = new FormAttachment(0, 0);
		lblName.setLayoutData(fdLblName);

		FormData fdTxtName = new FormData();
		fdTxtName.left = new FormAttachment(controlWidestLabel, 10);
		fdTxtName.right = new FormAttachment(100, 0);
		// Width hint for the name field; left and right attachments still stretch it to the
		// container.
		fdTxtName.width = 175;
		if (serverVisible) {
			if (shouldUseSingleServer) {
				fdTxtName.top = new FormAttachment(serverText, 10);
			} else {
				fdTxtName.top = new FormAttachment(cboServer, 10);
			}
		} else {
			fdTxtName.top = new FormAttachment(0, 0);
		}
		txtName.setLayoutData(fdTxtName);

		//define layout geometry for password group 
		grpPassword.setLayout(gl_composite);
		FormData fdGrpPassword = new FormData();
		fdGrpPassword.left = new FormAttachment(0, 0);
		fdGrpPassword.top = new FormAttachment(txtName, 10);
		fdGrpPassword.right = new FormAttachment(100, 0);
		grpPassword.setLayoutData(fdGrpPassword);

		//define layout geometry for lblPswrd,lblPswrdConfirmation,txtPswrd,txtRetypePswrd
		gc = new GC(parent);
		Label controlWidestLabel1 = lblPswrd;
		if (gc.textExtent(controlWidestLabel1.getText()).x < gc.textExtent(lblPswrdConfirmation.getText()).x) {
			controlWidestLabel1 = lblPswrdConfirmation;
		}
		gc.dispose();

		FormData fdLblPswrd = new FormData();
		fdLblPswrd.left = new FormAttachment(0, 0);
		fdLblPswrd.top = new FormAttachment(0, 0);
		lblPswrd.setLayoutData(fdLblPswrd);

		FormData fdTxtPswrd = new FormData();
		fdTxtPswrd.left = new FormAttachment(controlWidestLabel1, 10);
		fdTxtPswrd.right = new FormAttachment(100, 0);
		// The -2 offset raises the field slightly to line up with its label, which is attached at
		// 0.
		fdTxtPswrd.top = new FormAttachment(0, -2);
		txtPswrd.setLayoutData(fdTxtPswrd);

		FormData fdLblPswrdConfirmation = new FormData();
		fdLblPswrdConfirmation.left = new FormAttachment(0, 0);
		fdLblPswrdConfirmation.top = new FormAttachment(txtPswrd, 12);
		lblPswrdConfirmation.setLayoutData(fdLblPswrdConfirmation);

		FormData fdTxtRetypePswrd = new FormData();
		fdTxtRetypePswrd.left = new FormAttachment(controlWidestLabel1, 10);
		fdTxtRetypePswrd.right = new FormAttachment(100, 0);
		fdTxtRetypePswrd.top = new FormAttachment(txtPswrd, 10);
		txtRetypePswrd.setLayoutData(fdTxtRetypePswrd);

		FormData fdBtnDoNotList = new FormData();
		fdBtnDoNotList.left = new FormAttachment(controlWidestLabel1, 10);
		fdBtnDoNotList.top = new FormAttachment(txtRetypePswrd, 10);
		btnDoNotList.setLayoutData(fdBtnDoNotList);

		FormData fdHelpButton = new FormData();
		fdHelpButton.left = new FormAttachment(btnDoNotList, 3);
		fdHelpButton.top = new FormAttachment(txtRetypePswrd, 10);
		helpButton.setLayoutData(fdHelpButton);

		if (shouldDisplayManagedSettings) {
			FormData fdManagedRoomSettings = new FormData();
			fdManagedRoomSettings.left = new FormAttachment(controlWidestLabel1, 10);
			fdManagedRoomSettings.top = new FormAttachment(btnDoNotList, 10);
			managedRoomsComposite.setLayoutData(fdManagedRoomSettings);
		}

		//define layout geometry for Conferencing  group 
		grpConferencing.setLayout(gl_composite);
		FormData fdGroupConf = new FormData();
		fdGroupConf.left = new FormAttachment(0, 0);
		fdGroupConf.top = new FormAttachment(grpPassword, 10);
		fdGroupConf.right = new FormAttachment(100, 0);
		// Fixed height, so the group keeps room for the table even while the table is hidden.
		fdGroupConf.height = 230;
		grpConferencing.setLayoutData(fdGroupConf);

		FormData fdLblConferencing = new FormData();
		fdLblConferencing.left = new FormAttachment(0, 0);
		fdLblConferencing.top = new FormAttachment(0, 0);
		fdLblConferencing.right = new FormAttachment(100, 0);
		conferencingPrompt.setLayoutData(fdLblConferencing);

		FormData fdCboConferencing = new FormData();
		fdCboConferencing.left = new FormAttachment(0, 0);
		fdCboConferencing.right = new FormAttachment(100, 0);
		fdCboConferencing.top = new FormAttachment(conferencingPrompt, 10);
		cboConferencing.setLayoutData(fdCboConferencing);
		FormData fdLabel = new FormData();
		fdLabel.left = new FormAttachment(0, 0);
		fdLabel.right = new FormAttachment(100, 0);
		fdLabel.top = new FormAttachment(cboConferencing, 10);
		label.setLayoutData(fdLabel);
		// The caption starts hidden; the media-server path in handleConferenceChange shows it when
		// rooms are listed.
		label.setVisible(false);

		FormData fdMrTable = new FormData();
		fdMrTable.left = new FormAttachment(0, 0);
		fdMrTable.right = new FormAttachment(100, 0);
		fdMrTable.top = new FormAttachment(label, 10);
		fdMrTable.height = 100;
		if (mrTable != null)
			mrTable.setLayoutData(fdMrTable);

		if (shouldShowDefaultProviderButton) {

			FormData updateDefaultProviderData = new FormData();
			updateDefaultProviderData.left = new FormAttachment(0, 0);
			updateDefaultProviderData.right = new FormAttachment(100, 0);

			// Initial placement only; handlePositioningOfDefaultProviderButton re-attaches the
			// checkbox whenever the table is shown or hidden.
			if(mrTable!=null && mrTable.isVisible())
				updateDefaultProviderData.top = new FormAttachment(mrTable, 10);
			else
				updateDefaultProviderData.top = new FormAttachment(cboConferencing, 10);

			updateDefaultProviderButton.setLayoutData(updateDefaultProviderData); 
		}

		// add listener for name text-box change
		txtName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				prepOKButton();
			}
		});

		// add key listener to catch key hit events
		txtName.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent arg0) {
				prepOKButton();
			}

			public void keyReleased(KeyEvent arg0) {
				prepOKButton();
			}
		});

		// Every user choice in the conferencing combo goes through handleConferenceChange.
		cboConferencing.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				handleConferenceChange();
			}
		});

		// JFace builds the button bar after the dialog area, so OK does not exist yet; the
		// deferred runnable disables it once the button bar is there.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				// disable the OK button until something's in the meeting name
				if (getButton(OK) != null)
					getButton(OK).setEnabled(false);
			}
		});

		// The table starts hidden; loadConfCombo and handleConferenceChange decide whether to show
		// it for the default choice.
		if (mrTable != null)
			mrTable.setVisible(false);
		loadConfCombo();
		return container;
	}

	/**
	 * Shows or hides the room table and, when the default-provider checkbox exists, moves that
	 * checkbox to match; a disposed table is left untouched.
	 */
	private void setVisibilityOfMRTable(boolean visible) {

		if (mrTable != null && !mrTable.isDisposed()) {
			mrTable.setVisible(visible);
			if (shouldShowDefaultProviderButton && updateDefaultProviderButton != null) {
				handlePositioningOfDefaultProviderButton();
			}
		}
	}

	/**
	 *  method to handle placement & size of Default provider button
	 */
	private void handlePositioningOfDefaultProviderButton() {

		// The checkbox state is updated at once, but the re-attachment is deferred to run after
		// the current event.
		handleCheckUnCheckOfDefaulProviderButton();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					// Relies on the FormData given to the button in createDialogArea.
					FormData buttonData = (FormData) updateDefaultProviderButton.getLayoutData();
					buttonData.left = new FormAttachment(0, 0);
					buttonData.right = new FormAttachment(100, 0);

					if (mrTable != null && mrTable.isVisible()) {
						buttonData.top = new FormAttachment(mrTable, 10);

						// The 10/25/30/35 weights are set again so the columns share the table
						// width after it becomes visible.
						TableLayout tableLayout = new TableLayout();
						tableLayout.addColumnData(new ColumnWeightData(10, true));
						tableLayout.addColumnData(new ColumnWeightData(25, true));
						tableLayout.addColumnData(new ColumnWeightData(30, true));
						tableLayout.addColumnData(new ColumnWeightData(35, true));
						mrTable.setLayout(tableLayout);
					} else {
						buttonData.top = new FormAttachment(cboConferencing, 10);
					}
					updateDefaultProviderButton.setLayoutData(buttonData);
					grpConferencing.redraw();
					// layout(true, true) recomputes the group and all its descendants, so the new
					// attachment takes effect.
					grpConferencing.layout(true, true);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 *  Method to handle checking unchecking of Default provider button
	 */
	private void handleCheckUnCheckOfDefaulProviderButton() {

		// handle default provider button selection.
		if (updateDefaultProviderButton != null && ConferencingDataController.getInstance().getProvider() != null) {

			// itsServerId from the server UI wins; meetingServerId from setMeetingServerId is the
			// fallback key.
			String serverKey = itsServerId != null ? itsServerId : meetingServerId;

			String[] choices = ConferencingDataController.getInstance().getProvider().getChoices(serverKey);
			String[] ids = ConferencingDataController.getInstance().getProvider().getIds(serverKey);

			String defaultId = ConferencingDataController.getInstance().getProvider().getDefaultId(serverKey);
			String selection = cboConferencing.getText();

			// A default id of "-1" stands for no conferencing, so choosing no conferencing checks
			// the box only in that case.
			if (selection.equalsIgnoreCase(Messages.createRoomNoConferencing)) {

				if (defaultId != null && defaultId.equals("-1"))
					updateDefaultProviderButton.setSelection(true);
				else
					updateDefaultProviderButton.setSelection(false);

				return;
			}

			if (choices != null && choices.length > 0) {

				// choices and ids are parallel arrays. For example, with choices [A, B] and B as
				// the default, selecting B unchecks at i=0 and checks at i=1. A selection matching
				// no choice leaves the box unchecked.
				for (int i = 0; i < choices.length; i++) {
					String choice = choices[i];
					if (selection != null && selection.equalsIgnoreCase(choice)) {

						if (ids[i].equalsIgnoreCase(defaultId))
							updateDefaultProviderButton.setSelection(true);
						else
							updateDefaultProviderButton.setSelection(false);
						break;
					}

					else {
						updateDefaultProviderButton.setSelection(false);
					}
				}
			}

			// If same Conferencing Sametime provider is selected then check whether Default VMR and selected VMR are same.
			if (defaultId != null && defaultId.equalsIgnoreCase("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService") && selection.equalsIgnoreCase(com.ibm.collaboration.realtime.telephony.core.strings.Messages.sametime_av_conferencing_label)) {

				// For the media-server service, the box also needs the default virtual room to
				// equal vmRoomName; a null or empty default room id keeps the earlier result.
				String defaultVmrId = ConferencingDataController.getInstance().getProvider().getDefaultVMRoomId(meetingServerId);
				if (defaultVmrId != null && !defaultVmrId.isEmpty()) {
					if (defaultVmrId.equals(vmRoomName))
						updateDefaultProviderButton.setSelection(true);
					else
						updateDefaultProviderButton.setSelection(false);
				}
			}
		}
	}

	/**
	 * method to enable/disable OK button. It is disabled if input meeting name is empty
	 */
	private void prepOKButton() {
		// Names made only of whitespace keep OK disabled. Any exception is swallowed, leaving the
		// button as it was.
		try {
			boolean setOptionsOKButton = true;
			if (txtName.getText().trim().length() == 0)
				setOptionsOKButton = false;
			if (getButton(OK) != null)
				getButton(OK).setEnabled(setOptionsOKButton);
		} catch (Exception e) {
		}
	}

	/**
	 * method to load the conferencing combo box
	 */
	private void loadConfCombo() {
		// Clearing the combo also hides the room table, so a stale room list never stays visible.
		cboConferencing.removeAll();
		if (mrTable != null) {
			setVisibilityOfMRTable(false);
		}

		cboConferencing.add(Messages.createRoomNoConferencing);

		String defaultId = null;
		// Index 0 is the no-conferencing entry, so a provider match at i is selected at i + 1. For
		// example, ids [x, y] with default y select index 2; no match keeps index 0.
		int selectionIndex = 0; //default to no conferencing
		if (ConferencingDataController.getInstance().getProvider() != null) {

			String serverKey = itsServerId != null ? itsServerId : meetingServerId;
			String[] choices = ConferencingDataController.getInstance().getProvider().getChoices(serverKey);
			String[] ids = ConferencingDataController.getInstance().getProvider().getIds(serverKey);

			defaultId = ConferencingDataController.getInstance().getProvider().getDefaultId(serverKey);

			if (choices != null) {
				for (int i = 0; i < choices.length; i++) {
					String choice = choices[i];

					cboConferencing.add(choice);

					if (defaultId != null && defaultId.equals(ids[i])) {
						selectionIndex = i + 1;
					}
				}
			}
		}
		// The selection is made before the add-new entry is appended, so that entry is never the
		// initial choice.
		cboConferencing.select(selectionIndex);

		cboConferencing.add(Messages.room_editav_solution_new);

		handleConferenceChange();
	}

	/**
	 * Reacts to the conferencing choice in one of three ways: the add-new entry, the media-server
	 * conferencing label, or any other provider or no conferencing.
	 */
	private void handleConferenceChange() {
		final String selection = cboConferencing.getText();
		boolean flag = false;
		VMProvisioningManager vmprovisioningmanager = VMProvisioningManager.getInstance();
		// Maps each community id to its list of virtual rooms.
		final Map commIdToVMsMap = vmprovisioningmanager.getAllCommunityRooms();
		Set keySet = commIdToVMsMap.keySet();
		// Picking add-new reloads the list so that entry is no longer selected, then opens the
		// provider's add UI.
		if (selection.equals(Messages.room_editav_solution_new)) {
			if (mrTable != null)
				setVisibilityOfMRTable(false);
			loadConfCombo();
			handleConferenceChange();

			label.setVisible(false);

			IConferencingDataProvider conferencingDataProvider = ConferencingDataController.getInstance().getProvider();
			if (conferencingDataProvider != null) {
				conferencingDataProvider.showAddConferencingSolutionUI(getShell());
				// The items are captured before and after the reload, and the first new item is
				// taken as the added provider. For example, old [None, A, New] and new [None, A,
				// B, New] selects B and enables OK.
				String oldItems[] = cboConferencing.getItems();
				loadConfCombo();
				String newItems[] = cboConferencing.getItems();
				if (oldItems.length < newItems.length) {
					for (int i = 0; i < newItems.length; i++) {
						flag = false;

						for (int j = 0; j < oldItems.length; j++) {
							if (newItems[i].equals(oldItems[j])) {
								flag = true;
								break;
							}
						}

						if (!flag) {
							cboConferencing.select(cboConferencing.indexOf(newItems[i]));
							label.setVisible(false);
							setVisibilityOfMRTable(false);
							if (getButton(OK) != null)
								getButton(OK).setEnabled(true);
							return;
						}

					}

				}
			}
		} else if (selection.equals(com.ibm.collaboration.realtime.telephony.core.strings.Messages.sametime_av_conferencing_label)) {
			// When any community has rooms, the table is rebuilt for each community that has rooms
			// and an available VM group. It is built for strConfName2 with the policy-driven
			// header, or for tempHost2 when no server was chosen.
			if (commIdToVMsMap.size() != 0) {
				Iterator iterator1 = keySet.iterator();
				while (iterator1.hasNext()) {
					String key = (String) iterator1.next();
					if (vmprovisioningmanager.isVMGRAvailableOnCommunity(key)) {
						if (commIdToVMsMap.containsKey(key)) {
							label.setVisible(true);
							if (strConfName2 == null || !commIdToVMsMap.containsKey(key)) {
								Map<String, MeetingServerConfig> currentTableKeySet = PreferencesUtil.getServerCommunities();
								Iterator<String> iterator = currentTableKeySet.keySet().iterator();
								while (iterator.hasNext()) {
									String serverId = iterator.next();
									MeetingServerConfig meetingServerConfig = currentTableKeySet.get(serverId);
									meetingServerConfig.getHostName();
									if (meetingServerConfig.equals(PreferencesUtil.getLastActiveServerConfig())) {
										tempHost2 = meetingServerConfig.getCommunityServerId();
									}
								}
								mrTable = createMRtable(grpConferencing, tempHost2, value);

							} else {
								// The media policy attribute picks the header layout: 1 gives
								// three columns, any other value four.
								value = (Integer) MediaPolicyResolver.getInstance().getMediaPolicy(strConfName2, "av.avCapAvailableThroughSMS").getAttrValue();
								mrTable = createMRtable(grpConferencing, strConfName2, value);
							}
							Map<String, MeetingServerConfig> currentTableKeySet = PreferencesUtil.getServerCommunities();
							Iterator<String> iterator = currentTableKeySet.keySet().iterator();
							while (iterator.hasNext()) {
								String serverId = iterator.next();
								MeetingServerConfig meetingServerConfig = currentTableKeySet.get(serverId);
								meetingServerConfig.getHostName();
								meetingServerConfig.getCommunityServerId();

							}
							if (mrTable != null)
								setVisibilityOfMRTable(true);

						} else {
							setVisibilityOfMRTable(false);
						}
						continue;
					}
					// Reached only for communities whose VM group is not available; it keeps OK
					// disabled.
					if (getButton(OK) != null) {
						getButton(OK).setEnabled(false);
					}
				}
			} else {
				// With no rooms anywhere, the media-server provider for strConfName2 is checked: a
				// build version not starting with '8', such as "9.0", disables OK, while "8.5"
				// leaves it as is.
				ProviderFactory providerFactory = ProviderFactory.getInstance();
				ServiceProvider serviceProvider = providerFactory.createServiceProviderManager().getProvider("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", strConfName2);

				if (serviceProvider != null) {
					Properties props = serviceProvider.getConfigurationProperties();
					if (props != null) {
						String version = props.getProperty("MediaServerBuildVersion");
						if (version != null && version.charAt(0) != '8') {
							if (getButton(OK) != null) {
								getButton(OK).setEnabled(false);
							}
						}
					}
				}

			}
		} else {
			// For other providers or no conferencing, the table and caption are hidden and OK
			// follows the name field again.
			label.setVisible(false);
			if (mrTable != null)
				setVisibilityOfMRTable(false);
			prepOKButton();
		}
	}

	/**
	 * method to check if meeting and conferencing support video
	 */
	private boolean isAllowVideo() {
		// Video is allowed only when the choice's capabilities contain bit 8 and the provider
		// allows video for that id. For example, capabilities 12 (8 | 4) pass the mask, and 4 does
		// not. The long is cast to int, so only its low 32 bits are tested.
		boolean allowVideo = false;
		String selection = cboConferencing.getText();
		if (!selection.equals(Messages.createRoomNoConferencing)) {
			if (ConferencingDataController.getInstance().getProvider() != null) {

				String serverKey = itsServerId != null ? itsServerId : meetingServerId;

				String strData = ConferencingDataController.getInstance().getProvider().getChoicesData(serverKey, selection);
				if (strData != null) {
					// video capability bit
					int meetingVideoCapability = 8;
					long conferencingCapabilities = ConferencingDataController.getInstance().getConferencingCapabilities(strData);
					String id = ConferencingDataController.getInstance().getConferencingID(strData);
					boolean r11Available = ConferencingDataController.getInstance().getProvider().videoAllowed(serverKey, id);

					if ((meetingVideoCapability & (int) conferencingCapabilities) == meetingVideoCapability && r11Available) {
						allowVideo = true;
					}
				}
			}
		}
		return allowVideo;
	}

	/**
	 * Validates the passwords, copies the widget values into the output fields, may handle the
	 * default provider, then closes. Any failed check returns early and keeps the dialog open.
	 */
	protected void okPressed() {
		// check that the password fields match
		String strPswrd = txtPswrd.getText().trim();
		// The comparison is on trimmed text, so "pass " and "pass" count as matching.
		if (!strPswrd.equals(txtRetypePswrd.getText().trim())) {
			MessageDialog.openInformation(getShell(), Messages.errPswrdInvalidTitle, Messages.errPswrdFailureMatch);
			return;
		}

		//if there is only one server and the room does not have password, and room password is not optional, complain
		if ((PreferencesUtil.getServerCommunities().size() == 1 || shouldUseSingleServer) && strPswrd.equals("") && !policyOptionalPassword) {
			MessageDialog.openError(getShell(), Messages.MsgTitlePswrdReq, Messages.MsgPswrdReq);
			txtPswrd.setFocus();
			return;
		}

		// gather the settings and exit
		itsName = txtName.getText().trim();
		if (shouldUseSingleServer) {
			itsServer = serverText.getText();
		} else {
			itsServer = cboServer.getText();
		}
		itsPassword = txtPswrd.getText().trim();
		itsDoNotList = btnDoNotList.getSelection();
		itsConferencing = cboConferencing.getText();
		// Computed from the final combo text, so it reflects the choice at the moment OK is
		// pressed.
		meetingAllowVideo = isAllowVideo();

		//if the user checked the Managed Room checkbox
		if (shouldDisplayManagedSettings)
			enableManagedRoom = managedRoomsComposite.getManagedRoomsSelection();

		// Runs before super.okPressed, so any confirmation dialog opens while this dialog is still
		// open.
		if (shouldShowDefaultProviderButton) {
			showSetDefaultProviderDialog();
		}

		// The JFace base sets the OK return code and closes the shell, after which only the output
		// fields remain usable.
		super.okPressed();
	}

	/**
	 * Method to save/show confirmation dialog for changing default Conferencing provider
	 */
	private void showSetDefaultProviderDialog() {

		// Update default conferencing provider 
		if (shouldShowDefaultProviderButton && updateDefaultProviderButton != null) {

			// A checked box stores the choice as default at once; an unchecked box opens a dialog
			// that asks about it instead.
			if (updateDefaultProviderButton.getSelection()) {
				UpdateAVServiceProviderDialog.updateDefaultProviderInMeetingsDB(cboConferencing.getText(), getVMRoomName(), meetingServerId);

			} else {
				UpdateAVServiceProviderDialog updateAVProvider = new UpdateAVServiceProviderDialog(getShell(), cboConferencing.getText(), getVMRoomName(), meetingServerId);
				updateAVProvider.open();
			}
		}
	}

	/**
	 * Set whether password is optional
	 * @param isOptional false if required
	 */
	public void setPolicyPassword(boolean isOptional) {
		// Must be called before open; both the label text and the okPressed check read it.
		policyOptionalPassword = isOptional;
	}

	/**
	 * Set whether managed room is Mandatory
	 * @param isMandatory true if required
	 */
	public void setManagedRoomMandatory(boolean isMandatory) {
		// Passed to the managed-room composite only when that composite is created, so it must be
		// set before open.
		managedRoomsMandatory = isMandatory;
	}

	/**
	 * Set whether hidden room is true, false OR Mandatory.
	 * @param hiddenRooms mandatory
	 */
	public void setEnforceHiddenRooms(int hiddenRooms) {
		// Read once while the checkbox is built; see createDialogArea for the meaning of 0, 1 and
		// 2.
		enforceHiddenRooms = hiddenRooms;
	}

	/**
	 * Get the name of the room entered by the user
	 * @return name of the room
	 */
	public String getName() {
		return itsName;
	}

	/**
	 * Get the password of the room entered by the user
	 * @return password of the room
	 */
	public String getPassword() {
		return itsPassword;
	}

	/**
 	 * Get the hidden/not selection of the room
	 * @return value of the selection; true means do not list is selected
	 */
	public boolean isDoNotList() {
		return itsDoNotList;
	}

	/**
	 * Get the server
	 * @return display text of the meeting server selected by the user
	 */
	public String getServer() {
		return itsServer;
	}

	/**
	 * get the Conferencing selection 
	 * @return Conferencing selection text of the room, empty if no conferencing
	 */
	public String getConferencing() {
		// Returns null before OK is pressed and "" when no conferencing was chosen; any other
		// value is the combo text.
		if (itsConferencing == null)
			return null;
		if (itsConferencing.equals(Messages.createRoomNoConferencing)) {
			return "";
		} else {
			return itsConferencing;
		}
	}

	/**
	 * does this meeting allow video captures?
	 * @return true, if video is allowed
	 */
	public boolean isMeetingAllowVideo() {
		return meetingAllowVideo;
	}

	/**
	 * does this meeting is a managed room?
	 * @return true, if managed room is allowed
	 */
	public boolean isRoomManagedAccess() {
		return enableManagedRoom;
	}

	/**
	 * Overwritten by okPressed, which recomputes the value from the conferencing choice.
	 */
	public void setIsMeetingAllowVideo(boolean allowVideo) {
		meetingAllowVideo = allowVideo;
	}

	/**
	 * Fallback server key for provider lookups when no itsServerId was chosen; it also keys the
	 * default room id.
	 */
	public void setMeetingServerId(String serverId) {
		meetingServerId = serverId;
	}

	// customize the button text for the create button
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Button btn = super.createButton(parent, id, label, defaultButton);
		// Only the OK button is relabeled; its id and behavior stay the same.
		if (id == IDialogConstants.OK_ID) {
			btn.setText(com.ibm.rtc.meetings.ui.strings.Messages.action_save);
		}
		return btn;
	}

	/**
	 * inner class: used to limit the UTF-8 byte length of input fields
	 */
	private class LengthVerifier implements VerifyListener {
		/**
		 * Builds the text the edit would produce by splicing e.text over the range from e.start to
		 * e.end, then vetoes the edit if that text exceeds 128 UTF-8 bytes. For example, "abc"
		 * with start 1, end 2 and text "XY" gives "aXYc".
		 */
		public void verifyText(VerifyEvent e) {
			Text control = (Text) e.widget;
			String currentControlContent = control.getText();
			String proposedResultingContent = currentControlContent.substring(0, e.start) + e.text + currentControlContent.substring(e.end);
			try {
				byte[] byteArr = proposedResultingContent.getBytes("UTF-8");
				if (byteArr.length > MAXIMUM_FIELD_LENGTH) {
					e.doit = false;
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Method to create the Managed Rooms table
	 * @param parent parent composite of the table
	 * @param strName community id whose rooms are listed
	 * @param value decides the column headers
	 * @return the table
	 */
	private Table createMRtable(Composite parent, String strName, int value) {
		// The first call creates the table and its headers. Later calls keep the headers and
		// dispose every row, with its editor and radio, before refilling it with the rooms of
		// community strName.
		String columnHeaders[];

		PreferencesUtil.getServerCommunities();
		CommunityUtil.getAllCommunities();

		if (mrTable == null) {
			table = new Table(parent, 68125);
			table.setLinesVisible(true);
			table.setSize(100, 100);
			TableColumn column;
			// value 1 gives three headers; any other value gives four, including the name column.
			if (value == 1) {
				columnHeaders = new String[] { "", Messages.conf_rooms_video_optimization, Messages.conf_rooms_conf_line_rate };
			} else {
				columnHeaders = new String[] { "", Messages.viewRecordingsDialog_nameHeader, Messages.conf_rooms_video_optimization, Messages.conf_rooms_conf_line_rate };
			}
			for (int i = 0; i < columnHeaders.length; i++) {
				column = new TableColumn(table, SWT.NONE);
				column.setText(columnHeaders[i]);
			}

			table.setHeaderVisible(true);
			table.getColumns();
		} else {

			// Each row's editor, its map entry and the radio stored as its data are disposed
			// together, so no orphaned radio buttons stay on the table.
			TableItem[] tmpItems = table.getItems();
			for (TableItem item : tmpItems) {
				if (item != null) {
					TableEditor oldEditor = (TableEditor) item.getData("editor");
					if (oldEditor != null)
						oldEditor.dispose();
					roomId.remove(item);
					((Button) item.getData()).dispose();
					item.dispose();
				}
			}
		}

		TableLayout tableLayout = new TableLayout();
		tableLayout.addColumnData(new ColumnWeightData(10, true));
		tableLayout.addColumnData(new ColumnWeightData(25, true));
		tableLayout.addColumnData(new ColumnWeightData(30, true));
		tableLayout.addColumnData(new ColumnWeightData(35, true));
		table.setLayout(tableLayout);

		VMProvisioningManager vmprovisioningmanager = VMProvisioningManager.getInstance();

		final Map commIdToVMsMap = vmprovisioningmanager.getAllCommunityRooms();
		List vmRooms = null;
		List vmRooms_MRTable = (List) commIdToVMsMap.get(strName);

		if (strName != null && strName.trim().length() > 0) // strName contains communityId
			vmRooms = (List) commIdToVMsMap.get(strName);
		else
			vmRooms = (List) commIdToVMsMap.get(strName);

		int nLen = 0;
		if (vmRooms != null)
			nLen = vmRooms.size();

		int nCtr = 0;
		int commRoomsboolHasNext = 0;
		// Rows at indexes below the current item count are reused; any further row is created with
		// a check style.
		int nItemCount = table.getItemCount();
		if (vmRooms != null && vmRooms.size() != 0) {
			for (Iterator<VMRoom> it = vmRooms.iterator(); it.hasNext();) {
				VMRoom room = it.next();
				int nTotal = vmRooms.size();
				String roomName = room.getName();
				Properties roomData = room.getProperties();
				TableItem row = null;
				if (nCtr >= nItemCount) {
					row = new TableItem(table, SWT.CHECK);
				} else {
					row = table.getItem(nCtr);
				}
				row.setText(1, roomName);
				nCtr++;

				// Values are cut from the Properties string form. For example, "{x=1, y=2}" gives
				// "1" from the first '=' up to the first ',', and "2" from the last '=' up to '}'.
				String roomData1 = roomData.toString();
				String roomData2 = roomData.toString();
				roomData1 = roomData1.substring(roomData1.indexOf("=") + 1, roomData1.indexOf(","));
				roomData2 = roomData2.substring(roomData2.lastIndexOf("=") + 1, roomData2.lastIndexOf("}"));
				String ssoId = room.getId();
				if (value == 1) {
					row.setText(2, roomData1);
				} else {
					row.setText(2, roomData1);
					row.setText(3, roomData2);
				}

				roomId.put(row, ssoId);

				// Each row gets its own radio button, placed in column 0 by a TableEditor. Both
				// the radio and the editor are stored on the row so the next rebuild can dispose
				// them.
				Button radio = new Button(table, SWT.RADIO);
				radio.pack();

				row.setData(radio);

				TableEditor editor = new TableEditor(table);

				editor.minimumWidth = radio.getSize().x;
				editor.setEditor(radio, row, 0);
				row.setData("editor", editor);
				// nCtr was already incremented, so nCtr - 1 is this row's index; the listener uses
				// it to find the row.
				radio.setData(nCtr - 1);

				// The first row becomes the default, taking vmRoomName from it and communityId
				// from the last active config. It stays selected unless a non-empty default room
				// id names a different room.
				if (commRoomsboolHasNext == 0) { // set first element in table as default
					tempActiveConfig = PreferencesUtil.getLastActiveServerConfig();
					tempHost = tempActiveConfig.getCommunityServerId();
					TableItem item = mrTable.getItem(nCtr - 1);
					vmRoomName = roomId.get(item);
					communityId = tempHost;
					radio.setSelection(true);

					// If same Conferencing Sametime provider is selected then check whether Default VMR and selected VMR are same.
					String defaultVmrId = ConferencingDataController.getInstance().getProvider().getDefaultVMRoomId(meetingServerId);
					if (defaultVmrId != null && !defaultVmrId.isEmpty()) {
						if (!defaultVmrId.equals(vmRoomName))
							radio.setSelection(false);
					}

					commRoomsboolHasNext++;
				}
				// The row whose room id equals the provider's default room is selected and becomes
				// vmRoomName, so the default room wins over the first-row default.
				if (isVMRoomIdSameAsDefault(roomId.get(mrTable.getItem(nCtr - 1)))) {
					TableItem item = mrTable.getItem(nCtr - 1);
					vmRoomName = roomId.get(item);
					radio.setSelection(true);
				}

				radio.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						// SWT radio buttons also fire for the button losing selection; those
						// events are ignored.
						if (!((Button) e.getSource()).getSelection())
							return;
						int row = (Integer) ((Button) e.getSource()).getData();
						mrTable.setSelection(row);
						TableItem item = mrTable.getItem(row);
						vmRoomName = roomId.get(item);
						// A room picked by the user takes its community id from strConfName2, or from
						// the table's community when no server was chosen. The first-row default
						// above takes it from the last active server config.
						communityId = strConfName2 != null ? strConfName2 : tempHost2;
						// Re-evaluates whether the picked room matches the default, so the
						// default-provider checkbox follows the radio choice.
						handleCheckUnCheckOfDefaulProviderButton();
					}

					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

			}

		}

		// The table is always returned hidden; callers show it through setVisibilityOfMRTable.
		table.setVisible(false);

		return table;
	}

	public String getCommunityId() {
		return communityId;
	}

	/**
	 * Holds the room id from roomId for the picked row, not a display name.
	 */
	public String getVMRoomName() {
		return vmRoomName;
	}

	/**
	 * Returns true only when the provider's default room id for meetingServerId is non-empty and
	 * equals the argument.
	 */
	public boolean isVMRoomIdSameAsDefault(String currentVMRoomId) {
		String defaultVmrId = ConferencingDataController.getInstance().getProvider().getDefaultVMRoomId(meetingServerId);
		if (defaultVmrId != null && !defaultVmrId.isEmpty()) {
			if (defaultVmrId.equals(currentVMRoomId))
				return true;
		}

		return false;
	}
}
