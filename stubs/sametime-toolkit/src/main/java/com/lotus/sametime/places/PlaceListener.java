// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

/** Hears a place: entering and leaving it, its sections and activities, and its own attributes. */
public interface PlaceListener extends PlaceMemberListener {
	void entered(PlaceEvent event);

	void enterFailed(PlaceEvent event);

	void left(PlaceEvent event);

	void sectionAdded(PlaceEvent event);

	void sectionRemoved(PlaceEvent event);

	void activityAdded(PlaceEvent event);

	void activityRemoved(PlaceEvent event);

	void addActivityFailed(PlaceEvent event);

	void addAllowedUsersFailed(PlaceEvent event);

	void removeAllowedUsersFailed(PlaceEvent event);

	void invite15UserFailed(PlaceEvent event);
}
