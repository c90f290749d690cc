package com.ibm.collaboration.realtime.telephony.internal;

/**
 * Marks a call service provider whose capabilities depend on the call: it answers
 * isCapabilitySupported and getSupportedCapabilities for a given call id.
 */
public interface CapabilityInternal {
}
