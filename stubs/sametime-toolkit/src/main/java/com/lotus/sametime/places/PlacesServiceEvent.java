// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STEvent;

public class PlacesServiceEvent extends STEvent {
	private static final long serialVersionUID = 1L;

	public PlacesServiceEvent(Object source) {
		super(source, 0);
	}
}
