/*
 * Mutable holder for one deployable bundle: its name, jar location, deployment type and version.
 * The registry builds these from bundle or required-bundle XML elements.
 */
package com.ibm.esupport.autopd.core.products;

public class ProductDeploymentInfo {
	private String jarLocation;
	private String bundleName;
	private String deploymentType;
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The parameters come in a different order from the fields: the bundle name comes first, then
	 * the jar location. Callers must pass them in that order.
	 */
	public ProductDeploymentInfo(String bundleName, String jarLocation, String deploymentType, String version) {
		super();
		this.jarLocation = jarLocation;
		this.bundleName = bundleName;
		this.deploymentType = deploymentType;
		this.version = version;
	}
	
	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	public String getJarLocation() {
		return jarLocation;
	}

	public void setJarLocation(String jarLocation) {
		this.jarLocation = jarLocation;
	}

	public String getDeploymentType() {
		return deploymentType;
	}

	public void setDeploymentType(String deploymentType) {
		this.deploymentType = deploymentType;
	}
	
	/**
	 * Builds a multi-line description of the bundle name, jar location (labelled jarName) and
	 * type. Version is not included.
	 */
	public String toString() {
		StringBuilder output = new StringBuilder();

		output.append("ProductDeploymentInfo:\n");
		output.append("bundleName: ");
		output.append(bundleName);
		output.append("\n");
		output.append("jarName: ");
		output.append(jarLocation);
		output.append("\n");
		output.append("type: ");
		output.append(deploymentType);
		output.append("\n");

		return output.toString();
	}
	
	public static void main(String[] args){

	}
}
