// Stand-in for the common agent services: the agent's feature service, reached through
// AgentClient.getProxy. Installed features are listed as "id_version:Enabled" or
// "id_version:Disabled".
package com.ibm.tivoli.cas.agent.deployer;

public interface FeatureServiceWsProvider {

	String[] getFeaturesList();

	/** @param options not read by the stand-in agent (callers pass null) */
	void installFeature(String id, String version, String siteURL, Object options) throws FeatureServiceException;

	void updateFeature(String id, String version, String siteURL) throws FeatureServiceException;

	/** @param monitor not sent to the agent (callers pass null) */
	void installAllFeatures(String siteURL, Object monitor) throws FeatureServiceException;

	void uninstallFeature(String id, String version) throws FeatureServiceException;

	void enableFeature(String id, String version) throws FeatureServiceException;

	void disableFeature(String id, String version) throws FeatureServiceException;
}
