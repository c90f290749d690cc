package com.ibm.esupport.resourcemanager.agents;

/**
 * A bundle installed on a common agent, with its OSGi state (for example 2, installed but not
 * resolved). A bean made without arguments stands for a bundle the agent does not have.
 */
public class SubAgentBundleBean {

	private final String bundleName;
	private final int bundleState;

	public SubAgentBundleBean() {
		this(null, 0);
	}

	public SubAgentBundleBean(String bundleName, int bundleState) {
		this.bundleName = bundleName;
		this.bundleState = bundleState;
	}

	public String getBundleName() {
		return bundleName;
	}

	public int getBundleState() {
		return bundleState;
	}
}
