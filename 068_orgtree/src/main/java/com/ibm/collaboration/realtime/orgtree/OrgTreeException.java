package com.ibm.collaboration.realtime.orgtree;

/**
 * An org tree could not be built or read: bad settings, or a directory entry that gives no node.
 */
public class OrgTreeException extends Exception {

	private static final long serialVersionUID = 1L;

	public OrgTreeException(String message) {
		super(message);
	}

	public OrgTreeException(String message, Throwable cause) {
		super(message, cause);
	}
}
