// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.EventListener;

public interface GroupContentListener extends EventListener {
	void groupContentQueried(GroupContentEvent event);

	void queryGroupContentFailed(GroupContentEvent event);
}
