package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.CallStatus;

/**
 * CallStatusInternal combines the {@link StatusInternal} interface
 * with the {@link CallStatus} interface.
 */
public interface CallStatusInternal extends CallStatus, StatusInternal {
}
