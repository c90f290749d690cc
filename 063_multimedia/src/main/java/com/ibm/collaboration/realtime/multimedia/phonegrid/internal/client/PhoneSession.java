package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

/**
 * The signalling session of a call with one remote end.
 */
public interface PhoneSession {
}
