/*
 * Carries the settings for one feature removal: the feature by id and version or as an IFeature
 * object, the configured site, a match rule, and flags for forcing and for disabling only. It has
 * no logic of its own. Each value is stored and returned as given, and only the match rule starts
 * with a value other than null or false.
 */
package com.ibm.collaboration.realtime.update.model;

import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;

public class RemoveFeatureOp {
	
	/**
	 * Names of version match rules. matchType starts as RULE_PERFECT, but setMatchType stores any
	 * string without checking it against these.
	 */
	public static final String RULE_PERFECT = "perfect"; //$NON-NLS-1$
	public static final String RULE_EQUIVALENT = "equivalent"; //$NON-NLS-1$
	public static final String RULE_COMPATIBLE = "compatible"; //$NON-NLS-1$
	public static final String RULE_GREATER_OR_EQUAL = "greaterOrEqual"; //$NON-NLS-1$
	
	private String featureId;
	private String featureVersion;
	private boolean force;
	private boolean disableOnly;
	private String matchType = RULE_PERFECT;
	private IFeature feature;
	private IConfiguredSite configSite;
	
	
	public String getFeatureId() {
		return featureId;
	}
	
	public void setFeatureId(String id) {
		featureId = id;
	}
	
	public String getFeatureVersion() {
		return featureVersion;
	}
	
	public void setFeatureVersion(String version) {
		featureVersion = version;
	}
	
	public boolean force() {
		return force;
	}
	
	public void setForce(boolean force) {
		this.force = force;
	}
	
	public boolean disableOnly() {
		return disableOnly;
	}
	
	public void setDisableOnly(boolean disable) {
		disableOnly = disable;
	}

	public IFeature getFeature() {
		return feature;
	}

	public void setFeature(IFeature feature) {
		this.feature = feature;
	}

	public String getMatchType() {
		return matchType;
	}

	public void setMatchType(String matchType) {
		this.matchType = matchType;
	}

	public IConfiguredSite getConfiguredSite() {
		return configSite;
	}
	
	public void setConfiguredSite(IConfiguredSite configSite) {
		this.configSite = configSite;
	}

}
