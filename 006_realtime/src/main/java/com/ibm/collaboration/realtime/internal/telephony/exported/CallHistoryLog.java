/*
 * Records one call event, tagged with one of the type constants, and keeps its time as epoch
 * milliseconds.
 */
package com.ibm.collaboration.realtime.internal.telephony.exported;

import java.util.Date;

public class CallHistoryLog {

	public final static int	RINGING	= 1;
	public final static int	RECEIVED= 2;
	public final static int	MISSED	= 3;

	private String			_callId;
	private String			_callerId;
	private long			_time;
	private int				_type;


	public CallHistoryLog(String callId, String callerId, long time, int type) {

		_callId = callId;
		_callerId = callerId;
		_time = time;
		_type = type;
	}


	public String getCallerId() {

		return _callerId;
	}

	public String getCallId() {

		return _callId;
	}

	public Date getTime() {

		// Builds a fresh Date on each call, so a caller that changes it leaves the stored time
		// untouched.
		return new Date(_time);
	}

	public int getType() {

		return _type;
	}

}
