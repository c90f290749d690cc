/*
 * Runs as an Eclipse job that refreshes policies for one community while it is logged in. Each run
 * fetches the community's SametimePolicyCache from SametimePolicyCacheMgr and lets it check for an
 * old server. It then copies the cache's policy map into the shared PolicyCache under the id of
 * the community found through the session's "rtcsession" property, and reschedules itself.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**  
 * Polls periodically to update the policy cache. Calls handleOldServer on 
 * SametimePolicyCache to check for old ST servers.
 */

public class OldServerPolicyJob extends Job{

	private static final Logger _logger = Logger.getLogger
		(OldServerPolicyJob.class.getPackage().getName());
	private SametimePolicyCache m_polCache;
	private final boolean m_sendPolicyEvent;
	private final Community m_community;
	private final long _serverAttrTimeInterval;
	
	public OldServerPolicyJob(String name, Community com, boolean sendPolEvent){
		super(name);
		m_community = com;
		m_sendPolicyEvent = sendPolEvent;
		
		// The interval is in milliseconds, as the log below shows: 900000 is logged as 15 minutes,
		// and the long division truncates, so 90000 is logged as 1.
		_serverAttrTimeInterval = 
			SametimePlugin.getDefault().getOldServerTimeInterval();
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, 
					"Old server policy listener job will run every " + _serverAttrTimeInterval/(60 * 1000) + " minutes");
		}
	}
	
	@Override
	protected IStatus run(IProgressMonitor arg0) {
		// If the community is null or logged out, no cache is found, or the session has no
		// "rtcsession" property, the job returns without rescheduling, so polling stops.
		if( (m_community != null) && (m_community.isLoggedIn()) ) {
			m_polCache = 
				SametimePolicyCacheMgr.getInstance().getPolicyCache(m_community);
			if(m_polCache != null){
				m_polCache.handleOldServer(m_sendPolicyEvent);
				
				if(getRtcSession(m_polCache) != null) {
					CommunityInternal community =
						CommunityUtil.getCommunityByRtcSession(
								getRtcSession(m_polCache));
					PolicyCache cache = PolicyCache.getInstance();
					//cache is updated if the community is found.
					if(community != null) {
						cache.addPolicyMap(community.getId(), 
								(Hashtable)m_polCache.getPolicyMap());
					}
					// Runs again after the interval logged in the
					// constructor.
					schedule(_serverAttrTimeInterval);
				}
			}
		}
		return Status.OK_STATUS;
	}
	
	private RtcSession getRtcSession(SametimePolicyCache polCache){
		return (RtcSession)polCache.getSession().getSessionProperty("rtcsession");
	}
}
