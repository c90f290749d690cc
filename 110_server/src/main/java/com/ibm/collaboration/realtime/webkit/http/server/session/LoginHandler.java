/*
 * Starts a Sametime login from an HTTP request and records the result on the HTTP session. GET and
 * POST both run doLogin, which checks the parameters, registers this handler as a login listener
 * on the community component, starts a password or token login and answers OK at once. The outcome
 * arrives later through loggedIn, which builds a connected message for the local person and stores
 * it on the HTTP session captured by doLogin.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.servlets.CommandResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.message.ImConnectedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUserInstance;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginHandler extends com.ibm.collaboration.realtime.webkit.http.session.LoginHandler implements LoginListener {

	private static final Logger logger = Logger.getLogger(LoginHandler.class.getName());
	/**
	 * Captured in doLogin with getSession(false), so it is null when the request had no HTTP
	 * session, and loggedIn then stores nothing.
	 */
	private HttpSession httpSession;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, UnsupportedMethodException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(LoginHandler.class.getName(), "doGet(request, response) Session = " + session);
		}
		doLogin(request, response);
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(LoginHandler.class.getName(), "doGet(request, response) Session = " + session);
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, UnsupportedMethodException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(LoginHandler.class.getName(), "doPost(request, response) Session = " + session);
		}
		doLogin(request, response);
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(LoginHandler.class.getName(), "doPost(request, response) Session = " + session);
		}
	}
	
	
	private void doLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(LoginHandler.class.getName(), "doLogin(request, response) Session = " + session);
		}

		String userid = request.getParameter("userid");
		String passwd = request.getParameter("password");
		String token = request.getParameter("token");
		String host = request.getParameter("host");

		// Either a password or a token is enough; userid and host are always required. On failure
		// an error response is written and Sametime is never touched.
		if(userid == null || 
				((passwd == null) && (token == null)) ||
				host == null) {
			ResponseWriter.write(request, response, new ErrorResponse("User id, password and host name must be specified"));			
			return;
		}
		httpSession = request.getSession(false);
		// Relies on the Sametime session already held by this web session.
		STSession stSession = SessionUtil.getSTSession(session);
		CommunityService commService = (CommunityService)stSession.getCompApi("com.lotus.sametime.community.STBase");
		commService.addLoginListener(this);
		if(logger.isLoggable(Level.INFO)) {
			logger.info("Logging in user = " + userid + " to host = " + host + " for session = " + session);
		}
		
		// When both are given the password is used and the token ignored.
		if(passwd != null)
			commService.loginByPassword(host, userid, passwd);
		else
			commService.loginByToken(host, userid, token);
		
		// The OK response only means the login was started; whether it succeeded is known only
		// when loggedIn fires.
		ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, null));		
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(LoginHandler.class.getName(), "doLogin(request, response) Session = " + session);
		}
	}

	public void loggedIn(LoginEvent evt) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(LoginHandler.class.getName(), "loggedIn(evt) Session = " + session, evt.getLogin());
		}
		if(httpSession != null) {
			STUserInstance myUserInstance = evt.getLogin().getMyUserInstance();
			// Resolves the logged-in user through the session's person cache.
			Person localPerson = PersonUtil.getPerson(session.getPersonCache(), myUserInstance, "st1750482576");
			if(logger.isLoggable(Level.INFO)) {
				logger.info(localPerson.getId() + " successfully logged in with session = " + session);
			}
			ImConnectedMessageImpl msg = new ImConnectedMessageImpl("st1750482576", localPerson);
			if(logger.isLoggable(Level.FINEST)) {
				logger.finest("Setting AUTH_ATTR on the HTTP Session");
			}
			// The connected message is stored under the "auth" attribute of the HTTP session
			// captured in doLogin.
			httpSession.setAttribute("auth", msg);
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(LoginHandler.class.getName(), "loggedIn(evt) Session = " + session, evt.getLogin());
		}
	}

	/**
	 * Logouts are not handled by this class.
	 */
	public void loggedOut(LoginEvent evt) {
	}

}
