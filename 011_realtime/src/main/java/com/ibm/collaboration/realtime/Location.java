/*
 * Holds the location fields a user publishes plus a Properties of custom attributes, with equality
 * over all of them. setCustomAttributes stores a fresh copy, but getCustomAttributes hands out the
 * held object, so changes made through that getter alter this location and its equality.
 */
package com.ibm.collaboration.realtime;

import java.util.Properties;

/**
 * Where a user is: the location fields the user publishes, plus custom attributes. Two locations
 * are equal when all fields and custom attributes are equal.
 */
public class Location {

	private String callMe;
	private String city;
	private String state;
	private String countryName;
	private String phoneNumber;
	private String postalCode;
	private String userDefinedLocationName;
	private String timeZoneId;
	private String actualTimeZoneId;
	/**
	 * Starts empty rather than null, so equals and getCustomAttribute use it without a null check.
	 */
	private Properties customAttributes = new Properties();

	public String getCallMe() {
		return callMe;
	}

	public void setCallMe(String callMe) {
		this.callMe = callMe;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getUserDefinedLocationName() {
		return userDefinedLocationName;
	}

	public void setUserDefinedLocationName(String userDefinedLocationName) {
		this.userDefinedLocationName = userDefinedLocationName;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public String getActualTimeZoneId() {
		return actualTimeZoneId;
	}

	public void setActualTimeZoneId(String actualTimeZoneId) {
		this.actualTimeZoneId = actualTimeZoneId;
	}

	/**
	 * @return the custom attributes themselves (never null)
	 */
	public Properties getCustomAttributes() {
		return customAttributes;
	}

	public String getCustomAttribute(String key) {
		return customAttributes.getProperty(key);
	}

	/**
	 * @param attributes the new custom attributes; null clears them
	 */
	public void setCustomAttributes(Properties attributes) {
		// A new Properties is built on each call, so later changes to the passed object do not
		// reach this location; putAll copies only its entries, not any defaults it falls back on.
		customAttributes = new Properties();
		if (attributes != null) {
			customAttributes.putAll(attributes);
		}
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Location)) {
			return false;
		}
		Location o = (Location) obj;
		// Each text field is compared null-safely through same; the custom attributes are compared
		// entry by entry through Properties equality.
		return same(callMe, o.callMe) && same(city, o.city) && same(state, o.state)
				&& same(countryName, o.countryName) && same(phoneNumber, o.phoneNumber)
				&& same(postalCode, o.postalCode)
				&& same(userDefinedLocationName, o.userDefinedLocationName)
				&& same(timeZoneId, o.timeZoneId) && same(actualTimeZoneId, o.actualTimeZoneId)
				&& customAttributes.equals(o.customAttributes);
	}

	public int hashCode() {
		// Uses only city and country, both of which equals also compares, so equal locations get
		// equal hashes; String.valueOf turns null into "null", so a null city hashes like the text
		// "null".
		return String.valueOf(city).hashCode() * 31 + String.valueOf(countryName).hashCode();
	}

	/**
	 * True when both are null or both hold equal text.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
