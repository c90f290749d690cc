// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

/** A place listener that does nothing; subclasses override what they hear. */
public class PlaceAdapter implements PlaceListener {
	public void entered(PlaceEvent event) {
	}

	public void enterFailed(PlaceEvent event) {
	}

	public void left(PlaceEvent event) {
	}

	public void sectionAdded(PlaceEvent event) {
	}

	public void sectionRemoved(PlaceEvent event) {
	}

	public void activityAdded(PlaceEvent event) {
	}

	public void activityRemoved(PlaceEvent event) {
	}

	public void addActivityFailed(PlaceEvent event) {
	}

	public void addAllowedUsersFailed(PlaceEvent event) {
	}

	public void removeAllowedUsersFailed(PlaceEvent event) {
	}

	public void invite15UserFailed(PlaceEvent event) {
	}

	public void attributeChanged(PlaceMemberEvent event) {
	}

	public void attributeRemoved(PlaceMemberEvent event) {
	}

	public void changeAttributeFailed(PlaceMemberEvent event) {
	}

	public void removeAttributeFailed(PlaceMemberEvent event) {
	}

	public void queryAttrContentFailed(PlaceMemberEvent event) {
	}

	public void sendFailed(PlaceMemberEvent event) {
	}
}
