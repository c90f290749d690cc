package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.json.java.JSONObject;

import java.io.IOException;

/**
 * <p>
 * Class implementation for AbstractDirectoryInfo
 * </p>
 * 
 * @see AbstractBuddyList
 */
public abstract class AbstractDirectoryInfo implements DirectoryInfo {

    /** This attribute stores a reference to the logger for this class. */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(AbstractDirectoryInfo.class.getName());

	/**
	 * Get the JSONObject representation of the DirectoryInfo.
	 */
	public JSONObject getJSONObject() {
        if (logger.isLoggable(java.util.logging.Level.FINER)) {
            logger.entering(AbstractDirectoryInfo.class.getName(), "getJSONObject()");
		}

		/* JSONObject to be returned */
		JSONObject returnedJSONObject = new JSONObject();
		// The result always has exactly the keys "id" and "attributes", holding whatever the
		// getters return, null included.
		returnedJSONObject.put("id", getId());
		returnedJSONObject.put("attributes", getAttributes());

        // The trace is built only at FINEST. A failure to serialize is logged at SEVERE and does
        // not affect the returned object.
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
