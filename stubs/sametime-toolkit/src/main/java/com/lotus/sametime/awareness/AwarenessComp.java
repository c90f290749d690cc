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
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;

/** The awareness component: asks the server to watch users, public groups and itself, and passes on what it hears of them. */
public class AwarenessComp extends STComp implements AwarenessService {

	private final List<AwarenessServiceListener> listeners = new CopyOnWriteArrayList<AwarenessServiceListener>();
	private final List<MyAttributeListener> myAttrListeners = new CopyOnWriteArrayList<MyAttributeListener>();
	private final List<WatchList> watchLists = new CopyOnWriteArrayList<WatchList>();
	private final Map<String, STWatchedUser> users = new HashMap<String, STWatchedUser>();
	private final Map<String, STWatchedUser> groupMembers = new HashMap<String, STWatchedUser>();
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

	/** Asks the server to watch the users or groups (the server itself: no ids). */
	void watch(String command, List<String> ids) {
		if (available && (!ids.isEmpty() || "WATCH_SERVER".equals(command))) {
			ids.add(0, command);
			link().send(ids.toArray(new String[ids.size()]));
		}
	}

	void unwatch(String command, Class<?> kind, List<String> ids) {
		List<String> gone = new ArrayList<String>();
		gone.add(command);
		for (String id : ids)
			if (listsHolding(kind, id).isEmpty())
				gone.add(id);
		if (available && gone.size() > 1)
			link().send(gone.toArray(new String[gone.size()]));
	}

	private List<WatchList> listsHolding(Class<?> kind, String id) {
		List<WatchList> found = new ArrayList<WatchList>();
		for (WatchList w : watchLists)
			if (w.holds(kind, id))
				found.add(w);
		return found;
	}

	/** Only attributes with keys in the filter (when there is one) are reported. */
	private synchronized boolean passes(int key) {
		return attrFilter.isEmpty() || attrFilter.contains(key);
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
		Set<String> groups = new HashSet<String>();
		boolean server = false;
		for (WatchList w : watchLists)
			for (Object o : w.items) {
				if (o instanceof STUser)
					ids.add(((STUser) o).getId().getId());
				else if (o instanceof STGroup)
					groups.add(((STGroup) o).getId().getId());
				server |= o instanceof STServer;
			}
		watch("WATCH", new ArrayList<String>(ids));
		watch("WATCH_GROUP", new ArrayList<String>(groups));
		if (server)
			watch("WATCH_SERVER", new ArrayList<String>());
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
			for (WatchList w : listsHolding(STUser.class, a[0]))
				for (StatusListener l : w.statusListeners)
					l.userStatusChanged(event);
		} else if ("ATTR_OF".equals(command) || "ATTR_REMOVED".equals(command)) {
			int key = Integer.parseInt(a[1]);
			if (!passes(key))
				return;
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
			for (WatchList w : listsHolding(STUser.class, a[0]))
				for (AttributeListener l : w.attrListeners) {
					if (removed)
						l.attrRemoved(event);
					else
						l.attrChanged(event);
				}
		} else if ("GROUP_STATUS".equals(command)) {
			// the group, then id, name, status type, time and text of each member
			STWatchedUser[] changed = new STWatchedUser[(a.length - 1) / 5];
			for (int i = 0; i < changed.length; i++) {
				changed[i] = member(a[0], a[1 + 5 * i]);
				changed[i].update(a[2 + 5 * i], new STUserStatus(Short.parseShort(a[3 + 5 * i]), Integer.parseInt(a[4 + 5 * i]), a[5 + 5 * i]));
			}
			StatusEvent event = new StatusEvent(this, 1, changed, null);
			for (WatchList w : listsHolding(STGroup.class, a[0]))
				for (StatusListener l : w.statusListeners)
					l.userStatusChanged(event);
		} else if ("SERVER_ATTRS".equals(command)) {
			// the server, then key and value of each of its attributes
			List<STExtendedAttribute> attrs = new ArrayList<STExtendedAttribute>();
			for (int i = 1; i + 1 < a.length; i += 2)
				if (passes(Integer.parseInt(a[i])))
					attrs.add(new STExtendedAttribute(Integer.parseInt(a[i]), Base64.getDecoder().decode(a[i + 1])));
			if (attrs.isEmpty())
				return;
			for (WatchList w : watchLists)
				for (STObject o : w.items)
					if (o instanceof STServer) {
						AttributeEvent event = new AttributeEvent(this, 1, (STServer) o,
								attrs.toArray(new STExtendedAttribute[attrs.size()]), attrs.get(0).getKey(), 0);
						for (AttributeListener l : w.attrListeners)
							l.attrChanged(event);
						break;
					}
		}
	}

	/** A member of a watched public group, as heard through that group. */
	private synchronized STWatchedUser member(String group, String id) {
		STWatchedUser u = groupMembers.get(group + "\t" + id);
		if (u == null) {
			u = new STWatchedUser(new STId(id, ""), id, new STGroup(new STId(group, ""), "", ""));
			groupMembers.put(group + "\t" + id, u);
		}
		return u;
	}
}
