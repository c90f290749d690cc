/*
 * Builds an SWT form for one meeting server's settings: an identity group choosing between a
 * community from the combo and manually entered credentials, and a connection group choosing
 * direct connection or reverse proxy, with protocol, host, port and optional forward proxy fields,
 * plus a SmartCloud checkbox when a preference turns it on. The constructor builds every widget;
 * callers then fill them either with setDefaults or from a MeetingServerConfig with
 * configureServer, and read them back with isValid and getServerConfiguration, which returns a
 * string map. The private handle methods keep dependent fields enabled or disabled in step with
 * each radio and checkbox. The connection handlers and key listeners on the host and URL fields
 * report whether the active address field is filled in to the one listener set through
 * addValidationListener.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.ui.util.HostnameUtil;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.ui.dialogs.LoginDialog;
import com.ibm.rtc.meetings.util.MeetingServerConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Widget fields are public, so a caller can read or change them directly; doing so skips the
 * handle methods that keep dependent fields' enabled state consistent with the selections.
 */
public class ServerDetailsComposite extends Composite{

	/**
	 * Indent for the labels under each radio or checkbox, and also added to the measured label
	 * width to find where the second column of inputs starts.
	 */
	private static final int GROUP_FIRST_COLUMN_INDENT = 20;
	private final static int GROUP_SECOND_COLUMN_MIN_INDENT = 200;
	private final static int GROUP_SPACING = 8;		/* spacing between rows in a group */
	private final static int GROUP_MARGIN_LEFT_RIGHT = 4;	/* margin at left & right edges */
	private final static int GROUP_MARGIN_TOP_BOTTOM = 8;	/* margin at top & bottom edges */
	
	/**
	 * Fixed width hint for each text field; the fields are attached only on their left edge, so
	 * this width, not the group width, decides their size.
	 */
	private final static int TEXT_FIELD_WIDTH = 240;
	
	
	/* Widgets used in this composite */
	public Button selectCommunityServer = null;
	public Button enterCredentialsButton = null;
	public Combo communityServersListBox = null;
	public Text userNameText = null;
	public Text passwordText = null;
	public Button directConnectionButton = null;
	public Button reverseProxyButton = null;
	public Button forwardProxyButton = null;
	public Button useHttpButton = null;
	public Button useHttpsButton = null;
	public Text hostServerText = null;
	public Text serverPortText = null;
	public Text reverseProxyUrlText = null;
	public Text reverseProxyUserNameText = null;
	public Text reverseProxyPasswordText = null;
	public Text forwardProxyServerText = null;
	public Text forwardProxyPortText = null;
	public Text forwardProxyUserNameText = null;
	public Text forwardProxyPasswordText = null;
	/**
	 * Holds a single listener: addValidationListener replaces any earlier one, and while this is
	 * null checkValidation still computes its result but tells no one.
	 */
	private Listener validationSelectionListener = null;
	
	/**
	 * Copied from the config in configureServer and written back only when not null, so a
	 * composite filled by setDefaults alone yields a map with no server id.
	 */
	private String meetingServerId = null;
	/**
	 * Created only when isSmartCloudEnabled is true and otherwise left null; every use in this
	 * class is guarded by that flag or by a null check.
	 */
	private Button isSmartcloudServerButton = null;
	/**
	 * Read once in the constructor, so changing the preference later has no effect on a composite
	 * that already exists.
	 */
	private boolean isSmartCloudEnabled = false;
	
	public ServerDetailsComposite(Composite parent, int style) {
		super(parent, style);
		
		// The SmartCloud feature can be enabled/disabled by the 'displaySmartCloudUI' preference setting
		isSmartCloudEnabled = MeetingsPlugin.getDefault().getPrefAsBoolean("displaySmartCloudUI");
	
		// The composite's own FormLayout: top margin is 4 + 8 = 12 pixels, and the spacing between
		// attached controls reuses the left/right margin value of 4.
		FormLayout layout = new FormLayout();
		layout.marginWidth = GROUP_MARGIN_LEFT_RIGHT;
		layout.marginTop = GROUP_MARGIN_LEFT_RIGHT + 8;
		layout.spacing = GROUP_MARGIN_LEFT_RIGHT;
		setLayout(layout);
		
		// Runs last because it reads isSmartCloudEnabled, set above, to decide whether to build
		// the SmartCloud checkbox at all.
		createUI();	
					
	}
	
	/**
	 * Selects direct connection, HTTP and community credentials, then calls each handler with the
	 * matching flag so the dependent fields' enabled states follow; nothing here touches the
	 * SmartCloud checkbox.
	 */
	public void setDefaults () {
		directConnectionButton.setSelection(true);
		useHttpButton.setSelection(true);
		selectCommunityServer.setSelection(true);
		// Picks the first community; when CommunityUtil returned no communities the combo is empty
		// and SWT ignores the out-of-range index, leaving nothing selected.
		communityServersListBox.select(0);
		reverseProxyButton.setSelection(false);
		// The two credential handlers set the same three controls to the same values here (combo
		// enabled, name and password disabled), and so do the two connection handlers (host, port
		// and protocol enabled, reverse proxy fields disabled). Each connection handler also fires
		// checkValidation, so a registered listener is told twice, with false if the host field is
		// still empty.
		handleSelectCommunitySelected(true);
		handleEnterCredentialsSelected(false);
		handleDirectConnectionPressed(true);
		handleReverseProxySelected(false);
		handleForwardProxyPressed(false);
		
		// Port 80 goes with the HTTP selection made above; handleSmartCloudSelected writes 443
		// instead when HTTPS is forced.
		serverPortText.setText("80");
	}
	


