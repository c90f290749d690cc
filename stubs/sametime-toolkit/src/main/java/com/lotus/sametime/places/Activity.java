// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An activity of a place (a tool of the meeting, known by its type). Data sent to it goes to the
 * server that runs the activity; its attributes are heard by the activity's listeners.
 */
public class Activity implements PlaceMember {

	private final Place place;
	private final int type;
	final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();

	Activity(Place place, int type) {
		this.place = place;
		this.type = type;
	}

	public Place getPlace() {
		return place;
	}

	public int getActivityType() {
		return type;
	}

	public Object getMemberId() {
		return Integer.valueOf(type);
	}

	public void addActivityListener(ActivityListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeActivityListener(ActivityListener listener) {
		listeners.remove(listener);
	}

	/** Sends typed data to the activity's server. */
	public void sendData(int dataType, byte[] data) {
		place.send("PLACE_ACT_DATA", place.getName(), Integer.toString(type), Integer.toString(dataType),
				Base64.getEncoder().encodeToString(data == null ? new byte[0] : data));
	}
}
