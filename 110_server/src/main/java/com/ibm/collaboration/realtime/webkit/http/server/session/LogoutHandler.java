/*
 * Logs a web client out of the Sametime community and then tears down its server state. doGet
 * registers this handler as a login listener on the community service and requests logout; the
 * cleanup happens in loggedOut, which unloads the Sametime session and invalidates the HTTP
 * session that doGet captured. The httpSession field carries state between the two calls, so doGet
 * must run before loggedOut for the HTTP session to be invalidated.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoutHandler extends
		com.ibm.collaboration.realtime.webkit.http.session.LogoutHandler
		implements LoginListener {
	private final static Logger logger = Logger.getLogger(LogoutHandler.class
			.getName());

	/**
	 * HTTP session of the latest logout request, or null if that request had none, since
	 * getSession(false) never creates one; read by loggedOut.
	 */
	private HttpSession httpSession;

	public LogoutHandler() {

	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(LogoutHandler.class.getName(),
					"doGet(request, response)");
		}

		STSession stSession = SessionUtil.getSTSession(session);
		httpSession = request.getSession(false);
		CommunityService cs = (CommunityService) stSession
				.getCompApi("com.lotus.sametime.community.STBase");
		// The listener is added before logout is requested so the logged-out event reaches this
		// handler.
		cs.addLoginListener(this);
		cs.logout();

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(LogoutHandler.class.getName(),
					"doGet(request, response)");
		}

	}

	public void loggedIn(LoginEvent evt) {
	}

	// This gets called when the user logs out of sametime
	public void loggedOut(LoginEvent evt) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(LogoutHandler.class.getName(),
					"loggedOut(evt) User = " + session.getLocalPerson());
		}

		STSession stSession = SessionUtil.getSTSession(session);
		stSession.unloadSession();

		// Invalidate the session
		if (httpSession != null) {
			httpSession.invalidate();
		}

		if (logger.isLoggable(Level.INFO)) {
			logger.info(session.getLocalPerson() + " logged out. Session terminated.");
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(LogoutHandler.class.getName(),
					"loggedOut(evt) User = " + session.getLocalPerson());
		}
	}

}
