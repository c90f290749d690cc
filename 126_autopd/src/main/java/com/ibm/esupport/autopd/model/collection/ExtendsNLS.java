package com.ibm.esupport.autopd.model.collection;

/**
 * Whether a collector's own translations are used ("true") or only those of the collectors it
 * extends.
 */
public class ExtendsNLS {

	private boolean active;

	public ExtendsNLS(String active) {
		this.active = Boolean.valueOf(active).booleanValue();
	}

	public boolean isActive() {
		return active;
	}
}
