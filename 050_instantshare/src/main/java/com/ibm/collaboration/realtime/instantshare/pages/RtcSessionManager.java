/*
 * Signs in to a second community server on demand. It copies the default community's sign-in name,
 * password and token into fresh sign-in info from the session provider, and reports the outcome to
 * one SessionListener. login starts a sign-in whose result comes back through signedIn or
 * signedOut, and logout signs out and detaches.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninInfo;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider;
import com.ibm.collaboration.realtime.rtc.provider.IRtcSessionProvider2;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * A session to an alternate community server, signed in with the default community's user
 * name and password or token.
 */
public class RtcSessionManager implements SigninListener {

	private static final Logger logger = Logger.getLogger(RtcSessionManager.class.getName());

	private final String serverName;
	private final SessionListener listener;
	private RtcSession session = null;

	public RtcSessionManager(String serverName, SessionListener listener) {
		this.serverName = serverName;
		this.listener = listener;
	}

	/**
	 * Any exception while setting up, such as a provider that is not an IRtcSessionProvider2, is
	 * logged and reported as loggedOut(-1).
	 */
	public void login() {
		try {
			IRtcSessionProvider2 provider = (IRtcSessionProvider2) ServiceHub.getService(IRtcSessionProvider.SVC_TYPE);
			SigninInfo defaultInfo = CommunityUtil.getDefaultCommunity().getRtcSession().getSigninInfo();
			// The new info uses the default session's protocol id, and only the host name is
			// different.
			SigninInfo info = provider.getSigninInfo(defaultInfo.getProtocolId());
			info.setHostName(serverName);
			info.setSigninName(defaultInfo.getSigninName());
			// The password is copied only when the default info holds one, while the token is
			// copied in every case.
			if (defaultInfo.containsPassword()) {
				info.setPassword(defaultInfo.getPassword().toCharArray());
			}
			info.setToken(defaultInfo.getToken());
			session = provider.getRtcSession(info);
			session.addSigninListener(this);
			session.signIn();
		} catch (Exception e) {
			logger.log(Level.WARNING, "login to " + serverName, e); //$NON-NLS-1$
			listener.loggedOut(-1);
		}
	}

	/**
	 * Does nothing if login never got as far as creating a session.
	 */
	public void logout() {
		if (session != null) {
			session.signOut();
			session.removeSigninListener(this);
			session = null;
		}
	}

	public void signedIn(SigninEvent event) {
		listener.loggedIn(event.getSession());
	}

	public void signedOut(SigninEvent event) {
		listener.loggedOut(event.getReason());
	}
}
