/*
 * Plain serializable bean with the user ID and a NetLocation, each with a getter and setter.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.NetLocation;

/**
 * Request for a user's location on the network he is on.
 */
public class GetLocationRequest implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String userID;
	private NetLocation netLocation;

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

	public String toString() {
		// netLocation prints through its own toString, or as null when unset.
		return "GetLocationRequest[" + "userID=" + userID + ", " + "netLocation=" + netLocation + "]";
	}
}
