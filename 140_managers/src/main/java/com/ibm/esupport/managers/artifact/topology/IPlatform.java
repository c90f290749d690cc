package com.ibm.esupport.managers.artifact.topology;

/**
 * The platform of a node, as its agent reports it.
 */
public interface IPlatform {
	/**
	 * @return the operating system code the agent reports, or null when unknown
	 */
	public String getOperatingSystem();
}
