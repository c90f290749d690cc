/*
 * Unloads the Sametime session when the HTTP session attribute holding it is removed. Only removal
 * of the stSession attribute causes work: its value is cast to SametimeSession and passed to
 * SessionUtil.unloadSametimeSession. Additions and replacements are ignored, so a replaced
 * stSession value is not unloaded here.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * Listens to the session. When the session goes away, we want to clean up and
 * close the Sametime session
 * 
 * 
 */
public class SessionCleanupListener implements HttpSessionAttributeListener {
	private final static Logger logger = Logger
			.getLogger(SessionCleanupListener.class.getName());

	public void attributeAdded(HttpSessionBindingEvent evt) {
		// We don't care
	}

	public void attributeRemoved(HttpSessionBindingEvent evt) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(SessionCleanupListener.class.getName(),
					"attributeRemoved(evt)");
		}

		String name = evt.getName();
		// The servlet container also removes attributes when a session is invalidated or times
		// out, so this path runs on those events too, including LogoutHandler's invalidate call.
		if (name.equals("stSession")) {
			SametimeSession sametimeSession = (SametimeSession) evt.getValue();
			SessionUtil.unloadSametimeSession(sametimeSession);
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Session " + evt.getSession().getId()
						+ " cleaned up");
			}
			
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(SessionCleanupListener.class.getName(),
					"attributeRemoved(evt)");
		}
	}

	public void attributeReplaced(HttpSessionBindingEvent evt) {
		// We don't care
	}

}