	/**
	 * Configure this individual page based on the provided server managed configuration settings.
	 * @param config
	 */
	public void configureServer(MeetingServerConfig config) {
		// Fills the form from the config in a fixed order: SmartCloud first, then selections and
		// text, then managed-store locks, then the handlers, then the locks again. The id is kept
		// so getServerConfiguration can write it back.
		meetingServerId = config.getMeetingServerId();

		// The checkbox is only ever set to true here, never cleared; a composite that is reused
		// keeps an earlier tick.
		if (isSmartCloudEnabled && config.isSmartcloudMeetingServer()) {
			isSmartcloudServerButton.setSelection(true);
		}
		
		if (isSmartCloudEnabled) {
			// Forces or frees the protocol, port and connection controls from the checkbox state,
			// but the selections it makes are then overwritten below by the config's connection
			// type, protocol flags and port; only the later SmartCloud block disables protocol and
			// port again.
			handleSmartCloudSelected(); // Tweak the UI so that it is in accordance with the Smart Cloud selection
		}
		
		
		selectCommunityServer.setSelection(config.useCommunityCredentials());
		communityServersListBox.setEnabled(config.useCommunityCredentials());
		
		// A null host name leaves the combo selection as it was; a name not found among the items
		// falls back to the first item, which does nothing on an empty combo. With duplicate
		// hosts, indexOf finds the first.
		if (config.getCommunityServerHostName() != null)
		{
			int communityServerIndex = communityServersListBox.indexOf(config.getCommunityServerHostName());
			if (communityServerIndex != -1)
				communityServersListBox.select(communityServerIndex);
			else
				communityServersListBox.select(0);
		}
		enterCredentialsButton.setSelection(config.useCustomCredentials());
		
		// Credentials are loaded and their fields enabled only when the config uses custom
		// credentials; a null value leaves the field's current text in place.
		if (config.useCustomCredentials()) {
			userNameText.setEnabled(true);
			if (config.getLoginUserName() != null) 
				userNameText.setText(config.getLoginUserName());
			
			passwordText.setEnabled(true);
			if (config.getPassword() != null) 
				passwordText.setText(config.getPassword());
		} 
		
		// Any non-zero connection type is read as reverse proxy and zero as direct, matching the 1
		// or 0 that getServerConfiguration writes.
		if (config.getConnectionType() != 0) {
			directConnectionButton.setSelection(false);
			reverseProxyButton.setSelection(true);
		} else { // default
			directConnectionButton.setSelection(true);
			reverseProxyButton.setSelection(false);
		}

		useHttpButton.setSelection(config.isUsingHTTP());
		useHttpsButton.setSelection(config.isUsingSSL());
		
		// In reverse proxy mode host and port are disabled and not loaded, so they keep their
		// current text (empty on a new composite), and getServerConfiguration still writes that
		// text out.
		if (!directConnectionButton.getSelection()) 
			hostServerText.setEnabled(false);
		else 
			if (config.getHostName() != null) 
				hostServerText.setText(config.getHostName());
		
		if (!directConnectionButton.getSelection()) 
			serverPortText.setEnabled(false);
		else 
			if (config.getMeetingServerPort() != null) 
				serverPortText.setText(config.getMeetingServerPort());
		
		
		// Reverse proxy URL, user name and password are loaded only when reverse proxy is
		// selected; otherwise they are just disabled.
		if (!reverseProxyButton.getSelection()) {
			reverseProxyUrlText.setEnabled(false);
			reverseProxyUserNameText.setEnabled(false);
			reverseProxyPasswordText.setEnabled(false);
		} else {
			if (config.getReverseProxyBaseUrl() != null) 
				reverseProxyUrlText.setText(config.getReverseProxyBaseUrl());
			
			if (config.getReverseProxyUserName() != null) 
				reverseProxyUserNameText.setText(config.getReverseProxyUserName());
			
			if (config.getReverseProxyPassword() != null) 
				reverseProxyPasswordText.setText(config.getReverseProxyPassword());
		}
		
		// The forward proxy checkbox follows the config flag, and its four fields are loaded only
		// when it is ticked.
		forwardProxyButton.setSelection(config.isUsingHTTPProxy());
		
		if (!forwardProxyButton.getSelection()){
			forwardProxyServerText.setEnabled(false);
			forwardProxyPortText.setEnabled(false);	
			forwardProxyUserNameText.setEnabled(false);	
			forwardProxyPasswordText.setEnabled(false);
		} else {
			if (config.getProxyServerName() != null) 
				forwardProxyServerText.setText(config.getProxyServerName());
			
			if (config.getProxyServerPort() != null) 
				forwardProxyPortText.setText(config.getProxyServerPort());

			if (config.getProxyServerUserName() != null) 
				forwardProxyUserNameText.setText(config.getProxyServerUserName());
			
			if (config.getProxyServerPassword() != null) 
				forwardProxyPasswordText.setText(config.getProxyServerPassword());
		}

		// For a managed server each control's enabled state is taken from whether the managed
		// preference store marks the matching key as editable.
		if (config.isManagedServer()) {
			boolean editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("useCommunityCredentials");
			selectCommunityServer.setEnabled(editable);
			
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("communityServerName");
			communityServersListBox.setEnabled(editable);
			
			// The manual credential controls are disabled only when the key is locked and the
			// config uses community credentials. Example: isEditable false and
			// useCommunityCredentials true give false, so all three are disabled; if either is
			// otherwise, they keep the state set above.
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("useCommunityCredentials");
			if (!editable) 
				editable = editable || !config.useCommunityCredentials();

			if (!editable) {
				enterCredentialsButton.setEnabled(editable);
				userNameText.setEnabled(editable);
				passwordText.setEnabled(editable);
			}
					
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("connectionType");
			directConnectionButton.setEnabled(editable);
			
			// Both protocol radios follow the single useHTTP key, so they lock or unlock together.
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("useHTTP");
			useHttpButton.setEnabled(editable);
			
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("useHTTP");
			useHttpsButton.setEnabled(editable);
			
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("serverName");	
			hostServerText.setEnabled(editable);
			
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("serverPort");	
			serverPortText.setEnabled(editable);
			
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("connectionType");
			reverseProxyButton.setEnabled(editable);
			
			if (isSmartCloudEnabled) {
				editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("isSmartCloud");
				isSmartcloudServerButton.setEnabled(editable);
			}

			// The URL field's editability is checked only for connection type exactly 1; the
			// handler calls further down set this field again from the reverse proxy selection.
			if (config.getConnectionType() == 1) {
				editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("reverseProxyUrl");
				reverseProxyUrlText.setEnabled(editable);
			} else {
				reverseProxyUrlText.setEnabled(false);
			}

			// With a forward proxy in use, the checkbox follows useHTTPProxy and host and port
			// follow proxyServerName; without one, host and port follow useHTTPProxy. The proxy
			// user and password fields are not touched in either branch.
			if (config.isUsingHTTPProxy()) {
				editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("useHTTPProxy");
				forwardProxyButton.setEnabled(editable);
				
				editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("proxyServerName");	
				forwardProxyServerText.setEnabled(editable);		
				forwardProxyPortText.setEnabled(editable);
			} else {
				boolean doesPreferenceForceProxy = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("useHTTPProxy");
				forwardProxyServerText.setEnabled(doesPreferenceForceProxy);
				forwardProxyPortText.setEnabled(doesPreferenceForceProxy);
			}
			
			// Runs after the isSmartCloud key check above, so for any managed server the checkbox
			// ends up disabled whatever that key said.
			if( isSmartcloudServerButton != null )
			  isSmartcloudServerButton.setEnabled(false);
		}

		// These handlers run after the managed-server block and set the enabled state of the same
		// controls from the current selections; the SmartCloud and managed locks are applied
		// again below them. Each
		// connection handler sets the full set of host, port, protocol and reverse proxy fields,
		// so the last call decides where they overlap.
		handleSelectCommunitySelected(selectCommunityServer.getSelection());
		// With community true and custom false the net result is combo enabled, name and password
		// disabled. The direct and reverse handlers that follow each fire checkValidation, so the
		// listener hears about the loaded host or URL twice.
		handleEnterCredentialsSelected(enterCredentialsButton.getSelection());
		handleDirectConnectionPressed(directConnectionButton.getSelection());
		handleReverseProxySelected(reverseProxyButton.getSelection());
		// Enables all four forward proxy fields from the checkbox alone, replacing the
		// managed-store result for proxy host and port; the reapplied locks below cover only
		// protocol, host and port.
		handleForwardProxyPressed(forwardProxyButton.getSelection());
		
		// Needed again because the direct connection handler has just re-enabled protocol and
		// port; the port text loaded from the config stays as it is.
		if (isSmartCloudEnabled && isSmartcloudServerButton.getSelection()) {
			useHttpButton.setEnabled(false);
			useHttpsButton.setEnabled(false);
			serverPortText.setEnabled(false);
		}
		
		// Each control is ANDed with its key, so a key can only disable, never re-enable. Example:
		// with reverse proxy selected the handler has disabled the host field, and it stays
		// disabled even when serverName is editable.
		if (config.isManagedServer()) {
			boolean editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("useHTTP");
			useHttpButton.setEnabled(useHttpButton.getEnabled() && editable);
			useHttpsButton.setEnabled(useHttpsButton.getEnabled() && editable);
			
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("serverName");
			hostServerText.setEnabled(hostServerText.getEnabled() && editable);
			
			editable = MeetingsPlugin.getDefault().getManagedPreferenceStore().isEditable("serverPort");
			serverPortText.setEnabled(serverPortText.getEnabled() && editable);
		}
		
		// Disables every direct child of this composite: the intro label, the SmartCloud checkbox
		// if present, and both groups. Widgets inside a disabled group keep their own enabled
		// flags but cannot take input while the group is disabled.
		if (config.isServerLocked()) {
			Control[] children = getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].setEnabled(false);
			}
		}
	}
	
	/**
	 * Stores the listener that checkValidation calls with a Boolean in event.data; passing null
	 * stops the notifications, since checkValidation tests for null.
	 */
	public void addValidationListener(Listener validationSelectionListener) {
		this.validationSelectionListener = validationSelectionListener;
	}
	
	/**
	 * Runs its checks in order and stops at the first failure, moving focus to the bad field;
	 * returning true means every check that applies to the current selections passed.
	 */
	public boolean isValid(){
		// username
		if (enterCredentialsButton.getSelection()) {
			String userNameValue = userNameText.getText().trim();
			// Only a non-empty user name entered in manual mode is checked; an empty one passes
			// this step, and the verdict comes from LoginDialog.validateUserName.
			if ((userNameValue.length()>0)  && (!LoginDialog.validateUserName(getShell(), userNameValue))){
				userNameText.setFocus();
				return false;
			}	
		}
		
		if (directConnectionButton.getSelection()) {
			// server port
			boolean duffPort;
			// The only test is that Integer.parseInt accepts the trimmed text: "443" passes, while
			// "" or "44a" fail. The error wording depends on the protocol: HTTP selected shows the
			// plain port message, otherwise the SSL port message.
			String serverPortValue = serverPortText.getText().trim();
			try {
				Integer.parseInt(serverPortValue);
				duffPort = false;
			}
			catch (NumberFormatException e) {
				duffPort = true;
			}
			if (duffPort) {
				if (useHttpButton.getSelection()) {
					MessageDialog.openError(getShell(), Messages.errIncorrectPortTitle, Messages.errIncorrectPortMessage);
				} else {
					MessageDialog.openError(getShell(), Messages.errIncorrectSSLPortTitle, Messages.errIncorrectSSLPortMessage);
				}
				// Clears the rejected port before focusing it, so the user starts from an empty
				// field.
				serverPortText.setText("");
				serverPortText.setFocus();
				return false;
			}
		}
		
		// server name
		if (directConnectionButton.getSelection()) {
			// The host is checked only in direct mode; in reverse proxy mode isValid checks
			// neither port nor host, and the URL is not checked here.
			String hostNameValue = hostServerText.getText().trim();
			if (!HostnameUtil.validateHostname(hostNameValue)){
				hostServerText.setFocus();
				return false;
			}
		}
		
		return true;		
	}
	
	/**
	 * Collects the settings entered in this composite into a Map of Strings for saving.
	 *
	 */
	public Map<String, String> getServerConfiguration() {
		// A LinkedHashMap keeps keys in the order they are put. Every key is written on each call
		// except the server id, the community name and the manual user name and password, which
		// depend on state.
		Map<String, String> settings = new LinkedHashMap<String, String>();

		if (meetingServerId != null) settings.put("meetings.serverId", meetingServerId);
		
		// Main Server Block
		settings.put("useCommunityServer", String.valueOf(selectCommunityServer.getSelection())); // stores the community server radio button selection as a boolean		
		// For a read-only combo the text is the selected item, so this is empty when no community
		// is selected.
		if (selectCommunityServer.getSelection()) 
			settings.put("communityServerName", communityServersListBox.getText());	// store the selected community server		
		settings.put("useCustomCredentials", String.valueOf(enterCredentialsButton.getSelection())); 	// stores the enter credentials radio button selection as a boolean		
		// Whether the user name and password are written depends on the community radio, not on
		// the manual credentials radio; the values go in as typed, without trimming.
		if(!selectCommunityServer.getSelection()) {
			settings.put("meetings.username", userNameText.getText());
			settings.put("meetings.password", passwordText.getText());
		}

		int connectionType;  // stores the radio button selection for Direct Connection or Reverse Proxy Connection
		// One for reverse proxy, otherwise zero, matching how configureServer reads the value
		// back.
		if(reverseProxyButton.getSelection()) {
			connectionType=1;
		} else { // default to direct
			connectionType=0;
		}
		// Host and port are written in both connection modes, even when their fields are disabled.
		settings.put("meetings.serverName", hostServerText.getText().trim());	// stores the Host Name / IP address of the server
		settings.put("meetings.serverPort", serverPortText.getText().trim());	// stores the meeting server port
		settings.put("meetings.http", String.valueOf(useHttpButton.getSelection()));	// stores the radio button selection for "Use HTTP" as a boolean
		settings.put("meetings.useSSLforLogin", String.valueOf(useHttpsButton.getSelection()));	// stores the radio button selection for "Use HTTPS" as a boolean
			
		settings.put("useHttpProxy", String.valueOf(forwardProxyButton.getSelection()));	// stores the forward proxy check box selection as a boolean	
		settings.put("serverConnectionType", String.valueOf(connectionType));	// store the server connection type as an int
		// Reverse and forward proxy values are written whatever the connection radio and checkbox
		// say; the two passwords and the proxy port are not trimmed, the other values are.
		settings.put("reverseProxyBaseURL", reverseProxyUrlText.getText().trim());
		settings.put("reverseProxyUserName", reverseProxyUserNameText.getText().trim());
		settings.put("broadcastToolsPasswordReverse", reverseProxyPasswordText.getText());
		settings.put("proxyHost", forwardProxyServerText.getText().trim());
		settings.put("proxyPort", forwardProxyPortText.getText());
		settings.put("proxyUserName", forwardProxyUserNameText.getText().trim());
		settings.put("broadcastToolsPasswordProxy", forwardProxyPasswordText.getText());
		
		// The isSmartCloud key is always present, and is false whenever the feature is switched
		// off.
		if( isSmartCloudEnabled ) {
			settings.put("isSmartCloud", String.valueOf(isSmartcloudServerButton.getSelection()));
		} else {
			settings.put("isSmartCloud", String.valueOf(false));
		}
		
		return settings;
	}

	/**
	 * Builds the controls top to bottom: intro label, optional SmartCloud checkbox, identity group
	 * and connection group. Each is attached below the previous one, and all are children of this
	 * composite, as FormAttachment to a control requires.
	 */
	private void createUI() {
		Label introLabel = new Label(this, SWT.LEFT|SWT.WRAP);
		introLabel.setText(Messages.addServerIntroLabel);
		
		if(isSmartCloudEnabled) {
  		isSmartcloudServerButton = new Button(this, SWT.CHECK);
  		isSmartcloudServerButton.setText(Messages.isSmartCloudButtonLabel);
  		// Ticking or clearing the box by hand goes through the same handler that configureServer
  		// calls.
  		isSmartcloudServerButton.addSelectionListener(new SelectionAdapter() {
  			public void widgetSelected(SelectionEvent e){
  				handleSmartCloudSelected();
  			}
  		});
    }
		
		Group group1 = createIdentityGroup();
		Group group2 = createConnectionSettingsGroup();
		
		// The intro label spans the full width, from 0% to 100%, and the WRAP style lets its text
		// break across lines.
		FormData introLabelData = new FormData();
		introLabelData.top = new FormAttachment(0,0);
		introLabelData.left = new FormAttachment(0,0);
		introLabelData.right = new FormAttachment(100,0);
		introLabel.setLayoutData(introLabelData);
		
		if(isSmartCloudEnabled) {
  		FormData isSmartCloudButtonData = new FormData();
  		isSmartCloudButtonData.top = new FormAttachment(introLabel,(GROUP_SPACING/4));
  		isSmartCloudButtonData.left = new FormAttachment(0,0);
  		isSmartCloudButtonData.right = new FormAttachment(100,0);
  		isSmartcloudServerButton.setLayoutData(isSmartCloudButtonData);
    }
		
		FormData group1Data = new FormData();
		group1Data.left = new FormAttachment(0,0);
		group1Data.right = new FormAttachment(100,0);
		if(isSmartCloudEnabled) {
		  // The identity group hangs below the checkbox when it exists, otherwise below the intro
		  // label. The offset is 8 / 4 = 2 pixels on top of the layout's 4-pixel spacing.
		  group1Data.top = new FormAttachment(isSmartcloudServerButton,(GROUP_SPACING/4));
    } else {
      group1Data.top = new FormAttachment(introLabel,(GROUP_SPACING/4));
    }
		group1.setLayoutData(group1Data);

		FormData group2Data = new FormData();
		group2Data.left = new FormAttachment(0,0);
		group2Data.right = new FormAttachment(100,0);
		// Offset 0, so only the layout spacing of 4 pixels separates the two groups.
		group2Data.top = new FormAttachment(group1, 0);
		group2.setLayoutData(group2Data);
	}

	/**
	 * Builds the credential choice. Widgets are created in a different order from their row
	 * numbers; the form attachments, not creation order, place them. Both radios share this group
	 * as parent, so SWT makes them exclusive when clicked and sends a selection event to both,
	 * each handler getting its own radio's true or false.
	 */
	private Group createIdentityGroup(){
		Group identityGroup = new Group(this,SWT.NONE);
		identityGroup.setText(Messages.identityGroupLabel);
	
		/* Row 1: Use a community as my server */
		selectCommunityServer = new Button(identityGroup, SWT.RADIO);
		selectCommunityServer.setText(Messages.serverCommunityLabelRB);
		selectCommunityServer.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected (SelectionEvent e){
				handleSelectCommunitySelected(selectCommunityServer.getSelection());
		
			}
			
		});
		
		/* Row 4: Enter my credentials manually */
		enterCredentialsButton = new Button(identityGroup, SWT.RADIO);
		enterCredentialsButton.setText(Messages.enterCredentialsLabel);
		enterCredentialsButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected (SelectionEvent e){
				handleEnterCredentialsSelected(enterCredentialsButton.getSelection());
			}
			
		});
	
		/* Row 2 - community server label - indent from radio */
		Label communityServerName = new Label(identityGroup, SWT.LEFT);
		communityServerName.setText(Messages.serverCommunityLabel);
	
		/* Row 3: community server list */
		communityServersListBox = new Combo(identityGroup, SWT.READ_ONLY);
		// Filled right after the combo is created so that configureServer's indexOf and
		// setDefaults' select(0) see the items.
		populateCommunityServersListBox();
		
		/* Row 5 - username - indent from radio */
		Label svrProxyUserLabel = new Label(identityGroup, SWT.NONE);
		svrProxyUserLabel.setText(Messages.svrProxyUser);
		userNameText = new Text(identityGroup, SWT.BORDER);		
		
		/* Row 6 - password - indent from radio */
		Label svrProxyPswrdLabel = new Label(identityGroup, SWT.NONE);
		svrProxyPswrdLabel.setText(Messages.svrProxyPswrd);
		passwordText = new Text(identityGroup, SWT.BORDER | SWT.PASSWORD);
		
		/* calculate the widest label */
		int labelColumnWidth = calculateMinColumnWidth(new String[]{Messages.serverCommunityLabel,Messages.svrProxyUser,Messages.svrProxyPswrd}, 180);
		labelColumnWidth = labelColumnWidth + GROUP_FIRST_COLUMN_INDENT;
		
		
  		/* 
  		 * OK, here is the layout
  		 */
  
  		FormLayout layout = new FormLayout();
  		// The group's own margins are set directly; spacing 8 separates each row from the control
  		// it is attached to.
  		layout.marginLeft = 4;
  		layout.marginRight = 4;
  		layout.marginTop = 8;
  		layout.marginBottom = 8;
  		layout.spacing = GROUP_SPACING;
  		identityGroup.setLayout(layout);
  		
  		/* Layout row 1,2,3 */
  		FormData selectCommunityServerData = new FormData();
  		selectCommunityServerData.top = new FormAttachment(0,0);
  		selectCommunityServerData.left = new FormAttachment(0,0);
  		selectCommunityServer.setLayoutData(selectCommunityServerData);
  
  		FormData communityServerNameData = new FormData();
  		communityServerNameData.top = new FormAttachment(selectCommunityServer,0);
  		communityServerNameData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
  		// The label's right edge is bound to the combo's left edge, so a long label cannot run
  		// under the combo.
  		communityServerNameData.right = new FormAttachment(communityServersListBox,0);
  		communityServerName.setLayoutData(communityServerNameData);
  		
  		FormData communityServersListBoxData = new FormData();
  		// Combo and both text fields share the same left offset, so the second column lines up.
  		communityServersListBoxData.left = new FormAttachment(0,labelColumnWidth);
  		communityServersListBoxData.top = new FormAttachment(selectCommunityServer,0);
  		communityServersListBox.setLayoutData(communityServersListBoxData);
  		
  		/* Layout row 4,5,6 */
  		FormData enterCredentialsButtonData = new FormData();
  		enterCredentialsButtonData.left = new FormAttachment(0,0);
  		// The manual credentials radio sits below the combo, with the name and password rows under
  		// it.
  		enterCredentialsButtonData.top = new FormAttachment(communityServersListBox,0);
  		enterCredentialsButton.setLayoutData(enterCredentialsButtonData);
  
  		FormData svrProxyUserLabelData = new FormData();
  		svrProxyUserLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
  		svrProxyUserLabelData.top = new FormAttachment(enterCredentialsButton,0);
  		svrProxyUserLabel.setLayoutData(svrProxyUserLabelData);
  		
  		FormData userNameTextData = new FormData();
  		userNameTextData.left = new FormAttachment(0,labelColumnWidth);
  		userNameTextData.top = new FormAttachment(enterCredentialsButton,0);
  		userNameTextData.width = TEXT_FIELD_WIDTH;
  		userNameText.setLayoutData(userNameTextData);
  
  		FormData svrProxyPswrdLabelData = new FormData();
  		svrProxyPswrdLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
  		svrProxyPswrdLabelData.top = new FormAttachment(userNameText,0);
  		svrProxyPswrdLabel.setLayoutData(svrProxyPswrdLabelData);
  		
  		FormData passwordTextData = new FormData();
  		passwordTextData.left = new FormAttachment(0,labelColumnWidth);
  		passwordTextData.top = new FormAttachment(userNameText,0);
  		passwordTextData.width = TEXT_FIELD_WIDTH;
  		passwordText.setLayoutData(passwordTextData);
		
		return identityGroup;
	}
		
	
	/**
	 * Create the server connection settings group of widgets. This includes the
	 * direct connection, reverse proxy and forward proxy settings.
	 */
	private Group createConnectionSettingsGroup(){
		// Builds the connection choice. The direct and reverse proxy radios share this group as
		// parent and so form one exclusive pair, while the protocol radios sit in a child
		// composite and form a separate pair.
		Group svrConnSettingsGroup = new Group(this, SWT.NONE);
		svrConnSettingsGroup.setText(Messages.svrConnSettings);
		
		/* Row 1: Direct Connection */
		directConnectionButton = new Button(svrConnSettingsGroup, SWT.RADIO);
		directConnectionButton.setText(Messages.svrAltDirConn);
		directConnectionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleDirectConnectionPressed(directConnectionButton.getSelection());			
			}
		});
		
		/* Row 1.5: Reverse Proxy	*/
		reverseProxyButton = new Button(svrConnSettingsGroup, SWT.RADIO);
		reverseProxyButton.setText(Messages.svrAltReverse);
		reverseProxyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleReverseProxySelected(reverseProxyButton.getSelection());			
			}
		}); 
			
		Composite httpConnGroup = new Composite(svrConnSettingsGroup, SWT.NONE);
		// A vertical RowLayout stacks HTTP above HTTPS inside the second column.
		httpConnGroup.setLayout(new RowLayout(SWT.VERTICAL));
				
		/* Row 2: HTTP */
		useHttpButton = new Button(httpConnGroup, SWT.RADIO);
		// The protocol radios have no listeners, so switching protocol does not change the port
		// text.
		useHttpButton.setText(Messages.svrConHTTP);
	
		/* Row 2: HTTPS */
		useHttpsButton = new Button(httpConnGroup, SWT.RADIO);
		useHttpsButton.setText(Messages.svrConHTTPS);
		
		/* Row 3: Host Server */
		Label svrAltHostLabel = new Label(svrConnSettingsGroup, SWT.LEFT);
		svrAltHostLabel.setText(Messages.svrAltHost);
		hostServerText = new Text(svrConnSettingsGroup, SWT.LEFT | SWT.BORDER);
		// Each key release in the host field re-reports validity through checkValidation; the
		// port, user name and password fields have no such listener.
		hostServerText.addKeyListener(new KeyAdapter() {
		public void keyReleased(KeyEvent e) {
			Event event = new Event();
			checkValidation(event);
			}
		});			
		
		/* Row 4: Server Port */
		Label svrProxyPortLabel = new Label(svrConnSettingsGroup, SWT.LEFT);
		svrProxyPortLabel.setText(Messages.svrProxyPort);
		serverPortText = new Text(svrConnSettingsGroup, SWT.LEFT | SWT.BORDER);

		/* Row 5: Reverse Proxy Connection URL */
		Label reverseProxyURLLabel = new Label(svrConnSettingsGroup, SWT.LEFT);
		reverseProxyURLLabel.setText(Messages.svrAltURL);
		reverseProxyUrlText = new Text(svrConnSettingsGroup, SWT.LEFT | SWT.BORDER);
		// The same live check for the URL field, which checkValidation reads when reverse proxy is
		// selected.
		reverseProxyUrlText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				Event event = new Event();
				checkValidation(event);
				}
			});

		/* Row 6: Reverse Proxy UserName */
		Label reverseProxyUserNameLabel = new Label(svrConnSettingsGroup, SWT.LEFT);
		reverseProxyUserNameLabel.setText(Messages.svrProxyUser);
		reverseProxyUserNameText = new Text(svrConnSettingsGroup, SWT.LEFT | SWT.BORDER);
		
		/* Row 7: Reverse Proxy Password */
		Label reverseProxyPasswordLabel = new Label(svrConnSettingsGroup, SWT.LEFT);
		reverseProxyPasswordLabel.setText(Messages.svrProxyPswrd);
		reverseProxyPasswordText = new Text(svrConnSettingsGroup, SWT.LEFT | SWT.BORDER | SWT.PASSWORD);
		
		/* Row 8: Enable Proxy Server */
		forwardProxyButton = new Button(svrConnSettingsGroup, SWT.CHECK);
		// The checkbox is independent of the radios, so a forward proxy can go with either
		// connection type.
		forwardProxyButton.setText(Messages.svrAltHTTPProxy);
		forwardProxyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleForwardProxyPressed(forwardProxyButton.getSelection());
			}
		});		
						
		/* Row 9 - HTTP Proxy Server - indent from radio */
		Label svrAltProxyHostLabel = new Label(svrConnSettingsGroup, SWT.LEFT);
		svrAltProxyHostLabel.setText(Messages.svrAltHTTPProxyHost);
		forwardProxyServerText = new Text(svrConnSettingsGroup, SWT.LEFT | SWT.BORDER);
		
		/* Row 10 - HTTP Proxy Server Port - indent from radio */
		Label svrAltProxyPortLabel = new Label(svrConnSettingsGroup, SWT.LEFT);
		svrAltProxyPortLabel.setText(Messages.svrProxyPort);
		forwardProxyPortText = new Text(svrConnSettingsGroup, SWT.LEFT | SWT.BORDER);
		
		/* Row 11 - HTTP Proxy Server User Name - indent from radio */
		Label svrAltProxyUserNameLabel = new Label(svrConnSettingsGroup, SWT.LEFT);
		svrAltProxyUserNameLabel.setText(Messages.svrProxyUser);
		forwardProxyUserNameText = new Text(svrConnSettingsGroup, SWT.LEFT | SWT.BORDER);
		
		/* Row 12 - HTTP Proxy Server Password - indent from radio */
		Label svrAltProxyPasswordLabel = new Label(svrConnSettingsGroup, SWT.LEFT);
		svrAltProxyPasswordLabel.setText(Messages.svrProxyPswrd);
		forwardProxyPasswordText = new Text(svrConnSettingsGroup, SWT.LEFT | SWT.BORDER | SWT.PASSWORD);
		
		/* 
		 * OK, here is the layout. The group uses a form layout with its own
		 * spacing and margins; all attachments are relative to the group.
		 */
		FormLayout layout2 = new FormLayout();
		layout2.marginLeft = 4;
		layout2.marginRight = 4;
		layout2.marginTop = 8;
		layout2.marginBottom = 8;
		layout2.spacing = GROUP_SPACING;
		svrConnSettingsGroup.setLayout(layout2);		

		/* calculate the widest label */
		int labelColumnWidth2 = calculateMinColumnWidth(new String[]{Messages.svrAltHost,Messages.svrProxyPort,Messages.svrAltURL,Messages.svrProxyUser,Messages.svrProxyPswrd,Messages.svrAltHTTPProxyHost}, 180);
		labelColumnWidth2 = labelColumnWidth2 + GROUP_FIRST_COLUMN_INDENT;
		
		/* Layout row 1,2,3,4 */
		FormData directConnectionButtonData = new FormData();
		directConnectionButtonData.top = new FormAttachment(0,0);
		directConnectionButtonData.left = new FormAttachment(0,0);
		directConnectionButton.setLayoutData(directConnectionButtonData);
		
		FormData httpConnGroupData = new FormData();
		httpConnGroupData.top = new FormAttachment(directConnectionButton,0); 
		// The protocol composite goes in the second column just under the direct connection radio,
		// with host and port below it.
		httpConnGroupData.left = new FormAttachment(0,labelColumnWidth2);
		httpConnGroup.setLayoutData(httpConnGroupData);	
			
		/* Layout row 3,4,5 */
		FormData svrAltHostLabelData = new FormData();
		svrAltHostLabelData.top = new FormAttachment(httpConnGroup,0);
		svrAltHostLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
		svrAltHostLabel.setLayoutData(svrAltHostLabelData);
		
		FormData hostServerTextData = new FormData();
		hostServerTextData.top = new FormAttachment(httpConnGroup,0);
		hostServerTextData.left = new FormAttachment(0,labelColumnWidth2);
		hostServerTextData.width = TEXT_FIELD_WIDTH;
		hostServerText.setLayoutData(hostServerTextData);
		
		FormData svrProxyPortLabelData = new FormData();
		svrProxyPortLabelData.top = new FormAttachment(hostServerText,0);
		svrProxyPortLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
		svrProxyPortLabel.setLayoutData(svrProxyPortLabelData);
		
		FormData serverPortTextData = new FormData();
		serverPortTextData.top = new FormAttachment(hostServerText,0);
		serverPortTextData.left = new FormAttachment(0,labelColumnWidth2);
		serverPortTextData.width = TEXT_FIELD_WIDTH;
		serverPortText.setLayoutData(serverPortTextData);
		
		/* Layout row 5,6,7 */
		FormData reverseProxyButtonData = new FormData();
		// The reverse proxy radio is laid out under the port field, although it was created right
		// after the direct radio.
		reverseProxyButtonData.top = new FormAttachment(serverPortText,0);
		reverseProxyButtonData.left = new FormAttachment(0,0);
		reverseProxyButton.setLayoutData(reverseProxyButtonData);
		
		FormData reverseProxyURLLabelData = new FormData();
		reverseProxyURLLabelData.top = new FormAttachment(reverseProxyButton,0);
		reverseProxyURLLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
		reverseProxyURLLabel.setLayoutData(reverseProxyURLLabelData);
		
		FormData reverseProxyUrlTextData = new FormData();
		reverseProxyUrlTextData.top = new FormAttachment(reverseProxyButton,0);
		reverseProxyUrlTextData.left = new FormAttachment(0,labelColumnWidth2);
		reverseProxyUrlTextData.width = TEXT_FIELD_WIDTH;
		reverseProxyUrlText.setLayoutData(reverseProxyUrlTextData);
		
		FormData reverseProxyUsernameLabelData = new FormData();
		reverseProxyUsernameLabelData.top = new FormAttachment(reverseProxyUrlText,0);
		reverseProxyUsernameLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
		reverseProxyUserNameLabel.setLayoutData(reverseProxyUsernameLabelData);
		
		FormData reverseProxyUsernameTextData = new FormData();
		reverseProxyUsernameTextData.top = new FormAttachment(reverseProxyUrlText,0);
		reverseProxyUsernameTextData.left = new FormAttachment(0,labelColumnWidth2);
		reverseProxyUsernameTextData.width = TEXT_FIELD_WIDTH;
		reverseProxyUserNameText.setLayoutData(reverseProxyUsernameTextData);
		
		FormData reverseProxyPasswordLabelData = new FormData();
		reverseProxyPasswordLabelData.top = new FormAttachment(reverseProxyUserNameText,0);
		reverseProxyPasswordLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
		reverseProxyPasswordLabel.setLayoutData(reverseProxyPasswordLabelData);
		
		FormData reverseProxyPasswordTextData = new FormData();
		reverseProxyPasswordTextData.top = new FormAttachment(reverseProxyUserNameText,0);
		reverseProxyPasswordTextData.left = new FormAttachment(0,labelColumnWidth2);
		reverseProxyPasswordTextData.width = TEXT_FIELD_WIDTH;
		reverseProxyPasswordText.setLayoutData(reverseProxyPasswordTextData);
		
		/* Layout row 8,9,10,11,12 */
		FormData forwardProxyButtonData = new FormData();
		// The forward proxy checkbox and its four rows come last, below the reverse proxy
		// password.
		forwardProxyButtonData.top = new FormAttachment(reverseProxyPasswordText,0);
		forwardProxyButtonData.left = new FormAttachment(0,0);
		forwardProxyButton.setLayoutData(forwardProxyButtonData);
		
		FormData svrAltProxyHostLabelData = new FormData();
		svrAltProxyHostLabelData.top = new FormAttachment(forwardProxyButton,0);
		svrAltProxyHostLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
		svrAltProxyHostLabel.setLayoutData(svrAltProxyHostLabelData);
		
		FormData forwardProxyServerTextData = new FormData();
		forwardProxyServerTextData.top = new FormAttachment(forwardProxyButton,0);
		forwardProxyServerTextData.left = new FormAttachment(0,labelColumnWidth2);
		forwardProxyServerTextData.width = TEXT_FIELD_WIDTH;
		forwardProxyServerText.setLayoutData(forwardProxyServerTextData);
		
		FormData  svrAltProxyPortLabelData = new FormData();
		svrAltProxyPortLabelData.top = new FormAttachment(forwardProxyServerText,0);
		svrAltProxyPortLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
		svrAltProxyPortLabel.setLayoutData(svrAltProxyPortLabelData);
		
		FormData  forwardProxyPortTextData = new FormData();
		forwardProxyPortTextData.top = new FormAttachment(forwardProxyServerText,0);
		forwardProxyPortTextData.left = new FormAttachment(0,labelColumnWidth2);
		forwardProxyPortTextData.width = TEXT_FIELD_WIDTH;
		forwardProxyPortText.setLayoutData(forwardProxyPortTextData);
		
		FormData svrAltProxyUserNameLabelData = new FormData();
		svrAltProxyUserNameLabelData.top = new FormAttachment(forwardProxyPortText,0);
		svrAltProxyUserNameLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
		svrAltProxyUserNameLabel.setLayoutData(svrAltProxyUserNameLabelData);
		
		FormData forwardProxyUserNameTextData = new FormData();
		forwardProxyUserNameTextData.top = new FormAttachment(forwardProxyPortText,0);
		forwardProxyUserNameTextData.left = new FormAttachment(0,labelColumnWidth2);
		forwardProxyUserNameTextData.width = TEXT_FIELD_WIDTH;
		forwardProxyUserNameText.setLayoutData(forwardProxyUserNameTextData);
		
		FormData svrAltProxyPasswordLabelData = new FormData();
		svrAltProxyPasswordLabelData.top = new FormAttachment(forwardProxyUserNameText,0);
		svrAltProxyPasswordLabelData.left = new FormAttachment(0,GROUP_FIRST_COLUMN_INDENT);
		svrAltProxyPasswordLabel.setLayoutData(svrAltProxyPasswordLabelData);
		
		FormData forwardProxyPasswordTextData = new FormData();
		forwardProxyPasswordTextData.top = new FormAttachment(forwardProxyUserNameText,0);
		forwardProxyPasswordTextData.left = new FormAttachment(0,labelColumnWidth2);
		forwardProxyPasswordTextData.width = TEXT_FIELD_WIDTH;
		forwardProxyPasswordText.setLayoutData(forwardProxyPasswordTextData);

		return svrConnSettingsGroup;
	}
	
	/**
	 * Populates the community servers list
	 */
	private void populateCommunityServersListBox() {
		// Adds each community's host as an item in list order, casting each element to
		// CommunityInternal; an empty list leaves the combo empty.
		List allComunities = CommunityUtil.getAllCommunities();
		
		for(int i=0; i<allComunities.size(); i++) {
			CommunityInternal communityTmp = (CommunityInternal)allComunities.get(i);
			communityServersListBox.add(communityTmp.getHost());
		}
	}
	
	// SmartCloud selected
	private void handleSmartCloudSelected() {
		// If the server is a SmartCloud meeting server then:
		//   - only SSL port 443 will be used
		//   - It MUST use SSL
		//   - HTTP is deselected
		// If not, then we should give the users the ability to choose the port they want to use.
		if(isSmartcloudServerButton.getSelection()) {
			// SmartCloud
			useHttpButton.setSelection(false);
			// When ticked, forces HTTPS, port 443 and direct connection and locks those controls.
			// Selections are set directly without calling the connection handlers, so neither the
			// reverse proxy fields nor the validation listener are updated here.
			useHttpsButton.setSelection(true);
			useHttpButton.setEnabled(false);
			useHttpsButton.setEnabled(false);
			serverPortText.setText("443");
			serverPortText.setEnabled(false);
			directConnectionButton.setSelection(true);
			reverseProxyButton.setSelection(false);
			directConnectionButton.setEnabled(false);
			reverseProxyButton.setEnabled(false);
			
		} else {

			// Clearing the box re-enables the controls but restores no earlier values, so HTTPS
			// and port 443 remain until changed.
			useHttpButton.setEnabled(true);
			useHttpsButton.setEnabled(true);
			serverPortText.setEnabled(true);
			directConnectionButton.setEnabled(true);
			reverseProxyButton.setEnabled(true);
		}
	}
	// select community server -- handle enable/disable radio button
	private void handleSelectCommunitySelected(boolean isSelected) {
		// The mirror of handleEnterCredentialsSelected: true enables the combo and disables the
		// manual fields.
		communityServersListBox.setEnabled(isSelected);
		userNameText.setEnabled(!isSelected);
		passwordText.setEnabled(!isSelected);
	}
	
	// enter my credentials manually -- handle eable/disable radio button
	private void handleEnterCredentialsSelected(boolean isSelected) {
		// When the user clicks the manual radio, SWT sends false to the community handler and true
		// to this one; both give combo disabled and name and password enabled, so the order of the
		// two events does not matter.
		communityServersListBox.setEnabled(!isSelected);
		userNameText.setEnabled(isSelected);
		passwordText.setEnabled(isSelected);
	}
	
	// direct connection -- handle eable/disable radio button inputs
	private void handleDirectConnectionPressed (boolean isSelected){
		// True enables host, port and protocol and disables the three reverse proxy fields;
		// handleReverseProxySelected applies the inverse. A switch fires both with opposite flags,
		// which agree on the result.
		reverseProxyUserNameText.setEnabled(!isSelected);
		reverseProxyPasswordText.setEnabled(!isSelected);
		reverseProxyUrlText.setEnabled(!isSelected);
		hostServerText.setEnabled(isSelected);
		serverPortText.setEnabled(isSelected);
		useHttpButton.setEnabled(isSelected);
		useHttpsButton.setEnabled(isSelected);
		// A fresh Event carries only the result; checkValidation fills in its data field.
		Event event = new Event();
		checkValidation(event);
	}

	// reverse proxy connection -- handle eable/disable radio button inputs
	private void handleReverseProxySelected (boolean isSelected){
		// True enables the reverse proxy fields and disables host, port and protocol, then reports
		// validity for the URL field.
		reverseProxyUserNameText.setEnabled(isSelected);
		reverseProxyPasswordText.setEnabled(isSelected);
		reverseProxyUrlText.setEnabled(isSelected);
		hostServerText.setEnabled(!isSelected);
		serverPortText.setEnabled(!isSelected);
		useHttpButton.setEnabled(!isSelected);
		useHttpsButton.setEnabled(!isSelected);
		Event event = new Event();
		checkValidation(event);
	}
	// forward proxy selected -- handle eable/disable check box inputs
	private void handleForwardProxyPressed (boolean isSelected){
		// All four forward proxy fields follow the checkbox together; no validation is reported
		// for them.
		forwardProxyServerText.setEnabled(isSelected);
		forwardProxyPortText.setEnabled(isSelected);
		forwardProxyUserNameText.setEnabled(isSelected);
		forwardProxyPasswordText.setEnabled(isSelected);
	}
	
	/**
	 * Validity here means only that the active address is non-empty: the host field in direct
	 * mode, the URL field otherwise. Example: a host of "  " trims to "", so the listener receives
	 * Boolean false.
	 */
	private void checkValidation(Event event) {
		boolean valid = true;
		String hostname = null;
		if (directConnectionButton.getSelection()){
			hostname = hostServerText.getText().trim();
		} else {
			hostname = reverseProxyUrlText.getText().trim();
		}
		if (hostname.length() == 0) {
			valid = false;
		}
		event.data = Boolean.valueOf(valid);
		
		if (validationSelectionListener != null) {
			validationSelectionListener.handleEvent(event);
		}
	}
	
	/**
	 * utility helper to find the widest of the specified strings, but at least minWidth
	 * @param strings
	 * @param minWidth
	 * @return
	 */
	private int calculateMinColumnWidth(String[] strings, int minWidth) {
		// Tracks the widest text width, starting from minWidth. Example: extents of 120, 210 and
		// 95 pixels with a minimum of 180 give 210. The GC uses this composite's font, and it is
		// disposed because it holds a native resource.
		int maxHeight = minWidth;
		GC gc = new GC(this);
		for (String aString : strings) {
			Point extent = gc.stringExtent(aString);
			if (extent.x > maxHeight) maxHeight = extent.x;
		}
		
		gc.dispose();
		return maxHeight;		
	}

}
