package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.im.community.accountstore.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.accountstore.strings.Messages;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.STAccountProperties;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Keeps community credentials, passwords and community settings in the platform's account store.
 * Each community has one account of type "Sametime", named by the community id; its password is
 * kept encoded, with the trailing encrypted flag.
 */
public class AccountStoreHelper {

	private static final Logger logger = Logger.getLogger(AccountStoreHelper.class.getPackage().getName());

	/** Account type of the passwords kept by key through writePassword. */
	static final String PASSWORD_ACCOUNT_TYPE = "SametimePassword"; //$NON-NLS-1$

	private static AccountStoreHelper helper;

	private final AccountsManager accountsMgr;

	/**
	 * The first call opens the account store and starts listening to its changes.
	 */
	public static synchronized AccountStoreHelper getInstance() {
		if (helper == null) {
			helper = new AccountStoreHelper();
		}
		return helper;
	}

	private AccountStoreHelper() {
		accountsMgr = AccountsManagerFactory.getAccountsManager();
		accountsMgr.addAccountChangeListener(AccountChangeAdapter.getInstance(), null);
		logger.fine(LogMessages.AccountStoreHelper_0);
	}

	// ----- accounts

	/**
	 * All accounts of type "Sametime".
	 */
	public List<Account> getSametimeAccounts() {
		List<Account> result = new ArrayList<Account>();
		for (Object o : accountsMgr.getAllAccounts()) {
			Account account = (Account) o;
			if (STAccountProperties.ACCOUNT_TYPE_SAMETIME.equals(account.getProperty(STAccountProperties.TYPE))) {
				result.add(account);
			}
		}
		return result;
	}

	/**
	 * The account of a community: the one whose community id matches, else the one named by it.
	 */
	public Account getAccount(String communityId) {
		if (communityId == null) {
			return null;
		}
		Account byName = null;
		for (Account account : getSametimeAccounts()) {
			if (communityId.equals(account.getProperty(STAccountProperties.COMM_ID))) {
				return account;
			}
			if (byName == null && communityId.equals(account.getName())) {
				byName = account;
			}
		}
		if (byName == null && logger.isLoggable(Level.FINEST)) {
			logger.finest(NLS.bind(LogMessages.AccountStoreHelper_1, communityId));
		}
		return byName;
	}

