// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STGroup;

/** Asks for the members of public groups; the stand-in's server holds none, so each query fails. */
public class GroupContentGetter {

	private final List<GroupContentListener> listeners = new CopyOnWriteArrayList<GroupContentListener>();

	GroupContentGetter() {
	}

	public void addGroupContentListener(GroupContentListener listener) {
		listeners.add(listener);
	}

	public void removeGroupContentListener(GroupContentListener listener) {
		listeners.remove(listener);
	}

	public void queryGroupContent(STGroup group) {
		GroupContentEvent event = new GroupContentEvent(this, 2, group, null, LookupComp.NOT_FOUND);
		for (GroupContentListener l : listeners)
			l.queryGroupContentFailed(event);
	}
}
