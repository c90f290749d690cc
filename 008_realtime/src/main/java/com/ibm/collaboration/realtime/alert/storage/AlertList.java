/*
 * Holds a mutable list of AlertMeWhen entries, plus string fields for the last-update time and a
 * version. size, isEmpty and clear act on whichever list is held at that moment.
 */
package com.ibm.collaboration.realtime.alert.storage;

import java.util.ArrayList;
import java.util.List;

public class AlertList {
	private List<AlertMeWhen> alertMeWhens = new ArrayList<AlertMeWhen>();
	private String lastUpdated;
	private String version;
	
	/**
	 * Returns the held list itself, so changes made through it change this object.
	 */
	public List<AlertMeWhen> getAlertMeWhens() {
		return alertMeWhens;
	}

	public void addAlertMeWhen(AlertMeWhen alertMeWhen) {
		alertMeWhens.add(alertMeWhen);
	}

	/**
	 * Stores the given reference without copying it; a null list makes add, size, isEmpty and
	 * clear throw NullPointerException.
	 */
	public void setAlertMeWhens(List<AlertMeWhen> alertMeWhens) {
		this.alertMeWhens = alertMeWhens;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/**
	 * @return the number of alert me whens in this list
	 */
	public int size() {
		return this.alertMeWhens.size();
	}

	public boolean isEmpty() {
		return this.alertMeWhens.isEmpty();
	}

	public void clear() {
		this.alertMeWhens.clear();
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
}
