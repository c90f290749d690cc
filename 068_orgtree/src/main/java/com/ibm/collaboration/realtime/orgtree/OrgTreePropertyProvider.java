package com.ibm.collaboration.realtime.orgtree;

/**
 * Where the org tree settings come from: a properties file, or the client's preferences.
 */
public interface OrgTreePropertyProvider {

	/** @return the setting, or null when it is not set */
	public String getProperty(String propName);
}
