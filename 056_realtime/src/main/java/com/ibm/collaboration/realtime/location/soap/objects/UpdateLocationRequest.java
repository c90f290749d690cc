/*
 * Plain serializable bean of the update fields with getters, setters and a toString. Besides the
 * no-argument form, it has a constructor that sets all ten fields at once.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.NetLocation;

/**
 * Sets a user's location for the network he is on; counts as his vote for its shared location.
 */
public class UpdateLocationRequest implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String userID;
	private NetLocation netLocation;
	private String personalLocation;
	private String postalCode;
	private String city;
	private String stateProvince;
	private String countryCode;
	private String timezone;
	/**
	 * Version text sent with the request; nothing here compares or checks it.
	 */
	private String version;
	/**
	 * Primitive, so it is false when the empty constructor is used and the setter is never called.
	 */
	private boolean requestVoteList;

	/**
	 * Lets the bean be created empty and then filled through its setters, field by field.
	 */
	public UpdateLocationRequest() {
	}

	/**
	 * Parameters come in alphabetical order of name, not field order: countryCode comes first, and
	 * userID and version come last. Eight of them are strings, so swapping two still compiles,
	 * e.g. passing city where postalCode belongs.
	 */
	public UpdateLocationRequest(String countryCode, NetLocation netLocation, String personalLocation,
			String postalCode, String city, String stateProvince, String timezone, boolean requestVoteList,
			String userID, String version) {
		this.countryCode = countryCode;
		this.netLocation = netLocation;
		this.personalLocation = personalLocation;
		this.postalCode = postalCode;
		this.city = city;
		this.stateProvince = stateProvince;
		this.timezone = timezone;
		this.requestVoteList = requestVoteList;
		this.userID = userID;
		this.version = version;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public NetLocation getNetLocation() {
		return netLocation;
	}

	public void setNetLocation(NetLocation netLocation) {
		this.netLocation = netLocation;
	}

	public String getPersonalLocation() {
		return personalLocation;
	}

	public void setPersonalLocation(String personalLocation) {
		this.personalLocation = personalLocation;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isRequestVoteList() {
		return requestVoteList;
	}

	public void setRequestVoteList(boolean requestVoteList) {
		this.requestVoteList = requestVoteList;
	}

	public String toString() {
		// Prints netLocation through its own toString and the flag as true or false.
		return "UpdateLocationRequest[" + "userID=" + userID + ", " + "netLocation=" + netLocation + ", " + "personalLocation=" + personalLocation + ", " + "postalCode=" + postalCode + ", " + "city=" + city + ", " + "stateProvince=" + stateProvince + ", " + "countryCode=" + countryCode + ", " + "timezone=" + timezone + ", " + "version=" + version + ", " + "requestVoteList=" + requestVoteList + "]";
	}
}
