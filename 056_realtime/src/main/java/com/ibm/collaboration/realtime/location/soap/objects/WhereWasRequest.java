/*
 * Plain serializable bean holding the IDs to look up.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

/**
 * Asks where the given users were last seen.
 */
public class WhereWasRequest implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The array is kept and returned as is, so later changes to it by the caller show in the
	 * request.
	 */
	private String[] userIDs;

	public String[] getUserIDs() {
		return userIDs;
	}

	public void setUserIDs(String[] userIDs) {
		this.userIDs = userIDs;
	}

	public String toString() {
		return "WhereWasRequest[" + "userIDs=" + java.util.Arrays.toString(userIDs) + "]";
	}
}
