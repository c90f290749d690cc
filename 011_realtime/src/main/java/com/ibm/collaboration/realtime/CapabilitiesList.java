package com.ibm.collaboration.realtime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Capabilities of one login (or of the user's own login): capability keys with their string
 * values.
 */
public class CapabilitiesList {

	private final Map<String, String> capabilities = new HashMap<String, String>();

	public synchronized void put(String key, String value) throws NullValueException {
		if (key == null || value == null) {
			throw new NullValueException("capability " + key + " = " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
		capabilities.put(key, value);
	}

	public synchronized void remove(String key) {
		capabilities.remove(key);
	}

	public synchronized boolean exists(String key) {
		return capabilities.containsKey(key);
	}

	/**
	 * @return the value of the capability, or null when it is not in the list
	 */
	public synchronized String getCapabilityByKey(String key) {
		return capabilities.get(key);
	}

	/**
	 * @return a copy of the keys; changing it leaves the list alone
	 */
	public synchronized Set<String> getKeys() {
		return new HashSet<String>(capabilities.keySet());
	}

	/**
	 * @return a copy of the keys and values
	 */
	public synchronized Map<String, String> getCapabilities() {
		return new HashMap<String, String>(capabilities);
	}
}
