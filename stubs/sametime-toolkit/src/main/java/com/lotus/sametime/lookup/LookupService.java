// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import com.lotus.sametime.core.comparch.STCompApi;

/** Resolves names and asks for the content and size of public groups. */
public interface LookupService extends STCompApi {

	Resolver createResolver(boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers, boolean resolveGroups);

	GroupContentGetter createGroupContentGetter();

	GroupSizeGetter createGroupSizeGetter();
}
