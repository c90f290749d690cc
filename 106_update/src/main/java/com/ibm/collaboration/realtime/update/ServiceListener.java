/*
 * Schedules a background update-check job once the user logs in to the default community. The
 * service hub calls handleServiceEvent, which subscribes this object to the community service.
 * handleCommunityLoginEvent then filters login events, reads preferences through
 * UpdatePluginActivator, and either hands off to UpdateJobMgr or calls scheduleUpdateJob.
 * startSearch keeps one job and one job-change listener in fields and replaces both on each call;
 * it builds both by reflection, and the listener receives this object.
 */
package com.ibm.collaboration.realtime.update;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityListener;
import com.ibm.collaboration.realtime.servicehub.IServiceListener;
import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.update.scheduler.UpdateJobMgr;
import com.ibm.collaboration.realtime.update.strings.LogMessages;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class ServiceListener implements IServiceListener,
		ICommunityListener {

	private static final Logger logger = Logger.getLogger(ServiceListener.class.getName());
	/**
	 * Family object passed to the job manager's cancel in startSearch; a job is cancelled through
	 * it only if its belongsTo answers true for this object.
	 */
	public static final Object sametimeAutomaticUpdateFamily = new Object();

	/**
	 * Holds the most recently scheduled job; setJob can also replace it from outside.
	 */
	private Job job;
	private IJobChangeListener jobListener;


	public void handleServiceEvent(ServiceEvent event) {
		// Only the community service type triggers registration, so login events reach this object
		// only after that service has been announced.
		if(CommunityServiceInternal.SERVICE_TYPE.equals(event.getServiceType())) {
			CommunityServiceInternal communityMgr = (CommunityServiceInternal)event.getService();
			communityMgr.registerCommunityListener(this);
		}

	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {

	}

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// Only completed logins go on; every other login event type is dropped.
		if(event.getType() != CommunityLoginEvent.TYPE_LOGGED_IN)
			return;
		if(!CommunityUtil.isDefaultCommunity(event.getCommunityId()))
			return;
		// now we need to get the runMe pref and check if it is set to false

		boolean contains = UpdatePluginActivator.getDefault().getPluginPreferences().contains(UpdatePluginActivator.RUNME);
		if (contains) { // if absent --> run
			boolean runMe = UpdatePluginActivator.getDefault().getPluginPreferences().getBoolean(UpdatePluginActivator.RUNME);
			// An explicit false stops the check, while true or a missing key lets it go on.
			if (!runMe) {
				return;
			}
		}

		String communityId = event.getCommunityId();
		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.ServiceListener_0 + communityId);

		// With the provisioning preference on, UpdateJobMgr does the scheduling and this class
		// creates no job of its own.
		if(UpdatePluginActivator.getDefault().getUseXpdProvisioning()) {
			UpdateJobMgr.getInstance().scheduleProvisioningUpdateJob();
		}
		else {
			scheduleUpdateJob();
		}

	}

	public void scheduleUpdateJob() {
		int secs = UpdatePluginActivator.getDefault().getUpdateCheckDelaySecs();
		// The preference is in seconds and Job.schedule takes milliseconds, so a stored 30 gives a
		// 30000 ms delay.
		startSearch(secs * 1000);
		if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE,NLS.bind(LogMessages.ServiceListener_1,String.valueOf(secs)));

	}

    public void startSearch(long delay) {
		// Detach the previous listener from the global job manager before replacing it, so
		// repeated calls do not leave listeners from this object piling up.
		if (jobListener != null)
			Job.getJobManager().removeJobChangeListener(jobListener);
		jobListener = null;

		if (job != null ) {
			if (jobListener != null)
				Job.getJobManager().removeJobChangeListener(jobListener);

			Job.getJobManager().cancel(sametimeAutomaticUpdateFamily);
		}

		if(jobListener == null) {
			jobListener = createJobChangeAdapter();
			if (jobListener == null) {
				// If the adapter class cannot be loaded or built, no job is scheduled at all.
				return;
			}
		}
		Job.getJobManager().addJobChangeListener(jobListener);

		String jobName = "SametimeGetAdminFeatures";
		job = createUpdateJob(jobName, true);
		if (job != null) {
			job.schedule(delay);
		}
	}

	private Job createUpdateJob(String name, boolean download) {
		try {
			// The class is loaded by name and built through its String constructor. Any failure,
			// such as a missing class or constructor or an exception inside the constructor, is
			// logged at WARNING and gives null.
			Class theClass = Class.forName("com.ibm.collaboration.realtime.update.scheduler.AutomaticUpdateJob"); //$NON-NLS-1$
			Constructor constructor = theClass.getConstructor(new Class[] { String.class });
			return (Job) constructor.newInstance(new Object[] { name });
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) { 
					logger.log(Level.WARNING, e.getMessage(),e);
				}
				return null;
			}
	}
	
	
	private IJobChangeListener createJobChangeAdapter() {
		try {
			Class theClass = Class.forName("com.ibm.collaboration.realtime.update.scheduler.UpdateJobChangeAdapter"); //$NON-NLS-1$
			Constructor constructor = theClass.getConstructor(new Class[] { ServiceListener.class });
			// The adapter gets this ServiceListener as its constructor argument.
			return (IJobChangeListener) constructor.newInstance(new Object[] { this });
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(),e);
				}
				return null;
			}
	}
	
	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {

	}


	public void handleCommunityStatusEvent(CommunityStatusEvent event) {

	}

}
