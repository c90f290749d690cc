// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.data;

import java.util.HashMap;
import java.util.Map;

public class BCPersonIDimpl implements IBCPersonId {

	private final Map<String, Object> keys = new HashMap<String, Object>();

	public void set(String key, Object value) {
		keys.put(key, value);
	}

	public Object get(String key) {
		return keys.get(key);
	}

	public boolean equals(Object o) {
		return o instanceof BCPersonIDimpl && keys.equals(((BCPersonIDimpl) o).keys);
	}

	public int hashCode() {
		return keys.hashCode();
	}
}
