// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

/** A user's status: its type (0 offline, 0x20 active, 0x40 not using, 0x60 away, 0x80 do not disturb...), time and text. */
public class STUserStatus {

	private final short statusType;
	private final int time;
	private final String statusDescription;

	public STUserStatus(short statusType, int time, String statusDescription) {
		this.statusType = statusType;
		this.time = time;
		this.statusDescription = statusDescription == null ? "" : statusDescription;
	}

	public short getStatusType() {
		return statusType;
	}

	public int getTime() {
		return time;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public boolean isStatus(short type) {
		return statusType == type;
	}

	public String toString() {
		return Integer.toHexString(statusType) + " " + statusDescription;
	}
}
