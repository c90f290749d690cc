/*
 * Waits for the IM-connected message event, then schedules a background system job that starts the
 * shared ServiceImpl monitor after a delay taken from preferences. The handler claims no other
 * event type, and it schedules nothing once the service is running.
 */
package com.ibm.collaboration.realtime.service.activitymonitor;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.service.activitymonitor.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Activity monitor message event handler.
 */
public class ActivityMonitorEventHandler extends MessageEventAdapter {

	private static final String PREF_START_ACTIVITY_MONITOR_DELAY = "startActivityMonitorDelay"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(ActivityMonitorEventHandler.class.getPackage().getName());

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.magiccarpet.IMessageEventHandler#handleMessageEvent
	 */
	public boolean handleMessageEvent(MessageEvent event) {
		boolean handled = false;
		
		if (event.matches(MessageEventConstants.ImConnected)) {
			handleImConnected(event);
			handled = true;			
		}
		
		// Returning false lets other handlers receive the events that this handler ignores.
		return handled;

	}

	private void handleImConnected(MessageEvent event) {
		
		// This is only a quick check. If a second connect arrives before the job runs, it
		// schedules another job, and the synchronized ServiceImpl.start then returns at once on
		// its started flag.
		if(ServiceImpl.getInstance().isStarted()) {
			return;
		}

		// The delay is in milliseconds, and 20000 (twenty seconds) is used when the preference is
		// unset.
		long delay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime", PREF_START_ACTIVITY_MONITOR_DELAY, 20000, null); //$NON-NLS-1$
		Job job = new Job("startActivityMonitorJob") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				ServiceImpl.getInstance().start();
				return Status.OK_STATUS;
			}
		};
		// Marking the job as a system job keeps it out of the user-visible progress views.
		job.setSystem(true);
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.schedMonitorJob, Long.valueOf(delay)));
		}
			
		job.schedule(delay);
	}

}
