package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.accountstore.internal.AccountsEarlyStartup;
import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.platform.IShutdownListener;
import com.ibm.rcp.platform.PersonalityPlatform;
import com.ibm.rcp.security.auth.SecurePlatform;
import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;
import com.ibm.rcp.security.auth.service.ILoginContextService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IStartup;

/**
 * Extension class for LoginEarlyStartup. This class gets started as early as
 * possible in Sametime to start the login process.
 */
@SuppressWarnings("restriction")
public class LoginEarlyStartup extends MessageEventAdapter implements IStartup {
	static final Logger logger = Logger.getLogger(
			LoginEarlyStartup.class.getPackage().getName());
	private static boolean loginStarted;
	private static final String ST_HOST = "-st.host"; //$NON-NLS-1$
	private static final String ST_USERNAME = "-st.username"; //$NON-NLS-1$
	private static final String ST_PASSWORD = "-st.password"; //$NON-NLS-1$

	private SametimeActivityListener activityListener;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	/**
	 * If embedded login attempt login right away.
	 */
	public void earlyStartup() {
		if (!PlatformUtil.isStandalone()) {
			if (!LoginUtil.isUiDisabled()) {
				logger.finer(
						LogMessages.sametimeUINotDisabled);
				doEmbeddedLogin();
			} else {
				logger.finer(
						LogMessages.sametimeUiDisabled);
				// we need to listen for the Sametime UI to be activated so we can attempt login
				activityListener = new SametimeActivityListener() {
					public void showSametimeUI() {
						// remove the listener
						LoginUtil.removeSametimeActivityListener(this);
						logger.finer(
								LogMessages.sametimeUINotDisabled);
						doEmbeddedLogin();
					}
				};
				
				// Removes the activity listener at shutdown in case the UI was never shown.
				PersonalityPlatform.addShutdownListener(new IShutdownListener() {
					public boolean handleShutdown() {
					// clean up listener
					if(activityListener != null) {
						LoginUtil.removeSametimeActivityListener(activityListener);
					}
					return true;
				}});
				
				LoginUtil.addSametimeActivityListener(activityListener);
			}
		} else {
			if (LoginMgr.isAutoLoginEnabled()) {
				// Standalone clients skip the embedded listeners and log in directly, only when
				// auto-login is enabled.
				startLogin();
			}
		}
	}

	private void doEmbeddedLogin() {
		addPlatformLoginListener();
		if (ServiceHub.isInitialized()) {
			registerEventListener(MessageEventConstants.ImConnectRequest);
		} else {
			// Waits for the service hub, then for the message processor, before listening for
			// connect requests; each listener removes itself after its first relevant event so
			// registration happens once.
			ServiceHub.addServiceHubListener(new ServiceHubListener() {
				public void handleServiceHubEvent(ServiceHubEvent event) {
					if (event.getType() == 1) {
						if (MessageProcessor.isStarted()) {
							registerEventListener(MessageEventConstants.ImConnectRequest);
						} else {
							MessageProcessor.addMessageProcessorListener(new MessageProcessorListener() {
								public void handleMessageProcessorEvent(MessageProcessorEvent event) {
									if (MessageProcessor.isStarted()) {
										registerEventListener(MessageEventConstants.ImConnectRequest);
										MessageProcessor.removeMessageProcessorListener(this);
									}
								}
							});
						}
						ServiceHub.removeServiceHubListener(this);
					}
				}
			});
		}
		// Scheduled whether or not the connect-request listener is registered yet.
		scheduleAutoLoginJob();
	}

