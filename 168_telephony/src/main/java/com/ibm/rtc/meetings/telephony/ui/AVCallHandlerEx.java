/*
 * Answers call-handler queries for meeting calls: every session is reported as call type "voice",
 * and a participant counts as connected only when its status string is "connected". getInstance
 * creates one shared instance on first use and returns it afterwards.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallHandlerEx;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;

public class AVCallHandlerEx implements CallHandlerEx {

	private static CallHandlerEx _INSTANCE = null;
	public static boolean _allowRejoin = false; 
	
	public String getCallType(String sessionId) {
		return "voice";
	}

	/**
	 * False when the action has no call or CallHandler no longer knows its id; otherwise
	 * CallHandler decides, with this handler passed in.
	 */
	public boolean isCallConnected(CallAction action) {
		
		if (action.getCall() == null)
			return false;
		
		if (CallHandler.getCall(action.getCall().getId()) == null)
			return false;
		
		// check if the call is connected
		if (CallHandler.isCallConnected(action.getCall().getId(), this))
			return true;
		else
			return false;
	}

	/**
	 * A null participant counts as not connected.
	 */
	public boolean isCallConnected(String id, Participant participant) {
		if (participant == null)
			return false;
		
		return "connected".equals(participant.getStatus().getStatus());
	}
	
	public static final AVCallHandlerEx getInstance() {
		if (_INSTANCE == null) {
			_INSTANCE = new AVCallHandlerEx();
		}
		return (AVCallHandlerEx)_INSTANCE;
	}
}
