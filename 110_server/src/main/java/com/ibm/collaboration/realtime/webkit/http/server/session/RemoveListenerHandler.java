/*
 * Handles a request to remove a listener by passing the request, response and Sametime session to
 * SessionUtil.handleAddRemoveListener with the flag false.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoveListenerHandler
		extends
		com.ibm.collaboration.realtime.webkit.http.session.RemoveListenerHandler {
	private final static Logger logger = Logger
			.getLogger(RemoveListenerHandler.class.getName());

	public RemoveListenerHandler() {

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(RemoveListenerHandler.class.getName(),
					"doGet(request, response) User = "
							+ session.getLocalPerson());
		}

		// This handler contributes only the false flag; the request, response and session go to
		// the shared helper unchanged.
		SessionUtil.handleAddRemoveListener(request, response, false, session);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(RemoveListenerHandler.class.getName(),
					"doGet(request, response) User = "
							+ session.getLocalPerson());
		}
	}
}
