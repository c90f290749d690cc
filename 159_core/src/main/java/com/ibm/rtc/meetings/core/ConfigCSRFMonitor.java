/*
 * Registers itself with the policy service for one server and user as soon as it is built. When
 * that server's policies arrive, it copies the value of the meeting.csrf.token policy into the
 * HTTP client manager. If the policy query for that server fails, it unregisters itself.
 */
package com.ibm.rtc.meetings.core;

import com.ibm.rtc.meetings.policy.IPolicyListener;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyUtil;
import com.ibm.rtccore.connection.HttpClientManager;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for server policies and passes the CSRF token provided
 * through them to the HttpClientManager.
 *
 */
public class ConfigCSRFMonitor implements IPolicyListener {

	private HttpClientManager clientManager = null;
	private String serverName = null;
	private String userName = null;
	
	private static Logger logger = Logger.getLogger(ConfigCSRFMonitor.class.getName());

	/**
	 * @param clientManager
	 * @param serverName
	 * @param userName
	 */
	public ConfigCSRFMonitor(HttpClientManager clientManager, String serverName, String userName) {
		if(logger.isLoggable(Level.FINE)) logger.fine("Monitoring starting for server URL: " + serverName + " and userName: " + userName);
		this.clientManager = clientManager;
		this.serverName = serverName;
		this.userName = userName;
		startMonitoringConfig();
	}

	private void startMonitoringConfig() {
		// If any argument is null the listener is not registered here, so the monitor stays inert.
		if(clientManager == null || serverName == null || userName == null) return;
		PolicyUtil.getPolicyService().addPolicyListener(serverName, userName, this);
	}


	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.policy.IPolicyListener#policiesAvailable(java.lang.String, java.util.Map)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void policiesAvailable(String policyServerId, Map policies) {
		// The server match here ignores case, while policyQueryFailed compares exactly. The entry
		// under the token key is cast to Policy, so any other value type there throws
		// ClassCastException.
		if(policyServerId.equalsIgnoreCase(serverName))
		{
			if(logger.isLoggable(Level.FINE)) logger.fine("Incoming Policy Received for the server");
			if(policies.containsKey("meeting.csrf.token"))
			{
				if(logger.isLoggable(Level.FINE)) logger.fine("Policy contains a CSRF token, setting it in the HttpClientManager");
				String csrfToken = ((Policy)policies.get("meeting.csrf.token")).getValue();
				clientManager.setConfigCSRFToken(csrfToken);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.policy.IPolicyListener#policyQueryFailed(java.lang.String)
	 */
	@Override
	public void policyQueryFailed(String policyServerId) {
		if(policyServerId.equals(serverName))
		{
			//No point to listen anymore...
			if(logger.isLoggable(Level.FINE)) logger.fine("Policy failed for the server, removing listener");
			// Unregisters with the same server and user pair that was used at registration.
			PolicyUtil.getPolicyService().removePolicyListener(serverName, userName, this);
		}
	}

}
