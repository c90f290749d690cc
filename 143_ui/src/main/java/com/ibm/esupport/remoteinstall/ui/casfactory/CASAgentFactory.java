/*
 * Builds the tree agent for one of four action ids. Install and update get a plain CASAgent, while
 * uninstall and rollback get their own subclasses. Each agent receives the agent bean, the
 * caller's agent set, the remote site, the id and two static CAS clients. The clients are set up
 * on the first call that finds the query client null, using the endpoint properties file named by
 * RmConfig. If setup throws, the error is only logged and the next call tries again.
 */
package com.ibm.esupport.remoteinstall.ui.casfactory;

import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.remoteinstall.ui.cas.rollback.tree.CASRollbackAgent;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.uninstall.tree.UninstallCASAgent;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.config.ConfigurationException;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.manager.AMClientFactory;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;

import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A factory for creating CASAgent objects.
 */
public class CASAgentFactory {

	/**
	 * Action ids compared with the id argument; CASRunnableFactory and CASWizardFactory test the
	 * same strings as literals.
	 */
	private static final String CASROLLBACK_CLASS_NAME = "com.ibm.esupport.remoteinstall.ui.actions.CASRollback";
	private static final String CASUNINSTALL_CLASS_NAME = "com.ibm.esupport.remoteinstall.ui.actions.CASUnInstall";
	private static final String CASUPDATE_CLASS_NAME = "com.ibm.esupport.remoteinstall.ui.actions.CASUpdate";
	private static final String CASINSTALL_CLASS_NAME = "com.ibm.esupport.remoteinstall.ui.actions.CASInstall";

	/** The class name. */
	private static final String className = CASAgentFactory.class.getName();

	/** The logger. */
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Static and shared by every agent this factory builds; it stays null until client setup
	 * succeeds.
	 */
	private static CommonAgentQueryServiceClient queryClient;

	private static AMClient amClient;
	
	public static CASAgent createCASAgent(String id,
			AgentBean agent,
			TreeSet<CASAgent> cASAgents, ISARemoteSite emfRemoteSite) {
		
		CASAgent casAgent = null;
		
		// the agent manager client is created lazily and shared by all agents
		if (queryClient == null){
			// init runs before the query client is requested; any failure leaves queryClient null,
			// so agents created during that call receive null.
			try {
				amClient = AMClientFactory.getAMClient(RmConfig.getEPPropertiesFileName());
				amClient.init();
				queryClient = amClient.getCommonAgentQueryServiceClient(); 
			} catch (CommunicationException ce) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", ce);
				}
			} catch (ConfigurationException ce) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, ce.getMessage(), ce);
				}
			} catch (RepositoryException ce) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, ce.getMessage(), ce);
				}
			}
		}
		
		// The id is passed through to every agent, so one CASAgent class serves both install and
		// update.
		if (CASINSTALL_CLASS_NAME.equals(id)) {
			casAgent = new CASAgent(agent, queryClient, amClient, cASAgents, emfRemoteSite,id);
		} else if (CASUPDATE_CLASS_NAME.equals(id)) {
			casAgent = new CASAgent(agent, queryClient, amClient, cASAgents,emfRemoteSite,id);
		} else if (CASUNINSTALL_CLASS_NAME.equals(id)) {
			casAgent = new UninstallCASAgent(agent, queryClient, amClient,cASAgents,emfRemoteSite,id);
		} else if (CASROLLBACK_CLASS_NAME.equals(id)) {
			casAgent = new CASRollbackAgent(agent, queryClient, amClient,cASAgents,emfRemoteSite,id);
		}
		else {
			// An unknown id is logged and null is returned, so callers must check the result.
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Invalid id for agent factory ", id);
			}
		}
		
		return casAgent;
	}}
