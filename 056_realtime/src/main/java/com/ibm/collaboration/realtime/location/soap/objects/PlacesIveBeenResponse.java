/*
 * Plain serializable bean with error text and an array of Location entries.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.Location;

/**
 * The locations a user voted for most recently.
 */
public class PlacesIveBeenResponse implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String errorInfo;
	/**
	 * The array is held as given; null and empty stay distinct, and toString prints them as null
	 * and [].
	 */
	private Location[] locations;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public Location[] getLocations() {
		return locations;
	}

	public void setLocations(Location[] locations) {
		this.locations = locations;
	}

	public String toString() {
		return "PlacesIveBeenResponse[" + "errorInfo=" + errorInfo + ", " + "locations=" + java.util.Arrays.toString(locations) + "]";
	}
}
