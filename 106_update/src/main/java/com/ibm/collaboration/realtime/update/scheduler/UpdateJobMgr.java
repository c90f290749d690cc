package com.ibm.collaboration.realtime.update.scheduler;

import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.provisioning.ProvisioningManifestUpdateJob;
import com.ibm.collaboration.realtime.update.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.osgi.util.NLS;

/**
 * Listens for the completion of update jobs and schedules additional update jobs based on the specific
 * job that just finished. Also listens for preference changes and can force an update based on a given
 * preference
 */
public class UpdateJobMgr extends JobChangeAdapter {
	
	static final Logger logger = Logger.getLogger(UpdateJobMgr.class.getName());                                  
	
	/**
	 * Eagerly created singleton. Every job in the update chain reports to this one instance.
	 */
	private static UpdateJobMgr listener = new UpdateJobMgr();

	private boolean scheduledUpdateJob;
	
	// Cleared when a finished update job reports that the next job cannot proceed;
	// from then on forced update signals are ignored.
	private boolean canScheduleUpdateJobs=true;
	
	// The most recently scheduled job of the update chain; done events from other jobs are ignored.
	private Job currentChainJob;
	private UpdateJobMgr() { }
	
	public static UpdateJobMgr getInstance() {
		return listener;
	}
	
	
	public synchronized void scheduleProvisioningUpdateJob() {
		// The first admin job and the preference listener are set up at most once per instance.
		// The method is synchronized so concurrent callers cannot register twice.
		if (!scheduledUpdateJob) {
			int secs = UpdatePluginActivator.getDefault().getUpdateCheckDelaySecs();
			Job job = new AdminPushUpdateJob();
			job.addJobChangeListener(this);
			// Delay is converted from seconds to milliseconds, for example 30 becomes 30000.
			// Values above 2147483 do not fit in the int product.
			job.schedule(secs*1000);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.ServiceListener_1, String.valueOf(secs)));
			}
			// also monitor for preference changes, which might enable a force update signal
			
			UpdatePluginActivator.getDefault().getPluginPreferences().addPropertyChangeListener(new PreferenceAdapter());
			scheduledUpdateJob = true;
		}
	}
	
	
	/**
	 * Record the latest scheduled job of the update chain.
	 */
	public synchronized void scheduled(IJobChangeEvent event) {
		currentChainJob = event.getJob();
	}
	
	/**
	 * Ensure that the various update jobs can complete as expected
	 * and not interfere with each other and then schedule the next
	 * job that ensures all items are updated.
	 */
	public synchronized void done(IJobChangeEvent event) {
		// If the done event comes from a cancelled job then do nothing and exit.
		if (event.getResult() == Status.CANCEL_STATUS) {
			// Identity check: only the shared CANCEL_STATUS instance stops processing here. For
			// example, jobs cancelled by cancelIdleUpdateJobs end at this line.
			return;
		}
		// A job replaced by a newer chain job (for example a forced admin job) schedules nothing.
		if (event.getJob() != currentChainJob) {
			return;
		}
		// if a UpdateJob was just completed
		// is the job in a 'persistent failure' state
		// if so, tell the basic logic to stand down
		
		if( event.getJob() instanceof UpdateJob ) {
			UpdateJob job = (UpdateJob)event.getJob();
			// No next job is scheduled, so the chain stops. canScheduleUpdateJobs is never set
			// back to true in this class.
			if( !job.canNextJobProceed()) {
				// don't do anything else, just stand down
				canScheduleUpdateJobs=false;
				if( logger.isLoggable(Level.FINER) ) {
					logger.finer(NLS.bind(LogMessages.jobHasUpdates, job));
				}
				return;
			}
		}
		// Chain order: admin push, remove features, plugin customization, provisioning manifest,
		// optional search if enabled, then admin push again after the interval.
		if( event.getJob() instanceof AdminPushUpdateJob ) {
			AdminPushUpdateJob job = (AdminPushUpdateJob)event.getJob();
			handleAdminPushUpdateJob(job);
		}
		else if(event.getJob() instanceof RemoveFeaturesJob) {
			RemoveFeaturesJob job = (RemoveFeaturesJob)event.getJob();
			handleRemoveFeaturesJob(job);
		}
		else if(event.getJob() instanceof PluginCustomizationUpdateJob) {
			PluginCustomizationUpdateJob job = (PluginCustomizationUpdateJob)event.getJob();
			handlePluginCustomizationUpdateJob(job);
		}
		else if(event.getJob() instanceof ProvisioningManifestUpdateJob) {
			ProvisioningManifestUpdateJob job = (ProvisioningManifestUpdateJob)event.getJob();
			handleProvisioningManifestUpdateJob(job);
		}
		else if(event.getJob() instanceof OptionalUpdateSearchJob) {
			OptionalUpdateSearchJob job = (OptionalUpdateSearchJob)event.getJob();
			handleOptionalUpdateSearchJob(job);
		}
	}

	private void handleAdminPushUpdateJob(AdminPushUpdateJob job) {
		// after running admin job, run removefeatures job to remove unnecessary plugins
		RemoveFeaturesJob removalJob = new RemoveFeaturesJob();
		// Without this listener the removal job's completion would not reach done and the chain
		// would end.
		removalJob.addJobChangeListener(this); 
		removalJob.schedule();
	}

	private void handleRemoveFeaturesJob(RemoveFeaturesJob job) {
		// after removing unnecessary plugins, update plugin customization features
		PluginCustomizationUpdateJob pluginCustJob = new PluginCustomizationUpdateJob();
		pluginCustJob.addJobChangeListener(this);
		pluginCustJob.schedule();
	}

	private void handlePluginCustomizationUpdateJob(
			PluginCustomizationUpdateJob pluginCustJob) {
		// after updating plugin cust, apply provisioning manifest changes
		ProvisioningManifestUpdateJob manifestUpdateJob = new ProvisioningManifestUpdateJob();
		manifestUpdateJob.addJobChangeListener(this);
		manifestUpdateJob.schedule();
	}

	private void handleOptionalUpdateSearchJob(
			OptionalUpdateSearchJob job) {
		// after optional update check, resched admin update
		rescheduleAdminUpdateJob();
	}

	private void handleProvisioningManifestUpdateJob(
			ProvisioningManifestUpdateJob job) {
		// after updates have been applied, run optional update search if necessary,
		// otherwise reschedule admin update job
		boolean runOnStartup = UpdatePluginActivator.
									getDefault().
										getPluginPreferences().
											getBoolean("checkForOptionalUpdatesOnStartup");
		if (runOnStartup) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(LogMessages.runningOptionalUpdateStartupJob);
			}
			OptionalUpdateSearchJob optionalUpdateJob = new OptionalUpdateSearchJob("OptionalUpdateStartupSearch", true);
			optionalUpdateJob.addJobChangeListener(this);
			optionalUpdateJob.schedule();					
		} else {
			rescheduleAdminUpdateJob();
		}
		
	}

	private void rescheduleAdminUpdateJob() {
		// after updates have been applied and the optional check run, reschedule the admin job		
		int secs = UpdatePluginActivator.getDefault().getUpdateCheckIntervalSecs();	
		// An interval of zero or less ends the periodic chain. Only a force update signal can then
		// start a new admin job.
		if (secs > 0) {
			// Create the new job and schedule it based on the user settings
			Job adminJob = new AdminPushUpdateJob();
			adminJob.addJobChangeListener(this);
			adminJob.schedule(secs*1000); 
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.reschedulingAdminUpdateJob, String.valueOf(secs)));
			}					
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.notReschedulingAdminUpdateJob, String.valueOf(secs)));
			}					
		}
	}
	
	
	
	/**
	 * The PreferenceAdapter could be called at any time, so the force update signal
	 * is handled in a separate system job.
	 */
	
	private class PreferenceAdapter implements IPropertyChangeListener {
		
		public void propertyChange(PropertyChangeEvent event) {
			
			if( event.getProperty().equals("forceUpdateSignal")) {
				// Handled in a system job so the thread firing the preference change never blocks
				// on this manager's lock.
				Job job = new Job("handleForceUpdateSignalJob") {
					protected IStatus run(IProgressMonitor monitor) {
						handleForceUpdateSignal();
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true);
				job.schedule();
			}
		}
	}
	
	/**
	 * Synchronized with done, so a forced job cannot be scheduled while a finished job is
	 * scheduling its successor.
	 */
	public synchronized void handleForceUpdateSignal() {
		
		if( logger.isLoggable(Level.FINER)) {
			logger.finer(LogMessages.receivedForceUpdateSignal);
		}
		// if we are in the 'stand down' state, leave
		if( !canScheduleUpdateJobs) {
			if( logger.isLoggable(Level.FINER)) {
				logger.finer( LogMessages.ignoringForceUpdateSignal2);
			}			
			return;
		}


		if (logger.isLoggable(Level.FINEST)) {
			printJobStatus();
		}
		
		// if anything is RUNNING, do nothing
		// else cancel all of the waiting or sleeping jobs
		// and then schedule a new job
		
		if( anyUpdateJobsRunning()) {
			if( logger.isLoggable(Level.FINER)) {
				logger.finer( LogMessages.ignoringForceUpdateSignal);
			}
		}
		else {
			
			// Sleeping, waiting and NONE jobs are cancelled. Their done events carry the cancel
			// status and so schedule nothing.
			cancelIdleUpdateJobs();
			
			// just to be clean.. check again..
			if( !anyUpdateJobsRunning() ) {
				if( logger.isLoggable(Level.FINER)) {
					logger.finer( LogMessages.schedulingForcedUpdateJob);
				}
				
				Job job = new AdminPushUpdateJob();
				job.addJobChangeListener(this);
				job.schedule();
			}
			else {
				if( logger.isLoggable(Level.FINER)) {
					logger.finer(LogMessages.ignoringForceUpdateSignal);
				}
			}
				
		}
		
	}
	
	private boolean anyUpdateJobsRunning() {
		
		boolean anyRunning=false;
		IJobManager jobMgr = Job.getJobManager();
		// Returns only jobs whose belongsTo accepts this manager as their family.
		Job jobs[] = jobMgr.find(this);
		
		for( int i=0; i < jobs.length; i++) {
			Job job = jobs[i];
			
			if( Job.RUNNING == job.getState()) {
				anyRunning=true;
				break;
			}			
		}
		return anyRunning;
		
	}
	
	private void cancelIdleUpdateJobs() {
		IJobManager jobMgr = Job.getJobManager();
		Job jobs[] = jobMgr.find(this);
		
		for( int i=0; i < jobs.length; i++) {
			Job job = jobs[i];
			
			if( Job.SLEEPING == job.getState() || Job.WAITING == job.getState() || job.getState() == Job.NONE) {
				if( logger.isLoggable(Level.FINER)) {
					logger.finer(NLS.bind(LogMessages.cancelingUpdateJob, job));
				}
				job.cancel();
			}			
		}
		
	}
	
	
	/*
	 * Log the job status for each search job.
	 */
	private void printJobStatus() {
		if (!logger.isLoggable(Level.FINEST))
			return;

		IJobManager jobMgr = Job.getJobManager();
		Job jobs[] = jobMgr.find(this);
		
		if(jobs.length == 0) {
			logger.finest("No admin update jobs found");
		}
		for( int i=0; i < jobs.length; i++) {
			Job job = jobs[i];
			// write the name of the job found and state
			if (Job.RUNNING == job.getState()) {
				logger.finest("Job " +job+ " is RUNNING");
			} else if (Job.WAITING == job.getState()) {
				logger.finest("Job " +job+ " is WAITING");
			} else if (Job.SLEEPING == job.getState()) {
				logger.finest("Job " +job+ " is SLEEPING");
			} else if (job.getState() == Job.NONE) {
				logger.finest("Job " +job+ " is NONE");
			}			
		}
	}
	
	
}
