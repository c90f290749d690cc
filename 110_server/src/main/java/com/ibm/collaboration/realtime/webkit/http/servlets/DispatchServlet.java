/*
 * Routes each GET or POST to a per-session command handler chosen by the first path token. init
 * loads the name-to-class table once. The first request of an HTTP session builds a session object
 * from that table and stores it, and later requests reuse it. The handler is looked up as
 * "<token>.commandhandler" and created on first use. An unknown command gets a 400 JSON error, and
 * a method the handler refuses gets 405.
 */
package com.ibm.collaboration.realtime.webkit.http.servlets;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.ibm.collaboration.realtime.webkit.http.session.CommandHandler;
import com.ibm.collaboration.realtime.webkit.http.session.InvalidCommandException;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.http.session.internal.SametimeSessionImpl;

/**
 * Passes each request "/dispatch/<command>/..." to the session's handler of that command. The
 * web user's session lives in the HTTP session under "stSession"; the table of handler and event
 * listener classes is the resource named by the init parameter "handlers".
 */
public class DispatchServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(DispatchServlet.class.getName());

	public static final String SESSION_ATTR = "stSession";
	static final String DEFAULT_HANDLERS = "/com/ibm/collaboration/realtime/webkit/http/server/handlers.properties";

	/**
	 * Shared by every session this servlet creates; only init writes to it, so it must be loaded
	 * before any request runs.
	 */
	private final Properties classNames = new Properties();

	public void init() throws ServletException {
		String handlers = getInitParameter("handlers");
		// Without the init parameter the built-in table is used; the name is resolved on the
		// classpath by getResourceAsStream.
		InputStream in = DispatchServlet.class.getResourceAsStream(handlers == null ? DEFAULT_HANDLERS : handlers);
		if (in == null) {
			throw new ServletException("Handler table not found");
		}
		try {
			classNames.load(in);
			in.close();
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		dispatch(request, response, false);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		dispatch(request, response, true);
	}

	private void dispatch(HttpServletRequest request, HttpServletResponse response, boolean post)
			throws ServletException, IOException {
		String[] tokens = ServletUtil.getPathTokens(request);
		// Null comes when the request has no path info, as with "/dispatch" alone; a path of only
		// slashes gives an empty array.
		if (tokens == null || tokens.length == 0) {
			ResponseWriter.write(request, response, new ErrorResponse("No command given"));
			return;
		}
		// getSession(true) makes an HTTP session when none exists, so every dispatched request,
		// even one with an unknown command, gets a Sametime session.
		SametimeSession session = getSametimeSession(request.getSession(true));
		try {
			// Example: "/dispatch/chat/start" looks up "chat.commandhandler"; the later tokens are
			// left for the handler to read from the request.
			CommandHandler handler = session.getCommandHandlerFactory().getCommandHandler(
					tokens[0] + ".commandhandler", true);
			if (post) {
				handler.doPost(request, response);
			} else {
				handler.doGet(request, response);
			}
		} catch (InvalidCommandException e) {
			// Logged only at FINE, because the client already receives the error response.
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, e.getMessage(), e);
			}
			ResponseWriter.write(request, response, new ErrorResponse("Unknown command " + tokens[0]));
		} catch (UnsupportedMethodException e) {
			// With the base handler's defaults, the message here is just the method name, "GET" or
			// "POST".
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, e.getMessage());
		}
	}

	private SametimeSession getSametimeSession(HttpSession httpSession) {
		// Locks so that concurrent requests holding this session object check and create in one
		// step; otherwise two could each build a session and one would replace the other along
		// with its handlers.
		synchronized (httpSession) {
			SametimeSession session = (SametimeSession) httpSession.getAttribute(SESSION_ATTR);
			if (session == null) {
				// The HTTP session id becomes the Sametime session's id.
				session = new SametimeSessionImpl(httpSession.getId(), classNames);
				httpSession.setAttribute(SESSION_ATTR, session);
			}
			return session;
		}
	}
}
