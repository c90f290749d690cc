package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.internal.telephony.StatusImpl;

/**
 * Status of a call: a status name and optional details.
 */
public class CallStatusImpl extends StatusImpl implements CallStatusInternal {
}
