/*
 * Runs as a hidden system job that sends two GET requests through the shared client manager: first
 * the server configuration, then the policy for one user, each passed to its own response handler.
 * Callers either schedule the job or call getPolicyData directly to block.
 */
package com.ibm.rtc.meetings.policy.impl;

import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GetUserPolicyJob extends Job {

	private static final String POLICY_URL_PREFIX = "/stmeetings/policy?userId="; //$NON-NLS-1$
	private static final String CONFIG_URL = "/stmeetings/configuration?format=plain&verbose=true"; //$NON-NLS-1$
	
	protected ResponseHandler responsePolicyHandler = null;
	protected ResponseHandler responseConfigHandler = null;
	protected HttpClientManager clientManager = null;
	protected String userName = null;
	
	public GetUserPolicyJob(ResponseHandler policyHandler, ResponseHandler configHandler, HttpClientManager cmgr, String username) {
		super("GetUserPolicy Job"); //$NON-NLS-1$
		this.setSystem(true);
		responsePolicyHandler = policyHandler;
		responseConfigHandler = configHandler;
		clientManager = cmgr;
		userName = username;
	}

	
	/**
	 * Get the latest policy data.
	 */
	public void getPolicyData() {
		
		// Get the configuration.
		GetMethod config = new GetMethod(clientManager.getFullyQualifiedServerUrl()+CONFIG_URL);
		clientManager.execMethod(config, responseConfigHandler);
		
		// Get user policy.
		String theurl = clientManager.getFullyQualifiedServerUrl()+POLICY_URL_PREFIX+userName;
		try {
			// The false flag marks the text as not yet escaped, so getEscapedURI percent-encodes
			// the user name; for example a space in "a b" becomes "a%20b".
			URI uri = new URI(theurl,false);
			
			// uri escaping
			theurl = uri.getEscapedURI();
	
			GetMethod policy = new GetMethod(theurl);
			clientManager.execMethod(policy, responsePolicyHandler);
		} catch (Throwable t) { 
			t.printStackTrace();
		}
	}

	
	/**
	 * Fire off Job
	 */
	protected IStatus run(IProgressMonitor progress) {
		getPolicyData();
		// Reports OK even when a request failed, because results reach callers only through the
		// handlers.
		return Status.OK_STATUS;
	}
}
