package com.ibm.collaboration.realtime.installhandler.util;

/**
 * One feature entry of the provisioning manifest (install.xml): the feature id and version, the
 * install feature group it belongs to, whether it is shared, and whether it is to be installed or
 * uninstalled.
 */
public class FeatureRequirement {

	private String installFeatureId;
	private String id;
	private String version;
	private String action;
	private String shared;

	public String getInstallFeatureId() {
		return installFeatureId;
	}

	public void setInstallFeatureId(String installFeatureId) {
		this.installFeatureId = installFeatureId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getShared() {
		return shared;
	}

	public void setShared(String shared) {
		this.shared = shared;
	}
}
