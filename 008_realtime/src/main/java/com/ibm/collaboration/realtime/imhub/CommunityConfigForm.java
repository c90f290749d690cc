/*
 * Builds and drives a tabbed SWT form for editing one chat community account's settings, where the
 * tabStyle bit mask decides which of the login, server, connection, icon and options tabs exist.
 * The intended order is construction, then createConfigTabs to build the widgets, then initForm to
 * load values, then processForm to copy widget values back into the shared CommunityConfig, and
 * finally saveConfig to create or update the community through the service hub. Widget fields stay
 * null for tabs that were not built, so most readers check the tab bit, a null reference or
 * isDisposed first. processForm sets the logoutRequired flag, which isCommunityLogoutRequired
 * later reads. Listeners keep the save-password, auto-login, OS-password, token SSO and SAML
 * controls consistent with one another, and registered resolve filters are called at build, init,
 * submit and save time.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.buddylist.internal.SharedCommunityConsolidatorJob;
import com.ibm.collaboration.realtime.community.internal.OsPasswordHelper;
import com.ibm.collaboration.realtime.community.internal.config.AuthTypeExt;
import com.ibm.collaboration.realtime.community.internal.config.AuthTypeExtMgr;
import com.ibm.collaboration.realtime.community.internal.config.ConnectionContextMgr;
import com.ibm.collaboration.realtime.im.community.AuthTypeProvider;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.im.community.accountstore.internal.AccountStorePlugin;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.imhub.strings.ErrorMessages;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.livenames.ResolveFilter;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.people.internal.livenames.ResolveFilterMgr;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.Tested;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class CommunityConfigForm 
{

	/**
	 * The logger is named after the package rather than the class, so it follows whatever logging
	 * level is set for the whole package.
	 */
	private static final Logger logger = Logger.getLogger(CommunityConfigForm.class.getPackage().getName());

	/**
	 * Each tab flag is a distinct power of two, so OR-ing flags builds a tabStyle mask and AND-ing
	 * tests one tab; for example TAB_LOGIN | TAB_ICON is 18, and 18 & TAB_HOST is 0, so no server
	 * tab is built.
	 */
	public static final int TAB_LOGIN 		= 2;
	public static final int TAB_HOST 		= 4;
	public static final int TAB_CONNECTION 	= 8;
	public static final int TAB_ICON		= 16;
	public static final int TAB_OPTIONS		= 32;

	/**
	 * The one config object that processForm edits in place; getCommunityConfig and saveConfig
	 * hand out this same reference.
	 */
	private final CommunityConfig config;
	/**
	 * Holds the local connection context that was set aside while the global-settings box is
	 * checked, so that unchecking it can restore the local values; it stays null until the first
	 * toggle.
	 */
	private ConnectionContext connCtx;
	/**
	 * Builds and reads the connection tab's controls; it is seeded with the config's context in
	 * both constructors, before any widget exists.
	 */
	private final ConnectionContextForm connCtxForm;

	/**
	 * These flags are read once when the form is created, so preference changes made while the
	 * form is open are not reflected; when this one is false, useOsPassBtn is never created and
	 * stays null.
	 */
	private final boolean displayUseOsPassButton = OsPasswordHelper.getInstance().isOsSingleSignOnAvailable(true);
	private final boolean allowSavePassword = LoginActivator.getDefault().getPreferenceStore().getBoolean("allowSave");
	/**
	 * Decides whether the token SSO, auth server, auth type and SAML controls are created at all;
	 * when it is false, all of those widget fields stay null.
	 */
	private final boolean displayAuthServer;
	private final boolean isKioskMode = CommunityApiPlugin.getDefault().isKioskMode();

	private String communityName;

	/**
	 * Like the other widget fields, these are assigned only when the tab that owns them is built
	 * by createConfigTabs.
	 */
	private Text usernameText;
	private Text passwordText;
	private Text hostText;
	private Text portText;
	private Text keepAliveText;
	private Text authServerText;

	private Button loginAtStartupBtn;
	private Button savePassBtn;
	private Button keepAliveBtn;
	private Button useOsPassBtn;
	private Button useGlobalConnCtxBtn;
	private Button removeIconBtn;
	private Button useAuthSsoBtn;
	private Button useServerForLookupBtn;

	/**
	 * This bit mask of TAB_* flags controls both which tabs createConfigTabs builds and which
	 * widget values processForm reads back.
	 */
	private final int tabStyle;

	private Tree iconTable;
	private Label selectedCommunityIcon;
	private Label authTypeDesc;
	private Combo authTypesCombo;
	/**
	 * processForm sets this flag when the host, username or password differs from the config;
	 * nothing in this class clears it again.
	 */
	private boolean logoutRequired;
	/**
	 * This is true only when the form was made through the providerId constructor, meaning the
	 * account does not exist yet.
	 */
	private boolean isNewConfig;

	/**
	 * These listener instances are created once per form and shared by the icon tab's tree and its
	 * add and remove buttons.
	 */
	private final TableSelectionAdapter iconTableAdapter = new TableSelectionAdapter();
	private final RemoveIconButtonListener  removeIconButtonListener  = new RemoveIconButtonListener();
	private final AddIconButtonListener		addIconButtonListener = new AddIconButtonListener();
	private final boolean isAlwaysLoggedIn = LoginActivator.getDefault().alwaysLoggedIn();
	
	// create variable for SAML UI
	private Composite samlComp;
	/**
	 * Together with samlComp, these SAML controls are created by createSAMLComposite; samlComp is
	 * hidden or shown by switching its FormData height between 0 and SWT.DEFAULT.
	 */
	private Combo loginTypeCombo;
	private Text userNameTag;
	private Text passwordTag;
	private Text submitTag;
	
	/**
	 * Constructor to create the community config form.
	 * 
	 * @param config
	 * @param tabStyle
	 */
	public CommunityConfigForm(CommunityConfig config, int tabStyle) {
		this.config = config;
		this.tabStyle = tabStyle;
		// The connection form is built from the existing config's context, and tabStyle is taken
		// as given, so only the requested tabs will be built.
		connCtxForm = new ConnectionContextForm(config.getConnectionContext());
		// This is assigned here rather than at its declaration because it depends on the auth
		// provider count and a preference; see displayAuthServer.
		displayAuthServer = displayAuthServer();
	}	

	/**
	 * This is called when adding a new community account. The providerId
	 * is required to retrieve the appropriate community config.
	 * 
	 * @param providerId
	 */
	public CommunityConfigForm(String providerId) {
		// A new account gets all five tabs, which makes the mask 2|4|8|16|32 = 62.
		this.tabStyle = TAB_HOST | TAB_LOGIN | TAB_CONNECTION | TAB_ICON | TAB_OPTIONS;
		// The starting config comes from the provider's own defaults via getNewCommunityConfig,
		// with its provider id already set.
		this.config = getNewCommunityConfig(providerId);
		this.connCtxForm = new ConnectionContextForm(this.config.getConnectionContext());
		this.isNewConfig = true;
		this.displayAuthServer = displayAuthServer();
	}

	/**
	 * Switches the form to another provider while it is open, for example when the user picks a
	 * different provider while adding an account.
	 */
	public void resetCommunityProviderId(String providerId){
		
		// The provider id is set first because getCommunityProvider, which resetIconTable uses,
		// looks the provider up from config.
		config.setProviderId(providerId);
		// This fresh config is used only to read the new provider's default host and port; it is
		// not kept or stored.
		CommunityConfig newCommConfig = getNewCommunityConfig(providerId);
		
		// A default port of 0 counts as "no default", so the user's current text stays; the null
		// and disposed checks cover calls made before the tabs are built or after the form is
		// closed.
		if (portText != null && !portText.isDisposed() && newCommConfig.getPort() != 0) {
			portText.setText(String.valueOf(newCommConfig.getPort()));
		}
		
		// In the same way, a null or empty default host leaves whatever is already in the host
		// field.
		if (hostText != null && !hostText.isDisposed() && newCommConfig.getHost() != null && !"".equals(newCommConfig.getHost())) {
			hostText.setText(newCommConfig.getHost());
		}
		
		// The icon tree exists only when the icon tab was built, and resetIconTable reloads it
		// from the newly selected provider.
		if ((tabStyle & TAB_ICON) != 0) {
			resetIconTable();
		}
	}
	/*
	 * Check first to see if there are any providers with visible auth configs. If not
	 * then no Auth Server controls should be shown, even if the prefs are set to show them.
	 */
	private boolean displayAuthServer() {
		// Returns the "displayAuthServerSSO" preference only when at least one provider has a
		// visible auth config; with a count of 0 it returns false whatever the preference says.
		if (AuthTypeExtMgr.getInstance().getVisibleAuthProviderCount() > 0) {
			return LoginActivator.getDefault().getPreferenceStore().getBoolean("displayAuthServerSSO");
		}
		return false;
	}
	
	/**
	 * processForm applies this name to the config only when it is non-null and differs from the
	 * current name.
	 */
	protected void setCommunityName(String name) {
		this.communityName = name;
	}

	/**
	 * Return the community config
	 * @return
	 */
	public CommunityConfig getCommunityConfig() {
		return this.config;
	}		

	/**
	 * Save the config
	 * @return
	 */
	protected boolean saveConfig() {
		
		// The result stays false unless the create or update, the SAML config step and the buddy
		// list save all finish without throwing.
		boolean result = false;
		try {
			
			// The community service comes from the service hub; new accounts are created, while
			// existing ones are updated and then get their icon refreshed.
			CommunityServiceInternal service = (CommunityServiceInternal)ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
			if (isNewConfig()) {
				service.createCommunity(this.config);
			} else {
				service.updateCommunity(this.config);
				// updateCommunityIcon runs only for existing accounts, because it needs a live
				// community object looked up by the config id.
				updateCommunityIcon();
			}

			// The SAML config is added after create or update, for new and existing accounts
			// alike.
			CommunityUtil.addSamlConfig(this.config);
			
			BuddyListServiceUtil.getBuddyListService().saveBuddyList(true);
			result = true;
			ResolveFilter[] filters = ResolveFilterMgr.getInstance().getResolveFilters();
			if (filters != null && filters.length > 0) {		
				// Only filters that report themselves visible for this config are told the config
				// was saved.
				for (ResolveFilter rf : filters) {
					if (rf.isVisible(this.config)) {
						rf.configSaved(this.config);
					}
				}
			}
			
		} catch (Exception e) {
		
			// Any exception from the steps above is logged at INFO and shown to the user, and the
			// method then returns whatever result holds at that point.
			final String exSavingCommunityConfig = ErrorMessages.exSavingCommunityConfig;
			logger.log(Level.INFO, exSavingCommunityConfig, e);
			
			// Display.getCurrent returns a display only on the UI thread, so saveConfig has to be
			// called there; the message is the error text, a carriage return, the reason label and
			// the exception's message.
			MessageDialog.openError(
					Display.getCurrent().getActiveShell(),
					ErrorMessages.communityConfigError,
					new StringBuilder(String.valueOf(exSavingCommunityConfig))
					.append('\r')
					.append(Messages.reasonLabel).append(" ")
					.append(e.getMessage()).toString());
		}

		return result;
	}

	private void updateCommunityIcon() {
		
		// This runs only when the icon tab exists, because getSelectedCommunityIcon reads
		// iconTable.
		if ( (tabStyle & TAB_ICON) != 0 ) {
			
			CommunityInternal community = CommunityUtil.getCommunity(config.getId());
			if(community != null){
				ICommunityIcon statusImage = community.getIcon();
				ICommunityIcon image = getSelectedCommunityIcon();
				// The status image manager is asked to change the icon only when a row is selected
				// and it differs from the community's current icon; with no selection the icon is
				// left alone.
				if (image != null && !image.equals(statusImage)) {
					StatusImageMgr.getInstance().updateCommunityIcon(community, image);
				}	
			}
		}		
	}

	/**
	 * Process the values of the form controls and write
	 * the values to the config
	 * 
	 * @return
	 */
	protected CommunityConfig processForm() {

		// Each block below reads only the controls of a tab that was built, since the widgets of
		// the other tabs are null.
		if ( (tabStyle & TAB_HOST) != 0) {

			final String newURL = hostText.getText().trim();
			
			// Any difference counts as a change, including setting a host for the first time, and
			// any change marks the account as needing a logout.
			if(!newURL.equals(config.getHost())){
				this.config.setHost(newURL);
				logoutRequired = true;
			}
			
			try{				
				// Text that is not a whole number, including an empty field, is stored as port -1;
				// createHostInfoTab shows -1 as a blank field, so a blank port survives a save and
				// reload unchanged.
				final int port = Integer.parseInt(portText.getText());
				this.config.setPort(port);
				
			}catch(NumberFormatException nfe){
				this.config.setPort(-1);
			}
			 

			// The keep-alive flag and interval are stored separately, so the interval is parsed
			// and saved even when the box is unchecked; text that is not a number becomes -1.
			this.config.setSendKeepAliveSignal(keepAliveBtn.getSelection());
			try{
				final int keepAliveTime = Integer.parseInt(keepAliveText.getText());
				this.config.setKeepAliveInterval(keepAliveTime);
			
			}catch(NumberFormatException nfe){
				this.config.setKeepAliveInterval(-1);
			}

		}

		if ( (tabStyle & TAB_LOGIN) != 0) {

			final String newUserName = usernameText.getText().trim();
			if(newUserName != null && !newUserName.equals(config.getUsername())){
				this.config.setUsername(newUserName); 
				logoutRequired = true;
			}

			// The field was filled with config.getFakeKey in createLoginInfoTab, so leaving it
			// untouched matches configPass and the real key is not replaced; only a typed change
			// sets a new key and marks a logout.
			final char[] newPass = passwordText.getText().trim().toCharArray();
			final char[] configPass = config.getFakeKey();

			if(newPass != null && !Arrays.equals(newPass, configPass)){
				this.config.setKey(newPass);
				logoutRequired = true;
			}
			// The comparison copy is passed to CommunityUtil.zeroMemory as soon as it is no longer
			// needed, matching the same step taken when the field was loaded.
			CommunityUtil.zeroMemory(configPass);
			
			//handle password persistence
			if (savePassBtn != null) {

				// When saving passwords is not allowed, the config's save flag is left as it was
				// rather than taken from the hidden box.
				if (allowSavePassword) {
					config.setSavePassword(savePassBtn.getSelection());
				}
				
				// With token SSO checked and SAML chosen, the auto-login box means SAML
				// auto-login; it is stored in the config and as a plugin preference keyed by the
				// host plus ".autologin", so host H gives key "H.autologin". Otherwise the same
				// box sets the ordinary login-at-startup flag.
				if(isAuthSsoButtonSelected() &&  "SAML".equals(authTypesCombo.getText())) {
             		config.setSamlAutoLogin(loginAtStartupBtn.getSelection());
             		//Set the auto login for this community
             		CommunityApiPlugin.getDefault().storePref(config.getHost() + ".autologin", Boolean.toString(config.getSamlAutoLogin()));
             	} else {
             		config.setLoginAtStartup(loginAtStartupBtn.getSelection());
             	}
				
			} else {
				config.setSavePassword(false);
			}
			
			// The OS password choice is read only when its check box was created.
			if (displayUseOsPassButton) {
				config.setUseOsPassword(useOsPassBtn.getSelection());
			}

			// The auth type combo shows display names, so the matching extension is looked up by
			// name and its id is stored; the four SAML fields are written whenever such an
			// extension is found, not only for SAML.
			if (displayAuthServer) {
				
				config.setLoginByToken(useAuthSsoBtn.getSelection());
				config.setAuthServerUrl(authServerText.getText());
				final AuthTypeExt activeAuthType = AuthTypeExtMgr.getInstance().getAuthTypeExtByName(authTypesCombo.getText());
				if (activeAuthType != null) {
					config.setAuthType(activeAuthType.getId());
					config.setSamlLoginType(loginTypeCombo.getText());
					config.setSamlUserNameTag(userNameTag.getText());
					config.setSamlPasswordTag(passwordTag.getText());
					config.setSamlSubmitTag(submitTag.getText());
				}

				// Once token login is off, the config's SAML settings are switched off through
				// CommunityUtil.
				if(!config.loginByToken()){
					CommunityUtil.disableSamlConfig(config);
				}
			}
		}

		if ( (tabStyle & TAB_CONNECTION) != 0) {

			// The global-connection flag is stored first, then the connection form writes its own
			// field values.
			this.config.setUseGlobalConnContext(useGlobalConnCtxBtn.getSelection());
			connCtxForm.processForm();
		}
		
		if ( (tabStyle & TAB_ICON) != 0) {
			
			// Only the selected icon's path is stored; with no selected row the config keeps its
			// old icon path.
			final ICommunityIcon selectedIcon = getSelectedCommunityIcon();
			if (selectedIcon != null) {
				this.config.setIconPath(selectedIcon.getPath());
			}
		}
		
		if ( (tabStyle & TAB_OPTIONS) != 0) {
			
			final boolean useServerForLookup = useServerForLookupBtn.getSelection();
			
			this.config.setUseServerForLookup(useServerForLookup);
		}
		
		// Filters see the submitted config only when they are visible for it, unlike initForm,
		// which calls every filter.
		ResolveFilter[] filters = ResolveFilterMgr.getInstance().getResolveFilters();
		if (filters != null && filters.length > 0) {		
			for (ResolveFilter rf : filters) {
				if (rf.isVisible(this.config)) {
					rf.formSubmitted(this.config);
				}
			}
		}

		// Renaming a community that has more than one associated id clears the legacy buddy-list
		// sync preference and schedules a background consolidation job; the job is a system job
		// with short priority, and it runs after this method returns.
		if (communityName != null && !communityName.equals(config.getName()) ) {
			
			config.setName(communityName);
			
			String[] ids = CommunityUtil.getAssociatedCommunityIds(config.getId());
			if (ids != null && ids.length > 1) {
				
				ImHub.getDefault().storePref("legacyBuddyListSynchFlag", "");
			
				final SharedCommunityConsolidatorJob consSharedCommJob = 
					new SharedCommunityConsolidatorJob(config.getId());
				consSharedCommJob.setSystem(true);
				consSharedCommJob.setPriority(Job.SHORT);
				consSharedCommJob.schedule();
			}
		}
		
		// For the default community in Notes, a preference records whether a password is being
		// kept: "true" only when the save box is visible and checked and the password field is not
		// empty, and "false" otherwise. The login preferences are then saved.
		if (PlatformUtil.isNotes() && CommunityUtil.isDefaultCommunity(config.getId())) {
			
			final boolean savePass = (savePassBtn != null && savePassBtn.isVisible()) ? savePassBtn.getSelection() : false;
			if (savePass && passwordText.getText() != null && passwordText.getCharCount() > 0) {
				LoginActivator.getDefault().getPreferenceStore().setValue("lastPasswordIsNotNull", "true");
			}
			else {
				LoginActivator.getDefault().getPreferenceStore().setValue("lastPasswordIsNotNull", "false");
			}
			
			LoginActivator.getDefault().savePluginPreferences();
		}



		return config;
	}

	/**
	 * Returns the icon only when exactly one row is selected; the tree is built with SWT.SINGLE,
	 * so at most one row can be selected, and an empty selection gives null.
	 */
	private ICommunityIcon getSelectedCommunityIcon() {
		ICommunityIcon statusImage = null;
		TreeItem[] items = iconTable.getSelection();
		if (items != null && items.length == 1) {
			statusImage = (ICommunityIcon)items[0].getData();
		}
		return statusImage;
	}

	/**
	 * Instantiate and initialize a community config object
	 * 
	 * @param providerId
	 * @return
	 */
	protected CommunityConfig getNewCommunityConfig(String providerId) {
		CommunityConfig retConfig = null;

		try {
			// If the provider lookup throws CommunityException, the method logs a warning naming
			// the provider id and returns null.
			ICommunityProvider provider = CommunityUtil.getCommunityMgr().getCommunityProvider(providerId);
			retConfig = provider.getNewCommunityConfig();
			retConfig.setProviderId(providerId);

		} catch (CommunityException e) {
			
			if (logger.isLoggable(Level.WARNING)) {
				final String msg = NLS.bind(LogMessages.warn_exGettingNewCommunityConfigFromProvider, 
					new Object[] {providerId});
				logger.log(Level.WARNING, msg, e);
			}
		}

		return retConfig;

	}

	/**
	 * Determine if the community requires a logout based on values
	 * that may have changed in the host, username or password
	 * 
	 * @return
	 */
	public boolean isCommunityLogoutRequired() {
		
		// New accounts never report a logout. An existing account reports one only after
		// processForm has seen a changed host, username or password; for example, editing just the
		// port gives false.
		if(isNewConfig || !logoutRequired){
			return false;
		}

		return true;
	}

	/**
	 * Return true when the form was created for a new community account.
	 * 
	 * @return
	 */
	public boolean isNewConfig() {
		return isNewConfig;
	}

	/**
	 * This reads the check box directly, so it may only be called once the connection tab has been
	 * built.
	 */
	protected boolean useGlobalConnectionConntext() {
		return useGlobalConnCtxBtn.getSelection();
	}

	/**
	 * Populate the form controls with the config community data
	 * 
	 * @param config
	 */
	protected void initForm(CommunityConfig config) {
		
		// Java applies && before ||, so the save box is enabled when auto-login is off and no OS
		// password is used, or when in kiosk mode regardless of both.
		if (savePassBtn != null) {
			if (!isAlwaysLoggedIn) {
				final boolean isOsPass = (useOsPassBtn != null) ? useOsPassBtn.getSelection() : false;
				savePassBtn.setSelection(config.savePassword() && !isOsPass);
				if (config.isEditable("loginByToken")) {
					savePassBtn.setEnabled(!config.loginAtStartup() && !isOsPass || isKioskMode);
				}
				// In kiosk mode the auto-login box keeps whatever state createLoginInfoTab gave
				// it, which is unchecked.
				if (!isKioskMode) {
					loginAtStartupBtn.setSelection(config.loginAtStartup());
				}
			}
			// Saving passwords can be switched off by preference, and then the box is hidden and
			// disabled however the config is set.
			if (!allowSavePassword) {
				savePassBtn.setVisible(false);
				savePassBtn.setEnabled(false);
			}
		}
		
		// With SAML token login the typed password is not used: saving it is cleared and locked,
		// the password field is disabled, and the auto-login box shows and edits the SAML
		// auto-login flag instead.
		if (displayAuthServer && "SAML".equals(authTypesCombo.getText()) && useAuthSsoBtn.getSelection()) {
			savePassBtn.setSelection(false);
			savePassBtn.setEnabled(false);
			loginAtStartupBtn.setSelection(config.getSamlAutoLogin());
			loginAtStartupBtn.setEnabled(true);
			passwordText.setEnabled(false);
		}
		
		// These lines assume the server and connection tabs were built, because they write to
		// their widgets without a check.
		portText.setText(String.valueOf(config.getPort()));
		keepAliveBtn.setSelection(config.sendKeepAliveSignal());
		keepAliveText.setText(String.valueOf(config.getKeepAliveInterval()));
		useGlobalConnCtxBtn.setSelection(config.useGlobalConnContext());

		// Reloading the icon list drops any row selection that existed before.
		resetIconTable();
		
		// The connection form is given the current state of the global-settings box, so it can
		// show the global or the local values.
		connCtxForm.initForm(config.getConnectionContext(), useGlobalConnectionConntext());

		if (displayUseOsPassButton) {
			useOsPassBtn.setSelection(config.useOsPassword());
		}
		
		if (displayAuthServer) {
			useAuthSsoBtn.setSelection(config.loginByToken());
			if (config.getAuthServerUrl() != null) {
				authServerText.setText(config.getAuthServerUrl());
			}
		}
		
		if (useServerForLookupBtn != null){
			useServerForLookupBtn.setSelection(config.isUseServerForLookup());
		}
		
		// Resolve filters are initialised only when the options tab was built, and every filter is
		// called, whether or not it is visible for this config.
		if (useServerForLookupBtn != null) {
			
			ResolveFilter[] resolveFilters = ResolveFilterMgr.getInstance().getResolveFilters();
			if (resolveFilters != null && resolveFilters.length > 0) {		
				for (ResolveFilter rf : resolveFilters) {
					rf.initForm(config);
				}
			}
		}
	}


	/**
	 * Create the Community Configuration tabs.
	 * 
	 * @param parent
	 */
	public void createConfigTabs(Composite parent) {

		// Tabs are added in a fixed order of login, server, connection, icon and options, whatever
		// order the bits were combined in.
		TabFolder tabFolder = new TabFolder(parent, SWT.SINGLE);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		if ( (tabStyle & TAB_LOGIN) != 0) {
			
			final TabItem loginTab = new TabItem(tabFolder, SWT.NONE); 
			loginTab.setText(Messages.loginTab);
			final Composite tabComposite = new Composite(tabFolder, SWT.NONE);
			loginTab.setControl(tabComposite);		
			final FormLayout formLayout = new FormLayout();
			tabComposite.setLayout(formLayout);
			createLoginInfoTab(tabComposite);
		}

		if ( (tabStyle & TAB_HOST) != 0) {
			
			final TabItem serverTab = new TabItem(tabFolder, SWT.NONE); 
			serverTab.setText(Messages.serverTab);
			final Composite tabComposite = new Composite(tabFolder, SWT.NONE);
			serverTab.setControl(tabComposite);
			final GridLayout layout = new GridLayout();
			tabComposite.setLayout(layout);
			createHostInfoTab(tabComposite);
		}

		if ( (tabStyle & TAB_CONNECTION) != 0) {
			
			final TabItem connectionTab = new TabItem(tabFolder, SWT.NONE); 
			connectionTab.setText(Messages.connectionTab);
			final Composite tabComposite = new Composite(tabFolder, SWT.NONE);
			connectionTab.setControl(tabComposite);
			tabComposite.setLayout(new GridLayout());
			tabComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL ));
			
			// The warning label wraps inside a 200-pixel width hint, and it sits 7 pixels below
			// the top of the tab.
			Label connectionSettingsWarnLabel = new Label(tabComposite, SWT.WRAP);
			connectionSettingsWarnLabel.setText(Messages.connectionSettingsWarning);
			GridData wrapData = new GridData(SWT.FILL, SWT.FILL, false, false);
			wrapData.verticalIndent = 7;
			wrapData.widthHint = 200;
			connectionSettingsWarnLabel.setLayoutData(wrapData);
			
			useGlobalConnCtxBtn = new Button(tabComposite, SWT.CHECK);
			useGlobalConnCtxBtn.setText(Messages.useGlobalConnectionSettings);
			final GridData shellLayoutData = new GridData(GridData.FILL_HORIZONTAL);
			useGlobalConnCtxBtn.setLayoutData(shellLayoutData);
			useGlobalConnCtxBtn
			.setSelection(config.useGlobalConnContext());
			
			final boolean isEditableUseGlobalConnSettings = config.isEditable("useGlobalConnSettings");
			final boolean allowConnSettingsToBeEditedLocally= CommunityApiPlugin.getDefault().allowConnSettingsToBeEditedLocally();
			
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("isEditableUseGlobalConnSettings = " +  isEditableUseGlobalConnSettings);
				logger.finer("allowConnSettingsToBeEditedLocally = " + allowConnSettingsToBeEditedLocally);
			}

			// The global toggle responds only when the config marks it editable or the plugin
			// allows connection settings to be edited locally; otherwise the box is shown but
			// disabled.
			if (isEditableUseGlobalConnSettings || allowConnSettingsToBeEditedLocally) {
				useGlobalConnCtxBtn.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						// Checking the box first saves the form's current local values into
						// connCtx, then gives config a clone of the manager's global context and
						// shows it read-only.
						if (useGlobalConnCtxBtn.getSelection()) {
							//Save the current local conn ctx
							connCtx = connCtxForm.processForm();
							final ConnectionContextMgr connCtxMgr = ConnectionContextMgr.getInstance();
							final ConnectionContext gbCtx =
								(ConnectionContext)connCtxMgr.getConnectionCtx().clone();
							config.setConnectionContext(gbCtx);
							connCtxForm.resetConnectionContext(gbCtx, true);
							connCtxForm.disableForm();
						} else {
							// Unchecking restores the saved local context; if the box was never
							// checked during this session, a clone of the global context becomes
							// the local starting point.
							if (connCtx == null) {
								//Create a default local connection context based on the
								//global context
								final ConnectionContextMgr connCtxMgr = ConnectionContextMgr.getInstance();
								final ConnectionContext ctx = connCtxMgr.getConnectionCtx();
								connCtx = (ConnectionContext)ctx.clone();
							}
							config
							.setConnectionContext(connCtx);
							connCtxForm.resetConnectionContext(connCtx,
									false);
							connCtxForm.enableForm();
						}
					}
				});
			}
			else {
				useGlobalConnCtxBtn.setEnabled(false);
			}
			
			// The connection group is built after the listener is attached, and it starts in the
			// global or local mode according to the box's current state.
			boolean useGlobalConnection = useGlobalConnectionConntext();
			connCtxForm.createConnectionInfoGroup(tabComposite, 
					Messages.connction,
					useGlobalConnection);

			// The connection form is disabled when global settings are in use, or when the
			// connection type is not editable for this config.
			if (config.useGlobalConnContext()) {
				connCtxForm.disableForm();
			}
			boolean editableConnectionType = config.isEditable("connectionType");
			if (!editableConnectionType) {
				connCtxForm.disableForm();
			}
		}

		if ( (tabStyle & TAB_ICON) != 0) {
			
			final TabItem eventsTab = new TabItem(tabFolder, SWT.NONE); 
			eventsTab.setText(Messages.iconTab);
			final Composite tabComposite = new Composite(tabFolder, SWT.NONE);
			eventsTab.setControl(tabComposite);
			final GridLayout layout = new GridLayout();
			tabComposite.setLayout(layout);
			createIconInfoTab(tabComposite);
		}
		
		if((tabStyle & TAB_OPTIONS) != 0){
			
			final TabItem eventsTab = new TabItem(tabFolder, SWT.NONE); 
			eventsTab.setText(Messages.optionsTab);
			final Composite tabComposite = new Composite(tabFolder, SWT.NONE);
			eventsTab.setControl(tabComposite);
			final GridLayout layout = new GridLayout();
			tabComposite.setLayout(layout);
			createOptionsTab(tabComposite);
		}
	}
	
	/**
	 * These fields serve createLoginInfoTab and the SAML builders: longest is the pixel width of
	 * the widest SSO or SAML label and is used as the fixed width of every such label so the
	 * fields line up, while left is the gap between a label and its field. longest must be
	 * measured before createSAMLComposite runs.
	 */
	int longest = 0;
	int left = 5;
	private void createLoginInfoTab(Composite parent) {
		
		//Longest string for alignment of controls in Auth Type
		GC gc = new GC(parent);
		longest = gc.textExtent(com.ibm.collaboration.realtime.login.strings.Messages.authServerUrl).x;
		int temp = gc.textExtent(com.ibm.collaboration.realtime.login.strings.Messages.authType).x;
		if (temp > longest) {
			longest = temp;
		}
		temp = gc.textExtent(Messages.saml_login_type).x;
		if (temp > longest) {
			longest = temp;
		}
		temp = gc.textExtent(Messages.saml_username_tag).x;
		if (temp > longest) {
			longest = temp;
		}
		temp = gc.textExtent(Messages.saml_password_tag).x;
		if (temp > longest) {
			longest = temp;
		}
		temp = gc.textExtent(Messages.saml_submit_tag).x;
		if (temp > longest) {
			longest = temp;
		}
		temp = gc.textExtent(com.ibm.collaboration.realtime.login.strings.Messages.authDesc).x;
		if (temp > longest) {
			longest = temp;
		}
		
		Label usernameLabel = new Label(parent, SWT.NONE);
		usernameLabel.setText(Messages.username);

		usernameText = new Text (parent, SWT.BORDER);
		if (config.getUsername() != null){
			usernameText.setText(config.getUsername());
		}
		// Username editability is keyed on the "loginByToken" attribute; when editable, the field
		// is enabled unless isUsernameEnabled says otherwise, and it receives the initial focus.
		if (config.isEditable("loginByToken")) {
			usernameText.setEnabled(isUsernameEnabled());
			
			usernameText.setFocus();
			usernameText.addFocusListener(new FocusListener(){
				public void focusLost(FocusEvent e) {
				}
				// Gaining focus selects the whole username, so typing replaces it.
				public void focusGained(FocusEvent e) {
					if(usernameText.getText().length() > 0) {
						usernameText.setSelection(0, usernameText.getText().length());							
					}
				}
			});
		} else {
			usernameText.setEnabled(false);
		}

		Label passwordLabel = new Label (parent, SWT.NONE);
		passwordLabel.setText (Messages.password);

		passwordText = new Text(parent, SWT.PASSWORD | SWT.BORDER);
		// The field holds the config's fake key, shown masked, which processForm later compares
		// against to detect a real change; the char array is passed to zeroMemory once it has been
		// copied into the field.
		final char[] fakeKey = config.getFakeKey();
		if (fakeKey != null) {
			passwordText.setText(new String(fakeKey));
		}		
		passwordText.setEchoChar('*');
		CommunityUtil.zeroMemory(fakeKey);
		
		//when user clicks on the passwordText, we want to select all the text in it.
		passwordText.addFocusListener(new FocusListener(){
			public void focusLost(FocusEvent e) {
				
			}
			public void focusGained(FocusEvent e) {
				if(passwordText.getCharCount() > 0){
					passwordText.setSelection(0, passwordText.getCharCount());
				}
				
			}
		});
		passwordText.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e) {
				if(passwordText.getCharCount() > 0){
					passwordText.setSelection(0, passwordText.getCharCount());
				}
			}
		});

		savePassBtn = new Button (parent, SWT.CHECK);
		savePassBtn.setText(Messages.rememberMyPassword);
		
		// In always-logged-in mode the password must be kept, so the box is checked and locked.
		if (isAlwaysLoggedIn) {
			savePassBtn.setSelection(true);
			savePassBtn.setEnabled(false);
		} else {
			savePassBtn.setSelection(config.savePassword());
			// Otherwise saving is editable only while auto-login is off, or in kiosk mode.
			savePassBtn.setEnabled(!config.loginAtStartup() || isKioskMode);
		}
		
		savePassBtn.addSelectionListener(new SelectionAdapter(){
			// Outside kiosk mode, and when token SSO is off, the auto-login box follows the save
			// box: unchecking save also unchecks and disables auto-login, and checking save
			// enables it.
			public void widgetSelected(SelectionEvent e) {
				if (!isKioskMode) {
					boolean sel = ((Button)e.getSource()).getSelection();
					if (CommunityUtil.isLoginAtStartupEditable(config) && !isAuthSsoButtonSelected()) {
						loginAtStartupBtn.setEnabled(sel);
						if (!sel) {
							loginAtStartupBtn.setSelection(sel);
						}
					}	
				}
			}
		});

		if (!allowSavePassword) {
			savePassBtn.setVisible(false);
			savePassBtn.setEnabled(false);
		}

		loginAtStartupBtn = new Button (parent, SWT.CHECK);
		loginAtStartupBtn.setText(Messages.automaticallyLogIn);
		if (CommunityUtil.isLoginAtStartupEditable(config)) {
			// Auto-login starts enabled only when the password is being saved, the form is not in
			// kiosk mode, and the account is not always logged in; in kiosk mode it also starts
			// unchecked.
			loginAtStartupBtn.setEnabled(savePassBtn.getSelection() && !isKioskMode && !isAlwaysLoggedIn);
			if (isAlwaysLoggedIn) {
				loginAtStartupBtn.setSelection(true);
			} else {
				loginAtStartupBtn.setSelection(config.loginAtStartup() && !isKioskMode);
			}
			loginAtStartupBtn.addSelectionListener(new SelectionAdapter() {
		    	public void widgetSelected(SelectionEvent e) {
					// Checking auto-login forces the password to be saved and locks the save box,
					// except under token SSO; unchecking auto-login unlocks the save box. An OS
					// password then overrides both cases by clearing and locking the save box.
					if(loginAtStartupBtn.getSelection()) {
						
						if (!isAuthSsoButtonSelected()) {
							savePassBtn.setEnabled(false);
							savePassBtn.setSelection(true);
						}						
					} else {
						savePassBtn.setEnabled(true);
					}
					
					if (useOsPassBtn != null && useOsPassBtn.getSelection()) {
						savePassBtn.setSelection(false);
						savePassBtn.setEnabled(false);
					}
					
					if (useAuthSsoBtn != null) {
						final boolean sel = useAuthSsoBtn.getSelection();
					}
		        } 
		    });
		} else {
			loginAtStartupBtn.setEnabled(false);
		} 
		
		// Choosing the OS password disables the password field and the save box, and it lets
		// auto-login be enabled even when no password is saved.
		if (displayUseOsPassButton) {
			useOsPassBtn = new Button(parent, SWT.CHECK);
			useOsPassBtn.setText(Messages.useOsPassword);
			useOsPassBtn.setSelection(config.useOsPassword());
			//If OS password checkbox selected disable password field
			passwordText.setEnabled(!config.useOsPassword());
			
			//If OS password is used, disable save password checkbox
			if (!isAlwaysLoggedIn) {
				savePassBtn.setEnabled(!config.useOsPassword());
			}
			if (!loginAtStartupBtn.getEnabled() && config.useOsPassword() && !isAlwaysLoggedIn) {
				loginAtStartupBtn.setEnabled(true);
			}
			
			useOsPassBtn.addSelectionListener(new SelectionAdapter() {
				// Selecting OS password clears the save box in normal mode but keeps it checked in
				// always-logged-in mode, and auto-login is enabled only in normal mode.
				// Deselecting unchecks auto-login in normal mode and re-enables the save box. In
				// every case deselecting ends with auto-login disabled and the password field
				// enabled.
				public void widgetSelected(SelectionEvent e) {
					final boolean useOsPass = ((Button) e.getSource()).getSelection();
					if (useOsPass) {
						if (!isAlwaysLoggedIn) {
							savePassBtn.setSelection(false);
							loginAtStartupBtn.setEnabled(true);
						} else {
							savePassBtn.setSelection(true);
							loginAtStartupBtn.setEnabled(false);
						}
						savePassBtn.setEnabled(false);
						passwordText.setEnabled(false);
					} else {
						if (!isAlwaysLoggedIn) {
							savePassBtn.setEnabled(true);
							loginAtStartupBtn.setSelection(false);
						} else {
							savePassBtn.setEnabled(false);
							loginAtStartupBtn.setSelection(true);
						}
						loginAtStartupBtn.setEnabled(false);
						passwordText.setEnabled(true);
					}
		        }

		        // A default selection, such as pressing Enter on the box, just ties auto-login's
		        // enabled state to the OS box, unless the account is always logged in.
		        public void widgetDefaultSelected(SelectionEvent e) {
		        	if (!isAlwaysLoggedIn) {
		        		loginAtStartupBtn.setEnabled(((Button) e.getSource()).getSelection());
		        	}
		        }

		    });			
		}
		
		Label authServerLabel = null;
		Label authTypeLabel = null;
		Label aboutSsoLabel = null;
		Label authDescLabel = null;
		if (displayAuthServer) {
			
			aboutSsoLabel = new Label(parent, SWT.WRAP);
			aboutSsoLabel.setText(com.ibm.collaboration.realtime.login.strings.Messages.aboutTokenBasedSSO);
			
			useAuthSsoBtn = new Button(parent, SWT.CHECK);
			useAuthSsoBtn.setText(com.ibm.collaboration.realtime.login.strings.Messages.useTokenSSO);
			// Token SSO can be toggled only when "loginByToken" is editable, and isTokenEnabled
			// can still disable it, for example while the community is logged in.
			if (config.isEditable("loginByToken")) {
				useAuthSsoBtn.setSelection(config.loginByToken());
				useAuthSsoBtn.setEnabled(isTokenEnabled());
				useAuthSsoBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Checking token SSO enables every auth server and SAML field; with SAML
						// chosen it also clears and disables the password and locks saving.
						// Unchecking disables those fields again and re-enables the password, and
						// when saving passwords is not allowed it also clears and locks
						// auto-login.
						if (useAuthSsoBtn.getSelection()) {
							authServerText.setEnabled(true);
							authTypesCombo.setEnabled(true);
							loginTypeCombo.setEnabled(true);
							userNameTag.setEnabled(true);
							passwordTag.setEnabled(true);
							submitTag.setEnabled(true);
							if (loginAtStartupBtn != null && !isAlwaysLoggedIn) {
								loginAtStartupBtn.setEnabled(true);
							}
							
							if("SAML".equals(authTypesCombo.getText())) {
								savePassBtn.setEnabled(false);
								savePassBtn.setSelection(false);
								loginAtStartupBtn.setEnabled(true);
								loginAtStartupBtn.setSelection(false);
								passwordText.setText("");
								passwordText.setEnabled(false);
							}
						} else {
							authServerText.setEnabled(false);
							authTypesCombo.setEnabled(false);
							loginTypeCombo.setEnabled(false);
							userNameTag.setEnabled(false);
							passwordTag.setEnabled(false);
							submitTag.setEnabled(false);
							
							if (!isAlwaysLoggedIn) {
								savePassBtn.setEnabled(true);
							}
							passwordText.setEnabled(true);
							if(!allowSavePassword){
								loginAtStartupBtn.setSelection(false);
								loginAtStartupBtn.setEnabled(false);
							}
						}
					}
				});

			} else {
				useAuthSsoBtn.setEnabled(false);
			}

			authServerLabel = new Label(parent, SWT.NONE);
			authServerLabel.setText(com.ibm.collaboration.realtime.login.strings.Messages.authServerUrl);

			authServerText = new Text (parent, SWT.BORDER);
			if (config.getAuthServerUrl() != null){
				authServerText.setText(config.getAuthServerUrl());
			}
			// The auth server field is enabled only when token SSO is checked and isTokenEnabled
			// allows it; for a token-login config, auto-login is enabled even if the earlier rules
			// disabled it.
			if (config.isEditable("authserver")) {
				authServerText.setEnabled(useAuthSsoBtn.getSelection() && isTokenEnabled());
				//If login at startup is greyed out and loginByToken
				//then enable it
				if (!isAlwaysLoggedIn && loginAtStartupBtn != null && !loginAtStartupBtn.getEnabled() &&
						config.loginByToken()) {
					loginAtStartupBtn.setEnabled(true);
				}
			} else {
				authServerText.setEnabled(false);
			}

			authTypeLabel = new Label(parent, SWT.NONE);
			authTypeLabel.setText(com.ibm.collaboration.realtime.login.strings.Messages.authType);

			// The combo lists only visible auth types and preselects the config's type; see
			// getAuthTypeCombo.
			authTypesCombo = getAuthTypeCombo(parent);

			if (config.isEditable("authtype")) {
				authTypesCombo.setEnabled(useAuthSsoBtn.getSelection() && isTokenEnabled());
				authTypesCombo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Changing the auth type refreshes its description and shows the SAML
						// panel by giving it default height, or hides it with height 0. The same
						// save, auto-login and password locking as the SSO box applies, and the
						// parent is laid out again so the size change takes effect.
						authTypeDesc.setText(
								AuthTypeExtMgr.getInstance().getAuthTypeDesc(authTypesCombo.getText()));
						if("SAML".equals(authTypesCombo.getText())) {
							((FormData)samlComp.getLayoutData()).height = SWT.DEFAULT;
							savePassBtn.setEnabled(false);
							savePassBtn.setSelection(false);
							loginAtStartupBtn.setEnabled(true);
							loginAtStartupBtn.setSelection(false);
							passwordText.setText("");
							passwordText.setEnabled(false);
						} else {
							((FormData)samlComp.getLayoutData()).height = 0;
							savePassBtn.setEnabled(true);
							loginAtStartupBtn.setEnabled(true);
							passwordText.setEnabled(true);
						}
						authTypesCombo.getParent().layout();
					}
				});
			} else {
				authTypesCombo.setEnabled(false);
			}
			
			// On first build with SAML token login, auto-login is also locked here; initForm later
			// unlocks it and loads the SAML auto-login flag.
			if ("SAML".equals(authTypesCombo.getText()) && useAuthSsoBtn.getSelection()) {
				savePassBtn.setSelection(false);
				savePassBtn.setEnabled(false);
				loginAtStartupBtn.setSelection(false);
				loginAtStartupBtn.setEnabled(false);
				passwordText.setEnabled(false);
			}
			// The SAML panel must be built after useAuthSsoBtn exists, because its controls read
			// that box's selection.
			samlComp = createSAMLComposite(parent);

			//Display auth help info
			authDescLabel = new Label(parent, SWT.NONE);
			authDescLabel.setText(com.ibm.collaboration.realtime.login.strings.Messages.authDesc);
			
			authTypeDesc = new Label(parent, SWT.WRAP);
			authTypeDesc.setText(
					AuthTypeExtMgr.getInstance().getAuthTypeDesc(authTypesCombo.getText()));
		}

		// The wider of the username and password labels becomes the anchor, so both text fields
		// start 10 pixels to the right of it and stay aligned.
		int usernameWidth = gc.textExtent(Messages.username).x;
		int passwordWidth = gc.textExtent(Messages.password).x;
		gc.dispose();

		Control widestLabel = usernameLabel;
		if (passwordWidth > usernameWidth) {
			widestLabel = passwordLabel;
		}
		
		FormData usernameLabelData = new FormData();
		// The login tab's layout starts 20 pixels from the top and 10 from the left; the password
		// row and text fields are positioned relative to the username label.
		usernameLabelData.top = new FormAttachment(0, 20);
		usernameLabelData.left = new FormAttachment(0, 10);
		usernameLabel.setLayoutData(usernameLabelData);

		FormData passwordLabelData = new FormData();
		passwordLabelData.top = new FormAttachment(usernameLabel, 12);
		passwordLabelData.left = new FormAttachment(usernameLabel, 0, SWT.LEFT);
		passwordLabel.setLayoutData(passwordLabelData);

		FormData usernameTextData = new FormData();
		usernameTextData.top = new FormAttachment(usernameLabel, 0, SWT.CENTER);
		usernameTextData.left = new FormAttachment(widestLabel, 10);
		usernameTextData.width = 225;
		usernameText.setLayoutData(usernameTextData);

		FormData passwordTextData = new FormData();
		passwordTextData.top = new FormAttachment(passwordLabel, 0, SWT.CENTER);
		passwordTextData.left = new FormAttachment(usernameText, 0, SWT.LEFT);
		passwordTextData.right = new FormAttachment(usernameText, 0, SWT.RIGHT);
		passwordText.setLayoutData(passwordTextData);

		// The first check box below the password row sits 10 pixels down; once the OS password box
		// takes that place, the following boxes sit 5 pixels apart.
		int vspace = 10;
		
		Control last = passwordLabel;
		
		// The OS and save boxes are placed only when saving passwords is allowed, and auto-login
		// is then attached below whichever control was placed last.
		if (allowSavePassword) {
			Control topControl = last;
			if (displayUseOsPassButton) {
				FormData osPassBtnData = new FormData();
				osPassBtnData.top = new FormAttachment(topControl, vspace);
				osPassBtnData.left = new FormAttachment(usernameText, 0, SWT.LEFT);
				useOsPassBtn.setLayoutData(osPassBtnData);
				last = useOsPassBtn;
				vspace = 5;
			}
			
			FormData savePassBtnData = new FormData();
			savePassBtnData.top = new FormAttachment(last, vspace);
			savePassBtnData.left = new FormAttachment(usernameText, 0, SWT.LEFT);
			savePassBtn.setLayoutData(savePassBtnData);
			
			last = savePassBtn;
		}

		
		FormData loginAtStartupBtnData = new FormData();
		loginAtStartupBtnData.top = new FormAttachment(last, 5);
		loginAtStartupBtnData.left = new FormAttachment(usernameText, 0, SWT.LEFT);
		loginAtStartupBtn.setLayoutData(loginAtStartupBtnData);

		last = loginAtStartupBtn;
		if (displayAuthServer) {
			
			// The SSO section stacks below auto-login: the explanation label is 425 pixels wide,
			// and each label is fixed at the measured longest width with its field left pixels to
			// its right.
			FormData aboutSsoLabelData = new FormData();
			aboutSsoLabelData.top = new FormAttachment(last, 10);
			aboutSsoLabelData.left = new FormAttachment(usernameLabel, 0, SWT.LEFT);
			aboutSsoLabelData.width = 425;
			aboutSsoLabel.setLayoutData(aboutSsoLabelData);
			
			FormData useAuthSsoLabelData = new FormData();
			useAuthSsoLabelData.top = new FormAttachment(aboutSsoLabel, 7);
			useAuthSsoLabelData.left = new FormAttachment(aboutSsoLabel, 0, SWT.LEFT);
			useAuthSsoBtn.setLayoutData(useAuthSsoLabelData);
			
			FormData authServerLabelData = new FormData();
			authServerLabelData.top = new FormAttachment(useAuthSsoBtn, 7);
			authServerLabelData.left = new FormAttachment(aboutSsoLabel, 0, SWT.LEFT);
			authServerLabelData.width = longest;
			authServerLabel.setLayoutData(authServerLabelData);

			FormData authServerTextData = new FormData();
			authServerTextData.top = new FormAttachment(authServerLabel, 0, SWT.CENTER);
			authServerTextData.left = new FormAttachment(authServerLabel, left);
			authServerTextData.width = 225;
			authServerText.setLayoutData(authServerTextData);
			
			FormData authTypeLabelData = new FormData();
			authTypeLabelData.top = new FormAttachment(authServerLabel, 12);
			authTypeLabelData.left = new FormAttachment(aboutSsoLabel, 0, SWT.LEFT);
			authTypeLabelData.width = longest;
			authTypeLabel.setLayoutData(authTypeLabelData);

			FormData authTypesComboData = new FormData();
			authTypesComboData.top = new FormAttachment(authTypeLabel, 0, SWT.CENTER);
			authTypesComboData.left = new FormAttachment(authTypeLabel, left);
			authTypesCombo.setLayoutData(authTypesComboData);
			
			// The SAML panel spans the full width under the auth type row and collapses to height
			// 0 unless SAML is the selected type; the combo's listener changes this same FormData
			// later.
			FormData samlCompData = new FormData();
			samlCompData.top = new FormAttachment(authTypeLabel, 7);
			samlCompData.left = new FormAttachment(0,0);
			samlCompData.right = new FormAttachment(100,0);
			if (!"SAML".equals(authTypesCombo.getText())) {
				samlCompData.height = 0;
			}
			samlComp.setLayoutData(samlCompData);

			FormData authDescLabelData = new FormData();
			authDescLabelData.top = new FormAttachment(samlComp, 12);
			authDescLabelData.left = new FormAttachment(aboutSsoLabel, 0, SWT.LEFT);
			authDescLabelData.width = longest;
			authDescLabel.setLayoutData(authDescLabelData);
			
			FormData authTypeDescData = new FormData();
			authTypeDescData.top = new FormAttachment(authDescLabel, 0, SWT.TOP);
			authTypeDescData.left = new FormAttachment(authDescLabel, left);
			// The description's bottom and right share one attachment 10 pixels in from the lower
			// right corner, so a long wrapped description grows within the tab.
			authTypeDescData.bottom = authTypeDescData.right = new FormAttachment(100,-10);
			authTypeDescData.width = 325;
			authTypeDesc.setLayoutData(authTypeDescData);
		}
	}

	private Composite createSAMLComposite(Composite parent) {
		
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new FormLayout());
		
		Label loginTypeLabel = new Label(comp, SWT.NONE);
		loginTypeLabel.setText(Messages.saml_login_type);
		loginTypeCombo = getLoginTypeCombo(comp);
		// Like the other SSO fields, the login type combo is enabled only when token SSO is
		// checked and isTokenEnabled allows it.
		loginTypeCombo.setEnabled(useAuthSsoBtn.getSelection() && isTokenEnabled());
		
		Composite samlForm = createSAMLFormComposite(comp);
		
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(0, 5);
		labelData.left = new FormAttachment(0,10);
		labelData.width = longest;
		loginTypeLabel.setLayoutData(labelData);

		FormData comboData = new FormData();
		comboData.top = new FormAttachment(loginTypeLabel, 0, SWT.CENTER);
		comboData.left = new FormAttachment(loginTypeLabel, left);
		loginTypeCombo.setLayoutData(comboData);

		FormData formData = new FormData();
		// The tag fields sit 5 pixels below the login type row and stretch across the whole panel.
		formData.top = new FormAttachment(loginTypeLabel, 5);
		formData.left = new FormAttachment(0,0);
		formData.right = new FormAttachment(100,0);
		samlForm.setLayoutData(formData);
		
		return comp;
	}
	
	private Composite createSAMLFormComposite(Composite comp) {

		Composite samlForm = new Composite(comp, SWT.NONE);
		samlForm.setLayout(new FormLayout());
		
		Label usernameTagLabel = new Label(samlForm, SWT.NONE);
		usernameTagLabel.setText(Messages.saml_username_tag);
		
		userNameTag = new Text(samlForm, SWT.BORDER);
		// Each SAML tag field is enabled only when its own attribute is editable, token SSO is
		// checked and isTokenEnabled allows it; a stored tag value is shown when it is not null.
		if (config.isEditable("samlusernametag")) {
			userNameTag.setEnabled(useAuthSsoBtn.getSelection() && isTokenEnabled());
		} else {
			userNameTag.setEnabled(false);
		}
		if (config.getSamlUserNameTag() != null) {
			userNameTag.setText(config.getSamlUserNameTag());
		}
		
		Label passwordTagLabel = new Label(samlForm, SWT.NONE);
		passwordTagLabel.setText(Messages.saml_password_tag);
		
		passwordTag = new Text(samlForm, SWT.BORDER);
		if (config.isEditable("samlpasswordtag")) {
			passwordTag.setEnabled(useAuthSsoBtn.getSelection() && isTokenEnabled());
		} else {
			passwordTag.setEnabled(false);
		}
		if (config.getSamlPasswordTag() != null) {
			passwordTag.setText(config.getSamlPasswordTag());
		}

		Label submitTagLabel = new Label(samlForm, SWT.NONE);
		submitTagLabel.setText(Messages.saml_submit_tag);
		
		submitTag = new Text(samlForm, SWT.BORDER);
		if (config.isEditable("samlsubmittag")) {
			submitTag.setEnabled(useAuthSsoBtn.getSelection() && isTokenEnabled());
		} else {
			submitTag.setEnabled(false);
		}
		if (config.getSamlSubmitTag() != null) {
			submitTag.setText(config.getSamlSubmitTag());
		}

		FormData userTagLabelData = new FormData();
		// The tag rows use the same fixed label width and the same 10-pixel left margin as the
		// login type row, so all SAML fields line up.
		userTagLabelData.top = new FormAttachment(0, 7);
		userTagLabelData.left = new FormAttachment(0,10);
		userTagLabelData.width = longest;
		usernameTagLabel.setLayoutData(userTagLabelData);
		
		FormData userTextData = new FormData();
		userTextData.top = new FormAttachment(usernameTagLabel, 0, SWT.CENTER);
		userTextData.left = new FormAttachment(usernameTagLabel, left);
		userTextData.width = 225;
		userNameTag.setLayoutData(userTextData);
		
		FormData passwordTagLabelData = new FormData();
		passwordTagLabelData.top = new FormAttachment(usernameTagLabel, 12);
		passwordTagLabelData.left = new FormAttachment(0,10);
		passwordTagLabelData.width = longest;
		passwordTagLabel.setLayoutData(passwordTagLabelData);
		
		FormData passwordTextData = new FormData();
		passwordTextData.top = new FormAttachment(passwordTagLabel, 0, SWT.CENTER);
		passwordTextData.left = new FormAttachment(passwordTagLabel, left);
		passwordTextData.width = 225;
		passwordTag.setLayoutData(passwordTextData);
		
		FormData submitTagLabelData = new FormData();
		submitTagLabelData.top = new FormAttachment(passwordTagLabel, 12);
		submitTagLabelData.left = new FormAttachment(0,10);
		submitTagLabelData.width = longest;
		submitTagLabel.setLayoutData(submitTagLabelData);
		
		FormData submitTextData = new FormData();
		submitTextData.top = new FormAttachment(submitTagLabel, 0, SWT.CENTER);
		submitTextData.left = new FormAttachment(submitTagLabel, left);
		submitTextData.width = 225;
		submitTag.setLayoutData(submitTextData);
	
		return samlForm;
	}

	@Tested
	private Combo getLoginTypeCombo(Composite parent) {
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.add("Form");
		combo.add("Browser");
		
		// The match is case-insensitive, so "browser" selects index 1; any other value, including
		// null, selects "Form" at index 0.
		if ("Browser".equalsIgnoreCase(config.getSamlLoginType())) {
			combo.select(1);
		} else {
			combo.select(0);
		}
		
		return combo;
	}
	
	/**
	 * Return true if the authServerButton is selected.
	 * @return
	 */
	private boolean isAuthSsoButtonSelected() {
		// Returns false when the SSO controls were never created, so callers need no null check of
		// their own.
		boolean sel = false;
		if (useAuthSsoBtn != null) {
			if (useAuthSsoBtn.getSelection()) {
				sel = true;
			}
		}
		return sel;
	}

	private void createOptionsTab(Composite parent){
		// The options tab content is indented 15 pixels from the top and 10 from the left, and the
		// lookup box is anchored 10 pixels from the top.
		Composite comp = new Composite(parent, SWT.NONE);
		GridData hostlayoutData = new GridData(GridData.FILL_BOTH);
		hostlayoutData.verticalIndent = 15;
		hostlayoutData.horizontalIndent = 10;
		comp.setLayoutData(hostlayoutData);
		FormLayout hostFormLayout = new FormLayout();
		comp.setLayout(hostFormLayout);
		
		useServerForLookupBtn = new Button(comp, SWT.CHECK);
		useServerForLookupBtn.setText(Messages.useServerForLookupBtn);
		useServerForLookupBtn.setSelection(config.isUseServerForLookup());

		if(!config.isEditable("useServerForLookup")){
			useServerForLookupBtn.setEnabled(false);
		}

		FormData useServerLifecycleLabelData = new FormData();
		useServerLifecycleLabelData.top = new FormAttachment(0, 10);
		useServerLifecycleLabelData.left = new FormAttachment(0, 0);
		useServerForLookupBtn.setLayoutData(useServerLifecycleLabelData);
		
		Control tempControl = useServerForLookupBtn;
		ResolveFilter[] filters = ResolveFilterMgr.getInstance().getResolveFilters();
		if (filters != null && filters.length > 0) {		
			// Each visible filter may add one control, stacked 5 pixels below the previous one and
			// aligned with the lookup box; a filter is disabled when "resolveLivenames" is not
			// editable.
			for (ResolveFilter rf : filters) {
				if (rf.isVisible(config)) {
					Control control = rf.createControls(comp, config);
					if (!config.isEditable("resolveLivenames")) {
						rf.setEnabled(false);
					}
					if (control != null) {
						FormData fd = new FormData();
						fd.top = new FormAttachment(tempControl, 5);
						fd.left = new FormAttachment(useServerForLookupBtn, 0, SWT.LEFT);
						control.setLayoutData(fd);
						tempControl = control;
					}
				}
			}
		}
	}
	/**
	 * Combo box for the Auth Types
	 * @param parent
	 * @return 
	 */
	private Combo getAuthTypeCombo(Composite parent) {
		final Combo combo = new Combo(parent, SWT.READ_ONLY);
		final AuthTypeExt[] authExtensions = AuthTypeExtMgr.getInstance().getAuthTypeExtensions();
		int selectedIndex = 0;
		// addedIndex counts only the entries actually put in the combo, because hidden extensions
		// are skipped. For example, with extensions [A hidden, B, C] and a stored type C, B goes
		// to index 0 and C to index 1, so index 1 is selected; with no match the first entry stays
		// selected.
		int addedIndex = 0;
		for (AuthTypeExt exten : authExtensions) {
			final AuthTypeProvider authProvider = exten.getAuthTypeProvider();
			if (authProvider != null && authProvider.isVisible()) {
				combo.add(exten.getName());
				//If no auth type has been selected then select the default
				String authType = config.getAuthType();
				// Token login with an empty stored auth type is treated as SAML; a null one gets the default.
				if (config.loginByToken() && authType != null && authType.isEmpty()) {
					authType = "SAML";
				}
				if (authType != null && authType.length() > 0) {
					if (authType.equals(exten.getId())) {
						selectedIndex = addedIndex;
					}
				} else {
					// With no usable stored type, the account store's default auth type decides
					// which entry is preselected.
					final String authPassProv = AccountStorePlugin.getDefault().getDefaultAuthType();
					if (authPassProv.equals(exten.getId())) {
						selectedIndex = addedIndex;
					}
				}
				addedIndex++;
			}
		}
		combo.select(selectedIndex);
		
		return combo;
	}
	
	private void createHostInfoTab(Composite parent){
		
		Group hostGroup = new Group (parent, SWT.NONE);
		// The group title includes the provider id through NLS.bind, and the group sits 7 pixels
		// below the tab's top.
		hostGroup.setText(NLS.bind(Messages.providerServer, config.getProviderId()));
		FormLayout hostFormLayout = new FormLayout();
		hostFormLayout.marginBottom = 5;
		hostGroup.setLayout(hostFormLayout);
		GridData hostlayoutData = new GridData(GridData.FILL_HORIZONTAL);
		hostlayoutData.verticalIndent = 7;
		hostGroup.setLayoutData(hostlayoutData);

		final GC gc = new GC(parent);
		// Both label widths are measured so the host and port fields can attach beside the wider
		// label.
		int hostWidth = gc.textExtent(Messages.hostServer).x;
		int portWidth = gc.textExtent(Messages.communityPort).x;
		gc.dispose();

		Label hostLabel = new Label(hostGroup, SWT.NONE);
		hostLabel.setText (Messages.hostServer);

		hostText = new Text(hostGroup, SWT.BORDER);
		if( config.getHost() != null){
			hostText.setText(config.getHost());
		}
		// The host field follows isHostEnabled, and is then forced off when the "authserver"
		// attribute is not editable.
		hostText.setEnabled(isHostEnabled());
		boolean isEditable = config.isEditable("authserver");
		if (!isEditable) {
			hostText.setEnabled(false);
		}

		Label portLabel = new Label(hostGroup, SWT.NONE);
		portLabel.setText (Messages.communityPort);
		
		portText = new Text(hostGroup, SWT.BORDER);
		// A port of -1, the value processForm stores for text that is not a number, is shown as an
		// empty field.
		if (-1 !=config.getPort()){
			portText.setText(String.valueOf(config.getPort()));
		}
		isEditable = config.isEditable("port");
		if (!isEditable) {
			portText.setEnabled(false);
		}

		// This local Control shadows the pixel-width field of the same name and holds the wider of
		// the two labels.
		Control longest = hostLabel;
		if (portWidth > hostWidth) {
			longest = portLabel;
		}
		
		keepAliveBtn = new Button(hostGroup, SWT.CHECK);
		keepAliveBtn.setText(Messages.sendKeepAliveEvery);
		keepAliveBtn.setSelection(config.sendKeepAliveSignal());
		// Toggling the keep-alive box enables or disables the interval field.
		keepAliveBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				final boolean selected = keepAliveBtn.getSelection();
				keepAliveText.setEnabled(selected);
			}
		});
		if(!config.isEditable("sendKeepAlive")){
			keepAliveBtn.setEnabled(false);
		}
		
		Label keepAliveLabel = new Label(hostGroup, SWT.NONE);
		keepAliveLabel.setText(Messages.sendKeepAliveEvery);
		// The label is moved to follow the check box among its siblings and, in its FormData
		// below, is given zero height, so it takes up no visible space.
		keepAliveLabel.moveBelow(keepAliveBtn);
		
		keepAliveText = new Text(hostGroup, SWT.BORDER);		
		int keepAliveTime =config.getKeepAliveInterval();
		keepAliveText.setText(String.valueOf(keepAliveTime));
		if(!config.isEditable("sendKeepAlive")){
			keepAliveText.setEnabled(false);
		}

		FormData hostLabelData = new FormData();
		// The host label sits 10 pixels from the group's top and left; the port row sits 12 pixels
		// below it, with the port field 75 pixels wide.
		hostLabelData.top = hostLabelData.left = new FormAttachment(0, 10);
		hostLabel.setLayoutData(hostLabelData);
		
		FormData hostTextData = new FormData();
		hostTextData.top = new FormAttachment(hostLabel, 0, SWT.CENTER);
		hostTextData.left = new FormAttachment(longest, 10);
		hostTextData.width = 225;
		hostText.setLayoutData(hostTextData);

		FormData portLabelData = new FormData();
		portLabelData.top = new FormAttachment(hostLabel, 12);
		portLabelData.left = new FormAttachment(hostLabel, 0, SWT.LEFT);
		portLabel.setLayoutData(portLabelData);
		
		FormData portTextData = new FormData();
		portTextData.top = new FormAttachment(portLabel, 0, SWT.CENTER);
		portTextData.left = new FormAttachment(hostText, 0, SWT.LEFT);
		portTextData.width = 75;
		portText.setLayoutData(portTextData);
		
		FormData keepAliveLabelData = new FormData();
		keepAliveLabelData.top = new FormAttachment(portText, 10);
		keepAliveLabelData.left = new FormAttachment(longest, 0, SWT.LEFT);
		keepAliveLabelData.height = 0;
		keepAliveLabel.setLayoutData(keepAliveLabelData);

		FormData keepAliveBtnData = new FormData();
		keepAliveBtnData.top = new FormAttachment(portText, 10);
		keepAliveBtnData.left = new FormAttachment(longest, 0, SWT.LEFT);
		keepAliveBtn.setLayoutData(keepAliveBtnData);

		FormData keepAliveTextData = new FormData();
		keepAliveTextData.top = new FormAttachment(keepAliveBtn, 0, SWT.CENTER);
		keepAliveTextData.left = new FormAttachment(keepAliveBtn, 5);
		// The interval field is 20 pixels wide and sits 5 pixels right of the keep-alive box.
		keepAliveTextData.width = 20;
		keepAliveText.setLayoutData(keepAliveTextData);
	}	

	private boolean isHostEnabled() {
		
		boolean isHostEnabled = true;
		CommunityInternal ext = CommunityUtil.getCommunity(config.getId());
		
		if (ext != null) {
			
			if (ext.isLoggedIn()) {
				isHostEnabled = false;
			}
			else {
				LoginActivator prefs = LoginActivator.getDefault();
				boolean disableHH = prefs.disableHostName();
				boolean isDefaultCommunity = CommunityUtil.isDefaultCommunity(ext.getId());
				if (disableHH && isDefaultCommunity) {
					isHostEnabled = false;
				}
			}
		}

		return isHostEnabled;
	}
	
	/*
	 * check if token config text boxes should be disabled or not
	 */
	private boolean isTokenEnabled() {
		// Returns true unless the community is logged in, or it uses token login with SAML or an
		// empty auth type and the "<host>.editable" preference is not "true" in any letter case.
		boolean isHostEnabled = true;
		CommunityInternal ext = CommunityUtil.getCommunity(config.getId());
		
		if (ext != null) {
			
			if (ext.isLoggedIn()) {
				isHostEnabled = false;
			}
			else {
				if (config.loginByToken()) {
					if (config.isSAMLAuthType() || "".equals(config.getAuthType())) {
						final String prefToken = CommunityApiPlugin.getDefault().
							getPref(config.getHost() + ".editable");
						if (prefToken == null || !prefToken.toLowerCase().equals("true")) {
							isHostEnabled = false;
						}
					}
				}
			}
		}

		return isHostEnabled;
	}
	
	
	private boolean isUsernameEnabled() {
		// Returns false while the community is logged in, or for the default community when it
		// already has a non-empty username; unknown communities stay editable.
		boolean isEnabled = true;
		CommunityInternal ext = CommunityUtil.getCommunity(config.getId());
		
		if (ext != null) {
			
			String username = ext.getUsername();
			
			if (ext.isLoggedIn()) {
				isEnabled = false;
			}
			else {
				if (username != null && username.length() > 0) {
					boolean isDefaultId = CommunityUtil.isDefaultCommunity(ext.getId());
					if (isDefaultId) {
						isEnabled = false;
					}
				}
			}
		}

		return isEnabled;
	}
	
	public void communityLoggedIn() {
		// Called from outside when the community logs in: host and username are locked, skipping
		// widgets that are missing or disposed.
		if (hostText != null && !hostText.isDisposed()) {
			hostText.setEnabled(false);
		}
		if(usernameText != null && !usernameText.isDisposed()){
			usernameText.setEnabled(false);
		}
	}

	public void communityLoggedOut() {
		// On logout the host is always unlocked, but the username stays locked for the default
		// community.
		if (hostText != null && !hostText.isDisposed()) {
			hostText.setEnabled(true);
		}
		
		if( CommunityUtil.isDefaultCommunity(config.getId())){
			return;
		}
		
		if(usernameText != null && !usernameText.isDisposed()){
			usernameText.setEnabled(true);
		}
	}

	private void createIconInfoTab(Composite parent) {

		final Label statusMsg = new Label (parent, SWT.WRAP);
		statusMsg.setText(Messages.representCommunityWithIcon);
		GridData statusLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		statusLayoutData.verticalIndent = 15;
		statusMsg.setLayoutData(statusLayoutData);

		Composite idComp = new Composite(parent, SWT.NONE);
		GridData idlayoutData = new GridData(GridData.FILL_BOTH);
		idlayoutData.verticalIndent = 15;
		idlayoutData.horizontalIndent = 10;
		idComp.setLayoutData(idlayoutData);
		FormLayout formLayout = new FormLayout();
		idComp.setLayout(formLayout);

		Label iconsLabel = new Label(idComp, SWT.NONE);
		iconsLabel.setText(Messages.iconsLabel);

		Tree iconTable = getIconTable(idComp);

		Label selectedIconLabel = new Label(idComp, SWT.NONE);
		selectedIconLabel.setText(Messages.selectedIconLabel);

		selectedCommunityIcon = new Label(idComp, SWT.NONE);
		// A config without an icon path, such as a new account, gets the first icon no other
		// community uses; otherwise the stored path is matched.
		if(config.getIconPath() == null) {
			assignIconForNewCommunity();
		} else {
			resetSelectedCommunityIcon();
		}
		
		removeIconBtn = new Button(idComp, SWT.NONE);
		removeIconBtn.setText(Messages.remove);
		// Remove starts disabled, and TableSelectionAdapter enables it only when a removable icon
		// is selected.
		removeIconBtn.setEnabled(false);
		removeIconBtn.addSelectionListener(removeIconButtonListener);

		Button addIconBtn = new Button(idComp, SWT.NONE);
		addIconBtn.setText(Messages.addIconButton);
		addIconBtn.addSelectionListener(addIconButtonListener);

		Label infoLabel = new Label(idComp, SWT.NONE);
		infoLabel.setText(Messages.iconInfo);

		// When the icon attribute is not editable, the tree and both buttons are disabled.
		if(!config.isEditable("stIcon")){
			iconTable.setEnabled(false);
			removeIconBtn.setEnabled(false);
			addIconBtn.setEnabled(false);
		}

		FormData labelData = new FormData();
		labelData.top = labelData.left = new FormAttachment(0, 0);
		iconsLabel.setLayoutData(labelData);
		
		FormData selIconLabelData = new FormData();
		selIconLabelData.top = new FormAttachment(iconsLabel, 0, SWT.CENTER);
		// The preview label sits 20 pixels right of the tree, and the preview image sits 25 pixels
		// below that label.
		selIconLabelData.left = new FormAttachment(iconTable, 20);
		selectedIconLabel.setLayoutData(selIconLabelData);

		FormData iconData = new FormData();
		iconData.top = new FormAttachment(iconsLabel, 12);
		iconData.left = new FormAttachment(iconsLabel, 0, SWT.LEFT);
		iconTable.setLayoutData(iconData);

		FormData selCommunityIconData = new FormData();
		selCommunityIconData.top = new FormAttachment(selectedIconLabel, 25);
		selCommunityIconData.left = new FormAttachment(selectedIconLabel, 0, SWT.LEFT);
		selectedCommunityIcon.setLayoutData(selCommunityIconData);

		FormData remIconBtnData = new FormData();
		remIconBtnData.top = new FormAttachment(iconTable, 10);
		remIconBtnData.left = new FormAttachment(iconsLabel, 0, SWT.LEFT);
		removeIconBtn.setLayoutData(remIconBtnData);

		FormData addIconBtnData = new FormData();
		addIconBtnData.top = new FormAttachment(removeIconBtn, 0, SWT.CENTER);
		addIconBtnData.left = new FormAttachment(removeIconBtn, 15);
		addIconBtn.setLayoutData(addIconBtnData);

		FormData infoLabelData = new FormData();
		infoLabelData.top = new FormAttachment(removeIconBtn, 10);
		infoLabelData.left = new FormAttachment(iconsLabel, 0, SWT.LEFT);
		infoLabel.setLayoutData(infoLabelData);
	}
	
	private Tree getIconTable(Composite parent) 
	{
		// The tree is assigned to the field before it is filled, because resetIconTable and the
		// listeners read the field; it allows a single selection only.
		iconTable = new Tree (parent, SWT.SINGLE | SWT.V_SCROLL 
				| SWT.FULL_SELECTION | SWT.BORDER);
		iconTable.addListener(SWT.Selection, iconTableAdapter);
		
		Accessible accessible = iconTable.getAccessible();
		accessible.addAccessibleListener(new AccessibleAdapter() {
		     public void getName(AccessibleEvent e) {
		    	 
		    	 // Screen readers get the selected icon's file name, which is the part after the
		    	 // last platform file separator, or the whole path when it has no separator.
		    	 if( iconTable.getSelectionCount() > 0){
		    		 
		    		 ICommunityIcon icon = (ICommunityIcon)iconTable.getSelection()[0].getData();
		    		 int idx = icon.getPath().lastIndexOf(System.getProperty("file.separator"));
		    		 if( idx == -1){
		    			 e.result = icon.getPath();
		    		 }else{
		    			e.result = icon.getPath().substring(idx + 1);
		    		 }
		    	 }
		     }
		});
		
		// The first 25-pixel column stays empty; icons are drawn in the 100-pixel second column.
		TreeColumn column0 = new TreeColumn (iconTable, SWT.LEFT);
		column0.setWidth (25);
		TreeColumn column1 = new TreeColumn (iconTable, SWT.LEFT);
		column1.setWidth (100);
		
		resetIconTable();
		
		return iconTable;
	}
	
	private void resetIconTable(){
		// Clears the tree and refills it from the provider of the config's current provider id,
		// with each row carrying its ICommunityIcon as data; no row is selected afterwards.
		iconTable.removeAll();
		ICommunityIcon[] icons = this.getCommunityProvider().getCommunityIcons();
		if( icons != null){
			for(ICommunityIcon icon : icons ){
				Image statusImage = icon.getImage();
				TreeItem item = new TreeItem(iconTable, SWT.NONE);
				item.setImage(1, statusImage);
				item.setData(icon);
			}
		}	
	}

	protected Image resetSelectedCommunityIcon() {
		Image selectedImage = null;

		String iconPath = config.getIconPath();
		// Rows are tried in order, first by case-insensitive full path and then by equal file
		// name. For example, a stored path ending in "blue.png" matches a row whose path has a
		// different folder but the same name "blue.png".
		TreeItem[] items = iconTable.getItems();

		for (TreeItem item : items) {
			ICommunityIcon icon = (ICommunityIcon)item.getData();
			String iconPathExist = icon.getPath();
			if (iconPath != null && iconPathExist != null) {
				if (iconPathExist.equalsIgnoreCase(iconPath)) {	
					iconTable.select(item);
					selectedImage = icon.getImage();
					break;		
				}
				else {
					// File.getName returns the last path component, so only the file names are
					// compared here.
					File f1 = new File(iconPath);
					File f2 = new File(iconPathExist);
					if (f1.getName().equals(f2.getName())) {
						iconTable.select(item);
						selectedImage = icon.getImage();
						break;
					}
				}
			}
			//to process the default icon
			else if(iconPathExist!= null && iconPathExist.equals(iconPath)){
				
				iconTable.select(item);
				selectedImage = icon.getImage();
				break;

			}
		}
		// When nothing matches, the first row is selected and shown.
		if (selectedImage == null) {
			iconTable.select(items[0]);
			selectedImage = ((ICommunityIcon)items[0].getData()).getImage();
		}

		selectedCommunityIcon.setImage(selectedImage);
		return selectedImage;
	}
	
	protected void assignIconForNewCommunity() {
		// Rows are scanned in order, and each icon is checked against every community's icon path
		// without regard to case; an empty stored path is counted as "icon". The first icon that
		// no community uses is selected, and if all are used, the first row is.
		TreeItem[] items = iconTable.getItems();
		for (TreeItem item : items) {
			ICommunityIcon icon = (ICommunityIcon)item.getData();
			String path = icon.getPath();
			
			List<CommunityInternal> list = CommunityUtil.getAllCommunities();
			boolean used = false;
			for (CommunityInternal community : list) {
				String iconPath = community.getConfig().getIconPath();
				if (iconPath != null && iconPath.equals("")) {
					iconPath = "icon";
				}
				if (iconPath != null && iconPath.equalsIgnoreCase(path)) {
					used = true;
					break;
				}
			}
			if (!used) {
				iconTable.select(item);
				selectedCommunityIcon.setImage(((ICommunityIcon)item.getData()).getImage());
				return;
			}
		}
		
		iconTable.select(items[0]);
		selectedCommunityIcon.setImage(((ICommunityIcon)items[0].getData()).getImage());
	}			
	
	/**
	 * The provider is looked up again on every call, so a change made by resetCommunityProviderId
	 * takes effect at once.
	 */
	public ICommunityProvider getCommunityProvider() {
		return CommunityUtil.getCommunityProviderById(config.getProviderId());
	}
	
	public String getCommunityProviderId() {
		return config.getProviderId();
	}
	
	private class AddIconButtonListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent event) {
			// The file dialog offers PNG, GIF and JPG filters, and a cancelled dialog returns null
			// and does nothing.
			final FileDialog fileDialog = new FileDialog(event.display.getActiveShell());
			String[] filterExtensions = new String[3];
			filterExtensions[0] = "*.png";
			filterExtensions[1] = "*.gif";
			filterExtensions[2] = "*.jpg";
			fileDialog.setFilterExtensions(filterExtensions);
			final String filterFile = fileDialog.open();
			if(filterFile != null){
				ICommunityIcon statusImage = getCommunityProvider().addCommunityIcon(filterFile);
				if( statusImage != null){
					Image newIcon = statusImage.getImage();
					Rectangle rect = newIcon.getBounds();
					// Icons larger than 16 pixels on either side are removed from the provider
					// again and a warning is shown; for example, 16x16 is accepted but 16x20 is
					// rejected. An accepted icon is added as a new row without being selected.
					if(rect.height > 16 || rect.width > 16)
					{
						getCommunityProvider().removeCommunityIcon(statusImage);
						MessageDialog.openWarning(event.display.getActiveShell(), Messages.Community_Icon_Error_Title, 
								Messages.Community_Icon_Error_Content);
						return;
					}
					TreeItem item = new TreeItem (iconTable, SWT.NONE);
					item.setImage(1, newIcon);
					item.setData(statusImage);
				}
			}
		}
	}
	
	private class RemoveIconButtonListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent event) {
			TreeItem[] items = iconTable.getSelection();
			// Acts only on exactly one selected row; an icon that the status image manager reports
			// in use is refused with a message, and a non-removable icon is ignored.
			if (!( items == null || items.length != 1  )) {
				ICommunityIcon sel = (ICommunityIcon)items[0].getData();				
				if ( StatusImageMgr.getInstance().isCommunityIconInUse(sel) ) {					
					String msg = Messages.selCommunityIconCantBeRemoved;					
			    	MessageDialog.openInformation(event.display.getActiveShell(),
							Messages.communityConfigError,
							msg);										
				}
				else {					
					if (sel.isRemovable()) {					
						TreeItem[] allItems = iconTable.getItems();
						for(int i = 0; i < allItems.length; ++i ) {
							ICommunityIcon icon = (ICommunityIcon)allItems[i].getData();
							if ( icon.equals(sel)) {
								// The icon is removed from the provider and the preview reset; the
								// tree is then rebuilt from the provider, so the removed row
								// disappears and the Remove button is disabled again.
								getCommunityProvider().removeCommunityIcon(icon);
								resetSelectedCommunityIcon();
								break;
							}
						}
						resetIconTable();
						removeIconBtn.setEnabled(false);
					}
				}
			}
		}
	}
	
	private class TableSelectionAdapter implements Listener {
		public void handleEvent(Event event) {
			// Selecting a row shows its image in the preview and enables Remove only for icons
			// that can be removed.
			if(event.widget == iconTable){
				TreeItem[] items = iconTable.getSelection();
				if( items != null && items.length > 0 ){
					ICommunityIcon icon = (ICommunityIcon)items[0].getData();
					selectedCommunityIcon.setImage(icon.getImage());
					removeIconBtn.setEnabled(icon.isRemovable());
				}
			}
		}
	}

	public void dispose() {
		// Disposes the images of the provider's icons that the status image manager does not
		// report as in use, leaving in-use images alive; call it once, when the form is closed.
		ICommunityProvider provider = getCommunityProvider();
		ICommunityIcon[] icons = provider.getCommunityIcons();
		if (icons != null) {
			for(ICommunityIcon icon : icons) {
				if (!StatusImageMgr.getInstance().isCommunityIconInUse(icon)) {
					Image jfaceImage = icon.getImage();
					if (jfaceImage != null) {
						jfaceImage.dispose();
						jfaceImage = null;
					}
				}
			}
		}
	}
}
