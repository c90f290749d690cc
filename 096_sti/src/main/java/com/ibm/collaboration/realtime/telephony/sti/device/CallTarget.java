package com.ibm.collaboration.realtime.telephony.sti.device;

/**
 * A target a call can be routed to (default or preferred) for a user session.
 */
public interface CallTarget {
}
