package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import com.ibm.collaboration.realtime.webkit.http.server.service.SametimeService;

/** Creates name lookups and group content lookups for a web session. */
public interface LookupService extends SametimeService {
	public Lookup createUserLookup(boolean onlyUnique);

	public GroupContentLookup createGroupContentLookup();
}
