// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

/** An attribute of a user or place; one made with a key only has no value yet (its content is held on the server). */
public class STExtendedAttribute extends STAttribute {

	public STExtendedAttribute(int key) {
		super(key);
	}

	public STExtendedAttribute(int key, byte[] value) {
		super(key, value);
	}

	public STExtendedAttribute(int key, String value) {
		super(key, value);
	}

	public STExtendedAttribute(int key, int value) {
		super(key, value);
	}

	public STExtendedAttribute(int key, long value) {
		super(key, value);
	}

	public STExtendedAttribute(int key, boolean value) {
		super(key, value);
	}
}
