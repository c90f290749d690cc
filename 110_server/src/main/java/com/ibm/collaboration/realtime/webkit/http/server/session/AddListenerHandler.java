/*
 * Handles requests to register a listener on the current session: both GET and POST pass the
 * request to SessionUtil.handleAddRemoveListener with the add flag set to true and the session
 * inherited from the base handler.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddListenerHandler extends com.ibm.collaboration.realtime.webkit.http.session.AddListenerHandler
{
	private final static Logger logger = Logger.getLogger(AddListenerHandler.class.getName());

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, UnsupportedMethodException
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(AddListenerHandler.class.getName(), "doGet(request, response) User = " + session.getLocalPerson());
		
		// The true argument selects the add case of the shared add/remove routine.
		SessionUtil.handleAddRemoveListener(request, response, true, session);
		
		if(logger.isLoggable(Level.FINER))
			logger.exiting(AddListenerHandler.class.getName(), "doGet(request, response) User = " + session.getLocalPerson());
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, UnsupportedMethodException
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(AddListenerHandler.class.getName(), "doPost(request, response)");
		
		// POST is handled as a synonym for GET, so both methods behave the same way.
		doGet(request, response);
		
		if(logger.isLoggable(Level.FINER))
			logger.exiting(AddListenerHandler.class.getName(), "doPost(request, response)");
	}
}
