package com.ibm.collaboration.realtime.telephony;

/**
 * The status of a call or of its video. The status string is one of the call states reported by
 * the provider, for example "connecting", "connected" or "terminated".
 */
public interface CallStatus extends Status
{
}
