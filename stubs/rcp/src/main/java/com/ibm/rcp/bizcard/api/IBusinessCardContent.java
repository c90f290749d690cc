// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.api;

import java.util.Map;

/** The fields of a card, e.g. "photoUri". */
public interface IBusinessCardContent {

	Map<String, Object> getContent();
}
