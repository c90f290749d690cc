package com.ibm.collaboration.realtime.location.soap.objects;

/**
 * Asks for the locations a user voted for most recently.
 */
public class PlacesIveBeenRequest implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String userID;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String toString() {
		return "PlacesIveBeenRequest[" + "userID=" + userID + "]";
	}
}
