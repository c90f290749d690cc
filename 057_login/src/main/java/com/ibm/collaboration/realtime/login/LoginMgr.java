/*
 * Singleton that runs user login and user reset against the community service. It schedules
 * background Eclipse jobs, reads and writes the last-login values in the plug-in preference store,
 * and keeps a credential store in step with who logged in. login(LoginContext) schedules a
 * LoginJob, which either marks the client offline and runs the success path at once, or registers
 * a LoginAdapter on the login service; that adapter runs handleLoginSuccess or handleLognFailure
 * and then relays the event to listeners added through addLoginListener. resetUser schedules at
 * most one ResetUserJob at a time, which logs out, clears stored state and reopens the login
 * window. The SAML path gets a token by Kerberos, form or browser and passes it to
 * login(CommunityConfig, ...), which writes it into the community configuration before logging in.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.community.internal.config.CommunityConfigParser;
import com.ibm.collaboration.realtime.core.OfflineMgr;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginException;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.login.internal.NotesCommunityConfigProvider;
import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.login.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.SAMLLoginDialog;
import com.ibm.collaboration.realtime.ui.SAMLLoginHelper;
import com.ibm.collaboration.realtime.ui.SAMLTokenHelper;
import com.ibm.collaboration.realtime.ui.widgets.RibbonPage;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;
import org.xml.sax.InputSource;

/**
 * Manages the user's login.
 */
public class LoginMgr {

	/**
	 * Preference keys in the login plug-in's store; saveLoginInfo writes them after a successful
	 * login and ResetUserJob sets most of them back to their defaults.
	 */
	public final static String LAST_USERNAME = "lastUsername";
	public final static String LAST_HOST = "lastHost";

	public final static String LAST_STATUS = "lastStatus";
	public final static String WORK_OFFLINE = "workOffline";

	/**
	 * The general auto-login key may hold "0", "1" or a boolean string; on the isNotes platform a
	 * per-user variant built by getAutoLoginPrefName holds an int 1 or 0.
	 */
	public final static String AUTO_LOGIN = "autologin";

	public final static String RESET_USER = "resetUser";
	/**
	 * Written by resetLastPlatformUserId and compared by isNewPlatformUser; ResetUserJob does not
	 * reset it.
	 */
	public final static String LAST_PLATFORM_USERID = "platformUserid";
	public final static String LAST_STATUS_MSG = "lastStatusMessage";
	private static final String LAST_SAVEPASSWORD = "lastSavePassword";
	public final static String LAST_PASSWORDISNOTNULL = "lastPasswordIsNotNull";
	private static final String LAST_LOGIN_AT_STARTUP = "lastLoginAtStartup";

	/**
	 * Folder name under the workspace .metadata/.plugins directory where getCommunityConfigFile
	 * looks for COMM_CONFIG_XML outside the isNotes platform.
	 */
	private static final String BUNDLE_ID_COMM_ST = "com.ibm.collaboration.realtime.community.sametime";
	private static final String COMM_CONFIG_XML = "community-config.xml";

	/**
	 * Provider ID that loadDefCommunityConfigFromXml matches; the first parsed configuration with
	 * this ID becomes the default.
	 */
	private static final String ST_PROV_ID = "Sametime";

	/**
	 * value placed in the SWT dataTable for the "Reset User" item
	 */
	protected static final int RESET_USER_ID = 200;

	protected static final int CONNECTIVITY_ID = 300;

	private final static Logger logger = Logger
			.getLogger(LoginMgr.class.getPackage().getName());

	/**
	 * Set by LoginJob just before the login service is called; cleared when the adapter sees
	 * success, in handleLognFailure unless a reset is running, and when the job throws.
	 */
	private boolean isLoginInProgress;
	/**
	 * resetUserInProgress is true while a ResetUserJob runs; resetUserScheduled is true from
	 * scheduling until that job ends, so resetUser drops further requests in between.
	 */
	private boolean resetUserInProgress;
	private boolean resetUserScheduled;
	/**
	 * True while handleDynamicUserSwitch clears the old user's data, including its two-second
	 * wait.
	 */
	private boolean userSwitchInProgress;

	/**
	 * Outside listeners registered through addLoginListener; the default ListenerList mode skips
	 * adding a listener equal to one already present.
	 */
	private final ListenerList loginListeners = new ListenerList();

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance() as the
	 * only way to reach it.
	 */
	private static LoginMgr loginMgr = new LoginMgr();

	private LoginMgr() {
		// nothing to do
	}

	public static LoginMgr getInstance() {
		return loginMgr;
	}

	/**
	 * 
	 * 
	 * @return The username of the last successful login
	 */
	public static String getLastUsername() {

		// Returns the value saveLoginInfo stored, or the store default once ResetUserJob has reset
		// it; verifyLastUser treats an empty result as no previous user.
		return LoginActivator.getDefault().getPreferenceStore().getString(LAST_USERNAME);

	}

	/**
	 * 
	 * 
	 * @return The host of the last successful login
	 */
	public static String getLastHost() {
		return LoginActivator.getDefault().getPreferenceStore().getString(LAST_HOST);

	}

	/**
	 * 
	 * 
	 * @return The last status of the user
	 */
	public static String getLastStatus() {

		return LoginActivator.getDefault().getPreferenceStore().getString(LAST_STATUS);

	}

	public static String getLastStatusDescription() {

		// Saved by saveLoginInfo only when the context supplied a description.
		return LoginActivator.getDefault().getPreferenceStore().getString(LAST_STATUS_MSG);

	}

	/**
	 * @return true if auto-login is enabled for the current platform user
	 */
	public static boolean isAutoLoginEnabled() {
		return isAutoLoginEnabled(false);
	}

