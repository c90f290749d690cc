// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.comparch.STEvent;

/** The awareness service came up or went down. */
public class AwarenessServiceEvent extends STEvent {

	private static final long serialVersionUID = 1L;

	public AwarenessServiceEvent(Object source, int id) {
		super(source, id);
	}
}
