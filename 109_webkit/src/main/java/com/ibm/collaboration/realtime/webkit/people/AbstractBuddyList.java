package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.logging.Level;

/**
 * <p>
 * The BuddyList interface provides methods to retrieve information and operate
 * on the information on a collection of people and groups.
 * </p>
 * <p>
 * This class implements common AbstractBuddyList functionality. Subclasses
 * override this class to provide storage implementations for the information.
 * </p>
 * 
 * @see AbstractPerson
 * @see AbstractGroup
 * @see PrivateGroup
 * @see PublicGroup
 */
public abstract class AbstractBuddyList implements BuddyList {

    /** This attribute stores a reference to the logger for this class. */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(AbstractBuddyList.class.getName());



   /**
	 * Get the JSONObject representation of the BuddyList.
	 */
	public JSONObject getJSONObject() {
        if (logger.isLoggable(java.util.logging.Level.FINER)) {
			logger.entering(AbstractBuddyList.class.getName(), "getJSONObject()");
		}

		/* JSONObject to be returned */
		JSONObject returnedJSONObject;
		
		/* Get the groups */
		Group[] groups = getGroups();
		
		/* Advertise groups */
		JSONArray groupsArray = new JSONArray();
		// Groups are serialized in the order getGroups returns them. getGroups must return an
		// array, even an empty one, because a null array fails on groups.length.
		for (int i = 0; i < groups.length; i++) {
			Group nextGroup = groups[i];
			groupsArray.add(nextGroup.getJSONObject());
		}
		
        returnedJSONObject = new JSONObject();
        returnedJSONObject.put("groups", groupsArray);

        // The tree is serialized only at FINEST. A serialization failure is logged, and the object
        // is still returned unchanged.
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

	public String toString() {
        try {
            return getJSONObject().serialize();
        } catch (IOException e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Unable to get JSON object for buddy list", e);
            }
        }
        // Reached only when serialization failed, so callers get an empty string instead of an
        // exception.
        return "";
	}
}
