/*
 * Listens for community events and keeps each logged-in community's login token refreshed through
 * Eclipse jobs. A login event records the Sametime user ID for SAML communities and, when the
 * refresh-interval preference is positive, schedules a RefreshLoginTokenJob 50 ms later; the job
 * asks a still-logged-in community to generate a token asynchronously. Lifecycle events of type 5
 * or 6 store the token or log the failure, then reschedule one interval later, and logout cancels
 * the job. Jobs are looked up by family and matched to their community by identity, so a pending
 * job is cancelled and rescheduled rather than duplicated.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class CommunityAdapter implements CommunityListener {

	private static final Logger logger = Logger
	.getLogger(CommunityAdapter.class.getName());

	public CommunityAdapter() {
	}

	/**
	 * Only the logged-in and logged-out types are acted on; any other login event type is ignored.
	 * The community is looked up from the event's ID.
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		CommunityInternal commInternal = null;
		switch (event.getType()) {
		case CommunityLoginEvent.TYPE_LOGGED_IN: // login response
			handleCommunityLoginEvent(CommunityUtil
			          .getCommunity(event.getCommunityId()));
			break;
		case CommunityLoginEvent.TYPE_LOGGED_OUT: // logout
			handleCommunityLogoutEvent(CommunityUtil
					.getCommunity(event.getCommunityId()));
			break;
		}
	}

	/**
	 * The user ID comes from the Sametime community component's login on the protocol session; a
	 * missing session or one that is not an STSession leaves the config unchanged. The token job
	 * then runs after only 50 ms, so a token is fetched soon after login rather than a full
	 * interval later.
	 */
	private void handleCommunityLoginEvent(CommunityInternal commInternal) {
	  // Set the value of sametime ID using the info we get from the login response
		if (CommunityUtil.isSAMLCommunity(commInternal)) {
			RtcSession rtcSession = commInternal.getRtcSession();
			if (rtcSession != null) {
				if (rtcSession.getProtocolSession() instanceof STSession) {
					CommunityService communityService = (CommunityService) ((STSession) rtcSession
							.getProtocolSession()).getCompApi("com.lotus.sametime.community.STBase");
					String userID = communityService.getLogin().getMyUserInstance().getId().getId();
					commInternal.getConfig().setSametimeID(userID);
				}
			}
		}
		if (shouldRunRefreshLoginTokenJob(commInternal))
			scheduleRefreshLoginTokenJob(commInternal, getInitialTokenRetrievalDelay());
	}
	
	/**
	 * Passes createNew false so logout never creates a job; the lookup already cancels any job it
	 * finds, so this cancel repeats it.
	 */
	private void handleCommunityLogoutEvent(CommunityInternal commInternal) {
		RefreshLoginTokenJob refreshLoginTokenJob = getRefreshLoginTokenJob(
				commInternal, false);
		if (refreshLoginTokenJob != null) {
			refreshLoginTokenJob.cancel();
		}

	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		CommunityInternal ci = (CommunityInternal) event.getCommunity();
		if (5 == event
				.getType()) { // token retrieved
			String token = event.getLoginToken();
			String type = event.getLoginTokenType();
			if (logger.isLoggable(Level.FINE)) {
				String msg = NLS.bind(LogMessages.newTokenGenerated,
						type, token);
				logger.fine(msg);
			}
			ci.getConfig().setLoginToken(token);
			ci.getConfig().setLoginTokenType(type);

			// schedule a new job to run after the refresh interval
			scheduleRefreshLoginTokenJob(ci);
		} else if (6 == event
				.getType()) { // token retrieval failed
			logger.fine(LogMessages.tokenGeneratedFailed);
			// schedule a new job to run after the refresh interval
			scheduleRefreshLoginTokenJob(ci);
		}
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}

	/**
	 * Depends only on the preference, not on the community; an interval of zero or less disables
	 * refreshing and is logged at FINER.
	 */
	private boolean shouldRunRefreshLoginTokenJob(CommunityInternal commInternal) {
		boolean schedule = false;
		long refreshLoginTokenInterval = getRefreshLoginTokenInterval();

		// Only load the Job if the refreshLoginTokenInterval is set to
		// greater
		// than zero
		if (refreshLoginTokenInterval > 0) {
			schedule = true;
		}
		if (!schedule) {
			logger.finer(LogMessages.skippingRefreshTokenJob);
		}
		return schedule;

	}

	synchronized private void scheduleRefreshLoginTokenJob(
			CommunityInternal commInternal) {
		long refreshLoginTokenInterval = getRefreshLoginTokenInterval();
		scheduleRefreshLoginTokenJob(commInternal, refreshLoginTokenInterval);
	}

	/**
	 * Synchronized on the adapter, so concurrent calls on this adapter cannot both find no job and
	 * each create one for the same community. The delay passed in may differ from the preference,
	 * but the go/no-go check still reads the preference.
	 */
	synchronized private void scheduleRefreshLoginTokenJob(
			CommunityInternal commInternal, long refreshLoginTokenInterval) {
		if (shouldRunRefreshLoginTokenJob(commInternal)) {
			RefreshLoginTokenJob job = getRefreshLoginTokenJob(commInternal,
					true);
			job.schedule(refreshLoginTokenInterval);
		}
	}
	
	private RefreshLoginTokenJob getRefreshLoginTokenJob(CommunityInternal commInternal, boolean createNew) {
      RefreshLoginTokenJob job = null;
      // find returns the family's waiting, sleeping or running jobs; because belongsTo accepts any
      // CommunityAdapter, jobs of other adapter instances appear too, and the identity check on
      // comm picks this community's job. A found job is cancelled before being returned, whatever
      // createNew is.
      for(Job j:Job.getJobManager().find(this)) {
      	if(j instanceof RefreshLoginTokenJob) {
      		RefreshLoginTokenJob rltj = (RefreshLoginTokenJob)j;
      		if(rltj.comm == commInternal) {
      			rltj.cancel();
      			job = rltj;
      			break;
      		}
      	}
      }
      if (job == null && createNew)
      	job = new RefreshLoginTokenJob(commInternal);
      return job;
    }
	
	/**
	 * Read from the community plug-in's preferences, falling back to 6600000 ms (110 minutes) when
	 * unset; the value goes straight to Job.schedule as milliseconds.
	 */
	private long getRefreshLoginTokenInterval() {
		long refreshLoginTokenInterval = Platform.getPreferencesService()
		.getLong("com.ibm.collaboration.realtime.community", "loginTokenRefreshInterval",
							6600000L, null);
		return refreshLoginTokenInterval;
	}

	private static long getInitialTokenRetrievalDelay() {
		return 50; // Hardcoded value of 50ms as the initial delay in fetching a token.
	}

	private class RefreshLoginTokenJob extends Job {

		CommunityInternal comm;

		RefreshLoginTokenJob(CommunityInternal comm) {
			super("RefreshLoginTokenJob");
			this.comm = comm;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// The job only starts an asynchronous request and always returns OK; if the community
			// is no longer logged in it does nothing and nothing here reschedules it.
			if (comm.isLoggedIn()) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.fetchingNewToken);
				}
				comm.generateLoginTokenAsync();
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.notFetchingNewTokenNotLoggedIn);
				}
			}

			return Status.OK_STATUS;
		}
		
		@Override
		public boolean belongsTo(Object family) {
			// Allow jobs to be stored and queried by the Community Adapter
			if(family instanceof CommunityAdapter)
				return true;
			else
				return false;
		}
	}
}
