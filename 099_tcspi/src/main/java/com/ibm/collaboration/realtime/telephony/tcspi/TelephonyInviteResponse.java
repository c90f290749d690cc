/*
 * A holder that pairs a CallId with a TelephonyInviteInternal. Both final references are set once
 * in the constructor, with no null checks, and the getters return them unchanged.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInviteInternal;
import com.ibm.collaboration.realtime.telephony.service.CallId;

public class TelephonyInviteResponse {
    private final CallId _callId;
    private final TelephonyInviteInternal _ti;

    public TelephonyInviteResponse(CallId callId, TelephonyInviteInternal ti) {
        _callId = callId;
        _ti = ti;
    }

    public CallId getCallId() {
        return _callId;
    }

    public TelephonyInviteInternal getTelephonyInvite() {
        return _ti;
    }

}
