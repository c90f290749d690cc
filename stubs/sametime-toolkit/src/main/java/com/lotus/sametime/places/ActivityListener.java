// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

/** Hears the attributes of an activity of a place. */
public interface ActivityListener extends PlaceMemberListener {
}
