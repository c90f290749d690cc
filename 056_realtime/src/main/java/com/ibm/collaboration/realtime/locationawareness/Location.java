/*
 * Describes a place by postal code, display name, city, state or province, country code and time
 * zone name, as plain serializable properties with no checks; VoteSummary repeats the same six
 * fields and adds a vote count.
 */
package com.ibm.collaboration.realtime.locationawareness;

/**
 * A postal location.
 */
public class Location implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String postalCode;
	private String postalLocation;
	private String city;
	private String stateProvince;
	private String countryCode;
	/**
	 * The time zone is a free string, and nothing here checks it against known zone IDs.
	 */
	private String timezone;

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPostalLocation() {
		return postalLocation;
	}

	public void setPostalLocation(String postalLocation) {
		this.postalLocation = postalLocation;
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

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String toString() {
		// Unset fields print as the word null, so in logs an empty string and a missing value look
		// different.
		return "Location[" + "postalCode=" + postalCode + ", " + "postalLocation=" + postalLocation + ", " + "city=" + city + ", " + "stateProvince=" + stateProvince + ", " + "countryCode=" + countryCode + ", " + "timezone=" + timezone + "]";
	}
}
