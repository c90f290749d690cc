package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.json.java.JSONObject;

import java.io.IOException;

/**
 * <p>
 * This interface provides information about a person.
 * </p>
 * <p>
 * This class implements common AbstractPerson functionality. Subclasses
 * override this class to provide storage implementations for the information.
 * <p>
 * 
 * @see AbstractBuddyList
 * @see AbstractGroup
 * @see Person
 * 
 */
public abstract class AbstractPerson implements Person {

    /**
     * This attribute contains a reference to the logger for this class.
     * 
     */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(AbstractPerson.class.getName());



	/**
	 * Get the JSONObject representation of the Person.
	 */
	public JSONObject getJSONObject() {
        if (logger.isLoggable(java.util.logging.Level.FINER)) {
            logger.entering(AbstractPerson.class.getName(), "getJSONObject()");
		}

		/* JSONObject to be returned */
		JSONObject returnedJSONObject;
		
		returnedJSONObject = new JSONObject();
		
		// The primitive results are boxed into Boolean and Integer so the JSON object holds
		// objects.
		returnedJSONObject.put("isExternal", new Boolean(isExternal()));
		returnedJSONObject.put("communityId", getCommunityId());
		returnedJSONObject.put("id", getId());
		returnedJSONObject.put("contactId", getContactId());
		returnedJSONObject.put("displayName", getDisplayName());
		returnedJSONObject.put("gatewayCommunity", getGatewayCommunity());
		returnedJSONObject.put("status", new Integer(getStatus()));
		returnedJSONObject.put("statusMessage", getStatusMessage());
		
		// With no location, the key "locationInfo" is still written, with a null value, instead of
		// being omitted.
		LocationInfo locationInfo = getLocationInfo();
		JSONObject locationInfoJSONObject;
		if (locationInfo != null) {
			locationInfoJSONObject = locationInfo.getJSONObject();
		} else {
			locationInfoJSONObject = null;
		}
		returnedJSONObject.put("locationInfo", locationInfoJSONObject);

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
    
	/**
	 * This method determines if this Person is equivalent to the specified object. 
	 * Persons are equivalent if they have the same Id. 
	 * 
	 * @param object
	 * @return true if the person has the same Id, false otherwise
	 */
	public boolean equals(Object object) {
        // Only getId is compared, not communityId or contactId. A null argument returns false, but
        // a person whose getId returns null throws.
        if (object instanceof Person) {
            Person person = (Person) object;
            return person.getId().equals(getId());
        }
        return false;
    }
	
	/**
	 * Returns a hash code based on the Id, consistent with equals.
	 * 
	 * @return the hash code of the Id, or 0 if the Id is null
	 */
	public int hashCode() {
	    String id = getId();
	    return (id == null) ? 0 : id.hashCode();
	}

	public String toString() {
	    // Returns the bare id, which is null if getId returns null.
	    return getId();
	}

}
