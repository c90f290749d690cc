// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STEvent;

/** Something of a place: entered, left (with the reason), a section or activity added. */
public class PlaceEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final Place place;
	private final Section section;
	private final int reason;
	private final Activity activity;

	public PlaceEvent(Place place, int id, Section section, int reason) {
		super(place, id);
		this.place = place;
		this.section = section;
		this.reason = reason;
		this.activity = null;
	}

	/** An activity of the place added or removed. */
	public PlaceEvent(Place place, int id, Activity activity) {
		super(place, id);
		this.place = place;
		this.section = null;
		this.reason = 0;
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public int getActivityType() {
		return activity == null ? 0 : activity.getActivityType();
	}

	public Place getPlace() {
		return place;
	}

	public Section getSection() {
		return section;
	}

	public int getReason() {
		return reason;
	}
}
