package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

/**
 * The media side (mixer) that a SIP provider connects an answered or dialled call to.
 */
public interface MediaManager {
}
