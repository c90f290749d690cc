package com.ibm.esupport.remoteinstall.ui.cas.rollback.tree;

import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.remoteinstall.cas.isa.ISARollbackFromCAS;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;

import java.util.TreeSet;

/**
 * Agent node whose install object is replaced by a rollback object after the base constructor has
 * built the regular one.
 */
public class CASRollbackAgent extends CASAgent {

	/**
	 * Constructor
	 * 
	 * @param agent
	 *            The corresponding Agent
	 * @param commonAgentQueryServiceClient
	 *            My Query Object
	 * @param amClient
	 *            AM Client
	 * @param parent
	 *            My parent
	 * @param caller
	 *            caller
	 */
	public CASRollbackAgent(final AgentBean agent,
			final CommonAgentQueryServiceClient commonAgentQueryServiceClient,
			final AMClient amClient, final TreeSet<CASAgent> parent,
			final ISARemoteSite localISARepository, final String caller) {
		super(agent, commonAgentQueryServiceClient, amClient, parent,
				localISARepository, caller);

		// Replace the actual ISA object for this agent
		final ISARollbackFromCAS isaRollbackFromCAS = new ISARollbackFromCAS(
				agent, commonAgentQueryServiceClient, amClient);

		// Go ahead and put it back in the base class. We need to
		// swap the rollback in so it can be used by these agents.
		setIsaInstall(isaRollbackFromCAS);

		final PreferenceManager preferenceManager = PreferenceManager
				.getInstance();
		// The base constructor set these wait times on the replaced object, so they are set again
		// on the new one. The local repository is not passed on.
		isaRollbackFromCAS.setMaxWaitTime(preferenceManager.getMaxWaitTime());
		isaRollbackFromCAS
				.setWaitTime(preferenceManager.getCheckForRestart());
	}
}
