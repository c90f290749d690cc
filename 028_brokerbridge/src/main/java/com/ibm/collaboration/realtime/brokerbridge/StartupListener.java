/*
 * Starts the broker at most once, on the first message event this listener receives. That first
 * call sets a flag and asks BridgeActivator whether the broker should start. If so, a system job
 * runs doStartBroker in the background after the activator's start delay; otherwise only a fine
 * log line is written.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.brokerbridge.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The StartupListener waits for the first message event to arrive, then
 * schedules a background job that starts the broker if the activator says
 * it should be started.
 */
public class StartupListener extends MessageEventAdapter {
	public static final Logger logger = Logger.getLogger(StartupListener.class.getPackage().getName());

	private boolean checkStartBroker;

	public StartupListener() {
		super();
	}

	public boolean handleMessageEvent(MessageEvent message) {
		// The flag is set before the check runs, so later events never repeat it, even when the
		// activator declined to start the broker.
		if (checkStartBroker == false) {
			checkStartBroker = true;
			checkStartBroker();
		}
		return true;
	}

	private void checkStartBroker() {
		if (BridgeActivator.getInstance().startBroker()) {
			if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.startingBroker);
			Job job = new Job("StartBrokerJob") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					BridgeActivator.getInstance().doStartBroker();
					return Status.OK_STATUS;
				}
			};
			// A system job is kept out of the user's progress views.
			job.setSystem(true);
			job.schedule(BridgeActivator.getInstance().getStartBrokerDelay());
		} else if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.notStartingBroker);
	}
}
