/*
 * Receives community events and forwards each login-state change to the CommunityLoginMgr
 * singleton. On lifecycle events it keeps the auto-login preference in step with the default
 * community's login-at-startup setting. After the first successful login in the standalone client,
 * it schedules one background job that asks the OS service to minimize the process working set.
 * Service and status events are ignored.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.os.internal.OSServiceImpl;
import com.ibm.rcp.services.os.OSService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CommunityAdapter implements CommunityListener {
	private final static Logger logger = Logger.getLogger(CommunityAdapter.class.getPackage().getName());
	/**
	 * Static, so all instances share it; it is set after the flush job is scheduled and never
	 * reset, so scheduling happens once per process.
	 */
	private static boolean hasFlushedWS = false;

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {

		// Event types without a case are ignored.
		switch (event.getType()) {
		case CommunityLoginEvent.TYPE_LOGIN_NOUSER: // no user id
			CommunityLoginMgr.getInstance().handleCommunityLoginNoUser(event);
			break;
		case CommunityLoginEvent.TYPE_LOGIN_ERROR_NOPASSWORD: // no password
			CommunityLoginMgr.getInstance().handleCommunityLoginNoPassword(event);
			break;
		case CommunityLoginEvent.TYPE_LOGIN_ERROR_NOTOKEN: // no token
			CommunityLoginMgr.getInstance().handleCommunityLoginNoToken(event);
			break;
		case CommunityLoginEvent.TYPE_LOGIN_ERROR_NOSESSION: // no session
			CommunityLoginMgr.getInstance().handleCommunityLoginNoSession(event);
			break;
		case CommunityLoginEvent.TYPE_LOGGED_OUT: // logged out
			CommunityLoginMgr.getInstance().handleCommunityLogoutEvent(event);
			break;
		case CommunityLoginEvent.TYPE_LOGIN_STARTED: // login started
			CommunityLoginMgr.getInstance().handleCommunityLoginStarted(event);
			break;
		case CommunityLoginEvent.TYPE_LOGGED_IN: // logged in
			CommunityLoginMgr.getInstance().handleCommunityLoginEvent(event);
			// The flush is attempted only after a successful login, and only after the manager has
			// handled the event.
			flushWorkingSet();
			break;
		}
	}

	private void checkAutoLoginPref(CommunityLifecycleEvent event) {
		// Events for any other community leave the preference untouched.
		if (CommunityUtil.isDefaultCommunity(event.getCommunityId())) {
			CommunityConfig comm = CommunityUtil.getCommunity(event.getCommunityId()).getConfig();
			// The preference is written only when it differs from the community's setting.
			if (comm.loginAtStartup() != LoginMgr.isAutoLoginEnabled()) {
				LoginMgr.setAutoLoginEnabled(comm.loginAtStartup());
			}
		}
	}

	private void flushWorkingSet() {
		if (PlatformUtil.isStandalone()) {
			if (!hasFlushedWS) {
				long getflushWSDelay = LoginActivator.getDefault().getflushWSDelay();
				// A negative delay turns flushing off; the flag stays false, so each later login
				// reads the setting again.
				if (getflushWSDelay < 0)
					return;
				Job job = new Job("Flush ws Job") {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							OSService osProxy = getOsService();
							// A null service or any other implementation skips the flush, because
							// only OSServiceImpl offers minimizeWorkingSet.
							if (osProxy instanceof OSServiceImpl) {
								logger.finer(LogMessages.runningFlushWs);
								((OSServiceImpl) osProxy).minimizeWorkingSet();
							}
						} catch (Throwable e) {
							// flushing the working set is best effort
						}
						// Reports OK even if the flush threw, because the catch swallows every
						// Throwable.
						return Status.OK_STATUS;
					}
				};
				// Marks it as a system job, which progress views normally hide.
				job.setSystem(true);
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(NLS.bind(LogMessages.schedFlushWs, Long.valueOf(getflushWSDelay)));
				}
				// The delay is in milliseconds; for example, 30000 runs the flush 30 seconds after
				// the first login.
				job.schedule(getflushWSDelay);
				hasFlushedWS = true;
			}
		}
	}

	private OSService getOsService() {
		OSService osService = null;
		BundleContext context = LoginActivator.getBundleContext();
		// Yields null if no OSService is registered or the registry returns no object.
		ServiceReference osServiceRef = context.getServiceReference(OSService.class.getName());
		if (osServiceRef != null) {
			Object rc = context.getService(osServiceRef);
			if (rc != null) {
				osService = (OSService) rc;
			}
		}
		return osService;
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		checkAutoLoginPref(event);
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}

}
