/*
 * Plain serializable bean of five string fields with getters, setters and a toString listing them.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

/**
 * Where the location server's heartbeat and where-was services are reached, and how often.
 */
public class GetWasAtInfoResponse implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String errorInfo;
	/**
	 * The address is kept as given; no host name resolution happens in this bean.
	 */
	private String whereWasServerAddr;
	/**
	 * Ports and the interval are strings, not numbers, so a caller needing numbers has to parse
	 * them. For example, Integer.parseInt("80") gives 80, while blank or non-numeric text throws
	 * NumberFormatException.
	 */
	private String whereWasServerPort;
	private String whereWasServerHeartbeatPort;
	/**
	 * No unit is recorded for the interval; the text is passed on unchanged.
	 */
	private String whereWasHeartbeatInterval;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getWhereWasServerAddr() {
		return whereWasServerAddr;
	}

	public void setWhereWasServerAddr(String whereWasServerAddr) {
		this.whereWasServerAddr = whereWasServerAddr;
	}

	public String getWhereWasServerPort() {
		return whereWasServerPort;
	}

	public void setWhereWasServerPort(String whereWasServerPort) {
		this.whereWasServerPort = whereWasServerPort;
	}

	public String getWhereWasServerHeartbeatPort() {
		return whereWasServerHeartbeatPort;
	}

	public void setWhereWasServerHeartbeatPort(String whereWasServerHeartbeatPort) {
		this.whereWasServerHeartbeatPort = whereWasServerHeartbeatPort;
	}

	public String getWhereWasHeartbeatInterval() {
		return whereWasHeartbeatInterval;
	}

	public void setWhereWasHeartbeatInterval(String whereWasHeartbeatInterval) {
		this.whereWasHeartbeatInterval = whereWasHeartbeatInterval;
	}

	public String toString() {
		return "GetWasAtInfoResponse[" + "errorInfo=" + errorInfo + ", " + "whereWasServerAddr=" + whereWasServerAddr + ", " + "whereWasServerPort=" + whereWasServerPort + ", " + "whereWasServerHeartbeatPort=" + whereWasServerHeartbeatPort + ", " + "whereWasHeartbeatInterval=" + whereWasHeartbeatInterval + "]";
	}
}
