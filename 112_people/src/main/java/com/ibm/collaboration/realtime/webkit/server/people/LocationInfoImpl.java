/*
 * Adapts a toolkit location to the location info the gateway writes out. Every getter answers null
 * when no location was given, so a person without a reported location can still be described.
 * Otherwise each getter reads the matching field, and the postal code is taken from the zip code.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.AbstractLocationInfo;
import com.lotus.sametime.location.Location;

/** A person's location as the community server reports it. */
public class LocationInfoImpl extends AbstractLocationInfo {

	private final Location location;

	/**
	 * location may be null; every getter checks it.
	 */
	public LocationInfoImpl(Location location) {
		this.location = location;
	}

	public String getCityName() {
		return location == null ? null : location.getCity();
	}

	public String getCountryName() {
		return location == null ? null : location.getCountryName();
	}

	public String getPhoneNumber() {
		return location == null ? null : location.getPhoneNumber();
	}

	public String getPostalCode() {
		return location == null ? null : location.getZipCode();
	}

	public String getStateName() {
		return location == null ? null : location.getState();
	}

	public String getTimeZoneId() {
		return location == null ? null : location.getTimeZoneId();
	}

	public String getUserDefinedLocationName() {
		return location == null ? null : location.getUserDefinedLocationName();
	}
}
