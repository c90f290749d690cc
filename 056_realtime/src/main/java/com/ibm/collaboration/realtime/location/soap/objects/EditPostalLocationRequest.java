/*
 * Plain serializable bean carrying the edit fields, with a getter and setter per field and a
 * toString listing all of them; it validates nothing.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

/**
 * Changes the postal code and location text of a shared location.
 */
public class EditPostalLocationRequest implements java.io.Serializable {

	/**
	 * Kept at 1 so stored serialized instances stay readable after compatible field changes; an
	 * incompatible change to the fields needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	private String userID;
	/**
	 * Primitive, so an unset row ID reads as 0 rather than null and can't be told apart from a
	 * real row 0.
	 */
	private int databaseRowID;
	private String existingPostalCode;
	private String revisedPostalCode;
	private String countryCode;
	private String location;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getDatabaseRowID() {
		return databaseRowID;
	}

	public void setDatabaseRowID(int databaseRowID) {
		this.databaseRowID = databaseRowID;
	}

	public String getExistingPostalCode() {
		return existingPostalCode;
	}

	public void setExistingPostalCode(String existingPostalCode) {
		this.existingPostalCode = existingPostalCode;
	}

	public String getRevisedPostalCode() {
		return revisedPostalCode;
	}

	public void setRevisedPostalCode(String revisedPostalCode) {
		this.revisedPostalCode = revisedPostalCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String toString() {
		// Unset string fields print as the word null, e.g. userID=null.
		return "EditPostalLocationRequest[" + "userID=" + userID + ", " + "databaseRowID=" + databaseRowID + ", " + "existingPostalCode=" + existingPostalCode + ", " + "revisedPostalCode=" + revisedPostalCode + ", " + "countryCode=" + countryCode + ", " + "location=" + location + "]";
	}
}
