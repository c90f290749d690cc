package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;

import java.util.Properties;

/**
 * Collection of utility methods. Methods used internally.
 */
public class CallUtil {

	/**
	 * Returns a CallOptions from a call properties
	 * 
	 * @param properties
	 *            - to get CallOptions from
	 * @return CallOptions or null if properties are null
	 */
	public static CallOptions getOptionsFromProperties(Properties properties) {
		// A null input returns null rather than empty options, so callers must test for null.
		CallOptions options = null;
		if (properties != null) {
			// The options come from the shared CallFactory instance, so their concrete type is
			// decided there.
			options = CallFactory.getInstance().createCallOptions();
			options.setProperties(properties);
		}

		return options;
	}
	
}
