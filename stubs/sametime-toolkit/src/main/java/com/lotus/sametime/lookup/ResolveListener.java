// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.EventListener;

/** Hears how a name resolved: to one object, to several, or not at all. */
public interface ResolveListener extends EventListener {
	void resolved(ResolveEvent event);

	void resolveConflict(ResolveEvent event);

	void resolveFailed(ResolveEvent event);
}
