package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.messages.outgoing.PollMessageQueue;
import com.ibm.collaboration.realtime.webkit.http.servlets.CommandResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.json.java.JSONArray;
import com.ibm.wsspi.httpqueue.service.QueueManagementService;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Long-poll endpoint. Queued messages are returned at once; when there are none, the request is
 * parked until an item arrives or the timeout passes.
 */
public class PollHandler extends
		com.ibm.collaboration.realtime.webkit.http.session.PollHandler {
	private final static Logger logger = Logger.getLogger(PollHandler.class
			.getName());

	/**
	 * Ensures this handler is added as a queue listener only once. Read and written under the lock
	 * on this.
	 */
	private boolean listenerAdded;
	// Has the servlet request been suspended? (i.e. are we long polling?)
	private boolean isRequestSuspended;

	/**
	 * JSONP callback of the parked request, used when it is flushed. Null means plain JSON.
	 */
	private String callback;

	public PollHandler() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PollHandler.class.getName(), "PollHandler()");
		}

		// Registers the poll path so its responses can be held and later flushed or aborted by
		// session ID.
		QueueManagementService.getReference().addTargetResource(
				"/SametimeWebApp/dispatch/poll");
		listenerAdded = false;
		isRequestSuspended = false;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PollHandler.class.getName(), "PollHandler()");
		}
	}

	// When something is added onto the queue while a poll request is
	// suspended, all queued messages are flushed to that request.
	public void itemAdded(PollMessageQueue queue) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PollHandler.class.getName(), "itemAdded(queue)");
		}

		// Synchronized with doGet so that the suspended state is checked
		// and changed consistently.
		synchronized (this) {
			if (isRequestSuspended) {
				JSONArray array = queue.getJSONArray();

				String responseString = null;
				try {
					responseString = ResponseWriter.getResponseString(
							new CommandResponse(200, array), callback);
				} catch (IOException e) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE,
								"Unable to construct response string", e);
					}
					// On failure the request stays marked as suspended, so a later item can still
					// flush it.
					return;
				}

				QueueManagementService.getReference().flushEntries(
						session.getId(), "application/json", 200,
						responseString.getBytes(), session.getId());
				// Cleared so that one parked request is flushed at most once.
				isRequestSuspended = false;
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PollHandler.class.getName(), "itemAdded(queue)");
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PollHandler.class.getName(),
					"doGet(request, response) User = "
							+ session.getLocalPerson());
		}

		// Synchronized with itemAdded so that itemAdded cannot run between
		// queueResponse and marking the request as suspended.
		synchronized (this) {
			// A new poll while an older one is still parked aborts the old one, so at most one
			// request per session is held.
			if (isRequestSuspended) {
				QueueManagementService.getReference().abort(session.getId(),
						"application/json");
			}

			isRequestSuspended = false;

			PollMessageQueue queue = session.getQueue();
			if (!listenerAdded) {
				queue.addQueueListener(this);
				listenerAdded = true;
			}

			JSONArray array = queue.getJSONArray();

			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("User = " + session.getLocalPerson()
						+ " Response JSONArray = " + array);
			}

			ResponseWriter.write(request, response, new CommandResponse(200,
					array));

			// If nothing on the queue long poll
			if (array.size() == 0) {
				// If we are long polling and the client is using JSONP,
				// the callback is important once something is put on the
				// queue.
				String jsonp = request.getParameter("jsonp");
				// Only a well-formed callback name is kept. Anything else falls back to plain
				// JSON.
				callback = isCallbackName(jsonp) ? jsonp : null;
				// The response is held with a timeout of 60000 and is released by itemAdded, by a
				// later poll's abort, or by the timeout.
				QueueManagementService.getReference().queueResponse(response,
						session.getId(), "application/json", 60000);
				isRequestSuspended = true;
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PollHandler.class.getName(),
					"doGet(request, response) User = "
							+ session.getLocalPerson());
		}
	}

	// A callback is a dotted path of script identifiers.
	private static boolean isCallbackName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		// segmentStart is true at the beginning and after each dot, where a segment must begin.
		// For example, "a.b_c" and "$cb" pass, while "", ".a", "a..b", "a." and "1a" fail.
		boolean segmentStart = true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '.') {
				if (segmentStart) {
					return false;
				}
				segmentStart = true;
			} else if (Character.isIdentifierIgnorable(c)) {
				return false;
			} else if (segmentStart ? Character.isJavaIdentifierStart(c)
					: Character.isJavaIdentifierPart(c)) {
				segmentStart = false;
			} else {
				return false;
			}
		}
		return !segmentStart;
	}
}
