package com.ibm.collaboration.realtime.bcs.filters;

/**
 * A filter of incoming broadcasts, stored under the key "application/community" of the
 * broadcasts it covers. A disabled filter lets every broadcast pass.
 */
public abstract class BCSFilter {

	private String filterKey;
	private boolean enabled;

	public BCSFilter(String aFilterKey, boolean aEnabled) {
		filterKey = aFilterKey;
		enabled = aEnabled;
	}

	public String getFilterKey() {
		return filterKey;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean aEnabled) {
		enabled = aEnabled;
	}

	/**
	 * @return true when a broadcast with this (lower-cased) text is to be shown
	 */
	public abstract boolean checkValid(String message);

	public abstract String toXML();
}
