package com.ibm.collaboration.realtime.update.scheduler;

import com.ibm.collaboration.realtime.update.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Base of the jobs of the update chain: they belong to the {@link UpdateJobMgr} family, so the
 * manager finds, counts and cancels them.
 */
public abstract class BaseUpdateJob extends Job implements UpdateJob {

	private static final Logger logger = Logger.getLogger(BaseUpdateJob.class.getName());

	public BaseUpdateJob(String name) {
		super(name);
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest(NLS.bind(LogMessages.runningBaseUpdateJob, name));
		}
	}

	public boolean belongsTo(Object family) {
		return family == UpdateJobMgr.getInstance();
	}

	public boolean canNextJobProceed() {
		return true;
	}
}
