/*
 * Provides the Sametime implementation of IPolicyService for one community, backed by that
 * community's shared policy cache. The constructor stores the default policies in the cache, and
 * init must run once a signed-in session exists, before queryUserPolicy does anything. init reads
 * the server version, obtains the native policy component for servers that are not older, and
 * attaches an adapter that queries all policies whenever the component becomes available.
 * queryUserPolicy picks the query path from the version: servers below 7501 get a one-shot
 * OldServerPolicyJob, others a single reused PolicyListenerJob. A version that stays unknown
 * disables querying.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.policy.IPolicyService;
import com.ibm.collaboration.realtime.policy.IPolicyServiceListener;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.policy.PolicyEvent;
import com.lotus.sametime.policy.PolicyListener;
import com.lotus.sametime.policy.PolicyService;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Sametime specific policy service
 */
public class SametimePolicyService implements IPolicyService {
    private static final Logger s_logger =
        Logger.getLogger(SametimePolicyService.class.getPackage().getName());

    private final Community m_community;
    private PolicyService m_policySvc;
    /**
     * Stays -1 if init found no login, and in that case queryUserPolicy returns early.
     */
    private int m_serverVersion = SERVER_VERSION_UNKNOWN;
    private static final int SERVER_VERSION_UNKNOWN = -1;
    /**
     * Versions are compared against this threshold using the low 16 bits from getServerVersion.
     */
    private static final int SAMETIME_75_SERVER = 7501;
    
    /**
     * Compares listeners by identity, so adding an equal but distinct listener still creates a
     * separate entry.
     */
    private final ListenerList m_listeners = new ListenerList(ListenerList.IDENTITY);
    private final SametimePolicyCache m_policyCache;
    private boolean m_isInitialized = false;
    /**
     * Created on the first query against a newer server and reused for every later query.
     */
    private PolicyListenerJob _policyListenerJob;
    
    public SametimePolicyService(Community communityProxy, List<Policy> listDefaultPolicies) {
        m_community = communityProxy;
        m_policyCache = SametimePolicyCacheMgr.getInstance().getPolicyCache(m_community);
        m_policyCache.storeDefaultPolicies(listDefaultPolicies);
    }

    /**
     * To be called when a session is available. This will occur when user has signed in 
     * or at start of a factory load.
     * 
     */
    protected synchronized void init(){
    	
    	// Repeated calls after the first do nothing.
    	if(m_isInitialized) return;
    	
    	// Assumes an RtcSession whose protocol session is an STSession.
    	STSession session = (STSession) m_community.getRtcSession().getProtocolSession();
    	
    	Login login = ((CommunityService)session.getCompApi("com.lotus.sametime.community.STBase")).getLogin();
    	// The version must be known before getPolicyService, which depends on it.
    	m_serverVersion = getServerVersion(login);
    	
    	m_policySvc = getPolicyService(session);
		if(m_policySvc != null) {
			PolicyServiceAvailabilityAdapter adapter = new PolicyServiceAvailabilityAdapter();
			m_policySvc.addPolicyListener(adapter);
		}
    	
    	// Notify cache of a 7.5 server
    	if (m_serverVersion == SAMETIME_75_SERVER)
    		m_policyCache.handle75Server(true);
    	m_isInitialized = true;
    }

    /**
     * Return the low 16 bits of the Sametime server version.
     */
    private int getServerVersion(Login login) {
    	
    	// The value -1 fits in a short and widens back to SERVER_VERSION_UNKNOWN on return.
    	short version = SERVER_VERSION_UNKNOWN;
    	
    	if (login != null) {
    		int ver = login.getServerVersion();
    		// For example, ver = 0x00051D4D gives major 5 and version 0x1D4D = 7501. A low half
    		// above 0x7FFF turns negative after the cast, which counts as older than 7501.
    		short major = (short) (ver >> 16);
    		version = (short) (ver & 0xFFFF);
    		if (s_logger.isLoggable(Level.FINE)) {
	    		String msg = NLS.bind(LogMessages.info_st_server_version, Integer.toString(major), Integer.toString(version));
	    		s_logger.log(Level.FINE, msg);
    		}
    	} else {
    		if (s_logger.isLoggable(Level.FINE))
    			s_logger.log(Level.FINE, LogMessages.SametimePolicyService_1);
    	}
    	return version;	
    }

