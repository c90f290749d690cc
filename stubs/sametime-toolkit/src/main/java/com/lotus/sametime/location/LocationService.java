// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.location;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STUser;

/** Sets my location and tells of the locations of the users watched. */
public interface LocationService extends STCompApi {

	void addLocationServiceListener(LocationServiceListener listener);

	void removeLocationServiceListener(LocationServiceListener listener);

	void setMyLocation(Location location);

	void removeMyLocation();

	void addWatchedUser(STUser user);

	void removeWatchedUser(STUser user);
}
