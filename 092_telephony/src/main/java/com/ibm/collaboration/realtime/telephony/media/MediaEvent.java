package com.ibm.collaboration.realtime.telephony.media;

import java.util.EventObject;

/**
 * An event from the media layer of a call: a numeric type (for example 116 for the statistics of
 * the audio and video channels), the call it belongs to and the event's data.
 */
public class MediaEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int _type;
	private final String _callId;
	private final Object _data;

	public MediaEvent(int type, String callId, Object data) {
		// the call is the source; an event of no call (EventObject takes no null) has an empty one
		super(callId == null ? "" : callId);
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
