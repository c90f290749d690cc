// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.constants.EncLevel;

/** Places: named rooms on the server that several users enter to talk together. */
public interface PlacesService extends STCompApi {

	Place createPlace(String name, String displayName, EncLevel encLevel, int placeType, short publishType);

	void addPlacesServiceListener(PlacesServiceListener listener);
}
