package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.collaboration.realtime.webkit.JSONIsable;

/**
 * This interface provides information about the location of a person.
 */
public interface LocationInfo extends JSONIsable {

	public String getCityName();

	public String getCountryName();

	public String getPhoneNumber();

	public String getPostalCode();

	public String getStateName();

	public String getTimeZoneId();

	public String getUserDefinedLocationName();
}
