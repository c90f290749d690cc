/*
 * Keeps a single, process-wide registry of policy caches, one per community id, and wires each
 * signed-in community's server attributes into its cache. getPolicyCache creates a cache on
 * demand. When the session is signed in, it also attaches an awareness watch list on the server
 * whose attribute changes flow to handleServerAttributes. On login, if eager loading is enabled,
 * the cache is created and a job queries the user policy five seconds later. On logout, the cache
 * and the watched flag are dropped, so a later getPolicyCache builds both again. The synchronized
 * methods guard the shared map.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.awareness.AttributeListener;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STServer;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Class to manage caches for multiple logins.    
 *
 */
class SametimePolicyCacheMgr {

	private static final Logger logger = Logger.getLogger(SametimePolicyCacheMgr.class.getPackage().getName());
	/**
	 * Created eagerly when the class loads and returned by getInstance.
	 */
	private static SametimePolicyCacheMgr policyCacheMgr = new SametimePolicyCacheMgr();
	private final HashMap<String,SametimePolicyCache> policyCacheMap = new HashMap<String,SametimePolicyCache>();
	/**
	 * Lists the community ids whose server attributes already have a watch list, so that repeated
	 * getPolicyCache calls never attach a second one.
	 */
	private final Vector<String> _attribMonitoredCommunities = new Vector<String>();

    static SametimePolicyCacheMgr getInstance() {
        return policyCacheMgr;
    }
    
	/**
	 * Returns the existing cache or creates one. Watching is attached only when an RtcSession
	 * exists and is signed in. If it is not attached, the id stays off the list and a later call
	 * tries again.
	 */
	synchronized SametimePolicyCache getPolicyCache(Community community) {

		SametimePolicyCache policyCache = policyCacheMap.get(community.getId());
		if (policyCache == null) {
			policyCache = new SametimePolicyCache(community);
			policyCacheMap.put(community.getId(), policyCache);
		}
		if(!_attribMonitoredCommunities.contains(community.getId())) {
			RtcSession rtcSvc = community.getRtcSession();
			if (rtcSvc != null)	{
				if(rtcSvc.isSignedIn())
					initAttributeListener(community, (STSession)rtcSvc.getProtocolSession(), policyCache);
			}
		}
		return policyCache;
	}
	
	/**
	 * Create the policy cache and schedule the user policy query as soon as the community is available
	 * @param event
	 */
	void handleCommunityLoginEvent(CommunityLoginEvent event) {

		// With eager loading off, caches are created only when a policy service asks for one.
		if(!SametimePlugin.getDefault().loadServerAttribsEagerly()) return;
		
		CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
		if(community == null)	return;
		
		RtcSession rtcSvc = community.getRtcSession();
							
		// Non-Sametime protocol sessions are skipped entirely.
		if (rtcSvc != null && rtcSvc.getProtocolSession() instanceof STSession){
			if(logger.isLoggable(Level.FINE))
				logger.fine(LogMessages.info_create_pol_cache);
			getPolicyCache(community);
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.SametimePolicyCacheMgr_1);
			QueryUserPolicyJob queryPolicyJob = new QueryUserPolicyJob(community);
			// Set the job priority
			queryPolicyJob.setPriority(Job.SHORT);
	        queryPolicyJob.setSystem(true);
	        // This is a system job, so it is hidden from progress UI, and it starts 5000 ms later.
	        queryPolicyJob.schedule(5000);
		} 		
	}
	
 	private class QueryUserPolicyJob extends Job{
    	Community community;
        	
		QueryUserPolicyJob(Community comm) {
			super("QueryUserPolicyJob");
			community = comm;
		}

		protected IStatus run(IProgressMonitor monitor) {
			// Goes through the factory's static instance, which may build and initialise the
			// service for this session.
			SametimePolicyService policySvc = (SametimePolicyService)SametimePolicyServiceFactory.getInstance().getPolicyService(community.getRtcSession());
 			if(policySvc!=null)
 				policySvc.queryUserPolicy(true, true);
 			return Status.OK_STATUS;
		}
	}	
	
 	synchronized void handleCommunityLogoutEvent(CommunityLoginEvent event) {
		// A null id is ignored, leaving the map untouched.
		if(event.getCommunityId()==null)
			return;
		Object policyCache = policyCacheMap.remove(event.getCommunityId());
		if(policyCache!=null && logger.isLoggable(Level.FINE))
			logger.fine(LogMessages.info_rmv_pol_cache);
		// Clearing the flag lets the next sign-in attach watching again.
		_attribMonitoredCommunities.remove(event.getCommunityId());
	}
	
	private void initAttributeListener(Community community, STSession stSession, SametimePolicyCache policyCache) {
		AttributeListener attrListener = new AttributeListenerAdapter(policyCache);		
		Login login = ((CommunityService)stSession.getCompApi("com.lotus.sametime.community.STBase")).getLogin();
		STServer server = null;
		// Without a login there is no server to watch, so the id is not recorded and a later
		// getPolicyCache retries.
		if (login != null){
			server = login.getServer();
			AwarenessService awarenessSvc = 
				(AwarenessService)stSession.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
			WatchList watchList = awarenessSvc.createWatchList();
			watchList.addAttrListener(attrListener);
			// Recorded before the server is added, so a re-entrant getPolicyCache call will not
			// start a second watch.
			_attribMonitoredCommunities.add(community.getId());
			// Register the watched server attributes in the attribute filter
			// and watch the server through the watch list.
			awarenessSvc.addToAttrFilter(ServerAttributes.WATCHED_CORE_ATTRIBUTES);
			watchList.addItem(server);
		} else {
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.SametimePolicyCacheMgr_3);
		}	
	}
	
	private class AttributeListenerAdapter implements AttributeListener{
		SametimePolicyCache policyCache;
		
		AttributeListenerAdapter(SametimePolicyCache pCache){
			policyCache = pCache;
		}
		

		public void attrChanged(AttributeEvent evt) {
			STExtendedAttribute attrList[] = evt.getAttributeList();
			// Server attribute changes always ask the cache to send events (true).
			policyCache.handleServerAttributes(attrList, true);
		}

		/**
		 * Removals and content queries are ignored; only changes update the cache.
		 */
		public void attrRemoved(AttributeEvent event) {
			
		}
		public void attrContentQueried(AttributeEvent event) {
			
		}

		public void queryAttrContentFailed(AttributeEvent event) {
			
		}
	}
}
