package com.ibm.collaboration.realtime.telephony.event;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;

/**
 * Tells that a call was started, with the addresses it was started with.
 */
public interface CallStartedEvent
        extends CallEvent
{
    public List getAddresses();

    /**
     * Sets the addresses once.
     */
    public void setAddresses( List addresses ) throws TelephonyServiceException;

    /**
     * @return true when the call was started with more than two addresses
     */
    public boolean isConferenceCall();
}
