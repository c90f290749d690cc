/*
 * Changes the user's Sametime status from the status and statusText request parameters. doGet
 * fetches the community service once, maps the numeric status code to a Sametime status value
 * through StatusUpdateEventListener.PersonToSTUserMap, and asks the current login to change status
 * if the user is logged in. Each rejection (a missing, non-numeric or unmapped code, or no login)
 * is reported by inserting a MyStatusCommand error into the session's queue, not through the HTTP
 * response. POST always throws.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.commands.MyStatusCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUserStatus;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MyStatusHandler extends
		com.ibm.collaboration.realtime.webkit.http.session.MyStatusHandler {

	private final static Logger logger = Logger
			.getLogger(MyStatusHandler.class.getName());

	/**
	 * Fetched by the first doGet under the handler's lock and reused afterward.
	 */
	private CommunityService communityService;

	public MyStatusHandler() {

	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MyStatusHandler.class.getName(),
					"doGet(request, response)");
		}

		synchronized (this) {
			if (communityService == null) {
				STSession stSession = SessionUtil.getSTSession(session);
				communityService = (CommunityService) stSession
						.getCompApi("com.lotus.sametime.community.STBase");
			}
		}

		String status = request.getParameter("status");

		// A missing statusText becomes the empty string, so both the new status and any error
		// carry non-null text.
		String statusText = request.getParameter("statusText") == null ? ""
				: request.getParameter("statusText");

		if (status != null) {
			Integer statusInt = null;
			try {
				statusInt = new Integer(status);
			} catch (NumberFormatException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "invalid status code = " + status,
							e);
				}

				// Insert a Sametime error back
				session.getQueue().insertError(
						new MyStatusCommand(null, statusText),
						new SametimeError("Invalid status code"));
				return;
			}
			// A well-formed number that the map does not contain yields null and is rejected
			// below.
			Short statusShort = StatusUpdateEventListener.PersonToSTUserMap
					.get(statusInt);
			if (statusShort == null) {
				session.getQueue().insertError(
						new MyStatusCommand(null, statusText),
						new SametimeError("Invalid status code"));
				return;

			}

			if (communityService.isLoggedIn()) {
				// The timestamp is the current time in milliseconds narrowed to an int, which
				// keeps only its low 32 bits.
				STUserStatus myStatus = new STUserStatus(statusShort,
						(int) (new Date()).getTime(), statusText);
				Login login = communityService.getLogin();
				login.changeMyStatus(myStatus);
			} else {
				session.getQueue().insertError(
						new MyStatusCommand(null, statusText),
						new SametimeError("User not logged in"));
			}

		} else {
			// Reached when the status parameter is absent altogether.
			session.getQueue().insertError(
					new MyStatusCommand(null, statusText),
					new SametimeError("Invalid status code"));
			return;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MyStatusHandler.class.getName(),
					"doGet(request, response)");
		}
	}

	// doPost is unsupported for this servlet
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		throw new UnsupportedMethodException();
	}

}
