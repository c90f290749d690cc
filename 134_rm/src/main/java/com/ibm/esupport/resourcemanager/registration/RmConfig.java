package com.ibm.esupport.resourcemanager.registration;

import com.ibm.esupport.resourcemanager.exceptions.ISAMissingEPPropertiesException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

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

	/**
	 * @return the endpoint properties, read afresh
	 * @throws ISAMissingEPPropertiesException when the file is missing or cannot be read
	 */
	public static Properties getEPProperties() throws ISAMissingEPPropertiesException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(getEPPropertiesFileName())) {
			props.load(in);
		} catch (IOException e) {
			throw new ISAMissingEPPropertiesException(getEPPropertiesFileName(), e);
		}
		return props;
	}
}
