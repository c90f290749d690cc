/*
 * Adapts the generic community to a session built on the STSession client library. loadRtcSession
 * builds the session and then tunes it: it sets the attribute key filter, a login type derived
 * from a mangled client id, and the connection timeout. The getters walk from RtcSession to
 * STSession, then to the CommunityService component, to read login details. Login tokens come
 * either synchronously from TokenMgr or asynchronously through a one-shot MyTokenAdapter listener,
 * and results reach community listeners only through scheduled Jobs. On logout, getLogoutContext
 * turns a reason code into a user message and a reconnect flag, and SAML auto-login settings can
 * force a reconnect.
 */
package com.ibm.collaboration.realtime.community.sametime;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.community.internal.CommunityImpl;
import com.ibm.collaboration.realtime.community.internal.CommunityOverrideMgr;
import com.ibm.collaboration.realtime.community.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.community.sametime.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityLoginContext;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;
import com.ibm.collaboration.realtime.internal.sametime.STRtcSession;
import com.ibm.collaboration.realtime.internal.sametime.STSelf;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.sametime.AddOnServerAttributeMgr;
import com.ibm.collaboration.realtime.util.PasswordMangler;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.util.RandomGenerator;
import com.lotus.sametime.token.Token;
import com.lotus.sametime.token.TokenEvent;
import com.lotus.sametime.token.TokenService;
import com.lotus.sametime.token.TokenServiceListener2;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Each instance wraps one CommunityConfig through the superclass and reaches its session through
 * getRtcSession; most methods here return null or do nothing while that session is absent.
 */
public class SametimeCommunityImpl extends CommunityImpl {

	private static final Logger logger = Logger.getLogger(SametimeCommunityImpl.class.getName());

	/**
	 * Joins multi-part logout messages and log lines with the platform's line ending.
	 */
	private static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
    
    /**
     * Sentinel returned by getLoginType when no usable client id is found; setClientId then leaves
     * the community service's login type untouched.
     */
    private static final short LOGIN_TYPE_NONE = -1;
    
    /**
     * Cached result of getServerVersion; it stays "unknown" until a login is available and
     * afterwards keeps the last computed value, even if the session goes away.
     */
    private String serverVersion = "unknown"; //$NON-NLS-1$

	/**
	 * Filled lazily by getClientIdProps and shared by all instances; its keys are property names
	 * of the form built by getClientIdPropByRuntimeVersion.
	 */
	private static Properties clientIds;
	/**
	 * Static, so only the first init call in the JVM schedules the RandomGeneratorJob, however
	 * many instances exist.
	 */
	static private boolean ranSecureGeneratorJob = false;

	/**
	 * Type names returned by getLoginTokenType for token types 1, 2 and 3; MyTokenAdapter also
	 * compares against SAMETIME_JWT to pick out JWT tokens.
	 */
	private static final String TOKEN_TYPE_LTPA = "LtpaToken"; //$NON-NLS-1$
	private static final String TOKEN_TYPE_LTPA2 = "LtpaToken2"; //$NON-NLS-1$
	public static final String SAMETIME_JWT = "sametimeJwt"; //$NON-NLS-1$

	public SametimeCommunityImpl(CommunityConfig config) {
		super(config);
	}

