package com.ibm.collaboration.realtime.directory.ldap;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Keeps one open context per managed server. A cleanup job closes a server's context once it is
 * idle, and the next search opens a new one.
 */
public class ConnectionManager {

	private static final Logger logger = Logger.getLogger(ConnectionManager.class.getPackage().getName());

	/** How long an idle context stays open, in milliseconds. */
	private static final long IDLE_DELAY = 5 * 60 * 1000;

	private static final Map connections = new HashMap();
	private static final Map contexts = new HashMap();

	public static synchronized void manage(LdapConnection connection) {
		connections.put(connection.getServerName(), connection);
	}

	/** The open context of the server, opened on first use; null if it can't be opened. */
	public static synchronized DirContext getLdapContext(String serverName) {
		DirContext ctx = (DirContext) contexts.get(serverName);
		LdapConnection connection = (LdapConnection) connections.get(serverName);
		if (ctx == null && connection != null) {
			try {
				ctx = connection.createContext();
				contexts.put(serverName, ctx);
			} catch (NamingException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		return ctx;
	}

	public static void startCleanupJob(String serverName) {
		startCleanupJob(serverName, IDLE_DELAY, false);
	}

	/**
	 * Closes the server's context after the delay unless a search is running then. With flush the
	 * context is closed even if it was used again meanwhile, so the next search reads afresh.
	 */
	public static void startCleanupJob(final String serverName, long delay, final boolean flush) {
		final DirContext scheduled;
		synchronized (ConnectionManager.class) {
			scheduled = (DirContext) contexts.get(serverName);
		}
		if (scheduled == null) {
			return;
		}
		Job job = new Job("LDAP cleanup " + serverName) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				synchronized (ConnectionManager.class) {
					LdapConnection connection = (LdapConnection) connections.get(serverName);
					DirContext ctx = (DirContext) contexts.get(serverName);
					if (ctx != null && (flush || ctx == scheduled) && (connection == null || !connection.isSearching())) {
						contexts.remove(serverName);
						try {
							ctx.close();
						} catch (NamingException e) {
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, e.getMessage(), e);
							}
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule(delay);
	}
}
