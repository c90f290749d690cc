package com.ibm.collaboration.realtime;

/**
 * Common type of the services an RtcSession hands out (presence, meeting, notification).
 */
public interface Service {
}
