package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.telephony.CallVideoData;

/**
 * Video data of a call, identified by the call's id.
 */
public class CallVideoDataImpl implements CallVideoData {

	private final String _callId;

	public CallVideoDataImpl(String callId) {
		_callId = callId;
	}

	public String getCallId() {
		return _callId;
	}
}
