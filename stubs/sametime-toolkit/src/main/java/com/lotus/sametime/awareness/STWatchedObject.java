// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.types.STId;

/** An object a watch list holds. */
public interface STWatchedObject {
	STId getId();
}
