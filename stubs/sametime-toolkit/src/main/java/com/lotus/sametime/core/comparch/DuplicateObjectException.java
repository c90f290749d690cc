// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.comparch;

/** A session of that name already exists. */
public class DuplicateObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateObjectException(String message) {
		super(message);
	}
}
