// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

/** The awareness component: asks the server to watch users and passes on what it hears of them. */
public class AwarenessComp extends STComp implements AwarenessService {

	private final List<AwarenessServiceListener> listeners = new CopyOnWriteArrayList<AwarenessServiceListener>();
	private final List<MyAttributeListener> myAttrListeners = new CopyOnWriteArrayList<MyAttributeListener>();
	private final List<WatchList> watchLists = new CopyOnWriteArrayList<WatchList>();
	private final Map<String, STWatchedUser> users = new HashMap<String, STWatchedUser>();
	private final Map<Integer, STExtendedAttribute> myAttrs = new HashMap<Integer, STExtendedAttribute>();
	private final Set<Integer> attrFilter = new HashSet<Integer>();
	private volatile boolean available;

	public AwarenessComp(STSession session) {
		super(session);
	}

	public void addAwarenessServiceListener(AwarenessServiceListener listener) {
		listeners.add(listener);
	}

	public void removeAwarenessServiceListener(AwarenessServiceListener listener) {
		listeners.remove(listener);
	}

	public void addMyAttributeListener(MyAttributeListener listener) {
		myAttrListeners.add(listener);
	}

	public void removeMyAttributeListener(MyAttributeListener listener) {
		myAttrListeners.remove(listener);
	}

	public boolean isServiceAvailable() {
		return available;
	}

	public WatchList createWatchList() {
		WatchList list = new WatchList(this);
		watchLists.add(list);
		return list;
	}

	public synchronized void setAttrFilter(int[] keys) {
		attrFilter.clear();
		addToAttrFilter(keys);
	}

	public synchronized void addToAttrFilter(int[] keys) {
		if (keys != null)
			for (int k : keys)
				attrFilter.add(k);
	}

	public void changeMyAttr(STExtendedAttribute attribute) {
		synchronized (this) {
			myAttrs.put(attribute.getKey(), attribute);
		}
		boolean sent = !available || link().send("ATTR", Integer.toString(attribute.getKey()),
				Base64.getEncoder().encodeToString(attribute.getValue()));
		AttributeEvent event = new AttributeEvent(this, sent ? 1 : 2, null, new STExtendedAttribute[] { attribute },
				attribute.getKey(), 0);
		for (MyAttributeListener l : myAttrListeners) {
			if (sent)
				l.myAttrChanged(event);
			else
				l.changeMyAttrFailed(event);
		}
	}

	public void removeMyAttr(int key) {
		synchronized (this) {
			myAttrs.remove(key);
		}
		boolean sent = !available || link().send("ATTR_DEL", Integer.toString(key));
		AttributeEvent event = new AttributeEvent(this, sent ? 3 : 4, null, null, key, 0);
		for (MyAttributeListener l : myAttrListeners) {
			if (sent)
				l.myAttrRemoved(event);
			else
				l.removeMyAttrFailed(event);
		}
	}

	public synchronized STUserStatus findUserStatus(STUser user) {
		STWatchedUser u = users.get(user.getId().getId());
		return u == null ? null : u.getStatus();
	}

	void watch(List<String> ids) {
		if (available && !ids.isEmpty()) {
			ids.add(0, "WATCH");
			link().send(ids.toArray(new String[ids.size()]));
		}
	}

	void unwatch(List<String> ids) {
		List<String> gone = new ArrayList<String>();
		gone.add("UNWATCH");
		for (String id : ids)
			if (listsHolding(id).isEmpty())
				gone.add(id);
		if (available && gone.size() > 1)
			link().send(gone.toArray(new String[gone.size()]));
	}

	private List<WatchList> listsHolding(String id) {
		List<WatchList> found = new ArrayList<WatchList>();
		for (WatchList w : watchLists)
			if (w.holds(id))
				found.add(w);
		return found;
	}

	private synchronized STWatchedUser user(String id) {
		STWatchedUser u = users.get(id);
		if (u == null) {
			u = new STWatchedUser(new STId(id, ""), id, null);
			users.put(id, u);
		}
		return u;
	}

	protected void loggedIn() {
		available = true;
		AwarenessServiceEvent event = new AwarenessServiceEvent(this, 1);
		for (AwarenessServiceListener l : listeners)
			l.serviceAvailable(event);
		Set<String> ids = new HashSet<String>();
		for (WatchList w : watchLists)
			for (Object o : w.items)
				if (o instanceof STUser)
					ids.add(((STUser) o).getId().getId());
		watch(new ArrayList<String>(ids));
		List<STExtendedAttribute> mine;
		synchronized (this) {
			mine = new ArrayList<STExtendedAttribute>(myAttrs.values());
		}
		for (STExtendedAttribute a : mine)
			link().send("ATTR", Integer.toString(a.getKey()), Base64.getEncoder().encodeToString(a.getValue()));
	}

	protected void loggedOut(int reason) {
		if (!available)
			return;
		available = false;
		AwarenessServiceEvent event = new AwarenessServiceEvent(this, 2);
		for (AwarenessServiceListener l : listeners)
			l.serviceUnavailable(event);
	}

	protected void received(String command, String[] a) {
		if ("STATUS_OF".equals(command)) {
			STWatchedUser u = user(a[0]);
			u.update(a[1], new STUserStatus(Short.parseShort(a[2]), Integer.parseInt(a[3]), a[4]));
			StatusEvent event = new StatusEvent(this, 1, new STWatchedUser[] { u }, null);
			for (WatchList w : listsHolding(a[0]))
				for (StatusListener l : w.statusListeners)
					l.userStatusChanged(event);
		} else if ("ATTR_OF".equals(command) || "ATTR_REMOVED".equals(command)) {
			int key = Integer.parseInt(a[1]);
			synchronized (this) {
				if (!attrFilter.isEmpty() && !attrFilter.contains(key))
					return;
			}
			STWatchedUser u = user(a[0]);
			boolean removed = "ATTR_REMOVED".equals(command);
			STExtendedAttribute attr = removed ? null : new STExtendedAttribute(key, Base64.getDecoder().decode(a[2]));
			synchronized (this) {
				if (removed)
					u.attributes.remove(key);
				else
					u.attributes.put(key, attr);
			}
			AttributeEvent event = new AttributeEvent(this, removed ? 2 : 1, u,
					removed ? null : new STExtendedAttribute[] { attr }, key, 0);
			for (WatchList w : listsHolding(a[0]))
				for (AttributeListener l : w.attrListeners) {
					if (removed)
						l.attrRemoved(event);
					else
						l.attrChanged(event);
				}
		}
	}
}
