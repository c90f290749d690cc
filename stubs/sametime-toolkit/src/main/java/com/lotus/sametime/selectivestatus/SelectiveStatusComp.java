// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.selectivestatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STUser;

/**
 * The selective status component. The server stand-in keeps no selective status lists: they are
 * held here for this session while signed in, and listeners hear of each change.
 */
public class SelectiveStatusComp extends STComp implements SelectiveStatusService {

	private final List<SelectiveStatusListener> listeners = new CopyOnWriteArrayList<SelectiveStatusListener>();
	private final Map<String, SelectiveStatusList> lists = new LinkedHashMap<String, SelectiveStatusList>();
	private int counter;
	private volatile boolean available;

	public SelectiveStatusComp(STSession session) {
		super(session);
	}

	public void addSelectiveStatusListener(SelectiveStatusListener listener) {
		listeners.add(listener);
	}

	/** A new list, stored with an id of its own. */
	public SelectiveStatusList createList(boolean persistent, boolean overridePrivacy, short triggerStatus,
			short displayStatus, STUser[] users) {
		SelectiveStatusList list;
		synchronized (this) {
			list = new SelectiveStatusList(session.getName() + "#" + (counter++), persistent, overridePrivacy,
					triggerStatus, displayStatus, users);
			lists.put(list.getListId(), list);
		}
		return list;
	}

	public void update(SelectiveStatusList list) {
		if (available) {
			synchronized (this) {
				lists.put(list.getListId(), list);
			}
		}
		SelectiveStatusEvent event = new SelectiveStatusEvent(this, available ? 3 : 4, list,
				available ? 0 : STError.ST_USER_NOT_ONLINE);
		for (SelectiveStatusListener l : listeners) {
			if (available)
				l.statusListUpdated(event);
			else
				l.statusListUpdatedFailed(event);
		}
	}

	public void remove(SelectiveStatusList list) {
		boolean removed;
		synchronized (this) {
			removed = available && lists.remove(list.getListId()) != null;
		}
		SelectiveStatusEvent event = new SelectiveStatusEvent(this, removed ? 5 : 6, list,
				removed ? 0 : STError.ST_USER_NOT_ONLINE);
		for (SelectiveStatusListener l : listeners) {
			if (removed)
				l.statusListRemoved(event);
			else
				l.statusListRemovedFailed(event);
		}
	}

	public void remove(SelectiveStatusList[] removed) {
		for (SelectiveStatusList list : removed)
			remove(list);
	}

	public synchronized SelectiveStatusList[] getAll() {
		return lists.values().toArray(new SelectiveStatusList[lists.size()]);
	}

	public SelectiveStatusList[] getByDisplay(short displayStatus) {
		List<SelectiveStatusList> found = new ArrayList<SelectiveStatusList>();
		for (SelectiveStatusList list : getAll())
			if (list.getDisplayStatus() == displayStatus)
				found.add(list);
		return found.toArray(new SelectiveStatusList[found.size()]);
	}

	public SelectiveStatusList[] getByTrigger(short triggerStatus) {
		List<SelectiveStatusList> found = new ArrayList<SelectiveStatusList>();
		for (SelectiveStatusList list : getAll())
			if (list.getTriggerStatus() == triggerStatus)
				found.add(list);
		return found.toArray(new SelectiveStatusList[found.size()]);
	}

	protected void loggedIn() {
		available = true;
		SelectiveStatusEvent event = new SelectiveStatusEvent(this, 1, null, 0);
		for (SelectiveStatusListener l : listeners)
			l.serviceAvailable(event);
	}

	/** Lists that are not persistent end with the sign-in. */
	protected void loggedOut(int reason) {
		if (!available)
			return;
		available = false;
		synchronized (this) {
			lists.values().removeIf(list -> !list.isPersistent());
		}
		SelectiveStatusEvent event = new SelectiveStatusEvent(this, 2, null, reason);
		for (SelectiveStatusListener l : listeners)
			l.serviceUnavailable(event);
	}
}
