// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.location;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STUser;

/** A location set or removed (mine or a watched user's), or the service coming or going. */
public class LocationEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final STUser user;
	private final Location location;

	public LocationEvent(Object source, int id, STUser user, Location location) {
		super(source, id);
		this.user = user;
		this.location = location;
	}

	public STUser getSTUser() {
		return user;
	}

	public Location getLocation() {
		return location;
	}
}
