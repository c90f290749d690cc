package com.ibm.rtc.meetings.policy;

/**
 * All fields are plain strings, so values such as PolicyKeys.ALLOW must be compared as text.
 * PolicyCache stores each Policy under its policyKey.
 */
public class Policy {

	protected String policyKey = null;
	protected String type = null;
	protected String value = null;
	protected String description = null;
	
	/**
	 * @param key Key
	 * @param type Type
	 * @param value Value
	 * @param description Description
	 */
	public Policy(String key, String type, String value, String description) {
		this.policyKey = key;
		this.type = type;
		this.value = value;
		this.description = description;
	}
	
	/**
	 * @return Key
	 */
	public String getPolicyKey() {
		return policyKey;
	}

	/**
	 * @return Type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return Value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return Description
	 */
	public String getDescription() {
		return description;
	}

}
