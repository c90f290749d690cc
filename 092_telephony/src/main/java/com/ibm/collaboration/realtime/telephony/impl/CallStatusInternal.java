package com.ibm.collaboration.realtime.telephony.impl;

/**
 * Settable status of a call.
 */
public interface CallStatusInternal extends com.ibm.collaboration.realtime.internal.telephony.CallStatusInternal {
}
