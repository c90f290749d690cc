/*
 * Batches live-name resolve requests into background jobs of the Eclipse jobs framework. A new
 * request is first merged into resolver jobs that the job manager finds for this object and that
 * have not started running: they are cancelled, and the new names, listener and communities are
 * folded into the first of them. Only when nothing can be merged is a new job created. The chosen
 * job is scheduled after the plugin's resolve delay, which is the window in which later requests
 * can still be merged. A shared change listener counts the resolver jobs that have started and not
 * yet finished, under the same lock as scheduling.
 */
package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.osgi.util.NLS;

public class LiveNameResolverJobMgr {
	
	private final static Logger logger = Logger.getLogger(LiveNameResolverImpl.class.getPackage().getName());
	
	
	/**
	 * Single eager instance; the constructor is private, so every caller shares the one counter
	 * and job list.
	 */
	private static LiveNameResolverJobMgr mgr = new LiveNameResolverJobMgr();
	
	/**
	 * Jobs created while stats tracking is on; filled by createLiveNameResolverJob and made lazily
	 * on first access.
	 */
	private List<LiveNameResolverJob> liveNameResolverJobs;
	
	/**
	 * Number of resolver jobs between their running and done notifications; changed only inside
	 * the JobAdapter callbacks while holding this manager's monitor, and logged at FINE when a job
	 * is created.
	 */
	private int activeResolveJobs;
	
	private final JobAdapter jobAdapter = new JobAdapter();
	
	private LiveNameResolverJobMgr(){
		//empty private ctor
	}
	
	public static LiveNameResolverJobMgr getInstance(){
		return mgr;
	}
	
	public List<LiveNameResolverJob> getLiveNameResolverJobs(){
		if( liveNameResolverJobs == null ){
			liveNameResolverJobs = new ArrayList<LiveNameResolverJob>();
		}
		return liveNameResolverJobs;
	}
	
	/**
	 * Synchronized on the manager, so two requests cannot both pick the same pending job to merge
	 * into. A merged job was cancelled during consolidation, so it has to be scheduled again here
	 * for the combined names to be resolved.
	 */
	synchronized void scheduleLiveNameResolverJob( LiveNameResolveListener listener, String[] lookupNames, CommunityInternal[] communities, boolean isExhaustive ) {
		LiveNameResolverJob liveNameResolverJob = getLiveNameResolverJob(listener,lookupNames,communities,isExhaustive);
		if( liveNameResolverJob == null ){
			return;
		}
		
		liveNameResolverJob.setSystem( true );
		// start job and schedule with delay.
		long delay = PeoplePlugin.getDefault().getLiveNameResolveDelay();
		liveNameResolverJob.schedule( delay );
	}
	
	private synchronized LiveNameResolverJob getLiveNameResolverJob( LiveNameResolveListener listener, String[] lookupNames, CommunityInternal[] communities, boolean isExhaustive ) {
		// first search for any pending jobs.  If found, cancel and consolidate into one.
		LiveNameResolverJob job = consolidateExistingLiveNameResolverJob( lookupNames, listener, communities );
		
		if( job == null ){
			job = createLiveNameResolverJob( listener, lookupNames, communities, isExhaustive );
			
			if( logger.isLoggable(Level.FINE) ){
				int length = job.getLookupNames().length;
				String message = NLS.bind(LogMessages.creatingNewLiveNameResolverJob,String.valueOf(length));
				logger.fine(message);
			}
		} else {
			if( logger.isLoggable(Level.FINE) ){
				int length = job.getLookupNames().length;
				String message = NLS.bind(LogMessages.consolidatedLiveNameResolverJob,String.valueOf(length));
				logger.fine(message);
			}
		}
		return job;
	}
	
	/**
	 * Skips jobs in the RUNNING state and reuses only those whose cancel() returns true, so a job
	 * already resolving is left alone. For example, with one waiting job for names a and b and a
	 * new request for c, that job is cancelled, gains c plus the new listener and communities, and
	 * is returned for rescheduling.
	 */
	private LiveNameResolverJob consolidateExistingLiveNameResolverJob( String[] lookupNames, LiveNameResolveListener listener, CommunityInternal[] communities ) {
		// cancel any live name resolve jobs that are not yet running and consolidate them into one.
		LiveNameResolverJob job = null;
		Job[] jobs = Job.getJobManager().find(this);
		for( Job jobItem : jobs ){
			if( ! ( jobItem instanceof LiveNameResolverJob ) ) {
				continue;
			}
			
			LiveNameResolverJob resolveJob = (LiveNameResolverJob)jobItem;
			if( Job.RUNNING == resolveJob.getState() ){
				continue;
			}
			
			if( resolveJob.cancel() ){
				if( job == null ){
					job = resolveJob;
					job.addLookupNames(lookupNames);
					job.addLiveNameResolveListener(listener);
					job.addCommunities(communities);
				} else {
					job.addLookupNames( resolveJob.getLookupNames() );
					job.addLiveNameResolveListener(listener);
					job.addCommunities(communities);
				}
			}
		}
		return job;
	}
	
	/**
	 * New jobs are system jobs at SHORT priority and carry the shared jobAdapter so they enter the
	 * active count; stats capture and membership in the tracked list follow the plugin's tracking
	 * setting.
	 */
	private LiveNameResolverJob createLiveNameResolverJob( LiveNameResolveListener listener, String[] lookupNames, CommunityInternal[] communities, boolean isExhaustive ) {
		LiveNameResolverJob job = new LiveNameResolverJob( listener, lookupNames, communities, isExhaustive );
		job.setSystem( true );
		job.setPriority( Job.SHORT );
		job.addJobChangeListener(jobAdapter);
		job.setCaptureStats(trackLiveNameResolvers());
		
		if( logger.isLoggable(Level.FINE) ){
			String message = NLS.bind(LogMessages.activeLiveNameResolverJobs,String.valueOf(activeResolveJobs));;
			logger.fine(message);
		}
		
		if( trackLiveNameResolvers() ){
			getLiveNameResolverJobs().add(job);
		}
		return job;
	}
	
	/**
	 * Added to every created job; the instanceof checks limit it to resolver jobs. It synchronizes
	 * on the outer manager so counter updates do not race with scheduling.
	 */
	private class JobAdapter extends JobChangeAdapter {
		public void running(IJobChangeEvent event) {
			if( event.getJob() instanceof LiveNameResolverJob ){
				if( logger.isLoggable(Level.FINER) ){
					logger.finer(LogMessages.liveNameResolverJobStarted);
				}
				synchronized( LiveNameResolverJobMgr.this ){
					activeResolveJobs += 1;
				}
			}
		}
		public void done(IJobChangeEvent event) {
			if( event.getJob() instanceof LiveNameResolverJob ){
				if( logger.isLoggable(Level.FINER) ){
					logger.finer(LogMessages.liveNameResolverJobCompleted);
				}
				synchronized( LiveNameResolverJobMgr.this ){
					activeResolveJobs -= 1;
				}
			}
		}
	}

	
	/**
	 * Read from the plugin on each call, so jobs created at different times can see different
	 * settings.
	 */
	private boolean trackLiveNameResolvers(){
		return PeoplePlugin.getDefault().trackLiveNameResolvers();
	}
}
