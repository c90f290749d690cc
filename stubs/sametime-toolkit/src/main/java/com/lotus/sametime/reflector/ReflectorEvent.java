// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.reflector;

import java.net.InetSocketAddress;

/** One answer of the reflector service: a relay list, the STUN server or a path id. */
public class ReflectorEvent {

	private ReflectorInfo[] reflectorList = new ReflectorInfo[0];

	private ReflectorInfoWithId[] reflectorsWithIds = new ReflectorInfoWithId[0];

	private InetSocketAddress stunServer;

	private String ipAddress;

	private int reflectorPathId = -1;

	public ReflectorEvent(ReflectorInfo[] reflectorList, ReflectorInfoWithId[] reflectorsWithIds) {
		if (reflectorList != null)
			this.reflectorList = reflectorList;
		if (reflectorsWithIds != null)
			this.reflectorsWithIds = reflectorsWithIds;
	}

	public ReflectorEvent(InetSocketAddress stunServer) {
		this.stunServer = stunServer;
	}

	public ReflectorEvent(String ipAddress, int reflectorPathId) {
		this.ipAddress = ipAddress;
		this.reflectorPathId = reflectorPathId;
	}

	public ReflectorInfo[] getReflectorList() {
		return reflectorList;
	}

	public ReflectorInfoWithId[] getReflectorsWithIds() {
		return reflectorsWithIds;
	}

	public InetSocketAddress getStunServer() {
		return stunServer;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getReflectorPathId() {
		return reflectorPathId;
	}
}
