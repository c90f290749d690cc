package com.ibm.rtc.meetings.util.versions;

import java.util.Properties;

/**
 * Utility class for feature-specific logic relating to server version values
 */
public class ServerVersionManager {

	
	/**
	 * Checks to see if the given feature is supported by the server 
	 * @param serverProperties Properties set holding the server version values
	 * @param key  Name of the version property for the feature
	 * @param versionSupportedAfter  Minimum version at which the feature is supported
	 * @return  true if the property exists and its numeric value is at least the given version
	 */
	public static boolean isFeatureSupported(Properties serverProperties, String key, double versionSupportedAfter) {
		// default to false until known otherwise
		boolean supported = false;
		
		if (serverProperties.containsKey(key)) {
			String value = serverProperties.getProperty(key);
			// A value that isn't a plain number, such as "1.2.3", is caught and leaves the feature
			// unsupported.
			try {
				Double versionNum = Double.valueOf(value);
				// The compare is inclusive: with 1.1 required, "1.1" passes and "1.0" fails. Also,
				// "1.10" parses to 1.1, not a later release.
				if (versionNum >= versionSupportedAfter) {
					supported = true;
				}
			} catch (NumberFormatException e) {
			}
		}
		
		return supported;
	}
	
	
/**
 * 
 * Returns the numerical value of the property searched for within the given set of properties. 
 * If the property cannot be found within the given properties or the result contains value that isn't 
 * numeric, 0 is returned
 * 
 * @param serverProperties Properties set to look into, searching for the provided key
 * @param key  Name of the property to look for
 * @return  Numeric value of the given property 
 */
	public static double getServerPropertyValue(Properties serverProperties, String key) {
		
		double result = 0;
		
		if (serverProperties.containsKey(key)) {
			String value = serverProperties.getProperty(key);
			try {
				// A non-numeric value also returns 0, so callers can't tell it from a missing key.
				result = Double.valueOf(value);
			} catch (NumberFormatException e) {
			}
		}
		return result;
		
	} // end getServerPropertyValue()
	
} // end of class
