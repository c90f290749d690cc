/*
 * Tree node for one agent in the uninstall view. It passes all its arguments to CASAgent and then
 * hands an ISAUninstallFromCAS helper to setIsaInstall.
 */
package com.ibm.esupport.remoteinstall.ui.cas.uninstall.tree;

import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.remoteinstall.cas.isa.ISAUninstallFromCAS;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;

import java.util.TreeSet;

/**
 *
 * The <code>UninstallCASAgent</code> class is the agent to be viewed in the agent tree
 * 
 */
public class UninstallCASAgent extends CASAgent{

	public UninstallCASAgent(AgentBean anAgent, CommonAgentQueryServiceClient aQueryService, AMClient aAgentManagerClient, TreeSet<CASAgent> tree, ISARemoteSite aFeatureSite, String tempFolder) {
		super(anAgent, aQueryService, aAgentManagerClient, tree, aFeatureSite, tempFolder);
		// The helper is built after the superclass constructor has run, using only the agent, the
		// query service and the manager client; the feature site and the temp folder go to the
		// superclass alone.
		ISAUninstallFromCAS esiastaddisinstall = new ISAUninstallFromCAS(anAgent, aQueryService, aAgentManagerClient);
		this.setIsaInstall(esiastaddisinstall);
	}
}
