// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.location;

/** Where a user is: phone, address parts, a name of the user's own and the time zone. */
public class Location {

	private final String callMe;
	private final String city;
	private final String countryName;
	private final String state;
	private final String phoneNumber;
	private final String userDefinedLocationName;
	private final String zipCode;
	private final String timeZoneId;
	private final String actualTimeZoneId;

	public Location(String callMe, String city, String countryName, String state, String phoneNumber,
			String userDefinedLocationName, String zipCode, String timeZoneId, String actualTimeZoneId) {
		this.callMe = callMe;
		this.city = city;
		this.countryName = countryName;
		this.state = state;
		this.phoneNumber = phoneNumber;
		this.userDefinedLocationName = userDefinedLocationName;
		this.zipCode = zipCode;
		this.timeZoneId = timeZoneId;
		this.actualTimeZoneId = actualTimeZoneId;
	}

	/** A location set by its user; the flag (whether calls may reach it) is not kept by this stand-in. */
	public Location(boolean callMe, String city, String countryName, String state, String phoneNumber,
			String userDefinedLocationName, String zipCode, String timeZoneId) {
		this(null, city, countryName, state, phoneNumber, userDefinedLocationName, zipCode, timeZoneId, timeZoneId);
	}

	Location(String[] f, int from) {
		this(f[from], f[from + 1], f[from + 2], f[from + 3], f[from + 4], f[from + 5], f[from + 6], f[from + 7], f[from + 8]);
	}

	String[] fields() {
		return new String[] { callMe, city, countryName, state, phoneNumber, userDefinedLocationName, zipCode,
				timeZoneId, actualTimeZoneId };
	}

	public String getCallMe() {
		return callMe;
	}

	public String getCity() {
		return city;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getState() {
		return state;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getUserDefinedLocationName() {
		return userDefinedLocationName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public String getActualTimeZoneId() {
		return actualTimeZoneId;
	}
}