	/**
	 * @return true if auto-login is enabled for the current platform user
	 */
	public static boolean isAutoLoginEnabled(boolean forEarlyStartup) {
		boolean autoLoginEnabled = false;
		String autoLoginEnabledString = LoginActivator.getDefault().getPreferenceStore()
		.getString(AUTO_LOGIN);

		// The general value is read as a string first so both the "0"/"1" form written as an int
		// and the boolean form resolve; any other text falls back to getBoolean.
		if (autoLoginEnabledString.equals("0")) {
			autoLoginEnabled = false;
		} else if (autoLoginEnabledString.equals("1")) {
			autoLoginEnabled = true;
		} else {
			autoLoginEnabled = LoginActivator.getDefault().getPreferenceStore()
			.getBoolean(AUTO_LOGIN);
		}

		// On the isNotes platform the per-user key can override the general value; the two
		// branches differ only in when it wins.
		if (PlatformUtil.isNotes()) {

			if (!forEarlyStartup) {
				/*
				 * not started from early startup: the per-user Notes
				 * preference wins if it is set
				 */
				String autoLoginPrefName = getAutoLoginPrefName();
				if (LoginActivator.getDefault().getPreferenceStore()
						.contains(autoLoginPrefName)) {
					autoLoginEnabled = LoginActivator.getDefault()
					.getPreferenceStore()
					.getInt(autoLoginPrefName) == 1;
				}
			} else {
				/*
				 * started from early startup: use the per-user Notes
				 * preference if the general one is not set
				 */
				String autoLoginPrefName = getAutoLoginPrefName();
				// Early startup: the per-user value applies when the general key is absent, and
				// otherwise can only turn a stored "0" into true; for example general "0" with
				// per-user 1 gives true, while general "1" with per-user 0 stays true.
				if (LoginActivator.getDefault().getPreferenceStore()
						.contains(autoLoginPrefName)) {
					if (!LoginActivator.getDefault().getPreferenceStore()
							.contains(AUTO_LOGIN)) {
						autoLoginEnabled = LoginActivator.getDefault()
						.getPreferenceStore()
						.getInt(autoLoginPrefName) == 1;
					} else if (LoginActivator.getDefault().getPreferenceStore()
							.getInt(autoLoginPrefName) == 1
							&& autoLoginEnabledString.equals("0")) {
						autoLoginEnabled = true;
					}
				}
			}
		}

		// get default community.
		CommunityInternal comm = CommunityUtil.getDefaultCommunity();
		// A SAML default community turns auto-login off regardless of both preferences.
		if (comm != null && CommunityUtil.isSAMLCommunity(comm)) {
			autoLoginEnabled = false;
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("isAutoLoginEnabled: " + autoLoginEnabled
					+ "; forEarlyStartup: " + forEarlyStartup);
		}

		return autoLoginEnabled;
	}

	/*
	 * Returns the name of the auto-login preference. On Notes the name is
	 * made unique per platform user, so that the values of different users
	 * sharing the same workspace can be told apart.
	 */
	private static String getAutoLoginPrefName() {
		String autoLoginPrefName = AUTO_LOGIN;
		if (PlatformUtil.isNotes()) {
			String platformUserId = PlatformUtil.getPlatformUserId();
			if ((platformUserId != null) && (platformUserId.length() > 0)) {
				/*
				 * Make user info unique.
				 */
				platformUserId = platformUserId.replace('/', '-'); // slash
				platformUserId = platformUserId.replace(' ', '_'); // space
				platformUserId = platformUserId.replace('=', '~'); // equals
				// append user to platform name
				autoLoginPrefName = autoLoginPrefName + "_" + platformUserId;

			}
		}

		return autoLoginPrefName;
	}

	/**
	 * 
	 * 
	 * @return The platform user ID for the last successful login
	 */
	public static String getLastPlatformUserId() {
		return LoginActivator.getDefault().getPreferenceStore().getString(LAST_PLATFORM_USERID);
	}

	public static void resetLastPlatformUserId() {
		// A null or empty platform ID leaves the stored value unchanged and is only logged.
		String platformUserId = PlatformUtil.getPlatformUserId();
		if ((platformUserId != null) && (platformUserId.length() > 0)) {
			LoginActivator.getDefault().getPreferenceStore().setValue(LAST_PLATFORM_USERID, platformUserId);
		} else {
			logger.fine(LogMessages.failedToGetPlatformUserId);
		}
	}

	/**
	 * 
	 * 
	 * @return true if the password was saved at the last successful login
	 */
	public static boolean getLastPassword() {

		return LoginActivator.getDefault().getPreferenceStore().getBoolean(LAST_SAVEPASSWORD);

	}

	/**
	 * 
	 * 
	 * @return the stored "last password is not null" flag
	 */
	public static boolean getLastPasswordIsNotNull() {

		return LoginActivator.getDefault().getPreferenceStore().getBoolean(LAST_PASSWORDISNOTNULL);

	}

	public static boolean getLastLoginAtStartup() {
		return LoginActivator.getDefault().getPreferenceStore()
		.getBoolean(LAST_LOGIN_AT_STARTUP);
	}

