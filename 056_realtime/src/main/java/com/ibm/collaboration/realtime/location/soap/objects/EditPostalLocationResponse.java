/*
 * Plain serializable bean returned by the edit call, with a getter, setter and toString entry for
 * every field.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

/**
 * The shared location as it stands after an edit.
 */
public class EditPostalLocationResponse implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Server-supplied error text; nothing in this bean sets or checks it, and setting it leaves
	 * the location fields untouched.
	 */
	private String errorInfo;
	private String postalCode;
	private String countryCode;
	private String location;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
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
		// Built by concatenation, so a null field appears as the word null.
		return "EditPostalLocationResponse[" + "errorInfo=" + errorInfo + ", " + "postalCode=" + postalCode + ", " + "countryCode=" + countryCode + ", " + "location=" + location + "]";
	}
}
