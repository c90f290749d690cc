// Stand-in for the platform's provisioning service: one request to install, enable, disable or remove a feature.
package com.ibm.rcp.provisioning;

public class ProvisioningRequest {

	String action;

	String id;

	String version;

	String url;

	boolean shared;

	String match;

	String targetSite;

	public void setAction(String action) {
		this.action = action;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setMatch(String match) {
		this.match = match;
	}

	public void setTargetSite(String targetSite) {
		this.targetSite = targetSite;
	}
}