	/**
	 * 
	 * 
	 * @return true if the current platform user differs from the one of the
	 *         last successful login
	 */
	public static boolean isNewPlatformUser() {
		boolean isNewPlatformUser = false;

		// Check to see if this is a new platform user
		String lastPlatformUserId = getLastPlatformUserId();
		// With no stored ID nothing is compared and false is returned; a stored ID against a null
		// current ID counts as new, since equals(null) is false.
		if (lastPlatformUserId != null && lastPlatformUserId.length() > 0) {
			String currentPlatformUserId = PlatformUtil.getPlatformUserId();
			if (!lastPlatformUserId.equals(currentPlatformUserId)) {
				isNewPlatformUser = true;
			}

			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("isNewPlatformUser: " + lastPlatformUserId + " / "
						+ currentPlatformUserId + " =  " + isNewPlatformUser);
			}
		} else {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("isNewPlatformUser: yes (no last platform userID");
			}
		}

		return isNewPlatformUser;

	}

	/**
	 * Enables or disables auto-login.
	 * 
	 * @param enable
	 *            True iff auto-login should be enabled for the current platform
	 *            user.
	 * 
	 */
	public static void setAutoLoginEnabled(boolean enable) {
		// Writes only when the request differs from the resolved value; with a SAML default
		// community that value is false, so disabling writes nothing while enabling still stores
		// true.
		if (enable != isAutoLoginEnabled()) {
			// On the isNotes platform the value goes to the per-user key as 1 or 0, which
			// isAutoLoginEnabled(false) prefers; elsewhere a boolean goes to the general key.
			if (PlatformUtil.isNotes()) {
				LoginActivator.getDefault().getPreferenceStore()
				.setValue(getAutoLoginPrefName(), (enable ? 1 : 0));
			} else {
				LoginActivator.getDefault().getPreferenceStore()
				.setValue(AUTO_LOGIN, enable);
			}
			LoginActivator.getDefault().savePluginPreferences();
		}
	}

	public boolean isUserSwitchInProgress() {
		return userSwitchInProgress;
	}

	public boolean isResetUserInProgress() {
		return resetUserInProgress;
	}

	public boolean isResetUserScheduled() {
		return resetUserScheduled;
	}

	/**
	 * Register interest in login events.
	 * 
	 * @param listener
	 *            The object to notify when a login event occurs.
	 */
	public void addLoginListener(LoginListener listener) {
		// Null listeners are ignored here and in removeLoginListener.
		if (listener != null) {
			loginListeners.add(listener);
		}
	}

	/**
	 * Un-register interest in login events.
	 * 
	 * @param listener
	 *            The object to stop notifying when a login event occurs
	 */
	public void removeLoginListener(LoginListener listener) {
		if (listener != null) {
			loginListeners.remove(listener);
		}
	}

	protected void notifyLoginListeners(LoginEvent event) {
		// Each listener is called in turn and any Throwable it throws is logged at INFO and
		// swallowed, so one failing listener does not stop the others or the login flow.
		for (Object o : loginListeners.getListeners()) {
			LoginListener listener = (LoginListener) o;
			try {
				listener.handleLoginEvent(event);
			} catch (Throwable e) {
				if (logger.isLoggable(Level.INFO)) {
					String message = NLS.bind(LogMessages.warn_exNotifyingListener, new Object[] {
							listener.getClass().getName(), event.getClass().getName() });
					logger.log(Level.INFO, message, e);
				}
			}
		}
	}

	/**
	 * Close the modal login window if it is open.
	 */
	public void closeLoginWindow() {
		LoginUtil.closeLoginWindow();
	}

	/**
	 * Log into a chat service provider.
	 * 
	 */
	public void login(LoginContext context) {

		// Returns at once; the work runs in a system LoginJob at INTERACTIVE priority after the
		// context's delay in milliseconds, so callers learn the outcome only through login
		// listeners.
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("login.mgr.sched.login.job.begin", System
					.currentTimeMillis());
		}
		LoginJob job = new LoginJob(context);
		job.setPriority(Job.INTERACTIVE);
		job.setSystem(true);
		job.schedule(context.getLoginDelay());
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("login.mgr.sched.login.job.end", System
					.currentTimeMillis());
		}
	}

	public void login(CommunityConfig scConfig, String privateToken, String userName) {
		// Lets the four-argument form pick or create the community from scConfig's host.
		login(scConfig, privateToken, userName, null);
	}

	public void login(CommunityConfig scConfig, String privateToken,
			String userName, CommunityInternal community) {

		// Lookup order: the default provider's community for scConfig's host, then the default
		// community, and a new community from the default provider only when none exists or the
		// default one already has a different non-empty host.
		if (community == null) {
			String id = CommunityUtil.getDefaultCommunityProvider().getId();
			community = CommunityUtil.getCommunity(id, scConfig.getHost());
			if (community == null) {
				community = CommunityUtil.getDefaultCommunity();

				// reuse existing community if it does not have host.
				// because there is only one community.
				if (community == null || (!community.getHost().isEmpty()
						&& !community.getHost().equals(scConfig.getHost()))) {

					CommunityConfig config = CommunityUtil
					.getDefaultCommunityProvider()
					.getNewCommunityConfig();
					config.setProviderId(CommunityUtil
							.getDefaultCommunityProvider().getId());

					// On failure the error is logged and a warning shown asynchronously on the
					// display thread; community keeps its previous value, so with no default
					// community the login below is skipped.
					try {
						community = CommunityUtil.getCommunityMgr()
						.createCommunity(config);
					} catch (CommunityException e) {
						logger.log(Level.SEVERE, LogMessages.err_exLoggingIn, e);
						DisplayLoop.getDisplay().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openWarning(LoginUtil.getShell(),
										Messages.sametime,
										Messages.genericLoginFailed);
							}
						});
					}
				}
			}
		}

		// The token and SAML settings are copied from scConfig into the community's own
		// configuration before community.login() reads them.
		if (community != null) {
			// assign the privateToken to community config
			CommunityConfig config = community.getConfig();

			config.setUsername(userName);

			config.setLoginByToken(true);
			config.setLoginTokenType("SAMLToken");
			config.setPrivateLoginToken(privateToken);

			config.setHost(scConfig.getHost());
			// Auth type is empty during the login call and set to "SAML" afterwards whether or not
			// login threw, since CommunityLoginException is caught and printed.
			config.setAuthType("");

			config.setAuthServerUrl(scConfig.getAuthServerUrl());
			config.setSamlLoginType(scConfig.getSamlLoginType());
			config.setSamlUserNameTag(scConfig.getSamlUserNameTag());
			config.setSamlPasswordTag(scConfig.getSamlPasswordTag());
			config.setSamlSubmitTag(scConfig.getSamlSubmitTag());

			// login a default community
			try {
				community.login();
			} catch (CommunityLoginException e) {
				e.printStackTrace();
			}

			config.setAuthType("SAML");
		}
	}

	/**
	 * Background job running one login attempt for the context it was created with.
	 */
	private class LoginJob extends Job {

		LoginContext loginCtx;

		LoginJob(LoginContext loginCtx) {
			super("LoginJob");
			this.loginCtx = loginCtx;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IStatus retVal = null;
			ILoginService loginSvc = null;
			if (PerformanceMgr.trackPerformanceEvents()) {
				PerformanceMgr.trackPerformanceEvent("login.mgr.login.job.begin", System
						.currentTimeMillis());
			}

			try {
				// Offline: no service login happens; the offline flag is set and the success path
				// runs at once so credentials and preferences are still updated.
				if (loginCtx.workOffline()) {
					OfflineMgr.getInstance().setIsWorkingOffline(true);
					handleLoginSuccess(loginCtx);
				} else if (LoginActivator.getDefault().getPreferenceStore().getBoolean(
						"verifyConnectionPriorToLogin") == true
						&& !LoginUtil.isNetworkConnectionAvailable()) {
					// When verifyConnectionPriorToLogin is on and no network is found, only a
					// warning is shown, synchronously on the display thread; the job still returns
					// OK and isLoginInProgress is not set.
					DisplayLoop.getDisplay().syncExec(new Runnable() {
						public void run() {
							MessageDialog
							.openWarning(LoginUtil.getShell(),
									Messages.sametime,
									Messages.noConnectionTryAgain);
						}
					});
				} else {
					OfflineMgr.getInstance().setIsWorkingOffline(false);
					loginSvc = LoginUtil.getLoginService();
					// The flag is set before the service call and a fresh LoginAdapter is added
					// per attempt; the adapter removes itself after its first event.
					isLoginInProgress = true;
					loginSvc.addLoginListener(new LoginAdapter(loginCtx));
					loginSvc.login(loginCtx);
				}

				if (PerformanceMgr.trackPerformanceEvents()) {
					PerformanceMgr.trackPerformanceEvent("login.mgr.login.job.end", System
							.currentTimeMillis());
				}
				retVal = Status.OK_STATUS;
			} catch (Throwable t) {
				// Any throwable, including one from the service login, clears the in-progress
				// flag, is logged and becomes the job's ERROR status.
				isLoginInProgress = false;
				retVal = new Status(IStatus.ERROR, "org.eclipse.core.runtime",
						IStatus.ERROR, t.getMessage(), t);

				logger.log(Level.SEVERE, LogMessages.err_exLoggingIn, t);
			}

			return retVal;
		}
	}

	/**
	 * Request that the currently logged in user be logged out and any resources
	 * needed to maintain state remove.
	 */
	public void resetUser() {
		long delayMillis = 0;
		// Full reset with no delay: logout first, show the login window and delete the credential
		// store.
		resetUser(delayMillis, true, true,  /* logout first */
		true, null);
	}

	/**
	 * Request that the currently logged in user be logged out and any resources
	 * needed to maintain state remove.
	 * 
	 * @param delayMillis
	 *            The approximate amount of time in milliseconds to wait before
	 *            running the reset job
	 * @param showLoginWindow
	 *            true if you wish to show the login window
	 * @param logoutFirst
	 *            true if you wish to log out the user prior to the reset
	 * 
	 */
	public void resetUser(long delayMillis, boolean showLoginWindow,
			boolean logoutFirst, IJobChangeListener listener) {
		// Keeps credential-store deletion on for callers that do not choose.
		resetUser(delayMillis, showLoginWindow, logoutFirst, true, listener);
	}

	/**
	 * Request that the currently logged in user be logged out and any resources
	 * needed to maintain state remove.
	 */
	public void resetUser(long delayMillis, boolean showLoginWindow,
			boolean logoutFirst, boolean clearCredStore,
			IJobChangeListener listener) {

		// Only one reset can be pending: while resetUserScheduled is true a new request, with its
		// delay and listener, is dropped rather than queued; ResetUserJob clears the flag in its
		// finally block.
		if (resetUserScheduled) {
			// nothing to do, but wait...
			return;
		} else {
			resetUserScheduled = true;
		}

		String msg = "resetUser";
		logger.log(Level.FINEST, msg);

		ResetUserJob job = new ResetUserJob(showLoginWindow, logoutFirst,
				clearCredStore);
		// SHORT priority, unlike LoginJob's INTERACTIVE; the listener is attached before
		// scheduling so it sees every state change of this job.
		job.setPriority(Job.SHORT);
		if (listener != null) {
			job.addJobChangeListener(listener);
		}
		job.schedule(delayMillis);

	}

	private class ResetUserJob extends Job {
		/**
		 * Fixed when resetUser schedules the job and read once in run().
		 */
		private boolean openLoginWindow;
		private boolean logoutFirst;
		private boolean deleteCredStore;

		ResetUserJob(boolean openLoginWindow, boolean logoutFirst,
				boolean deleteCredStore) {

			super("ResetUserJob");
			super.setSystem(true);
			this.openLoginWindow = openLoginWindow;
			this.logoutFirst = logoutFirst;
			this.deleteCredStore = deleteCredStore;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			resetUserInProgress = true;
			try {
				// first we log out of any connected communities.

				if (this.logoutFirst) {
					// Polls every 250 ms until no community reports logged in, so stored state is
					// not cleared under a live session; the wait has no time limit.
					CommunityUtil.logoutAllCommunities();
					while (CommunityUtil.isAnyCommunityLoggedIn() == true) {
						try {
							Thread.sleep(250);
						} catch (RuntimeException e) {
							//intentional
							break;
						}
					}
				}

				logger.log(Level.FINE, LogMessages.resetUser);

				// Either the whole credential store is deleted, or, when clearCredStore is false,
				// only the communities are reset with RESET_COMMS_ONLY.
				if (this.deleteCredStore) {
					ICredentialStoreMgr credMgr = CredentialStoreUtil
					.getCredentialStoreMgr();
					if (credMgr != null) {
						credMgr.deleteCredStore();
					}
				} else {
					CommunityServiceInternal commSvc = CommunityUtil
					.getCommunityMgr();
					commSvc.resetCommunities(CommunityServiceInternal.RESET_COMMS_ONLY);
				}

				// clean-up preference store..
				LoginActivator.getDefault().getPreferenceStore().setToDefault(LAST_USERNAME);
				LoginActivator.getDefault().getPreferenceStore().setToDefault(LAST_HOST);
				LoginActivator.getDefault().getPreferenceStore().setToDefault(LAST_STATUS);
				LoginActivator.getDefault().getPreferenceStore().setToDefault(LAST_STATUS_MSG);
				LoginActivator.getDefault().getPreferenceStore().setToDefault(WORK_OFFLINE);
				LoginActivator.getDefault().getPreferenceStore().setToDefault(LAST_SAVEPASSWORD);
				LoginActivator.getDefault().getPreferenceStore().setToDefault(LAST_PASSWORDISNOTNULL);
				LoginActivator.getDefault().getPreferenceStore().setToDefault(LAST_LOGIN_AT_STARTUP);

				if (logger.isLoggable(Level.FINEST)) {
					StringBuilder sb = new StringBuilder();
					String srcName = "\n\tHost ";
					sb.append(srcName).append(LoginActivator.getDefault()
							.getPreferenceStore().getDefaultString(LAST_HOST));
					srcName = "\n\tUserName";
					sb.append(srcName).append(LoginActivator.getDefault()
							.getPreferenceStore().getDefaultString(LAST_USERNAME));
					srcName = "\n\tUserID ";
					sb.append(srcName).append(
							PlatformUtil.getPlatformUserId());

					logger.finest("resetLoginInfo " + sb.toString());
				}

				// One save persists all values reset above; LAST_PLATFORM_USERID and the
				// auto-login keys are left as they were.
				LoginActivator.getDefault().savePluginPreferences();

				// SAML community preferences go back to defaults before the ResetUser message is
				// posted.
				restoreSAMLCommunities();

				// signal user/person/group managers to reset.
				dispatchResetUserEvent();

				// Flags are cleared before the login window opens, so login failures that follow
				// are no longer suppressed by handleLognFailure; the finally block clears them
				// again on the error path.
				resetUserInProgress = false;
				resetUserScheduled = false;

				// if there is a default community defined, launch the Login Dialog
				final CommunityInternal comm = CommunityUtil.getDefaultCommunity();
				// With a default community the login window opens if requested and, for a
				// standalone SAML community, a SAML login is queued on the display thread after
				// 200 ms with password saving turned off.
				if (comm != null) {
					if (openLoginWindow) {
						LoginUtil.openLoginWindow(-1, -1, false, null);
					}

					// standalone with SAML authentication: log in right away
					if (PlatformUtil.isStandalone() && comm.getConfig().isSAMLAuthType()) {
						// An interrupt during this sleep goes to the catch below and skips the
						// queued SAML login.
						Thread.sleep(200);

						comm.getConfig().setSavePassword(false);
						Display.getDefault().asyncExec(
								new Runnable() {
									@Override
									public void run() {
										LoginMgr
										.getInstance()
										.loginSAMLCommunity(
												comm,
												false);
									}
								}
						);
					}
				} else {
					/*
					 * no default community.
					 * Wait until a default community is added.
					 */

					final CommunityServiceInternal commSvc = CommunityUtil
					.getCommunityMgr();

					// Without a default community a one-shot listener waits for a type 1 lifecycle
					// event for the default community, removes itself, then repeats the
					// login-window and SAML steps through openLoginDialog.
					commSvc.addCommunityListener(new CommunityListenerAdapter() {
						@Override
						public void handleCommunityLifecycleEvent(
								CommunityLifecycleEvent cle) {

							// community added
							if (1 == cle.getType()) {

								// check community type.
								final Community newComm = cle.getCommunity();
								if (newComm != null && CommunityUtil
										.isDefaultCommunity(
												newComm.getId())) {

									//remove this listener.
									commSvc.removeCommunityListener(this);

									//handle existing default comm.
									final CommunityInternal comm = CommunityUtil.getDefaultCommunity();
									if (comm != null) {
										// launch the Login Dialog
										openLoginDialog(openLoginWindow);

										// standalone with SAML authentication: log in right away
										if (PlatformUtil.isStandalone() && comm.getConfig().isSAMLAuthType()) {
											try {
												Thread.sleep(200);
											} catch (InterruptedException e1) {
												e1.printStackTrace();
											}

											comm.getConfig().setSavePassword(false);
											Display.getDefault().asyncExec(
													new Runnable() {
														@Override
														public void run() {
															LoginMgr
															.getInstance()
															.loginSAMLCommunity(
																	comm,
																	false);
														}
													}
											);
										}
									} else {
										logger.severe(LogMessages.err_cantOpenLoginDialog);
									}
								}
							}
						}
					});
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, LogMessages.err_failedToResetUser, ex);
			} finally {
				resetUserInProgress = false;
				resetUserScheduled = false;
			}

			// Runs on every path, including after a failure, asking the ribbon page of the active
			// workbench window to show the hub view; errors there are printed and ignored.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {

					// show the IM hub view.
					try {
						RibbonPage rp = RibbonPage
						.getInstance(Workbench.getInstance()
								.getActiveWorkbenchWindow());
						if (rp != null) {
							rp
							.showView("com.ibm.collaboration.realtime.imhub");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			return Status.OK_STATUS;
		}

	}

	/**
	 * Writes the default saml_communities list back as the current value, then resets each listed
	 * community's SAML keys. The list is split on ";" and blank entries skipped; for example
	 * "a;;b" resets a.idp through a.autologin and b.idp through b.autologin, and a null or empty
	 * list only stores and saves.
	 */
	private void restoreSAMLCommunities() {
		Preferences samlPreferences = CommunityApiPlugin.getDefault().getPluginPreferences();
		String samlCommunitiesString = samlPreferences.getDefaultString("saml_communities");
		CommunityApiPlugin.getDefault().storePref("saml_communities", samlCommunitiesString);
		if (null != samlCommunitiesString && !samlCommunitiesString.isEmpty()) {
			String[] samlCommunitiesArr = samlCommunitiesString.split(";");
			if (null != samlCommunitiesArr) {
				for (String oneComm : samlCommunitiesArr) {
					if (null != oneComm && !oneComm.trim().isEmpty()) {
						samlPreferences.setToDefault(oneComm + ".idp");

						samlPreferences.setToDefault(oneComm + ".idp.type");
						samlPreferences.setToDefault(oneComm + ".primary");
						samlPreferences.setToDefault(oneComm + ".editable");
						samlPreferences
						.setToDefault(oneComm + ".idp.form.username.tag");
						samlPreferences
						.setToDefault(oneComm + ".idp.form.password.tag");
						samlPreferences
						.setToDefault(oneComm + ".idp.form.submit.tag");
						samlPreferences.setToDefault(oneComm + ".autologin");
					}
				}
			}
		}
		CommunityApiPlugin.getDefault().savePluginPreferences();
	}

	public void openLoginDialog(final boolean showLoginDialogForReset) {

		// Does nothing when the flag is false; otherwise opens the login window now if a default
		// community exists, or once a one-shot listener sees the default community added.
		if (showLoginDialogForReset) {
			// if no default community defined, wait till the community created.
			final CommunityInternal defCommunity = CommunityUtil
			.getDefaultCommunity();
			if (defCommunity != null) {
				// launch the Login Dialog
				LoginUtil.openLoginWindow(-1, -1, false, null);
			} else {
				// wait till default community created.
				final CommunityServiceInternal commSvc = CommunityUtil
				.getCommunityMgr();

				commSvc
				.addCommunityListener(new CommunityListenerAdapter() {
					@Override
					public void handleCommunityLifecycleEvent(
							CommunityLifecycleEvent cle) {

						// community added
						if (1 == cle.getType()) {

							// check community type.
							Community newComm = cle.getCommunity();
							if (newComm != null
									&& CommunityUtil
									.isDefaultCommunity(newComm
											.getId())) {

								if (newComm != null) {
									commSvc
									.removeCommunityListener(this);
								}

								// launch the Login Dialog
								LoginUtil.openLoginWindow(-1, -1, false, null);
							}
						}
					}
				});
			}
		}
	}

	// signal that the user has been reset
	private void dispatchResetUserEvent() {
		// The same message is posted on a full reset and on a dynamic user switch, tagged with
		// this bundle's symbolic name.
		MessageEvent event = new MessageEvent(MessageEventConstants.ResetUser);
		event.setSourceID(LoginActivator.getDefault().getBundle()
				.getSymbolicName());
		MessageProcessor.getInstance().postMessageEvent(event);

	}

	private void handleLoginSuccess(LoginContext loginCtx) {
		// verifyLastUser must read the previous username and host before saveLoginInfo overwrites
		// them; any throwable stops the remaining steps and is only logged.
		try {
			verifyLastUser(loginCtx);
			createOrUnlockCredentialStore(loginCtx);

			saveLoginInfo(loginCtx);
			updateCommunity(loginCtx);
		} catch (Throwable t) {
			logger.log(Level.SEVERE, LogMessages.err_exHandlingLoginSuccess, t);
		}
	}

	private void handleLognFailure(final LoginEvent event,
			final boolean showMsgDialog) {

		// no message dialog for reset process.
		if (resetUserInProgress) {
			return;
		}

		// Headless contexts get no UI but the flag is still cleared; otherwise the optional
		// warning and then the login window are shown asynchronously on the display thread.
		if (event.getLoginContext().isHeadless() == false) {
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// displays a warning message
					final Shell shell = LoginUtil.getShell();

					String msg = getLoginFailureMessage(event);
					if (showMsgDialog) {
						MessageDialog.openWarning(shell, Messages.sametime, msg);
					}
					LoginUtil.openLoginWindow(false, null);
				};
			});
		}

		isLoginInProgress = false;

	}

	private String getLoginFailureMessage(LoginEvent event) {
		// Builds generic text, a blank line, the reason label and the reason, joined with CRLF; a
		// null or whitespace-only logout message becomes the unknown-reason text.
		String reason = event.getLogoutMessage();
		if (reason == null || "".equals(reason.trim())) {
			reason = Messages.loginFailedUnkownReason;
		}
		StringBuffer msg = new StringBuffer();
		msg.append(Messages.genericLoginFailed);
		msg.append("\r\n");
		msg.append("\r\n");
		msg.append(Messages.reasonLabel);
		msg.append("\r\n");
		msg.append(reason);
		return msg.toString();

	}

	private void updateCommunity(LoginContext loginCtx) {
		try {
			// Only an offline login copies the context key into the default community config; the
			// config is then saved through the community manager either way.
			CommunityInternal comm = CommunityUtil.getDefaultCommunity();

			// save key to config
			if (loginCtx.workOffline()) {
				comm.getConfig().setKey(loginCtx.getKey());
			}

			CommunityUtil.getCommunityMgr().updateCommunity(comm.getConfig());
		} catch (CommunityException e) {
			logger.log(Level.WARNING,
					LogMessages.warn_exUpdatingDefaultCommunity, e);
		}
	}

	private void verifyLastUser(LoginContext loginCtx)
	throws CredentialStoreException, IOException {

		ICredentialStoreMgr credStoreMgr = CredentialStoreUtil
		.getCredentialStoreMgr();
		String lastUsername = getLastUsername();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("verifyLastUser, lastUsername is: " + lastUsername);
		}

		// Three cases: no stored username with an existing store deletes the store; an empty
		// stored username returns without comparing; otherwise username, then host, are compared
		// ignoring case.
		if (lastUsername == null && credStoreMgr.credentialStoreExists()) {
			logger.fine("verifyLastUser, deleteCredStore");
			credStoreMgr.deleteCredStore();
			return;

		} else if ("".equals(lastUsername)) {
			return;
		} else {
			// compare last saved and current user name and server
			// if changed, need to create/get a new cred store for the user

			boolean changed = false;

			String currUsername = loginCtx.getUsername();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("verifyLastUser, currUsername is: " + currUsername);
			}

			// A null current username is not a change; case is ignored, so "User" after "user"
			// counts as the same user.
			if (currUsername != null && !currUsername.equalsIgnoreCase(lastUsername)) {
				logger
				.fine("currUsername != lastUsername. setting resetNeeded to true...");
				changed = true;
			}

			// check host only if we didn't already find used username changed
			if (!changed) {
				// Host is compared only when the username matched, so the same user moving to
				// another host still counts as a change.
				String currHost = loginCtx.getHost();
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("verifyLastUser, currHost is: " + currHost);
				}

				String lastHost = getLastHost();
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("verifyLastUser, lastHost is: " + lastHost);
				}

				if (!currHost.equalsIgnoreCase(lastHost)) {
					logger
					.fine("currHost != lastHost. setting resetNeeded to true...");
					changed = true;
				}
			}

			if (changed) {
                // The skip flag is read through the preferences service with a false default and
                // cleared through the plug-in's own store.
                logger.fine("handleDynamicUserSwitch...");
                /*
                 * When the skip flag is set, the switch handling is skipped
                 * once and the flag is cleared.
                 */
                if(Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.login", "skipDynamicUserSwitchResetFlag", false, null)){
                                logger.fine("Skipping handleDynamicUserSwitch because PREF_SKIP_DYN_USER_SWITCH_RESET_FLAG is set.");
                                LoginActivator.getDefault().getPreferenceStore().setValue("skipDynamicUserSwitchResetFlag", false);
                                LoginActivator.getDefault().savePluginPreferences();
                }else{
                	handleDynamicUserSwitch();
                }

			}

		}
	}

	private void handleDynamicUserSwitch() {
		// Clears the default community's name, removes its persons and groups, deletes every other
		// community and posts the reset event, then keeps userSwitchInProgress true for two more
		// seconds, blocking the calling thread that long.
		userSwitchInProgress = true;

		CommunityInternal defCommunity = CommunityUtil.getDefaultCommunity();

		defCommunity.getConfig().setName(null);

		removePersonsAndGroups(defCommunity);
		deleteSecondaryCommunities();

		// signal the group, people, and search managers to reset their 
		// cached contents.
		dispatchResetUserEvent();

		try {
			Thread.sleep(2000);
		} catch (InterruptedException ignore) {
		}

		userSwitchInProgress = false;
	}

	private void removePersonsAndGroups(CommunityInternal comm) {
		PeopleUtil.getPeopleService().removeAllPersons(comm.getId(), false, true);

		GroupUtil.getGroupService().removeAllGroups(comm.getId());
	}

	private void deleteSecondaryCommunities() {
		CommunityServiceInternal commSvc = CommunityUtil.getCommunityMgr();
		// The raw List cast only retypes the returned list; each community that is not the default
		// is deleted, and a failed delete is logged while the loop continues.
		List<CommunityInternal> communities = (List<CommunityInternal>) (List) commSvc.getAllCommunities();
		for (CommunityInternal community : communities) {
			if (!CommunityUtil.isDefaultCommunity(community.getId())) {
				try {
					commSvc.deleteCommunity(community.getConfig());
				} catch (CommunityException e) {
					if (logger.isLoggable(Level.WARNING)) {
						String m = NLS
						.bind(
								com.ibm.collaboration.realtime.im.community.strings.LogMessages.warn_failedToDeleteCommunity,
								community.getId());
						logger.log(Level.WARNING, m, e);
					}
				}
			}

		}
	}

	private void createOrUnlockCredentialStore(LoginContext loginCtx) {
		// Names the step for the error log; only the creation path sets it to "Create".
		String opName = "unkownn";
		try {

			// the credential store is used without a password
			String noPassword = "";

			ICredentialStoreMgr credStoreMgr = CredentialStoreUtil
			.getCredentialStoreMgr();

			// The store is always opened with an empty password; a missing store is created,
			// otherwise it is unlocked.
			if (!credStoreMgr.credentialStoreExists()) {

				opName = "Create";
				logger.fine(LogMessages.LoginMgr_12);

				credStoreMgr.createCredentialStore(noPassword);

			} else {

				try {
					logger.fine(LogMessages.LoginMgr_13);

					credStoreMgr.unlockCredentialStore(noPassword);
				} catch (CredentialStoreException e) {

					// Offline an unlock failure warns the user and reopens the login window;
					// online the store password is changed to the empty one and unlock is retried.
					if (loginCtx.workOffline()) {
						logger.fine(LogMessages.LoginMgr_14);
						// tell the user and reopen the login window
						DisplayLoop.getDisplay().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openWarning(LoginUtil.getShell(),
										Messages.sametime,
										Messages.failedToUnlockCredStore);
								LoginUtil.openLoginWindow(-1, -1, false, null);
							}
						});
					} else {

						logger.fine(LogMessages.LoginMgr_15);
						// not working offline: reset the store password and unlock again
						credStoreMgr.changeCredentialStorePassword(noPassword);

						credStoreMgr.unlockCredentialStore(noPassword);
					}

				}
			}

		} catch (Throwable e) {
			// Any failure, including from the retry, is only logged; handleLoginSuccess then
			// continues with saveLoginInfo.
			if (logger.isLoggable(Level.SEVERE)) {
				String operation = opName;
				String msg = NLS.bind(LogMessages.err_exOpeningCredStore,
						operation);
				logger.log(Level.SEVERE, msg, e);
			}
		}
	}

	private void saveLoginInfo(LoginContext loginCtx) {

		// We save the last used values in our preference store
		if (loginCtx.getUsername() != null) {
			LoginActivator.getDefault().getPreferenceStore().setValue(LAST_USERNAME,
					loginCtx.getUsername());
		}
		LoginActivator.getDefault().getPreferenceStore().setValue(LAST_HOST, loginCtx.getHost());
		if (loginCtx.getStatus() != null) {
			LoginActivator.getDefault().getPreferenceStore().setValue(LAST_STATUS,
					loginCtx.getStatus());
		}
		if (loginCtx.getStatusDescription() != null) {
			LoginActivator.getDefault().getPreferenceStore().setValue(LAST_STATUS_MSG,
					loginCtx.getStatusDescription());
		}

		LoginActivator.getDefault().getPreferenceStore().setValue(WORK_OFFLINE,
				loginCtx.workOffline());

		LoginActivator.getDefault().getPreferenceStore().setValue(LAST_SAVEPASSWORD,
				loginCtx.isSavePassword());

		LoginActivator.getDefault().getPreferenceStore().setValue(
				LAST_LOGIN_AT_STARTUP, loginCtx.isLoginAtStartup());

		// add the local platform user ID to the property store
		resetLastPlatformUserId();

		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder sb = new StringBuilder();
			String srcName = "\n\tHost: ";
			sb.append(srcName).append(loginCtx.getHost());
			srcName = "\n\tUserName: ";
			sb.append(srcName).append(loginCtx.getUsername());
			srcName = "\n\tUserID:  ";
			sb.append(srcName).append(PlatformUtil.getPlatformUserId());

			logger.finest("SaveLoginInfo " + sb.toString());
		}

		LoginActivator.getDefault().savePluginPreferences();
	}

	/**
	 * One-shot adapter bound to the context of a single LoginJob.
	 */
	private class LoginAdapter implements ILoginListener {

		private final LoginContext loginCtx;

		LoginAdapter(LoginContext loginCtx) {
			this.loginCtx = loginCtx;

		}

		public void handleLoginEvent(LoginEvent event) {
			// Only success and failure are handled, but for any event type the adapter removes
			// itself and forwards the event to outside listeners, so it reacts to exactly one
			// event.
			switch (event.getType()) {
			case LoginEvent.TYPE_SUCCESS: // login succeeded
				// Success handling runs before the flag clears, so isLoginInProgress stays true
				// while the credential store and preferences are updated.
				handleLoginSuccess(loginCtx);
				isLoginInProgress = false;
				break;
			case LoginEvent.TYPE_FAILURE: // login failed
				// The dialog flag is always true on this path.
				boolean showMsgDialog = true;
				if (logger.isLoggable(Level.INFO)) {
					logger.info("---show the warning message dialog: " + showMsgDialog);
				}

				handleLognFailure(event, showMsgDialog);
				break;
			}

			LoginUtil.getLoginService().removeLoginListener(this);

			// signal all the custom login listeners we just have a login
			notifyLoginListeners(event);
		}
	}

	/**
	 * Returns true if login is in progress
	 * 
	 * @return true if login is in progress
	 */
	boolean isLoginInProgress() {
		return isLoginInProgress;
	}

	/**
	 * Fire off a job in background to update the status message in the
	 * background to all connected communities
	 * 
	 * @param statusCombo
	 * @param messageCombo
	 */
	protected void storeStatusMessage(Combo statusCombo, Combo messageCombo) {

		// Status and message are read from the combos on the calling thread, as SWT widgets must
		// be read on their UI thread; a blank message returns before any job is created.
		final String status = LoginUtil.getRtcStatus(statusCombo);
		final String statusMsg = getStatusMessage(messageCombo);

		if (statusMsg == null || statusMsg.trim().length() == 0) {
			return;
		}

		Job job = new Job("storeStatusMessagesJob") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				doStoreStatusMessages(status, statusMsg);
				return Status.OK_STATUS;
			}
		};

		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Add the new message to the list of status messages per community
	 * 
	 * @param status
	 * @param message
	 */
	private void doStoreStatusMessages(String status, String message) {

		List<CommunityInternal> comms = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
		// Each community's config gets the message in the list for its status, "active", "away",
		// "inMeeting" or "busy"; any other status adds nothing. The config is saved only when the
		// add reports a change, and a failure in one community is logged before the loop moves on.
		for (CommunityInternal comm : comms) {
			String alias = null;
			try {
				CommunityConfig cfg = comm.getConfig();
				alias = cfg.getAlias();
				boolean updated = false;
				if ("active".equals(status)) {
					updated = cfg.addActiveMessage(message);
				} else if ("away".equals(status)) {
					updated = cfg.addAwayMessage(message);
				} else if ("inMeeting".equals(status)) {
					updated = cfg.addInAMtgMessage(message);
				} else if ("busy".equals(status)) {
					updated = cfg.addDndMessage(message);
				}

				if (updated) {
					CommunityServiceInternal csi = CommunityUtil
					.getCommunityMgr();
					csi.updateCommunity(comm.getConfig());
				}

			} catch (Exception ex) {
				if (logger.isLoggable(Level.INFO)) {
					String msg = NLS.bind(LogMessages.info_exUpdatingCommunityConfig, alias);
					logger.log(Level.INFO, msg, ex);
				}
			}
		}
	}

	private String getStatusMessage(Combo messageCombo) {

		// Returns the trimmed combo text; for example "  Lunch\r\n" gives "Lunch".
		String msg = messageCombo.getText().trim();

		// remove trailing \n and \r
		while (msg.length() > 0 && msg.endsWith("\n") || msg.endsWith("\r")) {
			msg = msg.substring(0, msg.length() - 1);
		}

		return msg;

	}

	public boolean hasCommunityConfigFile() {
		// Only checks that the resolved path exists; the file is not parsed.
		File commConfigFileLoc = getCommunityConfigFile();
		if (commConfigFileLoc != null && commConfigFileLoc.exists()) {
			return true;
		}
		return false;
	}

	public CommunityConfig loadDefCommunityConfigFromXml() {
		// Returns the first parsed configuration with provider ID ST_PROV_ID, or null when the
		// file is missing, cannot be parsed or has no such entry; parse errors are logged at
		// WARNING and the stream is closed in finally.
		CommunityConfig defCommConfig = null;

		File commConfigFileLoc = getCommunityConfigFile();
		if (commConfigFileLoc == null || !commConfigFileLoc.exists()) {
			logger.fine(LogMessages.couldNotLoadDefCommConfig);

		} else {
			if (logger.isLoggable(Level.FINE)) {
				String msg = NLS.bind(LogMessages.loadingDefaultCommConfigXml, commConfigFileLoc.getAbsolutePath());
				logger.fine(msg);
			}

			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(
						commConfigFileLoc));
				InputSource source = FileUtils.getInputSource(bis, true);
				CommunityConfigParser parser = new CommunityConfigParser();

				parser.parse(source);

				Iterator iterator = parser.getCommunityConfigs().iterator();
				while (iterator.hasNext()) {
					CommunityConfig commConfig = (CommunityConfig) iterator.next();
					if (ST_PROV_ID.equals(commConfig.getProviderId())) {
						defCommConfig = commConfig;
						if (logger.isLoggable(Level.FINE)) {
							String msg = NLS.bind(LogMessages.parsedCommConfig, defCommConfig.getAlias());
							logger.fine(msg);
						}
						break;
					}
				}
			} catch (Exception e) {
				String msg = NLS.bind(LogMessages.exParsingCommConfigXml, commConfigFileLoc.getAbsolutePath());
				logger.log(Level.WARNING, msg, e);

			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException ioe) {
						// ignore
					}
				}
			}
		}

		return defCommConfig;
	}

	public File getCommunityConfigFile() {
		File commConfigFile = null;
		if (PlatformUtil.isNotes()) {
			NotesCommunityConfigProvider commConfigProvider = new NotesCommunityConfigProvider();
			commConfigFile = commConfigProvider.getCommunityConfigFile();
		} else {
			// Outside the isNotes platform the path is <config
			// path>/.metadata/.plugins/<BUNDLE_ID_COMM_ST>/community-config.xml, built even if the
			// file is absent, so callers check exists().
			String commConfigPath = OSUtils.getConfigPath() // folder containing
			// configurations
			+ File.separator + ".metadata" + File.separator
			+ ".plugins" + File.separator + BUNDLE_ID_COMM_ST;

			commConfigFile = new File(commConfigPath, COMM_CONFIG_XML); //$NON-NLS-1$
		}

		return commConfigFile;
	}

	public void loginSAMLCommunity(final CommunityInternal comm,
			boolean manualLogin) {

		// A community already logging in or logged in makes the call a no-op, so repeated calls do
		// not start a second login.
		if (comm.isLoggingIn() || comm.isLoggedIn()) {
			if (logger.isLoggable(Level.FINE)) {
				String msg = "Cancel login request for SAML Community: "
					+ comm.getHost()
					+ ", " + comm.isLoggingIn()
					+ ", " + comm.isLoggedIn();
				logger.fine(msg);
			}
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			String msg = "Start to login SAML Community: " + comm.getHost();
			logger.fine(msg);
		}
		CommunityConfig comConfig = comm.getConfig();
		String userToken = null;

		// A new top-level shell parents any dialog or browser used to get the token and is closed
		// afterwards if still open.
		final Shell shell = new Shell();

		String samlLoginType = comConfig.getSamlLoginType();
		// Token source by type: Kerberos first, then "Form" and "Browser" compared ignoring case;
		// any other type leaves the token null so nothing is logged in.
		if (SAMLLoginHelper.isKerberos(comConfig)) {
			userToken = SAMLLoginHelper.getSAMLToken(shell, comConfig, false, false, null);
		}else if ("Form".equalsIgnoreCase(samlLoginType)) {
			ICommunityCredential cred = null;
			boolean isKeyReady = false;
			if (CredentialStoreUtil.isCredentialStoreUnlocked()) {
				try {
					cred = CredentialStoreUtil.getCredentialStoreMgr().getCommunityCredential(comConfig.getId());
				} catch (CredentialStoreException e) {
					e.printStackTrace();
				}
			}

			// Stored credentials count as ready only with a non-empty username and key, and the
			// store is read only if it is already unlocked.
			isKeyReady = cred != null && cred.getUsername() != null && cred.getUsername().length()>0 
			&& cred.getKey() != null && cred.getKey().length>0;

			// use the stored credential unless the login was requested manually
			if (!manualLogin && comConfig.getSamlAutoLogin() && isKeyReady){
				userToken = SAMLLoginHelper.getSAMLToken(shell, comConfig, true, false, null);
			} else {
				SAMLLoginDialog dialog = new SAMLLoginDialog(shell,
						comConfig, false);
				if (dialog.open() == Window.OK) {
					userToken = dialog.getSAMLToken();
				}
			}
		} else if ("Browser".equalsIgnoreCase(samlLoginType)) {
			userToken = SAMLLoginHelper.getSAMLToken(shell, comConfig, true, manualLogin, null);
		}

		if (!shell.isDisposed()) {
			shell.close();
		}

		// A null or empty token ends here; a config without a username takes it from the token,
		// and since comConfig is the community's own config, login copies the SAML fields onto the
		// same object.
		if (userToken != null && !userToken.isEmpty()) {
			if (comConfig.getUsername() == null || comConfig.getUsername().length() == 0) {
				//default user name from saml assertion.
				comConfig.setUsername(SAMLTokenHelper.getUsernameFromToken(userToken));
			}
			login(comConfig, userToken, comConfig.getUsername(), comm);
		}
	}
}
