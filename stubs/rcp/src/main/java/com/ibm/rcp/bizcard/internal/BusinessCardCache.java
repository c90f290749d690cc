// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.internal;

import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.IBCPersonId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Card contents already fetched, by person. */
public class BusinessCardCache {

	private static final BusinessCardCache instance = new BusinessCardCache();

	private final Map<IBCPersonId, IBusinessCardContent> cards = new ConcurrentHashMap<IBCPersonId, IBusinessCardContent>();

	public static BusinessCardCache getInstance() {
		return instance;
	}

	public IBusinessCardContent getFromCache(IBCPersonId id) {
		return id != null ? cards.get(id) : null;
	}

	public void clear() {
		cards.clear();
	}
}
