// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STServer;

/** The places component: routes the server's place messages to the places of this session. */
public class PlacesComp extends STComp implements PlacesService {

	/** The places of this session by name: one place may be open in several place objects, which share the membership. */
	private final Map<String, List<Place>> places = new HashMap<String, List<Place>>();
	private final List<PlacesServiceListener> listeners = new CopyOnWriteArrayList<PlacesServiceListener>();

	public PlacesComp(STSession session) {
		super(session);
	}

	public Place createPlace(String name, String displayName, EncLevel encLevel, int placeType, short publishType) {
		return new Place(this, name, displayName);
	}

	public void addPlacesServiceListener(PlacesServiceListener listener) {
		listeners.add(listener);
	}

	protected void loggedIn() {
		PlacesServiceEvent event = new PlacesServiceEvent(this);
		for (PlacesServiceListener l : listeners)
			l.serviceAvailable(event);
	}

	synchronized void register(Place place) {
		List<Place> named = places.get(place.getName());
		if (named == null)
			places.put(place.getName(), named = new ArrayList<Place>());
		if (!named.contains(place))
			named.add(place);
	}

	synchronized void unregister(Place place) {
		List<Place> named = places.get(place.getName());
		if (named != null && named.remove(place) && named.isEmpty())
			places.remove(place.getName());
	}

	/** Another place object of the session that is in the place of the same name, or null. */
	synchronized Place entered(Place place) {
		List<Place> named = places.get(place.getName());
		if (named != null)
			for (Place p : named)
				if (p != place && p.isInPlace())
					return p;
		return null;
	}

	boolean send(String... fields) {
		return link().send(fields);
	}

	STServer server() {
		CommunityService community = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
		return community == null || !community.isLoggedIn() ? null : community.getLogin().getServer();
	}

	protected void received(String command, String[] a) {
		if (!command.startsWith("PLACE_") || a.length == 0)
			return;
		List<Place> named;
		synchronized (this) {
			named = places.containsKey(a[0]) ? new ArrayList<Place>(places.get(a[0])) : new ArrayList<Place>();
		}
		for (Place place : named)
			place.received(command, a);
	}

	protected void loggedOut(int reason) {
		PlacesServiceEvent event = new PlacesServiceEvent(this);
		for (PlacesServiceListener l : listeners)
			l.serviceUnavailable(event);
		List<Place> open = new ArrayList<Place>();
		synchronized (this) {
			for (List<Place> named : places.values())
				open.addAll(named);
		}
		for (Place p : open)
			p.leftPlace(reason);
	}
}
