/*
 * Runs a directory user search for a web client and delivers the results through the session's
 * outgoing queue. doGet validates the request, takes the search string from the second path token,
 * and reads uniqueOnly and maxResults; errors in these are written straight to the HTTP response.
 * A valid request creates a lookup from the session's lookup service, registers this handler and
 * starts it. handleLookupEvent then turns the outcome into a dirSearch message, so results never
 * appear in doGet's own response.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.Lookup;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupService;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.servlets.ServletUtil;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.message.SearchMessage;
import com.ibm.collaboration.realtime.webkit.message.SearchMessageImpl;
import com.ibm.collaboration.realtime.webkit.people.Person;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchHandler extends
		com.ibm.collaboration.realtime.webkit.http.session.SearchHandler
		implements LookupListener {
	private final static Logger logger = Logger.getLogger(SearchHandler.class
			.getName());

	public SearchHandler() {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(SearchHandler.class.getName(),
					"doGet(request, response)");
		}

		String[] pathTokens = ServletUtil.getPathTokens(request);

		// The search string must be the second path token, so a path with fewer than two tokens
		// has nothing to search for.
		if (pathTokens == null || pathTokens.length < 2) {
			ResponseWriter
					.write(request, response, new ErrorResponse(
							"Invalid search command"));
			return;
		}

		String searchString = pathTokens[1];

		if (searchString == null || searchString.equals("")) {
			ResponseWriter.write(request, response, new ErrorResponse(
					"Invalid search command"));
			return;
		}

		String uniqueStr = request.getParameter("uniqueOnly");
		// uniqueOnly defaults to true when the parameter is absent; any value other than "true",
		// ignoring case, parses as false.
		boolean uniqueOnly = true;
		if (uniqueStr != null) {
			uniqueOnly = new Boolean(uniqueStr);
		}

		// maxResults is read only when uniqueOnly is false, and then it must be present, numeric
		// and nonzero; a negative number passes these checks.
		int maxResults = 0;
		if (!uniqueOnly) {
			String maxResultsStr = request.getParameter("maxResults");
			if (maxResultsStr == null) {
				ResponseWriter.write(request, response, new ErrorResponse(
						"Max results must be specified"));
				return;
			}
			try {
				maxResults = Integer.parseInt(maxResultsStr);
				if (maxResults == 0) {
					ResponseWriter.write(request, response, new ErrorResponse(
							"Max results must be greater than 0"));
					return;
				}
			} catch (NumberFormatException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE,
							"Invalid value for max results = "
									+ maxResultsStr, e);
				}
				// The offending text is echoed back, e.g. maxResults=ten produces "Invalid
				// configuration for max results = ten".
				ResponseWriter
						.write(request, response, new ErrorResponse(
								"Invalid configuration for max results = "
										+ maxResultsStr));
				return;
			}
		}

		LookupService lookupService = (LookupService) SessionUtil
				.getSametimeService("lookup", session);

		Lookup lookup = lookupService.createUserLookup(uniqueOnly);
		
		if (!uniqueOnly) {
			lookup.setMaxResults(maxResults);
		}

		// The listener is registered before the lookup starts so that every event reaches
		// handleLookupEvent.
		lookup.addLookupListener(this);
		lookup.lookup(searchString);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(SearchHandler.class.getName(),
					"doGet(request, response)");
		}
	}

	public void handleLookupEvent(LookupEvent event) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(SearchHandler.class.getName(),
					"handleLookupEvent(event)", event.getType());
		}
		
		SearchMessage sm = null;
		// Type 1: lookup finished, type 3: lookup cancelled, otherwise failed
		if (event.getType() == 1) {
			sm = new SearchMessageImpl(event.getLookupName(), event
					.getPersons());
		} else if (event.getType() == 3) {
			// A cancelled lookup still produces a message, with no persons, so the client sees the
			// search end.
			sm = new SearchMessageImpl(event.getLookupName(), new Person[0]);
		}else {			
			// Any other type is reported under the first failed name with no persons; this
			// requires the failed-names array to be non-empty.
			sm = new SearchMessageImpl(event.getFailedNames()[0], new Person[0]);
		}


		// Each event yields exactly one dirSearch message, added to the same queue that
		// PollHandler drains for the client.
		session.getQueue().insertMessage("dirSearch",sm);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(SearchHandler.class.getName(),
					"handleLookupEvent(event)", event.getType());
		}
	}
}
