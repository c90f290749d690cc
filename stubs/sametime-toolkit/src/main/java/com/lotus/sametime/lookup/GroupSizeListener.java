// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.EventListener;

import com.lotus.sametime.core.types.STId;

public interface GroupSizeListener extends EventListener {
	void groupSizeQueried(STId groupId, int totalMembers, int onlineMembers);

	void groupSizeQueried(STId groupId, int totalMembers);

	void queryGroupSizeFailed(GroupContentEvent event);
}
