// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;

/** Users, public groups and the server whose status and attributes I want to hear of. */
public class WatchList {

	private final AwarenessComp comp;
	final List<STObject> items = new CopyOnWriteArrayList<STObject>();
	final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();
	final List<AttributeListener> attrListeners = new CopyOnWriteArrayList<AttributeListener>();

	WatchList(AwarenessComp comp) {
		this.comp = comp;
	}

	public void addStatusListener(StatusListener listener) {
		statusListeners.add(listener);
	}

	public void removeStatusListener(StatusListener listener) {
		statusListeners.remove(listener);
	}

	public void addAttrListener(AttributeListener listener) {
		attrListeners.add(listener);
	}

	public void removeAttrListener(AttributeListener listener) {
		attrListeners.remove(listener);
	}

	public void addItem(STObject item) {
		addItems(new STObject[] { item });
	}

	public void addItems(STObject[] newItems) {
		List<String> ids = new ArrayList<String>();
		List<String> groups = new ArrayList<String>();
		boolean server = false;
		for (STObject o : newItems) {
			if (!items.contains(o)) {
				items.add(o);
				if (o instanceof STUser)
					ids.add(o.getId().getId());
				else if (o instanceof STGroup)
					groups.add(o.getId().getId());
				server |= o instanceof STServer;
			}
		}
		comp.watch("WATCH", ids);
		comp.watch("WATCH_GROUP", groups);
		if (server)
			comp.watch("WATCH_SERVER", new ArrayList<String>());
	}

	public void removeItem(STObject item) {
		removeItems(new STObject[] { item });
	}

	public void removeItems(STObject[] oldItems) {
		List<String> ids = new ArrayList<String>();
		List<String> groups = new ArrayList<String>();
		for (STObject o : oldItems)
			if (items.remove(o) && (o instanceof STUser || o instanceof STGroup))
				(o instanceof STUser ? ids : groups).add(o.getId().getId());
		comp.unwatch("UNWATCH", STUser.class, ids);
		comp.unwatch("UNWATCH_GROUP", STGroup.class, groups);
	}

	/** Empties the list. */
	public void reset() {
		removeItems(items.toArray(new STObject[0]));
	}

	/** Stops watching: the list is emptied and its listeners dropped. */
	public void close() {
		reset();
		statusListeners.clear();
		attrListeners.clear();
	}

	boolean holds(Class<?> kind, String id) {
		for (STObject o : items)
			if (kind.isInstance(o) && o.getId().getId().equals(id))
				return true;
		return false;
	}
}
