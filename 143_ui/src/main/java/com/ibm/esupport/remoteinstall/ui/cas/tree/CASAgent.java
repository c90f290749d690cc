package com.ibm.esupport.remoteinstall.ui.cas.tree;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.remoteinstall.cas.isa.ISAInstallToCAS;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;

import java.util.TreeSet;

/**
 * CASAgent
 * 
 */
public class CASAgent implements Comparable<Object> {

	/** The corresponding Agent */
	private final AgentBean agent;

	/** The selected features set */
	private final TreeSet<IISAFeature> selectedFeatureSet = new TreeSet<IISAFeature>(
			new IISAFeatureComparator());

	/** My Brands List */
	private final TreeSet<CASFeatureBrand> brandsList = new TreeSet<CASFeatureBrand>();

	/** The parent of this node */
	private final TreeSet<CASAgent> parent;

	/** The ISA Install object */
	private InstallToCAS isaInstall = null;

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
	public CASAgent(final AgentBean agent,
			final CommonAgentQueryServiceClient commonAgentQueryServiceClient,
			final AMClient amClient, final TreeSet<CASAgent> parent,
			final ISARemoteSite localISARepository, final String caller) {
		// Every agent starts with an ISAInstallToCAS; subclasses may replace it through
		// setIsaInstall after this constructor returns.
		this.agent = agent;
		this.parent = parent;

		// True only when caller is exactly this action class name; any other caller, including
		// null, builds a non-install object.
		boolean installAction = false;

		// If we have the correct classname, this is an install action
		if ("com.ibm.esupport.remoteinstall.ui.actions.CASUpdate".equals(caller) == true) {
			installAction = true;
		}

		final ISAInstallToCAS isaInstallToCAS = new ISAInstallToCAS(agent,
				commonAgentQueryServiceClient, amClient, installAction);
		this.isaInstall = isaInstallToCAS;

		final PreferenceManager preferenceManager = PreferenceManager
				.getInstance();

		isaInstallToCAS.setLocalISARepository(localISARepository);
		// Wait times are read from the shared preferences when the agent is built.
		isaInstallToCAS.setMaxWaitTime(preferenceManager.getMaxWaitTime());
		isaInstallToCAS.setWaitTime(preferenceManager.getCheckForRestart());
	}

	/**
	 * Object methods
	 */

	public int compareTo(final Object object) {
		// Orders by agent label only, so two agents with the same label count as one in a TreeSet
		// such as the parent set. A non-CASAgent argument throws ClassCastException.
		final CASAgent CASAgent = (CASAgent) object;
		return this.getAgent().getAgentLabel()
				.compareTo(CASAgent.getAgent().getAgentLabel());
	}

	/**
	 * @return the agent
	 */
	public AgentBean getAgent() {
		return agent;
	}

	@Override
	public int hashCode() {
		// The hash depends only on the agent label, as equals does; a null bean gives 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((agent == null) ? 0 : agent.getAgentLabel().hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object)
			return true;

		if (object == null)
			return false;

		if (this.getClass() != object.getClass())
			return false;

		final CASAgent other = (CASAgent) object;
		if (agent == null) {
			if (other.agent != null)
				return false;
		} else {
			// Compare by agent label
			if (!agent.getAgentLabel().equals(other.agent.getAgentLabel())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Get the isaInstallToCAS
	 */
	public InstallToCAS getIsaInstall() {
		return isaInstall;
	}

	/**
	 * Set the isa Install
	 */
	protected void setIsaInstall(final InstallToCAS isaInstall) {
		// Protected so that subclasses can swap the install object, as CASRollbackAgent does.
		this.isaInstall = isaInstall;
	}

	/**
	 * Get our brand list
	 */
	public TreeSet<CASFeatureBrand> getBrandsList() {
		// Returns the live set; the content provider copies it to build an agent's children.
		return brandsList;
	}

	/**
	 * Get our parent
	 */
	public TreeSet<CASAgent> getParent() {
		return parent;
	}

	/**
	 * @return the selectedFeatureSet
	 */
	public TreeSet<IISAFeature> getSelectedFeatureSet() {
		return selectedFeatureSet;
	}

}
