// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import java.util.EventListener;

/** Hears the attributes of a member of a place (a user, or the place itself). */
public interface PlaceMemberListener extends EventListener {
	void attributeChanged(PlaceMemberEvent event);

	void attributeRemoved(PlaceMemberEvent event);

	void changeAttributeFailed(PlaceMemberEvent event);

	void removeAttributeFailed(PlaceMemberEvent event);

	void queryAttrContentFailed(PlaceMemberEvent event);

	void sendFailed(PlaceMemberEvent event);
}
