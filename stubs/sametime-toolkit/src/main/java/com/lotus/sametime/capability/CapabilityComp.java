// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.capability;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STUser;

/**
 * The capability component: my capabilities are kept on the server for this login; the server
 * sends the capabilities of the users subscribed to, one value per login. Groups subscribed to
 * are kept here; the server holds no groups, so no values come for them.
 */
public class CapabilityComp extends STComp implements CapabilityService {

	private final List<CapabilitiesServiceListener> listeners = new CopyOnWriteArrayList<CapabilitiesServiceListener>();
	private final Map<Integer, byte[]> mine = new LinkedHashMap<Integer, byte[]>();
	private final Map<String, Set<Integer>> users = new HashMap<String, Set<Integer>>();
	private final Map<String, Set<Integer>> groups = new HashMap<String, Set<Integer>>();
	private volatile boolean available;

	public CapabilityComp(STSession session) {
		super(session);
	}

	public void addCapabilitiesServiceListener(CapabilitiesServiceListener listener) {
		listeners.add(listener);
	}

	public void removeCapabilitiesServiceListener(CapabilitiesServiceListener listener) {
		listeners.remove(listener);
	}

	public void setMyCapability(int capabilityId, byte[] value) {
		synchronized (this) {
			mine.put(capabilityId, value);
		}
		if (!(available && link().send("CAP_SET", Integer.toString(capabilityId), Base64.getEncoder().encodeToString(value)))) {
			CapabilityEvent event = new CapabilityEvent(this, capabilityId, null, capabilityId, null, value, 1);
			for (CapabilitiesServiceListener l : listeners)
				l.myCapabilitySetFailed(event);
		}
	}

	public void removeMyCapability(int capabilityId) {
		synchronized (this) {
			mine.remove(capabilityId);
		}
		if (!(available && link().send("CAP_DEL", Integer.toString(capabilityId)))) {
			CapabilityEvent event = new CapabilityEvent(this, capabilityId, null, capabilityId, null, null, 1);
			for (CapabilitiesServiceListener l : listeners)
				l.myCapabilityRemoveFailed(event);
		}
	}

	public void subscribeToMyCapability(int capabilityId) {
		CommunityService community = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
		if (community != null && community.isLoggedIn() && community.getLogin().getMyUserInstance() != null)
			subscribeToUserCapability(community.getLogin().getMyUserInstance(), capabilityId);
	}

	public void subscribeToUserCapability(STUser user, Integer capabilityId) {
		String id = user.getId().getId();
		boolean first;
		synchronized (this) {
			first = !users.containsKey(id);
			if (first)
				users.put(id, new HashSet<Integer>());
			users.get(id).add(capabilityId);
		}
		if (available)
			link().send("CAP_WATCH", id);
	}

	public void unSubscribeFromUser(STUser user) {
		synchronized (this) {
			users.remove(user.getId().getId());
		}
		if (available)
			link().send("CAP_UNWATCH", user.getId().getId());
	}

	public synchronized void subscribeToGroupCapability(STGroup group, Integer capabilityId) {
		Set<Integer> ids = groups.get(group.getId().getId());
		if (ids == null)
			groups.put(group.getId().getId(), ids = new HashSet<Integer>());
		ids.add(capabilityId);
	}

	public synchronized void unSubscribeFromGroup(STGroup group) {
		groups.remove(group.getId().getId());
	}

	protected void loggedIn() {
		available = true;
		CapabilityEvent event = new CapabilityEvent(this, 0, null, 0, null, null, 0);
		for (CapabilitiesServiceListener l : listeners)
			l.capabilityServiceAvailable(event);
		Map<Integer, byte[]> set;
		List<String> watch = new ArrayList<String>();
		watch.add("CAP_WATCH");
		synchronized (this) {
			set = new LinkedHashMap<Integer, byte[]>(mine);
			watch.addAll(users.keySet());
		}
		for (Map.Entry<Integer, byte[]> e : set.entrySet())
			link().send("CAP_SET", e.getKey().toString(), Base64.getEncoder().encodeToString(e.getValue()));
		if (watch.size() > 1)
			link().send(watch.toArray(new String[watch.size()]));
	}

	protected void loggedOut(int reason) {
		if (!available)
			return;
		available = false;
		CapabilityEvent event = new CapabilityEvent(this, 0, null, 0, null, null, reason);
		for (CapabilitiesServiceListener l : listeners)
			l.capabilityServiceUnavailable(event);
	}

	protected void received(String command, String[] a) {
		if (!"CAP_OF".equals(command))
			return;
		int capabilityId = Integer.parseInt(a[2]);
		synchronized (this) {
			Set<Integer> ids = users.get(a[0]);
			if (ids == null || !ids.contains(capabilityId))
				return;
		}
		List<Capability> values = new ArrayList<Capability>();
		for (int i = 3; i + 1 < a.length; i += 2)
			values.add(new Capability(new STLoginId(a[i], ""), Base64.getDecoder().decode(a[i + 1])));
		STUser user = new STWatchedUser(new STId(a[0], ""), a[1], null);
		CapabilityEvent event = new CapabilityEvent(this, 0, user, capabilityId,
				values.toArray(new Capability[values.size()]), null, 0);
		for (CapabilitiesServiceListener l : listeners) {
			if (values.isEmpty())
				l.capabilityRemoved(event);
			else
				l.capabilityChanged(event);
		}
	}
}
