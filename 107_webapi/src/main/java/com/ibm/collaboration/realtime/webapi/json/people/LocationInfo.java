/*
 * Read-only location details of a user, each given as a string, that can also be turned into a
 * JSON object through JSONIsable.
 */
package com.ibm.collaboration.realtime.webapi.json.people;

import com.ibm.collaboration.realtime.webapi.json.JSONIsable;

/**
 * A representation of a user's location.
 */
public interface LocationInfo extends JSONIsable {

	public String getCityName();

	public String getCountryName();

	public String getPhoneNumber();

	public String getPostalCode();

	public String getStateName();

	public String getTimeZoneId();

	public String getActualTimeZoneId();

	public String getUserDefinedLocationName();
}
