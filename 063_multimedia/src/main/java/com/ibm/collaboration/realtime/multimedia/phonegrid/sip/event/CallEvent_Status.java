/*
 * A Status CallEvent that holds a SIP response code and its text. The constants name the codes
 * that callers compare the status code against.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

/**
 * A SIP response status of a call (RFC 3261 codes).
 */
public class CallEvent_Status extends CallEvent {

	public static final int FORBIDDEN = 403;
	public static final int BUSY_HERE = 486;
	public static final int REQ_TERMINATED = 487;
	public static final int NOT_ACCEPTED_HERE = 488;
	public static final int SERVER_INTERNAL_ERROR = 500;

	/**
	 * -1 marks a status whose code was never set, since no SIP code is negative.
	 */
	private int statusCode = -1;

	private String statusString = null;

	public CallEvent_Status() {
		super();
		setEventType(CallEvent.CallEvent_Status);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}
}
