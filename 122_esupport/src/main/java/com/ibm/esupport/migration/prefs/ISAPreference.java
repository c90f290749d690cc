package com.ibm.esupport.migration.prefs;

/**
 * One preference read from an older install: its key and value, and the name of the node that
 * held it (the node sits under parentPath).
 */
public class ISAPreference {

	private final String key;
	private final String value;
	private final String nodeName;

	public ISAPreference(String key, String value, String parentPath, String nodeName) {
		this.key = key;
		this.value = value;
		this.nodeName = nodeName;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Name of the node that held the preference, e.g. "proxy" or "upgrades".
	 */
	public String getNodeName() {
		return nodeName;
	}
}
