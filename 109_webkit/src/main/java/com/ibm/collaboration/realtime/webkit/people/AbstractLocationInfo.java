package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.json.java.JSONObject;

import java.io.IOException;

/**
 * <p>AbstractLocationInfo provides information about a person's location.</p>
 * <p>This is a Class implementation for AbstractLocationInfo</p>
 *
 * @see AbstractBuddyList
 * @see AbstractPerson
 */
public abstract class AbstractLocationInfo implements LocationInfo {

    /** This attribute stores a reference to the logger for this class. */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(AbstractLocationInfo.class.getName());

	/**
	 * Get the JSONObject representation of the LocationInfo.
	 */
	public JSONObject getJSONObject() {
        if (logger.isLoggable(java.util.logging.Level.FINER)) {
            logger.entering(AbstractLocationInfo.class.getName(), "getJSONObject()");
		}

		/* JSONObject to be returned */
		JSONObject returnedJSONObject = new JSONObject();
		// All seven keys are always written, even when a getter returns null, so the key set never
		// varies.
		returnedJSONObject.put("cityName", getCityName());
		returnedJSONObject.put("countryName", getCountryName());
		returnedJSONObject.put("phoneNumber", getPhoneNumber());
		returnedJSONObject.put("stateName", getStateName());
		returnedJSONObject.put("postalCode", getPostalCode());
		returnedJSONObject.put("timeZoneId", getTimeZoneId());
		returnedJSONObject.put("userDefinedLocationName", getUserDefinedLocationName());

        // The trace is serialized only at FINEST, and a failure here is logged without changing
        // the result.
        if (logger.isLoggable(java.util.logging.Level.FINEST)) {
            try {
                logger.finest("JSONObject = " + returnedJSONObject.serialize());
            } catch (IOException exc) {
                if (logger.isLoggable(java.util.logging.Level.SEVERE)) {
                    logger.log(java.util.logging.Level.SEVERE, "Error serializing object", exc);
                }
            }
		}

		return returnedJSONObject;
	}

}