	/**
	 * Makes an account for the community's config. A stored account is added to the account
	 * store; otherwise (a temporary account for one login) it is only returned.
	 */
	public Account createAccount(CommunityConfig config, String username, char[] password, boolean store)
			throws AccountsException {
		Account account = new Account();
		account.setName(config.getId());
		account.setType(STAccountProperties.ACCOUNT_TYPE_SAMETIME);
		account.setDescription(Messages.sametimeAccountDesc);
		account.setProperty(STAccountProperties.COMM_ID, config.getId());
		account.setProperty(STAccountProperties.PROVIDER_ID, config.getProviderId());
		account.setProperty(STAccountProperties.USER_NAME, username);
		account.setProperty(STAccountProperties.SERVER, config.getHost());
		account.setProperty(STAccountProperties.PORT, String.valueOf(config.getPort()));
		account.setProperty(STAccountProperties.AUTH_SERVER, config.getAuthServerUrl());
		account.setProperty(STAccountProperties.AUTH_TYPE, config.getAuthType());
		account.setProperty(STAccountProperties.LOGIN_BY_TOKEN, String.valueOf(config.loginByToken()));
		account.setProperty(STAccountProperties.SAVEPASSWORD, String.valueOf(config.savePassword()));
		account.setProperty(STAccountProperties.LOGIN_AT_STARTUP, String.valueOf(config.loginAtStartup()));
		account.setProperty(STAccountProperties.IS_PRIMRY, String.valueOf(config.isPrimary()));
		String platformUserId = PlatformUtil.getPlatformUserId();
		if (platformUserId != null) {
			account.setProperty(STAccountProperties.PLATFORM_USER_ID, platformUserId);
		}
		setAccountKey(account, password);
		if (store) {
			accountsMgr.addAccount(account);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.AccountStoreHelper_2, config.getId()));
			}
		} else if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.AccountStoreHelper_3, config.getId()));
		}
		return account;
	}

	/**
	 * True when "isPrimaryAccount" says so.
	 */
	public boolean isPrimary(Account account) {
		return notesTrueFalseToBoolean(account.getProperty(STAccountProperties.IS_PRIMRY));
	}

	/**
	 * True when the server manages the account ("isservermanaged").
	 */
	public boolean isManaged(Account account) {
		return notesTrueFalseToBoolean(account.getProperty(STAccountProperties.IS_SERVER_MANAGED));
	}

	/**
	 * Reads a flag as stored by either side: "1" or "true" (any case) is true, anything else,
	 * null included, is false.
	 */
	public boolean notesTrueFalseToBoolean(String value) {
		if (value == null) {
			return false;
		}
		value = value.trim();
		return "1".equals(value) || Boolean.parseBoolean(value); //$NON-NLS-1$
	}

	// ----- community credentials

	public boolean credentialStoreExists() {
		return accountsMgr != null;
	}

	/**
	 * Clears every stored community credential and password: accounts the server manages keep
	 * their settings and lose only the password, the others are removed.
	 */
	public boolean deleteCredStore() {
		logger.fine(LogMessages.AccountStoreHelper_4);
		boolean result = true;
		for (Object o : accountsMgr.getAllAccounts()) {
			Account account = (Account) o;
			String type = account.getProperty(STAccountProperties.TYPE);
			if (STAccountProperties.ACCOUNT_TYPE_SAMETIME.equals(type) || PASSWORD_ACCOUNT_TYPE.equals(type)) {
				try {
					deleteAccount(account);
				} catch (AccountsException e) {
					logger.log(Level.INFO, LogMessages.info_exDeletingAccount, e);
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Removes the accounts, not managed by the server, whose community no longer exists.
	 */
	public void filterDeadAccounts() {
		if (!AccountStorePlugin.getDefault().filterDeadAccounts()) {
			logger.fine(LogMessages.AccountStoreHelper_5);
			return;
		}
		for (Account account : getSametimeAccounts()) {
			String commId = account.getProperty(STAccountProperties.COMM_ID);
			if (!isManaged(account) && (commId == null || CommunityUtil.getCommunity(commId) == null)) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.removingDeadAccount, account.getName()));
				}
				try {
					accountsMgr.removeAccount(account.getUID());
				} catch (AccountsException e) {
					logger.log(Level.INFO, LogMessages.info_exDeletingAccount, e);
				}
			}
		}
	}

	public ICommunityCredential getCommunityCredentialById(String id) {
		Account account = getAccount(id);
		if (account == null) {
			return null;
		}
		return new CommunityCredential(account);
	}

	public ICommunityCredential createCommunityCredential(CommunityConfig config, String userid, String password)
			throws CredentialStoreException {
		return createCommunityCredential(config, userid, password == null ? null : password.toCharArray());
	}

	/**
	 * An existing account of the community is updated instead of adding a second one.
	 */
	public ICommunityCredential createCommunityCredential(CommunityConfig config, String userid, char[] password)
			throws CredentialStoreException {
		if (getAccount(config.getId()) != null) {
			return updateCommunityCredential(config, userid, password);
		}
		try {
			return new CommunityCredential(createAccount(config, userid, password, true));
		} catch (AccountsException e) {
			throw new CredentialStoreException(NLS.bind(LogMessages.AccountStoreHelper_6, config.getId()), e);
		}
	}

	public ICommunityCredential updateCommunityCredential(CommunityConfig config, String userid, String password)
			throws CredentialStoreException {
		return updateCommunityCredential(config, userid, password == null ? null : password.toCharArray());
	}

	/**
	 * Sets the user name (when given) and the password (null clears it) of the community's account;
	 * a community without an account gets one.
	 */
	public ICommunityCredential updateCommunityCredential(CommunityConfig config, String userid, char[] password)
			throws CredentialStoreException {
		Account account = getAccount(config.getId());
		if (account == null) {
			return createCommunityCredential(config, userid, password);
		}
		if (userid != null) {
			account.setProperty(STAccountProperties.USER_NAME, userid);
		}
		setAccountKey(account, password);
		try {
			accountsMgr.updateAccount(account);
		} catch (AccountsException e) {
			throw new CredentialStoreException(NLS.bind(LogMessages.AccountStoreHelper_7, config.getId()), e);
		}
		return new CommunityCredential(account);
	}

	public void deleteCommunityCredential(String id) throws AccountsException {
		Account account = getAccount(id);
		if (account != null) {
			deleteAccount(account);
		} else if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.AccountStoreHelper_8, id));
		}
	}

	private void deleteAccount(Account account) throws AccountsException {
		if (isManaged(account)) {
			account.getLoginContext().setAccountPassword(null);
			accountsMgr.updateAccount(account);
		} else {
			accountsMgr.removeAccount(account.getUID());
		}
	}

	private void setAccountKey(Account account, char[] password) {
		if (password == null || password.length == 0) {
			account.getLoginContext().setAccountPassword(null);
		} else {
			account.getLoginContext().setAccountPassword(appendEncryptedFlag(en(password)));
		}
	}

	// ----- passwords kept by key

	public void writePassword(String key, String value) {
		if (value == null) {
			deletePassword(key);
			return;
		}
		try {
			Account account = getPasswordAccount(key);
			if (account == null) {
				account = new Account();
				account.setName(key);
				account.setType(PASSWORD_ACCOUNT_TYPE);
				setAccountKey(account, value.toCharArray());
				accountsMgr.addAccount(account);
			} else {
				setAccountKey(account, value.toCharArray());
				accountsMgr.updateAccount(account);
			}
		} catch (AccountsException e) {
			logger.log(Level.WARNING, LogMessages.warn_failedToWritePass, e);
		}
	}

	/**
	 * The password kept under the key, or null when there is none.
	 */
	public String readPassword(String key) {
		Account account = getPasswordAccount(key);
		if (account == null) {
			return null;
		}
		char[] value = de(account.getLoginContext().getAccountPassword());
		if (value == null) {
			logger.log(Level.FINE, LogMessages.warn_failedToReadPassFromAccount);
			return null;
		}
		String password = new String(value);
		CommunityUtil.zeroMemory(value);
		return password;
	}

	public void deletePassword(String key) {
		Account account = getPasswordAccount(key);
		if (account != null) {
			try {
				accountsMgr.removeAccount(account.getUID());
			} catch (AccountsException e) {
				logger.log(Level.INFO, LogMessages.info_exDeletingAccount, e);
			}
		}
	}

	private Account getPasswordAccount(String key) {
		for (Object o : accountsMgr.getAllAccounts()) {
			Account account = (Account) o;
			if (PASSWORD_ACCOUNT_TYPE.equals(account.getProperty(STAccountProperties.TYPE))
					&& key != null && key.equals(account.getName())) {
				return account;
			}
		}
		return null;
	}

	// ----- password encoding

	/**
	 * Encodes a password for storing (Base64 through CommunityUtil); null stays null.
	 */
	public char[] en(char[] key) {
		return CommunityUtil.encode(key);
	}

	/**
	 * Decodes a stored password. Only a value ending with the encrypted flag is encoded; any other
	 * value was stored as plain text and comes back as a copy.
	 */
	public char[] de(char[] key) {
		if (key == null || key.length == 0) {
			return null;
		}
		if (key[key.length - 1] == (char) 160) {
			char[] encoded = CommunityUtil.removeEncryptedFlag(key);
			char[] decoded = CommunityUtil.decode(encoded);
			CommunityUtil.zeroMemory(encoded);
			return decoded;
		}
		return Arrays.copyOf(key, key.length);
	}

	public char[] appendEncryptedFlag(char[] key) {
		return CommunityUtil.appendEncryptedFlag(key);
	}

	// ----- communities kept in step with accounts

	/**
	 * True when the account names a community known here.
	 */
	public boolean isCommuinty(Account account) {
		String commId = account.getProperty(STAccountProperties.COMM_ID);
		return commId != null && commId.length() > 0 && CommunityUtil.getCommunity(commId) != null;
	}

	/**
	 * Creates the community an account describes, and records its id in the account.
	 */
	public CommunityInternal createCommuity(Account account) {
		CommunityServiceInternal mgr = CommunityUtil.getCommunityMgr();
		ICommunityProvider provider = null;
		CommunityInternal community = null;
		try {
			String providerId = account.getProperty(STAccountProperties.PROVIDER_ID);
			provider = providerId != null ? mgr.getCommunityProvider(providerId) : null;
			if (provider == null) {
				List<ICommunityProvider> providers = mgr.getCommunityProviders();
				provider = providers.isEmpty() ? null : providers.get(0);
			}
			if (provider == null) {
				logger.warning(NLS.bind(LogMessages.AccountStoreHelper_9, account.getName()));
				return null;
			}
			CommunityConfig config = provider.getNewCommunityConfig();
			config.setProviderId(provider.getId());
			config.setName(account.getName());
			applyAccount(config, account);
			community = mgr.createCommunity(config);
			account.setProperty(STAccountProperties.COMM_ID, community.getId());
			accountsMgr.updateAccount(account);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.AccountStoreHelper_10, community.getId(), account.getName()));
			}
			return community;
		} catch (CommunityException e) {
			logger.log(Level.WARNING, NLS.bind(LogMessages.AccountStoreHelper_11, account.getName()), e);
		} catch (AccountsException e) {
			logger.log(Level.INFO, LogMessages.info_exUpdatingAccount, e);
			return community;
		}
		return null;
	}

	/**
	 * Copies the account's settings into its community.
	 */
	public void updateCommuity(Account account) {
		String commId = account.getProperty(STAccountProperties.COMM_ID);
		CommunityInternal community = CommunityUtil.getCommunity(commId);
		if (community == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.AccountStoreHelper_12, commId));
			}
			return;
		}
		CommunityConfig config = community.getConfig();
		applyAccount(config, account);
		try {
			CommunityUtil.getCommunityMgr().updateCommunity(config);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.AccountStoreHelper_13, commId));
			}
		} catch (CommunityException e) {
			logger.log(Level.INFO, LogMessages.err_exceptionUpatingComm, e);
		}
	}

	public void removeCommuity(String commId) {
		CommunityInternal community = CommunityUtil.getCommunity(commId);
		if (community == null) {
			return;
		}
		try {
			CommunityUtil.getCommunityMgr().deleteCommunity(community.getConfig());
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.AccountStoreHelper_14, commId));
			}
		} catch (CommunityException e) {
			logger.log(Level.WARNING, NLS.bind(LogMessages.AccountStoreHelper_15, commId), e);
		}
	}

	/**
	 * Resets the user after the primary account changed, in the way the community API's
	 * "resetUserByAccount" preference names.
	 */
	public void resetUser(Account account) {
		resetUser(account, CommunityApiPlugin.getDefault().getPluginPreferences()
				.getBoolean(CommunityApiPlugin.PROP_RESET_USER_BY_ACCOUNT));
	}

	/**
	 * With byAccount, the communities follow the account: all are logged out and reset, and the
	 * account's community becomes the default one (none when the account is null). Otherwise the
	 * account follows the user: it takes the default community's user and server.
	 */
	public void resetUser(Account account, boolean byAccount) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.AccountStoreHelper_16,
					account == null ? null : account.getName(), String.valueOf(byAccount)));
		}
		CommunityServiceInternal mgr = CommunityUtil.getCommunityMgr();
		CommunityInternal defComm = CommunityUtil.getDefaultCommunity();
		if (!byAccount && account != null && defComm != null) {
			CommunityConfig config = defComm.getConfig();
			account.setProperty(STAccountProperties.COMM_ID, defComm.getId());
			account.setProperty(STAccountProperties.USER_NAME, config.getUsername());
			account.setProperty(STAccountProperties.SERVER, config.getHost());
			account.setProperty(STAccountProperties.PORT, String.valueOf(config.getPort()));
			try {
				accountsMgr.updateAccount(account);
			} catch (AccountsException e) {
				logger.log(Level.INFO, LogMessages.info_exUpdatingAccount, e);
			}
			return;
		}
		CommunityUtil.logoutAllCommunities();
		mgr.resetCommunities(CommunityServiceInternal.RESET_COMMS_ONLY);
		if (account == null) {
			return;
		}
		CommunityInternal community = isCommuinty(account) ? CommunityUtil.getCommunity(account.getProperty(STAccountProperties.COMM_ID)) : null;
		if (community != null) {
			updateCommuity(account);
		} else {
			account.removeProperty(STAccountProperties.COMM_ID);
			community = createCommuity(account);
		}
		if (community != null) {
			mgr.setDefaultCommunityId(community.getId());
		}
	}

	/**
	 * Sets on the config the account's settings that it holds.
	 */
	private void applyAccount(CommunityConfig config, Account account) {
		String server = account.getProperty(STAccountProperties.SERVER);
		if (server != null && server.length() > 0) {
			config.setHost(server.substring(server.lastIndexOf('/') + 1));
		}
		String port = account.getProperty(STAccountProperties.PORT);
		if (port != null && port.trim().length() > 0) {
			try {
				config.setPort(Integer.parseInt(port.trim()));
			} catch (NumberFormatException e) {
				logger.fine(NLS.bind(LogMessages.AccountStoreHelper_17, port));
			}
		}
		String username = account.getProperty(STAccountProperties.USER_NAME);
		if (username != null && username.length() > 0) {
			config.setUsername(username);
		}
		String authServer = account.getProperty(STAccountProperties.AUTH_SERVER);
		if (authServer != null && authServer.length() > 0) {
			config.setAuthServerUrl(authServer);
		}
		String authType = account.getProperty(STAccountProperties.AUTH_TYPE);
		if (authType != null) {
			config.setAuthType(authType);
		}
		String value = account.getProperty(STAccountProperties.LOGIN_BY_TOKEN);
		if (value != null) {
			config.setLoginByToken(notesTrueFalseToBoolean(value));
		}
		value = account.getProperty(STAccountProperties.SAVEPASSWORD);
		if (value != null) {
			config.setSavePassword(notesTrueFalseToBoolean(value));
		}
		value = account.getProperty(STAccountProperties.LOGIN_AT_STARTUP);
		if (value != null) {
			config.setLoginAtStartup(notesTrueFalseToBoolean(value));
		}
		value = account.getProperty(STAccountProperties.EDITABLE_PROPS);
		if (value != null) {
			config.setEditableProperties(new ArrayList<String>(Arrays.asList(value.split(",")))); //$NON-NLS-1$
		}
		config.setManaged(isManaged(account));
		config.setPrimary(isPrimary(account));
		config.setHasAccount(true);
	}
}
