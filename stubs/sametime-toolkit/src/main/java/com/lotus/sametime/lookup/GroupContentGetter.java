// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;

/** Asks the server for the members of public groups. */
public class GroupContentGetter {

	private final LookupComp comp;
	private final List<GroupContentListener> listeners = new CopyOnWriteArrayList<GroupContentListener>();

	GroupContentGetter(LookupComp comp) {
		this.comp = comp;
	}

	public void addGroupContentListener(GroupContentListener listener) {
		listeners.add(listener);
	}

	public void removeGroupContentListener(GroupContentListener listener) {
		listeners.remove(listener);
	}

	public void queryGroupContent(STGroup group) {
		if (!comp.ask(this, "GROUP_CONTENT", group.getId().getId()))
			failed(group, STError.ST_CONNECT_RESET);
	}

	void queried(STGroup group, STObject[] members) {
		GroupContentEvent event = new GroupContentEvent(this, 1, group, members, STError.ST_OK);
		for (GroupContentListener l : listeners)
			l.groupContentQueried(event);
	}

	void failed(STGroup group, int reason) {
		GroupContentEvent event = new GroupContentEvent(this, 2, group, null, reason);
		for (GroupContentListener l : listeners)
			l.queryGroupContentFailed(event);
	}
}
