// Stand-in for the meeting-server client toolkit: the data of an error notification from a space.
package com.ibm.rtccore.event;

public class RtcControllerEvent {

	private final String spaceId;
	private final int errorCode;

	private String responseString = null;

	public RtcControllerEvent(String spaceId, int errorCode) {
		this.spaceId = spaceId;
		this.errorCode = errorCode;
	}

	/** @param responseString the server's answer (JSON) that told of the error */
	public RtcControllerEvent(String spaceId, int errorCode, String responseString) {
		this(spaceId, errorCode);
		this.responseString = responseString;
	}

	/** The space (room) the event is about. */
	public String getRoomId() {
		return spaceId;
	}

	/** The server's answer, or null when the event came without one. */
	public String getResponseString() {
		return responseString;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
