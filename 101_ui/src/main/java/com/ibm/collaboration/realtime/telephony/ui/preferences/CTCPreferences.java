package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

/**
 * Accessors for the CTC telephony preferences.
 */
public class CTCPreferences {

	/**
	 * Clears all stored CTC properties
	 */
	public static void resetValues() {
		// Keys are set to empty strings, not removed. The getters return "" for a missing key too,
		// so callers see the same thing either way. The dynamic conference flag is not reset.
		setClientID("");
		setClientPassword("");
		setOption1("");
		setOption2("");
		setOption3("");
		setOption4("");
		setPasscode("");
		setPhoneNumber("");
		setServiceLocation("");
	}

	public static void setProperty(String key, String value) {
		TelephonyUIPlugin.getDefault().setProperty(key, value);
	}

	/**
	 * A null key returns null without reaching the plugin store.
	 */
	public static String getProperty(String key) {
		if (key != null)
			return TelephonyUIPlugin.getDefault().getProperty(key);
		else
			return null;
	}

	/**
	 * Returns the clientID of the user
	 * 
	 * @return clientID
	 */
	public static String getClientID() {
		// A missing property comes back as "", so callers never get null. The property is read
		// twice.
		return getProperty("telephonyClientID") == null ? "" : getProperty("telephonyClientID");
	}

	/**
	 * Sets the clientID of the user
	 * 
	 * @param clientID
	 *            the clientID of the user
	 */
	public static void setClientID(String clientID) {
		setProperty("telephonyClientID", clientID);
	}

	/**
	 * Sets the clientPassword of the user
	 * 
	 * @param clientPassword
	 *            the clientPassword of the user
	 */
	public static void setClientPassword(String clientPassword) {
		setProperty("telephonyClientPassword", clientPassword);
	}

	/**
	 * Returns the clientPassword of the user
	 * 
	 * @return clientPassword
	 */
	public static String getClientPassword() {
		return getProperty("telephonyClientPassword") == null ? "" : getProperty("telephonyClientPassword");
	}

	/**
	 * Sets the passcode of the user
	 * 
	 * @param passcode
	 *            the passcode of the user
	 */
	public static void setPasscode(String passcode) {
		setProperty("telephonyPasscode", passcode);
	}

	/**
	 * Returns the passcode of the user
	 * 
	 * @return passcode
	 */
	public static String getPasscode() {
		return getProperty("telephonyPasscode") == null ? "" : getProperty("telephonyPasscode");
	}

	/**
	 * Returns whether dynamic conference is enabled
	 * @return default false if not set
	 */
	public static boolean isDynamicConferenceEnabled() {

		// A missing value gives false. Only "true", in any case, gives true.
		return Boolean.valueOf(getProperty("enableDynamicConference")).booleanValue();

	}

	/**
	 * Enable Dynamic Conference
	 */
	public static void enableDynamicConference(boolean value) {
		// Stored as "true" or "false", which isDynamicConferenceEnabled reads back.
		setProperty("enableDynamicConference", String.valueOf(value));

	}

	/**
	 * Sets the ServiceLocation of the user
	 * 
	 * @param serviceLocation
	 *            the serviceLocation of the user
	 */
	public static void setServiceLocation(String serviceLocation) {
		setProperty("telephonyServiceLocation", serviceLocation);
	}

	/**
	 * Returns the ServiceLocation of the user
	 * 
	 * @return serviceLocation
	 */
	public static String getServiceLocation() {
		return getProperty("telephonyServiceLocation") == null ? "" : getProperty("telephonyServiceLocation");
	}

	/**
	 * Sets the phone number
	 * 
	 * @param phoneNumber
	 *            the phone number of the user
	 */
	public static void setPhoneNumber(String phoneNumber) {
		setProperty("telephonyPhoneNumber", phoneNumber);
	}

	/**
	 * Returns the phone number to use
	 * 
	 * @return phoneNumber as set by the user, or an empty string if not set
	 */
	public static String getPhoneNumber() {
		String locationPhone = "";
		// Returns "" when no number is stored, as the other getters do.
		if (getProperty("telephonyPhoneNumber") == null) {
			return locationPhone;
		}
		return getProperty("telephonyPhoneNumber");
	}

	/**
	 * Sets the property String for Option1
	 * 
	 * @param option1 String for optional supplied option
	 */
	public static void setOption1(String option1) {
		setProperty("telephonyOption1", option1);
	}

	/**
	 * Returns option value set by user
	 * 
	 * @return option 1 value 
	 */
	public static String getOption1() {
		// Missing option values come back as "", as with getOption2 to getOption4.
		return getProperty("telephonyOption1") == null ? "" : getProperty("telephonyOption1");
	}

	/**
	 * Sets the property String for Option2
	 * 
	 * @param option2 String for optional supplied option
	 */
	public static void setOption2(String option2) {
		setProperty("telephonyOption2", option2);
	}

	/**
	 * Returns option value set by user
	 * 
	 * @return option 2 value 
	 */
	public static String getOption2() {
		return getProperty("telephonyOption2") == null ? "" : getProperty("telephonyOption2");
	}

	/**
	 * Returns option value set by user
	 * 
	 * @return option 3 value 
	 */
	public static String getOption3() {
		return getProperty("telephonyOption3") == null ? "" : getProperty("telephonyOption3");
	}

	/**
	 * Sets the property String for Option3
	 * 
	 * @param option3 String for optional supplied option
	 */
	public static void setOption3(String option3) {
		setProperty("telephonyOption3", option3);
	}

	/**
	 * Returns option value set by user
	 * 
	 * @return option 4 value 
	 */
	public static String getOption4() {
		return getProperty("telephonyOption4") == null ? "" : getProperty("telephonyOption4");
	}

	/**
	 * Sets the property String for Option4
	 * 
	 * @param option4 String for optional supplied option
	 */
	public static void setOption4(String option4) {
		setProperty("telephonyOption4", option4);
	}

}
