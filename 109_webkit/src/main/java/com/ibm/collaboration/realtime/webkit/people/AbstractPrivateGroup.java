/*
 * Adds a nested subGroups array to the group JSON. The inherited builder fills type, id, name,
 * description and persons, and each subgroup then adds its own getJSONObject result. A subgroup
 * that is itself a private group therefore brings its own subGroups in turn.
 */
package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;

public abstract class AbstractPrivateGroup extends AbstractGroup implements PrivateGroup{
    /** This attribute stores a reference to the logger for this class. */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(AbstractPrivateGroup.class.getName());


    public JSONObject getJSONObject() {
        if (logger.isLoggable(java.util.logging.Level.FINER)) {
            logger.entering(AbstractPrivateGroup.class.getName(), "getJSONObject()");
        }
        // Reuses the base group fields, so only the subgroup array is added here.
        JSONObject jsonObj = super.getJSONObject();

        // getSubGroups must return an array, possibly empty. A null would throw at the loop, while
        // an empty array yields an empty subGroups list.
        Group[] subGroups = getSubGroups();

        /* Subgroups */
        JSONArray subGroupsArray = new JSONArray();
        for (int i = 0; i < subGroups.length; i++) {
            Group subGroup = subGroups[i];
            subGroupsArray.add(subGroup.getJSONObject());
        }
        jsonObj.put("subGroups", subGroupsArray);

        if (logger.isLoggable(java.util.logging.Level.FINEST)) {
            try {
                logger.finest("JSONObject = " + jsonObj.serialize());
            } catch (IOException exc) {
                if (logger.isLoggable(java.util.logging.Level.SEVERE)) {
                    logger.log(java.util.logging.Level.SEVERE, "Error serializing object", exc);
                }
            }

        }

        return jsonObj;
    }

}
