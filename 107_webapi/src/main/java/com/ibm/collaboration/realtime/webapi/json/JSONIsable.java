package com.ibm.collaboration.realtime.webapi.json;

import com.ibm.json.java.JSONObject;

/**
 * Any object that implements this interface can be turned into a JSONObject.
 */
public interface JSONIsable {

	JSONObject getJSONObject();
}
