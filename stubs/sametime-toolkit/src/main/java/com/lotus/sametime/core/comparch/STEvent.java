// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.comparch;

import java.util.EventObject;

/** An event of a component; its id tells which kind it is. */
public class STEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private final int id;

	public STEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
