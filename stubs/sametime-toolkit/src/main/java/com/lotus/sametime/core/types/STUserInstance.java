// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

import java.net.InetAddress;

/** One signed-in instance of a user: the user with its login id, client type, address and server. */
public class STUserInstance extends STUser {

	private final STLoginId loginId;
	private final short clientType;
	private final InetAddress address;
	private final STServer server;

	public STUserInstance(STLoginId loginId, short clientType, STId id, String name, String description,
			InetAddress address, STServer server) {
		super(id, name, description);
		this.loginId = loginId;
		this.clientType = clientType;
		this.address = address;
		this.server = server;
	}

	public STLoginId getLoginId() {
		return loginId;
	}

	public short getClientType() {
		return clientType;
	}

	public InetAddress getAddress() {
		return address;
	}

	/** An anonymous login has no user id of its own. */
	public boolean isAnon() {
		return getId().getId().length() == 0;
	}

	public STServer getServer() {
		return server;
	}
}
