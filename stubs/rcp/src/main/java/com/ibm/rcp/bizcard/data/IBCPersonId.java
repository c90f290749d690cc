// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.data;

/** The keys (email, name, ...) a person's card is looked up by. */
public interface IBCPersonId {

	void set(String key, Object value);

	Object get(String key);
}
