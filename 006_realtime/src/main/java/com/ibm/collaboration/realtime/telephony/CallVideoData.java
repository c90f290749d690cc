package com.ibm.collaboration.realtime.telephony;

/**
 * Video data of a call, as returned by Call.getVideoData().
 */
public interface CallVideoData
{
}
