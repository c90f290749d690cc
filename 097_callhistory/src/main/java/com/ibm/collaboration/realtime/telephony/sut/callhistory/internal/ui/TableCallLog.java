package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;

/**
 * Table entry backed by a call log.
 */
public interface TableCallLog {
	/**
	 * Both single-call and conference rows implement this, so the filter reads the call type the
	 * same way for either.
	 */
	public void setCallLog(CallLog callLog);	
	public CallLog getCallLog();	
}
