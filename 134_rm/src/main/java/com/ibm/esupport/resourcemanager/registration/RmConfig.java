package com.ibm.esupport.resourcemanager.registration;

import java.io.File;

/**
 * Where the resource manager keeps its endpoint properties: the agent manager's address and the
 * agents registered with it.
 */
public class RmConfig {

	/** System property that names the endpoint properties file. */
	public static final String EP_PROPERTIES = "com.ibm.esupport.resourcemanager.endpoint"; //$NON-NLS-1$

	private RmConfig() {
	}

	public static String getEPPropertiesFileName() {
		String name = System.getProperty(EP_PROPERTIES);
		if (name == null || name.length() == 0) {
			name = System.getProperty("user.home") + File.separator + ".isa" + File.separator + "endpoint.properties"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return name;
	}
}
