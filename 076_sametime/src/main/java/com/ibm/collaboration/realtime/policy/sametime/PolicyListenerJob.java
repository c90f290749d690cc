/*
 * Runs a self-rescheduling background job that asks the Sametime policy service for all policies
 * and passes each result to the community's policy cache. The job is also registered as a policy
 * listener, so query results come back through policyQueried and policyQueryFailed. The
 * constructor only registers the job with the community; the caller must schedule it. Every run
 * queues the next one, first after an optional delay set in preferences and then at the fixed
 * interval. A logout of its own community detaches the job and cancels it.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.lotus.sametime.policy.PolicyEvent;
import com.lotus.sametime.policy.PolicyListener;
import com.lotus.sametime.policy.PolicyService;
import com.lotus.sametime.policy.PolicyValue;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class PolicyListenerJob extends Job 
	implements PolicyListener, CommunityListener {
	/**
	 * Receives every successful query result through handleUserPolicyAttributes.
	 */
	private final SametimePolicyCache _policyCache;
	private final PolicyService _policySvc;
	/**
	 * Holds the most recent query result; it is null until the first policyQueried callback
	 * arrives.
	 */
	private PolicyValue[] _policies;
	/**
	 * Interval in milliseconds, read once at construction; for example, 900000 is logged as 15
	 * minutes.
	 */
	private final long _policyTimeInterval;
	/**
	 * Fixed at construction and passed unchanged to the cache with every result.
	 */
	private final boolean _sendPolicyEvent;
	
	private static final Logger _logger = Logger.getLogger(PolicyListenerJob.class.getPackage().getName());

	public PolicyListenerJob(String name, SametimePolicyCache policyCache, PolicyService policySvc, boolean sendPolicyEvent) {
		super(name);
		if (_logger.isLoggable(Level.FINE))
			_logger.log(Level.FINE,"Policy listener job started for community "+ policyCache.getCommunity().getHost());
		_policyCache = policyCache;
		_policySvc = policySvc;
		_sendPolicyEvent = sendPolicyEvent;
		_policyTimeInterval = SametimePlugin.getDefault().getPolicyTimeInterval();
		
		if (_logger.isLoggable(Level.FINE))
		_logger.log(Level.FINE,"Policy listener job will run every " + (_policyTimeInterval / (60*1000)) + " minutes");
		
		// Registers for community events so that a logout can stop the rescheduling loop.
		policyCache.getCommunity().addListener(this);
	}

	protected IStatus run(final IProgressMonitor monitor) {
		// Results are not returned here; they reach policyQueried or policyQueryFailed on this
		// listener.
		_policySvc.queryAll();
		// A cancelled run returns without rescheduling, which ends the cycle.
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;
		
		// The preference delay applies only to the gap after the first run, and the default of -1
		// falls back to the interval; for example, a delay of 30000 makes the second run start 30
		// seconds later, with the fixed interval after that.
		if(_firstRun) {
			// Optional delay before the second query, read from the preferences
			long policyTimeDelay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.policy.sametime","postLoginPolicyRefreshDelay",-1,null);
			if(policyTimeDelay > 0) schedule(policyTimeDelay); else schedule(_policyTimeInterval);
			_firstRun = false;
		} else
			schedule(_policyTimeInterval);
		
		return Status.OK_STATUS;
	}
	/**
	 * Declared after run but read by it; it starts true and is cleared after the first run.
	 */
	private boolean _firstRun = true;

	public void policyQueried(PolicyEvent event) {
		if (_logger.isLoggable(Level.FINE))
			_logger.log(Level.FINE, LogMessages.SametimePolicyService_3);
		PolicyValue policyVal[] = event.getQueryResult();
		// Keeps the latest result so that getUserPolicies can return it.
		_policies = event.getQueryResult();
		_policyCache.handleUserPolicyAttributes(policyVal, _sendPolicyEvent);
	}

	public void policyQueryFailed(PolicyEvent event) {
		if (_logger.isLoggable(Level.WARNING)) {
			// The reason code is logged in hexadecimal, and nothing is retried here; the next
			// scheduled run queries again.
			String msg = NLS.bind(LogMessages.err_pol_query_failed,Integer.toHexString(event.getReason()));
			_logger.log(Level.WARNING, msg);
		}	
	}

	public void serviceAvailable(PolicyEvent event) {
		
	}

	public void serviceUnavailable(PolicyEvent event) {
		
	}
	
	/**
	 * Returns null when no query has succeeded yet.
	 */
	public PolicyValue[] getUserPolicies() {
		return _policies;
	}

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// type 2: logout
		if(event.getType() == CommunityLoginEvent.TYPE_LOGGED_OUT &&
			 event.getCommunityId().equals(_policyCache.getCommunity().getId())) {
				// Removes the listener before cancelling, so that no further community events
				// reach a job that is stopping; logouts of other communities are ignored.
				_policyCache.getCommunity().removeListener(this);
				cancel();
		}
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		
	}
}
