package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.CallServiceProvider;

import java.util.List;
import java.util.Properties;

/**
 * Interface for CallImpl
 */
public interface CallInternal extends Call, CallListener {
    
    /**
     * @return the callId
     */
    abstract public CallId getCallId();

    /**
     * @return the CallServiceProvider instance
     */
    abstract public CallServiceProvider getServiceProvider();

    /**
     * @param options the CallOptions for this call
     */
    abstract public void setCallOptions(CallOptions options);

    /**
     * Set the initial address(s) that call was created with
     * @param addresses initial destination address(es) for call
     */
    abstract public void setInitialAddresses(List addresses);

    /**
     * @param initiator the ParticipantInternal of the call initiator
     */
    abstract public void setInitiator(ParticipantInternal initiator);

    /**
     * @param participants The Participants to set
     * @throws TelephonyServiceException
     */
    abstract public void setParticipants(List participants) throws TelephonyServiceException;

    /**
     * @param properties The properties to set
     */
    abstract public void setProperties(Properties properties);

    /**
     * @param callId the callId to set
     * @throws TelephonyServiceException
     */
    abstract public void setCallId(CallId callId) throws TelephonyServiceException;

    /**
     * @param isPaused whether this call is paused or not
     */
    abstract public void setIsPaused(boolean isPaused);

    /**
     * @param status the status to set
     */
    abstract public void setStatus(CallStatusInternal status);

    /**
     * @param videoStatus The videoStatus to set.
     */
    abstract public void setVideoStatus(CallStatusInternal videoStatus);

}
