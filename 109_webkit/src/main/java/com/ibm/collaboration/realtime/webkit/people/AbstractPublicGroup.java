/*
 * Adds two public-group fields to the group JSON. The inherited builder fills type, id, name,
 * description and persons, then communityId and publicGroupId go on the same object before it is
 * returned.
 */
package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.json.java.JSONObject;

import java.io.IOException;

public abstract class AbstractPublicGroup extends AbstractGroup implements
		PublicGroup {
    /** This attribute stores a reference to the logger for this class. */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(AbstractPublicGroup.class.getName());


    public JSONObject getJSONObject() {
        if (logger.isLoggable(java.util.logging.Level.FINER)) {
            logger.entering(AbstractPublicGroup.class.getName(), "getJSONObject()");
        }

        // At FINEST the inherited call already logs the base object, so both forms are logged:
        // first without the two added keys, then with them.
        JSONObject jsonObj = super.getJSONObject();

		jsonObj.put("communityId", getCommunityId());

		jsonObj.put("publicGroupId", getPublicGroupId());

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
