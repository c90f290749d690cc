// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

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

	private final Map<String, Place> places = new HashMap<String, Place>();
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
		places.put(place.getName(), place);
	}

	synchronized void unregister(Place place) {
		if (places.get(place.getName()) == place)
			places.remove(place.getName());
	}

	boolean send(String... fields) {
		return link().send(fields);
	}

	STServer server() {
		CommunityService community = (CommunityService) session.getCompApi("com.lotus.sametime.community.STBase");
		return community == null || community.getLogin() == null ? null : community.getLogin().getServer();
	}

	protected void received(String command, String[] a) {
		if (!command.startsWith("PLACE_") || a.length == 0)
			return;
		Place place;
		synchronized (this) {
			place = places.get(a[0]);
		}
		if (place != null)
			place.received(command, a);
	}

	protected void loggedOut(int reason) {
		PlacesServiceEvent event = new PlacesServiceEvent(this);
		for (PlacesServiceListener l : listeners)
			l.serviceUnavailable(event);
		Place[] open;
		synchronized (this) {
			open = places.values().toArray(new Place[0]);
		}
		for (Place p : open)
			p.leftPlace(reason);
	}
}
