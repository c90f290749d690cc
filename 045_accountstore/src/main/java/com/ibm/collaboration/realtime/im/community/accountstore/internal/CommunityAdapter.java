/*
 * Keeps stored accounts in step with community configurations and gets single-sign-on login tokens
 * for communities that log in by token. When a lifecycle event of type 2 arrives, each editable
 * config value is compared with the stored account property and the account is saved once if any
 * differ. When a login event of type 6 arrives, it finds or creates the community's account and
 * reconciles the auth server and auth type between config and account. It then saves the account
 * if a reconcile step flagged it, logs in through the account's login context and takes a cookie
 * from the resulting Subject as the login token. The "st-account-update-needed" account property
 * carries the dirty mark from the reconcile steps to the save, and updatedAccountIds carries the
 * names of accounts whose auth type changed, so later logins through this adapter use a temp
 * account.
 */
package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.community.internal.CommunityImpl;
import com.ibm.collaboration.realtime.community.internal.config.AltCommunityConfigMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.accountstore.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsLoginContextService;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.security.auth.HttpCookie;
import com.ibm.rcp.security.auth.SingleSignonToken;
import com.ibm.rcp.security.auth.SingleSignonToken2;

import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import org.apache.commons.httpclient.Cookie;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class CommunityAdapter implements CommunityListener {
	/**
	 * Named after the package, not the class, and shared by the static helpers, so every message
	 * from this class goes to the package-level logger.
	 */
	private final static Logger logger = Logger.getLogger(CommunityAdapter.class.getPackage().getName());
	/**
	 * Joins the parts of the multi-line FINE messages built in processAuthType and the debug
	 * helpers.
	 */
	private final static String lineSeparator = System.getProperty("line.separator");
	/**
	 * Account property used as a dirty marker: flagForUpdate sets it to "true", isFlaggedForUpdate
	 * reads it and clearUpdateNeededFlag removes it just before the account is saved.
	 */
	private static final String ST_ACCT_UPDATE_NEEDED = "st-account-update-needed";
	/**
	 * Names from account.getName() of accounts whose auth type was changed and saved; null until
	 * getUpdatedAccountIds first creates it. Nothing in this class removes entries, so a listed
	 * account gets a temp account on every later token login through this adapter instance.
	 */
	private ArrayList<String> updatedAccountIds;

	@Override
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// Only login events of type 6 start the SSO token lookup; every other login event type is
		// ignored.
		if (6 == event.getType()) {
			handleInitLogin(event);
		}
	}

	/**
	 * Service and status events need no work here; the empty bodies exist because the listener
	 * interface declares them.
	 */
	@Override
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	@Override
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}

	@Override
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		// Only lifecycle events of type 2 push the community's config into its stored account.
		if (2 == event.getType()) {
			handleCommunityUpdate(event.getCommunityId());
		}
	}

	/**
	 * Has an effect only when the account store holds an account for the community id. For each
	 * setting the config marks editable, the account's string property is compared with the config
	 * value and overwritten when it differs. The update flag collects every change so the account
	 * is saved at most once per event.
	 */
	private void handleCommunityUpdate(String communityId) {
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		Account account = AccountStoreHelper.getInstance().getAccount(communityId);
		if(null!=account){
			CommunityConfig config = community.getConfig();
			boolean update = false;
			String newValue = null;
			// Boolean.valueOf yields false for a missing property or any text other than "true" in
			// any case, so an absent value counts as false. Unlike the blocks below, savePassword
			// is synced whether or not it is editable.
			boolean savePassword = Boolean.valueOf(account.getProperty("savePassword"));
			if(savePassword!=config.savePassword()){
				account.setProperty("savePassword", String.valueOf(config.savePassword()));
				update = true;
			}

			if(config.isEditable("server")){
				String existing = account.getProperty("server");
				newValue = config.getHost();
				// A null host leaves the stored server as it is instead of clearing it; the same
				// null guard applies to the other string-valued settings.
				if(newValue!=null && !newValue.equals(existing)){
					account.setProperty("server", config.getHost());
					update = true;
				}	
			}

			if(config.isEditable("loginAtStartup")){
				String existing = account.getProperty("loginAtStartup");
				// The stored text is turned into a boolean by notesTrueFalseToBoolean and compared
				// as a boolean; on a change it is written back with String.valueOf, giving "true"
				// or "false". The other boolean settings below follow the same pattern.
				boolean existingAsBoolean = AccountStoreHelper.getInstance().notesTrueFalseToBoolean(existing);
				boolean configBoolean = config.loginAtStartup();
				if(existingAsBoolean!=configBoolean){
					account.setProperty("loginAtStartup", String.valueOf(configBoolean));
					update = true;
				}
			}

			if(config.isEditable("port")){
				String existing = account.getProperty("port");
				// String.valueOf never returns null, so the null test always passes here and only
				// the string compare decides. For example, config port 1533 against a stored
				// "1534" writes "1533", while a stored "1533" writes nothing.
				newValue = String.valueOf(config.getPort());
				if(newValue!=null && !newValue.equals(existing)){
					account.setProperty("port", newValue);
					update = true;
				}
			}

			if(config.isEditable("sendKeepAlive")){
				String existing = account.getProperty("sendKeepAlive");
				boolean existingAsBoolean = AccountStoreHelper.getInstance().notesTrueFalseToBoolean(existing);
				boolean configBoolean = config.sendKeepAliveSignal();
				if(existingAsBoolean!=configBoolean){
					account.setProperty("sendKeepAlive", String.valueOf(configBoolean));
					update = true;
				}
			}

			if(config.isEditable("keepAliveInterval")){
				String existing = account.getProperty("keepAliveInterval");
				newValue = String.valueOf(config.getKeepAliveInterval());
				if(newValue!=null && !newValue.equals(existing)){
					account.setProperty("keepAliveInterval", newValue);
					update = true;
				}
			}

			// This block changes only the config, never the account, and never sets update.
			// Example: icon path ".../custom.png" with account file name "acct.png" does not end
			// with it, so the icon is marked user specified. String.valueOf turns a null icon path
			// into the text "null", so configedImg is never null.
			if(config.isEditable("stIcon")){
				String accountTypeImageFileName = account.getProperty("accountfilename");
				String configedImg = String.valueOf(config.getIconPath());
				if(accountTypeImageFileName!=null && configedImg!=null && !configedImg.endsWith(accountTypeImageFileName)){
					config.setIconIsUserSpecified(true);
				}
				else{
					config.setIconIsUserSpecified(false);
				}
			}

			if(config.isEditable("loginByToken")){
				String existing = account.getProperty("loginByToken");
				boolean existingAsBoolean = AccountStoreHelper.getInstance().notesTrueFalseToBoolean(existing);
				boolean configBoolean = config.loginByToken();
				if(existingAsBoolean!=configBoolean){
					account.setProperty("loginByToken", String.valueOf(configBoolean));
					update = true;
				}
			}

			if(config.isEditable("authserver")){
				String existing = account.getProperty("authserver");
				newValue = config.getAuthServerUrl();
				if(newValue!=null && !newValue.equals(existing)){
					account.setProperty("authserver", newValue);
					update = true;
				}
			}

			if(config.isEditable("authtype")){
				String existing = account.getProperty("authtype");
				newValue = config.getAuthType();
				if(newValue!=null && !newValue.equals(existing)){
					account.setProperty("authtype", newValue);
					update = true;
				}
			}

			if(config.isEditable("useServerForLookup")){
				String existing = account.getProperty("useServerForLookup");
				boolean existingAsBoolean = AccountStoreHelper.getInstance().notesTrueFalseToBoolean(existing);
				boolean configBoolean = config.isUseServerForLookup();
				if(existingAsBoolean!=configBoolean){
					account.setProperty("useServerForLookup", String.valueOf(configBoolean));
					update = true;
				}
			}

			if(config.isEditable("resolveLivenames")){
				String existing = account.getProperty("resolveLivenames");
				boolean existingAsBoolean = AccountStoreHelper.getInstance().notesTrueFalseToBoolean(existing);
				boolean configBoolean = config.resolveLivenames();
				if(existingAsBoolean!=configBoolean){
					account.setProperty("resolveLivenames", String.valueOf(configBoolean));
					update = true;
				}
			}
			
			if(config.isEditable("useGlobalConnSettings")){
				String existing = account.getProperty("useGlobalConnSettings");
				boolean existingAsBoolean = AccountStoreHelper.getInstance().notesTrueFalseToBoolean(existing);
				boolean configBoolean = config.useGlobalConnContext();
				if(existingAsBoolean!=configBoolean){
					account.setProperty("useGlobalConnSettings", String.valueOf(configBoolean));
					update = true;
				}
			}
			// A single save covers every changed property; when nothing differed the account store
			// is not touched.
			if(update){
				updateAccount(account);
			}
		}
	}

	/**
	 * A failed save is logged at INFO and swallowed, so callers go on with the in-memory account
	 * values.
	 */
	private void updateAccount(Account account) {
		try {
			AccountsManagerFactory.getAccountsManager().updateAccount(account);
		} catch (AccountsException e) {
			logger.log(Level.INFO,LogMessages.info_exUpdatingAccount,e);
		}	
	}

	/**
	 * Returns early when the community is unknown, the config does not log in by token, or the
	 * auth type is empty or SAML. Otherwise the order matters: get or create the account,
	 * reconcile server and type, save if flagged, maybe swap in a temp account, then fetch the
	 * token and store it in the config.
	 */
	private void handleInitLogin(CommunityLoginEvent event) {
		CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
		if(null==community){
			return;
		}
		CommunityConfig config = null;

		// A CommunityImpl's current login config is preferred because it may differ from the
		// stored config; getConfig is the fallback when it is null.
		if(community instanceof CommunityImpl){
			config = ((CommunityImpl)community).getCurrentLoginConfig();
			if(config==null){
				config = community.getConfig();
			}
		}
		else{
			config = community.getConfig();
		}
		if(!config.loginByToken()){
			return;
		}
		// A null auth type passes this test, because "".equals(null) is false, and it is then
		// handled by processAuthType's blank-config rule.
		if(!"".equals(config.getAuthType()) && !config.isSAMLAuthType()){
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Checking SSO account settings for community ["+config.getAlias()+"]");
			}
			//get the account for this community.
			Account account = AccountStoreHelper.getInstance().getAccount(community.getId());	
			if(logger.isLoggable(Level.FINER)){
				logger.finer("The account is "+account);
			}
			// A managed config without an account stops here. An unmanaged one gets an account
			// created on the fly, and a failure while creating it is logged and stops here.
			if(null==account){
				// hasAccount records whether a stored account existed before any on-the-fly
				// creation, so the value stays false even after an account is created below.
				config.setHasAccount(false);
				if(config.isManaged()){
					return;	
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Creating on the fly account for community "+config.getAlias());
				}		
				try {
					account = AccountStoreHelper.getInstance().createAccount(config, config.getUsername(), null,false);
				} catch (AccountsException e) {
					logger.log(Level.INFO, LogMessages.info_exceptionCreatingAccount,e);
					return;
				}
			}
			else{
				config.setHasAccount(true);
				// Only a non-primary account changes the config; for a primary account the
				// config's primary setting is left as it was.
				if(!AccountStoreHelper.getInstance().isPrimary(account)){
					config.setPrimary(false);
					logger.fine("Set the isPrimary value to false for the non-primary account.");
				}
			}
			// The result is only used for logging; processAuthServerUrl may already have copied
			// the account URL into the config or flagged the account.
			String authServer = processAuthServerUrl(config, account);
			if(null==authServer){
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("No authentication server specified for community "+config.getAlias());
				}	
			}
			// Must run before isFlaggedForUpdate, because both this call and processAuthServerUrl
			// can set the dirty marker that decides whether the account is saved.
			boolean authTypeUpdated = processAuthType(config,account);
			if(isFlaggedForUpdate(account)){
				// The marker is removed before the save so it is not written into the stored
				// account.
				clearUpdateNeededFlag(account);
				this.updateAccount(account);
				
				// Only an auth type change, and only while the preference is on (it defaults to
				// true), puts the account on the temp-account list; a server URL change alone does
				// not.
				if(authTypeUpdated && this.useTempAccountForLoginPostUpdate()){
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(NLS.bind("Adding account [{0}] to temp account needed list.",account.getName()));
					}
					// getUpdatedAccountIds creates the list on first use, and the contains check
					// keeps each name in the list once.
					ArrayList<String> acctNames = this.getUpdatedAccountIds();
					if(!acctNames.contains(account.getName())){
						acctNames.add(account.getName());
					}
				}
			}
			
			//check if this account/community needs to use a temp account for SSO login.
			if(this.updatedAccountIds!=null && updatedAccountIds.contains(account.getName())){
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind("The account [{0}] was updated. Creating new temp account for SSO login", account.getName()));
				}
				// For a listed account, a fresh account built from the stored "username" property
				// is used for the login; if creating it fails, the null result keeps the stored
				// account.
				Account tmpAccount = getTempAccount(account,config);
				if(null!=tmpAccount){
					account = tmpAccount;
				}
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Getting login token for community "+config.getAlias());
				logger.fine("Authentication server: "+ account.getProperty("authserver"));
				logger.fine("Authentication type: "+ account.getProperty("authtype"));
			}

			// getLoginToken returns null after any failure before a token is found, so both a
			// context and a non-null value are required before the token is stored.
			LoginTokenCtx ctx =	getLoginToken(config,account);
			if(null!=ctx && ctx.value!=null){
				// The cookie value becomes the private login token and the cookie name becomes the
				// token type; when no cookie is found, the login token is set to null.
				config.setPrivateLoginToken(ctx.value);
				config.setLoginTokenType(ctx.name);
			}
			else{
				logger.fine("no cookies found");				
				config.setLoginToken(null);
			}
		}
	}

	private boolean useTempAccountForLoginPostUpdate() {
		// Reads the preference from the accountstore node and returns true when it is unset; the
		// null scope array makes the preferences service use its default lookup order.
		return Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.accountstore", "useTempAccountForLoginPostUpdate", true, null);
	}

	/**
	 * The username comes from the account's "username" property, not from the config. Any
	 * Exception during creation is logged at WARNING and the method returns null.
	 */
	private Account getTempAccount(Account account,CommunityConfig config) {
		Account realTmpAccount = null;	
		Account tmpAccount = null;
		try {
			String userName = account.getProperty("username");
			tmpAccount = AccountStoreHelper.getInstance().createAccount(config, userName, null,false);
			realTmpAccount = tmpAccount;
		}
		catch(Exception e){
			logger.log(Level.WARNING, "Exception creating temp account for SSO login", e);
		}
		return realTmpAccount;
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers share one list instead of each
	 * creating its own.
	 */
	private synchronized ArrayList<String> getUpdatedAccountIds(){
		if(updatedAccountIds == null){
			updatedAccountIds = new ArrayList<String>();
		}
		return updatedAccountIds;
	}

	/**
	 * Only the text "true", in any case, counts as flagged; a missing property means the account
	 * is not flagged.
	 */
	private boolean isFlaggedForUpdate(Account account) {
		return Boolean.valueOf(account.getProperty(ST_ACCT_UPDATE_NEEDED));
	}

	private void flagForUpdate(Account account) {
		account.setProperty(ST_ACCT_UPDATE_NEEDED, Boolean.TRUE.toString());
	}

	private void clearUpdateNeededFlag(Account account) {
		account.removeProperty(ST_ACCT_UPDATE_NEEDED);
	}

	/**
	 * A non-null config URL wins: if it differs from the account's value it is written to the
	 * account and the account is flagged. A null config URL takes the account's value without
	 * flagging anything. Example: config null and account "X" set the config to "X" and return
	 * "X"; when both are null the method returns null.
	 */
	private String processAuthServerUrl(CommunityConfig config, Account account) {
		String configUrl = null;
		String serverUrl = account.getProperty("authserver");
		String url = null;
		if((url = config.getAuthServerUrl())!=null){
			if(!url.equals(serverUrl)){
				account.setProperty("authserver", url);
				flagForUpdate(account);
			}
			configUrl=url;
		}
		else if(serverUrl!=null){
			config.setAuthServerUrl(serverUrl);
			configUrl=serverUrl;
		}
		return configUrl;
	}

	/**
	 * Reconciles the auth type between config and account and returns true when the account's
	 * "authtype" was changed, which decides whether the account joins the temp-account list.
	 */
	private boolean processAuthType(CommunityConfig config, Account account) {
		boolean accountUpdated = false;
		String accountAuthType = account.getProperty("authtype");
		String configAuthType = config.getAuthType();
		StringBuffer logBuffer = null;
		if(logger.isLoggable(Level.FINE)){
			logBuffer = new StringBuffer();
			logBuffer.append(NLS.bind("Account auth type [{0}]",accountAuthType));
			logBuffer.append(lineSeparator);
			logBuffer.append(NLS.bind("Config auth type [{0}]",configAuthType));
		}
		// A null or blank config value fills the account only when the account is also blank,
		// using the plugin default and writing it back into the config. A blank config with a
		// non-blank account leaves both as they are.
		if(configAuthType == null || configAuthType.trim().length() <= 0){ 
			if(accountAuthType == null || accountAuthType.trim().length() == 0){ 
				String defaultAuthType = AccountStorePlugin.getDefault().getDefaultAuthType();
				if(logger.isLoggable(Level.FINE)){
					logBuffer.append(lineSeparator);
					logBuffer.append(NLS.bind("Updating account auth type to default auth type [{0}]",defaultAuthType));
				}

				//finally set the account auth type
				account.setProperty("authtype", defaultAuthType);
				flagForUpdate(account);
				accountUpdated = true;
				//set it in the config
				config.setAuthType(defaultAuthType);
			}
		}
		else if(!configAuthType.equals(accountAuthType)){
			if(logger.isLoggable(Level.FINE)){
				logBuffer.append(lineSeparator);
				logBuffer.append(NLS.bind("Updating account auth type to config auth type [{0}]",configAuthType));
			}
			// A non-blank config value that differs from the account's value overwrites the
			// account; the config itself is left unchanged.
			account.setProperty("authtype", configAuthType);
			flagForUpdate(account);
			accountUpdated = true;
		}
		// Outside standalone mode, one more rule runs on the account value read at the start of
		// this method, before the changes above. It applies only when the config auth type is
		// exactly the empty string, so null or whitespace-only values skip it.
		if(!PlatformUtil.isStandalone()){
			if("TAM-SPNEGO".equals(accountAuthType)){
				if("".equals(configAuthType)){						
					//set a default account auth type
					String defaultAuthType = AccountStorePlugin.getDefault().getDefaultAuthType();
					// When the plugin default is null or blank, the fixed literal below is used
					// instead.
					if(defaultAuthType==null || "".equals(defaultAuthType.trim())){
						defaultAuthType = "ST-DOMINO-SSO";
					}
					if(logger.isLoggable(Level.FINE)){
						logBuffer.append(lineSeparator);
						logBuffer.append(NLS.bind("Updating account auth type from TAM-SPNEGO to auth type [{0}]",defaultAuthType));
					}

					//finally set the account auth type
					account.setProperty("authtype", defaultAuthType);
					flagForUpdate(account);
					accountUpdated = true;
					//set it in the config
					config.setAuthType(defaultAuthType);
				}
			}
		}
		// logBuffer was created only when FINE was loggable at the start, and the same test guards
		// this use of it.
		if(logger.isLoggable(Level.FINE)){
			logger.fine(logBuffer.toString());
		}
		return accountUpdated;
	}

	/**
	 * Logs in through the account's login context, reads the token from the Subject and, on
	 * success, copies account settings into the config via updateCommunity. Any Throwable is
	 * logged at INFO and ctx is returned as it stood, which is null unless the failure came after
	 * a token was found.
	 */
	private static LoginTokenCtx getLoginToken(CommunityConfig config,Account account) {
		LoginTokenCtx ctx = null;
		Subject subject = null;
		AccountsLoginContextService loginCtx = null;
		try {			
			loginCtx = account.getLoginContext();
			logger.finer("getLoginToken - starting account login. " );
			loginCtx.login();
			logger.finer("getLoginToken - completed account login." );

			// The login must complete before getSubject is called. For cloud configs with no
			// username, the account is looked up again by its UID in the accounts manager, and a
			// non-null "username" from that account fills the config.
			logger.finer("Calling loginCtx.getSubject()");
			// If this is Cloud, ensure the config has the user name set.
			if(config.isCloud() && ( (config.getUsername()==null)|| (config.getUsername().length()==0) ) )
			{
				// Get the name
				String accountLocalId = account.getUID();
		        if (accountLocalId != null) {
		            Account cloudAcc = AccountsManagerFactory.getAccountsManager().getAccount(accountLocalId);
		            if(cloudAcc != null)
		            {
						String cloudUser = cloudAcc.getProperty("username");
						if(cloudUser != null){
							config.setUsername(cloudUser);
						}
		            }
		        }
			}
						
			subject = loginCtx.getSubject();			
			debugSubject(subject);			
			ctx = getLoginToken(subject);	
			// Config settings are copied from the account only when a token was found, and the
			// login context already used is passed along.
			if (ctx!=null) {
				logger.fine("Doing community update using SSO account properties.");
				updateCommunity(config, account, loginCtx);
			}
		} 
		catch (Throwable e){					
			logger.log(Level.INFO, LogMessages.err_exceptionGettingLoginToken, e);
		}
		return ctx;
	}

	// Apache httpclient cookies are tried first, rcp cookies are the fallback.
	private static LoginTokenCtx getLoginToken(Subject subject){
		LoginTokenCtx ctx = getLoginTokenFromApacheCookie(subject);
		if (ctx == null) {
			ctx = getLoginTokenFromRcpCookie(subject);
		}
		return ctx;
	}

	/**
	 * Zero cookies give null and exactly one is used whatever its name. With several, the plugin's
	 * preferred types are tried in order and the first type with a match wins; "LtpaToken" is used
	 * when no preferences are set, and the first cookie is the fallback. Example: cookies [A,
	 * LtpaToken] with no preferences give LtpaToken, while preferences [X, Y] with neither present
	 * give A.
	 */
	private static LoginTokenCtx getLoginTokenFromApacheCookie(Subject subject) {
		LoginTokenCtx ctx = null;
		logger.fine("Checking Subject for apache httpclient SSO cookie");
		Cookie cookie = null;
		Cookie[] cookieArray = getApacheCookies(subject);		
		if(cookieArray.length==0){
			logger.fine("Account login returned - no apache cookies found.");
		}	
		if(cookieArray.length==1){
			cookie = cookieArray[0];
		}
		else if(cookieArray.length > 1){
			if (logger.isLoggable(Level.FINE)){
				logger.fine("Got "+cookieArray.length+" apache cookies. Parsing for LtpaToken cookie");
			}
			String[] preferredCookieTypes = AccountStorePlugin.getDefault().getPreferredTokenTypes();
			if(preferredCookieTypes ==null || preferredCookieTypes.length==0){
				cookie = getPreferredApacheCookie(cookieArray,"LtpaToken");
			}
			else{
				for (String tokenType : preferredCookieTypes) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Checking subject for apache cookie of type [" + tokenType + "]");
					}
					cookie = getPreferredApacheCookie(cookieArray, tokenType);
					if (null != cookie) {
						break;
					}
				}
			}
			if(cookie !=null){
				if (logger.isLoggable(Level.FINE)){
					logger.fine("Successfully located the "+cookie.getName()+" apache cookie.");
				}
			}
			else{
				logger.fine("Failed to locate the preferred cookie types. Using first apache cookie");
				cookie = cookieArray[0];
			}			
		}
		if (null!=cookie) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Got login token from apache cookie: " + cookie.getName());
				debugCookie(cookie);
			}
			ctx = new LoginTokenCtx();
			ctx.value = cookie.getValue();
			ctx.name = cookie.getName();
		}
		return ctx;
	}

	/**
	 * Applies the same selection rules as the Apache variant, but to HttpCookie objects read from
	 * SingleSignonToken2 credentials.
	 */
	private static LoginTokenCtx getLoginTokenFromRcpCookie(Subject subject) {
		LoginTokenCtx ctx = null;
		logger.fine("Checking Subject for rcp SSO cookie");
		HttpCookie cookie = null;
		HttpCookie[] cookieArray = getRcpCookies(subject);		
		if(cookieArray.length==0){
			logger.fine("Account login returned - no rcp cookies found.");
		}	
		if(cookieArray.length==1){
			cookie = cookieArray[0];
		}
		else if(cookieArray.length > 1){
			if (logger.isLoggable(Level.FINE)){
				logger.fine("Got "+cookieArray.length+" rcp cookies. Parsing for LtpaToken cookie");
			}

			String[] preferredCookieTypes = AccountStorePlugin.getDefault().getPreferredTokenTypes();
			if(preferredCookieTypes ==null || preferredCookieTypes.length==0){
				cookie = getPreferredRcpCookie(cookieArray,"LtpaToken");
			}
			else{
				for(String tokenType : preferredCookieTypes){
					if (logger.isLoggable(Level.FINE)){
						logger.fine("Checking subject for rcp cookie of type ["+tokenType+"]");
					}
					cookie = getPreferredRcpCookie(cookieArray,tokenType);
					if(null!=cookie){
						break;
					}
				}
			}
			if(cookie !=null){
				if (logger.isLoggable(Level.FINE)){
					logger.fine("Successfully located the "+cookie.getName()+" rcp cookie.");
				}
			}
			else{
				logger.fine("Failed to locate the preferred cookie types. Using first rcp cookie");
				cookie = cookieArray[0];
			}			
		}
		if (null!=cookie) {

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Got login token from rcp cookie: " + cookie.getName());
				debugCookie(cookie);
			}
			ctx = new LoginTokenCtx();
			ctx.value = cookie.getValue();
			ctx.name = cookie.getName();
		}		
		return ctx;
	}

	/**
	 * Alternate community configs are left untouched. For other configs, the loginCtx argument is
	 * used when given and the account's own login context otherwise. The result of de applied to
	 * that context's password goes to setKey, and savePassword and loginAtStartup are copied from
	 * the account when they are non-empty.
	 */
	private static void updateCommunity(CommunityConfig config, Account account, AccountsLoginContextService loginCtx) {

		// Alternate community configs are not updated from the account.
		if(AltCommunityConfigMgr.isAltCommunityConfig(config)){
			if(logger.isLoggable(Level.FINE)){
				String configId = AltCommunityConfigMgr.getAltCommunityConfigId(config);
				logger.fine(NLS.bind(LogMessages.notUpdatingAltConfig, configId));
			}
		}
		else{
			AccountsLoginContextService realLoginCtx = null;

			if(loginCtx!=null){
				realLoginCtx = loginCtx;
			}
			else {
				realLoginCtx = account.getLoginContext();
			}
			// A null result from de leaves the config key unchanged and only a message is logged.
			char[] accountPassword = AccountStoreHelper.getInstance().de(realLoginCtx.getAccountPassword());
			if(realLoginCtx!=null && accountPassword!=null){
				if(logger.isLoggable(Level.ALL)){
					// Logs only whether a non-empty password was obtained, never its characters.
					logger.log(Level.ALL, "updateCommunity: getPassword " + (accountPassword!=null&&accountPassword.length>0));
				}
				config.setKey(accountPassword);
			}
			else{
				logger.log(Level.ALL, "updateCommunity: null logiCtx or Password");
			}
			String accountSavePassword = account.getProperty("savePassword");
			// A missing or empty property keeps the config's current setting; any non-empty text
			// other than "true" sets it to false.
			if(accountSavePassword!=null && accountSavePassword.length()>0){
				config.setSavePassword(Boolean.valueOf(accountSavePassword));
			}

			// Save login at startup setting
			String accountLoginAtStartup = account.getProperty("loginAtStartup");
			if(accountLoginAtStartup!=null && accountLoginAtStartup.length()>0){
				config.setLoginAtStartup(AccountStoreHelper.getInstance().notesTrueFalseToBoolean(accountLoginAtStartup));
			}
		}
	}

	/**
	 * Matches cookie names exactly and case-sensitively, returning null when none match. When
	 * several cookies share the name, the first in array order is kept, and that order follows how
	 * getApacheCookies collected them from the Subject.
	 */
	private static Cookie getPreferredApacheCookie(Cookie[] cookieArray, String preferredCookieType) {
		Cookie realCookie = null;
		ArrayList<Cookie> preferredCookieList = new ArrayList<Cookie>(cookieArray.length);
		for(Cookie thisCookie:cookieArray){
			if(preferredCookieType.equals(thisCookie.getName())){
				preferredCookieList.add(thisCookie);
			}
		}


		if(preferredCookieList.size()==1){		
			if (logger.isLoggable(Level.FINE)){
				logger.fine("The Subject contains only one ["+preferredCookieType+"] apache cookie");
			}	
			realCookie = preferredCookieList.get(0);
		}
		else if(preferredCookieList.size() > 1){
			if (logger.isLoggable(Level.FINE)){
				String errMsg = NLS.bind(LogMessages.warn_subjectContainsMultipleCookies, preferredCookieList.size(), preferredCookieType );
				logger.fine(errMsg);
			}
			realCookie = preferredCookieList.get(0);
		}
		return realCookie;
	}

	/**
	 * Applies the same exact-name matching and first-match rule as getPreferredApacheCookie, here
	 * over rcp HttpCookie objects.
	 */
	private static HttpCookie getPreferredRcpCookie(HttpCookie[] cookieArray, String preferredCookieType) {
		HttpCookie realCookie = null;
		ArrayList<HttpCookie> preferredCookieList = new ArrayList<HttpCookie>(cookieArray.length);
		for(HttpCookie thisCookie:cookieArray){
			if(preferredCookieType.equals(thisCookie.getName())){
				preferredCookieList.add(thisCookie);
			}
		}


		if(preferredCookieList.size()==1){		
			if (logger.isLoggable(Level.FINE)){
				logger.fine("The Subject contains only one ["+preferredCookieType+"] rcp cookie");
			}	
			realCookie = preferredCookieList.get(0);
		}
		else if(preferredCookieList.size() > 1){
			if (logger.isLoggable(Level.FINE)){
				String errMsg = NLS.bind(LogMessages.warn_subjectContainsMultipleCookies, preferredCookieList.size(), preferredCookieType );
				logger.fine(errMsg);
			}
			realCookie = preferredCookieList.get(0);
		}
		return realCookie;
	}

	/**
	 * At FINE, writes the Subject's class, hash code and toString output, or notes that the
	 * Subject is null.
	 */
	private static void debugSubject(final Subject ssoLoginSubject) {
		if (logger.isLoggable(Level.FINE)){
			if (ssoLoginSubject != null) {
				StringBuffer buffer = new StringBuffer(2048);			
				buffer.append("Got Subject instance [");
				buffer.append(ssoLoginSubject.getClass());
				buffer.append("@");
				buffer.append(ssoLoginSubject.hashCode());
				buffer.append("]");
				buffer.append(lineSeparator);
				buffer.append("Subject info: ");
				buffer.append(ssoLoginSubject);
				logger.fine(buffer.toString());				
			} 
			else {
				logger.fine("Subject is null!");
			}		
		}
	}

	/**
	 * Writes the cookie's name, domain, path, version and expiry at FINE, leaving the value out.
	 */
	private static void debugCookie(final Cookie theCookie) {
		if (logger.isLoggable(Level.FINE)) {
			StringBuffer buffer = new StringBuffer(2048);			
			buffer.append("SSO Cookie Details");
			buffer.append(lineSeparator);
			buffer.append("Cookie name.......");
			buffer.append(theCookie.getName());
			buffer.append(lineSeparator);
			buffer.append("Cookie domain.....");
			buffer.append(theCookie.getDomain());
			buffer.append(lineSeparator);
			buffer.append("Cookie path.......");
			buffer.append(theCookie.getPath());
			buffer.append(lineSeparator);
			buffer.append("Cookie version....");
			buffer.append(theCookie.getVersion());
			buffer.append(lineSeparator);
			buffer.append("Cookie exp date...");
			buffer.append(theCookie.getExpiryDate());
			buffer.append(lineSeparator);
			buffer.append("Cookie value......");
			// the token value is a credential and is not written to the log
			buffer.append("[hidden]");
			logger.fine(buffer.toString());
		}				
	}
	private static void debugCookie(final HttpCookie theCookie) {
		if (logger.isLoggable(Level.FINE)) {
			StringBuffer buffer = new StringBuffer(2048);			
			buffer.append("SSO Cookie Details");
			buffer.append(lineSeparator);
			buffer.append("Cookie name.......");
			buffer.append(theCookie.getName());
			buffer.append(lineSeparator);
			buffer.append("Cookie domain.....");
			buffer.append(theCookie.getDomain());
			buffer.append(lineSeparator);
			buffer.append("Cookie path.......");
			buffer.append(theCookie.getPath());
			buffer.append(lineSeparator);
			buffer.append("Cookie version....");
			buffer.append(theCookie.getVersion());
			buffer.append(lineSeparator);
			buffer.append("Cookie exp date...");
			buffer.append(theCookie.getExpires());
			buffer.append(lineSeparator);
			buffer.append("Cookie value......");
			// the token value is a credential and is not written to the log
			buffer.append("[hidden]");
			logger.fine(buffer.toString());
		}				
	}

	@SuppressWarnings("unchecked")
	private static Cookie[] getApacheCookies(Subject subject){
		Set<SingleSignonToken> sstokens = subject.getPrivateCredentials(SingleSignonToken.class);
	
		ArrayList<Cookie> cookies = new ArrayList<Cookie>(sstokens.size());
		for (SingleSignonToken token : sstokens) {
			if(token!=null) {
				if(logger.isLoggable(Level.FINE)){
					logger.fine("SingleSignonToken found ["+token+"]");		
				}
				
				Cookie[] toks = token.getSsoTokens();
				if(toks!=null && toks.length>0){
					for(int i=0; i< toks.length; i++){
						if(logger.isLoggable(Level.FINE)){
							logger.fine("SingleSignonToken contains cookie ["+(toks[i].getName())+"]");	
						}
						cookies.add(toks[i]);
					}
				}
				else{
					if(logger.isLoggable(Level.FINE)){
						logger.fine("SingleSignonToken found ["+token+"], but contains no cookies!");	
					}
				}
			}
			else{
				logger.fine("No singleSignonToken found on Subject");	
			}
		}
		return cookies.toArray(new Cookie[cookies.size()]);
	}
	
	@SuppressWarnings("unchecked")
	private static HttpCookie[] getRcpCookies(Subject subject) {
		Set<SingleSignonToken2> sstokens = subject.getPrivateCredentials(SingleSignonToken2.class);
	
		ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>(sstokens.size());
		for (SingleSignonToken2 token : sstokens) {
			if(token!=null) {
				if(logger.isLoggable(Level.FINE)){
					logger.fine("SingleSignonToken found ["+token+"]");								
				}
				HttpCookie[] toks = (HttpCookie[]) token.getTokenObject(HttpCookie[].class);
				if(toks!=null && toks.length>0){
					for(int i=0; i< toks.length; i++){
						if(logger.isLoggable(Level.FINE)){
							logger.fine("SingleSignonToken contains cookie ["+(toks[i].getName())+"]");			
						}
						cookies.add(toks[i]);
					}
				}
				else{
					if(logger.isLoggable(Level.FINE)){
						logger.fine("SingleSignonToken found ["+token+"], but contains no cookies!");			
					}
				}
			}
			else{
				logger.fine("No singleSignonToken found on Subject");	
			}
		}
		return cookies.toArray(new HttpCookie[cookies.size()]);
	}

	/**
	 * Holds the chosen cookie's value and name; the outer class reads and writes the private
	 * fields directly.
	 */
	private static class LoginTokenCtx {
		private String value;
		private String name;
	}


	/**
	 * Looks up the account by the config id and runs the full getLoginToken path, which includes
	 * the account login and the updateCommunity side effects, then returns only the cookie value.
	 * Returns null when the config is null, no account exists or no token is found.
	 */
	public static String getSAMLTokenFromAccount(CommunityConfig config) {
		String token = null;
		if (config != null) {
			Account account = AccountStoreHelper.getInstance().getAccount(config.getId());
			if (account != null) {
				LoginTokenCtx ctx = getLoginToken(config, account);
				if (ctx != null) {
					token = ctx.value;
				}
			} else {
				if(logger.isLoggable(Level.FINE)){
					logger.fine("Can't find the account for Community: " + config.getId());
				}
			}
		}
		return token;
	}
}
