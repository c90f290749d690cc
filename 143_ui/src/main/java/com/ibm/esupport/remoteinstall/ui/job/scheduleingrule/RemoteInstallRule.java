/*
 * Acts as an Eclipse scheduling rule that serializes remote-install jobs by a start-time key and
 * caps how many run at once. Two instances of this class conflict when their start times differ.
 * When the times match, they conflict only if the number of RUNNING jobs in the
 * "com.ibm.esupport.remoteinstall" family equals the limit taken from a system property. The job
 * manager's find calls each job's belongsTo, which is how jobs such as
 * UninstallFeatureFromLocalRepository are counted.
 */
package com.ibm.esupport.remoteinstall.ui.job.scheduleingrule;

import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**Check if there is any conflict with scheduling of two jobs.
 */

public class RemoteInstallRule implements ISchedulingRule {

	/**
	 * Grouping key: rules built with the same value may run together, subject to the job limit.
	 */
	private final long startTime ;
	@SuppressWarnings("nls")
	protected static String className= "com.ibm.esupport.remoteinstall.ui.job.scheduleingrule.RemoteInstallRule";
	/**
	 * Read once per instance from the system property; when the property is unset, the default of
	 * Integer.MAX_VALUE means the limit is never reached in practice.
	 */
	private final int MAX_JOBS = Integer.getInteger("com.ibm.esupport.remoteinstall.MAX_PARALLEL_JOB",Integer.MAX_VALUE); //$NON-NLS-1$;
	protected static Logger logger = Logger.getLogger(className);
	/**
	 * Family string passed to the job manager; a job's belongsTo decides whether it is included.
	 */
	@SuppressWarnings("nls")
	private final static String jobFamily = "com.ibm.esupport.remoteinstall";
	
	public RemoteInstallRule(final long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Counts only jobs in the RUNNING state; NONE, SLEEPING and WAITING jobs are logged at FINE
	 * but not counted.
	 */
	private int getNumberOfActiveJobs() {
		int activeJobCount = 0;
		final Job[] allJobs = Job.getJobManager().find(jobFamily);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Total jobs in job manager by package name are " + allJobs.length); //$NON-NLS-1$
		}
		Thread tempThread = null;
		for (int i = allJobs.length; --i > -1;) {
			final Job tempJob = allJobs[i];
			switch (tempJob.getState()) {
			case Job.NONE:
				if (logger.isLoggable(Level.FINE)) {
					// The thread lookups happen only when FINE logging is enabled, since they
					// serve only the log message.
					tempThread = tempJob.getThread();
					logger.log(Level.FINE, "Thread none" + (tempThread != null ? tempThread.getName()+ tempThread.getId() : Messages.getString("RemoteInstallRule.noThreadInformation")));  //$NON-NLS-1$ //$NON-NLS-2$
				}
				break;
			case Job.RUNNING:
				if (logger.isLoggable(Level.FINE)) {
					tempThread = tempJob.getThread();
					logger.log(Level.FINE, "Thread running - " + (tempThread != null ? tempThread.getName()+ tempThread.getId() : Messages.getString("RemoteInstallRule.noThreadInformation")));  //$NON-NLS-1$ //$NON-NLS-2$					
				}
				activeJobCount++;
				break;
			case Job.SLEEPING:
				if (logger.isLoggable(Level.FINE)) {
					tempThread = tempJob.getThread();
					logger.log(Level.FINE, "Thread sleeping" + (tempThread != null ? tempThread.getName()+ tempThread.getId() : Messages.getString("RemoteInstallRule.noThreadInformation")));  //$NON-NLS-1$ //$NON-NLS-2$
				}
				break;
			case Job.WAITING:
				if (logger.isLoggable(Level.FINE)) {
					tempThread = tempJob.getThread();
					logger.log(Level.FINE, "Thread waiting" + (tempThread != null ? tempThread.getName()+ tempThread.getId() : Messages.getString("RemoteInstallRule.noThreadInformation")));  //$NON-NLS-1$ //$NON-NLS-2$
				}
				break;
			default:
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Unknown state " + tempJob.getState()); //$NON-NLS-1$
				}
				break;
			}
		}
		return activeJobCount;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
	 */
	public boolean contains(final ISchedulingRule rule) {
		// Any two instances of this same runtime class contain each other, whatever their start
		// times.
		if(rule == this) {
			return true;
		}
		int jobCount = 0;
		final String className = rule.getClass().getName();
		return this.getClass().getName().equals(className);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
	 */
	public boolean isConflicting(final ISchedulingRule rule) {
		logger.entering(className, "isConflicting", rule); //$NON-NLS-1$
		// A rule always conflicts with itself.
		if(rule == this) {
			return true;
		}
		boolean retVal = false;
		final String ruleClassName = rule.getClass().getName();
		if(logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Package Name " + ruleClassName); //$NON-NLS-1$
			logger.log(Level.FINE, "startTime 1 " + startTime); //$NON-NLS-1$
		}
		// Rules of any other class never conflict with this one.
		if(this.getClass().getName().equals(ruleClassName)) {
			final RemoteInstallRule tempRemoteInstallRule = (RemoteInstallRule)rule;
			// Differing start times always conflict, so jobs from different start times run one
			// after another.
			retVal = startTime == tempRemoteInstallRule.getStartTime() ? false : true;
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "startTime 2 " + tempRemoteInstallRule.getStartTime()); //$NON-NLS-1$
			}
			if (!retVal) {
				// Only an exact match triggers a conflict: with the property set to 2, two running
				// jobs make a same-time rule conflict.
				if (getNumberOfActiveJobs() == MAX_JOBS) {
					retVal = true;
				}
			}
		}
		logger.exiting(className, "isConflicting " + retVal); //$NON-NLS-1$
		return retVal;				
	}

	/**Returns the start time.
	 * @return long -- Returns the start time.
	 */
	public long getStartTime() {
		return this.startTime;
	}
}
