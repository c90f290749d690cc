/*
 * Plain serializable bean of query fields, each a string with a getter and setter, plus a toString
 * that names every field.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

/**
 * Looks up shared locations by postal data.
 */
public class FindLocationRequest implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Any field may be left null; this bean enforces no combination of them, so any required
	 * subset is up to the server.
	 */
	private String postalCode;
	private String city;
	private String stateProvince;
	private String countryCode;
	/**
	 * Timezone is kept as free text; no format is checked here.
	 */
	private String timezone;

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

	public String toString() {
		return "FindLocationRequest[" + "postalCode=" + postalCode + ", " + "city=" + city + ", " + "stateProvince=" + stateProvince + ", " + "countryCode=" + countryCode + ", " + "timezone=" + timezone + "]";
	}
}
