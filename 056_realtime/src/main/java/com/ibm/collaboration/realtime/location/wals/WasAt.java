/*
 * Holds one sighting of a user: user ID, free-text location, city, state or province, country code
 * and two Calendar times. Nothing is validated, so any field may stay null.
 */
package com.ibm.collaboration.realtime.location.wals;

/**
 * Where a user was last seen and when.
 */
public class WasAt implements java.io.Serializable {

	/**
	 * Fixed so that serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String user;
	private String location;
	private String city;
	private String stateProvince;
	private String countryCode;
	/**
	 * The Calendars are kept and returned by reference, so changing one after setting it changes
	 * this record too.
	 */
	private java.util.Calendar timestamp;
	private java.util.Calendar activeTimestamp;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStateProvince() {
		return stateProvince;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public java.util.Calendar getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(java.util.Calendar timestamp) {
		this.timestamp = timestamp;
	}

	public java.util.Calendar getActiveTimestamp() {
		return activeTimestamp;
	}

	public void setActiveTimestamp(java.util.Calendar activeTimestamp) {
		this.activeTimestamp = activeTimestamp;
	}

	public String toString() {
		// Unset fields print as null, and the Calendars print through Calendar.toString, which
		// dumps every calendar field.
		return "WasAt[" + "user=" + user + ", " + "location=" + location + ", " + "city=" + city + ", " + "stateProvince=" + stateProvince + ", " + "countryCode=" + countryCode + ", " + "timestamp=" + timestamp + ", " + "activeTimestamp=" + activeTimestamp + "]";
	}
}
