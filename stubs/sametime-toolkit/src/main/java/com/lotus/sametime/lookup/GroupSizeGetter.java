// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;

/** Asks the server for the sizes of public groups: their members and how many of them are online. */
public class GroupSizeGetter {

	private final LookupComp comp;
	private final List<GroupSizeListener> listeners = new CopyOnWriteArrayList<GroupSizeListener>();

	GroupSizeGetter(LookupComp comp) {
		this.comp = comp;
	}

	public void addGroupSizeListener(GroupSizeListener listener) {
		listeners.add(listener);
	}

	public void removeGroupSizeListener(GroupSizeListener listener) {
		listeners.remove(listener);
	}

	public void queryGroupsSize(STId[] groupIds) {
		for (STId id : groupIds)
			if (!comp.ask(this, "GROUP_SIZE", id.getId()))
				failed(id, STError.ST_CONNECT_RESET);
	}

	void queried(STId groupId, int total, int online) {
		for (GroupSizeListener l : listeners)
			l.groupSizeQueried(groupId, total, online);
	}

	void failed(STId groupId, int reason) {
		GroupContentEvent event = new GroupContentEvent(this, 2, new STGroup(groupId, groupId.getId(), ""), null, reason);
		for (GroupSizeListener l : listeners)
			l.queryGroupSizeFailed(event);
	}
}
