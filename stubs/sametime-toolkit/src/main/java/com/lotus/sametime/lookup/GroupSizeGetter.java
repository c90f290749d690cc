// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;

/** Asks for the sizes of public groups; the stand-in's server holds none, so each query fails. */
public class GroupSizeGetter {

	private final List<GroupSizeListener> listeners = new CopyOnWriteArrayList<GroupSizeListener>();

	GroupSizeGetter() {
	}

	public void addGroupSizeListener(GroupSizeListener listener) {
		listeners.add(listener);
	}

	public void removeGroupSizeListener(GroupSizeListener listener) {
		listeners.remove(listener);
	}

	public void queryGroupsSize(STId[] groupIds) {
		for (STId id : groupIds) {
			GroupContentEvent event = new GroupContentEvent(this, 2, new STGroup(id, id.getId(), ""), null,
					LookupComp.NOT_FOUND);
			for (GroupSizeListener l : listeners)
				l.queryGroupSizeFailed(event);
		}
	}
}
