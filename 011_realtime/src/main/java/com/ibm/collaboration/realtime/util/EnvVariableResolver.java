package com.ibm.collaboration.realtime.util;

/**
 * Resolves a variable written as ${NAME} (or plain NAME) in a configured path: the system
 * environment first, then the Java system properties (such as user.home).
 */
public class EnvVariableResolver {

	/**
	 * @param variable the variable, with or without the surrounding ${ and }
	 * @return its value, or null when neither the environment nor the system properties hold it
	 */
	public static String getSystemEnvVariable(String variable) {
		if (variable == null) {
			return null;
		}
		String name = variable.trim();
		if (name.startsWith("${") && name.endsWith("}")) { //$NON-NLS-1$ //$NON-NLS-2$
			name = name.substring(2, name.length() - 1);
		}
		String value = System.getenv(name);
		if (value == null) {
			value = System.getProperty(name);
		}
		return value;
	}
}
