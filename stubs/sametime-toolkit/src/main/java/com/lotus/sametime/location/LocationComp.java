// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;

/** The location component: my location is kept on the server, which sends it to those watching me. */
public class LocationComp extends STComp implements LocationService {

	private final List<LocationServiceListener> listeners = new CopyOnWriteArrayList<LocationServiceListener>();
	private final Map<String, STUser> watched = new LinkedHashMap<String, STUser>();
	private volatile boolean available;

	public LocationComp(STSession session) {
		super(session);
	}

	public void addLocationServiceListener(LocationServiceListener listener) {
		listeners.add(listener);
	}

	public void removeLocationServiceListener(LocationServiceListener listener) {
		listeners.remove(listener);
	}

	public void setMyLocation(Location location) {
		List<String> f = new ArrayList<String>();
		f.add("LOC_SET");
		for (String s : location.fields())
			f.add(s);
		boolean sent = available && link().send(f.toArray(new String[f.size()]));
		LocationEvent event = new LocationEvent(this, sent ? 0 : 1, null, location);
		for (LocationServiceListener l : listeners) {
			if (sent)
				l.myLocationChanged(event);
			else
				l.myLocationChangeFailed(event);
		}
	}

	public void removeMyLocation() {
		boolean sent = available && link().send("LOC_DEL");
		LocationEvent event = new LocationEvent(this, sent ? 0 : 1, null, null);
		for (LocationServiceListener l : listeners) {
			if (sent)
				l.myLocationRemoved(event);
			else
				l.myLocationRemovedFailed(event);
		}
	}

	public void addWatchedUser(STUser user) {
		synchronized (this) {
			watched.put(user.getId().getId(), user);
		}
		if (available)
			link().send("LOC_WATCH", user.getId().getId());
	}

	public void removeWatchedUser(STUser user) {
		synchronized (this) {
			watched.remove(user.getId().getId());
		}
		if (available)
			link().send("LOC_UNWATCH", user.getId().getId());
	}

	protected void loggedIn() {
		available = true;
		LocationEvent event = new LocationEvent(this, 0, null, null);
		for (LocationServiceListener l : listeners)
			l.serviceAvailable(event);
		List<String> f = new ArrayList<String>();
		f.add("LOC_WATCH");
		synchronized (this) {
			f.addAll(watched.keySet());
		}
		if (f.size() > 1)
			link().send(f.toArray(new String[f.size()]));
	}

	protected void loggedOut(int reason) {
		if (!available)
			return;
		available = false;
		LocationEvent event = new LocationEvent(this, reason, null, null);
		for (LocationServiceListener l : listeners)
			l.serviceUnavailable(event);
	}

	protected void received(String command, String[] a) {
		boolean changed = "LOC_OF".equals(command);
		if (!changed && !"LOC_REMOVED".equals(command))
			return;
		STUser user;
		synchronized (this) {
			user = watched.get(a[0]);
		}
		if (user == null)
			return;
		LocationEvent event = new LocationEvent(this, 0, user, changed ? new Location(a, 1) : null);
		for (LocationServiceListener l : listeners) {
			if (changed)
				l.locationChanged(event);
			else
				l.locationRemoved(event);
		}
	}
}