	/**
	 * Schedule an autologin job to execute after the default autologin delay.
	 */
	private void scheduleAutoLoginJob() {

		Job autoLoginJob = new Job("scheduleAutoLoginJob") { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						// Skipped when managed accounts are found, leaving login to that path.
						if (!AccountsEarlyStartup.getInstance().checkManagedAccounts() && LoginMgr.isAutoLoginEnabled(true)) {
							// Login may be called before services are ready so
							// ensure that ServiceHub is initialized before
							// starting login.
							if (!ServiceHub.isInitialized()) {
								ServiceHub.init();
							}
							startLogin();
						}
						return Status.OK_STATUS;
					}
				};
		autoLoginJob.setSystem(true);
		autoLoginJob
				.schedule(LoginActivator.getDefault().getPrefAsInt("loginEarlyStartupDelaySeconds") * 1000); //$NON-NLS-1$
	}

	private void addPlatformLoginListener() {
		if (!PlatformUtil.isStandalone()) {
			final PlatformLoginContextEventListener listener = new PlatformLoginContextEventListener();
			final ILoginContextService loginContext = SecurePlatform.getLoginContext();
			if (loginContext != null) {
				loginContext.addListener(listener);
			}
		}
	}

	static boolean addedPlatformLoginListener = false;

	/**
	 * Runs startLogin on a short system job so the calling thread does not block on the
	 * synchronized login start.
	 */
	public static void startLoginJob(final int xPos, final int yPos) {
		Job loginJob = new Job("startLoginJob") { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						startLogin(xPos, yPos);
						return Status.OK_STATUS;
					}
				};
		loginJob.setPriority(Job.SHORT);
		loginJob.setSystem(true);
		loginJob.schedule();
	}

	public static synchronized void startLogin(){
		startLogin(-1, -1);
	}
	/**
	 * Start the login process.
	 */
	public static synchronized void startLogin(final int xPos, final int yPos) {
		// have we already attempted to log in?
		if (loginStarted())  return;

		if (LoginActivator.getDefault().isResetUser()) {
			LoginMgr.getInstance().resetUser(0, false, true, new ResetUserJobAdapter( xPos, yPos));
		} else {
			boolean canAutoLogin = false;
			if (SecurePlatform.isLoggedIn()) {
				canAutoLogin = doEarlyStartupLogin();
				startLogin(xPos, yPos, canAutoLogin);
			} else if (!addedPlatformLoginListener) {
				logger.fine(
						LogMessages.securePlatformLoginNotComplete);

				final ILoginContextEventListener listener = new ILoginContextEventListener() {
					public void handleLogin(LoginContextEvent event) {
						// 1 is the platform login event
						if (1 == event.type) {
							
							if (PerformanceMgr.trackPerformanceEvents()) {
								PerformanceMgr.trackPerformanceEvent("platform.login.event.received",System.currentTimeMillis()); //$NON-NLS-1$
							}
							logger.fine(
									LogMessages.securePlatformLoginComplete);
							long platformLoginDelay = 
									LoginActivator.getDefault().getPostPlatformLoginDelay();

							// Zero or more schedules the login that many milliseconds later on a
							// job thread; any negative value runs it right away on the thread
							// delivering the event.
							if (platformLoginDelay > -1) {
								Job loginJob = new Job("startLoginJob") { // NON-NLS-1$
											protected IStatus run(IProgressMonitor monitor) {
												// Calls the three-argument overload, which skips the
												// loginStarted check, because loginStarted was
												// already set when this listener was added.
												startLogin(xPos, yPos, doEarlyStartupLogin());
												return Status.OK_STATUS;
											}
										};
								loginJob.setSystem(true);
								loginJob.setPriority(Job.SHORT);
								loginJob.schedule(platformLoginDelay);
							} else {
								startLogin(xPos, yPos, doEarlyStartupLogin());
							}
							SecurePlatform.getLoginContext().removeListener(this);
							addedPlatformLoginListener = false;
						}
					}

					public void handleLogout(LoginContextEvent event) {
					}
				};
				SecurePlatform.getLoginContext().addListener(listener);
				// Keeps a second platform login listener from being registered while one is
				// pending; the listener clears this again once it has fired.
				addedPlatformLoginListener = true;
				// Set before platform login finishes so further calls return early; the deferred
				// call through the listener uses the unguarded three-argument overload, so it
				// still runs.
				loginStarted = true;
			}
		}
	}

	/**
	 * Start the login process.
	 */
	public static void startLogin(int xPos, int yPos, boolean canAutoLogin) {
		startLogin(xPos, yPos, canAutoLogin, false);
	}

	/**
	 * Start the login process.
	 */
	public static void startLogin(int xPos, int yPos, boolean canAutoLogin, boolean isCommunityCheck) {
		
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("login.early.startup.start.login.begin",System.currentTimeMillis()); //$NON-NLS-1$
		}
		// if the current logged in platform user is different than the
		// one last logged into ST then assume new user and reset the st
		// user
		if (LoginMgr.isNewPlatformUser()) {
			logger.finer(LogMessages.newUserResettingUser);
			LoginMgr.resetLastPlatformUserId();
			// A changed platform user resets the user instead of logging in; loginStarted is left
			// unchanged here.
			LoginMgr.getInstance().resetUser(0, false, true, false, new ResetUserJobAdapter( xPos, yPos));
		} else {
			if (!autoLogin(isCommunityCheck)) {
				logger.finer(LogMessages.newUserResettingUser);
				// When auto-login fails and early-startup login is off, loginStarted stays false
				// so a later startLogin call can try again.
				if (canAutoLogin) {
					loginStarted = true;
					LoginUtil.openLoginWindow(xPos, yPos, true, null);
				}
			} else {
				loginStarted = true;
			}
		}
		
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("login.early.startup.start.login.end",System.currentTimeMillis()); //$NON-NLS-1$
		}
	}

	public static boolean loginStarted() {
		return loginStarted;
	}

	/**
	 * Start the autologin process if the default community is setup to log in
	 * at startup and you can log in to the community. Otherwise present the
	 * login dialog.
	 */
	private static boolean autoLogin(boolean communityOrKiosk) {
		boolean loginSuccessStarted = false;
		String reason = LogMessages.noAutoLoginReasonUnknown;
		try {
			if (LoginActivator.getDefault()
					.getPrefAsBoolean("allowSave")) { //$NON-NLS-1$
				// note that there is only one user so use the defaultCommunity
				// returned
				CommunityInternal defaultCommunity = CommunityUtil
						.getDefaultCommunity();

				// Community or kiosk checks force an attempt even when login at startup is off.
				if (loginAtStartup(defaultCommunity) || communityOrKiosk) {
					LoginContext loginCtx = createLoginContext(defaultCommunity);
					if (loginCtx.canLogin()) {
						logger.finer(LogMessages.startingAutoLogin);
						// call the login manager login
						LoginMgr.getInstance().login(loginCtx);
						// True only means LoginMgr.login returned without throwing, not that the
						// login itself succeeded.
						loginSuccessStarted = true;
					} else {
						reason = LogMessages.noAutoLoginReasonCantLogin; // shouldn't really
														// get here
					}
				} else {
					// login at startup isn't set so don't automatically log in
					if (!communityOrKiosk) {
						reason = LogMessages.noAutoLoginReasonStartLoginIfPwdSavedFalse;
					} else {
						reason = LogMessages.noAutoLoginReasonCommunityOrKiosk;
					}
				}
			} else {
				CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
				boolean loginAtStartup = defaultCommunity.loginAtStartup();
				boolean loginByToken = defaultCommunity.getConfig().loginByToken();
				if (loginAtStartup && loginByToken) {
					LoginContext loginCtx = createLoginContext(defaultCommunity);
					if (loginCtx.canLogin()) {
						logger.finer(LogMessages.startingAutoLogin);
						// call the login manager login
						LoginMgr.getInstance().login(loginCtx);
						loginSuccessStarted = true;
					} else {
						// shouldn't really get here
						reason = LogMessages.noAutoLoginReasonCantLogin;
					}
				} else {
					reason = LogMessages.noAutoLoginReasonAllowSave;
				}
			}
		} catch (RuntimeException re) {
			// Any runtime failure during the attempt reports that no login was started; the logged
			// reason is whichever one was set last.
			loginSuccessStarted = false;
		}

		if (!loginSuccessStarted) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(NLS.bind(LogMessages.noAutoLogin, reason));
			}
		}

		return loginSuccessStarted;
	}

	/**
	 * Main entry point for determining if this is an auto-login scenario.
	 * 
	 * @param defaultCommunity
	 *            the Community instance to test for triggering auto-login
	 * @return true/false, defaulting to false in kiosk mode
	 */
	public static boolean loginAtStartup(CommunityInternal defaultCommunity) {
		boolean loginAtStartup = defaultCommunity.loginAtStartup()
				&& !CommunityApiPlugin.getDefault().isKioskMode();

		// check for an auto-login request via the command line with valid credentials
		if (!loginAtStartup) {
			String username = getCommandLineArg(ST_USERNAME);
			String password = getCommandLineArg(ST_PASSWORD);

			// if a username and password were provided then it's a login at
			// startup
			if (username != null && password != null) {
				// Both flags must be present, even with empty values; this also applies in kiosk
				// mode, where the preference alone is ignored.
				loginAtStartup = true;
			}
		}
		
		// SAML communities never auto-login, and this overrides both the preference and
		// command-line credentials.
		if (CommunityUtil.isSAMLCommunity(defaultCommunity)) {
			loginAtStartup = false;
		}
		
		return loginAtStartup;
	}

	private static LoginContext createLoginContext(CommunityInternal defaultCommunity) {
		// note that there is only one user so use the defaultCommunity
		LoginContext loginCtx = new LoginContext();
		char key[] = LoginUtil.getKey(defaultCommunity);
		// An empty stored key is not set, so the context keeps its own default.
		if (key != null && key.length > 0) {
			loginCtx.setKey(key);
		}
		String loginStatus = null;
		loginCtx.setUsername(defaultCommunity.getUsername());
		loginCtx.setHost(defaultCommunity.getHost());
		loginStatus = LoginMgr.getLastStatus();
		loginCtx.setStatus(loginStatus);
		loginCtx.setLoginByToken(defaultCommunity.getConfig().loginByToken());
		loginCtx.setUsingOsPassword(defaultCommunity.getConfig().useOsPassword());
		loginCtx.setSavePassword(defaultCommunity.getConfig().savePassword());
		loginCtx.setLoginAtStartup(defaultCommunity.getConfig().loginAtStartup());
		// Applied last so command-line values win over the stored community settings.
		processCommandLineOverrides(loginCtx, defaultCommunity);
		return loginCtx;
	}

	/**
	 * Apply the host, user name and password overrides given on the command line.
	 * @param loginCtx
	 *            the loginContext which holds the authorization-related data
	 */
	private static void processCommandLineOverrides(LoginContext loginCtx, CommunityInternal defaultCommunity) {
		// host
		String st_host = getCommandLineArg(ST_HOST);
		if (st_host != null && st_host.length() > 0) {
			loginCtx.setHost(st_host);
			// Host and username overrides are also written into the community config, so they
			// outlast this context; the password goes only into the context.
			defaultCommunity.getConfig().setHost(st_host);
		}

		// username
		String st_username = getCommandLineArg(ST_USERNAME);
		if (st_username != null && st_username.length() > 0) {
			loginCtx.setUsername(st_username);
			defaultCommunity.getConfig().setUsername(st_username);
		}

		// password
		String st_password = getCommandLineArg(ST_PASSWORD);
		if (st_password != null && st_password.length() > 0) {
			loginCtx.setKey(st_password.toCharArray());
		}
	}

	private static String getCommandLineArg(String arg) {
		String rv = null;
		String[] args = Platform.getCommandLineArgs();
		try {
			for (int i = 0; i < args.length; i++) {
				if (arg.equals(args[i])) {
					// If the flag is the last argument, args[i+1] throws, the empty catch swallows
					// it and the result stays null, so a flag with no value counts as absent.
					rv = args[i+1];
					break;
				}
			}
		} catch (Exception ex) {
		}
		return rv;
	}

	/*
	 * Login early only if embedded login is forced and the early startup
	 * preference is also on.
	 */
	public static boolean doEarlyStartupLogin() {
		boolean ret = true;
		boolean doEarlyLogin = LoginActivator.getDefault().getPreferenceStore().getBoolean("earlyStartupLogin");
		// True only when both forceEmbeddedLogin and earlyStartupLogin are on.
		if (!LoginActivator.getDefault().getPluginPreferences().getBoolean("forceEmbeddedLogin") || !doEarlyLogin) {
			ret = false;
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#handleMessageEvent
	 * (com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
	 */
	public boolean handleMessageEvent(MessageEvent messageEvent) {
		if (messageEvent.matches(MessageEventConstants.ImConnectRequest)) {

			String commId = (String) messageEvent.getProperty("comm-id"); //$NON-NLS-1$
			String resetPrefs = (String)messageEvent.getProperty("reset-prefs"); //$NON-NLS-1$
			CommunityInternal comm = CommunityUtil.getCommunity(commId);

			// Unknown community ids are only logged; no login is attempted.
			if (comm != null) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "LoginEarlyStatup: Got Login request - "  //$NON-NLS-1$
							+ commId + " with reset-prefs - " + resetPrefs); //$NON-NLS-1$
				}

				// Check about reset-prefs
				if (resetPrefs != null && resetPrefs.equals("true")) { //$NON-NLS-1$
					// Do reset-prefs
					LoginMgr.getInstance().resetUser(1000, true, true, null);
					LoginActivator.getDefault().getPreferenceStore().setToDefault("resetUser"); //$NON-NLS-1$
					LoginActivator.getDefault().getPreferenceStore().setToDefault("autologin"); //$NON-NLS-1$
				} else {
					LoginContext loginCtx = createLoginContext(comm);
					loginCtx.setLoginDelay(1000);
					LoginMgr.getInstance().login(loginCtx);
				}

			} else {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, "LoginEarlyStatup: Got Login request but could not find comm - " + commId); //$NON-NLS-1$
				}
			}
		}
		// Returning false leaves the event available to other handlers.
		return false; // allow others to process the event
	}
}
