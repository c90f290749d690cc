package com.ibm.collaboration.realtime.appshare85tk;

/**
 * Data of a share that has started: whether viewers may connect to the host directly, and the
 * host's address, port and key for that.
 */
public class AppshareEvent {

	public boolean allowP2P;
	public String hostIpAddr;
	public String hostIpName;
	public int portNumber;
	public String key;

	public AppshareEvent(boolean allowP2P, String hostIpAddr, String hostIpName, int portNumber, String key) {
		this.allowP2P = allowP2P;
		this.hostIpAddr = hostIpAddr;
		this.hostIpName = hostIpName;
		this.portNumber = portNumber;
		this.key = key;
	}
}
