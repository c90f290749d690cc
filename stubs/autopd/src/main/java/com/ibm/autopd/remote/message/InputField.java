// Stand-in for the AutoPD collector library's messages: written from its callers.
package com.ibm.autopd.remote.message;

import java.util.Properties;

/**
 * One answered field of a response message: its attributes.
 */
public class InputField {

	private final Properties properties;

	public InputField(Properties properties) {
		this.properties = properties;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}
}