	/**
	 * Initializes the community. Schedules the secure random generator
	 * initialization once.
	 */
	@Override
	public void init() {
		// The flag is set before the job is scheduled, so a later init on any instance skips this
		// block even while the job is still pending.
		if (!ranSecureGeneratorJob) {
			ranSecureGeneratorJob = true;
			RandomGeneratorJob job = new RandomGeneratorJob();
			// As a system job with SHORT priority it stays out of progress UI; init does not wait
			// for it and returns at once.
			job.setSystem(true);
			job.setPriority(Job.SHORT);
			job.schedule();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.community.Community#getServerCommunityId()
	 */
	@Override
	public String getServerCommunityId() {
		// Any null along the chain session → protocol session → community component → login leaves
		// communityId null, so callers must expect null before login.
		String communityId = null;

		try {
			RtcSession rtcSession = getRtcSession();
			if (rtcSession != null) {
				// The cast assumes an STSession; a ClassCastException is a RuntimeException and
				// ends in the catch below.
				STSession protocolSession = (STSession) rtcSession
						.getProtocolSession();
				if (protocolSession != null) {
					CommunityService compApi = (CommunityService) protocolSession
							.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
					if (compApi != null) {
						Login login = compApi.getLogin();
						if(login!=null) {
							communityId = login.getCommunityId();
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// Failures are logged at INFO only, and the method returns null just as it does for a
			// missing session.
			logger.log(Level.INFO,LogMessages.info_exGettingServerId, e);
		}

		return communityId;
	}

	/* *
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.community.Community#getServerId()
	 */
	public String getServerId() {
		// Same walk as getServerCommunityId, one step further: the login's STServer supplies the
		// id, and a null at any step yields null.
		String serverId = null;

		try {
			RtcSession rtcSession = getRtcSession();
			if (rtcSession != null) {
				STSession protocolSession = (STSession) rtcSession
						.getProtocolSession();
				if (protocolSession != null) {
					CommunityService compApi = (CommunityService) protocolSession
							.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
					if (compApi != null) {
						Login login = compApi.getLogin();
						if(login!=null) {
							STServer server = login.getServer();
							if(server!=null) {
								serverId = server.getId().getId();
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			logger.log(Level.INFO,LogMessages.info_exGettingServerId, e);
		}

		return serverId;
	}
	@Override
	public RtcSession loadRtcSession(CommunityConfig config) {
		// The superclass builds the session first; then the filter, the login type and the timeout
		// are applied in that order. Any Throwable from these steps, errors included, discards the
		// session and returns null, so a failure in setClientId, such as an undecodable client id,
		// leaves no session at all.
		RtcSession session = null;
		try {
			session = super.loadRtcSession(config);
			setAttributeFilter(session);
			setClientId(session);
			setConnectionTimeout(session);
		} catch (Throwable ex) {
			logger.log(Level.SEVERE, ErrorMessages.exLoadingRtcSession, ex);
			session = null;
		}
		return session;
	}

	private void setAttributeFilter(RtcSession session) {
		// Only an STRtcSession supports a key filter; other session types are left unchanged.
		if (session instanceof STRtcSession) {
			STRtcSession stRtcSession = (STRtcSession) session;
			// The current filter goes to AddOnServerAttributeMgr, and the array it returns is
			// installed in its place.
			int[] filterKey = stRtcSession.getAttributeKeyFilter();
			stRtcSession.setAttributeKeyFilter(getAttributeIds(filterKey));
		}
	}

	private int[] getAttributeIds(int[] ids) {
		int[] newIds = AddOnServerAttributeMgr.getInstance()
				.getAllServerAttributeIds(ids);

		return newIds;
	}

	/* *
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.community.Community#getServerVersion()
	 */
	public String getServerVersion() {
		// Only the login is null-checked here; once a session exists, its protocol session and
		// community component are used directly.
		if(getRtcSession() != null) {
			STSession stSession = 
				(STSession) (getRtcSession().getProtocolSession());
			CommunityService communityService = 
				(CommunityService) stSession.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
			Login login = communityService.getLogin();
			if(login != null) {
				// The int holds two 16-bit halves, e.g. 0x00090001 gives (short)9 and (short)1, so
				// serverVersion becomes "9,1".
				int version = login.getServerVersion();
				serverVersion = new StringBuilder().
						append((short)(version >> 16)).
						append(",").
						append((short)(version & 0xFFFF)).
						toString();
			}
		}
		// Without a session or login, the cached value comes back: "unknown" or the last version
		// read.
		return serverVersion;
	}

	/**
	 * Non-static inner class, so each job holds the instance that created it; run calls
	 * RandomGenerator.getRandomGenerator once, discards the result and always reports OK.
	 */
	private class RandomGeneratorJob extends Job {
		public RandomGeneratorJob() {
			super("RandomGeneratorJob"); //$NON-NLS-1$
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			RandomGenerator.getRandomGenerator();
			return Status.OK_STATUS;
		}

	}

	/**
	 * Synchronous path: it asks TokenMgr for a token on the current protocol session and returns
	 * the token string. It returns null when there is no session, no token, or a Throwable before
	 * the token is obtained. Listeners hear of success or failure in every case except the
	 * no-session one. They hear through scheduled Jobs, so they may be told after this method
	 * returns.
	 */
	public String generateLoginToken() {
		Token token = null;
		try {
			if(getRtcSession() == null) {
				return null;
			}
			STSession stSession = 
				(STSession) (getRtcSession().getProtocolSession());
			token = TokenMgr.getInstance().getToken2(stSession);

			if (token != null) {
				logger.fine(LogMessages.tokenGenerated);
				notifyCommunityListenersTokenGenerated(token);
			} else {
				// TokenMgr gives no reason for a null token, so the generic LogMessages.unknown
				// text goes to listeners.
				String reason = LogMessages.unknown;
				if(logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(LogMessages.generateTokenFailed, reason));
				}
				notifyCommunityListenersGenerateTokenFailed(reason);
			}
		} catch (Throwable ex) {
			logger.log(Level.WARNING,LogMessages.warn_SametimeCommunityImpl_1, ex);
			// ex.getMessage() can be null, and that null is passed on as the failure reason.
			this.notifyCommunityListenersGenerateTokenFailed(ex.getMessage());
		}
		return token != null ? token.getTokenString() : null;
	}
	
	/**
	 * Alias for generateLoginTokenAsync with no extra behavior.
	 */
	public void getLoginTokenAsync() {
		generateLoginTokenAsync();
	}

	/**
	 * Async path: each call registers a fresh MyTokenAdapter, which unregisters itself when it
	 * finishes or fails, so overlapping calls each get their own listener. With no session nothing
	 * happens and no listener is told.
	 */
	public void generateLoginTokenAsync() {
		if(getRtcSession() != null) {
			STSession stSession = (STSession) (getRtcSession().getProtocolSession());
			TokenService tokSvc = TokenMgr.getInstance().getTokenService(stSession);
			// The adapter is added before generateToken is called, so it is attached when the
			// service reports back.
			tokSvc.addTokenServiceListener(new MyTokenAdapter(tokSvc));
			tokSvc.generateToken();
		}
	}

	private void notifyCommunityListenersTokenGenerated(final Token token) {
		// Notification runs on an Eclipse Job thread, not the caller's. Inside run, 'this' is the
		// Job and becomes the event source, while SametimeCommunityImpl.this is passed as the
		// community.
		Job notifyLTG = new Job("notifyCommunityListenersTokenGeneratedJob") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				// The event carries the token string and the type name from getLoginTokenType,
				// which is null for any type other than 1, 2 or 3.
				CommunityLifecycleEvent loginTokenEvent = new CommunityLifecycleEvent(
						this,
						CommunityLifecycleEvent.TYPE_LOGIN_TOKEN_GENERATED,
						SametimeCommunityImpl.this,
						null,
						token.getTokenString(),
						getLoginTokenType(token));
				
				// The qualified super call reaches the superclass notifyListeners from inside the
				// anonymous Job.
				SametimeCommunityImpl.super.notifyListeners(loginTokenEvent);
				return Status.OK_STATUS;
			}
		};
		notifyLTG.schedule();
	}

	private String getLoginTokenType(Token token) {
		String tknTyp = null;
		// Type 1 maps to TOKEN_TYPE_LTPA, 2 to TOKEN_TYPE_LTPA2 and 3 to SAMETIME_JWT; any other
		// value, 0 included, leaves tknTyp null.
		switch(token.getTokenType()) {
		case 1:
			tknTyp = TOKEN_TYPE_LTPA;
			break;
		case 2:
			tknTyp = TOKEN_TYPE_LTPA2;
			break;
		case 3:
			tknTyp = SAMETIME_JWT;
			break;
		}
		return tknTyp;
	}

	private void notifyCommunityListenersGenerateTokenFailed(final String reason) {
		// Same Job pattern as the success path; the reason is whatever text the caller built, such
		// as a hex code from MyTokenAdapter or an exception message.
		Job notifyGTF = new Job("notifyCommunityListenersGenerateTokenFailedJob") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				CommunityLifecycleEvent loginTokenFailureEvent = 
						new CommunityLifecycleEvent(this,
						CommunityLifecycleEvent.TYPE_GENERATE_LOGIN_TOKEN_FAILED,
						SametimeCommunityImpl.this, reason);
				
				SametimeCommunityImpl.super.notifyListeners(loginTokenFailureEvent);
				return Status.OK_STATUS;
			}
		};
		notifyGTF.schedule();		
	}

	//
	// TokenServiceListener2 interface implementation methods.
	//
	private class MyTokenAdapter implements TokenServiceListener2 {

		/**
		 * The service this adapter registered with; kept so the adapter can request all tokens and
		 * unregister itself.
		 */
		TokenService tokenSvc;
		/**
		 * Set by the first tokenGenerated callback; tokensGenerated reads it and reports it at the
		 * end.
		 */
		Token defaultToken = null;

		MyTokenAdapter(TokenService svc) {
			tokenSvc = svc;
		}

		/**
		 * Two-step exchange: a type 1 default token makes the adapter ask the service for every
		 * token and wait for tokensGenerated; any other type goes straight to tokensGenerated with
		 * the same event.
		 */
		public void tokenGenerated(TokenEvent event) {
			// save the default token in case an LTPA token is available to be generated
			defaultToken = event.getToken();
			if(logger.isLoggable(Level.FINE)) {
				logger.fine(String.format("default token generated\n\t%s",toString(defaultToken))); //$NON-NLS-1$
			}
			if(defaultToken.getTokenType() == 1) {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("generating all tokens to confirm LTPA token"); //$NON-NLS-1$
				}
				// The adapter stays registered here, because the follow-up tokensGenerated
				// callback must reach it.
				tokenSvc.generateTokens();
			}
			else {
				// If this event carries no token array, tokensGenerated skips the matching and
				// reports the default token as is.
				tokensGenerated(event);
			}
		}

		/**
		 * Reconciles the default token with all generated tokens. Each type 3 token is reported to
		 * listeners on its own. The first token with the same string but a different type gives
		 * the default token that type, e.g. a default [ltpa] "abc" plus a returned [ltpa2] "abc"
		 * yields a default of type 2. The loop stops at that first match. The default token is
		 * always reported last.
		 */
		public void tokensGenerated(TokenEvent event) {
			Token[] tokens = event.getTokens();
			if(tokens != null) {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine(
							String.format("%d tokens generated\n\t%s",  //$NON-NLS-1$
										tokens.length, 
										Arrays.asList(tokens).
											stream().
											map(tok -> {return toString(tok);}).
											collect(Collectors.joining("\n\t")) //$NON-NLS-1$
									)
								);
				}
				for(int i = 0; i < tokens.length; i++) {
					// Type 3 tokens reach listeners in addition to the default token reported
					// after the loop.
					if(SAMETIME_JWT.equals(getLoginTokenType(tokens[i]))) {
						//  notify the listeners
						notifyCommunityListenersTokenGenerated(tokens[i]);
					}
					// Strings are compared rather than objects, because the same token string can
					// come back under a second type.
					if( defaultToken.getTokenString().equals(tokens[i].getTokenString())
						&&
						defaultToken.getTokenType() != tokens[i].getTokenType() ) {
	
						// same token string came back with another type,
						// so set the default token to be the correct type
						if(logger.isLoggable(Level.FINE)) {
							logger.fine(
									String.format("default token [%s] actually [%s]",  //$NON-NLS-1$
											typeOf(defaultToken), 
											typeOf(tokens[i])
										)
									);
						}
						// A new Token keeps the login name and string and takes only the type of
						// the matching token.
						defaultToken = new Token(defaultToken.getLoginName(),defaultToken.getTokenString(),tokens[i].getTokenType());
						break;
					}
				}
				if(logger.isLoggable(Level.FINE)) {
					logger.fine(String.format("default token\n\t%s",toString(defaultToken)));	 //$NON-NLS-1$
				}
			}
			// Unregistered before the final notification, so this adapter gets no callbacks from
			// later generations.
			tokenSvc.removeTokenServiceListener(this);
			logger.fine(LogMessages.tokenGenerated);
			notifyCommunityListenersTokenGenerated(defaultToken);
		}

		/**
		 * Single and bulk failures both end the exchange: the adapter unregisters and listeners
		 * receive the reason as hex, e.g. reason 4096 becomes "1000".
		 */
		public void generateTokenFailed(TokenEvent event) {
			tokenSvc.removeTokenServiceListener(this);
			String reason = Integer.toHexString(event.getReason());
			if(logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(LogMessages.generateTokenFailed, reason));
			}
			notifyCommunityListenersGenerateTokenFailed(reason);
		}

		@Override
		public void generateTokensFailed(TokenEvent event) {
			// A bulk failure is handled exactly like a single one.
			generateTokenFailed(event);
		}

		/**
		 * Nothing to do here; generation starts explicitly in generateLoginTokenAsync.
		 */
		@Override
		public void serviceAvailable(TokenEvent event) {
		}
		
		/**
		 * Label for logs only: types 1, 2 and 0 get names, while any other type (3 included) and
		 * null give "???".
		 */
		String typeOf(Token token) {
			String type = "???"; //$NON-NLS-1$
			if(token != null) {
				if(token.getTokenType() == 1) {
					type = "ltpa"; //$NON-NLS-1$
				}
				else if(token.getTokenType() == 2) {
					type = "ltpa2"; //$NON-NLS-1$
				}
				else if(token.getTokenType() == 0) {
					type = "unknown"; //$NON-NLS-1$
				}
			}
			return type;
		}
		/**
		 * Formats a token as "[type] [string]" for FINE logs; a null token prints as "[???]
		 * [null]".
		 */
		String toString(Token token) {
			return String.format("[%s] [%s]", typeOf(token), (token != null ? token.getTokenString() : null)); //$NON-NLS-1$
		}
	}

	/**
	 * We set the client id here because its when the session is being loaded.
	 */
	private void setClientId(RtcSession rtcSession) {

		// Each missing piece (session, protocol session, community service) is logged and the
		// method returns without setting a login type; none of them is treated as an error.
		if (rtcSession == null) {
			logger.warning(LogMessages.warn_clientIdNotSetRtcSessionIsNull);
			return;
		}
		STSession protocolSession = 
			(STSession) (rtcSession.getProtocolSession());
		if (protocolSession == null) {
			logger.warning(LogMessages.warn_clientIdNotSetStSessionIsNull);
			return;
		}
		CommunityService communityService = 
			(CommunityService) protocolSession.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$

		if (communityService != null) {
			// Short.decode inside getLoginType can throw NumberFormatException, which propagates
			// to the catch in loadRtcSession.
			short loginType = getLoginType();
			// LOGIN_TYPE_NONE means no usable client id was found, so the service keeps its own
			// login type.
			if (LOGIN_TYPE_NONE != loginType) {
				communityService.setLoginType(loginType);
				if (logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.SametimeCommunityImpl_2 + loginType);
			} else
				logger.fine(LogMessages.SametimeCommunityImpl_3);
		} else {
			logger.warning(LogMessages.warn_clientIdNotSetNullCommunityService);
		}
	}

	/**
	 * Applies the configured connection timeout preference, if any.
	 */
	private void setConnectionTimeout(RtcSession rtcSession) {
		// Applies only to an STRtcSession, and only when the plugin preference "connectionTimeout"
		// exists with a non-empty string; otherwise the session keeps its own timeout.
		if (rtcSession instanceof STRtcSession) {
			STRtcSession stRtcSession = (STRtcSession) rtcSession;
			if (CommunityApiPlugin.getDefault().getPluginPreferences()
					.contains("connectionTimeout")) //$NON-NLS-1$
			{
				String timeout = CommunityApiPlugin.getDefault()
						.getPluginPreferences().getString("connectionTimeout"); //$NON-NLS-1$
				if (timeout != null && !timeout.equals("")) { //$NON-NLS-1$
					// The value is read again as an int; the string read above serves only the
					// emptiness check.
					int connTimeout = CommunityApiPlugin.getDefault()
							.getPluginPreferences().getInt("connectionTimeout"); //$NON-NLS-1$
					stRtcSession.setConnectionTimeout(connTimeout);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(NLS.bind(LogMessages.setConnectionTimeout,
								connTimeout));
					}
				}
			}
		}
	}

	/**
	 * @return the login type to be used to login
	 */
	private short getLoginType() {
		// Starts from LOGIN_TYPE_NONE and changes only when a usable client id is found.
		short loginType = LOGIN_TYPE_NONE;
		String clientId = doGetClientId();

		// for tests
		String test = SametimePlugin.getDefault().getPref(
				"test.customizedClientId"); //$NON-NLS-1$
		// A non-empty "test.customizedClientId" preference replaces whatever doGetClientId found,
		// whichever source that came from.
		if (null != test && test.length() > 0)
			clientId = test;

		// Null, empty and the literal "client.id" all count as no client id.
		if (clientId != null && !"".equals(clientId) && !("client.id").equals(clientId)) { //$NON-NLS-1$ //$NON-NLS-2$
			// deMangle the client id
			String deMangledClientId = PasswordMangler
					.deMangle(clientId);

			// The demangled text is read as hex, e.g. a demangled "abc" becomes
			// Short.decode("0xabc") = 2748; text above 7fff or non-hex text makes Short.decode
			// throw NumberFormatException.
			loginType = Short.decode("0x" + deMangledClientId).shortValue(); //$NON-NLS-1$
		}
		return loginType;
	}

	/**
	 * @return a mangled client id
	 */
	private String doGetClientId() {
		// Sources in order of precedence: the community override for this host, then the
		// runtime-version table, then the "client.id" plugin preference. The value is returned
		// still mangled; getLoginType demangles it.
		String clientId = null;

		CommunityConfig config = this.getConfig();
		CommunityConfig override = CommunityOverrideMgr.getInstance()
				.getOverride(config.getHost());

		// first look at the community override
		if (override != null) {
			// A non-null override value wins even when empty, and getLoginType then treats the
			// empty value as no client id.
			clientId = override.getClientId();
			if (clientId != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(
							LogMessages.gotClientIdFromCommOverride,
							clientId));
				}
			}
		}

		// then look at runtime version properties
		if (clientId == null) {

			clientId = getClientIdByRuntimeVersions(config);

			// The plugin preference is the last source and can itself be null.
			if (clientId == null) {
				// look in plugin property file
				clientId = SametimePlugin.getDefault().getPref(
						"client.id"); //$NON-NLS-1$
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind(
							LogMessages.gotClientIdFromPluginProps, clientId));
				}
			}
		}
		return clientId;
	}

	private String getClientIdByRuntimeVersions(CommunityConfig config) {

		// Tries the full key first, then the key built without config, which drops both the host
		// and the issi/tap suffix. E.g. a missing "st901.notes902.h.issi" falls back to
		// "st901.notes902". The result is null if neither key is in the table.
		String clientId = null;
		Properties clientIds = getClientIdProps();
		String prop = getClientIdPropByRuntimeVersion(config);
		clientId = clientIds.getProperty(prop);
		if (clientId == null) {
			// didn't find a client ID mapping, so lookup a default
			// mapping without the host suffix
			prop = getClientIdPropByRuntimeVersion(null);
			clientId = clientIds.getProperty(prop);
		}
		if (clientId != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind(
						LogMessages.gotClientIdFromRuntimeVersion, clientId,
						prop));
			}
		}
		return clientId;
	}

	private String getClientIdPropByRuntimeVersion(CommunityConfig config) {
		// Key form: "st" + core major, minor and micro; then ".notes" + the branding version when
		// isNotes; then "." + host and an optional ".issi" or ".tap". E.g. core 9.0.1 on a 9.0.2
		// branding with host h and only the issi bundle present gives "st901.notes902.h.issi".
		StringBuilder clientIdProp = new StringBuilder();
		clientIdProp.append("st"); //$NON-NLS-1$
		Version coreVersion = PlatformUtil.getSametimeCoreVersion();
		// Version parts are appended with no separator, so core 10.0.1 gives "st1001".
		clientIdProp.append(coreVersion.getMajor());
		clientIdProp.append(coreVersion.getMinor());
		clientIdProp.append(coreVersion.getMicro());
		if (PlatformUtil.isNotes()) {
			Version notesVersion = PlatformUtil.getNotesBrandingVersion();
			clientIdProp.append(".notes"); //$NON-NLS-1$
			clientIdProp.append(notesVersion.getMajor());
			clientIdProp.append(notesVersion.getMinor());
			clientIdProp.append(notesVersion.getMicro());
		}
		if (config != null) {

			clientIdProp.append("."); //$NON-NLS-1$
			clientIdProp.append(config.getHost());

			// for messaging enablement add the tap or issi value:
			Bundle issi = Platform
					.getBundle("com.ibm.collaboration.realtime.issi"); //$NON-NLS-1$
			Bundle tap = Platform
					.getBundle("com.ibm.collaboration.realtime.tap"); //$NON-NLS-1$

			// ignore bundles older than the Sametime core version
			Version issiVersion = PlatformUtil
					.getVersion("com.ibm.collaboration.realtime.issi"); //$NON-NLS-1$
			if (issiVersion != null) {
				if (issiVersion.compareTo(coreVersion) < 0) {
					issi = null;
				}
			}

			Version tapVersion = PlatformUtil
					.getVersion("com.ibm.collaboration.realtime.tap"); //$NON-NLS-1$
			if (tapVersion != null) {
				if (tapVersion.compareTo(coreVersion) < 0) {
					tap = null;
				}
			}

			// When both bundles remain, their Bundle-Version headers decide: first the digits at
			// positions 0, 2 and 4, then the qualifier digits. E.g. "9.0.1.12345678-9999" gives
			// 901 and 123456789999. The higher value wins and a tie goes to issi.
			if (issi != null) {
				if (tap != null) {
					Dictionary issiDictionary = issi.getHeaders();
					Dictionary tapDictionary = tap.getHeaders();
					String issiVersionString = (String) issiDictionary
							.get("Bundle-Version"); //$NON-NLS-1$
					String tapVersionString = (String) tapDictionary
							.get("Bundle-Version"); //$NON-NLS-1$

					// Any parse failure, such as a shorter or non-numeric header, is swallowed and
					// no suffix is appended, so the key ends at the host.
					try {
						int issiVersionStringMajorMinor = Integer
								.valueOf(new StringBuilder()
										.append(issiVersionString
												.substring(0, 1))
										.append(issiVersionString
												.substring(2, 3))
										.append(issiVersionString.substring(4,
												5)).toString()).intValue();
						// This part joins characters 6 to 13 with everything from 15 on, skipping
						// the character at 14.
						long issiVersionStringMinorMicro = Long.valueOf(
								new StringBuilder()
										.append(issiVersionString.substring(6,
												14))
										.append(issiVersionString.substring(15,
												issiVersionString.length()))
										.toString()).longValue();

						int tapVersionStringMajorMinor = Integer
								.valueOf(new StringBuilder()
										.append(tapVersionString
												.substring(0, 1))
										.append(tapVersionString.substring(2, 3))
										.append(tapVersionString.substring(4, 5))
										.toString()).intValue();
						long tapVersionStringMinorMicro = Long
								.valueOf(
										new StringBuilder()
												.append(tapVersionString
														.substring(6, 14))
												.append((tapVersionString
														.substring(15, tapVersionString
																.length())))
												.toString()).longValue();

						if (issiVersionStringMajorMinor > tapVersionStringMajorMinor)
							clientIdProp.append(".issi"); //$NON-NLS-1$
						else if (issiVersionStringMajorMinor < tapVersionStringMajorMinor)
							clientIdProp.append(".tap"); //$NON-NLS-1$
						else {
							if (issiVersionStringMinorMicro > tapVersionStringMinorMicro)
								clientIdProp.append(".issi"); //$NON-NLS-1$
							else if (issiVersionStringMinorMicro < tapVersionStringMinorMicro)
								clientIdProp.append(".tap"); //$NON-NLS-1$
							else
								// equal versions default to issi
								clientIdProp.append(".issi"); //$NON-NLS-1$
						}
					} 
					catch (Exception e) {
						// ignore any errors here
					}
				}

				else clientIdProp.append(".issi"); //$NON-NLS-1$
			} else if (tap != null) {
				// Reached when only the tap bundle remains after the version checks.
				clientIdProp.append(".tap"); //$NON-NLS-1$
			}
		}
		return clientIdProp.toString();
	}

	/*
	 * Mangled client ids keyed by Sametime/Notes runtime version and host.
	 */
	private static Properties getClientIdProps() {
		// Built on the first call; later calls return the same Properties object.
		if (clientIds == null) {
			clientIds = new Properties();
			// Values are stored mangled; getLoginType reverses them with PasswordMangler.deMangle
			// and reads the result as hex. Keys follow the pattern produced by
			// getClientIdPropByRuntimeVersion.
			clientIds.setProperty( "st802", "1FB1tA==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.messaging.ibm.com", "1F514A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			// SUITE 802...
			clientIds.setProperty( "st802.notes802", "1F944w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.notes802.messaging.ibm.com", "1FB21A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.notes850", "1F944Q==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st802.notes850.messaging.ibm.com", "1FB42A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.notes851", "1F942A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.notes851.messaging.ibm.com", "1FB42w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.notes852", "1F946w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.notes852.messaging.ibm.com", "1FB45g==" ); //$NON-NLS-1$ //$NON-NLS-2$
					
			// SUITE 850...
			clientIds.setProperty( "st850.notes802", "1F944A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st850.notes802.messaging.ibm.com", "1FB21Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st850.notes850", "1F945g==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st850.notes850.messaging.ibm.com", "1FB44w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st850.notes851", "1F945Q==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st850.notes851.messaging.ibm.com", "1FB44A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st850", "1FB16g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st850.messaging.ibm.com", "1F514Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			// SUITE 851...
			clientIds.setProperty( "st851", "1FB16w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.messaging.ibm.com", "1F516g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.messaging.ibm.com.tap", "1F516w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.messaging.ibm.com.issi", "1F516A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st851.notes851", "1F946g==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st851.notes851.messaging.ibm.com", "1FB44Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.notes851.messaging.ibm.com.tap", "1FB46A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.notes851.messaging.ibm.com.issi", "1FB52A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st851.notes852", "1F946A==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st851.notes852.messaging.ibm.com", "1FB45Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.notes852.messaging.ibm.com.tap", "1FB46g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.notes852.messaging.ibm.com.issi", "1FB46w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			// SUITE 852...
			clientIds.setProperty( "st852", "1FB16A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.messaging.ibm.com", "1F516Q==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st852.messaging.ibm.com.tap", "1F522A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.messaging.ibm.com.issi", "1F521w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st852.notes852", "1F951w==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st852.notes852.messaging.ibm.com", "1FB54w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes852.messaging.ibm.com.tap", "1FB6qQ==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes852.messaging.ibm.com.issi", "1FB54Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
		
			
			
			clientIds.setProperty( "st802.notes853", "1F951A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.notes853.messaging.ibm.com", "1FB55g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.notes853.messaging.ibm.com.tap", "1FB5tA==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st802.notes853.messaging.ibm.com.issi", "1FB5tQ==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st850.notes853", "1F951Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
		
			clientIds.setProperty( "st851.notes853", "1F952g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.notes853.messaging.ibm.com", "1FB5ug==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.notes853.messaging.ibm.com.tap", "1FB5uw==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.notes853.messaging.ibm.com.issi", "1FB5qQ==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st852.notes853", "1F952w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes853.messaging.ibm.com", "1FB5rQ==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes853.messaging.ibm.com.tap", "1FB6rQ==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes853.messaging.ibm.com.issi", "1FB61A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			
			clientIds.setProperty( "st852.notes851", "1F954Q==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st852.notes851.messaging.ibm.com", "1FB6tQ==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes851.messaging.ibm.com.tap", "1FB6ug==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes851.messaging.ibm.com.issi", "1FB6uw==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st851.notes900", "1F952A==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st851.notes900.messaging.ibm.com", "1FB61Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.notes900.messaging.ibm.com.tap", "1FB62g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st851.notes900.messaging.ibm.com.issi", "1FB62w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st852.notes900", "1F954w==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st852.notes900.messaging.ibm.com", "1FB62A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes900.messaging.ibm.com.tap", "1FB64w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes900.messaging.ibm.com.issi", "1FB64A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st900.notes900", "1F954A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.notes900.messaging.ibm.com", "1FB64Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.notes900.messaging.ibm.com.tap", "1FB65g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.notes900.messaging.ibm.com.issi", "1FB6tA==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			// SUITE 900....
			clientIds.setProperty( "st900", "1FB1qQ==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.messaging.ibm.com", "1F521Q==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st900.messaging.ibm.com.tap", "1F522g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.messaging.ibm.com.issi", "1F522w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st852.notes901", "1DB31w==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st852.notes901.messaging.ibm.com", "1DBD2w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes901.messaging.ibm.com.tap", "1DBD2A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st852.notes901.messaging.ibm.com.issi", "1DBD4w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st900.notes901", "1F9E5g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.notes901.messaging.ibm.com", "1FBB2g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.notes901.messaging.ibm.com.tap", "1FBB2w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.notes901.messaging.ibm.com.issi", "1FBB2A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st900.notes902", "1F9EtA==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.notes902.messaging.ibm.com", "1FBB4w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.notes902.messaging.ibm.com.tap", "1FBB4A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st900.notes902.messaging.ibm.com.issi", "1FBB4Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st901", "1FB1rQ==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.messaging.ibm.com", "1F524w==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st901.messaging.ibm.com.tap", "1F524A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.messaging.ibm.com.issi", "1F524Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			
			clientIds.setProperty( "st901.notes900", "1F9E6g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.notes900.messaging.ibm.com", "1FBB5g==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st901.notes900.messaging.ibm.com.tap", "1FBB5Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.notes900.messaging.ibm.com.issi", "1FBB6g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st901.notes901", "1F9E6w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.notes901.messaging.ibm.com", "1FBB6w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.notes901.messaging.ibm.com.tap", "1FBB6A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.notes901.messaging.ibm.com.issi", "1FBB6Q==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st901.notes902", "1F9E6A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.notes902.messaging.ibm.com", "1FBB7g==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.notes902.messaging.ibm.com.tap", "1FBC1w==" ); //$NON-NLS-1$ //$NON-NLS-2$
			clientIds.setProperty( "st901.notes902.messaging.ibm.com.issi", "1FBC1A==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			clientIds.setProperty( "st901.notes1000", "1F93tA==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st901.notes1001", "1F93tA==" ); //$NON-NLS-1$ //$NON-NLS-2$ 

			
			// SUITE 1000
			clientIds.setProperty( "st1000", "1FB21A==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st1000.notes1001", "1F8W1w==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st1000.notes1100", "1F8W1A==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			
			
			// SUITE 1100
			clientIds.setProperty( "st1100", "1FB21Q==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st1100.notes1100", "1F8W1Q==" ); //$NON-NLS-1$ //$NON-NLS-2$ 
			clientIds.setProperty( "st1100.notes1101", "1F93tQ==" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			
			// SUITE 1150
			clientIds.setProperty( "st1150", PasswordMangler.mangle(Integer.toHexString(0x1313))); //$NON-NLS-1$ 
			clientIds.setProperty( "st1150.notes1101", PasswordMangler.mangle(Integer.toHexString(0x12A3))); //$NON-NLS-1$ 
			clientIds.setProperty( "st1150.notes1200", PasswordMangler.mangle(Integer.toHexString(0x12A4))); //$NON-NLS-1$ 
			
			// SUITE 1160
			clientIds.setProperty( "st1160", PasswordMangler.mangle(Integer.toHexString(0x1314))); //$NON-NLS-1$ 
			clientIds.setProperty( "st1160.notes1201", PasswordMangler.mangle(Integer.toHexString(0x12A5))); //$NON-NLS-1$

			// SUITE 1200
			clientIds.setProperty( "st1200", PasswordMangler.mangle(Integer.toHexString(0x1315))); //$NON-NLS-1$ 
			clientIds.setProperty( "st1200.notes1202", PasswordMangler.mangle(Integer.toHexString(0x12A6))); //$NON-NLS-1$
			
			// SUITE 1201
			clientIds.setProperty( "st1201", PasswordMangler.mangle(Integer.toHexString(0x1316))); //$NON-NLS-1$ 
			clientIds.setProperty( "st1201.notes1400", PasswordMangler.mangle(Integer.toHexString(0x12A7))); //$NON-NLS-1$
		}
		return clientIds;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.ibm.collaboration.realtime.community.Community#setLocation(com.
	 * ibm.collaboration.realtime.Location)
	 */
	@Override
	public boolean setLocation(Location loc) {
		// Returns false without calling the superclass unless the "AllowLocationBroadcast" policy
		// exists for this community and its attribute value is true.
		boolean okResult = false;
		// only broadcast the location if the policy to do so is set
		Policy pol = PolicyCache.getInstance().getPolicy(
				this.getId(), "AllowLocationBroadcast"); //$NON-NLS-1$
		Boolean broadcastPol = false;
		if (pol != null)
			broadcastPol = (Boolean) (pol.getAttrValue());

		if (pol != null && broadcastPol)
			okResult = super.setLocation(loc);
		return okResult;
	}

	@Override
	protected CommunityLoginEvent getCommunityLogoutEvent(SigninEvent signinEvent, boolean loggingOut,
			boolean loginInProgress) {
		// A null signinEvent is treated as reason 0. No case in getLogoutContext matches 0, so it
		// takes the default branch: reconnect true with CONNECT_DEFAULT.
		LogoutContext logoutContext = getLogoutContext(signinEvent == null ? 0 : signinEvent.getReason(), loginInProgress);
		// getLogoutContext returns null for one reason code; an empty context then gives a null
		// message and no reconnect.
		if (logoutContext == null) {
			logoutContext = new LogoutContext();
		}
		CommunityLoginContext loginContext = new CommunityLoginContext(
				signinEvent,
				logoutContext.msg,
				loggingOut,
				loginInProgress,
				logoutContext.attemptReconnect);
		
		return new CommunityLoginEvent(this,
				CommunityLoginEvent.TYPE_LOGGED_OUT,
				getId(), 
				loginContext);
	}
	
	/**
	 * Result of getLogoutContext: the user-facing message and whether to try reconnecting; the
	 * fields default to null and false.
	 */
	private class LogoutContext {
		String msg;
		boolean attemptReconnect;
	}
	
	/**
	 * Turns a logout reason code into a message and a reconnect flag. The default branch
	 * reconnects, so any code not listed is treated as retryable. Some cases also clear the stored
	 * login token and can turn on reconnect for SAML auto-login. Every non-null result is logged
	 * at WARNING with the code in hex.
	 */
	private LogoutContext getLogoutContext(int reason, boolean loginInProgress) {
		
		LogoutContext logoutContext = new LogoutContext();
					switch (reason) {
			case Integer.MIN_VALUE:
			case -2147483080:
			case 17:
				logoutContext.msg = Messages.CANNOT_LOGIN_GOTO_ADMIN;
				break;

			case -2147483645:
				// NLS.bind puts null in slot {0} and the host in slot {1} of the message.
				logoutContext.msg = NLS.bind(Messages.CONNECT_NOT_AUTHORIZED, null, getHost());
				break;

			case -2147483119:
				logoutContext.msg = Messages.CONNECT_BAD_LOGIN;
				// The stored login token is cleared from the config first; handleSamlBadLogin can
				// then switch on reconnect.
				this.clearLoginToken();
				handleSamlBadLogin(logoutContext);
				break;

			case -2147483125:
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_SERVER_IS_FULL;
				break;

			case -2147483124:
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_SERVER_NOT_RESPONDING;
				break;

			case -2147483093:
			case -2147483079:
				logoutContext.msg = Messages.NO_HOME_SERVER;
				break;

			case -2147483092:
				logoutContext.msg = NLS.bind(Messages.CONNECT_HOME_SERVER_TOO_OLD, null, getHost());
				break;

			case -2147483091:
				// Returns null with no logging; getCommunityLogoutEvent substitutes an empty
				// context.
				return null;

			case -2147483097:
			case -2147483096:
				logoutContext.msg = Messages.FORCE_LOGOUT_MULTI_SERVERS;
				break;

			case -2147483095:
				logoutContext.msg = Messages.FORCE_LOGOUT_NEWER_IP_WINNER;
				break;

			case -2147483094:
				logoutContext.msg = Messages.FORCE_LOGOUT_OLDER_IP_WINNER;
				break;

			case -2147483083:
				logoutContext.msg = Messages.FORCE_LOGOUT_REJECT_FORWARDED_LOGINS;
				break;

			case -2147483084:
				logoutContext.msg = Messages.FORCE_LOGOUT_MULTIPLE_CLIENTS;
				break;

			case -2147479549:
				logoutContext.msg = Messages.CONNECT_SSO_ERROR;
				// Here the token is cleared only for SAML auto-login, unlike the CONNECT_BAD_LOGIN
				// case, which always clears it.
				if (isSamlAutoLogin()) {
					// clear the old saml token so a new one is used on the next login
					clearLoginToken();
				}
				handleSamlBadLogin(logoutContext);
				break;

			case -2147483104:
				logoutContext.msg = Messages.CONNECT_SERVER_NAME_NOT_FOUND;
				break;

			case -2147483130:
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_HOST_DOWN;
				break;

			case -2147483131:
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_NET_DOWN;
				break;

			case -2147483100:
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_RESET;
				break;

			case -2147483136:
				logoutContext.msg = Messages.CONNECT_VERSION_MISMATCH;
				break;

			case -2147483085:
				logoutContext.msg = Messages.CONNECT_REQUEST_RATE_EXCEEDED;
				break;

			case -2147483129:
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_HOST_UNREACHABLE;
				break;

			case -2147483099:
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_TIMEOUT;
				break;

			case -2147483116:
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_CANNOT_VERIFY;
				break;

			case -2147483126:
				logoutContext.msg = Messages.CONNECT_PROXY_ERROR;
				break;

			case -2147483128:
			case -2147483127:
			case -2147483123:
			case -2147483121:
			case -2147483072:
			case -2147483071:
			case -2147483070:
			case -2147483069:
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_ERROR;

				break;

			case -2147483103:
				logoutContext.attemptReconnect = true;
				// The message embeds the code in hex, e.g. reason -2147483103 gives "80000221".
				logoutContext.msg = NLS.bind(Messages.CONNECT_BROKEN, Integer.toHexString(reason));
				break;
				
			// LDAP network error
			case -2147479551: 
				// The LDAP and directory cases below build a three-part message (summary,
				// ERROR_DETAILS heading, details) joined by the platform line separator.
				StringBuffer ne = new StringBuffer();
				ne.append(Messages.LDAP_NOT_REACHABLE);
				ne.append(lineSeparator);
				ne.append(Messages.ERROR_DETAILS);
				ne.append(lineSeparator);
				ne.append(Messages.LDAP_NOT_REACHABLE_DETAILS);
				logoutContext.msg = ne.toString();
				break;

			// LDAP request queue full
			case -2147479550:
				StringBuffer rqf = new StringBuffer();
				rqf.append(Messages.LDAP_REQ_QUEUE_FULL);
				rqf.append(lineSeparator);
				rqf.append(Messages.ERROR_DETAILS);
				rqf.append(lineSeparator);
				rqf.append(Messages.LDAP_REQ_QUEUE_FULL_DETAILS);
				logoutContext.msg = rqf.toString();
				break;
				
			// error in directory configuration
			case -2147479547:
				StringBuffer dir = new StringBuffer();
				dir.append(Messages.CONNECT_DIR_BAD_CONFIG);
				dir.append(lineSeparator);
				dir.append(Messages.ERROR_DETAILS);
				dir.append(lineSeparator);
				dir.append(Messages.CONNECT_DIR_BAD_CONFIG_DETAILS);
				logoutContext.msg = dir.toString();
				break;
				
			// bad search filter
			case -2147479546:
				StringBuffer bsf = new StringBuffer();
				bsf.append(Messages.CONNECT_BAD_SEARCH_FILTER);
				bsf.append(lineSeparator);
				bsf.append(Messages.ERROR_DETAILS);
				bsf.append(lineSeparator);
				bsf.append(Messages.CONNECT_BAD_SEARCH_FILTER_DETAILS);
				logoutContext.msg = bsf.toString();
				break;

			// user not unique
			case -2147479548:
				logoutContext.msg = Messages.CONNECT_USER_NOT_UNIQUE;
				break;

			default:
				// Covers reason 0 and every code not listed above.
				logoutContext.attemptReconnect = true;
				logoutContext.msg = Messages.CONNECT_DEFAULT;
				break;
			}
		// Skipped when WARNING is disabled; getLogoutErrorCodeFieldName supplies a readable name
		// for the code.
		if(logger.isLoggable(Level.WARNING)) {
			String reasonHex = Integer.toHexString(reason);
			StringBuffer msg = new StringBuffer();
			msg.append(LogMessages.warnLogoutEventReceived);
			msg.append(lineSeparator);
			msg.append(NLS.bind(LogMessages.logoutReasonCode, reasonHex));
			msg.append(lineSeparator);
			msg.append(NLS.bind(LogMessages.logoutReasonName, getLogoutErrorCodeFieldName(reason)));
			msg.append(lineSeparator);
			msg.append(NLS.bind(LogMessages.loginInProgress, loginInProgress));
			msg.append(lineSeparator);
			msg.append(NLS.bind(LogMessages.attemptReconnect, logoutContext.attemptReconnect));
			msg.append(lineSeparator);
			msg.append(NLS.bind(LogMessages.logoutMsg, logoutContext.msg));
			logger.warning(msg.toString());
		}
		return logoutContext;
	}

	private void handleSamlBadLogin(LogoutContext logoutContext) {
		// Changes the context only when the config uses SAML auth with auto login; the message the
		// caller set stays as it is.
		if(isSamlAutoLogin()) {
			logoutContext.attemptReconnect = true;
			if(logger.isLoggable(Level.FINE)) {
				StringBuilder sb = new StringBuilder("Set attemptReconnect as true since auto login is enabled for SAML Community: "); //$NON-NLS-1$
				sb.append(getHost());
				logger.fine(sb.toString());
			}
		}
	}

	private boolean isLoginTokenSet() {
		// True when either the public or the private login token is present.
		if(getConfig().getLoginToken()==null && getConfig().getPrivateLoginToken()==null) {
			return false;
		}
		return true;
	}
	
	private boolean isSamlAutoLogin() {
		// Both the SAML auth type and SAML auto login must be on.
		if(getConfig().isSAMLAuthType() && getConfig().getSamlAutoLogin()) {
			return true;
		}
		return false;
	}

	
	/**
	 * Returns the name of the error code constant associated with the
	 * numerical value <code>errorCode</code>, or "unknown" if none is known.
	 * This is intended to aid debugging.
	 * @param errorCode the error code
	 */
	public static String getLogoutErrorCodeFieldName(int errorCode) {
		String errorCodeName = null;
		// Five codes are named here; any other goes to STError.getMessageString, and a null from
		// either path becomes "unknown". E.g. 0 gives "ST_OK".
		switch (errorCode) {
		case 0:
			errorCodeName = "ST_OK"; //$NON-NLS-1$
			break;
		case -2147483647:
			errorCodeName = "ST_INVALID_REQUEST"; //$NON-NLS-1$
			break;
		case -2147483646:
			errorCodeName = "ST_NOT_CONNECTED"; //$NON-NLS-1$
			break;
		case -2147483645:
			errorCodeName = "ST_UNAUTHORIZED"; //$NON-NLS-1$
			break;
		case -2147483644:
			errorCodeName = "ST_ABORT"; //$NON-NLS-1$
			break;
		default:
			errorCodeName = STError.getMessageString(errorCode);
			break;
		}
		if (errorCodeName == null)
			errorCodeName = "unknown"; //$NON-NLS-1$
		return errorCodeName;

	}

	private void clearLoginToken() {
		// Clears only the login token and its type; the private login token is never cleared here,
		// though its presence alone is enough to trigger the clearing.
		if (isLoginTokenSet()) {
			getConfig().setLoginToken(null);
			getConfig().setLoginTokenType(null);
		}
	}

	public void signedOut(SigninEvent signinEvent) {
		// The superclass processes the event first; release() always follows.
		super.signedOut(signinEvent);
		release();
	}
	
	protected void doRelease() {
		// The STRtcSession is released before the superclass cleanup runs; other session types are
		// left to the superclass.
		if (getRtcSession() instanceof STRtcSession) {
			STRtcSession session = (STRtcSession) getRtcSession();
			if (session != null) {
				logger.fine(LogMessages.releasingSession);
				session.release();
			}
		}
		super.doRelease();
	}

    protected void loadCapablities() {
    	// Capabilities are reset at once. Unless the "flushCapabilitiesDelay" preference is
    	// negative, a system job then resets them again after that many milliseconds and
    	// rebroadcasts them if the session is signed in.
    	addOrRemoveCapabilities(true /*reset*/);  

    	final long flushCapabilitiesDelay = CommunityApiPlugin.getDefault().getPluginPreferences().getLong("flushCapabilitiesDelay"); //$NON-NLS-1$
    	if(flushCapabilitiesDelay>-1) {
	    	Job j = new Job( "flushCapabilitiesJob" ) { //$NON-NLS-1$
	    		protected IStatus run(IProgressMonitor monitor) {
	    			logger.fine("Running flush capability job"); //$NON-NLS-1$
	    			// The second reset and the rebroadcast run under capabilityMutex, so they do
	    			// not interleave with other code that synchronizes on it.
	    			synchronized(capabilityMutex) {
		    			addOrRemoveCapabilities(true /*reset*/);  
		    			RtcSession session = getRtcSession();
		    			if(session!=null && session.isSignedIn()) {
		    				Self self = session.getSelf();
		    				// Rebroadcast happens only for a signed-in session whose Self is an
		    				// STSelf.
		    				if(self!=null && self instanceof STSelf) {
		    					((STSelf)self).rebroadcastCurrentCapabilities();
		    				}
		    			}
	    			}
	    			return Status.OK_STATUS;
	    		}
	    	};
	    	j.setSystem(true);
	    	j.schedule(flushCapabilitiesDelay); //run after flushCapabilitiesDelay milliseconds
    	}
    }
    
}
