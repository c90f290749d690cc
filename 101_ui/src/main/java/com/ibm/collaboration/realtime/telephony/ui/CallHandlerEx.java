package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;

/**
 * Answers for a call that runs outside a call window (for example in a meeting room), where
 * CallHandler has no window to ask.
 */
public interface CallHandlerEx
{
	public String getCallType(String callId);

	public boolean isCallConnected(CallAction action);

	public boolean isCallConnected(String callId, Participant participant);
}