	public void queryUserPolicy() {}

    protected void queryUserPolicy(final boolean sendPolicyEvent, boolean sendKeyAvailEvent) {
    	
        // No query runs until the community is logged in and init has completed.
        if ((m_community == null) || !m_community.isLoggedIn() || !m_isInitialized ) return;

        if (m_serverVersion == SERVER_VERSION_UNKNOWN) return;

        // Older servers use a separate job, started 5000 ms later as a hidden system job.
        if (m_serverVersion != SERVER_VERSION_UNKNOWN && 
        	m_serverVersion < SAMETIME_75_SERVER) {
        	OldServerPolicyJob oldSvrPolicyJob = new OldServerPolicyJob("OldServerPolicyJob", m_community, sendPolicyEvent);
        	if (s_logger.isLoggable(Level.FINE)) {
        		String msg = LogMessages.SametimePolicyService_2;
        		s_logger.log(Level.FINE, msg);
        	}
        	oldSvrPolicyJob.setPriority(Job.SHORT);
	        oldSvrPolicyJob.setSystem(true);
            oldSvrPolicyJob.schedule(5000);
        } else {
        	if(_policyListenerJob == null) {
        		// The sendPolicyEvent value from the first call is fixed into the job; later calls
        		// reuse that job with its original flag.
        		_policyListenerJob = new PolicyListenerJob("PolicyListenerJob", m_policyCache, m_policySvc, sendPolicyEvent);
        	}
        	_policyListenerJob.setPriority(Job.SHORT);
        	_policyListenerJob.setSystem(true);
        	_policyListenerJob.schedule();
            if(m_policySvc != null) {
            	// Registering the job as a listener is what routes query results into
            	// policyQueried and from there into the cache.
            	m_policySvc.addPolicyListener(_policyListenerJob);
        	}
        }
    }

	public void addPolicyServiceListener(IPolicyServiceListener listener) {
		if (m_listeners != null && listener != null)
			m_listeners.add(listener);
	}

	public void removePolicyServiceListener(IPolicyServiceListener listener) {
		if (m_listeners != null)
			m_listeners.remove(listener);
	}

	/**
	 * Reacts only to availability changes. serviceAvailable triggers queryAll, whose results go to
	 * any registered PolicyListenerJob.
	 */
	private class PolicyServiceAvailabilityAdapter implements PolicyListener {

		public void policyQueried(PolicyEvent event) {}

		public void policyQueryFailed(PolicyEvent event) {}

		public void serviceAvailable(PolicyEvent event) {
			if (s_logger.isLoggable(Level.FINE))
				s_logger.log(Level.FINE, LogMessages.SametimePolicyService_4);
			m_policySvc.queryAll();
		}

		public void serviceUnavailable(PolicyEvent event) {
			if(s_logger.isLoggable(Level.WARNING))
				s_logger.warning(LogMessages.warn_polsvc_notavail);
		}
	}
	
	/**
	 * Returns null for known older servers; an unknown version falls through and still loads the
	 * component.
	 */
	private PolicyService getPolicyService(STSession session){
		PolicyService policySvc = null;
		
		if (m_serverVersion != SERVER_VERSION_UNKNOWN && 
	    	m_serverVersion < SAMETIME_75_SERVER) {
	        return null;
	    }

        	policySvc = (PolicyService) session.getCompApi("com.lotus.sametime.policy.PolicyComp");
        	if (policySvc == null) {
    			// If the component is not yet loaded, it is loaded on demand and the lookup is
    			// retried once.
    			session.loadComponents(new String[] { "com.lotus.sametime.policy.PolicyComp" });
    			policySvc = (PolicyService) session.getCompApi("com.lotus.sametime.policy.PolicyComp");
        	}
        	return policySvc;
	}
}
