// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.reflector;

import com.lotus.sametime.core.types.STLoginId;

/** A media relay with the login id it has on the server. */
public class ReflectorInfoWithId extends ReflectorInfo {

	private final STLoginId reflectorSTLoginId;

	public ReflectorInfoWithId(String ip, int port, STLoginId reflectorSTLoginId) {
		super(ip, port);
		this.reflectorSTLoginId = reflectorSTLoginId;
	}

	public STLoginId getReflectorSTLoginId() {
		return reflectorSTLoginId;
	}
}
