// Stand-in for the common agent services: one bundle installed on an agent.
package com.ibm.tivoli.cas.agent.deployer;

import java.io.Serializable;

public class BundleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String symbolicName;
	private final String name;
	private final String version;
	private final int state;

	public BundleInfo(String symbolicName, String name, String version, int state) {
		this.symbolicName = symbolicName;
		this.name = name;
		this.version = version;
		this.state = state;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public int getState() {
		return state;
	}
}
