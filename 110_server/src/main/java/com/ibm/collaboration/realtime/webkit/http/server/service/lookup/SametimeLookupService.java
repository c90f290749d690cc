/*
 * Builds name resolvers and group content getters from the Sametime lookup component of the
 * session and wraps each in a web-kit Lookup or GroupContentLookup; every create call fetches the
 * component again.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import com.ibm.collaboration.realtime.webkit.http.server.service.AbstractSametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.lotus.sametime.lookup.LookupService;

/** Lookup service over the Sametime lookup component of the session. */
public class SametimeLookupService extends AbstractSametimeService implements
		com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupService {

	private LookupService getStLookupService() {
		return (LookupService) SessionUtil.getSTSession(sametimeSession).getCompApi(
				"com.lotus.sametime.lookup.LookupComp");
	}

	public Lookup createUserLookup(boolean onlyUnique) {
		// onlyUnique goes both to the Sametime resolver and to the wrapper; the other three
		// resolver flags are fixed.
		return new SametimeLookup(sametimeSession, getStLookupService().createResolver(onlyUnique,
				false, true, false), onlyUnique);
	}

	public GroupContentLookup createGroupContentLookup() {
		return new SametimeGroupContentLookup(sametimeSession, getStLookupService()
				.createGroupContentGetter());
	}
}
