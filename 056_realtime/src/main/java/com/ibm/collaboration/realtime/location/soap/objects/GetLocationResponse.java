/*
 * Plain serializable bean with eight string fields, each with a getter and setter, and a toString
 * that lists all of them in declaration order.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

/**
 * A user's personal location for a network and the shared (postal) location most voted for it.
 */
public class GetLocationResponse implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Error text from the server; setting it does not clear the other fields, so error text and
	 * location values can both be present at once.
	 */
	private String errorInfo;
	/**
	 * The user's own location text, kept apart from the shared fields below.
	 */
	private String personalLocation;
	/**
	 * The shared fields together describe one shared location, but each is set on its own and none
	 * is checked against the others.
	 */
	private String sharedPostalCode;
	private String sharedPostalLocation;
	private String sharedCity;
	private String sharedStateProvince;
	private String sharedCountryCode;
	/**
	 * Held as plain text like the other shared fields; no time zone parsing happens here.
	 */
	private String sharedTimezone;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getPersonalLocation() {
		return personalLocation;
	}

	public void setPersonalLocation(String personalLocation) {
		this.personalLocation = personalLocation;
	}

	public String getSharedPostalCode() {
		return sharedPostalCode;
	}

	public void setSharedPostalCode(String sharedPostalCode) {
		this.sharedPostalCode = sharedPostalCode;
	}

	public String getSharedPostalLocation() {
		return sharedPostalLocation;
	}

	public void setSharedPostalLocation(String sharedPostalLocation) {
		this.sharedPostalLocation = sharedPostalLocation;
	}

	public String getSharedCity() {
		return sharedCity;
	}

	public void setSharedCity(String sharedCity) {
		this.sharedCity = sharedCity;
	}

	public String getSharedStateProvince() {
		return sharedStateProvince;
	}

	public void setSharedStateProvince(String sharedStateProvince) {
		this.sharedStateProvince = sharedStateProvince;
	}

	public String getSharedCountryCode() {
		return sharedCountryCode;
	}

	public void setSharedCountryCode(String sharedCountryCode) {
		this.sharedCountryCode = sharedCountryCode;
	}

	public String getSharedTimezone() {
		return sharedTimezone;
	}

	public void setSharedTimezone(String sharedTimezone) {
		this.sharedTimezone = sharedTimezone;
	}

	public String toString() {
		// A null field prints as the word null.
		return "GetLocationResponse[" + "errorInfo=" + errorInfo + ", " + "personalLocation=" + personalLocation + ", " + "sharedPostalCode=" + sharedPostalCode + ", " + "sharedPostalLocation=" + sharedPostalLocation + ", " + "sharedCity=" + sharedCity + ", " + "sharedStateProvince=" + sharedStateProvince + ", " + "sharedCountryCode=" + sharedCountryCode + ", " + "sharedTimezone=" + sharedTimezone + "]";
	}
}
