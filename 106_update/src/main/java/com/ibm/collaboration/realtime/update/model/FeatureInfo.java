/*
 * Holds what is known about one feature for plug-in management: its identity, display text, size,
 * source site and two flags, each kept in a plain field with a getter and a setter. Nothing is
 * checked or derived on set, so any field may stay null, or false for the flags, until a caller
 * fills it.
 */
package com.ibm.collaboration.realtime.update.model;

/**
 * Describes a feature, installed or offered by an update site, for the plug-in management service.
 */
public class FeatureInfo {

	private String featureId;
	private String name;
	private String version;
	private String description;
	private String licenseText;
	private String size;
	private String updateSiteUrl;
	/**
	 * Kept as free text; no status values are defined or checked here.
	 */
	private String installStatus;
	/**
	 * Both flags start false until a setter is called.
	 */
	private boolean enabled;
	private boolean featureCanBeInstalled;

	public String getFeatureId() {
		return featureId;
	}

	public void setFeatureId(String featureId) {
		this.featureId = featureId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLicenseText() {
		return licenseText;
	}

	public void setLicenseText(String licenseText) {
		this.licenseText = licenseText;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUpdateSiteUrl() {
		return updateSiteUrl;
	}

	public void setUpdateSiteUrl(String updateSiteUrl) {
		this.updateSiteUrl = updateSiteUrl;
	}

	public String getInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(String installStatus) {
		this.installStatus = installStatus;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Unlike isEnabled, this getter has no is prefix, so callers use featureCanBeInstalled().
	 */
	public boolean featureCanBeInstalled() {
		return featureCanBeInstalled;
	}

	public void setFeatureCanBeInstalled(boolean featureCanBeInstalled) {
		this.featureCanBeInstalled = featureCanBeInstalled;
	}

	/**
	 * Joins id and version with an underscore: id a.b and version 1.0.0 give a.b_1.0.0; unset
	 * fields print as null, giving null_null.
	 */
	public String toString() {
		return featureId + "_" + version; //$NON-NLS-1$
	}
}
