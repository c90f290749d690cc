// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

/** A member of a place whose attributes others hear: a user, an activity or the place itself. */
public interface PlaceMember {

	Object getMemberId();
}
