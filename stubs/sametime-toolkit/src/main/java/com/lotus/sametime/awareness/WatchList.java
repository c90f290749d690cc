// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

/** Users (and groups) whose status and attributes I want to hear of. */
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
		for (STObject o : newItems) {
			if (!items.contains(o)) {
				items.add(o);
				if (o instanceof STUser)
					ids.add(o.getId().getId());
			}
		}
		comp.watch(ids);
	}

	public void removeItem(STObject item) {
		removeItems(new STObject[] { item });
	}

	public void removeItems(STObject[] oldItems) {
		List<String> ids = new ArrayList<String>();
		for (STObject o : oldItems)
			if (items.remove(o) && o instanceof STUser)
				ids.add(o.getId().getId());
		comp.unwatch(ids);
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

	boolean holds(String id) {
		for (STObject o : items)
			if (o instanceof STUser && o.getId().getId().equals(id))
				return true;
		return false;
	}
}
