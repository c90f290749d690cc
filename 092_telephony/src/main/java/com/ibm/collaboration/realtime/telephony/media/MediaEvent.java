package com.ibm.collaboration.realtime.telephony.media;

/**
 * An event from the media layer of a call: a numeric type (for example 116 for the statistics of
 * the audio and video channels), the call it belongs to and the event's data.
 */
public class MediaEvent {

	private final int _type;
	private final String _callId;
	private final Object _data;

	public MediaEvent(int type, String callId, Object data) {
		_type = type;
		_callId = callId;
		_data = data;
	}

	public int getType() {
		return _type;
	}

	public String getCallId() {
		return _callId;
	}

	public Object getData() {
		return _data;
	}

	public String toString() {
		return "MediaEvent[type=" + _type + " callId=" + _callId + " data=" + _data + "]";
	}
}
