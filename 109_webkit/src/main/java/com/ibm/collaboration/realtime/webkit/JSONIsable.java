package com.ibm.collaboration.realtime.webkit;

import com.ibm.json.java.JSONObject;

/**
 * Any object that implements this interface can be turned into a JSONObject.
 * 
 */
public interface JSONIsable {

	/**
	 * Returns a serializable JSONObject representing this object instance.
	 * 
	 * @return the JSONObject for this object instance
	 */
	JSONObject getJSONObject();
}
