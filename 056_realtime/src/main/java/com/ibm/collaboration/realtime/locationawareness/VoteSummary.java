/*
 * Pairs a place, given by the same six string fields as Location, with an int count of votes for
 * it; the class only stores and prints the values and computes nothing.
 */
package com.ibm.collaboration.realtime.locationawareness;

/**
 * A shared location and the number of votes for it.
 */
public class VoteSummary implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String postalCode;
	private String postalLocation;
	private String city;
	private String stateProvince;
	private String countryCode;
	private String timezone;
	/**
	 * Starts at 0 until set, and the setter accepts any int, so the count means whatever the code
	 * that fills it in makes it mean.
	 */
	private int voteCount;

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

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public String toString() {
		// The count always prints, as 0 when never set, while unset string fields print as null.
		return "VoteSummary[" + "postalCode=" + postalCode + ", " + "postalLocation=" + postalLocation + ", " + "city=" + city + ", " + "stateProvince=" + stateProvince + ", " + "countryCode=" + countryCode + ", " + "timezone=" + timezone + ", " + "voteCount=" + voteCount + "]";
	}
}
