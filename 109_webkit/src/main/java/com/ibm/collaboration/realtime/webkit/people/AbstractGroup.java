package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;

/**
 * <p>
 * This interface provides information about a group.
 * </p>
 * <p>
 * This class implements common AbstractGroup functionality. Subclasses
 * override this class to provide storage implementations for the information.
 * </p>
 * 
 * @see AbstractBuddyList
 */
public abstract class AbstractGroup implements Group {

    /** This attribute stores a reference to the logger for this class. */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(AbstractGroup.class.getName());
   
    /**
	 * Get the JSONObject representation of the AbstractGroup.
	 */
	public JSONObject getJSONObject() {
        if (logger.isLoggable(java.util.logging.Level.FINER)) {
            logger.entering(AbstractGroup.class.getName(), "getJSONObject()");
		}

		/* JSONObject to be returned */
		JSONObject returnedJSONObject;

			returnedJSONObject = new JSONObject();
			// Subclasses call this through super and then add their own keys, so these five keys
			// are shared by every group's JSON.
			returnedJSONObject.put("type", getType());
			returnedJSONObject.put("id", getId());
			returnedJSONObject.put("name", getName());
			returnedJSONObject.put("description", getDescription());

            // Members
            Person[] persons = getPersons();
            JSONArray advertisedPersonsArray = new JSONArray();
            // Each member serializes itself. getPersons must return a non-null array, and an empty
            // one yields "persons": [].
            for (int i = 0; i < persons.length; i++) {
                Person person = persons[i];
                advertisedPersonsArray.add(person.getJSONObject());
            }
            returnedJSONObject.put("persons", advertisedPersonsArray);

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
	 * This method determines if this Group is equivalent to the specified
	 * Group. Groups are equivalent if they have the same Id. 
	 * 
	 * @param object
	 * @return true if the object has the same Id, false otherwise
	 */
	public boolean equals(Object object) {
	    // Only ids are compared, so groups with the same id but different names or members are
	    // equal. A null argument returns false, but a group whose getId returns null throws.
	    if (object instanceof Group) {
	        Group group = (Group) object;
	        return group.getId().equals(getId());
	    }
	    return false;
	}
	
	public int hashCode() {
	    Object id = getId();
	    return id == null ? 0 : id.hashCode();
	}
	
	public String toString() {
	    // The id and members are left out, so two equal groups can print differently.
	    return "type = " + getType() + " name = " + getName();
	} 

}
